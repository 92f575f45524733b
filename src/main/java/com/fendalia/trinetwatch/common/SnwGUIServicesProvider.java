package com.fendalia.trinetwatch.common;

/**
 * Interface SnwGUIServicesProvider provides the SnwGUIServices that the
 * SNW Web Services resource hands its requests on to.
 */
public interface SnwGUIServicesProvider {
	/**
	 * Returns the SNW GUI services.
	 * @return the SNW GUI services.
	 */
	public SnwGUIServices getSnwGUIServices();
}
