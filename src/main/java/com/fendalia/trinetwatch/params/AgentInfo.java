package com.fendalia.trinetwatch.params;

import com.fendalia.trinetwatch.common.SnwFns;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.trinetwatch.station.StationTable;
import com.fendalia.util.FifoHashtable;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

/**
 * Class AgentInfo maintains agent information.
 */
public class AgentInfo extends StationTable implements Serializable
{
  /* tag-strings specific to the agent "longName" */
  private static final String AGENT_LONGNAME_TAGSTR = "longName";
  private static final String [] AGENT_LONGNAME_STRARR =
  {
    "installation", "host", "type"
  };

  /** Parameter name for time of first status-parameter message. */
  private static final String SP_FIRST_NAME = "Time of first SP message";
  /** Parameter name for time of last status-parameter message. */
  private static final String SP_LAST_NAME = "Time of last SP message";
  /** Parameter name for time of first disp-parameter message. */
  private static final String DP_FIRST_NAME = "Time of first DP message";
  /** Parameter name for time of last disp-parameter message. */
  private static final String DP_LAST_NAME = "Time of last DP message";
  /** Parameter name for time of first id-parameter message. */
  private static final String ID_FIRST_NAME = "Time of first ID message";
  /** Parameter name for time of last id-parameter message. */
  private static final String ID_LAST_NAME = "Time of last ID message";
  /** Parameter name for number of disp-parameter message. */
  private static final String DP_COUNT_NAME = "Number of DP messages received";

  /** Date formatter used for formatting SP, DP and ID message times. */
  private static final DateFormat usAsciiDateFormatter =
                                                 SnwFns.getUsAsciiDateFormatter();

  private final String name;

  // non-static data fields
  private String longName;
  private final FifoHashtable staticPropsTable = new FifoHashtable();
  private final FifoHashtable dynamicPropsTable = new FifoHashtable();
  private FifoHashtable saveStaticPropsTable = null;
  private long firstSPMsgTime = 0;
  private long firstDPMsgTime = 0;
  private long firstIDMsgTime = 0;
  private long numberDPMsgs = 0;

  /**
   * Creates the agent information object.
   * @param name name String
   */
  public AgentInfo(String name)
  {
    this.longName = name;
    this.name = name;
  }

  /**
   * Returns the agent name.
   * @return the agent name.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Returns the agent long name.
   * @return the agent long name.
   */
  public String getLongName()
  {
    return longName;
  }

  /**
   * Sets a property element in the table.
   * @param key the key used for lookup; only stored if length > 0.
   * @param value the value used to set the property.
   * @param dynamicFlag true for dynamic (non-persistent) property, false
   * otherwise.
   */
  public synchronized void setProperty(String key,String value,boolean dynamicFlag)
  {
    // Null or empty keys are ignored without error; a null value is stored as "".
    if(key != null && key.length() > 0)
    {
      if(value == null)
        value = "";                  //convert null to empty string
      Object obj;
      // A key already held as dynamic stays dynamic; a later static set only updates its value
      // there and never moves it back to the static table.
      if((obj=dynamicPropsTable.get(key)) instanceof String)
      {  //we already have a current dynamic property in the table
        if(!value.equals(obj))  //if new value then change to it
          dynamicPropsTable.put(key,value);
      }
      else if(dynamicFlag)     //dynamic mode: save to dyn property table
        dynamicPropsTable.put(key,value);
      else if((obj=staticPropsTable.get(key)) instanceof String)
      {  //we already have a current static property in the table
        // A static property whose value changes is moved to the dynamic table, so it drops out of
        // the persistent set and survives saveClearStaticProps.
        if(!value.equals(obj))  //if new value then change to it
        {
          staticPropsTable.remove(key);
          dynamicPropsTable.put(key,value);
        }
      }
      else                     //static mode: save to static property table
        staticPropsTable.put(key,value);
    }
  }

  /**
   * Sets a property element in the table as persistent (not dynamic).
   * @param key the key used for lookup; only stored if length > 0.
   * @param value the value used to set the property.
   */
  public void setProperty(String key, String value)
  {
    setProperty(key,value,false);
  }

  /**
   * Saves the contents of the "static" properties table, then clears it.
   */
  public synchronized void saveClearStaticProps()
  {
    // Keeps a copy so restoreSavedStaticProps can put the old entries back after the table is
    // rebuilt; a later call replaces the previous copy.
    saveStaticPropsTable = (FifoHashtable)staticPropsTable.clone();
    staticPropsTable.clear();
  }

  /**
   * Adds the contents of the saved "static" properties table, if needed.
   */
  public synchronized void restoreSavedStaticProps()
  {
    // Saved entries overwrite any current static values with the same key; does nothing if nothing
    // was ever saved.
    if(saveStaticPropsTable != null)
      staticPropsTable.putAll(saveStaticPropsTable);
  }

  /**
   * Returns the "static" (having persistence) and/or "dynamic" (having no
   * persistence) properties, as a String of semicolon-separated quoted
   * strings.
   * @param dynamicFlag true for dynamic (non-persistent) properties only
   * mode, false for static (persistent) properties too.
   * @return String of semicolon-separated quoted strings of props, or an
   * empty String if no props set.
   */
  public synchronized String getPropsAsQuotedStrings(boolean dynamicFlag)
  {
    // In dynamic-only mode the static table counts as empty, so only dynamic props are output.
    final int sSize = dynamicFlag ? 0 : staticPropsTable.size();
    final int dSize = dynamicPropsTable.size();
    if(sSize <= 0 && dSize <= 0)             //if both tables empty
      return "";                             //return empty String
    final StringBuffer buff = new StringBuffer();  //create output buffer
    if(sSize > 0)                            //if static props present
    {  //add static props (w/ semicolon delimiters and quoted Strings)
      buff.append(staticPropsTable.toQuotedStrings(';',true));
      // A separator joins the two parts only when both are non-empty, so the result never starts
      // or ends with ';'.
      if(dSize > 0)                          //if dynamic props present
        buff.append(';');
    }
    if(dSize > 0)                            //if dynamic props present
    {  //add dyn props (w/ semicolon delimiters and quoted Strings)
      buff.append(dynamicPropsTable.toQuotedStrings(';',true));
    }
    return buff.toString();
  }

