package com.fendalia.util;

import java.util.Locale;

/**
 * Class PrintfFormat formats a value with a C 'printf'-style format
 * string, such as "%-+3.4f", "%03d", "% E" or "%G".  A format
 * specification has the form
 * <code>%[flags][width][.precision]conversion</code>, with the flags
 * '-', '+', ' ', '0' and '#' and the conversions d, i, u, f, F, e, E, g
 * and G ("%%" gives a '%').  Text around the
 * specification is copied; every specification formats the one value
 * given to 'format()'.
 */
public class PrintfFormat
{
  /** The format string. */
  private final String fmtStr;

  /**
   * Creates a formatter for the given format string.
   * @param fmtStr the format string.
   */
  public PrintfFormat(String fmtStr)
  {
    this.fmtStr = fmtStr;
  }

  /**
   * Formats the given value.
   * @param value the value: a Number or a numeric String.
   * @return The formatted string.
   * @throws NumberFormatException if the value is not a number.
   * @throws IllegalArgumentException if the format string is invalid.
   */
  public String format(Object value)
  {
    final StringBuffer buff = new StringBuffer();
    final int len = fmtStr.length();
    int pos = 0;
    char c;
    while(pos < len)
    {
      if((c=fmtStr.charAt(pos++)) != '%')
      {  //ordinary character
        buff.append(c);
        continue;
      }
      // "%%" is checked before any flags, so no flag or width ever applies to it.
      if(pos < len && fmtStr.charAt(pos) == '%')
      {  //"%%" gives '%'
        buff.append('%');
        ++pos;
        continue;
      }
      boolean leftFlag = false, plusFlag = false, spaceFlag = false,
              zeroFlag = false, altFlag = false;
      // '0' counts as a flag here, so in "%03d" it sets zero padding and the width is 3.
      while(pos < len && "-+ 0#".indexOf(c=fmtStr.charAt(pos)) >= 0)
      {  //process flags
        if(c == '-')
          leftFlag = true;
        else if(c == '+')
          plusFlag = true;
        else if(c == ' ')
          spaceFlag = true;
        else if(c == '0')
          zeroFlag = true;
        else
          altFlag = true;
        ++pos;
      }
      int width = 0;
      while(pos < len && Character.isDigit(c=fmtStr.charAt(pos)))
      {  //process width
        width = width*10 + (c-'0');
        ++pos;
      }
      int precision = -1;
      if(pos < len && fmtStr.charAt(pos) == '.')
      {  //process precision
        precision = 0;
        // A bare '.' gives precision 0, as in "%.f".
        while(++pos < len && Character.isDigit(c=fmtStr.charAt(pos)))
          precision = precision*10 + (c-'0');
      }
      // Length modifiers are accepted and ignored, so "%ld" formats like "%d".
      while(pos < len && "hlL".indexOf(fmtStr.charAt(pos)) >= 0)
        ++pos;                         //skip length modifiers
      if(pos >= len)
      {
        throw new IllegalArgumentException(
                          "Missing conversion in format \"" + fmtStr + "\"");
      }
      final char conv = fmtStr.charAt(pos++);
      String bodyStr;
      String signStr = "";
      switch(conv)
      {
        case 'd': case 'i': case 'u':
          {
            final long val = toLong(value);
            // Math.abs(Long.MIN_VALUE) stays negative, so its string keeps a '-' that is cut off;
            // the sign always comes from signStr.
            bodyStr = Long.toString(Math.abs(val));
            if(val == Long.MIN_VALUE)
              bodyStr = bodyStr.substring(1);
            // For integers the precision is a minimum digit count: "%.4d" of 42 gives "0042".
            while(precision > bodyStr.length())
              bodyStr = "0" + bodyStr;
            signStr = signString(val < 0,plusFlag,spaceFlag);
            // As in C, an integer precision overrides the '0' flag.
            if(precision >= 0)
              zeroFlag = false;
          }
          break;
        case 'f': case 'F': case 'e': case 'E': case 'g': case 'G':
          {
            final double val = toDouble(value);
            if(precision < 0)
              precision = 6;
            // 1.0/val is negative only for -0.0, so negative zero prints as "-0.000000" with "%f".
            signStr = signString((val < 0.0 || (val == 0.0 &&
                   1.0/val < 0.0)),plusFlag,spaceFlag);
            // The body is formatted from the absolute value, so -0.001 with "%.2f" keeps its sign:
            // "-0.00".
            bodyStr = formatFloat(Math.abs(val),conv,precision,altFlag);
            // NaN and infinity are padded with spaces even when '0' is given.
            if(Double.isNaN(val) || Double.isInfinite(val))
              zeroFlag = false;
          }
          break;
        default:
          throw new IllegalArgumentException("Invalid conversion ('" + conv +
                                     "') in format \"" + fmtStr + "\"");
      }
      // Negative when the text is wider than the width; then nothing is padded and nothing is cut.
      int padLen = width - signStr.length() - bodyStr.length();
      // '-' is tested first, so it overrides '0'.
      if(leftFlag)
      {  //left-justify
        buff.append(signStr).append(bodyStr);
        while(padLen-- > 0)
          buff.append(' ');
      }
      else if(zeroFlag)
      {  //pad with zeros after the sign
        // Zeros go between the sign and the digits: "%06d" of -42 gives "-00042".
        buff.append(signStr);
        while(padLen-- > 0)
          buff.append('0');
        buff.append(bodyStr);
      }
      else
      {  //right-justify
        while(padLen-- > 0)
          buff.append(' ');
        buff.append(signStr).append(bodyStr);
      }
    }
    return buff.toString();
  }

