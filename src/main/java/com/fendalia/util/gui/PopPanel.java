package com.fendalia.util.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Class PopPanel is a message panel shown by a PopPanelHost: a title,
 * the message text, an optional extra component and an optional
 * button.  Pressing the button removes the panel from its host with
 * the host's "pop button pressed" flag set.
 */
public class PopPanel extends JPanel
{
  /** Width of the message text, in characters, when none is given. */
  public static final int DEF_CHAR_WIDTH = 60;

  /**
   * Creates the panel.
   * @param msgStr the message text.
   * @param titleStr the title (shown in the border).
   * @param charWidth the width of the message text in characters, or 0
   * for the default width.
   * @param buttonCursor the cursor for the button, or null.
   * @param buttonText the button text, or null for no button.
   * @param extraComp a component shown below the message, or null.
   */
  public PopPanel(String msgStr, String titleStr, int charWidth,
                  Cursor buttonCursor, String buttonText, Component extraComp)
  {
    super(new BorderLayout(5, 5));
    setBorder(createShadowedBevelBorder(titleStr));
    // A null message is shown as empty text.
    final JTextArea textArea = new JTextArea((msgStr != null) ? msgStr : "");
    // With no width given, the message length is clamped to 20..60 columns. A 5-character message
    // gets 20 columns and a 200-character one gets 60.
    textArea.setColumns((charWidth > 0) ? charWidth :
                      Math.min(DEF_CHAR_WIDTH, Math.max(20, textArea.getText().length())));
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    textArea.setEditable(false);
    // Not opaque and not focusable, so the text looks like a label and keyboard focus can go to
    // the button.
    textArea.setOpaque(false);
    textArea.setFocusable(false);
    textArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    add(textArea, BorderLayout.NORTH);
    if(extraComp != null)
      add(extraComp, BorderLayout.CENTER);
    if(buttonText != null)
    {
      final JButton buttonObj = new JButton(buttonText);
      if(buttonCursor != null)
        buttonObj.setCursor(buttonCursor);
      buttonObj.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // The host is found by walking up the ancestors. Outside a PopPanelHost the button does
          // nothing.
          final Object hostObj = SwingUtilities.getAncestorOfClass(
                                                PopPanelHost.class, PopPanel.this);
          if(hostObj instanceof PopPanelHost)
            ((PopPanelHost)hostObj).popButtonPressed();
        }
      });
      final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
      buttonPanel.setOpaque(false);
      buttonPanel.add(buttonObj);
      add(buttonPanel, BorderLayout.SOUTH);
    }
  }

  /**
   * Creates a raised, titled border with a shadow on its lower and
   * right edges.
   * @param titleStr the title, or null for none.
   * @return the border.
   */
  public static Border createShadowedBevelBorder(String titleStr)
  {
    // The 3-pixel gray matte on the bottom and right, outside the bevel, forms the shadow.
    final Border bevelBorder = BorderFactory.createCompoundBorder(
                               BorderFactory.createMatteBorder(0, 0, 3, 3, Color.gray),
                               BorderFactory.createRaisedBevelBorder());
    final Border outerBorder = (titleStr != null) ?
          BorderFactory.createTitledBorder(bevelBorder, titleStr,
                  TitledBorder.CENTER, TitledBorder.DEFAULT_POSITION) : bevelBorder;
    // The empty border pads the content inside the bevel and title.
    return BorderFactory.createCompoundBorder(outerBorder,
                                     BorderFactory.createEmptyBorder(4, 6, 4, 6));
  }
}
