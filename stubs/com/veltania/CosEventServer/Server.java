// Stand-in for the commercial ORB's event service program (com.veltania.CosEventServer.Server):
// hosts one untyped CosEvent channel (org.jacorb.events.EventChannelImpl from jacorb-services)
// on the glassfish ORB, at the port given by -OAport, under the object key of the ORB config's
// "ooc.service.<Name>=<URL>" entries for that port, so that those URLs reach it.
package com.veltania.CosEventServer;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import org.jacorb.events.EventChannelImpl;
import org.jacorb.events.ProxyPushSupplierImpl;
import org.omg.CORBA.Any;
import org.omg.CosEventChannelAdmin.ProxyPushSupplier;
import org.omg.PortableServer.POA;

/**
 * Event-channel server.  Arguments: "-ORBconfig &lt;file&gt;" (ORB config
 * file), "-OAport &lt;port&gt;" (port to listen on), "-i" (print the
 * channel's IOR on standard output).  Serves until the program ends.
 */
public class Server
{
      /**
       * Event channel that hands each event on to the consumers from its
       * own thread, in the order received: a supplier's push returns at once,
       * and a consumer may push to the channel while it receives an event.
       * A consumer that fails with a system exception (its program ended,
       * or was restarted on the same port) is dropped.
       */
  static class QueuedEventChannel extends EventChannelImpl implements Runnable
  {
      /** Events waiting to be handed on. */
    private final Vector eventsVec = new Vector();
      /** Proxies of the push consumers (ConsumerProxy objects). */
    private final Vector proxiesVec = new Vector();
      /** The ORB. */
    private final org.omg.CORBA.ORB orbObj;
      /** The POA the channel's objects are activated on. */
    private final POA poaObj;

        /**
         * Creates the channel and starts its delivery thread.
         * @param orb the ORB.
         * @param poa the POA the channel's objects are activated on.
         */
    QueuedEventChannel(org.omg.CORBA.ORB orb,POA poa)
    {
      super(orb,poa);
      orbObj = orb;
      poaObj = poa;
      final Thread thread = new Thread(this,"EventChannelDelivery");
      thread.setDaemon(true);
      thread.start();
    }

        /**
         * Creates the proxy a push consumer connects to.
         * @return The proxy.
         */
    public ProxyPushSupplier obtain_push_supplier()
    {
      final ConsumerProxy proxyObj = new ConsumerProxy(this,orbObj,poaObj);
      proxiesVec.add(proxyObj);
      return proxyObj._this(orbObj);
    }

        /**
         * Queues an event pushed by a supplier.
         * @param event the event.
         */
    protected void push_event(Any event)
    {
      synchronized(eventsVec)
      {
        eventsVec.add(event);
        eventsVec.notify();
      }
    }

        /**
         * Hands the queued events on to the consumers.
         */
    public void run()
    {
      for(;;)
      {
        final Any event;
        synchronized(eventsVec)
        {
          while(eventsVec.isEmpty())
          {
            try { eventsVec.wait(); } catch(InterruptedException ex) { return; }
          }
          event = (Any)eventsVec.remove(0);
        }
        final Object [] proxiesArr = proxiesVec.toArray();
        for(int i=proxiesArr.length-1;i>=0;i--)
        {     //newest consumer first, as the jacorb channel does
          try
          {
            ((ConsumerProxy)proxiesArr[i]).deliver(event);
          }
          catch(RuntimeException ex)
          {
            System.err.println("Event channel:  Consumer dropped:  " + ex.getClass().getName());
            proxiesVec.remove(proxiesArr[i]);
          }
        }
      }
    }
  }

      /**
       * Proxy of one push consumer.
       */
  static class ConsumerProxy extends ProxyPushSupplierImpl
  {
        /**
         * Creates the proxy.
         * @param channelObj the channel.
         * @param orb the ORB.
         * @param poa the POA the proxy is activated on.
         */
    ConsumerProxy(EventChannelImpl channelObj,org.omg.CORBA.ORB orb,POA poa)
    {
      super(channelObj,orb,poa);
    }

