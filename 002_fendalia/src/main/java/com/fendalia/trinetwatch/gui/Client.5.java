package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.common.SameStatusSubsetFetcher;
import com.fendalia.trinetwatch.common.SubsetSpecifierBlk;
import com.fendalia.trinetwatch.gui.plot.PerformanceOverTimePlot;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.util.FifoHashtable;
import com.fendalia.util.UtilFns;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

/**
 * GUI client that keeps the station status, usage and parameter tables in step with the server
 * through GUIServices, and manages auto-popup subset tabs and the station detail popup menu.
 */
public class Client extends ConfigManager
{
    /** Flag set true for stand-alone GUI program version. */
    private final boolean standAloneFlag;

    /** Server version-ID string or null if none.  */
    String serverVersionString = null;
    
    /** Status level table. */
    StatusLevelTable sLevelTable = null;
    
    /** Usage level table. */
    UsageLevelTable uLevelTable = null;
    
    
    /** Object for fetching same-status-level subsets. */
    private SameStatusSubsetFetcher sameStatusSubsetFetcherObj = null;
    
    /** Tabbed GUI pane object for displaying all selected
        station-subset panels. */
    private final JTabbedPane tabbedPane = new StationJTabbedPane();

    /** Pane for selecting and displaying subsets of stations. */
    private final SubsetSelectJPanel subsetSelectPanel =
                                             new SubsetSelectJPanel(this);

    /** Counter for error reports during same-status subset fetches. */
    private int autoPopLevelErrorCount = 0;

    /** Collection of same-status subsets which are disabled for
        auto-popups. */
    private final Vector disabledAutoPopSets = new Vector();

    /** Time of last comm error. */
    private long lastCommErrorTime = 0;
    
    /** Station detail popup-menu handler. */
    private StationDetailPopupMenu stationDetailPopupMenuObj = null;

    /** Plot shown on the main 'Performance' tab. */
    private PerformanceOverTimePlot perfOverTimePlotObj = null;


    /**
     * A FifoHashtable that also holds a long value.
     */
    public static class FifoHashtableWithLong extends FifoHashtable
    {
        /** Generic long value. */
        public final long longValue;

        /**
         * Creates a table holding the given long value.
         * @param longValue the long value to be held.
         */
        public FifoHashtableWithLong(long longValue)
        {
            // The long is fixed at construction. updateStationDetail stores it as the station's
            // last detail server time.
            this.longValue = longValue;
        }
    }  //end of class 'FifoHashtableWithLong'


    /**
     * Updates the station values in the temporary station table.
     * @param rMsgStr the message to parse.
     * @param tempStationsTable the temporary stations table to be updated.
     * @return StationInfoTable the updated table, or null if error.
     */
    private StationInfoTable updateStation(String rMsgStr,
                                           StationInfoTable tempStationsTable)
    {
        // Parses "name:status,usage", optionally followed by "LL=lat,lon". Every field must be
        // non-empty. Example "ABC:s,u": the colon at 3 gives name "ABC", and the status runs from
        // 4 to the comma at 5.
        int epos = 0;                      //ending position of search
        int spos = 0;                      //starting position of search
        String str;
        if ((epos = rMsgStr.indexOf(':',spos)) <= spos)
        {
            if (showDebugFlag)
                System.err.println(
                "'interpretUpdateMsg' error:  Colon not found");
            return null;
        }
        String stationName = rMsgStr.substring(spos,epos);
        spos = epos + 1;
                                     //read status level:
        if ((epos = rMsgStr.indexOf(',',spos)) <= spos ||
            (str = rMsgStr.substring(spos,epos)) == null ||
            str.length() <= 0)
        {
            if (showDebugFlag)
                System.err.println(
                "'interpretUpdateMsg' error:  Comma not found");
            return null;
        }
        // An unknown level name gives null here. That only matters if the table update below
        // fails.
        final StatusLevelTag sLevel = sLevelTable.get(str);
                                     //read usage level:
        spos = epos + 1;
        epos = getSubStringEnd(rMsgStr,spos);
        if (epos <= spos || (str = rMsgStr.substring(spos,epos)) == null ||
            str.length() <= 0)
        {
            if (showDebugFlag)
                System.err.println(
                "'interpretUpdateMsg' error:  No valid usage level name found");
            return null;
        }
        final UsageLevelTag uLevel = uLevelTable.get(str);
        spos = epos + 1;
        String lat = null;
        String lon = null;
        // "LL=" is searched for anywhere after the usage level. Without it, lat and lon stay null
        // and are passed to the table as null.
        if ((epos = rMsgStr.indexOf("LL=",spos)) >= spos)
        {
            spos = epos + "LL=".length();
            if ((epos = rMsgStr.indexOf(',',spos)) <= spos ||
                (lat = rMsgStr.substring(spos,epos)) == null ||
                lat.length() <= 0)
            {
                if (showDebugFlag)
                    System.err.println(
                    "'interpretUpdateMsg' error:  No valid latitude found");
                return null;
            }
                                     //read longitude value:
            spos = epos+1;
            epos = getSubStringEnd(rMsgStr,spos);
            if (epos <= spos ||
                (lon = rMsgStr.substring(spos,epos)) == null ||
                                                      lon.length() <= 0)
            {
                if (showDebugFlag)
                    System.err.println(
                    "'interpretUpdateMsg' error:  No valid longitude found");
                return null;
            }
            spos = epos + 1;
        }
        // When the update fails, the table is still returned as long as both levels resolved. It
        // returns null only when a level name was unknown.
        if(!tempStationsTable.update(stationName, sLevel, uLevel, lat, lon))
        {
            if (showDebugFlag)
                System.err.println("'interpretUpdateMsg':  Error adding \"" +
                        stationName + " (" +
                        sLevel + "," + uLevel + "), (" +
                        "LL=" + "\"" + lat + "\",\"" + lon + "\")" +
                        " into temp table");
            // the table is still returned when valid status and usage
            // levels were obtained
            if (sLevel == null || uLevel == null)
                 return null;
        }
        return tempStationsTable;
    }

