package com.fendalia.util;

import com.fendalia.util.logging.AbstractIstiLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class LogFile writes time-stamped, levelled message lines to a log file
 * and/or to the console (standard error).  The log file and the console
 * each have their own level:  a message is written to an output if its
 * level is greater than or equal to that output's level (see
 * 'AbstractIstiLogger').  When the date-in-name option is used, the
 * current date is put into the file name ("name_yyyyMMdd.ext"), a new file
 * is started every 'logFileSwitchIntervalDays' days and files older than
 * 'maxLogFileAgeDays' are deleted.  A global log object is kept for the
 * whole program (see 'getGlobalLogObj()').
 */
public class LogFile extends AbstractIstiLogger
{
  /** Number of milliseconds in a day. */
  private static final long MS_PER_DAY = 24L * 60 * 60 * 1000;
  /** The global log object, or null if none set up yet. */
  private static LogFile globalLogObj = null;
  /** Sync object for the global log object. */
  private static final Object globalSyncObj = new Object();

  /** Log file name as given (without date), or null for console only. */
  private final String fileName;
  /** Level for messages written to the log file. */
  private final int logLevel;
  /** Level for messages written to the console. */
  private final int consoleLevel;
  /** True to put the date into the log file name. */
  private final boolean useDateInFnameFlag;
  /** Formatter for the time stamps of message lines. */
  private final SimpleDateFormat lineDateFormatter =
                              new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
  /** Formatter for the date in the log file name. */
  private final SimpleDateFormat fnameDateFormatter =
                                         new SimpleDateFormat("yyyyMMdd");
  /** Output stream for the log file, or null if not open. */
  private PrintStream fileStm = null;
  /** Time (ms) the current log file was started. */
  private long fileStartTimeMs = 0;
  /** Days between log-file switches (date-in-name files only). */
  private int logFileSwitchIntervalDays = 1;
  /** Maximum age of log files in days; 0 = files are kept forever. */
  private int maxLogFileAgeDays = 0;

  /**
   * Creates a log file object that uses local time and no date in the
   * file name.
   * @param fileName the name of the log file, or null for console
   * output only.
   * @param logLevel the level for messages written to the log file.
   * @param consoleLevel the level for messages written to the console.
   */
  public LogFile(String fileName,int logLevel,int consoleLevel)
  {
    this(fileName,logLevel,consoleLevel,false,false);
  }

