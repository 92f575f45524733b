package com.fendalia.util;

/**
 * Class CfgPropItem is one configuration property:  a name, a value and
 * a default value whose type (Boolean, Integer, Long, Short, Double,
 * Float or String) is the type of the item, an optional command-line
 * switch name and description, an optional validator, and flags telling
 * whether the value was loaded (from a file, command line or parameter)
 * and whether it was loaded from the command line.
 */
public class CfgPropItem implements IstiNamedValueInterface
{
  /** The name of the item. */
  private final String name;
  /** The current value. */
  private Object value;
  /** The default value. */
  private Object defaultValue;
  /** The command-line switch name (without '-'), or null if none. */
  private final String cmdLnSwitch;
  /** The description, or null if none. */
  private final String description;
  /** The validator for values, or null if none. */
  private CfgPropValidator validatorObj = null;
  /** True if the value has been loaded. */
  private boolean loadedFlag = false;
  /** True if the value has been loaded from the command line. */
  private boolean cmdLnLoadedFlag = false;
  /** True if the item is always written by 'CfgProperties.store()'. */
  private boolean requiredFlag = false;

  /**
   * Creates a configuration property item.
   * @param name the name of the item.
   * @param defaultValue the default value; its type is the type of the
   * item (a null default makes a String item).
   */
  public CfgPropItem(String name,Object defaultValue)
  {
    this(name,defaultValue,null,null);
  }

  /**
   * Creates a configuration property item.
   * @param name the name of the item.
   * @param defaultValue the default value; its type is the type of the
   * item (a null default makes a String item).
   * @param cmdLnSwitch the command-line switch name (without '-'), or
   * null for none.
   * @param description the description, or null for none.
   */
  public CfgPropItem(String name,Object defaultValue,String cmdLnSwitch,
                                                         String description)
  {
    this.name = name;
    // A null default becomes "", making a String item. The default's class then fixes how values
    // are parsed and converted.
    this.defaultValue = this.value = (defaultValue != null) ? defaultValue : "";
    this.cmdLnSwitch = cmdLnSwitch;
    this.description = description;
  }

  /**
   * Returns the name of the item.
   * @return The name of the item.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Returns the command-line switch name.
   * @return The command-line switch name (without '-'), or null if none.
   */
  String getCmdLnSwitch()
  {
    return cmdLnSwitch;
  }

  /**
   * Returns the description.
   * @return The description, or null if none.
   */
  String getDescription()
  {
    return description;
  }

  /**
   * Returns the value.
   * @return The value object.
   */
  public synchronized Object getValue()
  {
    return value;
  }

  /**
   * Sets the value.  A Number or Boolean is converted to the type of the
   * item; a String given to a non-String item is parsed (see
   * 'setValueString()').
   * @param valueObj the new value.
   */
  public void setValue(Object valueObj)
  {
    if(valueObj == null)
      return;
    // Only this String path goes through the validator. A String that fails to parse or validate
    // is dropped silently, since the result is ignored.
    if(valueObj instanceof String && !(defaultValue instanceof String))
    {
      setValueString((String)valueObj);
      return;
    }
    final Object obj = convertValue(valueObj);
    synchronized(this)
    {
      // Without a conversion the object is stored as given, so the value's type can differ from
      // the default's. For example, setValue(true) on an Integer item stores Boolean.TRUE.
      value = (obj != null) ? obj : valueObj;
    }
  }

  /**
   * Sets the value.
   * @param val the new value.
   */
  public void setValue(boolean val)
  {
    setValue(Boolean.valueOf(val));
  }

  /**
   * Sets the value.
   * @param val the new value.
   */
  public void setValue(int val)
  {
    setValue(Integer.valueOf(val));
  }

  /**
   * Sets the value.
   * @param val the new value.
   */
  public void setValue(long val)
  {
    setValue(Long.valueOf(val));
  }

  /**
   * Sets the value.
   * @param val the new value.
   */
  public void setValue(double val)
  {
    setValue(new Double(val));
  }

