package com.fendalia.trinetwatch.ruleset;

import com.fendalia.trinetwatch.params.ArchiveParameterFlag;
import com.fendalia.util.UtilFns;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Class RuleSet is a named set of criteria tables, one per parameter
 * name, that is used to rate the parameters of a station (a station
 * template of the rule-set file).  When the criteria 'regex' flag is set,
 * the parameter names in the rule set are regular expressions, and a
 * parameter name not found as given is matched against them (in the
 * order they were added).
 */
public class RuleSet implements Serializable
{
  /** Name of the rule set. */
  private final String name;
  /** Parameter names, in the order added. */
  private final Vector paramNamesVec = new Vector();
  /** Table of parameter names to criteria tables. */
  private final Hashtable critTablesTable = new Hashtable();
  /** Table of parameter-name regular expressions (only with regex flag). */
  private final Hashtable patternsTable = new Hashtable();
  /** True if parameter names are matched as regular expressions. */
  private boolean useCriteriaRegExFlag = false;
  /** Set of parameter names with archive-parameter flag 'true'. */
  private HashSet archiveParameterTrueSet = new HashSet();
  /** Set of parameter names with archive-parameter flag 'false'. */
  private HashSet archiveParameterFalseSet = new HashSet();

  /**
   * Creates a rule set.
   * @param name the name of the rule set.
   */
  public RuleSet(String name)
  {
    this.name = name;
  }

  /**
   * Returns the name of the rule set.
   * @return the name of the rule set.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Sets whether parameter names are to be matched against the names in
   * this rule set as regular expressions.
   * @param flag true to use 'regular expression' matching; false if not.
   */
  public synchronized void setUseCriteriaRegExFlag(boolean flag)
  {
    useCriteriaRegExFlag = flag;
  }

  /**
   * Enters the set of parameter names whose archive-parameter flag is 'true'.
   * @param setObj the set of parameter names.
   */
  public synchronized void enterArchiveParameterTrueSet(HashSet<String> setObj)
  {
    // The set is copied, so later changes to the caller's set do not affect this rule set.
    archiveParameterTrueSet = new HashSet(setObj);
  }

  /**
   * Enters the set of parameter names whose archive-parameter flag is 'false'.
   * @param setObj the set of parameter names.
   */
  public synchronized void enterArchiveParameterFalseSet(HashSet<String> setObj)
  {
    archiveParameterFalseSet = new HashSet(setObj);
  }

  /**
   * Adds the criteria for a parameter at a usage level.
   * @param paramName the parameter name.
   * @param uLevel the usage level.
   * @param critObj the criteria.
   * @return true if added; false if a parameter is null or the parameter
   * already has criteria for the usage level (or criteria for values of
   * another class).
   */
  public synchronized boolean add(String paramName,UsageLevelTag uLevel,
                                                            Criteria critObj)
  {
    // A new parameter's table is filled before it is registered. If the criteria is rejected, no
    // empty table is left under the name.
    if(paramName == null)
      return false;
    CriteriaTable tableObj;
    if((tableObj=(CriteriaTable)critTablesTable.get(paramName)) == null)
    {
      tableObj = new CriteriaTable();
      if(!tableObj.add(uLevel,critObj))
        return false;
      // This re-enters the other synchronized add on the same lock, which Java allows.
      return add(paramName,tableObj);
    }
    return tableObj.add(uLevel,critObj);
  }

  /**
   * Adds the criteria table for a parameter.
   * @param paramName the parameter name.
   * @param tableObj the criteria table.
   * @return true if added; false if a parameter is null or the parameter
   * is already in this rule set.
   */
  public synchronized boolean add(String paramName,CriteriaTable tableObj)
  {
    if(paramName == null || tableObj == null ||
                                        critTablesTable.containsKey(paramName))
    {
      return false;
    }
    // The name is also appended to the vector, whose order gives indexOfParam its result and sets
    // the order of regular-expression matching.
    critTablesTable.put(paramName,tableObj);
    paramNamesVec.add(paramName);
    return true;
  }

