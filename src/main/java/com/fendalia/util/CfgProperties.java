package com.fendalia.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Class CfgProperties manages a set of configuration property items
 * ('CfgPropItem'), kept in the order they were added.  Values are loaded
 * from "name = value" lines (configuration files; values may be enclosed
 * in double-quotes; lines starting with '#' or ';' are comments), from
 * command-line switches ("-name value", "--name value", "-switch value",
 * "-name=value"; a Boolean switch alone means "true"), and may be stored
 * back as "name=value" lines.  Each value is converted to the type of its
 * item and checked by the item's validator; a bad value gives an error
 * message (see 'getErrorMessage()').
 */
public class CfgProperties
{
  /** The items, in the order they were added. */
  private final Vector itemsVec;
  /** Table of item names to items. */
  private final Hashtable namesTable;
  /** The last error message, or null if none. */
  private String errorMessage = null;
  /** The command-line parameters not used for items. */
  private Vector extraCmdLnParamsVec = new Vector();
  /** The name of the loaded configuration file, or null if none. */
  private String loadedCfgFname = null;
  /** Separator between switches and descriptions on the help screen. */
  private String descSeparatorStr = " : ";
  /** Name of the configuration-file parameter (for the help screen). */
  private String cfgParamName = null;
  /** Switch for the configuration-file parameter (for the help screen). */
  private String cfgSwitchName = null;
  /** Default configuration file name (for the help screen). */
  private String defCfgFname = null;

  /**
   * Creates an empty set of configuration properties.
   */
  public CfgProperties()
  {
    itemsVec = new Vector();
    namesTable = new Hashtable();
  }

  /**
   * Creates a set of configuration properties holding the same item
   * objects as the given set (loading values into one sets the items of
   * both; adding or removing items affects only this one).
   * @param srcProps the configuration properties to copy.
   */
  public CfgProperties(CfgProperties srcProps)
  {
    // Locks the source so both collections are copied from one consistent state. The error
    // message, the file names and the extra parameters are not copied.
    synchronized(srcProps)
    {
      itemsVec = new Vector(srcProps.itemsVec);
      namesTable = new Hashtable(srcProps.namesTable);
      descSeparatorStr = srcProps.descSeparatorStr;
    }
  }

  /**
   * Adds the given item (replacing any item with the same name).
   * @param item the item to add.
   * @return The item.
   */
  public synchronized CfgPropItem add(CfgPropItem item)
  {
    // put() returns any item already held under the exact same name. Removing it from the vector
    // keeps the vector and the table in step. The replacement goes to the end of the order, not to
    // the old item's position.
    final Object oldItem = namesTable.put(item.getName(),item);
    if(oldItem != null)
      itemsVec.remove(oldItem);
    itemsVec.add(item);
    return item;
  }

  /**
   * Creates and adds an item.
   * @param name the name of the item.
   * @param defaultValue the default value (its type is the type of the
   * item).
   * @return The new item.
   */
  public CfgPropItem add(String name,Object defaultValue)
  {
    return add(new CfgPropItem(name,defaultValue));
  }

  /**
   * Creates and adds an item.
   * @param name the name of the item.
   * @param defaultValue the default value (its type is the type of the
   * item).
   * @param requiredFlag true if the item is always to be written by
   * 'store()'.
   * @return The new item.
   */
  public CfgPropItem add(String name,Object defaultValue,boolean requiredFlag)
  {
    final CfgPropItem item = new CfgPropItem(name,defaultValue);
    item.setRequiredFlag(requiredFlag);
    return add(item);
  }

  /**
   * Creates and adds an item.
   * @param name the name of the item.
   * @param defaultValue the default value (its type is the type of the
   * item).
   * @param cmdLnSwitch the command-line switch name (without '-'), or null
   * for none (the item can still be set by "-name").
   * @param description the description for the help screen, or null.
   * @return The new item.
   */
  public CfgPropItem add(String name,Object defaultValue,String cmdLnSwitch,
                                                        String description)
  {
    return add(new CfgPropItem(name,defaultValue,cmdLnSwitch,description));
  }

