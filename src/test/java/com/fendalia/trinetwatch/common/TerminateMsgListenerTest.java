/*
 * Writes small ORB config files into a temporary folder and builds TerminateMsgListener from them
 * to check what its constructor parses. That covers the event-channel port numbers collected into
 * a caller's Vector in file order, the service name of the first channel, an optional
 * terminateSiteID, and the error flag and message. The site-ID test overrides the two callbacks to
 * record which messages processMsgStr accepts and which it rejects. The shipped conf/orb.config is
 * also parsed, read relative to the working directory.
 */
package com.fendalia.trinetwatch.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ORB-config parsing rules of TerminateMsgListener (event-channel ports,
 * first channel, site-ID) and the site-ID check on terminate messages.
 */
public class TerminateMsgListenerTest
{
  /**
   * Each test gets a new folder, so every file from tmp.newFile starts empty and distinct.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * The writer is closed before returning, so the text is on disk before the listener opens the
   * file.
   */
  private File write(String text) throws IOException
  {
    final File f = tmp.newFile();
    final FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f;
  }

  /** Ports in file order, first channel's name, comments and non-port lines. */
  @Test
  public void parsesPortsAndFirstChannel() throws IOException
  {
    // Port-like text in # and ! comment lines and after trailing # or ! must be ignored; the abc
    // and 0 ports are skipped too, and the line named other shows that ports are taken from
    // non-ooc.service entries, leaving 20011, 20012, 20013.
    final File f = write(
        "# comment line with a:1234/x\n" +
        "ooc.boa.host=127.0.0.1\n" +
        "ooc.service.FirstService=corbaloc:iiop:1.2@127.0.0.1:20011/FirstService # trailing :999\n" +
        "! other comment :4321\n" +
        "other=iiop:1.2@host:20012/x ! trailing\n" +
        "noPort=corbaloc:iiop:1.2@host:abc/x\n" +
        "zeroPort=host:0\n" +
        "ooc.service.Last=corbaloc:iiop:1.2@127.0.0.1:20013\n");
    final Vector ports = new Vector();
    final TerminateMsgListener l = new TerminateMsgListener("TERMINATE_ALL","TERMINATE_EVCHS",
                                                             f.getPath(),ports);
    assertFalse(l.getErrorMessage(),l.getErrorFlag());
    // List.equals compares the Vector with the Arrays.asList list element by element, so the file
    // order matters.
    assertEquals(Arrays.asList(20011,20012,20013),ports);
    assertEquals("FirstService",l.getServiceName());
    // The file has no terminateSiteID line, so the site ID stays null and the first command string
    // is left as given.
    assertNull(l.getTerminateSiteIDStr());
    assertEquals("TERMINATE_ALL",l.getTerm1CompStr());

        //the shipped config: five channels, terminate commands on the first
    ports.clear();
    // A second parse into the same listener replaces the service name with that of the shipped
    // file's first channel.
    assertTrue(l.parseOrbConfigFile("conf/orb.config",ports));
    assertEquals(Arrays.asList(20001,20002,20003,20004,20005),ports);
    assertEquals("CaRequestEventService",l.getServiceName());
  }

  /** A terminateSiteID entry makes only "<command>(<site>)" a valid terminate message. */
  @Test
  public void siteIdSelectsTerminateMessages() throws IOException
  {
    final File f = write("terminateSiteID=SITE1\n" +
                         "ooc.service.Chan=corbaloc:iiop:1.2@127.0.0.1:20011/Chan\n");
    final Vector got = new Vector();
    final TerminateMsgListener l = new TerminateMsgListener("TERMINATE_ALL","TERMINATE_EVCHS",
                                                             f.getPath(),null) {
        public void terminateMsgReceived(String msgStr) { got.add("ok:" + msgStr); }
        public void badSiteTerminateMsgReceived(String msgStr) { got.add("bad:" + msgStr); }
      };
    assertEquals("SITE1",l.getTerminateSiteIDStr());
    // With a site ID set, the second command gains the "(SITE1)" suffix.
    assertEquals("TERMINATE_EVCHS(SITE1)",l.getTerm2CompStr());
    // Only the exact site-qualified command reaches terminateMsgReceived; another site or the bare
    // TERMINATE_ALL goes to badSiteTerminateMsgReceived, and TERM_EVCHS_ACK calls neither.
    l.processMsgStr("TERMINATE_EVCHS(SITE1)");
    l.processMsgStr("TERMINATE_EVCHS(SITE2)");
    l.processMsgStr("TERMINATE_ALL");
    l.processMsgStr("TERM_EVCHS_ACK");
    assertEquals(Arrays.asList("ok:TERMINATE_EVCHS(SITE1)","bad:TERMINATE_EVCHS(SITE2)",
                               "bad:TERMINATE_ALL"),got);
  }

  /** A missing file, or one without channel entries, is an error. */
  @Test
  public void missingOrEmptyConfigIsError() throws IOException
  {
    // The three-argument constructor reports a missing file through the error flag and message
    // rather than by throwing.
    TerminateMsgListener l = new TerminateMsgListener("A","B",
                                     new File(tmp.getRoot(),"none.config").getPath());
    assertTrue(l.getErrorFlag());
    assertTrue(l.getErrorMessage(),l.getErrorMessage().startsWith("Error opening ORB config file"));
    // A readable file with no ooc.service entries is also an error, and no service name gets set.
    l = new TerminateMsgListener("A","B",write("ooc.boa.host=127.0.0.1\n").getPath());
    assertTrue(l.getErrorMessage(),l.getErrorMessage().startsWith("No event channel entries"));
    assertNull(l.getServiceName());
  }
}
