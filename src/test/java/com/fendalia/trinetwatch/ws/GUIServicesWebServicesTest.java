package com.fendalia.trinetwatch.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendalia.trinetwatch.server.DataServerTest;
import com.fendalia.trinetwatch.server.Server;
import com.fendalia.trinetwatch.ws.client.GUIServicesWebServices;
import com.fendalia.trinetwatch.ws.server.SnwWsServer;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Properties;

import javax.ws.rs.NotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.LongHolder;
import org.omg.CORBA.ORB;

/**
 * The GUIServices over HTTP: the data server runs on loopback with its
 * event channels, SnwWsServer serves its GUIServices (reached through the
 * GUIAcceptor IOR file) and GUIServicesWebServices calls it.
 */
public class GUIServicesWebServicesTest
{
  private File baseDir;
  private final ORB[] channelOrbs = new ORB[DataServerTest.CHANNEL_NAMES.length];
  private Server server;
  private HttpServer httpServer;
  private GUIServicesWebServices client;

  @Before
  public void start() throws Exception
  {
    System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
    baseDir = DataServerTest.makeServerDir("snwws", channelOrbs);
    final File iorFile = new File(baseDir, "gui_acceptor_ior.ref");
    // inactivity timeout of 1 second, so that the server drops idle connections
    server = Server.runServer(new String[] { "-b", baseDir.getPath(), "-I", "127.0.0.1",
        "-o", "0", "-G", iorFile.getPath(), "-s", "1", "-i", "1" });

    final Properties props = new Properties();
    // One port feeds both the HTTP server and the client's base URI, so the two always agree.
    final int port = DataServerTest.freePort();
    props.setProperty("SNW_WS_SERVER_PORT", Integer.toString(port));
    // SnwWsServer reads the IOR file that the data server wrote through "-G", so it has to start
    // after runServer.
    httpServer = SnwWsServer.start(props,
                                   new SnwWsServer(new String[] { iorFile.getPath() }));
    props.setProperty("SNW_WS_SERVER_BASEURI", "http://127.0.0.1:" + port + "/");
    // The client is built from the same Properties, so it sees the base URI set just above.
    client = new GUIServicesWebServices(props);
  }

  @After
  public void stop() throws Exception
  {
    // JUnit still runs @After when @Before fails partway, so any field here may still be null.
    if(httpServer != null)
      httpServer.stop(0);
    if(server != null)
    {
      server.shutdown();
      // The server is shut down before its ORB so that it can still use the ORB while stopping.
      server.getORB().shutdown(false);
    }
    // makeServerDir fills this array, and entries it did not start stay null.
    for(ORB orb : channelOrbs)
    {
      if(orb != null)
        orb.shutdown(false);
    }
    DataServerTest.deleteDir(baseDir);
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
    // The holders start at -1, so a call that leaves them untouched fails the checks.
    final LongHolder totalInSecs = new LongHolder(-1);
    final LongHolder secsPerValue = new LongHolder(-1);
    final IntHolder numValues = new IntHolder(-1);
    client.getParameterInformation("TS-STA3", "Seconds of Latency", totalInSecs,
                                   secsPerValue, numValues);
    assertEquals(0, numValues.value);

    Thread.sleep(2500);        //the server drops it within 2 s of inactivity
    try
    {
      // The first call after the drop hits the closed connection and is reported as a 404.
      client.getServerName();
      fail("request on a dropped connection succeeded");
    }
    catch(NotFoundException ex)
    {  //expected
    }
    assertEquals(Server.getVersion(), client.getNSIVersionString());
  }
}
