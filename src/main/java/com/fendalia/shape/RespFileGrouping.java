package com.fendalia.shape;

import com.fendalia.util.IstiEpoch;

import java.io.File;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Groups the channels read from a set of RESP files.  Combined information
 * is only available when all channels belong to a single station.
 */
public class RespFileGrouping implements IRespFileGrouping {

  IChannelInfo[] allChannels = null;
  IChannelInfo[] channels = null;
  String desiredStation = null;
  boolean allowCombinedInfo = true;

  /**
   * Constructor
   * @param respFileContents String[]
   * @throws Exception reports all sorts of problems in trying to parse the
   * resp file
   */
  public RespFileGrouping(String[] respFileContents) throws Exception {
    //create all channelinfo objects at this point, skipping LOG channels.
    allChannels = new IChannelInfo[respFileContents.length];
    ChannelInfo tmpCI;
    int count = 0, logCount = 0;
    for (int i = 0; i < respFileContents.length; i++) {
      tmpCI = new ChannelInfo(respFileContents[i]);
      // Channels named exactly "LOG" are dropped; the comparison is case sensitive, so "log" would
      // be kept.
      if (!tmpCI.getChannelName().equals("LOG"))
        allChannels[count++] = tmpCI;
      else {
        logCount++;
      }
    }
    // The array was sized for every input, so when LOG channels were skipped it is shrunk to the
    // kept count to leave no trailing nulls. Example: 5 inputs with 2 LOG give an array of 3.
    if (logCount > 0) {
      IChannelInfo[] tmpCIar = new IChannelInfo[count];
      for (int i = 0; i < count; i++) {
        tmpCIar[i] = allChannels[i];
      }
      allChannels = tmpCIar;
    }
    // Until a station restriction is set, the visible channels are the very same array as
    // allChannels, not a copy.
    channels = allChannels;
    // With no channels goodStation() returns true, so an empty grouping still allows combined
    // info.
    if (!goodStation()) {
      allowCombinedInfo = false;
    }
  }

  /**
   * Constructor takes an array of resp files.
   * "RespFileGrouping.goodStation()" method is called to determine if
   * this group of files contains only one station.
   *
   * @param respFiles File[]
   * @throws Exception reports all sorts of problems in trying to parse a
   * resp file
   */
  public RespFileGrouping(File[] respFiles) throws Exception {
    //create all channelinfo objects at this point, skipping LOG channels.
    allChannels = new IChannelInfo[respFiles.length];
    ChannelInfo tmpCI;
    int count = 0, logCount = 0;
    for (int i = 0; i < respFiles.length; i++) {
      tmpCI = new ChannelInfo(respFiles[i]);
      if (!tmpCI.getChannelName().equals("LOG"))
        allChannels[count++] = tmpCI;
      else {
        logCount++;
      }
    }
    if (logCount > 0) {
      IChannelInfo[] tmpCIar = new IChannelInfo[count];
      for (int i = 0; i < count; i++) {
        tmpCIar[i] = allChannels[i];
      }
      allChannels = tmpCIar;
    }
    channels = allChannels;
    if (!goodStation()) {
      allowCombinedInfo = false;
    }
  }

