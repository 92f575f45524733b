/*
 * Receives static-parameter messages that control agents push over a CORBA event channel, and
 * applies them to the server's station records. Each push unwraps a string of the form
 * SP_MSG:agent:station:count: followed by name=value pairs separated by ';'. It checks the fields
 * in order, and at the first structural error it logs and drops the message. Unknown stations are
 * created on the fly unless the server forbids it, and the sending agent's static-parameter time
 * is refreshed. Each new parameter is then stored on the station, except ruleSet, which picks a
 * rule set from the server's table once all pairs are read. The station, network and agent tables
 * are taken from the server at construction; the completed table is passed in and gets each
 * station whose message was fully parsed.
 */
package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.common.GUIServicesDefines;
import com.fendalia.trinetwatch.params.AgentInfo;
import com.fendalia.trinetwatch.params.StaticParameter;
import com.fendalia.trinetwatch.ruleset.RuleSet;
import com.fendalia.trinetwatch.ruleset.RuleSetTable;
import com.fendalia.trinetwatch.station.GroupTable;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.trinetwatch.station.StationTable;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.util.Hashtable;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CosEventComm.PushSupplier;
import org.omg.CosEventComm._PushConsumerImplBase;

/**
 * Class CA2S_sp_impl
 * (StaticParm) Push Consumer implementation that obtains static parameter
 * messages from a control agent.
 */

class CA2S_sp_impl extends _PushConsumerImplBase
{
  /**
   * Server object reference
   */
  private final Server serverObj;

  /**
   * Table of stations
   */
  private final StationTable stationsTable;

  /**
   * Table to add station names to when a sp message is processed for
   * the station.
   */
  private final Hashtable completedStaticParams;

  /**
   * Table of network group names
   */
  private final GroupTable networksTable;

  /**
   * Table of agents and their status
   */
  private final GroupTable agentsTable;

  /**
   * Flag true if no new (dynamic) stations are to be added.
   */
  private final boolean noDynStationsFlag;

  /**
   * Create the CA2S_sp_impl object.
   * @param serverObj Server object reference.
   * @param supplier object reference for this CA2S_sp_impl to register with.
   * @param compStatParams stations to add to is the message is processed with a
   * station as the target.
   */

  public CA2S_sp_impl (Server serverObj,PushSupplier supplier,
                       Hashtable compStatParams)
  {
    super ();

    this.serverObj = serverObj;
    stationsTable = serverObj.getStationsTable();
    networksTable = serverObj.getNetworksTable();
    completedStaticParams = compStatParams;

    GroupTable tableObj;   //only used once
    // When the server has no agents table, a private empty GroupTable is used instead, so agent
    // records made here then stay local to this consumer.
    agentsTable = (((tableObj=serverObj.getAgentsTable())!=null) ?
                                                          tableObj :
                                                          new GroupTable());
    // The flag is copied once into a final field, so a later change on the server is not seen by
    // this consumer.
    noDynStationsFlag = serverObj.getNoDynStationsFlag();
  }

  /**
   * Event to drop the connection to event channel.
   */

  public void disconnect_push_consumer()
  {
  }

  /**
   * When this consumer receives an event, the run-time will call this method.
   * @param any the event agument to be handled
   */

