package com.fendalia.util.logging;

/**
 * Class AbstractIstiLogger holds the message levels shared by the loggers
 * (see 'com.fendalia.util.LogFile') and the conversions between level
 * values and level names.  A logger given a level writes every message
 * whose level is greater than or equal to it:  'ERROR' writes only error
 * messages, 'DEBUG' writes error, warning, info and debug messages,
 * 'ALL_MSGS' writes everything and 'NO_MSGS' writes nothing.
 */
public abstract class AbstractIstiLogger
{
  /** Level value for no messages at all. */
  public static final int NO_MSGS = 99;
  /** Level value for error messages. */
  public static final int ERROR = 4;
  /** Level value for warning messages. */
  public static final int WARNING = 3;
  /** Level value for informational messages. */
  public static final int INFO = 2;
  /** Level value for debug messages. */
  public static final int DEBUG = 1;
  /** Level value for level-2 (more detailed) debug messages. */
  public static final int DEBUG2 = 0;
  /** Level value for level-3 (most detailed) debug messages. */
  public static final int DEBUG3 = -1;
  /** Level value for all messages. */
  public static final int ALL_MSGS = -99;

  /** Level names, in the same order as 'LEVEL_VALUES'. */
  private static final String [] LEVEL_NAMES =
      { "NO_MSGS", "ERROR", "WARNING", "INFO", "DEBUG", "DEBUG2", "DEBUG3",
        "ALL_MSGS" };
  /** Level values, in the same order as 'LEVEL_NAMES'. */
  private static final int [] LEVEL_VALUES =
      { NO_MSGS, ERROR, WARNING, INFO, DEBUG, DEBUG2, DEBUG3, ALL_MSGS };

  /**
   * Returns the name of the given level value.
   * @param levelVal the level value.
   * @return The level name (i.e. "WARNING"), or the number as a string
   * if the value is not one of the named levels.
   */
  public static String getLevelString(int levelVal)
  {
    // A value matching no named level, such as 5, comes back as "5" rather than null, so the
    // result is never null.
    for(int i=0; i<LEVEL_VALUES.length; ++i)
    {
      if(LEVEL_VALUES[i] == levelVal)
        return LEVEL_NAMES[i];
    }
    return Integer.toString(levelVal);
  }

  /**
   * Converts a level name (case-insensitive) or a level number to a
   * level value.
   * @param levelStr the level name (i.e. "DEBUG") or number (i.e. "1").
   * @return An Integer holding the level value, or null if the string
   * is neither a level name nor a number.
   */
  public static Integer levelStringToValue(String levelStr)
  {
    if(levelStr == null)
      return null;
    // Trimming lets " debug " match a name and " 1 " parse as a number; Integer.valueOf would
    // reject the surrounding spaces.
    levelStr = levelStr.trim();
    for(int i=0; i<LEVEL_NAMES.length; ++i)
    {
      // Names are tried before numbers, so "debug2" gives 0.
      if(LEVEL_NAMES[i].equalsIgnoreCase(levelStr))
        return Integer.valueOf(LEVEL_VALUES[i]);
    }
    try
    {
      // Any integer is accepted, not only the named levels, so "7" returns 7.
      return Integer.valueOf(levelStr);
    }
    catch(NumberFormatException ex)
    {
      return null;
    }
  }
}
