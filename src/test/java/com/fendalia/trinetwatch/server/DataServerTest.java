package com.fendalia.trinetwatch.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import agents.AgentChannels;
import agents.ControlAgent;

import com.fendalia.trinetwatch.params.AgentInfo;
import com.fendalia.trinetwatch.station.Station;
import com.fendalia.trinetwatch.server.gui_acceptor.GUIAcceptorHelper;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;
import com.fendalia.trinetwatch.server.gui_services.GUIServicesHelper;
import com.fendalia.util.UtilFns;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;
import java.util.Properties;

import org.jacorb.events.EventChannelImpl;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

/**
 * Runs the data server on loopback with its five event channels and checks its jobs:
 * station rating from collection-agent messages read back through GUIServices, the
 * usage-change round trip through a control agent, and the rules of the agent-message
 * parser.
 */
public class DataServerTest
{
  /** The event channels the server connects to. */
  public static final String[] CHANNEL_NAMES = { "CaRequestEventService",
      "DynAgentEventService", "StatAgentEventService", "CtaMsgEventService",
      "CtaResultEventService" };
  /** Longest time to wait for a message to take effect (ms). */
  private static final long WAIT_MS = 10000;

  /**
   * These are static because one server runs for all tests. Each test uses its own station names,
   * so the order of tests does not matter.
   */
  private static File baseDir;
  private static final ORB[] channelOrbs = new ORB[CHANNEL_NAMES.length];
  private static Server server;
  private static ORB agentOrb;
  private static ORB clientOrb;
  private static GUIServices gServices;
  private static ProxyPushConsumer dynChannel;

