package com.fendalia.util.propertyeditor;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.IstiNamedValueInterface;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyEditor;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Class IstiNamedValueComponentPanel shows a text editor for each of a
 * set of named values.  The values as added are the defaults; the
 * edited values are returned as new items.
 */
public class IstiNamedValueComponentPanel extends JPanel
{
  /**
   * Parallel to editorsVec: index i in each vector belongs to the same row.
   */
  private final Vector propsVec = new Vector();
  private final Vector editorsVec = new Vector();

  /**
   * Creates an empty panel.
   */
  public IstiNamedValueComponentPanel()
  {
    super(new GridBagLayout());
  }

  /**
   * Adds a row for a named value.
   * @param propObj the named value (its current value is the default).
   */
  public void addProperty(IstiNamedValueInterface propObj)
  {
    // The editor starts from the value's string form at the time it is added. Later changes to the
    // value are not shown.
    final TextPropertyEditor editorObj = new TextPropertyEditor(propObj.stringValue());
    final GridBagConstraints c = new GridBagConstraints();
    c.gridy = propsVec.size();
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.EAST;
    add(new JLabel(propObj.getName() + ": "), c);
    c.gridx = 1;
    c.anchor = GridBagConstraints.WEST;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    add(editorObj.getCustomEditor(), c);
    propsVec.add(propObj);
    editorsVec.add(editorObj);
  }

  /**
   * @return the named values as added.
   */
  public IstiNamedValueInterface[] getDefaultProperties()
  {
    // These are the objects as passed to addProperty, in the order added.
    return (IstiNamedValueInterface[])propsVec.toArray(
                                 new IstiNamedValueInterface[propsVec.size()]);
  }

  /**
   * Returns the edited values, as items whose default is the value as
   * added (so 'isDefaultValue()' tells whether it was changed; the
   * string form is "name=value").
   * @return the edited values, in the order added.
   */
  public IstiNamedValueInterface[] getProperties()
  {
    final IstiNamedValueInterface[] arr =
                                 new IstiNamedValueInterface[propsVec.size()];
    // Each call builds new items, so changing a returned item does not affect the panel or the
    // values added.
    for(int i=0; i<arr.length; ++i)
    {
      final IstiNamedValueInterface propObj =
                                 (IstiNamedValueInterface)propsVec.get(i);
      final CfgPropItem itemObj = new CfgPropItem(propObj.getName(),
                                                  propObj.stringValue());
      // The result of setValueString is ignored, so text the item does not accept is not reported
      // here.
      itemObj.setValueString(((PropertyEditor)editorsVec.get(i)).getAsText());
      arr[i] = itemObj;
    }
    return arr;
  }

  /**
   * Returns the editor of a named value.
   * @param propObj the named value, as added.
   * @return the editor, or null if the value was not added.
   */
  public PropertyEditor getPropertyEditor(IstiNamedValueInterface propObj)
  {
    // indexOf compares with equals, so an equal but different object finds the same editor.
    final int idx = propsVec.indexOf(propObj);
    return (idx >= 0) ? (PropertyEditor)editorsVec.get(idx) : null;
  }
}
