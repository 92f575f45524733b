package com.fendalia.trinetwatch.ruleset;

import com.fendalia.trinetwatch.params.ArchiveParameterFlag;
import com.fendalia.util.CfgFileParser;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Parses contents of 'RuleSetData' configuration file and fills rule data
 * table structures.
 */

public class RuleSetParser extends CfgFileParser
{
  /** String for Usages section. */
  private static final String USAGES_STR = "[Usages]";
  /** String for Statuses section. */
  private static final String STATUSES_STR = "[Statuses]";
  /** String for Criterias section. */
  private static final String CRITERIAS_STR = "[Criterias]";

  /** String for name field. */
  private static final String NAME_STR = "name";
  /** String for value field. */
  private static final String VALUE_STR = "value";
  /** String for color field. */
  private static final String COLOR_STR = "color";
  /** String for symbol field. */
  private static final String SYMBOL_STR = "symbol";
  /** String for desc field. */
  private static final String DESC1_STR = "desc";
  /** String for description field. */
  private static final String DESC2_STR = "description";
  /** String for help-string field. */
  private static final String HELP_STR = "helpString";
  /** String for archive-override-flag field. */
  private static final String ARCHV_OVRDFLG_STR = "archiveOverrideFlag";
  /** String for archive-parameter-flag field. */
  private static final String ARCHV_PARAMFLG_STR = "archiveParameterFlag";

  /** Table of internal usage names to usage-level objects. */
  final Hashtable<String,UsageLevelTag> usageNamesToObjs =
                                     new Hashtable<String,UsageLevelTag>();

  /** Table of internal status names to status-level objects. */
  final Hashtable<String,StatusLevelTag> statusNamesToObjs =
                                    new Hashtable<String,StatusLevelTag>();

  //data set if level-tag is parsed:
  /** Name from the last parsed Usage/Status level tag. */
  private String lTagName;
  /** Value from the last parsed Usage/Status level tag. */
  private int lTagValue;
  /** Color-RGB value from the last parsed Usage/Status level tag
   * (or symbol character value from the last parsed Usage/Status
   *  level tag). */
  private int lTagColor;
  /** Description from the last parsed Usage/Status level tag
   * (null if not parsed). */
  private String lTagDesc;

  /** Help-string from the last parsed Criteria (null if not parsed). */
  private String parsedHelpString = null;
  /** Archive-parameter-flag from the last parsed Criteria
   * (null if not parsed). */
  private ArchiveParameterFlag archiveParameterFlag = null;
  /** True if criteria-table 'regex' usage is desired. */
  private boolean useCriteriaRegExFlag = false;

  /**
   * Class 'TokenInfo' holds information about a token from a station section
   * of the 'RuleSetData' configuration file.
   */
  private static class TokenInfo
  {
    /**
     * Rewritten in place when a criteria name is joined with the next token.
     */
    public String tokenString;
    public int lineNumber;

    /**
     * Creates a 'TokenInfo' object.
     * @param tokenString the token string.
     * @param lineNumber the line number.
     */
    public TokenInfo(String tokenString,int lineNumber)
    {
      this.tokenString = tokenString;
      this.lineNumber = lineNumber;
    }
  }

  /**
   * Creates 'RuleSetParser'.
   * @param rdr the 'Reader' to get rule set data from.
   */
  public RuleSetParser(Reader rdr)
  {
    super(rdr);
  }

