/*
 * Exercises the client's user settings end to end. Clients are built from command-line switches as
 * the stand-alone Application does, settings are changed and saved to a file with
 * FileSaveUserSettingsCallBack, and the file is loaded into a second client with
 * Application.loadUserSettings and processUserSettings. Further tests cover a bad value, a missing
 * file, the read-only switch and an edit committed in the Settings panel on the event-dispatch
 * thread. The last test runs Application.main with no reachable server and waits for the retry
 * pop-up, and the components involved are found by walking the Swing container tree.
 */
package com.fendalia.trinetwatch.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The client's configuration and User Settings (ConfigManager, the
 * stand-alone Application and the Settings panel), and the retry pop-up
 * when no server can be reached.  Needs a display (runs under Xvfb),
 * since Client is an applet.
 */
public class ClientSettingsTest
{
  /**
   * Each test's settings files live in a new folder of their own.
   */
  @Rule
  public TemporaryFolder tmpDir = new TemporaryFolder();

  /**
   * Creates a stand-alone client configured from the given command line
   * (no configuration file), as Application does.
   */
  private static Client createClient(String ... args)
  {
    // Client(true) is the stand-alone form. The steps run in this order: the switches are parsed,
    // the configuration is processed with no file, defaults are copied into the user settings, and
    // the loaded flags are cleared so that no item counts as changed yet.
    final Client clientObj = new Client(true);
    // processCmdLnParams returns false on a bad switch, and its error message becomes the
    // assertion text.
    assertTrue(clientObj.appletProps.getErrorMessage(),
        clientObj.appletProps.processCmdLnParams(args,false,null,null,null));
    clientObj.processLoadedConfig(null);
    clientObj.copyUserSettingsDefaults();
    clientObj.settingsProps.setLoadedFlags(false);
    return clientObj;
  }

  /** Returns the component after the label with the given text. */
  private static Component findAfterLabel(Container contObj,String textStr)
  {
    final Component [] compArr = contObj.getComponents();
    for(int i=0; i<compArr.length; ++i)
    {
      // The text must match exactly, including the ": " the panel puts after each item name.
      if(compArr[i] instanceof JLabel &&
                             textStr.equals(((JLabel)compArr[i]).getText()))
      {
        // The edit field is taken to be the component just after its label in the same container.
        return compArr[i+1];
      }
      // When no label matches at this level, each child container is searched depth first, and the
      // first hit is returned.
      if(compArr[i] instanceof Container)
      {
        final Component compObj;
        if((compObj=findAfterLabel((Container)compArr[i],textStr)) != null)
          return compObj;
      }
    }
    return null;
  }

  /** Returns a showing component of the given class, or null. */
  private static Component findShowing(Container contObj,Class classObj)
  {
    final Component [] compArr = contObj.getComponents();
    for(int i=0; i<compArr.length; ++i)
    {
      // isShowing needs every ancestor to be visible as well, so components in hidden pop-ups are
      // passed over.
      if(classObj.isInstance(compArr[i]) && compArr[i].isShowing())
        return compArr[i];
      if(compArr[i] instanceof Container)
      {
        final Component compObj;
        if((compObj=findShowing((Container)compArr[i],classObj)) != null)
          return compObj;
      }
    }
    return null;
  }

  @Test
  public void userSettingsSavedAndLoaded() throws Exception
  {
    // The sub folder does not exist yet, and the file is read after saving, so the save must
    // create the folder.
    final File fileObj = new File(tmpDir.getRoot(),"sub/Settings.ini");
    final String fileArg = "--settingsFileName=" + fileObj.getAbsolutePath();
         //the start-up station switch names what processStartupShowStation opens:
    final Client clientObj = createClient(fileArg,"--showStation=NC-MHC");
    assertEquals("NC-MHC",clientObj.startupShowStationProp.stringValue());
    assertEquals(fileObj.getAbsolutePath(),clientObj.getSettingsFileStr());
    assertEquals(StationInfoBlock.DEFAULT_SORT_TYPE,
                                             clientObj.getStationSortType());
         //changed settings are saved; unchanged ones are not written:
    clientObj.stationSortTypeProp.setValue(
                                     StationInfoBlock.NETCODE_SORT_TYPE_TEXT);
    // Only items with the loaded flag set are written; stationColumnFlag is left unflagged and
    // must stay out of the file.
    clientObj.stationSortTypeProp.setLoadedFlag(true);
    final String tabsStr = "\"D:CI-PAS\",\"D:CI-USC\"";
    clientObj.persistentTabsListProp.setValue(tabsStr);
    clientObj.persistentTabsListProp.setLoadedFlag(true);
    new Application.FileSaveUserSettingsCallBack(clientObj).save(false);
    final String textStr = new String(Files.readAllBytes(fileObj.toPath()));
    // Text values are written quoted, in the form name = "value".
    assertTrue(textStr,textStr.contains("stationSortType = \"network code\""));
    assertFalse(textStr,textStr.contains("stationColumnFlag"));
         //a new client loads and applies them:
    final Client newClientObj = createClient(fileArg);
    // The new client starts from defaults; loadUserSettings reads the file, and
    // processUserSettings turns the loaded sort text into the numeric sort type.
    assertTrue(Application.loadUserSettings(newClientObj,
                                        newClientObj.getSettingsFileStr()));
    newClientObj.processUserSettings();
    assertEquals(StationInfoBlock.NETCODE_SORT_TYPE,
                                          newClientObj.getStationSortType());
    assertEquals(tabsStr,newClientObj.persistentTabsListProp.stringValue());
  }

