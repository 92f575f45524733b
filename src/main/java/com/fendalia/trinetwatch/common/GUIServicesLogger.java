package com.fendalia.trinetwatch.common;

import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.util.LogFile;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;

/**
 * Class GUIServicesLogger wraps a GUIServices object and logs the calls
 * selected by the flags.
 */
public class GUIServicesLogger implements SnwGUIServices {

	/**
	 * Internal methods identifier codes:
	 */
	private final static int
	    GET_AGENT_INFO_MSKCOD = 0x00000001,
	    GET_AGENT_NAMES_MSKCOD = 0x00000002,
	    GET_ALL_STATIONS_SNAPSHOT_MSKCOD = 0x00000004,
	    GET_ALL_STATIONS_UPDATE_MSKCOD = 0x00000008,
	    GET_EXTENDED_ALL_STATIONS_UPDATE_MSKCOD = 0x00000010,
	    GET_HELP_STRING_MSKCOD = 0x00000020,
	    GET_NSI_START_TIME_MSKCOD = 0x00000040,
	    GET_NSI_VERSION_STRING_MSKCOD = 0x00000080,
	    GET_PARAMETER_COMP_SET_MSKCOD = 0x00000100,
	    GET_PARAMETER_HELP_STRING_MSKCOD = 0x00000200,
	    GET_PARAMETER_HISTORY_MSKCOD = 0x00000400,
	    GET_PARAMETER_INFORMATION_MSKCOD = 0x00000800,
	    GET_PROPERTY_LIST_MSKCOD = 0x00001000,
	    GET_PROP_VALUES_LIST_MSKCOD = 0x00002000,
	    GET_SAME_STATUS_SUBSETS_MSKCOD = 0x00004000,
	    GET_SERVER_NAME_MSKCOD = 0x00008000,
	    GET_STATION_CHGD_PARAMS_MSKCOD = 0x00010000,
	    GET_STATION_HELP_STRING_MSKCOD = 0x00020000,
	    GET_STATION_INFO_MSKCOD = 0x00040000,
	    GET_STATION_SNAPSHOT_MSKCOD = 0x00080000,
	    GET_STATION_UPDATE_MSKCOD = 0x00100000,
	    GET_STATUS_LEVEL_TABLE_MSKCOD = 0x00200000,
	    GET_SUBSET_STATIONS_LIST_MSKCOD = 0x00400000,
	    GET_SUBSET_STATIONS_UPDATE_MSKCOD = 0x00800000,
	    GET_USAGE_LEVEL_TABLE_MSKCOD = 0x01000000,
	    GET_USAGE_RESULT_MSKCOD = 0x02000000,
	    GET_USAGE_TIMEOUT_MSKCOD = 0x04000000,
	    SET_STATION_USAGE_MSKCOD = 0x08000000;
	/**
	 * Unlike the other calls, disconnect is always logged, regardless of the flags, and the log
	 * line is written only after the wrapped call returns.
	 */
	@Override
	public void disconnect() {
		gs.disconnect();
		logger.info(String.format("%sdisconnect()",LOG_PREFIX));
		
	}
	/**
     * Get the GUI Agent information for the specified agent name.
     * @param agentName the name of the GUI Agent.
     * @param timeVal the time value associated with this request.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getAgentInfo(String agentName, int timeVal)
    {
    	// The wrapped call is always made first; logging depends only on its flag bit, so a call
    	// that throws is never logged.
    	String s = gs.getAgentInfo(agentName, timeVal);
        if(isLog(GET_AGENT_INFO_MSKCOD))
        	logger.info(String.format("%sgetAgentInfo(\"%s\", %d)=\"%s\"",LOG_PREFIX,
                    agentName, timeVal, s));
        return s;
    }
    /**
     * Get the list of GUI Agent names.
     * @param longNamesFlag flag passed to the wrapped GUIServices.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getAgentNames(boolean longNamesFlag)
    {
    	String s = gs.getAgentNames(longNamesFlag);
        if(isLog(GET_AGENT_NAMES_MSKCOD))
        	logger.info(String.format("%sgetAgentNames(%s)=\"%s\"",LOG_PREFIX,longNamesFlag,s));
        return s;
    }
    /**
     * Get the snapshot data for all stations.
     * @param timeVal the time value associated with this request.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getAllStationsSnapshot(int timeVal)
    {
    	String s = gs.getAllStationsSnapshot(timeVal);
        if(isLog(GET_ALL_STATIONS_SNAPSHOT_MSKCOD))
        	logger.info(String.format("%sgetAllStationsSnapshot(%d)=\"%s\"",LOG_PREFIX,
        			timeVal,s));
        return s;
    }
    /**
     * Get the parameter data updates for all stations.
     * @param timeVal the time value associated with this request.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getAllStationsUpdate(int timeVal)
    {
    	String s = gs.getAllStationsUpdate(timeVal);
        if(isLog(GET_ALL_STATIONS_UPDATE_MSKCOD))
    		logger.info(String.format("%sgetAllStationsUpdate(%d)=\"%s\"",LOG_PREFIX,timeVal,s));
        return s;
    }
    /**
     * Get the extended parameter data updates for all stations.
     * @param timeVal the time value associated with this request.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getExtendedAllStationsUpdate(int timeVal) {
    	String s = gs.getExtendedAllStationsUpdate(timeVal);
        if(isLog(GET_EXTENDED_ALL_STATIONS_UPDATE_MSKCOD))
    		logger.info(String.format("%sgetExtendedAllStationsUpdate(%d)=\"%s\"",LOG_PREFIX,timeVal,s));
        return s;
    }
    /**
     * Get the help string.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getHelpString() {
    	String s = gs.getHelpString();
        if(isLog(GET_HELP_STRING_MSKCOD))
    		logger.info(String.format("%sgetHelpString()=\"%s\"",LOG_PREFIX,s));
        return s;
    }
    /**
     * Get a string containing the NSI start time.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getNSIStartTime() {
    	String s = gs.getNSIStartTime();
        if(isLog(GET_NSI_START_TIME_MSKCOD))
    		logger.info(String.format("%sgetNSIStartTime()=\"%s\"",LOG_PREFIX,s));
        return s;
    }
    /**
     * Get a string containing the NSI version information.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getNSIVersionString() {
    	String s = gs.getNSIVersionString();
        if(isLog(GET_NSI_VERSION_STRING_MSKCOD))
    		logger.info(String.format("%sgetNSIVersionString()=\"%s\"",LOG_PREFIX,s));
        return s;
    }
    /**
     * Get the parameter component set for the specified station and parameter.
     * @param stationName the station name.
     * @param paramName the parameter name.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getParameterCompSet(String stationName, String paramName) {
    	String s = gs.getParameterCompSet(stationName, paramName);
        if(isLog(GET_PARAMETER_COMP_SET_MSKCOD))
    		logger.info(String.format("%sgetParameterCompSet(\"%s\", \"%s\")=\"%s\"",LOG_PREFIX,stationName,paramName,s));
        return s;
    }
    /**
     * Get a help string for the specified parameter.
     * @param parmName the parameter name.
     * @return The help string.
     */
    @Override
    public String getParameterHelpString(String parmName) {
    	String s = gs.getParameterHelpString(parmName);
        if(isLog(GET_PARAMETER_HELP_STRING_MSKCOD))
    		logger.info(String.format("%sgetParameterHelpString(\"%s\")=\"%s\"",LOG_PREFIX,parmName,s));
        return s;
    }
    /**
     * Get the parameter history for the specified time range.
     * @param stationName the station name.
     * @param paramName the parameter name.
     * @param startSecs the start time.
     * @param endSecs the end time.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getParameterHistory(String stationName,String paramName,
                    int startSecs,int endSecs) {
        String s = gs.getParameterHistory(stationName,paramName,startSecs,endSecs);
        if(isLog(GET_PARAMETER_HISTORY_MSKCOD))
    		logger.info(String.format("%sgetParameterHistory(\"%s\", \"%s\", %d, %d)=\"%s\"",LOG_PREFIX,
    				stationName,paramName,startSecs,endSecs,s));
        return s;
    }
    /**
     * Get information for the specified parameter history; the
     * following information values will be returned:
     * <UL>
     * <LI>startSecs</LI>
     * <LI>endSecs</LI>
     * <LI>numPoints</LI>
     * </UL>
     * @param stationName the station name.
     * @param paramName the parameter name.
     * @param startSecs returns the start time of the first point found.
     * @param endSecs returns the end time of the last point found.
     * @param numPoints returns the number of points found.
     */
    @Override
    public void getParameterInformation(String stationName,
                           String paramName,LongHolder startSecs,
                           LongHolder endSecs,IntHolder numPoints) {
    	// The holders are filled by the wrapped call, so their values are read only after it
    	// returns; null holders would throw when logging is enabled.
    	gs.getParameterInformation(stationName,paramName,startSecs,endSecs,numPoints);
        if(isLog(GET_PARAMETER_INFORMATION_MSKCOD))
    		logger.info(String.format("%sgetParameterInformation(\"%s\", \"%s\")=%d, %d, %d",LOG_PREFIX,
    				stationName,paramName,startSecs.value,endSecs.value,numPoints.value));
    }
    /**
     * Get the list of properties.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getPropertyList() {
    	String s = gs.getPropertyList();
        if(isLog(GET_PROPERTY_LIST_MSKCOD))
    		logger.info(String.format("%sgetPropertyList()=\"%s\"",LOG_PREFIX,s));
        return s;
    }
    /**
     * Get a list of values for the specified property.
     * @param propString the property name.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getPropValuesList(String propString) {
    	String s = gs.getPropValuesList(propString);
        if(isLog(GET_PROP_VALUES_LIST_MSKCOD))
    		logger.info(String.format("%sgetPropValuesList(\"%s\")=\"%s\"",LOG_PREFIX,propString,s));
        return s;
    }
    /**
     * Get the snapshot information for the stations with the same status.
     * @param timeVal the time value associated with this request.
     * @param statusLevelStr the status level string.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getSameStatusSubsets(int timeVal, 
                                       String statusLevelStr) {
    	String s = gs.getSameStatusSubsets(timeVal, statusLevelStr);
        if(isLog(GET_SAME_STATUS_SUBSETS_MSKCOD))
    		logger.info(String.format("%sgetSameStatusSubsets(%d, \"%s\")=\"%s\"",LOG_PREFIX,timeVal, statusLevelStr,s));
        return s;
    }
    /**
     * Get the name of the server.
     * @return A String containing the name of the server.
     */
    @Override
    public String getServerName() {
    	String s = gs.getServerName();
        if(isLog(GET_SERVER_NAME_MSKCOD))
    		logger.info(String.format("%sgetServerName()=\"%s\"",LOG_PREFIX,s));
        return s;
    }
    /**
     * Get the changed parameters for the specified station.
     * @param stationName the station name.
     * @param timeVal the time value associated with this request.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getStationChgdParams(String stationName, 
                                       int timeVal) {
    	String s = gs.getStationChgdParams(stationName, timeVal);
        if(isLog(GET_STATION_CHGD_PARAMS_MSKCOD))
    		logger.info(String.format("%sgetStationChgdParams(\"%s\", %d)=\"%s\"",LOG_PREFIX,stationName,timeVal,s));
        return s;
    }
    /**
     * Get a help string for the specified station.
     * @param stationName the station name.
     * @return The help string.
     */
    @Override
    public String getStationHelpString(String stationName) {
    	String s = gs.getStationHelpString(stationName);
        if(isLog(GET_STATION_HELP_STRING_MSKCOD))
    		logger.info(String.format("%sgetStationHelpString(\"%s\")=\"%s\"",LOG_PREFIX,stationName,s));
        return s;
    }
    /**
     * Get the information about the specified station.
     * @param stationName the station name.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getStationInfo(String stationName) {
    	String s = gs.getStationInfo(stationName);
        if(isLog(GET_STATION_INFO_MSKCOD))
    		logger.info(String.format("%sgetStationInfo(\"%s\")=\"%s\"",LOG_PREFIX,stationName,s));
        return s;
    }
    /**
     * Get a snapshot of the parameter data values for the specified station.
     * @param stationName the station name.
     * @param timeVal the time value associated with this request.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getStationSnapshot(String stationName, 
                                     int timeVal) {
    	String s = gs.getStationSnapshot(stationName, timeVal);
        if(isLog(GET_STATION_SNAPSHOT_MSKCOD))
    		logger.info(String.format("%sgetStationSnapshot(\"%s\", %d)=\"%s\"",LOG_PREFIX,stationName,timeVal,s));
        return s;
    }
    /**
     * Get the parameter updates for the specified station.
     * @param stationName the station name.
     * @param timeVal the time value associated with this request.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getStationUpdate(String stationName, 
                                   int timeVal) {
    	String s = gs.getStationUpdate(stationName, timeVal);
        if(isLog(GET_STATION_UPDATE_MSKCOD))
    		logger.info(String.format("%sgetStationUpdate(\"%s\", %d)=\"%s\"",LOG_PREFIX,stationName,timeVal,s));
        return s;
    }
    /**
     * Get the table of status levels as a String.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getStatusLevelTable() {
    	String s = gs.getStatusLevelTable();
        if(isLog(GET_STATUS_LEVEL_TABLE_MSKCOD))
    		logger.info(String.format("%sgetStatusLevelTable()=\"%s\"",LOG_PREFIX,s));
        return s;
    }
    /**
     * Get the list of stations specified by the given arguments.
     * @param propString the property string.
     * @param compCode the comparison code.
     * @param valueString the value string.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getSubsetStationsList(String propString,
                            int compCode,String valueString) {
    	String s = gs.getSubsetStationsList(propString,compCode,valueString);
        if(isLog(GET_SUBSET_STATIONS_LIST_MSKCOD))
    		logger.info(String.format("%sgetSubsetStationsList(\"%s\", %d, \"%s\")=\"%s\"",LOG_PREFIX,
    				propString,compCode,valueString,s));
        return s;
    }
    /**
     * Get the updates for the stations specified by the given arguments.
     * @param timeVal the time value associated with this request.
     * @param propString the property string.
     * @param compCode the comparison code.
     * @param valueString the value string.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getSubsetStationsUpdate(int timeVal,
            String propString,int compCode,String valueString) {
    	String s = gs.getSubsetStationsUpdate(timeVal,propString,compCode,valueString);
        // Each logged call writes the prefix, method name, arguments and result, e.g.
        // "GUIServices_getUsageTimeout("X")=30".
        if(isLog(GET_SUBSET_STATIONS_UPDATE_MSKCOD))
    		logger.info(String.format("%sgetSubsetStationsUpdate(%d, \"%s\", %d \"%s\")=\"%s\"",LOG_PREFIX,
    				timeVal,propString,compCode,valueString,s));
        return s;
    }
    /**
     * Get the table of usage levels as a String.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getUsageLevelTable() {
    	String s = gs.getUsageLevelTable();
        if(isLog(GET_USAGE_LEVEL_TABLE_MSKCOD))
    		logger.info(String.format("%sgetUsageLevelTable()=\"%s\"",LOG_PREFIX,s));
        return s;
    }
    /**
     * Get the usage result for the specified station.
     * @param stationName the station name.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String getUsageResult(String stationName) {
    	String s = gs.getUsageResult(stationName);
        if(isLog(GET_USAGE_RESULT_MSKCOD))
    		logger.info(String.format("%sgetUsageResult(\"%s\")=\"%s\"",LOG_PREFIX,stationName,s));
        return s;
    }
    /**
     * Get the usage timeout for the specified station.
     * @param stationName the station name.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public int getUsageTimeout(String stationName) {
    	int s = gs.getUsageTimeout(stationName);
        if(isLog(GET_USAGE_TIMEOUT_MSKCOD))
    		logger.info(String.format("%sgetUsageTimeout(\"%s\")=%d",LOG_PREFIX,stationName,s));
        return s;
    }
    /**
     * the GUIServices to delegate all calls to
     */
    private final GUIServices gs;
    /**
     * Prefixed to every log line from this wrapper so its entries are easy to pick out in the
     * shared global log.
     */
    private static final String LOG_PREFIX = "GUIServices_";
    private final LogFile logger;
    private final int flags;

