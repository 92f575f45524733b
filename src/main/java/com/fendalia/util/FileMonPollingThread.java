package com.fendalia.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Class FileMonPollingThread polls a file's modification time and size and,
 * when they change, reads the file and passes its data to a call-back
 * method.  A read error is passed to the call-back only after it has
 * lasted for the access timeout (so a file that is being rewritten is not
 * reported); when the file can be read again the call-back is told so.
 */
public class FileMonPollingThread extends IstiNotifyThread
{
  /**
   * Array returned by 'checkReadFileData()' on error (compared by
   * reference); 'getErrorMessageString()' then gives the error.
   */
  public static final byte [] ERROR_ARRAY = new byte[0];
  /** The file being monitored. */
  protected final File fileObj;
  /** Time between polls of the file, in milliseconds. */
  protected final int pollIntervalMs;
  /** Time a read error must last before it is reported, in milliseconds. */
  protected final int accessTimeoutMs;
  /** Largest number of bytes the file may hold, or 0 for no limit. */
  protected final int maxDataSize;
  /** True to call back (with null data) when the file can be read again
   * after a reported error, even if it did not change. */
  protected final boolean accessOkCallBackFlag;
  /** The call-back object. */
  protected final FileDataCallBack callBackObj;
  /** Modification time of the file when last read (0 = not read). */
  protected long lastModifiedTime = 0L;
  /** Size of the file when last read. */
  protected long lastFileLength = -1L;
  /** Message for the last error. */
  protected String errorMessageString = null;
  /** Flag set by 'fireForceFileRead()'. */
  protected volatile boolean forceReadFlag = false;

  /**
   * Interface FileDataCallBack is implemented by the receiver of the file
   * data.
   */
  public interface FileDataCallBack
  {
    /**
     * Called when the file has changed, when a read error has lasted for
     * the access timeout, or when the file can be read again after such an
     * error.
     * @param flagVal true if the file was read OK (or can be read again);
     * false if an error occurred.
     * @param byteArr the file data, or null if the file can be read again
     * after an error but did not change; if 'flagVal' is false then the
     * error message text.
     */
    public void callBackMethod(boolean flagVal, byte [] byteArr);
  }

  /**
   * Creates a file-monitoring thread (started with 'start()').
   * @param fileName the name of the file to monitor.
   * @param pollIntervalMs the time between polls of the file, in
   * milliseconds.
   * @param accessTimeoutMs the time a read error must last before it is
   * reported, in milliseconds.
   * @param maxDataSize the largest number of bytes the file may hold, or
   * 0 for no limit.
   * @param accessOkCallBackFlag true to call back (with null data) when the
   * file can be read again after a reported error, even if it did not change.
   * @param callBackObj the call-back object.
   */
  public FileMonPollingThread(String fileName, int pollIntervalMs,
                         int accessTimeoutMs, int maxDataSize,
                         boolean accessOkCallBackFlag, FileDataCallBack callBackObj)
  {
    super("FileMonPollingThread-" + nextThreadNum());
    fileObj = new File(fileName);
    this.pollIntervalMs = pollIntervalMs;
    this.accessTimeoutMs = accessTimeoutMs;
    this.maxDataSize = maxDataSize;
    this.accessOkCallBackFlag = accessOkCallBackFlag;
    this.callBackObj = callBackObj;
    // As a daemon thread it does not keep the JVM running.
    setDaemon(true);
  }

