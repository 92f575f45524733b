/*
 * Stand-in for a collection agent (CA) of the monitoring system, a separate program that
 * is not in this project: it reports station parameters to the data server over the event
 * channels.  Here the values come from a plain text file, which is re-read on every cycle.
 */
package agents;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.omg.CORBA.Any;
import org.omg.CORBA.ORB;
import org.omg.CosEventChannelAdmin.ProxyPushConsumer;
import org.omg.CosEventChannelAdmin.ProxyPushSupplier;
import org.omg.CosEventComm._PushConsumerImplBase;

/**
 * Collection agent stand-in.  Station file, one station per line ('#' starts a comment):
 * <pre>
 *   STATION name=value;name=value...          dynamic parameters (sent in DP_MSG)
 *   STATION static name=value;name=value...   static parameters (sent in SP_MSG)
 * </pre>
 * Values are written as the server expects them (numbers, quoted text, "?" for unknown).
 * Every cycle the file is read again and "ID_MSG:agent:..." plus one
 * "DP_MSG:agent:station:n:pairs" per station are pushed on DynAgentEventService.
 * "SP_GET_ALL" and "SP_GET_STATION:station" from CaRequestEventService are answered with
 * "SP_MSG:agent:station:n:pairs" on StatAgentEventService.
 */
public class CollectionAgent extends _PushConsumerImplBase implements Runnable
{
  private final ORB orb;
  private final String agentName;
  private final String stationsFileName;
  private final long cycleMs;
  private final ProxyPushConsumer dynConsumer;
  private final ProxyPushConsumer statConsumer;
  private final ProxyPushSupplier requestSupplier;
  private volatile boolean terminateFlag = false;

  /**
   * Creates the agent and connects it to the event channels.
   * @param orb the ORB.
   * @param agentName the agent name.
   * @param stationsFileName the station file.
   * @param cycleMs the time between pushes of the file's values, in ms.
   * @throws Exception if a channel cannot be connected.
   */
  public CollectionAgent(ORB orb, String agentName, String stationsFileName, long cycleMs)
      throws Exception
  {
    this.orb = orb;
    this.agentName = agentName;
    this.stationsFileName = stationsFileName;
    this.cycleMs = cycleMs;
    dynConsumer = AgentChannels.connectSupplier(orb, "DynAgentEventService");
    statConsumer = AgentChannels.connectSupplier(orb, "StatAgentEventService");
    requestSupplier = AgentChannels.connectConsumer(orb, "CaRequestEventService", this);
  }

  /**
   * Reads the station file.
   * @param staticFlag true for the static parameters, false for the dynamic ones.
   * @return table of station name to its list of "name=value" pairs, in file order.
   * @throws IOException if the file cannot be read.
   */
  public Map<String,String> readStations(boolean staticFlag) throws IOException
  {
    final Map<String,String> table = new LinkedHashMap<String,String>();
    final BufferedReader rdr = new BufferedReader(new FileReader(stationsFileName));
    try
    {
      String line;
      while((line = rdr.readLine()) != null)
      {
        line = line.trim();
        if(line.length() <= 0 || line.startsWith("#"))
          continue;
        final String[] parts = line.split("\\s+", 2);
        String pairs = (parts.length > 1) ? parts[1] : "";
        final boolean lineStaticFlag = pairs.startsWith("static ") || pairs.equals("static");
        if(lineStaticFlag)
          pairs = pairs.substring("static".length()).trim();
        if(lineStaticFlag == staticFlag)
        {  //add pairs to any given for the station on earlier lines
          final String prev = table.get(parts[0]);
          table.put(parts[0], (prev != null && prev.length() > 0) ?
                                      (prev + ";" + pairs) : pairs);
        }
        else if(!table.containsKey(parts[0]))
          table.put(parts[0], "");
      }
    }
    finally
    {
      rdr.close();
    }
    return table;
  }

