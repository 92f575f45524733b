package com.fendalia.util.bilinearinterp;

import com.fendalia.util.UtilFns;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Interpolates multidimensional data from a set of 2-D data values.
 */
public class BilinearInterp
{
  private static final String NUMERIC_CHARS = "-+.0123456789eE";
  private boolean errorFlag = false;
  private String errorMessage = null;
  private int dataRowSize = 0;
  private int dataColSize = 0;
  private double [] x1ValsArr = null;
  private double [] x2ValsArr = null;
  private double [][] yValsArr = null;
  private double minX1Value = 0.0;
  private double maxX1Value = 0.0;
  private double minX2Value = 0.0;
  private double maxX2Value = 0.0;

  /**
   * Block of data entry values.
   */
  private class EntryBlock
  {
    /** X1 value for this entry. */
    public final double x1Val;
    /** X2 value for this entry. */
    public final double x2Val;
    /** Y value for this entry. */
    public final double yVal;

    /**
     * Creates a data block with the gives values.
     * @param x1Val X1 value for this entry.
     * @param x2Val X2 value for this entry.
     * @param yVal Y value for this entry.
     */
    public EntryBlock(double x1Val, double x2Val,
                                  double yVal)
    {
      // One parsed input line; immutable once built.
      this.x1Val = x1Val;
      this.x2Val = x2Val;
      this.yVal = yVal;
    }
  }

  /**
   * Result values from interpolation calculation.
   */
  public class ResultBlock
  {
    /** Result of calculation. */
    public final double result;
    /** True if data points out of range of data set. */
    public final boolean outOfRangeFlag;
    /** True if error occurred. */
    public final boolean errorFlag;
    /** Error message if errorFlag is true. */
    public final String errorMessage;
    /** X1 value. */
    public final double x1Val;
    /** X2 value. */
    public final double x2Val;
    /** X1 value for point 1. */
    public final double p1x1Val;
    /** X2 value for point 1. */
    public final double p1x2Val;
    /** Y value for point 1. */
    public final double p1yVal;
    /** X1 value for point 2. */
    public final double p2x1Val;
    /** X2 value for point 2. */
    public final double p2x2Val;
    /** Y value for point 2. */
    public final double p2yVal;
    /** X1 value for point 3. */
    public final double p3x1Val;
    /** X2 value for point 3. */
    public final double p3x2Val;
    /** Y value for point 3. */
    public final double p3yVal;
    /** X1 value for point 4. */
    public final double p4x1Val;
    /** X2 value for point 4. */
    public final double p4x2Val;
    /** Y value for point 4. */
    public final double p4yVal;

    /**
     * Creates a result block containing the given values.
     * @param val the value to use.
     * @param x1Val X1 value.
     * @param x2Val X2 value.
     * @param p1x1Val X1 value for point 1.
     * @param p1x2Val X2 value for point 1.
     * @param p1yVal Y value for point 1.
     * @param p2x1Val X1 value for point 2.
     * @param p2x2Val X2 value for point 2.
     * @param p2yVal Y value for point 2.
     * @param p3x1Val X1 value for point 3.
     * @param p3x2Val X2 value for point 3.
     * @param p3yVal Y value for point 3.
     * @param p4x1Val X1 value for point 4.
     * @param p4x2Val X2 value for point 4.
     * @param p4yVal Y value for point 4.
     */
    public ResultBlock(double val,
                       double x1Val,double x2Val,
                       double p1x1Val,double p1x2Val,double p1yVal,
                       double p2x1Val,double p2x2Val,double p2yVal,
                       double p3x1Val,double p3x2Val,double p3yVal,
                       double p4x1Val,double p4x2Val,double p4yVal)
    {
      // Point fields hold the four cell corners in the same order as interpolateValues, and the
      // error fields are cleared.
      result = val;
      this.x1Val = x1Val;
      this.x2Val = x2Val;
      this.p1x1Val = p1x1Val;
      this.p1x2Val = p1x2Val;
      this.p1yVal = p1yVal;
      this.p2x1Val = p2x1Val;
      this.p2x2Val = p2x2Val;
      this.p2yVal = p2yVal;
      this.p3x1Val = p3x1Val;
      this.p3x2Val = p3x2Val;
      this.p3yVal = p3yVal;
      this.p4x1Val = p4x1Val;
      this.p4x2Val = p4x2Val;
      this.p4yVal = p4yVal;
      outOfRangeFlag = false;
      errorFlag = false;
      errorMessage = null;
    }

