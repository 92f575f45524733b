package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.gui.plot.NameValueTimeBlock;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

/**
 * Class ParamInfoBlock represents information for a single parameter.
 * Station detail display items are contained in the
 * "detailItemObj" data member, which is a StationDetailItem object.
 */
public class ParamInfoBlock implements Comparable
{
                       /** Array of colors to use for agent icons. */
  private final Color[] agentColorsArr = new Color[] { Color.black,
        Color.red, Color.cyan, Color.yellow, Color.green, Color.white };
               /** The name of this parameter. */
  private final String paramNameStr;
                     /** The value for this parameter. */
  private String paramValueStr;
         /** The current status level for this parameter. */
  private StatusLevelTag paramStatusLevelObj;
               /** The display name for this parameter. */
  private final String paramDisplayName;
  private final String serverVersionString;
             /** Parent station info block for this parameter or null. */
  private final StationInfoBlock paramStationBlockObj;
                 /** Client object for this parameter info or null. */
  private final Client clientObj;
             /** The detail display item for this parameter or null. */
  private final StationDetailItem detailItemObj;
                    /** Time parameter was created (in milliseconds). */
  private final long paramCreatedTimeMS;
               /** The color to use to indicate that a parameter has
               changed, default is 'white' (may be overridden in the
               configuration file). */
  private Color paramChangedColor = Color.white;
                    /** The color to use for the help message action
                    link, default is 'blue' (may be overridden in the
                    configuration file). */
  private static Color helpLinkColor = Color.blue;
           /** Set true if help-message action listener button set up. */
  private boolean buttonListenerFlag = false;
                  /** Help message displayed for this parameter, or
                  null. */
  private String paramHelpString;
                    /** Timestamp for this parameter (in milliseconds),
                    or 0 if no changes have occurred. */
  private long paramTimeStamp = 0L;
                     /** Set true if parameter has changed since last
                     reset. */
  private boolean paramChangedFlag = false;
         /** Records the last status level used to create the detail
         item object for this parameter, or null if nothing has been
         created yet. */
  private StatusLevelTag detailItemStatusLvlObj = new StatusLevelTag(
                                                                "",0,0,null);
                       /** The performance-data list for this parameter,
                       or null. */
  private List performanceListObj = null;
          /** True if performance-data list in use by this parameter. */
  private boolean perfListInUseFlag = false;
    /** Object to use for thread synchronization of performance-data
    list. */
  private final Object perfListSyncObj = new Object();

      /** String displayed for a group-name display item in a station
      detail display. */
  private static final String GROUPS_NAME_STR = "Group(s)";
          /** String displayed for a linked-station display item in a
          station detail display. */
  private static final String LSTATIONS_NAME_STR = "Linked Stations";
    /** Alternate string displayed (as "Linked Station") for a
    linked-station display item in a station detail display. */
  private static final String LSTATIONS_ALT1_STR = "Linked Station";
    /** Alternate string displayed (as "Linked Station(s)") for a
    linked-station display item in a station detail display. */
  private static final String LSTATIONS_ALT2_STR = "Linked Station(s)";

