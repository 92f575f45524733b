package com.fendalia.trinetwatch.params;

/**
 * Interface ParamValues gives the settings that parameter holders and
 * their histories use (implemented by the server).
 */
public interface ParamValues
{
  /**
   * Returns the length of the parameter history kept in memory.
   * @return the history length in seconds.
   */
  public long getHistoryLengthSeconds();

  /**
   * Returns the flag for archiving the parameters that have no criteria
   * in the station's rule set ("non-voting" parameters).
   * @return true if non-voting parameters are archived; false if not.
   */
  public boolean getArchiveNonVotingParamsFlag();

  /**
   * Returns the name of the directory for parameter-history archive files.
   * @return the archive directory name, or an empty string for no
   * archiving.
   */
  public String getArchiveDirectoryName();

  /**
   * Returns the flag for keeping archive files open between writes.
   * @return true to keep archive files open; false if not.
   */
  public boolean getKeepArchiveFilesOpenFlag();

  /**
   * Returns the time between writes of queued archive items.
   * @return the archive poll time in milliseconds (0 = write at once).
   */
  public long getArchivePollTime();
}
