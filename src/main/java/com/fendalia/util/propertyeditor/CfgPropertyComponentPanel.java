package com.fendalia.util.propertyeditor;

import com.fendalia.util.CfgPropItem;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Class CfgPropertyComponentPanel shows an editor for each of a set of
 * configuration items (a check box for a Boolean item, a text field for
 * others).  'saveConfigSettings()' puts the edited values into the items.
 */
public class CfgPropertyComponentPanel extends JPanel
{
  /**
   * Parallel to compsVec: index i in each vector belongs to the same row.
   */
  private final Vector itemsVec = new Vector();
  private final Vector compsVec = new Vector();

  /**
   * Creates an empty panel.
   */
  public CfgPropertyComponentPanel()
  {
    super(new GridBagLayout());
  }

  /**
   * Adds a row for a configuration item.
   * @param item the item.
   */
  public void addProperty(CfgPropItem item)
  {
    final Component compObj;
    // The editor type is chosen once, from the value's type when the row is added.
    if(item.getValue() instanceof Boolean)
      compObj = new JCheckBox("", item.booleanValue());
    else
      compObj = new JTextField(item.stringValue(), 20);
    final GridBagConstraints c = new GridBagConstraints();
    // The row index is the number of rows already added. With gridx left at its default, the label
    // lands in the first column.
    c.gridy = itemsVec.size();
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.EAST;
    add(new JLabel(item.getName() + ": "), c);
    c.gridx = 1;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    // Only the field column takes extra width.
    c.weightx = 1.0;
    add(compObj, c);
    itemsVec.add(item);
    compsVec.add(compObj);
  }

  /**
   * Puts the edited values into the items.  A text that the item does
   * not accept is put back to the item's value.  When
   * CfgPropertyInspector.setLoadedFlag is set, changed items get their
   * "loaded" flag set.
   * @return true if any item was changed.
   */
  public boolean saveConfigSettings()
  {
    boolean changedFlag = false;
    for(int i=0; i<itemsVec.size(); ++i)
    {
      final CfgPropItem item = (CfgPropItem)itemsVec.get(i);
      final Component compObj = (Component)compsVec.get(i);
      // A check box gives "true" or "false". Text is trimmed before it is compared and stored.
      final String newStr = (compObj instanceof JCheckBox) ?
                        String.valueOf(((JCheckBox)compObj).isSelected()) :
                        ((JTextField)compObj).getText().trim();
      // An unchanged value skips both the loaded flag and the component reset.
      if(newStr.equals(item.stringValue()))
        continue;
      if(item.setValueString(newStr))
      {
        changedFlag = true;
        if(CfgPropertyInspector.setLoadedFlag)
          item.setLoadedFlag(true);
      }
      // The component is reset to the item's value either way. Rejected text reverts, and accepted
      // text shows the item's own string form.
      if(compObj instanceof JTextField)
        ((JTextField)compObj).setText(item.stringValue());
      else
        ((JCheckBox)compObj).setSelected(item.booleanValue());
    }
    return changedFlag;
  }

  /**
   * Calls the listener after each edit (a check-box change, or "Enter"
   * in or leaving a text field).
   * @param listenerObj the listener.
   */
  void addEditListener(final ActionListener listenerObj)
  {
    // Only rows present at this call get the listener; rows added later do not.
    for(int i=0; i<compsVec.size(); ++i)
    {
      final Component compObj = (Component)compsVec.get(i);
      if(compObj instanceof JCheckBox)
        ((JCheckBox)compObj).addActionListener(listenerObj);
      else
      {
        ((JTextField)compObj).addActionListener(listenerObj);
        // Pressing Enter and then leaving the field fires twice. The second save finds no change
        // and returns false.
        compObj.addFocusListener(new FocusAdapter()
        {
          public void focusLost(FocusEvent e)
          {
            listenerObj.actionPerformed(new ActionEvent(compObj,
                                         ActionEvent.ACTION_PERFORMED, "edit"));
          }
        });
      }
    }
  }
}
