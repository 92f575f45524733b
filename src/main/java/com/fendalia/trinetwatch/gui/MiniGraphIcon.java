/*
 * Holds one fixed image as raw bytes in a single public constant so that other code can build the
 * picture from memory instead of reading a file. The first six bytes spell the GIF89a signature as
 * characters. The class has no methods or other state.
 */
package com.fendalia.trinetwatch.gui;

public class MiniGraphIcon
{
  /**
   * The comment after each row gives the array indices that row covers, from 0 to 87, so the array
   * holds 88 bytes. Every reader of this static field gets the same array object.
   */
  public static final byte[] dataArray = new byte[] {
      (byte)'G', (byte)'I', (byte)'F', (byte)'8', (byte)'9', (byte)'a',           // 0- 5
      (byte)0x0C, (byte)0x00, (byte)0x0C, (byte)0x00, (byte)0xA2, (byte)0x00,     // 6-11
      (byte)0x00, (byte)0xF8, (byte)0xFC, (byte)0xF8, (byte)0x00, (byte)0x00,     //12-17
      (byte)0x00, (byte)0xF8, (byte)0x00, (byte)0x00, (byte)0xF8, (byte)0xFC,     //18-23
      (byte)0x00, (byte)0x00, (byte)0xFC, (byte)0x00, (byte)0x00, (byte)0x00,     //24-29
      (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,     //30-35
      (byte)0x00, (byte)0x2C, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,     //36-41
      (byte)0x0C, (byte)0x00, (byte)0x0C, (byte)0x00, (byte)0x00, (byte)0x03,     //42-47
      (byte)0x25, (byte)0x08, (byte)0xBA, (byte)0x0C, (byte)0xD1, (byte)0xF0,     //48-53
      (byte)0xBD, (byte)0xE8, (byte)0x9C, (byte)0xB8, (byte)0x38, (byte)0x88,     //54-59
      (byte)0x3A, (byte)0x55, (byte)0xF8, (byte)0x9E, (byte)0x33, (byte)0x8C,     //60-65
      (byte)0x43, (byte)0x40, (byte)0x72, (byte)0x28, (byte)0x23, (byte)0x05,     //66-71
      (byte)0x04, (byte)0x4B, (byte)0xBC, (byte)0x44, (byte)0x0A, (byte)0x71,     //72-77
      (byte)0x5F, (byte)0x5D, (byte)0x57, (byte)0xF3, (byte)0x62, (byte)0xEF,     //78-83
      (byte)0x76, (byte)0x02, (byte)0x00, (byte)0x3B                              //84-87
  };
}