    /**
     * Creates a result block with values indicating 'out of range' for given
     * coordinates.
     * @param x1Val X1 value.
     * @param x2Val X2 value.
     */
    public ResultBlock(double x1Val,double x2Val)
    {
      result = 0.0;
      this.x1Val = x1Val;
      this.x2Val = x2Val;
      p1x1Val = p1x2Val = p1yVal = 0.0;
      p2x1Val = p2x2Val = p2yVal = 0.0;
      p3x1Val = p3x2Val = p3yVal = 0.0;
      p4x1Val = p4x2Val = p4yVal = 0.0;
      // outOfRangeFlag is what tells this case apart from other errors, since errorFlag is set too
      // and getDisplayString shows the message.
      outOfRangeFlag = true;
      errorFlag = true;
      errorMessage = "Given value(s) out of range of the data set";
    }

    /**
     * Creates a result block with values indicating 'error' for given
     * coordinates.
     * @param x1Val X1 value.
     * @param x2Val X2 value.
     * @param errMsgStr error message to be used.
     */
    public ResultBlock(double x1Val,double x2Val,String errMsgStr)
    {
      result = 0.0;
      this.x1Val = x1Val;
      this.x2Val = x2Val;
      p1x1Val = p1x2Val = p1yVal = 0.0;
      p2x1Val = p2x2Val = p2yVal = 0.0;
      p3x1Val = p3x2Val = p3yVal = 0.0;
      p4x1Val = p4x2Val = p4yVal = 0.0;
      outOfRangeFlag = false;
      errorFlag = true;
      errorMessage = errMsgStr;
    }

    /**
     * Creates a result block with values indicating 'error' for given
     * coordinates.
     * @param errMsgStr error message to be used.
     */
    public ResultBlock(String errMsgStr)
    {
      // Coordinates 0,0 are used when there is no query pair to report.
      this(0.0,0.0,errMsgStr);
    }

    /**
     * Returns a string containing a display of the contents of this
     * result block.
     * @return A string containing a display of the contents of this
     * result block.
     */
    public String getDisplayString()
    {
      // Error blocks show only the coordinates and message, because their point fields are all
      // zero.
      if(errorFlag)
      {
        return "x1Val=" + x1Val + ", x2Val=" + x2Val + "; Error:  " + errorMessage;
      }
      return "result=" + result + ", x1Val=" + x1Val + ", x2Val=" + x2Val +
             UtilFns.newline + "    p1x1Val=" + p1x1Val + ", p1x2Val=" + p1x2Val +
             ", p1yVal=" + p1yVal + UtilFns.newline +
             "    p2x1Val=" + p2x1Val + ", p2x2Val=" + p2x2Val +
             ", p2yVal=" + p2yVal + UtilFns.newline +
             "    p3x1Val=" + p3x1Val + ", p3x2Val=" + p3x2Val +
             ", p3yVal=" + p3yVal + UtilFns.newline +
             "    p4x1Val=" + p4x1Val + ", p4x2Val=" + p4x2Val +
             ", p4yVal=" + p4yVal;
    }
  }

