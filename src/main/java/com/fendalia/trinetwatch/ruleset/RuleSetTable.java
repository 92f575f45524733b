package com.fendalia.trinetwatch.ruleset;

import com.fendalia.util.FifoHashtable;
import com.fendalia.util.UtilFns;

import java.util.Enumeration;

/**
 * Class RuleSetTable holds the rule sets (station templates) of the
 * rule-set file, by name.
 */
public class RuleSetTable
{
  /** Table of rule-set names to rule sets (in the order added). */
  private final FifoHashtable ruleSetsTable = new FifoHashtable();

  /**
   * Adds a rule set.
   * @param name the name of the rule set.
   * @param ruleSetObj the rule set.
   * @return true if added; false if a parameter is null or a rule set
   * with the name is already in the table.
   */
  public boolean add(String name,RuleSet ruleSetObj)
  {
    synchronized(ruleSetsTable)
    {
      // The containment check and the put share one lock, so two threads adding the same name
      // cannot both succeed. On a duplicate, the rule set already stored is kept.
      if(name == null || ruleSetObj == null || ruleSetsTable.containsKey(name))
        return false;
      ruleSetsTable.put(name,ruleSetObj);
      return true;
    }
  }

  /**
   * Determines if a rule set with the given name is in the table.
   * @param name the name of the rule set.
   * @return true if found; false if not.
   */
  public boolean containsKey(String name)
  {
    // A null name is reported as not found and is never passed to the table.
    return name != null && ruleSetsTable.containsKey(name);
  }

  /**
   * Returns the rule set with the given name.
   * @param name the name of the rule set.
   * @return the rule set, or null if not found.
   */
  public RuleSet get(String name)
  {
    return (name != null) ? (RuleSet)ruleSetsTable.get(name) : null;
  }

  /**
   * Returns an enumeration of the rule sets in the table.
   * @return an enumeration of RuleSet objects.
   */
  public Enumeration elements()
  {
    // This enumeration is not taken under the lock. Callers iterating while another thread may add
    // or replace rule sets should hold getThreadSyncObj().
    return ruleSetsTable.elements();
  }

  /**
   * Returns the object to synchronize on for thread-safe operations.
   * @return the object to synchronize on.
   */
  public Object getThreadSyncObj()
  {
    return ruleSetsTable;
  }

  /**
   * Replaces the contents of this table with those of the given table.
   * @param tableObj the table whose rule sets are to be used.
   */
  public void replaceTableData(RuleSetTable tableObj)
  {
    // Clearing and refilling happen under this table's lock, so holders of getThreadSyncObj()
    // never see it half filled. The source table is not locked.
    synchronized(ruleSetsTable)
    {
      ruleSetsTable.clear();
      // Copying in key order keeps the source's order of addition.
      for(Enumeration e=tableObj.ruleSetsTable.keys(); e.hasMoreElements();)
      {
        final Object key = e.nextElement();
        ruleSetsTable.put(key,tableObj.ruleSetsTable.get(key));
      }
    }
  }

  /**
   * Returns a string listing the rule sets in the table.
   * @return a string listing the rule sets in the table.
   */
  public String toString()
  {
    // Each rule set is followed by a newline. An empty table gives an empty string.
    final StringBuffer buff = new StringBuffer();
    for(Enumeration e=ruleSetsTable.elements(); e.hasMoreElements();)
      buff.append(e.nextElement()).append(UtilFns.newline);
    return buff.toString();
  }
}
