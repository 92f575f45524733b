package com.fendalia.util;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Class IstiXmlUtils loads an XML file and gives access to its root
 * element.
 */
public class IstiXmlUtils
{
  /** The root element of the loaded file, or null if none. */
  private Element rootElement = null;
  /** The error message, or null if none. */
  private String errorMessage = null;

  /**
   * Creates an XML-utilities object.
   */
  public IstiXmlUtils()
  {
  }

  /**
   * Loads an XML file.
   * @param fileName the name of the file.
   * @param rootName the name the root element must have, or null for any
   * name.
   * @return true if successful, false if an error occurred (see
   * 'getErrorMessage()').
   */
  public synchronized boolean loadFile(String fileName, String rootName)
  {
    // Earlier results are cleared first, so after a failed load 'getRootElement()' gives null and
    // the message refers only to this load.
    rootElement = null;
    errorMessage = null;
    final Element elementObj;
    try
    {
      final Document docObj = new SAXBuilder().build(new File(fileName));
      elementObj = docObj.getRootElement();
    }
    catch(Exception ex)
    {
      // Any failure (missing file, parse error, I/O) becomes the message instead of being thrown.
      errorMessage = "Unable to load XML file \"" + fileName + "\":  " + ex;
      return false;
    }
    // The root name must match exactly, case included.
    if(rootName != null && !rootName.equals(elementObj.getName()))
    {
      errorMessage = "Root element of XML file \"" + fileName + "\" is \"" +
                     elementObj.getName() + "\", not \"" + rootName + "\"";
      return false;
    }
    // The root is kept only after the name check passes, so a file with the wrong root is never
    // given out.
    rootElement = elementObj;
    return true;
  }

  /**
   * Returns the root element of the loaded file.
   * @return The root element, or null if no file is loaded.
   */
  public synchronized Element getRootElement()
  {
    return rootElement;
  }

  /**
   * Returns the message of the last error.
   * @return The error message, or null if none.
   */
  public synchronized String getErrorMessage()
  {
    return errorMessage;
  }
}