  /**
   * Creates an object to interpolate multidimensional data values.  Data
   * is read in from the given Reader object.  On success the created object's
   * "errorFlag" will be false, on failure it will be true and the "errorMessage"
   * values will identify the error condition.  The data set's values must be
   * on an 'even' grid.  Each line of data should be in the following format:
   * 'x1Val x2Val yVal'.  The data should be ordered so that 'x1Val' increases
   * first and then, after the sequence is repeated, the 'x2Val' value increases
   * (or vice-versa).
   * For example, a file with three 'x1' values for each of four
   * 'x2' values: <pre>
   * # Row 1:
   * -3.0 0.10  0.0
   * -1.0 0.10  0.0
   *  2.0 0.10  0.0
   * # Row 2:
   * -3.0 0.20  0.2
   * -1.0 0.20  0.2
   *  2.0 0.20  0.2
   * # Row 3:
   * -3.0 0.50 -0.1
   * -1.0 0.50 -0.1
   *  2.0 0.50 -0.1
   * # Row 4:
   * -3.0 1.00 -0.4
   * -1.0 1.00 -0.4
   *  2.0 1.00 -0.4</pre>
   * @param readerObj the Reader object to read from.
   */
  public BilinearInterp(Reader readerObj)
  {
    if(readerObj == null)
    {
      setErrorMessage("Null parameter");
      return;
    }
    final BufferedReader rdr = new BufferedReader(readerObj);
    final Vector entriesVec = new Vector();
    int lineNum = 0;
    // Mins start at Double.MAX_VALUE and maxes at -Double.MAX_VALUE so that the first entry sets
    // both. Double.MIN_VALUE is the smallest positive value, not a lower bound.
    minX1Value = minX2Value = Double.MAX_VALUE;
    maxX1Value = maxX2Value = -Double.MAX_VALUE;
    try
    {
      String lineStr;
      while((lineStr=rdr.readLine()) != null)
      {
        ++lineNum;     //keep track of line number
        lineStr = lineStr.trim();           //remove leading/trailing spaces
        final int len;
        if((len=lineStr.length()) > 0 &&   //if string not empty. . .
                       !lineStr.startsWith("#") &&        //ignore comments
                                        !lineStr.startsWith("//"))
        {
          //store position of space char separator:
          int ePos = lineStr.indexOf(' ');
          // Fields are split on the space character only; tabs are not separators. The line is
          // trimmed, so a space can never sit at index 0, and ePos <= 0 therefore means none was
          // found.
          if(ePos <= 0)    //if no space separator found then error
          {
            setErrorMessage("No space-character separators found on line " +
                                                                     lineNum);
            return;
          }
          //parse x1Val value:
          double x1Val;
          try
          {
            x1Val = Double.parseDouble(lineStr.substring(0,ePos));
          }
          catch (NumberFormatException ex)
          {
            setErrorMessage("Number format error parsing \"" +
                                      lineStr.substring(0,ePos) + "\" on line " + lineNum);
            return;
          }
          int sPos = ePos + 1;        //setup for next parse
          if((ePos=lineStr.indexOf(' ',sPos)) <= 0)  //if no space separator
          {
            setErrorMessage("Second space-character separator not found on " +
                                                                   "line " + lineNum);
            return;
          }
          //parse x2Val value:
          double x2Val;
          // Two spaces between x1 and x2 leave this substring empty, which Double.parseDouble
          // rejects. Those two values therefore need exactly one space between them.
          try
          {
            x2Val = Double.parseDouble(lineStr.substring(sPos,ePos));
          }
          catch (NumberFormatException ex)
          {
            setErrorMessage("Number format error parsing \"" +
                                      lineStr.substring(sPos,ePos) + "\" on line " + lineNum);
            return;
          }
          sPos = ePos + 1;        //setup for next parse
          if(sPos >= len)       //if no data following second separator
          {
            setErrorMessage("Third data value not found on line " + lineNum);
            return;
          }
          //parse yVal value:
          double yVal;
          // Everything after the second space is the y field. Double.parseDouble ignores
          // surrounding whitespace, so extra spaces before y, as in the example file, are
          // accepted. Any further token on the line makes parsing fail.
          try
          {
            yVal = Double.parseDouble(lineStr.substring(sPos));
          }
          catch (NumberFormatException ex)
          {
            setErrorMessage("Number format error parsing \"" +
                                      lineStr.substring(sPos) + "\" on line " + lineNum);
            return;
          }
          //update range variables:
          if(x1Val < minX1Value)
          {
            // The range spans every parsed entry and is gathered before any grid checks.
            minX1Value = x1Val;
          }
          if(x1Val > maxX1Value)
          {
            maxX1Value = x1Val;
          }
          if(x2Val < minX2Value)
          {
            minX2Value = x2Val;
          }
          if(x2Val > maxX2Value)
          {
            maxX2Value = x2Val;
          }
          //store parsed data values
          entriesVec.add(new EntryBlock(x1Val,x2Val,yVal));
        }
      }
    }
    catch (IOException ex)
    {
      setErrorMessage("I/O error reading input data:  " + ex);
      return;
    }
    //check that at least four data values were found:
    final int entriesVecLen;
    // Four entries are the smallest set that can form one 2x2 cell.
    if((entriesVecLen=entriesVec.size()) < 4)
    {
      setErrorMessage("Less than 4 entries found");
      return;
    }
    //validate whether data points proceed in 'x1' or 'x2' order:
    boolean x2Flag;
    double x1Val,x2Val;
    try   //wrap in try..catch in case of error
    {
      EntryBlock eBlock = (EntryBlock)entriesVec.elementAt(0);
      x1Val = eBlock.x1Val;
      x2Val = eBlock.x2Val;
      eBlock = (EntryBlock)entriesVec.elementAt(1);
      // x2Flag is true when the first two entries share x2 and x1 rises (x1 varies fastest). It is
      // false when they share x1 and x2 rises. Equal or falling pairs are rejected.
      if(x1Val < eBlock.x1Val && x2Val == eBlock.x2Val)
      {      //if proceeding in 'x1' order
        x2Flag = true;
      }
      else if(x2Val < eBlock.x2Val && x1Val == eBlock.x1Val)
      {      //if proceeding in 'x2' order
        x2Flag = false;
      }
      else
      {      //if not proceeding in 'x1' or 'x2' order, then error
        setErrorMessage("Data entries do not start in proper grid format");
        return;
      }
    }
    catch(Exception ex)  //if error unpacking first two points
    {
      setErrorMessage("Error interpreting data entries");
      return;
    }
    dataRowSize = 0;
    final double initVal = -Double.MAX_VALUE;
    Object obj;
    Enumeration entryEnum;
    EntryBlock eBlock;
    if(x2Flag)      //if proceeding in 'x1' order
    {
      // x2Val still holds the first entry's x2 from the order check, so this loop counts the
      // leading run of entries sharing that x2 as the row size. x1Val starts at -Double.MAX_VALUE
      // so the first entry always passes the increasing test.
      x1Val = initVal;
      entryEnum = entriesVec.elements();
      while(entryEnum.hasMoreElements())     //for each logged point
      {
        if((obj=entryEnum.nextElement()) instanceof EntryBlock)
        {
          eBlock = (EntryBlock)obj;
          if(eBlock.x2Val != x2Val)     //if 'x2' value has changed
          {
            // The row ends at the first x2 change, and a row needs at least 2 x1 values to form a
            // cell. If x2 never changes, the whole set counts as one row and dataColSize becomes
            // 1.
            if(dataRowSize < 2)
            {        //'row' size in grid not large enough
              setErrorMessage("'Row' size in grid not large enough");
              return;
            }
            break;
          }
          if(eBlock.x1Val <= x1Val)     //if 'x1' value not increasing
          {
            setErrorMessage("'x1' value (" + eBlock.x1Val + ") not " +
                                                            "increasing");
            return;
          }
          x1Val = eBlock.x1Val;
          ++dataRowSize;
        }
      }
    }
    else     //if proceeding in 'x2' order
    {
      // Mirror of the loop above: x1Val still holds the first entry's x1, and x2Val starts at
      // -Double.MAX_VALUE.
      x2Val = initVal;
      entryEnum = entriesVec.elements();
      while(entryEnum.hasMoreElements())     //for each logged point
      {
        if((obj=entryEnum.nextElement()) instanceof EntryBlock)
        {
          eBlock = (EntryBlock)obj;
          if(eBlock.x1Val != x1Val)   //if 'x1' value has changed
          {
            if(dataRowSize < 2)
            {        //'row' size in grid not large enough
              setErrorMessage("'Row' size in grid not large enough");
              return;
            }
            break;
          }
          if(eBlock.x2Val <= x2Val)     //if 'x2' value not increasing
          {
            setErrorMessage("'x2' value (" + eBlock.x2Val + ") not " +
                                                            "increasing");
            return;
          }
          x2Val = eBlock.x2Val;
          ++dataRowSize;
        }
      }
    }
    //if grid data 'row' size is valid and data quantity is
    // evenly divisible by grid 'row' size then we're okay
    if(dataRowSize <= 0 || (entriesVecLen%dataRowSize) != 0)
    {
      // Example: 12 entries with a row size of 3 pass and give dataColSize 4, while 13 entries
      // fail here.
      setErrorMessage("Data entries not in 'even' grid format");
      return;
    }
    //extract array values:
    dataColSize = entriesVecLen/dataRowSize;
    if(x2Flag)     //if proceeding in 'x1' order
    {
      // yValsArr is indexed [x1 index][x2 index]: j runs along a row and k across rows.
      x1ValsArr = new double[dataRowSize];
      x2ValsArr = new double[dataColSize];
      yValsArr = new double[dataRowSize][dataColSize];
      entryEnum = entriesVec.elements();
      // Reset so the first row always passes. Each later row must start with a larger x2 than the
      // row before it.
      x2Val = initVal;
      for(int k=0; k<dataColSize; ++k)
      {
        // Reset per row so each row's x1 run is checked on its own.
        x1Val = initVal;
        for(int j=0; j<dataRowSize; ++j)
        {
          if(!entryEnum.hasMoreElements())
          {
            setErrorMessage("Reached unexpected end of input data");
            return;
          }
          if((obj=entryEnum.nextElement()) instanceof EntryBlock)
          {
            eBlock = (EntryBlock)obj;
            if(j == 0)     //if first 'x1' value in "column"
            {
              if(eBlock.x2Val <= x2Val)     //if 'x2' value not increasing
              {
                setErrorMessage("'x2' value (" + eBlock.x2Val + ") not " +
                                                            "increasing");
                return;
              }
              x2Val = eBlock.x2Val;
              x2ValsArr[k] = eBlock.x2Val;
            }
            else if(eBlock.x2Val != x2Val)  //if 'x2' value changing
            {
              setErrorMessage("'x2' value (" + eBlock.x2Val + ") changes " +
                                                      "within \"row\"");
              return;
            }
            if(eBlock.x1Val <= x1Val)     //if 'x1' value not increasing
            {
              setErrorMessage("'x1' value (" + eBlock.x1Val + ") not " +
                                                              "increasing");
              return;
            }
            // Each row rewrites x1ValsArr[j], so the values kept are those of the last row.
            x1ValsArr[j] = x1Val = eBlock.x1Val;
            yValsArr[j][k] = eBlock.yVal;
          }
        }
      }
    }
    else     //if proceeding in 'x2' order
    {
      // yValsArr is indexed [x1 index][x2 index]: j runs along a "row" of x2 values and k across
      // rows.
      x1ValsArr = new double[dataColSize];
      x2ValsArr = new double[dataRowSize];
      yValsArr = new double[dataColSize][dataRowSize];
      entryEnum = entriesVec.elements();
      x1Val = initVal;
      for(int k=0; k<dataColSize; ++k)
      {
        x2Val = initVal;
        for(int j=0; j<dataRowSize; ++j)
        {
          if(!entryEnum.hasMoreElements())
          {
            setErrorMessage("Reached unexpected end of input data");
            return;
          }
          if((obj=entryEnum.nextElement()) instanceof EntryBlock)
          {
            eBlock = (EntryBlock)obj;
            if(j == 0)     //if first 'x2' value in "column"
            {
              if(eBlock.x1Val <= x1Val)     //if 'x1' value not increasing
              {
                setErrorMessage("'x1' value (" + eBlock.x1Val + ") not " +
                                                            "increasing");
                return;
              }
              x1Val = eBlock.x1Val;
              x1ValsArr[k] = eBlock.x1Val;
            }
            else if(eBlock.x1Val != x1Val)  //if 'x1' value changing
            {
              setErrorMessage("'x1' value (" + eBlock.x1Val + ") changes " +
                                                      "within \"row\"");
              return;
            }
            if(eBlock.x2Val <= x2Val)     //if 'x2' value not increasing
            {
              setErrorMessage("'x2' value (" + eBlock.x2Val + ") not " +
                                                              "increasing");
              return;
            }
            x2ValsArr[j] = x2Val = eBlock.x2Val;
            yValsArr[k][j] = eBlock.yVal;
          }
        }
      }
    }
  }