  /**
   * Creates the information-block for the given parameter.
   * @param serverVersionStr the server version string of the
   * initial client thread.
   * @param sBlockObj the parent station information block.
   * @param name the full name of the parameter.
   * @param value the value for the parameter.
   * @param bareName the display name for the parameter.
   * @param agentName the name of the agent which sent the value
   * for this parameter; or null if not known.
   * @param sLevel the status-level object for the parameter.
   * @param historyButtonFlag true if a history information button
   * should be displayed; false if not.
   */
  public ParamInfoBlock(String serverVersionStr,StationInfoBlock sBlockObj,
                     String name,String value,String bareName,
                     String agentName,StatusLevelTag sLevel,
                     boolean historyButtonFlag)
  {
    serverVersionString = serverVersionStr;
    paramCreatedTimeMS = System.currentTimeMillis();
    paramStationBlockObj = sBlockObj;
    // clientObj is taken from the station block, so a null station block also means there is no
    // client, and no colors or agent icons.
    clientObj = (paramStationBlockObj != null) ?
                                      paramStationBlockObj.getClientObj() : null;
    AgentIconActionListener agentIconListener;    //listener for agent icon
    if(paramStationBlockObj != null && clientObj != null)
    {     //have station block object and client object available
      Color colorObj;
      if((colorObj=clientObj.getStaDetChangeColor()) != null)
      {     //color config string was found and parsed successfully; use it
        paramChangedColor = colorObj;
      }
      if((colorObj=clientObj.getStaDetHelpColor()) != null)
      {     //color config string was found and parsed successfully; use it
        // helpLinkColor is static, so each block created with a client overwrites the color for
        // every instance, including ones made earlier.
        helpLinkColor = colorObj;
      }
      int agentNum;     //create listener for agent icon if needed:
      // The agent number selects a color by modulo, so agents beyond the six colors reuse them:
      // agent 7 gets Color.red (7 % 6 = 1). A negative number from getAgentNumber means no icon.
      agentIconListener =
          (!clientObj.getNoAgentIconsFlag() && agentName != null &&
           agentName.length() > 0 &&
           (agentNum=clientObj.getAgentNumber(agentName)) >= 0) ?
          new AgentIconActionListener(paramStationBlockObj.getDetailPanel(),
                           agentName,agentColorsArr[agentNum%agentColorsArr.length]) :
          null;
    }
    else      //no station block object or client object available
      agentIconListener = null;      //no function for agent icon button
    paramNameStr = name;
    paramValueStr = value;
    paramStatusLevelObj = sLevel;
    paramDisplayName = bareName;
                        //create listener for history button if needed:
    final ActionListener historyListener =
                        (!historyButtonFlag) ? null : new ActionListener()
    {        //if parameter displayed for user then show popup panel
      public void actionPerformed(ActionEvent e)
      {          //event from "show history"; show parameter history
        showHistorySelectPanel();
      }
    };
    final char valueSepChar;              //private data members used in
    final String clickableNameStr;        //listener functions below
                     //set up station-detail-value separator character and
                     // clickable-name display string if group or station
    if(paramDisplayName.equals(GROUPS_NAME_STR))
    {       //parameter names are "GROUPS_NAME_STR"; set up for groups
      valueSepChar = ',';
      clickableNameStr = GROUPS_NAME_STR;
    }
    else if(paramDisplayName.equals(LSTATIONS_NAME_STR) ||
            paramDisplayName.equals(LSTATIONS_ALT1_STR) ||
            paramDisplayName.equals(LSTATIONS_ALT2_STR))
    {       //parameter name a linked-station item; set up for stations
      valueSepChar = ',';
      clickableNameStr = LSTATIONS_NAME_STR;
    }
    else        //not group or linked-station item
    {
      valueSepChar = '\0';
      clickableNameStr = null;
    }
                  //get version of value string that is all lower case:
    final String lCaseValStr = (value != null) ? value.toLowerCase() : "";
    String linkUrlStr = null;      //URL for web page link if needed
    String linkToolTipStr = null;  //text for tool-tip links
    String dispValStr = null;      //display value string
    try         //set up display value string if needed
    {
      int sPos;              //beginning/ending index for link info
      int ePos,p,q;
      int mPos;
      String lStr,mStr,rStr;         //substrings of HTML link string
      // Link parsing assumes one anchor: the first "<a" and the first "</a>" after it; any other
      // tags are kept in the display text as they are.
      if((sPos=lCaseValStr.indexOf("<a")) >= 0 && //check for HTML href info
                        (ePos=lCaseValStr.indexOf("</a>",sPos+2)) > 0)
      {    //at least "<A..." and "</A>" strings found in value string
        p = sPos+2;             //index of next character in string
        while(Character.isWhitespace(lCaseValStr.charAt(++p)));
                                //find next non-whitespace character
        if(lCaseValStr.substring(p).startsWith("href"))
        {  //next non-whitespace character is "href"
          p += 3;               //index of "H"
          while(Character.isWhitespace(lCaseValStr.charAt(++p)));
                                //find next non-whitespace character
          if(lCaseValStr.charAt(p) == '=')
          {  //next non-whitespace character is "="
            while(Character.isWhitespace(lCaseValStr.charAt(++p)));
                                      //find next non-whitespace character
            if((mPos=UtilFns.findCharPos(lCaseValStr,'>',p)) > 0 && mPos < ePos)
            {       //">" found after quoted link URL definition
              // Walks back from the '>' over trailing whitespace, so q is the exclusive end of the
              // URL text. For `href="x" >`, q lands just after the closing quote.
              for(q=mPos;Character.isWhitespace(lCaseValStr.charAt(q-1));--q);
                       //find trailing non-whitespace char before ">"
              if(lCaseValStr.charAt(p) == '\"')          //remove beginning quote
                ++p;
              if(lCaseValStr.charAt(q-1) == '\"')       //remove ending quote
                --q;
              linkUrlStr = value.substring(p,q);       //link address URL
              linkToolTipStr = linkUrlStr;             //copy to tool tip
              //create display value string by extracting the part before the
              //first "<A..." string, the part between ">" and "</A>", and the
              //part after the ending "</A>" string:
              lStr = value.substring(0,sPos).trim(); //left part of string
              mStr = value.substring(mPos+1,ePos).trim(); //middle of string
              // "</a>" is 4 characters long, so ePos now indexes the first character after the
              // closing tag.
              ePos += 4;       //index of character after "</A>" string
              rStr = value.substring(ePos).trim();   //right part of string
              if(lStr.length() > 0)    //ensure a space between parts...
                lStr = lStr + ' ';
              if(rStr.length() > 0)
                rStr = ' ' + rStr;
              dispValStr = lStr + mStr + rStr;      //display value string
            }
          }
        }
      }
      // Reached when no anchor was found or it was malformed. Note that dispValStr stays null
      // until this point, so it is set here in every non-exception path.
      if(linkUrlStr == null)
      {  //href URL not found and stored; check if value is literal URL
        if(UtilFns.isURLAddress(value))
        {     //value is a valid URL web-page address
          linkUrlStr = value;                //copy URL to holding string
          dispValStr = value;                //set value string to show URL
          linkToolTipStr = "Click to show web page";    //set tool-tip
        }
        else       //value is not a URL; display whole string
          dispValStr = value;                //set value string to show it
      }
      // The test uses the lower-cased copy, but only the exact "<br>" and "<BR>" forms are
      // replaced. A mixed-case form such as "<Br>" passes the test yet is left in the text.
      if(lCaseValStr.indexOf("<br>") >= 0)
      {     //parameter value included HTML "break" sequence; replace it
        dispValStr = UtilFns.replaceAllSubstrings(dispValStr,"<br>","\n");
        dispValStr = UtilFns.replaceAllSubstrings(dispValStr,"<BR>","\n");
      }
    }
    catch(Exception ex)
    {    //some error occurred; issue message
      // On any parsing error the item is still created, but with no link. dispValStr may keep the
      // text built so far, or stay null.
      linkUrlStr = null;    //indicate that link could not be found/created
      System.err.println("Error processing station-detail-item value for \"" +
                                                 name + "\":  " + ex);
      if(Client.getShowDebugFlag())
      {  //flag set indicating that more information should be displayed
        ex.printStackTrace();
      }
    }
                                 //create the station detail box for this
                                 // parameter
    detailItemObj = StationSymbolInformation.createStationDetailItem(
                                    sLevel,paramDisplayName,dispValStr,
                                    historyListener,agentIconListener,
                                    valueSepChar);
                                 //set up link listener if have URL link:
    if(linkUrlStr != null)
    {    //have URL link; set up for user-initiated showing of web page
      final String finalLinkUrlStr = linkUrlStr;         //do final copy for
      detailItemObj.setValueTextActionListener(helpLinkColor,
                                                linkToolTipStr,new ActionListener()
      {        //action when user clicks on URL
        public void actionPerformed(ActionEvent e)
        {      //show web page in new frame
          Client.showURLString(finalLinkUrlStr,
                  (paramStationBlockObj!=null) ?
                      "Station " + paramStationBlockObj.getName() : null);
        }
      });
    }
    else if(clickableNameStr == GROUPS_NAME_STR)
    {  //groups string given; set up to display group when user clicks
      detailItemObj.setValueTextActionListener(helpLinkColor,
              "Click to show group subset",new ActionListener()
      {        //action for showing group
        public void actionPerformed(ActionEvent evtObj)
        { //create criteria string for group parameter ("type" or "types"):
          // "Group(s)" becomes the criteria "Group equals <name>", because the "(s)" suffix is
          // removed.
          int endIndex = paramDisplayName.indexOf("(s)");
          if(endIndex < 0)    //whole string not found
            endIndex = paramDisplayName.length();       //use end of string
          String criteriaStr = paramDisplayName.substring(0,endIndex) +
                          " equals " + getActionCmdStr(evtObj,valueSepChar);
          if(Client.getShowDebugFlag())
          { //flag set to display debug info
            System.out.println(
                      "Displaying group via detail item:  " + criteriaStr);
          }
                 //if client setting is OK then try to activate and show
                 // subset-station panel for given criteria (if it already
                 // exists then raise it to top of screen)
          if(clientObj != null && clientObj.getSubsetSelectPanel().
                                     showSubsetStationJPanel(criteriaStr) == null)
          {        //no existing panel for given criteria; create new panel
            clientObj.getSubsetSelectPanel().fetchAndShowSubset(
                                          criteriaStr,0);
          }
        }
      });
    }
                   //set up link listener if have linked-station string:
    else if(clickableNameStr == LSTATIONS_NAME_STR)
    {  //linked-station string given; set up to display station when user
       // clicks
      detailItemObj.setValueTextActionListener(helpLinkColor,
              "Click to show station detail",new ActionListener()
      {        //action for showing linked station
        public void actionPerformed(ActionEvent evtObj)
        {
          // The clicked station name is looked up by name; nothing happens if the client or a
          // block for that name is missing.
          StationInfoBlock sBlockObj;
          if(clientObj != null && (sBlockObj=clientObj.getSBlockForName(
                    getActionCmdStr(evtObj,valueSepChar))) != null)
          {   //block was found for name; show detail display for it
            if(Client.getShowDebugFlag())
            { //flag set to display debug info
              System.out.println("Displaying station via detail item:  "+
                                                                  sBlockObj);
            }
            sBlockObj.openDetailDisplay();
          }
        }
      });
    }
  }


