package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.ruleset.LevelTag;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.util.gui.SymbolIcon;

import java.awt.Color;
import java.awt.event.ActionListener;

/**
 * Class StationSymbolInformation works out how a station (or a status
 * level) is drawn:  the color of its symbol, whether the symbol is
 * filled, and the character (if any) used as the symbol.
 * <p>
 * The color of a station is the color of its status level.  A level
 * whose color value is a printable character (32 to 126) is drawn as that
 * character (in the "good" status color) instead of as a colored shape;
 * a usage level with the character 'X' marks the station as failed (black,
 * unfilled).  Stations of "Unknown" status or "Undefined" usage are drawn
 * with the configured symbol texts.
 */
public class StationSymbolInformation
{
  /** Symbol text for stations of undefined usage (empty for none). */
  private static String undefinedStationSymbolText = "";
  /** Symbol text for stations of unknown status (empty for none). */
  private static String unknownStationSymbolText = "";
  /** True to fill the symbols of stations of unknown status/usage. */
  private static boolean fillUnknownStationSymbolFlag = false;

  /** Color of the station's symbol. */
  public final Color colorObj;
  /** Fill flag for the station's symbol, or null to leave as is. */
  public final Boolean fillSymbolFlag;
  /** Text (character) to be used as the symbol, or null for a shape. */
  public final String symbolText;
  /** Text for the station's performance. */
  public final String performanceText;

  /**
   * Creates the symbol information for the given station.
   * @param sBlock the station information block.
   */
  public StationSymbolInformation(StationInfoBlock sBlock)
  {
    // The values are copied into final fields here, so later changes to the static symbol settings
    // affect only objects created afterwards.
    performanceText = sBlock.getPerformanceText();
    final StatusLevelTag sLevel = sBlock.getStatusLevel();
    final UsageLevelTag uLevel = sBlock.getUsageLevel();
    final StatusLevelTag unknownTag = StatusLevelTag.getUnknownStatusTag();
    // Undefined usage is checked before unknown status, so a station with both gets the undefined
    // symbol text. A null usage or usage name also counts as undefined.
    if(uLevel == null || uLevel.getName() == null ||
                     uLevel.getName().equalsIgnoreCase(
                       StatusUsageTables.getUndefinedUsageTag().getName()))
    {  //usage level is undefined
      // Undefined usage is drawn in the unknown-status color, whatever the station's actual
      // status.
      colorObj = getSymbolColor(unknownTag);
      fillSymbolFlag = Boolean.valueOf(fillUnknownStationSymbolFlag);
      symbolText = getTextOrNull(undefinedStationSymbolText);
    }
    else if(sLevel == null || isUnknownStatus(sLevel))
    {  //status level is unknown
      colorObj = getSymbolColor((sLevel != null) ? sLevel : unknownTag);
      fillSymbolFlag = Boolean.valueOf(fillUnknownStationSymbolFlag);
      symbolText = getTextOrNull(unknownStationSymbolText);
    }
    else
    {  //status and usage defined
      // Unknown status was handled above, so this is the status level's own character or '\0'.
      final char statusCh = getSymbolChar(sLevel,null);
      final int uSymVal = uLevel.getColorRGB();
      // An 'X' usage overrides both the status color and the status character.
      if(isSymbolCharValue(uSymVal) && (char)uSymVal == 'X')
      {  //usage level with 'X' symbol (marked as failed); black, unfilled
        colorObj = Color.black;
        fillSymbolFlag = Boolean.FALSE;
        symbolText = "X";
      }
      else
      {
        colorObj = getSymbolColor(sLevel);
        fillSymbolFlag = Boolean.TRUE;
        // A usage character wins over a status character; for example, usage value 66 gives "B"
        // even if the status level has a character.
        if(isSymbolCharValue(uSymVal))         //usage level with symbol char
          symbolText = String.valueOf((char)uSymVal);
        else
          symbolText = (statusCh != '\0') ? String.valueOf(statusCh) : null;
      }
    }
  }

  /**
   * Returns the given text, or null if it is null or empty.
   * @param str the text.
   * @return the text, or null.
   */
  private static String getTextOrNull(String str)
  {
    return (str != null && str.length() > 0) ? str : null;
  }

  /**
   * Determines if the given color value is a symbol character (printable
   * ASCII) rather than a color.
   * @param val the color-RGB value of a level tag.
   * @return true if the value is a symbol character.
   */
  private static boolean isSymbolCharValue(int val)
  {
    // Values 32 to 126 are printable ASCII and are read as characters. Any other value is read as
    // an RGB color.
    return val >= 32 && val < 127;
  }

  /**
   * Determines if the given status level is the "Unknown" status level.
   * @param sLevel the status level.
   * @return true if the status level is the "Unknown" status level.
   */
  private static boolean isUnknownStatus(LevelTag sLevel)
  {
    // This compares by value, so any tag with the unknown value matches, not just one instance.
    return sLevel.getValue() == StatusUsageTables.getUnknownStatusTagValue();
  }

  /**
   * Sets the symbol text for stations of undefined usage.
   * @param str the symbol text, or an empty string for none.
   */
  public static void setUndefinedStationSymbolText(String str)
  {
    // Null is stored as empty, so the length checks elsewhere need no null test.
    undefinedStationSymbolText = (str != null) ? str : "";
  }

