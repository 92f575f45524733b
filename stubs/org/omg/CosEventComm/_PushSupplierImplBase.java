// Stand-in for the old-style (ImplBase) skeleton of CosEventComm::PushSupplier that the
// commercial ORB's IDL compiler generated; written for the glassfish ORB (registered by orb.connect).
package org.omg.CosEventComm;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

/**
 * Skeleton for push suppliers: dispatches "disconnect_push_supplier" requests to the subclass.
 */
public abstract class _PushSupplierImplBase extends ObjectImpl
                                     implements PushSupplier, InvokeHandler
{
  private static final String[] ids = {"IDL:omg.org/CosEventComm/PushSupplier:1.0"};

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
    if(method.equals("disconnect_push_supplier"))
    {
      disconnect_push_supplier();
      return rh.createReply();
    }
    throw new org.omg.CORBA.BAD_OPERATION(method);
  }
}