  /**
   * Creates the information-block for the given parameter.
   * @param serverVersionString the server version string of the
   * initial client thread.
   * @param sBlock the parent station information block.
   * @param name the full name of the parameter.
   * @param value the value for the parameter.
   * @param bareName the display name for the parameter.
   * @param agentName the name of the agent which sent the value
   * for this parameter; or null if not known.
   * @param sLevel the status-level object for the parameter, or null.
   */
  public ParamInfoBlock(String serverVersionString,StationInfoBlock sBlock,
              String name,String value,String bareName,String agentName,
                                                    StatusLevelTag sLevel)
  {
    this(serverVersionString,sBlock,name,value,bareName,agentName,sLevel,true);
  }


  /**
   * Creates the information-block for the given parameter, with no
   * status level and no history information button.
   * @param serverVersionString the server version string of the
   * initial client thread.
   * @param sBlock the parent station information block.
   * @param name the full name of the parameter.
   * @param value the value for the parameter.
   * @param bareName the display name for the parameter.
   * @param agentName the name of the agent which sent the value
   * for this parameter; or null if not known.
   */
  public ParamInfoBlock(String serverVersionString,StationInfoBlock sBlock,
                     String name,String value,String bareName,String agentName)
  {
    this(serverVersionString,sBlock,name,value,bareName,agentName,null,false);
  }