  /**
   * Parses rule set data and put into the given tables.
   * Notes: Sets the "Unknown" Status via
   *        'StatusLevelTag.setUnknownStatusTag()' if found.  Sets the
   *        "Undefined" Usage via 'UsageLevelTag.setUndefinedUsageTag()'
   *        if found.
   * @param destULevelTable the usage level table to be filled.
   * @param destSLevelTable the status level table to be filled.
   * @param destRSetTable the rule set table to be filled.
   * @param destHelpStrTable table to hold help-strings or empty if none found.
   * @param logFileObj debug LogFile or null if output not desired.
   * @return true if successful; false if error.
   */
  public boolean parseStream(UsageLevelTable destULevelTable,
                                StatusLevelTable destSLevelTable,
                             RuleSetTable destRSetTable,
                             Hashtable<String,String> destHelpStrTable,
                             LogFile logFileObj)
  {
    // Every table and the token source must be non-null; otherwise nothing is parsed and
    // "Parameter error" is set.
    if(inTokens != null && destULevelTable != null &&
                                destSLevelTable != null &&
                             destRSetTable != null &&
                           destHelpStrTable != null)
    {
      // Everything is built in fresh local tables, and every error returns before the locked copy
      // below. A failed parse leaves the destination tables unchanged.
      final UsageLevelTable uLevelTable = new UsageLevelTable();
      final StatusLevelTable sLevelTable = new StatusLevelTable();

      final RuleSetTable rSetTable = new RuleSetTable();

      final Hashtable<String,String> helpStrTable =
                                        new Hashtable<String,String>();

      //sets of criteria names with 'TRUE' or 'FALSE' archive-parameter flags:
      final HashSet<String> archiveParameterTrueSet = new HashSet<String>();
      final HashSet<String> archiveParameterFalseSet = new HashSet<String>();

      // Without a caller log, a local LogFile is used so the debug calls need no null checks.
      final LogFile log = (logFileObj != null) ?
                                       logFileObj : new LogFile(null,999,999);

      final Hashtable<String,Criteria> criteriaNamesToObjs =
                                          new Hashtable<String,Criteria>();

      final Hashtable<String,Vector<TokenInfo>> stationInfoTable =
                                    new Hashtable<String,Vector<TokenInfo>>();

      // Each mandatory section name is removed once its section is parsed. A later match that no
      // longer finds it means the section appeared twice. Any name left at end of file is reported
      // as missing.
      final Vector<String> strVec = new Vector<String>();  //mandatory sections
      strVec.add(USAGES_STR);
      strVec.add(STATUSES_STR);
      strVec.add(CRITERIAS_STR);

      int tokenType;
      try
      {
        // An empty file gives end of file here and then fails the mandatory-section check.
        tokenType = inTokens.nextToken();
        while(tokenType == StreamTokenizer.TT_WORD)
        { //for each string or section name token found
          String token = inTokens.getNonNullTokenString();
          if(token.equalsIgnoreCase(USAGES_STR))
          {  //Usages section found
            if(!strVec.contains(USAGES_STR))
            {
              setDupSectionMsg(USAGES_STR);
              return false;   //error setup by 'setDupSectionMsg()'
            }
            log.debug("RuleSetParse:  'Usages' section found");
            String nameString;
            // The loop stops at a non-word token, an empty word or a word that starts with '['.
            // That last token is not consumed, and tokenType still holds it. The outer loop
            // therefore reads the same word as the next section or station header. An empty word
            // then fails the station-header check below.
            while((tokenType=inTokens.nextToken()) == StreamTokenizer.TT_WORD &&
                     (nameString=inTokens.getNonNullTokenString()).length() > 0 &&
                                                       nameString.charAt(0) != '[')
            {  //not beginning of new section, start of next 'usage'
              log.debug("RuleSetParse:  internal usage level name = " +
                                                               nameString);
              if(!parseLevelTag(log))     //parse level tag; exit if error
                return false;   //error setup in 'parseLevelTag()'

              final UsageLevelTag uLevel = new UsageLevelTag(lTagName,
                          lTagValue,lTagColor,lTagDesc);  //make obj from data

              uLevelTable.add(uLevel);              //add obj to tables
              // Station sections look usages up by this internal name, not by the "name" field
              // inside the braces. A repeated internal name replaces the earlier entry in this
              // map.
              usageNamesToObjs.put(nameString,uLevel);
            }  //for each usage definition in the section
            strVec.remove(USAGES_STR);
          }
          else if(token.equalsIgnoreCase(STATUSES_STR))
          {  //Statuses section found
            if(!strVec.contains(STATUSES_STR))
            {
              setDupSectionMsg(STATUSES_STR);
              return false;   //error setup by 'setDupSectionMsg()'
            }
            log.debug("RuleSetParse:  'Statuses' section found");
            String nameString;
            while((tokenType=inTokens.nextToken()) == StreamTokenizer.TT_WORD &&
                     (nameString=inTokens.getNonNullTokenString()).length() > 0 &&
                                                       nameString.charAt(0) != '[')
            {  //not beginning of new section, start of next 'status'
              log.debug("RuleSetParse:  internal status level name = " +
                                                               nameString);
              if(!parseLevelTag(log))     //parse level tag; exit if error
                return false;   //error setup in 'parseLevelTag()'

              final StatusLevelTag sLevel = new StatusLevelTag(
                          lTagName,lTagValue,lTagColor,lTagDesc);  //make obj from data

              sLevelTable.add(sLevel);              //add obj to tables
              // Keyed by internal name as well; parseCriteria resolves status names through this
              // map.
              statusNamesToObjs.put(nameString,sLevel);
            }  //for each status definition in the section
            strVec.remove(STATUSES_STR);
          }
          else if(token.equalsIgnoreCase(CRITERIAS_STR))
          {  //Criterias section found
            if(!strVec.contains(CRITERIAS_STR))
            {
              setDupSectionMsg(CRITERIAS_STR);
              return false;   //error setup by 'setDupSectionMsg()'
            }
            log.debug("RuleSetParse:  'Criterias' section found");
            String nameString;
            while((tokenType=inTokens.nextToken()) == StreamTokenizer.TT_WORD &&
                     (nameString=inTokens.getNonNullTokenString()).length() > 0 &&
                                                       nameString.charAt(0) != '[')
            {  //not start of 'Station' section; start of new criteria set
              // Cleared for each set because parseCriteriaSet treats a non-null help-string as a
              // second helpString in the same set.
              parsedHelpString = null;   //make sure values are clear
              archiveParameterFlag = null;
              if(!parseCriteriaSet(nameString,          //parse criteria set; exit if error
                                    criteriaNamesToObjs,log))
                return false;   //error setup in 'parseCriteriaSet()'
                //help-string data found:
              if(parsedHelpString != null && parsedHelpString.length() > 0)
              {
                // A base name may head more than one criteria set as long as the full names
                // differ. It may carry a help-string only once across all of them.
                if(helpStrTable.containsKey(nameString))
                {
                  setDupHelpStrMsg(nameString);
                  return false;
                }
                helpStrTable.put(nameString,parsedHelpString);
                log.debug("RuleSetParse:  " + nameString + ' ' +
                                HELP_STR + " = \"" + parsedHelpString + '\"');
              }
                //archive-flag data found:
              if(archiveParameterFlag != null)
              {
                // Only TRUE and FALSE are collected. NORMAL, as set by archiveOverrideFlag
                // "false", is logged but lands in neither set.
                if(archiveParameterFlag == ArchiveParameterFlag.TRUE)
                  archiveParameterTrueSet.add(nameString);
                if(archiveParameterFlag == ArchiveParameterFlag.FALSE)
                  archiveParameterFalseSet.add(nameString);
                log.debug("RuleSetParse:  " + nameString + ' ' +
                              ARCHV_PARAMFLG_STR + " = \"" +
                                       archiveParameterFlag + '"');
              }
            }  //for each criteria code name in the section
            strVec.remove(CRITERIAS_STR);
          }
          else
          {  //next string token found, start of next station
            int len;
            // A station header needs at least one character between the brackets: "[A]" passes,
            // while "[]" and "[A" fail.
            if((len=token.length()) <= 2 || token.charAt(0) != '[' ||
                                            token.charAt(len - 1) != ']')
            {
              errorMessage = "Illegal string (\"" + token +
                                           "\") on line " + inTokens.lineno();
              return false;
            }
            log.debug("RuleSetParse:  Station '" + token + "' section found");
            token = UtilFns.stripBrackets(token);      //station name without brackets
            // Duplicates are compared on the name without brackets, so "[A]" twice is caught here.
            if(stationInfoTable.containsKey(token))
            {
              errorMessage = "Duplicate instance of station-template-name (\"" +
                                         token + "\") on line " + inTokens.lineno();
              return false;
            }
            final Vector<TokenInfo> tokenVec = new Vector<TokenInfo>();
            // loadStationInfo stops on the next header word without consuming it, or at end of
            // file. tokenType takes that token, so the outer loop takes the header or ends.
            if(!loadStationInfo(tokenVec))        //load tokens
              return false;   //error setup in 'loadStationInfo()'
            tokenType = inTokens.ttype;
            stationInfoTable.put(token,tokenVec);   //insert into table
          }
        }  //for each section found
        if(tokenType == StreamTokenizer.TT_EOF)
        { //all sections read
          if(strVec.size() > 0)    //if any mandatory sections not found then error
          {
            errorMessage = "Mandatory section(s) not found at line " +
                   inTokens.lineno() + ":  " + UtilFns.stripBrackets(strVec.toString());
            return false;
          }
               //insert "Unknown" status level into table if found:
          StatusLevelTag sLevel;
          // The tag is set only when found. Without an "Unknown" status, the previously set tag is
          // left as it was.
          if((sLevel=sLevelTable.get("Unknown")) != null)
            StatusLevelTag.setUnknownStatusTag(sLevel);  //set handy-use tag
               //insert "Undefined" usage level into table if found:
          UsageLevelTag uLevel;
          if((uLevel=uLevelTable.get("Undefined")) != null)
            UsageLevelTag.setUndefinedUsageTag(uLevel);  //set handy-use tag

          // Stations are resolved only after the whole file is read. A station section may
          // therefore name usages and criteria defined later in the file. Hashtable order is
          // unspecified, so when several stations are bad, the one reported is not tied to file
          // order.
          final Enumeration<String> stationNameEnum = stationInfoTable.keys();
          while(stationNameEnum.hasMoreElements())
          { //for each station entry in table
            Object object;
            if((object=stationNameEnum.nextElement()) instanceof String)
            {
              final String stationName = (String)object;
              log.debug("RuleSetParse:  station = \"" + stationName + "\"");
              if((object=stationInfoTable.get(stationName)) instanceof Vector<?>)
              {
                if(rSetTable.containsKey(stationName))
                {      //duplicate entry found (can't occur currently
                       // because checked above)
                  errorMessage = "Duplicate instance of station-template-name (\"" +
                                                           stationName + "\")";
                  return false;
                }
                final Vector<TokenInfo> tokenVec = (Vector<TokenInfo>)object;
                final RuleSet ruleSetObj = new RuleSet(stationName);  //create rule-set
                // The flag is read here, so setUseCriteriaRegExFlag must be called before
                // parseStream to affect this load.
                ruleSetObj.setUseCriteriaRegExFlag(useCriteriaRegExFlag);
                    //store contents of boolean tables (if any) in object:
                if(archiveParameterTrueSet.size() > 0)
                  ruleSetObj.enterArchiveParameterTrueSet(archiveParameterTrueSet);
                if(archiveParameterFalseSet.size() > 0)
                  ruleSetObj.enterArchiveParameterFalseSet(archiveParameterFalseSet);
                final Enumeration<TokenInfo> tokenInfoEnum = tokenVec.elements();
                TokenInfo tInfo;
                while(tokenInfoEnum.hasMoreElements())
                { //for each "IntUsageName {entryName entryName}" set
                  if((object=tokenInfoEnum.nextElement()) instanceof TokenInfo)
                  {         //get usage level entry:
                    tInfo = (TokenInfo)object;
                    final String intUsageName = tInfo.tokenString;
                    if(!((object=usageNamesToObjs.get(intUsageName)) instanceof UsageLevelTag))
                    {    //unmatched string found
                      errorMessage = "Unmatched usage level specifier (\"" + intUsageName +
                                              "\") on line " + tInfo.lineNumber;
                      return false;
                    }
                    uLevel = (UsageLevelTag)object;
                    log.debug("RuleSetParse:  usage = \"" +
                                                    uLevel.getName() + "\"");
                    boolean openBracketFlag = true;    //look for open bracket token
                    while(tokenInfoEnum.hasMoreElements())
                    { //for each entry until matching close bracket found
                      if((object=tokenInfoEnum.nextElement()) instanceof TokenInfo)
                      {
                        tInfo = (TokenInfo)object;
                        if(openBracketFlag)
                        {    //waiting for open bracket
                          // Station tokens take the form usageName { criteriaName ... }, so the
                          // first token after a usage name must be exactly "{". loadStationInfo
                          // delivers single characters as one-character strings.
                          if(tInfo.tokenString.length() != 1 ||
                                              tInfo.tokenString.charAt(0) != '{')
                          {  //unmatched character found
                            errorMessage = "Open bracket ('{') not found on line " +
                                                                   tInfo.lineNumber;
                            return false;
                          }
                          openBracketFlag = false;  //indicate bracket found
                          continue;
                        }
                          //if close bracket then exit while loop:
                        if(tInfo.tokenString.length() == 1 &&
                                              tInfo.tokenString.charAt(0) == '}')
                          break;     //close bracket found
                               //find criteria name entry:
                        if(!((object=criteriaNamesToObjs.get(tInfo.
                                           tokenString)) instanceof Criteria))
                        {        //String not found; try concatenating with next
                          // When the token alone is not a known criteria name, it is joined with
                          // the following token and tried once more. For example, "Temp" and
                          // ".High" become "Temp.High". The joined text replaces the first token's
                          // string, so an error reports the first token's line.
                          if(tokenInfoEnum.hasMoreElements() && (object=tokenInfoEnum.
                                             nextElement()) instanceof TokenInfo)
                          {      //next String object found
                            tInfo.tokenString = tInfo.tokenString +
                                   ((TokenInfo)object).tokenString;  //concatenate strings
                                //check combined String alone:
                            object = criteriaNamesToObjs.
                                                      get(tInfo.tokenString);
                          }
                          if(!(object instanceof Criteria))
                          {      //check again; concatenated string not found
                            errorMessage = "Unmatched 'internal' criteria name (\"" +
                                    tInfo.tokenString + "\") on line " + tInfo.lineNumber;
                            return false;
                          }
                        } //note: messed-up if next TokenInfo contains close bracket
                          //extract usage name (remove trailing ".xxxxx"):
                        final String nameString;
                        int len;
                        // Criteria keys are built as base name + '.' + entry name, so cutting at
                        // the last '.' gives the base name back: "Temp.High" gives "Temp". With no
                        // '.', or a '.' only at index 0, the whole string is kept.
                        if((len=tInfo.tokenString.lastIndexOf('.')) > 0)
                          nameString = tInfo.tokenString.substring(0,len);
                        else  //Missing ".xxxxx"
                          nameString = tInfo.tokenString;
                            //insert criteria entry into rule-set:
                        log.debug("RuleSetParse:  ruleSetObj.add(\"" + nameString +
                              "\",\"" + uLevel.getName() + "\",[" + tInfo.tokenString + "])");
                        if(!ruleSetObj.add(nameString,uLevel,
                                          (Criteria)object))  //add criteria to set
                        {      //duplicate entry found
                          errorMessage = "Duplicate entry for \"" + intUsageName +
                                     "\" usage of \"" + nameString + "\" parameter" +
                                                        " on line " + tInfo.lineNumber;
                          return false;
                        }
                      }
                    }  //for each entry until matching close bracket found
                  }
                }  //for each "IntUsageName {entryName entryName}" set
                if(!rSetTable.add(stationName,ruleSetObj))
                {  //add rule-set object to table; error if duplicate entry found
                  errorMessage = "Duplicate instance of station-template-name (\"" +
                                                           stationName + "\")";
                  return false;
                }
              }
            }
          }  //for each station entry in table

          //at this point all rules data is stored in temporary tables and that
          //they can now be checked (and any errors aborted the update)
          //lock destination tables until replace operation completes:
          synchronized(destULevelTable.getTableSyncObj())          {
            // Locks nest in the order usage, status, rule-set, then help-string table. Other code
            // that holds more than one of them should take them in the same order to avoid
            // deadlock. Holding all four makes the four replacements one change for any reader
            // that locks one of them.
            synchronized(destSLevelTable.getTableSyncObj())        {
              synchronized(destRSetTable.getThreadSyncObj())      {
                synchronized(destHelpStrTable)    {
                       //replace contents of destination tables
                       // (done quickly while locked)
                  destULevelTable.replaceTableData(uLevelTable);
                  destSLevelTable.replaceTableData(sLevelTable);
                  destRSetTable.replaceTableData(rSetTable);
                  // Cleared first so that help-strings from an earlier load, whose names no longer
                  // appear, are dropped.
                  destHelpStrTable.clear();
                  destHelpStrTable.putAll(helpStrTable);
                }
              }
            }
          }
          return true;    //indicate successful
        }
        else //loop ended on a token that is not a string/word
          setIllegalCharMsg(tokenType);
      }
      catch(IOException ex)
      {    //some sort of I/O error; setup error message
        // No destination table has been touched yet, so all of them keep their previous contents.
        errorMessage = "I/O error detected:  " + ex;
      }
    }
    else
    {
      errorMessage = "Parameter error";
    }
    return false;
  }

