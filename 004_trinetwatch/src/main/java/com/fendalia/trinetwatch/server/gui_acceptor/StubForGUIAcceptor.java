/*
 * Client-side proxy for GUIAcceptor that forwards newConnection to the remote object via a dynamic
 * CORBA Request. It builds the call by operation name, adds the host name as its single string
 * argument, and declares a string result before invoking.
 */
package com.fendalia.trinetwatch.server.gui_acceptor;

//=============================================================================
public class
StubForGUIAcceptor
  extends org.omg.CORBA.portable.ObjectImpl
  implements com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor
{
  //---------------------------------------------------------------------------
  // public operations
  //---------------------------------------------------------------------------

  static final String[] ids = 
  {
    "IDL:com/fendalia/trinetwatch/server/gui_acceptor/GUIAcceptor:1.0"
  };

  /**
   * Returns the shared static array itself, listing the one repository id this stub answers to.
   */
  public String[] _ids ()
  {
    return ids;
  }

  //---------------------------------------------------------------------------
  public String newConnection (final String hostname)  {
    org.omg.CORBA.Request request = _request ("newConnection");
    org.omg.CORBA.Any _hostname = request.add_in_arg ();
    _hostname.insert_string (hostname);
    // The result type must be set before invoke so the returned Any can be read as a string
    // afterwards.
    request.set_return_type (_orb().get_primitive_tc (org.omg.CORBA.TCKind.tk_string));
    request.invoke ();
    // Any exception recorded in the request environment is rethrown as a CORBA SystemException
    // instead of being returned as a result.
    Exception _tmp = request.env ().exception ();
    if (_tmp != null)
      throw (org.omg.CORBA.SystemException) _tmp;
    org.omg.CORBA.Any _result = request.return_value ();
    return _result.extract_string ();
  }
}
//=============================================================================
