package com.fendalia.trinetwatch.station;

import com.fendalia.trinetwatch.ruleset.RuleSet;
import com.fendalia.trinetwatch.ruleset.RuleSetTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.util.CfgFileParser;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Parses the contents of the stations-info configuration file and fills
 * the stations, groups and networks tables.  The file holds a section per
 * station, with "name = value" entries (values are words or quoted
 * strings; '#' starts a comment):
 * <pre>
 * [CI-PAS]
 *   longName = "Pasadena"
 *   ruleSet = "DefaultRuleSet"    # rule set (default:  "DefaultRuleSet",
 *                                 #  else the first one)
 *   usageLevel = "Full"           # usage-level name or value (default:
 *                                 #  the given default usage level)
 *   network = "CI"
 *   groups = "LA Basin,Broadband" # comma-separated group names
 *   helpString = "..."
 *   "Station Latitude" = 34.148   # any other name:  configured parameter
 *   "Station Longitude" = -118.171
 * </pre>
 * A usage level is found among the usage levels that the rule sets give
 * criteria for.  A new parse replaces the contents of the tables (the
 * stations already in the table, and the stations created from received
 * messages, are kept).
 */
public class StationInfoParser extends CfgFileParser
{
  /** Rule-set name used when a station gives none. */
  private static final String DEF_RULESET_NAME = "DefaultRuleSet";
  /** String for long-name field. */
  private static final String LONGNAME_STR = "longName";
  /** String for help-string field. */
  private static final String HELP_STR = "helpString";
  /** String for rule-set field. */
  private static final String RULESET_STR = "ruleSet";
  /** String for usage-level field. */
  private static final String USAGE_STR = "usageLevel";
  /** String for network field. */
  private static final String NETWORK_STR = "network";
  /** String for groups field. */
  private static final String GROUPS_STR = "groups";

  /** Table of rule sets for the stations. */
  private final RuleSetTable ruleSetTable;
  /** Table of stations filled by the parser. */
  private final StationTable stationsTable = new StationTable();
  /** Table of station groups filled by the parser. */
  private final GroupTable groupsTable = new GroupTable();
  /** Table of networks filled by the parser. */
  private final GroupTable networksTable = new GroupTable();
  /** Default usage level of the parse in progress, or null. */
  private UsageLevelTag defaultUsageLevel = null;
  /** True while a file is parsed (error messages give line numbers). */
  private boolean fileParsingFlag = false;

  /**
   * Creates a stations-info parser.
   * @param rdr the 'Reader' to get the stations-info data from.
   * @param ruleSetTable the table of rule sets for the stations.
   */
  public StationInfoParser(Reader rdr,RuleSetTable ruleSetTable)
  {
    super(rdr);
    this.ruleSetTable = ruleSetTable;
    // Both group tables refer to this parser's stations table.
    groupsTable.setMainStationsTable(stationsTable);
    networksTable.setMainStationsTable(stationsTable);
  }

  /**
   * Returns the table of stations filled by the parser.
   * @return the table of stations.
   */
  public StationTable getStationsTable()
  {
    return stationsTable;
  }

  /**
   * Returns the table of station groups filled by the parser.
   * @return the table of station groups.
   */
  public GroupTable getGroupsTable()
  {
    return groupsTable;
  }

  /**
   * Returns the table of networks filled by the parser.
   * @return the table of networks.
   */
  public GroupTable getNetworksTable()
  {
    return networksTable;
  }

