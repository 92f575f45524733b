/*
 * Client proxy for GUIAcceptor that uses dynamic invocation. newConnection builds a Request, adds
 * the string argument, declares a string return TypeCode, invokes the Request, then extracts the
 * string reply. GUIAcceptorHelper creates these stubs around an existing delegate.
 */
package com.fendalia.trinetwatch.server.gui_acceptor;

public class StubForGUIAcceptor extends org.omg.CORBA.portable.ObjectImpl implements com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor
{

  public String newConnection (String connectionString)
  {
    // The operation name must match the name the server side dispatches on.
    org.omg.CORBA.Request _request = this._request ("newConnection");
    org.omg.CORBA.Any _arg;
    _arg = _request.add_in_arg ();
    _arg.insert_string( connectionString);
    _request.set_return_type (_orb ().get_primitive_tc ((org.omg.CORBA.TCKind.tk_string)));
    _request.invoke ();
    String ___result;
    java.lang.Exception __ex;
    // An exception recorded in the request environment is rethrown as a SystemException, and no
    // result is read.
    if ((__ex=_request.env ().exception ()) != null)
      throw (org.omg.CORBA.SystemException)__ex;
    org.omg.CORBA.Any returnVal_  = _request.return_value ();
    ___result = returnVal_.extract_string();
    return ___result;
  }

  // Type-specific CORBA::Object operations
  static final String[] __ids = {
    "IDL:com/fendalia/trinetwatch/server/gui_acceptor/GUIAcceptor:1.0"};

  /**
   * Repository IDs this stub reports supporting.
   */
  public String[] _ids ()
  {
    return __ids;
  }

}
