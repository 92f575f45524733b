package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.PopPanelHost;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JApplet;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Client stores data fetched from the GUI services: station parameter values, help strings, agent
 * status tables and subset-selection criteria. Each fetch returns null or false on failure instead
 * of throwing.
 */
public class Client extends ConfigManager {
  /** Version string (from server) */
  String serverVersionString = null;
  /** Table of status levels */
  StatusLevelTable sLevelTable = null;

  /** Table of agent status information:  key is agent name
      (String), value is FifoHashtable */
  private final FifoHashtable agentsInfoTable = new FifoHashtable();
  /** Indicates agent information is available from server. */
  private boolean agentInfoAvailFlag = true;
  /** Counter for agent-information updates. */
  private int agentsUpdateCounter = 0;
  /** Time of last agent information update. */
  private long agentUpdateTime = 0L;
  /** List of panels visually displaying agent information. */
  private Vector agentInfoJPanelsVec = new Vector<>();
  /** The applet panel for holding the popups. */
  private final PopPanelHost rootPopPanel = new PopPanelHost();
  /** Hashtable of parameter help strings received from server:  key
      is the parameter name (with station info prepended when the
      parameter has a status level), value is a help string. */
  private final Hashtable helpStringsTable = new Hashtable<>();
  /** Panel for displaying and managing subset-selection options. */
  private final SubsetSelectJPanel subsetSelectPanel =
                                             new SubsetSelectJPanel(this);
  /** Demo mode properties data, or null if demo mode not in use. */
  Hashtable demoPropertiesData = null;
  /** Popup menu for station detail data, or null if not yet created. */
  private StationDetailPopupMenu stationDetailPopupMenuObj = null;






  /**
   * Displays the popup menu for the Station Detail fields.
   * @param evtObj menu-popup event object.
   * @param stationInfoBlockObj the StationInfoBlock object for this detail.
   * @param extra1MenuItemsArr additional array of menu items to be used
   * at the start of each sub-menu (may be null).
   */
  public void showItemDetailPopupMenu(MouseEvent evtObj,
                          StationInfoBlock stationInfoBlockObj,
                          JMenuItem[] extra1MenuItemsArr)
  {
    // The popup menu is created on first use and reused for all later popups.
    if (stationDetailPopupMenuObj == null)
    { //station-detail popup-menu object not yet created
      stationDetailPopupMenuObj = createStationDetailPopupMenuObj();
    }
    stationDetailPopupMenuObj.showDetailPopupMenu(evtObj,
                  stationInfoBlockObj,extra1MenuItemsArr,null,0,null);
  }

  /**
   * Fetch current values for parameters used by the given station from
   * the server.
   * @param sBlock StationInfoBlock to use.
   * @param timeVal time to fetch data for.
   * @return true if values successfully received and processed; false
   * if not.
   */
  public boolean fetchStationSnapshot(StationInfoBlock sBlock,long timeVal)
  {
    // sBlock must be non-null here, since its table is read before the overload's null checks run.
    return fetchStationSnapshot(sBlock,timeVal,sBlock.getParamTable());
  }

  /**
   * Fetch current values for parameters used by the given station from
   * the server.
   * @param sBlock StationInfoBlock to use.
   * @param timeVal time to fetch data for.
   * @param staParamsTable the ParamInfoTable object to update with the
   * new data (if successfully received).
   * @return true if values successfully received and processed; false
   * if not.
   */
  public boolean fetchStationSnapshot(StationInfoBlock sBlock,long timeVal,
                                               ParamInfoTable staParamsTable)
  {
    String stationNameStr;
    FifoHashtable tempParamsTable;
    if(sBlock != null && (stationNameStr=sBlock.getName()) != null &&
                                                staParamsTable != null)
    {  //apparently have valid station name and table
      // A null table means a fetch or parse failure and returns false. An empty table returns true
      // and leaves staParamsTable and the tab color untouched.
      if((tempParamsTable=fetchStationSnapshotBlocks(stationNameStr,timeVal))
                                                                     == null)
        return false;   //quit if error fetching and parsing values
      boolean rFlag = true;
      if(tempParamsTable.size() > 0)
      {  //parsed info apparently retrieved OK
        Enumeration e = tempParamsTable.elements();
        if(e.hasMoreElements())
        {
          Object obj;
          String nameStr;
          do
          {  //loop while more parameter-info items in table
            // A non-TempParamBlock or unnamed entry makes the result false, but the loop keeps
            // adding the remaining valid entries.
            if((obj=e.nextElement()) instanceof TempParamBlock &&
                  (nameStr=((TempParamBlock)obj).name) != null)
            {  //name not null
                 //add parameter to table:
              staParamsTable.add(((TempParamBlock)obj).createPBlock(
                              serverVersionString,sBlock,true));
            }
            else
              rFlag = false;  //bad parameter value
          }
          while(e.hasMoreElements());   //loop while more parameters
          if(!rFlag && showDebugFlag)
            System.err.println("'fetchStationSnapshot':  Error adding to "+
                               "parameters table");
          // The tab color is refreshed only after at least one entry was processed.
          if(getStaDetTabColorFlag())
           sBlock.setDetailTabColor();
        }
      }
      return rFlag;
    }
    if(showDebugFlag)
      System.err.println("'fetchStationSnapshot' error:  null handle(s)");
    return false;
  }