  /**
   * Parses rule set data and put into the given tables.
   * Notes: Sets the "Unknown" Status via
   *        'StatusLevelTag.setUnknownStatusTag()' if found.  Sets the
   *        "Undefined" Usage via 'UsageLevelTag.setUndefinedUsageTag()'
   *        if found.
   * @param destULevelTable the usage level table to be filled.
   * @param destSLevelTable the status level table to be filled.
   * @param destRSetTable the rule set table to be filled.
   * @param destHelpStrTable table to hold help-strings or empty if none found.
   * @return true if successful; false if error.
   */
  public boolean parseStream(UsageLevelTable destULevelTable,
                                StatusLevelTable destSLevelTable,
                  RuleSetTable destRSetTable,
                               Hashtable<String,String> destHelpStrTable)
  {
    return parseStream(destULevelTable,destSLevelTable,
                                     destRSetTable,destHelpStrTable,null);
  }

  /**
   * Sets the flag that controls whether station-criteria name lookup will
   * use 'regular expression' matching.  The flag is passed on to each
   * created 'RuleSet' object.
   * @param flag true to use 'regular expression' matching; false if not.
   */
  public void setUseCriteriaRegExFlag(boolean flag)
  {
    // Applies only to rule sets built by later parseStream calls.
    useCriteriaRegExFlag = flag;
  }