  /**
   * Returns the name in this rule set that the given parameter name
   * resolves to:  the name itself, or (with the regex flag set) the first
   * name whose regular expression matches it.
   * @param paramName the parameter name.
   * @return the name in this rule set, or null if none.
   */
  private String findParamName(String paramName)
  {
    if(paramName == null)
      return null;
    // An exact name always wins before any regular expression is tried.
    if(critTablesTable.containsKey(paramName))
      return paramName;
    // Without the flag, only exact names resolve. This method is called only from synchronized
    // methods, which guard the pattern cache.
    if(useCriteriaRegExFlag)
    {
      String str;
      Object obj;
      for(int i=0; i<paramNamesVec.size(); ++i)
      {
        str = (String)paramNamesVec.elementAt(i);
        // Each expression is compiled once and cached under its name. An invalid one is cached as
        // Boolean.FALSE, so it is not recompiled on every lookup and never matches.
        if((obj=patternsTable.get(str)) == null)
        {    //compile expression; invalid expression never matches
          try
          {
            obj = Pattern.compile(str);
          }
          catch(PatternSyntaxException ex)
          {
            obj = Boolean.FALSE;
          }
          patternsTable.put(str,obj);
        }
        // 'matches()' requires the whole name to match. For example, "ch.*" matches "chan1" but
        // not "xchan1".
        if(obj instanceof Pattern && ((Pattern)obj).matcher(paramName).matches())
          return str;
      }
    }
    return null;
  }

  /**
   * Returns the criteria table for the given parameter name.
   * @param paramName the parameter name.
   * @return the criteria table, or null if none.
   */
  public synchronized CriteriaTable get(String paramName)
  {
    final String str;
    return ((str=findParamName(paramName)) != null) ?
                               (CriteriaTable)critTablesTable.get(str) : null;
  }

  /**
   * Returns the position of the given parameter in this rule set.
   * @param paramName the parameter name.
   * @return the index of the parameter (in the order added), or -1 if
   * the parameter is not in this rule set.
   */
  public synchronized int indexOfParam(String paramName)
  {
    final String str;
    return ((str=findParamName(paramName)) != null) ?
                                                paramNamesVec.indexOf(str) : -1;
  }

  /**
   * Returns the archive-parameter flag given in the rule-set file for
   * the given parameter name.
   * @param paramName the parameter name.
   * @return 'ArchiveParameterFlag.TRUE' or 'ArchiveParameterFlag.FALSE'
   * if given for the parameter, otherwise 'ArchiveParameterFlag.NORMAL'.
   */
  public synchronized ArchiveParameterFlag getArchiveParameterFlag(
                                                             String paramName)
  {
    String str;
    // Falls back to the given name, so the archive sets can name parameters that have no criteria
    // in this rule set.
    if((str=findParamName(paramName)) == null)
      str = paramName;
    if(archiveParameterTrueSet.contains(str))
      return ArchiveParameterFlag.TRUE;
    if(archiveParameterFalseSet.contains(str))
      return ArchiveParameterFlag.FALSE;
    return ArchiveParameterFlag.NORMAL;
  }

  /**
   * Returns the usage level with the given name (ignoring case) or value
   * that the criteria of this rule set are given for.
   * @param str the usage-level name or value.
   * @return the usage level, or null if not found.
   */
  public synchronized UsageLevelTag findUsageLevel(String str)
  {
    UsageLevelTag uLevel;
    for(int i=0; i<paramNamesVec.size(); ++i)
    {
      // Tables are searched in the order added, and the first level found wins. str is trimmed
      // inside, so it must be non-null once any table has usage levels.
      if((uLevel=((CriteriaTable)critTablesTable.get(
                        paramNamesVec.elementAt(i))).findUsageLevel(str)) != null)
      {
        return uLevel;
      }
    }
    return null;
  }

  /**
   * Returns the status level for the given parameter value.
   * @param paramName the parameter name.
   * @param uLevel the usage level.
   * @param value the parameter value.
   * @return the status level, or null if none could be determined.
   * @throws ClassCastException if the value's class differs from the class
   * of the parameter's criteria values.
   */
  public synchronized StatusLevelTag toStatus(String paramName,
                                         UsageLevelTag uLevel,Object value)
  {
    final CriteriaTable tableObj;
    // Returns null for an unknown parameter. A ClassCastException from the criteria passes through
    // to the caller.
    return ((tableObj=get(paramName)) != null) ?
                                    tableObj.useValToStatus(uLevel,value) : null;
  }

  /**
   * Returns a string listing the criteria of each parameter.
   * @return a string listing the criteria of each parameter.
   */
  public synchronized String toString()
  {
    final StringBuffer buff = new StringBuffer();
    buff.append("[").append(name).append("]").append(UtilFns.newline);
    String str;
    for(int i=0; i<paramNamesVec.size(); ++i)
    {
      str = (String)paramNamesVec.elementAt(i);
      buff.append(" \"").append(str).append("\":").append(UtilFns.newline);
      buff.append(critTablesTable.get(str));
    }
    return buff.toString();
  }
}