	/**
	 * constructor
	 * @param gs the GUIServices to delegate all calls to
	 * @param flags the mask of the calls to log
	 */
	public GUIServicesLogger(GUIServices gs, int flags) {
		this.gs = gs;
		this.flags = flags;
		// All instances write to the one global LogFile rather than a log of their own.
		logger = LogFile.getGlobalLogObj();
		// The mask is shown as 8 hex digits, e.g. flags 5 logs as 00000005 and enables
		// getAgentInfo and getAllStationsSnapshot.
		logger.info(String.format("Create the GUI Services logger (%08x)", flags));
	}


	/**
	 * True when any bit of val is set in flags; each code above is a single distinct bit, so the
	 * calls can be enabled independently, e.g. flags 0x3 logs getAgentInfo and getAgentNames only.
	 */
	private boolean isLog(int val) {
		if((flags&val) != 0)
			return true;
		return false;
	}


	/**
     * Set the station usage level.
     * @param stationName the station name.
     * @param uLevelStr the usage-level string.
     * @return The result from the wrapped GUIServices.
     */
    @Override
    public String setStationUsage(String stationName, String uLevelStr) {
    	String s = gs.setStationUsage(stationName, uLevelStr);
        if(isLog(SET_STATION_USAGE_MSKCOD))
    		logger.info(String.format("%ssetStationUsage(\"%s\", \"%s\")=\"%s\"",LOG_PREFIX,stationName,uLevelStr,s));
        return s;
    }

}
