/*
 * Declares read access to one channel's names, PNZ, DIG, SENS and FIR descriptors and gains,
 * sample rate, orientation and coordinates. It also declares lookups of a field value by epoch,
 * blockette and field number, plus target-time and earliest-epoch settings.
 */
package com.fendalia.shape;

import com.fendalia.util.IstiEpoch;

public interface IChannelInfo {
   public abstract String getStationName();
   public abstract String getNetworkName();
   public abstract String getChannelName();
   public abstract String getLocationCode();
   public abstract String getPNZ();
   public abstract String getDIG();
   public abstract String getSENS();

   public abstract double getSENSGain();
   public abstract String getFIR();
   
   public abstract double getRateSamPerSec();
   public abstract double getDIGGain();
   public abstract double getPNZGain();

   public abstract double getAzimuth();
   public abstract double getDip();
   public abstract String getChanFlags();
   
   public abstract double getLat();
   public abstract double getLong();
   public abstract double getElev();

   public abstract String[] getStartTimeList();
   public abstract IstiEpoch[] getStartTimeListEpoch();
   /**
    * The overload with index selects one entry of a field that holds several values.
    */
   public abstract String getValue(IstiEpoch poch, int blocketteNumber, int fieldNumber);
   public abstract String getValue(IstiEpoch poch, int blocketteNumber, int fieldNumber, int index);
   public abstract void setTargetTime(IstiEpoch time);
   public abstract IstiEpoch getTargetTime();
   public abstract IstiEpoch getEarliestTime();
   public abstract void setUseEarliest(boolean useEarliest);

}
