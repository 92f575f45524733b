// Stand-in for the old-style (ImplBase) skeleton of CosEventComm::PushConsumer that the
// commercial ORB's IDL compiler generated; written for the glassfish ORB (registered by orb.connect).
package org.omg.CosEventComm;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

/**
 * Skeleton for push consumers: dispatches "push" and "disconnect_push_consumer" requests
 * to the subclass.
 */
public abstract class _PushConsumerImplBase extends ObjectImpl
                                     implements PushConsumer, InvokeHandler
{
  private static final String[] ids = {"IDL:omg.org/CosEventComm/PushConsumer:1.0"};

  /**
   * Returns the repository IDs of this object.
   * @return the repository IDs.
   */
  public String[] _ids()
  {
    return ids.clone();
  }

  /**
   * Dispatches a request to the implementation.
   * @param method operation name.
   * @param in request arguments.
   * @param rh handler for the reply.
   * @return the reply stream.
   */
  public OutputStream _invoke(String method,InputStream in,ResponseHandler rh)
  {
    if(method.equals("push"))
    {
      final org.omg.CORBA.Any data = in.read_any();
      try
      {
        push(data);
      }
      catch(Disconnected ex)
      {
        final OutputStream out = rh.createExceptionReply();
        DisconnectedHelper.write(out,ex);
        return out;
      }
      return rh.createReply();
    }
    if(method.equals("disconnect_push_consumer"))
    {
      disconnect_push_consumer();
      return rh.createReply();
    }
    throw new org.omg.CORBA.BAD_OPERATION(method);
  }
}
