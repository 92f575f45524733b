// Stand-in for the commercial ORB's com.veltania.CORBA.BOA (Basic Object Adapter).
// On the glassfish ORB objects are served once connected (orb.connect, or implicitly when a
// reference to them is handed out), so this only makes sure the ORB listens and runs it.
package com.veltania.CORBA;

/**
 * Basic Object Adapter of an ORB.
 */
public class BOA
{
    /** The ORB this BOA belongs to. */
  private final ORB orbObj;

      /**
       * Creates the BOA for the given ORB (see ORB.BOA_init).
       * @param orbObj the ORB.
       */
  BOA(ORB orbObj)
  {
    this.orbObj = orbObj;
  }

      /**
       * Starts accepting connections and returns at once.
       */
  public void init_servers()
  {
    try
    {      //the RootPOA's manager starts the ORB's listener
      ((org.omg.PortableServer.POA)orbObj.resolve_initial_references(
                                        "RootPOA")).the_POAManager().activate();
    }
    catch(Exception ex)
    {
      throw new org.omg.CORBA.INITIALIZE("BOA.init_servers:  " + ex);
    }
  }

      /**
       * Starts accepting connections and serves requests until the ORB
       * is shut down.
       * @param obj implementation object (not used; may be null).
       */
  public void impl_is_ready(Object obj)
  {
    init_servers();
    orbObj.run();
  }
}
