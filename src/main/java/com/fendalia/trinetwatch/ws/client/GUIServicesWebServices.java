/*
 * Implements the GUI services interface as a thin HTTP client: every call becomes a GET request to
 * the web services server and returns the response body as text. The constructor fixes three
 * things that every later call reuses: the server base URI, the resource class whose method @Path
 * templates describe the URLs, and one JAX-RS client. Each public method passes a resource method
 * name and its arguments to invoke. invoke fills that method's path template by position and reads
 * the plain-text reply, so argument order must match the variable order in the resource's
 * template.
 */
package com.fendalia.trinetwatch.ws.client;

import com.fendalia.trinetwatch.common.SnwGUIServices;
import com.fendalia.trinetwatch.ws.common.SnwWsUtils;

import java.net.URI;
import java.util.Properties;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.MediaType;

import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;

/**
 * GUIServicesWebServices provides a {@link SnwGUIServices} implementation using
 * Web Services resources.
 *
 */

public class GUIServicesWebServices implements SnwGUIServices {

  /** The web services client. */
  private final Client client;

  /** The resource class. */
  private final Class<?> resourceClass;

  /** The Web Services server URI. */
  private final URI wsUri;

  /** The media type. */
  private static final MediaType[] mediaTypes =
      new MediaType[] { MediaType.TEXT_PLAIN_TYPE };