  /**
   * Sets the value from the given string, converted to the type of the
   * item and checked by the validator (if any).
   * @param str the value string (leading and trailing spaces and one
   * pair of surrounding double-quotes are removed for non-String items).
   * @return true if successful; false if the string could not be
   * converted or the value is not valid (the value is then unchanged).
   */
  public boolean setValueString(String str)
  {
    // Parsing and validation run outside the lock, and only the store is synchronized. A rejected
    // value leaves the old one.
    final Object obj = parseValue(str);
    if(obj == null)
      return false;
    if(validatorObj != null && !validatorObj.validateValue(obj))
      return false;
    synchronized(this)
    {
      value = obj;
    }
    return true;
  }

  /**
   * Converts the given string to the type of this item.
   * @param str the string.
   * @return The value object, or null if the string could not be converted.
   */
  Object parseValue(String str)
  {
    if(str == null)
      return null;
    // String items keep the text exactly, with no trimming or quote removal.
    if(defaultValue instanceof String)
      return str;
    str = str.trim();
    // Requiring a length over 1 keeps a lone '"' from counting as both quotes. A quoted " 42 "
    // becomes 42.
    if(str.length() > 1 && str.charAt(0) == '"' &&
                                           str.charAt(str.length()-1) == '"')
    {
      str = str.substring(1,str.length()-1).trim();
    }
    try
    {
      if(defaultValue instanceof Boolean)
      {
        // Only "true" or "false" are accepted, in any case; "yes" or "1" is rejected.
        if(str.equalsIgnoreCase("true"))
          return Boolean.TRUE;
        if(str.equalsIgnoreCase("false"))
          return Boolean.FALSE;
        return null;
      }
      // Out-of-range or fractional text fails here: "3000000000" or "5.0" for an Integer item
      // gives null.
      if(defaultValue instanceof Integer)
        return Integer.valueOf(str);
      if(defaultValue instanceof Long)
        return Long.valueOf(str);
      if(defaultValue instanceof Short)
        return Short.valueOf(str);
      if(defaultValue instanceof Double)
        return Double.valueOf(str);
      if(defaultValue instanceof Float)
        return Float.valueOf(str);
    }
    catch(NumberFormatException ex)
    {
      return null;
    }
    // A default of any other type takes the trimmed, unquoted text as a String.
    return str;
  }

  /**
   * Converts a Number or Boolean object to the type of this item.
   * @param obj the object.
   * @return The converted object, or null if not converted.
   */
  private Object convertValue(Object obj)
  {
    if(obj instanceof Number)
    {
      final Number num = (Number)obj;
      // Narrowing truncates or wraps: 3.9 into an Integer item gives 3, and 70000 into a Short
      // item gives 4464.
      if(defaultValue instanceof Integer)
        return Integer.valueOf(num.intValue());
      if(defaultValue instanceof Long)
        return Long.valueOf(num.longValue());
      if(defaultValue instanceof Short)
        return Short.valueOf(num.shortValue());
      if(defaultValue instanceof Double)
        return new Double(num.doubleValue());
      if(defaultValue instanceof Float)
        return new Float(num.floatValue());
      if(defaultValue instanceof String)
        return num.toString();
    }
    else if(obj instanceof Boolean && defaultValue instanceof String)
      return obj.toString();
    return null;
  }

  /**
   * Sets the default value.
   * @param defaultValue the new default value.
   */
  public synchronized void setDefaultValue(Object defaultValue)
  {
    // A null is ignored. The current value is not converted, but later strings and numbers follow
    // the new default's type.
    if(defaultValue != null)
      this.defaultValue = defaultValue;
  }

  /**
   * Returns the default value.
   * @return The default value.
   */
  synchronized Object getDefaultValue()
  {
    return defaultValue;
  }

  /**
   * Returns true if the value equals the default value.
   * @return true if the value equals the default value.
   */
  public synchronized boolean isDefaultValue()
  {
    // equals() compares types too, so an Integer 5 value against a Long 5 default does not count
    // as the default.
    return value.equals(defaultValue);
  }

  /**
   * Returns the value as a boolean.
   * @return The value as a boolean ("true" for a string, non-zero for
   * a number).
   */
  public boolean booleanValue()
  {
    final Object obj = getValue();
    if(obj instanceof Boolean)
      return ((Boolean)obj).booleanValue();
    if(obj instanceof Number)
      return ((Number)obj).doubleValue() != 0.0;
    // Any string other than "true", ignoring case and surrounding spaces, is false.
    return obj.toString().trim().equalsIgnoreCase("true");
  }