  /**
   * Parses the stations-info data and enters it into the tables.  On
   * error the tables are left unchanged.
   * @param logFileObj log file for debug messages, or null for none.
   * @param defaultUsage the usage level for stations that give none, or
   * null for the "Undefined" usage level.
   * @return true if successful; false if error (see 'getErrorMessage()').
   */
  public synchronized boolean parseStream(LogFile logFileObj,
                                                    UsageLevelTag defaultUsage)
  {
    if(inTokens == null || ruleSetTable == null)
    {
      errorMessage = "Parameter error";
      return false;
    }
    // A substitute log lets the debug calls below skip null checks.
    final LogFile log = (logFileObj != null) ? logFileObj :
                                                    new LogFile(null,999,999);
    // The parse fills new tables and swaps them in only at the end, so any error return leaves the
    // live tables as they were.
    final StationTable newStationsTable = new StationTable();
    final GroupTable newGroupsTable = new GroupTable();
    final GroupTable newNetworksTable = new GroupTable();
    // Kept in a field because 'findUsageLevel()' reads it. It is not cleared after the parse, so
    // later run-time entries use the last parse's default.
    defaultUsageLevel = defaultUsage;
    fileParsingFlag = true;
    try
    {
      int tokenType = inTokens.nextToken();
      String token, nameStr, valueStr;
      int len;
      while(tokenType == StreamTokenizer.TT_WORD)
      {  //for each station section
        token = inTokens.getNonNullTokenString();
        // A section header needs at least one character between the brackets, so "[]" is rejected.
        if((len=token.length()) <= 2 || token.charAt(0) != '[' ||
                                            token.charAt(len-1) != ']')
        {
          errorMessage = "Illegal string (\"" + token + "\") on line " +
                                                          inTokens.lineno();
          return false;
        }
        nameStr = UtilFns.stripBrackets(token);
        if(newStationsTable.containsKey(nameStr))
        {
          errorMessage = "Duplicate instance of station (\"" + nameStr +
                                       "\") on line " + inTokens.lineno();
          return false;
        }
        log.debug("StationInfoParser:  Station '" + nameStr + "' found");
        // Each station starts with the default usage level and rule set, and its entries override
        // them. A "ruleSet" entry placed before "usageLevel" changes which rule set
        // 'findUsageLevel()' searches first.
        final Station stationObj = new Station(nameStr,defaultUsage,
                                                         getDefaultRuleSet());
        // A word that starts with '[' and is longer than two characters ends this station's
        // entries and is left for the outer loop, which rejects it unless it also ends with ']'.
        // Shorter words such as "[" are read as entry names.
        while((tokenType=inTokens.nextToken()) == StreamTokenizer.TT_WORD &&
                !((token=inTokens.getNonNullTokenString()).length() > 2 &&
                                                       token.charAt(0) == '['))
        {  //for each entry of the station
          if((valueStr=parseEqualsString()) == null)
            return false;         //error set by 'parseEqualsString()'
          log.debug("StationInfoParser:    " + token + " = \"" +
                                                          valueStr + "\"");
          if(parseStationInfo(stationObj,token,valueStr,false,log) == null)
            return false;         //error set by 'parseStationInfo()'
        }
        // The station is entered only after all its entries are read, so its groups and network
        // reflect their final values.
        newStationsTable.add(stationObj);
        enterGroups(stationObj,newGroupsTable,newNetworksTable);
      }
      // The section loop stops at the first non-word token, and anything but end of file there is
      // an error.
      if(tokenType != StreamTokenizer.TT_EOF)
      {
        setIllegalCharMsg(tokenType);
        return false;
      }
    }
    catch(IOException ex)
    {
      errorMessage = "I/O error detected:  " + ex;
      return false;
    }
    finally
    {
      // Runs on every return inside the try block, so run-time error messages never get a stale
      // line number.
      fileParsingFlag = false;
    }
    // The merge and replacement happen under the stations table's sync object, so other users of
    // that object never see a half-replaced table.
    synchronized(stationsTable.getThreadSyncObj())
    {      //keep stations created from received messages:
      Object obj;
      for(Enumeration e=stationsTable.elements(); e.hasMoreElements(); )
      {
        // Keep a station created from received messages only if the file does not now define a
        // station with the same short name. Its group and network memberships come from the
        // current tables, since the file does not name it.
        if((obj=e.nextElement()) instanceof Station &&
                              ((Station)obj).getDynamicCreatedFlag() &&
                     !newStationsTable.containsKey(((Station)obj).getShortName()))
        {
          newStationsTable.add((Station)obj);
          copyGroups((Station)obj,groupsTable,newGroupsTable);
          copyGroups((Station)obj,networksTable,newNetworksTable);
        }
      }
      stationsTable.enterTableData(newStationsTable,true);
      // Groups and networks are replaced after the stations, and are given the stations table.
      groupsTable.replaceTableData(newGroupsTable,stationsTable);
      networksTable.replaceTableData(newNetworksTable,stationsTable);
    }
    return true;
  }

