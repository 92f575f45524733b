package com.fendalia.util.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Class SymbolIconCellRenderer renders list entries as a SymbolIcon
 * followed by a spacer string and the entry's text.
 */
public class SymbolIconCellRenderer extends JLabel implements ListCellRenderer
{
  private final SymbolIcon symbolIcon = new SymbolIcon();
  private String spacerString = "";
  private boolean boldFlag = false;

  /**
   * Creates the renderer.
   */
  public SymbolIconCellRenderer()
  {
    setIcon(symbolIcon);
    setIconTextGap(0);
    setOpaque(true);     //so that the selection background is painted
  }

  /**
   * @param colorObj the symbol colour.
   */
  public void setColorObj(Color colorObj)
  {
    symbolIcon.setColorObj(colorObj);
  }

  /**
   * @param fillFlag true for a filled symbol.
   */
  public void setFillFlag(boolean fillFlag)
  {
    symbolIcon.setFillFlag(fillFlag);
  }

  /**
   * @param ch the symbol character (a space shows no symbol).
   */
  public void setSymbolChar(char ch)
  {
    symbolIcon.setSymbolChar(ch);
  }

  /**
   * @param symbolObject one of the SymbolIcon.SYMBOL_ values.
   */
  public void setSymbolObject(int symbolObject)
  {
    symbolIcon.setSymbolObject(symbolObject);
  }

  /**
   * @param str the string put between the symbol and the text.
   */
  public void setSpacerString(String str)
  {
    spacerString = (str != null) ? str : "";
  }

  /**
   * @param boldFlag true to show the text and a character symbol in bold.
   */
  public void setBoldFlag(boolean boldFlag)
  {
    this.boldFlag = boldFlag;
    symbolIcon.setBoldFlag(boldFlag);
  }

  /**
   * Sets up the renderer for an entry: the list's font and selection
   * colours, the symbol, and the spacer and entry text.
   */
  public Component getListCellRendererComponent(JList list, Object value,
                       int index, boolean isSelected, boolean cellHasFocus)
  {
    final Font fontObj = list.getFont();
    if(fontObj != null)
      setFont(boldFlag ? fontObj.deriveFont(Font.BOLD) : fontObj);
    setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
    setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
    setText(spacerString + ((value != null) ? value.toString() : ""));
    return this;
  }
}