  /**
   * Fetches and parses detailed station update data from server.
   * @param stationNameStr the station name, or null.
   * @param lastFetchTimeVal the time of last data fetch.
   * @return a FifoHashtable object containing parameter data, or null
   * if none was retrieved.
   */
  public FifoHashtableWithLong fetchStationDetailBlocks(String stationNameStr,
                                                    long lastFetchTimeVal)
  {
    String recvStr;
    final GUIServices gServices = getServices();
    if(stationNameStr != null && gServices != null)
    {  //have non-null station name and 'gServices'
      try     //fetch parameter-update message from server:
      {
        recvStr = gServices.getStationUpdate(stationNameStr,
                     (int)lastFetchTimeVal);
      }
      catch(Exception ex)
      {  //some kind of communication error
        if(showDebugFlag)
        {
          System.err.println("'fetchStationDetailBlocks' error:  "+
              "Unable to fetch station update:  "+ex);
        }
        // Only the update path signals a communication error. The snapshot fetch below just
        // returns null.
        signalCommError();
        return null;
      }
      return parseStationDetailBlocks(recvStr,stationNameStr,true);
    }
    if(showDebugFlag)
      System.err.println("'fetchStationDetailBlocks' error:  null handle");
    return null;
  }

  /**
   * Fetches and parses detailed station snapshot data from server.
   * @param stationNameStr the station name, or null.
   * @param timeVal the time to fetch data for.
   * @return a FifoHashtable object containing parameter data, or null
   * if an error occurred.
   */
  public FifoHashtable fetchStationSnapshotBlocks(String stationNameStr,
                                                 long timeVal)
  {
    String recvStr;
    final GUIServices gServices = getServices();
    if(stationNameStr != null && gServices != null)
    {  //have non-null station name and 'gServices'
      try     //fetch parameter-snapshot message from server:
      {
        recvStr = gServices.getStationSnapshot(stationNameStr,(int)timeVal);
      }
      catch(Exception ex)
      {  //some kind of communication error
        if(showDebugFlag)
        {
          System.err.println("'fetchStationSnapshotBlocks' error:  "+
                             "Unable to fetch station snapshot:  "+ex);
        }
        return null;
      }
      // Snapshots carry no time field, so the returned table's long value is 0.
      return parseStationDetailBlocks(recvStr,stationNameStr,false);
    }
    if(showDebugFlag)
      System.err.println("'fetchStationSnapshotBlocks' error:  null handle");
    return null;
  }

