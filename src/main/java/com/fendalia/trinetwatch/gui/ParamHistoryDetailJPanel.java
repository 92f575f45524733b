package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.ruleset.Criteria;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.HandJButton;
import com.fendalia.util.gui.PopPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shared frame for a history detail view: status line, auto-update control, tear-off, update and
 * close buttons; subclasses render historyItems into mainPanel.
 */
public abstract class ParamHistoryDetailJPanel extends JPanel
{
  /** The paramHistoryJPanel this object belongs to */
  protected final ParamHistoryJPanel paramHistoryJPanel;
  /** The presentation criteria used for finding parameters */
  protected final Criteria critObj;
  /** The collection of param history items to display */
  protected Collection historyItems = null;
  /**
   * Boolean flag indicating whether time should be displayed in GMT (true) or
   * local time (false).
   */
  protected final boolean timeGMTFlag;
  /** main panel */
  protected final JPanel mainPanel;

  private final JPanel lowerPanel;
  private static final String UNKNOWN_STRING = "unknown";
  private static final String LAST_UPDATED_PROMPT = "Last updated:  ";
  /**
   * Zero means no fetch has started yet, so the label keeps the construction time.
   */
  private long lastFetchTime = 0;
  private long lastUpdateTime = System.currentTimeMillis();
  private final JLabel lastUpdatedLabel =
      new JLabel(LAST_UPDATED_PROMPT+UNKNOWN_STRING);
  private final JButton closeButton;
  private final JButton updateButton;
  private final JCheckBox autoUpdateCheckBox;
  private final JButton tearOffButton;
  private JFrame tearOffFrame = null;
  private final int staParamHistoryUpdateTimeMS;
  private AutoUpdater historyAutoUpdaterObj = null;
  private final JButton menuButton;

