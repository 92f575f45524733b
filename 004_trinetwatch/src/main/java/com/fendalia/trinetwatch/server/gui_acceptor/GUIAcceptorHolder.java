/*
 * Wraps a single GUIAcceptor reference so it can be passed where CORBA needs a Streamable, such as
 * an out or inout parameter; reading, writing and the type code are all handed to
 * GUIAcceptorHelper, so this class only keeps the value field.
 */
package com.fendalia.trinetwatch.server.gui_acceptor;

import org.omg.CORBA.portable.Streamable;

//=============================================================================
public final class GUIAcceptorHolder
    implements Streamable
{

  /**
   * The GUIAcceptor value managed by this <tt>GUIAcceptorHolder</tt>.
   */
  public com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor value;

  public GUIAcceptorHolder()
  {
  }

  public GUIAcceptorHolder (final com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor initial)
  {
    value = initial;
  }

  public void _read (final org.omg.CORBA.portable.InputStream i)
  {
    // Replaces the held reference with whatever the helper decodes from the stream, which may be
    // null.
    value = GUIAcceptorHelper.read (i);
  }

  public void _write (final org.omg.CORBA.portable.OutputStream o)
  {
    GUIAcceptorHelper.write (o,value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return GUIAcceptorHelper.type();
  }
}
