package com.fendalia.shape;

import java.text.CharacterIterator;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.StringCharacterIterator;
import java.util.Vector;

/**
 * A description of an item in a RESP file. This class can serve
 * multiple uses, like being used in a list of items for a specific
 * blockette field, or for a list of individual fields, or even as in
 * individual field entry. Also the line item has sort capability.
 */
public class RespLineItem implements Cloneable, Comparable {

  private int blockette;
  private int startField;
  private int endField;
  private String val;
  private Vector bucket = new Vector();
  /**
   * Index field, currently unused.
   */
  private int index = 0;


  /**
   * Leaves val null, so compareTo, toString and getStage throw until setVal is called.
   */
  public RespLineItem() {
  }

  public RespLineItem(int block, int fieldnum, String value) {
    this.blockette = block;
    this.startField = fieldnum;
    this.endField = fieldnum;
    this.val = new String(value);
  }

  public RespLineItem(int block, int startfieldnum, int endfieldnum, String
                      value) {
    this.blockette = block;
    this.startField = startfieldnum;
    this.endField = endfieldnum;
    this.val = new String(value);
  }

  public RespLineItem(String RespHead, String value) throws ParseException {
    this.blockette = parseBlockette(RespHead);
    this.startField = getStartField(parseField(RespHead));
    this.endField = getEndField(parseField(RespHead));
    this.val = new String(value);
  }

  /**
   * Copy constructor
   * @param io RespLineItem
   */
  public RespLineItem(RespLineItem io) {
    this.blockette = io.getBlockette();
    this.startField = io.getStartField();
    this.endField = io.getEndField();
    this.val = io.getVal() == null ? null : new String(io.getVal());
    // The bucket Vector is new, but its elements are shared with the source item.
    this.bucket = new Vector(io.getBucket());
  }

  public RespLineItem(String RespHead) throws ParseException {
    this.blockette = parseBlockette(RespHead);
    this.startField = getStartField(parseField(RespHead));
    this.endField = getEndField(parseField(RespHead));
    // When the head has no whitespace after the F, val stays null.
    this.val = parseValue(RespHead);
  }

  public void addToBucket(Object obj) {
    bucket.add(obj);
  }

  public Vector getBucket() {
    return bucket;
  }

  /**
   * Orders by blockette, then start field, end field and finally value text; val must be non-null
   * on both sides.
   */
  public int compareTo(Object obj) {
    RespLineItem rli = (RespLineItem) obj;
    if (this.getBlockette() != rli.getBlockette()) {
      if (this.getBlockette() < rli.getBlockette())
        return -1;
      else
        return 1;
    }
    if (this.getStartField() != rli.getStartField()) {
      if (this.getStartField() < rli.getStartField())
        return -1;
      else
        return 1;
    }
    if (this.getEndField() != rli.getEndField()) {
      if (this.getEndField() < rli.getEndField())
        return -1;
      else
        return 1;
    }
    return this.getVal().compareTo(rli.getVal());
  }

  /**
   * getPositions returns an array of offsets: the first 'B', the first
   * 'F', and the first whitespace after the 'F' (or -1 if there is none).
   * @param RespHead String
   * @throws ParseException
   * @return int[]
   */
  public int[] getPositions(String RespHead) throws ParseException {
    StringCharacterIterator iter = new StringCharacterIterator(RespHead);
    int pos = 0;
    int bPos = -1, fPos = -1, endPos = -1;
    char c = iter.first();
    while (c != CharacterIterator.DONE) {
      // Only the first 'B' and first 'F' count, so leading text containing those letters would
      // shift the parse.
      if (c == 'B') {
        if (bPos == -1) {
          bPos = pos;
        }
      }
      if (c == 'F') {
        if (fPos == -1) {
          fPos = pos;
        }
      }
      // The end position is the first whitespace after the F; whitespace before it, such as
      // leading indentation, is ignored.
      if (Character.isWhitespace(c)) {
        if (fPos != -1) {
          if (endPos == -1) {
            endPos = pos;
          }
        }
      }
      c = iter.next();
      pos++;
    }
    // gather it all up
    if (fPos == -1 || bPos == -1) {
      // throw parse exception
      throw new ParseException(RespHead +
                               " does not conform to B__F__ format.", -1);
    } else {
      int[] retAr = new int[3];
      retAr[0] = bPos;
      retAr[1] = fPos;
      retAr[2] = endPos;

      return retAr;
    }
  }

  /**
   * parseBlockette
   * @param RespHead String
   * @throws ParseException
   * @throws NumberFormatException
   * @return int
   */
  public int parseBlockette(String RespHead) throws ParseException,
      NumberFormatException {
    StringCharacterIterator iter = new StringCharacterIterator(RespHead);
    int pos = 0;
    int bPos = -1, fPos = -1;
    int[] retAr = getPositions(RespHead);
    bPos = retAr[0];
    fPos = retAr[1];
    StringBuffer sb = new StringBuffer(RespHead);
    // Digits lie strictly between B and F, for example "B053F06" gives "053", parsed as 53; if F
    // comes before B, substring throws.
    String st = sb.substring(bPos + 1, fPos);

    int ret = 0;
    try {
      ret = Integer.parseInt(st);
    }
    catch (NumberFormatException ex) {
      throw ex;
    }
    return ret;
  }

  /**
   * getStartField
   * @return int
   */
  private int getStartField(String field) {
    int ret = -1;
    int pos = field.indexOf("-");
    // A single field such as "06" gives 6 for both start and end; a range like "07-09" gives start
    // 7 and end 9.
    if (pos == -1) { //there is no field range
      String ts = field;
      try {
        ret = Integer.parseInt(ts);
      }
      catch (NumberFormatException ex) {
        // Unparsable single fields return -1 quietly, while a bad range part prints a stack trace
        // and also gives -1.
        return -1;
      }
      return ret;
    }
    String ts = field.substring(0, pos);
    try {
      ret = Integer.parseInt(ts);
    }
    catch (NumberFormatException ex) {
      ex.printStackTrace();
      ret = -1;
    }
    return ret;
  }

