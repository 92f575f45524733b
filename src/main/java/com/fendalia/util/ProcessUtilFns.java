package com.fendalia.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Class ProcessUtilFns contains static utility functions for running
 * other programs.
 */
public class ProcessUtilFns
{
  //private constructor so that no object instances may be created
  // (static access only)
  private ProcessUtilFns()
  {
  }

  /**
   * Starts a program in a separate process.  The output and error
   * output of the process are read (and discarded) by background threads,
   * so that the process is never blocked by full output buffers.
   * @param cmdArr the command and its arguments.
   * @param envArr the environment settings ("name=value"), or null to use
   * the environment of this program.
   * @param dirObj the working directory, or null to use the working
   * directory of this program.
   * @return The Process object.
   * @throws IOException if the process could not be started.
   */
  public static Process exec(String[] cmdArr, String[] envArr, File dirObj)
                                                          throws IOException
  {
    final Process processObj = Runtime.getRuntime().exec(cmdArr,envArr,dirObj);
    // Output and error are drained on separate threads so a full buffer on either never stalls the
    // process; the caller cannot read either stream afterwards.
    drainStream(processObj.getInputStream());
    drainStream(processObj.getErrorStream());
    return processObj;
  }

  /**
   * Starts a daemon thread that reads and discards a stream.
   * @param inObj the stream.
   */
  private static void drainStream(final InputStream inObj)
  {
    final Thread threadObj = new Thread("ProcessUtilFns-drain")
      {
        public void run()
        {
          final byte[] buffArr = new byte[1024];
          try
          {
            // Reads until end of stream; a read error ends the thread silently.
            while(inObj.read(buffArr) >= 0)
              ;
            inObj.close();
          }
          catch(IOException ex) {}
        }
      };
    // Daemon threads, so draining never keeps this program running.
    threadObj.setDaemon(true);
    threadObj.start();
  }
}
