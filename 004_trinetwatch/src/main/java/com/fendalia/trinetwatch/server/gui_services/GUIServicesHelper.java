/*
 * Converts between GUIServices references and CORBA Any values and streams, and narrows generic
 * CORBA objects to GUIServices. Where an object is not already a GUIServices, read and narrow make
 * a new StubForGUIServices that shares the object's delegate, so calls reach the same remote
 * target. The interface TypeCode is built once on first use and cached in a static field for later
 * calls.
 */
package com.fendalia.trinetwatch.server.gui_services;

//=============================================================================
public final class GUIServicesHelper
{
  /**
   * Stays null until the first call to type().
   */
  static private org.omg.CORBA.TypeCode typeCode;

  public static void insert
      (final org.omg.CORBA.Any a, final com.fendalia.trinetwatch.server.gui_services.GUIServices that)
  {
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    write (out,that);
    // The reference is first written to a scratch stream, then loaded into the Any with this
    // interface's TypeCode, so extract can later check the type.
    a.read_value (out.create_input_stream (),type ());
  }

  public static com.fendalia.trinetwatch.server.gui_services.GUIServices extract
    (final org.omg.CORBA.Any a)
  {
    // An Any holding any other type raises BAD_OPERATION instead of returning null.
    if (a.type ().equal (type ()))
    {
      org.omg.CORBA.portable.InputStream in = a.create_input_stream ();
      return read (in);
    }
    else
    {
      throw new org.omg.CORBA.BAD_OPERATION ();
    }
  }

  public static org.omg.CORBA.TypeCode type ()
  {
    if (typeCode == null)
    {
      // A default ORB is obtained here only to build the interface TypeCode from id().
      org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init ();
      typeCode = orb.create_interface_tc (id (),"GUIServices");
    }
    return typeCode;
  }

  public static String id ()
  {
    return "IDL:com/fendalia/trinetwatch/server/gui_services/GUIServices:1.0";
  }

  public static com.fendalia.trinetwatch.server.gui_services.GUIServices
    read (final org.omg.CORBA.portable.InputStream in)
  {
    org.omg.CORBA.Object obj = in.read_Object ();
    // A nil reference read from the stream comes back as null.
    if (obj == null)
      return null;
    try
    {
      return (com.fendalia.trinetwatch.server.gui_services.GUIServices)obj;
    }
    catch (ClassCastException e)
    {
      // The object must be an ObjectImpl; otherwise this cast throws ClassCastException to the
      // caller.
      org.omg.CORBA.portable.ObjectImpl peer =
        (org.omg.CORBA.portable.ObjectImpl)obj;
      StubForGUIServices stub = new StubForGUIServices ();
      ((org.omg.CORBA.portable.ObjectImpl)stub)._set_delegate
        (peer._get_delegate ());
      return (com.fendalia.trinetwatch.server.gui_services.GUIServices)stub;
    }
  }

  public static void write
    (final org.omg.CORBA.portable.OutputStream out, final GUIServices that)
  {
    out.write_Object (that);
  }

  /**
   * Unlike read, a non-matching object is first checked with _is_a, and null is returned when it
   * is not a GUIServices.
   */
  public static com.fendalia.trinetwatch.server.gui_services.GUIServices narrow
    (final org.omg.CORBA.Object obj)
  {
    if (obj != null)
    {
      try
      {
        return (com.fendalia.trinetwatch.server.gui_services.GUIServices)obj;
      }
      catch (ClassCastException bad)
      {
        if (obj._is_a (id ()))
        {
          org.omg.CORBA.portable.ObjectImpl peer =
            (org.omg.CORBA.portable.ObjectImpl)obj;
          StubForGUIServices stub = new StubForGUIServices ();
          ((org.omg.CORBA.portable.ObjectImpl)stub)._set_delegate
            (peer._get_delegate ());
          return (com.fendalia.trinetwatch.server.gui_services.GUIServices)stub;
        }
      }
    }
    return null;
  }
}
