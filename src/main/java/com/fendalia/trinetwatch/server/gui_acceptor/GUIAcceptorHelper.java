/*
 * Converts GUIAcceptor references to and from CORBA streams, Any values and generic object
 * references. read and narrow both build a typed reference by putting the delegate of a generic
 * reference into a new StubForGUIAcceptor, so calls on the stub go through that same ORB binding.
 * insert and extract wrap this stream form in an Any tagged with the interface TypeCode, which
 * type() builds once from id() and caches.
 */
package com.fendalia.trinetwatch.server.gui_acceptor;

public final class GUIAcceptorHelper
{
  /**
   * Cached interface TypeCode, null until type() first runs.
   */
  private static org.omg.CORBA.TypeCode _type;
  public static void insert (org.omg.CORBA.Any a, com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor that)
  {
    // Writes the reference to a scratch stream, then reads it back into the Any together with
    // type(), so the Any holds both the value and its TypeCode.
    org.omg.CORBA.portable.OutputStream out = a.create_output_stream ();
    write (out, that);
    a.read_value (out.create_input_stream (), type ());
  }

  public static com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor extract (org.omg.CORBA.Any a)
  {
    // Only an Any whose TypeCode equals this interface's TypeCode is decoded; any other throws
    // BAD_OPERATION.
    if (a.type ().equal (type ()))
      return read (a.create_input_stream ());
    throw new org.omg.CORBA.BAD_OPERATION ();
  }

  public static org.omg.CORBA.TypeCode type ()
  {
    if (_type == null)
    {
      // The no-argument ORB.init() returns the singleton ORB, used here only as a TypeCode
      // factory.
      _type = org.omg.CORBA.ORB.init ().create_interface_tc (id (), "GUIAcceptor");
    }
    return _type;
  }

  public static String id ()
  {
    return "IDL:com/fendalia/trinetwatch/server/gui_acceptor/GUIAcceptor:1.0";
  }

  public static com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor read (org.omg.CORBA.portable.InputStream istream)
  {
    // A null reference yields null, and a local object that already implements the interface is
    // returned without a stub.
    org.omg.CORBA.Object obj = istream.read_Object ();
    if (obj == null)
      return null;
    else if (obj instanceof com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor)
      return (com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor)obj;
    else
    {
      // Unlike narrow, read makes no _is_a check before wrapping the reference in a stub.
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      com.fendalia.trinetwatch.server.gui_acceptor.StubForGUIAcceptor stub = new com.fendalia.trinetwatch.server.gui_acceptor.StubForGUIAcceptor ();
      stub._set_delegate(delegate);
      return stub;
    }
  }

  public static void write (org.omg.CORBA.portable.OutputStream ostream, com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor value)
  {
    ostream.write_Object (value);
  }

  /**
      *function narrow to convert the CORBA.Object 
      * parameter to our GUIAcceptor Type
      *@param obj - CORBA.Object
      *@return GUIAcceptor from the passed object, or null if it is not one
      */	  
  public static com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor narrow (org.omg.CORBA.Object obj)
  {
    // Returns null both for null input and for a reference whose object answers false to
    // _is_a(id()), so callers cannot tell these two cases apart from the result.
    if (obj == null)
      return null;
    else if (obj instanceof com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor)
      return (com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor)obj;
    else if (obj._is_a (id ()))
    {
      org.omg.CORBA.portable.Delegate delegate = ((org.omg.CORBA.portable.ObjectImpl)obj)._get_delegate ();
      com.fendalia.trinetwatch.server.gui_acceptor.StubForGUIAcceptor stub = new com.fendalia.trinetwatch.server.gui_acceptor.StubForGUIAcceptor ();
      stub._set_delegate(delegate);
      return stub;
    }
    else
      return null;
  }

}