  @BeforeClass
  public static void startServer() throws Exception
  {
    System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException", "true");
    // The channels are started before the server, which connects to them when it starts.
    baseDir = makeServerDir("dataserver", channelOrbs);
    final File orbConfig = new File(baseDir, "conf/orb.config");
    final File iorFile = new File(baseDir, "gui_acceptor_ior.ref");
    server = Server.runServer(new String[] { "-b", baseDir.getPath(), "-I", "127.0.0.1",
        "-o", "0", "-G", iorFile.getPath(), "-s", "1" });
    assertTrue("server started", server != null && server.getCTARequestObj() != null);

    // The agent ORB finds the channels through the corbaloc entries of orb.config.
    agentOrb = AgentChannels.createOrb(orbConfig.getPath());
    dynChannel = AgentChannels.connectSupplier(agentOrb, "DynAgentEventService");
    final Properties props = new Properties();
    props.setProperty("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
    props.setProperty("org.omg.CORBA.ORBSingletonClass",
                      "com.sun.corba.ee.impl.orb.ORBSingleton");
    clientOrb = ORB.init(new String[0], props);
    final BufferedReader rdr = new BufferedReader(new FileReader(iorFile));
    final String iorStr = rdr.readLine();
    rdr.close();
    // The acceptor hands out a GUIServices reference, as a string, for the connection named
    // "test".
    gServices = GUIServicesHelper.narrow(clientOrb.string_to_object(
        GUIAcceptorHelper.narrow(clientOrb.string_to_object(iorStr)).newConnection("test")));
  }

  @AfterClass
  public static void stopServer() throws Exception
  {
    // Each step is null-checked because startServer may have failed partway. The GUI disconnects
    // while the server is still up. The channels go last, since the server and the agents talk
    // through them.
    if(gServices != null)
      gServices.disconnect();
    if(server != null)
    {
      server.shutdown();
      // shutdown(false) does not wait for requests in progress.
      server.getORB().shutdown(false);
    }
    if(agentOrb != null)
      agentOrb.shutdown(false);
    if(clientOrb != null)
      clientOrb.shutdown(false);
    for(ORB orb : channelOrbs)
    {
      if(orb != null)
        orb.shutdown(false);
    }
    deleteDir(baseDir);
  }

  /** A DP_MSG from a collection agent rates the station; the GUI reads the status back. */
  @Test
  public void stationRatedFromDpMsgIsReadBackThroughGUIServices() throws Exception
  {
    // The ID_MSG comes first, because DP_MSGs from an agent not yet identified are ignored.
    pushDyn("ID_MSG:ca1:host=localhost;type=sim");
    // The form is DP_MSG:agent:station:pair count:name=value pairs separated by ";". UsageLevel 3
    // is Full.
    pushDyn("DP_MSG:ca1:TS-STA1:2:UsageLevel=3;Seconds of Latency=12");
    // Messages pass through the event channel asynchronously, so the result is polled.
    waitFor(";TS-STA1:Good,Full");
    pushDyn("DP_MSG:ca1:TS-STA1:1:Seconds of Latency=700");
    waitFor(";TS-STA1:Bad,Full");
    final String str = gServices.getStationUpdate("TS-STA1", 0);
    assertTrue(str, str.contains(":\"700\",Bad"));
    // The latency comparison set is Good from 0 and Bad from 600, so 12 and 700 fall on either
    // side.
    assertEquals("\"0\",\"Good\";\"600\",\"Bad\"",
                 gServices.getParameterCompSet("TS-STA1", "Seconds of Latency"));
    // a station the agent never reports keeps the unknown status
    assertTrue(gServices.getAllStationsUpdate(0).contains(";TS-STA3:Unknown,"));
  }

  /** A usage change goes to the control agent and its DONE comes back to the GUI. */
  @Test
  public void usageChangeRoundTripThroughControlAgent() throws Exception
  {
    pushDyn("ID_MSG:ca1:host=localhost;type=sim");
    // 1200 is Bad at Full but Good once the usage is Limited.
    pushDyn("DP_MSG:ca1:TS-STA2:2:UsageLevel=3;Seconds of Latency=1200");
    waitFor(";TS-STA2:Bad,Full");
    final ControlAgent cta = new ControlAgent(agentOrb, "cta1");
    try
    {
      // An empty string means the request was accepted.
      assertEquals("", gServices.setStationUsage("TS-STA2", "Limited"));
      String result = "";
      // The DONE comes back from the control agent through the channels, so the result is polled
      // for up to WAIT_MS.
      for(long t = System.currentTimeMillis(); result.length() == 0 &&
                                  System.currentTimeMillis() - t < WAIT_MS; )
      {
        Thread.sleep(100);
        result = gServices.getUsageResult("TS-STA2");
      }
      assertEquals("Usage-control change successful", result);
      // the new usage level re-rates the station
      waitFor(";TS-STA2:Good,Limited");
    }
    finally
    {
      // The agent is terminated in finally so that a failed test does not leave it running.
      cta.terminate();
    }
  }

  /** An Ack and a Done that reach the manager before its thread wakes still end in success. */
  @Test
  public void ackAndDoneTogetherEndInSuccess() throws Exception
  {
    final Station stationObj = server.getStationsTable().get("TS-STA3");
    stationObj.setControlFlag();
    final CTA_Msg_Manager mgrObj = new CTA_Msg_Manager(server, stationObj);
    mgrObj.reportAckMsg(3, 2);
    mgrObj.reportDoneMsg();
    String result = null;
    for(long t = System.currentTimeMillis(); result == null &&
                                System.currentTimeMillis() - t < WAIT_MS; )
    {
      Thread.sleep(100);
      result = stationObj.getControlResult();
    }
    assertEquals("Usage-control change successful", result);
  }

  /** Each static message's ruleSet sets the station's rule set, also after the first one. */
  @Test
  public void ruleSetParamChangesStationRuleSet() throws Exception
  {
    // The servant objects are called directly, bypassing the channels, so each push takes effect
    // before the next line.
    final CA2S_sp_impl sp = new CA2S_sp_impl(server, null, new Hashtable());
    final CA2S_dp_impl dp = new CA2S_dp_impl(server, null);
    final GUIServices_impl gs = new GUIServices_impl(server, "parse", 0);
    dp.push(any("ID_MSG:ca6:host=localhost"));
    // The first SP_MSG sets LimitedRuleSet, under which 1200 at Full is Good. Switching back to
    // DefaultRuleSet re-rates it Bad.
    sp.push(any("SP_MSG:ca6:PT-RS1:1:ruleSet=LimitedRuleSet"));
    dp.push(any("DP_MSG:ca6:PT-RS1:2:UsageLevel=3;Seconds of Latency=1200"));
    assertTrue(gs.getAllStationsUpdate(0).contains(";PT-RS1:Good,Full"));
    sp.push(any("SP_MSG:ca6:PT-RS1:1:ruleSet=DefaultRuleSet"));
    assertTrue(gs.getAllStationsUpdate(0).contains(";PT-RS1:Bad,Full"));
  }

  /** Bad parameter counts and numbers never apply text that is not a pair. */
  @Test
  public void badParameterCountsAreRejected() throws Exception
  {
    final CA2S_dp_impl dp = new CA2S_dp_impl(server, null);
    final GUIServices_impl gs = new GUIServices_impl(server, "parse", 0);
    dp.push(any("ID_MSG:ca2:host=localhost"));
    // more pairs announced than sent: the pair given is applied, nothing else
    dp.push(any("DP_MSG:ca2:PT-CNT1:3:UsageLevel=3"));
    String str = gs.getStationUpdate("PT-CNT1", 0);
    assertTrue(str, str.contains("\"Usage Level\":\"Full\""));
    // No raw message text ends up stored as a value.
    assertFalse(str, str.contains("DP_MSG"));
    // fewer pairs announced than sent: only the announced ones are applied
    dp.push(any("DP_MSG:ca2:PT-CNT2:1:UsageLevel=3;Seconds of Latency=5"));
    str = gs.getStationUpdate("PT-CNT2", 0);
    // Only the first pair is applied, since the count says 1.
    assertFalse(str, str.contains("Seconds of Latency"));
    // a count that is not a number drops the message
    dp.push(any("DP_MSG:ca2:PT-CNT3:x:UsageLevel=3"));
    // An unknown station gives an empty update.
    assertEquals("", gs.getStationUpdate("PT-CNT3", 0));
  }

  /** DP_MSGs count only after the agent's ID_MSG, except a lone UsageLevel. */
  @Test
  public void dpMsgBeforeIdMsgIsIgnored() throws Exception
  {
    final CA2S_dp_impl dp = new CA2S_dp_impl(server, null);
    final GUIServices_impl gs = new GUIServices_impl(server, "parse", 0);
    dp.push(any("DP_MSG:newca:PT-ID1:2:UsageLevel=3;Seconds of Latency=5"));
    assertEquals("", gs.getStationUpdate("PT-ID1", 0));
    // A lone UsageLevel is taken even before the ID_MSG. 2 gives Limited, and the status stays
    // Unknown.
    dp.push(any("DP_MSG:newca:PT-ID2:1:UsageLevel=2"));
    assertTrue(gs.getAllStationsUpdate(0).contains(";PT-ID2:Unknown,Limited"));
    dp.push(any("ID_MSG:newca:host=localhost"));
    dp.push(any("DP_MSG:newca:PT-ID1:2:UsageLevel=3;Seconds of Latency=5"));
    assertTrue(gs.getAllStationsUpdate(0).contains(";PT-ID1:Good,Full"));
  }

  /** Quoted names and values keep their separators; "?" clears a value. */
  @Test
  public void quotedValuesAndUsageLevels() throws Exception
  {
    final CA2S_dp_impl dp = new CA2S_dp_impl(server, null);
    final GUIServices_impl gs = new GUIServices_impl(server, "parse", 0);
    dp.push(any("ID_MSG:ca3:host=localhost"));
    // The quotes keep ";" and "=" inside the name and the value. 4000 rates Bad at Limited.
    dp.push(any("DP_MSG:ca3:PT-Q1:3:UsageLevel=2;\"Site;Name\"=\"a;b=c\";" +
                "\"Seconds of Latency\"=\"4000\""));
    final String str = gs.getStationUpdate("PT-Q1", 0);
    assertTrue(str, str.contains("Site;Name\":\"a;b=c\""));
    assertTrue(gs.getAllStationsUpdate(0).contains(";PT-Q1:Bad,Limited"));
    // usage levels are looked up by number; "?" leaves the station without one
    dp.push(any("DP_MSG:ca3:PT-Q1:1:UsageLevel=3"));
    assertTrue(gs.getAllStationsUpdate(0).contains(";PT-Q1:Bad,Full"));
    dp.push(any("DP_MSG:ca3:PT-Q1:1:UsageLevel=?"));
    assertFalse(gs.getAllStationsUpdate(0).contains(";PT-Q1:Bad,Full"));
  }

  /** A "stationInfo." parameter goes into the station's information. */
  @Test
  public void stationInfoParamUpdatesStationInfo() throws Exception
  {
    final CA2S_dp_impl dp = new CA2S_dp_impl(server, null);
    final GUIServices_impl gs = new GUIServices_impl(server, "parse", 0);
    dp.push(any("ID_MSG:ca4:host=localhost"));
    dp.push(any("DP_MSG:ca4:PT-SI1:2:UsageLevel=3;stationInfo.Sensor=\"STS-2\""));
    final String str = gs.getStationInfo("PT-SI1");
    assertTrue(str, str.contains("\"Sensor\":\"STS-2\""));
    // a station with only dynamic values has no information:  "name;"
    dp.push(any("DP_MSG:ca4:PT-SI2:1:UsageLevel=3"));
    assertEquals("PT-SI2;", gs.getStationInfo("PT-SI2"));
  }

  /** The time-stamp parameter sets the agent's DP time unless it lies in the future. */
  @Test
  public void timeStampParamSetsDataTime() throws Exception
  {
    final CA2S_dp_impl dp = new CA2S_dp_impl(server, null);
    final GUIServices_impl gs = new GUIServices_impl(server, "parse", 0);
    final AgentInfo fmtObj = new AgentInfo("fmt");
    // This setting is static and shared with every other test, so it is reset in finally.
    CA2S_dp_impl.setTimeStampParamName("DataTime");
    try
    {
      dp.push(any("ID_MSG:ca5:host=localhost"));
      // Times are in seconds, and formatTimeVal takes milliseconds, hence the factor 1000. 3600 s
      // is one hour.
      final long pastSecs = UtilFns.getSystemTimeSec() - 3600;
      dp.push(any("DP_MSG:ca5:PT-TS1:2:DataTime=" + pastSecs + ";Seconds of Latency=5"));
      assertTrue(gs.getAgentInfo("ca5", 1).contains(fmtObj.formatTimeVal(pastSecs * 1000)));
      final long futureSecs = UtilFns.getSystemTimeSec() + 3600;
      dp.push(any("DP_MSG:ca5:PT-TS1:2:DataTime=" + futureSecs + ";Seconds of Latency=6"));
      assertFalse(gs.getAgentInfo("ca5", 1).contains(fmtObj.formatTimeVal(futureSecs * 1000)));
    }
    finally
    {
      CA2S_dp_impl.setTimeStampParamName("");
    }
  }

  /** Pushes a message on DynAgentEventService as a collection agent does. */
  private static void pushDyn(String msgStr) throws Exception
  {
    AgentChannels.push(agentOrb, dynChannel, msgStr);
  }

  /** Makes an event-channel message. */
  private static Any any(String msgStr)
  {
    final Any any = clientOrb.create_any();
    any.insert_string(msgStr);
    return any;
  }

  /** Waits until the all-stations update from the server contains the given text. */
  private static void waitFor(String text) throws Exception
  {
    String str = "";
    // Polls every 50 ms. On timeout, the failure shows the last update read.
    for(long t = System.currentTimeMillis(); System.currentTimeMillis() - t < WAIT_MS; )
    {
      if((str = gServices.getAllStationsUpdate(0)).contains(text))
        return;
      Thread.sleep(50);
    }
    assertTrue("\"" + text + "\" not in \"" + str + "\"", false);
  }

  /**
   * Makes a server folder (conf/ with the rule set, the stations and an orb.config naming the
   * event channels; log/) and starts the channels on free loopback ports.
   */
  public static File makeServerDir(String prefix, ORB[] channelOrbs) throws Exception
  {
    final File dir = Files.createTempDirectory(prefix).toFile();
    final File confDir = new File(dir, "conf");
    confDir.mkdir();
    new File(dir, "log").mkdir();
    copyResource("ruleset.ini", confDir);
    copyResource("stations_info.ini", confDir);
    final PrintWriter out = new PrintWriter(new FileWriter(new File(confDir, "orb.config")));
    for(int i = 0; i < CHANNEL_NAMES.length; ++i)
    {  //start each event channel on a free loopback port
      final int port = freePort();
      // The corbaloc object key is the channel name, which startChannel registers as an initial
      // reference.
      out.println("ooc.service." + CHANNEL_NAMES[i] + "=corbaloc:iiop:1.2@127.0.0.1:" +
                  port + "/" + CHANNEL_NAMES[i]);
      channelOrbs[i] = startChannel(CHANNEL_NAMES[i], port);
    }
    out.close();
    return dir;
  }

  /** Starts an event channel on the given loopback port. */
  private static ORB startChannel(String name, int port) throws Exception
  {
    final Properties props = new Properties();
    props.setProperty("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
    props.setProperty("org.omg.CORBA.ORBSingletonClass", "com.veltania.CORBA.ORBSingleton");
    // The ORB must listen on the port written to orb.config for this channel.
    props.setProperty("ooc.boa.host", "127.0.0.1");
    props.setProperty("ooc.boa.port", Integer.toString(port));
    final ORB orb = ORB.init(new String[0], props);
    final POA rootPOA = POAHelper.narrow(orb.resolve_initial_references("RootPOA"));
    final EventChannelImpl channelObj = new EventChannelImpl(orb, rootPOA);
    ((com.sun.corba.ee.spi.orb.ORB)orb).register_initial_reference(name,
                                     rootPOA.servant_to_reference(channelObj));
    // A POA manager starts out holding, so without activation no request to the channel would be
    // served.
    rootPOA.the_POAManager().activate();
    return orb;
  }

  /** Returns a free loopback port. */
  public static int freePort() throws IOException
  {
    // Port 0 lets the system pick a free port. The socket is closed so the channel can bind that
    // port.
    final ServerSocket sock = new ServerSocket(0);
    final int port = sock.getLocalPort();
    sock.close();
    return port;
  }

  /** Copies a test resource into the given folder. */
  private static void copyResource(String name, File dir) throws IOException
  {
    final InputStream in = DataServerTest.class.getResourceAsStream("/server/" + name);
    Files.copy(in, new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
    in.close();
  }

  /** Deletes a folder and its contents. */
  public static void deleteDir(File dir)
  {
    // listFiles gives null for a non-folder or on a read error.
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
