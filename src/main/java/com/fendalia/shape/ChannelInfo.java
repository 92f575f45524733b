/*
 * Wraps one parsed channel response and answers queries by reading numbered blockette and field
 * values from a shared Snippet collection. Both constructors feed text through a BufferedReader
 * into SnipFile.parseSnippets, fix the time range and then aim the target start time at the end
 * time, so reads default to the last epoch. Most getters fetch one value, cut a unit suffix such
 * as "Degrees" or "Hz", and parse a double, returning 0.0 or "" when the value is absent. The
 * stage methods walk stages upward, comparing cooked units against counts-like prefixes. The
 * target start time held in snips is shared state: setTargetTime, both getValue overloads and both
 * start-time-list getters change it, so the order of calls decides which epoch later getters read.
 */
package com.fendalia.shape;

import com.fendalia.util.IstiEpoch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.StringReader;

public class ChannelInfo implements IChannelInfo {

/* variables */

Snippet snips = null;


/* constructors */
    public ChannelInfo (String fileContents) {
	BufferedReader br = null;

	br = new BufferedReader (new StringReader (fileContents)); 
	parseFile (br);
	// fixTimeRange runs before getEndTime is read, and the target is then set to that end time so
	// queries answer for the last epoch until a caller picks another.
	snips.fixTimeRange();
	setTargetTime (snips.getEndTime());
    }

    public ChannelInfo (File respFile) {
	BufferedReader br = null;
	try {
	    br = new BufferedReader (new FileReader (respFile));
	}
	catch (FileNotFoundException ex) {
	    System.err.println 
		    ("problem opening file " + respFile + 
		    ". does this file exist, or are the permissions wrong?");
	    ex.printStackTrace();
	}
	parseFile (br);
	snips.fixTimeRange();
	setTargetTime (snips.getEndTime());
    }


    /**
     * Parse exceptions are only printed, and true is returned in every case, so the result does
     * not tell whether snips was filled.
     */
    private boolean parseFile (BufferedReader reader) {
	SnipFile sf = new SnipFile (null, null);

	try {
	    snips = sf.parseSnippets (reader);
	}
	catch (SnippetLinkException ex) {
	    ex.printStackTrace();
	}
	catch (FileNotFoundException ex) {
	    ex.printStackTrace();    
	}
	return true;
    }


    public String getChannelName() {
	// Reads blockette 52 field 4 at the current target time; a null value becomes an empty string.
	String tval = snips.getVal (52, 4);
	if (tval == null) { return ""; }
	tval = tval.trim();
	return tval;
    }

    public String getLocationCode() {
	String tval = snips.getVal (52, 3);
	if (tval == null) { return ""; }
	tval = tval.trim();
	// A location of "??" is reported as no location.
	if (tval.equals ("??")) return "";
	return tval;
    }



    
    // returns an array containing the various times
    // that this array changed.
    public String [] getStartTimeList() { 
	// Resets the target to the end time as a side effect, so any target chosen earlier is lost;
	// set it again after this call.
	snips.fixTimeRange();
	setTargetTime (snips.getEndTime());
	return snips.getStartTimeList();
    }

    
    public IstiEpoch [] getStartTimeListEpoch() { 
	snips.fixTimeRange();
	setTargetTime (snips.getEndTime());
	return snips.getStartTimeEpochList();
    }



    public String getPNZ() {
	return snips.toStringStage (1);
    } 

