package com.fendalia.trinetwatch.gui.plot;

import com.fendalia.util.ValueTimeBlock;

/**
 * Class NameValueTimeBlock extends ValueTimeBlock with a name data field.
 */
public class NameValueTimeBlock extends ValueTimeBlock
{
  public static final String EMPTY_STRING = "";
  protected final String nameString;
  protected String information1Str = EMPTY_STRING;
  protected String information2Str = EMPTY_STRING;
  protected long informationTimeVal = 0L;
  protected boolean infoDataSetFlag = false;

  /**
   * Creates a NameValueTimeBlock.
   * @param nameString the name associated to this value-time block
   * @param levelValObj the data object
   * @param timestamp the timestamp associated with the time-value
   * block (in seconds since 1/1/1970)
   */
  public NameValueTimeBlock(String nameString,Object levelValObj,long timestamp)
  {
    super(levelValObj,timestamp);
    this.nameString = nameString;
  }

  /**
   * Set the information data for this block (is only done once).
   * @param information1Str information string #1
   * @param timeVal time to be displayed for information block
   * @param information2Str information string #2
   */
  public void setInformationData(String information1Str,long timeVal,String information2Str)
  {
    // The first call wins, and every later call is ignored.
    if(!infoDataSetFlag)
    {
      this.information1Str = information1Str;
      this.informationTimeVal = timeVal;
      this.information2Str = information2Str;
      infoDataSetFlag = true;
    }
  }

  /**
   * Set the information data for this block (is only done once).
   * @param information1Str information string #1
   */
  public void setInformationData(String information1Str)
  {
    setInformationData(information1Str,0L,EMPTY_STRING);
  }

  /**
   * Set the information data for this block (is only done once).
   * @param information1Str information string #1
   * @param information2Str information string #2
   */
  public void setInformationData(String information1Str,String information2Str)
  {
    setInformationData(information1Str,0L,information2Str);
  }

  /**
   * Returns the information string #1.
   * @return the information string #1
   */
  public String getInformation1Str()
  {
    // Until data has been set, the getters return the defaults whatever the fields hold.
    return (infoDataSetFlag) ? information1Str : EMPTY_STRING;
  }

  /**
   * Returns the information time.
   * @return the information time
   */
  public long getInformationTimeVal()
  {
    return (infoDataSetFlag) ? informationTimeVal : 0L;
  }

  /**
   * Returns the information string #2.
   * @return the information string #2
   */
  public String getInformation2Str()
  {
    return (infoDataSetFlag) ? information2Str : EMPTY_STRING;
  }

  /**
   * Gets the status of the information data set flag.
   * @return true if the information data has been set; false if not.
   */
  public boolean getInfoDataSetFlag()
  {
    return infoDataSetFlag;
  }

  /**
   * Compares this block against another to see if they have the same
   * information data.
   * @param blockObj the other value-time block to compare against.
   * @return true if the information data is the same; false if not.
   */
  public boolean isInfoDataSame(NameValueTimeBlock blockObj)
  {
    // Strings are compared with null treated as equal to null. The set flag is not part of the
    // comparison.
    if(information1Str != null)
    {
      if(!information1Str.equals(blockObj.information1Str))
        return false;
    }
    else if(blockObj.information1Str != null)
    {
      return false;
    }
    if(informationTimeVal != blockObj.informationTimeVal)
      return false;
    if(information2Str != null)
    {
      if(!information2Str.equals(blockObj.information2Str))
        return false;
    }
    else if(blockObj.information2Str != null)
    {
      return false;
    }
    return true;
  }

  /**
   * Returns the name string.
   * @return the name string
   */
  public String getNameString()
  {
    return nameString;
  }
}