  /**
   * Parse retrieved detailed station update/snapshot data from server.
   * @param paramsDataStr update string from server.
   * @param stationNameStr the station name.
   * @param parseTimeFlag true to parse the time from the list; false not to.
   * @return a FifoHashtable object containing parameter data, or null
   * if an error occurred.
   */
  private FifoHashtableWithLong parseStationDetailBlocks(String paramsDataStr,
                                      String stationNameStr,boolean parseTimeFlag)
  {
    // Server text is "[time;]station;name:value[,level];name:value..." and the time field is read
    // only when parseTimeFlag is set. For example "1234;STA;p1:5,LVL;p2:7" gives time 1234,
    // station STA, p1 = "5" with the level named LVL, and p2 = "7" with no level. Any bad field
    // rejects the whole message with null and never returns a partial table.
    if(paramsDataStr == null)
    {  //response string is apparently null
      if(showDebugFlag)
      {  //show debug message
        System.err.println("'parseStationDetailBlocks' error:  Received "+
                        "null string; station = "+stationNameStr);
      }
      return null;
    }
    final int paramsDataStrLen = paramsDataStr.length();
    if(paramsDataStrLen < 1)
    {  //response string is apparently empty
      if(showDebugFlag)
      {  //show debug message
        System.err.println("'parseStationDetailBlocks' error:  Received "+
                        "empty string; station = "+stationNameStr);
      }
      return null;
    }
    int sPos;           //start & end position in string
    int ePos = paramsDataStr.indexOf(';');
    if(ePos < 0)
      ePos = paramsDataStrLen;
    long recvTimeVal;
    if(parseTimeFlag)
    { //also parse the time from the list
      sPos = 0;
      try     //convert and save parsed time value
      {
        // A leading ';' or non-digits make the time unparseable and fail the message.
        recvTimeVal = Long.parseLong(paramsDataStr.substring(sPos,ePos));
      }
      catch(NumberFormatException e)
      {  //time value not converted OK
        if(showDebugFlag)
        {  //show debug message
          System.err.println("'parseStationDetailBlocks' error:  Bad "+
                          "time value; station = "+stationNameStr);
        }
        return null;
      }
      sPos = ePos + 1;
      ePos = paramsDataStr.indexOf(';',sPos);
      if(ePos < 0)
        ePos = paramsDataStrLen;
    }
    else
    {
      sPos = 0;
      recvTimeVal = 0;
    }
    // The station field must match the requested name, ignoring case. Without a time field it is
    // the first field.
    if(!stationNameStr.equalsIgnoreCase(paramsDataStr.substring(sPos,ePos)))
    {  //station name doesn't match received
      if(showDebugFlag)
      {  //show debug message
        System.err.println("'parseStationDetailBlocks' error:  Station "+
            "name mismatch (received \""+paramsDataStr.substring(sPos,ePos)+
            "\", should be \""+stationNameStr+"\")");
      }
      return null;
    }
    String paramName;
    String valueStr;
    StatusLevelTag sLevel;
    FifoHashtableWithLong tempParamsTable =
                                   new FifoHashtableWithLong(recvTimeVal);
    // Entries are parsed only if at least one character follows the station name's ';'. "STA" or
    // "STA;" alone yields an empty table, not null.
    if(ePos < paramsDataStrLen-1)
    { //not at end of string
      do
      {  //loop while more "name:value" entries
        sPos = ePos + 1;    //set position for start of next item
        ePos = UtilFns.findCharPos(paramsDataStr,':',sPos);
        // A negative result or a colon right at the item start (an empty name) both fail the whole
        // message.
        if(ePos <= sPos)
        {  //no colon found (included empty string-item)
          if(showDebugFlag)
          {  //show debug message
            System.err.println("'parseStationDetailBlocks' error:  "+
                   "Colon not found; station = "+stationNameStr);
          }
          return null;
        }
        paramName = UtilFns.removeQuoteChars(paramsDataStr.substring(
                                                sPos,ePos),true);
        if((ePos=UtilFns.findCharPos(paramsDataStr,';',(sPos=ePos+1))) < 0)
          ePos = paramsDataStrLen;

            //also read status level from this string
            // (separated by a comma) when present:
        int ePos2;
        // A comma counts as the value/level separator only if it falls after the value start and
        // before this item's ';'. Otherwise the whole span up to ';' is the value.
        if((ePos2=UtilFns.findCharPos(paramsDataStr,',',sPos)) > sPos &&
                                                        ePos2 < ePos)
        {  //comma found; get value string
          valueStr = UtilFns.removeQuoteChars(
                                paramsDataStr.substring(sPos,ePos2),true);
          sPos = ePos2 + 1;          //start of status level name
          // An empty level after the comma, as in "p:5,", keeps the value and leaves the level
          // null.
          if(ePos > sPos)
          {  //status level name present; look it up
            // sLevelTable must be set before any entry carries a status level, since it is
            // dereferenced here without a null check. An unknown level name rejects the message.
            if((sLevel=sLevelTable.get(paramsDataStr.substring(sPos,ePos)))
                                                                  == null)
            {  //invalid status level name received; show error message
              if(showDebugFlag)
              {  //show debug message
                System.err.println("'parseStationDetailBlocks' error:  "+
                             "Invalid status level name for parameter \""+
                     paramName+"\"; station = "+stationNameStr);
              }
              return null;
            }
          }
          else      //empty status level name
            sLevel = null;
        }      //status level name not found; use value string only
        else if(ePos >= sPos)
        {      //value string is okay-- no comma found
          valueStr = UtilFns.removeQuoteChars(paramsDataStr.substring(
                                                             sPos,ePos),true);
          sLevel = null;
        }
        else
        { //else no value string; use null
          valueStr = null;
          sLevel = null;
        }
                 //check if value-string was found:
        if(valueStr == null)
        {      //no value-string found; show debug message
          if(showDebugFlag)
          {  //show debug message
            System.err.println("'parseStationDetailBlocks' error:  "+
                "Value string for parameter \""+
                paramName+"\" not found; station = "+stationNameStr);
          }
          return null;
        }
        // A repeated parameter name rejects the entire message rather than keeping either copy.
        if(tempParamsTable.containsKey(paramName))
        {  //duplicate occurrence of same parameter-name
          if(showDebugFlag)
          {  //show debug message
            System.err.println("'parseStationDetailBlocks' error:  "+
                "Duplicate parameter (\""+
                paramName+"\") in received message; station = "+
                                                       stationNameStr);
          }
          return null;
        }
          //add parameter to temporary table:
        tempParamsTable.put(paramName,
                            new TempParamBlock(paramName,valueStr,sLevel));
      }
      while(ePos < paramsDataStrLen);    //repeat while string not exhausted
    }
    return tempParamsTable;
  }