  @Test
  public void badOrMissingSettingsAndReadOnlyMode() throws Exception
  {
    final File fileObj = tmpDir.newFile("Settings.ini");
    final FileWriter wtrObj = new FileWriter(fileObj);
    // The first line is valid; the second gives a sort type outside the allowed values.
    wtrObj.write("stationColumnFlag = true\nstationSortType = sideways\n");
    wtrObj.close();
    // --readOnlySettingsFlag should keep saves from writing, which is checked at the end.
    final Client clientObj = createClient(
                          "--settingsFileName=" + fileObj.getAbsolutePath(),
                                                   "--readOnlySettingsFlag");
         //a value the item does not allow is an error (the sort type stays):
    assertFalse(Application.loadUserSettings(clientObj,
                                           clientObj.getSettingsFileStr()));
    assertTrue(clientObj.settingsProps.getErrorMessage(),
                 clientObj.settingsProps.getErrorMessage().contains("line 2"));
    // The rejected value leaves the default sort text in place.
    assertEquals(StationInfoBlock.DEFAULT_SORT_TYPE_TEXT,
                                  clientObj.stationSortTypeProp.stringValue());
         //a missing file is no error, but nothing is loaded:
    assertFalse(Application.loadUserSettings(clientObj,
                      new File(tmpDir.getRoot(),"none.ini").getPath()));
         //read-only settings are not written:
    clientObj.stationColumnFlagProp.setLoadedFlag(true);
    // The file is deleted first, so its absence after the save shows that nothing was written even
    // with an item flagged.
    assertTrue(fileObj.delete());
    new Application.FileSaveUserSettingsCallBack(clientObj).save(false);
    assertFalse(fileObj.exists());
  }

  @Test
  public void settingsPanelEditSavedAndApplied() throws Exception
  {
    final File fileObj = new File(tmpDir.getRoot(),"Settings.ini");
    final Client clientObj = createClient(
                         "--settingsFileName=" + fileObj.getAbsolutePath());
    // The panel saves through this callback once a field is committed.
    clientObj.setSaveUserSettingsObj(
                    new Application.FileSaveUserSettingsCallBack(clientObj));
    // Swing components are built and changed on the event-dispatch thread; invokeAndWait makes
    // each step finish before the next one starts.
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        HelpPopupJPanel.showSettings(clientObj,clientObj.getRootPopPanel());
      }
    });
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        final JTextField fieldObj = (JTextField)findAfterLabel(
                        clientObj.getRootPopPanel(),"stationSortType: ");
        fieldObj.setText(StationInfoBlock.PERFORMANCE_SORT_TYPE_TEXT);
        // postActionEvent fires the field's action listeners as if Enter were pressed, which
        // applies the value and saves it.
        fieldObj.postActionEvent();         //"Enter" in the field
      }
    });
    // This runs after invokeAndWait has returned, so the listener's work on the event thread is
    // done.
    assertEquals(StationInfoBlock.PERFORMANCE_SORT_TYPE,
                                             clientObj.getStationSortType());
    final String textStr = new String(Files.readAllBytes(fileObj.toPath()));
    assertTrue(textStr,textStr.contains("stationSortType = \"performance\""));
  }

  @Test
  public void noServerShowsRetryPopup() throws Exception
  {
    System.setProperty("org.glassfish.gmbal.no.multipleUpperBoundsException",
                                                                    "true");
    // One connection attempt, no user settings and no debug output; the last argument names a file
    // that does not exist in the temporary folder.
    Application.main(new String [] {"--maxConnAttempts=1",
                           "--userSettingsFlag=false","--showDebugFlag=false",
                       new File(tmpDir.getRoot(),"none.ref").getPath()});
    Client clientObj = null;
    // main returns after showing the client in a JFrame; the client is the first component of a
    // displayable frame's content pane, and the last such frame found wins.
    final Frame [] framesArr = Frame.getFrames();
    for(int i=0; i<framesArr.length; ++i)
    {
      if(framesArr[i] instanceof JFrame && framesArr[i].isDisplayable() &&
                              ((JFrame)framesArr[i]).getContentPane().
                                            getComponentCount() > 0 &&
           ((JFrame)framesArr[i]).getContentPane().getComponent(0) instanceof Client)
      {
        clientObj = (Client)((JFrame)framesArr[i]).getContentPane().
                                                             getComponent(0);
      }
    }
    assertNotNull(clientObj);
    try
    {
      Component retryObj = null;
      // The pop-up shows up later on another thread, so it is polled up to 100 times at 50 ms,
      // about five seconds in all.
      for(int i=0; i<100 && (retryObj=findShowing(
                clientObj.getRootPopPanel(),RetryPopupJPanel.class)) == null; ++i)
      {
        Thread.sleep(50);
      }
      assertNotNull(retryObj);
      // The retry pop-up must contain at least one showing button.
      assertTrue(findShowing((Container)retryObj,JButton.class) != null);
    }
    finally
    {
      // Stopping the client and disposing of its window keeps it from running on into later tests.
      clientObj.stop();
      SwingUtilities.getWindowAncestor(clientObj).dispose();
    }
  }
}