  /**
   * Extracts a status-level specification's data information from the tokens
   * in the input stream.  The expected input format is:
   * "{ name = string  value = integer  color = string
   *                                     desc = string }"
   * Sets the data members 'lTagName', 'lTagValue', 'lTagColor'
   * and 'lTagDesc'.  Error message is set if error.
   * @param log the 'LogFile' object to use for log/debug file messages.
   * @return true if successful, false if error.
   * @throws IOException if an I/O error occurs.
   */
  private boolean parseLevelTag(LogFile log) throws IOException
  {
    // The fields are reset for every tag so a tag never inherits values from the one parsed
    // before. A null description also marks that no "desc" field has been seen yet.
    lTagDesc = null;
    lTagName = null;
               //initially set to nothing found (color 0 looks black)
    lTagColor = 0;
    lTagValue = 0;
    // Color and symbol share lTagColor, so exactly one of them is allowed and one is required.
    boolean clrEnteredFlag = false;//true if a "color" or "symbol" entry
                                   // has been made
    int tokenType;
    if((tokenType=inTokens.nextToken()) != StreamTokenizer.TT_EOF)
    {  //not end-of-file yet
      if(tokenType == '{')
      {  //start "{" token found OK
        // "name" and "value" are mandatory. Each is removed when seen, so a second occurrence
        // finds it gone and is reported as a duplicate.
        final Vector<String> strVec = new Vector<String>();  //field check list
        strVec.add(NAME_STR);
        strVec.add(VALUE_STR);
        String nameString;
        Number num;
        Integer colorVal = null;
        while((tokenType=inTokens.nextToken()) == StreamTokenizer.TT_WORD)
        {  //token is next string/word
          nameString = inTokens.getNonNullTokenString();
          if(nameString.equalsIgnoreCase(NAME_STR))
          {        //found string name for level
            if(!strVec.contains(NAME_STR))
            {      //field entered more than once
              setDupFieldMsg(NAME_STR);
              return false;
            }
            if((lTagName=parseEqualsString()) == null)  //parse string
              return false;               //error setup in 'parseEqualsString()'
            strVec.remove(NAME_STR);
            log.debug("RuleSetParse:  levelTag name = " + lTagName);
          }
          else if(nameString.equalsIgnoreCase(VALUE_STR))
          {        //found integer value for level
            if(!strVec.contains(VALUE_STR))
            {      //field entered more than once
              setDupFieldMsg(VALUE_STR);
              return false;
            }
            if((num=parseEqualsNumber()) == null)   //parse number
              return false;               //error setup in 'parseEqualsNumber()'
            // Only an Integer result is accepted; any other Number type gets a type-mismatch
            // message.
            if(num instanceof Integer)       //if integer type object then OK
              lTagValue = ((Integer)num).intValue();  //get integer value
            else
            {    //not integer type
              setFieldTypeMsg(num.getClass(),Integer.class);
              return false;
            }
            strVec.remove(VALUE_STR);
            log.debug("RuleSetParse:  levelTag value = " + lTagValue);
          }
          else if(nameString.equalsIgnoreCase(COLOR_STR))
          {        //found color entry
            if(clrEnteredFlag)
            {
              errorMessage = "Previous \"color\" or \"symbol\" entry before \"" +
                                  nameString + "\" entry at line " + inTokens.lineno();
              return false;
            }
            if((nameString=parseEqualsString()) == null)  //parse string
              return false;               //error setup in 'parseEqualsString()'
                 //convert string to color integer:
            if((colorVal=UtilFns.stringToColorRGB(nameString,true)) == null)
            {    //color string not OK; save message
              errorMessage = "Illegal color specifier (\"" + nameString +
                                               "\") on line " + inTokens.lineno();
              return false;
            }
            lTagColor = colorVal.intValue();   //save color integer
            clrEnteredFlag = true;
            log.debug("RuleSetParse:  color = " + nameString + " / " +
                              (new Color(lTagColor)) + " / " +      //AWT
                               UtilFns.colorRGBToString(lTagColor)  //SWING
                                                  + " / " + lTagColor);
          }
          else if(nameString.equalsIgnoreCase(SYMBOL_STR))
          {        //found symbol entry
            if(clrEnteredFlag)
            {
              errorMessage = "Previous \"color\" or \"symbol\" entry before \"" +
                                  nameString + "\" entry at line " + inTokens.lineno();
              return false;
            }
            if((nameString=parseEqualsString()) == null)  //parse string
              return false;               //error setup in 'parseEqualsString()'
                 //symbol must be a single character:
            if(nameString.length() != 1)
            {    //symbol string not OK; save message
              errorMessage = "Illegal symbol specifier (\"" + nameString +
                                               "\") on line " + inTokens.lineno();
              return false;
            }
            // The character code is stored in the color slot; for example, symbol "X" stores 88.
            lTagColor = nameString.charAt(0);   //save symbol character
            clrEnteredFlag = true;
            log.debug("RuleSetParse:  symbol = " + nameString + " / " +
                                                           lTagColor);
          }
          else if(nameString.equalsIgnoreCase(DESC1_STR) ||
                  nameString.equalsIgnoreCase(DESC2_STR))
          {  //desc or description field
            // "desc" and "description" count as one field, so giving both is reported as a
            // duplicate.
            if(lTagDesc != null)
            {      //field entered more than once
              setDupFieldMsg(nameString);
              return false;
            }
            if((lTagDesc=parseEqualsString()) == null)  //parse string
              return false;               //error setup in 'parseEqualsString()'
            log.debug("RuleSetParse:  description = " + lTagDesc);
          }
          else
          {        //string name not recognized
            errorMessage = "Illegal level-tag field name (\"" + nameString +
                                            "\") on line " + inTokens.lineno();
            return false;
          }
        }
        // If the field loop ended at end of file, control falls through to the unexpected-EOF
        // message below.
        if(tokenType != StreamTokenizer.TT_EOF)
        {  //not end-of-file yet
          if(tokenType == '}')
          {  //close "}" token found OK
            // At the closing brace, both mandatory fields must have been seen, and then a color or
            // symbol.
            if(strVec.size() <= 0)
            {    //no mandatory fields left to find
              if(clrEnteredFlag)     //if "color" or "symbol" found then OK
                return true;
              errorMessage = "No \"color\" or \"symbol\" fields found in " +
                                           "level-tag fields at line " + inTokens.lineno();
              return false;
            }
              //mandatory fields missing; save error message:
            errorMessage = "Mandatory level-tag field(s) not found at line " +
                      inTokens.lineno() + ":  " + UtilFns.stripBrackets(strVec.toString());
            return false;
          }
          else  //next token not close "}"; save error message
          {
            setNoCloseBracketMsg();
            return false;
          }
        }
      }
      else      //next token not open "{"; save error message
      {
        setNoOpenBracketMsg();
        return false;
      }
    }
    setUnexpectedEOFMsg();      //setup "unexpected eof" message
    return false;              //return error
  }