  /**
   * Creates an empty information-block with no station, client,
   * name or value.
   */
  public ParamInfoBlock()
  {
    serverVersionString = null;
    paramCreatedTimeMS = System.currentTimeMillis();
    paramStationBlockObj = null;
    clientObj = null;
    paramDisplayName = null;
    paramValueStr = null;
    paramNameStr = null;
    paramStatusLevelObj = null;
    // An empty block still gets a detail item, so callers can use getDetailItem without a null
    // check. No listeners are attached to it.
    detailItemObj = new StationDetailItem();
  }


  /**
   * Gets a string describing a station detail item user selection.
   * @param evtObj the ActionEvent object from the user selection.
   * @param valueSepChar the separator character used in the displayed
   * station detail item value.
   * @return A string describing the user selection.
   */
  private static String getActionCmdStr(ActionEvent evtObj,char valueSepChar)
  {      //get action command string:
    String actionCmdStr = evtObj.getActionCommand();
    // The text between the first and last double quotes is preferred. If there are no quotes,
    // indexOf gives -1, so beginIndex is 0 and endIndex is -1.
    int beginIndex = actionCmdStr.indexOf('\"')+1; //beginning of action cmd string
    int endIndex = actionCmdStr.lastIndexOf('\"'); //end of action command string
    if(endIndex < beginIndex)
    {  //beginning/ending index values are not in correct order
      // Fallback: take the text up to the last separator. If the separator is at index 0 and
      // beginIndex is 0, the start moves to 1 so the substring is not empty.
      endIndex = actionCmdStr.lastIndexOf(valueSepChar); //find last sep. char.
      if(endIndex == 0 && beginIndex == 0)
        beginIndex = 1;             //defend against single-char cmd string
      // If no separator is found (or it is at index 0), the rest of the command string is used. A
      // command with no quotes and no separator is returned whole.
      if(endIndex <= 0)
        endIndex = actionCmdStr.length(); //not found; use whole cmd string
    }
    return actionCmdStr.substring(beginIndex,endIndex);      //criteria string
  }


  /**
   * Return the name of the parameter.
   * @return The name of the parameter.
   */
  public String getName()
  {
    return paramNameStr;
  }


  /**
   * Return the display name of the parameter.
   * @return The display name of the parameter.
   */
  public String getDisplayName()
  {
    return paramDisplayName;
  }


  /**
   * Return the value for this parameter.
   * @return The value for this parameter.
   */
  public String getValue()
  {
    return paramValueStr;
  }


