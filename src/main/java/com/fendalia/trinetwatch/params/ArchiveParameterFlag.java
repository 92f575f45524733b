package com.fendalia.trinetwatch.params;

/**
 * 
 * ArchiveParameterFlag is a class which represents the possible values for
 * the archive-parameters flag.
 * 
 */
public class ArchiveParameterFlag
{
  /**
   * The ints order the flags FALSE < NORMAL < TRUE; equality and hashCode use only that int.
   */
  public static final ArchiveParameterFlag FALSE = new ArchiveParameterFlag(-1,Boolean.FALSE.toString());
  public static final ArchiveParameterFlag NORMAL = new ArchiveParameterFlag(0,"normal");
  public static final ArchiveParameterFlag TRUE = new ArchiveParameterFlag(1,Boolean.TRUE.toString());
  
  private final int archiveParameterFlag;
  private final String text;

  /**
   * The constructor is private; only the predefined instances are used.
   */
  private ArchiveParameterFlag(int archiveParameterFlag,String text)
  {
    this.archiveParameterFlag = archiveParameterFlag;
    this.text = text;
  }
  
  /**
   * Determines if this flag is equal to some other flag.
   */
  public boolean equals(Object obj)
  {
    if ((obj instanceof ArchiveParameterFlag) && (this.archiveParameterFlag == ((ArchiveParameterFlag)obj).archiveParameterFlag))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Hashcode.
   */
  public int hashCode()
  {
    return archiveParameterFlag;
  }

  /**
   * Converts this object to a string representation
   */
  public String toString()
  {
    return text;
  }

  /**
   * Converts a String representation to an ArchiveParameterFlag object.
   * 
   * @param string the String to convert
   * 
   * @return an ArchiveParameterFlag object corresponding to the given String,
   * or null if the given String is not a valid representation.
   */
  public static ArchiveParameterFlag valueOf(String string)
  {
    // Matching ignores case, so "True" and "NORMAL" are accepted; a null argument throws
    // NullPointerException.
    if (string.equalsIgnoreCase(TRUE.toString()))
    {
      return TRUE;
    }
    else if (string.equalsIgnoreCase(FALSE.toString()))
    {
      return FALSE;
    }
    else if (string.equalsIgnoreCase(NORMAL.toString()))
    {
      return NORMAL;
    }
    else
    {
      return null;
    }
  }
}
