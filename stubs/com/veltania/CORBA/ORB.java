// Stand-in for the commercial ORB's com.veltania.CORBA.ORB: the glassfish ORB
// (com.sun.corba.ee.impl.orb.ORBImpl) with the commercial ORB's configuration names
// (ooc.config / -ORBconfig, ooc.service.<Name>, ooc.boa.host, ooc.boa.port, -OAhost, -OAport)
// and BOA_init.
package com.veltania.CORBA;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * ORB selected through the "org.omg.CORBA.ORBClass" property.  It reads the
 * ORB configuration file named by the "ooc.config" property (or the
 * "-ORBconfig" argument); its "ooc.service.&lt;Name&gt;=&lt;URL&gt;" entries
 * are the initial references, and the ORB listens on "ooc.boa.host" /
 * "ooc.boa.port" (or the "-OAhost" / "-OAport" arguments).
 */
public class ORB extends com.sun.corba.ee.impl.orb.ORBImpl
{
  static
  {      //needed by the glassfish ORB on Java 9+ (gmbal)
    if(System.getProperty("org.glassfish.gmbal.no.multipleUpperBoundsException") == null)
      System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException","true");
  }

    /** Prefix of service (initial reference) entries in the config file. */
  public static final String SERVICE_PREFIX = "ooc.service.";

    /** glassfish setting for connection retries (initial:max:backoff:single ms). */
  private static final String CONNECT_TIMEOUTS_PROP =
                         "com.sun.corba.ee.transport.ORBTCPConnectTimeouts";
    /** Initial-reference name to URL table from the config file. */
  private final Hashtable serviceTable = new Hashtable();
    /** Settings from the config file. */
  private final Properties oocProps = new Properties();
    /** The BOA for this ORB, created by BOA_init. */
  private BOA boaObj = null;

      /**
       * Reads the ORB settings and hands them on to the glassfish ORB.
       * @param args command-line arguments.
       * @param props properties (may be null).
       */
  protected void set_parameters(String[] args,Properties props)
  {
    String configFile = getProperty(props,"ooc.config");
    String hostStr = getProperty(props,"ooc.boa.host");
    String portStr = getProperty(props,"ooc.boa.port");
    if(args != null)
    {    //arguments override properties
      for(int i=0;i<args.length-1;i++)
      {
        if("-ORBconfig".equals(args[i]))
          configFile = args[++i];
        else if("-OAhost".equals(args[i]))
          hostStr = args[++i];
        else if("-OAport".equals(args[i]))
          portStr = args[++i];
      }
    }
    if(configFile != null && configFile.length() > 0)
    {
      try
      {
        readConfigFile(configFile,oocProps);
      }
      catch(IOException ex)
      {
        throw new org.omg.CORBA.INITIALIZE("Unable to read ORB config file \"" +
                                                    configFile + "\":  " + ex);
      }
    }
    if(hostStr == null || hostStr.length() <= 0)
      hostStr = oocProps.getProperty("ooc.boa.host");
    if(portStr == null || portStr.length() <= 0)
      portStr = oocProps.getProperty("ooc.boa.port");
    final Properties orbProps = new Properties();
    if(props != null)
    {
      for(Enumeration e=props.propertyNames();e.hasMoreElements(); )
      {
        final String key = (String)e.nextElement();
        orbProps.setProperty(key,props.getProperty(key));
      }
    }
    if(hostStr != null && hostStr.length() > 0 && !hostStr.equals("0.0.0.0"))
      orbProps.setProperty("com.sun.corba.ee.ORBServerHost",hostStr);
    if(portStr != null && portStr.length() > 0 && Integer.parseInt(portStr.trim()) > 0)
      orbProps.setProperty("com.sun.corba.ee.ORBServerPort",portStr.trim());
    if(orbProps.getProperty(CONNECT_TIMEOUTS_PROP) == null &&
                                 System.getProperty(CONNECT_TIMEOUTS_PROP) == null)
    {    //a refused connection fails within about a second, not a minute
      orbProps.setProperty(CONNECT_TIMEOUTS_PROP,"100:1000:100:500");
    }
    for(Enumeration e=oocProps.propertyNames();e.hasMoreElements(); )
    {
      final String key = (String)e.nextElement();
      if(key.startsWith(SERVICE_PREFIX) && key.length() > SERVICE_PREFIX.length())
        serviceTable.put(key.substring(SERVICE_PREFIX.length()),oocProps.getProperty(key));
    }
    super.set_parameters(args,orbProps);
  }

      /**
       * Returns a setting from the given properties, else from the system
       * properties.
       * @param props properties (may be null).
       * @param key name of the setting.
       * @return the value, or null if none.
       */
  private static String getProperty(Properties props,String key)
  {
    final String str = (props != null) ? props.getProperty(key) : null;
    return (str != null) ? str : System.getProperty(key);
  }

      /**
       * Reads "name=value" lines of an ORB config file ('#' starts a comment).
       * @param fileName name of the file.
       * @param props properties to receive the entries.
       * @throws IOException if the file cannot be read.
       */
  public static void readConfigFile(String fileName,Properties props) throws IOException
  {
    final BufferedReader rdr = new BufferedReader(new FileReader(fileName));
    try
    {
      String line;
      int pos;
      while((line=rdr.readLine()) != null)
      {
        if((pos=line.indexOf('#')) >= 0)
          line = line.substring(0,pos);
        if((pos=line.indexOf('=')) > 0)
          props.setProperty(line.substring(0,pos).trim(),line.substring(pos+1).trim());
      }
    }
    finally
    {
      rdr.close();
    }
  }

      /**
       * Resolves an initial reference, looking first at the "ooc.service"
       * entries of the ORB config file.
       * @param name the initial-reference name.
       * @return the object reference.
       * @throws org.omg.CORBA.ORBPackage.InvalidName if the name is unknown.
       */
  public org.omg.CORBA.Object resolve_initial_references(String name)
                             throws org.omg.CORBA.ORBPackage.InvalidName
  {
    final String urlStr = (String)serviceTable.get(name);
    if(urlStr != null)
      return string_to_object(urlStr);
    return super.resolve_initial_references(name);
  }

      /**
       * Initializes the Basic Object Adapter.
       * @param args command-line arguments.
       * @param props properties.
       * @return the BOA object.
       */
  public synchronized BOA BOA_init(String[] args,Properties props)
  {
    if(boaObj == null)
      boaObj = new BOA(this);
    return boaObj;
  }
}
