package com.fendalia.trinetwatch.gui.openmap;

import com.fendalia.trinetwatch.gui.StationInfoBlock;
import com.fendalia.trinetwatch.gui.StationSymbolInformation;
import com.fendalia.util.gui.SymbolIconCellRenderer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Class StationJListCellRenderer allows listing strings which have
 * an associated symbol which is painted (and optionally filled) with a
 * color controlled by the associated StationInfoBlock color.
 */

public class StationJListCellRenderer extends SymbolIconCellRenderer
                                            implements ListCellRenderer
{
  /**
   * String containing desired spacer characters between the symbol and
   * the list text.
   */
  public static final String DEF_SPACER_STR = "    ";

  private final Color listForegroundColor;
  private final Color listBackgroundColor;
  protected boolean selectedFlag = false;

  /**
   * Creates the JList renderer.
   * @param listBackgroundColor Color to use for the list background.
   */
  public StationJListCellRenderer(Color listBackgroundColor)
  {
    this.listForegroundColor = Color.black;

    //Color this transparent symbol with the list color
    setColorObj(listBackgroundColor);

    //Fill the symbol
    setFillFlag(true);

    this.listBackgroundColor = listBackgroundColor;
    setOpaque(true);
    setSpacerString(DEF_SPACER_STR);  //space between symbol and text

    setBoldFlag(true);

    setSymbolChar(' ');  //use an empty symbol here
  }

  /**
   * Get the listCellRendererComponent for Displaying the SymbolIcon of a specific index.
   * @param  listObj JList where the component needs to be displayed.
   * @param  valueObj Object corresponding to current cell Obj.
   * @param  indexVal Integer corresponding to current cell number.
   * @param  selectedFlag boolean corresponding if current cell is selected.
   * @param  focusFlag boolean corresponding if current cell is focused.
   * @return The list cell renderer component for displaying a SymbolIcon.
   */
  public Component getListCellRendererComponent(JList listObj,
                                      Object valueObj, int indexVal,
                                   boolean selectedFlag, boolean focusFlag)
  {
    // The parent call runs first so that the station colors and symbol set below override whatever
    // it applied; the same instance is returned for every cell.
    super.getListCellRendererComponent(
           listObj, valueObj, indexVal, selectedFlag, focusFlag);  //call parent

    // This must be stored before updateStationInfo runs, because that method reads this field (not
    // the parameter) to decide whether to swap colors.
    this.selectedFlag = selectedFlag;
    setEnabled(listObj.isEnabled());

    // Values that are not StationInfoBlocks keep the parent's rendering and whatever symbol
    // settings the last station left.
    if (valueObj instanceof StationInfoBlock)   //if value given then
    {    //this object is the string with an associated stationInfoBlock
      updateStationInfo((StationInfoBlock)valueObj);   //update properties
    }
    return this;
  }

  /**
   * Sets the current values used to create the symbol icon.
   * @param sBlock StationInfoBlock containing the station information.
   */
  public void updateStationInfo(StationInfoBlock sBlock)
  {
    StationSymbolInformation si = sBlock.getStationSymbolInformation();

    Color bgColor = listBackgroundColor;
    Color fgColor = listForegroundColor;

    if (si.colorObj != null)    //if non-null color then
    {    //use the station's color
      fgColor = si.colorObj;
    }

    // A selected row draws with the station color as its background and the list background as its
    // text and symbol color. A station without a color swaps black and the list background.
    if(selectedFlag)  //if selected item then swap colors
    {
      Color tempColor = bgColor;
      bgColor = fgColor;
      fgColor = tempColor;
    }

    //set foreground and background
    setForeground(fgColor);
    setColorObj(fgColor);     //change symbol color

    setBackground(bgColor);

    // One renderer instance paints every cell. When a station gives no fill value, the fill flag
    // keeps whatever the previously painted cell left.
    if (si.fillSymbolFlag != null)
    {   //if a fill value was specified for station symbol, then use it
      setFillFlag(si.fillSymbolFlag);
    }
    if (si.symbolText != null)   //if symbol text is specified then
    {
      // symbolText must be non-empty, since charAt(0) throws on an empty string.
      setSymbolChar(si.symbolText.charAt(0));  //use its first char as symbol
    }
    else
      setSymbolObject(2); // use the symbol object with id 2
  }
}
