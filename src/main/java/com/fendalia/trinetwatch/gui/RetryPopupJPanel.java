package com.fendalia.trinetwatch.gui;

import com.fendalia.util.gui.PopPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Class RetryPopupJPanel is the pop-up panel shown when the connection to
 * the server could not be established:  it shows the error message and a
 * "Retry" button (and an "Exit" button when running stand-alone).
 */
public class RetryPopupJPanel extends JPanel
{
  /**
   * Creates the retry pop-up panel.
   * @param clientObj the client object.
   * @param errMsgStr the error message to show.
   */
  public RetryPopupJPanel(final Client clientObj, String errMsgStr)
  {
    // The 5-pixel gaps separate the message from the button row.
    super(new BorderLayout(5,5));
    setBorder(PopPanel.createShadowedBevelBorder(
                                           Client.getRevisionString()));
    // The 3 rows by 50 columns only set the preferred size; a longer message wraps at word
    // boundaries because of the two calls below.
    final JTextArea textArea = new JTextArea(
                        "Unable to connect to server:  " + errMsgStr,3,50);
    textArea.setLineWrap(true);
    textArea.setWrapStyleWord(true);
    textArea.setEditable(false);
    // With no painted background the message reads as text on the popup rather than as an input
    // box.
    textArea.setOpaque(false);
    add(textArea,BorderLayout.CENTER);
    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    final JButton retryButton = new JButton("Retry");
    // Uses the root popup panel's button cursor so these buttons match the client's other buttons.
    retryButton.setCursor(clientObj.getRootPopPanel().getButtonCursor());
    retryButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {     //removes this panel and tries again
        clientObj.establishConnection();
      }
    });
    buttonPanel.add(retryButton);
    // An "Exit" button is offered only when the client runs stand-alone; otherwise only "Retry" is
    // shown.
    if(clientObj.getStandAloneFlag())
    {  //running stand-alone; add "Exit" button
      final JButton exitButton = new JButton("Exit");
      exitButton.setCursor(clientObj.getRootPopPanel().getButtonCursor());
      exitButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          clientObj.exitApplication();
        }
      });
      buttonPanel.add(exitButton);
    }
    add(buttonPanel,BorderLayout.SOUTH);
  }
}
