package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.common.GUIServicesDefines;
import com.fendalia.trinetwatch.params.AgentInfo;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.station.GroupTable;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.trinetwatch.station.StationInfoParser;
import com.fendalia.trinetwatch.station.StationTable;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CosEventComm.PushSupplier;
import org.omg.CosEventComm._PushConsumerImplBase;

class CA2S_dp_impl extends _PushConsumerImplBase
{
  private static String timeStampParamName="";
  private final static long maxTimeDiff=900000L;  // 15 Minutes in msecs;
  private final Server serverObj;
  private final StationTable stationsTable;
  private final GroupTable networksTable;
  private final GroupTable agentsTable;
  private final boolean noDynStationsFlag;

  CA2S_dp_impl(Server serverObj, PushSupplier supplier)
  {
    this.serverObj=serverObj;
    stationsTable=serverObj.getStationsTable();
    networksTable=serverObj.getNetworksTable();
    GroupTable tableObj;
    agentsTable=((tableObj=serverObj.getAgentsTable())!=null) ?
                                               tableObj : (new GroupTable());
    noDynStationsFlag=serverObj.getNoDynStationsFlag();
  }

  public void disconnect_push_consumer()
  {
  }

  public static String getTimeStampParamName() {
      return timeStampParamName;
  }

  /**
   * Parses one event-channel message and applies it. "ID_MSG:agent:name=value;..." registers or
   * updates an agent. "DP_MSG:agent:station:count:name=value;..." updates dynamic parameters on a
   * station, creating the station if allowed. Malformed messages are logged and dropped; they
   * never throw out of this method.
   */
  public void push(Any any)
  {
    if(serverObj.getServerTerminatingFlag())
      return;   //if server is shutting down
    String s = null;
    try
    {
      s = any.extract_string();
    }
    catch(MARSHAL marshal)
    {
      LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+
             "Unable to unmarshal dynamic parameter event channel message.");
    }
    long timeVal=System.currentTimeMillis();
    final int sLength;

      
    // Seven is the length of the "DP_MSG:" and "ID_MSG:" prefixes, so anything shorter cannot
    // carry a valid message.
    if(s == null || (sLength=s.length()) < Server.minEanDpMsgLength)
    {
      LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+
                          "No string or bad message on dynamic parameter event channel.");
      return;
    }
    final boolean dpMsgFlag;
    if(!(dpMsgFlag=s.startsWith("DP_MSG:")) && !s.startsWith("ID_MSG:"))
    {
      // Terminate messages share this channel and are dropped without a warning.
      if(s.startsWith("TERMINATE_ALL") || s.startsWith("TERMINATE_SERVER"))    
        return;    //ignore known terminate messages

      LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+                
                                           "Bad message on dynamic parameter event channel.");
      LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
             "Does not begin correctly.  The bad message is:  '"+s+"'");
      return;
    }


    //get the agent name
    int sIndex1, sIndex2;
    // If there is no second ':', the agent name runs to the end of the string and sIndex2 equals
    // sLength. For an ID message this leaves the parameter loop with nothing to read.
    if((sIndex1=s.indexOf(':')) <= 0 ||
                           (sIndex2=UtilFns.findCharPos(s,':',(sIndex1+1))) <= 0)
      sIndex2=sLength;
    final String agentName=UtilFns.removeQuoteChars(s.substring(sIndex1+1,
                                                      sIndex2),true);
    AgentInfo agentObj=null;
    StationTable sTableObj;
    // Only entries that are AgentInfo objects count as known agents. Any other table entry is
    // treated as an unknown agent.
    if((sTableObj=agentsTable.get(agentName)) instanceof AgentInfo)
      agentObj=(AgentInfo)sTableObj;

    if(!dpMsgFlag)    //check if ID message
    {     //OK to handle standard ID message
      final boolean newAgentFlag;
      final boolean firstIDFlag;
      if(agentObj != null)
      {    //if agent not new then modify agent entry
        newAgentFlag=false;
        // A first-ID time of zero or less means this agent entry exists but has not yet received
        // an ID message.
        if(agentObj.getFirstIDMsgTime() <= 0)    //if first ID message then
        {   //clear all static parameters in case new ones are to be loaded
          firstIDFlag=true;
          // Static properties are set aside so that the parameters parsed below replace them. They
          // are put back after parsing, before the ID time is recorded.
          agentObj.saveClearStaticProps();
        }
        else    //not first ID message
          firstIDFlag=false;
      }
      else
      {    //agent is new, so create a new agent info object
        agentObj=new AgentInfo(agentName);
        newAgentFlag=firstIDFlag=true;
      }

      while(true)    //put all params into the agent info object
      {
        // sIndex2 points at the last separator read, so the pre-increment steps past it to the
        // next name. For example, in "ID_MSG:a:x=1", sIndex2 starts at the second ':' and the name
        // starts at 'x'.
        if(++sIndex2 >= sLength)        //parse out parameter
          break;
        sIndex1=sIndex2;
        if((sIndex2=UtilFns.findCharPos(s,'=',sIndex1)) < 0)
        {
          LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+
                                               "Error in agent-ID message");
          LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                        "Equals sign not found; the message is:  '"+s+"'");
          return;
        }
        //get name part of name/value pair
        final String nameStr=UtilFns.removeQuoteChars(s.substring(sIndex1,
                                                            sIndex2),true).trim();
        //get value part of name/value pair
        sIndex1=sIndex2+1;
        // The last pair has no trailing ';', so its value runs to the end of the string.
        if((sIndex2=UtilFns.findCharPos(s,';',sIndex1)) < 0)
          sIndex2=sLength;
        // Empty values are skipped, so "x=;" leaves property x unchanged.
        if(sIndex1 < sIndex2)
        {
          agentObj.setProperty(nameStr,UtilFns.removeQuoteChars(s.substring(
                                              sIndex1,sIndex2),true).trim());
        }
      }        //all parameters are in the agent info object
      if(firstIDFlag)    //build agent long name
      {
        agentObj.buildLongName();
        LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                                "New agent:  "+agentObj.getDisplayString());
      }
      // A new agent is added only after all of its parameters have been parsed. If the message is
      // malformed, the earlier return leaves the table untouched.
      if(newAgentFlag)    //if agent is new then add object to table
        agentsTable.add(agentName,agentObj);
      //in case static props were cleared during first ID message:
      else if(firstIDFlag)
        agentObj.restoreSavedStaticProps();
      agentObj.setIDMsgTime(timeVal);     //set the ID message time
      return;
    }

    //get the station name
    sIndex1=sIndex2+1;
    if((sIndex2=UtilFns.findCharPos(s,':',sIndex1)) < 0) {
      LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+
                                           "Bad message on dynamic parameter event channel.");
      LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                   "No third ':'.  The bad message is:  '"+s+"'");
      return;
    }
    String stationName=s.substring(sIndex1,sIndex2);

    if(sIndex2 + 1 >= sLength) {
      LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+
                                           "Bad message on dynamic parameter event channel.  ");
      LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                         "Nothing after station name field.  The bad message is:  '"+s+"'");
      return;
    }


    //get the parameter number
    sIndex1=sIndex2+1;
    if((sIndex2=UtilFns.findCharPos(s,':',sIndex1)) < 0) {
      LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+
                                           "Bad message on dynamic parameter event channel.  ");
      LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                   "Number of parameters field is not correctly terminated.  The bad message is:  '"+s+"'");
      return;
    }
    final String paramNumS = s.substring(sIndex1,sIndex2);
    int paramNum=0;
    boolean setDPMsgTimeFlag=false;
    try
    {
      paramNum=Integer.parseInt(paramNumS);
    }
    catch(NumberFormatException e)
    {
      LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+
                                           "Bad number format in dynamic parameter event channel message.");
      return;
    }
    // Until an ID message has arrived from this agent, its DP messages are ignored. The one
    // exception is a message with at most one parameter that begins ":UsageLevel=". That message
    // is applied without any agent, so it sets no agent time and adds no station to the agent.
    if(agentObj == null ||
                          agentObj.getFirstIDMsgTime() <= 0)    //if ID msg not received
    {   //only allow a single remote "UsageLevel" DP setting
      if(!(paramNum > 1 || !s.substring(sIndex2).startsWith(
                                        ":UsageLevel=")))
        agentObj=null;    //clear agent object for DP usage (no agent ID provided)
      else
      {
        LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                                             "Ignoring DP_MSG for station \""+stationName+
          "\" because ID_MSG from agent \""+agentName+"\" not yet received");
        return;
      }
    }
    else if(timeStampParamName.length() == 0)
    {   //don't look for valid field data timestamp in message
      //set DP message time to current time
      setDPMsgTimeFlag=true;
      agentObj.setDPMsgTime(timeVal);
    }

    boolean newStationFlag=false;
    Station stationObj;
    if((stationObj=stationsTable.get(stationName)) == null)
    {    //station is not in table
      if(noDynStationsFlag)    //if dynamic stations not allowed then
      {      //ignore DP message for unknown station
        LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                                             "Ignoring DP_MSG for unknown station \""+stationName+
                                                                                   "\" (noDynStationsFlag==true)");
        return;
      }
      try {
      //create new station object and add to table
      if(!stationsTable.add(stationObj=new Station(stationName,
                   serverObj.getDefaultUsageLevel(),serverObj.getDefRuleSetObj())))
      {
        LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+
                                          "Error adding new station ("+stationName+
                                                                          ") to station table");
        return;
      }
      stationObj.setDynamicCreatedFlag();      //mark as dynamically created
      newStationFlag=true;
      int len;
      // A name such as "XX-STA" puts the station into network group "XX". A '-' at index zero does
      // not count as a network tag.
      if((len=stationName.indexOf('-')) > 0)    //if network tag found then
                                                             //add station to network group
        networksTable.add(stationObj,stationName.substring(0,len));
      LogFile.getGlobalLogObj().info("CA2S_dp_impl.push:  "+
                                        "New dynamically-created station ("+stationName+
                                                                        ") added to station table");
      }
      catch (Exception e) {
          e.printStackTrace();
          LogFile.getGlobalLogObj().warning("problem with the creation of a dynamic station");
          LogFile.getGlobalLogObj().warning(UtilFns.getStackTraceString(e));
          LogFile.getGlobalLogObj().warning("continuing anyway");
      }
    }
    try {
    // Stations are linked to an agent only once, no matter how many messages name them.
    if(agentObj != null && !agentObj.containsStationName(stationName))
      agentObj.addStation(stationObj);

    long pTimeStampSecs = 0L;
    // Each pass reads one "name=value" pair. A count of zero, or a message with fewer pairs than
    // its count, ends the loop at the first check.
    for(int i=0; i<paramNum; i++)
    {
      if(sIndex2 < 0 || sIndex2 + 1 >= sLength) {
        if (paramNum == 0) {
            LogFile.getGlobalLogObj().info("CA2S_dp_impl.push:  "+
                                               "No dynamic parameters included in this message.  It ends with a ':'.");
            LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                                                     "The message is:  '"+s+"'");
        } else {
            LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+
                  "The number of parameters indicated in the message is not the correct number of parameters in the message.  The message ends in a ';'.");
            LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                                                     "The message is:  '"+s+"'");
        }
        // Setting sIndex2 to 0 stops the later extra-data check from reporting on a message that
        // has already been rejected.
        sIndex2 = 0;
        break;
      }


      sIndex1=sIndex2+1;
      // A negative sIndex2 means this pair runs to the end of the string.
      sIndex2=UtilFns.findCharPos(s,';',sIndex1);

      String entireP = null;
      if (sIndex2 < 0) {
          entireP = s.substring(sIndex1);
      } else {
          entireP = s.substring(sIndex1, sIndex2);
      }

      final int pIndex=UtilFns.findCharPos(entireP,'=');

      if(pIndex < 0) {
          LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+
                                               "Equals-sign ('=') not found in message.");
          LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                               "The message is:  '"+s+"'");
          sIndex2 = 0;
          break;
      }
      final String pName = UtilFns.removeQuoteChars(entireP.substring(0,pIndex),true);
      String pData = UtilFns.removeQuoteChars(entireP.substring(pIndex+1),true);

      //check for a timestamp "signal."
      //A DP record will have a particular DP name be considered
      //the "special DP" that is actually the DP timestamp.
      //If this is the case, then we set the time of the DP message
      //to the timestamp value of the DP field.
      if(timeStampParamName.length() != 0 && pName.equals(timeStampParamName))
      {
        LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                                           "current time: "+timeVal);
        try {
            // The timestamp is in seconds, while timeVal is in milliseconds. For example, with
            // timeVal=1,000,000,000,000, any value above 1,000,000,900 seconds lies more than 15
            // minutes ahead and is rejected. A value that cannot be parsed, or one that is zero or
            // negative, falls back to the receive time through the check after the loop.
            pTimeStampSecs = Long.parseLong(pData);

            // timestamps too far in the future are invalid
            if((pTimeStampSecs*1000L) > timeVal + maxTimeDiff) {
                pTimeStampSecs = 0;
            }
        } catch (Exception e) {
        }
        if(pTimeStampSecs <= 0) {
            LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+                          //time format error
                                                 "Invalid timestamp ("+pName+"="+pData+")");
            //leave field update time as current time
        }
        else
        {    //timestamp DP value is OK
          setDPMsgTimeFlag=true;
          agentObj.setDPMsgTime(pTimeStampSecs*1000L);    //set DP message time
          LogFile.getGlobalLogObj().debug2("CA2S_dp_impl.push:  "+
                              "Updated timestamp ("+pName+"="+pData+")");
        }
      }
      else
      {      //normal DP update
        // check for question mark

        if(pData.equals("?")) {
          // "?" is stored as null, meaning the value is unknown or cleared.
          pData = null;
        }

        if(pName.equals("UsageLevel")) {
          if(pData == null) {
            stationObj.setUsageLevel(serverObj, null);
          }
          else {
            int lev = 0;
            // An unparsable level falls back to 0 and is still looked up in the usage-level table.
            try { lev = Integer.parseInt(pData); }
            catch (NumberFormatException e) {
                LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                   "Could not parse level out of usage level data string."); }

            final UsageLevelTag uLev = serverObj.getUsageLevelTable().get(lev);
            stationObj.setUsageLevel(serverObj, uLev );
          }
        }

        // if agent locations are not used then ignore
        // locations coming from agents
        else if (!serverObj.getUseAgentLocationsFlag() && (
                   pName.endsWith(GUIServicesDefines.STATION_LATITUDE_TEXT) ||
                   pName.endsWith(GUIServicesDefines.STATION_LONGITUDE_TEXT))) {
          LogFile.getGlobalLogObj().info("CA2S_dp_impl.push(): Ignoring agent location ("+
                                             pName+"="+pData+")");
        }
        else {
          if(pName.startsWith("stationInfo.")) {    //update is for Station Info parameter
            final String infoName = pName.substring(GUIServicesDefines.STATION_INFO_STR_LEN);
            LogFile.getGlobalLogObj().info(
                "CA2S_dp_impl.push():  "+
                "Update station info parameter.  name: "+infoName+", data: "+pData);
            final StationInfoParser sInfoParser = serverObj.getStationInfoParser();
            if (sInfoParser == null) {
                LogFile.getGlobalLogObj().warning(
                "CA2S_dp_impl.push():  "+
                "Station information parser is not available.  name: "+infoName+", data: "+pData);
            } else {
                // The table update runs only if parsing returned a result. The generic
                // dynamic-parameter update below runs in both cases.
                if(sInfoParser.parseStationInfo(stationObj,infoName,pData,true,
                                LogFile.getGlobalLogObj()) == null) {
                    LogFile.getGlobalLogObj().warning(
                    "CA2S_dp_impl.push():  "+
                    "Unable to update station information.  name: "+infoName+", data: "+pData);
                } else if(!sInfoParser.updateTables(stationObj,LogFile.getGlobalLogObj())) {
                    LogFile.getGlobalLogObj().warning(
                    "CA2S_dp_impl.push():  "+
                    "Unable to update tables.  name: "+infoName+", data: "+pData);
                }
            }
          }

          // pTimeStampSecs stays 0 until the timestamp parameter has been seen. Parameters listed
          // before it in the message therefore receive 0.
          if(!stationObj.updateDynamicParam(serverObj,pName,pData,pTimeStampSecs,agentObj))
          {
            LogFile.getGlobalLogObj().warning(
                    "CA2S_dp_impl.push():  "+
                    "Unable to update dynamic parameter.  name: "+pName+", data: "+pData);
          }
        }
      }

    }
    }        //end of "try" for parameter updates
    catch (Exception e) {
      e.printStackTrace();
      LogFile.getGlobalLogObj().warning("problem with the creation of a dynamic station");
      LogFile.getGlobalLogObj().warning(UtilFns.getStackTraceString(e));
      LogFile.getGlobalLogObj().warning("continuing anyway");
    }
    // This covers messages whose timestamp was missing or invalid, so the agent DP time is always
    // set when an agent is present.
    if(agentObj != null && !setDPMsgTimeFlag)
    {
       setDPMsgTimeFlag=true;
       agentObj.setDPMsgTime(timeVal);    //set DP msg time to current time
       LogFile.getGlobalLogObj().debug2("CA2S_dp_impl.push:  "+
                           "Updated timestamp with current time ("+
         timeStampParamName+" value not found");
    }

    // sIndex2 is positive only if the last pair ended in a ';'. Any characters after that
    // separator are more than the count allowed.
    if(sIndex2 > 0 && ++sIndex2 < sLength) {
        LogFile.getGlobalLogObj().warning("CA2S_dp_impl.push:  "+
                                             "Extra data after last expected parameter.");
        LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                               "The message is:  '"+s+"'");
    }
    try {
    //finished adding dynamic parameter data to station
    if(newStationFlag)
    {     //first DP message for station, so get static params
      LogFile.getGlobalLogObj().debug(
                                    "CA2S_dp_impl.push:  "+
            "Requesting static parameters for station "+stationName);
      if(!serverObj.requestStationSPs(stationName))      // send CORBA message
        LogFile.getGlobalLogObj().debug("CA2S_dp_impl.push:  "+
                                  "Error requesting static parameters for station "+stationName);
    }
    }    //end of "try" block for static parameter request
    catch (Exception e) {
      e.printStackTrace();
      LogFile.getGlobalLogObj().warning("problem with requesting Static Parameters for Station " + stationName);
      LogFile.getGlobalLogObj().warning(UtilFns.getStackTraceString(e));
      LogFile.getGlobalLogObj().warning("continuing anyway");
    }
    return;

  }        //end of "push()" method

  /**
   * Setting this to an empty string turns off timestamp-parameter handling. The value is static
   * and shared by all consumers.
   */
  public static void setTimeStampParamName(String s) {
      timeStampParamName = s;
  }
}