    /**
     * Turns off the station color change flag if the specified number
     * of milliseconds have elapsed.
     * @param sTable the stations table.
     * @param currentTime the current system time in milliseconds since
     * 01-01-1970 GMT.
     * @return true if a station color changed; false if not.
     */
    private boolean manageStationClrChanges(
                                       StationInfoTable sTable,long currentTime)
    {
        // A block whose change flag is set is left untouched on this pass. The color flag is
        // cleared only after strictly more than stationColorChangeMSProp ms: a change at 10000
        // with a 5000 setting clears at 15001, not at 15000.
        boolean steadiedFlag = false;      //nothing steadied
        for (final Enumeration e=sTable.elements(); e.hasMoreElements(); )
        {
            Object obj;
            if((obj = e.nextElement()) instanceof StationInfoBlock)
            {
                StationInfoBlock sBlock = (StationInfoBlock)obj;
                                     //if station's entry wasn't just created
                                     //and station has color-changed flag set:
                if(sBlock.getStationChangeFlag() == false)
                {
                    if(sBlock.getStationChgClrFlag())
                    {  //color-changed flag is set
                                     //if elapsed time is up then clear flag:
                        if(sBlock.getLastStationChangeTime() +
                                stationColorChangeMSProp.longValue() <
                                        currentTime)
                        {
                            sBlock.setStationSteadyFlag(true);
                            sBlock.setStationChgClrFlag(false);
                            steadiedFlag = true;     //indicate steadied flag
                        }
                    }
                    else
                    {  //color-changed flag is not set
                        // With no color change pending, the steady flag is cleared on every pass.
                        sBlock.setStationSteadyFlag(false);
                    }
                }
            }
        }
        return steadiedFlag;
    }

    /**
     * Do a 'do nothing' remote call to keep the connection alive.
     * @return true if successful; false if not.
     */
    private boolean performConnKeepAliveCall()
    {
        try
        {
            GUIServices gServicesObj;         //temporary remote interface
            // With no services object, no call is made and true is still returned. Only an
            // exception from the call signals a comm error and returns false.
            if((gServicesObj = getServices()) != null)
                gServicesObj.getServerName(); //perform remote call
            return true;
        }
        catch(Exception ex)    //if error in remote call then report error
        {
            if(showDebugFlag)
                System.err.println(
                            "'performConnKeepAliveCall' error:  " + ex);
            signalCommError();                   //report comm error
        }
        return false;               //return failure indication
    }

