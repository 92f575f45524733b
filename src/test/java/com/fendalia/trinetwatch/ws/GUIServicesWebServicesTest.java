package com.fendalia.trinetwatch.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendalia.trinetwatch.server.Server;
import com.fendalia.trinetwatch.ws.client.GUIServicesWebServices;
import com.fendalia.trinetwatch.ws.server.SnwWsServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import javax.ws.rs.NotFoundException;

import org.jacorb.events.EventChannelImpl;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * The GUIServices over HTTP: the data server runs on loopback with its
 * event channels, SnwWsServer serves its GUIServices (reached through the
 * GUIAcceptor IOR file) and GUIServicesWebServices calls it.
 */
public class GUIServicesWebServicesTest
{
  /** The event channels the server connects to. */
  private static final String[] CHANNEL_NAMES = { "CaRequestEventService",
      "DynAgentEventService", "StatAgentEventService", "CtaMsgEventService",
      "CtaResultEventService" };

  private File baseDir;
  private final ORB[] channelOrbs = new ORB[CHANNEL_NAMES.length];
  private Server server;
  private HttpServer httpServer;
  private GUIServicesWebServices client;

  @Before
  public void start() throws Exception
  {
    System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
    baseDir = Files.createTempDirectory("snwws").toFile();
    final File confDir = new File(baseDir, "conf");
    confDir.mkdir();
    new File(baseDir, "log").mkdir();
    copyResource("ruleset.ini", confDir);
    copyResource("stations_info.ini", confDir);
    final PrintWriter out = new PrintWriter(new FileWriter(new File(confDir, "orb.config")));
    for(int i = 0; i < CHANNEL_NAMES.length; ++i)
    {  //start each event channel on a free loopback port
      final int port = freePort();
      out.println("ooc.service." + CHANNEL_NAMES[i] + "=corbaloc:iiop:1.2@127.0.0.1:" +
                  port + "/" + CHANNEL_NAMES[i]);
      channelOrbs[i] = startChannel(CHANNEL_NAMES[i], port);
    }
    out.close();
    final File iorFile = new File(baseDir, "gui_acceptor_ior.ref");
    // inactivity timeout of 1 second, so that the server drops idle connections
    server = Server.runServer(new String[] { "-b", baseDir.getPath(), "-I", "127.0.0.1",
        "-o", "0", "-G", iorFile.getPath(), "-s", "1", "-i", "1" });

    final Properties props = new Properties();
    final int port = freePort();
    props.setProperty("SNW_WS_SERVER_PORT", Integer.toString(port));
    httpServer = SnwWsServer.start(props,
                                   new SnwWsServer(new String[] { iorFile.getPath() }));
    props.setProperty("SNW_WS_SERVER_BASEURI", "http://127.0.0.1:" + port + "/");
    client = new GUIServicesWebServices(props);
  }

  @After
  public void stop() throws Exception
  {
    if(httpServer != null)
      httpServer.stop(0);
    if(server != null)
    {
      server.shutdown();
      server.getORB().shutdown(false);
    }
    for(ORB orb : channelOrbs)
    {
      if(orb != null)
        orb.shutdown(false);
    }
    deleteDir(baseDir);
  }

  /**
   * The server's answers come back over HTTP; after the server has dropped
   * the idle connection, one request fails (404) and the next one connects
   * again.
   */
  @Test
  public void serverGUIServicesOverHttp() throws Exception
  {
    assertEquals(Server.getVersion(), client.getNSIVersionString());
    final String str = client.getAllStationsUpdate(0);
    assertTrue(str, str.contains(";TS-STA3:Unknown,"));
    final LongHolder totalInSecs = new LongHolder(-1);
    final LongHolder secsPerValue = new LongHolder(-1);
    final IntHolder numValues = new IntHolder(-1);
    client.getParameterInformation("TS-STA3", "Seconds of Latency", totalInSecs,
                                   secsPerValue, numValues);
    assertEquals(0, numValues.value);

    Thread.sleep(2500);        //the server drops it within 2 s of inactivity
    try
    {
      client.getServerName();
      fail("request on a dropped connection succeeded");
    }
    catch(NotFoundException ex)
    {  //expected
    }
    assertEquals(Server.getVersion(), client.getNSIVersionString());
  }

  /** Starts an event channel on the given loopback port. */
  private static ORB startChannel(String name, int port) throws Exception
  {
    final Properties props = new Properties();
    props.setProperty("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
    props.setProperty("org.omg.CORBA.ORBSingletonClass", "com.veltania.CORBA.ORBSingleton");
    props.setProperty("ooc.boa.host", "127.0.0.1");
    props.setProperty("ooc.boa.port", Integer.toString(port));
    final ORB orb = ORB.init(new String[0], props);
    final POA rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
    final EventChannelImpl channelObj = new EventChannelImpl(orb, rootPOA);
    ((com.sun.corba.ee.spi.orb.ORB)orb).register_initial_reference(name,
                                     rootPOA.servant_to_reference(channelObj));
    rootPOA.the_POAManager().activate();
    return orb;
  }

  /** Returns a free loopback port. */
  private static int freePort() throws IOException
  {
    final ServerSocket sock = new ServerSocket(0);
    final int port = sock.getLocalPort();
    sock.close();
    return port;
  }

  /** Copies a test resource of the server into the given folder. */
  private static void copyResource(String name, File dir) throws IOException
  {
    final InputStream in =
        GUIServicesWebServicesTest.class.getResourceAsStream("/server/" + name);
    Files.copy(in, new File(dir, name).toPath());
    in.close();
  }

  /** Deletes a folder and its contents. */
  private static void deleteDir(File dir)
  {
    final File[] files = dir.listFiles();
    if(files != null)
    {
      for(File f : files)
      {
        if(f.isDirectory())
          deleteDir(f);
        else
          f.delete();
      }
    }
    dir.delete();
  }
}
