/*
 * Converts GUIServices references to and from CORBA streams, Any values and generic object
 * references. read and narrow wrap a generic reference by moving its delegate into a new
 * StubForGUIServices, so calls on the stub go through that same ORB binding. insert and extract
 * round-trip through a stream and tag the Any with the TypeCode that type() builds once from id()
 * and caches. write differs from the GUIAcceptor helper because GUIServices is not itself a CORBA
 * object type.
 */
package com.fendalia.trinetwatch.server.gui_services;

public final class GUIServicesHelper
{
  /**
   * Cached interface TypeCode, null until type() first runs.
   */
  private static org.omg.CORBA.TypeCode _type;
  public static void insert (org.omg.CORBA.Any a, com.fendalia.trinetwatch.server.gui_services.GUIServices that)
  {
    // Writes the reference to a scratch stream, then reads it back into the Any with type(), so
    // the Any holds the value and its TypeCode.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.fendalia.trinetwatch.server.gui_services.GUIServices extract (org.omg.CORBA.Any a)
  {
    // Any Any whose TypeCode is not this interface's TypeCode throws BAD_OPERATION.
    if (a.type ().equal (type ()))
      return read (a.create_input_stream ());
    throw new org.omg.CORBA.BAD_OPERATION ();
  }

  public static org.omg.CORBA.TypeCode type ()
  {
    if (_type == null)
    {
      // The no-argument ORB.init() returns the singleton ORB, used only to create the TypeCode.
      _type = org.omg.CORBA.ORB.init ().create_interface_tc (id (), "GUIServices");
    }
    return _type;
  }

  public static String id ()
  {
    return "IDL:com/fendalia/trinetwatch/server/gui_services/GUIServices:1.0";
  }

  public static com.fendalia.trinetwatch.server.gui_services.GUIServices read (org.omg.CORBA.portable.InputStream istream)
  {
    org.omg.CORBA.Object obj = istream.read_Object ();
    if (obj == null)
      return null;
    else if (obj instanceof com.fendalia.trinetwatch.server.gui_services.GUIServices)
      return (com.fendalia.trinetwatch.server.gui_services.GUIServices)obj;
    else
    {
      // read wraps any non-null reference that is not already a local GUIServices, with no _is_a
      // check.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      com.fendalia.trinetwatch.server.gui_services.StubForGUIServices stub = new com.fendalia.trinetwatch.server.gui_services.StubForGUIServices ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  /**
   * A null value is written as a null reference; a non-null value that is not a CORBA object
   * raises BAD_PARAM instead of a ClassCastException.
   */
  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.fendalia.trinetwatch.server.gui_services.GUIServices value)
  {
    // only CORBA objects can be written to the stream
    if (value == null || value instanceof org.omg.CORBA.Object)
      ostream.write_Object ((org.omg.CORBA.Object) value);
    else
      throw new org.omg.CORBA.BAD_PARAM ();
  }

  /**
      *function narrow to convert the CORBA.Object 
      * parameter to the GUIServices Type
      *@param obj - CORBA.Object
      *@return GUIServices from the passed object, or null if it is not one
      */	  
  public static com.fendalia.trinetwatch.server.gui_services.GUIServices narrow (org.omg.CORBA.Object obj)
  {
    // Null input and a reference whose object answers false to _is_a(id()) both return null.
    if (obj == null)
      return null;
    else if (obj instanceof com.fendalia.trinetwatch.server.gui_services.GUIServices)
      return (com.fendalia.trinetwatch.server.gui_services.GUIServices)obj;
    else if (obj._is_a (id ()))
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      com.fendalia.trinetwatch.server.gui_services.StubForGUIServices stub = new com.fendalia.trinetwatch.server.gui_services.StubForGUIServices ();
      stub._set_delegate(delegate);
      return stub;
    }
    else
      return null;
  }

} // class GUIServicesHelper
