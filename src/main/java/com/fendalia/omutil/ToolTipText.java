package com.fendalia.omutil;

/**
 * Interface ToolTipText is implemented by map graphics that supply
 * their own tool-tip text.
 */
public interface ToolTipText
{
  /**
   * Returns the tool-tip text for this object.
   * @return the tool-tip text (may be HTML), or null for none.
   */
  public String getToolTipText();
}
