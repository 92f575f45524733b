/*
 * Carries a GUIAcceptor reference for out and inout parameters, starting as null. _read, _write
 * and _type all delegate to GUIAcceptorHelper, so the holder marshals the reference the same way
 * as direct Helper calls.
 */
package com.fendalia.trinetwatch.server.gui_acceptor;

public final class GUIAcceptorHolder implements org.omg.CORBA.portable.Streamable
{
  public com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor value = null;

  public GUIAcceptorHolder ()
  {
  }

  public GUIAcceptorHolder (com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptorHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptorHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptorHelper.type ();
  }

}
