package com.fendalia.util.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Class SymbolIcon is an icon that draws a symbol in a colour: either a
 * shape (see the SYMBOL_ values) or a character, filled or as an
 * outline.  It can also carry a label text, which is its string form.
 */
public class SymbolIcon implements Icon
{
  /** Symbol object value for a circle. */
  public static final int SYMBOL_CIRCLE = 0;
  /** Symbol object value for a square. */
  public static final int SYMBOL_SQUARE = 1;
  /** Symbol object value for a triangle. */
  public static final int SYMBOL_TRIANGLE = 2;
  /** Symbol object value for a diamond. */
  public static final int SYMBOL_DIAMOND = 3;
  /** Width and height of the icon in pixels. */
  public static final int ICON_SIZE = 12;

  private Color colorObj = Color.black;
  private boolean fillFlag = true;
  private boolean boldFlag = false;
  /**
   * 0 means no character; a symbolObject of -1 selects character mode, so only one of the two is
   * ever active.
   */
  private char symbolChar = 0;
  private int symbolObject = SYMBOL_CIRCLE;
  private String labelText = "";

  /**
   * Creates an icon showing a filled black circle.
   */
  public SymbolIcon()
  {
  }

  /**
   * @param colorObj the colour of the symbol.
   */
  public void setColorObj(Color colorObj)
  {
    this.colorObj = colorObj;
  }

  /**
   * @param fillFlag true for a filled symbol, false for an outline.
   */
  public void setFillFlag(boolean fillFlag)
  {
    this.fillFlag = fillFlag;
  }

  /**
   * @param boldFlag true to draw a character symbol in bold.
   */
  public void setBoldFlag(boolean boldFlag)
  {
    this.boldFlag = boldFlag;
  }

  /**
   * Makes the symbol the given character (a space shows no symbol).
   * @param ch the character.
   */
  public void setSymbolChar(char ch)
  {
    symbolChar = ch;
    // A value of -1 sends paintIcon() to the character branch.
    symbolObject = -1;
  }

  /**
   * Makes the symbol the given shape.
   * @param symbolObject one of the SYMBOL_ values.
   */
  public void setSymbolObject(int symbolObject)
  {
    this.symbolObject = symbolObject;
    // Clearing the character lets the shape take over.
    symbolChar = 0;
  }

  /**
   * @param text the label text.
   */
  public void setLabelText(String text)
  {
    labelText = (text != null) ? text : "";
  }

  /**
   * @return the label text.
   */
  public String getLabelText()
  {
    return labelText;
  }

  /**
   * @return the label text.
   */
  public String toString()
  {
    return labelText;
  }

  public int getIconWidth()
  {
    return ICON_SIZE;
  }

  public int getIconHeight()
  {
    return ICON_SIZE;
  }

  /**
   * Draws the symbol.
   */
  public void paintIcon(Component c, Graphics g, int x, int y)
  {
    // Drawing goes to a copy so the hint, colour and font do not leak into the caller's Graphics;
    // the copy is disposed at the end.
    final Graphics2D g2 = (Graphics2D)g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);
    // s is 11, so shapes span x to x+11, all 12 pixels including the outline's right and bottom
    // edge.
    final int s = ICON_SIZE - 1;
    g2.setColor((colorObj != null) ? colorObj : Color.black);
    if(symbolObject >= 0)
    {
      final Polygon poly;
      switch(symbolObject)
      {
        case SYMBOL_SQUARE:
          poly = new Polygon(new int[] { x, x + s, x + s, x },
                             new int[] { y, y, y + s, y + s }, 4);
          break;
        case SYMBOL_TRIANGLE:
          // The apex sits at s/2 = 5.
          poly = new Polygon(new int[] { x + s / 2, x + s, x },
                             new int[] { y, y + s, y + s }, 3);
          break;
        case SYMBOL_DIAMOND:
          poly = new Polygon(new int[] { x + s / 2, x + s, x + s / 2, x },
                             new int[] { y, y + s / 2, y + s, y + s / 2 }, 4);
          break;
        // Unknown shape values fall back to the circle.
        default:
          poly = null;
      }
      if(poly == null)
      {
        // The outline is drawn over the fill, so filled and outline shapes have the same edge.
        if(fillFlag)
          g2.fillOval(x, y, s, s);
        g2.drawOval(x, y, s, s);
      }
      else
      {
        if(fillFlag)
          g2.fillPolygon(poly);
        g2.drawPolygon(poly);
      }
    }
    else if(symbolChar != 0 && symbolChar != ' ')
    {
      // The component's font is resized to 12 points; "Dialog" is used when there is no component
      // font.
      final Font fontObj = ((c != null && c.getFont() != null) ?
                     c.getFont() : new Font("Dialog", Font.PLAIN, 12)).deriveFont(
                     boldFlag ? Font.BOLD : Font.PLAIN, (float)ICON_SIZE);
      g2.setFont(fontObj);
      final FontMetrics fm = g2.getFontMetrics();
      final String str = String.valueOf(symbolChar);
      // The character is centred: the baseline is (12 + ascent - descent) / 2, e.g. ascent 11 and
      // descent 3 give 10.
      final int tx = x + (ICON_SIZE - fm.stringWidth(str)) / 2;
      final int ty = y + (ICON_SIZE + fm.getAscent() - fm.getDescent()) / 2;
      if(fillFlag)
      {     //filled: character in a contrasting colour on a coloured box
        // s + 1 = 12 fills the whole icon.
        g2.fillRect(x, y, s + 1, s + 1);
        final Color cObj = (colorObj != null) ? colorObj : Color.black;
        // Brightness weighted 299/587/114 per thousand: yellow gives 225 and black text, blue
        // gives 29 and white text.
        g2.setColor((cObj.getRed() * 299 + cObj.getGreen() * 587 +
                  cObj.getBlue() * 114) / 1000 > 128 ? Color.black : Color.white);
      }
      g2.drawString(str, tx, ty);
    }
    g2.dispose();
  }
}