  /**
   * Returns the sign string for a number.
   * @param negFlag true if the number is negative.
   * @param plusFlag true if a '+' is wanted for other numbers.
   * @param spaceFlag true if a space is wanted for other numbers.
   * @return The sign string.
   */
  private static String signString(boolean negFlag,boolean plusFlag,
                                                          boolean spaceFlag)
  {
    return negFlag ? "-" : (plusFlag ? "+" : (spaceFlag ? " " : ""));
  }

  /**
   * Formats a non-negative floating-point value (without sign).
   * @param val the value.
   * @param conv the conversion character ('f', 'e', 'g' or upper case).
   * @param precision the precision.
   * @param altFlag true to keep trailing zeros for 'g' (the '#' flag).
   * @return The formatted string.
   */
  private static String formatFloat(double val,char conv,int precision,
                                                             boolean altFlag)
  {
    final boolean upperFlag = Character.isUpperCase(conv);
    if(Double.isNaN(val))
      return upperFlag ? "NAN" : "nan";
    if(Double.isInfinite(val))
      return upperFlag ? "INF" : "inf";
    String str;
    switch(Character.toLowerCase(conv))
    {
      case 'f':
        // Locale.US keeps '.' as the decimal point whatever the default locale is.
        str = String.format(Locale.US,"%." + precision + "f",val);
        break;
      case 'e':
        str = String.format(Locale.US,"%." + precision + "e",val);
        break;
      default:      //'g'
        {
          // As in C, a 'g' precision of 0 counts as 1.
          if(precision == 0)
            precision = 1;
                   //find the exponent the value has after rounding:
          final String eStr =
               String.format(Locale.US,"%." + (precision-1) + "e",val);
          // The exponent is read after rounding: 9.9996 with "%.4g" gives exponent 1, not 0, and
          // prints "10".
          final int exp = Integer.parseInt(
                                      eStr.substring(eStr.indexOf('e')+1));
          // With "%g", 123456 stays "123456" (exponent 5 < 6), while 1234567 gives "1.23457e+06".
          if(exp < -4 || exp >= precision)
            str = eStr;
          else
          {
            str = String.format(Locale.US,
                                 "%." + (precision-1-exp) + "f",val);
          }
          // The '.' check keeps the zeros of whole results such as "120" from being stripped.
          if(!altFlag && str.indexOf('.') >= 0)
          {  //remove trailing zeros of fraction
            final int ePos = str.indexOf('e');
            String mantStr = (ePos >= 0) ? str.substring(0,ePos) : str;
            int mLen = mantStr.length();
            while(mantStr.charAt(mLen-1) == '0')
              --mLen;
            if(mantStr.charAt(mLen-1) == '.')
              --mLen;
            str = mantStr.substring(0,mLen) +
                                      ((ePos >= 0) ? str.substring(ePos) : "");
          }
        }
    }
    // Upper case turns the exponent 'e' into 'E'.
    return upperFlag ? str.toUpperCase() : str;
  }

  /**
   * Converts a value to a long.
   * @param value a Number or a numeric String.
   * @return The long value.
   * @throws NumberFormatException if the value is not a number.
   */
  private static long toLong(Object value)
  {
    if(value instanceof Number)
      return ((Number)value).longValue();
    // A null value becomes "null" here and throws NumberFormatException.
    final String str = String.valueOf(value).trim();
    try
    {
      return Long.parseLong(str);
    }
    catch(NumberFormatException ex)
    {
      // Non-integer strings are truncated toward zero: "3.7" gives 3, "-3.7" gives -3, "1e3" gives
      // 1000.
      return (long)Double.parseDouble(str);
    }
  }

  /**
   * Converts a value to a double.
   * @param value a Number or a numeric String.
   * @return The double value.
   * @throws NumberFormatException if the value is not a number.
   */
  private static double toDouble(Object value)
  {
    if(value instanceof Number)
      return ((Number)value).doubleValue();
    return Double.parseDouble(String.valueOf(value).trim());
  }
}