  /**
   * Returns the value as a number.
   * @return The value as a Number (0 if it is not numeric).
   */
  private Number numberValue()
  {
    final Object obj = getValue();
    if(obj instanceof Number)
      return (Number)obj;
    if(obj instanceof Boolean)
      return Integer.valueOf(((Boolean)obj).booleanValue() ? 1 : 0);
    try
    {
      // Numeric text is read as a Double, so intValue() of "3.7" is 3. Text such as "abc" gives 0.
      return Double.valueOf(obj.toString().trim());
    }
    catch(NumberFormatException ex)
    {
      return Integer.valueOf(0);
    }
  }

  /**
   * Returns the value as an int.
   * @return The value as an int (0 if it is not numeric).
   */
  public int intValue()
  {
    return numberValue().intValue();
  }

  /**
   * Returns the value as a long.
   * @return The value as a long (0 if it is not numeric).
   */
  public long longValue()
  {
    return numberValue().longValue();
  }

  /**
   * Returns the value as a short.
   * @return The value as a short (0 if it is not numeric).
   */
  public short shortValue()
  {
    return numberValue().shortValue();
  }

  /**
   * Returns the value as a double.
   * @return The value as a double (0 if it is not numeric).
   */
  public double doubleValue()
  {
    return numberValue().doubleValue();
  }

  /**
   * Returns the value as a string.
   * @return The value as a string.
   */
  public String stringValue()
  {
    return getValue().toString();
  }

  /**
   * Returns true if the value has been loaded.
   * @return true if the value has been loaded (from a file, the command
   * line or a parameter).
   */
  public boolean getLoadedFlag()
  {
    return loadedFlag;
  }

  /**
   * Sets the loaded flag.
   * @param flag true if the value has been loaded.
   */
  public void setLoadedFlag(boolean flag)
  {
    loadedFlag = flag;
  }

  /**
   * Returns true if the value has been loaded from the command line.
   * @return true if the value has been loaded from the command line.
   */
  public boolean getCmdLnLoadedFlag()
  {
    return cmdLnLoadedFlag;
  }

  /**
   * Sets the command-line-loaded flag.
   * @param flag true if the value has been loaded from the command line.
   */
  void setCmdLnLoadedFlag(boolean flag)
  {
    cmdLnLoadedFlag = flag;
  }

  /**
   * Returns the required flag.
   * @return true if the item is always written by 'CfgProperties.store()'.
   */
  boolean getRequiredFlag()
  {
    return requiredFlag;
  }

  /**
   * Sets the required flag.
   * @param flag true if the item is always to be written by
   * 'CfgProperties.store()'.
   */
  public void setRequiredFlag(boolean flag)
  {
    requiredFlag = flag;
  }

  /**
   * Sets a validator that allows numeric values in the given range.
   * @param minValue the minimum allowed value.
   * @param maxValue the maximum allowed value.
   * @return This item.
   */
  public CfgPropItem setValidator(double minValue,double maxValue)
  {
    return setValidator(new CfgPropValidator(new Double(minValue),
                                                      new Double(maxValue)));
  }

  /**
   * Sets a validator that allows only the given strings.
   * @param allowedStrings the allowed values (compared ignoring case).
   * @return This item.
   */
  public CfgPropItem setValidator(String [] allowedStrings)
  {
    return setValidator(new CfgPropValidator(allowedStrings));
  }

  /**
   * Sets the validator.
   * @param validatorObj the validator, or null for none.
   * @return This item.
   */
  public CfgPropItem setValidator(CfgPropValidator validatorObj)
  {
    this.validatorObj = validatorObj;
    return this;
  }

  /**
   * Returns the validator.
   * @return The validator, or null if none.
   */
  CfgPropValidator getValidator()
  {
    return validatorObj;
  }

  /**
   * Returns the "name=value" form of this item.
   * @return The "name=value" form of this item.
   */
  public String toString()
  {
    return name + "=" + stringValue();
  }
}
