/*
 * Stands in for a server connection by answering every GUIServices call without doing any work.
 * Each string query except getServerName returns one string fixed at construction, getServerName
 * reports the runtime class name, getUsageTimeout gives 0, and disconnect and
 * getParameterInformation do nothing. No state changes after construction, so calls may come in
 * any order.
 */
package com.fendalia.trinetwatch.common;

import com.fendalia.trinetwatch.server.gui_services.GUIServices;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;

/**
 * Class GUIServicesNull is a GUIServices implementation that returns
 * a fixed string from its calls.
 */
public class GUIServicesNull implements GUIServices {


	/**
	 * Set once by the constructor and returned unchanged by every string query except
	 * getServerName; it is null if the one-argument constructor is given null.
	 */
	private final String retString;

	/**
	 * constructor
	 */
	public GUIServicesNull() {
		// The cast selects valueOf(Object), which turns null into the four-letter text "null";
		// without it the overload valueOf(char[]) would be chosen and throw a
		// NullPointerException.
		this(String.valueOf((Object) null));
	}

	/**
	 * constructor
	 * @param retString the string returned by the calls
	 */
	public GUIServicesNull(String retString) {
		this.retString = retString;
	}

	@Override
	public void disconnect() {
	}

	@Override
	public String getAgentInfo(String agentName, int timeVal) {
		return retString;
	}

	@Override
	public String getAgentNames(boolean longNamesFlag) {
		return retString;
	}

	@Override
	public String getAllStationsSnapshot(int timeVal) {
		return retString;
	}

	@Override
	public String getAllStationsUpdate(int timeVal) {
		return retString;
	}

	@Override
	public String getExtendedAllStationsUpdate(int timeVal) {
		return retString;
	}

	@Override
	public String getHelpString() {
		return retString;
	}

	@Override
	public String getNSIStartTime() {
		return retString;
	}

	@Override
	public String getNSIVersionString() {
		return retString;
	}

	@Override
	public String getParameterCompSet(String stationName, String paramName) {
		return retString;
	}

	@Override
	public String getParameterHelpString(String parmName) {
		return retString;
	}

	@Override
	public String getParameterHistory(String stationName, String paramName, int startSecs, int endSecs) {
		return retString;
	}

	/**
	 * The holders keep whatever values the caller put in them, since nothing is written to them.
	 */
	@Override
	public void getParameterInformation(String stationName, String paramName,
			LongHolder startSecs, LongHolder endSecs, IntHolder numPoints) {
	}

	@Override
	public String getPropertyList() {
		return retString;
	}

	@Override
	public String getPropValuesList(String propString) {
		return retString;
	}

	@Override
	public String getSameStatusSubsets(int timeVal, String statusLevelStr) {
		return retString;
	}

	/**
	 * @return the name of this class
	 */
	@Override
	public String getServerName() {
		// For a plain instance this is com.fendalia.trinetwatch.common.GUIServicesNull; a subclass
		// reports its own name, since getClass is resolved at run time.
		return getClass().getName();
	}

	@Override
	public String getStationChgdParams(String stationName, int timeVal) {
		return retString;
	}

	@Override
	public String getStationHelpString(String stationName) {
		return retString;
	}

	@Override
	public String getStationInfo(String stationName) {
		return retString;
	}

	@Override
	public String getStationSnapshot(String stationName, int timeVal) {
		return retString;
	}

	@Override
	public String getStationUpdate(String stationName, int timeVal) {
		return retString;
	}

	@Override
	public String getStatusLevelTable() {
		return retString;
	}

	@Override
	public String getSubsetStationsList(String propString, int compCode, String valueString) {
		return retString;
	}

	@Override
	public String getSubsetStationsUpdate(int timeVal, String propString, int compCode,
			String valueString) {
		return retString;
	}

	@Override
	public String getUsageLevelTable() {
		return retString;
	}

	@Override
	public String getUsageResult(String stationName) {
		return retString;
	}

	@Override
	public int getUsageTimeout(String stationName) {
		// Always 0 for any station, and unrelated to retString.
		return 0;
	}

	@Override
	public String setStationUsage(String stationName, String uLevelStr) {
		return retString;
	}

}