  /**
   * Update the value for this parameter.
   * @param value the new value for this parameter.
   * @param sLevel  the new status level for this parameter, or null.
   */
  public void updateParamValue(String value,StatusLevelTag sLevel)
  {
    boolean changeFlag;
    // Only a non-null value that differs from the current one counts as a change. A null value
    // leaves the value, timestamp and changed color untouched, but the status level below is still
    // replaced.
    if((changeFlag=(value!=null && !value.equals(paramValueStr))))
    {      //there is a new value; update detail item display information
      paramValueStr = value;
      paramTimeStamp = System.currentTimeMillis();
      paramChangedFlag = true;
      if(detailItemObj != null)
      {    //detail box for this parameter present
        detailItemObj.updateValueText(value);
        detailItemObj.setValueTextColor(paramChangedColor);
      }
    }
    paramStatusLevelObj = sLevel;     //update saved status level object
    if(detailItemObj != null)
    {      //detail box for this parameter present
      if(sLevel != null)
      {    //status level object not null
        // A performance entry is appended only on a real value change, and old entries are then
        // trimmed relative to the new paramTimeStamp. The flag is checked first so the lock is not
        // taken for parameters without a list.
        if(perfListInUseFlag && changeFlag)
        {       //performance list param and new value; check list:
          synchronized(perfListSyncObj)
          {        //multithread protection
            if(performanceListObj != null)
            {        //performance list is in use by this parameter; add new
              performanceListObj.add(                  //add performance def.
                                          createPerformanceBlock());
              doCheckPerformanceList(paramTimeStamp); //perform maintenance
            }
          }
        }
                           //if new status level not displayed then update eye
        if(!sLevel.equals(detailItemStatusLvlObj))
        {  //new status level is different
                         //update holding variable for last displayed level:
          detailItemStatusLvlObj = sLevel;
                         //show current status level on detail item eye when
                         // big detail windows are shown
          StationSymbolInformation.updateStationDetailItem(
                                                 detailItemObj,sLevel);
        }
      }
      else if(detailItemStatusLvlObj != null)
      {     //we want show 'no-data' eye and it's not been done yet
                         //update holding variable (set to null so that
                         // it doesn't match next level we check):
        detailItemStatusLvlObj = sLevel;
                         //update station detail item symbol:
        detailItemObj.updateSymbol(null,false);
      }
    }
  }


  /**
   * Reset the color of the displayed value after it has been changed.
   */
  public void resetChangedDisplay()
  {
    paramChangedFlag = false;
    if(detailItemObj != null)
      detailItemObj.setValueTextColor(null);
  }


  /**
   * Return the status level for this parameter, or null.
   * @return the status level for this parameter, or null.
   */
  public StatusLevelTag getStatusLevel()
  {
    return paramStatusLevelObj;
  }


  /**
   * Determine if the station detail item is used for numeric values.
   * @return true if the station detail item is used for numeric
   * values; false if not.
   */
  public boolean isDetailItemNumericValue()
  {
    if(detailItemObj != null && detailItemObj.getNumericValueFlag())
      return true;
    return false;
  }


  /**
   * Resizes the value text of the station detail item, if present.
   */
  public void resizeDetailItemValueText()
  {
    if(detailItemObj != null)
      detailItemObj.resizeValueText();
  }


  /**
   * Get the station detail item for this parameter.
   * @return the station detail item for this parameter.
   */
  public StationDetailItem getDetailItem()
  {
    return detailItemObj;
  }


  /**
   * Sets up the help-string for this parameter; if this is not null
   * then a 'help' button will be displayed for this parameter.
   * @param str the help string for this parameter, or null or empty
   * string for no help.
   */
  public void setHelpString(String str)
  {
    paramHelpString = str;                   //save help string
    if(detailItemObj != null)
    {
      // The name-click listener is added at most once. Later calls only replace the help string
      // and the tool tip, and the listener reads paramHelpString when clicked.
      if(!buttonListenerFlag)     //if action listener not set up yet
      {     //set help listener for clicking on field-name for tips:
        detailItemObj.setNameTextActionListener(helpLinkColor,
                                                new ActionListener()
        {          //if parameter displayed for user then show popup panel
          public void actionPerformed(ActionEvent e)
          {          //event from "show param help" button
            showParamHelpMsg();
          }
        });
        buttonListenerFlag = true;            //indicate listener set up
      }
      detailItemObj.setToolTipText(str);      //set mouse over tool tip text
    }
  }


  /**
   * Returns help-string for this parameter.
   * @return The help-string for this parameter.
   */
  public String getHelpString()
  {
    return paramHelpString;
  }


