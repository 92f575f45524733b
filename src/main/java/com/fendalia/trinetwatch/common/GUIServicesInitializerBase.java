package com.fendalia.trinetwatch.common;

import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.util.UtilFns;

import java.util.Properties;

import org.omg.CORBA.ORB;

/**
 * Class GUIServicesInitializerBase repeatedly attempts to establish a
 * connection to the server and passes the GUIServices reference back to
 * its GUIServicesClient.  Subclasses say how the reference is created.
 */
public abstract class GUIServicesInitializerBase implements Runnable {
	/** Default name of the file holding the GUIAcceptor IOR string. */
	private static final String DEF_ACCEPTOR_REF_FILE = "gui_acceptor_ior.ref";
	/** Milliseconds to wait between connection attempts. */
	private static final long RETRY_DELAY_MS = 500;
	/** The client to pass the GUIServices reference back to. */
	private final GUIServicesClient client;
	/** The CORBA ORB, or null if none. */
	private ORB orb = null;
	/** Name (or URL) of the file holding the GUIAcceptor IOR string. */
	private String acceptorRefFile = DEF_ACCEPTOR_REF_FILE;
	/** Message for the last error, or null if none. */
	private String errorString = null;
	/** Number of failed connection attempts. */
	private int attemptCount = 0;

	/**
	 * Creates the initializer.
	 * @param client the GUIServicesClient to pass back the GUIServices
	 * reference to.
	 */
	public GUIServicesInitializerBase(GUIServicesClient client) {
		this.client = client;
	}

	/**
	 * Create the GUIServices reference.
	 * @param localHostStr the local host string passed to the server.
	 * @return the GUIServices reference, or null for none.
	 */
	protected abstract GUIServices createGUIServices(String localHostStr);

	/**
	 * Initializes the initializer with the given arguments and properties.
	 * @param args the program arguments.
	 * @param props the properties, may be null.
	 */
	public abstract void init(String args[], Properties props);

	/**
	 * Attempts to connect until a GUIServices reference is created and
	 * passed back to the client.
	 */
	public void run() {
		try
		{
			// There is no limit on attempts. Only success or an interrupt during the wait ends the
			// loop.
			while(runNow())
				;
		}
		catch(InterruptedException ex)
		{  //stop attempting if interrupted
		}
	}

	/**
	 * Makes one connection attempt; if it fails then waits a little before
	 * returning.
	 * @return true if another attempt is to be made, false if done.
	 * @throws InterruptedException if interrupted while waiting.
	 */
	protected boolean runNow() throws InterruptedException {
		String localHostStr;
		// The local address is looked up again on every attempt, and "Unknown" is sent when none
		// is found.
		if((localHostStr=UtilFns.getLocalHostIP()) == null ||
		                                      localHostStr.length() <= 0)
			localHostStr = "Unknown";       //default if IP could not be obtained
		// Cleared before each attempt, so a message set through setErrorString during
		// createGUIServices refers to this attempt only.
		errorString = null;
		final GUIServices gServices = createGUIServices(localHostStr);
		if(gServices != null)
		{  //connection established; pass it back to the client
			// The client receives the reference on the thread running this initializer.
			client.setGUIServices(gServices);
			return false;
		}
		System.err.println("Failed attempt to connect to server (" +
		                                                (++attemptCount) + ")");
		// Twenty failed attempts add up to at least 10 seconds of waiting.
		Thread.sleep(RETRY_DELAY_MS);
		return true;
	}

	/**
	 * Returns the client.
	 * @return the GUIServicesClient.
	 */
	public GUIServicesClient getClient() {
		return client;
	}

	/**
	 * Sets the message for the last error.
	 * @param str the error message.
	 */
	public void setErrorString(String str) {
		errorString = str;
	}

	/**
	 * Returns the CORBA ORB.
	 * @return the ORB, or null if none.
	 */
	public ORB getORB() {
		return orb;
	}

	/**
	 * Sets the CORBA ORB.
	 * @param orb the ORB.
	 */
	public void setORB(ORB orb) {
		this.orb = orb;
	}

	/**
	 * Returns the name (or URL) of the file holding the GUIAcceptor IOR
	 * string.
	 * @return the acceptor reference file name.
	 */
	public String getAcceptorRefFile() {
		return acceptorRefFile;
	}

	/**
	 * Sets the name (or URL) of the file holding the GUIAcceptor IOR string.
	 * @param acceptorRefFile the acceptor reference file name.
	 */
	public void setAcceptorRefFile(String acceptorRefFile) {
		this.acceptorRefFile = acceptorRefFile;
	}
}