  /**
   * Removes the given item.
   * @param item the item to remove.
   */
  public synchronized void remove(CfgPropItem item)
  {
    if(itemsVec.remove(item))
      namesTable.remove(item.getName());
  }

  /**
   * Returns an enumeration of the items, in the order they were added.
   * @return An enumeration of 'CfgPropItem' objects.
   */
  public synchronized Enumeration elements()
  {
    // Returns a snapshot, so callers can iterate without holding the lock and are unaffected by
    // add or remove during iteration.
    return new Vector(itemsVec).elements();
  }

  /**
   * Returns the item with the given name (matched exactly or else
   * ignoring case).
   * @param name the name.
   * @return The item, or null if none found.
   */
  protected synchronized CfgPropItem get(String name)
  {
    Object obj;
    // An exact hash match is tried first. Otherwise the first added item whose name differs only
    // by case is returned.
    if((obj=namesTable.get(name)) != null)
      return (CfgPropItem)obj;
    for(int i=0; i<itemsVec.size(); ++i)
    {
      if((obj=itemsVec.get(i)) instanceof CfgPropItem &&
                             ((CfgPropItem)obj).getName().equalsIgnoreCase(name))
      {
        return (CfgPropItem)obj;
      }
    }
    return null;
  }

  /**
   * Returns the item with the given command-line switch name, or else
   * the given item name.
   * @param switchName the switch name (without '-').
   * @return The item, or null if none found.
   */
  private synchronized CfgPropItem getBySwitch(String switchName)
  {
    Object obj;
    for(int i=0; i<itemsVec.size(); ++i)
    {
      // Switches match case-sensitively and are searched before names, so a switch that equals
      // another item's name selects the switch's item.
      if((obj=itemsVec.get(i)) instanceof CfgPropItem &&
                   switchName.equals(((CfgPropItem)obj).getCmdLnSwitch()))
      {
        return (CfgPropItem)obj;
      }
    }
    return get(switchName);
  }

  /**
   * Sets the value of the given item from the given string and sets its
   * loaded flag, or sets the error message.
   * @param item the item.
   * @param valueStr the value string.
   * @param whereStr the text telling where the value came from (for the
   * error message), i.e. "on line 5".
   * @return true if successful; false if the value is not valid.
   */
  protected boolean setItemValue(CfgPropItem item,String valueStr,
                                                            String whereStr)
  {
    // A failed value leaves the loaded flag unchanged. The allowed values are listed only when the
    // string parses to the item's type, so a type error gets no range hint.
    if(!item.setValueString(valueStr))
    {
      final CfgPropValidator validatorObj = item.getValidator();
      errorMessage = "Invalid value (\"" + valueStr + "\") for \"" +
                     item.getName() + "\" " + whereStr +
                     ((validatorObj != null && item.parseValue(valueStr) != null) ?
                     ", allowed:  " + validatorObj : "");
      return false;
    }
    item.setLoadedFlag(true);
    return true;
  }

