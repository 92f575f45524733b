package com.fendalia.trinetwatch.gui;

import com.fendalia.util.CfgProperties;
import com.fendalia.util.UtilFns;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.Vector;

import javax.swing.JFrame;

import org.omg.CORBA.ORB;

/**
 * Stand-alone application for the client:  loads the configuration file
 * ("conf/Client.ini" unless given by "--configFileName" / "-c") and the
 * command-line settings ("--name=value"; the last plain parameter is the
 * GUIAcceptor IOR file name or URL), loads the User Settings file, shows
 * the client in a window and saves the User Settings on exit.
 */
public class Application
{
  /** Lock on the program-singleton file (held while running), or null. */
  private static FileLock singletonLockObj = null;

  /**
   * Private so the class is used only through main.
   */
  private Application()
  {
  }

  /**
   * Runs the client as a stand-alone application.
   * @param args the command-line parameters.
   */
  public static void main(String [] args)
  {
    System.out.println(Client.getRevisionString() + " Application");
    final Client clientObj = new Client(true);
    if(!clientObj.appletProps.processCmdLnParams(args,false,
                   Client.CONFIG_PARAM1_STR,Client.CONFIG_PARAM2_STR,
                   Client.CONF_DIR_NAME + Client.DIRSEP + Client.DEF_CFG_NAME))
    {
      System.err.println(clientObj.appletProps.getErrorMessage());
      System.exit(1);
    }
    clientObj.processLoadedConfig(clientObj.appletProps.getLoadedCfgFname());
    String str;
    if((str=clientObj.programNameProp.stringValue()).length() > 0)
      Client.programName = str;
    final Vector extraVec = clientObj.appletProps.getExtraCmdLnParamsVec();
    clientObj.acceptorRefFile = (extraVec.size() > 0) ?
                                 (String)extraVec.lastElement() :
                      clientObj.GUIAcceptorRefFileProp.stringValue().trim();
    Client.showDebugFlag = clientObj.showDebugFlagProp.booleanValue();
    if(Client.showDebugFlag && (str=clientObj.appletProps.getLoadedCfgFname()) != null)
      System.out.println("Loaded config file:  " + str);
    if((str=clientObj.getProgramSingletonName()).length() > 0)
    {  //program-singleton lock file given; exit if another instance holds it
      try
      {
        new File(str).getAbsoluteFile().getParentFile().mkdirs();
        if((singletonLockObj=new RandomAccessFile(str,"rw").getChannel().
                                                         tryLock()) == null)
        {
          System.err.println("Another instance of the program is running " +
                                           "(lock file \"" + str + "\")");
          System.exit(1);
        }
      }
      catch(IOException ex)
      {
        System.err.println("Error using lock file \"" + str + "\":  " + ex);
      }
    }
                   //load User Settings (command-line values stay in force):
    clientObj.setupAutoPopLevelsFlag();
    clientObj.copyUserSettingsDefaults();
    clientObj.settingsProps.setLoadedFlags(false);
    if(clientObj.getUserSettingsFlag())
    {
      loadUserSettings(clientObj,clientObj.getSettingsFileStr());
      new CfgProperties(clientObj.settingsProps).processCmdLnParams(
                                                      args,false,null,null);
      clientObj.setSaveUserSettingsObj(new FileSaveUserSettingsCallBack(
                                                               clientObj));
    }
    clientObj.processUserSettings();

    final JFrame mainFrame = new JFrame(Client.getRevisionString());
    mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    mainFrame.addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent e)
      {
        clientObj.exitApplication();
      }
    });
    clientObj.setFrameToFrontListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        if(mainFrame.getState() == Frame.ICONIFIED)
          mainFrame.setState(Frame.NORMAL);
        mainFrame.toFront();
      }
    });
    mainFrame.getContentPane().add(clientObj,BorderLayout.CENTER);
    try
    {
      clientObj.jbInit();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    clientObj.orb = ORB.init(args,null);
    mainFrame.setSize(900,650);
    final Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    mainFrame.setLocation((d.width - mainFrame.getSize().width) / 2,
                          (d.height - mainFrame.getSize().height) / 2);
    mainFrame.setVisible(true);
    clientObj.start();         //connect to the server and show the stations
  }

  /**
   * Loads the User Settings file (a missing file is not an error).
   * @param clientObj the client object.
   * @param fileNameStr the name of the User Settings file.
   * @return true if the file was loaded; false if missing or error.
   */
  static boolean loadUserSettings(Client clientObj,String fileNameStr)
  {
    try
    {
      final FileInputStream stmObj = new FileInputStream(fileNameStr);
      try
      {
        if(clientObj.settingsProps.load(stmObj))
          return true;
        System.err.println("Error loading User Settings from \"" +
                fileNameStr + "\":  " + clientObj.settingsProps.getErrorMessage());
      }
      finally
      {
        stmObj.close();
      }
    }
    catch(FileNotFoundException ex)
    {  //no User Settings saved yet
    }
    catch(IOException ex)
    {
      System.err.println("Error reading User Settings file \"" +
                                               fileNameStr + "\":  " + ex);
    }
    return false;
  }

  /**
   * Class FileSaveUserSettingsCallBack saves the User Settings to the
   * User Settings file (not in read-only settings mode).
   */
  static class FileSaveUserSettingsCallBack
                                       implements Client.SaveUserSettingsCallBack
  {
    /** The client object. */
    private final Client clientObj;

    /**
     * Creates the call-back object.
     * @param clientObj the client object.
     */
    FileSaveUserSettingsCallBack(Client clientObj)
    {
      this.clientObj = clientObj;
    }

    /**
     * Saves the User Settings to the file.
     * @param showMsgFlag true to show the saved settings (in debug mode).
     */
    public void save(boolean showMsgFlag)
    {
      if(clientObj.readOnlySettingsFlagProp.booleanValue())
        return;           //read-only settings mode
      if(Client.showDebugFlag && showMsgFlag)
        clientObj.showSavingUserSettings();
      final File fileObj = new File(clientObj.getSettingsFileStr());
      try
      {
        if(fileObj.getAbsoluteFile().getParentFile() != null)
          fileObj.getAbsoluteFile().getParentFile().mkdirs();
        final OutputStream stmObj = new FileOutputStream(fileObj);
        try
        {
          clientObj.settingsProps.store(stmObj,
                    Client.getRevisionString() + " User Settings",true,false,
                                           true," = ",UtilFns.newline);
        }
        finally
        {
          stmObj.close();
        }
      }
      catch(IOException ex)
      {
        System.err.println("Error saving User Settings to \"" +
                                                fileObj + "\":  " + ex);
      }
    }

    /**
     * Saves the User Settings as part of exiting.
     * @param mustSaveFlag true if the settings must be saved (persistent
     * tabs enabled).
     */
    public void exitSave(boolean mustSaveFlag)
    {
      if(mustSaveFlag)
        save(false);
    }
  }
}
