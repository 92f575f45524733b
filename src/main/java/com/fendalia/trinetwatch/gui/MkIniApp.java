package com.fendalia.trinetwatch.gui;

import com.fendalia.util.CfgProperties;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;

import org.omg.CORBA.ORB;

/**
 * Stand-alone application launcher for the MkIniClient.
 */
public class MkIniApp
{

    /**
     * Private so the class is used only through main.
     */
    private MkIniApp()
    {
    }

    //args are: [-ORBconfig value] [/control] [ior-file-name-or-url]
    public static void main(String[] args)
    {
      // Version text here is also repeated in the frame title below; keep both in step.
      System.out.println("TriNetWatch MkIniClient, Version 0.943 Application");
      final MkIniClient clientObj = new MkIniClient();
      clientObj.setStandAloneFlag(true);
      final CfgProperties cfgProps = new CfgProperties(clientObj.appletProps);
      try
      {
        // Settings are loaded before the ref-file property is read, so an INI value can replace
        // the default IOR file name.
        FileInputStream inStm = new FileInputStream(iniFileName);
        if(!cfgProps.load(inStm))      //load values from INI file
        {     //error loading values from INI file
          System.err.println("Error loading settings file \""+
                             iniFileName+"\":");
          System.err.println(cfgProps.getErrorMessage());
        }
        // Skipped if load throws, leaving the stream open before returning.
        inStm.close();   //close input stream
      }
      catch(FileNotFoundException ex)
      {  //this is OK; no INI file found
      }
      catch(Exception ex)
      {
        System.err.println("Error loading settings file \"" +
                           iniFileName + "\":");
        ex.printStackTrace(System.err);
        // Any load failure other than a missing file ends startup before the ORB is created.
        return;
      }

      final String str;
      // An empty property value is treated like an absent one, keeping the default name.
      if((str=clientObj.GUIAcceptorRefFileProp.stringValue()) != null &&
              str.length() > 0)
        refFileName = str;

      //create the ORB to access the acceptor
      clientObj.orb = ORB.init(args, null);
      //check command args:
      for(int p=0;p<args.length && args[p] != null;++p)
      {
        // The value after -ORBconfig is consumed by the ORB, so it is skipped rather than taken as
        // a ref file name.
        if(args[p].equalsIgnoreCase("-ORBconfig"))
          ++p;      //skip ORB config arg and its value
        else if(args[p].equalsIgnoreCase("-control") ||
            args[p].equalsIgnoreCase("/control"))
        {     //control flag found in arguments
          clientObj.appletModeProp.setValue("Control");
          clientObj.controlUsageFlag = true;
        }
        else
        {   //assume anything else is a ref file value
          // When several plain arguments are given, the last one wins; it also overrides the INI
          // setting.
          refFileName = args[p];        //store ref file name or URL
        }
      }

      //read IOR from file or URL
      if(refFileName.startsWith("http://") ||
              refFileName.startsWith("ftp://"))
      {     //it's an address to a URL file
      // Only http and ftp prefixes are read as URLs; anything else, including other schemes, is
      // opened as a local path.
      try
      {    //open stream for reading
        BufferedReader in =
            new BufferedReader(new InputStreamReader(
                new URL(refFileName).openConnection().getInputStream()));
          //read from stream:
          clientObj.acceptorIORStr = in.readLine();
          in.close();  //close file; done reading
      }
      catch(MalformedURLException ex)
      {
        System.err.println("Error opening URL address \"" +
                           refFileName+"\":  "+ex);
        ex.printStackTrace(System.err);
        System.exit(1);
      }
      catch(IOException ex)
      {
        System.err.println("Error reading from \"" +
                           refFileName+"\":  "+ex);
        if(MkIniClient.getShowDebugFlag())
          ex.printStackTrace(System.err);
        System.exit(1);
      }
      }
      else
      {     //not address to URL file; assume local disk file
        try
        {   //open stream for reading
          BufferedReader in = new BufferedReader(
                        new FileReader(refFileName));
          // Only the first line of the file is used as the IOR string; a null here means the file
          // was empty.
          clientObj.acceptorIORStr = in.readLine();
          in.close();  //close file; done reading
        }
        catch(IOException ex)
        {
          System.err.println(
              "Error reading from \"" + refFileName + "\":  " + ex);
          if (MkIniClient.getShowDebugFlag())
            ex.printStackTrace(System.err);
          System.exit(1);
        }
      }
      // Printed only in debug mode so the IOR is not echoed on normal runs.
      if(MkIniClient.getShowDebugFlag())
        System.out.println("IOR string for GUIAcceptor object from \"" +
                           refFileName + "\":  " + clientObj.acceptorIORStr);

      final JFrame mainFrame = new JFrame();
      mainFrame.setTitle("TriNetWatch MkIniClient, Version 0.943");

      mainFrame.addWindowListener(new WindowAdapter()
      {
        public void windowClosing(WindowEvent e)
        {
          // Client is stopped before exit so its connection can shut down.
          clientObj.stop();
          System.exit(0);
        }
      });

      mainFrame.getContentPane().add(clientObj, BorderLayout.CENTER);
      try
      {
        // Setup failures are printed but the window is still shown.
        clientObj.jbInit();
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
      mainFrame.setSize(MkIniClient.FRAME_XSIZE, MkIniClient.FRAME_YSIZE);
      final Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
      // Centers the window, e.g. 1920x1080 screen gives location (560, 215).
      mainFrame.setLocation( (d.width - mainFrame.getSize().width) / 2,
                            (d.height - mainFrame.getSize().height) / 2);
      mainFrame.setVisible(true);
      // Started after the frame is visible so the connection display has a window to appear in.
      clientObj.start();  //create and show CORBA connection to server

      //check if MS-Windows OS is running:
      try
      {
        // Runs after start, so anything reading msWinDetFlag during startup still sees its earlier
        // value.
        if(System.getProperty("os.name").toLowerCase().indexOf(
                  "windows") >= 0)
        {
          MkIniClient.msWinDetFlag = true;
          if(MkIniClient.getShowDebugFlag())
            System.out.println("Windows OS detected");
        }
      }
      catch (Exception ex)
      {
      }
    }

  private static String refFileName = "gui_acceptor_ior.ref";
  private static String iniFileName = "MkIniClient.ini";
}