  /**
   * Sets the error message value for this object and the error flag to true.
   * @param str the error message to use.
   */
  private void setErrorMessage(String str)
  {
    // A later call overwrites the earlier message. The flag is never cleared.
    errorMessage = str;
    errorFlag = true;
  }

  /**
   * Tests whether an error has occured.
   * @return True if an error has occured, false if not.
   */
  public boolean getErrorFlag()
  {
    return errorFlag;
  }

  /**
   * Gets the current error message for this object.
   * @return The current error message for this object.
   */
  public String getErrorMessage()
  {
    // Falls back to "No error" when no message has been set.
    return ((errorMessage != null) ? errorMessage : "No error");
  }

  /**
   * Performs a bilinear interpolation using the given values and the data
   * set for this object.  If an error occurs then a ResultBlock object with
   * the string "error message" in the "errorMessage" property and the
   * "errorFlag" property set to true will be returned.
   * @param x1Val X1 value.
   * @param x2Val X2 value.
   * @return A ResultBlock object containing interpolation result data.
   */
  public ResultBlock interpolateValues(double x1Val,double x2Val)
  {
    // A load error is passed through with the query coordinates, so every query on a failed object
    // returns an error block.
    if(getErrorFlag())     //if there was a load error
    {      //return result block with error
      return new ResultBlock(x1Val,x2Val,getErrorMessage());
    }
    if(x1ValsArr == null || x2ValsArr == null || yValsArr == null)
    {      //if null array handle(s) then error
      return new ResultBlock(x1Val,x2Val,"Null array handle(s)");
    }
    if(dataRowSize == 0 || dataColSize == 0)
    {      //if row or col size is zero then error
      return new ResultBlock(x1Val,x2Val,"Data row or column size is zero");
    }
    if(x1Val < minX1Value || x1Val > maxX1Value ||
                                  x2Val < minX2Value || x2Val > maxX2Value)
    {      //if outside of data set range then return result block out-of-range
      // The range test is inclusive, so values exactly at a min or max are interpolated. The
      // out-of-range block also sets errorFlag, so callers that test only errorFlag treat it as an
      // error.
      return new ResultBlock(x1Val,x2Val);
    }
    int idx,j,k;
    //get base position in x1ValsArr array:
    if((idx=Arrays.binarySearch(x1ValsArr,x1Val)) == x1ValsArr.length-1)
    {
      // A hit on the last x1 value is moved back one so that j+1 stays a valid index. An x1Val
      // equal to the maximum then uses the last cell, with t = 1.
      --idx;
    }
    // On a miss, binarySearch returns -(insertion point)-1, so -(idx+1)-1 is the index of the
    // largest grid value below x1Val. Example: with x1 values {-3,-1,2}, x1Val = 0 gives idx = -3
    // and j = 1. x1Val = 2 gives idx = 2, moved back to 1, so j = 1. The bounds test keeps both j
    // and j+1 inside the array.
    if((j=(idx>=0) ? idx : (-(idx+1))-1) < 0 ||
                                          j >= (x1ValsArr.length - 1))
    {      //if array index out of range then return result block out-of-range
      return new ResultBlock(x1Val,x2Val);
    }
    //get base position in x2ValsArr array:
    if((idx=Arrays.binarySearch(x2ValsArr,x2Val)) == x2ValsArr.length-1)
    {
      // Same lookup along x2, giving k with x2ValsArr[k] <= x2Val <= x2ValsArr[k+1].
      --idx;
    }
    if((k=(idx>=0) ? idx : (-(idx+1))-1) < 0 ||
                                          k >= (x2ValsArr.length - 1))
    {      //if array index out of range then return result block out-of-range
      return new ResultBlock(x1Val,x2Val);
    }
    //get nearest known data points (P1,P2,P3,P4):
    final double p1yVal,p2yVal,p3yVal,p4yVal;
    final double t,u;
    // Any indexing failure becomes an error block instead of an exception.
    try      //wrap error-producing operations
    {
      // Corners go round the cell in this order: P1 (j,k), P2 (j+1,k), P3 (j+1,k+1), P4 (j,k+1).
      // The interpolation formula and the result block both depend on this order.
      p1yVal = yValsArr[j][k];
      p2yVal = yValsArr[j+1][k];
      p3yVal = yValsArr[j+1][k+1];
      p4yVal = yValsArr[j][k+1];
      //calculate weighting factors:
      t = (x1Val-x1ValsArr[j]) / (x1ValsArr[j+1]-x1ValsArr[j]);
      // t and u are the fractional positions inside the cell, each from 0 to 1. The denominators
      // are never zero because the loader requires strictly increasing grid values. Example: an x1
      // cell of -1..2 with x1Val = 0 gives t = 1/3. With u = 1/2 the corner weights in the result
      // below are 1/3, 1/6, 1/6 and 1/3, which sum to 1. At t = u = 0 the result is exactly P1.
      u = (x2Val-x2ValsArr[k]) / (x2ValsArr[k+1]-x2ValsArr[k]);
    }
    catch(Exception ex)
    {
      return new ResultBlock(x1Val,x2Val,"Internal computation error");
    }
    //do bilinear interpolation:
    final double result = (1-t)*(1-u)*p1yVal + t*(1-u)*p2yVal + t*u*p3yVal +
                                                                (1-t)*u*p4yVal;
    //return result block filled in:
    return new ResultBlock(result,x1Val,x2Val,
         x1ValsArr[j],x2ValsArr[k],p1yVal,
         x1ValsArr[j+1],x2ValsArr[k],p2yVal,
         x1ValsArr[j+1],x2ValsArr[k+1],p3yVal,
         x1ValsArr[j],x2ValsArr[k+1],p4yVal);
  }

