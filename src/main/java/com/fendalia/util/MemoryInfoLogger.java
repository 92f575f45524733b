package com.fendalia.util;

/**
 * Class MemoryInfoLogger runs a thread that writes the program's memory
 * information to a log file at a fixed interval.
 */
public class MemoryInfoLogger extends IstiNotifyThread
{
  /** The log file to write to. */
  protected final LogFile logObj;
  /** The time between log entries, in milliseconds. */
  protected final long intervalMs;

  /**
   * Creates and starts the memory-information logger.
   * @param logObj the log file to write to.
   * @param intervalSecs the time between log entries, in seconds.
   */
  public MemoryInfoLogger(LogFile logObj, int intervalSecs)
  {
    super("MemoryInfoLogger-" + nextThreadNum());
    this.logObj = logObj;
    // Non-positive intervals become one second; multiplying by 1000L keeps large second counts
    // from overflowing int.
    intervalMs = ((intervalSecs > 0) ? intervalSecs : 1) * 1000L;
    setDaemon(true);
    start();
  }

  /**
   * Writes the memory information every interval until terminated.
   */
  public void run()
  {
    while(!isTerminated())
    {
      // The first entry is written at once; logObj is passed in and is never closed by this
      // thread.
      logObj.info(UtilFns.getMemoryInfoStr());
      waitForNotify(intervalMs);
    }
  }
}
