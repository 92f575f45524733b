package com.fendalia.trinetwatch.server;

import com.fendalia.util.LogFile;
import com.veltania.CORBA.ORB;

import org.omg.CORBA.Any;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CosEventComm.Disconnected;
import org.omg.CosEventComm.PushConsumer;
import org.omg.CosEventComm._PushSupplierImplBase;

/**
 * This class represents a single client connection and is responsible
 * for the communications between the server and the client.
 */
class S2CTA_impl extends _PushSupplierImplBase
{
    private Server    serverObj_;
    private ORB orb_;
    private PushConsumer ctaConsumer_;

    /**
     * Constructor
     * @param servObj - reference to the server allocating this connection
     * @param ctaConsumer - reference to the client's callback consumer
     */
    public S2CTA_impl(final Server servObj, final PushConsumer ctaConsumer)
    {
        serverObj_     = servObj;
        orb_           = servObj.getEvtChORB();
        ctaConsumer_   = ctaConsumer;
        LogFile.getGlobalLogObj().debug("adding Push Consumer to Keep Alive agent");
        // Registration also starts the keep-alive thread if it is not yet running.
        PushConsumerKeepAlive.getInstance().addConsumer(ctaConsumer, orb_);
    } // S2CTA_impl constructor


    /**
     * Disconnects the client's push consumer and releases the reference
     * to it.
     */
    public void disconnect_push_supplier()
    {
        try
        {
            // No null check: a second call throws NullPointerException here, which the catch below
            // only logs.
            ctaConsumer_.disconnect_push_consumer();
        }
        catch (Exception ex)
        {
            LogFile.getGlobalLogObj().error("S2CTA_impl.disconnect_push_supplier:  " + ex);
        }
        ctaConsumer_ = null;
    } // disconnect_push_supplier()

    /**
     * This method is called by a push client in order to send a control
     * message to the agent.
     * @param stationName The name of the station to which the data should
     * be sent.
     * @param msgManId The "manager" ID of the connecting client (i.e. this is
     * equivilent to the process ID).
     * @param newLevel The new usage level to set for the station.
     * @return True if all went well.
     */
    public boolean sendRequest(final String stationName, final String msgManId,
                               final int newLevel)
    {
        LogFile.getGlobalLogObj().debug("S2CTA_impl.sendRequest:  Method Entered.");

        // Message format is "CTRL_MSG:<station>:<manId>:<level>"; for ("ABC", "42", 2) it is
        // "CTRL_MSG:ABC:42:2".
        StringBuffer message = new StringBuffer("");

        message.append("CTRL_MSG:" + stationName + ":" + msgManId);

        // Both bounds are inclusive; an out-of-range level sends nothing and returns false.
        if(newLevel >= serverObj_.getLowestUsageLev() && newLevel <= serverObj_.getHighestUsageLev())
        {
            message.append(":" + Integer.toString(newLevel));
        }
        else
        {
            LogFile.getGlobalLogObj().warning("S2CTA_impl.sendRequest:  The requested usage "+
                                   "level ("+Integer.toString(newLevel)+") is not a valid usage level.");
            return false;
        } // end if() else

        // Send the message to the client
        Any any = orb_.create_any();
        any.insert_string(message.toString());

        try
        {
            // Throws NullPointerException if called after disconnect_push_supplier(), since there
            // is no null check on the consumer.
            ctaConsumer_.push(any);
        }
        catch(Disconnected ex)
        {
            LogFile.getGlobalLogObj().error("S2CA_supplier_impl.getStation:  Disconnected.");
            return false;
        }
        catch(COMM_FAILURE cf)
        {
            LogFile.getGlobalLogObj().error("S2CA_supplier_impl.getStation:  Comm Failure.");
            return false;
        }

        return true;
    } // sendRequest()

} // S2CTA_impl class