  /**
   * Updates the given params table with the given new information.
   * @param staParamsTable a ParamInfoTable object to update.
   * @param itemsList ArrayList containing parameter info items.
   * @param sBlockObj the station-detail block object.
   */
  private void updateTableItems(final ParamInfoTable staParamsTable,
                      final ArrayList itemsList,final StationInfoBlock sBlockObj)
  {
    // Table updates must run on the event-dispatch thread. Off that thread they are queued, so
    // callers must not change itemsList after this call.
    if(SwingUtilities.isEventDispatchThread())
    {  //already in the event-dispatch thread
      doUpdateTableItems(staParamsTable,itemsList,sBlockObj);
    }
    else
    {  //not already in the event-dispatch thread
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          doUpdateTableItems(staParamsTable,itemsList,sBlockObj);
        }
      });
    }
  }

  /**
   * Updates the given params table with the given new information.
   * This should always be called from the AWT event thread.
   * @param staParamsTable a ParamInfoTable object to update.
   * @param itemsList ArrayList containing parameter info items.
   * @param sBlockObj the station-detail block object.
   */
  private void doUpdateTableItems(final ParamInfoTable staParamsTable,
                      final ArrayList itemsList,final StationInfoBlock sBlockObj)
  {
    Object obj;
    Iterator iterObj = itemsList.iterator();
    while(iterObj.hasNext())
    {     //for each item object in list
      // Items that are not TempParamBlocks are skipped.
      if((obj=iterObj.next()) instanceof TempParamBlock)
      {
        staParamsTable.update(((TempParamBlock)obj).name,
               ((TempParamBlock)obj).value,((TempParamBlock)obj).sLevel);
      }
    }
    if(getStaDetTabColorFlag())
      sBlockObj.setDetailTabColor();
  }

  /**
   * Adds the given agent-information panel (instance of AgentInfoJPanel) to
   * the list of panels visually displaying agent information.
   * @param panelObj the AgentInfoJPanel to be added.
   */
  public void addDisplayedAgentPanel(AgentInfoJPanel panelObj)
  {
    agentInfoJPanelsVec.add(panelObj);
  }

  /**
   * Removes the given agent-information panel from the list of panels
   * visually displaying agent information.
   * @param panelObj the AgentInfoJPanel panel to be removed.
   */
  public void removeDisplayedAgentPanel(AgentInfoJPanel panelObj)
  {
    agentInfoJPanelsVec.remove(panelObj);
  }

  /**
   * Adds the root container to the content pane of the applet
   * returned by the {@link #getApplet()} method, if any.
   */
  protected void addRootPanel()
  {
    final JApplet castObj = getApplet();
    // When getApplet() returns null, nothing is added and getTopComponent() falls back to
    // rootPopPanel.
    if (castObj == null) { return; }
    castObj.getContentPane().add(rootPopPanel,BorderLayout.CENTER);
  }

  /**
   * Gets the applet panel used for holding popups.
   * @return The applet panel used for holding popups.
   */
  protected JApplet getApplet() { return this; }

  /**
   * Gets the top component of TrinetWatch.
   * @return The top component of TrinetWatch.
   */
  protected Component getTopComponent()
  {
    final JApplet castObj = getApplet();
    if (castObj == null) { return rootPopPanel; }
    return castObj;
  }

  /**
   * Updates all displayed agent-information display panels with
   * the latest information data.
   */
  private void updateDisplayedAgentPanels()
  {
    Object obj;
    // Non-panel entries in the vector are ignored.
    Enumeration e = agentInfoJPanelsVec.elements();
    while(e.hasMoreElements())
    {     //for each item object in list
      if((obj=e.nextElement()) instanceof AgentInfoJPanel)
        ((AgentInfoJPanel)obj).updateText();
    }
  }

  /**
   * Fetches all parameter help strings for the given station.
   * @param sBlock the StationInfoBlock object containing the parameters.
   * @return true if successful; false if some kind of error occurred.
   */
  public boolean loadParamHelpStrings(StationInfoBlock sBlock)
  {
    // The first pass reuses cached help strings and fetches only uncached ones. The second pass
    // refetches every parameter, throttled, and updates only those whose text changed. A
    // first-pass failure skips the second pass.
    if(!doLoadParamHelpStrings(sBlock,false))  //first pass
      return false;
    return doLoadParamHelpStrings(sBlock,true); //second pass
  }

  /**
   * Fetches all parameter help strings for the given station.
   * @param sBlock the StationInfoBlock object containing the parameters.
   * @param secondPassFlag true for a second pass, false for first.
   * @return true if successful; false if some kind of error occurred.
   */
  private boolean doLoadParamHelpStrings(StationInfoBlock sBlock,
                                                 boolean secondPassFlag)
  {
    if(sBlock == null)
    {
      if(showDebugFlag)
      {  //show debug message
        System.err.println("'loadParamHelpStrings' error:  null handle");
      }
      return false;
    }
    final String stationNameStr = sBlock.getName();
    Object obj;
    ParamInfoBlock pBlock;
    String nameStr;
    Enumeration e = sBlock.paramElements();
    while(e.hasMoreElements())
    {  //for each parameter instance
      // Services are re-read for every parameter. If they vanish mid-loop the method returns
      // false, but help strings already set on earlier parameters stay.
      final GUIServices gServices = getServices();
      if(gServices == null)
        return false;
      if((obj=e.nextElement()) instanceof ParamInfoBlock &&
              (nameStr=(pBlock=((ParamInfoBlock)obj)).getDisplayName())
                                                             != null)
      {  //able to fetch parameter name
             //true if help-string key will have station info prepended:
        final boolean hasSLevelFlag;
        final String keyStr;
        // Parameters with a status level, other than performance-detail names, get a key prefixed
        // with station and usage level, e.g. "ABC;2;p", because their text carries a per-station
        // comparison set. Other parameters share one entry per name across stations.
        if(hasSLevelFlag = (!isPerfDetailParamName(nameStr) &&
                          pBlock.getStatusLevel() != null))
        {  //non-performance parameter with status level; use appended info
          keyStr = stationNameStr + ';' + sBlock.getUsageLevel() +
                                                        ';' + nameStr;
        }
        else
          keyStr = nameStr;
        // A cached empty string counts as already fetched, so the first pass neither refetches it
        // nor sets a help string.
        if(!secondPassFlag && (obj=helpStringsTable.get(
                                          keyStr)) instanceof String)
        {  //help-string previously fetched
          if(((String)obj).length() > 0) //if non-empty then use it
          {  //help-string was fetched OK for this parameter
            pBlock.setHelpString((String)obj);
          }
        }
        else
        {  //first time retrieving help-strings
          if(secondPassFlag)
            UtilFns.sleep(100);  //slow us down a bit for second pass

          String recvStr;
          try
          { //fetch parameter help string from server:
            recvStr = gServices.getParameterHelpString(nameStr);
          }
          catch(Exception ex)
          {  //some kind of communication error
            if(showDebugFlag)
            {
              System.err.println("'loadParamHelpStrings' error:  "+
                             "Unable to fetch all help strings for \""+
                               stationNameStr+"\" (\""+nameStr+"\"):  "+ex);
            }
            return false;
          }
          if(recvStr != null)
          {  //help string fetched OK; add comp-set string
            if(hasSLevelFlag)
            {  //parameter has a status level
                   //get comparison-set field:
              if(secondPassFlag)
                UtilFns.sleep(100);   //slow us down a bit for second pass
              String critStr;
              try
              {
                critStr = gServices.getParameterCompSet(
                                      stationNameStr,pBlock.getName());
              }
              catch(Exception ex)
              {
                if(showDebugFlag)
                {
                  System.err.println("'loadParamHelpStrings' error:  "+
                                      "Unable to fetch comparison set "+
                                   "for \""+stationNameStr+"\" - \""+
                                          nameStr+"\"):  "+ex);
                }
                // When the comparison set can't be fetched, the empty string builds to "", so the
                // help text still gets two trailing spaces.
                critStr = "";     //use empty string
              }
                   //build parameter comparison-set string from 'critStr':
              if((critStr=buildParamCompSetHelpStr(critStr)) != null)
              {  //comparison-set string built OK; insert in output
                recvStr += "  " + critStr;
              }
              else if(showDebugFlag)
              {  //error building comparison-set string; show debug msg
                System.err.println("'loadParamHelpStrings' error "+
                    "processing comparison set for \""+stationNameStr+
                                      "\" - \"" + nameStr + "\")");
              }
            }
            // The comparison is made after the comparison set is appended, matching the form that
            // was stored, so unchanged entries leave pBlock untouched.
            if(secondPassFlag && recvStr.equals(helpStringsTable.get(keyStr)))
            { //second pass and help string has not changed
              continue;
            }
            if(recvStr.length() > 0)
            {  //non-empty help string available for this parameter
              pBlock.setHelpString(recvStr);           //set pBlock string
            }
            // Empty strings are cached too, so later first passes skip the server for them.
            helpStringsTable.put(keyStr,recvStr);       //save string
          }
        }
      }
    }
    return true;
  }


  /**
   * Builds a text string to be displayed in the parameter 'help'
   * tooltips using the comparison-set fields fetched from the server.
   * @param fetchedStr the comparison-set field string fetched from
   * the server.
   * @return the comparison-set text string to be used in the parameter
   * 'help' tooltips, or null if an error occurred.
   */
  private String buildParamCompSetHelpStr(String fetchedStr)
  {
    // Input is "number,color;number,color..." and output is "[n1<=c1<n2<=c2]". For example
    // "10,red;20,blue" gives "[10<=red<20<=blue]", with numbers in their Number.toString form.
    // Null or empty input gives "", and any malformed field gives null.
    int fetchedStrLen;
    if(fetchedStr == null || (fetchedStrLen = fetchedStr.length()) <= 0)
      return "";      //if null or empty then return an empty string
    int sPos = 0;
    int ePos;
    final StringBuffer buff = new StringBuffer();
    String valueStr;
    Number numberObj;
    String str;
    while((ePos=UtilFns.findCharPos(fetchedStr,',',sPos)) >= 0)
    {  //loop while more comma-separated value instances available
      if(ePos <= sPos)
      {  //numeric field is empty or invalid
        return null;
      }
      valueStr = UtilFns.removeQuoteChars(
                              fetchedStr.substring(sPos,ePos),true);
      if((numberObj=UtilFns.parseNumber(valueStr)) == null)
      {  //numeric field didn't convert to a numeric value
        return null;
      }
      sPos = ePos + 1;
      if((ePos=fetchedStr.indexOf(';',sPos)) < 0)
        ePos = fetchedStrLen;
      if(ePos <= sPos)
      {  //color field is empty or invalid
        return null;
      }
      str = fetchedStr.substring(sPos,ePos);
      // Quotes are stripped only from single-word colors, so a multi-word color keeps its quoting.
      if(str.indexOf(' ') < 0)  //if no spaces then remove any quotes
        str = UtilFns.removeQuoteChars(str,true);
             //build string and save in buffer:
      buff.append(numberObj+"<="+str);
      sPos = ePos + 1;
      // A trailing ';' or the end of the string ends the list. Otherwise a '<' separator is added
      // before the next pair.
      if(sPos >= fetchedStrLen)
      {  //no more values
        if(buff.length() <= 0)
          return "";
        return '['+buff.toString()+']';
      }
      buff.append('<');
    }
    // Reached when text remains after a ';' but has no comma, i.e. a pair missing its number.
    return null;
  }







  /**
   * Fetches and loads detailed status information for the latest agent
   * monitoring data.
   * @param showErrorsFlag true to show error information, false to
   * suppress.
   * @return true if updated; false if not.
   */
  private boolean loadAgentsInformation(boolean showErrorsFlag)
  {
    // The result is true only when at least one agent name is new to agentsInfoTable. Refreshed
    // info for known agents alone returns false.
    boolean retFlag = false;     //initialize return value
    final GUIServices gServices = getServices();
    if(gServices == null)
      return retFlag;            //return FALSE if error
    // The update counter restarts at zero on every load attempt, including one that then fails.
    agentsUpdateCounter = 0;
    Vector agentNamesVec;
    try
    {    //fetch list of agent names:
      // The null check binds to the assignment, so agentNamesVec is always assigned.
      // showErrorsFlag only gates the message.
      if((agentNamesVec=UtilFns.quotedStringsToVector(
                                  gServices.getAgentNames(true),',',true)) ==
                                                                       null &&
                                                                  showErrorsFlag)
      {  //error occurred loading agent names; show error message
        System.err.println("Error loading agent names");
      }
    }
    catch(Exception ex)
    {    //exception error occurred
      if(showErrorsFlag)
      {  //error flag set; show error message
        System.err.println("Unable to load agent names:  "+ex);
      }
      if(showDebugFlag)
        ex.printStackTrace(System.err);
      agentNamesVec = null;
      // Only an exception while fetching names clears agentInfoAvailFlag, and this method never
      // sets it back to true.
      agentInfoAvailFlag = false;
    }
    if(agentNamesVec != null)
    {    //load of agent names succeeded
      agentUpdateTime = System.currentTimeMillis();
            //load info for each agent:
      Object obj;
      Enumeration e = agentNamesVec.elements();
      while(e.hasMoreElements())
      {     //for each item object in list
        if((obj=e.nextElement()) instanceof String)
        {   //name string successfully retrieved from list
          final String nameStr = (String)obj;
          try
          {
            final String iStr;
            final boolean nameExistsFlag;
            // Known agents request mode 1 and new ones mode 0. Per the request comment, that is an
            // info update versus full info.
            if(!(nameExistsFlag=agentsInfoTable.containsKey(nameStr)))
              retFlag = true;          //if new agent name then set flag
                 //get info-update or full-info string for current name:
            if((iStr=gServices.getAgentInfo(nameStr,
                                         (nameExistsFlag)?1:0)) != null)
            {  //info-string successfully retrieved
                 //retrieve or create table object for current name:
              final FifoHashtable hTable;
              // An existing agent's table is reused, so parsed update fields merge into its
              // earlier values rather than replacing the table.
              if((obj=agentsInfoTable.get(nameStr)) instanceof FifoHashtable)
              {  //table object succesfully retrieved
                hTable = (FifoHashtable)obj;
              }
              else
              {  //table object not retrieved; create new
                hTable = new FifoHashtable();
                     //put new table in agents table:
                agentsInfoTable.put(nameStr,hTable);
              }
                 //parse info string into table:
              if(FifoHashtable.quotedStringsToTable(
                                          hTable,iStr,';',true) ==
                                                          null &&
                                                    showErrorsFlag)
              {      //error occurred parsing info into table
                System.err.println(
                            "Error parsing info for agent name \""+
                                                  nameStr + "\"");
                if(showDebugFlag)
                {  //debug mode; show info string
                  System.err.println("  The info string is:  \""+
                                                     iStr+"\"");
                }
              }
            }
            else if(showErrorsFlag)
            {   //info update not successfully retrieved; show error msg
              System.err.println("Unable to load info for agent name "+
                                                        "\""+nameStr+"\"");
            }
          }
          catch(Exception ex)
          {
            if(showErrorsFlag)
            {
              System.err.println("Error loading info for agent name "+
                    "\""+nameStr+"\":  "+ex);
            }
          }
        }
      }
      // Panels are refreshed only when the name list loaded. After a failed name fetch they keep
      // showing old data.
      updateDisplayedAgentPanels();
    }
    return retFlag;
  }

  /**
   * Loads subset of stations property list information from server.
   * @param propListStr property-name list (comma-separated strings).
   */
  private void loadSubsetCriteriaData(String propListStr)
  {
    Object obj;
    String propValuesStr;
    Vector propListVec,valuesVec;
    int sLen,pos;
    // Each values string is "mask;v1,v2,...", where mask must parse as a byte (-128 to 127). An
    // unparseable mask skips that property.
    byte mskVal = 0;
    if(propListStr != null)
    {    //property-name list string specified
      if((propListVec=UtilFns.quotedStringsToVector(propListStr)) != null)
      {  //list string parsed OK into vector of property-name strings
        Enumeration propListEnum = propListVec.elements();
        while(propListEnum.hasMoreElements())
        {     //for each property-name item
          // Services are re-read per property. If they become null, the remaining properties are
          // skipped silently.
          final GUIServices gServices = getServices();
          if(gServices == null)
            return;
          if((obj=propListEnum.nextElement()) instanceof String)
          {  //valid property-name item
            try
            {  //fetch property-values string for current name:
              propValuesStr = gServices.getPropValuesList((String)obj);
            }
            catch(Exception ex)
            {    //error getting values for current property name
              System.err.println(
                      "Unable to load values for subset of stations "+
                      "property \""+(String)obj+"\":  "+ex);
              if(showDebugFlag)
                ex.printStackTrace(System.err);
              propValuesStr = null;
            }
            if(propValuesStr != null)
            {  //values string successfully fetched
              if((sLen=propValuesStr.length()) > 0)
              {  //values string has length
                   //find position of ';' separating mask from values:
                if((pos=propValuesStr.indexOf(';')) < 0)
                  pos = sLen;
                try
                {  //convert mask from numeric string to byte value:
                  mskVal = Byte.parseByte(propValuesStr.substring(0,pos));
                }
                catch(NumberFormatException ex)
                {  //error converting numeric string to byte value
                  System.err.println("Error converting numeric mask"+
                          " value for subset of stations property "+
                          "\""+(String)obj+"\"");
                  if(showDebugFlag)
                  {    //if debug-mode then show message
                    System.err.println("Msg:  "+propValuesStr);
                  }
                  propValuesStr = null;
                }
                if(propValuesStr != null)
                {  //numeric mask value converted OK
                     //create vector of value strings (skip ';'):
                  if((valuesVec=UtilFns.quotedStringsToVector(
                                          propValuesStr.substring(pos+1))) !=
                                                                       null)
                  {  //string converted OK into vector of value strings
                    // A property whose values list parses to nothing is skipped without a message.
                    if(valuesVec.size() > 0)
                    {  //vector of strings aparently returned OK; add
                       // criteria info to subset select panel:
                      subsetSelectPanel.addSubsetCriteria((String)obj,
                                mskVal,valuesVec);
                    }
                  }
                  else
                  {  //error parsing property-values string
                    System.err.println("Error interpreting values for "+
                            "subset of stations property \""+
                                            (String)obj+"\"");
                    if(showDebugFlag)
                    {    //if debug-mode then show message
                      System.err.println("Msg:  "+propValuesStr);
                    }
                  }
                }
              }
              else
              {  //property-values string is empty
                System.err.println("No values found for subset of "+
                                  "stations property \""+(String)obj+"\"");
              }
            }
          }
        }
      }
      else
      {  //property-name list string did not parse OK
        System.err.println("Unable interpret subset of stations "+
                                "property names:  "+propListStr);
      }
    }
  }

  /**
   * Fetches a station list providing information about stations that
   * meet the given criteria for the given subset-stations property name.
   * @param nameStr name of subset-stations property.
   * @param compCode comparison code to use.
   * @param valueStr comparison string, or null.
   * @return The station list string, or null if an error occurred.
   */
  public String getSubsetStationsList(String nameStr,int compCode,
                                                String valueStr)
  {
    // Null becomes "" before use, so the demo lookup and the server request both get a non-null
    // string.
    if(valueStr == null)
      valueStr = "";
    final GUIServices gServices = getServices();
    if(gServices == null)
    {  //no server services; use demo-mode properties data if available
      // In demo mode the lookup is keyed by the comparison string alone, and nameStr and compCode
      // are not used. The null-nameStr check below applies only with a server.
      final Object obj;
      if(demoPropertiesData != null && (obj=demoPropertiesData.get(
                                valueStr)) instanceof String)
        return (String)obj;            //return property value
      return null;
    }

    if(nameStr == null)
    {
      if(showDebugFlag)
      {  //show debug message
        System.err.println("'getSubsetStationsList' error:  null 'nameStr'");
      }
      return null;
    }

    final String recvStr;
    try   //fetch station list from server based on criteria
    {
      recvStr = gServices.getSubsetStationsList(nameStr,compCode,valueStr);
    }
    catch(Exception ex)
    {  //some kind of communication error
      if(showDebugFlag)
      {
        System.err.println("'getSubsetStationsList' error:  "+
            "Unable to fetch station list:  "+ex);
      }
      return null;
    }
    return recvStr;       //return string received from server
  }



  /**
   * Class FifoHashtableWithLong is a FifoHashtable class instance with
   * a 'long' value.
   */
  public static class FifoHashtableWithLong extends FifoHashtable
  {
    /** Long value. */
    public final long longValue;

    /**
     * Creates a new FifoHashtableWithLong object with the specified
     * long value.
     * @param longValue the long value.
     */
    public FifoHashtableWithLong(long longValue)
    {
      // Holds the time parsed from an update message, or 0 when no time field was parsed.
      this.longValue = longValue;
    }
  }
}
