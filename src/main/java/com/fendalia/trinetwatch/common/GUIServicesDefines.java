package com.fendalia.trinetwatch.common;

/**
 * Class GUIServicesDefines contains global defines for a variety
 * of objects that use the GUIServices interface.
 */
public interface GUIServicesDefines
{
  //Internal values for GUIServices comparison codes:
  public final static int PROP_CODE_LT = -2;         //less than
  /**
   * The codes -2 to 3 are indexes offset by 2 into PROP_CODE_STRINGS. For example, PROP_CODE_LT
   * (-2) maps to index 0, "less than".
   */
  public final static int PROP_CODE_LE = -1;         //less than or equals
  public final static int PROP_CODE_EQ = 0;          //equals
  public final static int PROP_CODE_GE = 1;          //greater than or equals
  public final static int PROP_CODE_GT = 2;          //greater than
  public final static int PROP_CODE_NE = 3;          //not equals

  /** Array of all internal comparison code values. */
  public final static int PROP_CODE_VALUES[] =
  {
    PROP_CODE_LT, PROP_CODE_LE, PROP_CODE_EQ, PROP_CODE_GE, PROP_CODE_GT,
    PROP_CODE_NE
  };

  //Internal bit-field values for PropertyCriteria and constraints:

  //Bits 0-5 are for standard alert state changes:
  public final static byte PROP_MASK_LT = 0x01;       //less than
  /**
   * Each mask is 1 shifted left by the bit number. For example, PROP_MASK_GE = 1<<3 = 0x08.
   */
  public final static byte PROP_MASK_LE = 0x02;       //less than or equals
  public final static byte PROP_MASK_EQ = 0x04;       //equals
  public final static byte PROP_MASK_GE = 0x08;       //greater than or equals
  public final static byte PROP_MASK_GT = 0x10;       //greater than
  public final static byte PROP_MASK_NE = 0x20;       //not equals
  public final static byte PROP_MASK_UPD = 0x40;      //update
  /**
   * The cast is needed because 0x80 (128) does not fit in a signed byte; the stored value is -128.
   */
  public final static byte PROP_MASK_DYN = (byte)0x80; //is dynamic constraint

  /** Array of all strings to match above internal values. */
  public final static String[] PROP_CODE_STRINGS =
  {
    "less than","less than or equals","equals",
    "greater than or equals","greater than",
    "not equals",
  };

  /** Prefix string for agent names. */
  public static final String AGENT_PREFIX_STR = "[";

  /** Suffix string for agent names. */
  public static final String AGENT_SUFFIX_STR = "]: ";

  /** Separator string for property fields in string. */
  public static final String PROP_SEPARATOR_STR = ";";

  /** String to identify "stationInfo." properties. */
  public static final String STATION_INFO_STR = "stationInfo.";

  /** Length of station info string. */
  public static final int STATION_INFO_STR_LEN = STATION_INFO_STR.length();

  /**
   * Names of the station location (configuration) parameters.
   */
  public static String STATION_LATITUDE_TEXT = "Station Latitude";
  public static String STATION_LONGITUDE_TEXT = "Station Longitude";
}
