package com.fendalia.util;

import java.util.Date;

/**
 * Interface Archivable is implemented by items that an ExtendedArchiveManager
 * archives.  An item is written to the archive as one line of text (its
 * archived form) and is read back through the implementing class's
 * constructor that takes that text and an 'Archivable.Marker' object:
 * <code>public MyItem(String archivedForm, Archivable.Marker mkrObj)</code>.
 */
public interface Archivable
{
  /**
   * Returns the date/time of this item, which places it in the archive.
   * @return The date/time of this item.
   */
  public Date getArchiveDate();

  /**
   * Returns this item in its archived form (one line of text, which the
   * item's (String, Archivable.Marker) constructor parses).
   * @return This item in its archived form.
   */
  public String toArchivedForm();

  /**
   * Class Marker marks the constructor of an Archivable class that
   * re-creates an item from its archived form.
   */
  public static class Marker
  {
  }
}
