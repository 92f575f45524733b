/*
 * Exercises the server's configuration and station-status logic as a standalone program. It builds
 * a Server, reads ruleset.ini and stations_info.ini, and logs the parsed stations and groups. It
 * then attaches three static parameters to every station and logs them back. Next, for each usage
 * level from highest tag value to lowest, it sets that level on every station, feeds the station
 * three rows of dynamic-parameter name/value pairs, and logs each parameter's status and the
 * station's overall status. All output goes through the server's log file object, which is closed
 * on both the normal exit and the configuration-error exit.
 */
package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.params.DynamicParamHolder;
import com.fendalia.trinetwatch.params.StaticParameter;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;

import java.util.Enumeration;

public class ServerTest
{

    public static void main(String[] args)
    {

        Server serverObj;
        // Each row is a flat list of alternating parameter names and values, read in pairs at
        // positions p and p+1. The rows are applied one after another to the same station. The
        // second row's DynStrParam value carries literal quote characters inside the string.
        String[][] DPStrings = {
            {"DataLatency"   , "100",
             "ClockQuality"  , "1",
             "MassPosition"  , "20.0",
             "BooleanTest"   , "true",
             "OtherValue"    , "3.1415926536",
             "DynStrParam"    , "string_value",
            },
            {"DataLatency"   , "50",
             "ClockQuality"  , "3",
             "MassPosition"  , "10.0",
             "BooleanTest"   , "true",
             "OtherValue"    , "3.0",
             "DynStrParam"    , "\"true\""
            },
            {"DataLatency"   , "75",
             "ClockQuality"  , "4",
             "MassPosition"  , "15.0",
             "BooleanTest"   , "false",
             "OtherValue"    , "3.1415926536",
             "DynStrParam"    , "string_value3"
            }
        };

        // Don't write information to the log file during parsing.
        boolean logParsingFlag = false;

        serverObj = new Server();

        LogFile logFileObj = serverObj.getLogFileObj();

        // When reading the configuration fails, the log is closed and main returns before any
        // station is touched, since every later step depends on the parsed station and usage-level
        // tables.
        if(!serverObj.readConfigFiles("ruleset.ini", "stations_info.ini",
                                      logParsingFlag))
        {
            logFileObj.error("Error reading configuration files");

            logFileObj.close();

            return;
        } // end if()

        logFileObj.debug("Stations:  " + serverObj.getStationsTable());
        logFileObj.debug("Station info:" + UtilFns.newline +
                           serverObj.getStationsTable().getDisplayString(true));
        logFileObj.debug("Station groups:" + UtilFns.newline +
                           serverObj.getGroupsTable().getDisplayString());

        Enumeration sNamesEnum = serverObj.getStationsTable().keys();
        Object obj = null;
        Station stationObj;
        // Add static parameters
        while(sNamesEnum.hasMoreElements())
        {
            obj = sNamesEnum.nextElement();

            // A key that is not a String, or a name with no station in the table, falls through to
            // the "Can't find" error rather than being skipped silently.
            if(obj instanceof String &&
               (stationObj=serverObj.getStationsTable().get(
                                                            (String)obj))!=null)
            {     //station object found
                // The || chain short-circuits, so once one add returns false the remaining static
                // parameters are not attempted and a single error is logged for that station.
                if(!stationObj.addStaticParam(
                         new StaticParameter("StaticParameter1", "SP1Value")) ||
                   !stationObj.addStaticParam(
                         new StaticParameter("StaticParameter2", "SP2Value")) ||
                   !stationObj.addStaticParam(
                         new StaticParameter("StaticParameter3", "SP3Value")))
                {
                    logFileObj.error("Error adding static parameters to "+
                                     "station:  " + obj);
                } // end if()
            }
            else
            {
                logFileObj.error("Can't find station name:  " + obj);
            } // end if() else
        }

        // Display information about the stations that will be used.
        StaticParameter sParam;
        // A fresh key enumeration is taken because the first one was used up by the loop that
        // added the parameters.
        sNamesEnum = serverObj.getStationsTable().keys();
        while(sNamesEnum.hasMoreElements())
        {
            obj = sNamesEnum.nextElement();

            if(obj instanceof String &&
               (stationObj=serverObj.getStationsTable()
                                                .get((String)obj))!=null)
            {     //station object found
                logFileObj.debug("[" + stationObj.getShortName() + "]:");

                Enumeration e = stationObj.getStaticParamsEnum();
                while(e.hasMoreElements())
                {
                    // obj is reused here for each parameter, overwriting the station key it held.
                    // The key is not read again in this branch; the else branch below only runs
                    // when the key never matched a station, so obj still holds that key there.
                    obj = e.nextElement();
                    if(obj instanceof StaticParameter)
                    {
                        sParam = (StaticParameter)obj;
                        logFileObj.debug(sParam.getName() + " = " +
                                           sParam.getData());
                    }
                    else
                    {
                        logFileObj.error("Error fetching static parameter");
                    } // end if() else
                } // end while()
            }
            else
            {
                logFileObj.error("Can't find station name:  " + obj);
            } // end if() else
        }

        int usageLevelVal;
        UsageLevelTag usageLevelObj;
        String usageLevelName;
        DynamicParamHolder dParam;
        Station uLStation;
        // Counts down through every integer between the table's maximum and minimum tag values,
        // inclusive. For example, with min 1 and max 3 it tests 3, 2, then 1. A value in that
        // range with no tag goes to the error branch instead of stopping the loop.
        for(usageLevelVal=serverObj.getUsageLevelTable()
                .getMaxTagValue();usageLevelVal>=serverObj.getUsageLevelTable()
                    .getMinTagValue();--usageLevelVal)
        {     //for each usage level in table
            usageLevelObj = serverObj.getUsageLevelTable()
                                                        .get(usageLevelVal);
            if(usageLevelObj!=null)
            {   //usage level object found
                usageLevelName = usageLevelObj.toString();
                logFileObj.debug("***Testing with usage level \"" +
                        usageLevelName + "\"***");
                // Go through the list of stations and update all of the dynamic
                // parameters for one to another.
                sNamesEnum = serverObj.getStationsTable().keys();
                while(sNamesEnum.hasMoreElements())
                {
                    obj = sNamesEnum.nextElement();
                    if(obj instanceof String &&
                           (uLStation=serverObj.getStationsTable()
                                                        .get((String)obj))!=null)
                    {     //station object found
                        logFileObj.debug("[" + uLStation.getShortName() + "]:");

                        // Set usage level
                        uLStation.setUsageLevel(serverObj, usageLevelObj);

                        // Update dynamic parameters with data
                        for(int set=0;set<DPStrings.length;++set)
                        {
                            // p steps by two and stops at length-1, so a trailing name without a
                            // value would be ignored. Each row here has 12 entries, so p runs 0,
                            // 2, …, 10 and covers six pairs.
                            for(int p=0;p<DPStrings[set].length-1;p+=2)
                            {
                                // Update the station with the data and display the
                                // resulting status levels for each dynamic parameter
                                // and the station as a whole.
                                if(uLStation.updateDynamicParam(serverObj,
                                                DPStrings[set][p],
                                                DPStrings[set][p+1],null))
                                {   //dynamic parameter updated ok
                                    // The holder is fetched by name only after a successful
                                    // update, so the logged status reflects the value just
                                    // written. It is read for the usage level under test,
                                    // alongside the station's overall status.
                                    if((dParam=uLStation.getDynamicParamHolder(
                                             DPStrings[set][p]))!=null)
                                    {   //dynamic parameter object found
                                        logFileObj.debug("Updated:  " +
                                          DPStrings[set][p] + "=" +
                                          DPStrings[set][p+1] +
                                          "; status=" + dParam.getStatusLevel(usageLevelObj) +
                                          "; stationStatus=" +
                                          uLStation.getStatusLevel());
                                    }
                                    else
                                    {
                                        logFileObj.error(
                                          "Error fetching dynamic parameter:  " +
                                          DPStrings[set][p]);
                                    } // end if() else
                                }
                                else
                                {
                                    logFileObj.error("Error updating dynamic parameter:  " +
                                      DPStrings[set][p] + "=" + DPStrings[set][p+1]);
                                } // end if() else
                            } // end for(p=)

                        } // end for() loop
                    }
                    else
                    {
                        logFileObj.error("Can't find station name:  " + obj);
                    } // end if() else
                } // end while()
            }
            else
            {
                logFileObj.error("No usage tag for value '"+
                                   Integer.toString(usageLevelVal) + "'");
            } // end if() else
        } // end if() for loop

        // Reached only after every usage level has been run over every station.
        logFileObj.close();
    } // main()

} // end ServerTest class
