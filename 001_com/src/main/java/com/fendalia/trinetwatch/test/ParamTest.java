/*
 * Writes five DynamicParameter and three StaticParameter objects to an in-memory object stream,
 * then reads them back in the same order into a DynamicParamTable and a StaticParamTable and
 * prints both tables. The first object read must be "Count", and its Integer data says how many
 * dynamic objects follow. Whatever remains in the stream after those is read as static parameters.
 * The static stream fields are shared by main and the two read helpers, so main must create them
 * before any read call.
 */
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
*
* <p>Class ParamTest tests the 'Dynamic'/'StaticParamTable' and 
* 'DynamicParameter'/'StaticParameter' data objects.</p>
*
*/
public class ParamTest 
{
   private static ByteArrayOutputStream btOutStream;
   private static ObjectOutputStream objOutStream;
   private static ObjectInputStream objInStream;
   private static ByteArrayInputStream btInStream;

	public static void main(String[] args)
	 throws IOException
	{
	
		System.out.println("\nParamTest:\n");
		
		DynamicParameter dParam;
		ParamValues paramValues = null;
		int count = 0;
		int p;
		
		//create a byte-array stream to which the output parameter objects will be written
		btOutStream = new ByteArrayOutputStream();
		objOutStream = new ObjectOutputStream(btOutStream);
		
		//write objects into stream		
		objOutStream.writeObject(new DynamicParameter("Count", 4));
		objOutStream.writeObject(new DynamicParameter("TestString", "Some test string data"));
		objOutStream.writeObject(new DynamicParameter("TestDouble", 3.1415926536));
		// A null data value is written too; the read loop turns it into a null string instead of
		// calling toString on it.
		objOutStream.writeObject(new DynamicParameter("TestNull", null));
		objOutStream.writeObject(new DynamicParameter("TestByte", (byte)'A'));
		objOutStream.writeObject(new StaticParameter("TestStatic1", "First static thing"));
		objOutStream.writeObject(new StaticParameter("TestStatic2", "Second static thing"));
		// A StaticParameter with both name and data null is read back and added to the static
		// table like the others.
		objOutStream.writeObject(new StaticParameter(null, null));
		// Flushing pushes buffered object bytes into btOutStream before toByteArray takes its
		// copy; otherwise the last objects could be missing from the input.
		objOutStream.flush();

		//create a byte-array stream from which the objects will be read back		
		btInStream = new ByteArrayInputStream(btOutStream.toByteArray());
		objInStream = new ObjectInputStream(btInStream);
		
		//read them back from the stream
		dParam = readDParam();
		if(dParam == null)
		{
			System.out.println("Error reading first DynamicParameter object\n");
			return;
		}
		
		if (!dParam.getName().equals("Count"))
		{
			System.out.println("First object's name is not 'Count'\n");
			return;
		}
		
		if (!(dParam.getData() instanceof Integer))
		{
			System.out.println("First object's data is not Integer\n");
			return;
		}
		// With the objects written above, count is 4, so the loop reads exactly TestString,
		// TestDouble, TestNull and TestByte and leaves the three static objects in the stream.
		count = ((Integer)dParam.getData()).intValue();
		System.out.println("DynamicParameter object count = " + count);
		
		DynamicParamTable dTable = new DynamicParamTable(null, null, 0);
		
		// "Count" itself goes into the table first, with its data passed as the string "4" and the
		// current time in seconds.
		dTable.updateParameter(null, paramValues, dParam.getName(), dParam.getData().toString(), 
							   UtilFns.getSystemTimeSec(), null);

		//read objects from stream and add to the 'DynamicParamTable'
							   
		for(p = 1; p <= count; p++)
		{
		   dParam = null;
		   dParam = readDParam();
		   if(dParam != null)
		   {
		      String str;
		      if (dParam.getData() != null) str = dParam.getData().toString();
		      else str = null;
		      dTable.updateParameter(null, paramValues, dParam.getName(), str, UtilFns.getSystemTimeSec(), null);
		   }
		   else
		   {
			   // A failed read still moves p forward, so the loop makes exactly count read
			   // attempts and does not retry.
			   System.out.println("Error reading DynamicParameter object (p=" + p + ")\n");
		   }
		}
		
		//create a 'StaticParamTable' and fill it with 'StaticParameter' objects from the input stream
		
		StaticParamTable sTable = new StaticParamTable();

		// The loop runs while btInStream reports unread bytes; p keeps counting from count+1, so
		// error messages number static objects after the dynamic ones.
		while (btInStream.available() > 0)
		{
			StaticParameter sParam;
			
			sParam = readSParam();
			
			if(sParam != null)
			{
			   sTable.add(sParam);
			}
			else
			{
			   System.out.println("Error reading StaticParameter object (p=" + p + ")\n");
			}
		   
			p++;
		}
		
		//fetch and display the 'Count' parameter of this 'DynamicParamTable'
		
		DynamicParamHolder hdlr = dTable.get("Count");
		if(hdlr != null)
			System.out.println("Fetched 'Count' parameter = " + (Integer)hdlr.getData());
		else
			System.out.println("Unable to fetch 'Count' parameter");

		// Walks table vector 0 and skips "Count", which was already printed above.
		Enumeration e = dTable.getTableVec(0).elements();
							   
		// Resets p so the dynamic entries are numbered from 1; the static entries below continue
		// the same numbering.
		p = 0;
		while(e.hasMoreElements())
		{
			hdlr = (DynamicParamHolder)e.nextElement();
			if (!hdlr.getName().equals("Count"))
			{
				String typeStr;
				if(hdlr.getData() != null)
				{
				  typeStr = hdlr.getData().getClass().toString();
				  // Keeps only the text after the last '.', so "class java.lang.Double" becomes
				  // "Double"; null data gets an empty type string.
				  typeStr = typeStr.substring((typeStr.lastIndexOf('.'))+1);
				}
				else
				  typeStr = "";
				System.out.println( (++p) + ":  name=" + hdlr.getName() + ", type=" + typeStr + ", data=" + hdlr.getData() + ", time=" + hdlr.getTimeLastChanged());
			}
		}
		
		//display the 'StaticParameter' objects
		//in the 'StaticParamTable'
			
		e = sTable.elements();
		while (e.hasMoreElements())
		{
			StaticParameter sParam = (StaticParameter)e.nextElement();
			System.out.println("(static) " + (++p) + ":  name=" + sParam.getName() + ", data=" + sParam.getData());
		}
	}
	
	/**
	 * Reads the next object from objInStream and returns it only if it is a DynamicParameter; a
	 * read error or any other type gives null, and the object is consumed either way.
	 */
	private static DynamicParameter readDParam()
	{
		DynamicParameter pObj = null;
		
		//read 1 'DynamicParameter' object from 'objInStream'
		
	    Object obj = null;
	    try
	    {
			obj = objInStream.readObject();
			pObj = obj instanceof DynamicParameter ? (DynamicParameter)obj : null;
	    }
	    catch(ClassNotFoundException | IOException e) {}

        return pObj;
	}
	
	/**
	 * Works like readDParam but accepts only StaticParameter objects; a read error or a wrong type
	 * gives null.
	 */
	private static StaticParameter readSParam()
	{
		StaticParameter pObj = null;
		
		//read 1 'StaticParameter' object from 'objInStream'
		
	    Object obj = null;
			
	    try
	    {
			obj = objInStream.readObject();
			pObj = obj instanceof StaticParameter ? (StaticParameter)obj : null;
	    }
	    catch(ClassNotFoundException | IOException e) {}     			
		
		return pObj;
    }
    
}
