package com.fendalia.trinetwatch.gui;

import com.fendalia.util.FifoHashtable;
import com.fendalia.util.UtilFns;
import com.fendalia.util.gui.PopPanel;
import com.fendalia.util.gui.PopPanelHost;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Class AgentInfoJPanel is a popup panel that shows the properties of a
 * collection agent (as fetched from the server by the client).  While
 * shown, the panel is registered with the client, which calls
 * 'updateText()' whenever the agent information is refreshed.
 */
public class AgentInfoJPanel extends JPanel
{
  /** Name of the agent. */
  private final String agentName;
  /** The client object. */
  private final Client clientObj;
  /** Text area showing the agent properties. */
  private final JTextArea infoTextArea = new JTextArea();
  /** Label showing the time of the last update. */
  private final JLabel updatedLabel = new JLabel(" ");

  /**
   * Creates a panel showing the properties of an agent.
   * @param agentName the name of the agent.
   * @param clientObj the client object.
   */
  public AgentInfoJPanel(String agentName,Client clientObj)
  {
    super(new BorderLayout(5,5));
    this.agentName = agentName;
    this.clientObj = clientObj;
    setBorder(PopPanel.createShadowedBevelBorder("Agent \"" + agentName + "\""));
    infoTextArea.setEditable(false);
    infoTextArea.setOpaque(false);
    add(infoTextArea,BorderLayout.CENTER);
    final JPanel lowerPanel = new JPanel(new BorderLayout());
    lowerPanel.add(updatedLabel,BorderLayout.NORTH);
    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    final JButton closeButton = new JButton("Close");
    closeButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent evtObj)
        {     //remove this panel from its popup host
          final Object hostObj = SwingUtilities.getAncestorOfClass(
                                       PopPanelHost.class,AgentInfoJPanel.this);
          if(hostObj instanceof PopPanelHost)
            ((PopPanelHost)hostObj).removePopupPanel();
        }
      });
    buttonPanel.add(closeButton);
    lowerPanel.add(buttonPanel,BorderLayout.SOUTH);
    add(lowerPanel,BorderLayout.SOUTH);
    doUpdateText();
  }

  /**
   * Registers this panel with the client when it is shown.
   */
  public void addNotify()
  {
    super.addNotify();
    if(clientObj != null)
      clientObj.addDisplayedAgentPanel(this);
  }

  /**
   * Unregisters this panel from the client when it is removed.
   */
  public void removeNotify()
  {
    if(clientObj != null)
      clientObj.removeDisplayedAgentPanel(this);
    super.removeNotify();
  }

  /**
   * Updates the text of this panel with the latest agent information.
   * This may be called from any thread.
   */
  public void updateText()
  {
    if(SwingUtilities.isEventDispatchThread())
      doUpdateText();
    else
    {
      SwingUtilities.invokeLater(new Runnable()
        {
          public void run()
          {
            doUpdateText();
          }
        });
    }
  }

  /**
   * Updates the text of this panel (on the event-dispatch thread).
   */
  private void doUpdateText()
  {
    final FifoHashtable propsTable = (clientObj != null) ?
                                  clientObj.getAgentPropsTable(agentName) : null;
    if(propsTable == null || propsTable.size() <= 0)
      infoTextArea.setText("No information available for agent");
    else
    {
      final StringBuffer buff = new StringBuffer();
      Object keyObj;
      for(Enumeration e=propsTable.keys(); e.hasMoreElements(); )
      {
        keyObj = e.nextElement();
        if(buff.length() > 0)
          buff.append(UtilFns.newline);
        buff.append(keyObj).append(":  ").append(propsTable.get(keyObj));
      }
      infoTextArea.setText(buff.toString());
    }
    final long timeVal;
    updatedLabel.setText((clientObj != null &&
                  (timeVal=clientObj.getAgentUpdateTime()) > 0) ?
              ("Last updated:  " + UtilFns.timeMillisToString(timeVal,
                                       clientObj.getTimeGMTFlag())) : " ");
    revalidate();
  }
}