  /**
   * Creates a log file object.
   * @param fileName the name of the log file, or null for console
   * output only.
   * @param logLevel the level for messages written to the log file.
   * @param consoleLevel the level for messages written to the console.
   * @param gmtFlag true to use GMT for time stamps; false for local time.
   * @param useDateInFnameFlag true to put the date into the log file name
   * ("name_yyyyMMdd.ext").
   */
  public LogFile(String fileName,int logLevel,int consoleLevel,
                               boolean gmtFlag,boolean useDateInFnameFlag)
  {
    this.fileName = fileName;
    this.logLevel = logLevel;
    this.consoleLevel = consoleLevel;
    this.useDateInFnameFlag = useDateInFnameFlag;
    if(gmtFlag)
    {
      // Both formatters are set so that line time stamps and file-name dates agree on where a day
      // begins.
      lineDateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
      fnameDateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    // If the open fails, 'fileStm' stays null and only a console note is printed; callers check
    // 'isOpen()'.
    if(fileName != null)
      openFile(System.currentTimeMillis());
  }

  /**
   * Returns the global log object, creating a console-only one (level
   * 'INFO') if none has been set up.
   * @return The global log object.
   */
  public static LogFile getGlobalLogObj()
  {
    return getGlobalLogObj(true);
  }

  /**
   * Returns the global log object.
   * @param createFlag true to create a console-only global log object
   * (level 'INFO') if none has been set up.
   * @return The global log object, or null if none has been set up and
   * 'createFlag' is false.
   */
  public static LogFile getGlobalLogObj(boolean createFlag)
  {
    synchronized(globalSyncObj)
    {
      if(globalLogObj == null && createFlag)
        globalLogObj = new LogFile(null,NO_MSGS,INFO);
      return globalLogObj;
    }
  }

  /**
   * Sets the global log object.
   * @param logObj the log object to use.
   */
  public static void initGlobalLogObj(LogFile logObj)
  {
    synchronized(globalSyncObj)
    {
      // Unlike the other 'initGlobalLogObj()' method, this one does not close the previous global
      // object.
      globalLogObj = logObj;
    }
  }

  /**
   * Creates a log file object (local time, no date in the file name) and
   * makes it the global log object.  A previous global log object is
   * closed.
   * @param fileName the name of the log file, or null for console only.
   * @param logLevel the level for messages written to the log file.
   * @param consoleLevel the level for messages written to the console.
   * @return The new global log object (see 'isOpen()').
   */
  public static LogFile initGlobalLogObj(String fileName,int logLevel,
                                                          int consoleLevel)
  {
    return initGlobalLogObj(fileName,logLevel,consoleLevel,false,false);
  }

  /**
   * Creates a log file object and makes it the global log object.
   * A previous global log object is closed.
   * @param fileName the name of the log file, or null for console only.
   * @param logLevel the level for messages written to the log file.
   * @param consoleLevel the level for messages written to the console.
   * @param gmtFlag true to use GMT for time stamps; false for local time.
   * @param useDateInFnameFlag true to put the date into the file name.
   * @return The new global log object (see 'isOpen()').
   */
  public static LogFile initGlobalLogObj(String fileName,int logLevel,
        int consoleLevel,boolean gmtFlag,boolean useDateInFnameFlag)
  {
    // The new object, and so its file, is opened outside the lock. Holders of the old object still
    // get console output after it is closed.
    final LogFile logObj = new LogFile(fileName,logLevel,consoleLevel,
                                               gmtFlag,useDateInFnameFlag);
    synchronized(globalSyncObj)
    {
      if(globalLogObj != null)
        globalLogObj.close();
      globalLogObj = logObj;
    }
    return logObj;
  }

  /**
   * Returns true if the log file is open.
   * @return true if the log file is open; false if it could not be opened,
   * has been closed or no file name was given.
   */
  public synchronized boolean isOpen()
  {
    return fileStm != null;
  }

  /**
   * Closes the log file.  Console output continues.
   */
  public synchronized void close()
  {
    if(fileStm != null)
    {
      fileStm.close();
      fileStm = null;
    }
  }

  /**
   * Sets the maximum age of log files; older files with the date in
   * their names are deleted (when a file is started and now).
   * @param days the maximum age in days, or 0 to keep files forever.
   */
  public synchronized void setMaxLogFileAge(int days)
  {
    maxLogFileAgeDays = days;
    // Old files are deleted right away, not only when the next file is started.
    deleteOldFiles(System.currentTimeMillis());
  }

  /**
   * Sets the number of days after which a new log file is started
   * (used when the date is put into the file name).
   * @param days the number of days (values below 1 are taken as 1).
   */
  public synchronized void setLogFileSwitchIntervalDays(int days)
  {
    logFileSwitchIntervalDays = (days > 0) ? days : 1;
  }

  /**
   * Writes an error message.
   * @param str the message.
   */
  public void error(String str)
  {
    println(ERROR,str);
  }

  /**
   * Writes an error message followed by the stack trace of the given
   * exception.
   * @param str the message.
   * @param ex the exception.
   */
  public void error(String str,Throwable ex)
  {
    final StringWriter wtr = new StringWriter();
    ex.printStackTrace(new PrintWriter(wtr));
    // The trim drops the trailing line break of the stack trace, since 'println()' adds one.
    println(ERROR,str + System.getProperty("line.separator") +
                                                     wtr.toString().trim());
  }

  /**
   * Writes a warning message.
   * @param str the message.
   */
  public void warning(String str)
  {
    println(WARNING,str);
  }

  /**
   * Writes an informational message.
   * @param str the message.
   */
  public void info(String str)
  {
    println(INFO,str);
  }

  /**
   * Writes a debug message.
   * @param str the message.
   */
  public void debug(String str)
  {
    println(DEBUG,str);
  }

  /**
   * Writes a level-2 debug message.
   * @param str the message.
   */
  public void debug2(String str)
  {
    println(DEBUG2,str);
  }

  /**
   * Writes a level-3 debug message.
   * @param str the message.
   */
  public void debug3(String str)
  {
    println(DEBUG3,str);
  }

  /**
   * Writes a message line ("yyyy-MM-dd HH:mm:ss.SSS LEVEL:  message") to
   * the log file and/or the console, as their levels allow.
   * @param level the level of the message.
   * @param str the message.
   */
  private synchronized void println(int level,String str)
  {
    // Without a file name nothing goes to a file, whatever the level.
    final boolean fileFlag = (level >= logLevel && fileName != null);
    final boolean consoleFlag = (level >= consoleLevel);
    // Returns before formatting when neither output would take the message.
    if(!fileFlag && !consoleFlag)
      return;
    final long timeMs = System.currentTimeMillis();
    final String lineStr = lineDateFormatter.format(new Date(timeMs)) +
                                 " " + getLevelString(level) + ":  " + str;
    if(fileFlag)
    {
      // The switch is timed from when the file was started, not from midnight. With an interval of
      // 1, a file started at 15:00 is replaced at 15:00 the next day. 'MS_PER_DAY' is a long, so
      // the product cannot overflow int. If the file was never opened or was closed, no switch is
      // tried.
      if(useDateInFnameFlag && fileStm != null && timeMs - fileStartTimeMs >=
                                     logFileSwitchIntervalDays * MS_PER_DAY)
      {    //switch interval reached; start a new dated file
        final PrintStream oldStm = fileStm;
        // 'openFile()' overwrites 'fileStm', so the old stream is held here and closed only once
        // the new one is open.
        openFile(timeMs);
        if(fileStm != null)
          oldStm.close();
        else     //keep the current file and try again on the next message
          fileStm = oldStm;
      }
      if(fileStm != null)
      {
        // Flushed on each line so the file stays current if the program stops suddenly.
        fileStm.println(lineStr);
        fileStm.flush();
      }
    }
    if(consoleFlag)
      System.err.println(lineStr);
  }

  /**
   * Opens (appends to) the log file and deletes log files that are too old.
   * @param timeMs the current time in milliseconds.
   */
  private void openFile(long timeMs)
  {
    try
    {
      // Append mode: reopening a name that exists, such as the same date after a restart, adds to
      // it.
      fileStm = new PrintStream(new FileOutputStream(
                                        getFileNameForTime(timeMs),true));
      fileStartTimeMs = timeMs;
    }
    catch(IOException ex)
    {
      fileStm = null;
      System.err.println("Unable to open log file:  " + ex);
    }
    // Old files are deleted even when the open failed.
    deleteOldFiles(timeMs);
  }

  /**
   * Returns the log file name for the given time.
   * @param timeMs the time in milliseconds.
   * @return The file name, with "_yyyyMMdd" put before the extension if
   * the date-in-name option is used.
   */
  private String getFileNameForTime(long timeMs)
  {
    if(!useDateInFnameFlag)
      return fileName;
    final String [] parts = splitFileName();
    // For example, "logs/app.log" becomes "logs/app_yyyyMMdd.log", with the formatted date in
    // place of the pattern.
    return parts[0] + parts[1] + "_" +
                        fnameDateFormatter.format(new Date(timeMs)) + parts[2];
  }

  /**
   * Splits the log file name into directory, base name and extension.
   * @return An array with the directory (with separator, or ""), the base
   * name and the extension (with the '.', or "").
   */
  private String [] splitFileName()
  {
    // Both '/' and '\\' are taken as separators. With neither, sepPos is -1, giving an empty
    // directory and the whole name as the base.
    final int sepPos = Math.max(fileName.lastIndexOf('/'),
                                              fileName.lastIndexOf('\\'));
    final String dirStr = fileName.substring(0,sepPos+1);
    String nameStr = fileName.substring(sepPos+1);
    final int dotPos = nameStr.lastIndexOf('.');
    String extStr = "";
    // A dot at position 0 does not start an extension, so ".log" is all base name and becomes
    // ".log_yyyyMMdd".
    if(dotPos > 0)
    {
      extStr = nameStr.substring(dotPos);
      nameStr = nameStr.substring(0,dotPos);
    }
    return new String [] { dirStr, nameStr, extStr };
  }

  /**
   * Deletes the dated log files ("name_yyyyMMdd.ext") older than the
   * maximum log-file age (if one is set).
   * @param timeMs the current time in milliseconds.
   */
  private void deleteOldFiles(long timeMs)
  {
    if(fileName == null || !useDateInFnameFlag || maxLogFileAgeDays <= 0)
      return;
    final String [] parts = splitFileName();
    final File dirObj = new File(parts[0].length() > 0 ? parts[0] : ".");
    // 'list()' gives null if the directory is missing or cannot be read.
    final String [] names = dirObj.list();
    if(names == null)
      return;
    final String prefixStr = parts[1] + "_";
    for(int i=0; i<names.length; ++i)
    {
      final String nameStr = names[i];
      // Exactly 8 characters must lie between the prefix and the extension, so other files that
      // share the prefix are skipped. With no extension, the 'endsWith()' test always passes.
      if(nameStr.startsWith(prefixStr) && nameStr.endsWith(parts[2]) &&
                nameStr.length() == prefixStr.length() + 8 + parts[2].length())
      {
        try
        {
          // The date is read in the same time zone used to write file names.
          final Date dateObj = fnameDateFormatter.parse(
                        nameStr.substring(prefixStr.length(),prefixStr.length()+8));
          // Age is measured from the start of the file's date. With a maximum of 7 days, a file is
          // deleted once more than 7×86,400,000 ms have passed since that midnight.
          if(timeMs - dateObj.getTime() > maxLogFileAgeDays * MS_PER_DAY)
            new File(dirObj,nameStr).delete();
        }
        catch(ParseException ex)
        {  //not a dated log file; leave it
        }
      }
    }
  }
}