    /**
     * Opens the performance plot tab for the subset panel enclosing the
     * given component (or the main 'Performance' tab) and shows the
     * given name on it.
     * @param name the name to be displayed, or null for none.
     * @param srcCompObj the component that invoked the action.
     */
    public void openPerformanceTab(String name, JComponent srcCompObj)
    {
        final Container parentContObj;       //handle for parent panel
        Object obj;                          //handle for found tab panel
        PerformanceOverTimePlot perfPlotObj; //handle for pane for plot
        // The subset panel that encloses the source component decides which plot is used, and its
        // criteria string selects that subset's tab. If the returned object is not a
        // PerformanceOverTimePlot, no name is shown.
        if((parentContObj=findParentContainer(srcCompObj,
                                SubsetStationJPanel.class)) instanceof
                                                SubsetStationJPanel &&
                (obj=subsetSelectPanel.showSubsetPanelTab(
                    ((SubsetStationJPanel)parentContObj).getCriteriaString(),
                    1)) != null)
         {  //panel for enclosing container found and tab panel created
            perfPlotObj = (obj instanceof PerformanceOverTimePlot) ?
                           (PerformanceOverTimePlot)obj : null;
         }
         else if(isMainPerfTabPresent())
         {  //panel for enclosing container not found
            int pTabIdx;                 //index for found tab
            if((pTabIdx=tabbedPane.indexOfTab("Performance")) >= 0)
                tabbedPane.setSelectedIndex(pTabIdx);   //make tab active
            perfPlotObj = perfOverTimePlotObj;
         }
         else
         {
            perfPlotObj = null;
         }

        if(perfPlotObj != null && name != null)
           perfPlotObj.displayName(name);
    }

    /**
     * Fetches and processes same-status subset specifications for
     * auto-popups.
     */
    private void processAutoPopSets()
    {
        try
        {
            // Return before fetching so no failure is counted while comm is unavailable.
            if(!isCommAvailable())    //if comm not available then
                return;               //exit now

            Vector vec;               //fetch list of same-status subsets
            if((vec=sameStatusSubsetFetcherObj.fetchFilteredSameStatusSubsets())
                                                                    != null)
            {
                autoPopLevelErrorCount = 0;       //clear error counter
                if(vec.size() > 0)
                {                    //list of same-status subsets fetched OK
                    SubsetSpecifierBlk specBlk;   //specifier block object
                    String criteriaStr;      //criteria string
                    for(final Enumeration e=vec.elements();
                                                    e.hasMoreElements(); )
                    {
                        Object obj;
                        if((obj=e.nextElement())
                                        instanceof SubsetSpecifierBlk)
                        {
                            specBlk = (SubsetSpecifierBlk)obj;
                            // Vector.contains compares with equals, so a subset is skipped only
                            // when SubsetSpecifierBlk.equals matches an entry built from the same
                            // name, code and value.
                            if(!disabledAutoPopSets.contains(specBlk))
                            {  //subset not disabled for auto popups
                                criteriaStr = specBlk.getCriteriaString();
                                // A subset that is already displayed is left alone, so repeated
                                // polls don't open a second tab for the same criteria.
                                if(!subsetSelectPanel.isDisplayed(criteriaStr,
                                                                        0))
                                {  //subset not already displayed
                                   //open and display subset selection panel
                                   // as 'station' tab:
                                    subsetSelectPanel.fetchAndShowSubset(
                                      specBlk.nameStr,specBlk.compCode,
                                      specBlk.valueStr,criteriaStr,0);
                                }
                            }
                        }
                    }
                }
                return;
            }
            else if(isCommAvailable())
            {  //error fetching same-status subsets and comm is available
                System.err.println("Unable to fetch same-status " +
                                   "subset-of-stations list for auto-pop");
                                        //increment error counter:
                if(++autoPopLevelErrorCount >= 5)
                {  //error counter at max
                    // Auto-pops are disabled only when the last comm error is more than 11000 ms
                    // old (10000 + 1000). With a comm error at now-5000 the counter stays at 5 or
                    // more, so each later failure runs this test again. While lastCommErrorTime
                    // still holds its initial 0, the first time the limit is reached disables
                    // auto-pops.
                    if(lastCommErrorTime <
                                System.currentTimeMillis()-10000-1000)
                    {  //no recent comm error
                        autoPopLevelsFlag = false;    //disable auto pops
                        System.err.println("Disabling same-status " +
                            "subset-of-stations fetches for auto-pop");
                        autoPopLevelErrorCount = 0;//clear error counter
                    }
                }
                return;
            }
        }
        catch(Exception ex)
        {   // report exception problem
            System.err.println("Exception error in " +
                                "'processAutoPopSets()':  " + ex);
        }
    }

