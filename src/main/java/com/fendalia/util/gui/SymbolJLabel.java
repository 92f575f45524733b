package com.fendalia.util.gui;

import java.awt.Color;

import javax.swing.JLabel;

/**
 * Class SymbolJLabel is a label with a SymbolIcon before its text.
 */
public class SymbolJLabel extends JLabel
{
  private final SymbolIcon symbolIcon = new SymbolIcon();

  /**
   * Creates a label whose symbol is a circle.
   * @param text the label text.
   * @param colorObj the symbol colour.
   * @param fillFlag true for a filled symbol.
   */
  public SymbolJLabel(String text, Color colorObj, boolean fillFlag)
  {
    super(text);
    symbolIcon.setColorObj(colorObj);
    symbolIcon.setFillFlag(fillFlag);
    // The icon is configured before it is set, so the first paint already shows these settings.
    setIcon(symbolIcon);
  }

  /**
   * Creates a label whose symbol is a character.
   * @param text the label text.
   * @param colorObj the symbol colour.
   * @param symbolChar the symbol character.
   * @param fillFlag true to draw the character on a filled box.
   */
  public SymbolJLabel(String text, Color colorObj, char symbolChar,
                      boolean fillFlag)
  {
    // The circle constructor runs first, then the character replaces the shape.
    this(text, colorObj, fillFlag);
    symbolIcon.setSymbolChar(symbolChar);
  }

  /**
   * Makes the symbol the given shape.
   * @param symbolObject one of the SymbolIcon.SYMBOL_ values.
   */
  public void setSymbolObject(int symbolObject)
  {
    symbolIcon.setSymbolObject(symbolObject);
    // Changing the icon does not tell the label, so it must repaint itself.
    repaint();
  }
}
