package com.fendalia.trinetwatch.common;

/**
 * Class SubsetSpecifierBlk specifies a subset of stations by a criteria
 * component:  the name of the data record field identifying the
 * stations (such as "Group"), a comparison code and a value.
 */
public class SubsetSpecifierBlk
{
  /** The name of the data record field identifying the stations. */
  public final String nameStr;
  /** The subset-criteria-component code number
      (GUIServicesDefines.PROP_CODE_...). */
  public final int compCode;
  /** The value string for the component. */
  public final String valueStr;

  /**
   * Creates a subset specifier.
   * @param nameStr the name of the data record field identifying the
   * stations.
   * @param compCode the subset-criteria-component code number.
   * @param valueStr the value string for the component.
   */
  public SubsetSpecifierBlk(String nameStr,int compCode,String valueStr)
  {
    this.nameStr = nameStr;
    this.compCode = compCode;
    this.valueStr = valueStr;
  }

  /**
   * Returns the criteria string for this subset.
   * @return The criteria string (see 'SnwFns.buildCriteriaString()').
   */
  public String getCriteriaString()
  {
    return SnwFns.buildCriteriaString(nameStr,compCode,valueStr);
  }

  /**
   * Determines if the given object specifies the same subset.
   * @param obj the object to compare.
   * @return true if the given object is a SubsetSpecifierBlk with the
   * same name, code and value; false if not.
   */
  public boolean equals(Object obj)
  {
    // A null argument also gives false, since instanceof is false for null.
    if(!(obj instanceof SubsetSpecifierBlk))
      return false;
    final SubsetSpecifierBlk blkObj = (SubsetSpecifierBlk)obj;
    // A null field equals only another null field.
    return compCode == blkObj.compCode &&
       ((nameStr != null) ? nameStr.equals(blkObj.nameStr) : blkObj.nameStr == null) &&
       ((valueStr != null) ? valueStr.equals(blkObj.valueStr) : blkObj.valueStr == null);
  }

  /**
   * Returns a hash code for this specifier.
   * @return A hash code for this specifier.
   */
  public int hashCode()
  {
    // This uses the same three fields as equals, with null taken as 0, so equal blocks hash alike;
    // overflow just wraps. The fields are final, so the hash cannot change while a block is in a
    // collection.
    return ((nameStr != null) ? nameStr.hashCode() : 0) * 31 + compCode +
                          ((valueStr != null) ? valueStr.hashCode() * 17 : 0);
  }
}
