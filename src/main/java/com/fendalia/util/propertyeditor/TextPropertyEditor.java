package com.fendalia.util.propertyeditor;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditorSupport;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Class TextPropertyEditor is a property editor for a string value whose
 * editor component is a text field; the field and the editor's value
 * follow each other.
 */
public class TextPropertyEditor extends PropertyEditorSupport
{
  /** The text field. */
  protected final JTextField textField = new JTextField(20);

  /**
   * Creates the editor.
   * @param valueStr the initial value.
   */
  public TextPropertyEditor(String valueStr)
  {
    // Null becomes "", so getAsText and the field always hold a string.
    setValue((valueStr != null) ? valueStr : "");
    textField.setText(getAsText());
    // The listener is added after the initial setText, so that text does not trigger setValue.
    textField.getDocument().addDocumentListener(new DocumentListener()
    {
      public void insertUpdate(DocumentEvent e)
      {
        fieldChanged();
      }

      public void removeUpdate(DocumentEvent e)
      {
        fieldChanged();
      }

      public void changedUpdate(DocumentEvent e)
      {
        fieldChanged();
      }
    });
    // This listener keeps the field in step when the value is changed through setValue or
    // setAsText.
    addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent evt)
      {
        final String str = getAsText();
        // This check, and the one in fieldChanged, stop the field and the value from updating each
        // other endlessly.
        if(!str.equals(textField.getText()))
          textField.setText(str);
      }
    });
  }

  private void fieldChanged()
  {
    final String str = textField.getText();
    if(!str.equals(getAsText()))
      setValue(str);
  }

  /**
   * @return the value as a string ("" for none).
   */
  public String getAsText()
  {
    final Object obj = getValue();
    return (obj != null) ? obj.toString() : "";
  }

  /**
   * @param text the new value.
   */
  public void setAsText(String text)
  {
    setValue((text != null) ? text : "");
  }

  /**
   * Returning true tells callers to use getCustomEditor, the text field.
   */
  public boolean supportsCustomEditor()
  {
    return true;
  }

  /**
   * @return the text field.
   */
  public Component getCustomEditor()
  {
    return textField;
  }
}
