/*
 * Stand-in for the event-channel plumbing of the monitoring system's agent programs
 * (collection agents and control agents), which are separate programs not in this
 * project.  Used by CollectionAgent and ControlAgent.
 */
package agents;

import com.fendalia.trinetwatch.common.TerminateMsgListener;

import java.util.Properties;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CosEventChannelAdmin.EventChannel;
import org.omg.CosEventChannelAdmin.EventChannelHelper;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventChannelAdmin.ProxyPushSupplier;
import org.omg.CosEventComm.PushConsumer;

/**
 * Connects agents to the server's event channels (found by their initial-reference names
 * through the ORB configuration file, as the server finds them) and pushes string messages.
 */
public class AgentChannels
{
  /**
   * Creates the ORB for an agent, configured like the server's ORB so that
   * 'resolve_initial_references' finds the event channels named in the ORB
   * configuration file.
   * @param orbConfigFile the ORB configuration file (e.g. conf/orb.config).
   * @return the ORB.
   */
  public static ORB createOrb(String orbConfigFile)
  {
    final Properties props = new Properties();
    props.setProperty("org.omg.CORBA.ORBClass", "com.veltania.CORBA.ORB");
    props.setProperty("org.omg.CORBA.ORBSingletonClass",
        "com.veltania.CORBA.ORBSingleton");
    props.setProperty("ooc.config", orbConfigFile);
    return ORB.init(new String[0], props);
  }

  /**
   * Resolves the event channel with the given initial-reference name.
   * @param orb the ORB.
   * @param channelName the initial-reference name of the channel.
   * @return the event channel.
   * @throws Exception if the channel cannot be resolved.
   */
  public static EventChannel getChannel(ORB orb, String channelName) throws Exception
  {
    final EventChannel channel =
        EventChannelHelper.narrow(orb.resolve_initial_references(channelName));
    if(channel == null)
      throw new Exception("Event channel \"" + channelName + "\" not found");
    return channel;
  }

  /**
   * Connects as a push supplier to the given channel.
   * @param orb the ORB.
   * @param channelName the initial-reference name of the channel.
   * @return the proxy consumer that messages are pushed to.
   * @throws Exception if the connection fails.
   */
  public static ProxyPushConsumer connectSupplier(ORB orb, String channelName)
      throws Exception
  {
    final ProxyPushConsumer consumer =
        getChannel(orb, channelName).for_suppliers().obtain_push_consumer();
    consumer.connect_push_supplier(null);
    return consumer;
  }

  /**
   * Connects the given consumer object to the given channel.
   * @param orb the ORB.
   * @param channelName the initial-reference name of the channel.
   * @param consumer the consumer object that receives the channel's messages.
   * @return the proxy supplier the consumer is connected to.
   * @throws Exception if the connection fails.
   */
  public static ProxyPushSupplier connectConsumer(ORB orb, String channelName,
      PushConsumer consumer) throws Exception
  {
    final ProxyPushSupplier supplier =
        getChannel(orb, channelName).for_consumers().obtain_push_supplier();
    orb.connect(consumer);
    supplier.connect_push_consumer(consumer);
    return supplier;
  }

  /**
   * Pushes a string message to a channel.
   * @param orb the ORB.
   * @param consumer the proxy consumer of the channel.
   * @param msgStr the message.
   * @throws Exception if the push fails.
   */
  public static void push(ORB orb, ProxyPushConsumer consumer, String msgStr)
      throws Exception
  {
    final Any any = orb.create_any();
    any.insert_string(msgStr);
    synchronized(consumer)
    {  //one message at a time per channel
      consumer.push(any);
    }
  }

  /**
   * Listens on the terminate channel (the first channel in the ORB
   * configuration file) as the other programs of the system do; on
   * "TERMINATE_ALL" or the given message (with the configured site ID) the
   * given acknowledge message is sent and the program exits.
   * @param orb the ORB.
   * @param orbConfigFile the ORB configuration file.
   * @param termMsgStr the terminate message for this kind of agent.
   * @param ackMsgStr the acknowledge message.
   */
  public static void listenForTerminate(ORB orb, String orbConfigFile,
      String termMsgStr, final String ackMsgStr)
  {
    final TerminateMsgListener listenerObj =
        new TerminateMsgListener("TERMINATE_ALL", termMsgStr, orbConfigFile)
    {
      public void terminateMsgReceived(String msgStr)
      {
        sendEvtChMessage(ackMsgStr);
        System.exit(0);
      }
    };
    if(listenerObj.getErrorFlag() ||
                !listenerObj.connectToEventChannel((com.veltania.CORBA.ORB)orb))
    {
      System.err.println("Unable to listen for terminate messages:  " +
                         listenerObj.getErrorMessage());
    }
  }

  /**
   * Splits a list of "name=value" pairs at the semicolons that are not inside
   * double quotes.
   * @param str the list string.
   * @return the array of pairs (empty items dropped).
   */
  public static String[] splitPairs(String str)
  {
    final java.util.List<String> list = new java.util.ArrayList<String>();
    boolean quoteFlag = false;
    int start = 0;
    for(int i = 0; i <= str.length(); ++i)
    {
      if(i == str.length() || (str.charAt(i) == ';' && !quoteFlag))
      {
        final String item = str.substring(start, i).trim();
        if(item.length() > 0)
          list.add(item);
        start = i + 1;
      }
      else if(str.charAt(i) == '"')
        quoteFlag = !quoteFlag;
    }
    return list.toArray(new String[list.size()]);
  }
}
