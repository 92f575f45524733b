package com.fendalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.client.ConfigManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;

import org.junit.Test;

/**
 * Tests of CfgProperties / CfgPropItem:  loading "name = value" files,
 * command-line switches overriding them, and the errors for bad values.
 */
public class CfgPropertiesTest
{
  /**
   * Returns the item with the given name.
   */
  private static CfgPropItem item(CfgProperties props,String name)
  {
    // Linear search that returns null for an unknown name, so a misspelled name fails the test
    // with a NullPointerException.
    for(Enumeration e=props.elements(); e.hasMoreElements();)
    {
      final CfgPropItem item = (CfgPropItem)e.nextElement();
      if(item.getName().equals(name))
        return item;
    }
    return null;
  }

  /**
   * Writes a temporary configuration file.
   */
  private static File writeCfg(String text) throws IOException
  {
    final File f = File.createTempFile("cfgtest",".ini");
    // deleteOnExit is registered before the write, so the file is removed even if writing fails.
    f.deleteOnExit();
    final FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f;
  }

  /**
   * The client's ConfigManager loads the file named by "-c" (comments,
   * quoted value) and the command-line values override the file's.
   */
  @Test
  public void configFileThenCommandLine() throws IOException
  {
    final File f = writeCfg("# client settings\nlogFileName = \"My Client.log\"\n" +
                            "maxConnAttempts = 3\n\nconnectionDelaySeconds=2.5\n");
    final ConfigManager cm = new ConfigManager();
    // processCmdLnParams returns null on success. This call uses "--name value" and "-name=value"
    // switch forms. The file given by "-c" takes the place of the default name passed as the
    // second argument.
    assertNull(cm.processCmdLnParams(new String[] {"-c",f.getPath(),
               "--maxConnAttempts","7","-consoleLogLevel=DEBUG"},"none.ini"));
    final CfgProperties props = cm.getCfgProperties();
    // The loaded name is the "-c" path, not the default "none.ini".
    assertEquals(f.getPath(),props.getLoadedCfgFname());
    assertEquals("My Client.log",item(props,"logFileName").stringValue());
    // The file sets 3 and the command line sets 7; the later command-line value wins and is
    // flagged.
    assertEquals(7,item(props,"maxConnAttempts").intValue());
    assertTrue(item(props,"maxConnAttempts").getCmdLnLoadedFlag());
    // Written with no spaces around '='. A delta of 0.0 works because 2.5 is exact in binary.
    assertEquals(2.5,item(props,"connectionDelaySeconds").doubleValue(),0.0);
    // The level is stored as a string and turned into its numeric value here.
    assertEquals(LogFile.DEBUG,LogFile.levelStringToValue(
                     item(props,"consoleLogLevel").stringValue()).intValue());
    assertTrue(item(props,"logFileName").getLoadedFlag());
    // The file never sets password, so its loaded flag stays false.
    assertFalse(item(props,"password").getLoadedFlag());
  }

  /**
   * Bad values on the command line and in a file give an error message
   * naming the item (or the line); a missing explicit config file, an
   * unknown switch and a value out of the validator's range are errors.
   */
  @Test
  public void badValuesGiveErrors() throws IOException
  {
    ConfigManager cm = new ConfigManager();
    String msg = cm.processCmdLnParams(new String[] {"-maxConnAttempts","abc"},null);
    assertNotNull(msg);
    assertTrue(msg,msg.indexOf("maxConnAttempts") >= 0 && msg.indexOf("abc") >= 0);
    msg = new ConfigManager().processCmdLnParams(
                       new String[] {"-connectionDelaySeconds","0.1"},null);
    assertTrue(msg,msg != null && msg.indexOf("connectionDelaySeconds") >= 0);
    msg = new ConfigManager().processCmdLnParams(new String[] {"-bogus","1"},null);
    assertTrue(msg,msg != null && msg.indexOf("-bogus") >= 0);
    msg = new ConfigManager().processCmdLnParams(
                      new String[] {"-c","no/such/file.ini"},"Client.ini");
    assertTrue(msg,msg != null && msg.indexOf("no/such/file.ini") >= 0);

    cm = new ConfigManager();
    final File f = writeCfg("maxConnAttempts = 3\nmaxConnAttempts = x\n");
    msg = cm.processCmdLnParams(new String[] {"-c",f.getPath()},null);
    assertTrue(msg,msg != null && msg.indexOf("line 2") >= 0);
    final CfgProperties props = new CfgProperties();
    props.add("count",new Integer(1));
    // load() returns false for a name that was never added, and the message names it.
    assertFalse(props.load(new ByteArrayInputStream("size = 4\n".getBytes())));
    assertTrue(props.getErrorMessage().indexOf("size") >= 0);
  }

  /**
   * Switchless parameters and help/version switches go to the extra
   * parameters; a Boolean switch alone sets true; store() writes only the
   * loaded items and load() reads them back.
   */
  @Test
  public void switchesExtrasAndStore() throws IOException
  {
    final CfgProperties props = new CfgProperties();
    final CfgPropItem flagProp = props.add("verboseFlag",Boolean.FALSE,"v","Verbose");
    final CfgPropItem nameProp = props.add("orbFile","orb.config","o","ORB file");
    final CfgPropItem numProp = props.add("numChannels",new Integer(0),"n","Channels");
    assertTrue(props.processCmdLnParams(new String[] {"-v","-o","x.cfg","file1",
                                            "-help","--version"},true,"version","ver"));
    assertTrue(flagProp.booleanValue());
    assertEquals("x.cfg",nameProp.stringValue());
    // Extras keep their switch characters and their order on the command line.
    assertEquals(Arrays.asList("file1","-help","--version"),props.getExtraCmdLnParamsVec());
    assertEquals("help",CfgProperties.removeSwitchChars("-help"));
    assertTrue(props.getHelpScreenData().indexOf("-o <value>") >= 0);

    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Only loaded items are written, in the order they were added; numChannels was never set, so
    // it is left out.
    props.store(out,null,true,false,false,"=","\n");
    assertEquals("verboseFlag=true\norbFile=x.cfg\n",out.toString());
    final CfgProperties copy = new CfgProperties();
    // The copy adds its items in a different order and without numChannels; load() matches by
    // name.
    final CfgPropItem copyName = copy.add("orbFile","");
    copy.add("verboseFlag",Boolean.FALSE);
    assertTrue(copy.load(new ByteArrayInputStream(out.toByteArray())));
    assertEquals("x.cfg",copyName.stringValue());
    assertEquals(0,numProp.intValue());
  }
}
