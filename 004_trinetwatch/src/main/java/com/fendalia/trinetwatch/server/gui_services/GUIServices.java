package com.fendalia.trinetwatch.server.gui_services;

//=============================================================================
public interface GUIServices
    extends org.omg.CORBA.Object
{

  //---------------------------------------------------------------------------
  public String getUsageLevelTable();

  //---------------------------------------------------------------------------
  public String getStatusLevelTable();

  //---------------------------------------------------------------------------
  public String getAllStationsUpdate(final int timeRange);

  //---------------------------------------------------------------------------
  public String getExtendedAllStationsUpdate(final int timeRange);

  //---------------------------------------------------------------------------
  public String getStationInfo(final String stationInfoStr);

  //---------------------------------------------------------------------------
  public String getStationUpdate(final String stationChannelIdStr,final int timeRange);

  //---------------------------------------------------------------------------
  public String getStationChgdParams(final String stationChannelIdStr,final int timeRange);

  //---------------------------------------------------------------------------
  public String getPropertyList();

  //---------------------------------------------------------------------------
  public String getPropValuesList(final String propertyNameStr);

  //------------------------------------------------------
  public String getSubsetStationsList(final String propertyName,
              final int comparisonCode, final String argument);

  //---------------------------------------------------------------------------
  public String getSubsetStationsUpdate(final int timeRange,
                   final String propertyNameStr,final int comparisonCode,
                   final String argument);

  //------------------------------------------------------
  public String setStationUsage(final String usageParameters,
                           final String usageStatus);

  //---------------------------------------------------------------------------
  public String getUsageResult(final String usageRequestID);

  //---------------------------------------------------------------------------
  public int getUsageTimeout(final String usageRequestID);

  //------------------------------------------------------
  public String getNSIVersionString();

  //---------------------------------------------------------------------------
  public String getNSIStartTime();

  //---------------------------------------------------------------------------
  public String getHelpString();

  //---------------------------------------------------------------------------
  public String getStationHelpString(final String stationChannelIdStr);

  //---------------------------------------------------------------------------
  public String getParameterHelpString(final String paramName);

  //---------------------------------------------------------------------------
  public String getServerName();

  //---------------------------------------------------------------------------
  public void getParameterInformation(final String stationChannelIdStr,
                       final String paramName,
                       final org.omg.CORBA.LongHolder startTime,
                       final org.omg.CORBA.LongHolder endTime,
                       final org.omg.CORBA.IntHolder numSamples);

  //---------------------------------------------------------------------------
  public String getParameterHistory(final String stationChannelIdStr,
                       final String paramName,
                       final int startIndex,
                       final int numSamples);

  //---------------------------------------------------------------------------
  public String getParameterCompSet(final String compParamNames,
                  final String stationChannelIdStrList);

  //---------------------------------------------------------------------------
  public String getAgentNames(final boolean dynamicFlag);

  //---------------------------------------------------------------------------
  public String getAgentInfo(final String agentName,final int infoLevel);

  //---------------------------------------------------------------------------
  public String getSameStatusSubsets(final int minSubsetCount,
                           final String stationChannelIdStr);

  //---------------------------------------------------------------------------
  public String getStationSnapshot(final String snapshotParams,
                                      final int usageLevelIndex);

  //---------------------------------------------------------------------------
  public String getAllStationsSnapshot(final int usageLevelIndex);

  //---------------------------------------------------------------------------
  public void disconnect();
}
//=============================================================================
