package com.fendalia.trinetwatch.params;

import com.fendalia.trinetwatch.station.Station;
import com.fendalia.util.ArchivableData;
import com.fendalia.util.ExtendedArchiveManager;
import com.fendalia.util.LogFile;
import com.fendalia.util.ValueTimeBlock;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

/**
 * Class ParamHistoryTable keeps the value history of a dynamic parameter
 * in memory (for the history length given by the 'ParamValues' object)
 * and, when an archive directory is set, archives the values to a file
 * (through an 'ExtendedArchiveManager') and loads them back.  A parameter
 * is archived unless its archive flag is 'false', if its flag is 'true',
 * if non-voting parameters are archived, or if it has criteria (is in
 * the station's rule set).  The archive file is
 * "archiveDir/stationName/holderName" (names URL-encoded).
 */
public class ParamHistoryTable implements ParamHistory
{
  /** Character encoding for (URL-encoded) archive file names. */
  public static final String FNAME_ENCODING = "UTF-8";

  /** Settings object, or null if none. */
  private final ParamValues paramValues;
  /** Archive flag for the parameter. */
  private final ArchiveParameterFlag archiveParameterFlag;
  /** History items (ValueTimeBlock objects), oldest first. */
  private final Vector historyVec = new Vector();
  /** Archive manager, or null if not archiving. */
  private ExtendedArchiveManager archiveManagerObj = null;
  /** True after archiving has been checked for (and set up if needed). */
  private boolean archiveCheckedFlag = false;

  /**
   * Creates a parameter history.
   * @param paramValues the settings object, or null if none (no history).
   * @param flag the archive flag for the parameter.
   */
  public ParamHistoryTable(ParamValues paramValues,ArchiveParameterFlag flag)
  {
    this.paramValues = paramValues;
    // A null flag is treated as NORMAL, so the archive checks never see null.
    this.archiveParameterFlag = (flag != null) ? flag :
                                                   ArchiveParameterFlag.NORMAL;
  }

  /**
   * Determines if history is kept (when a settings object is given).
   * @return true if history is kept; false if not.
   */
  public boolean isHistoryEnabled()
  {
    return paramValues != null;
  }

  /**
   * Returns the name of the archive directory for a station's parameters.
   * @param paramValues the settings object.
   * @param stationName the station's short name (or "" if none).
   * @return the directory name.
   */
  public static String getStationArchiveDirName(ParamValues paramValues,
                                                          String stationName)
  {
    try
    {
      // The station name is URL-encoded so a separator in it cannot create a subdirectory. With no
      // station the name part is empty.
      return paramValues.getArchiveDirectoryName() + File.separator +
                            URLEncoder.encode(stationName,FNAME_ENCODING);
    }
    catch(UnsupportedEncodingException ex)
    {    //should not happen
      // UTF-8 is always supported on the Java platform, so this should never be reached. It is
      // rethrown unchecked to keep callers simple.
      throw new RuntimeException(ex.toString());
    }
  }

  /**
   * Returns the archive file name for the given station and holder.
   * @param stationObj the station, or null if none.
   * @param holderObj the parameter holder.
   * @return the archive file name.
   */
  private String getArchiveFileName(Station stationObj,
                                                  DynamicParamHolder holderObj)
  {
    try
    {
      return getStationArchiveDirName(paramValues,(stationObj != null) ?
                 stationObj.getShortName() : "") + File.separator +
                       URLEncoder.encode(holderObj.getName(),FNAME_ENCODING);
    }
    catch(UnsupportedEncodingException ex)
    {    //should not happen
      throw new RuntimeException(ex.toString());
    }
  }

  /**
   * Sets up archiving for the parameter (if the archive settings ask for
   * it) and loads the archived history items newer than the given time
   * minus the history length.
   * @param holderObj the parameter holder.
   * @param stationObj the station of the parameter, or null if none.
   * @param dParam the parameter.
   * @param timeSecs the reference time, in seconds since 1970.
   */
  public synchronized void setupArchiveManager(DynamicParamHolder holderObj,
                   Station stationObj,DynamicParameter dParam,long timeSecs)
  {
    // The flag is set before the checks, so the checks and the archive load run only once per
    // open, even when the parameter is not archived. closeHistory clears it.
    if(archiveCheckedFlag)
      return;
    archiveCheckedFlag = true;
    final String dirStr;
    // No archiving without settings, with flag FALSE, or with no directory name. Otherwise the
    // parameter is archived only if its flag is TRUE, non-voting parameters are archived, the
    // holder has criteria, or the station's rule set names it.
    if(paramValues == null ||
                archiveParameterFlag == ArchiveParameterFlag.FALSE ||
                 (dirStr=paramValues.getArchiveDirectoryName()) == null ||
                                                     dirStr.length() <= 0 ||
         !(archiveParameterFlag == ArchiveParameterFlag.TRUE ||
                         paramValues.getArchiveNonVotingParamsFlag() ||
                                     holderObj.getCriteriaTable() != null ||
                 (stationObj != null && dParam != null &&
                              stationObj.isParamInRuleSet(dParam.getName()))))
    {    //parameter is not to be archived
      return;
    }
    archiveManagerObj = new ExtendedArchiveManager(ArchivableData.class,
                           getArchiveFileName(stationObj,holderObj),
                                       paramValues.getArchivePollTime(),
                              paramValues.getKeepArchiveFilesOpenFlag(),
                                                  LogFile.getGlobalLogObj());
    try
    {         //load archived items newer than history start:
      // Loads from the reference time minus the history length, in milliseconds. For example,
      // 10000 s minus 3600 s gives a start of 6400 s, or 6400000 ms.
      final Vector itemsVec = archiveManagerObj.getArchivedItems(new Date(
        (timeSecs-paramValues.getHistoryLengthSeconds())*1000L),null);
      Object obj;
      for(int i=0; i<itemsVec.size(); ++i)
      {
        // Items that are not ValueTimeBlock objects are skipped. Loaded items are inserted in time
        // order.
        if((obj=itemsVec.elementAt(i)) instanceof ValueTimeBlock)
          insertItem(new ValueTimeBlock(((ValueTimeBlock)obj).data,
                                           ((ValueTimeBlock)obj).timestamp));
      }
    }
    catch(IOException ex)
    {
      // A load failure is only logged. The archive manager stays set, so new values are still
      // archived.
      LogFile.getGlobalLogObj().warning("ParamHistoryTable:  Error loading " +
                   "archive for \"" + holderObj.getName() + "\":  " + ex);
    }
  }