    /**
     * Adds a same-status subset specifier to the list of those disabled for
     * auto popups.
     * @param nameStr the name of the data record field identifying the
     * station.
     * @param compCode the subset-criteria-component code number.
     * @param valueStr the value string for the component.
     */
    public void addToDisabledAutoPopSets(String nameStr, int compCode,
                                                                String valueStr)
    {
        // Vector allows duplicates. Adding the same specifier twice means one remove still leaves
        // it disabled.
        disabledAutoPopSets.add(new SubsetSpecifierBlk(
                                            nameStr,compCode,valueStr));
    }

    /**
     * Removes a same-status subset specifier from the list of those disabled
     * for auto popups.
     * @param nameStr the name of the data record field identifying the
     * station.
     * @param compCode the subset-criteria-component code number.
     * @param valueStr the value string for the component.
     */
    public void removeFromDisabledAutoPopSets(String nameStr, int compCode,
                                                                String valueStr)
    {
        // Removes only the first equal entry.
        disabledAutoPopSets.remove(new SubsetSpecifierBlk(
                                                nameStr,compCode,valueStr));
    }

    /**
     * Checks if a same-status subset specifier is in the list of those
     * disabled for auto popups.
     * @param nameStr the name of the data record field identifying the
     * station.
     * @param compCode the subset-criteria-component code number.
     * @param valueStr the value string for the component.
     * @return true if the specifier is in the list; false if not.
     */
    public boolean isInDisabledAutoPopSets(String nameStr, int compCode,
                                                                String valueStr)
    {
        return disabledAutoPopSets.contains(new SubsetSpecifierBlk(
                                                nameStr,compCode,valueStr));
    }