  /**
   * Loads "name = value" lines from the given stream.  Empty lines and
   * lines starting with '#' or ';' are ignored; a value enclosed in
   * double-quotes has them removed.  The loaded flag of each item set is
   * set.
   * @param stmObj the input stream to read.
   * @return true if successful; false if an error occurred (see
   * 'getErrorMessage()').
   */
  public boolean load(InputStream stmObj)
  {
    // Cleared first so that a successful load leaves no error message.
    errorMessage = null;
    try
    {
      final BufferedReader rdr = new BufferedReader(
                                              new InputStreamReader(stmObj));
      String line;
      int lineNum = 0;
      while((line=rdr.readLine()) != null)
      {
        ++lineNum;
        // Trimmed before the comment check, so indented '#' and ';' lines are also comments.
        line = line.trim();
        if(line.length() <= 0 || line.charAt(0) == '#' ||
                                                       line.charAt(0) == ';')
        {
          continue;
        }
        final int pos;
        // A line with no '=', or one starting with '=' (empty name), is an error. The first '='
        // splits the line, so "a=b=c" gives name "a" and value "b=c".
        if((pos=line.indexOf('=')) <= 0)
        {
          errorMessage = "Missing name or '=' on line " + lineNum +
                                                      ":  \"" + line + "\"";
          return false;
        }
        final String name = line.substring(0,pos).trim();
        String valueStr = line.substring(pos+1).trim();
        // Requires length > 1, so a lone '"' is kept as the value and "\"\"" becomes empty. Only
        // one outer pair is removed, with no escape handling.
        if(valueStr.length() > 1 && valueStr.charAt(0) == '"' &&
                               valueStr.charAt(valueStr.length()-1) == '"')
        {     //quoted value; remove quotes
          valueStr = valueStr.substring(1,valueStr.length()-1);
        }
        final CfgPropItem item;
        // Loading stops at the first bad line. Items set from earlier lines keep their new values.
        if((item=get(name)) == null)
        {
          errorMessage = "Unknown item name (\"" + name + "\") on line " +
                                                                  lineNum;
          return false;
        }
        if(!setItemValue(item,valueStr,"on line " + lineNum))
          return false;
      }
      return true;
    }
    catch(IOException ex)
    {
      // The stream belongs to the caller and is not closed here.
      errorMessage = "Error reading input:  " + ex;
      return false;
    }
  }

  /**
   * Loads the given configuration file.
   * @param fileName the file name.
   * @param mustExistFlag true if a missing file is an error.
   * @return true if loaded (or missing and not required); false if error.
   */
  private boolean loadFile(String fileName,boolean mustExistFlag)
  {
    final FileInputStream stmObj;
    try
    {
      // Opened separately so that a missing file can be told apart from a read error.
      stmObj = new FileInputStream(fileName);
    }
    catch(FileNotFoundException ex)
    {
      if(!mustExistFlag)
        return true;
      errorMessage = "Unable to open configuration file \"" + fileName + "\"";
      return false;
    }
    try
    {
      // load() has set the message; it is prefixed with the file name.
      if(!load(stmObj))
      {
        errorMessage = "Error in configuration file \"" + fileName +
                                                       "\":  " + errorMessage;
        return false;
      }
      loadedCfgFname = fileName;
      return true;
    }
    finally
    {
      // Close errors are ignored so they cannot change the result.
      try { stmObj.close(); } catch(IOException ex) {}
    }
  }

  /**
   * Writes "name=value" lines for the items to the given stream.
   * @param stmObj the output stream (not closed).
   * @param headerStr text for a "#" comment line at the top, or null.
   * @param loadedOnlyFlag true to write only the items whose loaded or
   * required flag is set; false to write all items.
   * @param descFlag true to write each item's description (if any) as a
   * "#" comment line before the item.
   * @param quoteStringsFlag true to enclose the values of String items in
   * double-quotes.
   * @param equalsStr the string between names and values (i.e. " = ").
   * @param newlineStr the string after each line.
   * @throws IOException if an I/O error occurs.
   */
  public void store(OutputStream stmObj,String headerStr,
                    boolean loadedOnlyFlag,boolean descFlag,
                    boolean quoteStringsFlag,String equalsStr,
                    String newlineStr) throws IOException
  {
    // Uses the platform default charset. The writer is flushed, not closed, because closing it
    // would close the caller's stream.
    final Writer wtr = new OutputStreamWriter(stmObj);
    if(headerStr != null)
      wtr.write("# " + headerStr + newlineStr);
    final Enumeration e = elements();
    while(e.hasMoreElements())
    {
      final CfgPropItem item = (CfgPropItem)e.nextElement();
      // Required items are always written, even when only loaded items are asked for.
      if(loadedOnlyFlag && !item.getLoadedFlag() && !item.getRequiredFlag())
        continue;
      if(descFlag && item.getDescription() != null)
        wtr.write("# " + item.getDescription() + newlineStr);
      final String valueStr = item.stringValue();
      // Values are not escaped. load() strips one outer pair of quotes, so quoted String values
      // read back as written.
      wtr.write(item.getName() + equalsStr +
                ((quoteStringsFlag && item.getValue() instanceof String) ?
                 ("\"" + valueStr + "\"") : valueStr) + newlineStr);
    }
    wtr.flush();
  }