  /**
   * Inserts an item into the history, in time order.
   * @param itemObj the item to insert.
   */
  private void insertItem(ValueTimeBlock itemObj)
  {
    // The scan starts from the newest end, which is where most items go. An item with a timestamp
    // equal to an existing one goes after it. For example, with 10, 20, 30, inserting 20 puts it
    // at index 2.
    int idx = historyVec.size();
    while(idx > 0 &&
          ((ValueTimeBlock)historyVec.elementAt(idx-1)).timestamp > itemObj.timestamp)
    {
      --idx;
    }
    historyVec.insertElementAt(itemObj,idx);
  }

  /**
   * Adds the current value of the parameter to the history (a value with
   * the same change time as the newest item replaces it), archives it and
   * removes the items older than the given time (the newest item is always
   * kept).
   * @param holderObj the parameter holder.
   * @param stationObj the station of the parameter, or null if none.
   * @param dParam the parameter.
   * @param timeChanged the time the value last changed, in seconds since
   * 1970.
   * @param timeReceived the time the value was received, in seconds since
   * 1970.
   * @param minTime the oldest time to keep, in seconds since 1970.
   */
  public synchronized void add(DynamicParamHolder holderObj,
                      Station stationObj,DynamicParameter dParam,
                       long timeChanged,long timeReceived,long minTime)
  {
    // The change time is the reference time for the first archive load.
    setupArchiveManager(holderObj,stationObj,dParam,timeChanged);
    final Object dataObj = dParam.getData();
    final ValueTimeBlock lastObj = getNewestHistoryItem();
    // The same change time with an equal value means an unchanged value was reported again.
    // Nothing is added or archived.
    if(lastObj != null && lastObj.timestamp == timeChanged &&
                 (dataObj == null ? lastObj.data == null :
                                                   dataObj.equals(lastObj.data)))
    {    //value already in history
      return;
    }
    // The same change time with a new value replaces the newest item rather than adding a second
    // one.
    if(lastObj != null && lastObj.timestamp == timeChanged)
      historyVec.remove(historyVec.size()-1);     //replace item
    insertItem(new ValueTimeBlock(dataObj,timeChanged));
    if(archiveManagerObj != null)
    {
      try
      {
        archiveManagerObj.archiveItem(new ArchivableData(dataObj,timeChanged));
      }
      catch(IOException ex)
      {
        LogFile.getGlobalLogObj().warning("ParamHistoryTable:  Error " +
              "archiving \"" + holderObj.getName() + "\" value:  " + ex);
      }
    }
    // At least one item is always kept, even if older than minTime, so the newest value is still
    // available.
    while(historyVec.size() > 1 &&
                ((ValueTimeBlock)historyVec.firstElement()).timestamp < minTime)
    {
      historyVec.remove(0);
    }
  }

  /**
   * Returns the history items in the given time range (inclusive).
   * @param startTime the start time, in seconds since 1970.
   * @param endTime the end time, in seconds since 1970.
   * @return a vector of ValueTimeBlock objects, oldest first.
   */
  public synchronized Vector getHistoryVector(long startTime,long endTime)
  {
    final Vector vec = new Vector();
    ValueTimeBlock itemObj;
    for(int i=0; i<historyVec.size(); ++i)
    {
      itemObj = (ValueTimeBlock)historyVec.elementAt(i);
      // Both ends of the range are inclusive.
      if(itemObj.timestamp >= startTime && itemObj.timestamp <= endTime)
        vec.add(itemObj);
    }
    return vec;
  }

  /**
   * Returns the newest history item.
   * @return the newest history item, or null if none.
   */
  public synchronized ValueTimeBlock getNewestHistoryItem()
  {
    return historyVec.isEmpty() ? null :
                                     (ValueTimeBlock)historyVec.lastElement();
  }

  /**
   * Closes the archive of this history (if any).
   */
  public synchronized void closeHistory()
  {
    if(archiveManagerObj != null)
    {
      archiveManagerObj.close();
      archiveManagerObj = null;
    }
    // Clearing the flag lets the next setupArchiveManager or add call set up archiving again and
    // reload the archive.
    archiveCheckedFlag = false;
  }

  /**
   * Terminates the worker thread that writes queued archive items.
   */
  public static void terminateArchiveWorkerThreads()
  {
    ExtendedArchiveManager.terminateArchiveWorkerThread();
  }
}
