package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.ruleset.LevelTag;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;

import java.awt.Color;

/**
 * Class StatusUsageTables holds the status and usage level tables that
 * the client received from the server, for use by all of the client's
 * displays, and finds the special level tags in them ("Good", "Bad",
 * "Unknown", "Off", "Undefined").
 */
public class StatusUsageTables
{
  /** Name of the status level for "good" stations. */
  private static final String GOOD_STATUS_NAME = "Good";
  /** Name of the status level for "bad" stations. */
  private static final String BAD_STATUS_NAME = "Bad";
  /** Name of the status level for "unknown" status. */
  private static final String UNKNOWN_STATUS_NAME = "Unknown";
  /** Name of the usage level for "off-line" stations. */
  private static final String OFF_USAGE_NAME = "Off";
  /** Name of the usage level for "undefined" usage. */
  private static final String UNDEFINED_USAGE_NAME = "Undefined";

  /** The status level table. */
  private static StatusLevelTable statusLevelTable = null;
  /** The usage level table. */
  private static UsageLevelTable usageLevelTable = null;

  /**
   * Private constructor; only static members are used.
   */
  private StatusUsageTables()
  {
  }

  /**
   * Enters the status and usage level tables.  The "Unknown" status
   * and "Undefined" usage levels found in the tables become the ones
   * used for stations without status or usage information.
   * @param sLevelTable the status level table.
   * @param uLevelTable the usage level table.
   */
  public static synchronized void enterTables(StatusLevelTable sLevelTable,
                                                UsageLevelTable uLevelTable)
  {
    // Both tables are stored even when null, but the global Unknown and Undefined tags change only
    // when the new table has such a level, so an earlier tag stays in force otherwise.
    statusLevelTable = sLevelTable;
    usageLevelTable = uLevelTable;
    StatusLevelTag sTag;
    if(sLevelTable != null &&
                    (sTag=sLevelTable.get(UNKNOWN_STATUS_NAME)) != null)
    {
      StatusLevelTag.setUnknownStatusTag(sTag);
    }
    if(uLevelTable != null &&
                      uLevelTable.containsKey(UNDEFINED_USAGE_NAME))
    {
      UsageLevelTag.setUndefinedUsageTag(
                                   uLevelTable.get(UNDEFINED_USAGE_NAME));
    }
  }

  /**
   * Returns the status level table.
   * @return the status level table, or null if none entered.
   */
  public static synchronized StatusLevelTable getStatusLevelTable()
  {
    return statusLevelTable;
  }

  /**
   * Returns the usage level table.
   * @return the usage level table, or null if none entered.
   */
  public static synchronized UsageLevelTable getUsageLevelTable()
  {
    return usageLevelTable;
  }

  /**
   * Returns the status level for "good" stations:  the "Good" level, or
   * the highest level if there is no "Good" level.
   * @return the status level tag, or null if no status levels.
   */
  public static synchronized StatusLevelTag getGoodStatusTag()
  {
    if(statusLevelTable == null)
      return null;
    final StatusLevelTag sTag;
    // Without a "Good" level this gives whatever tag the table holds at its highest value.
    return ((sTag=statusLevelTable.get(GOOD_STATUS_NAME)) != null) ? sTag :
               statusLevelTable.get(statusLevelTable.getMaxTagValue());
  }

  /**
   * Returns the status level for "bad" stations:  the "Bad" level, or the
   * lowest level above the "Unknown" level if there is no "Bad" level.
   * @return the status level tag, or null if no status levels.
   */
  public static synchronized StatusLevelTag getBadStatusTag()
  {
    if(statusLevelTable == null)
      return null;
    StatusLevelTag sTag;
    if((sTag=statusLevelTable.get(BAD_STATUS_NAME)) != null)
      return sTag;
    // Taken from this table when it has an "Unknown" level, otherwise from the global Unknown tag,
    // so it can lie outside the table's range.
    final int unknownVal = getUnknownStatusTagValue();
    final int maxVal = statusLevelTable.getMaxTagValue();
    // Every integer from min to max is tried; values with no tag return null and are skipped. Null
    // is returned when "Unknown" is the only level.
    for(int v=statusLevelTable.getMinTagValue(); v<=maxVal; ++v)
    {  //find lowest level that is not "Unknown"
      if(v != unknownVal && (sTag=statusLevelTable.get(v)) != null)
        return sTag;
    }
    return null;
  }

  /**
   * Returns the color of the "good" status level.
   * @return the color, or null if no status levels.
   */
  public static Color getGoodStatusTagColor()
  {
    final StatusLevelTag sTag;
    return ((sTag=getGoodStatusTag()) != null) ?
                           StationSymbolInformation.getSymbolColor(sTag) : null;
  }

  /**
   * Returns the color of the status level with the given value.
   * @param value the status level value.
   * @return the color, or null if no level with the given value.
   */
  public static Color getStatusTagColor(int value)
  {
    final StatusLevelTable sTable;
    final LevelTag sTag;
    // The table reference is read once under the class lock, so a concurrent 'enterTables()'
    // cannot swap it between the null check and the lookup.
    if((sTable=getStatusLevelTable()) == null ||
                                          (sTag=sTable.get(value)) == null)
    {
      return null;
    }
    return StationSymbolInformation.getSymbolColor(sTag);
  }

  /**
   * Returns the value of the "Unknown" status level.
   * @return the value of the "Unknown" status level.
   */
  public static synchronized int getUnknownStatusTagValue()
  {
    final StatusLevelTag sTag;
    if(statusLevelTable != null &&
                  (sTag=statusLevelTable.get(UNKNOWN_STATUS_NAME)) != null)
    {
      return sTag.getValue();
    }
    // Falls back to the globally set Unknown tag, which 'enterTables()' replaces only when a table
    // has an "Unknown" level.
    return StatusLevelTag.getUnknownStatusTag().getValue();
  }

  /**
   * Returns the usage level for "off-line" stations.
   * @return the "Off" usage level tag, or null if the usage table has none.
   */
  public static synchronized UsageLevelTag getOffUsageTag()
  {
    // The key test and the lookup both run under the class lock, so the table cannot be replaced
    // between them.
    return (usageLevelTable != null &&
                      usageLevelTable.containsKey(OFF_USAGE_NAME)) ?
                             usageLevelTable.get(OFF_USAGE_NAME) : null;
  }

  /**
   * Returns the value of the "Off" usage level.
   * @return the value of the "Off" usage level, or the lowest usage
   * level value if there is no "Off" level.
   */
  public static synchronized int getOffUsageTagValue()
  {
    final UsageLevelTag uTag;
    if((uTag=getOffUsageTag()) != null)
      return uTag.getValue();
    // Zero is returned when no usage table is entered, which cannot be told apart from a real
    // level valued zero.
    return (usageLevelTable != null) ? usageLevelTable.getMinTagValue() : 0;
  }

  /**
   * Returns the usage level for "undefined" usage.
   * @return the "Undefined" usage level tag.
   */
  public static synchronized UsageLevelTag getUndefinedUsageTag()
  {
    if(usageLevelTable != null &&
                       usageLevelTable.containsKey(UNDEFINED_USAGE_NAME))
    {
      return usageLevelTable.get(UNDEFINED_USAGE_NAME);
    }
    // Without an "Undefined" level in the table, the global tag set by 'enterTables()' (or
    // earlier) is used.
    return UsageLevelTag.getUndefinedUsageTag();
  }
}
