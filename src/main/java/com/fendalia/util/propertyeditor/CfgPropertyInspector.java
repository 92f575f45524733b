package com.fendalia.util.propertyeditor;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Class CfgPropertyInspector is a panel for viewing and changing the
 * items of a set of configuration properties.  After
 * 'createPanelActionListeners()', each edit is put into its item at once
 * and the property-change listeners are told (property
 * VALUE_CHANGED_PROPERTY, new value = the edited component).
 */
public class CfgPropertyInspector extends JPanel
{
  /** Name of the property-change events sent for changed items. */
  public static final String VALUE_CHANGED_PROPERTY = "cfgPropValueChanged";
  /** True to set the "loaded" flag of items changed through an inspector. */
  public static boolean setLoadedFlag = false;

  /**
   * Built once per inspector. Its rows come only from the items present when the constructor runs.
   */
  private final CfgPropertyComponentPanel componentPanel =
                                               new CfgPropertyComponentPanel();
  private final JButton helpButton = new JButton("Help");

  /**
   * Creates the inspector.
   * @param props the configuration properties to show.
   */
  public CfgPropertyInspector(CfgProperties props)
  {
    super(new BorderLayout());
    // Elements that are not CfgPropItems get no row.
    for(Enumeration e=props.elements(); e.hasMoreElements(); )
    {
      final Object obj = e.nextElement();
      if(obj instanceof CfgPropItem)
        componentPanel.addProperty((CfgPropItem)obj);
    }
    add(new JScrollPane(componentPanel), BorderLayout.CENTER);
    final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(helpButton);
    // The button stays hidden until addHelpActionListener gives it a listener.
    helpButton.setVisible(false);
    add(buttonPanel, BorderLayout.SOUTH);
  }

  /**
   * Makes each edit go into its item at once and tells the
   * property-change listeners of each changed item.
   */
  public void createPanelActionListeners()
  {
    componentPanel.addEditListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        // An event is sent only when some item changed. A null old value means firePropertyChange
        // never suppresses it as unchanged. The new value is the component that was edited, not
        // the item.
        if(componentPanel.saveConfigSettings())
          firePropertyChange(VALUE_CHANGED_PROPERTY, null, e.getSource());
      }
    });
  }

  /**
   * Shows the "Help" button, which calls the listener.
   * @param listenerObj the listener.
   */
  public void addHelpActionListener(ActionListener listenerObj)
  {
    helpButton.addActionListener(listenerObj);
    helpButton.setVisible(true);
  }

  /**
   * Adds a listener told of each changed item (only those events).
   * @param listenerObj the listener.
   */
  public void addPropertyChangeListener(PropertyChangeListener listenerObj)
  {
    // Listeners added through this method receive only VALUE_CHANGED_PROPERTY events, not the
    // panel's other property changes.
    super.addPropertyChangeListener(VALUE_CHANGED_PROPERTY, listenerObj);
  }
}
