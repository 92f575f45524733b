package com.fendalia.trinetwatch.server;

import com.fendalia.trinetwatch.server.gui_acceptor._GUIAcceptorImplBase;
import com.fendalia.util.LogFile;
import com.veltania.CORBA.ORB;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Implements the GUIAcceptor interface. This is used to create a services object for
 * the GUI to connect to.
 */
public class GUIAcceptor_impl extends _GUIAcceptorImplBase implements Runnable
{
  /**
   * The server supplies the ORB used to connect and disconnect every services object.
   */
  private Server serverObj_;  //reference to the server object
  /**
   * This maps a GUI ID string to its GUIServices_impl; a second connection with the same ID
   * replaces the first in the map.
   */
  private Hashtable serviceObjList_;  //list of all current GUIServices_impl objects
  /**
   * Both the CORBA request threads and run() read this flag.
   */
  private boolean terminate_;  //boolean representing whether the thread should terminate or not
  private long inactivityTimeout;  //the inactivity timeout passed to each new GUIServices_impl object

  /**
   * Creates the acceptor.
   * @param sObj reference to the applications server object
   * @param inactivityT the inactivity timeout given to each services object
   * that this acceptor creates
   */
  public GUIAcceptor_impl(Server sObj, long inactivityT)
  {
    // The acceptor holds no services objects until newConnection is called.
    LogFile.getGlobalLogObj().debug(
        "GUIAcceptor_impl.GUIAcceptor_impl():  New instance of GUIAcceptor_impl created");
    serverObj_ = sObj;
    inactivityTimeout = inactivityT;
    serviceObjList_ = new Hashtable();
    terminate_ = false;
  }

  /**
   * This method is called to create a new instance of the GUIServices_impl class
   * specifically for the GUI that is trying to connect.  The new object is
   * connected to the ORB, registered under its CORBA string (GUIs on one
   * host share an ID string), and that CORBA string is returned.
   * @param idString this is a string that holds values used to uniquely identify the GUI
   * connection
   * @return A string to be used for the GUI to locate the GUIServices object for
   * communication, or an empty string if terminating or on error
   */
  public String newConnection(String idString)
  {
    LogFile.getGlobalLogObj().debug("GUIAcceptor_impl.newConnection():  Method called");
    // After termination has been requested, new connections are refused with an empty string
    // rather than an exception.
    if (terminate_)
      return "";

    //variable declaration
    ORB orb = serverObj_.getORB();  //create a reference to the ORB

    //create an instance of the new service object
    GUIServices_impl serviceObj = new GUIServices_impl(serverObj_, idString, inactivityTimeout);

    //add the server object the the ORB
    try
    {
      // The object is connected to the ORB before it is added to the map, so a failed connect
      // leaves nothing for run() to sweep.
      orb.connect(serviceObj);
      serviceObj.setConnectedFlag(true);
      final String iorString = orb.object_to_string(serviceObj);
      serviceObjList_.put(iorString, serviceObj);

      LogFile.getGlobalLogObj().info(
          "GUIAcceptor_impl.newConnection():  New connection registered from " + idString);

      // The returned stringified reference is what the GUI uses to reach its own services object.
      return iorString;
    }
    catch(Exception ex)
    {
      LogFile.getGlobalLogObj().error(
        "GUIAcceptor_impl.newConnection():  Unable to connect service object to"
        + "ORB.  ID string " + idString);
      return "";
    }
  }

  /**
   * Method that is called to terminate this instance of the GUIAcceptor class.
   */
  public void terminateThread()
  {
    LogFile.getGlobalLogObj().info(
        "GUIAcceptor.terminateThread():  Preparing to terminate thread.");
    // This only sets a flag; run() disconnects all objects on its next pass, within about one
    // second.
    terminate_ = true;
  }

  /**
   * Checks all of the connected GUIServices object timers to make sure
   * that the GUI has not exceeded its inactivity timeout.
   */
  public void run()
  {
    // Each pass checks every services object for inactivity, then handles termination, then sleeps
    // for one second.
    boolean timeToStop = false;  //boolean definition for when it is time for the run method to stop

    LogFile.getGlobalLogObj().debug(
        "GUIAcceptor_impl.run():  Run method begun.");
    while(!timeToStop)
    {

    	/**
    	 * Code to remove the services objects that have timed out.
    	 */
    	Enumeration serveObjKeysEnum = serviceObjList_.keys();
    	while(serveObjKeysEnum.hasMoreElements())
    	{
    	  // Entries whose key or value has an unexpected type are skipped and never removed.
    	  Object serveObjKeyTmp = serveObjKeysEnum.nextElement();
    	  Object serveObjTmp = serviceObjList_.get(serveObjKeyTmp);
    	  if ((serveObjTmp instanceof GUIServices_impl)
    	      && (serveObjKeyTmp instanceof String))
    	  {
    	    GUIServices_impl serveObj = (GUIServices_impl)serveObjTmp;
    	    String serveObjKey = (String)serveObjKeyTmp;
    	    //								check the services object to see if the timer has time'd out
    	    serveObj.checkInactivityTimeout();

    	    //if the timer has timed out, then do the necessary out-ing procedures
    	    boolean disPend = serveObj.getDisPendingFlag();
    	    // An object is removed only after its own inactivity check has set the
    	    // disconnect-pending flag.
    	    if (disPend)
    	    {
    	      LogFile.getGlobalLogObj().info(
    	          "GUIAcceptor_impl.run():  Removing and disconnecting the object associated with the client ID "
    	          + serveObj.getIDString());
    	      // The entry is removed from the map during a Hashtable enumeration; the map itself
    	      // is not locked.
    	      serviceObjList_.remove(serveObjKey);
    	      serverObj_.getORB().disconnect(serveObj);
    	    }
    	  }
    	}

    	//end the thread if terminate_ was set to true by a controlling thread
    	if (terminate_)
    	{
    	  //disconnect the objects from the ORB
    	  serveObjKeysEnum = serviceObjList_.keys();
    	  // On termination every object is disconnected, but the map is left as it is.
    	  while(serveObjKeysEnum.hasMoreElements())
    	  {
    	    Object serveObjKey = serveObjKeysEnum.nextElement();
    	    Object serveObjTmp = serviceObjList_.get(serveObjKey);
    	    if (serveObjTmp instanceof GUIServices_impl)
    	    {
    	      GUIServices_impl serveObj = (GUIServices_impl)serveObjTmp;
    	      LogFile.getGlobalLogObj().info(
    	          "GUIAcceptor_impl.run():  Removing and disconnecting the object associated with the client ID "
    	          + serveObj.getIDString());
    	      serverObj_.getORB().disconnect(serveObj);
    	    }
    	  }
    	  //set the flag to stop the run method
    	  timeToStop = true;
    	}
    	//delay for 1 second
    	try
    	{
    	  // The one-second sleep sets how precisely inactivity timeouts are detected.
    	  Thread.sleep(1000);
    	}
    	catch(InterruptedException ie) { }
    	}
    // log the message for ending the thread
    LogFile.getGlobalLogObj().info("GUIAcceptor_impl.run():  Thread terminated.");
  }
}