  /**
   * Creates a new instance of ParamHistoryDetailJPanel
   * @param paramHistoryJPanel the param history panel that is loading param
   * history
   * @param critObj the presentation criteria used for finding parameters
   * @param title the title of this panel
   * @param menuButtonFlag if true then a menu button will be shown that can be
   * used to access a popup menu.
   */
  public ParamHistoryDetailJPanel(final ParamHistoryJPanel paramHistoryJPanel,
                       final Criteria critObj, final String title,
                       final boolean menuButtonFlag)
  {
    this.paramHistoryJPanel = paramHistoryJPanel;
    this.critObj = critObj;
    final boolean staParamHistoryAutoUpdateFlag;
    // Without a client object, defaults are used: 60-second updates, auto-update on, local time.
    if(paramHistoryJPanel.sBlock != null &&
                paramHistoryJPanel.sBlock.getClientObj() != null)
    {
      final Client clientObj = paramHistoryJPanel.sBlock.getClientObj();
      staParamHistoryUpdateTimeMS =
                        clientObj.getStaParamHistoryUpdateTimeMS();
      staParamHistoryAutoUpdateFlag =
                        clientObj.getStaParamHistoryAutoUpdateFlag();
      timeGMTFlag = clientObj.getTimeGMTFlag();  //get panel time-zone setting
    }
    else
    {  //client object not found; use defaults
      staParamHistoryUpdateTimeMS = 60000;
      staParamHistoryAutoUpdateFlag = true;
      timeGMTFlag = false;
    }
    mainPanel = new JPanel();
    lowerPanel = new JPanel(new GridBagLayout());
    final GridBagConstraints constraints = new GridBagConstraints();
    constraints.gridwidth = 1;
    constraints.gridheight = 1;
    constraints.weighty = 1;
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.NONE;
    constraints.anchor = GridBagConstraints.WEST;
    lowerPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(Color.black),
        BorderFactory.createEmptyBorder(2, 4, 2, 4)));
    constraints.gridx = 0;
    constraints.gridy = 0;
    lastUpdatedLabel.setToolTipText("Local time of last history update");
    lowerPanel.add(lastUpdatedLabel, constraints);
    constraints.gridy = 1;
    constraints.weighty = 0;
    constraints.weightx = 0;
    // Controls start disabled and are switched on through setUpdateEnabled.
    autoUpdateCheckBox = createAutoUpdateCheckBox(staParamHistoryAutoUpdateFlag);
    lowerPanel.add(autoUpdateCheckBox, constraints);
    // Buttons span both rows to the right of the status label and checkbox.
    constraints.gridheight = 2;
    constraints.gridy = 0;
    constraints.insets = new Insets(0, 1, 0, 1);
    if(menuButtonFlag)
    {  //ok to create menu button
      // Each button takes the next column, so the menu button, when present, comes first.
      ++constraints.gridx;
      menuButton = createMenuButton();   //create menu button
      lowerPanel.add(menuButton, constraints);
    }
    else      //don't create menu button
      menuButton = null;
    ++constraints.gridx;
    tearOffButton = createTearOffButton();
    lowerPanel.add(tearOffButton, constraints);
    ++constraints.gridx;
    updateButton = createUpdateButton();
    lowerPanel.add(updateButton, constraints);
    ++constraints.gridx;
    closeButton = createCloseButton();
    lowerPanel.add(closeButton, constraints);
    setBorder(PopPanel.createShadowedBevelBorder(title));
    setPreferredSize(new Dimension(ParamHistoryJPanel.DISPLAY_XSIZE,
                                   ParamHistoryJPanel.DISPLAY_YSIZE));

    setLayout(new BorderLayout());
    add(mainPanel, BorderLayout.CENTER);
    add(lowerPanel, BorderLayout.SOUTH);
    // add listener for when the station panel is closed
    paramHistoryJPanel.stationDetailPanel.setClosePanelListener(new
        ActionListener()
    {
      public void actionPerformed(ActionEvent evtObj)
      {
        // Closing the station panel also stops this panel's timer and drops its listener.
        doPanelClosedCleanup();
      }
    });
  }

  /**
   * Adds the specified action listener to this object after the menu button
   * has been created.  Messages will be broadcast to registered listeners
   * when the button is pressed.
   * @param listenerObj the action listener to be added
   */
  public void addMenuButtonActionListener(final ActionListener listenerObj)
  {
    if(menuButton != null)      //menu button was created
      menuButton.addActionListener(listenerObj);
  }

  /**
   * Adds the specified mouse listener to this object after the menu button
   * has been created.  Messages will be broadcast to registered listeners
   * when mouse events occur.
   * @param listenerObj the mouse listener to be added
   */
  public void addMenuButtonMouseListener(final MouseListener listenerObj)
  {
    if(menuButton != null)      //menu button was created
      menuButton.addMouseListener(listenerObj);
  }

  /**
   * The shown time is when the fetch began, not when the data arrived, so a slow fetch does not
   * look newer than it is.
   */
  public final void setHistoryItems(final Collection historyItems)
  {
    if (lastFetchTime > 0)
      lastUpdateTime = lastFetchTime;
    lastUpdatedLabel.setText(LAST_UPDATED_PROMPT +
                             UtilFns.timeMillisToString(lastUpdateTime,
        timeGMTFlag));
    // Items are stored and shown on the Swing event thread, so callers from other threads do not
    // touch components directly.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        ParamHistoryDetailJPanel.this.historyItems = historyItems;
        updateHistoryItems();
      }
    });
  }

  /**
   * Once torn off, visibility acts on the separate window instead of the embedded panel.
   */
  public void setVisible(final boolean b)
  {
    if (tearOffFrame != null)
    {
      tearOffFrame.setVisible(b);
    }
    else
    {
      super.setVisible(b);
    }
  }

  /**
   * Sets the enabled state of the GUI components that control auto-update of the panel.
   * @param b true for GUI components enabled, false for disabled.
   */
  public void setUpdateEnabled(final boolean b)
  {
    // Both controls follow one flag; enabling starts the timer only if the checkbox is
    // checked.
    updateButton.setEnabled(b);
    autoUpdateCheckBox.setEnabled(b);
    if (b && autoUpdateCheckBox.isSelected())
      startHistoryAutoUpdater();
    else
      stopHistoryAutoUpdater();
  }

  protected void startParamHistoryFetch()
  {
    // Recorded before the fetch so setHistoryItems can report this start time.
    lastFetchTime = System.currentTimeMillis();
    paramHistoryJPanel.startParamHistoryFetch(true);
  }

  protected void doPanelClosedCleanup()
  {
    stopHistoryAutoUpdater();
    // Listener is cleared so a later station panel close does not repeat cleanup.
    paramHistoryJPanel.stationDetailPanel.setClosePanelListener(null);
    tearOffFrame = null;
  }

  /**
   * This method should be implemented by inheriting classes to update their
   * history display.  They should use the class data member - 'historyItems'
   * as the new data collection to put in the display.
   */
  public abstract void updateHistoryItems();
  
  protected static JButton createButton(final String name)
  {
    return new HandJButton(name,true);
  }
  
  // add the close button to close the panel
  protected JButton createCloseButton()
  {
    final JButton closeButton = createButton("Close");
    closeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        setVisible(false);
        doPanelClosedCleanup();
      }
    });
    closeButton.setToolTipText("Close this panel");
    return closeButton;
  }
  
  // add the update button to force an update
  protected JButton createUpdateButton()
  {
    final JButton updateButton = createButton("Update");
    updateButton.setEnabled(false);
    updateButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Disabled until setUpdateEnabled(true) is called again, preventing overlapping manual
        // fetches.
        updateButton.setEnabled(false);
        // Restarting the timer keeps the next automatic fetch a full period after this manual one.
        restartHistoryAutoUpdater();
        startParamHistoryFetch();
      }
    });
    updateButton.setToolTipText("Update panel now");
    return updateButton;
  }
  
  // add the auto update check box
  protected JCheckBox createAutoUpdateCheckBox(final boolean selected)
  {
    final JCheckBox autoUpdateCheckBox = new JCheckBox("Auto-update", selected);
    autoUpdateCheckBox.setEnabled(false);
    autoUpdateCheckBox.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if (autoUpdateCheckBox.isSelected())
          startHistoryAutoUpdater();
        else
          stopHistoryAutoUpdater();
      }
    });
    autoUpdateCheckBox.setToolTipText("Select to automatically update panel");
    return autoUpdateCheckBox;
  
  }
  
  // add the button to tear off this panel and show it in a separate window
  protected JButton createTearOffButton()
  {
    final JButton tearOffButton = createButton("Tear-off");
    tearOffButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        tearOffAction();
      }
    });
    tearOffButton.setToolTipText("Show panel in separate window");
    return tearOffButton;
  
  }
  
  protected void tearOffAction()
  {
    // Screen center of the panel is taken before it is removed, so the new window opens centered
    // on the same spot.
    Point p = getLocationOnScreen();
    p.x += getWidth()/2;
    p.y += getHeight()/2;
    // Panel is taken out of the popup first; a component can belong to only one container.
    paramHistoryJPanel.stationDetailPanel.removePopupPanel(true);
    tearOffButton.setVisible(false);
    // Uses the superclass method because tearOffFrame is not set yet and the override would do
    // nothing.
    super.setVisible(true);
    tearOffFrame = new JFrame(paramHistoryJPanel.stationDetailPanel.stationName + ":  \"" + paramHistoryJPanel.getDisplayName() + "\"");
    tearOffFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    tearOffFrame.getContentPane().add(this);
    tearOffFrame.pack();
    p.x -= tearOffFrame.getWidth()/2;
    p.y -= tearOffFrame.getHeight()/2;
    tearOffFrame.setLocation(p);
    tearOffFrame.setVisible(true);
    // After tear-off the window's own close event does the cleanup instead of the station panel.
    paramHistoryJPanel.stationDetailPanel.setClosePanelListener(null);
    tearOffFrame.addWindowListener(new WindowAdapter() {
      public void windowClosed(WindowEvent evtObj)
      {
        doPanelClosedCleanup();
      }
    });
  }

  private final JButton createMenuButton()
  {
    final JButton menuButton = createButton("Menu");
    menuButton.setToolTipText("Show menu");
    return menuButton;
  }

  public JButton getMenuButton()
  {
    return menuButton;
  }

  protected void startHistoryAutoUpdater()
  {
    // Any running timer is stopped first so only one updater fires at a time.
    if(historyAutoUpdaterObj != null)
      historyAutoUpdaterObj.stop();              //stop updater
    historyAutoUpdaterObj = new AutoUpdater(staParamHistoryUpdateTimeMS);
    historyAutoUpdaterObj.start();               //start updater
  }
  
  protected void stopHistoryAutoUpdater()
  {
    if(historyAutoUpdaterObj != null)
    {
      historyAutoUpdaterObj.stop();              //stop updater
      historyAutoUpdaterObj = null;
    }
  }
  
  protected void restartHistoryAutoUpdater()
  {
    // Restarts only a running timer; a stopped one stays stopped.
    if ((historyAutoUpdaterObj != null) && historyAutoUpdaterObj.isRunning())
      historyAutoUpdaterObj.restart();              //restart updater
  }

  /**
   * Used for sending timed auto updates.
   */
  protected class AutoUpdater extends Timer implements ActionListener
  {
    /**
     * Delay is in milliseconds and fires repeatedly until stopped.
     */
    public AutoUpdater(int delay)
    {
      super(delay, null);
      addActionListener(this);
    }

    public void actionPerformed(ActionEvent evtObj)
    {
      // Each tick runs a fetch on the Swing event thread.
      startParamHistoryFetch();
    }
  }

} // ParamHistoryDetailJPanel
