package com.fendalia.shape;

import com.fendalia.shape.javaseed.RespImportDirector;
import com.fendalia.util.IstiEpoch;

import edu.iris.Fissures.seed.container.RespBlocketteFactory;
import edu.iris.Fissures.seed.exception.BuilderException;
import edu.iris.Fissures.seed.exception.SeedException;

import java.text.ParseException;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * A node in a tree of blockettes: the Vector elements are child Snippets, while respVect and
 * xmlVect hold this node's own RespLineItem lines. Most methods recurse over the children, so a
 * Snippet reachable from itself would recurse without end; add(Snippet) only blocks direct
 * self-links.
 */
public class Snippet extends Vector implements Cloneable, Comparable {
	private int DEBUG = 3;
	private int blocketteNumber = 0;
	private int firstStage = -1;
	private int lastStage = -1;
	private IstiEpoch startTime = null;
	private IstiEpoch endTime = null;
	private IstiEpoch targetStartTime = null;
	private Vector respVect = null;
	private Vector xmlVect = null;
	private int identity = 0;
	/**
	 * Shared by every instance and incremented by the recursive walks; only toString decrements
	 * it, so its value drifts after other traversals and toStringSelf indents by that drifted
	 * count.
	 */
	static int level = 0;
	/**
	 * Source of identity for the no-argument constructor; the (type, id) constructor overwrites
	 * it, so clones keep the identity of their source.
	 */
	static int nextID = 1;

	/**
	 * Constructor
	 */
	public Snippet() {
		this.respVect = new Vector();
		this.xmlVect = new Vector();
		// Each construction consumes an ID even when a later constructor replaces it, so IDs are
		// unique but not contiguous.
		this.identity = nextID++;
		this.targetStartTime = new IstiEpoch();
		this.targetStartTime.settoCurrentTime();
	}

	/**
	 * Constructor, set block number
	 * @param typeIn block number
	 * @param id number of snippet
	 */
	public Snippet(int typeIn, int id) {
		this(typeIn);
		this.identity = id;
		this.targetStartTime = new IstiEpoch();
		this.targetStartTime.settoCurrentTime();
	}

	/**
	 * Constructor, set block number
	 * @param typeIn block number
	 */
	public Snippet(int typeIn) {
		this();
		this.blocketteNumber = typeIn;
		this.targetStartTime = new IstiEpoch();
		this.targetStartTime.settoCurrentTime();
	}

	/**
	 * Constructor, copy block number and lines from another snippet
	 */
	public Snippet(Snippet ts) {
		this(ts.getBlocketteNum());
		// The getters return clones of each line, so the new Snippet does not share line objects
		// with ts; child Snippets are not copied.
		this.respVect = ts.getRESPinfo();
		this.xmlVect = ts.getXMLinfo();
		this.targetStartTime = new IstiEpoch();
		this.targetStartTime.settoCurrentTime();
	}

	/**
	 * Set the first target start time for this value
	 * @param time start time for all stages that match this time.
	 */
	public void setTargetStartTime(IstiEpoch time) {
		// setTime mutates the existing epoch, so this relies on targetStartTime being non-null,
		// which every constructor ensures.
		this.targetStartTime.setTime(time);
		Iterator iter = null;
		iter = this.iterator();
		Snippet ts = null;
		level++;
		// Pushes the same target time down the whole subtree so time-filtered lookups in children
		// use one reference time.
		while(iter.hasNext()) {
			ts = (Snippet) iter.next();
			ts.setTargetStartTime(time);
		}
	}

	public int compareTo(Object obj) {
		Snippet t = (Snippet) obj;
		if(this.getBlocketteNum() != t.getBlocketteNum()) {
			if(this.getBlocketteNum() < t.getBlocketteNum()) {
				return -1;
			}
			else {
				return 1;
			}
		}
		// Unequal child counts order by count. Unequal XML or RESP line counts below still return -1
		// in both directions, so a.compareTo(b) and b.compareTo(a) can both be -1.
		if(this.size() != t.size()) {
			//can use size to tell a lot
			return this.size() < t.size() ? -1 : 1;

		}
		if(this.xmlVect.size() != t.xmlVect.size()) {
			//again, can use size to tell a lot
			return -1;

		}
		if(this.respVect.size() != t.respVect.size()) {
			//again, can use size to tell a lot
			return -1;

		}
		// Copying children into a TreeSet calls compareTo on them, so a child tree with mixed
		// sizes can order unpredictably.
		TreeSet mine = new TreeSet(this);
		TreeSet theirs = new TreeSet(t);
		int num = mine.size();
		for(int i = 0; i < num; i++) {

		}

		return 0;
	}

