package com.fendalia.util;

/**
 * Interface PropItemInterface is a named value that may belong to a group
 * of options; a user of the options shows it only if its group is
 * selected.
 */
public interface PropItemInterface extends IstiNamedValueInterface
{
  /**
   * Returns the group-selection object.
   * @return The group-selection object, or null if the item belongs to
   * every group.
   */
  public Object getGroupSelObj();
}
