/*
 * Runs manager.Run in child JVMs and checks two of its jobs: starting the event channels and
 * terminating them. writeConfig writes orb.config with five channel addresses on ports found free,
 * plus snwManager.ini pointing to it. startChannels launches Run and blocks until it prints one
 * IOR line per channel, and only then does a test go on. Each launched process is recorded in
 * procs and force-killed in stopAll along with the test's own ORB, so a failed test leaves nothing
 * running.
 */
package com.fendalia.trinetwatch.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.common.EvtChConsumer;
import com.fendalia.trinetwatch.common.EvtChSupplier;
import com.veltania.CORBA.ORB;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * manager.Run's jobs, each Run in its own process: starting the event
 * channels named in orb.config (which then carry messages between
 * EvtChSupplier and EvtChConsumer), and the terminate command with its
 * acknowledgement.  The channels listen on free loopback ports.
 */
public class RunTest
{
  /**
   * startChannels reads exactly one IOR line per name here, so this array's length must match what
   * Run prints.
   */
  private static final String[] CHANNELS = { "CaRequestEventService",
      "DynAgentEventService","StatAgentEventService","CtaMsgEventService",
      "CtaResultEventService" };

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Filled by startRun and emptied by nothing; JUnit makes a new instance per test, so each list
   * holds one test's processes.
   */
  private final List<Process> procs = new ArrayList<Process>();
  private ORB orb;

  @After
  public void stopAll()
  {
    // orb is set only by channelsStartAndCarryMessages and stays null in the other test.
    if(orb != null)
      orb.destroy();
    for(Process p : procs)
      p.destroyForcibly();
  }

  /** Writes orb.config (channels on free loopback ports) and snwManager.ini. */
  private File writeConfig() throws IOException
  {
    final File orbFile = tmp.newFile("orb.config");
    FileWriter w = new FileWriter(orbFile);
    w.write("ooc.boa.host=127.0.0.1\n");
    for(String name : CHANNELS)
    {
      // Port 0 asks the system for a free port; the socket is closed right away so Run can bind
      // the same port.
      final ServerSocket s = new ServerSocket(0);
      w.write("ooc.service." + name + "=corbaloc:iiop:1.2@127.0.0.1:" + s.getLocalPort() +
              "/" + name + "\n");
      s.close();
    }
    w.close();
    final File iniFile = tmp.newFile("snwManager.ini");
    w = new FileWriter(iniFile);
    w.write("orbFile = " + orbFile.getPath() + "\n");
    w.close();
    return iniFile;
  }

  private Process startRun(String... args) throws IOException
  {
    // The child uses this test's Java and classpath, so Run and its libraries load exactly as in
    // the test.
    final List<String> cmd = new ArrayList<String>(Arrays.asList(
        System.getProperty("java.home") + "/bin/java",
        "-Dorg.glassfish.gmbal.no.multipleUpperBoundsException=true",
        "-cp",System.getProperty("java.class.path"),Run.class.getName()));
    cmd.addAll(Arrays.asList(args));
    // Merging stderr into stdout lets one reader see all output and keeps an unread stderr pipe
    // from stalling the child.
    final Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    procs.add(p);
    return p;
  }

  /** Starts Run (job A) and reads its output up to the channels' IOR lines. */
  private Process startChannels(File iniFile) throws IOException
  {
    final Process p = startRun("-c",iniFile.getPath(),"-i","-d");
    final BufferedReader rdr = new BufferedReader(new InputStreamReader(p.getInputStream()));
    // readLine blocks until Run prints, bounded only by the test timeout; any non-IOR line before
    // the fifth IOR fails the test.
    for(int i=0;i<CHANNELS.length;i++)
    {
      final String line = rdr.readLine();
      assertTrue("IOR line expected: " + line,line != null && line.startsWith("IOR:"));
    }
    return p;
  }

  /** Job A: Run starts the five channels; a string pushed on one arrives at its consumer. */
  @Test(timeout=60000)
  public void channelsStartAndCarryMessages() throws Exception
  {
    final File iniFile = writeConfig();
    startChannels(iniFile);

    final Properties props = new Properties();
    props.setProperty("org.omg.CORBA.ORBClass","com.veltania.CORBA.ORB");
    props.setProperty("org.omg.CORBA.ORBSingletonClass","com.veltania.CORBA.ORBSingleton");
    // The client ORB reads the same orb.config, so channel names resolve to the addresses Run
    // bound.
    props.setProperty("ooc.config",new File(iniFile.getParentFile(),"orb.config").getPath());
    orb = (ORB)ORB.init(new String[0],props);
    orb.BOA_init(new String[0],props).init_servers();
    final BlockingQueue<String> got = new LinkedBlockingQueue<String>();
    // push is overridden to queue each message, so the test thread can wait with a timeout.
    final EvtChConsumer consumer = new EvtChConsumer(orb,"DynAgentEventService") {
        public void push(String msgStr) { got.add(msgStr); }
      };
    final EvtChSupplier supplier = new EvtChSupplier(orb,"DynAgentEventService");
    supplier.push("DP_MSG:ca1:XX-STA1:1:Latency=5");
    supplier.push("ID_MSG:ca1");
    // poll returns null after 10 seconds, so a lost message fails the assertion instead of
    // hanging; the two messages must arrive in the order pushed.
    assertEquals("DP_MSG:ca1:XX-STA1:1:Latency=5",got.poll(10,TimeUnit.SECONDS));
    assertEquals("ID_MSG:ca1",got.poll(10,TimeUnit.SECONDS));
    supplier.disconnectImpl();
    consumer.disconnectImpl();
  }

  /** Job B: "-tchans" is acknowledged by the channels' Run, which then ends. */
  @Test(timeout=90000)
  public void terminateCommandAcknowledged() throws Exception
  {
    final File iniFile = writeConfig();
    final Process channels = startChannels(iniFile);
    // A second Run with the same ini sends the terminate command to the channels started above.
    final Process term = startRun("-c",iniFile.getPath(),"-tchans","-v","-d");
    final StringBuilder out = new StringBuilder();
    final BufferedReader rdr = new BufferedReader(new InputStreamReader(term.getInputStream()));
    String line;
    // Output is read to its end before waitFor, so the child cannot block on a full pipe.
    while((line=rdr.readLine()) != null)
      out.append(line).append('\n');
    assertEquals(out.toString(),0,term.waitFor());
    assertTrue(out.toString(),out.indexOf(
        "Received terminate-acknowledge message from event channels") >= 0);
    assertTrue(out.toString(),out.indexOf("Event channels terminated") >= 0);
    // waitFor with a timeout returns true only if the channels process has ended within 10
    // seconds.
    assertTrue("channels still running",channels.waitFor(10,TimeUnit.SECONDS));
  }
}
