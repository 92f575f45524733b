package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.util.gui.SymbolIcon;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

/**
 * Class StationJButton is the button for a station:  it shows the
 * station's name on a background of the color of the station's status,
 * with a symbol for the station's usage level (as the symbol key shows
 * it), or the station's symbol character (see StationSymbolInformation).
 * While the station is marked as changed, the background is the client's
 * station-change color and the border has the status color.
 */
public class StationJButton extends SnwHandJButton
{
  /** Station information block for the button (may be null). */
  private final StationInfoBlock sBlock;
  /** Icon showing the station's symbol. */
  private final SymbolIcon symbolIconObj = new SymbolIcon();
  /** True to paint the station's symbol on the button. */
  private boolean paintSymbolFlag = true;

  /**
   * Creates a button for the given station, with its text aligned left.
   * @param sBlock the station information block, or null for a button
   * without a station (used to fetch font metrics).
   */
  public StationJButton(StationInfoBlock sBlock)
  {
    this(sBlock,true);
  }

  /**
   * Creates a button for the given station.
   * @param sBlock the station information block, or null for a button
   * without a station (used to fetch font metrics).
   * @param leftAlignFlag true to align the text (and symbol) to the left
   * of the button, false to align to the right.
   */
  public StationJButton(StationInfoBlock sBlock,boolean leftAlignFlag)
  {
    // The super call must come first, so the null checks are inline. A null block gives a button
    // with empty text and no client.
    super((sBlock != null) ? sBlock.getClientObj() : null,
                           (sBlock != null) ? sBlock.getDisplayName() : "");
    this.sBlock = sBlock;
    setHorizontalAlignment(leftAlignFlag ? SwingConstants.LEFT :
                                                       SwingConstants.RIGHT);
    setHorizontalTextPosition(leftAlignFlag ? SwingConstants.RIGHT :
                                                        SwingConstants.LEFT);
    // The look-and-feel fill is turned off and the button made opaque, so the background set in
    // updateButton is painted as a flat color.
    setContentAreaFilled(false);
    setOpaque(true);
    updateButton();
  }

  /**
   * Returns the station information block for this button.
   * @return the station information block, or null if none.
   */
  public StationInfoBlock getStationInfoBlock()
  {
    return sBlock;
  }

  /**
   * Sets whether the station's symbol is painted on the button.
   * @param flgVal true to paint the symbol.
   */
  public void setPaintSymbolFlag(boolean flgVal)
  {
    paintSymbolFlag = flgVal;
    updateButton();
  }

  /**
   * Updates the text, colors and symbol of the button from the station's
   * current information.  Should be called on the event-dispatch thread.
   */
  public void updateButton()
  {
    // A button without a station keeps its initial look.
    if(sBlock == null)
      return;
    final StationSymbolInformation si = sBlock.getStationSymbolInformation();
    // Gray is used when the status level gives no color.
    final Color stationColorObj = (si.colorObj != null) ? si.colorObj :
                                                                 Color.gray;
    final Client clientObj = sBlock.getClientObj();
    final Color changeColorObj, bgColorObj;
    // The change look is used only if the station is flagged and the client supplies a change
    // color; otherwise the normal look is used.
    if(sBlock.getStationChgClrFlag() && clientObj != null &&
                    (changeColorObj=clientObj.getStationChangeColor()) != null)
    {  //station marked as changed; show change color
      bgColorObj = changeColorObj;
      // A 3-pixel border in the status color keeps the status visible while the background shows
      // the change color.
      setBorder(BorderFactory.createLineBorder(stationColorObj,3));
    }
    else
    {
      bgColorObj = stationColorObj;
      setBorder(BorderFactory.createCompoundBorder(
                          BorderFactory.createLineBorder(Color.darkGray),
                          BorderFactory.createEmptyBorder(2,2,2,2)));
    }
    setBackground(bgColorObj);
    // This is a weighted brightness test. Yellow (255,255,0) gives 225, which is over 128, so the
    // text is black. Red (255,0,0) gives 76, so the text is white.
    final Color fgColorObj = getContrastColor(bgColorObj);
    setForeground(fgColorObj);
    final String nameStr = sBlock.getDisplayName();
    // setText is skipped when the name is unchanged.
    if(!nameStr.equals(getText()))
      setText(nameStr);
    if(paintSymbolFlag)
    {  //show station symbol:  its character, or a dot in the color of
       // its usage level (as in the symbol key)
      symbolIconObj.setFillFlag(si.fillSymbolFlag == null ||
                                         si.fillSymbolFlag.booleanValue());
      if(si.symbolText != null && si.symbolText.length() > 0)
      {
        // This reference test is true only in the normal branch. There the character takes the
        // text color so it shows on its own status background; in the change look it takes the
        // status color.
        symbolIconObj.setColorObj((bgColorObj == stationColorObj) ?
                                            fgColorObj : stationColorObj);
        symbolIconObj.setSymbolChar(si.symbolText.charAt(0));
      }
      else
      {
        symbolIconObj.setColorObj(getUsageSymbolColor(sBlock.getUsageLevel()));
        symbolIconObj.setSymbolObject(SymbolIcon.SYMBOL_CIRCLE);
      }
      setIcon(symbolIconObj);
    }
    else
      setIcon(null);
    repaint();
  }

  /**
   * Returns the symbol color for the given usage level, as the symbol key
   * shows it:  the "good" status color for the highest usage level (or a
   * level without a color of its own), else the level's color.
   * @param uLevel the usage level.
   * @return The symbol color.
   */
  private static Color getUsageSymbolColor(UsageLevelTag uLevel)
  {
    Color colorObj;
    if((colorObj=StatusUsageTables.getGoodStatusTagColor()) == null)
      colorObj = Color.green;
    final UsageLevelTable uTable = StatusUsageTables.getUsageLevelTable();
    final int rgbVal;
    // The good color is used for a level at or above the table's maximum, for no color (-1), or
    // for a value from 32 to 126, which is a symbol character such as 65 and not a color.
    if(uLevel == null || uTable == null ||
                        uLevel.getValue() >= uTable.getMaxTagValue() ||
                        (rgbVal=uLevel.getColorRGB()) == -1 ||
                                           (rgbVal >= 32 && rgbVal < 127))
    {
      return colorObj;
    }
    return new Color(rgbVal);
  }

  /**
   * Returns black or white, whichever shows better on the given color.
   * @param colorObj the background color.
   * @return Color.black or Color.white.
   */
  private static Color getContrastColor(Color colorObj)
  {
    return ((colorObj.getRed()*299 + colorObj.getGreen()*587 +
              colorObj.getBlue()*114) / 1000 > 128) ? Color.black : Color.white;
  }

  /**
   * Returns the tool-tip text for the button:  the station's performance
   * tool-tip if the client provides one, else the tool-tip text set.
   * @return the tool-tip text, or null if none.
   */
  public String getToolTipText()
  {
    final String str;
    if(sBlock != null && (str=sBlock.getToolTipForButtonText()) != null)
      return str;
    return super.getToolTipText();
  }
}