  /**
   * Show help message for this parameter.
   */
  public void showParamHelpMsg()
  {
    if(paramStationBlockObj != null &&
                        paramStationBlockObj.getDetailPanel() != null)
    {
      Client.showHelpMessage(paramStationBlockObj.getDetailPanel(),
                        paramHelpString,paramDisplayName);
    }
    else
    {
      System.err.println(
              "ParamInfoBlock.setHelpString:  Unable to display help string "+
               "for \"" + paramNameStr + "\", station info block or detail "+
                                                         "panel is null");
    }
  }


  /**
   * Show panel for this parameter's information history.
   */
  public void showHistorySelectPanel()
  {
    StationDetailJPanel detailPanel;
    if(paramStationBlockObj != null &&
                        (detailPanel=paramStationBlockObj.getDetailPanel()) != null)
    {        //able to find station detail panel
      detailPanel.showPopupPanel(      //display popup with history info
                         new ParamHistoryJPanel(serverVersionString,this));
    }
  }


  /**
   * Creates a performance-detail block for the given values.
   * @param valueStr the performance-parameter value for the
   * entry.
   * @param timeSecsVal time for entry in seconds since 1-1-1970
   * GMT.
   * @param sLevelObj the parameter status level object for the
   * entry.
   * @return A NameValueTimeBlock object containing the data.
   */
  public NameValueTimeBlock createPerformanceBlock(String valueStr,
                                         long timeSecsVal,StatusLevelTag sLevelObj)
  {
    Integer lvlIntObj;
    String lvlInfoStr;
    if(sLevelObj != null)
    {    //parameter status level object not null
      lvlIntObj = new Integer(sLevelObj.getValue());
      // The "[level]" suffix is left out for performance-detail parameters. HTML "&nbsp;" is used,
      // so the text is meant for HTML rendering.
      lvlInfoStr = (!Client.isPerfDetailParamName(paramNameStr)) ?
               " &nbsp;[" + sLevelObj.getName() + "]" : "";
    }
    else
    {    //parameter status level object is null
      lvlIntObj = Client.NODATA_STATUSLVL_INTOBJ;      //unknown level
      lvlInfoStr = "";              //not show level in text
    }
    NameValueTimeBlock nvtBlockObj = new NameValueTimeBlock(
                                      getDisplayName(),lvlIntObj,timeSecsVal);
    nvtBlockObj.setInformationData("Value:  " + valueStr,lvlInfoStr);
    return nvtBlockObj;
  }


  /**
   * Creates a performance-detail block for the current values for
   * this parameter.
   * @return A NameValueTimeBlock object containing the data.
   */
  public NameValueTimeBlock createPerformanceBlock()
  {
    long pTimeMSVal;
    // When the value has never changed (timestamp 0), the creation time is used instead.
    // Milliseconds are converted to the seconds the block expects.
    if((pTimeMSVal=paramTimeStamp) <= 0)
      pTimeMSVal = paramCreatedTimeMS;
    return createPerformanceBlock(paramValueStr,pTimeMSVal/1000,
                                                    paramStatusLevelObj);
  }


  /**
   * Sets the performance-data list for this parameter.  This data
   * should be updated in place, and the original list object
   * retained (to prevent synchronization errors), or setPerformanceListObj()
   * should be called to set a new list object containing the updates.
   * @param listObj the vector list object to set, or null to clear
   * the performance-data list functions.
   * @see #getPerformanceListObj()
   * @see #prependPerformanceListEntries(List)
   */
  public void setPerformanceListObj(List listObj)
  {
    synchronized(perfListSyncObj)
    {     //multithread protection
      performanceListObj = listObj;     //set new object
      perfListInUseFlag = (listObj != null);
    }
  }


  /**
   * Gets the performance-data list for this parameter.
   * @return The performance-data vector list object, or null.
   * @see #setPerformanceListObj(List)
   */
  public List getPerformanceListObj()
  {
    synchronized(perfListSyncObj)
    {     //multithread protection
      return performanceListObj;
    }
  }


