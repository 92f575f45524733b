/*
 * Declares the query and control operations offered to GUI clients, identified by station,
 * parameter or agent name strings and int time values. All but three operations return their
 * result as one String; getUsageTimeout returns an int, and getParameterInformation and disconnect
 * return nothing. Unlike GUIAcceptor, this interface does not extend org.omg.CORBA.Object, so
 * GUIServicesHelper.write checks each value's runtime type before marshalling it.
 */
package com.fendalia.trinetwatch.server.gui_services;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;

public interface GUIServices
{
	public String getUsageLevelTable();
	public String getStatusLevelTable();
	public String getAllStationsUpdate(int timeStamp);
	public String getExtendedAllStationsUpdate(int timeStamp);
	public String getStationInfo(String stationName);
	public String getStationUpdate(String stationName, int timeStamp);
	public String getStationChgdParams(String stationName, int timeStamp);
	public String getPropertyList();
	public String getPropValuesList(String param_prop_id);
	public String getSubsetStationsList(String constraint_list, int retTimeStamp, String duration_seconds);
	public String getSubsetStationsUpdate(int timeStamp, String constraint_list, int retTimeStamp, String duration_seconds);
	public String setStationUsage(String stationName, String newUsageLevel);
	public String getUsageResult(String stationName);
	public int getUsageTimeout(String stationName);
	public String getNSIVersionString();
	public String getNSIStartTime();
	public String getHelpString();
	public String getStationHelpString(String stationName);
	public String getParameterHelpString(String stationParam);
	public String getServerName();
	/**
	 * Gives back its three results through the LongHolder and IntHolder out parameters rather than
	 * a return value, so callers pass holder objects and read their value fields afterwards.
	 */
	public void getParameterInformation(String stationName, String param, LongHolder startSysTime, LongHolder intervalInMillis, IntHolder numValues);
	public String getParameterHistory(String stationName, String param, int startTimeMillis, int intervalInSeconds);
	public String getParameterCompSet(String param, String compTypeCode);
	public String getAgentNames(boolean verbose);
	public String getAgentInfo(String agentName, int gmt);
	public String getSameStatusSubsets(int includeEmpty, String filterOutSubsets);
	public String getStationSnapshot(String stationName, int gmt);
	public String getAllStationsSnapshot(int gmt);
	public void disconnect();
} // interface GUIServices
