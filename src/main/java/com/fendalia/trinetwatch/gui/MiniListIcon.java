/*
 * Holds one fixed image as raw bytes in a single public constant so that it can be built from
 * memory rather than from a file. The data begins with the GIF87a signature characters.
 */
package com.fendalia.trinetwatch.gui;

public class MiniListIcon
{
  /**
   * The row comments give indices 0 through 69, so the array holds 70 bytes. The comma after the
   * last element is legal Java and adds no entry.
   */
  public static final byte[] dataArray = new byte[] {
      (byte)'G', (byte)'I', (byte)'F', (byte)'8', (byte)'7', (byte)'a',           // 0- 5
      (byte)0x0C, (byte)0x00, (byte)0x0C, (byte)0x00, (byte)0xA1, (byte)0x00,     // 6-11
      (byte)0x00, (byte)0xF8, (byte)0xFC, (byte)0xF8, (byte)0x00, (byte)0x00,     //12-17
      (byte)0x00, (byte)0xF8, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0xFC,     //18-23
      (byte)0x00, (byte)0x2C, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,     //24-29
      (byte)0x0C, (byte)0x00, (byte)0x0C, (byte)0x00, (byte)0x00, (byte)0x02,     //30-35
      (byte)0x1F, (byte)0x84, (byte)0x8F, (byte)0x10, (byte)0x1A, (byte)0xED,     //36-41
      (byte)0xAD, (byte)0xA2, (byte)0x48, (byte)0xAB, (byte)0x82, (byte)0xC1,     //42-47
      (byte)0xAC, (byte)0x9D, (byte)0x48, (byte)0xDF, (byte)0x1C, (byte)0x6D,     //48-53
      (byte)0x54, (byte)0xF8, (byte)0x39, (byte)0xE4, (byte)0xC2, (byte)0x1D,     //54-59
      (byte)0xDA, (byte)0xF3, (byte)0x44, (byte)0x09, (byte)0xC5, (byte)0xC6,     //60-65
      (byte)0x41, (byte)0x01, (byte)0x00, (byte)0x3B,                             //66-69
  };
}