  /**
   * Prepends the specified list of performance data entries to this
   * parameter's performance-data list.  Before insertion, any entries
   * in this parameter's performance-data list that have the same
   * time stamp as the last entry in the list to be inserted, or are
   * prior to it, will be removed.  The first remaining entry is also
   * removed if its information data matches that of the last entry
   * in the list to be inserted.
   * @param entriesList the performance data entries to be inserted.
   */
  public void prependPerformanceListEntries(List entriesList)
  {
    int entriesListSize;
    Object obj;
    // Only the last entry to be inserted is type-checked; its timestamp decides what is trimmed
    // from the current list.
    if(entriesList != null && (entriesListSize=entriesList.size()) > 0 &&
                (obj=entriesList.get(entriesListSize-1)) instanceof NameValueTimeBlock)
    {    //list to be inserted not null, not empty and last entry is good
      final NameValueTimeBlock lastGivenBlockObj = (NameValueTimeBlock)obj;
      final long lastTimestampVal = lastGivenBlockObj.timestamp;
      synchronized(perfListSyncObj)
      {  //make sure performance-data list isn't modified elsewhere
        if(performanceListObj != null)
        {     //performance-data list exists; remove duplicate entries at
              // beginning and ending times:
          while(performanceListObj.size() > 0 &&
                  (obj=performanceListObj.get(0)) instanceof NameValueTimeBlock)
          {   //remove all entries that are older than last inserted time:
            // Entries at or before the last inserted time are dropped, so the new entries replace
            // that range. Removal stops at the first non-NameValueTimeBlock entry.
            if(((NameValueTimeBlock)obj).timestamp <= lastTimestampVal)
              performanceListObj.remove(0);
            else
            {   //have entry for next time, if a duplicate then remove it:
              // Only the first newer entry is compared; if its information matches the last
              // inserted one, it is dropped as a repeat of the same reading.
              if(lastGivenBlockObj.isInfoDataSame((NameValueTimeBlock)obj))
                performanceListObj.remove(0);        //older duplicate; remove
              break;       //quit checking
            }
          }
          // If the list is null, the entries are dropped; nothing is stored.
          performanceListObj.addAll(0,entriesList);  //prepend list to perf-list
        }
      }
    }
  }


  /**
   * Check the performance-data list for this parameter by removing
   * entries with an age that is greater than that specified for the
   * associated client.
   * @param currentTimeMillis the parameter current-timestamp value for
   * the performance-data list (in milliseconds).
   * @see #setPerformanceListObj(List)
   * @see #getPerformanceListObj()
   * @see #prependPerformanceListEntries(List)
   */
  public void checkPerformanceList(long currentTimeMillis)
  {
    if(perfListInUseFlag)
    {    //this parameter uses the performance-data list
      synchronized(perfListSyncObj)
      {  //make sure performance-data list isn't modified elsewhere
        if(performanceListObj != null)
        {     //performance-data list exists; check it
          doCheckPerformanceList(currentTimeMillis);
        }
      }
    }
  }


  /**
   * Check the performance-data list for this parameter by removing
   * entries with an age that is greater than that specified for the
   * associated client.  This function is expects to be called when
   * 'perfListSyncObj' is synchronized and 'performanceListObj' is
   * not null.
   * @param currentTimeMillis the parameter timestamp value for
   * the performance-data list (in milliseconds).
   */
  private void doCheckPerformanceList(long currentTimeMillis)
  {
    if(clientObj != null && performanceListObj.size() > 0)
    {    //associated client object available and vector list is not empty
       //set up "minimum" if age was given for performance values
       // (8.64E07 milliseconds per day):
      long maxAgePerfValuesMs = (long)
                              (clientObj.getMaxAgeDetailPerfValuesDays()*
                                                       8.64E07);
                     //timestamp of earliest possible values (0=no limit):
      long minTimestamp =
             (maxAgePerfValuesMs > 0) ?                     //if limiting age
                    ValueTimeBlock.getTimestamp(             //calculate time
                               currentTimeMillis-maxAgePerfValuesMs) : 0L;
      // Assumes the list holds ValueTimeBlock objects sorted by rising timestamp; any other
      // element type throws ClassCastException.
      ValueTimeBlock vtb = (ValueTimeBlock)performanceListObj.get(0);
      if(vtb.timestamp < minTimestamp)
      {  //earliest performance list entry is too old
        // Entries that are too old are removed, but the last too-old entry before the first
        // in-range one is kept. Its timestamp is clamped to minTimestamp so the plotted line still
        // begins at the age limit. A single too-old entry is kept and clamped the same way.
        do
        {    //check if at least 2 values in list
          if(performanceListObj.size() < 2)
            break;      //exit to update timestamp in remaining value block
          ValueTimeBlock nextVtb = (ValueTimeBlock)performanceListObj.get(1);
                    //get time stamp for second entry; see if it is too old:
          if(nextVtb.timestamp < minTimestamp)
          {  //second entry is also too old
            performanceListObj.remove(0);  //remove old first entry
            vtb = nextVtb;                 //reference second entry
          }
          else
            break;
        }      //loop back to update timestamp for remaining value block
        while(true);
        vtb.timestamp = minTimestamp;  //set timestamp to minimum allowed
      }
    }
  }


