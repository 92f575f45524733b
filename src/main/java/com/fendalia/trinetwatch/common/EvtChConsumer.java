package com.fendalia.trinetwatch.common;

import com.veltania.CORBA.ORB;

import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CosEventChannelAdmin.EventChannel;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPushSupplier;
import org.omg.CosEventComm._PushConsumerImplBase;

/**
 * Push consumer of String messages on a named event channel.  A subclass
 * receives each message in <CODE>push(String)</CODE>, called in order from
 * this consumer's own thread, so that the channel is not held up while a
 * message is processed (which may send messages to the channel).
 */
public abstract class EvtChConsumer extends _PushConsumerImplBase
{
  /** The ORB object. */
  private final ORB orbObj;
  /** The proxy supplier this consumer is connected to. */
  private final ProxyPushSupplier proxySupplierObj;
  /** Messages received and not yet processed. */
  private final Vector msgsVec = new Vector();
  /** Flag set true when this consumer is disconnected. */
  private boolean disconnectedFlag = false;

  /**
   * Connects a new consumer to the given event channel.
   * @param orbObj the ORB object to use.
   * @param channelName name of the event channel (initial-reference name).
   * @throws Exception if the channel cannot be reached or connected.
   */
  public EvtChConsumer(ORB orbObj,String channelName) throws Exception
  {
    this.orbObj = orbObj;
    final EventChannel channelObj = EventChannelHelper.narrow(
                               orbObj.resolve_initial_references(channelName));
    proxySupplierObj = channelObj.for_consumers().obtain_push_supplier();
    final Thread thread = new Thread("EvtChConsumer-" + channelName)
      {
        public void run()
        {
          String msgStr;
          // The loop ends when nextMessage returns null, which happens on disconnect or on
          // interrupt.
          while((msgStr=nextMessage()) != null)
            push(msgStr);
        }
      };
    // Daemon, so a consumer thread that is still waiting does not keep the JVM alive.
    thread.setDaemon(true);
    thread.start();
    orbObj.connect(this);
    proxySupplierObj.connect_push_consumer(this);
  }

  /**
   * Called with each String message received from the event channel.
   * @param msgStr the message.
   */
  public abstract void push(String msgStr);

  /**
   * Receives an event from the event channel and queues its String.
   * @param data the event.
   */
  public void push(Any data)
  {
    synchronized(msgsVec)
    {
      msgsVec.add(data.extract_string());
      // notify is enough because the consumer thread is the only one that waits on msgsVec.
      msgsVec.notify();
    }
  }

  /**
   * Waits for the next message received.
   * @return the message, or null if this consumer is disconnected.
   */
  private String nextMessage()
  {
    synchronized(msgsVec)
    {
      while(msgsVec.isEmpty() && !disconnectedFlag)
      {
        try { msgsVec.wait(); } catch(InterruptedException ex) { return null; }
      }
      // After a disconnect, messages still queued are dropped rather than delivered.
      return disconnectedFlag ? null : (String)msgsVec.remove(0);
    }
  }

  /**
   * Called by the event channel when it ends the connection.
   */
  public void disconnect_push_consumer()
  {
    synchronized(msgsVec)
    {
      // The second call returns here, so the ORB disconnect runs only once when both
      // disconnectImpl and the channel end the connection.
      if(disconnectedFlag)
        return;
      disconnectedFlag = true;
      msgsVec.notify();
    }
    orbObj.disconnect(this);
  }

  /**
   * Disconnects this consumer from the event channel.
   */
  public void disconnectImpl()
  {
    try
    {
      proxySupplierObj.disconnect_push_supplier();
    }
    catch(Exception ex)
    {      //channel may be gone already
    }
    disconnect_push_consumer();
  }
}
