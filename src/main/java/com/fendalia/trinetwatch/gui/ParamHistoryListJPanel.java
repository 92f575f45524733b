package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.ruleset.Criteria;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.util.TwoStringBlock;
import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;
import com.fendalia.util.gui.PopupHandler;
import com.fendalia.util.gui.SymbolIcon;
import com.fendalia.util.gui.SymbolListCellRenderer;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Class ParamHistoryListJPanel
 * Panel containing a JList displaying the latest history items for a
 * given station parameter.
*/

public class ParamHistoryListJPanel extends ParamHistoryDetailJPanel
{

  /** Label font object. */
  private static final Font LABEL_FONT_OBJ = new Font("Courier",Font.PLAIN,12);

  /** Text for 'Clear Selection' menu item. */
  private static final String CLEAR_SELECTION_MENUITEM_TEXT = "Clear Selection";
  /** Text for 'Copy to Clipboard' menu item. */
  private static final String COPY_CLIPBOARD_MENUITEM_TEXT = "Copy to Clipboard";
  /** Text for 'Save As' menu item. */
  private static final String SAVE_AS_MENUITEM_TEXT = "Save as...";
  /** Text for 'Select All' menu item. */
  private static final String SELECT_ALL_MENUITEM_TEXT = "Select All";

  /** Creates a ParamHistoryListJPanel.
   * @param paramHistoryObj Main 'ParamHistoryJPanel' object that owns this panel.
   * @param critObj Criteria object for current param name.
   * @param displayName Parameter name for display.
   */
  public ParamHistoryListJPanel(ParamHistoryJPanel paramHistoryObj, Criteria critObj, String displayName)
  {
    super(paramHistoryObj, critObj, "History List for \"" + displayName + "\"", true);
    mainPanel.setLayout(new GridBagLayout());   
  }
  
  
  /**
   * Method called by super class to update history display for new items.
   */
  public void updateHistoryItems()
  {
    // Rebuilds the whole display from scratch on every call, so the working label and list from
    // the previous update must be dropped first.
    mainPanel.removeAll();
    // create vector listing data value, timestamp records
    Vector twoStringVec = new Vector();
    
    // initial column widths
    int maxDataLen = 1;
    // Widths start at 1 rather than 0 so fixStringLen always gets a positive length, even when
    // every data string is empty.
    int maxTimeLen = 1;

    // for each existing item,
    for(Iterator it = historyItems.iterator(); it.hasNext(); )
    {
      Object object;
      if((object = it.next()) instanceof ValueTimeBlock)
      {
        ValueTimeBlock vtBlockObj = (ValueTimeBlock)object;

        // current data string value
        String dataStr; 
        int len;
        if(vtBlockObj.data != null)
        {
          // Only non-null data can widen the data column; a null value shows as an empty string
          // padded to the column width.
          if ((len = (dataStr = vtBlockObj.data.toString()).length()) >
              maxDataLen)	  // update maximum length
            maxDataLen = len;
        }
        else
          dataStr = "";

        String timeStampStr;
        // Timestamps are held in seconds; multiplying by 1000L as a long gives milliseconds
        // without int overflow, e.g. 1000000000 becomes 1000000000000 ms.
        if(vtBlockObj.timestamp > 0)
          timeStampStr = UtilFns.timeMillisToString(
              (vtBlockObj.timestamp * 1000L), true);
        else	// timestamp is 0, so no data exists, some other reason to display
          // History Plot screen, such as no history but CV data exists
          timeStampStr = " (Before History)"; 

        // The time column width is taken from the formatted string, so the placeholder text can
        // set it when it is the longest entry.
        if ((len = timeStampStr.length()) > maxTimeLen)  // update maximum length
          maxTimeLen = len;

        // add data and timestamp to vector
        twoStringVec.add(new TwoStringBlock(dataStr, timeStampStr));
      }
    }

    Vector symbolVector = new Vector();

    // get status level table, displays status value in colored symbol to left
    final StatusLevelTable statusLevelTableObj = 
	Client.isPerfDetailParamName(paramHistoryJPanel.getParamName()) ? 
	StatusUsageTables.getStatusLevelTable() : null;

    StatusLevelTag sLevel; // object to hold details of status level

    for(Enumeration e = twoStringVec.elements(); e.hasMoreElements(); )
    {
      Object object; 
      if((object = e.nextElement()) instanceof TwoStringBlock)
      {
        TwoStringBlock tsBlockObj = (TwoStringBlock)object;

        // create icon and load with status level values, if exists
        // one table entry line added to display
        SymbolIcon symbolIcon = new SymbolIcon();

        // Reset for every row so a status from the previous row never colors this one.
        sLevel = null;

        // use first string, cast to number data type, compare to criteria to get status level
        if(critObj != null)
        {
          // convert string to number
          Number numberObj;
          // Values that don't parse as numbers get no status symbol, and neither do values whose
          // conversion throws, because the exception is swallowed.
          if(tsBlockObj.string1 != null && 
              ((numberObj = UtilFns.parseNumber(tsBlockObj.string1)) != null))
          {
            try
            {
              // value table returns tag
              sLevel = critObj.valueToStatus(numberObj);
            }
            catch(Exception ex)
            {
              sLevel = null;
            }
          }
        }
        else 
        {
          // for performance metrics, first string directly converted to status level
          if(statusLevelTableObj != null && statusLevelTableObj.containsKey(tsBlockObj.string1))
            sLevel = statusLevelTableObj.get(tsBlockObj.string1);
        }

        // load symbol with color and title value if found
        if(sLevel != null)
        {
          // The icon is left blank when no status level is found, but the row is still listed.
          StationSymbolInformation.updateSymbolIcon(symbolIcon, sLevel);
        }

        // load text for table line, row for this value
        symbolIcon.setLabelText(UtilFns.fixStringLen(tsBlockObj.string1, maxDataLen, true, false) +
            "   " + UtilFns.fixStringLen(tsBlockObj.string2,
                maxTimeLen, false, false));

        // add symbol icon to vector
        symbolVector.add(symbolIcon);

      }   // end if(object instanceof TwoStringBlock)  
    }   // end for(Enumeration e = twoStringVec.elements(), e.hasMoreElements()...)  

    //    create list of icons showing selectable list of parameter values

    // do initial quick process and show screen so that panel is displayed while waiting
    // set layout to restricted size to display 'working' message while waiting
    GridBagConstraints constraints = ParamHistoryJPanel.createGridBagConstraints();

    constraints.gridy = 0;     // start row
    constraints.gridx = 0;     // start column
    constraints.gridwidth = 2; // label and value fields
    // weight all spare space to first row
    constraints.weighty = 1.0;
    constraints.weightx = 1.0;
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.fill = GridBagConstraints.NONE;

    // add working label to first line
    JLabel labelObj = new JLabel("Building display of parameter history items...");
    // The label is added before the list is built so the panel shows a message while the list is
    // being made; it is removed again at the end.
    mainPanel.add(labelObj, constraints);

    constraints.anchor = GridBagConstraints.NORTH;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.insets = new Insets(2, 2, 2, 2);
    // this should be instance of SymbolListCellRenderer since we will use vector of SymbolIcon
    SymbolListCellRenderer symbolListCellRenderer = new SymbolListCellRenderer();
    // The wide gap places the text away from the status symbol so the value columns start at the
    // same spot in every row.
    symbolListCellRenderer.setIconTextGap(28);   // location of text instead of icon
    symbolListCellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
    symbolListCellRenderer.setVerticalAlignment(SwingConstants.CENTER);

    final ParamHistoryList paramHistoryList = new ParamHistoryList(symbolVector);

    final JList itemList = new JList(paramHistoryList);
    // The model keeps the JList and this panel so that copying and saving can use the current
    // selection and parent component.
    paramHistoryList.setItemList(itemList);
    paramHistoryList.setParent(this);

    // set label font (Courier)
    itemList.setFont(LABEL_FONT_OBJ);
    itemList.setCellRenderer(symbolListCellRenderer);
    // set background to white
    itemList.setBackground(Color.white);
    // define scroll pane
    JScrollPane scrollPane = new JScrollPane(itemList,
        JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
        JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

    // create popup menu for list

    final JPopupMenu popupMenu = new JPopupMenu();
    PopupHandler popupHandler = new PopupHandler(popupMenu, itemList) {
      protected void processMenuItem(JMenuItem menuItem) {
        try {
          String text = menuItem.getText();
          // Comparing with == works only because the menu items are made from these same string
          // constants; a copy with equal text would fall through to the error branch.
          if(SELECT_ALL_MENUITEM_TEXT == text)
          {
            // On an empty list this gives the range 0 to -1.
            itemList.setSelectionInterval(0, paramHistoryList.getSize() - 1);
          }
          else
          if(CLEAR_SELECTION_MENUITEM_TEXT == text)
          {
            itemList.clearSelection();
          }
          else
          if(COPY_CLIPBOARD_MENUITEM_TEXT == text)
          {
            paramHistoryList.copyClipboard();
          }
          else
          if(SAVE_AS_MENUITEM_TEXT == text)
          {
            paramHistoryList.write();
          }
          else
          {
            System.err.println(
                              "unexpected processMenuItem: " + text);
          }
        }
        catch(Exception e1)
        {
          e1.printStackTrace();
        }
      }
    };
    // Null slots at 1 and 4 become separator lines, so the array length and positions set the menu
    // layout.
    String[] popItems = new String[6];
    // note: menu items are listed based on the order of definition
    popItems[0] = SAVE_AS_MENUITEM_TEXT;
    // leave item 1 for a menu separator line
    popItems[2] = SELECT_ALL_MENUITEM_TEXT;
    popItems[3] = CLEAR_SELECTION_MENUITEM_TEXT;
    // leave item 4 for a menu separator line
    popItems[5] = COPY_CLIPBOARD_MENUITEM_TEXT;
    popupHandler.addMenuItems(popItems);

    // add popup menu to button
    popupHandler.addButton(getMenuButton());

    mainPanel.add(scrollPane, constraints);
    mainPanel.validate();
    
    // as soon as constraints are set, set labelObj to invisible for faster display process
    labelObj.setVisible(false);
    // The scroll pane is validated in place before the label goes, so the list takes its final
    // layout without a blank gap.
    mainPanel.remove(labelObj);
    mainPanel.validate();
    mainPanel.repaint();   // repaint panel
  }
}
