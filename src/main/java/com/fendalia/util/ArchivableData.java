package com.fendalia.util;

import java.lang.reflect.Constructor;
import java.util.Date;

/**
 * Class ArchivableData == A ValueTimeBlock that can be archived to a string.
 *
 */
public class ArchivableData extends ValueTimeBlock implements Archivable{
    // if true, then always format/parse timestamps in GMT time-zone
    protected static final boolean gmtFlag = true;

  /** Parameter types array for private use. */
  protected static final Class parameterTypes[] = { String.class };

  /** Data separator used by this class. */
  public static final String DATA_SEPARATOR = ";";

  /**
   * Create an ArchivableData object instance.
   * @param data The contained data as an object (e.g. a <code>String</code>
   * or a non-native instance of an object).
   * @param timestamp The time associated with this instance (seconds since
   * January 1, 1970).
   */
  public ArchivableData(Object data, long timestamp)
  {
    super(data,timestamp);
  }


  /**
   * Create an ArchivableData object instance parsing the specified string.
   * @param dataStr the data string.
   */
  public ArchivableData(String dataStr)
  {
    // The expected form is "time;data;className". A malformed string makes getValueTimeBlock()
    // return null, and the vtb.data access then throws NullPointerException.
    this(getValueTimeBlock(dataStr));
  }


  /**
   * Create an ArchivableData object instance from the specified ValueTimeBlock.
   * @param vtb the ValueTimeBlock.
   */
  public ArchivableData(ValueTimeBlock vtb)
  {
    this(vtb.data, vtb.timestamp);
  }

  /**
   * Get the time that this item is to be archived.
   * @return The time that this item is to be archived, in milliseconds
   * since January 1, 1970.
   */
  public long getArchiveTime()
  {
    // Converts seconds to milliseconds. For example, timestamp 1000 gives 1000000.
    return timestamp*1000;
  }

  /**
   * Get this object as a string.
   * @return This object as a string.
   */
  public String toString()
  {
    String dataString,
           className;
    if(data != null)
    {
      dataString = data.toString();
      className = data.getClass().getName();
    }
    else
    {
      dataString = "(null)";
      className = "";
    }
    // This is the format getValueTimeBlock() parses. Null data is written with an empty class
    // name, which parses back to a null object.
    String dataStr =
        UtilFns.timeMillisToString(getArchiveTime(),gmtFlag) + DATA_SEPARATOR +
         dataString + DATA_SEPARATOR +
         className;
    return dataStr;
  }

  /**
   * Get the constructor in the specified class name with the specified
   * parameter types.
   * @param className Name of class of object to be created.
   * @return The constructor or <code>null</code> if it could not be
   * retrieved.
   */
  protected static Constructor getConstructorForClass(String className)
  {
    try
    {
      Class classForName = Class.forName(className);
      if(classForName == null)  //class not found; just create String
        return null;
      try
      {
        // The class needs a public constructor that takes a single String.
        return classForName.getConstructor(parameterTypes);
      }
      catch(Exception e)
      {
        LogFile.getGlobalLogObj(true).error(
            "Cannot instantiate class  " + className + ": " + e);
        return null;
      }
    }
    catch(ClassNotFoundException e)
    {
      LogFile.getGlobalLogObj(true).error(
          "Cannot get class for " + className + ": " + e);
      return null;
    }
    catch(Exception e)
    {
      LogFile.getGlobalLogObj(true).error(
          "Error getting class for " + className + ": " + e);
      return null;
    }
  }

  /**
   * Get an object of specified class and data text.
   * @param className Name of class of object to be created.
   * @param dataTxt Data text.
   * @return Object instance (or the {@code dataTxt} String if error,
   * or null if the class name is empty).
   */
  protected static Object getComponentForClass(String className,
                                               String dataTxt)
  {
    // An empty class name means the data was null when archived, so null is restored.
    if(className.length() <= 0) //if empty String then no object
      return null;
    try
    {
      Constructor dc = getConstructorForClass(className);
      // Without a usable constructor, the data is kept as its String text.
      if(dc == null)
        return dataTxt;
      return dc.newInstance(new Object[] {dataTxt});
    }
    catch(Exception e)
    {
      LogFile.getGlobalLogObj(true).error(
          "Cannot instantiate class  " + className + ": " + e);
      return dataTxt;
    }
  }

  /**
   * Get a {@link com.fendalia.util.ValueTimeBlock ValueTimeBlock}
   * object built from the given data string.
   * @param dataStr the data string.
   * @return a ValueTimeBlock object (or null if error).
   */
  protected static ValueTimeBlock getValueTimeBlock(String dataStr)
  {
    try
    {       // extract pieces from data string:
      int timeIndex = 0;
      // The first separator ends the time and the last one starts the class name, so the data text
      // may itself contain ";". For example, "T;a;b;java.lang.String" gives data "a;b".
      final int dataIndex = dataStr.indexOf(DATA_SEPARATOR);
      final int classIndex = dataStr.lastIndexOf(DATA_SEPARATOR);
      final String timeText = dataStr.substring(timeIndex,dataIndex);
      final String dataTxt = dataStr.substring(dataIndex+1,classIndex);
      final String className = dataStr.substring(classIndex+1);
                    // create a ValueTimeBlock with the object:
      return new ValueTimeBlock(getComponentForClass(className,dataTxt),
          UtilFns.parseStringToDate(timeText,gmtFlag).getTime()/1000);
    }
    catch(Exception ex)
    { //error parsing data string
      LogFile.getGlobalLogObj(true).error("Error parsing data string (" +
                                          dataStr + "): " + ex);
    }
    return null;   //return null if error
  }


  /**
   * The marker is not used; only dataStr is parsed.
   */
  public ArchivableData(String dataStr, Archivable.Marker mkrObj)
{
	this(dataStr);
	
}


  public Date getArchiveDate()
  {
     return new Date(getArchiveTime()); //return new Date/time
  }


  public String toArchivedForm()
  {
	return this.toString();
	
	
  }
}
