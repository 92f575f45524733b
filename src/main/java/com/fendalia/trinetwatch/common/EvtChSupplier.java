package com.fendalia.trinetwatch.common;

import com.veltania.CORBA.ORB;

import org.omg.CORBA.Any;
import org.omg.CosEventChannelAdmin.EventChannel;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventComm.Disconnected;

/**
 * Push supplier of String messages on a named event channel.
 */
public class EvtChSupplier
{
  /** The ORB object. */
  private final ORB orbObj;
  /** The proxy consumer this supplier pushes to. */
  private final ProxyPushConsumer proxyConsumerObj;

  /**
   * Connects a new supplier to the given event channel.
   * @param orbObj the ORB object to use.
   * @param channelName name of the event channel (initial-reference name).
   * @throws Exception if the channel cannot be reached or connected.
   */
  public EvtChSupplier(ORB orbObj,String channelName) throws Exception
  {
    this.orbObj = orbObj;
    final EventChannel channelObj = EventChannelHelper.narrow(
                               orbObj.resolve_initial_references(channelName));
    proxyConsumerObj = channelObj.for_suppliers().obtain_push_consumer();
    // A nil supplier gives the channel no callback, so this side is not told when it is
    // disconnected. It learns of the disconnect from Disconnected thrown by push.
    proxyConsumerObj.connect_push_supplier(null);
  }

  /**
   * Sends a String message to the event channel.
   * @param msgStr the message.
   * @throws Disconnected if the channel has disconnected this supplier.
   */
  public void push(String msgStr) throws Disconnected
  {
    // A new Any is created for every message.
    final Any any = orbObj.create_any();
    any.insert_string(msgStr);
    proxyConsumerObj.push(any);
  }

  /**
   * Disconnects this supplier from the event channel.
   */
  public void disconnectImpl()
  {
    try
    {
      // After this call, push is expected to throw Disconnected.
      proxyConsumerObj.disconnect_push_consumer();
    }
    catch(Exception ex)
    {      //channel may be gone already
    }
  }
}
