package com.fendalia.util.propertyeditor;

/**
 * Class NonEditablePropertyEditor shows a property value that the user
 * cannot change.
 */
public class NonEditablePropertyEditor extends TextPropertyEditor
{
  /**
   * Creates the editor with an empty value.
   */
  public NonEditablePropertyEditor()
  {
    super("");
    // Only the field is read-only. setValue and setAsText still change the value, and the field
    // follows.
    textField.setEditable(false);
  }
}