  /**
   * Returns a flag indicating if this object is equal to the given object.
   * A ParamInfoBlock object matches a given object if it is a
   * ParamInfoBlock and it's name matches the other object's name.
   * @param obj the object to be tested for equality.
   * @return true if this object is equal to the given object;
   * false if not.
   */
  public boolean equals(Object obj)
  {
    if(obj instanceof ParamInfoBlock)
    {
      // Names are compared ignoring case, to match compareTo. hashCode is not overridden, so equal
      // blocks may hash differently in hash-based collections.
      return (paramNameStr != null) ?
              paramNameStr.equalsIgnoreCase(((ParamInfoBlock)obj).getName()) :
              (((ParamInfoBlock)obj).getName() == null);
    }
    return false;       //this is not a ParamInfoBlock
  }


  /**
   * Compares this object with the specified Object for order.  A
   * ParamInfoBlock object has natural ordering based on the
   * case-insensitive ordering of its name.
   * @param obj the object to be compared.
   * @return A negative integer, zero, or a positive integer as this
   * object is less than, equal to, or greater than the specified object.
   */
  public int compareTo(Object obj)
  {
    if(paramNameStr != null)
    {
      String str;
      // A null name sorts after any non-null name, and two null names compare equal. Passing a
      // non-ParamInfoBlock throws ClassCastException.
      return ((str=((ParamInfoBlock)obj).getName())!=null) ?
             paramNameStr.toLowerCase().compareTo(str.toLowerCase()) : -1;
    }
    return (((ParamInfoBlock)obj).getName() == null) ? 0 : 1;
  }


  /**
   * Return the time parameter was created (in milliseconds).
   * @return The time parameter was created (in milliseconds).
   */
  public long getParamCreatedTimeMS()
  {
    return paramCreatedTimeMS;
  }


  /**
   * Return the timestamp for this parameter.
   * @return The timestamp for this parameter (in milliseconds),
   * or 0 if no changes have occurred.
   */
  public long getTimeStamp()
  {
    return paramTimeStamp;
  }


  /**
   * Return a flag indicating if this parameter has changed since last reset.
   * @return true if this parameter has changed since last reset, false if not.
   */
  public boolean getChangedFlag()
  {
    return paramChangedFlag;
  }


  /**
   * Return the parent station information block for this parameter,
   * or null.
   * @return the parent station information block for this parameter,
   * or null.
   */
  public StationInfoBlock getStationInfoBlock()
  {
    return paramStationBlockObj;
  }


  /**
   * Returns a string describing the object.
   * @return A string describing the object.
   */
  public String toString()
  {
    return paramNameStr;
  }


  /**
   * Returns a string describing the object and the attribute settings.
   * @return A string describing the object and the attribute settings.
   */
  public String getDisplayString()
  {
    String str = "{" + paramNameStr + " = " + paramValueStr;
    if(paramStatusLevelObj != null)
      str += "; " + paramStatusLevelObj.toString();
    str += "}";
    return str;
  }


  /**
   * Class AgentIconActionListener is a listener for a "show agent info"
   * action (from an agent icon on the station detail panel).  When the
   * action occurs an AgentInfoJPanel object is displayed showing
   * information for the specified agent name.
   */
  public static class AgentIconActionListener implements ActionListener
  {
          /** Station detail panel object that contains this button. */
    private final StationDetailJPanel detailPanel;
                     /** Name of agent for action listener. */
    public final String agentName;
           /** Color to use to identify agent (mapped to an icon). */
    public final Color agentColor;

    /**
     * Creates an action listener object for the "show agent info" action.
     * @param detailPanel the StationDetailJPanel object that contains the
     * agent icon button.
     * @param agentName name of agent for action listener.
     * @param agentColor color to use to identify agent (mapped to an icon).
     */
    public AgentIconActionListener(StationDetailJPanel detailPanel,
                                      String agentName,Color agentColor)
    {
      this.detailPanel = detailPanel;
      this.agentName = agentName;
      this.agentColor = agentColor;
    }

    /**
     * Listener action.  An AgentInfoJPanel object is displayed showing
     * information for the specified agent name.
     * @param evtObj the event object.
     */
    public void actionPerformed(ActionEvent evtObj)
    {       //event from an agent icon button; try to display agent info
      Client clientObj;
      // The client is found again through the panel when clicked, rather than held by the
      // listener; the click does nothing if any link in that chain is null.
      if(detailPanel != null && detailPanel.getStationInfoBlock() != null &&
          (clientObj=detailPanel.getStationInfoBlock().getClientObj()) != null)
      {      //station detail panel and appropriate objects OK
        detailPanel.showPopupPanel(new AgentInfoJPanel(agentName,clientObj));
      }
    }
  }

}