  /**
   * Parses a string containing multiple pairs of data values and then
   * performs bilinear interpolation for each value.  If a data value-
   * parsing error occurs then a result block with error information
   * will be returned.
   * @param valuesStr the string containing multiple pairs of data values.
   * @return An array of ResultBlock objects containing interpolation results
   * data.
   */
  public ResultBlock[] interpolateMultiString(String valuesStr)
  {
    final Vector resultsVec;
    int vecSize = 0;
    int sPos,ePos;
    final int strLen;
    double x1Val,x2Val;
    String errMsgStr = null;
    resultsVec = new Vector();
    // A null, empty or all-blank string yields a single "No data values given" block.
    if(valuesStr != null && (strLen=(valuesStr=valuesStr.trim()).length()) > 0)
    {
      sPos = 0;
      while(sPos < strLen)
      {
        // Any character outside "-+.0123456789eE" acts as a separator. Example: "1.5,0.3 2 0.4"
        // yields the pairs (1.5,0.3) and (2,0.4). A run such as "1-2" is taken as one token and
        // fails to parse.
        while("-+.0123456789eE".indexOf(valuesStr.charAt(sPos)) < 0)
        {
          if(++sPos >= strLen)
          {
            break;
          }
        }
        if(sPos >= strLen)
        {
          break;
        }
        ePos = sPos;
        // A token ends at the first non-numeric character or at the end of the string.
        while("-+.0123456789eE".indexOf(valuesStr.charAt(ePos)) >= 0)
        {
          if(++ePos >= strLen)
          {
            break;
          }
        }
        try
        {
          x1Val = Double.parseDouble(valuesStr.substring(sPos,ePos));
        }
        catch (NumberFormatException ex)
        {
          errMsgStr = "Error parsing value (\"" +
                            valuesStr.substring(sPos,ePos) + "\")";
          break;
        }
        // Reached when the first value of a pair runs to the end of the string.
        if(ePos >= strLen)
        {
          errMsgStr = "Second value of pair not found (after \"" +
                                    valuesStr.substring(sPos,ePos) + "\")";
          break;
        }
        sPos = ePos;
        while("-+.0123456789eE".indexOf(valuesStr.charAt(sPos)) < 0)
        {
          if(++sPos >= strLen)
          {
            break;
          }
        }
        if(sPos >= strLen)
        {
          errMsgStr = "Second value of pair not found";
          break;
        }
        ePos = sPos;
        while("-+.0123456789eE".indexOf(valuesStr.charAt(ePos)) >= 0)
        {
          if(++ePos >= strLen)
          {
            break;
          }
        }
        try
        {
          x2Val = Double.parseDouble(valuesStr.substring(sPos,ePos));
        }
        catch (NumberFormatException ex)
        {
          errMsgStr = "Error parsing value (\"" +
                            valuesStr.substring(sPos,ePos) + "\")";
          break;
        }
        sPos = ePos;
        // Each pair is interpolated independently. An out-of-range pair yields its own flagged
        // block and does not stop the loop.
        resultsVec.add(interpolateValues(x1Val,x2Val));
      }
      if((vecSize=resultsVec.size()) <= 0 && errMsgStr == null)
      {
        errMsgStr = "Unable to find any data values to parse";
      }
    }
    else     //empty string; no data values
    {
      errMsgStr = "No data values given";
    }
    // A parse error discards any results already computed and returns only the single error block.
    if(errMsgStr != null)     //if error then return result block with error
    {
      return new ResultBlock[]
                    {new ResultBlock(errMsgStr)};
    }
    return (ResultBlock [])resultsVec.toArray(new ResultBlock[vecSize]);
  }

