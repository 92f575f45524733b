package com.fendalia.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Class IstiFileFilter is a file-chooser filter that accepts
 * directories and the files whose names match a pattern, such as
 * "*.txt" ('*' matches any characters, '?' any one character; case is
 * ignored).
 */
public class IstiFileFilter extends FileFilter
{
  /** The file-name pattern. */
  private final String patternStr;
  /** The description of the files. */
  private final String descriptionStr;

  /**
   * Creates a file filter.
   * @param patternStr the file-name pattern, for example "*.txt".
   * @param descriptionStr the description of the files, for example
   * "Plain Text".
   */
  public IstiFileFilter(String patternStr, String descriptionStr)
  {
    this.patternStr = patternStr;
    this.descriptionStr = descriptionStr;
  }

  /**
   * Checks whether the given file is accepted.
   * @param f the file.
   * @return true if the file is a directory or its name matches the
   * pattern.
   */
  public boolean accept(File f)
  {
    // Name and pattern are both lower-cased so the match ignores case. Directories are always
    // accepted so the chooser can still move between folders.
    return f.isDirectory() || matches(f.getName().toLowerCase(), 0,
                                                patternStr.toLowerCase(), 0);
  }

  /**
   * Returns the description of this filter.
   * @return The description, followed by the pattern in parentheses.
   */
  public String getDescription()
  {
    return descriptionStr + " (" + patternStr + ")";
  }

  /**
   * Checks whether a name matches a pattern, from the given positions on.
   * @param name the name.
   * @param nPos the position in the name.
   * @param pattern the pattern.
   * @param pPos the position in the pattern.
   * @return true if the rest of the name matches the rest of the pattern.
   */
  private static boolean matches(String name, int nPos, String pattern,
                                                                    int pPos)
  {
    while(pPos < pattern.length())
    {
      final char c = pattern.charAt(pPos);
      if(c == '*')
      {  //try each possible length for the '*'
        // A '*' may match nothing (i == nPos) or anything up to the whole rest of the name (i ==
        // name.length()). The first length that lets the rest of the pattern match wins.
        for(int i=nPos; i<=name.length(); ++i)
        {
          if(matches(name, i, pattern, pPos+1))
            return true;
        }
        return false;
      }
      // A literal character or a '?' needs one more name character, so running out of name here
      // means no match.
      if(nPos >= name.length() || (c != '?' && c != name.charAt(nPos)))
        return false;
      ++nPos;
      ++pPos;
    }
    // Once the pattern is used up, the name must be used up too, so "*.txt" rejects "a.txt.bak".
    return nPos >= name.length();
  }
}
