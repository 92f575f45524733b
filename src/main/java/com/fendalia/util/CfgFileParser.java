package com.fendalia.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

/**
 * Class CfgFileParser is the base for parsers of configuration files made
 * of words, quoted strings and the single characters '{', '}', '=', '<'
 * and '>', such as:
 * <pre>
 * [Section]
 * name {
 *   field = "quoted string"   # comment to end of line
 *   value = 5
 * }
 * </pre>
 * Every other printable character is part of a word (so "[Section]",
 * "3.5", "Temp.High" and "/a.*b/" are words); a '#' starts a comment that
 * runs to the end of the line.  A string in double-quotes is returned as a
 * word ('TT_WORD') holding the text between the quotes.  A subclass reads
 * tokens from 'inTokens' and on error puts a message giving the line
 * number into 'errorMessage'.
 */
public class CfgFileParser
{
  /** The tokenizer for the input (null if no input). */
  protected Tokenizer inTokens;
  /** The last error message, or null if none. */
  protected String errorMessage = null;

  /**
   * Creates a parser for the given input.
   * @param rdr the 'Reader' to read from.
   */
  public CfgFileParser(Reader rdr)
  {
    resetInput(rdr);
  }

  /**
   * Sets a new input for the parser and clears the error message.
   * @param rdr the 'Reader' to read from.
   */
  public void resetInput(Reader rdr)
  {
    // A null reader leaves inTokens null, so the parse methods throw NullPointerException until
    // input is set.
    inTokens = (rdr != null) ? new Tokenizer(rdr) : null;
    errorMessage = null;
  }

  /**
   * Returns the last error message.
   * @return The last error message, or null if none.
   */
  public String getErrorMessage()
  {
    return errorMessage;
  }

  /**
   * Parses an "= string" entry:  an '=' followed by a word or a quoted
   * string.  Sets the error message if error.
   * @return The string, or null if error.
   * @throws IOException if an I/O error occurs.
   */
  public String parseEqualsString() throws IOException
  {
    int tokenType;
    // End of file is checked before the '=' test so it gets its own message rather than an
    // illegal-character one.
    if((tokenType=inTokens.nextToken()) == StreamTokenizer.TT_EOF)
    {
      setUnexpectedEOFMsg();
      return null;
    }
    if(tokenType != '=')
    {
      setIllegalCharMsg(tokenType);
      // This appends to the message setIllegalCharMsg() just built, so it must come after that
      // call.
      errorMessage += " ('=' expected)";
      return null;
    }
    if((tokenType=inTokens.nextToken()) == StreamTokenizer.TT_EOF)
    {
      setUnexpectedEOFMsg();
      return null;
    }
    if(tokenType != StreamTokenizer.TT_WORD)
    {
      setIllegalCharMsg(tokenType);
      return null;
    }
    // A quoted string arrives as TT_WORD too. An empty one ("") yields an empty string, not null.
    return inTokens.getNonNullTokenString();
  }

  /**
   * Parses an "= number" entry:  an '=' followed by a number (an Integer
   * for a whole number, a Double otherwise).  Sets the error message if
   * error.
   * @return The Number, or null if error.
   * @throws IOException if an I/O error occurs.
   */
  public Number parseEqualsNumber() throws IOException
  {
    final String str;
    if((str=parseEqualsString()) == null)
      return null;
    try
    {
      // Whole numbers in int range become Integer; "5.0" or "3000000000" fall through to Double.
      return Integer.valueOf(str.trim());
    }
    catch(NumberFormatException ex)
    {    //not an integer; try floating-point
    }
    try
    {
      // Double.valueOf also accepts forms such as "1e3", "NaN" and "Infinity".
      return Double.valueOf(str.trim());
    }
    catch(NumberFormatException ex)
    {
      errorMessage = "Illegal numeric value (\"" + str + "\") on line " +
                                                         inTokens.lineno();
      return null;
    }
  }

  /**
   * Sets the error message for an illegal character (or token).
   * @param tokenType the token type found.
   */
  public void setIllegalCharMsg(int tokenType)
  {
    final String str;
    if(tokenType == StreamTokenizer.TT_WORD)
      str = "\"" + inTokens.getNonNullTokenString() + "\"";
    else if(tokenType == StreamTokenizer.TT_EOF)
      str = "end of file";
    else if(tokenType >= ' ' && tokenType < 0x7f)
      str = "'" + (char)tokenType + "'";
    else
      str = "code=" + tokenType;
    errorMessage = "Illegal character (" + str + ") on line " +
                                                          inTokens.lineno();
  }

  /**
   * Sets the error message for a field entered more than once.
   * @param fieldName the name of the field.
   */
  public void setDupFieldMsg(String fieldName)
  {
    errorMessage = "Duplicate \"" + fieldName + "\" field on line " +
                                                          inTokens.lineno();
  }

  /**
   * Sets the error message for a missing close bracket ('}').
   */
  public void setNoCloseBracketMsg()
  {
    errorMessage = "Close bracket ('}') not found on line " +
                                                          inTokens.lineno();
  }

  /**
   * Sets the error message for a missing open bracket ('{').
   */
  public void setNoOpenBracketMsg()
  {
    errorMessage = "Open bracket ('{') not found on line " +
                                                          inTokens.lineno();
  }

  /**
   * Sets the error message for an unexpected end of file.
   */
  public void setUnexpectedEOFMsg()
  {
    errorMessage = "Unexpected end of file on line " + inTokens.lineno();
  }


  /**
   * Class Tokenizer is the 'StreamTokenizer' used by 'CfgFileParser'
   * (see there for the syntax).  Quoted strings are returned as words.
   */
  public static class Tokenizer extends StreamTokenizer
  {
    /**
     * Creates a tokenizer for the given input.
     * @param rdr the 'Reader' to read from.
     */
    public Tokenizer(Reader rdr)
    {
      super(rdr);
      // resetSyntax() drops StreamTokenizer's defaults, so numbers are not parsed ("3.5" stays a
      // word) and '/' does not start a comment.
      resetSyntax();
      whitespaceChars(0,' ');
      wordChars('!',0x7e);
      wordChars(0xa0,0xff);
      // These calls, and quoteChar and commentChar below, must follow wordChars(), which they
      // override for their characters.
      ordinaryChar('{');
      ordinaryChar('}');
      ordinaryChar('=');
      ordinaryChar('<');
      ordinaryChar('>');
      quoteChar('"');
      commentChar('#');
    }

    /**
     * Reads the next token; a quoted string is returned as a word.
     * @return The token type ('TT_WORD', 'TT_EOF' or the character).
     * @throws IOException if an I/O error occurs.
     */
    public int nextToken() throws IOException
    {
      // A quoted string comes back as '"' with its text in sval. Making it TT_WORD means a quoted
      // "{" is a word, not a bracket.
      if(super.nextToken() == '"')
        ttype = TT_WORD;
      return ttype;
    }

    /**
     * Returns the string of the current token.
     * @return The string of the current word or quoted-string token, or
     * an empty string if the token has none.
     */
    public String getNonNullTokenString()
    {
      // sval is null for single-character tokens and at end of file.
      return (sval != null) ? sval : "";
    }
  }
}