  /**
   * Check if a station is included in this grouping.
   *
   * @param desStation String
   * @return boolean true if "desStation" is included, otherwise false.
   */
  private boolean goodStation(String desStation) {
    String sta = null;
    for (int i = 0; i < allChannels.length; i++) {
      sta = allChannels[i].getStationName();
      // Comparing from desStation means a channel with a null station name never matches;
      // desStation itself must not be null.
      if (desStation.equals(sta)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks that all channels of the grouping belong to one single station.
   *
   * @return boolean
   */
  private boolean goodStation() {
    String sta = null;
    String oldSta = null;
    for (int i = 0; i < allChannels.length; i++) {
      sta = allChannels[i].getStationName();
      // The first channel's station becomes the reference; that name may be null.
      if (i == 0) {
        oldSta = sta;
      }
      // Any station differing from the first makes the grouping mixed, and combined start times
      // are then withheld.
      if (oldSta == null ? sta != null : !oldSta.equals(sta)) {
        return false;
      }
    }
    return true;
  }
  /**
   * Main, for testing purposes.
   *
   * @param args String[], file names.
   */
  public static void main(String[] args) {
    String fileName = null;
    File myFile = null;
    // Entries for paths that are missing or are not plain files stay null in this array and are
    // still passed to the constructor.
    File[] myFileAr = new File[args.length];
    for (int i = 0; i < args.length; i++) {
      fileName = args[i];
      myFile = new File(fileName);
      if (myFile.exists() && myFile.isFile()) {
        myFileAr[i] = myFile;
      }
    }
    System.out.println("the current RFG only allows one station, it checks at creation time");
    RespFileGrouping rfg = null;
    try {
      rfg = new RespFileGrouping(myFileAr);
    }
    catch (Exception ex) {
      ex.printStackTrace();
      // Exits with status 0 even when construction failed, so rfg is never used as null below.
      System.exit(0);
    }
    System.out.println(" User needs to decide which station/Channel/Time they want");
    IChannelInfo[] ici = rfg.getChannels();
    IChannelInfo channelinfo = null;
    for (int j = 0; j < ici.length; j++) {

      channelinfo = ici[j];
      String net = channelinfo.getNetworkName();
      String sta = channelinfo.getStationName();
      String cha = channelinfo.getChannelName();
      String loc = channelinfo.getLocationCode();
      System.out.println(net+"."+sta+"."+loc+"."+cha);
    }

    System.out.println("now we need to create the hardware, using info from ALL channels, so loop over channels");
    for (int j = 0; j < ici.length; j++) {
      channelinfo = ici[j];

      System.out.println("***********************************");
      System.out.println("ask about manufacturer, and decide how many ports to create. Start out with just one, perhaps. of is there any problem with creating 2 and not using the second ports?");
      System.out.println("create all possible connections");
      System.out.println("***********************************");
      System.out.println("create , or reuse DIG snip. If only one port on this digitizer, then all DIGS should be identical.");
      System.out.println(channelinfo.getDIG());
      System.out.println("***********************************");
      System.out.println("create FIR snip, We may want to do this. name them FIR_CHAN, and have a different FIR for each channel");
      System.out.println("there is nothing wrong with this, and it may help us keep things straight just incase things do change later on.");
      System.out.println(channelinfo.getFIR());
      System.out.println("***********************************");
      System.out.println("Create a response for EACH channel for a digitizer type");
      System.out.println("this we need to remember for each channel for when we are done creating hardware");

      System.out.println("use start time:" + channelinfo.getEarliestTime());
      System.out.println("Dig Gain (for each channel, numbered 0 - N):" + channelinfo.getDIGGain());
      System.out.println("***********************************");
      System.out.println("DAS configuration for dig (for each channel numbered 0 -N)");
      System.out.println("this we need to remember for each channel for when we are done creating hardware");
      System.out.println(channelinfo.getChanFlags());          //chanflags
      System.out.println(channelinfo.getChannelName());        //name
      System.out.println(channelinfo.getLocationCode());       //loc code
      System.out.println(channelinfo.getRateSamPerSec());      //samples per sec
      System.out.println("use the DIG and FIR snips created/used above");
      System.out.println("***********************************");
      System.out.println("create a sensor now");
      System.out.println("ask for manufacturer and type/name, default 1 outport");
      System.out.println("***********************************");
      System.out.println("create all connections");
      System.out.println("***********************************");
      System.out.println("PNZ snips");
      System.out.println(channelinfo.getPNZ());
      System.out.println("***********************************");
      System.out.println("SENS snips");
      System.out.println(channelinfo.getSENS());
      System.out.println("SENS Gain");
      System.out.println(channelinfo.getSENSGain());
      System.out.println("***********************************");
      System.out.println("resp for each chan for sensor");
      System.out.println("this we need to remember for each channel for when we are done creating hardware");
      System.out.println("use start time:" + channelinfo.getEarliestTime());
      System.out.println("PNZ Gain (for each channel, numbered 0 - N):" + channelinfo.getPNZGain());
      System.out.println("DIP : " + channelinfo.getDip());
      System.out.println("Azimuth : " + channelinfo.getAzimuth());
      System.out.println("use PNZ created above on a channel by channel basis.");
      System.out.println("***********************************");
      System.out.println("create a site");
      String sta = channelinfo.getStationName();
      System.out.println("Station :" + sta);
      System.out.println("lat:" + channelinfo.getLat());
      System.out.println("long:" + channelinfo.getLong());
      System.out.println("elev:" + channelinfo.getElev());
      System.out.println("use start time:" + channelinfo.getEarliestTime());
      System.out.println("***********************************");
      System.out.println("create a digitizer instance");
      System.out.println("ask for serial number");
      System.out.println("agency, bogus or ask");
      System.out.println("power, ask or 12VDC");
      System.out.println("status, ask or Active");
      System.out.println("***********************************");
      System.out.println("create a sensor instance");
      System.out.println("ask for serial number");
      System.out.println("agency, bogus or ask");
      System.out.println("power, ask or 12VDC");
      System.out.println("status, ask or Active");
      System.out.println("***********************************");
      System.out.println("place at site.");
      System.out.println("use earliest time:" + channelinfo.getEarliestTime());
      System.out.println("***********************************");
      System.out.println("Define locatoin config");
      System.out.println("use ***CURRENT*** time:" + channelinfo.getTargetTime());
      System.out.println("use just created DasConfig");
      System.out.println("***********************************");
      System.out.println(" ");
    }

     System.out.println(rfg.getStationName());
     System.out.println(rfg.getElev());
      System.out.println(rfg.getLat());
      System.out.println(rfg.getLong());
      System.out.println(rfg.getStartTime());
      IstiEpoch[] ar = rfg.getStartTimeListEpoch();
      if (ar != null) {
        for (int i = 0; i < ar.length; i++) {
          System.out.println(ar[i]);
        }
      }
      String[] sar = rfg.getStartTimeList();
      if (sar != null) {
        for (int i = 0; i < sar.length; i++) {
          System.out.println(sar[i]);
        }
      }
    for (int j = 0; j < ici.length; j++) {
      channelinfo = ici[j];

      IstiEpoch[] ret = channelinfo.getStartTimeListEpoch();
      // A channel returning null here would throw; the per-channel list is assumed non-null.
      for (int i = 0; i < ret.length; i++) {
      System.out.println(ret[i]);
      }

      for (int i = 0; i < ret.length; i++) {
        System.out.println("********** for time "+ ret[i]+", B053F06 is "+ channelinfo.getValue(ret[i],53,6));
        System.out.println("********** for time "+ ret[i]+", B058F04 is "+ channelinfo.getValue(ret[i],1,58,4));
        System.out.println(channelinfo.getChannelName());
        // The target time is set before the getters below, so they report the epoch that starts at
        // ret[i].
        channelinfo.setTargetTime(ret[i]);
        System.out.println(channelinfo.getSENS()+"/n");
      System.out.println(channelinfo.getPNZ());
      System.out.println(channelinfo.getFIR());
      System.out.println(channelinfo.getDIG());
      System.out.println(channelinfo.getDIGGain());
      System.out.println(channelinfo.getPNZGain());
      System.out.println(channelinfo.getRateSamPerSec());
      System.out.println(channelinfo.getChanFlags());
      System.out.println(channelinfo.getDip());
      System.out.println(channelinfo.getAzimuth());
      System.out.println("loc "+channelinfo.getLocationCode());
      }
    }
  }

  /**
   * Returns a String describing the name of the Station of the first channel
   * in the RespFileGrouping that has one, or an empty String.
   *
   * @return String
   */
  public String getStationName() {
    String name = null;
    if (channels != null) {
      int i = 0;
      if (channels.length > 0) {
        // Skips channels whose station name is null and returns the first non-null one; an empty
        // string means no channel had a name.
        while (name == null && i < channels.length) {
          name = channels[i++].getStationName();
          if (name != null) {
            return name;
          }
        }
      }
    }
    return "";
  }

  /**
   * Returns a list of IChannelInfo object, describing each channel represented
   * in this grouping.
   *
   * @return IChannelInfo[]
   */
  public IChannelInfo[] getAllChannels() {
    // Returns the internal array itself, so changes by the caller alter this grouping.
    return allChannels;
  }


  /**
   * This method provides access to an array of channels contained in this
   * RespFileGrouping object, restricted to the desired station if one is set.
   * Use "getStationName()" to return the Station name.
   *
   * @return IChannelInfo[]
   */
  public IChannelInfo[] getChannels() {
    return channels;
  }

  /**
   * Returns a String describing the current station restriction set to this
   * RespFileGrouping.  Could be null if not set.
   *
   * @return String
   */
  public String getDesiredStation() {
    return desiredStation;
  }

  /**
   * Returns a sorted array of Strings that describe all the start times
   * of the channels of this grouping.
   *
   * @return String[]
   */
  public String[] getStartTimeList() {
    String[] retAr = null;
    // Mixed-station groupings, or a desired station with no channels, give an empty array rather
    // than null.
    if (!allowCombinedInfo) {
      retAr = new String[0];
      return retAr;
    }
    // TreeSet both removes duplicate start times shared by channels and sorts them by natural
    // String order, which matches time order only if the strings are in a fixed-width format.
    TreeSet timeCol = new TreeSet();
    for (int i = 0; i < channels.length; i++) {
      String[] tmpAr = channels[i].getStartTimeList();
      for (int j = 0; j < tmpAr.length; j++) {
        timeCol.add(tmpAr[j]);
      }
    }
    retAr = new String[timeCol.size()];
    Iterator it = timeCol.iterator();
    int i = 0;
    while (it.hasNext()) {
      String tmp = (String) (it.next());
      // The guard is redundant since the array was sized from the set, but it keeps the copy
      // within bounds.
      if (i < retAr.length) {
        retAr[i++] = tmp;
      }
    }
    return retAr;
  }

  /**
   * Returns a sorted array of IstiEpoch objects that describe all the start
   * times of the channels of this grouping.
   *
   * @return IstiEpoch[]
   */
  public IstiEpoch[] getStartTimeListEpoch() {
    IstiEpoch[] retAr = null;
    if (!allowCombinedInfo) {
      retAr = new IstiEpoch[0];
      return retAr;
    }
    // IstiEpoch values must be mutually comparable for the TreeSet; equal epochs across channels
    // collapse into one entry.
    TreeSet timeCol = new TreeSet();
    for (int i = 0; i < channels.length; i++) {
      IstiEpoch[] tmpAr = channels[i].getStartTimeListEpoch();
      for (int j = 0; j < tmpAr.length; j++) {
        timeCol.add(tmpAr[j]);
      }
    }
    retAr = new IstiEpoch[timeCol.size()];
    Iterator it = timeCol.iterator();
    int i = 0;
    while (it.hasNext()) {
      Object otmp = it.next();
      // Non-IstiEpoch entries cannot occur here but would leave trailing nulls in the result.
      if(otmp instanceof IstiEpoch) {
        IstiEpoch tmp = (IstiEpoch) otmp;
        if (i < retAr.length) {
          retAr[i++] = tmp;
        }
      }
    }
    return retAr;
  }

  /**
   * Sets the "use earliest" flag for all channels.
   *
   * @param useEarliestTimeRange boolean true sets "use earliest" for all
   * channels of this RespFileGrouping.  Use false to unset the "use
   * earliest" flag.
   */
  public void setUseEarliest(boolean useEarliestTimeRange) {
    // Applies only to the currently restricted channels, not to allChannels.
    for (int i = 0; i < channels.length; i++) {
      channels[i].setUseEarliest(useEarliestTimeRange);
    }
  }

  /**
   * Returns the lat for this station.
   *
   * @return double
   */
  public double getLat() {
    // Position data comes from the first channel only, which is meaningful when all channels share
    // one station; 0.0 is returned when there are none.
    if (channels != null && channels.length > 0) {
      return channels[0].getLat();
    }
    return 0.0;
  }

  /**
   * Returns the longitude for this station.
   *
   * @return double
   */
  public double getLong() {
    if (channels != null && channels.length > 0) {
      return channels[0].getLong();
    }
    return 0.0;
  }

  /**
   * Returns the elevation of this station.
   *
   * @return double
   */
  public double getElev() {
    if (channels != null && channels.length > 0) {
      return channels[0].getElev();
    }
    return 0.0;
  }

  /**
   * Returns the first start time for a channel in this grouping.
   *
   * @return IstiEpoch
   */
  public IstiEpoch getStartTime() {
    // Null when combined info is disallowed, because the list is empty then.
    IstiEpoch[] timeAr = getStartTimeListEpoch();
    if (timeAr != null && timeAr.length > 0) {
      return timeAr[0];
    }
    return null;
  }

  /**
   * Set's the target time for all channels to the given IstiEpoch.
   *
   * @param time IstiEpoch
   */
  public void setTargetTime(IstiEpoch time) {
    // Only the channels of the desired station, if one is set, receive the target time.
    for (int i = 0; i < channels.length; i++) {
      channels[i].setTargetTime(time);
    }
  }



  /**
   * Sets the station restriction for this RespFileGrouping, only channels of
   * the set station will be included in this RespFileGrouping.  This method
   * is helpful when the constructor was sent File[] that was of multiple
   * stations, but a homogenic response is needed, thus only one station should
   * be included a time.
   *
   * @param desiredStation String Station name, or null for no restriction.
   */
  public void setDesiredStation(String desiredStation) {
    this.desiredStation = desiredStation;
    if (desiredStation == null) {
      // Clearing the restriction recomputes the single-station check over all channels and
      // restores the full set.
      allowCombinedInfo = goodStation();
      channels = allChannels;
      return;
    }
    // A station with at least one channel is single-station by construction, so combined info is
    // allowed; an unknown station gives an empty channel array and no combined info.
    if (goodStation(desiredStation)) {
      allowCombinedInfo = true;
    } else {
      allowCombinedInfo = false;
    }
    ChannelInfo tmpChan = null;
    String sta = null;
    int count = 0;
    // The first pass counts matches so the array can be sized exactly before the second pass fills
    // it in allChannels order.
    for (int i = 0; i < allChannels.length; i++) {
      sta = allChannels[i].getStationName();
      if (desiredStation.equals(sta)) {
        count++;
      }
    }
    channels = new IChannelInfo[count];
    count = 0;
    for (int i = 0; i < allChannels.length; i++) {
      sta = allChannels[i].getStationName();
      if (desiredStation.equals(sta)) {
        channels[count++] = allChannels[i];
      }
    }


  }

}