    /**
     * Fetches and parses the information for a station and creates/records
     * the detail tables for the station.
     * @param sBlock the station info block to be updated.
     * @param staParamsTable parameters table for the station.
     * @return true if successful; false if error occurred.
     */
    public boolean initStationDetail(StationInfoBlock sBlock,
                                     ParamInfoTable staParamsTable)
    {
        boolean rFlag = true;                  //flag set true for OK
        String stationName;                    //station name string
        String recvStr;                        //received string
        int epos;                              //end position in string
        GUIServices gServices = getServices(); //remote interface (services)
        if(sBlock == null ||
          (stationName=sBlock.getName()) == null || staParamsTable == null ||
                                                             gServices == null)
        {
            if(showDebugFlag)
                System.err.println("'initStationDetail' error:  null handle(s)");
            return false;
        }

                                     //attempt to fetch station info remotely
        try
        {
            recvStr = gServices.getStationInfo(stationName);
        }
        catch(Exception ex)
        {
            System.err.println("'initStationDetail' error:  " +
                                                "Unable to fetch station " +
                                                                "info:  " + ex);
            if(showDebugFlag)
                ex.printStackTrace(System.err);
            signalCommError();               //report comm error
            return false;
        }
        if(recvStr == null)
        {
            if(showDebugFlag)
                System.err.println(
                                "'initStationDetail' error:  Received null string");
            return false;
        }
        final int recvStrLen = recvStr.length();
        if(recvStrLen < 1)
        {
            if(showDebugFlag)
                System.err.println(
                                "'initStationDetail' error:  Received " +
                                                                "empty string");
            return false;
        }

                                 //check for and remove station name:
        if((epos=recvStr.indexOf(';')) <= 0)
        {
            if(showDebugFlag)
                System.err.println("'initStationDetail' error:  " +
                                     "Station name not found (should be \"" +
                                                    stationName + "\")");
            return false;
        }
        if(!stationName.equalsIgnoreCase(recvStr.substring(0,epos)))
        {
            if(showDebugFlag)
                System.err.println("'initStationDetail' error:  " +
                                 "Station name mismatch (received \"" +
                                                     recvStr.substring(0,epos) +
                                         "\", should be \"" + stationName + "\")");
            return false;
        }

        // A reply of just "name;" carries no parameters and skips parsing, but the help string is
        // still fetched.
        if(epos < recvStrLen - 1)
        {  //there is more to the message string
            // Parameters are collected in a temporary table first, so a parse error or duplicate
            // name returns false before staParamsTable is changed.
            final FifoHashtable tempParamsTable =
                                                 new FifoHashtable();
            int spos;                 //start position in string
            String paramName;         //parameter name
            String str;
            Object obj;
                                 //loop, extracting parameter name and value
            do
            {                                   //check for and remove "param":
                // The parameter name must be non-empty. A parse error returns at once and skips
                // the help-string fetch.
                if((epos=UtilFns.findCharPos(recvStr,':',(spos=epos+1))) <=
                                                                       spos)
                {
                    if(showDebugFlag)
                        System.err.println("'initStationDetail' error:  "
                                                                + "Colon not found");
                    return false;
                }
                paramName = UtilFns.removeQuoteChars(
                                                    recvStr.substring(spos,epos),true);
                // The last value runs to the end of the string. An empty value fails the whole
                // message.
                if((epos=UtilFns.findCharPos(recvStr,';',(spos=epos+1))) < 0)
                    epos = recvStrLen;
                if(epos <= spos || (str=UtilFns.removeQuoteChars(
                        recvStr.substring(spos,epos),true)) == null)
                {
                    if(showDebugFlag)
                        System.err.println("'initStationDetail' error:  " +
                                    "Value string for parameter \"" + paramName + "\" not found");
                    return false;
                }
                // A duplicate name rejects the entire message, not just the repeated parameter.
                if(tempParamsTable.containsKey(paramName))
                {
                    if(showDebugFlag)
                        System.err.println("'initStationDetail' error:  " +
                                    "Duplicate parameter (\"" + paramName +
                                            "\") in received message");
                    return false;
                }
                tempParamsTable.put(paramName,new TempParamBlock(paramName,str));
            }
            while(epos < recvStrLen);
                                     //for all items retrieved
            for(final Enumeration e=tempParamsTable.elements();
                                                            e.hasMoreElements(); )
            {                        //add to the table of parameters
                // A failed add clears the result flag, but the remaining parameters are still
                // added.
                if((obj=e.nextElement()) instanceof TempParamBlock &&
                        staParamsTable.add(((TempParamBlock)obj).createPBlock(
                                serverVersionString,sBlock,false)) == false)
                    rFlag = false;        //if error then set error flag
            }
            if(rFlag == false && showDebugFlag)
                System.err.println(
                                "'initStationDetail':  Error adding to parameter table");

            // The blank entry is appended only when the table holds something.
            if(staParamsTable.size() > 0)
                staParamsTable.addBlank();    //add blank entry to end of table
        }

                                 //attempt to fetch station help string remotely
        try
        {
            // A failure to fetch the help string is reported but is not signalled as a comm error
            // and does not change the result.
            recvStr = gServices.getStationHelpString(stationName);
        }
        catch(Exception ex)
        {
            System.err.println("'initStationDetail' error:  " +
                            "Unable to fetch station help string:  " + ex);
            if(showDebugFlag)
                ex.printStackTrace(System.err);
            recvStr = null;               //clear string reference
        }
        if(recvStr != null && recvStr.length() > 0)
        {                        //station help string save in station block
            sBlock.setHelpString(recvStr);
        }
        return rFlag;
    }

    /**
     * Updates the details information for a station.
     * @param sBlock the station info block to be updated.
     * @return true if successful; false if error occurred.
     */
    public boolean updateStationDetail(StationInfoBlock sBlock)
    {
        return updateStationDetail(sBlock,sBlock.getParamTable(),null);
    }
    
