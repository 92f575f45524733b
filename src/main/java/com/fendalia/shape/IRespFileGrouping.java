/*
 * Declares a station grouping: its name, its IChannelInfo channels, coordinates, start time, and
 * the target-time and earliest-epoch settings.
 */
package com.fendalia.shape;

import com.fendalia.util.IstiEpoch;

public interface IRespFileGrouping {
   public abstract String getStationName();
   public abstract IChannelInfo[] getChannels();
   public abstract void setUseEarliest(boolean useEarliest);

   public abstract double getLat();
   public abstract double getLong();
   public abstract double getElev();
   public abstract IstiEpoch getStartTime();
   public abstract void setTargetTime(IstiEpoch time);
}
