package com.fendalia.trinetwatch.gui;

import java.util.Vector;

/**
 * Interface ClientMapBeanPanelIntf is the client's view of the map panel
 * (the "Map" tab), which is loaded by name so that the client can run
 * without the map classes.
 */
public interface ClientMapBeanPanelIntf
{
  /**
   * Returns a string containing version information for OpenMap.
   * @return The OpenMap version string.
   */
  public String getOpenMapVersionInfo();

  /**
   * Lets the user set the map center and scale.
   */
  public void setCenterAndScale();

  /**
   * Lets the user set the map scale.
   */
  public void setScale();

  /**
   * Restores the default map view (center and scale).
   */
  public void resetMapView();

  /**
   * Saves the current map view (center and scale) as the default view.
   */
  public void saveCurrentMapView();

  /**
   * Shows or hides the map layer for the given performance.
   * @param performanceStr the performance name of the map layer.
   * @param showFlag true to make the map layer visible, false to hide it.
   */
  public void showMapLayer(String performanceStr,boolean showFlag);

  /**
   * Adds a map layer showing a subset of stations.
   * @param valueStr the name to be given to the map layer.
   * @param sTable the station information table.
   * @param criteriaStr the station subset criteria string.
   */
  public void addSubsetMapLayer(String valueStr,StationInfoTable sTable,
                                                        String criteriaStr);

  /**
   * Removes a subset map layer.
   * @param valueStr the name of the map layer to remove.
   * @param criteriaStr the criteria string of the station subset.
   */
  public void removeSubsetMapLayer(String valueStr,String criteriaStr);

  /**
   * Sets up the subset map layers.
   */
  public void setupSubsetLocationLayers();

  /**
   * Sets the sort type for the stations list.
   * @param sortType one of the StationInfoBlock *_SORT_TYPE values.
   */
  public void setSortType(int sortType);

  /**
   * Sets whether stations of "Unknown" status are displayed.
   * @param displayFlag true to display "Unknown" stations.
   */
  public void setdisplayUnknownStations(boolean displayFlag);

  /**
   * Adds and removes stations.
   * @param addStationsVec Vector of StationInfoBlock objects to add
   * (or null for none).
   * @param removeStationsVec Vector of StationInfoBlock objects to remove
   * (or null for none).
   */
  public void addRemoveStations(Vector addStationsVec,
                                                 Vector removeStationsVec);

  /**
   * Updates the displayed information for the changed stations.
   */
  public void updateStationInfo();
}