    /**
     * Updates the details information for a station.
     * @param sBlock the station info block to be updated.
     * @param staParamsTable parameters table for the station.
     * @param staticParamsTblObj table of parameters checked for
     * "stationInfo." entries, or null to use the parameters table.
     * @return true if successful; false if error occurred.
     */
    public boolean updateStationDetail(StationInfoBlock sBlock,
            ParamInfoTable staParamsTable,ParamInfoTable staticParamsTblObj)
    {
        boolean rFlag = true;              //indicates status
        Object obj;                        //parameter info block
        FifoHashtableWithLong tempParamsTable;    //temporary table for parameters
        String stationNameStr;             //station name string
        if(sBlock == null || (stationNameStr=sBlock.getName()) == null ||
                                                     staParamsTable == null)
        {
            if(showDebugFlag)
                System.err.println("'updateStationDetail' error:  null handle(s)");
            return false;
        }

                                     //fetch parameter(s) for station
        if((tempParamsTable=fetchStationDetailBlocks(stationNameStr,
                                sBlock.getLastDetailServerTime())) == null)
            return false;
        // Without a separate static table, the first-fill check looks in the details table itself.
        if(staticParamsTblObj == null)   //if no static parameters table specified
            staticParamsTblObj = staParamsTable;   //use details table

        if(tempParamsTable.size() > 0)
        {  //list of parameter blocks received
            boolean resetDetailsFlag = false;
            ParamInfoBlock blkObj;
            final Enumeration e = tempParamsTable.elements();
            if(e.hasMoreElements())
            {  //list of parameter blocks contains at least one block
                // Once initialized, existing entries are updated and new ones are added.
                // "stationInfo." entries are never stored here; they are only compared to decide
                // whether the details must be reset.
                if(sBlock.getDetailInitedFlag())
                {  //details tables have been already been initialized
                    final ArrayList updateListObj = new ArrayList();
                                                   //for each parameter received
                    do
                    {                              //check if table entry exists
                        if((obj=e.nextElement()) instanceof TempParamBlock)
                        {
                            final TempParamBlock pBlockObj = (TempParamBlock)obj;
                            if(!pBlockObj.bareName.startsWith("stationInfo."))
                            {  //name doesn't start with "stationInfo."
                                // Matching entries are collected and applied in a single
                                // updateTableItems call after the loop, not one at a time.
                                if(staParamsTable.getBlockObjForUpdate(
                                        pBlockObj.name,pBlockObj.value) != null)
                                    updateListObj.add(obj);  //record in list
                                else if(staParamsTable.add(pBlockObj.createPBlock(
                                    serverVersionString,sBlock,true)) == false)
                                    rFlag = false;  //indicate error
                            }
                            else
                            {  //param-info block name starts with "stationInfo."
                                if(pBlockObj.value != null)
                                {    //parameter info block contains value
                                    // The entry is looked up first under the name without the
                                    // "stationInfo." prefix, then under the full name. A missing
                                    // entry, a different value or a null value all cause a reset.
                                    final String nameStr = pBlockObj.bareName.
                                                substring("stationInfo.".length());
                                    if((blkObj=staParamsTable.get(nameStr)) != null)
                                    {
                                        if(!pBlockObj.value.equals(blkObj.getValue()))
                                             resetDetailsFlag = true;
                                    }
                                      //retrieve param-info using original name:
                                    else if((blkObj=staParamsTable.get(
                                                pBlockObj.bareName)) == null ||
                                         !pBlockObj.value.equals(blkObj.getValue()))
                                    {
                                        resetDetailsFlag = true;
                                    }
                                }
                                else
                                    resetDetailsFlag = true;
                            }
                        }
                    }
                    while(e.hasMoreElements());

                    if(updateListObj.size() > 0)
                    {  //list of matching entries to be updated is not empty
                        updateTableItems(staParamsTable,updateListObj,sBlock);
                    }
                }
                else
                {         //details tables have not been initialized yet
                    // On the first fill every parameter is added, except "stationInfo." ones whose
                    // stripped name is already in the static table, so those are not listed twice.
                    // Add results are ignored here; only a non-TempParamBlock element or a null
                    // name sets the error flag.
                    do
                    {                              //add to the detail table
                        String nameStr;            //parameter name string
                        if((obj=e.nextElement()) instanceof TempParamBlock &&
                                        (nameStr=((TempParamBlock)obj).name) != null)
                        {
                      //check if param-info object name starts with "stationInfo.":
                            if(!((TempParamBlock)obj).bareName.startsWith(
                                                            "stationInfo.") ||
                                 staticParamsTblObj.get(((TempParamBlock)obj).
                                      bareName.substring("stationInfo.".length())) ==
                                                                             null)
                            {         //param-info block doesn't start with "stationInfo."
                                                       //or not in static params table
                                staParamsTable.add(((TempParamBlock)obj).
                                createPBlock(serverVersionString,sBlock,true));
                            }
                        }
                        else
                            rFlag = false;           //indicate error
                    }
                    while(e.hasMoreElements());

                    if(getStaDetTabColorFlag())
                        sBlock.setDetailTabColor();
                }

                if(rFlag == false && showDebugFlag)
                    System.err.println(
                                 "'updateStationDetail':  Error adding to parameters table");

                // resetDetails runs once, after all received parameters are handled. Only the
                // initialized branch can request it.
                if(resetDetailsFlag)
                    sBlock.resetDetails();
            }
        }
        // The time moves forward only when every add succeeded. After a failed add, the next fetch
        // starts from the old time again. An empty result with no error still moves it forward.
        if(rFlag)     //if no error then save last server time for future fetches
            sBlock.setLastDetailServerTime(tempParamsTable.longValue);
        return rFlag;
    }

