package com.fendalia.trinetwatch.common;

import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptor;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptorHelper;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.trinetwatch.server.gui_services.GUIServicesHelper;
import com.fendalia.util.UtilFns;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.omg.CORBA.ORB;

/**
 * Class GUIServicesInitializerCorba is a CORBA implementation of GUIServicesInitializer
 */
public class GUIServicesInitializerCorba extends
		GUIServicesInitializerBase {

	/**
	 * constructor
	 * @param client the GUIServicesClient to pass back the GUIServices reference to
	 */
	public GUIServicesInitializerCorba(GUIServicesClient client) {
		super(client);
	}
	/**
	 * Create the GUIServices reference
	 * @param localHostStr the local host string passed to the GUI Acceptor
	 * @return the GUIServices reference, or null for none
	 */
	@Override
	protected GUIServices createGUIServices(String localHostStr) {
		String initGUIServErrorString = null;
		GUIServices gServices = null;

		GUIServicesClient client = getClient();
		boolean showDebugFlag = client.isShowDebug();
		String acceptorIORStr = null;
		GUIAcceptor gAcceptor = null;

				//get binary connection IOR String for the GUI Acceptor
		acceptorIORStr = getIORString(client);
		// A null IOR string means getIORString has already recorded and printed the error, so this
		// branch only clears the references.
		if(acceptorIORStr != null)
		{ //Acceptor IOR String read successfully
		    try
		    {    //get CORBA object reference from binary IOR representation:
		        // A string that parses to some CORBA object but not a GUIAcceptor narrows to null
		        // rather than throwing, so both outcomes are handled and both leave gAcceptor
		        // null.
		        gAcceptor = GUIAcceptorHelper.narrow(getORB().string_to_object(acceptorIORStr));
		        if(gAcceptor == null)
		        { //bad object reference created
		        	initGUIServErrorString =
		                      "Unable to convert GUIAcceptor IOR reference to object " +
		                      "(null)";
		            setErrorString(initGUIServErrorString);
		            System.err.println(initGUIServErrorString);
		        }
		    }
		    catch(Exception ex)
		    {
		        initGUIServErrorString =
		                              "Unable to convert GUIAcceptor IOR reference to object";
		            setErrorString(initGUIServErrorString);
		            System.err.println(initGUIServErrorString + ex);
		            if(showDebugFlag)
		            	ex.printStackTrace(System.err);
		            gAcceptor = null;
		            gServices = null;
		    }
		}
		else
		{ //unable to read Acceptor IOR string
			gAcceptor = null;
			gServices = null;
		}

		// The second stage runs only when the acceptor reference was built; every failure above
		// leaves gAcceptor null and falls through to the final null return.
		if(gAcceptor != null)
		{  //CORBA object reference for acceptor created OK
			            //create new client via the acceptor object:
			try
			{     //get binary connection IOR String for the GUI Services
			    // The acceptor hands back a fresh IOR string for this client's own GUIServices
			    // object, which is turned into a reference through the same ORB. Any remote
			    // failure in newConnection lands in the catch below.
			    gServices = GUIServicesHelper.narrow(
			        getORB().string_to_object(
			            gAcceptor.newConnection(localHostStr)));
			    if(gServices == null)
			    { //bad object reference created
			        System.err.println("Unable to convert GUIServices " +
			            "IOR reference to object (null)");
			        initGUIServErrorString =
			            "Unable to convert GUIServices IOR reference to object " +
			            "(null)";
			        setErrorString(initGUIServErrorString);
			        gAcceptor = null;
			    }
			}
			catch(Exception ex)
			{
				initGUIServErrorString =
			            "Unable to convert GUIServices IOR reference to object";
			        setErrorString(initGUIServErrorString);
		            System.err.println(initGUIServErrorString + ex);
		            if(showDebugFlag)
		            	ex.printStackTrace(System.err);
		            gAcceptor = null;
		            gServices = null;
			}
			// Only this path returns a usable reference; the acceptor is needed just to obtain it
			// and is dropped before returning.
			if(gServices != null)
			{  //'GUIServices' object reference created OK
				if(showDebugFlag)
					System.out.println("Connection to server established");
				gAcceptor = null;  //clear 'GUIAcceptor' object reference
				return gServices;
			}
		}

		// Every failure path ends here, after setErrorString has been called with the reason.
		return  null;
	}

	/**
	 * Get string representation of IOR
	 * @return the IOR string, or null if none or an error occurred
	 */
	private String getIORString(GUIServicesClient client)
	{
	        String initGUIServErrorString = null;
	        String acceptorIORStr;
	        BufferedReader in;
	        boolean showDebugFlag;

	        showDebugFlag = client.isShowDebug();
	        acceptorIORStr = client.getAcceptorIORStr();  //check if specified

	        // An IOR string set on the client takes priority; the reference file or URL is
	        // consulted only when it is null or empty.
	        if(acceptorIORStr == null || acceptorIORStr.length() <= 0)
	        { //no IOR string specified; try loading from file or URL address
	            final String fileSpec;
	            final boolean urlFlag;
	            {
	                final String acceptorRefFile = this.getAcceptorRefFile();
	                // The same setting may hold either a URL address or a local filename; UtilFns
	                // decides which reader is used.
	                urlFlag = UtilFns.isURLAddress(acceptorRefFile);
	                fileSpec = acceptorRefFile;
	            }
	            if(urlFlag)
	            {  //name starts with string indicating URL address
	                try
	                {
	                    in = new BufferedReader(new InputStreamReader(
	                                                    (new URL(fileSpec)).openStream()));
	                    // Only the first line is read, so the IOR string must sit on a single
	                    // line. An empty source gives null here without any error being recorded.
	                    acceptorIORStr = in.readLine();
	                    in.close();
	                    if(showDebugFlag)
	                        System.out.println(
	                            "Read GUI Acceptor IOR string from \"" + fileSpec + "\"");
	                }
	                catch(MalformedURLException ex)
	                {
	                    initGUIServErrorString =
	                        "Error opening URL address \"" + fileSpec + "\"";
	                    setErrorString(initGUIServErrorString);
	                    System.err.println(initGUIServErrorString + ":  " +
	                                                    ex);
	                    if(showDebugFlag)
	                        ex.printStackTrace(System.err);
	                }
	                catch(IOException ex)
	                {
	                    acceptorIORStr = null;
	                    initGUIServErrorString =
	                        "Error reading GUI Acceptor IOR string from \"" + fileSpec +
	                                "\"";
	                    setErrorString(initGUIServErrorString);
	                    System.err.println(initGUIServErrorString + ":  " +
	                                                                ex);
	                    if(showDebugFlag)
	                        ex.printStackTrace(System.err);
	                }
	            }
	            else
	            {     //local filename
	                try
	                {
	                    in = new BufferedReader(new FileReader(fileSpec));
	                    acceptorIORStr = in.readLine();
	                    in.close();
	                    if(showDebugFlag)
	                        System.out.println(
	                            "Read GUI Acceptor IOR string from \"" + fileSpec + "\"");
	                }
	                catch(IOException ex)
	                {
	                    acceptorIORStr = null;
	                    initGUIServErrorString =
	                        "Error reading GUI Acceptor IOR string from \"" + fileSpec +
	                                "\"";
	                    setErrorString(initGUIServErrorString);
	                    System.err.println(initGUIServErrorString + ":  " +
	                                                                ex);
	                    if(showDebugFlag)
	                        ex.printStackTrace(System.err);
	                }
	            }
	        }
	        // Any recorded read error forces a null result, whatever acceptorIORStr holds.
	        if(initGUIServErrorString != null)
	            return null;
	        if(showDebugFlag && acceptorIORStr != null)
	            System.out.println("acceptorIORStr=" + acceptorIORStr);

	        return acceptorIORStr;
	    }
	/**
	 * Initialize the CORBA ORB with the given arguments and properties.
	 * @see com.fendalia.trinetwatch.common.GUIServicesInitializerBase#init(String[], java.util.Properties)
	 */
	@Override
	public void init(String args[], Properties props) {
		// The ORB must be set before runNow, which refuses to run without it, and before
		// createGUIServices, which uses it to convert IOR strings.
		setORB(ORB.init(args,props));
	}

	/**
	 * @return false if the ORB is not initialized, otherwise the result
	 * of the base class implementation
	 * @throws InterruptedException 
	 */
	@Override
	protected boolean runNow() throws InterruptedException {

		// Without an ORB no IOR string can be converted, so the base run is skipped and the error
		// is reported instead.
		if(getORB() != null)
			return super.runNow();
		else
		{
			String initGUIServErrorString =
                      "CORBA ORB object not properly initialized";
            setErrorString(initGUIServErrorString);
            System.err.println(initGUIServErrorString);
		}
		return false;
	}


}