  /**
   * Sets the symbol text for stations of unknown status.
   * @param str the symbol text, or an empty string for none.
   */
  public static void setUnknownStationSymbolText(String str)
  {
    unknownStationSymbolText = (str != null) ? str : "";
  }

  /**
   * Sets whether the symbols of stations of unknown status or undefined
   * usage are filled.
   * @param flgVal true to fill the symbols.
   */
  public static void setFillUnknownStationSymbolFlag(boolean flgVal)
  {
    fillUnknownStationSymbolFlag = flgVal;
  }

  /**
   * Returns the symbol color for the given level tag.
   * @param lTagObj the level tag.
   * @return the color of the level; for a level drawn as a character,
   * the color of the highest status level (or green).
   */
  public static Color getSymbolColor(LevelTag lTagObj)
  {
    if(lTagObj == null)
      return null;
    final int val = lTagObj.getColorRGB();
    // Color(int) takes the low 24 bits as an opaque RGB color.
    if(!isSymbolCharValue(val))
      return new Color(val);
    final StatusLevelTable sTable = StatusUsageTables.getStatusLevelTable();
    final LevelTag maxTag;
    // Green is used when there is no status table, no tag at the maximum value, or the maximum tag
    // is itself a character.
    if(sTable != null &&
          (maxTag=sTable.get(sTable.getMaxTagValue())) != null &&
                                   !isSymbolCharValue(maxTag.getColorRGB()))
    {
      return new Color(maxTag.getColorRGB());
    }
    return Color.green;
  }

  /**
   * Returns the symbol character for the given level tag.
   * @param lTagObj the level tag.
   * @param colorObj the symbol color (not used to select the character).
   * @return the symbol character, or '\0' if the level is drawn as a shape.
   */
  public static char getSymbolChar(LevelTag lTagObj,Color colorObj)
  {
    if(lTagObj == null)
      return '\0';
    // Only an unknown status level with configured text uses the first character of that text;
    // otherwise the level's own value decides.
    if(lTagObj instanceof StatusLevelTag && isUnknownStatus(lTagObj) &&
                                      unknownStationSymbolText.length() > 0)
    {
      return unknownStationSymbolText.charAt(0);
    }
    final int val = lTagObj.getColorRGB();
    return isSymbolCharValue(val) ? (char)val : '\0';
  }

  /**
   * Determines if the symbol for the given level tag is filled.
   * @param colorObj the symbol color (no fill if null).
   * @param lTagObj the level tag.
   * @return true if the symbol is filled.
   */
  public static boolean isFilled(Color colorObj,LevelTag lTagObj)
  {
    if(colorObj == null || lTagObj == null)
      return false;
    // An unknown status follows the fill setting; any other level with a color is filled.
    if(lTagObj instanceof StatusLevelTag && isUnknownStatus(lTagObj))
      return fillUnknownStationSymbolFlag;
    return true;
  }

  /**
   * Creates a station detail item (a parameter line of the station detail
   * panel) with the symbol for the given status level.
   * @param sLevel the status level of the parameter, or null for none
   * (no symbol).
   * @param nameStr the parameter display name.
   * @param valueStr the parameter value string.
   * @param historyListener the listener for the item's history action,
   * or null for none.
   * @param agentIconListener the listener for the item's agent icon, or
   * null for none.
   * @param valueSepChar the separator character between the items of the
   * value string, or '\0' for none.
   * @return A new StationDetailItem object.
   */
  public static StationDetailItem createStationDetailItem(
                StatusLevelTag sLevel,String nameStr,String valueStr,
                 ActionListener historyListener,
                 ParamInfoBlock.AgentIconActionListener agentIconListener,
                 char valueSepChar)
  {
    final StationDetailItem itemObj = new StationDetailItem(nameStr,
                 valueStr,historyListener,agentIconListener,valueSepChar);
    // With a null level the item keeps its initial symbol.
    if(sLevel != null)
      updateStationDetailItem(itemObj,sLevel);
    return itemObj;
  }

  /**
   * Updates the symbol of the given station detail item to show the given
   * status level.
   * @param itemObj the station detail item.
   * @param sLevel the status level.
   */
  public static void updateStationDetailItem(StationDetailItem itemObj,
                                                      StatusLevelTag sLevel)
  {
    final Color colorObj = getSymbolColor(sLevel);
    itemObj.updateSymbol(colorObj,isFilled(colorObj,sLevel),
                                          getSymbolChar(sLevel,colorObj));
  }

  /**
   * Sets up the given symbol icon to show the given status level.
   * @param symbolIcon the symbol icon.
   * @param sLevel the status level.
   */
  public static void updateSymbolIcon(SymbolIcon symbolIcon,
                                                      StatusLevelTag sLevel)
  {
    final Color colorObj = getSymbolColor(sLevel);
    symbolIcon.setColorObj(colorObj);
    symbolIcon.setFillFlag(isFilled(colorObj,sLevel));
    final char ch;
    // '\0' means the level has no character, so a circle is drawn.
    if((ch=getSymbolChar(sLevel,colorObj)) != '\0')
      symbolIcon.setSymbolChar(ch);
    else
      symbolIcon.setSymbolObject(SymbolIcon.SYMBOL_CIRCLE);
  }
}