  /**
   * Parses a series of Criteria objects and puts them into the given table.
   * Returns true if successful; false if error.
   * If successful then sets various storage variables if a help-string
   * and/or an archive-parameter-flag was found.
   * The expected input stream format (after the base name) is:
   * {
   *  PLT_HRDWR_LEVEL2 {
   *   LEVEL2    >= Amber
   *   LEVEL2    =  Amber
   *  }
   * }
   * @param baseName base criteria string name.
   * @param critTable the criteria table to be filled.
   * @param log the 'LogFile' object to use for log/debug file messages.
   * @return true of successful; false if error.
   * @throws IOException if an I/O error occurs.
   */
  private boolean parseCriteriaSet(String baseName,
                  Hashtable<String,Criteria> critTable,LogFile log)
                                         throws IOException
  {
    if(baseName != null && critTable != null)
    {
      int tokenType;
      if((tokenType=inTokens.nextToken()) != StreamTokenizer.TT_EOF)
      {  //not end-of-file yet
        if(tokenType == '{')
        {  //start "{" token found OK
          while((tokenType=inTokens.nextToken()) ==
                                   StreamTokenizer.TT_WORD)
          {  //token is next string/word
            String cName = inTokens.getNonNullTokenString();
                 //check for "helpString" entry:
            if(cName.equalsIgnoreCase(HELP_STR))
            {  //found "helpString" entry
              // The caller clears parsedHelpString before each set, so a non-null value here means
              // a second helpString in this set.
              if(parsedHelpString != null)
              {    //entry already made (error)
                setDupHelpStrMsg(baseName);
                return false;
              }
                   //parse "help string" data:
              if((parsedHelpString=parseEqualsString()) == null)
                return false;    //error
            }
                 //check for "archiveOverrideFlag" entry:
            else if(cName.equalsIgnoreCase(ARCHV_OVRDFLG_STR))
            {  //found "archiveOverrideFlag" entry
              // archiveOverrideFlag and archiveParameterFlag both write the same field with no
              // repeat check, so within one set the later entry wins.
              String flagString;
                   //parse "flag string" data:
              if((flagString=parseEqualsString()) == null)
                return false;    //error
              // "false" maps to NORMAL, not FALSE. archiveOverrideFlag therefore never puts a name
              // into the false set; only archiveParameterFlag can.
              if(flagString.equalsIgnoreCase(Boolean.TRUE.toString()))
                archiveParameterFlag = ArchiveParameterFlag.TRUE;
              else if(flagString.equalsIgnoreCase(
                                           Boolean.FALSE.toString()))
                archiveParameterFlag = ArchiveParameterFlag.NORMAL;
              else
              {  //bad flag value found
                errorMessage = "Bad " + baseName + " \"" + ARCHV_OVRDFLG_STR +
                              "\" value (\"" + flagString + "\") found at line " +
                                                               inTokens.lineno();
                return false;
              }
            }
                 //check for "archiveParameterFlag" entry:
            else if(cName.equalsIgnoreCase(ARCHV_PARAMFLG_STR))
            {  //found "archiveParameterFlag" entry
              String flagString;
                   //parse "flag string" data:
              if((flagString=parseEqualsString()) == null)
                return false;    //error
              if((archiveParameterFlag=ArchiveParameterFlag.valueOf(
                                                  flagString)) == null)
              {  //bad flag value found
                errorMessage = "Bad " + baseName + " \"" + ARCHV_PARAMFLG_STR +
                              "\" value (\"" + flagString + "\") found at line " +
                                                               inTokens.lineno();
                return false;
              }
            }
            else
            {  //normal criteria-name entry
              // The base name and '.' are prefixed so entries stay unique across sets and the
              // station pass can cut back to the base name.
              cName = baseName + '.' + cName;    //make name including base
              if(critTable.containsKey(cName))
              {  //criteria name entry already in table
                errorMessage = "Duplicate criteria name (\"" +
                                       cName + "\") at line " + inTokens.lineno();
                return false;
              }
              final Criteria critObj = new Criteria();  //create new criteria object
              if(!parseCriteria(critObj))                   //parse data; exit if error
                return false;             //error setup in 'parseCriteria()'
              critTable.put(cName,critObj);   //make entry with name and object
              log.debug("RuleSetParse:  Criteria " + cName +
                                   " = " + UtilFns.newline + critObj);
            }
          }
          // End of file inside the braces falls through to the unexpected-EOF message.
          if(tokenType != StreamTokenizer.TT_EOF)
          {  //not end-of-file yet
            if(tokenType == '}')
            {  //close "}" token found OK
              return true;
            }
            setNoCloseBracketMsg();
            return false;
          }
        }
        else      //next token not open "{"; save error message
        {
          setNoOpenBracketMsg();
          return false;
        }
      }
      setUnexpectedEOFMsg();      //setup "unexpected eof" message
      return false;              //return error
    }
    errorMessage = "Parameter error";
    return false;
  }

