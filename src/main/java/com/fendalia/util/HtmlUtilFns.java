package com.fendalia.util;

/**
 * Class HtmlUtilFns contains static utility functions for HTML text
 * (as used in Swing labels and tool-tips).
 */
public class HtmlUtilFns
{
  /** The HTML start tag. */
  public static final String HTML_START_TAG = "<html>";
  /** The HTML end tag. */
  private static final String HTML_END_TAG = "</html>";

  //private constructor so that no object instances may be created
  // (static access only)
  private HtmlUtilFns()
  {
  }

  /**
   * Creates a tag for the given element name (for example "BR" gives
   * "&lt;BR&gt;").
   * @param name the element name.
   * @return The tag string.
   */
  public static String createTag(String name)
  {
    // The name is inserted as given, without escaping.
    return "<" + name + ">";
  }

  /**
   * Returns the given text as HTML text: enclosed in the HTML start and
   * end tags, unless it already starts with the start tag (in any case).
   * @param text the text.
   * @return The HTML text.
   */
  public static String getHtmlText(String text)
  {
    // The test ignores case, so "<HTML>" also counts. Only the start is checked, so no end tag is
    // added then. Null text throws NullPointerException.
    if(text.regionMatches(true,0,HTML_START_TAG,0,HTML_START_TAG.length()))
      return text;
    return HTML_START_TAG + text + HTML_END_TAG;
  }
}
