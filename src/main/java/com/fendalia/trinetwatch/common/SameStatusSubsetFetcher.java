package com.fendalia.trinetwatch.common;

import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.util.UtilFns;

import java.util.Vector;

/**
 * Class SameStatusSubsetFetcher fetches from the server the subsets of
 * stations (groups, networks, ...) whose stations have all been at one
 * of a given set of status levels since a given time.  The server
 * answers 'getSameStatusSubsets()' with a string of the form
 * <code>time;"name",code,"value";"name",code,"value"...</code>, which is
 * parsed into SubsetSpecifierBlk objects.
 */
public class SameStatusSubsetFetcher
{
  /** The GUI services object used to reach the server. */
  private final GUIServices gServicesObj;
  /** The names of the status levels to be checked. */
  private final Vector sameStatusLevelsVec = new Vector();
  /** The status level names as a list of quoted strings. */
  private String sameStatusLevelsStr = "";
  /** The server time (in seconds) from which subsets must have been at
      the same status (0 = any time). */
  private long sameStatusSubsetsTime = 0;
  /** Message for the last error, or null if none. */
  private String errorMessageString = null;

  /**
   * Creates a fetcher of same-status subsets.
   * @param gServicesObj the GUI services object used to reach the server.
   */
  public SameStatusSubsetFetcher(GUIServices gServicesObj)
  {
    this.gServicesObj = gServicesObj;
  }

  /**
   * Sets the status levels to be checked.
   * @param levelsStr a list of status level names, separated by commas
   * (each name may be quoted); an empty string for none.
   * @param sLevelTable the table of status levels, used to check the
   * names.
   * @return true if successful; false if the list could not be parsed or
   * a name is not found in the table (see 'getErrorMessageString()').
   */
  public boolean setSameStatusLevels(String levelsStr,
                                               StatusLevelTable sLevelTable)
  {
    final Vector vec;
    // A null list is treated as an empty one. A null Vector back means the text could not be
    // parsed.
    if((vec=UtilFns.quotedStringsToVector(
                         (levelsStr != null) ? levelsStr : "")) == null)
    {
      errorMessageString = "Unable to parse status levels list \"" +
                                                           levelsStr + "\"";
      return false;
    }
    final Vector namesVec = new Vector();
    String nameStr;
    for(int i=0; i<vec.size(); ++i)
    {
      // Blank names are skipped rather than rejected.
      if((nameStr=((String)vec.get(i)).trim()).length() <= 0)
        continue;
      // Without a table no name can be checked, so any non-blank name fails. On every failure the
      // levels set before stay in place, since nothing is changed until the block below.
      if(sLevelTable == null || sLevelTable.get(nameStr) == null)
      {
        errorMessageString = "Status level \"" + nameStr + "\" not found";
        return false;
      }
      // Duplicates are dropped and first-seen order is kept, e.g. "A, B, A" gives A, B.
      if(!namesVec.contains(nameStr))
        namesVec.add(nameStr);
    }
    // The list and its quoted string are replaced together under the lock, so a fetch never reads
    // one without the other.
    synchronized(sameStatusLevelsVec)
    {
      sameStatusLevelsVec.clear();
      sameStatusLevelsVec.addAll(namesVec);
      sameStatusLevelsStr = UtilFns.enumToQuotedStrings(
                                         namesVec.elements(),',',true);
    }
    errorMessageString = null;
    return true;
  }

  /**
   * Determines if no status levels are set to be checked.
   * @return true if no status levels are set.
   */
  public boolean isSameStatusLevelsVecEmpty()
  {
    return sameStatusLevelsVec.isEmpty();
  }

  /**
   * Sets the server time from which subsets must have been at the same
   * status.
   * @param timeVal the server time (in seconds), or 0 for any time.
   */
  public void setSameStatusSubsetsTime(long timeVal)
  {
    sameStatusSubsetsTime = timeVal;
  }

