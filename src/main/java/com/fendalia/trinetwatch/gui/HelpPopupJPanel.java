package com.fendalia.trinetwatch.gui;

import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.PopPanel;
import com.fendalia.util.gui.PopPanelHost;
import com.fendalia.util.propertyeditor.CfgPropertyInspector;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Class HelpPopupJPanel is the "Options" pop-up panel of the client:  it
 * shows program and server information and has buttons for the help
 * text, the Settings panel and closing the panel.  Its static methods
 * show the help text and the Settings panel.
 */
public class HelpPopupJPanel extends JPanel
{
  /**
   * Creates the "Options" panel.
   * @param clientObj the client object.
   */
  public HelpPopupJPanel(final Client clientObj)
  {
    // Five-pixel gaps separate the text area from the button row.
    super(new BorderLayout(5,5));
    setBorder(PopPanel.createShadowedBevelBorder("Options / Information"));
    // The GMT flag is read once, so the times shown do not follow a setting change while the panel
    // is open.
    final boolean gmtFlag = clientObj.getTimeGMTFlag();
    String infoStr = Client.getRevisionString() + UtilFns.newline +
               "Server:  " + clientObj.getServerVersionString() + UtilFns.newline +
               "Server started:  " + clientObj.getServerStartTimeString() +
               UtilFns.newline + "Client started:  " +
               UtilFns.timeMillisToString(clientObj.getClientStartupTimeMS(),
                                                                gmtFlag) +
               UtilFns.newline + "Connected to server:  " +
               UtilFns.timeMillisToString(clientObj.getCommEstablishedTime(),
                                                                     gmtFlag);
    final String mapVerStr;
    // The map version line is added only when the client reports one.
    if((mapVerStr=clientObj.getOpenMapVersionInfo()) != null)
      infoStr += UtilFns.newline + mapVerStr;
    final JTextArea textArea = new JTextArea(infoStr);
    // Read-only and transparent, so the text looks like part of the panel.
    textArea.setEditable(false);
    textArea.setOpaque(false);
    add(textArea,BorderLayout.CENTER);
    final PopPanelHost hostObj = clientObj.getRootPopPanel();
    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    // Through createButton, each button first removes this panel and then runs its own action.
    buttonPanel.add(createButton("Help",hostObj,new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        showHelp(clientObj,hostObj);
      }
    }));
    buttonPanel.add(createButton("Settings",hostObj,new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        showSettings(clientObj,hostObj);
      }
    }));
    // A null listener makes Close only remove the pop-up.
    buttonPanel.add(createButton("Close",hostObj,null));
    add(buttonPanel,BorderLayout.SOUTH);
  }

  /**
   * Creates a button that removes the pop-up panel and then calls the
   * given listener.
   * @param textStr the button text.
   * @param hostObj the pop-up host panel.
   * @param listenerObj the listener to call, or null for none.
   * @return The button.
   */
  private static JButton createButton(String textStr,
                final PopPanelHost hostObj,final ActionListener listenerObj)
  {
    final JButton buttonObj = new JButton(textStr);
    buttonObj.setCursor(hostObj.getButtonCursor());
    buttonObj.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // Removal runs before the listener; the Settings listener shows a new pop-up in the same
        // host, which a later removal could take down.
        hostObj.removePopupPanel();
        if(listenerObj != null)
          listenerObj.actionPerformed(e);
      }
    });
    return buttonObj;
  }

  /**
   * Shows the general help text (a URL or file is shown in a browser).
   * @param clientObj the client object.
   * @param hostObj the pop-up host panel for a help message.
   */
  public static void showHelp(Client clientObj,PopPanelHost hostObj)
  {
    // Passing true removes any pop-up still showing before the help appears.
    showHelp(clientObj.getGeneralHelpString(),hostObj,true);
  }

  /**
   * Shows the given help text or URL (a URL or file is shown in a
   * browser, other text in a pop-up message).
   * @param helpStr the help text or URL.
   * @param hostObj the pop-up host panel for a help message.
   * @param removePopupFlag true to remove a pop-up panel that is showing
   * first; false to leave it.
   */
  public static void showHelp(String helpStr,PopPanelHost hostObj,
                                                    boolean removePopupFlag)
  {
    // Removal is skipped when nothing is showing.
    if(removePopupFlag && hostObj.isPopupShowing())
      hostObj.removePopupPanel();
    Client.showHelpMessage(hostObj,helpStr,"Help");
  }

  /**
   * Shows the Settings panel, in which the User Settings are edited;
   * each change is applied and saved at once.
   * @param clientObj the client object.
   * @param hostObj the pop-up host panel.
   */
  public static void showSettings(Client clientObj,
                                                 final PopPanelHost hostObj)
  {
    final CfgPropertyInspector inspectorObj =
                                          clientObj.getClientConfigPanel();
    // Edits reach the client through its settings-change listener; this call adds that listener
    // each time the panel is shown.
    inspectorObj.addPropertyChangeListener(
                                    clientObj.getSettingsChangeListener());
    final JPanel panelObj = new JPanel(new BorderLayout());
    panelObj.add(inspectorObj,BorderLayout.CENTER);
    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    // The Settings panel has only a Close button, which just removes the pop-up.
    buttonPanel.add(createButton("Close",hostObj,null));
    panelObj.add(buttonPanel,BorderLayout.SOUTH);
    hostObj.showPopupPanel(panelObj);
  }
}