  /**
   * Sets the loaded flag of every item.
   * @param flag the value for the loaded flags.
   */
  public void setLoadedFlags(boolean flag)
  {
    final Enumeration e = elements();
    while(e.hasMoreElements())
      ((CfgPropItem)e.nextElement()).setLoadedFlag(flag);
  }

  /**
   * Processes command-line parameters (no configuration file).
   * @param args the command-line parameters.
   * @param helpFlag true to accept the help switches ("-help", "-h",
   * "-?"); they are put into the extra-parameters list.
   * @param ver1Str a version switch name (put into the extra-parameters
   * list), or null.
   * @param ver2Str another version switch name, or null.
   * @return true if successful; false if error (see 'getErrorMessage()').
   */
  public boolean processCmdLnParams(String [] args,boolean helpFlag,
                                              String ver1Str,String ver2Str)
  {
    return processCmdLnParams(args,helpFlag,null,null,null,ver1Str,ver2Str);
  }

  /**
   * Loads the configuration file and then processes command-line
   * parameters.
   * @param args the command-line parameters.
   * @param helpFlag true to accept the help switches ("-help", "-h",
   * "-?"); they are put into the extra-parameters list.
   * @param cfgParamName the parameter name for the configuration file
   * (i.e. "configFileName"), usable as "-name file".
   * @param cfgSwitchName the switch for the configuration file (i.e. "c"),
   * usable as "-c file".
   * @param defCfgFname the configuration file to load if none is given on
   * the command line (it need not exist), or null for none.
   * @return true if successful; false if error (see 'getErrorMessage()').
   */
  public boolean processCmdLnParams(String [] args,boolean helpFlag,
             String cfgParamName,String cfgSwitchName,String defCfgFname)
  {
    return processCmdLnParams(args,helpFlag,cfgParamName,cfgSwitchName,
                                                     defCfgFname,null,null);
  }