    /**
     * Walks from stage 2 upward, appending each stage's text, and stops after the first stage
     * whose cooked output unit, cut at the first dash and trimmed, starts with COUNT, count, Count
     * or CNT; e.g. "COUNTS - Digital Counts" becomes "COUNTS" and ends the walk after that stage
     * is appended.
     */
    public String getDIG() {
	int stage = 2;
	boolean looping = true;
	StringBuffer sb = new StringBuffer();

	while (looping) {
	    String unit = snips.getOutUnit (stage, true); // get cooked units
	    String subUnit = unit.trim();
	    // An empty output unit drops everything gathered so far and returns an empty string.
	    if  (subUnit.length() == 0) {
		System.err.println ("no output units, not possible");
		return "";
	    }
	    // Only the text before the first dash is tested, so any description after it has no effect
	    // on the match.
	    int pos = subUnit.indexOf("-");
	    if (pos >=0 ) { 
		subUnit = subUnit.substring (0, pos); 
		subUnit = subUnit.trim();
	    }
	    if (subUnit.startsWith ("COUNT") ||
	        subUnit.startsWith ("count") ||
	        subUnit.startsWith ("Count") ||
	        subUnit.startsWith ("CNT")) {
		looping = false;
	    }
	    sb.append (snips.toStringStage (stage));
	    stage++;
	}
	return sb.toString(); 

    }
    // Given a response with an A/D and DIG, return the stage number of the ending DIG block.
    public int getDigEndStage () {
	int stage = 2;
	boolean looping = true;
	StringBuffer sb = new StringBuffer();

	while (looping) {
	    String subUnit = snips.getOutUnit (stage, true); // get cooked units
	    if (subUnit != null) {
		subUnit = subUnit.trim();
		int pos = subUnit.indexOf("-");
		if (pos >=0 ) { 
		    subUnit = subUnit.substring (0, pos); 
		    subUnit = subUnit.trim();
		}
	    }
	    // Null and empty units both end the search with -1, which getDIGGain turns into a gain of
	    // 0.0.
	    if  (subUnit == null || subUnit.length() == 0) {
		System.err.println ("no output units, not possible");
		return -1;
	    }
	    if (subUnit.startsWith ("COUNT") ||
	        subUnit.startsWith ("count") ||
	        subUnit.startsWith ("Count") ||
	        subUnit.startsWith ("CNT")) {
		looping = false;
		return stage;
	    }
	    sb.append (snips.toStringStage (stage));
	    stage++;
	}
	return -1;
    } 
    // FIR stages are stages where the input units are counts and the output units are counts-ish.
    public String getFIR() {
	// Starts at stage 3 and continues while the cooked input unit contains a dash, appending each
	// such stage whose unit before the dash is counts-like; e.g. stages 3 and 4 with "COUNTS -
	// Digital Counts" and stage 5 with "V" yield the text of stages 3 and 4.
	int stage = 3;
	boolean looping = true;
	boolean found = false;
	StringBuffer sb = new StringBuffer();

	while (looping) {
	    String unit = snips.getInUnit (stage, true); // get cooked units
	    int pos = unit.indexOf("-");
	    if (pos >=0 ) { 
		String subUnit = unit;
		subUnit = subUnit.substring (0, pos); 
		subUnit = subUnit.trim();
	    	if (subUnit.startsWith ("COUNT") ||
		    subUnit.startsWith ("count") ||
		    subUnit.startsWith ("Count") ||
		    subUnit.startsWith ("CNT")) {
		    found = true;
	    	    sb.append (snips.toStringStage (stage));
		}
		stage++;
	    }
	    else {
		looping = false;
	    }
	}
	return sb.toString(); 
    } 

    public String getSENS() {
	return snips.toStringStage (0);
    }


    public double getRateSamPerSec () {
	// Text before "Hz" is parsed, and surrounding spaces are ignored by the double parser; e.g.
	// "40.0000 Hz" gives 40.0.
	String val = snips.getVal (52, 18);
	if (val == null) return 0.0;
	int hzPos = val.indexOf ("Hz");
	val = val.substring (0, hzPos);
	Double dval = new Double (val);
	return dval.doubleValue();
    }

    public double getDIGGain () {
	// Reads blockette 58 field 4 of the stage found by getDigEndStage; a missing stage, a missing
	// value or non-numeric text all give 0.0.
	int digEnd = getDigEndStage ();
	if (digEnd == -1) { return 0.0; }
	String val = snips.getVal (digEnd, 58, 4);
	if (val == null) return 0.0;
	Double dval = null;
	try {
	    dval = new Double (val);
	}
	catch (NumberFormatException ex) {
	    System.err.println ("gain is not a number");
	    return 0.0;
	}
	return dval.doubleValue();
    }

    // this returns 0.0 if there is no PNZ stage
    public double getPNZGain () {
	// Same gain lookup as getDIGGain, fixed to stage 1.
	String val = snips.getVal (1, 58, 4);
	if (val == null) return 0.0;
	Double dval = null;
	try {
	    dval = new Double (val);
	}
	catch (NumberFormatException ex) {
	    System.err.println ("gain is not a number");
	    return 0.0;
	}
	return dval.doubleValue();
    }


    public double getAzimuth() {
	String val = snips.getVal (52, 14);
	// An absent value gives 0.0 while unparsable text gives -999.0, so the two cases can be told
	// apart.
	if (val == null) return 0.0;
	int pos = val.indexOf ("Degrees");
	val = val.substring (0, pos);
	Double dval = null;
	try {
	    dval = new Double (val);
	}
	catch (NumberFormatException ex) {
	    System.err.println ("azimuth is not a number");
	    return -999.0;
	}
	return dval.doubleValue();
    }

    public double getDip() {
	String val = snips.getVal (52, 15);
	if (val == null) return 0.0;
	int pos = val.indexOf ("Degrees");
	val = val.substring (0, pos);
	Double dval = null;
	try {
	    dval = new Double (val);
	}
	catch (NumberFormatException ex) {
	    System.err.println ("dip is not a number");
	    // Unparsable dip text gives -999.9, not the -999.0 that getAzimuth uses.
	    return -999.9;
	}
	return dval.doubleValue();
    }

    public String getChanFlags() {
	String val = snips.getVal (52, 21);
	if (val == null) { return ""; }
	return val.trim();
    }

    public String toString() {
	return snips.toString();
    }

    public void setTargetTime (IstiEpoch time) {
	// The chosen epoch stays in effect for every later read until something changes it.
	snips.setTargetStartTime (time);
    }

    public String getAUsage (int blockette, int field) {
	// Reads at the current target without moving it.
	return snips.getVal (blockette, field); 
    }