  /**
   * Adds the given station to the groups in the given source table that
   * hold it.
   * @param stationObj the station.
   * @param srcTableObj the source group table.
   * @param destTableObj the group table to add to.
   */
  private static void copyGroups(Station stationObj,GroupTable srcTableObj,
                                                      GroupTable destTableObj)
  {
    Object key;
    StationTable tableObj;
    for(Enumeration e=srcTableObj.keys(); e.hasMoreElements(); )
    {
      // Only String keys with a non-null station table are considered, and membership is matched
      // by short name.
      if((key=e.nextElement()) instanceof String &&
                 (tableObj=srcTableObj.get((String)key)) != null &&
                             tableObj.containsKey(stationObj.getShortName()))
      {
        destTableObj.add(stationObj,(String)key);
      }
    }
  }

  /**
   * Adds the given station to the groups and network it names.
   * @param stationObj the station.
   * @param gTableObj the group table.
   * @param nTableObj the network table.
   */
  private static void enterGroups(Station stationObj,GroupTable gTableObj,
                                                        GroupTable nTableObj)
  {
    final String networkName;
    if((networkName=stationObj.getNetworkName()) != null)
      nTableObj.add(stationObj,networkName);
    for(Enumeration e=stationObj.getGroupNames().elements();
                                                       e.hasMoreElements(); )
    {
      gTableObj.add(stationObj,(String)e.nextElement());
    }
  }

  /**
   * Returns the rule set for stations that give none:  "DefaultRuleSet",
   * or else the first rule set.
   * @return the rule set, or null if there are none.
   */
  private RuleSet getDefaultRuleSet()
  {
    RuleSet ruleSetObj;
    // Returns null when the rule-set table is empty, and stations are then created with no rule
    // set.
    if((ruleSetObj=ruleSetTable.get(DEF_RULESET_NAME)) == null)
    {
      final Enumeration e = ruleSetTable.elements();
      if(e.hasMoreElements())
        ruleSetObj = (RuleSet)e.nextElement();
    }
    return ruleSetObj;
  }

  /**
   * Finds the usage level with the given name or value among the usage
   * levels that the rule sets give criteria for (the station's rule set
   * first) and the default and "Undefined" usage levels.
   * @param stationObj the station.
   * @param str the usage-level name or value.
   * @return the usage level, or null if not found.
   */
  private UsageLevelTag findUsageLevel(Station stationObj,String str)
  {
    UsageLevelTag uLevel;
    final RuleSet ruleSetObj;
    // Search order is the station's own rule set, then every rule set in table order, then the
    // default level, then "Undefined".
    if((ruleSetObj=stationObj.getRuleSet()) != null &&
                            (uLevel=ruleSetObj.findUsageLevel(str)) != null)
    {
      return uLevel;
    }
    for(Enumeration e=ruleSetTable.elements(); e.hasMoreElements(); )
    {
      if((uLevel=((RuleSet)e.nextElement()).findUsageLevel(str)) != null)
        return uLevel;
    }
    // The default level matches by name ignoring case, or by its numeric value against the trimmed
    // string, so " 3 " matches a default whose value is 3.
    if(defaultUsageLevel != null && (defaultUsageLevel.equalsIgnoreCase(str) ||
           String.valueOf(defaultUsageLevel.getValue()).equals(str.trim())))
    {
      return defaultUsageLevel;
    }
    uLevel = UsageLevelTag.getUndefinedUsageTag();
    // "Undefined" matches by name only.
    return uLevel.equalsIgnoreCase(str) ? uLevel : null;
  }

