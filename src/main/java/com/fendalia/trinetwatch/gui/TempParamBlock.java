package com.fendalia.trinetwatch.gui;

import com.fendalia.trinetwatch.common.GUIServicesDefines;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;

/**
 * Class TempParamBlock holds the name, value and status level of a
 * parameter as received from the server, before it is entered into a
 * station's parameter table.  The server sends the names of agent-supplied
 * parameters as "[agentName]: paramName"; the agent name and the bare
 * parameter name are separated out here.
 */
public class TempParamBlock
{
  /** The full name of the parameter (as received). */
  public final String name;
  /** The name of the parameter without any "[agent]: " part. */
  public final String bareName;
  /** The name of the agent that sent the parameter, or null if none. */
  private final String agentName;
  /** The value for the parameter. */
  public final String value;
  /** The status level for the parameter, or null if none. */
  public final StatusLevelTag sLevel;

  /**
   * Creates a block for the given parameter.
   * @param name the full name of the parameter.
   * @param value the value for the parameter.
   * @param sLevel the status level for the parameter, or null if none.
   */
  public TempParamBlock(String name,String value,StatusLevelTag sLevel)
  {
    this.name = name;
    this.value = value;
    this.sLevel = sLevel;
    final int pos;
    // The agent part is split off only when the name starts with the prefix and the suffix occurs.
    // The first occurrence of the suffix ends the agent name. If the prefix is "[" and the suffix
    // "]: ", then "[ag]: p" gives agent "ag" and bare name "p". Otherwise the full name is also
    // the bare name.
    if(name != null && name.startsWith(GUIServicesDefines.AGENT_PREFIX_STR) &&
                 (pos=name.indexOf(GUIServicesDefines.AGENT_SUFFIX_STR)) > 0)
    {    //name contains agent part; separate it
      agentName = name.substring(
                          GUIServicesDefines.AGENT_PREFIX_STR.length(),pos);
      bareName = name.substring(
                             pos+GUIServicesDefines.AGENT_SUFFIX_STR.length());
    }
    else
    {    //no agent part
      agentName = null;
      bareName = name;
    }
  }

  /**
   * Creates a block for the given parameter, with no status level.
   * @param name the full name of the parameter.
   * @param value the value for the parameter.
   */
  public TempParamBlock(String name,String value)
  {
    this(name,value,null);
  }

  /**
   * Creates the parameter-information block for this parameter.
   * @param serverVersionStr the server version string.
   * @param sBlock the parent station information block.
   * @param historyButtonFlag true if a history information button
   * should be displayed; false if not.
   * @return A new ParamInfoBlock object.
   */
  public ParamInfoBlock createPBlock(String serverVersionStr,
                           StationInfoBlock sBlock,boolean historyButtonFlag)
  {
    // Both the full name and the split names are passed on, so the parameter block can show either
    // form.
    return new ParamInfoBlock(serverVersionStr,sBlock,name,value,bareName,
                                        agentName,sLevel,historyButtonFlag);
  }
}
