/*
 * Wraps a single GUIServices reference so it can be passed as a CORBA Streamable, such as an out
 * or inout parameter; all stream and type work goes through GUIServicesHelper.
 */
package com.fendalia.trinetwatch.server.gui_services;

import org.omg.CORBA.portable.Streamable;

//=============================================================================
public final class GUIServicesHolder
    implements Streamable
{

  /**
   * The GUIServices value managed by this <tt>GUIServicesHolder</tt>.
   */
  public com.fendalia.trinetwatch.server.gui_services.GUIServices value;

  public GUIServicesHolder()
  {
  }

  public GUIServicesHolder (final com.fendalia.trinetwatch.server.gui_services.GUIServices initial)
  {
    value = initial;
  }

  public void _read (final org.omg.CORBA.portable.InputStream i)
  {
    // The decoded value may be a new stub sharing the remote delegate, or null for a nil
    // reference.
    value = GUIServicesHelper.read (i);
  }

  public void _write (final org.omg.CORBA.portable.OutputStream o)
  {
    GUIServicesHelper.write (o,value);
  }

  public org.omg.CORBA.TypeCode _type()
  {
    return GUIServicesHelper.type();
  }
}
