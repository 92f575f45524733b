package com.fendalia.trinetwatch.gui;

/**
 * Interface SubsetPanelIntf is implemented by the panels (and map layers)
 * that show a subset of stations selected by a criteria string.
 */
public interface SubsetPanelIntf
{
  /**
   * Returns the selection criteria ID string of this display (the
   * criteria string combined with the panel type).
   * @return the selection criteria ID string.
   */
  public String getCriteriaIDString();

  /**
   * Returns the selection criteria string of this display.
   * @return the selection criteria string.
   */
  public String getCriteriaString();

  /**
   * Returns a short description string for this type of display.
   * @return A short description string.
   */
  public String getPanelDescStr();

  /**
   * Returns the string to display on the tab for this display.
   * @return the string to display on the tab.
   */
  public String getTabDispString();

  /**
   * Sets the GUI tab for this display to the proper color if the
   * group-tab-color functionality is enabled.
   */
  public void setGroupTabColor();

  /**
   * Updates the lower (information) panel of this display.
   * @param stationsChangedFlag true if the stations have changed.
   */
  public void updateLowerPanel(boolean stationsChangedFlag);

  /**
   * Closes the tab and removes this display from visibility.
   */
  public void closeTab();
}
