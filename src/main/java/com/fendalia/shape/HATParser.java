/*
 * Reads a station-description XML file and turns each "station" element into a blockette-50
 * Snippet, returned together in a Vector. parse loads the root through the shared IstiXmlUtils
 * instance and passes it to getStations, which runs getStation once per station. getStation
 * applies the station's "init" items, then buildChannels takes each "channel" in turn through
 * buildChannel. A channel either comes from a "respfile" (blockettes 50–70) or from a "snipfile"
 * (blockettes 50–52, plus "stage" elements read through addStage for 53–65), optionally limited by
 * a time filter. workingDir is the shared prefix for every file path read, so setWorkingDir has to
 * be called before parse.
 */
package com.fendalia.shape;

import com.fendalia.shape.javaseed.RespImportDirector;
import com.fendalia.util.IstiEpoch;
import com.fendalia.util.IstiTimeRange;
import com.fendalia.util.IstiXmlUtils;

import edu.iris.Fissures.seed.exception.SeedException;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Text;

/**
 * <p>Title: Shape</p>
 * <p>Description:  This HATParser class parses the HAT format.
 * Returns a Vector holding one Snippet for each station.
 * </p>
 */
public class HATParser {
    /**
     * One static instance shared by all parsers; createRootElement loads into it and then reads
     * the root back from that same object.
     */
    protected static final IstiXmlUtils istiXmlUtilsObj = new IstiXmlUtils();
    /**
     * When true, a snipfile channel also reads its blockettes 50–51 and appends their lines to the
     * station's B50.
     */
    boolean useB50 = true;
    boolean tmp = true;
    /**
     * Turns on the diagnostic prints in getStation and addStage.
     */
    boolean debug = false;
    /**
     * Joined directly in front of every file name, both the HAT file and each SnipFile, so it must
     * be empty or end in '/'; setWorkingDir keeps to that rule.
     */
    String workingDir = "";