        /**
         * Hands an event on to the consumer (if connected).
         * @param event the event.
         */
    void deliver(Any event)
    {
      push_to_consumer(event);
    }
  }

      /**
       * Runs the event-channel server; returns only if the ORB is shut down.
       * @param args command-line arguments.
       * @throws Exception if the channel cannot be set up.
       */
  public static void main(String[] args) throws Exception
  {
    boolean showIORFlag = false;
    String portStr = null;
    String configFile = null;
    for(int i=0;i<args.length;i++)
    {
      if("-i".equals(args[i]))
        showIORFlag = true;
      else if("-OAport".equals(args[i]) && i < args.length-1)
        portStr = args[++i].trim();
      else if("-ORBconfig".equals(args[i]) && i < args.length-1)
        configFile = args[++i];
    }
    if(portStr == null || configFile == null)
      throw new IllegalArgumentException("Usage:  -ORBconfig <file> [-i] -OAport <port>");

    final Properties props = new Properties();
    props.setProperty("org.omg.CORBA.ORBClass","com.veltania.CORBA.ORB");
    props.setProperty("org.omg.CORBA.ORBSingletonClass","com.veltania.CORBA.ORBSingleton");
    props.setProperty("ooc.boa.port",portStr);
          //find the config entries (object keys and host) for this port:
    final Properties oocProps = new Properties();
    com.veltania.CORBA.ORB.readConfigFile(configFile,oocProps);
    final Vector keysVec = new Vector();
    String hostStr = null;
    for(Enumeration e=oocProps.propertyNames();e.hasMoreElements(); )
    {
      final String name = (String)e.nextElement();
      if(!name.startsWith(com.veltania.CORBA.ORB.SERVICE_PREFIX))
        continue;
      final String[] url = parseURL(oocProps.getProperty(name));
      if(url != null && url[1].equals(portStr))
      {
        hostStr = url[0];
        keysVec.add(url[2]);
      }
    }
    if(keysVec.isEmpty())
    {
      throw new IllegalArgumentException(
                      "No \"ooc.service\" entry for port " + portStr + " in ORB config");
    }
    props.setProperty("ooc.boa.host",hostStr);

    final com.veltania.CORBA.ORB orb =
                 (com.veltania.CORBA.ORB)org.omg.CORBA.ORB.init(args,props);
    final POA rootPOA = (POA)orb.resolve_initial_references("RootPOA");
    final EventChannelImpl channelObj = new QueuedEventChannel(orb,rootPOA);
    final org.omg.CORBA.Object channelRef = rootPOA.servant_to_reference(channelObj);
    for(Enumeration e=keysVec.elements();e.hasMoreElements(); )
      orb.register_initial_reference((String)e.nextElement(),channelRef);
    rootPOA.the_POAManager().activate();
    if(showIORFlag)
      System.out.println(orb.object_to_string(channelRef));
    orb.run();
  }

      /**
       * Splits a "corbaloc:[iiop:][1.2@]host:port/key" URL.
       * @param urlStr the URL.
       * @return { host, port, key }, or null if not of that form.
       */
  static String[] parseURL(String urlStr)
  {
    if(urlStr == null || !urlStr.startsWith("corbaloc:"))
      return null;
    String str = urlStr.substring("corbaloc:".length());
    int pos;
    if((pos=str.indexOf('/')) < 0)
      return null;
    final String keyStr = str.substring(pos+1);
    str = str.substring(0,pos);
    if(str.startsWith("iiop:"))
      str = str.substring("iiop:".length());
    else if(str.startsWith(":"))
      str = str.substring(1);
    str = str.substring(str.indexOf('@')+1);
    if((pos=str.lastIndexOf(':')) <= 0)
      return null;
    return new String[] { str.substring(0,pos),str.substring(pos+1),keyStr };
  }
}
