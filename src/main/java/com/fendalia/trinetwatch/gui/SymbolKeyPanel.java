package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.ruleset.LevelTag;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.util.gui.SymbolJLabel;

import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Class SymbolKeyPanel shows the current meaning of the color codes
 * and symbols that we are using for the various states of a station.
 * 
 */
public class SymbolKeyPanel extends JPanel {
   public static final boolean DEFAULT_HORIZONTAL_FLAG = true;
   public static final int DEFAULT_SYMBOL_OBJ = -1;
   // Standard color order so symbol key matches symbols.
   public static final Vector colorOrderList = new Vector();
                                               //title text
  private static final String SYMBOL_KEY_TITLE="Symbol Key:";
  private static final String STATUS_KEY_PROMPT="Performance:  ";
  private static final String USAGE_KEY_PROMPT="Usage Level:  ";
  private final JLabel symbolKeyLabelObj = new JLabel(SYMBOL_KEY_TITLE);

  public SymbolKeyPanel(boolean showUsageFlag) {
    this(showUsageFlag, DEFAULT_HORIZONTAL_FLAG, DEFAULT_SYMBOL_OBJ);
  }

  public SymbolKeyPanel(boolean showUsageFlag, boolean horizontal, int symbolObj) {
    buildSymbolKeyPanel(this, showUsageFlag, horizontal, symbolObj);
  }

  /**
   * The new text shows only in this panel's own title label. The static builders use a fresh label
   * for any other panel.
   */
  public void setKeyTitleTextStr(String titleStr) {
    symbolKeyLabelObj.setText(titleStr);
  }

  /**
   * Builds into the given panel a key showing the current meaning of the
   * performance color codes and symbols.
   * @param statusKeyPanel the panel to fill in.
   */
  public static void buildStatusKeyPanel(JPanel statusKeyPanel) {
    buildStatusKeyPanel(statusKeyPanel, null);
  }

  public static void buildStatusKeyPanel(JPanel statusKeyPanel, String promptStr) {
    buildStatusKeyPanel(statusKeyPanel, promptStr, DEFAULT_HORIZONTAL_FLAG, DEFAULT_SYMBOL_OBJ);
  }

  /**
   * Status tags are listed from the highest value down to the lowest. The unknown-status tag is
   * moved to the end unless it already has the minimum value.
   */
  public static void buildStatusKeyPanel(JPanel statusKeyPanel, String promptStr, boolean horizontal, int symbolObj) {
    colorOrderList.clear();
    StatusLevelTable sLevelTable = StatusUsageTables.getStatusLevelTable();

    setupLayoutManager(statusKeyPanel, horizontal);

    // Status Row.
    statusKeyPanel.setBorder(BorderFactory.createLineBorder(Color.black));

    if (promptStr == null)
    {
      promptStr = STATUS_KEY_PROMPT;
    }

    if (promptStr.length()>0)
      statusKeyPanel.add(new JLabel(promptStr));

    SymbolJLabel label;
    LevelTag lTagObj;
    LevelTag uStatTagObj = null;
    int tagMin = sLevelTable.getMinTagValue();
    int uStatTagVal = StatusUsageTables.getUnknownStatusTagValue();
    // lastTagVal marks the last label, which gets no trailing comma in horizontal mode. For
    // example, with tags 0..3 and unknown at 2, it drops to -1, so tag 0 keeps its comma and the
    // unknown label placed at -1 has none.
    int lastTagVal = tagMin;   //tag value of the last label (no trailing comma)
    for (int i = sLevelTable.getMaxTagValue(); i >= tagMin; i--)
    {
      if((lTagObj = sLevelTable.get(i)) != null &&
              lTagObj.getValue() == uStatTagVal &&
                            i > tagMin)
      {  //unknown status tag; put at minimum tag val -1
        uStatTagObj = lTagObj;
        lTagObj = null;
        lastTagVal--;
      }
      if(lTagObj != null)
      {
        String labelStr = " = " + lTagObj.getName() +
                          ((horizontal && i > lastTagVal)? ", ": "");
        Color colorObj = StationSymbolInformation.getSymbolColor(lTagObj);
        colorOrderList.add(colorObj);
        char ch = StationSymbolInformation.getSymbolChar(lTagObj, colorObj);
        // A NUL character means the tag is drawn as a shape, filled or hollow, rather than as a
        // character.
        if(ch == '\0')
        {  //don't use character symbol
          label = new SymbolJLabel(labelStr, colorObj,
                        StationSymbolInformation.isFilled(colorObj, lTagObj));
        }
        else
        {  //use character symbol
          label = new SymbolJLabel(labelStr, colorObj, ch, false);
        }
        // A negative symbolObj keeps the label's default symbol.
        if (symbolObj >= 0)
          label.setSymbolObject(symbolObj);
        statusKeyPanel.add(label);
      }
    }
      // The unknown-status label is added last, as if its value were tagMin - 1.
      if(uStatTagObj != null) {		//unknown status
	String labelStr = " = " + uStatTagObj.getName() +
                          ((horizontal && tagMin - 1 > lastTagVal)? ", ": "");
        Color colorObj = StationSymbolInformation.getSymbolColor(uStatTagObj);
        colorOrderList.add(colorObj);
        char ch = StationSymbolInformation.getSymbolChar(uStatTagObj, colorObj);
        if(ch == '\0')
        {  //don't use character symbol
          label = new SymbolJLabel(labelStr, colorObj,
                        StationSymbolInformation.isFilled(colorObj, uStatTagObj));
        }
        else
        {  //use character symbol
          label = new SymbolJLabel(labelStr, colorObj, ch, false);
        }
        if (symbolObj >= 0)
          label.setSymbolObject(symbolObj);
        statusKeyPanel.add(label);
      }
  }

