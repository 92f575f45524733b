package com.fendalia.trinetwatch.gui;

import com.fendalia.util.CfgProperties;
import com.fendalia.util.FileMonPollingThread;

import java.io.ByteArrayInputStream;

/**
 * Class CommandFileManager polls a command file and, each time it
 * changes, loads its "name = value" lines into the given command-file
 * properties and has the client process them (for example
 * "showStation = XX.STA" to show the detail page for a station).
 */
public class CommandFileManager
                            implements FileMonPollingThread.FileDataCallBack
{
  /** The client object. */
  private final Client clientObj;
  /** The name of the command file. */
  private final String fileNameStr;
  /** The command-file properties. */
  private final CfgProperties cmdPropsObj;
  /** The thread that polls the command file. */
  private final FileMonPollingThread pollThreadObj;

  /**
   * Creates a command-file manager (started with 'start()').
   * @param clientObj the client object.
   * @param fileNameStr the name of the command file.
   * @param pollMs the time between polls of the file, in milliseconds.
   * @param cmdPropsObj the command-file properties.
   */
  public CommandFileManager(Client clientObj,String fileNameStr,int pollMs,
                                                  CfgProperties cmdPropsObj)
  {
    this.clientObj = clientObj;
    this.fileNameStr = fileNameStr;
    this.cmdPropsObj = cmdPropsObj;
    pollThreadObj = new FileMonPollingThread(fileNameStr,pollMs,pollMs,0,
                                                                 false,this);
  }

  /**
   * Starts polling the command file.
   */
  public void start()
  {
    pollThreadObj.start();
  }

  /**
   * Stops polling the command file.
   */
  public void terminate()
  {
    pollThreadObj.terminate();
  }

  /**
   * Called by the polling thread when the command file has changed:
   * loads the file data into the command-file properties and has the
   * client process them.
   * @param flagVal true if the file was read OK; false if error.
   * @param byteArr the file data (or null if not changed).
   */
  public void callBackMethod(boolean flagVal,byte [] byteArr)
  {
    // A false flag means the file could not be read, and a null array means it has not changed
    // since the last poll, so the client only processes new file contents.
    if(!flagVal || byteArr == null)
      return;         //no file or not changed
    // The client processes the command-file items only when the whole data loads without error;
    // otherwise only the error message is printed.
    if(cmdPropsObj.load(new ByteArrayInputStream(byteArr)))
      clientObj.processCommandFileProps();
    else
    {
      System.err.println("Error in command file \"" + fileNameStr + "\":  " +
                                               cmdPropsObj.getErrorMessage());
    }
  }
}