  /**
   * Enters one stations-info entry into the given station (at run time,
   * from a received "stationInfo.name=value" parameter, or while the file
   * is parsed).
   * @param stationObj the station.
   * @param name the entry name.
   * @param value the entry value.
   * @param runTimeFlag true if the entry is given at run time (a configured
   * parameter is then marked as overwritten).
   * @param logFileObj log file for messages, or null for none.
   * @return the value entered (the rule set or usage level object for
   * those entries, otherwise the value string), or null if error (see
   * 'getErrorMessage()').
   */
  public synchronized Object parseStationInfo(Station stationObj,String name,
                         String value,boolean runTimeFlag,LogFile logFileObj)
  {
    if(stationObj == null || name == null || value == null)
    {
      errorMessage = "Parameter error";
      return null;
    }
    if(name.equalsIgnoreCase(LONGNAME_STR))
      stationObj.setLongName(value);
    else if(name.equalsIgnoreCase(HELP_STR))
      stationObj.setHelpString(value);
    else if(name.equalsIgnoreCase(RULESET_STR))
    {
      final RuleSet ruleSetObj;
      if((ruleSetObj=ruleSetTable.get(value)) == null)
      {
        errorMessage = "Unknown rule set (\"" + value + "\") for station \"" +
                                     stationObj.getShortName() + "\"" + getLineStr();
        return null;
      }
      stationObj.changeRuleSet(ruleSetObj);
      return ruleSetObj;
    }
    else if(name.equalsIgnoreCase(USAGE_STR))
    {
      final UsageLevelTag uLevel;
      if((uLevel=findUsageLevel(stationObj,value)) == null)
      {
        errorMessage = "Unknown usage level (\"" + value + "\") for station \"" +
                                     stationObj.getShortName() + "\"" + getLineStr();
        return null;
      }
      stationObj.setCfgUsageLevel(uLevel);
      return uLevel;
    }
    else if(name.equalsIgnoreCase(NETWORK_STR))
      stationObj.setNetworkName((value.length() > 0) ? value : null);
    else if(name.equalsIgnoreCase(GROUPS_STR))
    {
      final Vector vec = new Vector();
      // Pieces are trimmed and empty ones dropped, so "LA Basin, ,Broadband" gives two groups and
      // an empty value gives none.
      final String[] strArr = value.split(",");
      for(int i=0; i<strArr.length; ++i)
      {
        if(strArr[i].trim().length() > 0)
          vec.add(strArr[i].trim());
      }
      stationObj.setGroupNames(vec);
    }
    else
      stationObj.setCfgParam(name,value,runTimeFlag);
    // Entries other than rule set and usage level return the value string itself.
    return value;
  }

  /**
   * Returns the " on line N" text for error messages while a file is
   * parsed.
   * @return the text, or an empty string if no file is parsed.
   */
  private String getLineStr()
  {
    return fileParsingFlag ? (" on line " + inTokens.lineno()) : "";
  }

  /**
   * Enters the groups and network of the given station (after a run-time
   * change of its stations-info entries) into the groups and networks
   * tables.
   * @param stationObj the station.
   * @param logFileObj log file for messages, or null for none.
   * @return true if successful; false if error.
   */
  public synchronized boolean updateTables(Station stationObj,
                                                        LogFile logFileObj)
  {
    if(stationObj == null)
      return false;
    // The station is removed from every group and network first, so memberships it no longer names
    // do not remain.
    groupsTable.removeStation(stationObj);
    networksTable.removeStation(stationObj);
    enterGroups(stationObj,groupsTable,networksTable);
    if(logFileObj != null)
    {
      logFileObj.debug("StationInfoParser:  Groups and network of station \"" +
                                   stationObj.getShortName() + "\" updated");
    }
    return true;
  }
}
