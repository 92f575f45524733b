package com.fendalia.util;

/**
 * Class IstiThread is a Thread with a terminate flag and a wait/notify
 * mechanism.  A subclass's run method checks 'isTerminated()' to know when
 * to exit, and may call 'waitForNotify()' to wait until another thread
 * calls 'notifyThread()'.
 */
public class IstiThread extends Thread
{
  /** Counter for generating thread numbers. */
  private static int threadNumCounter = 0;
  /** Sync object for the thread number counter. */
  private static final Object threadNumSyncObj = new Object();
  /** Flag set true when the thread has been terminated. */
  private volatile boolean terminateFlag = false;
  /** Flag set true by 'notifyThread()' and cleared when a wait returns. */
  private boolean threadWaitNotifyFlag = false;
  /** Sync object for the wait/notify mechanism. */
  private final Object threadWaitSyncObj = new Object();

  /**
   * Creates a thread with the given name.
   * @param name the name for the thread.
   */
  public IstiThread(String name)
  {
    super(name);
  }

  /**
   * Returns the next thread number, for use in thread names.
   * @return The next thread number (1, 2, 3, ...).
   */
  public static int nextThreadNum()
  {
    synchronized(threadNumSyncObj)
    {
      // The increment is done under the lock, so the first call gives 1 and no two callers get the
      // same number.
      return ++threadNumCounter;
    }
  }

  /**
   * Terminates this thread:  sets the terminate flag, wakes any wait in
   * 'waitForNotify()' and interrupts any sleep of the thread.  The run
   * method exits the next time it checks 'isTerminated()'.
   */
  public void terminate()
  {
    // The flag is set before the notify so that the woken waiter sees it in its loop condition and
    // stops waiting.
    terminateFlag = true;
    notifyThread();
    // A thread that terminates itself is not interrupted, so its own interrupt status is not left
    // set.
    if(Thread.currentThread() != this)
      interrupt();           //end any sleep of this thread early
  }

  /**
   * Returns the status of the terminate flag.
   * @return true if 'terminate()' has been called; false if not.
   */
  public boolean isTerminated()
  {
    return terminateFlag;
  }

  /**
   * Waits until 'notifyThread()' is called or the thread is terminated.
   * If 'notifyThread()' was already called since the last wait then this
   * method returns at once.  The notify flag is cleared on return.
   */
  public void waitForNotify()
  {
    waitForNotifyFlag(0L);
  }

  /**
   * Waits until 'notifyThread()' is called, the thread is terminated or
   * the given time has passed.  The notify flag is cleared on return.
   * @param waitTimeMs the maximum time to wait in milliseconds, or 0 to
   * wait with no time limit.
   */
  protected void waitForNotifyFlag(long waitTimeMs)
  {
    synchronized(threadWaitSyncObj)
    {
      // The end time is fixed once, so repeated wake-ups do not stretch the total wait. For
      // example, a 1000 ms wait woken early after 400 ms waits at most 600 ms more.
      final long endTime = System.currentTimeMillis() + waitTimeMs;
      long remainingMs = waitTimeMs;
      // The loop re-checks the flags after every wake-up. A notify given before the wait began
      // ends it at once.
      while(!threadWaitNotifyFlag && !terminateFlag)
      {
        try
        {
          if(waitTimeMs > 0)
          {
            if(remainingMs <= 0)
              break;         //wait time has passed
            threadWaitSyncObj.wait(remainingMs);
            remainingMs = endTime - System.currentTimeMillis();
          }
          else
            threadWaitSyncObj.wait();
        }
        catch(InterruptedException ex)
        {      //interrupted (by 'terminate()' or otherwise); stop waiting
          // Catching the exception clears the thread's interrupt status.
          break;
        }
      }
      // The flag is cleared on every return, including a timeout or termination, so one notify
      // ends only one wait.
      threadWaitNotifyFlag = false;
    }
  }

  /**
   * Wakes this thread if it is waiting in 'waitForNotify()'; if it is not
   * waiting then the next call to 'waitForNotify()' returns at once.
   */
  public void notifyThread()
  {
    synchronized(threadWaitSyncObj)
    {
      threadWaitNotifyFlag = true;
      threadWaitSyncObj.notifyAll();
    }
  }

  /**
   * Clears the notify flag, so that a notify that arrived before this call
   * does not end the next wait.
   */
  public void clearThreadWaitNotifyFlag()
  {
    synchronized(threadWaitSyncObj)
    {
      threadWaitNotifyFlag = false;
    }
  }
}
