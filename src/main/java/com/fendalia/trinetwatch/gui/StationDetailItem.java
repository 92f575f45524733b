package com.fendalia.trinetwatch.gui;

import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.SymbolIcon;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Class StationDetailItem is the display item for one parameter on a
 * station detail panel:  a status symbol ("eye"), the parameter name,
 * its value, a button for the parameter history (for parameters that
 * have a status level) and an agent icon (showing which agent sent the
 * value).  The name and value may be made clickable.  A value of a list
 * type (groups, linked stations) is shown as one clickable entry per
 * list element; the action command of a click on an entry is that entry
 * in double quotes.
 */
public class StationDetailItem extends JPanel
{
  /** Longest number of characters shown on one line of a value. */
  private static final int MAX_VALUE_COLUMNS = 60;
  /** True if agent icons are shown on detail items. */
  private static boolean showAgentIconsFlag = true;

  /** Name of the parameter (or null for a blank item). */
  private final String nameStr;
  /** Separator character for list values, or '\0' for none. */
  private final char valueSepChar;
  /** True if the item has a history button (a parameter with levels). */
  private final boolean historyFlag;
  /** True for a blank (spacer) item. */
  private final boolean blankFlag;
  /** Icon for the status symbol. */
  private final SymbolIcon symbolIconObj = new SymbolIcon();
  /** Label showing the status symbol. */
  private final JLabel symbolLabel = new JLabel();
  /** Label showing the parameter name. */
  private final JLabel nameLabel = new JLabel();
  /** Panel holding the value component(s). */
  private final JPanel valuePanel =
                                  new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
  /** Text area for a single (non-list) value. */
  private final JTextArea valueTextArea = new JTextArea();
  /** Current value string. */
  private String valueStr;
  /** True if the current value is numeric. */
  private boolean numericValueFlag = false;
  /** Listener for clicks on the value, or null. */
  private ActionListener valueListenerObj = null;
  /** Color for a clickable value, or null. */
  private Color valueLinkColor = null;
  /** Background color for a changed value, or null if not changed. */
  private Color valueChangedColor = null;
  /** Listeners added to this item, also added to its parts. */
  private final Vector mouseListenersVec = new Vector();

  /**
   * Creates a blank (spacer) item.
   */
  public StationDetailItem()
  {
    // A blank item holds only a one-space label to fill a row. Methods that change the display
    // return early for it.
    super(new GridBagLayout());
    nameStr = null;
    valueStr = null;
    valueSepChar = '\0';
    historyFlag = false;
    blankFlag = true;
    add(new JLabel(" "));
  }

