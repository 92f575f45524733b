package com.fendalia.trinetwatch.server;

import com.fendalia.util.LogFile;
import com.fendalia.util.UtilFns;
import com.veltania.CORBA.ORB;

import org.omg.CORBA.Any;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;
import org.omg.CosEventComm._PushSupplierImplBase;

/**
 * Supplier side of one agent connection; it registers its consumer with the keep-alive thread on
 * construction.
 */
class S2CA_impl extends _PushSupplierImplBase
{

  private Server        serverObj_;
  private ORB                    orb_;
  private PushConsumer caConsumer_;

  /**
   * Constructor
   *
   * @param serverObj - reference to the server object
   * @param caConsumer - reference to the agent's consumer
   */
  public S2CA_impl(final Server serverObj, final PushConsumer caConsumer)
  {
    serverObj_ = serverObj;
    orb_ = serverObj.getEvtChORB();
    caConsumer_ = caConsumer;
    LogFile.getGlobalLogObj().debug("adding Push Consumer to Keep Alive agent");
    // Registration starts the keep-alive thread if it is not yet running.
    PushConsumerKeepAlive.getInstance().addConsumer(caConsumer, orb_);
  } // S2CA_impl constructor


  /**
   * signals that there are no more events to be delivered
   * and connection should be released
   */
  public void disconnect_push_supplier()
  {
    // Safe to call twice; the second call finds the consumer cleared and does nothing.
    if (caConsumer_ != null)
    {
      try
      {
        caConsumer_.disconnect_push_consumer();
      }
      catch (Exception ex)
      {
        LogFile.getGlobalLogObj().error(
                                  "S2CA_supplier_impl.disconnect_push_supplier:  " + ex);
      }

      // Cleared even if the remote disconnect failed, so later getStation()/getAll() calls return
      // false.
      caConsumer_ = null;
    }
  }

  /**
   * sends individual station info to remote agent when requested
   *
   * @param stationName The requested station name
   * @return true=if the request was sent successfully,
   *      false=otherwise
   */
  public boolean getStation(final String stationName)
  {
    LogFile.getGlobalLogObj().debug("S2CA_impl.getStation for ************* "
                                                                + stationName);
    // False once disconnect_push_supplier() has run.
    if (caConsumer_ == null)
    {
      return false;
    }

    Any any = orb_.create_any();
    // Request format is "SP_GET_STATION:<name>"; for "ABC" the string is "SP_GET_STATION:ABC".
    any.insert_string("SP_GET_STATION:" + stationName);

    try
    {
      caConsumer_.push(any);
    }
    catch (Disconnected ex)
    {
      LogFile.getGlobalLogObj().error("S2CA_supplier_impl.getStation:  Disconnected.");
      return false;
    }
    catch (COMM_FAILURE cf)
    {
      LogFile.getGlobalLogObj().error("S2CA_supplier_impl.getStation:  Comm Failure.");
      return false;
    }
    catch(OBJECT_NOT_EXIST one)
    {
      LogFile.getGlobalLogObj().error("S2CA_supplier_impl.getStation:  "+
          "CORBA Object Not Exist Failure.");
      LogFile.getGlobalLogObj().error(UtilFns.getStackTraceString(one));
      LogFile.getGlobalLogObj().error(
                           "continuing anyway, info not available at this time.");
      // Unlike the keep-alive ping, a missing object is reported to the caller as failure.
      return false;
    }
    
    LogFile.getGlobalLogObj().debug("S2CA_supplier_impl.getStation:  Success.");
    return true;
  } // getStation()

  /**
   * sends all stations info to remote agent when requested
   *
   * @return true=if the request was sent successfully,
   *      false=otherwise
   */
  public boolean getAll()
  {
    // False once disconnect_push_supplier() has run.
    if (caConsumer_ == null)
    {
      return false;
    }

    Any any = orb_.create_any();
    any.insert_string("SP_GET_ALL");

    try
    {
      // Disconnected, COMM_FAILURE and OBJECT_NOT_EXIST are reported to the caller as failure.
      caConsumer_.push(any);
    }
    catch (Disconnected ex)
    {
      LogFile.getGlobalLogObj().error("S2CA_supplier_impl.getStation:  Disconnected.");
      return false;
    }
    catch (COMM_FAILURE cf)
    {
      LogFile.getGlobalLogObj().error("S2CA_supplier_impl.getStation:  Comm Failure.");
      return false;
    }
    catch(OBJECT_NOT_EXIST one)
    {
      LogFile.getGlobalLogObj().error("S2CA_supplier_impl.getAll:  "+
          "CORBA Object Not Exist Failure.");
      return false;
    }

    return true;
  }

} // S2CA_impl class