  /**
   * Builds a "<type>:agent:station:n:pairs" message.
   * @param type "DP_MSG" or "SP_MSG".
   * @param station the station name.
   * @param pairs the "name=value" pairs separated by ';'.
   * @return the message.
   */
  private String buildMessage(String type, String station, String pairs)
  {
    final String[] pairsArr = AgentChannels.splitPairs(pairs);
    final StringBuilder buff = new StringBuilder(type + ":" + agentName + ":" + station + ":" +
                                                 pairsArr.length + ":");
    for(int i = 0; i < pairsArr.length; ++i)
    {
      if(i > 0)
        buff.append(';');
      buff.append(pairsArr[i]);
    }
    return buff.toString();
  }

  /**
   * Pushes the ID message and the dynamic parameters of every station in the file.
   * @throws Exception if the file cannot be read or a push fails.
   */
  public void pushDynamicParams() throws Exception
  {
    AgentChannels.push(orb, dynConsumer, "ID_MSG:" + agentName + ":host=localhost;type=sim");
    for(Map.Entry<String,String> entry : readStations(false).entrySet())
    {
      if(entry.getValue().length() > 0)
      {
        AgentChannels.push(orb, dynConsumer,
                           buildMessage("DP_MSG", entry.getKey(), entry.getValue()));
      }
    }
  }

  /**
   * Pushes the static parameters of the given station (or of all stations).
   * @param station the station name, or null for all stations in the file.
   * @throws Exception if the file cannot be read or a push fails.
   */
  public void pushStaticParams(String station) throws Exception
  {
    for(Map.Entry<String,String> entry : readStations(true).entrySet())
    {
      if(station == null || station.equals(entry.getKey()))
      {
        AgentChannels.push(orb, statConsumer,
                           buildMessage("SP_MSG", entry.getKey(), entry.getValue()));
      }
    }
  }

  /**
   * Receives the requests for static parameters.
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
    final String station;
    if(msgStr.equals("SP_GET_ALL"))
      station = null;
    else if(msgStr.startsWith("SP_GET_STATION:"))
      station = msgStr.substring("SP_GET_STATION:".length());
    else
      return;
    // The answer is pushed from another thread so that this call returns to the channel
    // at once.
    new Thread("CollectionAgentSP")
    {
      public void run()
      {
        try
        {
          pushStaticParams(station);
        }
        catch(Exception ex)
        {
          System.err.println("CollectionAgent:  Error sending static parameters:  " + ex);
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
   * Pushes the file's values once per cycle until terminated.
   */
  public void run()
  {
    while(!terminateFlag)
    {
      try
      {
        pushDynamicParams();
      }
      catch(Exception ex)
      {
        System.err.println("CollectionAgent:  Error sending dynamic parameters:  " + ex);
      }
      try
      {
        Thread.sleep(cycleMs);
      }
      catch(InterruptedException ex)
      {
        break;
      }
    }
  }

  /**
   * Stops the cycle and disconnects from the channels.
   */
  public void terminate()
  {
    terminateFlag = true;
    try
    {
      requestSupplier.disconnect_push_supplier();
      dynConsumer.disconnect_push_consumer();
      statConsumer.disconnect_push_consumer();
    }
    catch(Exception ex)
    {  //channel may already be gone
    }
    orb.disconnect(this);
  }

  /**
   * Runs the collection agent.
   * @param args ORB config file, station file [, agent name [, cycle seconds]].
   */
  public static void main(String[] args)
  {
    if(args.length < 2)
    {
      System.err.println("Usage:  CollectionAgent orbConfigFile stationsFile " +
                         "[agentName [cycleSecs]]");
      System.exit(1);
    }
    try
    {
      final ORB orb = AgentChannels.createOrb(args[0]);
      final CollectionAgent agent = new CollectionAgent(orb,
          (args.length > 2) ? args[2] : "ca1", args[1],
          (long)(((args.length > 3) ? Double.parseDouble(args[3]) : 5.0) * 1000));
      AgentChannels.listenForTerminate(orb, args[0], "TERMINATE_CA", "TERM_CA_ACK");
      System.out.println("CollectionAgent \"" + agent.agentName + "\" started");
      agent.run();
    }
    catch(Exception ex)
    {
      System.err.println("CollectionAgent:  " + ex);
      System.exit(1);
    }
  }
}