  /**
   * Creates a display item for a parameter.
   * @param nameStr the display name of the parameter.
   * @param valueStr the value to be displayed.
   * @param historyListener listener for the history button, or null
   * for no history button.
   * @param agentIconListener listener for the agent icon, or null for
   * no agent icon.
   * @param valueSepChar separator character for a list value, or '\0'
   * if the value is not a list.
   */
  public StationDetailItem(String nameStr,String valueStr,
                   ActionListener historyListener,
                   ParamInfoBlock.AgentIconActionListener agentIconListener,
                   char valueSepChar)
  {
    super(new GridBagLayout());
    this.nameStr = nameStr;
    this.valueSepChar = valueSepChar;
    historyFlag = (historyListener != null);
    blankFlag = false;
    final GridBagConstraints constraints = new GridBagConstraints();
    // All parts share row 0, and gridx is left at RELATIVE, so the order of the 'add' calls is the
    // column order.
    constraints.gridy = 0;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    constraints.insets = new Insets(1,2,1,2);
    symbolLabel.setIcon(null);
    // The label reserves room for a symbol even while it has no icon, so names stay aligned
    // whether or not a symbol is shown.
    symbolLabel.setPreferredSize(new Dimension(
                                SymbolIcon.ICON_SIZE+2,SymbolIcon.ICON_SIZE+2));
    add(symbolLabel,constraints);
    // A null name is shown as ":" alone.
    nameLabel.setText(((nameStr != null) ? nameStr : "") + ":");
    nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
    add(nameLabel,constraints);
    valueTextArea.setEditable(false);
    valueTextArea.setOpaque(false);
    // Takes the bold name font and makes it plain, giving the value the same family and size.
    valueTextArea.setFont(nameLabel.getFont().deriveFont(Font.PLAIN));
    valueTextArea.setBorder(BorderFactory.createEmptyBorder());
    // This listener fires only for single values; list entries get their own listeners in
    // 'updateValueText()'. The action command is the whole, untrimmed value string.
    valueTextArea.addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent evtObj)
        {     //click on value; send value text as action command
          if(valueListenerObj != null && valueStr != null)
          {
            valueListenerObj.actionPerformed(new ActionEvent(
                                 StationDetailItem.this,
                                 ActionEvent.ACTION_PERFORMED,valueStr));
          }
        }
      });
    valuePanel.setOpaque(false);
    // Only the value panel takes extra width. Weight and fill are reset afterwards so the buttons
    // added next keep their natural size at the right.
    constraints.weightx = 1.0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    add(valuePanel,constraints);
    constraints.weightx = 0.0;
    constraints.fill = GridBagConstraints.NONE;
    if(historyListener != null)
    {    //create button to show parameter history
      final JButton historyButton = createIconButton(
                              new ImageIcon(MiniGraphIcon.dataArray),
                              "Show history for \"" + nameStr + "\"");
      historyButton.addActionListener(historyListener);
      add(historyButton,constraints);
    }
    // The static flag is read only here, so changing it affects only items created later.
    if(agentIconListener != null && showAgentIconsFlag)
    {    //create agent icon button
      final SymbolIcon agentIconObj = new SymbolIcon();
      agentIconObj.setSymbolObject(SymbolIcon.SYMBOL_SQUARE);
      agentIconObj.setColorObj(agentIconListener.agentColor);
      agentIconObj.setFillFlag(true);
      final JButton agentButton = createIconButton(agentIconObj,
                                      "Agent:  " + agentIconListener.agentName);
      agentButton.addActionListener(agentIconListener);
      add(agentButton,constraints);
    }
    // Runs last, after the value panel is in place, so the value parts, colors and size are set up
    // in it.
    updateValueText(valueStr);
  }

  /**
   * Creates a small borderless button showing the given icon.
   * @param iconObj the icon.
   * @param toolTipStr the tool-tip text.
   * @return A new button.
   */
  private static JButton createIconButton(Icon iconObj,
                                                          String toolTipStr)
  {
    final JButton buttonObj = new JButton(iconObj);
    buttonObj.setMargin(new Insets(0,0,0,0));
    buttonObj.setBorderPainted(false);
    buttonObj.setContentAreaFilled(false);
    // Not focusable, so clicking an icon does not move the keyboard focus.
    buttonObj.setFocusable(false);
    buttonObj.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    buttonObj.setToolTipText(toolTipStr);
    return buttonObj;
  }

  /**
   * Sets whether agent icons are shown on detail items created after
   * this call.
   * @param flgVal true to show agent icons; false to hide them.
   */
  public static void setShowAgentIconsFlag(boolean flgVal)
  {
    showAgentIconsFlag = flgVal;
  }

  /**
   * Returns the parameter (display) name for this item.
   * @return The parameter name, or null for a blank item.
   */
  public String getName()
  {
    // Overrides Component.getName(), so it returns the parameter name, not a name set with
    // 'setName()'.
    return nameStr;
  }

  /**
   * Determines if the item shows a numeric value.
   * @return true if the value shown is a number; false if not.
   */
  public boolean getNumericValueFlag()
  {
    return numericValueFlag;
  }

  /**
   * Determines if this is a blank (spacer) item.
   * @return true if this is a blank item.
   */
  public boolean isBlank()
  {
    return blankFlag;
  }

  /**
   * Determines if this item shows static information (a parameter
   * without status levels and history).
   * @return true if this is a static item.
   */
  public boolean isStatic()
  {
    return !blankFlag && !historyFlag;
  }

  /**
   * Updates the value shown by this item.
   * @param str the new value string.
   */
  public void updateValueText(String str)
  {
    valueStr = str;
    // The value and numeric flag are kept even for a blank item, so 'getNumericValueFlag()' and
    // 'toString()' stay current.
    numericValueFlag = (str != null && UtilFns.parseNumber(str.trim()) != null);
    if(blankFlag)
      return;
    // The value parts are rebuilt on every update. Old entry labels and their click listeners are
    // discarded.
    valuePanel.removeAll();
    // A null value with a separator goes to the single-value branch and shows empty text.
    if(valueSepChar != '\0' && str != null)
    {    //list value; one clickable entry per element
      // The tokenizer skips empty tokens between adjacent separators. The check below also skips
      // entries that are only spaces.
      final StringTokenizer tokObj =
                       new StringTokenizer(str,String.valueOf(valueSepChar));
      boolean firstFlag = true;
      while(tokObj.hasMoreTokens())
      {
        final String entryStr = tokObj.nextToken().trim();
        if(entryStr.length() <= 0)
          continue;
        // Every entry after the first is prefixed with the separator and a space. For example,
        // "A,B" with ',' gives the labels "A" and ", B"; a click on the second sends "\"B\"".
        final JLabel entryLabel = new JLabel((firstFlag ? "" :
                                           (valueSepChar + " ")) + entryStr);
        entryLabel.setFont(valueTextArea.getFont());
        firstFlag = false;
        entryLabel.addMouseListener(new MouseAdapter()
          {
            public void mouseClicked(MouseEvent evtObj)
            {      //click on entry; send quoted entry as action command
              if(valueListenerObj != null)
              {
                valueListenerObj.actionPerformed(new ActionEvent(
                            StationDetailItem.this,
                            ActionEvent.ACTION_PERFORMED,"\"" + entryStr + "\""));
              }
            }
          });
        valuePanel.add(entryLabel);
      }
    }
    else
    {    //single value
      valueTextArea.setText((str != null) ? str : "");
      valuePanel.add(valueTextArea);
    }
    // The new parts do not carry the earlier link or changed colors, so those are applied again.
    applyValueColors();
    resizeValueText();
  }

  /**
   * Applies the link and changed-value colors to the value component(s).
   */
  private void applyValueColors()
  {
    final Component [] compsArr = valuePanel.getComponents();
    for(int i=0; i<compsArr.length; ++i)
    {
      if(valueLinkColor != null)
      {
        compsArr[i].setForeground(valueLinkColor);
        compsArr[i].setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }
      if(compsArr[i] instanceof JComponent)
      {
        ((JComponent)compsArr[i]).setOpaque(valueChangedColor != null);
        if(valueChangedColor != null)
          compsArr[i].setBackground(valueChangedColor);
      }
    }
    valuePanel.repaint();
  }

  /**
   * Resizes the value text to fit its lines (up to a maximum width,
   * beyond which the text is wrapped).
   */
  public void resizeValueText()
  {
    // List values and blank items do not use the text area, so only the layout is refreshed.
    if(blankFlag || valueSepChar != '\0')
    {
      revalidate();
      return;
    }
    final String str = valueTextArea.getText();
    // Counts the lines and finds the longest. "ab\ncde" gives 2 lines with a longest length of 3.
    // A trailing newline counts one more empty line, and empty text counts as 1 line.
    int maxLen = 1, numLines = 0, pos = 0, ePos;
    do
    {    //find longest line
      if((ePos=str.indexOf('\n',pos)) < 0)
        ePos = str.length();
      if(ePos - pos > maxLen)
        maxLen = ePos - pos;
      ++numLines;
      pos = ePos + 1;
    }
    while(pos <= str.length() && ePos < str.length());
    // A line longer than 60 characters makes the area wrap at words in 60 columns, with rows 0 so
    // the height follows the wrapped text. Otherwise columns 0 lets the width follow the longest
    // line, with one row per line.
    final boolean wrapFlag = (maxLen > MAX_VALUE_COLUMNS);
    valueTextArea.setLineWrap(wrapFlag);
    valueTextArea.setWrapStyleWord(wrapFlag);
    valueTextArea.setColumns(wrapFlag ? MAX_VALUE_COLUMNS : 0);
    valueTextArea.setRows(wrapFlag ? 0 : numLines);
    revalidate();
  }

  /**
   * Sets the background color of this item.
   * @param colorObj the color to use.
   */
  public void setItemBackgroundColor(Color colorObj)
  {
    setBackground(colorObj);
    valuePanel.setBackground(colorObj);
  }

  /**
   * Makes the name of this item clickable.
   * @param colorObj the color for the name text, or null to leave it.
   * @param listenerObj the listener called when the name is clicked.
   */
  public void setNameTextActionListener(Color colorObj,
                                              final ActionListener listenerObj)
  {
    // Each call adds another name listener, so calling it twice makes a click fire both.
    if(blankFlag || listenerObj == null)
      return;
    if(colorObj != null)
      nameLabel.setForeground(colorObj);
    nameLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    nameLabel.addMouseListener(new MouseAdapter()
      {
        public void mouseClicked(MouseEvent evtObj)
        {
          // The action command is the parameter name, which may be null.
          listenerObj.actionPerformed(new ActionEvent(StationDetailItem.this,
                                       ActionEvent.ACTION_PERFORMED,nameStr));
        }
      });
  }

  /**
   * Makes the value of this item clickable.
   * @param colorObj the color for the value text.
   * @param toolTipStr the tool-tip text for the value, or null.
   * @param listenerObj the listener called when the value is clicked
   * (the action command is the clicked value; for a list value, the
   * clicked entry in double quotes).
   */
  public void setValueTextActionListener(Color colorObj,String toolTipStr,
                                                   ActionListener listenerObj)
  {
    if(blankFlag)
      return;
    // A null color leaves the parts' current foreground and cursor as they are. The listener is
    // read at click time, so it also applies to list entries built later.
    valueLinkColor = colorObj;
    valueListenerObj = listenerObj;
    valuePanel.setToolTipText(toolTipStr);
    valueTextArea.setToolTipText(toolTipStr);
    applyValueColors();
  }

  /**
   * Sets the color that marks a changed value.
   * @param colorObj the background color for the value, or null to show
   * the value as unchanged.
   */
  public void setValueTextColor(Color colorObj)
  {
    valueChangedColor = colorObj;
    if(!blankFlag)
      applyValueColors();
  }

  /**
   * Updates the status symbol of this item.
   * @param colorObj the color of the symbol, or null for no symbol
   * (no data).
   * @param fillFlag true for a filled symbol.
   */
  public void updateSymbol(Color colorObj,boolean fillFlag)
  {
    updateSymbol(colorObj,fillFlag,'\0');
  }

  /**
   * Updates the status symbol of this item.
   * @param colorObj the color of the symbol, or null for no symbol
   * (no data).
   * @param fillFlag true for a filled symbol.
   * @param symbolChar the character to show as the symbol, or '\0' for
   * a circle.
   */
  public void updateSymbol(Color colorObj,boolean fillFlag,char symbolChar)
  {
    if(blankFlag)
      return;
    // Removing the icon leaves the reserved label size, so the layout does not shift.
    if(colorObj == null)
    {    //no data; no symbol
      symbolLabel.setIcon(null);
    }
    else
    {
      symbolIconObj.setColorObj(colorObj);
      symbolIconObj.setFillFlag(fillFlag);
      if(symbolChar != '\0')
        symbolIconObj.setSymbolChar(symbolChar);
      else
        symbolIconObj.setSymbolObject(SymbolIcon.SYMBOL_CIRCLE);
      symbolLabel.setIcon(symbolIconObj);
    }
    symbolLabel.repaint();
  }

  /**
   * Adds a mouse listener to this item and to its parts (so that popup
   * menus work over the whole item).
   * @param listenerObj the listener to add.
   */
  public void addMouseListener(MouseListener listenerObj)
  {
    super.addMouseListener(listenerObj);
    // The item itself always gets the listener. The vector only keeps a listener from being added
    // twice to the name label, value text area and value panel.
    if(listenerObj == null || mouseListenersVec.contains(listenerObj))
      return;
    mouseListenersVec.add(listenerObj);
    nameLabel.addMouseListener(listenerObj);
    valueTextArea.addMouseListener(listenerObj);
    valuePanel.addMouseListener(listenerObj);
  }

  /**
   * Sets the tool-tip text for the name of this item.
   * @param text the tool-tip text.
   */
  public void setToolTipText(String text)
  {
    super.setToolTipText(text);
    nameLabel.setToolTipText(text);
  }

  /**
   * Returns a string describing the item.
   * @return A string describing the item.
   */
  public String toString()
  {
    return blankFlag ? "" : (nameStr + ": " + valueStr);
  }
}
