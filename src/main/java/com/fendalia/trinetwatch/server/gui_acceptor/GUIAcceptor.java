/*
 * CORBA interface with one remote operation that takes a parameter string and returns a result
 * string.
 */
package com.fendalia.trinetwatch.server.gui_acceptor;

public interface GUIAcceptor extends org.omg.CORBA.Object
{
	public String newConnection(String connectionParams);
}