  /**
   * Constructor for the class GUIServicesWebServices.
   * 
   * @param props the configuration properties, may be null
   */
  public GUIServicesWebServices(Properties props) {
    wsUri = SnwWsUtils.getWsURI(props);
    // This is SnwResource; only its per-method @Path templates are read when URLs are built,
    // because the class-level path is already part of wsUri.
    resourceClass = SnwWsUtils.getBaseResourceClass();
    // One client is created here and shared by all calls made on this object.
    client = ClientBuilder.newClient();
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#disconnect()
   */
  @Override
  public void disconnect() {
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getAgentInfo(java.lang.String, int)
   */
  @Override
  public String getAgentInfo(String agentName, int timeSecs) {
    // Fills "/agent/{agentName}/{timeVal}", so ("a1", 30) requests .../guiservices/agent/a1/30.
    return invoke("getAgentInfo", agentName, timeSecs);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getAgentNames(boolean)
   */
  @Override
  public String getAgentNames(boolean createSelFlag) {
    // The boolean is written as "true" or "false" into "/agent/{longNamesFlag}", where the server
    // parses it back.
    return invoke("getAgentNames", createSelFlag);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getAllStationsSnapshot(int)
   */
  @Override
  public String getAllStationsSnapshot(int skipMinutes) {
    return invoke("getAllStationsSnapshot", skipMinutes);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getAllStationsUpdate(int)
   */
  @Override
  public String getAllStationsUpdate(int intervalSecs) {
    // Shares its resource method with the extended variant; false in the {extendedFlag} slot
    // selects the plain update, so 60 gives /stationupdate/all/60/false.
    return invoke("getAllStationsUpdate", intervalSecs, false);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getExtendedAllStationsUpdate(int)
   */
  @Override
  public String getExtendedAllStationsUpdate(int intervalSecs) {
    // Uses the same URL as getAllStationsUpdate but with true, which makes the server call
    // getExtendedAllStationsUpdate.
    return invoke("getAllStationsUpdate", intervalSecs, true);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getHelpString()
   */
  @Override
  public String getHelpString() {
    return invoke("getHelpString");
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getNSIStartTime()
   */
  @Override
  public String getNSIStartTime() {
    return invoke("getNSIStartTime");
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getNSIVersionString()
   */
  @Override
  public String getNSIVersionString() {
    return invoke("getNSIVersionString");
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getParameterCompSet(java.lang.String,
   * java.lang.String)
   */
  @Override
  public String getParameterCompSet(String stationName, String paramName) {
    return invoke("getParameterCompSet", stationName, paramName);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getParameterHelpString(java.lang.String)
   */
  @Override
  public String getParameterHelpString(String xmlParameterName) {
    return invoke("getParameterHelpString", xmlParameterName);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getParameterHistory(java.lang.String,
   * java.lang.String, int, int)
   */
  @Override
  public String getParameterHistory(String stationName, String paramName,
      int skipMinutes, int durationMinutes) {
    // Values are placed by position: skipMinutes fills {startSecs} and durationMinutes fills
    // {endSecs}, whatever those names suggest.
    return invoke("getParameterHistory", stationName, paramName, skipMinutes,
        durationMinutes);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getParameterInformation(java.lang.String,
   * java.lang.String, org.omg.CORBA.LongHolder, org.omg.CORBA.LongHolder,
   * org.omg.CORBA.IntHolder)
   */
  @Override
  public void getParameterInformation(String stationName, String paramName,
      LongHolder totalInSecs, LongHolder secsPerCompValue, IntHolder numValues) {
    // The server answers with the three values joined by ';' instead of filling holders.
    String text = invoke("getParameterInformation", stationName, paramName);
    // The reply is split on ';' into at most three parts and each part is parsed, so "3600;60;12"
    // sets 3600, 60 and 12. A reply with fewer parts or a non-numeric part throws before all
    // holders are set.
    SnwWsUtils.getParameterInformation(text, totalInSecs, secsPerCompValue,
        numValues);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getPropertyList()
   */
  @Override
  public String getPropertyList() {
    return invoke("getPropertyList");
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getPropValuesList(java.lang.String)
   */
  @Override
  public String getPropValuesList(String xmlPropName) {
    return invoke("getPropValuesList", xmlPropName);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getSameStatusSubsets(int, java.lang.String)
   */
  @Override
  public String getSameStatusSubsets(int intervalSecs,
      String statusChangeInfoString) {
    // statusChangeInfoString travels in the {statusLevelStr} segment of
    // "/status/{timeVal}/{statusLevelStr}".
    return invoke("getSameStatusSubsets", intervalSecs, statusChangeInfoString);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getServerName()
   */
  @Override
  public String getServerName() {
    return invoke("getServerName");
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getStationChgdParams(java.lang.String, int)
   */
  @Override
  public String getStationChgdParams(String stationName, int intervalSecs) {
    return invoke("getStationChgdParams", stationName, intervalSecs);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getStationHelpString(java.lang.String)
   */
  @Override
  public String getStationHelpString(String stationName) {
    return invoke("getStationHelpString", stationName);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getStationInfo(java.lang.String)
   */
  @Override
  public String getStationInfo(String stationName) {
    return invoke("getStationInfo", stationName);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getStationSnapshot(java.lang.String, int)
   */
  @Override
  public String getStationSnapshot(String stationNameStr,
      int intervalMinutes) {
    return invoke("getStationSnapshot", stationNameStr, intervalMinutes);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getStationUpdate(java.lang.String, int)
   */
  @Override
  public String getStationUpdate(String stationName, int intervalSecs) {
    return invoke("getStationUpdate", stationName, intervalSecs);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getStatusLevelTable()
   */
  @Override
  public String getStatusLevelTable() {
    return invoke("getStatusLevelTable");
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getSubsetStationsList(java.lang.String,
   * int, java.lang.String)
   */
  @Override
  public String getSubsetStationsList(String xmlPropName, int dataTypeValue,
      String propertyValue) {
    // dataTypeValue is sent in the {compCode} segment, between the property name and the property
    // value.
    return invoke("getSubsetStationsList", xmlPropName, dataTypeValue,
        propertyValue);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getSubsetStationsUpdate(int,
   * java.lang.String, int, java.lang.String)
   */
  @Override
  public String getSubsetStationsUpdate(int intervalSecs, String xmlPropName,
      int matchCondition, String propertyValue) {
    // Order matters here: the template is
    // "/stationupdate/{timeVal}/{propString}/{compCode}/{valueString}".
    return invoke("getSubsetStationsUpdate", intervalSecs, xmlPropName,
        matchCondition, propertyValue);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getUsageLevelTable()
   */
  @Override
  public String getUsageLevelTable() {
    return invoke("getUsageLevelTable");
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getUsageResult(java.lang.String)
   */
  @Override
  public String getUsageResult(String stationNameStr) {
    return invoke("getUsageResult", stationNameStr);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#getUsageTimeout(java.lang.String)
   */
  @Override
  public int getUsageTimeout(String stationNameStr) {
    try {
      // The server sends the timeout as decimal text, which is parsed back into an int here.
      return Integer.parseInt(invoke("getUsageTimeout", stationNameStr));
    } catch (Exception ignored) {
    }
    // -1 covers every failure alike: a request error, a non-success status, or a body that is not
    // an integer.
    return -1;
  }

  /**
   * Invoke the method with the specified parameters.
   * 
   * @param methodName the method name
   * @param params the parameters
   * @return a response string
   */
  private String invoke(final String methodName, Object... params) {
    // UriBuilder.path(Class, String) appends the @Path value of the resource method with this
    // name. build then fills that template's variables with params in order of appearance,
    // percent-encoding each one. Too few params, or no matching annotated method, throws
    // IllegalArgumentException.
    final URI uri = SnwWsUtils.getURI(wsUri, resourceClass, methodName, params);
    // Requests text/plain and reads the body as a String. A non-success status, such as the 404
    // the server returns when a call yields nothing, is raised as an exception rather than
    // returned as null.
    return client.target(uri).request(mediaTypes).get(String.class);
  }

  /* (non-Javadoc)
   * @see com.fendalia.trinetwatch.common.SnwGUIServices#setStationUsage(java.lang.String,
   * java.lang.String)
   */
  @Override
  public String setStationUsage(String stationNameStr, String loginUser) {
    // loginUser fills the {uLevelStr} segment of "/usage/{stationName}/{uLevelStr}".
    return invoke("setStationUsage", stationNameStr, loginUser);
  }
}