  /**
   * Gets the number of 'row' values in the data grid.
   * @return The number of 'row' values in the data grid.
   */
  public int getDataRowSize()
  {
    return dataRowSize;
  }

  /**
   * Gets the number of 'column' values in the data grid.
   * @return The number of 'column' values in the data grid.
   */
  public int getDataColSize()
  {
    return dataColSize;
  }

  /**
   * Gets the minimum 'x1' value in the data set.
   * @return The minimum 'x1' value in the data set.
   */
  public double getMinX1Value()
  {
    return minX1Value;
  }

  /**
   * Gets the maximum 'x1' value in the data set.
   * @return The maximum 'x1' value in the data set.
   */
  public double getMaxX1Value()
  {
    return maxX1Value;
  }

  /**
   * Gets the minimum 'x2' value in the data set.
   * @return The minimum 'x2' value in the data set.
   */
  public double getMinX2Value()
  {
    return minX2Value;
  }

  /**
   * Gets the maximum 'x2' value in the data set.
   * @return The maximum 'x2' value in the data set.
   */
  public double getMaxX2Value()
  {
    return maxX2Value;
  }

  /**
   * A test-driver method for this class.
   * @param args command-line arguments; the first one, if given, is the
   * name of the data set file.
   */
  public static void main(String [] args)
  {
    final Reader rdr;
    final String fName = (args.length > 0) ? args[0] : "fine_depth_25.xy";
    try
    {
      rdr = new FileReader(fName);
    }
    catch (Exception ex)
    {
      System.err.println("Error opening input file \"" + fName + "\"");
      return;
    }
    System.out.println("Loading data set file...");
    final BilinearInterp bInterpObj = new BilinearInterp(rdr);
    // The constructor reads the whole input, so the reader can be closed right after it. A close
    // failure is ignored.
    try { rdr.close(); } catch(IOException ex) {}
    if(bInterpObj.getErrorFlag())
    {
      System.err.println("BilinearInterp error:  " +
                                 bInterpObj.getErrorMessage());
      return;
    }
    System.out.println("rowSize=" + bInterpObj.getDataRowSize() +
                                    ", colSize=" + bInterpObj.getDataColSize());
    System.out.println("minX1=" + bInterpObj.getMinX1Value() +
                                 ", maxX1=" + bInterpObj.getMaxX1Value());
    System.out.println("minX2=" + bInterpObj.getMinX2Value() +
                                 ", maxX2=" + bInterpObj.getMaxX2Value());
    while(true)
    {
      System.out.println();
      System.out.print("Enter pairs of x1,x2 values (<Enter> to exit): ");
      final String str;
      // An empty line or the end of console input ends the loop.
      if((str=UtilFns.getUserConsoleString()) == null || str.length() <= 0)
      {
        return;
      }
      final ResultBlock [] rBlockArr = bInterpObj.interpolateMultiString(str);
      for(int idx=0; idx<rBlockArr.length; ++idx)
      {
        System.out.println(rBlockArr[idx].getDisplayString());
      }
    }
  }
}
