package com.fendalia.shape;

import java.util.Comparator;

/**
*
* <p>Title:scnlCompartor</p>
*
* <p>Description: compare SCNLs, check if SCNLs listed in the same order
* </p> 
*
*/
public class scnlCompartor
    implements Comparator {

  public scnlCompartor() {
  }


  /**
   * compare two SCNLs by network, station, channel and location
   * @param object Object
   * @param object1 Object
   * @return int 0 - if object and object1 are equal or not both SCNLs,
   * otherwise the comparison of the first differing field
   */
  public int compare(Object object, Object object1) {
    int ret = 0; //assume obj  are alike
    // Arguments that are not both SCNLs compare as 0 instead of throwing ClassCastException.
    if (object instanceof SCNL && object1 instanceof SCNL) {
      SCNL one = (SCNL) object;
      SCNL two = (SCNL) object1;
      // Fields are compared in order network, station, channel, location, and the first differing
      // field decides. A null field on the first argument throws NullPointerException.
      if (!one.getNet().equals(two.getNet())) {
        ret = one.getNet().compareTo(two.getNet());
      }
      else if (!one.getSta().equals(two.getSta())) {
        ret = one.getSta().compareTo(two.getSta());
      }
      else if (!one.getChan().equals(two.getChan())) {
        ret = one.getChan().compareTo(two.getChan());
      }
      else if (!one.getLoc().equals(two.getLoc())) {
        ret = one.getLoc().compareTo(two.getLoc());
      }
    }
    return ret;
  }
}
