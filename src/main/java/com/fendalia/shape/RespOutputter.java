/*
 * Turns the blockettes held in a SeedObjectContainer into RESP-style text, returned as one string,
 * written as one file per station/network/channel/location, or wrapped in a RespFileGrouping.
 * printResp walks container indices 1 to 5 and filters by the station and network of each B50. It
 * hands each blockette to printBlockette, which recurses into children and asks the RespFormatter
 * for field order, usage levels, headers and value text. Dictionary references are resolved
 * through getLookupString and extractLookupInfo. getSCNLs makes a separate survey pass that
 * records each distinct net/sta/chan/loc combination, and createRespFiles and
 * createRespFileGrouping run printResp once per combination. Instance fields carry state between
 * calls (current station and channel, the channel and location targets set by printResp, the
 * previous blockette for repeat counting), so one instance holds one walk's state at a time.
 */
package com.fendalia.shape;

import com.fendalia.util.PrintfFormat;
import com.fendalia.util.UtilFns;

import edu.iris.Fissures.seed.container.Blockette;
import edu.iris.Fissures.seed.container.SeedDictionaryReferenceMap;
import edu.iris.Fissures.seed.container.SeedObject;
import edu.iris.Fissures.seed.container.SeedObjectContainer;
import edu.iris.Fissures.seed.exception.ContainerException;
import edu.iris.Fissures.seed.exception.SeedException;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class RespOutputter {

  /**
   * getFileNameText returns this in place of the unknown or null markers, and getLookupString
   * returns it for B54 fields 5 and 6 that have no dictionary entry.
   */
  public static final String EMPTY_TEXT = "";
  /** Text used for a null field value. */
  public static final String NULL_VALUE_TEXT = "(null)";
  /**
   * Marker for an unknown value: getFileNameText drops it from file names, and
   * createRespFileGrouping treats a location equal to it like an empty location.
   */
  public static final String UNKNOWN_VALUE_TEXT = "??";
  /**
   * When true, the walks print progress traces to standard error; being static, it affects every
   * instance at once.
   */
  public static boolean debugFlag = false;
  
  /**************************************************************************
   * This method is used to get a field from a blockette as an int.  If the
   * value returned from getFieldVal(field) is a Number, then its intValue()
   * is returned.  However, it is often the case that a SEED field is typed
   * with a String, in which case it needs to be converted to an Integer
   * (using the String constructor on Integer) first.  Returns 0 if the value
   * is null or cannot be parsed.
   */
  public static int getFieldInt(Blockette blk, int fieldNum) {
    // Reads occurrence 0 of the field.
    return getFieldInt(blk, fieldNum, 0);
  }
  
  /**
   * A Number is used directly; any other value goes through its toString into Integer, so "12"
   * gives 12, while "1.5" or "abc" throws, is reported on standard error and yields 0, the same
   * result as a null value.
   */
  public static int getFieldInt(Blockette blk, int fieldNum, int fieldIndex) {
    try {
      Object fieldVal = blk.getFieldVal(fieldNum, fieldIndex);
      if(fieldVal == null) {
        return 0;
      }
      if(!(fieldVal instanceof Number)) {
        fieldVal = new Integer(fieldVal.toString());
      }
      return ((Number)fieldVal).intValue();
    } catch(Exception ex) {
      System.err.println("\n\nproblem parsing integer field (" +
                         "btype=" + blk.getType() + "," +
                         "fieldNum=" + fieldNum + "," +
                         "fieldIndex=" + fieldIndex + "): " +
                         ex);
      return 0;
    }
  }
  
  Blockette curStationBlockette = null;
  Blockette curChannelBlockette = null;
  /**
   * Number of blockettes of the same type printed in a row before the current one, starting at 0
   * and reset to 0 when the type changes; handed to getBigHeader.
   */
  int blkCount = 0;
  /**
   * Last blockette whose printBlockette call ran to the end; its type drives blkCount.
   */
  Blockette prevBlockette = null;
  
  /**
   * Network, station, channel and location text of the current B50 and B52, filled by the store
   * methods; chan and loc are what printBlockette compares against the targets.
   */
  String net = null;
  String station = null;
  String chan = null;
  String loc = null;
  
  /**
   * Decides field order, usage levels, headers and value text; the constructors register this
   * outputter with it so the two can call each other.
   */
  final RespFormatter respForm;
  
  /**
   * Source of all blockettes; while it is null, printResp and printDictionaryBlockettes return an
   * empty string and getSCNLs returns null.
   */
  SeedObjectContainer soc = null;
  
  /**
   * Gives this instance its own new RespFormatter rather than the shared one.
   */
  public RespOutputter(SeedObjectContainer tsoc) {
    this(tsoc, new RespFormatter());
  }
  
  public RespOutputter(SeedObjectContainer tsoc, RespFormatter respFormatter) {
    this.soc = tsoc;
    this.respForm = respFormatter;
    // Registers back with the formatter before any output, so the formatter can reach this
    // outputter during printing.
    respForm.setRespOutputter(this);
  }
  
  /**
   * Uses the shared RespFormatter.getInstance() and no container, so output stays empty until
   * setSeedObjectContainer supplies one.
   */
  public RespOutputter() {
    this(null, RespFormatter.getInstance());
  }
  
  public void setSeedObjectContainer(SeedObjectContainer tsoc) {
    this.soc = tsoc;
  }
  
  /**
   *<p>
   * Get a string block of the minimum RESP file.
   *</p>
   */
  public String printMinimumResp() {
    // Null filters become empty strings in printResp, so every station, network, channel and
    // location is printed.
    return printResp(RespFormatter.MINIMUM, null, null, null, null);
  }
  
  /**
   *<p>
   * Get a string block of the maximum RESP file.
   *</p>
   */
  public String printMaximumResp() {
    return printResp(RespFormatter.MAXIMUM, null, null, null, null);
  }

  public String printResp(int type) {
    return printResp(type, null, null, null, null);
  }

  /**
   * Channel and location filters set by each printResp call and read later by printBlockette when
   * it meets a B52; an empty string means no filter. They keep their values after printResp
   * returns.
   */
  String channelTarget = "";
  String locationTarget = "";

  /**
   * Returns every blockette from container indices 1 to 5 that passes the station and network
   * filter, printed with its children at the detail level given by type. Null filters become empty
   * strings, which match everything.
   */
  public String printResp(int type, 
                          String station, String network, 
                          String channel, String location) { 

    StringBuffer sb = new StringBuffer();

    if(station == null) station = new String("");
    if(network == null) network = new String("");
    if(channel == null) channel = new String("");
    if(location == null) location = new String("");

    // Only the filters are trimmed here; B50 values are trimmed at the point of comparison.
    station = station.trim();
    network = network.trim();

    // Kept in fields because the channel and location filter is applied inside printBlockette when
    // it reaches a B52, not in this loop.
    channelTarget = channel.trim();
    locationTarget = location.trim();

    if(debugFlag) 
      System.err.println("channel target is " + channelTarget);
    
    String sta = "";
    String net = "";

    // These flags are reset only at each B50, so every blockette that follows a B50 up to the next
    // one is kept or dropped together with it.
    boolean useStation = true;
    boolean useNetwork = true;

    if(soc != null) {
      if(debugFlag) System.err.println("going through object " + 
                                       "container to display everything " + 
                                       "we have there...");
      // Walks indices 1 through 5: iterate(i) positions the container on an index, and the inner
      // loop ends at the first null from getNext.
      for(int i=1; i<6; i++) {
        int numElem = soc.iterate(i);
        if(numElem > 0) {
          Blockette nextBlockette = null;
          try {
            while( (nextBlockette = (Blockette) soc.getNext()) != null) {
              int blocketteNum = nextBlockette.getType();

              if(debugFlag) 
                System.err.println("found blockette number " + blocketteNum);

              Object obj = null;
              // Fields 3 and 16 of a B50 give the station and network, as in
              // getStationFromBlockette and getNetworkFromBlockette; if reading throws, sta and
              // net keep the previous B50's values.
              if(blocketteNum == 50) {
                try {
                  obj = nextBlockette.getFieldVal(3);
                  sta = (String)obj;
                  
                  obj = nextBlockette.getFieldVal(16);
                  net = (String)obj;
                } catch(SeedException ex1) {
                  System.err.println(UtilFns.getStackTraceString(ex1));
                }
              }

              if(blocketteNum == 50) {
                useStation = true;
                useNetwork = true;
                // The network filter passes when it is empty, "??", two spaces, or equal to the
                // trimmed B50 network; a B50 with an empty network also passes. Example: filter
                // "IU" against B50 network "II" sets useNetwork false, and output is skipped until
                // the next B50.
                if( !(network.equals("") || network.equals("??") || 
                      network.equals("  ") || net.trim().equals(network)) ) {
                  if( !net.equals("") ) {
                    useNetwork = false;
                  }
                }

                if( !(station.equals("") || station.equals("??") || 
                      station.equals("  ") || sta.trim().equals(station)) ) {
                  if( !sta.equals("") ) {
                    useStation = false;
                  }
                }
              }

              if(useNetwork && useStation) {
                // Passing true prints the blockette's children through printBlockette's recursion.
                sb.append(printBlockette(type, nextBlockette, true));
              }
            }
          } catch (ContainerException ex) {
            System.err.println("problem reading blockette info from SOC");
          }
        }
      }
    }
    if(sb == null) return "";
    return sb.toString();
  }
  
  /** Dumps the text of every blockette in container index 2 (the
      dictionary blockettes), without any headers. */
  public String printDictionaryBlockettes() {
    StringBuffer sb = new StringBuffer();
    if(debugFlag) 
      System.err.println("channel target is " + channelTarget);
    String sta = "";
    String net = "";
    boolean useStation = true;
    boolean useNetwork = true;
    if(soc != null) {
      if(debugFlag) System.err.println("going through object " + 
                                       "container to display everything " + 
                                       "we have there...");
      // Runs once, for index 2 only.
      for(int i=2; i<3; i++) {
        int numElem = soc.iterate(i);
        if(numElem > 0) {
          Blockette nextBlockette = null;
          try {
            while((nextBlockette = (Blockette) soc.getNext()) != null) {
              int blocketteNum = nextBlockette.getType();
              // Each blockette's text is also echoed to standard error, whatever debugFlag says.
              System.err.println(nextBlockette.toString());
              sb.append(nextBlockette.toString() + "\n\n");  
            }
          } catch (ContainerException ex) {
            System.err.println("problem reading blockette info from SOC");
          }
        }
      }
    }
    if(sb == null) return "";
    return sb.toString();
  }
  
  /**
   * Drops the unknown and null markers, so a missing part leaves an empty slot between the dots of
   * the file name.
   */
  private static String getFileNameText(String s) {
    if(UNKNOWN_VALUE_TEXT.equals(s) || NULL_VALUE_TEXT.equals(s)) return EMPTY_TEXT;
    return s;
  }
  
  public void createRespFiles(String dir) {
    createRespFiles(dir, RespFormatter.STANDARD);
  }
  
  /**
   * Writes one file per SCNL from getSCNLs, named dir/RESP.net.sta.loc.chan; for example net NN,
   * station SSS, location 00, channel BHZ gives RESP.NN.SSS.00.BHZ. Each file holds printResp
   * output filtered to that combination.
   */
  public void createRespFiles(String dir, int detailLevel) {
    Iterator it = getSCNLs().iterator();
    while(it.hasNext()) {
      SCNL sc = (SCNL)it.next();
      String n = sc.getNet().trim();
      String s = sc.getSta().trim();
      String c = sc.getChan().trim();
      String l = sc.getLoc().trim();
      String fileName = new String(dir + "/" + "RESP" +
                                   "." + getFileNameText(n) +
                                   "." + getFileNameText(s) +
                                   "." + getFileNameText(l) +
                                   "." + getFileNameText(c));
      if(debugFlag)
        System.err.println("tring to write the resp file to >" + fileName + "<");
      
      createRespFile(fileName, s, n, c, l, detailLevel);
    }
  }
  
  public RespFileGrouping createRespFileGrouping() {
    return createRespFileGrouping(null, null, null, null);
  }
  
  /**
   * Builds one MAXIMUM-detail RESP text per SCNL that passes the filters and wraps them in a
   * RespFileGrouping, or returns null if that constructor throws. A null filter accepts all; net
   * and sta must equal the trimmed value exactly; chanPrefix is compared by its first two
   * characters only, so "BHZ" also accepts BHE and BHN, and a prefix shorter than two characters
   * after trimming makes substring throw.
   */
  public RespFileGrouping createRespFileGrouping(String net, String sta,
                                                 String loc, String chanPrefix) {
    Set ts = getSCNLs();
    
    // Sized for every SCNL, then cut down below to the i entries that passed the filters.
    String[] sAr = new String[ts.size()];
    
    Iterator it = ts.iterator();
    Vector v = new Vector();
    int i = 0;
    while(it.hasNext()) {
      SCNL sc = (SCNL)it.next();
      String n = sc.getNet().trim();
      String s = sc.getSta().trim();
      String c = sc.getChan().trim();
      String l = sc.getLoc().trim();
      boolean locOK = false;
      boolean staOK = false;
      boolean chanOK = false;
      boolean netOK = false;
      // A location is compared only when both the SCNL location and the filter are known and
      // non-empty; if either is "??" or empty the SCNL passes. Example: filter "10" passes an SCNL
      // with location "" but rejects one with "00".
      if(loc == null) {
        locOK = true;
      } else if(!(l.equals(UNKNOWN_VALUE_TEXT) || l.equals(EMPTY_TEXT)) &&
                !(loc.equals(UNKNOWN_VALUE_TEXT) || loc.equals(EMPTY_TEXT))) {
        if(l.equals(loc)) { locOK = true; }
      } else {
        locOK = true;
      }

      if(net == null) {
        netOK = true;
      } else if(net.equals(n)) {
        netOK = true;
      }

      if(sta == null) {
        staOK = true;
      } else if(sta.equals(s)) {
        staOK = true;
      }

      if(chanPrefix == null) {
        chanOK = true;
      } else {
        String chanStart = chanPrefix.trim().substring(0,2);
        if(c.startsWith(chanStart)) {
          chanOK = true;
        }
      }
      if(locOK && staOK && netOK && chanOK) {
        // Each call re-walks the whole container and overwrites channelTarget and locationTarget.
        sAr[i++] = printResp(RespFormatter.MAXIMUM, s, n, c, l);
      }
    }
    if(i != sAr.length) {
      String[] tAr = new String[i];
      for(int j = 0; j < i; j ++){
        tAr[j] = sAr[j];
      }
      sAr = tAr;
    }
    RespFileGrouping rfg = null;
    try {
      rfg = new RespFileGrouping(sAr);
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    return rfg; 
  }
  
  public void createRespFile(String filenameWithPath, 
                             String station,
                             String network,
                             String channel,
                             String location) {
    createRespFile(filenameWithPath, station, network, channel, location, RespFormatter.STANDARD);
  }

  /**
   * Writes printResp output for the given filters to the file, replacing any existing content. An
   * IOException is printed to standard error and the method returns normally.
   */
  public void createRespFile(String filenameWithPath, 
                             String station,
                             String network,
                             String channel,
                             String location,
                             int detailLevel) {
    try {
      FileWriter fw = new FileWriter(filenameWithPath);
      BufferedWriter bw = new BufferedWriter(fw, 4096);
      PrintWriter prw = new PrintWriter(bw, false);
      String s = printResp(detailLevel,
                           station, network, channel, location);
      prw.print(s);
      prw.flush();
      prw.close();
    } catch(IOException ex) {
      ex.printStackTrace();
    }
  }
  
  /**
   * State of the survey pass in getSCNLs: the set being built and the net/sta/chan/loc of the
   * latest B50 and B52 seen, which processBlocketteListB50 and processBlocketteListB52 combine
   * into SCNL entries.
   */
  Set scnlSet = null;
  String listCurNet = "";
  String listCurSta = "";
  String listCurCha = "";
  String listCurLoc = "";
  
  /**
   * Builds a new set on each call, ordered by scnlCompartor, from every blockette in container
   * indices 1 to 5 and all their children. Returns null when no container is set.
   */
  public Set getSCNLs() {
    scnlSet = new TreeSet(new scnlCompartor());
    if(soc != null) {
      if(debugFlag) System.err.println("going through object " + 
                                       "container to survey the SCNLs");
      for(int i=1; i<6; i++) {
        int numElem = soc.iterate(i);
        if(numElem > 0) {
          Blockette nextBlockette = null;
          try {
            while( (nextBlockette = (Blockette) soc.getNext()) != null) {
              
              int blocketteNum = nextBlockette.getType();

              if(debugFlag) 
                System.err.println("found blockette number " + blocketteNum);
              
              processBlocketteList(nextBlockette);
            }
          } catch (ContainerException ex) {
            System.err.println("problem reading blockette info from SOC");
          }
        }
      }
      return scnlSet;
    }
    return null;
  }
  
  public String printBlockette(Blockette blk) {
    return printBlockette(blk, false);
  }
  
  public String printBlockette(Blockette blk, boolean printChildren) {
    return printBlockette(RespFormatter.STANDARD, blk, printChildren);
  }
  
  /**
   * Adds an SCNL when the channel or location differs from the previous B52 under the current
   * station, so B52s for BHZ/00, BHZ/00, BHN/00 add two entries; the TreeSet also drops entries
   * its comparator treats as equal.
   */
  private void processBlocketteListB52(Blockette blk) {
    int btype = blk.getType();
    if(btype != 52) {
      return;
    }
    
    String tc = null;
    String tl = null;
    try {
      tc = getChannelFromBlockette(blk);
      tl = getLocationFromBlockette(blk);
    } catch(WrongBlocketteException ex) {
      System.err.println("we expected a B52, but this is not one.");
    }
    
    if(!listCurCha.equals(tc) || !listCurLoc.equals(tl)) {
      listCurCha = tc;
      listCurLoc = tl;
      SCNL scnl = new SCNL(listCurNet, listCurSta, listCurCha, listCurLoc);
      scnlSet.add(scnl);
    }
    // Stores the values just compared, so listCurCha and listCurLoc match this B52 for the next
    // comparison.
    setListChannel(blk);
    setListLocation(blk);
  }
  
  /**
   * Starts a new station context only when the station or network changes, clearing channel and
   * location so the next B52 is compared against empty strings.
   */
  private void processBlocketteListB50(Blockette blk) {
    
    int btype = blk.getType();
    if(btype != 50) {
      return;
    }
    
    String tn = null;
    String ts = null;
    try {
      tn = getNetworkFromBlockette(blk);
      ts = getStationFromBlockette(blk);
    } catch(WrongBlocketteException ex) {
      System.err.println("we expected a B50, but this is not one.");
    }
    
    if(!listCurSta.equals(ts)
       || !listCurNet.equals(tn)) {
      
      listCurSta = ts;
      listCurNet = tn;
      listCurCha = "";
      listCurLoc = "";
    }
  }
  
  public void processBlocketteList(Blockette blk) {
    processBlocketteList(blk, 0);
  }
  /**
   * Depth-first walk: a B50 or B52 is handled before its children, which are visited in order, so
   * each B52 is seen after the B50 that owns it. recursionLevel is only passed along.
   */
  private void processBlocketteList(Blockette blk, int recursionLevel) {
    int btype = blk.getType();
    
    if(debugFlag) System.err.println("processing blockette " + btype);
      
      if(btype == 50) {
        processBlocketteListB50(blk);
      }
    
    if(btype == 52) {
        processBlocketteListB52(blk);
      }
    
    StringBuffer sb = new StringBuffer();
    
    int numChildren = blk.numberofChildBlockettes();
    
    if(numChildren > 0) {
      SeedObject so;
      Blockette tb = null;
      for(int j=0; j<numChildren; j++) {
        so = blk.getChildBlockette(j);
        if(so instanceof Blockette) {
          // print them all.
          tb = (Blockette)so;
          
          if(debugFlag) {
            System.err.println("child Blockette is " + so.getType());
          }
          processBlocketteList(tb, recursionLevel + 1);
        } else {
          if(debugFlag) {
            System.err.println("not a blockette");
          }
        }
      }
    }
  }
  
  public String printBlockette(int usageType, Blockette blk, boolean printChildren) {
    return printBlockette(usageType, blk, printChildren, false);
  }
  
  public String printLookupBlockette(Blockette blk) {
    return printLookupBlockette(blk, false);
  }
  
  public String printLookupBlockette(Blockette blk, 
                                     boolean printChildren) {
    return printLookupBlockette(RespFormatter.STANDARD, blk, printChildren);
  }
  
  /**
   * The lookup path leaves respForm.curBlkType unchanged, so printing a referenced dictionary
   * blockette does not alter the formatter's current blockette type.
   */
  public String printLookupBlockette(int usageType, Blockette blk, 
                                     boolean printChildren) {
    return printBlockette(usageType, blk, printChildren, true);
  }
  
  private String printBlockette(int usageType, Blockette blk, 
                                boolean printChildren, 
                                boolean lookupFlag) {
    return printBlockette(usageType, blk, printChildren, lookupFlag,
                          0,    // recursion level
                          false);
  }
  
  /**
   * Returns the text of one blockette, preceded by its B50 parent when it is a B52 and optionally
   * followed by its children. usageType is the highest usage level printed, so a larger value
   * prints more fields. Returns "" for a B52 outside the channel or location target, and null when
   * field information cannot be read.
   */
  private String printBlockette(int usageType, Blockette blk, 
                                boolean printChildren, 
                                boolean lookupFlag,
                                int recursionLevel,
                                boolean parent50) {
    SeedObject so = null;
    StringBuffer sb = new StringBuffer();
    String pstr = "";
    int btype = blk.getType();
    // Only a directly printed blockette becomes the formatter's current type.
    if(!lookupFlag) {
      respForm.curBlkType = btype;
    }
    
    try {
      switch(btype) {
        case(50): 
          setCurStationBlockette(blk);
          break;
        case(58): 
          // Field 3 of a B58 reaches the formatter as the stage number before any of its fields
          // are printed.
          respForm.setB58StageNum(getFieldInt(blk, 3));
          break;
        default: break;
      }
      
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    
    sb = new StringBuffer();
    
    // only print blockettes 52 if the channel and location match the target
    if(btype == 52) {      
      // Has to run before the target checks, which compare against the chan and loc it stores.
      setCurChannelBlockette(blk);
      // With channelTarget "BHZ", a B52 for BHN returns "" here, before the child loop, so its
      // child blockettes are not printed from this call either.
      if(!channelTarget.equals("") && !channelTarget.equals(chan)) {
        return "";
      }
      if(!locationTarget.equals("") && !locationTarget.equals(loc)) {
        return "";
      }
      
      // check station blockette, if the parent isn't a B50, then we have to
      // get the B50 information from the last one stored...
      Blockette parent = blk.getParentBlockette();
      if(parent.getType() == 50) {
        setCurStationBlockette(parent);
      }
    } else if(btype > 52) {
      Blockette parent = blk.getParentBlockette();
      if(parent != null) {
        if(parent.getType() == 52) {
          setCurChannelBlockette(parent);
        }
      }
    }
    
    // Example: three B53 in a row give blkCount 0, 1, 2, and a different type resets it to 0.
    // prevBlockette changes only when a call runs to the end, so an early return keeps the earlier
    // comparison base.
    if(prevBlockette != null && prevBlockette.getType() == btype) {
      ++blkCount;
    } else {
      blkCount = 0;
    }
    
    // SPECIAL CASES  
    if(btype == 50 && !parent50) {
      // if it is a response information for a station  
    } else {
      // The B52 first prints its parent B50 with parent50 true, which prints the B50 fields but
      // not its children, so each channel's text is preceded by its station header.
      if(btype == 52) { 
        // if it is a response information for a channel  
        String ts = printBlockette(usageType, 
                                   blk.getParentBlockette(), 
                                   true, lookupFlag, recursionLevel+1, true);
        sb.append(ts);
        if(debugFlag) System.err.println(ts);
      }
      
      int numFields = 0;
      try {
        numFields  = blk.getNumFields();
      } catch(SeedException ex) {
        ex.printStackTrace();
        System.err.println("\n\nproblem reading field information");
        return null;
      }
      
      Range tRange;
      int numRepeats = 0;
      Holder h = null;
      
      // Field numbers in print order; numbers below 3 are skipped.
      int[] orderAr = respForm.getPrintOrder(btype, numFields);
      
      for(int j = 0; j < orderAr.length; ++j) {
        
        int fieldNum = orderAr[j];
        if(fieldNum >= 3) {
          // usage level as passed in is the max usage level (least specific) 
          // that is printed
          int usage = 0;
          try {
            if(debugFlag) System.err.println("instead of returning a usage level, we need to return a list of usages that this BF is used in");
            
            usage = respForm.getBlocketteFieldUsage(btype, fieldNum);
          } catch(Exception ex) {
            ex.printStackTrace();
            System.err.println("\n\n problem with checking usage.");
            continue;
          }
          
          if(debugFlag) System.err.println("need to see if my current usage is in this list");
          
          if(usageType >= usage) {
            try {
              numRepeats = blk.getFieldRepeat(fieldNum);
              tRange = null;
              
              // A missing range definition ends the whole process with exit code -1.
              try {
                tRange = respForm.getRangeDef(btype, fieldNum);
              } catch(Exception ex) {
                ex.printStackTrace();
                System.exit(-1);
              }
              
              // Stays 1 for a single field. For a repeating field, getFieldRepeat names the field
              // that holds the count, and that field's value becomes the row count; a value of 4
              // prints rows 0 to 3.
              int fldCount = 1;
              
              if(numRepeats > 0) {
                fldCount = getFieldInt(blk, numRepeats);
              }
              
              String bigHeader = respForm.getBigHeader(btype, fieldNum, fldCount, blkCount);
              if(bigHeader != null) sb.append(pstr + bigHeader);
              
              h = respForm.getBlocketteDefinition(btype, fieldNum);
              
              // Single, non-multiplexed field: dictionary text is tried first, formatter text is
              // used when there is no reference, and the line is kept only if fixString accepts
              // it.
              if(numRepeats <= 0 && !tRange.isMultiplexed()) {
                
                String fieldValText = getLookupString(blk, fieldNum, 
                                                      0, usageType); // get the 0th;
                
                if(fieldValText == null) {
                  fieldValText = respForm.getFieldValueText(blk, fieldNum);
                }
                
                if(fieldValText != null) {
                  RespLineItem rli = new RespLineItem(btype, fieldNum, fieldValText);
                  
                  if(respForm.fixString(rli)) {
                    sb.append(pstr + rli.toString() + "\n");
                  }
                }
              } else {
                // Repeating or multiplexed fields print as rows: the range's line header, an
                // optional prefix or index column, then one value per field of the range. A range
                // of fields 5 to 9 gives numFlds 5, read from consecutive positions of orderAr
                // starting at j.
                int indexed = tRange.getIndexed();
                
                int numFlds = tRange.getLast() - tRange.getFirst() + 1;
                
                for(int k = 0; k < fldCount; ++k) {
                  if(debugFlag) {
                    System.err.println(pstr + tRange.getLineHeader() + "\t");
                  }
                  sb.append(pstr + tRange.getLineHeader() + "\t");
                  
                  // Mode 0 adds the holder's prefix; mode 1 adds the zero-based row number; mode 2
                  // adds prefix, the index (formatted and starting at 1 when a format string is
                  // set, otherwise the zero-based k) and suffix.
                  switch(indexed) {
                    case(0): 
                      if(h != null) {
                        if(h.getPre() != null) {
                          sb.append(h.getPre() + "\t");
                        }
                      }
                      break;
                    case(1):
                      sb.append(pstr + k + "\t");
                      break;
                    case(2): 
                      if(h != null) {
                        if(h.getPre() != null) sb.append(h.getPre());
                        if(h.indexPresent()) {
                          if(h.getFmtStr() != null) {
                            sb.append(new PrintfFormat(h.getFmtStr()).format(k + 1)); // index's start at 1
                          } else {
                            sb.append(k);
                          }
                        }
                        if(h.getPost() != null) sb.append(h.getPost());
                      }
                      break;
                    default: break;
                  }
                  
                  // print a line in order
                  for(int i=0; i<numFlds; i++) {
                    fieldNum = orderAr[j + i];
                    
                    // For B60 field 6, each row carries its own count, read from the count field
                    // at row k, and the lookup text for row k is appended that many times.
                    if(btype == 60 && fieldNum==6) {	// handle the special case of
                      // a nested repeat within a repeat
                      int moreNumRepeats = blk.getFieldRepeat(fieldNum);
                      int moreCount = getFieldInt(blk, moreNumRepeats, k);
                      for(int m=0; m<moreCount; m++) {
                        sb.append(pstr + getLookupString(blk, fieldNum, k, usageType));
                      }
                      
                    } else {
                      String fieldValText = getLookupString(blk, fieldNum, 
                                                            k, usageType);
                      
                      if(fieldValText == null) {
                        fieldValText = 
                          respForm.getFieldValueText(blk, fieldNum, k);
                      }
                      if(fieldValText != null) {
                        sb.append(pstr + fieldValText + "\t");
                      }
                    }
                  }
                  if(debugFlag) {
                    System.err.println(pstr + "\n");
                    System.err.println(sb + "\n");
                  }
                  sb.append(pstr + "\n");
                }
                
                // Skips the range's remaining positions in orderAr, which the row loop already
                // printed; the outer ++j then moves past the range.
                j += numFlds - 1;
              }
            } catch(SeedException ex) {
              ex.printStackTrace();
              System.err.println("\n\nproblem reading field information " + 
                                 "(" + "btype=" + btype + "," +
                                 "fieldNum=" + fieldNum + ")");
              return null;
            } catch(Exception ex) {
              ex.printStackTrace();
              System.err.println("\n\nproblem reading field information " + 
                                 "(" + "btype=" + btype + "," +
                                 "fieldNum=" + fieldNum + ")");
              return null;
            }
          }
        }
      }
    }
    // Post text is added only when something was printed, so skipped or empty blockettes
    // contribute nothing.
    if(sb.length() > 0) {
      sb.append(respForm.getBlockettePostText(btype));
    }
    
    // Children follow the blockette's own fields, depth-first; a B50 printed as a B52's parent
    // does not print its children.
    if(printChildren && !parent50) {
      int numChildren = blk.numberofChildBlockettes();
      if(numChildren > 0) {
        Blockette tb = null;
        for(int j=0; j<numChildren; j++) {
          so = blk.getChildBlockette(j);
          if(so instanceof Blockette) {
            // print them all.
            tb = (Blockette)so;
            
            if(debugFlag) {
              System.err.println("child Blockette is " + so.getType());
            }
            sb.append(printBlockette(usageType, tb, true, lookupFlag, 
                                     recursionLevel + 1,
                                     parent50));
          } else {
            if(debugFlag) {
              System.err.println("not a blockette");
            }
          }
        }
      }
    }
    if(sb == null) return null;
    
    // Set after the children are printed, so the next call compares against this blockette rather
    // than its last child.
    prevBlockette = blk;
    return sb.toString();
  }
  
  /**
   * Returns text for a field that refers to a dictionary blockette, or null when
   * SeedDictionaryReferenceMap lists no target for this blockette type and field, so callers fall
   * back to respForm's text. Any exception is printed and the current retStr, possibly null, is
   * returned.
   */
  private String getLookupString(Blockette blk, int fieldNum, 
                                 int fieldIndex, int usageType) {
    
    String retStr = null;
    
    try {
      int btype = blk.getType();
      int[] ret = SeedDictionaryReferenceMap.lookupDestBlk(btype, fieldNum);
      
      if(ret == null || ret.length == 0) {
        return null;
      }
      
      Object fieldVal = blk.getFieldVal(fieldNum, fieldIndex);
      
      Blockette dictB = null;
      
      if(soc != null) {
        dictB = soc.getDictionaryBlockette(blk, fieldNum, fieldIndex);
      }
      
      // Without a matching dictionary blockette a placeholder is built: empty for B54 fields 5 and
      // 6, otherwise the type, the raw value and a "No Abbreviation Referenced" note; B31 field 6
      // and references to B31 field 3 get their own notes instead.
      if(dictB == null) {
        
        int type = blk.getType();
        if(btype==54 && (fieldNum==5 || fieldNum ==6)) {
          retStr = EMPTY_TEXT;
        } else {
          retStr = new String("" +
                              type + " " +
                              fieldVal +
                              "        No Abbreviation Referenced");
        }
        
        switch(btype) {
          case(31):
            if(fieldNum == 6) {
              retStr = fieldVal +
              "                  No Comment Units"; 
            }
            break;
          default:
            for(int i=0; i<ret.length; i++) {
              int dBlkType = ret[i];
              int dFldNum = SeedDictionaryReferenceMap.lookupDestFld(dBlkType);
              switch(dBlkType) {
                case(31): 
                  if(dFldNum == 3) {
                    retStr = fieldVal + 
                    "   !!! ERROR - Comment Code NOT FOUND !!!"; 
                  }
                  break;
                default: break;
              }
            }
        }
        
      } else {
        // A B60 field 6 reference prints the whole dictionary blockette, with its children,
        // through the lookup path.
        if(btype == 60 && fieldNum == 6) { // if is is filter coefficient list in a stage
          // step through
          // call return method recursively
          
          retStr = printLookupBlockette(usageType, dictB, true);
          
        } else {
          // True for B41, B50 and B52 (their cases fall through to default), which makes
          // extractLookupInfo prefix B30, B33 and B34 text with their code field.
          boolean indexed = false;
          switch(btype) {
            case(41):
            case(50):
            case(52):
              indexed = true;
            default:
              break;
          }
          retStr = extractLookupInfo(dictB, usageType, indexed);
        }
      }
    } catch(Exception ex) {
      ex.printStackTrace();
    }
    return retStr;
  }
  
  /**
   * Formats a referenced dictionary blockette of type 30 to 35 into the text placed after the
   * referring field; other types, and any case that appends nothing, yield null.
   */
  private String extractLookupInfo(Blockette dictB, 
                                   int usageType, 
                                   boolean indexed) 
      throws SeedException, Exception {
    
    int type = dictB.getType();
    
    StringBuffer sb = new StringBuffer();
    
    String s;
    
    switch(type) {
      case(30): 
        if(indexed) {
          sb.append("\t");
          sb.append(getFieldValueText(dictB, 4));
        }
        
        sb.append("\tFormat Information Follows\n");
        s = printLookupBlockette(usageType, dictB, false);
        // The nested lookup print ends in a newline, which is dropped so the caller's own line
        // ending is not doubled.
        if(s.endsWith("\n")) s = s.substring(0, s.length() - 1);
        sb.append(s);
        break;
      case(31): 
        
        sb.append("\t");
        sb.append(getFieldValueText(dictB, 5) + "\n"); // comment
        
        // The unit field of a B31 is itself a dictionary reference and is resolved recursively.
        sb.append(getLookupString(dictB, 6, 0, usageType)); // units
        break;
      case(32): 
        // Field 3 is printed two characters wide.
        sb.append(new PrintfFormat("%2d").format(dictB.getFieldVal(3)) + "\t");
        
                sb.append(getFieldValueText(dictB, 4) + "," +
                          getFieldValueText(dictB, 5) + "," +
                          getFieldValueText(dictB, 6));
        break;
      case(33): 
        if(indexed) {
          sb.append("\t");
          sb.append(getFieldValueText(dictB, 3));
        }
        sb.append("\t");
        sb.append(getFieldValueText(dictB, 4)); // name
        break;
      case(34):
        if(indexed) {
          sb.append("\t");
          sb.append(getFieldValueText(dictB, 3));
        }
        sb.append("\t");
        sb.append(getFieldValueText(dictB, 4) + " - "); // units
        sb.append(getFieldValueText(dictB, 5)); // desc
        break;
      case(35): 
        // One row per repetition counted by field 4; rows after the first start on a new line with
        // the header of the range for fields 5 to 9, while the caller supplies the first row's
        // header. A count of 0 adds nothing, so the result is null.
        int count = getFieldInt(dictB, 4);
        Range tRange = new Range(type, 5, 9, true);
        String header = tRange.getLineHeader();
        for(int i=0; i<count; i++) {
          if(i!=0) {
            sb.append("\n" + header);
          }
          sb.append("\t" + getFieldValueText(dictB, 5, i) + "\t"); // min freq.
          sb.append(getFieldValueText(dictB, 6, i) + "\t"); // max freq.
          sb.append(getFieldValueText(dictB, 7, i) + "\t"); // cor freq.
          sb.append(getFieldValueText(dictB, 8, i) + "\t"); // delay time
          sb.append(getFieldValueText(dictB, 9, i)); // correction
        }
        break;
      default: break;
    }
    if(sb.length() == 0) return null;
    return sb.toString();
  }
  
  private String getFieldValueText(Blockette blk, int fieldNum){
    return getFieldValueText(blk, fieldNum, 0);
  }
  
  /**
   * All value text goes through respForm, so lookups are formatted like the rest of the output.
   */
  private String getFieldValueText(Blockette blk, int fieldNum, int fieldIndex){
    return respForm.getFieldValueText(blk, fieldNum, fieldIndex);
  }
  
  private void setListStation(Blockette b) {
    int btype = b.getType();
    if(btype != 50) {
      return;
    } else {
      listCurSta = getFieldValueText(b, 3);
    }
  }

  /**
   * Each store method ignores a blockette of the wrong type and leaves its field unchanged.
   */
  private void storeStation(Blockette b) {
    int btype = b.getType();
    if(btype != 50) {
      return;
    } else {
      station = getFieldValueText(b, 3);
    }
  }

  private void storeChannel(Blockette b) {
    int btype = b.getType();
    if(btype != 52) {
      return;
    } else {
      chan = getFieldValueText(b, 4);
    }
  }

  /**
   * Field 4 of a B52 is read as the channel and field 3 as the location, here and in storeChannel,
   * storeLocation and the list setters.
   */
  private String getChannelFromBlockette(Blockette b) throws WrongBlocketteException {
    if(b.getType() != 52) {
      throw new WrongBlocketteException("not a b52");
    } else {
      return getFieldValueText(b, 4);
    }
  }

  private String getLocationFromBlockette(Blockette b) throws WrongBlocketteException {
    if(b.getType() != 52) {
      throw new WrongBlocketteException("not a b52");
    } else {
      return getFieldValueText(b, 3);
    }
  }
  
  private void setListChannel(Blockette b) {
    int btype = b.getType();
    if(btype != 52) {
      return;
    } else {
      listCurCha = getFieldValueText(b, 4);
    }
  }
  
  private void storeLocation(Blockette b) {
    int btype = b.getType();
    if(btype != 52) {
      return;
    } else {
      loc = getFieldValueText(b, 3);
    }
  }
  
  private void setListLocation(Blockette b) {
    int btype = b.getType();
    if(btype != 52) {
      return;
    } else {
      listCurLoc = getFieldValueText(b, 3);
    }
  }
  
  /**
   * Field 16 of a B50 is read as the network and field 3 as the station, here and in the matching
   * store and list setters.
   */
  private String getNetworkFromBlockette(Blockette b) throws WrongBlocketteException {
    if(b.getType() != 50) {
      throw new WrongBlocketteException("not a b50");
    } else {
      return getFieldValueText(b, 16);
    }
  }
  
  private String getStationFromBlockette(Blockette b) throws WrongBlocketteException {
    if(b.getType() != 50) {
      throw new WrongBlocketteException("not a b50");
    } else {
      return getFieldValueText(b, 3);
    }
  }
  
  private void storeNetwork(Blockette b) {
    int btype = b.getType();
    if(btype != 50) {
      return;
    } else {
      net = getFieldValueText(b, 16);
    }
  }
  
  private void setListNetwork(Blockette b) {
    int btype = b.getType();
    if(btype != 50) {
      return;
    } else {
      listCurNet = getFieldValueText(b, 16);
    }
  }
  
  public static void main(String[] args) {
    RespOutputter tmp = new RespOutputter(null);
  }

  /**
   * Updates this outputter's station and network text first, then the formatter's current station.
   */
  public void setCurStationBlockette(Blockette blk) {
    storeStation(blk);
    storeNetwork(blk);
    // update existing formatter...
    respForm.setCurStationBlockette(blk);
  }

  public void setRespForm(RespFormatter respForm) {
  }
  
  /**
   * Stores channel and location, refreshes the station from a B50 parent, then updates the
   * formatter, so both sides agree on the current B50 and B52.
   */
  public void setCurChannelBlockette(Blockette blk) {
    storeChannel(blk);
    storeLocation(blk);
    
    Blockette parent = blk.getParentBlockette();
    if(parent.getType() == 50) {
      setCurStationBlockette(parent);
    }
    // update the existing formatter...
    respForm.setCurChannelBlockette(blk);
  }
}