    /**
     * Creates station detail popup-menu handler.
     * @return A reference to the station detail popup-menu handler object
     */
    private StationDetailPopupMenu createStationDetailPopupMenuObj()
    {
        // Each listener reads the station and preset time last shown by the menu at click time, so
        // one menu object serves every station.
        final StationDetailPopupMenu pMenuObj = new StationDetailPopupMenu(this);
        pMenuObj.addSnapshotAtPresetTimeItemAction(new ActionListener()
        {
            public void actionPerformed(ActionEvent evtObj)
            {
                StationInfoBlock infoBlockObj;
                String tempStr;
                long timeVal;
                // The snapshot opens only when a station, a preset time string and a positive time
                // value are all present.
                if((infoBlockObj=pMenuObj.getLastStationInfoBlockObj()) !=
                                                                null &&
                        (tempStr=pMenuObj.getLastShownPresetTimeStr()) != null &&
                        (timeVal=pMenuObj.getLastShownPresetTimeVal()) > 0)
                {     //data obtained OK
                    infoBlockObj.openSnapshotDisplay(timeVal,tempStr);
                }
            }
        });
        pMenuObj.addSnapshotAtEnteredTimeItemAction(new ActionListener()
        {
            public void actionPerformed(ActionEvent evtObj)
            {
                StationInfoBlock infoBlockObj;
                if((infoBlockObj=pMenuObj.getLastStationInfoBlockObj()) != null)
                    infoBlockObj.showSnapshotTimePanel(evtObj.getSource(),
                                                    pMenuObj.getLastShownPresetTimeVal());
            }
        });
        pMenuObj.addShowCurrentDetailItemAction(new ActionListener()
        {
            public void actionPerformed(ActionEvent evtObj)
            {
                StationInfoBlock infoBlockObj;
                if((infoBlockObj=pMenuObj.getLastStationInfoBlockObj()) != null)
                    infoBlockObj.openDetailDisplay();
            }
        });
        pMenuObj.addShowPerformancePlotItemAction(new ActionListener()
        {
            public void actionPerformed(ActionEvent evtObj)
            {
                final StationInfoBlock infoBlockObj;
                Object obj;
                // The source component is passed on so openPerformanceTab can find the enclosing
                // subset panel.
                if((infoBlockObj=pMenuObj.getLastStationInfoBlockObj()) != null &&
                            (obj=evtObj.getSource()) instanceof JComponent)
                {
                    openPerformanceTab(infoBlockObj.getDisplayName(),
                                                                (JComponent)obj); //open plot
                }
            }
        });
        // The stations-snapshot items exist only in the stand-alone version.
        if(standAloneFlag)
        {  //create items related to "stations snapshot" (only in stand-alone version)
            pMenuObj.addStationsSshotAtPresetTimeItemAction(new ActionListener()
            {
                public void actionPerformed(ActionEvent evtObj)
                {
                    long timeVal;
                    if((timeVal=pMenuObj.getLastShownPresetTimeVal()) > 0)
                        launchSnapshotProgramInstance(timeVal);
                }
            });
            pMenuObj.addStationsSshotAtEnteredTimeItemAction(new ActionListener()
            {
                public void actionPerformed(ActionEvent evtObj)
                {
                    showStationsSnapshotTimePanel(evtObj.getSource(),
                                      pMenuObj.getLastShownPresetTimeVal());
                }
            });
        }
        return pMenuObj;
    }
    
    /**
     * Shows the station detail popup menu.
     * @param evtObj the MouseEvent that caused the popup menu
     * @param stationInfoBlockObj the station info block for the station
     * to be used by the menu items.
     * @param presetTimeStr the preset time string for the snapshot items
     * or null for none.
     * @param presetTimeVal the time value in milliseconds since 01-01-1970
     * for the snapshot items.
     */
    public void showStationDetailPopupMenu(MouseEvent evtObj,
                                       StationInfoBlock stationInfoBlockObj,
                                       String presetTimeStr,long presetTimeVal)
    {
        // The menu is created on first use and then shared by all the popup-menu methods.
        if(stationDetailPopupMenuObj == null)   //if needed then create menu object
            stationDetailPopupMenuObj = createStationDetailPopupMenuObj();
                                     //show popup menu
        stationDetailPopupMenuObj.showPopupMenu(evtObj,stationInfoBlockObj,
                                        presetTimeStr,presetTimeVal);
    }

