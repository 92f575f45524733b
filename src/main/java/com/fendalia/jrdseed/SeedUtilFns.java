package com.fendalia.jrdseed;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  Static string and stream helpers for the SEED reader.
 */
public class SeedUtilFns
{
    /**
     *  The delimiters used when none are given: blank and comma.
     */
    public static final String DEFAULT_DELIMITERS = " ,";

    /**
     *  Split a string into tokens at blanks and commas.  Empty tokens
     *  are skipped.
     *  @param s the string.
     *  @return the tokens.
     */
    public static String[] strtok(String s)
    {
        return strtok(s, DEFAULT_DELIMITERS);
    }

    /**
     *  Split a string into tokens at any of the delimiter characters.
     *  Empty tokens are skipped.
     *  @param s the string.
     *  @param delims the delimiter characters.
     *  @return the tokens.
     */
    public static String[] strtok(String s, String delims)
    {
        Vector tokens = new Vector();
        // Each character of delims separates tokens, and runs of delimiters give no empty tokens:
        // "a,,b" yields {"a", "b"}. An empty string yields an empty array.
        StringTokenizer st = new StringTokenizer(s, delims);
        while(st.hasMoreTokens())
        {
            tokens.add(st.nextToken());
        }
        return (String[])tokens.toArray(new String[tokens.size()]);
    }

    /**
     *  Open a buffered input stream for a file; "-" is the standard input.
     *  @param file the file name.
     *  @return the input stream.
     *  @exception FileNotFoundException if the file cannot be opened.
     */
    public static InputStream getInputStream(String file)
        throws FileNotFoundException
    {
        // file must not be null.
        if(file.equals("-"))
        {
            // Closing the returned stream also closes System.in.
            return new BufferedInputStream(System.in);
        }
        return new BufferedInputStream(new FileInputStream(file));
    }

    /**
     *  Remove all blanks from a string.
     *  @param s the string.
     *  @return the string without blanks.
     */
    public static String stripBlanks(String s)
    {
        StringBuffer sb = new StringBuffer();
        for(int i=0 ; i<s.length() ; i++ )
        {
            // Only the space character is removed; tabs and other whitespace are kept.
            if(s.charAt(i) != ' ')
            {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }
}