  /**
   * Reads the file's data if it has changed since it was last read.
   * @param forceFlag true to read the file even if it has not changed.
   * @return The file data; null if the file has not changed; or
   * ERROR_ARRAY if an error occurred ('getErrorMessageString()' gives it).
   */
  public synchronized byte [] checkReadFileData(boolean forceFlag)
  {
    // A missing path or a directory is an error, not "unchanged".
    if(!fileObj.isFile())
    {
      errorMessageString = "File \"" + fileObj.getPath() + "\" not found";
      return ERROR_ARRAY;
    }
    final long modTime = fileObj.lastModified();
    final long fileLen = fileObj.length();
    // A change in either the modification time or the length counts as a change.
    if(!forceFlag && modTime == lastModifiedTime && fileLen == lastFileLength)
      return null;            //file not changed
    // The size limit is checked before the buffer is made.
    if(maxDataSize > 0 && fileLen > maxDataSize)
    {
      errorMessageString = "File \"" + fileObj.getPath() + "\" too large (" +
                                 fileLen + " bytes, limit " + maxDataSize + ")";
      return ERROR_ARRAY;
    }
    final byte [] dataArr;
    try
    {
      final FileInputStream inStm = new FileInputStream(fileObj);
      try
      {
        dataArr = new byte[(int)fileLen];
        int pos = 0, count;
        // read() may return fewer bytes than asked, so reading loops until the buffer is full or
        // the stream ends.
        while(pos < dataArr.length &&
                   (count=inStm.read(dataArr, pos, dataArr.length-pos)) > 0)
        {
          pos += count;
        }
        // A file that shrank after length() was taken is an error. If it grew, only the first
        // fileLen bytes are read.
        if(pos < dataArr.length)
          throw new IOException("File shorter than expected");
      }
      finally
      {
        inStm.close();
      }
    }
    catch(IOException ex)
    {
      errorMessageString = "Error reading file \"" + fileObj.getPath() +
                                                                 "\":  " + ex;
      return ERROR_ARRAY;
    }
    // These are updated only after a good read, so after an error the next poll reads again even
    // if the file is unchanged.
    lastModifiedTime = modTime;
    lastFileLength = fileLen;
    return dataArr;
  }

  /**
   * Makes the thread read the file and call back now, even if it has not
   * changed.
   */
  public void fireForceFileRead()
  {
    forceReadFlag = true;
    notifyThread();
  }

  /**
   * Returns the message for the last error.
   * @return The message for the last error, or null if none.
   */
  public String getErrorMessageString()
  {
    return errorMessageString;
  }

  /**
   * Polls the file until terminated.
   */
  public void run()
  {
    long errorStartTime = 0L;          //time the current error began
    boolean errorReportedFlag = false;
    while(!isTerminated())
    {
      // A pending forced read skips the wait, so a fire that came while the thread was not waiting
      // is not lost.
      if(!forceReadFlag)
        waitForNotify(pollIntervalMs);
      if(isTerminated())
        break;
      // The flag is cleared before the read. A fire during the read sets it again and causes
      // another read.
      final boolean forceFlag = forceReadFlag;
      forceReadFlag = false;
      final byte [] dataArr = checkReadFileData(forceFlag);
      try
      {
        if(dataArr == ERROR_ARRAY)
        {    //error reading file
          final long curTime = System.currentTimeMillis();
          // errorStartTime 0 means no error spell is running. Example: accessTimeoutMs 5000 with
          // pollIntervalMs 1000 reports on the first failed poll at least 5000 ms after the first
          // failure.
          if(errorStartTime == 0L)
            errorStartTime = curTime;
          // An error is reported once per spell of errors.
          if(!errorReportedFlag && curTime - errorStartTime >= accessTimeoutMs)
          {    //error has lasted for the access timeout; report it
            errorReportedFlag = true;
            callBackObj.callBackMethod(false, getErrorMessageString().getBytes());
          }
        }
        else
        {
          errorStartTime = 0L;
          if(errorReportedFlag)
          {    //file readable again after a reported error
            errorReportedFlag = false;
            // Null data means the file did not change, so that case calls back only with
            // accessOkCallBackFlag.
            if(dataArr != null || accessOkCallBackFlag)
              callBackObj.callBackMethod(true, dataArr);
          }
          else if(dataArr != null)
            callBackObj.callBackMethod(true, dataArr);
        }
      }
      catch(Exception ex)
      {    //error in call-back method; report and continue
        // The exception is caught so a failing call-back does not end the polling thread.
        System.err.println(getName() + ":  Error in call-back method:  " + ex);
        ex.printStackTrace();
      }
    }
  }
}
