package com.fendalia.trinetwatch.params;

import com.fendalia.trinetwatch.ruleset.StatusLevelTag;

/**
 * Class DataStatusBlock is used to hold a data-value and its status-level.
 */
public class DataStatusBlock
{
  /** Data value from history vector. */
  public final Object dataObj;
  /** Status level for data value. */
  public final StatusLevelTag levelTagObj;

  /**
   * Sets the data value and status level for this object.
   * @param dataObj data value from history vector
   * @param levelTagObj status level for data value
   */
  public DataStatusBlock(Object dataObj, StatusLevelTag levelTagObj)
  {
    this.dataObj = dataObj;
    this.levelTagObj = levelTagObj;
  }
}
