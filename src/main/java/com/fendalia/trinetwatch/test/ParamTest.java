package com.fendalia.trinetwatch.test;

import com.fendalia.trinetwatch.params.DynamicParamHolder;
import com.fendalia.trinetwatch.params.DynamicParamTable;
import com.fendalia.trinetwatch.params.DynamicParameter;
import com.fendalia.trinetwatch.params.ParamValues;
import com.fendalia.trinetwatch.params.StaticParamTable;
import com.fendalia.trinetwatch.params.StaticParameter;
import com.fendalia.util.UtilFns;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;

/**
 * ParamTest is a DynamicParameter/ StaticParameter class-test
 * that writes the parameter object data to a byte stream, then reads
 * the stream back, transforms the parameter objects to
 * parameter holder classes and displays the holder classes'
 * values.
 *
 */
public class ParamTest {
  /** Byte-array output stream for test data. */
  private static ByteArrayOutputStream btOutStream;
  /** Object output stream for test data. */
  private static ObjectOutputStream objOutStream;
  /** Object input stream for test data. */
  private static ObjectInputStream objInStream;
  /** Byte-array input stream for test data. */
  private static ByteArrayInputStream btInStream;

  /**
   * Main entry point.
   * @param args Program parameters.
   */
  public static void main(String[] args) throws IOException {
    System.out.println("\n" + "ParamTest:\n");

    //write test params to byte stream

    btOutStream = new ByteArrayOutputStream();
    // The object stream writes its header here, so the input stream built later from the same
    // bytes can read it back.
    objOutStream = new ObjectOutputStream(btOutStream);

      //create test dynamic parameters

    objOutStream.writeObject(new DynamicParameter("Count", new Integer(4)));
    objOutStream.writeObject(new DynamicParameter("TestString",
                                                "Some test string data"));
    objOutStream.writeObject(new DynamicParameter("TestDouble",
                                                  new Double(3.1415926536)));
    objOutStream.writeObject(new DynamicParameter("TestNull",null));
    objOutStream.writeObject(new DynamicParameter("TestByte",
                                                  new Byte((byte)'A')));

      //create test static parameters

    objOutStream.writeObject(new StaticParameter("TestStatic1",
                                                 "First static thing"));
    objOutStream.writeObject(new StaticParameter("TestStatic2",
                                                 "Second static thing"));
    objOutStream.writeObject(new StaticParameter(null,null));

    // The byte array is taken only after this flush; objects still buffered in the object stream
    // would otherwise be missing from it.
    objOutStream.flush();   //write streamed objects to byte array

    //read byte stream back

    objInStream = new ObjectInputStream(
                    btInStream = new ByteArrayInputStream(
                                       btOutStream.toByteArray()));
    DynamicParameter dParam = null;
    ParamValues paramValues = null;
    // The first object must be the "Count" parameter whose Integer data says how many dynamic
    // parameters follow; the reads below depend on that order.
    if((dParam=readDParam()) == null)    //read first DynamicParameter and
    {                                    // get # of Parameter objects
      System.out.println("Error reading first DynamicParameter object\n");
      return;
    }
    if(!dParam.getName().equals("Count"))
    {
      System.out.println("First object's name is not 'Count'\n");
      return;
    }
    if(!(dParam.getData() instanceof Integer))
    {
      System.out.println("First object's data is not Integer\n");
      return;
    }
    int count = ((Integer)dParam.getData()).intValue();
    System.out.println("DynamicParameter object count = " + count);

    int p;
    DynamicParamTable dTable = new DynamicParamTable(null,null,
                                                                0L);
    // The count parameter is put in the table as a string like the others, so later code reads it
    // back from the holder rather than from dParam.
    dTable.updateParameter(null, paramValues,dParam.getName(),
                                dParam.getData().toString(),
                                UtilFns.getSystemTimeSec(),null);
    // Reads exactly 'count' objects after the first; with the count of 4 written above, this
    // covers the four dynamic parameters and leaves the stream at the first static one.
    for(p=1; p<=count; p++)    //iterate through remaining DynamicParameter objects
    {
      dParam = null;
      if((dParam=readDParam())!=null)    //read DynamicParameter object
      {                                  // read successful; transform into param holder
        String str = null;
        // A parameter with null data, such as "TestNull", is passed on as a null string instead of
        // calling toString() on null.
        if(dParam.getData()!= null)
         str = dParam.getData().toString();

        dTable.updateParameter(null, paramValues, dParam.getName(), str,
                               UtilFns.getSystemTimeSec(),null);

      }
      else
      {
        // A failed read is reported but the loop goes on, so one bad object does not stop the
        // remaining reads.
        System.out.println("Error reading DynamicParameter object (p=" +
                                                            p + ")\n");
      }
    }

    //add static parameters to table

    StaticParamTable sTable = new StaticParamTable();
    // Everything left in the byte array is taken as static parameters, including the one with a
    // null name and null data.
    while(btInStream.available() > 0)    //iterate through remaining
    {                                    // StaticParameter objects
      StaticParameter sParam = null;
      if((sParam=readSParam())!=null)    //read StaticParameter object
          sTable.add(sParam);            // add StaticParameter to table
      else
      {
        // Here 'p' continues from the dynamic loop, so the number printed counts objects across
        // both loops.
        System.out.println("Error reading StaticParameter object (p=" +
                                                            p + ")\n");
      }
      ++p;
    }

    //display "Count" parameter value using individual key name

    DynamicParamHolder hdlr;
    if((hdlr=dTable.get("Count"))!=null)
    {
      // The cast assumes the table keeps an Integer for "Count" even though it was given as a
      // string; if it held another type this would throw ClassCastException.
      System.out.println("Fetched 'Count' parameter = " +
                                            ((Integer)hdlr.getData()));
    }
    else
    {
      System.out.println("Unable to fetch 'Count' parameter");
    }

      //display parameter objects in table

    Enumeration e = dTable.getTableVec(0L).elements();
    // The counter is reset so the listing is numbered from 1, and the static entries below carry
    // on from the last dynamic number.
    p = 0;
    while(e.hasMoreElements())        // for each parameter holder
    {                                 // display holder
      hdlr = (DynamicParamHolder)e.nextElement();
      // "Count" is skipped because it was already shown above.
      if(!hdlr.getName().equals("Count"))
      {
        String typeStr;
        if(hdlr.getData() != null)
        {
          typeStr = hdlr.getData().getClass().toString();
          // Keeps only the simple class name, so "class java.lang.Double" prints as "Double".
          typeStr = typeStr.substring(typeStr.lastIndexOf('.')+1);
        }
        else
         typeStr = "";
        System.out.println((++p) + ":  name=" + hdlr.getName() +
                           ", type=" + typeStr +
                           ", data=" + hdlr.getData() +
                           ", time=" + hdlr.getTimeLastChanged());
      }
    }
    e = sTable.elements();
    while(e.hasMoreElements())        // for each parameter
    {                                 // display parameter
      StaticParameter sParam = (StaticParameter)e.nextElement();
      System.out.println("(static) " + (++p) + ":  name=" + sParam.getName() +
                         ", data=" + sParam.getData());
    }
  }


  /**
   * Tries to read a DynamicParameter from the input stream.
   * @return A DynamicParameter object, or null if unable to read.
   */
  private static DynamicParameter readDParam()
  {
    Object obj = null;
    // Any object of another type, a missing class or an I/O error, including the end of the
    // stream, yields null instead of an exception.
    try { if (!((obj = objInStream.readObject()) instanceof
                                       DynamicParameter))
        obj = null;
    }
    catch(ClassNotFoundException ex) {}
    catch(IOException ex)      {}
    return (DynamicParameter)obj;
  }


  /**
   * Tries to read a StaticParameter from the input stream.
   * @return A StaticParameter object, or null if unable to read.
   */
  private static StaticParameter readSParam()
  {
    Object obj = null;
    // As in readDParam(), a wrong type or any read failure yields null.
    try { if (!((obj = objInStream.readObject()) instanceof
                                       StaticParameter))
        obj = null;
    }
    catch(ClassNotFoundException ex) {}
    catch(IOException ex)      {}
    return (StaticParameter)obj;
  }
}
