package com.fendalia.util.gui;

import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Class GuiUtilFns holds GUI helper functions.
 */
public class GuiUtilFns
{
  /** Extension of saved image files. */
  public static final String PNG_EXT = ".png";

  /**
   * Returns the width of a string in a font.
   * @param fontObj the font.
   * @param str the string.
   * @param defaultWidth the width returned if it cannot be measured.
   * @return the width in pixels.
   */
  public static int getStringWidth(Font fontObj, String str, int defaultWidth)
  {
    try
    {
      // A 1x1 offscreen image supplies a Graphics2D, so text can be measured without a shown
      // component. Any failure returns defaultWidth.
      final Graphics2D g = new BufferedImage(1, 1,
                               BufferedImage.TYPE_INT_RGB).createGraphics();
      final int width = g.getFontMetrics(fontObj).stringWidth(str);
      g.dispose();
      return width;
    }
    catch(Exception ex)
    {
      return defaultWidth;
    }
  }

  /**
   * Asks the user for the name of a PNG image file to save.
   * @param parentComp the parent of the file dialog.
   * @return the file (with ".png" added if missing), or null if cancelled.
   */
  public static File getImageFile(Component parentComp)
  {
    final JFileChooser chooserObj = new JFileChooser();
    chooserObj.setFileFilter(new FileNameExtensionFilter("PNG images", "png"));
    if(chooserObj.showSaveDialog(parentComp) != JFileChooser.APPROVE_OPTION)
      return null;
    final File fileObj = chooserObj.getSelectedFile();
    if(fileObj == null)
      return null;
    // The extension test ignores case, so "map.PNG" is kept and "map" becomes "map.png".
    return fileObj.getName().toLowerCase().endsWith(PNG_EXT) ? fileObj :
                            new File(fileObj.getPath() + PNG_EXT);
  }

  /**
   * Saves an image of the components, one below the other, as a PNG file.
   * @param fileObj the file.
   * @param comps the components.
   * @throws IOException if the file cannot be written.
   */
  public static void saveImage(File fileObj, Component[] comps)
                                                            throws IOException
  {
    // BufferedImage refuses zero sizes, hence width starting at 1 and height floored at 1. An
    // empty array gives a 1x1 white image.
    int width = 1, height = 0;
    for(int i=0; i<comps.length; ++i)
    {
      width = Math.max(width, comps[i].getWidth());
      height += comps[i].getHeight();
    }
    final BufferedImage imageObj = new BufferedImage(width, Math.max(height, 1),
                                                     BufferedImage.TYPE_INT_RGB);
    final Graphics2D g = imageObj.createGraphics();
    // White shows to the right of components narrower than the widest one.
    g.setColor(java.awt.Color.white);
    g.fillRect(0, 0, width, Math.max(height, 1));
    int y = 0;
    for(int i=0; i<comps.length; ++i)
    {
      // The child graphics is translated to y and clipped to the component's size, so each
      // component paints from its own origin below the previous one.
      final Graphics2D cg = (Graphics2D)g.create(0, y, comps[i].getWidth(),
                                                     comps[i].getHeight());
      comps[i].paint(cg);
      cg.dispose();
      y += comps[i].getHeight();
    }
    g.dispose();
    // ImageIO.write reports a missing writer by returning false rather than by throwing.
    if(!ImageIO.write(imageObj, "png", fileObj))
      throw new IOException("No PNG image writer");
  }
}