  /**
   * Adds a station to the table if the station's name is not already in the
   * table.
   * @param stationObj the station to add
   * @return true if added, false if already present
   */
  public boolean addStation(Station stationObj)
  {
    return super.add(stationObj);
  }

  /**
   * Checks to see if a station name is already in the table.
   * @param name station name string
   * @return true if already present, false if not
   */
  public boolean containsStationName(String name)
  {
    return super.containsKey(name);
  }

  /**
   * Checks to see if a station is already in the table.
   * @param stationObj Station object
   * @return true if already present, false if not
   */
  public boolean containsStation(Station stationObj)
  {
    return super.containsValue(stationObj);
  }

  /**
   * Sets a new "long name".
   * @param longName the new "long name" to use.
   */
  public void setLongName(String longName)
  {
    this.longName = longName;
  }

  /**
   * Builds and sets a "long name" from a set of strings and the agent
   * name.
   */
  public void buildLongName()
  {
    Object obj;               //if "longName" static property set:
    // An explicit non-empty "longName" static property wins over the built form.
    if((obj=staticPropsTable.get(AGENT_LONGNAME_TAGSTR)) instanceof String &&
                                                  ((String)obj).length() > 0)
    { //then set it as "long name"
      longName = (String)obj;
    }
    else //no static "longName" property:
    {  //get variable for building "long name"
      final StringBuffer buff = new StringBuffer();
      final int arrLen = AGENT_LONGNAME_STRARR.length;
      for(int p=0; p<arrLen; ++p)
      {  //for each tag-string defined above
        if((obj=staticPropsTable.get(AGENT_LONGNAME_STRARR[p])) instanceof
                                        String && ((String)obj).length() > 0)
        {  //a value found for this tag-string; add it to "long name"
          // Example: installation "A" and host "h1" set, type missing, name "ag" gives "A;h1;ag".
          // Empty values are skipped.
          buff.append(((String)obj)+";");
        }
      }
      buff.append(name);
      longName = buff.toString();             //build "long name" string
    }
  }

  /**
   * Sets the time of the last SP status-parameter message received.
   * @param timeVal the time, in millisec since 1/1/1970
   */
  public void setSPMsgTime(long timeVal)
  {
    String dateStr = formatTimeVal(timeVal);   //get formatted date String
    // 0 means "not yet set", so a message stamped at time 0 would be recorded again as first on
    // the next call.
    if(firstSPMsgTime == 0)                //if first SP msg time not set yet
    {
      firstSPMsgTime = timeVal;        //set it now
      // The first time is stored as static, since it does not change; the last time is dynamic.
      setProperty(SP_FIRST_NAME,dateStr);    //save as "static" property
    }
    setProperty(SP_LAST_NAME,dateStr,true);  //save "dynamic" property
  }

  /**
   * Sets the time of the last DP disp-parameter message received.
   * @param timeVal the time, in millisec since 1/1/1970
   */
  public void setDPMsgTime(long timeVal)
  {
    String dateStr = formatTimeVal(timeVal);   //get formatted date String
    if(firstDPMsgTime == 0)                //if first DP msg time not set yet
    {
      firstDPMsgTime = timeVal;        //set it now
      setProperty(DP_FIRST_NAME,dateStr);    //save as "static" property
    }
    setProperty(DP_LAST_NAME,dateStr,true);  //save "dynamic" property
    // The count increments on every call and is set as static, so from the second message on it
    // changes value and moves to the dynamic table.
    setProperty(DP_COUNT_NAME,Long.toString(++numberDPMsgs));
  }

  /**
   * Sets the time of the last ID id-parameter message received.
   * @param timeVal the time, in millisec since 1/1/1970
   */
  public void setIDMsgTime(long timeVal)
  {
    String dateStr = formatTimeVal(timeVal);   //get formatted date String
    if(firstIDMsgTime == 0)                //if first ID msg time not set yet
    {
      firstIDMsgTime = timeVal;        //set it now
      setProperty(ID_FIRST_NAME,dateStr);    //save as "static" property
    }
    setProperty(ID_LAST_NAME,dateStr,true);  //save "dynamic" property
  }

  /**
   * Gets the time of the first ID id-parameter message received.
   * @return the time, in millisec since 1/1/1970, or 0 if none yet.
   */
  public long getFirstIDMsgTime()
  {
    return firstIDMsgTime;
  }

  /**
   * Returns the agent's name.
   * @return name String
   */
  public String toString()
  {
    return name;
  }

  /**
   * Formats a time value into a date String.
   * @param timeVal the time, in millisec since 1/1/1970
   * @return date String
   */
  public final String formatTimeVal(long timeVal)
  {
    // DateFormat is not thread safe and this formatter is shared by all instances, so access is
    // serialized on it.
    synchronized (usAsciiDateFormatter)
    {  //for thread safe
      return usAsciiDateFormatter.format(new Date(timeVal));
    }
  }
}