  /**
   * Loads the configuration file and then processes command-line
   * parameters, so that command-line values override the file's values.
   * A configuration file named on the command line must exist; the
   * default one need not.  Parameters without a switch, and help and
   * version switches, are put into the extra-parameters list (see
   * 'getExtraCmdLnParamsVec()'), which is filled even if an error occurs.
   * @param args the command-line parameters.
   * @param helpFlag true to accept the help switches ("-help", "-h",
   * "-?"); they are put into the extra-parameters list.
   * @param cfgParamName the parameter name for the configuration file
   * (i.e. "configFileName"), usable as "-name file", or null for no file.
   * @param cfgSwitchName the switch for the configuration file (i.e. "c"),
   * usable as "-c file", or null.
   * @param defCfgFname the configuration file to load if none is given on
   * the command line (it need not exist), or null for none.
   * @param ver1Str a version switch name (put into the extra-parameters
   * list), or null.
   * @param ver2Str another version switch name, or null.
   * @return true if successful; false if error (see 'getErrorMessage()').
   */
  public boolean processCmdLnParams(String [] args,boolean helpFlag,
             String cfgParamName,String cfgSwitchName,String defCfgFname,
                                         String ver1Str,String ver2Str)
  {
    this.cfgParamName = cfgParamName;
    this.cfgSwitchName = cfgSwitchName;
    this.defCfgFname = defCfgFname;
    errorMessage = null;
    // A new vector is made on each call, so a vector returned earlier is left unchanged.
    extraCmdLnParamsVec = new Vector();
    if(args == null)
      args = new String[0];
    String errMsgStr = null;
         //find and load configuration file:
    String cfgFname = null;
    // The first pass finds the configuration file before any item switch is applied, so
    // command-line values set afterwards override the file's values. If the switch is given
    // several times, the last one wins. A trailing switch with no value leaves the name unset.
    for(int i=0; i<args.length; ++i)
    {
      final String [] parts = splitSwitch(args[i]);
      if(parts != null && isCfgSwitch(parts[0]))
      {
        if(parts[1] != null)
          cfgFname = parts[1];
        else if(i+1 < args.length)
          cfgFname = args[++i];
      }
    }
    if(cfgFname != null)
    {
      if(!loadFile(cfgFname,true))
        errMsgStr = errorMessage;
    }
    else if(defCfgFname != null && !loadFile(defCfgFname,false))
      errMsgStr = errorMessage;
         //process command-line parameters:
    for(int i=0; i<args.length; ++i)
    {
      final String argStr = args[i];
      final String [] parts = splitSwitch(argStr);
      // Non-switches include a lone "-"; null parameters are dropped.
      if(parts == null)
      {  //no switch; add to extra parameters
        if(argStr != null)
          extraCmdLnParamsVec.add(argStr);
        continue;
      }
      if(isCfgSwitch(parts[0]))
      {  //configuration-file switch (handled above); skip value
        // Skips the file-name value the same way the first pass consumed it, so the name is not
        // taken as an extra parameter.
        if(parts[1] == null)
          ++i;
        continue;
      }
      final CfgPropItem item;
      if((item=getBySwitch(parts[0])) != null)
      {  //item found
        String valueStr = parts[1];
        if(valueStr == null)
        {
          // A Boolean switch alone never consumes the next parameter, so "-flag false" puts
          // "false" into the extra parameters. Use "-flag=false" instead.
          if(item.getValue() instanceof Boolean)
            valueStr = "true";         //Boolean switch alone means true
          else if(i+1 < args.length)
            valueStr = args[++i];
          else
          {
            if(errMsgStr == null)
            {
              errMsgStr = "Missing value for command-line switch \"" +
                                                              argStr + "\"";
            }
            continue;
          }
        }
        // Command-line values also get the command-line loaded flag, on top of the loaded flag set
        // by setItemValue.
        if(setItemValue(item,valueStr,"on command line (\"" + argStr + "\")"))
          item.setCmdLnLoadedFlag(true);
        else if(errMsgStr == null)
          errMsgStr = errorMessage;
      }
      else if((helpFlag && (parts[0].equalsIgnoreCase("help") ||
                parts[0].equalsIgnoreCase("h") || parts[0].startsWith("?"))) ||
                                   parts[0].equalsIgnoreCase(ver1Str) ||
                                   parts[0].equalsIgnoreCase(ver2Str))
      {  //help or version switch
        extraCmdLnParamsVec.add(argStr);
      }
      else if(errMsgStr == null)
        errMsgStr = "Unrecognized command-line switch \"" + argStr + "\"";
    }
    // Calls to setItemValue in the loop overwrite errorMessage, so the first error kept in
    // errMsgStr is restored here.
    errorMessage = errMsgStr;
    return (errMsgStr == null);
  }

  /**
   * Returns true if the given switch name is the configuration-file
   * switch or parameter name.
   * @param switchName the switch name (without '-').
   * @return true if the switch is for the configuration file.
   */
  private boolean isCfgSwitch(String switchName)
  {
    // The switch matches case-sensitively; the parameter name matches ignoring case.
    return (cfgSwitchName != null && cfgSwitchName.equals(switchName)) ||
           (cfgParamName != null && cfgParamName.equalsIgnoreCase(switchName));
  }

  /**
   * Splits a command-line switch parameter.
   * @param argStr the parameter.
   * @return An array with the switch name (without '-') and the value
   * after '=' (or null if none), or null if the parameter is not a switch.
   */
  private static String [] splitSwitch(String argStr)
  {
    // Any parameter of two or more characters that starts with '-' is a switch.
    if(argStr == null || argStr.length() < 2 || argStr.charAt(0) != '-')
      return null;
    final String str = removeSwitchChars(argStr);
    final int pos = str.indexOf('=');
    // pos > 0 keeps a leading '=' in the name. For example, "--port=80" gives {"port", "80"}, and
    // "-=x" gives {"=x", null}.
    return (pos > 0) ? new String [] { str.substring(0,pos),
                                       str.substring(pos+1) } :
                       new String [] { str, null };
  }