    /**
     * Shows the station detail popup menu.
     * @param evtObj the MouseEvent that caused the popup menu
     * @param stationInfoBlockObj the station info block for the station
     * to be used by the menu items.
     * @param presetTimeStr the preset time string for the snapshot items
     * or null for none.
     * @param presetTimeVal the time value in milliseconds since 01-01-1970
     * for the snapshot items.
     * @param extraMenuItemsArr an array of extra menu-item objects to be included
     * in the popup-menu or null if none.
     */
    public void showStationDetailPopupMenu(MouseEvent evtObj,
                   StationInfoBlock stationInfoBlockObj,String presetTimeStr,
                       long presetTimeVal,JMenuItem [] extraMenuItemsArr)
    {
        if(stationDetailPopupMenuObj == null)   //if needed then create menu object
            stationDetailPopupMenuObj = createStationDetailPopupMenuObj();
                                     //show popup menu
        stationDetailPopupMenuObj.showPopupMenu(evtObj,stationInfoBlockObj,
                                    presetTimeStr,presetTimeVal,extraMenuItemsArr);
    }

    /**
     * Shows the station detail popup menu.
     * @param evtObj the MouseEvent that caused the popup menu
     * @param stationInfoBlockObj the station info block for the station
     * to be used by the menu items.
     * @param currentItemFlag true to include item for current-detail panel.
     * @param currentFirstFlag true if current-detail panel item is placed
     * first, false if not.
     */
    public void showStationDetailPopupMenu(MouseEvent evtObj,
                       StationInfoBlock stationInfoBlockObj,
                                boolean currentItemFlag,boolean currentFirstFlag)
    {
        if(stationDetailPopupMenuObj == null)   //if needed then create menu object
            stationDetailPopupMenuObj = createStationDetailPopupMenuObj();
                                     //show popup menu
        stationDetailPopupMenuObj.showPopupMenu(evtObj,stationInfoBlockObj,
                                            currentItemFlag,currentFirstFlag);
    }

    /**
     * Shows the station detail popup menu.
     * @param evtObj the MouseEvent that caused the popup menu
     * @param stationInfoBlockObj the station info block for the station
     * to be used by the menu items.
     * @param presetTimeStr the preset time string for the snapshot items
     * or null for none.
     * @param presetTimeVal the time value in milliseconds since 01-01-1970
     * for the snapshot items.
     * @param currentItemFlag true to include item for current-detail panel.
     * @param currentFirstFlag true if current-detail panel item is placed
     * first, false if not.
     */
    public void showStationDetailPopupMenu(MouseEvent evtObj,
                       StationInfoBlock stationInfoBlockObj,String presetTimeStr,
                                             long presetTimeVal,
                                 boolean currentItemFlag,boolean currentFirstFlag)
    {
        if(stationDetailPopupMenuObj == null)   //if needed then create menu object
            stationDetailPopupMenuObj = createStationDetailPopupMenuObj();
                                     //show popup menu
        stationDetailPopupMenuObj.showPopupMenu(evtObj,stationInfoBlockObj,
                              presetTimeStr,presetTimeVal,currentItemFlag,currentFirstFlag);
    }

    /**
     * Shows the detail popup menu for an item.
     * @param evtObj the MouseEvent that caused the popup menu
     * @param stationInfoBlockObj the station info block for the station
     * to be used by the menu items.
     * @param extra1MenuItemsArr a first array of extra menu-item objects to
     * be included in the popup-menu or null if none.
     * @param presetTimeStr the preset time string for the snapshot items
     * or null for none.
     * @param presetTimeVal the time value in milliseconds since 01-01-1970
     * for the snapshot items.
     * @param extra2MenuItemsArr a second array of extra menu-item objects to
     * be included in the popup-menu or null if none.
     */
    public void showItemDetailPopupMenu(MouseEvent evtObj,
                           StationInfoBlock stationInfoBlockObj,
                           JMenuItem [] extra1MenuItemsArr,String presetTimeStr,
                       long presetTimeVal,JMenuItem [] extra2MenuItemsArr)
    {
        if(stationDetailPopupMenuObj == null)   //if needed then create menu object
            stationDetailPopupMenuObj = createStationDetailPopupMenuObj();
                                     //show popup menu
        stationDetailPopupMenuObj.showDetailPopupMenu(evtObj,stationInfoBlockObj,
                         extra1MenuItemsArr,presetTimeStr,presetTimeVal,extra2MenuItemsArr);
    }
}  //end of class 'Client'
