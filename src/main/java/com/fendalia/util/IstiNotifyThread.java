package com.fendalia.util;

/**
 * Class IstiNotifyThread is an IstiThread whose run method waits with a
 * time limit:  'waitForNotify(ms)' returns when the time has passed, when
 * 'notifyThread()' is called or when the thread is terminated.
 */
public class IstiNotifyThread extends IstiThread
{
  /**
   * Creates a thread with the given name.
   * @param name the name for the thread.
   */
  public IstiNotifyThread(String name)
  {
    super(name);
  }

  /**
   * Waits until the given time has passed, 'notifyThread()' is called or
   * the thread is terminated.
   * @param waitTimeMs the maximum time to wait in milliseconds.
   */
  public void waitForNotify(long waitTimeMs)
  {
    // A zero or negative time returns at once and leaves the notify flag as it was. Passing 0 on
    // would instead mean a wait with no time limit.
    if(waitTimeMs > 0)
      waitForNotifyFlag(waitTimeMs);
  }
}