  /**
   * Fetches from the server the subsets whose stations have all been at
   * one of the status levels set since the time set.
   * @return A Vector of SubsetSpecifierBlk objects (each subset once),
   * or null if an error occurred (see 'getErrorMessageString()').
   */
  public Vector fetchFilteredSameStatusSubsets()
  {
    final String levelsStr;
    synchronized(sameStatusLevelsVec)
    {
      // With no levels set the server is not asked. An empty Vector (not null) comes back, and the
      // last error message is left as it was.
      if(sameStatusLevelsVec.isEmpty())
        return new Vector();
      levelsStr = sameStatusLevelsStr;
    }
    if(gServicesObj == null)
    {
      errorMessageString = "No connection to server";
      return null;
    }
    final String recvStr;
    try
    {
      // The server takes an int, so the long time is narrowed; a value above 2147483647 does not
      // reach it unchanged.
      recvStr = gServicesObj.getSameStatusSubsets(
                                       (int)sameStatusSubsetsTime,levelsStr);
    }
    catch(Exception ex)
    {
      // Any failure of the remote call, runtime exceptions included, becomes a null result with
      // this message.
      errorMessageString = "Error fetching same-status subsets:  " + ex;
      return null;
    }
    return parseSameStatusSubsets(recvStr);
  }

  /**
   * Parses the string of same-status subsets received from the server.
   * @param str the received string:
   * <code>time;"name",code,"value";...</code>.
   * @return A Vector of SubsetSpecifierBlk objects (each subset once),
   * or null if the string could not be parsed.
   */
  private Vector parseSameStatusSubsets(String str)
  {
    if(str == null || str.trim().length() <= 0)
    {
      errorMessageString = "Empty same-status subsets string received";
      return null;
    }
    // splitEntries always returns at least one entry, so get(0) below cannot fail on size.
    final Vector entriesVec = splitEntries(str);
    try
    {    //check leading server time
      // The time is only checked for form; its value is not used.
      Long.parseLong(((String)entriesVec.get(0)).trim());
    }
    catch(NumberFormatException ex)
    {
      errorMessageString = "Bad time value in same-status subsets string";
      return null;
    }
    final Vector retVec = new Vector();
    Vector fieldsVec;
    SubsetSpecifierBlk blkObj;
    // Index 0 is the time. Blank entries, such as the one after a trailing ';', are skipped.
    for(int i=1; i<entriesVec.size(); ++i)
    {    //for each "name",code,"value" entry
      if(((String)entriesVec.get(i)).trim().length() <= 0)
        continue;
      if((fieldsVec=UtilFns.quotedStringsToVector(
                      (String)entriesVec.get(i),',',true)) == null ||
                                                      fieldsVec.size() != 3)
      {
        errorMessageString = "Bad entry in same-status subsets string:  " +
                                                           entriesVec.get(i);
        return null;
      }
      try
      {
        blkObj = new SubsetSpecifierBlk((String)fieldsVec.get(0),
                    Integer.parseInt(((String)fieldsVec.get(1)).trim()),
                                                  (String)fieldsVec.get(2));
      }
      catch(NumberFormatException ex)
      {
        errorMessageString = "Bad code value in same-status subsets " +
                                         "string:  " + entriesVec.get(i);
        return null;
      }
      // This relies on SubsetSpecifierBlk.equals, so the same name, code and value received twice
      // gives one block.
      if(!retVec.contains(blkObj))
        retVec.add(blkObj);
    }
    errorMessageString = null;
    return retVec;
  }

  /**
   * Splits the given string at the ';' characters that are not inside
   * double quotes.
   * @param str the string to split.
   * @return A Vector of String objects.
   */
  private static Vector splitEntries(String str)
  {
    final Vector vec = new Vector();
    boolean quoteFlag = false;
    int sPos = 0;
    char ch;
    for(int i=0; i<str.length(); ++i)
    {
      // A backslash inside quotes skips the next character, so \" does not close the quote.
      if((ch=str.charAt(i)) == '\"')
        quoteFlag = !quoteFlag;
      else if(ch == '\\' && quoteFlag)
        ++i;
      else if(ch == ';' && !quoteFlag)
      {
        // E.g. 5;"a;b",1,"c" splits into 5 and "a;b",1,"c", because the ';' inside quotes does not
        // split.
        vec.add(str.substring(sPos,i));
        sPos = i + 1;
      }
    }
    // The last piece is always added, so "5" gives one entry and "5;" gives "5" plus an empty
    // entry.
    vec.add(str.substring(sPos));
    return vec;
  }

  /**
   * Returns the message for the last error.
   * @return The message for the last error, or null if none.
   */
  public String getErrorMessageString()
  {
    return errorMessageString;
  }
}
