/*
 * Stand-in for a control agent (CTA) of the monitoring system, a separate program that is
 * not in this project: it carries out usage-level change requests for stations.
 */
package agents;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventChannelAdmin.ProxyPushSupplier;
import org.omg.CosEventComm._PushConsumerImplBase;

/**
 * Control agent stand-in.  Each "CTRL_MSG:station:id:level" from CtaMsgEventService is
 * acknowledged on CtaResultEventService with "CTRL_RESULT:station:id:agent:ACK:level:timeout";
 * the new usage level is then reported for the station with
 * "DP_MSG:agent:station:1:UsageLevel=level" on DynAgentEventService, and the request is
 * closed with "CTRL_RESULT:station:id:agent:DONE".
 */
public class ControlAgent extends _PushConsumerImplBase
{
  /** Timeout (seconds) given to the server in the ACK. */
  private static final int ACK_TIMEOUT_SECS = 60;

  private final ORB orb;
  private final String agentName;
  private final ProxyPushConsumer resultConsumer;
  private final ProxyPushConsumer dynConsumer;
  private final ProxyPushSupplier ctrlSupplier;

  /**
   * Creates the agent and connects it to the event channels.
   * @param orb the ORB.
   * @param agentName the agent name.
   * @throws Exception if a channel cannot be connected.
   */
  public ControlAgent(ORB orb, String agentName) throws Exception
  {
    this.orb = orb;
    this.agentName = agentName;
    resultConsumer = AgentChannels.connectSupplier(orb, "CtaResultEventService");
    dynConsumer = AgentChannels.connectSupplier(orb, "DynAgentEventService");
    ctrlSupplier = AgentChannels.connectConsumer(orb, "CtaMsgEventService", this);
  }

  /**
   * Receives the control messages.
   * @param any the message (a string).
   */
  public void push(Any any)
  {
    final String msgStr;
    try
    {
      msgStr = any.extract_string();
    }
    catch(Exception ex)
    {
      return;
    }
    if(!msgStr.startsWith("CTRL_MSG:"))
      return;       //keep-alive or terminate messages
    final String[] fields = msgStr.split(":");
    if(fields.length != 4)
    {
      System.err.println("ControlAgent:  Bad control message:  " + msgStr);
      return;
    }
    // The results are pushed from another thread so that this call returns to the channel
    // at once.
    new Thread("ControlAgentResult")
    {
      public void run()
      {
        final String prefix = "CTRL_RESULT:" + fields[1] + ":" + fields[2] + ":" +
                              agentName + ":";
        try
        {
          AgentChannels.push(orb, resultConsumer,
                             prefix + "ACK:" + fields[3] + ":" + ACK_TIMEOUT_SECS);
          AgentChannels.push(orb, dynConsumer,
                       "DP_MSG:" + agentName + ":" + fields[1] + ":1:UsageLevel=" + fields[3]);
          AgentChannels.push(orb, resultConsumer, prefix + "DONE");
        }
        catch(Exception ex)
        {
          System.err.println("ControlAgent:  Error sending result:  " + ex);
        }
      }
    }.start();
  }

  /**
   * Called by the channel when it disconnects this consumer.
   */
  public void disconnect_push_consumer()
  {
  }

  /**
   * Disconnects from the channels.
   */
  public void terminate()
  {
    try
    {
      ctrlSupplier.disconnect_push_supplier();
      resultConsumer.disconnect_push_consumer();
      dynConsumer.disconnect_push_consumer();
    }
    catch(Exception ex)
    {  //channel may already be gone
    }
    orb.disconnect(this);
  }

  /**
   * Runs the control agent.
   * @param args ORB config file [, agent name].
   */
  public static void main(String[] args)
  {
    if(args.length < 1)
    {
      System.err.println("Usage:  ControlAgent orbConfigFile [agentName]");
      System.exit(1);
    }
    try
    {
      final ORB orb = AgentChannels.createOrb(args[0]);
      new ControlAgent(orb, (args.length > 1) ? args[1] : "cta1");
      AgentChannels.listenForTerminate(orb, args[0], "TERMINATE_CTA", "TERM_CTA_ACK");
      System.out.println("ControlAgent started");
      orb.run();
    }
    catch(Exception ex)
    {
      System.err.println("ControlAgent:  " + ex);
      System.exit(1);
    }
  }
}
