package com.fendalia.shape;

import java.util.Vector;

/**
 * Holds one blockette field value with its blockette number, field number and index.
 */
public class RespItem {

  int bnum = -1;
  int fld = -1;
  int ind = 0;
  String val = null;

  /**
   * Vector in which the blockette is contained.
   */
  Vector vectHolder = null;

  /**
   * Constructor
   * @param blocketteNum int
   * @param field int
   * @param index int
   * @param val String
   */
  public RespItem(int blocketteNum, int field, int index, String val) {
    this.bnum = blocketteNum;
    this.fld = field;
    this.ind = index;
    // A fresh String is made, so a null val throws here.
    this.val = new String(val);
  }


  /**
   * toString
   * @return String
   */
  public String toString() {
    // Formats as B<blockette>F<field> without zero padding, for example "B53F6   index = 0   --->
    // x".
    return new String("B"+bnum+"F"+fld+"   index = "+ind+"   ---> "+ val);
  }

  /**
   * main
   * @param args String[]
   */
  public static void main(String[] args) {
    RespItem item = new RespItem(1, 2, 3, "4");
  }



  public int getBnum() {
    return this.bnum;
  }

  public int getField() {
    return this.fld;
  }

  public int getIndex() {
    return this.ind;
  }

  public String getVal() {
    return this.val;
  }

  /**
   * Return the vectHolder property value.
   *
   * @return Vector the vectHolder property value.
   */
  public Vector getVectHolder() {
    return (vectHolder);
  }

  /**
   * Set the vectHolder property value.
   *
   * @param vectHolder the vectHolder property value.
   */
  public void setVectHolder(Vector vectHolder) {
    this.vectHolder = vectHolder;
  }
}