  /**
   * Extracts Criteria object's data information from the tokens
   * in the input stream.
   * The expected input stream format is:
   * {
   *  LEVEL2    >= Amber
   *  LEVEL2    =  Amber
   * }
   * @param critObj the criteria object to fill.
   * @return true of successful; false if error.
   * @throws IOException if an I/O error occurs.
   */
  private boolean parseCriteria(Criteria critObj) throws IOException
  {
    int tokenType;
    if((tokenType=inTokens.nextToken()) != StreamTokenizer.TT_EOF)
    {  //not end-of-file yet
      if(tokenType == '{')
      {    //start "{" token found OK
        Object object;
        String nameString;
        IComparisonValue value;
        while((tokenType=inTokens.nextToken()) ==
                                 StreamTokenizer.TT_WORD)
        {    //token is next string/word
          nameString = inTokens.getNonNullTokenString();
          // Status names are looked up among those already parsed. The Statuses section must
          // therefore come before Criterias, or a valid status reports as unmatched here.
          if((object=statusNamesToObjs.get(nameString)) instanceof StatusLevelTag)
          {      //criteria name string found
            if((value=parseComparisonEntry()) == null)  //parse data
              return false;            //error setup in 'parseComparisonEntry()'
                 //add status reference and value entry:
            if(!critObj.add((StatusLevelTag)object,value))
            {      //error adding value
              errorMessage = "Error adding value (" + value +
                                 ") at line " + inTokens.lineno();
              return false;
            }
          }
          else
          {
            errorMessage = "Unmatched status level specifier (\"" +
                                 nameString + "\") on line " + inTokens.lineno();
            return false;
          }
        }
        if(tokenType != StreamTokenizer.TT_EOF)
        {  //not end-of-file yet
          if(tokenType == '}')
          {
            return true;   //close "}" token found OK
          }
          setNoCloseBracketMsg();
          return false;
        }
      }
      else      //next token not open "{"; save error message
      {
        setNoOpenBracketMsg();
        return false;
      }
    }
    setUnexpectedEOFMsg();      //setup "unexpected eof" message
    return false;              //return error
  }