    /**
     * Returns null rather than throwing when the file won't load (the root is null, so getStations
     * returns null) or when a SnipFile's FileNotFoundException reaches the IOException handler
     * below.
     */
    public Vector parse(String localUpdateLocationString) throws SnippetLinkException, ParseException {
        // A constant false, so the listChildren dump to testit.out is skipped and the method only
        // builds stations.
        final boolean wantOutput = false;
        String vers = new String("0.0.1");
        Vector retvect = null;
        Element el = createRootElement(workingDir + localUpdateLocationString);
        String tmpStr = null;
        DataOutputStream dos;
        try {
            if (wantOutput) {
                dos = new DataOutputStream(new FileOutputStream("testit.out"));
                tmpStr = listChildren(el);
                dos.writeBytes(tmpStr);
                dos.close();
            }

            // FileNotFoundException from a SnipFile is an IOException, so it stops here: the trace
            // is printed and retvect stays null.
            retvect = getStations(el);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return retvect;
    }

    /**
     * Loads the given file and returns its root element, or null if it can't be loaded.
     */
    protected static Element createRootElement(String updateLocationString) {
        Element rootElement = null;
        // On failure the loader's own error message is printed and null is returned, which callers
        // treat as no stations.
        if (!istiXmlUtilsObj.loadFile(updateLocationString, "SHAPEFILE")) {
            // problem adding update file to XML
            System.out.println("Error loading file:  " + istiXmlUtilsObj.getErrorMessage());
            return rootElement;
        }
        rootElement = istiXmlUtilsObj.getRootElement();
        return rootElement;
    }

    /**
     * Name of each station element directly under the root; both getStations and listChildren
     * match on it.
     */
    static final public String STATION_TAG = "station";
    /**
     * Holds the same text that createRootElement passes literally to loadFile.
     */
    static final public String SHAPE_TAG = "SHAPEFILE";


    /**
     * Builds a text listing with one line per child element name, and for each station child
     * appends the full getStation result, so listing parses every snip file just as getStations
     * does. Returns null when there are no children.
     */
    public String listChildren(Element element) throws SnippetLinkException, ParseException, FileNotFoundException {
        Element el = null;
        StringBuffer sb = new StringBuffer();
        List childrenList = element.getChildren();
        if (childrenList == null || childrenList.size() <= 0) {
            // there are no children, so there is nothing to list.
            return null;
        }
        Iterator iterObj = childrenList.iterator();
        String ts = null;
        List l = null;

        while (iterObj.hasNext()) {
            Object obj = iterObj.next();
            // Unlike getStations, one non-element child throws away the listing built so far and
            // returns null.
            if (!(obj instanceof Element)) {
                return null;
            }
            el = (Element) obj;
            // emit the element name, and for stations the station details.
            ts = el.getName();
            sb.append(ts + "\n");
            if (el.getName().equals(STATION_TAG)) {
                sb.append(this.getStation(el));


            }
        }
        return sb.toString();
    }


    /**
     * Returns one Snippet per station in document order. Returns null, not an empty Vector, when
     * the element is null or has no station children, so callers must check for null.
     */
    public Vector getStations(Element element) throws SnippetLinkException, ParseException, FileNotFoundException {
        if (element == null) {
            return null;
        }
        Vector retvect = new Vector();
        List stationList = element.getChildren(STATION_TAG);
        if (stationList == null || stationList.size() <= 0) {
            // there are no station children, so there is nothing to return.
            System.err.println("no children named 'station' in this XML file at this level.");
            return null;
        }
        Iterator iterObj = stationList.iterator();
        String ts = null;
        List l = null;

        while (iterObj.hasNext()) {
            Object obj = iterObj.next();
            // Entries that aren't Elements are skipped, and the stations already collected are
            // kept.
            if (!(obj instanceof Element)) {
                // this is bad, but return what we can get.
                continue;
            }
            Element el = (Element) obj;
            if (el.getName().equals(STATION_TAG)) {
                retvect.add(this.getStation(el));
            }
        }
        return retvect;
    }

    /**
     * Starts an empty blockette-50 Snippet, applies the station's init items, attaches every
     * channel, and finally merges through combineB52F16. buildChannels may return a different B50,
     * taken from a respfile channel, which replaces the initial one. The "name" attribute is read
     * only for the debug output.
     */
    private Snippet getStation(Element el) throws SnippetLinkException, ParseException, FileNotFoundException {
        StringBuffer sb = new StringBuffer();
        String nameStr = null;
        Snippet b50 = new Snippet(50);
        List l = el.getAttributes();
        sb.append(l + "\n");
        Attribute nameA = el.getAttribute("name");
        if (nameA != null) {
            nameStr = nameA.getValue();
        } else {
            if (debug) {
                System.err.println("problem getting Attribute 'name'");
            }
        }
        if (debug) {
            System.out.println("name is " + nameStr);
            System.out.println("RespFile name is " + getFirstContentString(el, "respfile"));
            System.out.println("Station Comment is " + getInfo(el, "stationcomment"));
        }
        // Must run before buildChannels so the init lines are on the B50 that snipfile channels
        // append to and that respfile channels merge with.
        fillOutStation(b50, el);
        b50 = buildChannels(b50, el);
        // The full snippet tree is printed only when the verbosity check for level 3 passes.
        if (RespImportDirector.checkVerbosity(3)) {
            b50.printAllSnippets();
        }
        // Runs once, after all channels have been attached to the final B50.
        b50.combineB52F16();
        return b50;
    }

    /**
     * Each of these five helpers returns the getInfo result for one fixed child name.
     */
    private String getChannelInfo(Element el) {
        return getInfo(el, "channel");
    }

    private String getSnipFileInfo(Element el) {
        return getInfo(el, "snipfile");
    }

    private String getRespFileInfo(Element el) {
        return getInfo(el, "respfile");
    }

    private String getInitInfo(Element el) {
        return getInfo(el, "init");
    }

    private String getStationComments(Element el) {
        return getInfo(el, "stationcomment");
    }


    /**
     * Concatenates the text of every child with the given name, in order. Text nodes are
     * normalized and their tokens joined with no separator, so "a  b c" becomes "abc", and any
     * other content adds its toString. Returns "" when there is no such child.
     */
    private String getInfo(Element el, String elementName) {
        StringBuffer sb = new StringBuffer();
        List chilEls = el.getChildren(elementName);
        List cont = null;
        Iterator chilIt = chilEls.iterator();
        Iterator contIt = null;
        String tstr = null;
        Text txt = null;
        Element rel = null;
        String s = null;
        Object obj = null;
        while (chilIt.hasNext()) {
            rel = (Element) chilIt.next();
            cont = rel.getContent();
            contIt = cont.iterator();
            while (contIt.hasNext()) {
                obj = contIt.next();
                if (obj instanceof Text) {
                    txt = (Text) obj;
                    s = txt.getTextNormalize();
                    StringTokenizer st = new StringTokenizer(s);
                    while (st.hasMoreTokens()) {
                        sb.append(st.nextToken());
                    }
                } else {
                    // here we punt because this is unknown.
                    sb.append(obj.toString());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Leaves the SnipFile's desired times unset unless the channel has both time filters
     * (getTimeRange returns null otherwise).
     */
    private void buildChannelTimeRange(SnipFile sf, Element rel) throws SnippetLinkException, ParseException, FileNotFoundException {
        IstiTimeRange itr = this.getTimeRange(rel);
        if (itr == null) {
            return;
        }
        sf.setDesiredStartTime(itr.getStart());
        sf.setDesiredEndTime(itr.getEnd());
    }

    /**
     * Builds one channel under the station's B50 (parent). A respfile channel returns a B50 that
     * is never null, and buildChannels then uses it as the station's B50. A snipfile channel
     * returns its B52, already added to parent, when it passes the time filter, and returns null
     * when it doesn't. The time range is read once and reused for the SnipFiles, the stages and
     * the filter.
     */
    private Snippet buildChannel(Snippet parent, Element rel) throws SnippetLinkException, ParseException, FileNotFoundException {
        IstiTimeRange itr = this.getTimeRange(rel);
        Snippet b50 = null;
        Snippet b52 = null;
        // Whether a "respfile" child is present decides which of the two paths below is taken.
        String respfilename = getFirstContentString(rel, "respfile");
        SnipFile snf = null;
        if (respfilename != null) {
            // okay this is a respfile deal as the following:
            //   b50
            //   any b51 as needed.
            //   b52 - b70 as needed.
            snf = new SnipFile(respfilename, workingDir);
            this.buildChannelTimeRange(snf, rel);
            snf.setMinBlockette(50);
            snf.setMaxBlockette(51);
            // First pass reads only blockettes 50–51, restricted to the channel's time range.
            b50 = snf.parseSnippets();
            b50.combineB50(parent); // merges this B50 and any B51 with the parent
            // A fresh SnipFile for the second pass; unlike the first, it gets no desired start or
            // end times.
            snf = new SnipFile(respfilename, workingDir);
            snf.setMinBlockette(52);
            snf.setMaxBlockette(70);
            // Parses blockettes 52–70 with the merged B50 as their parent; a null result is
            // reported below.
            b50 = snf.parseSnippetsB50parent(b50);
            // now lets add in the 'init' items
            Vector initVect = this.getInitItems(rel);
            if (b50 == null) {
                System.out.println("problem parsing snippets");
            } else {
                // here we make a call to append or replace lines with what's in initVect.
                b50.appendXMLLines(initVect);
            }

            // Makes sure the respfile path ends with a non-null B50, so it always returns at the
            // b50 check below.
            if (b50 == null) {
                b50 = new Snippet(50);
            }

        } else {

            // ideally, we want this file to only contain one kind of channel, but
            //   we already know that may not be the case so I'll punt.
            String filename = getFirstContentString(rel, "snipfile");
            // Without a snipfile name, b52 stays null and is replaced by an empty B52 below, so
            // stage elements are still processed.
            if (filename == null) {
                System.err.println("filename not parseable for creating snipfile");
            } else {
                if (useB50) {
                    SnipFile snf50 = new SnipFile(filename, workingDir);
                    this.buildChannelTimeRange(snf50, rel);
                    snf50.setMinBlockette(50);
                    snf50.setMaxBlockette(51);
                    // tmp is only logged when null; its lines are copied only when it parsed.
                    Snippet tmp = snf50.parseSnippets();
                    if (tmp == null) {
                        System.err.println("problem parsing snippets");
                    } else {
                        // The 50–51 lines go into the station's B50 (parent) rather than forming a
                        // B50 of their own, so this path never returns a B50.
                        parent.appendLines(tmp.getRESPinfo());
                    }
                }
                snf = new SnipFile(filename, workingDir);
                this.buildChannelTimeRange(snf, rel);
                snf.setMinBlockette(52);
                // Only blockette 52 is read here; blockettes 53–65 come from the stage elements
                // through addStage.
                snf.setMaxBlockette(52);
                b52 = snf.parseSnippets();
                // now lets add in the 'init' items
                Vector initVect = this.getInitItems(rel);
                if (b52 == null) {
                    System.out.println("problem parsing snippets");
                } else {
                    // here we make a call to append or replace lines with what's in initVect.
                    b52.appendXMLLines(initVect);
                }
            }

            // An empty B52 gives the stages something to attach to when the snipfile was missing
            // or failed to parse.
            if (b52 == null) {
                b52 = new Snippet(52);
            }
            // walk the stage elements and add their items to the B52.
            List cont = rel.getChildren("stage");
            Iterator contIt = cont.iterator();
            Element el = null;
            // now do stages if we have them.
            while (contIt.hasNext()) {
                el = (Element) contIt.next();
                if (el != null) {
                    // top B52 that we have and then add the stage items.
                    b52 = this.addStage(b52, el, itr);
                }
            }
        }


        // Only the respfile path sets b50, so the time filter and parent.add apply only to
        // snipfile channels.
        if (b50 != null) {
            return b50;
        }

        Snippet snip = this.filterTimeRange(b52, itr);
        if (snip != null) {
            // The B52 is attached to the station only when it overlaps the time range; a null
            // return tells buildChannels that this channel was left out.
            parent.add(b52);
        }
        return snip;
    }

    /**
     * Keeps snip when it overlaps the wanted range and returns null otherwise. snip is returned
     * unchanged when there is no range, when the range has neither bound, or when snip has neither
     * time. A missing wanted bound falls back to a no-argument IstiEpoch. Example with both times
     * known: wanted 10–20 and snip 15–30 gives 10<=30 and 20>=15, so it is kept; snip 21–30 fails
     * 20>=21, so null.
     */
    private Snippet filterTimeRange(Snippet snip, IstiTimeRange itr) {
        Iterator it = snip.iterator();
        if (itr == null) {
            return snip;
        }
        IstiEpoch desiredStartTime = itr.getStart();
        IstiEpoch desiredEndTime = itr.getEnd();
        IstiEpoch snipStart = snip.getStartTime();
        IstiEpoch snipEnd = snip.getEndTime();
        IstiEpoch tmpStart = new IstiEpoch();
        IstiEpoch tmpEnd = new IstiEpoch();
        if (desiredStartTime == null && desiredEndTime == null) {
            return snip;
        }
        if (snipStart == null && snipEnd == null) {
            return snip;
        }
        if (desiredStartTime != null) {
            tmpStart.setTime(desiredStartTime);
        }
        if (desiredEndTime != null) {
            tmpEnd.setTime(desiredEndTime);
        }
        // Snip with no start: kept when it ends at or after the wanted start.
        if (snipStart == null && snipEnd.isAfterEqual(tmpStart)) {
            // if the snip end is after the start time, return the snippet.
            return snip;
        }
        // Snip with no end: kept when it starts at or before the wanted end.
        if (snipEnd == null && snipStart.isBeforeEqual(tmpEnd)) {
            // this says that the start is before the end time, just return it.
            return snip;

        }
        // Standard interval test: the ranges overlap, touching ends included.
        if (snipStart != null && snipEnd != null
                && tmpStart.isBeforeEqual(snipEnd) && tmpEnd.isAfterEqual(snipStart)) {
            return snip;
        }
        // if we get here, there's no correlation with the time range we're wanting
        return null;
    }

    /**
     * Turns each "init" child into a RespLineItem built from the first token of its "field" and
     * the whole trimmed, unquoted text of its "val", then normalized by RespFormatter.fixString.
     * The order in the document is kept, which is the order appendXMLLines receives them. Parse
     * and SEED exceptions are printed and the loop continues.
     */
    private Vector getInitItems(Element el) {
        Vector v = new Vector();
        List l = el.getChildren("init");
        Iterator it = l.iterator();
        Element in = null;
        String field = null;
        String val = null;
        RespLineItem rli = null;
        while (it.hasNext()) {
            in = (Element) it.next();
            // field takes only the first token, while val keeps its inner spaces (for example a
            // quoted "1 2 3" becomes 1 2 3).
            field = getFirstContentString(in, "field");
            val = getContentString(in, "val");
            try {
                rli = new RespLineItem(field, val);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            try {
                RespFormatter.getInstance().fixString(rli);
            } catch (SeedException ex) {
                ex.printStackTrace();
            }
            v.add(rli);
        }
        return v;
    }

    /**
     * Needs both "starttimefilter" and "endtimefilter"; if either is missing it returns null,
     * meaning no filtering. The two bounds are put in order, so a start of 20 and an end of 10
     * yield the range 10–20.
     */
    private IstiTimeRange getTimeRange(Element el) {
        Vector v = new Vector();
        String startTime = getContentString(el, "starttimefilter");
        String endTime = getContentString(el, "endtimefilter");
        if ((startTime == null) || (endTime == null)) {
            return null;
        }
        IstiEpoch iestart = null;
        IstiEpoch ieend = null;
        try {
            iestart = new IstiEpoch(startTime);
            ieend = new IstiEpoch(endTime);
        } catch (Exception ex) {
            System.err.println("problem parsing time range, this is bad, fix you HAT.XML file, please.");
            ex.printStackTrace();
            // An unparseable time ends the whole JVM with status -1; callers never see an
            // exception.
            System.exit(-1);
        }
        // stick them in the correct order here.
        if (iestart.isBeforeEqual(ieend)) {
            return new IstiTimeRange(iestart, ieend);
        } else {
            return new IstiTimeRange(ieend, iestart);
        }
    }

    /**
     * Reads one stage's blockettes 53–65 from its snipfile, limited to the stage numbers given by
     * "first" and "last" (0 and -1 when absent) and to the channel's time range, with b52 passed
     * as the parent and the stage's init items. A non-numeric first or last value throws
     * NumberFormatException. The same b52 object that was passed in is returned.
     */
    private Snippet addStage(Snippet b52, Element el, IstiTimeRange itr) throws SnippetLinkException, ParseException, FileNotFoundException {
        int end = -1;
        int start = 0;
        String s = getFirstContentString(el, "first");
        if (s != null) {
            start = Integer.parseInt(s);
        }
        s = getFirstContentString(el, "last");
        if (s != null) {
            end = Integer.parseInt(s);
        }
        String filename = getFirstContentString(el, "snipfile");
        if (filename == null) {
            System.err.println("filename not parseable for creating snipfile");
        }
        SnipFile snf = new SnipFile(filename, start, end, workingDir);
        if (itr != null) {
            snf.setDesiredStartTime(itr.getStart());
            snf.setDesiredEndTime(itr.getEnd());
        }
        snf.setMinBlockette(53);
        snf.setMaxBlockette(65);
        if (debug) {
            System.out.println("first stage is " + getFirstContentString(el, "first"));
            System.out.println("last stage is " + getFirstContentString(el, "last"));
            System.out.println("snippetfilename is " + getFirstContentString(el, "snipfile"));
            System.err.println("in this place we need to chop up a snip file into a series of snippets.");
            System.err.println("in this place we need to chop up a snip file into a series of snippets.");
            System.err.println("in this place we need to chop up a snip file into a series of snippets.");
        }
        Vector initVect = this.getInitItems(el);
        // b52 is passed as the parent; the stage's effect on the channel comes only through this
        // call, since the method returns b52 itself.
        Snippet sn = snf.parseSnippets(b52, initVect);
        int bn = sn.getBlocketteNum();


        return b52;
    }

    /**
     * Applies the station-level init items to the station B50; a null b50 is only reported.
     */
    private void fillOutStation(Snippet b50, Element rel) throws ParseException {
        Vector initVect = this.getInitItems(rel);
        int ret = 0;
        if (b50 == null) {
            System.out.println("problem parsing snippets");
        } else {
            // here we make a call to append or replace lines with what's in initVect.
            b50.appendXMLLines(initVect);
        }
        return;
    }

    /**
     * Walks the channel elements in order, passing the current B50 as each channel's parent. When
     * a respfile channel returns a B50, it becomes the parent for the later channels and the value
     * returned. Example with channels snip A, resp B, snip C: A's B52 goes into the original B50,
     * B's B50 replaces it, and C's B52 is added to B's B50.
     */
    private Snippet buildChannels(Snippet b50, Element el) throws SnippetLinkException, ParseException, FileNotFoundException {
        int count = 0;
        StringBuffer sb = new StringBuffer();
        List chilEls = el.getChildren("channel");
        Iterator chilIt = chilEls.iterator();
        Iterator contIt = null;
        String tstr = null;
        Text txt = null;
        Element rel = null;
        String s = null;
        while (chilIt.hasNext()) {
            rel = (Element) chilIt.next();
            Snippet tmpsnip = buildChannel(b50, rel);
            // Only respfile channels return a B50; the others return a B52, or null when the
            // time filter leaves the channel out.
            if (tmpsnip != null && tmpsnip.getBlocketteNum() == 50) {
                b50 = tmpsnip;
            }
            count++;
        }
        return b50;
    }


    /**
     * Returns the first whitespace-separated token of the first non-blank text among the named
     * children, for example "  a  b " gives "a", or null if there is none. Every content node of
     * those children must be Text, or the cast fails.
     */
    private String getFirstContentString(Element el, String elementName) {
        StringBuffer sb = new StringBuffer();
        List chilEls = el.getChildren(elementName);
        List cont = null;
        Iterator chilIt = chilEls.iterator();
        Iterator contIt = null;
        String tstr = null;
        Text txt = null;
        Element rel = null;
        String s = null;
        while (chilIt.hasNext()) {
            rel = (Element) chilIt.next();
            cont = rel.getContent();
            contIt = cont.iterator();
            while (contIt.hasNext()) {
                txt = (Text) contIt.next();
                s = txt.getTextNormalize();
                StringTokenizer st = new StringTokenizer(s);
                if (st.hasMoreTokens()) {
                    // only the first token is wanted
                    return st.nextToken();
                }
            }
        }
        return null;
    }


    /**
     * Returns only the first content node of the first named child that has content, trimmed and
     * with one pair of surrounding quotes removed; returns null when none exists. Unlike
     * getFirstContentString, inner spaces are kept.
     */
    private String getContentString(Element el, String elementName) {
        StringBuffer sb = new StringBuffer();
        List chilEls = el.getChildren(elementName);
        List cont = null;
        Iterator chilIt = chilEls.iterator();
        Iterator contIt = null;
        String tstr = null;
        Text txt = null;
        Element rel = null;
        String s = null;
        while (chilIt.hasNext()) {
            rel = (Element) chilIt.next();
            cont = rel.getContent();
            contIt = cont.iterator();
            if (contIt.hasNext()) {
                txt = (Text) contIt.next();
                s = txt.getText();
                s = trimSpaces(s);
                s = trimQuotes(s);
                return s;
            }
        }
        return null;
    }

    /**
     * Returns the original string when trimming would leave it empty, so "   " comes back
     * unchanged; trimQuotes then trims it to "" anyway.
     */
    private String trimSpaces(String orig) {
        String ret = orig.trim();
        if (ret.length() == 0) {
            return orig;
        }
        return ret;
    }

    /**
     * Strips one pair of double quotes only when they are both the first and the last character
     * after trimming: "\"abc\"" gives abc, "\"abc" is unchanged, "\"\"" gives "", and anything
     * shorter than 2 characters is returned trimmed.
     */
    private String trimQuotes(String orig) {
        String ret = orig.trim();
        int len = ret.length();
        boolean needToStrip = true;
        if (ret.length() < 2) {
            return ret;
        }
        if (ret.charAt(0) != '\"') {
            needToStrip = false;
        }
        if (ret.charAt(len - 1) != '\"') {
            needToStrip = false;
        }

        if (needToStrip) {
            ret = ret.substring(1, len - 1);
        }
        return ret;
    }


    /**
     * Debug text for an element; here "respfile" is read as an attribute, not as a child element.
     */
    private String getStationInfoString(Element el) {
        StringBuffer sb = new StringBuffer();
        sb.append("name " + el.getName() + "\n");
        sb.append("attributes " + el.getAttributes() + "\n");
        sb.append("content " + el.getContent() + "\n");
        sb.append("value for respfile " + el.getAttributeValue("respfile") + "\n");
        return sb.toString();
    }


    /**
     * Parses each argument as a file path with an empty workingDir. The results are discarded, and
     * an exception for one argument is printed before the next argument is tried.
     */
    public static void main(String[] args) {
        HATParser hp = new HATParser();
        for (int i = 0; i < args.length; i++) {
            System.out.println("arg " + i + " - " + args[i]);
            try {
                hp.parse(args[i]);
            } catch (SnippetLinkException ex) {
                ex.printStackTrace();
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Trims the path and makes it end in '/': "data" and " data/ " both become "data/". A blank
     * value is kept untrimmed, and a null value throws NullPointerException from trim.
     */
    public void setWorkingDir(String workDir) {
        // we want to see if workDir ends with /
        if (workDir.trim().length() == 0) {
            // blank directory, used as given.
            workingDir = workDir;
        } else if (workDir.trim().endsWith("/")) {
            // already ends with /
            workingDir = new String(workDir.trim());
        } else {
            // add a /
            workingDir = new String(workDir.trim() + "/");
        }
        return;
    }

    /**
     * Returns the value as normalized by setWorkingDir, or "" if it was never set.
     */
    public String getWorkingDir() {
        return workingDir;
    }



}
