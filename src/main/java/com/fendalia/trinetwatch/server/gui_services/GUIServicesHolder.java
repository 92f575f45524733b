/*
 * Carries a GUIServices reference for out and inout parameters, starting as null. _read, _write
 * and _type delegate to GUIServicesHelper, so a non-CORBA value makes _write throw BAD_PARAM.
 */
package com.fendalia.trinetwatch.server.gui_services;

public final class GUIServicesHolder implements org.omg.CORBA.portable.Streamable
{
  public com.fendalia.trinetwatch.server.gui_services.GUIServices value = null;

  public GUIServicesHolder ()
  {
  }

  public GUIServicesHolder (com.fendalia.trinetwatch.server.gui_services.GUIServices initialValue)
  {
    value = initialValue;
  }

  public void _read (org.omg.CORBA.portable.InputStream i)
  {
    value = com.fendalia.trinetwatch.server.gui_services.GUIServicesHelper.read (i);
  }

  public void _write (org.omg.CORBA.portable.OutputStream o)
  {
    com.fendalia.trinetwatch.server.gui_services.GUIServicesHelper.write (o, value);
  }

  public org.omg.CORBA.TypeCode _type ()
  {
    return com.fendalia.trinetwatch.server.gui_services.GUIServicesHelper.type ();
  }

}