    public String getValue (IstiEpoch time, int blockette, int field) {
	// The target is left at the given time afterward, so later plain getters also read that epoch.
	snips.setTargetStartTime (time);
	return snips.getVal (blockette, field); 
    }
    public String getValue (IstiEpoch time, int stage, int blockette, int field) {
	snips.setTargetStartTime (time);
	return snips.getVal (stage, blockette, field); 
    }




    /**
     * Takes a file name as the first argument and, when it names an existing regular file, prints
     * every epoch start time, then for each epoch prints two sample fields and the stage texts,
     * gains, rate, flags, orientation and names read at that epoch.
     */
    public static void main (String [] args) {
	String fileName = null;
	File myFile = null;

	if (args.length >= 1) {
	    fileName = args[0];
	    myFile = new File (fileName);
	}
	if (myFile != null && myFile.exists() && myFile.isFile() ) {
	    ChannelInfo channelinfo = new ChannelInfo (myFile);

	    IstiEpoch[] ret = channelinfo.getStartTimeListEpoch();

	    for (int i = 0; i < ret.length; i++)  {
		System.out.println (ret[i]);
	    }
    
	    for (int i = 0; i < ret.length; i++)  {
		System.out.println (
			"********** for time " + ret[i] + ", B053F06 is " + channelinfo.getValue (ret[i], 53, 6));
		System.out.println (
			"********** for time " + ret[i] + ", B058F04 is " + channelinfo.getValue (ret[i], 1, 58, 4));
		
		// getValue already moved the target here; setting it again keeps the getters that follow
		// on this epoch.
		channelinfo.setTargetTime (ret[i]);
		System.out.println (channelinfo.getSENS() + "\n");
		
		System.out.println (channelinfo.getPNZ());
		
		System.out.println (channelinfo.getFIR());

		System.out.println (channelinfo.getDIG());
		System.out.println (channelinfo.getDIGGain());
		System.out.println (channelinfo.getPNZGain());
		System.out.println (channelinfo.getRateSamPerSec());
		System.out.println (channelinfo.getChanFlags());
		System.out.println (channelinfo.getDip());
		System.out.println (channelinfo.getAzimuth());

		System.out.println (channelinfo.getChannelName());
		System.out.println ("loc " + channelinfo.getLocationCode());
	    }
	}
    }
    
    public String getStationName() {
	String tval = snips.getVal (50, 3);
	if (tval == null) { return ""; }
	tval = tval.trim();
	return tval;
    }

    public double getLat(){
	String val = snips.getVal (50, 4);
	// Blockette 50 field 4 is parsed from the text before "Degrees"; getLong does the same with
	// field 5.
	if (val == null) return 0.0;
	int pos = val.indexOf ("Degrees");
	val = val.substring (0, pos);
	Double dval = new Double (val);
	return dval.doubleValue();
    }

    public double getLong(){
	String val = snips.getVal (50, 5);
	if (val == null) return 0.0;
	int pos = val.indexOf ("Degrees");
	val = val.substring (0, pos);
	Double dval = new Double (val);
	return dval.doubleValue();
    }

    public double getElev(){
	String val = snips.getVal (50, 6);
	if (val == null) return 0.0;
	// Elevation text is cut before "Meters" instead of "Degrees".
	int pos = val.indexOf ("Meters");
	val = val.substring (0, pos);
	Double dval = new Double (val);
	return dval.doubleValue();
    }
    
    public String getNetworkName() {
	String tval = snips.getVal (50, 16);
	if (tval == null) { return ""; }
	tval = tval.trim();
	return tval;
    }

    public  IstiEpoch getTargetTime () {
      return snips.getTargetStartTime (); 
    }

    /**Get the earliest time for this channel.*/
    public IstiEpoch getEarliestTime( ) {
	// Entry 0 is the earliest, as in setUseEarliest (the list follows the file's epoch order).
	IstiEpoch[] ar = getStartTimeListEpoch();
	// Fetching the list also resets the target to the end time; a null or empty list yields a
	// fresh IstiEpoch.
	if (ar == null) { return new IstiEpoch(); }
	if (ar.length == 0) { return new IstiEpoch(); } 
	return ar[0]; 
    }

    public void setUseEarliest (boolean useEarliestTimeRange) {
	IstiEpoch retAr [] = null;
	// The list is fetched first because that call resets the target; the first or last entry is
	// set only afterward, so this choice holds, and with no epochs the target stays at the end
	// time.
	IstiEpoch times[] = getStartTimeListEpoch();
	if (times != null && times.length > 0) {
	    if (useEarliestTimeRange) {
		setTargetTime (times[0]);
	    }
	    else {
		setTargetTime (times[times.length-1]);
	    }
	}
    }

    public double getSENSGain() {
	// Same gain lookup as getPNZGain, fixed to stage 0.
	String val = snips.getVal (0, 58, 4);
	if (val == null) return 0.0;
	Double dval = null;
	try {
	    dval = new Double (val);
	}
	catch (NumberFormatException ex) {
	    System.err.println ("gain is not a number");
	    return 0.0;
	}
	return dval.doubleValue();
    }

}
