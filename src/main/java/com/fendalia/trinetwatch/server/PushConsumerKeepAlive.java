package com.fendalia.trinetwatch.server;

import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;
import com.veltania.CORBA.ORB;

import java.util.Iterator;
import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.SystemException;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;

/**
 * A class to occasionally ping PushConsumers so as to prevent the 
 * firewall from dropping the connection.
 */
public class PushConsumerKeepAlive extends Thread
{
  /**
   * Fifteen minutes, as 15 * 60 * 1000 = 900000 ms, between rounds of pings to every registered
   * consumer.
   */
  private static final int LOOP_TIME_MS = 15 * 60 * 1000;   // 15m

  /**
   * Created lazily by getInstance(); the null check there is not synchronized, so two first
   * callers at once could each start a thread.
   */
  private static PushConsumerKeepAlive instance = null;

  /**
   * Vector methods are synchronized, and run() iterates over a copy, so an add during a ping round
   * does not disturb the iteration.
   */
  private final  Vector consumersList = new Vector();

  public PushConsumerKeepAlive()
  {
    super("PushConsumerKeepAlive");
    // Daemon, so the endless ping loop never keeps the JVM alive on its own.
    setDaemon(true);
  } // PushConsumerKeepAlive constructor

  /**
   * Gets the singleton instance for this class, spawning a new one 
   * if it does not yet exist.
   * @return the singleton instance
   */
  public static PushConsumerKeepAlive getInstance()
  {
    if(instance == null)
    {
      // The thread is started here, so callers never call start() themselves.
      instance = new PushConsumerKeepAlive();
      instance.start();
    }
    LogFile.getGlobalLogObj().debug("PushConsumerKeepAlive:  Got instance");
    return instance;
  } // getInstance()

  /**
   * Adds a PushConsumer to the list maintained by this class so 
   * that it may be pinged.
   * @param ppc the PushConsumer object to add
   * @param torb the associated ORB
   */
  public void addConsumer(final PushConsumer ppc, final ORB torb)
  {
    LogFile.getGlobalLogObj().debug("PushConsumerKeepAlive:  Adding PushConsumer");
    // Entries are never removed, so consumers disconnected later are still pinged every round.
    consumersList.add(new OrbCons(torb, ppc));
  } // addConsumer()

  /**
   * Container class holding an ORB object and an associated PushConsumer 
   * object.
   */
  private static class OrbCons
  {
    public ORB          orb     = null;
    public PushConsumer pushCon = null;
  
    OrbCons(final ORB o, final PushConsumer p)
    {
      orb     = o;
      pushCon = p;
    }
  } // end OrbCons class

  /**
   * Executes the thread task, which simply loops, pinging PushConsumers 
   * every LOOP_TIME_MS milliseconds.
   */
  public void run()
  {
    // Never ends; an interrupt only cuts the current sleep short and then a ping round runs.
    while(true)
    {
      LogFile.getGlobalLogObj().debug("PushConsumerKeepAlive:  Poking ECs");
      try
      {
        // Sleeps before the first ping, so a new consumer is first contacted up to 15 minutes
        // after registration.
        sleep(LOOP_TIME_MS);
      }
      catch (InterruptedException ie) { }

      Iterator it = new Vector(consumersList).iterator();
      OrbCons oc = null;
      while(it.hasNext())
      {
        oc = (OrbCons)it.next();
        // Sends an ordinary station request for a fixed name, so the consumer sees normal traffic
        // on the connection.
        pokeConsumer(oc.orb, oc.pushCon, "KeepAliveStation");
      }
    } // end while()
  } // run()

  /**
   * Contacts a PushConsumer object by sending a given 'lookup' 
   * request string.
   * @param orb_ the ORB object to use for the lookup.
   * @param caConsumer_ the PushConsumer object to contact.
   * @param stationName the station name to use for the lookup.
   */
  private void pokeConsumer(final ORB orb_, final PushConsumer caConsumer_,
                            final String stationName)
  {
    LogFile.getGlobalLogObj().debug(
                     "PushConsumerKeepAlive:  Request station: "+stationName);
    // Each ping builds its Any from the ORB registered with that consumer.
    Any any = orb_.create_any();
    any.insert_string("SP_GET_STATION:" + stationName);
    try
    {
      // CORBA system exceptions are caught below; any other runtime exception ends run() and
      // with it all keep-alive pings.
      caConsumer_.push(any);
    }
    catch(Disconnected ex)
    {
      LogFile.getGlobalLogObj().warning("PushConsumerKeepAlive:  Disconnected");
    }
    catch(COMM_FAILURE cf)
    {
      LogFile.getGlobalLogObj().warning("PushConsumerKeepAlive:  Comm Failure");
    }
    catch(OBJECT_NOT_EXIST one)
    {
      LogFile.getGlobalLogObj().warning("PushConsumerKeepAlive:  "+
          "CORBA Object Not Exist Failure.");
      LogFile.getGlobalLogObj().warning(UtilFns.getStackTraceString(one));
      LogFile.getGlobalLogObj().warning(
                           "continuing anyway, info not available at this time.");
    }
    catch(SystemException se)
    {
      LogFile.getGlobalLogObj().warning("PushConsumerKeepAlive:  "+
          "CORBA System Exception: " + se);
    }
  } // pokeConsumer()
  
} // end PushConsumerKeepAlive class
