package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.ruleset.LevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;
import com.fendalia.util.gui.PopPanel;
import com.fendalia.util.gui.PopPanelHost;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Class ControlUsageJPanel is a popup panel for changing the usage level
 * of a station ("Control" mode).  The selected level is submitted through
 * the station's 'submitUsageChange()', which reports the progress and the
 * result back to this panel.
 */
public class ControlUsageJPanel extends JPanel
{
  /** The station whose usage level is changed. */
  private final StationInfoBlock stationBlockObj;
  /** Selection box for the new usage level. */
  private final JComboBox usageBox = new JComboBox();
  /** Label showing the feedback text. */
  private final JLabel feedbackLabel = new JLabel(" ");
  /** Current feedback text (without the extra text). */
  private String feedbackText = "";

  /**
   * Creates a panel for changing the usage level of a station.
   * @param sBlock the station.
   */
  public ControlUsageJPanel(StationInfoBlock sBlock)
  {
    super(new BorderLayout(5,5));
    stationBlockObj = sBlock;
    setBorder(PopPanel.createShadowedBevelBorder(
                   "Usage Level for Station " + stationBlockObj.getName()));
    // The current level may be null. The label then shows "unknown" and no level is preselected.
    final UsageLevelTag curLevel = stationBlockObj.getUsageLevel();
    final UsageLevelTable uTable = StatusUsageTables.getUsageLevelTable();
    // Without a usage table the selection box stays empty and Submit does nothing.
    if(uTable != null)
    {    //add the usage level names to the selection box
      final UsageLevelTag undefTag = StatusUsageTables.getUndefinedUsageTag();
      Object obj;
      for(Enumeration e=uTable.elements(); e.hasMoreElements(); )
      {
        // The undefined level is matched by name and left out so it cannot be requested. With no
        // undefined tag, every level is listed.
        if((obj=e.nextElement()) instanceof LevelTag && (undefTag == null ||
                    !((LevelTag)obj).getName().equals(undefTag.getName())))
        {
          usageBox.addItem(((LevelTag)obj).getName());
        }
      }
    }
    // An uneditable combo box ignores a name that is not in its list. In that case the first level
    // added stays selected.
    if(curLevel != null)
      usageBox.setSelectedItem(curLevel.getName());
    final JPanel centerPanel = new JPanel(new GridLayout(0,1,2,2));
    centerPanel.add(new JLabel("Current usage level:  " +
                      ((curLevel != null) ? curLevel.getName() : "unknown")));
    final JPanel selectPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    selectPanel.add(new JLabel("New usage level:"));
    selectPanel.add(usageBox);
    centerPanel.add(selectPanel);
    centerPanel.add(feedbackLabel);
    add(centerPanel,BorderLayout.CENTER);
    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER,20,0));
    final JButton submitButton = new JButton("Submit");
    submitButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {     //submit the usage change request
          final Object obj;
          // An empty box gives a null selection, so no request is sent.
          if((obj=usageBox.getSelectedItem()) instanceof String)
          {
            // This base text is set before submitting, so the progress reported by the station is
            // appended to it.
            setFeedbackText("Submitting usage change request...");
            stationBlockObj.submitUsageChange(ControlUsageJPanel.this,
                                                                (String)obj);
          }
        }
      });
    buttonPanel.add(submitButton);
    final JButton closeButton = new JButton("Close");
    closeButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {     //stop monitoring the request and remove this panel
          // The station stops monitoring the request before the panel is removed.
          stationBlockObj.closeUsageChange();
          final Object hostObj = SwingUtilities.getAncestorOfClass(
                                    PopPanelHost.class,ControlUsageJPanel.this);
          // If the panel is not inside a popup host, nothing is removed.
          if(hostObj instanceof PopPanelHost)
            ((PopPanelHost)hostObj).removePopupPanel();
        }
      });
    buttonPanel.add(closeButton);
    add(buttonPanel,BorderLayout.SOUTH);
  }

  /**
   * Sets the feedback text (and clears the extra feedback text).  This
   * may be called from any thread.
   * @param str the feedback text.
   */
  public void setFeedbackText(String str)
  {
    // The base text is kept so later extra text is appended to it; null is treated as empty.
    feedbackText = (str != null) ? str : "";
    showText(feedbackText);
  }

  /**
   * Sets the extra feedback text, shown after the feedback text (such as
   * the progress of a request).  This may be called from any thread.
   * @param str the extra feedback text.
   */
  public void setExtraFeedbackText(String str)
  {
    // Each call replaces the previous extra text rather than adding to it, e.g. "Submitting..." +
    // "2 of 3".
    showText(feedbackText + ((str != null) ? str : ""));
  }

  /**
   * Shows the given text on the feedback label.
   * @param str the text.
   */
  private void showText(final String str)
  {
    // Updates may come from the station's request threads, so the label is changed on the Swing
    // event thread, in call order.
    SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          // An empty text is shown as one space so the label keeps its line height in the layout.
          feedbackLabel.setText((str.length() > 0) ? str : " ");
        }
      });
  }
}