  /**
   * Builds into the given panel a key showing the current meaning of the
   * usage-level color codes and symbols.
   * @param usageKeyPanel the panel to fill in.
   */
  public static void buildUsageKeyPanel(JPanel usageKeyPanel) {
    buildUsageKeyPanel(usageKeyPanel, DEFAULT_HORIZONTAL_FLAG, DEFAULT_SYMBOL_OBJ);
  }

  public static void buildUsageKeyPanel(JPanel usageKeyPanel, boolean horizontal, int symbolObj) {
    StatusLevelTable sLevelTable = StatusUsageTables.getStatusLevelTable();
    UsageLevelTable uLevelTable = StatusUsageTables.getUsageLevelTable();

    setupLayoutManager(usageKeyPanel, horizontal);

    // Usage Row.
    usageKeyPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    usageKeyPanel.add(new JLabel(USAGE_KEY_PROMPT));

    SymbolJLabel label;
    LevelTag lTag;
    //default symbol color: highest status tag color, or green
    Color symbolColorObj;
    // The default usage symbol color is the user-defined good-status color. Failing that, it is
    // the highest status tag's color, or green when that tag is missing.
    int tagVal = sLevelTable.getMaxTagValue();   //get highest tag value
    //check for user-defined default symbol color
    if((symbolColorObj=StatusUsageTables.getGoodStatusTagColor()) == null)
    {
      symbolColorObj = ((lTag=sLevelTable.get(tagVal)) != null)?
                       new Color(lTag.getColorRGB()): Color.green;
    }
    int minVal;
    //check for user-defined (Off-line) minimum value
    if(StatusUsageTables.getOffUsageTag() != null)
    {
      minVal = StatusUsageTables.getOffUsageTagValue();
    }
    else
    {  //default minimum value: lowest tag value
      minVal = uLevelTable.getMinTagValue();
    }
    tagVal = uLevelTable.getMaxTagValue();   //get highest tag value
    // The highest usage tag is always drawn filled in the default color and always followed by a
    // comma in horizontal mode.
    if ((lTag = uLevelTable.get(tagVal)) != null)
    {
      label = new SymbolJLabel(" = " + lTag.getName() + ((horizontal)? ", ": ""),
                               symbolColorObj, true);
      if (symbolObj >= 0)
        label.setSymbolObject(symbolObj);
      usageKeyPanel.add(label);
    }
    for(int i=tagVal-1; i>=minVal; --i)
    {  //go through all defined (lower) tag values
      if ((lTag = uLevelTable.get(i)) != null)
      {
        String labelStr = " = " + lTag.getName() + ((horizontal && i > minVal)? ", ": "");
        int symColor;
        // getColorRGB doubles as a symbol code. Values from 32 to 126 are printable characters
        // drawn as symbols; anything else is an RGB color, and -1 means the default color.
        if((symColor=lTag.getColorRGB()) < 32 ||   //non-printable ASCII
                                                 symColor>=127)
        {  //symbol color not in printable ASCII range (not a symbol)
          usageKeyPanel.add(new SymbolJLabel(labelStr,
                               (symColor == -1)?symbolColorObj:new Color(symColor), true));
        }
        else if((char)symColor != 'X')
        {  //symbol color in printable ASCII range
                //add symbol to label:
          usageKeyPanel.add(new SymbolJLabel(labelStr,
                                                 symbolColorObj, (char)symColor, true));
        }
        else
        {  //symbol is 'X' (mark as failed)
          // An 'X' is drawn in black and unfilled instead of in the default color.
          usageKeyPanel.add(new SymbolJLabel(labelStr,
                                                 Color.black, (char)symColor, false));
        }
      }
    }
  }

