package com.fendalia.util.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Class SymbolListCellRenderer renders list entries that are SymbolIcon
 * objects as the icon followed by its label text (other entries as
 * their string form).
 */
public class SymbolListCellRenderer extends JLabel implements ListCellRenderer
{
  /**
   * Creates the renderer.
   */
  public SymbolListCellRenderer()
  {
    // A JLabel is transparent by default; opaque is needed for the selection background to show.
    setOpaque(true);
  }

  /**
   * Sets up the renderer for an entry.
   */
  public Component getListCellRendererComponent(JList list, Object value,
                       int index, boolean isSelected, boolean cellHasFocus)
  {
    if(value instanceof SymbolIcon)
    {
      // Each entry supplies its own icon and text.
      setIcon((SymbolIcon)value);
      setText(((SymbolIcon)value).getLabelText());
    }
    else
    {
      // The icon is cleared because one renderer is reused for every row.
      setIcon(null);
      setText((value != null) ? value.toString() : "");
    }
    setFont(list.getFont());
    setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
    setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
    return this;
  }
}
