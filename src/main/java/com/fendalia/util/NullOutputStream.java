package com.fendalia.util;

import java.io.OutputStream;

/**
 * Class NullOutputStream is an output stream that discards all data
 * written to it.
 */
public class NullOutputStream extends OutputStream
{
  /**
   * Discards the given byte.
   * @param b the byte.
   */
  public void write(int b)
  {
  }

  /**
   * Discards the given bytes.
   * @param b the data.
   * @param off the start offset in the data.
   * @param len the number of bytes.
   */
  public void write(byte[] b, int off, int len)
  {
  }
}