  /**
   * Builds into the given panel a key showing the current meaning of the
   * color codes and symbols.
   * @param symbolKeyPanel the panel to fill in (nothing is done if null).
   * @param showUsageFlag true to show the usage key, false to not.
   */
  public static void buildSymbolKeyPanel(JPanel symbolKeyPanel, boolean showUsageFlag) {
    buildSymbolKeyPanel(symbolKeyPanel, showUsageFlag, DEFAULT_HORIZONTAL_FLAG, DEFAULT_SYMBOL_OBJ);
  }

  public static void buildSymbolKeyPanel(JPanel symbolKeyPanel, boolean showUsageFlag,
                                         boolean horizontal, int symbolObj) {
    // A null panel is left alone, without error.
    if(symbolKeyPanel == null)
      return;

    symbolKeyPanel.setLayout(new GridBagLayout());

    // Title row.
    symbolKeyPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    JPanel titleKeyPanel = new JPanel();
    titleKeyPanel.setLayout(new GridBagLayout());
    titleKeyPanel.setBorder(BorderFactory.createLineBorder(Color.black));
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridy = 0;
    gbc.gridx = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.weighty = 1;
    gbc.weightx = 1;
    gbc.fill = GridBagConstraints.NONE;
    gbc.anchor = GridBagConstraints.CENTER;
    // A SymbolKeyPanel contributes its own title label, so text set through setKeyTitleTextStr
    // shows up here.
    titleKeyPanel.add(
               (symbolKeyPanel instanceof SymbolKeyPanel)?
                      ((SymbolKeyPanel)symbolKeyPanel).symbolKeyLabelObj:
                                   new JLabel(SYMBOL_KEY_TITLE), gbc);
    // In vertical mode with the usage key, status and usage sit side by side, so the title spans
    // both columns.
    if(horizontal == false && showUsageFlag)
    {
      gbc.gridwidth = 2;
      gbc.fill = GridBagConstraints.BOTH;
    }
    else
    {
      gbc.gridwidth = 1;
      gbc.fill = GridBagConstraints.HORIZONTAL;
    }
    gbc.anchor = GridBagConstraints.WEST;
    symbolKeyPanel.add(titleKeyPanel, gbc);

    //status row:
    JPanel statusKeyPanel = new JPanel();
    buildStatusKeyPanel(statusKeyPanel, null, horizontal, symbolObj);
    gbc.gridwidth = 1;
    gbc.gridy++;
    symbolKeyPanel.add(statusKeyPanel, gbc);

    //usage icon row:
    if(showUsageFlag)
    {  //show usage icon panel
      JPanel usageKeyPanel = new JPanel();
      buildUsageKeyPanel(usageKeyPanel, horizontal, symbolObj);
      //increment appropriate parameter:
      if (horizontal)
        gbc.gridy++;
      else
        gbc.gridx++;
      symbolKeyPanel.add(usageKeyPanel, gbc);
    }

  }

  /**
   * Helper method to setup the layout manager of a container (use FlowLayout
   * if horizontal is true, BoxLayout(Y_AXIS) if horizontal is false).
   * @param target The container to be modified.
   * @param horizontal Sets the layout manager to horizontal (FlowLayout) or
   * vertical (BoxLayout) as appropriate.
   */
  protected static void setupLayoutManager(Container target,
                                           boolean horizontal) {
    // Horizontal uses left-aligned flow, while vertical stacks items top to bottom.
    if (horizontal)
      target.setLayout(new FlowLayout(FlowLayout.LEFT));
    else
        target.setLayout(new BoxLayout(target, BoxLayout.Y_AXIS));
  }

}