  /**
   * Adds string entries from the given token stream to the given vector
   * until a new station name section is found.
   * The expected input stream format is:  Any string until a string token
   * longer than two characters that starts with a '[' character.
   * @param tokenVec the vector to be filled.
   * @return true of successful; false if error.
   * @throws IOException if an I/O error occurs.
   */
  private boolean loadStationInfo(Vector<TokenInfo> tokenVec)
                                            throws IOException
  {
    String str,token;
    int tokenType;
    while((tokenType=inTokens.nextToken()) != StreamTokenizer.TT_EOF)
    { //for next string found
      if(tokenType == StreamTokenizer.TT_WORD)
      {  //string or section [name] found
        token = inTokens.getNonNullTokenString();
        // This is the same header test the section loops use. The closing ']' is not checked here;
        // the main loop checks it and reports a malformed header as an illegal string.
        if(token.length() > 2 && token.charAt(0) == '[')      //string with brackets
          return true;     //start of next new section found
        str = token;
      }
      else if(tokenType >= ' ' && tokenType < 0x7f)
      {  //next character is printable ASCII
        // Printable single characters such as '{' and '}' are kept as one-character strings so the
        // station pass can match brackets by string.
        str = new String(new char[] {(char)tokenType});
      }
      else
      {  //illegal character present
        errorMessage ="Illegal character (code=" + tokenType +
                              ") at line " + inTokens.lineno();
        return false;
      }
      // The line number is captured now because these tokens are checked only after the whole file
      // is read, when lineno() no longer points at them.
      tokenVec.add(new TokenInfo(str,inTokens.lineno()));
    }
    return true;
  }

