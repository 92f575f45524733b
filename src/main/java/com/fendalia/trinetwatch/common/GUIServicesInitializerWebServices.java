package com.fendalia.trinetwatch.common;

import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.trinetwatch.ws.client.GUIServicesWebServices;

import java.util.Properties;

/**
 * Class GUIServicesInitializerWebServices is an Webservices implementation of
 * GUIServicesInitializer
 */
public class GUIServicesInitializerWebServices extends
		GUIServicesInitializerBase {

	/**
	 * The passed Properties
	 */
	private volatile Properties props;

	/**
	 * constructor
	 * @param client the GUIServicesClient to pass back the GUIServices
	 * reference to
	 */
	public GUIServicesInitializerWebServices(GUIServicesClient client) {
		super(client);
	}
	/**
	 * @see com.fendalia.trinetwatch.common.GUIServicesInitializerBase#createGUIServices(java.lang.String)
	 */
	@Override
	protected GUIServices createGUIServices(String localHostStr) {
		// Each call builds a new client from the properties saved by init; if init has not run,
		// props is still null.
		return new GUIServicesWebServices(props);
	}


	/**
	 * @see com.fendalia.trinetwatch.common.GUIServicesInitializerBase#init(String[],java.util.Properties)
	 */
	@Override
	public void init(String args[], Properties props) {
		// Volatile so that properties stored by init are seen by the thread that later calls
		// createGUIServices.
		this.props = props;
	}

}