  public void push(Any any)
  {
    // Events that arrive while the server is shutting down are dropped without any parsing.
    if (serverObj.getServerTerminatingFlag())
      return;
                    //process the event:
    try
    {    
       String s = any.extract_string();
       // The receipt time is taken before parsing and later stored as the agent's static-parameter
       // time.
       long timeVal = System.currentTimeMillis();
       int sLength;
       // Strings shorter than Server.minEanSpMsgLength are rejected before any index arithmetic on
       // them.
       if (s == null || (sLength=s.length()) < Server.minEanSpMsgLength)
       {
         LogFile.getGlobalLogObj().warning(
                      "CA2S_sp_impl.push:  No string or bad message on " +
                      "static parameter event channel.");
        return;
       }

       // The prefix is 7 characters long, so the agent name begins at position 7, the start used
       // by the next search.
       if (!s.startsWith("SP_MSG:"))
       {
            // Termination messages may also appear on this
            // event channel; ignore them.
         if (s.startsWith("TERMINATE_ALL") || s.startsWith("TERMINATE_SERVER"))
          return;

         LogFile.getGlobalLogObj().warning(
                       "CA2S_sp_impl.push:  Bad message on static parameter " +
                       "event channel.  It does not begin with a vaild " +
                       "message indicator.");
         LogFile.getGlobalLogObj().debug(
                       "CA2S_sp_impl.push:  The message is:  '" +
                       s.toString() + "'");
         return;
       }

       int sIndex1,sIndex2,len;
       // A negative result means the separator was not found; the agent field runs from position 7
       // up to this colon.
       sIndex1 = UtilFns.findCharPos(s,':',7);
       if (sIndex1 < 0)
       {
         LogFile.getGlobalLogObj().warning(
                  "CA2S_sp_impl.push:  The message received is not well formed.");
         LogFile.getGlobalLogObj().debug(
                  "CA2S_sp_impl.push:  There is no 2nd ':'.  The bad message" +
                  " is:  '" + s + "'");
         return;
       }

       sIndex2 = UtilFns.findCharPos(s,':',(sIndex1+1));
       if (sIndex2 < 0)
       {
         LogFile.getGlobalLogObj().warning(
                  "CA2S_sp_impl.push:  The message received is not well formed.");
         LogFile.getGlobalLogObj().debug(
                  "CA2S_sp_impl.push:  There is no 3rd ':'.  The bad message" +
                  " is:  '" + s + "'");
         return;
       }
                    //get the agent name:
       String agentName = UtilFns.removeQuoteChars(s.substring(7,sIndex1),true);

                    //get the station name:
       String stationName = s.substring((sIndex1 + 1),sIndex2);

       if (sIndex2+1 > sLength)
       {
         LogFile.getGlobalLogObj().warning(
                  "CA2S_sp_impl.push:  The message received is not well formed.");
         LogFile.getGlobalLogObj().debug(
                  "CA2S_sp_impl.push:  After 3rd ':' there is nothing else." +
                  "  The bad message is:  '" + s + "'");
         return;
       }

       // The count field starts just past the third colon. The fourth colon ends it and is also
       // the position from which the first pair is sought.
       sIndex1 = sIndex2 + 1;
       sIndex2 = UtilFns.findCharPos(s,':',sIndex1);
       if (sIndex2 < 0)
       {
         LogFile.getGlobalLogObj().warning(
                  "CA2S_sp_impl.push:  The message received is not well formed.");
         LogFile.getGlobalLogObj().debug(
                  "CA2S_sp_impl.push:  There is no 4th ':'.  The bad message" +
                  " is:  '" + s + "'");
         return;
       }

                    //get number of parameters sent:
       String paramNumS = s.substring(sIndex1,sIndex2);
       int paramNum = 0;
       try
       {
         // A count of zero or below skips the pair loop entirely; the station is still created and
         // marked complete.
         paramNum = Integer.parseInt(paramNumS);
       }
       catch (NumberFormatException nfe)
       {
         LogFile.getGlobalLogObj().warning(
                           "CA2S_sp_impl.push:  Bad number format in static " +
                           "parameter event channel message. " + paramNumS);
         return;
       }

       Station stationObj;      //process the parameters:

       // A station missing from the table is either ignored, when dynamic creation is disabled, or
       // built with the server's default usage level and default rule set.
       if ((stationObj=stationsTable.get(stationName))==null)
       {
         if(noDynStationsFlag)
         {  //no dyn-created stations allowed; log msg, return
           LogFile.getGlobalLogObj().debug(
                "CA2S_sp_impl.push:  Ignoring SP_MSG for unknown station \"" +
                stationName + "\" (noDynStationsFlag==true)");
           return;
         }

         stationObj = new Station(stationName,serverObj.getDefaultUsageLevel(),
                                  serverObj.getDefRuleSetObj());
         // If the add fails, the message is dropped before any parameter is applied.
         if (!stationsTable.add(stationObj))
         {
           LogFile.getGlobalLogObj().warning(
                "CA2S_sp_impl.push:  Error adding new station (" +
                stationName + ") to station table");
           return;
         }
         // This flag later decides whether longName and helpString set station fields or are
         // stored as ordinary parameters.
         stationObj.setDynamicCreatedFlag();

         // Add station to network:
         if ( (len=stationName.indexOf('-')) > 0 )
           networksTable.add(stationObj, stationName.substring(0,len));
 
         LogFile.getGlobalLogObj().info(
                   "CA2S_sp_impl.push:  New dynamically-created station (" +
                   stationName + ") added to station table");
       }             // Add agent to table or update agent's message count:

       AgentInfo agentObj;
       StationTable sTableObj;

       // An existing entry is reused only if it is an AgentInfo; otherwise a new AgentInfo is
       // created and registered under the agent name.
       if ((sTableObj=agentsTable.get(agentName)) instanceof AgentInfo)
         agentObj = (AgentInfo)sTableObj;
       else
       {
         agentObj=new AgentInfo(agentName);
         agentsTable.add(agentName,agentObj);
       }
       // The time stamp is updated before the pairs are checked, so it changes even when a later
       // pair is malformed.
       agentObj.setSPMsgTime(timeVal);   // Update time stamp

       String newRuleSetName = null;
       // Each pass starts just after the previous separator and ends at the next ';'. For
       // SP_MSG:ag:CI-ABC:2:lat=34;name=X the first pass takes lat=34, and the second finds no ';'
       // and, being the last, takes name=X to the end. An early return keeps the pairs already
       // applied and leaves the station unmarked.
       for (int i=0; i < paramNum; i++)
       {
         if (sIndex2 > sLength)
         {
           LogFile.getGlobalLogObj().warning(
                    "CA2S_sp_impl.push:  The message received is not well formed.");
           LogFile.getGlobalLogObj().debug(
                    "CA2S_sp_impl.push:  The number of parameters said to be sent is not" +
                    " the number received.  The bad message is:  '" + s + "'");
           return;
         }

         sIndex1 = sIndex2 + 1;
         sIndex2 = UtilFns.findCharPos(s,';',sIndex1);
         // A missing ';' is allowed only on the final pair the count promises.
         if (sIndex2 < 0 && i+1 != paramNum)
         {
           LogFile.getGlobalLogObj().warning(
                        "CA2S_sp_impl.push:  The message received is not well formed.");
           LogFile.getGlobalLogObj().debug(
                        "CA2S_sp_impl.push:  The number of parameters said to be sent is not" +
                        " the number received.  The bad message is:  '" + s + "'");
           return;
         }

         String entireP;
                            //if last param then don't look for more
         if( (paramNum - 1 == i) && (sIndex2 <= 0) )
           entireP = s.substring(sIndex1);
         else
           entireP = s.substring(sIndex1,sIndex2);

         String pName,pData;
         int pIndex;

         // The name is the text before the '=' found and the value is everything after it, both
         // with quote characters removed.
         pIndex = UtilFns.findCharPos(entireP,'=');
         if (pIndex < 0)
         {
           LogFile.getGlobalLogObj().warning(
                        "CA2S_sp_impl.push:  The message received is not well formed.");
           LogFile.getGlobalLogObj().debug(
                        "CA2S_sp_impl.push:  Missing '=' in one of the parameters." +
                        "  The bad message is:  '" + s + "'");
           return;
         }

         pName = UtilFns.removeQuoteChars(entireP.substring(0,pIndex),true);
         pData = UtilFns.removeQuoteChars(entireP.substring(pIndex+1),true);

        // Skip adding agent locations if so configured:
         if(!serverObj.getUseAgentLocationsFlag() &&
                       (GUIServicesDefines.STATION_LATITUDE_TEXT.equals(pName) ||
                                GUIServicesDefines.STATION_LONGITUDE_TEXT.equals(pName)))
         {    // don't use agent-based locations; log msg, skip this one
           LogFile.getGlobalLogObj().debug2("CA2S_dp_impl.push(): " +
                       "Ignoring agent location (" + pName + "=" + pData + ")");
           continue;
         }

         StaticParameter sParam;
         // Only names the station does not yet have are stored; an existing parameter is never
         // overwritten here.
         if ((sParam=stationObj.getStaticParam(pName))==null)
         {
                        //add station static parameter
           if (pName == null || pData == null)
           {
             LogFile.getGlobalLogObj().warning(
                      "CA2S_sp_impl.push:  Error adding static parameter \"" +
                      pName + "\" to station " + stationName);
             continue;
           }

           // ruleSet is held until all pairs are read, and it is not stored as a parameter. If the
           // name is repeated, the last value wins, because it never gets added to the station.
           if (pName.equals("ruleSet"))
           {
             newRuleSetName = pData;
             pName = null;   // don't add parameter to station
           }
           else if(stationObj.getDynamicCreatedFlag())
           {
             // Stations loaded from configuration keep longName and helpString as plain static
             // parameters; only dynamically created ones get these station fields set.
             if(pName.equals("longName"))
             {     // parameter is "longName"; set as station long name
               stationObj.setLongName(pData);
               pName = null;   // don't add parameter to station
             }                 // see if parameter is "helpString"
             else if(pName.equals("helpString"))
             {
               stationObj.setHelpString(pData);
               pName = null;   // don't add parameter to station
             }
           }

           // A name set to null by the cases above marks a pair that was already consumed.
           if ( pName != null )
           {
             if (!stationObj.addStaticParam(new StaticParameter(pName,pData)))
             {
               LogFile.getGlobalLogObj().warning(
                        "CA2S_sp_impl.push:  Error adding static parameter \"" +
                        pName + "\" to station " + stationName);
             }
           }
         }
         else
         {
           // A repeat with an equal value is accepted silently; a differing or null value is
           // logged and the old value is kept.
           if (pData == null || !pData.equals(sParam.getData()))
           {
             LogFile.getGlobalLogObj().warning(
                      "CA2S_sp_impl.push:  Can't add duplicate static parameter " +
                      "\"" + pName + "\" with different value to station " +
                      stationName);
             LogFile.getGlobalLogObj().debug(
                      "CA2S_sp_impl.push:    Old value = \"" +
                      sParam.getData() + "\", new value = \"" + pData + "\"");
           }
         }
       }

       // A positive index here means the last pair ended at a ';'. If characters follow that ';',
       // they are reported and ignored. For ...:1:a=1;b=2 the text b=2 is dropped; for ...:1:a=1;
       // the index reaches the length and nothing is logged.
       if (sIndex2 > 0)
         if (++sIndex2 < sLength)
         {
           LogFile.getGlobalLogObj().warning(
                    "CA2S_sp_impl.push:  Extra data after last expected parameter.");
           LogFile.getGlobalLogObj().debug(
                    "CA2S_sp_impl.push:  The message is:  '" + s + "'");
         }

       // The lookup runs only when a ruleSet pair arrived and compRuleSetName returns false for
       // it. An unknown name, or a missing table, leaves the current rule set in place, and the
       // station is still marked complete afterwards.
       if (newRuleSetName != null && !stationObj.compRuleSetName(newRuleSetName))
       {
         RuleSet ruleSetObj;
         RuleSetTable tableObj;
         if ((tableObj=serverObj.getRuleSetTable())!=null &&
             (ruleSetObj=tableObj.get(newRuleSetName)) != null )
         {
           stationObj.changeRuleSet(ruleSetObj);
           LogFile.getGlobalLogObj().debug(
                    "CA2S_sp_impl.push:  Station " + stationName +
                    " rule set changed to \""+ newRuleSetName + "\"");
         }
         else
         {
           LogFile.getGlobalLogObj().warning(
                    "CA2S_sp_impl.push:  Unable to match rule set to 'ruleSet = " +
                    newRuleSetName + "' param on station " +
                    stationName);
         }
       }
                    // Add the station to the table so server sends 'End of
                    // message' when 'Get static parameter' is requested
       completedStaticParams.put(stationName,stationName);
    }
    catch (MARSHAL ex)
    {
       // extract_string throws MARSHAL when the Any does not hold a string; the event is then
       // logged and discarded.
       LogFile.getGlobalLogObj().warning(
               "CA2S_sp_impl.push:  Unable to unmarshal static parameter " +
               "event channel message.");
    }
  }
}