  /**
   * Parses a status-level specification from the tokens in the input stream.
   * The expected input stream format is:
   * LEVEL2    >= Amber
   * LEVEL2    =  Amber
   * @return the 'IComparisonValue' value found, or null if error.
   * @throws IOException if an I/O error occurs.
   */
  private IComparisonValue parseComparisonEntry() throws IOException
  {
    //"LEVEL2" word token already checked; look for ">= Amber"
    int tokenType;
    if((tokenType=inTokens.nextToken()) != StreamTokenizer.TT_EOF)
    {  //not end-of-file yet
      // Only "=" and ">=" are accepted. Either one gives the same result, since only the value is
      // returned.
      if(tokenType == '>' || tokenType == '=')
      {  //expected character found
        // After "=", no extra token is read. After ">", the next token is read and must be "=". A
        // ">" at end of file falls through to the unexpected-EOF message.
        if(tokenType == '=' || (tokenType=inTokens.
                                  nextToken()) != StreamTokenizer.TT_EOF)
        {        //not end-of-file yet
                 // (checks for "=" after ">" if not already found above)
          if(tokenType == '=')   //"=" character found
          {
            if((tokenType=inTokens.nextToken()) != StreamTokenizer.TT_EOF)
            {  //not end-of-file yet
              if(tokenType == StreamTokenizer.TT_WORD)
              {      //next token is string/word
                final IComparisonValue value;               //convert and check value string
                if((value=ComparisonValue.valueOf(
                                 inTokens.getNonNullTokenString())) == null)
                {    //value string not OK; save error msg
                  errorMessage = "Illegal value (\"" + inTokens.getNonNullTokenString()
                                                  +  "\") on line " + inTokens.lineno();
                  return null;
                }
                  //return value found:
                return value;
              }
              setIllegalCharMsg(tokenType);
              return null;      //setup "illegal char" message
            }
          }
          else
          {        //check next token
            // Reached for ">" followed by anything but "=", for example ">" followed by a word.
            setBadCompEntMsg(tokenType);
            return null;    //setup "illegal comparison entry" message
          }
        }
      }
      else
      {        //wrong token found
        setBadCompEntMsg(tokenType);
        return null;    //setup "illegal comparison entry" message
      }
    }
    setUnexpectedEOFMsg();    //setup "unexpected eof" message
    return null;            //return error
  }

  /**
   * Sets error message for a field being the wrong data type.
   * @param badClass the bad data type encountered.
   * @param expectedClass the expected data type.
   */
  private void setFieldTypeMsg(Class<?> badClass,Class<?> expectedClass)
  {
    errorMessage = "Bad data type for numeric field; " +
                    UtilFns.shortClassString(badClass) + " found, " +
                    UtilFns.shortClassString(expectedClass) + " expected at line " +
                                                          inTokens.lineno();
  }

  /**
   * Sets error message for a duplicate instance of a section name.
   * @param secName the section name.
   */
  private void setDupSectionMsg(String secName)
  {
    errorMessage = "Duplicate instance of section \"" + secName +
                                    "\" at line " + inTokens.lineno();
  }

  /**
   * Sets error message for a bad comparison-entry.
   * @param tokenType the token type found.
   */
  private void setBadCompEntMsg(int tokenType)
  {
    // The illegal-character text must be set before the hint is appended to it.
    setIllegalCharMsg(tokenType);
    errorMessage += " ('>=' expected)";
  }

  /**
   * Sets error message for a duplicate help-string.
   * @param name the criteria base name.
   */
  private void setDupHelpStrMsg(String name)
  {
    errorMessage = "Duplicate " + name + " \"" + HELP_STR +
                        "\" entry found at line " + inTokens.lineno();
  }

  /**
   * Returns the last error message or a 'no error' string if none.
   * @return the last error message.
   */
  @Override
  public String getErrorMessage()
  {
    // Gives "No error" when no message has been set.
    return (errorMessage != null) ? errorMessage : "No error";
  }
}
