package com.fendalia.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;

/**
 * Class ThreadLogger runs a thread that writes the list of the program's
 * threads (name, state, priority, daemon flag) to a log file at a fixed
 * interval.
 */
public class ThreadLogger extends IstiNotifyThread
{
  /** The log file to write to. */
  protected final LogFile logObj;
  /** The time between log entries, in milliseconds. */
  protected final long intervalMs;

  /**
   * Creates and starts the thread logger.
   * @param fileName the name of the log file.
   * @param intervalMs the time between log entries, in milliseconds.
   */
  public ThreadLogger(String fileName, int intervalMs)
  {
    this(fileName, intervalMs, 0);
  }

  /**
   * Creates and starts the thread logger.
   * @param fileName the name of the log file.
   * @param intervalMs the time between log entries, in milliseconds.
   * @param maxLogFileAgeDays the maximum age of log files in days, or 0
   * for the log file's default.
   */
  public ThreadLogger(String fileName, int intervalMs, int maxLogFileAgeDays)
  {
    super("ThreadLogger-" + nextThreadNum());
    // This logger owns the log file and closes it when the thread ends.
    logObj = new LogFile(fileName, LogFile.ALL_MSGS, LogFile.NO_MSGS, false, true);
    // 0 or less keeps the log file's own age limit.
    if(maxLogFileAgeDays > 0)
      logObj.setMaxLogFileAge(maxLogFileAgeDays);
    // Non-positive intervals become one second.
    this.intervalMs = (intervalMs > 0) ? intervalMs : 1000L;
    setDaemon(true);
    start();
  }

  /**
   * Writes the thread list every interval until terminated, then closes
   * the log file.
   */
  public void run()
  {
    while(!isTerminated())
    {
      // A snapshot of live threads; some may end before their state is read below.
      final Set threadSet = Thread.getAllStackTraces().keySet();
      final Thread [] threadsArr =
                   (Thread [])threadSet.toArray(new Thread[threadSet.size()]);
      // Sorted by name so that successive entries line up for comparison.
      Arrays.sort(threadsArr, new Comparator()
          {
            public int compare(Object obj1, Object obj2)
            {
              return ((Thread)obj1).getName().compareTo(((Thread)obj2).getName());
            }
          });
      // The count comes from the same snapshot, so it matches the lines listed below it.
      final StringBuffer buff = new StringBuffer("Thread count:  " +
                                                            threadsArr.length);
      for(int i=0; i<threadsArr.length; ++i)
      {
        buff.append(UtilFns.newline + "  \"" + threadsArr[i].getName() +
                    "\" state=" + threadsArr[i].getState() + ", priority=" +
                    threadsArr[i].getPriority() +
                    (threadsArr[i].isDaemon() ? ", daemon" : ""));
      }
      logObj.info(buff.toString());
      waitForNotify(intervalMs);
    }
    logObj.close();
  }
}