	public void testINIT() {
		int count = 0;
		int type = 0;
		type = this.blocketteNumber;
		try {
			// Prefixes lines with this blockette number so appendLine and appendXML accept them
			// instead of returning false.
			this.appendLine(new RespLineItem("B" + type + "F02 this is a test"));
			this.appendXML(new RespLineItem("B" + type + "F01 this is a test"));

		} catch(ParseException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * get the information from the RESP file - this returns a clone
	 * 
	 * @return Vector of RespLineItem lines from the RESP file
	 */
	public Vector getRESPinfo() {
		Vector retVect = new Vector();
		Iterator it = this.respVect.iterator();
		while(it.hasNext())
			retVect.add(((RespLineItem) it.next()).clone());
		return retVect;
	}

	/**
	 * get the information from the HAT XML file - this returns a clone
	 * 
	 * @return Vector of RespLineItem lines from the XML file
	 */
	public Vector getXMLinfo() {
		Vector retVect = new Vector();
		Iterator it = this.xmlVect.iterator();
		while(it.hasNext())
			retVect.add(((RespLineItem) it.next()).clone());
		return retVect;
	}

	/**
	 * Add a new snippet. If you try to link to yourself (which will generate
	 * a never ending loop) then you will get an exception
	 * 
	 * @param snip the new snippet to add into this one
	 * @return true if added
	 * @throws SnippetLinkException
	 */
	public boolean add(Snippet snip) throws SnippetLinkException {
		if(this == snip) {
			throw new SnippetLinkException("you are trying to link to yourself. are you sure you want to do this?");
		}
		// Self-link is the only cycle rejected; adding an ancestor, or the same child more than
		// once, is still allowed.
		return super.add(snip);
	}

	public boolean appendXML(RespLineItem io) {
		if(io == null) {
			return false;
		}
		Iterator iter = null;
		iter = this.iterator();
		Snippet ts = null;
		// Children get the line first, so a line is stored at every node in the subtree whose
		// blockette number matches, not only here.
		while(iter.hasNext()) {
			ts = (Snippet) iter.next();
			ts.appendXML(io);

		}
		// Lines for another blockette are silently dropped here but may already have been stored
		// in matching children.
		if(io.getBlockette() == this.blocketteNumber) {
			return xmlVect.add(io);
		}
		else {
			return false;
		}

	}

	/**
	 * append a bunch of RespLineItem to the existing vector
	 * note - this uses clone to get a completely different object
	 * @param vect the Vector o' RespLineItem to add
	 * @throws ParseException
	 */
	public void appendXMLLines(Vector vect) throws ParseException {
		if(vect == null) {
			return;
		}
		Iterator it = vect.iterator();
		while(it.hasNext()) {
			// Each line is copied before appending, so the caller's Vector and this Snippet never
			// share line objects.
			this.appendXML(new RespLineItem((RespLineItem) it.next()));
		}
	}

	public boolean appendLine(RespLineItem io) {
		if(io == null) {
			return false;
		}
		Iterator iter = null;
		iter = this.iterator();
		Snippet ts = null;
		while(iter.hasNext()) {
			ts = (Snippet) iter.next();
			ts.appendLine(io);

		}
		// As with appendXML, only lines whose blockette equals this node's number are kept here,
		// after the children have seen them.
		if(io.getBlockette() == this.blocketteNumber) {
			return this.respVect.add(io);
		}
		else {
			return false;
		}

	}

	/**
	 * append a bunch of RespLineItem to the existing vector
	 * note - this uses clone to get a completely different object
	 * @param vect the Vector o' RespLineItem to add
	 */
	public void appendLines(Vector vect) {
		if(vect == null) {
			return;
		}
		Iterator it = vect.iterator();
		while(it.hasNext()) {
			this.appendLine(new RespLineItem((RespLineItem) it.next()));
		}
	}

	public int getBlocketteNum() {
		return this.blocketteNumber;
	}

	/**
	 * Returns the stage of the first RESP line that has one; -1 when there are no lines or none
	 * carries a stage.
	 */
	public int getStage() {
		int ret = -1;
		Iterator it = this.respVect.iterator();
		RespLineItem rli = null;
		while(it.hasNext()) {
			rli = (RespLineItem) it.next();
			ret = rli.getStage();
			if(ret != -1) {
				return ret;
			}
		}
		return ret;
	}

	/**
	 * This will clone itself and all of the children
	 */
	public Object clone() {
		System.out.println("cloning ID " + this.identity + ". blockette " + this.blocketteNumber);
		// Identity is copied so a clone prints and compares like its source.
		Snippet snip = new Snippet(this.blocketteNumber, this.identity);
		Iterator iter = null;
		iter = this.iterator();
		Snippet ts = null;
		try {
			while(iter.hasNext()) {
				ts = (Snippet) iter.next();
				// Children are cloned before the lines are appended, so appendXMLLines and
				// appendLines also push those lines into the already-cloned children again.
				snip.add(ts.clone());
			}

			snip.appendXMLLines(this.xmlVect);
			snip.appendLines(this.respVect);

		} catch(ParseException ex) {
			ex.printStackTrace();
			// A parse failure yields null rather than a partial clone; callers casting the result
			// must handle that.
			return null;
		}
		return snip;
	}

	public Vector getChildren() {
		return null;
	}

	public void printAllSnippets() {
		System.out.println(this);
		return;
	}

	public String shortString() {
		return new String("*******    type " + this.blocketteNumber + " ID is " + identity + ".\n");
	}

	public void printDictionaryLookups() {
		StringBuffer strbuf = new StringBuffer();
		Iterator iter = null;
		iter = this.iterator();
		Snippet ts = null;
		while(iter.hasNext()) {
			ts = (Snippet) iter.next();
			try {
				RespBlocketteFactory.getListOfLookups(ts);
			} catch(SeedException ex) {
				ex.printStackTrace();
			} catch(BuilderException ex) {
				ex.printStackTrace();
			}
		}
		return;
	}

	public String toString() {
		StringBuffer strbuf = new StringBuffer();
		Iterator iter = null;
		strbuf.append("    type " + this.blocketteNumber + " " + this.getStartTime() + ".\n");

		// Blockette 52 lines are always printed; other RESP lines only at verbosity 4 and above.
		if(RespImportDirector.checkVerbosity(4) || this.blocketteNumber == 52) {
			iter = this.respVect.iterator();
			while(iter.hasNext()) {
				strbuf.append(iter.next() + "\n");
			}
		}
		if(RespImportDirector.checkVerbosity(5)) {
			iter = this.xmlVect.iterator();
			while(iter.hasNext()) {
				String str = ((RespLineItem) iter.next()).toString();
				strbuf.append(str + "\n");
			}
		}
		iter = this.iterator();
		Snippet ts = null;
		// Balanced with the decrement below so nested output is bracketed by one level per depth.
		level++;
		while(iter.hasNext()) {
			String str = "";
			ts = (Snippet) iter.next();
			str = ts.toString();
			strbuf.append(str);

		}
		level--;
		return strbuf.toString();
	}

	public String toStringSelf() {
		StringBuffer strbuf = new StringBuffer();
		Iterator iter = null;
		for(int i = 0; i < level; i++) {
			strbuf.append("\t");
		}
		strbuf.append("    type " + this.blocketteNumber + ".\n");

		strbuf.append("\n  From the RESP file\n");
		iter = this.respVect.iterator();
		while(iter.hasNext()) {
			strbuf.append(iter.next() + "\n");
		}
		strbuf.append("\n  From the HAT file\n");
		iter = this.xmlVect.iterator();
		while(iter.hasNext()) {
			String str = ((RespLineItem) iter.next()).toString();
			strbuf.append(str + "\n");
		}
		return strbuf.toString();
	}

	public String toStringStage(int stageNum) {
		return this.toStringStage(stageNum, stageNum);
	}

	/**
	 * toStringStage - print out all lines of all blockettes that are in this stage
	 * and below
	 * 
	 * @param startStageNum lowest stage
	 * @param endStageNum highest stage
	 * @return String with all of the lines in all stages between low and high
	 */
	public String toStringStage(int startStageNum, int endStageNum) {
		StringBuffer strbuf = new StringBuffer();
		int curStage = getStage();

		boolean useThisTime = true;

		//get the start time, if applicable
		if(this.getStartTime() != null && this.getEndTime() != null) {
			// With both bounds set, the lines here are printed only when the target time falls
			// inside them; otherwise the node is treated as current.
			if(this.targetStartTime.isBefore(this.getStartTime()) ||
					this.targetStartTime.isAfter(this.getEndTime())) {
				//don't use this time
				useThisTime = false;
			}
		}
		if(useThisTime) {
			if(curStage >= startStageNum && curStage <= endStageNum) {
				Iterator iter = null;
				iter = this.respVect.iterator();
				while(iter.hasNext()) {
					String ts = iter.next().toString();
					strbuf.append(ts + "\n");
				}
				iter = this.xmlVect.iterator();
				while(iter.hasNext()) {
					String str = ((RespLineItem) iter.next()).toString();
					strbuf.append(str + "\n");
				}
			}
		}
		// Children are visited whether or not this node matched, so a stage can be printed from
		// deep in the tree.
		Iterator iter = null;
		iter = this.iterator();
		Snippet ts = null;
		level++;
		while(iter.hasNext()) {
			String str = "";
			ts = (Snippet) iter.next();
			str = ts.toStringStage(startStageNum, endStageNum);
			strbuf.append(str);
		}
		return strbuf.toString();
	}

	/**
	 * check/set all stages' start and stop time
	 */
	public void fixTimeRange() {
		this.fixTimeRange(null, null);
	}

	/**
	 * given the start and end times of the current object,
	 * get the start and end time of all downstream blockettes
	 * @param start start time of the current stage
	 * @param end end time of the current stage
	 */
	public void fixTimeRange(IstiEpoch start, IstiEpoch end) {
		Iterator iter = null;
		// A B50 node starts a new time range from fields 13 and 14, which all descendants inherit
		// unless a B52 below overrides it.
		if(this.blocketteNumber == 50) {
			String timeStr = getVal(50, 13, true);
			if(timeStr != null) { //no null pointer
				start = new IstiEpoch(timeStr);
			}
			timeStr = getVal(50, 14, true);
			if(timeStr != null) { //no null pointer
				try {
					end = new IstiEpoch(timeStr);
				} catch(Exception ex) {
					end = new IstiEpoch();
					end.setYear(2599);
				}
			}

		}
		if(this.blocketteNumber == 52) {
			//get start and end and go from there
			String timeStr = getVal(52, 22, true);
			// Unlike B50, the start string is not null-checked here, so a B52 with no field 22
			// line passes null to IstiEpoch.
			start = new IstiEpoch(timeStr);
			timeStr = getVal(52, 23, true);
			try {
				end = new IstiEpoch(timeStr);
			} catch(Exception ex) {
				end = new IstiEpoch();
				end.setYear(2599);
			}
		}
		// Nodes other than B50 and B52 take the range handed down from their parent; the
		// no-argument call leaves the root's range null.
		this.setStartTime(start);
		this.setEndTime(end);
		iter = this.iterator();
		Snippet ts = null;
		level++;
		while(iter.hasNext()) {
			ts = (Snippet) iter.next();
			ts.fixTimeRange(start, end);
		}
	}

	public IstiEpoch[] getStartTimeEpochList() {
		String retAr[] = this.getStartTimeList();
		if(retAr == null) {
			return new IstiEpoch[0];
		}
		IstiEpoch retEpAr[] = new IstiEpoch[retAr.length];
		for(int i = 0; i < retAr.length; i++) {
			retEpAr[i] = new IstiEpoch(retAr[i]);
		}
		return retEpAr;
	}

	public String[] getStartTimeList() {
		//first, set up the times properly
		this.fixTimeRange();
		return this.getStartTimeList(null);
	}

	/**
	 * this will get the start times of all of the stages based upon B52 F22
	 * (which is "start date")
	 * 
	 * @param inAr start times collected so far, or null
	 * @return List of start times as Strings
	 */
	private String[] getStartTimeList(String[] inAr) {
		String retAr[] = null;
		StringBuffer strbuf = new StringBuffer();
		int stageNum = this.getStage();
		int blk = this.getBlocketteNum();
		if(blk == 52) {
			String startTimeStr = this.getVal(52, 22, true);
			IstiEpoch start = new IstiEpoch(startTimeStr);
			if(RespImportDirector.checkVerbosity(5)) {
				System.out.println("start time was " + startTimeStr + ", " + start);
				System.out.println("----start time was " + this.getStartTime());
			}

			if(inAr != null) {
				// Grows the array by one per B52 found; for example two earlier start times give a
				// new array of length 3 with the new one last.
				retAr = new String[inAr.length + 1];
				System.arraycopy(inAr, 0, retAr, 0, inAr.length);
			}
			else {
				retAr = new String[1];
			}
			retAr[retAr.length - 1] = startTimeStr;
		}
		else {
			retAr = inAr;
		}
		Iterator iter = null;
		iter = this.iterator();
		Snippet ts = null;
		level++;
		while(iter.hasNext()) {
			// Depth-first, so start times appear in tree order; returns null when the tree holds
			// no B52.
			retAr = ((Snippet) iter.next()).getStartTimeList(retAr);
		}
		return retAr;
	}

	public String getVal(int stageNum, int blockette, int field) {
		return this.getVal(stageNum, blockette, field, false);
	}

	public String getVal(int stageNum, int blockette, int field, boolean getFirst) {
		StringBuffer strbuf = new StringBuffer();
		int curStage = getStage();

		boolean useThisTime = true;

		// The filter compares the requested stage against this node's stage from getStage, and
		// only then scans its lines.
		if(curStage == stageNum) {
			//get the start time, if applicable
			if(this.getStartTime() != null && this.getEndTime() != null) {
				if(this.targetStartTime.isBefore(this.getStartTime()) ||
						this.targetStartTime.isAfter(this.getEndTime())) {
					//don't use this time
					useThisTime = false;
				}
			}
			// getFirst bypasses the time window so the first matching line is returned regardless
			// of the target time.
			if(useThisTime || getFirst) {
				Iterator iter = null;
				iter = this.respVect.iterator();
				while(iter.hasNext()) {
					RespLineItem rli = (RespLineItem) iter.next();
					int blk = rli.getBlockette();
					int fld = rli.getStartField();
					int efld = rli.getEndField();
					int curStageIter = rli.getStage();
					String val = rli.getVal();
					String valPC = rli.getValPostColon();
					valPC = valPC.replaceAll("\t", " ");
					if(field == fld && blockette == blk) {
						if(stageNum == curStage) {
							strbuf.append(valPC);
							return strbuf.toString();
						}
					}
					rli = null;
				}
			}
		}
		Iterator iter = null;
		iter = this.iterator();
		Snippet ts = null;
		level++;
		while(iter.hasNext()) {
			ts = (Snippet) iter.next();
			// The first match found depth-first is returned; no match yields "".
			strbuf.append(ts.getVal(stageNum, blockette, field, getFirst));
			if(strbuf.length() > 0) {
				return strbuf.toString();
			}
		}

		return strbuf.toString();
	}

	public String getVal(int blockette, int field) {
		return this.getVal(blockette, field, false);
	}

	/**
	 * Unlike the staged form, this returns the first match found depth-first, or null if none;
	 * tabs are not replaced here.
	 */
	public String getVal(int blockette, int field, boolean getFirst) {
		String retString = null;
		StringBuffer strbuf = new StringBuffer();

		boolean useThisTime = true;

		//get the start time, if applicable
		if(this.getStartTime() != null && this.getEndTime() != null) {
			if(this.targetStartTime.isBefore(this.getStartTime()) ||
					this.targetStartTime.isAfter(this.getEndTime())) {
				//don't use this time
				useThisTime = false;
			}
		}
		if(useThisTime || getFirst) {
			Iterator iter = null;
			iter = this.respVect.iterator();
			while(iter.hasNext()) {
				RespLineItem rli = (RespLineItem) iter.next();
				int blk = rli.getBlockette();
				int fld = rli.getStartField();
				int efld = rli.getEndField();
				int curStageIter = rli.getStage();
				String val = rli.getVal();
				String valPC = rli.getValPostColon();
				if(field == fld && blockette == blk) {
					retString = valPC;
					return retString;
				}
				rli = null;
			}
		}

		Iterator iter = null;
		iter = this.iterator();
		Snippet ts = null;
		while(iter.hasNext()) {
			ts = (Snippet) iter.next();
			retString = ts.getVal(blockette, field, getFirst);
			if(retString != null) {
				return retString;
			}
		}

		return retString;
	}

	/**
	 * Find a line in the given stage that names the output units - 
	 * return what the unit is
	 * @param stageNum Search this stage number
	 * @param getFirst don't pay attention to times, use the first one
	 * @return the string that looks like "M/S**2"
	 */
	public String getOutUnit(int stageNum, boolean getFirst) {
		StringBuffer strbuf = new StringBuffer();
		int curStage = getStage();

		boolean useThisTime = true;

		if(curStage == stageNum) {
			//get the start time, if applicable
			if(this.getStartTime() != null && this.getEndTime() != null) {
				if(this.targetStartTime.isBefore(this.getStartTime()) ||
						this.targetStartTime.isAfter(this.getEndTime())) {
					//don't use this time
					useThisTime = false;
				}
			}
			if(useThisTime || getFirst) {
				Iterator iter = null;
				iter = this.respVect.iterator();
				while(iter.hasNext()) {
					RespLineItem rli = (RespLineItem) iter.next();
					int blk = rli.getBlockette();
					int fld = rli.getStartField();
					int efld = rli.getEndField();
					int curStageIter = rli.getStage();
					String val = rli.getVal();
					String valPC = rli.getValPostColon();
					// Matches on the line text containing "out units" rather than on field
					// numbers.
					if(val.indexOf("out units") >= 0) {
						valPC = valPC.replaceAll("\t", " ");
						strbuf.append(valPC);
						return strbuf.toString();
					}
					rli = null;
				}
			}
		}
		Iterator iter = null;
		iter = this.iterator();
		Snippet ts = null;
		level++;
		while(iter.hasNext()) {
			ts = (Snippet) iter.next();
			String sret = ts.getOutUnit(stageNum, getFirst);
			// Blank results from a child are skipped so a later child can supply the unit.
			if(sret != null && !sret.trim().equals("")) {
				return sret;
			}
		}

		return strbuf.toString();
	}

	/**
	 * Find a line in the given stage that names the input units - 
	 * return what the unit is
	 * @param stageNum Search this stage number
	 * @param getFirst don't pay attention to times, use the first one
	 * @return the string that looks like "M/S**2"
	 */
	public String getInUnit(int stageNum, boolean getFirst) {
		StringBuffer strbuf = new StringBuffer();
		int curStage = getStage();

		boolean useThisTime = true;

		if(curStage == stageNum) {
			//get the start time, if applicable
			if(this.getStartTime() != null && this.getEndTime() != null) {
				if(this.targetStartTime.isBefore(this.getStartTime()) ||
						this.targetStartTime.isAfter(this.getEndTime())) {
					//don't use this time
					useThisTime = false;
				}
			}
			if(useThisTime || getFirst) {
				Iterator iter = null;
				iter = this.respVect.iterator();
				while(iter.hasNext()) {
					RespLineItem rli = (RespLineItem) iter.next();
					int blk = rli.getBlockette();
					int fld = rli.getStartField();
					int efld = rli.getEndField();
					int curStageIter = rli.getStage();
					String val = rli.getVal();
					String valPC = rli.getValPostColon();
					if(val.indexOf("in units") >= 0) {
						valPC = valPC.replaceAll("\t", " ");
						strbuf.append(valPC);

						return strbuf.toString();
					}
					rli = null;
				}
			}
		}
		Iterator iter = null;
		iter = this.iterator();
		Snippet ts = null;
		level++;
		while(iter.hasNext()) {
			ts = (Snippet) iter.next();
			// As in getOutUnit, the first child's unit is returned.
			strbuf.append(ts.getInUnit(stageNum, getFirst));
			if(strbuf.length() > 0) {
				return strbuf.toString();
			}
		}

		return strbuf.toString();
	}

	/**
	 * Folds each B52 field-16 line starting with "keys" into the preceding non-"keys" field-16
	 * line's bucket, then removes the folded lines. A "keys" line with no earlier field-16 line is
	 * left in place.
	 */
	public void combineB52F16() {
		Iterator iter = null;
		Iterator it = this.respVect.iterator();
		String val = null;
		RespLineItem rli = null;
		RespLineItem prevRLI = null;
		int blknum = -1;
		Vector tmpVect = new Vector();
		while(it.hasNext()) {
			rli = (RespLineItem) it.next();
			blknum = rli.getBlockette();
			if(blknum == 52) {
				if(rli.getStartField() == 16) {
					val = rli.getVal().trim();
					if(val.startsWith("keys")) {
						if(prevRLI != null) {
							// Drops the four-character "keys" prefix; for example "keys ABC" adds
							// "ABC".
							prevRLI.addToBucket(val.substring(4, val.length()).trim());
							tmpVect.add(rli);
						}
					}
					else {
						prevRLI = rli;
					}
				}
			}

		}
		// Removal happens after iteration because removing inside the iterator loop would throw a
		// concurrent modification error.
		it = tmpVect.iterator();
		while(it.hasNext()) {
			this.respVect.remove(it.next());
		}

		//and again
		prevRLI = null;
		rli = null;
		it = this.xmlVect.iterator();
		tmpVect = new Vector();
		while(it.hasNext()) {
			rli = (RespLineItem) it.next();
			blknum = rli.getBlockette();
			if(blknum == 52) {
				if(rli.getStartField() == 16) {
					val = rli.getVal().trim();

					if(val.startsWith("keys")) {
						if(prevRLI != null) {
							prevRLI.addToBucket(val.substring(4, val.length()).trim());
							tmpVect.add(rli);
						}
					}
					else {
						prevRLI = rli;
					}
				}
			}

		}
		it = tmpVect.iterator();
		while(it.hasNext()) {
			this.xmlVect.remove(it.next());
		}
		iter = this.iterator();
		Snippet ts = null;
		while(iter.hasNext()) {
			ts = (Snippet) iter.next();
			ts.combineB52F16();

		}
		return;
	}

	/**
	 * Merges another B50's blockette-50 lines and its children into this one; does nothing unless
	 * both are blockette 50.
	 */
	public void combineB50(Snippet osnip) {

		//ignore this unless it's a B50
		if(this.getBlocketteNum() != 50) {
			return;
		}

		//ignore this unless it's a B50
		if(osnip.getBlocketteNum() != 50) {
			return;
		}
		Iterator iter = null;
		Iterator it = osnip.respVect.iterator();
		String val = null;
		RespLineItem rli = null;
		RespLineItem prevRLI = null;
		int blknum = -1;
		while(it.hasNext()) {
			rli = (RespLineItem) it.next();
			blknum = rli.getBlockette();
			if(RespImportDirector.checkVerbosity(5)) {
				System.err.println(rli.toString());
			}
			if(blknum == 50) {
				//don't check the field
				this.appendLine(rli);
			}

		}
		prevRLI = null;
		rli = null;
		it = osnip.xmlVect.iterator();
		while(it.hasNext()) {
			rli = (RespLineItem) it.next();
			blknum = rli.getBlockette();
			if(RespImportDirector.checkVerbosity(5)) {
				System.err.println(rli.toString());
			}
			if(blknum == 50) {
				//don't check the field
				this.appendXML(rli);
			}

		}
		iter = osnip.iterator();
		Snippet ts = null;
		while(iter.hasNext()) {
			ts = (Snippet) iter.next();
			try {
				// Children are linked, not copied, so they become shared between osnip and this
				// Snippet.
				this.add(ts);
			} catch(SnippetLinkException ex) {
				ex.printStackTrace();
			}
		}
	}

	private static void test1() {
		Snippet snippet0 = new Snippet(0);
		Snippet snippet1 = new Snippet(1);
		Snippet snippet2 = new Snippet(2);
		Snippet snippet3 = new Snippet(3);
		Snippet snippet4 = new Snippet(4);
		Snippet snippet5 = new Snippet(5);
		Snippet snippet6 = new Snippet(6);
		Snippet snippet7 = new Snippet(7);
		Snippet snippet8 = new Snippet(8);
		Snippet snippet9 = new Snippet(9);
		try {
			snippet7.add(snippet8);
			snippet7.add(snippet9);
			snippet6.add(snippet7);
			snippet3.add(snippet4);
			snippet3.add(snippet5);
			snippet3.add(snippet6);
			snippet2.add(snippet3);
			snippet1.add(snippet2);
		} catch(SnippetLinkException ex) {
			ex.printStackTrace();
		}
		if(RespImportDirector.checkVerbosity(5)) {
			System.out.println(snippet0);
			System.out.println(snippet1);
		}
	}

	private static void testblockette() {
		Snippet s10 = new Snippet(10);
		Snippet s30 = new Snippet(30);
		Snippet s50 = new Snippet(50);
		Snippet s52 = new Snippet(52);
		Snippet s53 = new Snippet(53);
		Snippet s58 = new Snippet(58);
		Snippet s54 = new Snippet(54);
		Snippet s57 = new Snippet(57);
		try {
			s10.add(s30);
			s10.add(s50);
			s53.add(s57);
			s52.add(s53);
			s57.add(s58);
			s57.add(new Snippet(60));
			s54.add(s57);
			s52.add(s54);
			Snippet sn = (Snippet) s52.clone();
			s50.add(s52);
			s50.add(s52);
			s50.add(s52);
			if(RespImportDirector.checkVerbosity(5)) {
				System.out.println("\n\n\nB52 is " + s52.toString());
			}
		} catch(SnippetLinkException ex) {
			ex.printStackTrace();
		}
	}

	private static void testblockette1() {
		Snippet s50 = new Snippet(50);
		Snippet s52 = new Snippet(52);
		Snippet s53 = new Snippet(53);
		Snippet s58 = new Snippet(58);
		Snippet s54 = new Snippet(54);
		Snippet s57 = new Snippet(57);
		s50.testINIT();
		s52.testINIT();
		s53.testINIT();
		s54.testINIT();
		s57.testINIT();
		s58.testINIT();
		try {
			s52.add(s53);
			s52.add(s54);
			s50.add(s52);
			if(RespImportDirector.checkVerbosity(5)) {
				System.out.println("\n\n\n\n");
			}
			s52.printAllSnippets();
		} catch(SnippetLinkException ex) {
			ex.printStackTrace();
		}
	}

	public static void main(String[] args) {
		String str = new String("this is a >>[test of my system]<<, thanks");
		String pattern = new String("\\[.*\\]");
		UtilFnsRegExp.replaceSubstring(str, pattern, "");
		testblockette1();
	}

	public int getFirstStage() {
		return firstStage;
	}

	public void setFirstStage(int firstStage) {
		this.firstStage = firstStage;
	}

	public int getLastStage() {
		return lastStage;
	}

	public void setLastStage(int lastStage) {
		this.lastStage = lastStage;
	}

	public void setStartTime(IstiEpoch startTime) {
		this.startTime = startTime;
	}

	public IstiEpoch getStartTime() {
		return startTime;
	}

	public IstiEpoch getEndTime() {
		return endTime;
	}

	public IstiEpoch getTargetStartTime() {
		return targetStartTime;
	}

	public void setEndTime(IstiEpoch endTime) {
		this.endTime = endTime;
	}
}