  /**
   * getEndField
   * @return int
   */
  private int getEndField(String field) {
    int ret = -1;
    int pos = field.indexOf("-");
    if (pos == -1) { // there is no field range
      String ts = field;
      try {
        ret = Integer.parseInt(ts);
      }
      catch (NumberFormatException ex) {
          return -1;
      }
      return ret;
    }
    String ts = field.substring(pos + 1, field.length());
    try {
      ret = Integer.parseInt(ts);
    }
    catch (NumberFormatException ex) {
      ex.printStackTrace();
      ret = -1;
    }
    return ret;
  }

  /**
   * parseField
   * @param RespHead String - String to parse.
   * @throws ParseException - thrown if "RespHead" is in wrong format.
   * @throws NumberFormatException
   * @return String field substring from "RespHead".
   */
  private String parseField(String RespHead) throws ParseException,
      NumberFormatException {
    StringCharacterIterator iter = new StringCharacterIterator(RespHead);
    int pos = 0;
    int bPos = -1, fPos = -1, endPos = -1;
    int[] retAr = getPositions(RespHead);
    bPos = retAr[0];
    fPos = retAr[1];
    endPos = retAr[2];

    StringBuffer sb = new StringBuffer(RespHead);
    String st = null;
    // Without trailing whitespace the field runs to the end of the string.
    if (endPos == -1) { //no blanks, no value
      st = sb.substring(fPos + 1, RespHead.length());
    }
    else {
      st = sb.substring(fPos + 1, endPos);
    }
    return st;
  }

  /**
   * parseValue
   * @param RespHead String
   * @throws ParseException
   * @throws NumberFormatException
   * @return String
   */
  private String parseValue(String RespHead) throws ParseException,
      NumberFormatException {
    StringCharacterIterator iter = new StringCharacterIterator(RespHead);
    int  fPos = -1, endPos = -1;
    int[] retAr = getPositions(RespHead);
    fPos = retAr[1];
    endPos = retAr[2];

    StringBuffer sb = new StringBuffer(RespHead);
    String st = null;
    if (endPos != -1) { //a blank, and value
      // The value keeps its leading whitespace, since it starts at the separator itself, for
      // example " ABC" from "B50F09 ABC".
      st = sb.substring(endPos, RespHead.length());
    }
    return st;
  }

  /**
   * get The Stage # If this relates to a stage, it will have a "Stage sequence number:" line in it.
   * @return int
   */
  public int getStage() {
    int stageNum = -1;
    String num = null;
    String testString = new
        String("Stage sequence number:");
    // Throws if val is null; any text not ending in an integer after the marker yields -1.
    int pos = this.val.indexOf(testString);
    if (pos < 0) { //doesnt have the word
      return -1;
    }
    try {
      num = this.val.substring(pos + testString.length()).trim();
    }
    catch (Exception ex) {
      return -1;
    }
    try {
      stageNum = Integer.parseInt(num);
      return stageNum;
    }
    catch (NumberFormatException ex) {
      return -1;
    }
  }

  /**
   * clone
   * @return Object
   */
  public Object clone() {
    return new RespLineItem(this);
  }

  /**
   * toString
   *
   * @return String
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    DecimalFormat blkFormatter = new DecimalFormat("000");
    DecimalFormat fldFormatter = new DecimalFormat("00");

    // Blockette is padded to three digits and fields to two, for example B053F06 or B053F07-09.
    sb.append("B"+blkFormatter.format(this.blockette));
    sb.append("F"+fldFormatter.format(this.startField));
    if (this.startField != this.endField) {
      sb.append("-"+fldFormatter.format(this.endField));
    }
    sb.append("\t"+this.getVal());
    return sb.toString();
  }


  /**
   * Main method, really just for testing.
   * @param args String[] - arguments from command line.
   */
  public static void main(String[] args) {
    RespLineItem item;
    try {
      item = new
          RespLineItem("   B50F08  this is a test");
      item = new
          RespLineItem("   B50F09 ABC");
      item = new
          RespLineItem("B50F03  this is a test");
      item = new RespLineItem("B50F03");
      item = new RespLineItem(  "   B50F03  "  );
    }
    catch (ParseException ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Set the blockette property value.
   *
   * @param blockette the blockette property value.
   */
  public void setBlockette(int blockette) {
    this.blockette = blockette;
  }

  /**
   * Return the blockette property value.
   *
   * @return int the blockette property value.
   */
  public int getBlockette() {
    return (blockette);
  }

  /**
   * Set the field property value.
   *
   * @param field the field property value.
   */
  public void setStartField(int field) {
    this.startField = field;
  }

  /**
   * Return the field property value.
   *
   * @return int the field property value.
   */
  public int getStartField() {
    return (startField);
  }

  /**
   * Return the end field (optional) for the field property value.
   * @return int
   */
  public int getEndField() {
    return endField;
  }

  /**
   * Set the end field (optional) for the field property value.
   * @param endField int
   */
  public void setEndField(int endField) {
    this.endField = endField;
  }

  /**
   * Set the val property value.
   *
   * @param val the val property value.
   */
  public void setVal(String val) {
    this.val = val;
  }

  /**
   * Return the val property value.
   *
   * @return String the val property value.
   */
  public String getVal() {
    return (val);
  }

  public String getValPostColon() {
    // Without a colon indexOf returns -1, so the whole value is returned unchanged.
    int pos = val.indexOf(":");
    return val.substring(pos + 1);
  }
}