  /**
   * Removes the leading switch characters ('-') from the given string.
   * @param str the string (i.e. "--help").
   * @return The string without leading '-' characters (i.e. "help").
   */
  public static String removeSwitchChars(String str)
  {
    int pos = 0;
    // All leading dashes are removed, so "---x" is the same as "-x".
    while(pos < str.length() && str.charAt(pos) == '-')
      ++pos;
    return str.substring(pos);
  }

  /**
   * Returns the command-line parameters that were not used for items:
   * parameters without a switch, and help and version switches, as given.
   * @return A Vector of String objects (may be empty).
   */
  public Vector getExtraCmdLnParamsVec()
  {
    // This is the live vector, replaced on each call to processCmdLnParams.
    return extraCmdLnParamsVec;
  }

  /**
   * Returns the name of the loaded configuration file.
   * @return The name of the loaded configuration file, or null if none
   * has been loaded.
   */
  public String getLoadedCfgFname()
  {
    return loadedCfgFname;
  }

  /**
   * Sets the name of the loaded configuration file.
   * @param fName the name of the loaded configuration file.
   */
  protected void setLoadedCfgFname(String fName)
  {
    loadedCfgFname = fName;
  }

  /**
   * Returns the last error message.
   * @return The last error message, or null if none.
   */
  public String getErrorMessage()
  {
    return errorMessage;
  }

  /**
   * Sets the error message.
   * @param str the error message.
   */
  protected void setErrorMessage(String str)
  {
    errorMessage = str;
  }

  /**
   * Sets the separator put between the switches and the description of
   * each item on the help screen (default " : ").
   * @param str the separator string.
   */
  public void setDescriptionSeparatorString(String str)
  {
    descSeparatorStr = str;
  }

  /**
   * Returns the help-screen text:  one entry for each item that has a
   * command-line switch or a description, giving its switches, its
   * description and its default value (if not empty and not already
   * told by the description).
   * @return The help-screen text.
   */
  public String getHelpScreenData()
  {
    final String newline = System.getProperty("line.separator");
    final StringBuffer buff = new StringBuffer();
    if(cfgParamName != null)
    {
      buff.append("  ");
      if(cfgSwitchName != null)
        buff.append("-" + cfgSwitchName + " <file>, ");
      buff.append("-" + cfgParamName + " <file>" + descSeparatorStr +
                  "Configuration file" + ((defCfgFname != null) ?
                  " (default: " + defCfgFname + ")" : "") + newline);
    }
    final Enumeration e = elements();
    while(e.hasMoreElements())
    {
      final CfgPropItem item = (CfgPropItem)e.nextElement();
      if(item.getCmdLnSwitch() == null && item.getDescription() == null)
        continue;
      // Boolean items are shown without "<value>" because the switch alone sets them.
      final String valStr = (item.getValue() instanceof Boolean) ?
                                                            "" : " <value>";
      buff.append("  ");
      if(item.getCmdLnSwitch() != null)
        buff.append("-" + item.getCmdLnSwitch() + valStr + ", ");
      buff.append("-" + item.getName() + valStr + descSeparatorStr);
      final String descStr = (item.getDescription() != null) ?
                                                 item.getDescription() : "";
      buff.append(descStr);
      final String defStr = item.getDefaultValue().toString();
      // The default is left out when it is empty or the description already mentions "default" in
      // any case.
      if(defStr.length() > 0 && descStr.toLowerCase().indexOf("default") < 0)
        buff.append(((descStr.length() > 0) ? " " : "") + "(default: " + defStr + ")");
      buff.append(newline);
    }
    return buff.toString();
  }

  /**
   * Returns a display string of all items:  one "name = value" line
   * for each.
   * @return A display string of all items.
   */
  public String getDisplayString()
  {
    final String newline = System.getProperty("line.separator");
    final StringBuffer buff = new StringBuffer();
    final Enumeration e = elements();
    while(e.hasMoreElements())
    {
      final CfgPropItem item = (CfgPropItem)e.nextElement();
      buff.append(item.getName() + " = " + item.stringValue() + newline);
    }
    return buff.toString();
  }
}
