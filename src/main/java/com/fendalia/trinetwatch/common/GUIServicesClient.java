package com.fendalia.trinetwatch.common;

import com.fendalia.trinetwatch.server.gui_services.GUIServices;

/**
 * Interface GUIServicesClient is the client of a GUIServicesInitializer:
 * it supplies the settings used to reach the server and is handed back
 * the GUIServices reference once a connection is established.
 */
public interface GUIServicesClient {
	/**
	 * Returns the show-debug flag.
	 * @return true if debug messages are to be shown.
	 */
	public boolean isShowDebug();

	/**
	 * Returns the GUIAcceptor IOR string.
	 * @return the GUIAcceptor IOR string, or null or an empty string to
	 * read it from the acceptor reference file.
	 */
	public String getAcceptorIORStr();

	/**
	 * Passes back the GUIServices reference that was created.
	 * @param gServices the GUIServices reference.
	 */
	public void setGUIServices(GUIServices gServices);
}
