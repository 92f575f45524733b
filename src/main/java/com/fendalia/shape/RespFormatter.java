/*
 * Turns RESP text lines into SEED blockette field values, driven by a table of per-field Holder
 * parse rules, and also formats blockette field values as text for output. getBlocketteDefinition
 * builds a Holder for one blockette type and field, and getParseInfo collects them for a field
 * range. get splits a RespLineItem's text into RespItems through parse and getIndex, while
 * fixString rebuilds the line's value from each Holder's pre and post text. The static B058 stage
 * number, set by setB58StageNum, chooses between gain and sensitivity labels, so it must be set
 * before B058 fields 4 and 5 are looked up. The output half reads the current station and channel
 * blockettes and an optional RespOutputter.
 */
package com.fendalia.shape;

import com.fendalia.util.PrintfFormat;

import edu.iris.Fissures.seed.container.Blockette;
import edu.iris.Fissures.seed.exception.SeedException;

import java.util.StringTokenizer;
import java.util.Vector;

/** This class is used to parse Blockettes into RespLineItems.  It parses each
 * of the keys in the RespLineItems, determines its blockette type number and
 * determines its field number within the blockette.  It knows what keys are 
 * on a given line of a particular type of blockette field and how to parse it.
 */
public class RespFormatter {

    /** Constructor for RespFormatter. */
    public RespFormatter() {
    }

    /**
     * Usage levels a Holder is built with. getBlocketteFieldUsage reports a Holder's level, or
     * IGNORE (10) when the field has no Holder, such as fields 1 and 2 of each defined blockette;
     * 10 differs from the three levels used in the table below.
     */
    public static int IGNORE = 10;
    public static int STANDARD = 0;
    public static int MINIMUM = 1;
    public static int MAXIMUM = 2;

    /** The program name in this case "shape". */
    public static final String PROGRAM_NAME = "shape";

    /** Version number for this program ("1.1"). */
    public static final String VERSION_NUM_STR = "1.1";

    /** Revision string (program name and version). */
    public static final String REVISION_STR = PROGRAM_NAME + ", Version "
            + VERSION_NUM_STR;

    /**
     * Static, so one stage number is shared by every instance. getBlocketteDefinition reads it for
     * B058 fields 4 and 5, picking the Gain labels when it is above 0 and the Sensitivity labels
     * at 0 or below. It starts at 1, so lookups made before setB58StageNum is ever called get the
     * Gain labels.
     */
    static int currentB58StageNum = 1;

    private static RespFormatter instance = null;

    /**
     * The shared instance is made on the first call and the same object is returned afterwards.
     * The constructor stays public, so other instances can be made directly; they share the static
     * stage number but not this reference.
     */
    public static RespFormatter getInstance() {
        if(instance == null) {
            instance = new RespFormatter();
        }
        return instance;
    }

    /** Returns the name.
     * @return the name
     */
    public String getName() {
        return PROGRAM_NAME;
    }

    /** Returns the Revision string.
     * @return the Revision string
     */
    public String getRevision() {
        return REVISION_STR;
    }

    /** Returns the version string.
     * @return the version string
     */
    public String getVersion() {
        return REVISION_STR;
    }

    /** This method parses the value of the item and figures out what to set
     * it to based on how it is recorded in the Holder object(s).
     * The key is not touched. 
     * @throws SeedException if the blockette and field have not been defined
     * @return false when the field has no definition (the line is not written), else true
     */
    public boolean fixString(RespLineItem rli) throws SeedException {
        // Rebuilds the item's value as pre text, value and post text joined by single spaces, with
        // one Holder per field in the item's range. For example, with pre 'Latitude:' and post
        // 'Degrees', a value '34.5' becomes 'Latitude: 34.5 Degrees'; a missing pre or post is
        // left out. The key is never changed.
        String val = rli.getVal();
        String tval = null;
        // One Holder is looked up per field in the item's field range; an undefined field throws
        // SeedException here, before the value is changed.
        Vector vec = getParseInfo(rli.getBlockette(), rli.getStartField(),
                rli.getEndField());
        Vector retvec = new Vector();
        // getParseInfo never returns null, but it returns an empty Vector when the start field is
        // past the end field; both cases leave the item as it is and report true.
        if(vec == null) {
            return true;
        }
        if(vec.size() == 0) {
            return true;
        }
        RespItem ri = null;
        // With several fields, each Holder builds its text from the original value and overwrites
        // the item's value in turn, so the last Holder whose indexPresent is false decides the
        // result; a Holder with an index leaves the value untouched.
        if(vec.size() > 1) {
            for(int i = 0; i < vec.size(); i++) {
                Holder h = (Holder)vec.get(i);
                String post = h.getPost();
                String pre = h.getPre();
                StringBuffer sb = new StringBuffer();
                // Each part is followed by one space except the post text, so with no post text
                // the rebuilt value ends in a space.
                if(pre != null) {
                    sb.append(pre + " ");
                }
                if(val != null) {
                    sb.append(val + " ");
                }
                if(post != null) {
                    sb.append(post);
                }
                tval = sb.toString();
                if(!h.indexPresent()) {
                    rli.setVal(tval);
                } // if
            } // for
        } //if..
        else {
            // A single field whose definition is null, as fields 1 and 2 of each blockette are, is
            // the only case that returns false, so the caller can drop the line.
            Holder h = (Holder)vec.get(0);
            if(h == null) {
                return false;
            }
            String post = h.getPost();
            String pre = h.getPre();

            StringBuffer sb = new StringBuffer();
            if(pre != null) {
                sb.append(pre + " ");
            }
            StringBuffer ttval = null;
            // A value made only of characters that trim removes, such as two spaces and a tab, is
            // replaced by the same number of plain spaces, three in that example; an empty or
            // ordinary value is appended as it is.
            if(val.length() != 0) {
                String ts = val.trim();
                if(ts.length() == 0) { // keep an all-blank value as blanks of the same length
                    ttval = new StringBuffer();
                    for(int i = 0; i < val.length(); i++) {
                        ttval.append(" ");
                    } // for
                }
            }
            if(ttval == null) {
                if(val != null) {
                    sb.append(val + " ");
                }
            } else {
                sb.append(ttval + " ");
            }

            if(post != null) {
                sb.append(post);
            }
            tval = sb.toString();
            // Indexed Holders keep the value as it was; the leading index on such lines is read by
            // get and getIndex instead.
            if(!h.indexPresent()) {
                rli.setVal(tval);
            } // if
        } // else

        return true;
    }

    /** This method returns a vector of RespItems derived from the original
     * parameters passed in.  This original method is designed strictly for parsing
     * to get the resp file.
     * @throws SeedException if item could not be parsed or BFnum is not defined
     */
    public Vector get(RespLineItem rli) throws SeedException {
        // Splits the item's value into one RespItem per field of its range, each holding the
        // blockette number, field number, repeat index and the extracted text. For a Holder with
        // an index and no pre text or post pattern, '  0  -1.0E+00  0.0E+00  0.0E+00  0.0E+00'
        // over B053 fields 10 to 13 yields four items with index 0 and values '-1.0E+00',
        // '0.0E+00', '0.0E+00' and '0.0E+00'.
        int index = 0;
        String val = rli.getVal();
        String tval = null;
        Vector vec = getParseInfo(rli.getBlockette(), rli.getStartField(),
                rli.getEndField());
        Vector retvec = new Vector();
        // Unlike fixString, an empty field range gives null rather than an empty Vector, so
        // callers must check for null.
        if(vec == null) {
            return null;
        }
        if(vec.size() == 0) {
            return null;
        }
        RespItem ri = null;
        // Several fields: Holder i supplies field startField + i and takes token i of the value
        // once the index and label are removed.
        if(vec.size() > 1) {
            for(int i = 0; i < vec.size(); i++) {
                Holder h = (Holder)vec.get(i);
                // parse and getIndex both read the original value, so every item made from this
                // line carries the same index.
                tval = this.parse(val, h, i);
                index = getIndex(val, h);
                ri = new RespItem(rli.getBlockette(), rli.getStartField() + i,
                        index, tval);
                retvec.add(ri);
            } // for
        } //if..
        else {
            // One field: the two-argument parse passes count -1, which returns the whole remaining
            // text instead of one token, so a value with spaces, such as a long site name, stays
            // in one piece.
            tval = this.parse(val, (Holder)vec.get(0));
            index = getIndex(val, (Holder)vec.get(0));
            ri = new RespItem(rli.getBlockette(), rli.getStartField(), index,
                    tval);
            retvec.add(ri);
        } //else
        return retvec;
    }

    /**
     * Reads the repeat index from the first whitespace-separated token when the Holder has one, so
     * '  3  1.0E+00' gives 3. It gives 0 when the Holder has no index, the value is empty or
     * blank, or the first token is not an integer, so a bad index cannot be told apart from index
     * 0.
     */
    private int getIndex(String orig, Holder h) throws SeedException {
        String preamble = h.getPre();
        String postamble = h.getPost();
        boolean index = h.indexPresent();
        String src = orig;
        int retIndex = 0;
        orig = new String(src);
        if(index) { // the index is the first token
            StringTokenizer st = new StringTokenizer(src);
            String t = null;
            String save = null;
            // Only the first token is kept; the loop runs on to the end without using the rest.
            while(st.hasMoreTokens()) {
                t = st.nextToken();
                if(save == null) {
                    save = t.trim();
                } //
            } // while
            if(save != null) {
                try {
                    retIndex = Integer.parseInt(save);
                } catch(NumberFormatException ex) {
                    return 0;
                }
            }
        }
        return retIndex;
    }

    /** This parameters allows one to grab only a part of the parameters in the
     * original RespItem.  Do NOT use this method if the Holder indicates numfields != 1.
     * This method is used strictly for parsing items in order to determine their meaning
     * to the seed resp structure.
     * @throws SeedException if the blockette and field have not been defined
     */
    private String parse(String orig, Holder h) throws SeedException {
        // count -1 asks the three-argument parse for the whole text after the index and label
        // instead of a single token.
        return this.parse(orig, h, -1);
    }

    /**
     * Sets the static stage number that getBlocketteDefinition reads for B058 fields 4 and 5.
     * Because it is static the setting applies to every instance until changed again, so it has to
     * be set before the B058 of a new stage is parsed.
     */
    public void setB58StageNum(int num) {
        currentB58StageNum = num;
    }

    /** This is a major decoding method which figures out what sub string inside
     * the original line is to be extracted for this piece of target RespItem.
     * @param orig the original string of characters
     * @param h the definition of attributes and parsing methodology for the original
     * @param count used to determine the which target field
     * @throws SeedException if item could not be parsed
     */
    private String parse(String orig, Holder h, int count) throws SeedException {
        // Strips, in order, the leading index, the text matched by the post pattern and the label
        // matched by the pre pattern, then trims, applies the B052 location rule and, when count
        // is 0 or more, keeps token count of what remains. For example, with pre 'Station:' and
        // pre pattern '.*:', the line 'Station:     ANMO' gives 'ANMO'.
        String pre = h.getPre();
        String preRegexpression = h.getPreRegex();
        String postRegexpression = h.getPostRegex();
        boolean index = h.indexPresent();
        String src = orig;
        String tstr = new String(orig);
        // The index is the first token of the line, and the text is cut just after its first
        // occurrence in orig. That occurrence is the token itself, since only whitespace comes
        // before it, so '  2  5.0E-01' leaves '  5.0E-01'.
        if(index) { // get rid of the index first
            StringTokenizer st = new StringTokenizer(src);
            String t = null;
            String save = null;
            while(st.hasMoreTokens()) {
                t = st.nextToken();
                if(save == null) {
                    save = t.trim();
                } //
            } // while
            if(save != null) {
                // remove index from tstr
                int pos = orig.indexOf(save);
                if(pos == -1) {
                    throw new SeedException("in " + src
                            + " there is index at start of line ");
                }
                tstr = tstr.substring(pos + save.length(), tstr.length());
            } // if
        } // if
        int pos = -1;

        // process post
        if(postRegexpression != null) {
            tstr = UtilFnsRegExp.replaceSubstring(tstr, postRegexpression, "");
        } // if
        // process pre
        if(pre != null) {
            pos = orig.indexOf(pre);
            String tmpStr = null;
            tmpStr = UtilFnsRegExp.replaceSubstring(tstr, preRegexpression, "");
            if(tmpStr.equals(tstr)) {
                throw new SeedException("in " + orig
                        + " there is no sub string " + pre);
            } //
            tstr = tstr.substring(pos + pre.length());
            if(tmpStr.trim().length() != 0) {
                tmpStr = tmpStr.trim();
            } // if
            tstr = tmpStr;
        } // if

        // special processing
        tstr = tstr.trim();
        // The B052 field 3 Holder is the only one built in getBlocketteDefinition with setBlkNum
        // and setFldNum. Its empty or '??' location becomes two spaces, the width of the location
        // identifier in getDef, and this runs before the count -1 return so the whole-text result
        // gets it too.
        if((h.getBlkNum() == 52) && (h.getFldNum() == 3)) {
            if(tstr.length() == 0) {
                tstr = new String("  ");
            } // if
            if(tstr.equals("??")) { // null?
                tstr = new String("  "); // treat as an empty location
            } // if
        }

        // if we are really looking for it all, then return it all
        if(count == -1) {
            // count -1 comes only from the two-argument parse, used for single-field items.
            return tstr;
        }

        // pick out just the required bit
        if(count > h.getNumFields()) {
            throw new SeedException("in " + orig
                    + " there is no info in position " + count);

        } // if
        // Tokens are split at whitespace, so a field value that itself contains spaces cannot be
        // picked out by position.
        StringTokenizer st = new StringTokenizer(tstr);
        String t = null;
        String save = null;
        int ct = 0;
        while(st.hasMoreTokens()) {
            t = st.nextToken();
            // ct is compared before it is incremented, so count 0 picks the first token; the loop
            // goes on after a match, but no later token can match again.
            if(ct++ == count) {
                tstr = t;
            } // if
        } // while

        return tstr;
    }

    /** This method retrieves info about the fields of the block given by bnum.  It starts
     * at position sfield and goes to efield.  Fields which are not available are
     * stored as null.  If can not be parsed then a SeedException is thrown.
     */
    private Vector getParseInfo(int bnum, int sfield, int efield)
            throws SeedException {
        // Holds one entry per field from sfield to efield inclusive, in field order, so entry i
        // belongs to field sfield + i. Fields with no definition are null entries, an undefined
        // field number throws, and with sfield greater than efield the Vector is empty.
        Vector vec = new Vector();
        for(int i = sfield; i <= efield; i++) {
            vec.add(this.getBlocketteDefinition(bnum, i));
        }
        return vec;
    }

    /**
     * Joins the blockette type, field number and the value's toString with hyphens, so 52, 4 and
     * 'BHZ' give '52-4-BHZ'.
     */
    public String getRespOutput(int blkType, int fieldNum, Object obj) {
        String str = new String(blkType + "-" + fieldNum + "-"
                + obj.toString());
        return str;
    }

    /** Allows calling functions to look up what is essential about this
     * field of this blockette.
     * @param blkType blockette type
     * @param fieldNum number of the field
     * @throws Exception if an item is not defined
     */
    public int getBlocketteFieldUsage(int blkType, int fieldNum)
            throws Exception {
        // Fields with no Holder, such as fields 1 and 2 or any field of a type below 50, report
        // IGNORE; undefined fields of listed types, and types above 50 that are not listed, throw
        // from getBlocketteDefinition.
        Holder hld = getBlocketteDefinition(blkType, fieldNum);
        if(hld == null) {
            return this.IGNORE;
        }
        return hld.getUsage();

    }

    /** Returns the Holder hold which indicates what if any Strings are inside
     * the String described by this blockette type and field number.
     * @param blkType a blockette type
     * @param fieldNum what number of the blockette
     * @throws SeedException if fieldNum is undefined
     */
    public Holder getBlocketteDefinition(int blkType, int fieldNum)
            throws SeedException {
        // A new Holder is built on each call, so a caller's changes to one do not reach later
        // lookups. Each listed type returns null for fields 1 and 2, the blockette type and
        // length; field numbers with no case throw. Every inner case ends in return or throw, so
        // no outer case falls through into the next.
        Holder th = null;
        switch(blkType){

            // Station blockette fields. Most labels end in a colon and get the pre pattern '.*:',
            // which, being greedy, reaches the last colon on the line.
            case 50:
                switch(fieldNum){
                    case 1:
                        return null;
                    case 2:
                        return null;
                    case 3: //Station Identifier Code:               USC
                        // Field 3 of B050 is the station code that getStation also reads from a
                        // station blockette.
                        th = new Holder("Station:", this.STANDARD);
                        th.setBFnum(blkType, fieldNum);

                        th.setPreRegex(".*:");
                        return th;
                    case 4: // Latitude (degrees)
                        th = new Holder(this.MINIMUM, "Latitude:", "Degrees");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 5: // Longitude (degrees)
                        th = new Holder(this.MINIMUM, "Longitude:", "Degrees");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 6: // Elevation (meters)
                        th = new Holder(this.MINIMUM, "Elevation:", "Meters");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 7: // Number of channels    M
                        th = new Holder(this.MAXIMUM, "Num Channels:", "Meters");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 8: //  Number of comments            USC
                        return null;
                    case 9: //Long station name                USCLPS
                        th = new Holder("Long Site Name:", this.MAXIMUM);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 10: //  Network identifier code         USCLPS
                        th = new Holder("Network Identifier Code:",
                                this.MINIMUM);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 11: // 32 bit word order
                        th = new Holder("32 Bit word order:", this.MINIMUM);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 12:
                        th = new Holder("16 Bit word order:", this.MINIMUM);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 13: //USC
                        // The date fields, here and in B052 fields 22 and 23, get no pre pattern
                        // set, unlike the other labelled fields; a greedy '.*:' would run through
                        // the colons inside a time of day.
                        th = new Holder("Start date:", this.MINIMUM);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 14: //USC
                        th = new Holder("End date:", this.MINIMUM);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 15: //USC
                        th = new Holder("Upate flag:", this.MAXIMUM);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 16: // Network code    USC
                        th = new Holder("Network:", this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;

                    default:
                        throw new SeedException("Blockette type " + blkType
                                + " Field " + fieldNum + " not defined");
                }
            // Channel blockette fields. Field 3 alone also gets setBlkNum and setFldNum, which the
            // location rule in parse checks.
            case 52:
                switch(fieldNum){

                    case 1:
                        return null;
                    case 2:
                        return null;
                    case 3: //USC Location
                        th = new Holder("Location:", this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBlkNum(blkType);
                        th.setFldNum(fieldNum);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 4:
                        th = new Holder("Channel:", this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 5: //chan subchan           D 4  "0000"
                        th = new Holder("Subchannel:", this.MINIMUM);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 6:
                        th = new Holder("Instrument:", this.MINIMUM);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 7: //B052F07    usc
                        th = new Holder("Comment:", this.MAXIMUM);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 8: // USC
                        th = new Holder("Units of signal response:",
                                this.MINIMUM);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 9:
                        th = new Holder("Units of Calibration Input:",
                                this.MINIMUM);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 10: // Latitude (degrees)
                        th = new Holder(this.MINIMUM, "Latitude:", "Degrees");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 11: // Longitude (degrees)
                        th = new Holder(this.MINIMUM, "Longitude:", "Degrees");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 12: // Elevation (meters)
                        th = new Holder(this.MINIMUM, "Elevation:", "Meters");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 13: // Local depth (meters)
                        th = new Holder(this.MINIMUM, "Local Depth:", "Meters");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 14: // Azimuth (degrees)
                        th = new Holder(this.MINIMUM, "Azimuth:", "Degrees");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 15: // dip    degrees
                        th = new Holder(this.MINIMUM, "Dip:", "Degrees");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 16:
                        // Field 16 gets no label text, only a usage level.
                        th = new Holder(null, this.MINIMUM);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 17: // B052F17
                        // The fourth argument matches the parenthesised text in the third, here
                        // '(power of 2)' and for field 19 '(sec)'; its escaped parentheses match
                        // that text literally.
                        th = new Holder(this.MINIMUM, "Data Record Length:",
                                "(power of 2)", "\\(.*\\)");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 18: //B052F18  scientific notation
                        th = new Holder(this.MINIMUM, "Sample rate:", "Hz");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 19: // USC scientific notation
                        th = new Holder(this.MAXIMUM, "Max Clock Drift:",
                                "(sec)", "\\(sec\\)");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 20:
                        return null;
                    case 21: //USCLPS
                        th = new Holder("Channel Flags:", this.MAXIMUM);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 22: //B052F22 STANDARD
                        th = new Holder("Start date:", this.STANDARD);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 23: //USC  (standard)
                        th = new Holder("End date:", this.STANDARD);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 24: //  A 1 [] 0
                        th = new Holder("Update:", this.MINIMUM);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    default:
                        throw new SeedException("Blockette type " + blkType
                                + " Field " + fieldNum + " not defined");
                }
            // Poles and zeros. Fields 10 to 13 and 15 to 18 are built with 4, the size of the
            // groups getRangeDef returns for them, and each such line holds one repeat of the four
            // values.
            case 53:
                switch(fieldNum){

                    case 1: //BTYP 53
                        return null;
                    case 2: // BLEN .blen
                        return null;
                    case 3: //Transfer function type     M
                        // The label line ends in a bracketed part; '\\[.*\\]' matches it from the
                        // first '[' to the last ']'.
                        th = new Holder(this.STANDARD,
                                "Transfer function type:", "[   ]", "\\[.*\\]");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 4: // Stage sequence number             M
                        th = new Holder("Stage sequence number:", this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 5: // Response in units                  M
                        th = new Holder("Response in units lookup:",
                                this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 6: // Response out units                 USCMPSA
                        th = new Holder("Response out units lookup:");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 7: // A0 factor
                        th = new Holder("A0 normalization factor:");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 8: // normalization freq
                        th = new Holder("Normalization frequency:");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 9: // Number of zeroes                    USCMPS
                        th = new Holder("Number of zeroes:");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 10: // Real zero1
                        th = new Holder(this.STANDARD, null, null, 4, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 11: //imaginary zero1
                        th = new Holder(this.STANDARD, null, null, 4, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 12: // real zero error1
                        th = new Holder(this.STANDARD, null, null, 4, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 13: // imaginary zero error1
                        th = new Holder(this.STANDARD, null, null, 4, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 14: // Number of poles
                        th = new Holder("Number of poles:");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 15: // Real pole
                        th = new Holder(this.STANDARD, null, null, 4, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 16: //imaginary pole
                        th = new Holder(this.STANDARD, null, null, 4, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 17: // real pole error
                        th = new Holder(this.STANDARD, null, null, 4, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 18: //imaginary pole error
                        th = new Holder(this.STANDARD, null, null, 4, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;

                    default:
                        throw new SeedException("Blockette type " + blkType
                                + " Field " + fieldNum + " not defined");
                }

            // Coefficients: numerators (fields 8 and 9) and denominators (fields 11 and 12) are
            // pairs, built with 2 to match the two-field groups of getRangeDef.
            case 54:
                switch(fieldNum){

                    case 1: //BTYP 54
                        return null;
                    case 2: // BLEN .blen
                        return null;
                    case 3: //Transfer function type     M
                        th = new Holder(this.STANDARD,
                                "Transfer function type:", "[   ]", "\\[.*\\]");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 4: // Stage sequence number             M
                        th = new Holder("Stage sequence number:", this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 5: // Response in units                  M
                        th = new Holder("Response in units lookup:",
                                this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 6: // Response out units                 USCMPSA
                        th = new Holder("Response out units lookup:");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 7: // number of numerators
                        th = new Holder("Number of numerators:");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 8: // numerator coeff
                        th = new Holder(this.STANDARD, null, null, 2, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 9: // numerator error
                        th = new Holder(this.STANDARD, null, null, 2, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 10: // Number of denominators1
                        th = new Holder("Number of denominators:");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 11: // denominator coeff
                        th = new Holder(this.STANDARD, null, null, 2, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 12: //denominator error
                        th = new Holder(this.STANDARD, null, null, 2, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;

                    default:
                        throw new SeedException("Blockette type " + blkType
                                + " Field " + fieldNum + " not defined");
                }

            // Response list: fields 7 to 11 form one five-value line per repeat, built with 5 to
            // match group {55, 7, 11}.
            case 55:
                switch(fieldNum){

                    case 1: //BTYP 55
                        return null;
                    case 2: // BLEN .blen
                        return null;

                    case 3: // Stage sequence number             M
                        th = new Holder("Stage sequence number:", this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 4: // Response in units                  M
                        th = new Holder("Response in units lookup:",
                                this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 5: // Response out units                 USCMPSA
                        th = new Holder("Response out units lookup:");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 6: // number of responses
                        th = new Holder("Number of responses:");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 7: // freq Hz
                        th = new Holder(this.STANDARD, null, null, 5, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 8: // amplitude
                        th = new Holder(this.STANDARD, null, null, 5, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 9: // amplitude error
                        th = new Holder(this.STANDARD, null, null, 5, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 10: // Phase angle (degrees    USCPA
                        th = new Holder(this.STANDARD, null, null, 5, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 11: // phase angle error (degrees)
                        th = new Holder(this.STANDARD, null, null, 5, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    default:
                        throw new SeedException("Blockette type " + blkType
                                + " Field " + fieldNum + " not defined");
                }
            // Generic response: corner frequency and slope, fields 7 and 8, are built with 2 to
            // match group {56, 7, 8}.
            case 56:
                switch(fieldNum){

                    case 1: //BTYP 56
                        return null;
                    case 2: // BLEN .blen
                        return null;

                    case 3: // Stage sequence number             M
                        th = new Holder("Stage sequence number:", this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 4: // Response in units                  M
                        th = new Holder("Response in units lookup:",
                                this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 5: // Response out units                 USCMPSA
                        th = new Holder("Response out units lookup:");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 6: // number of corners
                        th = new Holder("Number of corners:");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 7: // corner frequency
                        th = new Holder(this.STANDARD, null, null, 2, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 8: // corner slope
                        th = new Holder(this.STANDARD, null, null, 2, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;

                    default:
                        throw new SeedException("Blockette type " + blkType
                                + " Field " + fieldNum + " not defined");
                }
            // Decimation. The labels of fields 7 and 8 contain parentheses, so their pre patterns
            // spell out the label with escaped parentheses instead of using '.*:'.
            case 57:
                switch(fieldNum){

                    case 1: //BTYP 57
                        return null;
                    case 2: // BLEN .blen
                        return null;
                    case 3: // Stage sequence number             M
                        th = new Holder("Stage sequence number:", this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 4: // Input sample rate (Hz)             V
                        th = new Holder("Input sample rate:", this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 5: // Decimation factor                MO
                        th = new Holder("Decimation factor:");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 6: // Decimation offset
                        th = new Holder("Decimation offset:");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 7: // Estimated delay (in seconds)
                        th = new Holder("Estimated delay (seconds):");
                        th.setPreRegex("Estimated delay \\(.*\\):");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 8: // Correction applied (in seconds)
                        th = new Holder("Correction applied (seconds):");
                        th.setPreRegex("Correction applied \\(.*\\):");
                        th.setBFnum(blkType, fieldNum);
                        return th;

                    default:
                        throw new SeedException("Blockette type " + blkType
                                + " Field " + fieldNum + " not defined");
                }
            // Sensitivity/gain. Calibration fields 7 to 9 are built with 3 to match group {58, 7,
            // 9}.
            case 58:
                switch(fieldNum){

                    case 1: //BTYP 58
                        return null;
                    case 2: // BLEN .blen
                        return null;
                    case 3: // Stage sequence number             M
                        th = new Holder("Stage sequence number:", this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;

                    // The label depends on the static stage number: after setB58StageNum(0) this
                    // yields 'Sensitivity:', after setB58StageNum(3) it yields 'Gain:', and a
                    // negative number also yields 'Sensitivity:'.
                    case 4: // Sensitivity/gain S(d)              M
                        th = null;
                        if(currentB58StageNum > 0) {
                            th = new Holder("Gain:", this.STANDARD);
                        } else {
                            th = new Holder("Sensitivity:", this.STANDARD);
                        }
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 5: // Frequency of sensitivity     M
                        th = null;
                        if(currentB58StageNum > 0) {
                            th = new Holder(this.STANDARD, "Frequency of gain:",
                                    "HZ");
                        } else {
                            th = new Holder(this.STANDARD,
                                    "Frequency of sensitivity:", "HZ");
                        }
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 6: // Number of calibrations          MO
                        th = new Holder("Number of calibrations:");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 7: // sensitvity or gain for calibration  ,
                        th = new Holder(this.STANDARD, null, null, 3, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 8: // frequency of calibration
                        th = new Holder(this.STANDARD, null, null, 3, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 9: //      time                         MO
                        th = new Holder(this.STANDARD, null, null, 3, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;

                    default:
                        throw new SeedException("Blockette type " + blkType
                                + " Field " + fieldNum + " not defined");
                }
            // Response reference: only fields 3 to 5 are defined here; field 6, the lookup key
            // listed in getDef, throws.
            case 60:
                switch(fieldNum){

                    case 1: //BTYP 60
                        return null;
                    case 2: // BLEN .blen
                        return null;

                    case 3: // Number of stages            M
                        th = new Holder("Number of Stages:", this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 4: // Stage number                  M
                        th = new Holder("Stage number:", this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 5: // Number of responses          M
                        th = new Holder("Number of Responses:", this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;

                    default:
                        throw new SeedException("Blockette type " + blkType
                                + " Field " + fieldNum + " not defined");
                }
            // FIR: field 9 holds one coefficient per repeat, built with 1 to match group {61, 9,
            // 9}.
            case 61:
                switch(fieldNum){

                    case 1: //BTYP 61
                        return null;
                    case 2: // BLEN .blen
                        return null;
                    case 3: // Stage sequence number         M
                        th = new Holder("Stage sequence number:", this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 4: // Response Name (max 25 char)   MOLPS
                        th = new Holder("Response Name:", this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 5: // Symmetry Code
                        th = new Holder("Symmetry Code:", this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 6: // Response in units            M
                        th = new Holder("Response in units lookup:",
                                this.STANDARD);
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 7: // Response out units            USCMPS
                        th = new Holder("Response out units lookup:");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 8: // Number of Coefficients        USC
                        th = new Holder("Number of Coefficients:");
                        th.setPreRegex(".*:");
                        th.setBFnum(blkType, fieldNum);
                        return th;
                    case 9: // FIR Coefficient
                        th = new Holder(this.STANDARD, null, null, 1, true);
                        th.setBFnum(blkType, fieldNum);
                        return th;

                    default:
                        throw new SeedException("Blockette type " + blkType
                                + " Field " + fieldNum + " not defined");
                }
            // Types not listed: those above 50 throw, those below 50 give null, so
            // getBlocketteFieldUsage reports IGNORE for them.
            default:

                if(blkType > 50) {
                    throw new SeedException("Blockette type " + blkType
                            + " not defined");
                } else {
                    return null;
                }
        }
    }

    /**
     * Returns a tab separated definition of the blockette.  The string begins
     * with a line giving the blockette number, its name, its category and the
     * number of fields per SEED version, and then there is a line for each field
     * of the blockette, starting with the field number, then its name, its type,
     * its length, its format and the field number that holds its repeat count.
     *
     * @param blkType is the number of the blockette (i.e. 51, 100, 200)
     * @return the definition of the blockette
     * @throws edu.iris.Fissures.seed.exception.SeedException if the blockette type is not defined
     */
    public String getDef(int blkType) throws SeedException {
        // Returns a fixed text per type; nothing here is read by getBlocketteDefinition, so the
        // field numbers of the two tables have to be matched by hand.
        switch(blkType){
            case 51:
                // In each header the last column pairs a SEED version with a field count, so
                // '2.0=6' means six fields. In the field rows the last column is the field that
                // holds the repeat count, 0 for fields that do not repeat.
                return "051\tStation Comment Blockette\t\tStation\t\t2.0=6"
                        + "\n1\tBlockette type - 051\t\tD\t3\t\"000\"\t\t\t0"
                        + "\n2\tLength of blockette\t\tD\t4\t\"0000\"\t\t0"
                        + "\n3\tBeginning effective time\tV\t1-22\tTIME\t\t\t0"
                        + "\n4\tEnd effective time\t\tV\t1-22\tTIME\t\t\t0"
                        + "\n5\tComment code key\t\tD\t4\t\"0000\"\t\t0"
                        + "\n6\tComment level\t\t\tD\t6\t\"000000\"\t\t0\n";
            case 52:
                // The location identifier is type A of width 2, the same width as the two-space
                // blank location that parse substitutes.
                return "052\tChannel Identifier Blockette\t\tStation\t\t2.0=24\n"
                        + "1\tBlockette type - 052\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "2\tLength of blockette\t\tD\t4\t\"0000\"\t\t0\n"
                        + "3\tLocation identifier\t\tA\t2\t[UNS]\t\t\t0\n"
                        + "4\tChannel identifier\t\tA\t3\t[UN]\t\t\t0\n"
                        + "5\tSubchannel identifier\t\tD\t4\t\"0000\"\t\t0\n"
                        + "6\tInstrument identifier\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "7\tOptional comment\t\tV\t0-30\t[UNLPS]\t\t\t0\n"
                        + "8\tUnits of signal response\tD\t3\t\"000\"\t\t\t0\n"
                        + "9\tUnits of calibration input\tD\t3\t\"000\"\t\t\t0\n"
                        + "10\tLatitude (degrees)\t\tD\t10\t\"00.000000\"\t\t0\n"
                        + "11\tLongitude (degrees)\t\tD\t11\t\"000.000000\"\t\t0\n"
                        + "12\tElevation (m)\t\t\tD\t7\t\"0000.0\"\t\t0\n"
                        + "13\tLocal depth (m)\t\t\tD\t5\t\"000.0\"\t\t0\n"
                        + "14\tAzimuth (degrees)\t\tD\t5\t\"000.0\"\t\t0\n"
                        + "15\tDip (degrees)\t\t\tD\t5\t\"00.0\"\t\t0\n"
                        + "16\tData format identifier code\tD\t4\t\"0000\"\t\t0\n"
                        + "17\tData record length\t\tD\t2\t\"00\"\t\t\t0\n"
                        + "18\tSample rate (Hz)\t\tF\t10\t\"0.0000E00\"\t\t0\n"
                        + "19\tMax clock drift (seconds)\tF\t10\t\"0.0000E00\"\t\t0\n"
                        + "20\tNumber of comments\t\tD\t4\t\"0000\"\t\t0\n"
                        + "21\tChannel flags\t\t\tV\t0-26\t[U]\t\t\t0\n"
                        + "22\tStart date\t\t\tV\t1-22\tTIME\t\t\t0\n"
                        + "23\tEnd date\t\t\tV\t0-22\tTIME\t\t\t0\n"
                        + "24\tUpdate flag\t\t\tA\t1\t[]\t\t\t0\n";
            case 53:
                // Fields 10 to 13 repeat as many times as field 9 says, and 15 to 18 as field 14
                // says; getRangeDef groups the same ranges.
                return "053\tResponse (Poles & Zeros) Blockette\tStation\t\t2.0=18\n"
                        + "1\tBlockette type - 053\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "2\tLength of blockette\t\tD\t4\t\"0000\"\t\t0\n"
                        + "3\tTransfer function type\t\tA\t1\t[U]\t\t\t0\n"
                        + "4\tStage sequence number\t\tD\t2\t\"00\"\t\t\t0\n"
                        + "5\tStage signal input units\tD\t3\t\"000\"\t\t\t0\n"
                        + "6\tStage signal output units\tD\t3\t\"000\"\t\t\t0\n"
                        + "7\tAO normalization factor\t\tF\t12\t\"0.00000E00\"\t\t0\n"
                        + "8\tNormalization freq. f(n) (Hz)\tF\t12\t\"0.00000E00\"\t\t0\n"
                        + "9\tNumber of complex zeros\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "10\tReal zero\t\t\tF\t12\t\"0.00000E00\"\t\t9\n"
                        + "11\tImaginary zero\t\t\tF\t12\t\"0.00000E00\"\t\t9\n"
                        + "12\tReal zero error\t\t\tF\t12\t\"0.00000E00\"\t\t9\n"
                        + "13\tImaginary zero error\t\tF\t12\t\"0.00000E00\"\t\t9\n"
                        + "14\tNumber of complex poles\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "15\tReal pole\t\t\tF\t12\t\"0.00000E00\"\t\t14\n"
                        + "16\tImaginary pole\t\t\tF\t12\t\"0.00000E00\"\t\t14\n"
                        + "17\tReal pole error\t\t\tF\t12\t\"0.00000E00\"\t\t14\n"
                        + "18\tImaginary pole error\t\tF\t12\t\"0.00000E00\"\t\t14\n";
            case 54:
                // Numerator fields 8 and 9 repeat by field 7 and denominator fields 11 and 12 by
                // field 10.
                return "054\tResponse (Coefficients) Blockette\tStation\t\t2.0=12\n"
                        + "1\tBlockette type - 054\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "2\tLength of blockette\t\tD\t4\t\"0000\"\t\t0\n"
                        + "3\tResponse type\t\t\tA\t1\t[U]\t\t\t0\n"
                        + "4\tStage sequence number\t\tD\t2\t\"00\"\t\t\t0\n"
                        + "5\tSignal input units\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "6\tSignal output units\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "7\tNumber of numerators\t\tD\t4\t\"0000\"\t\t0\n"
                        + "8\tNumerator coefficient\t\tF\t12\t\"0.00000E00\"\t\t7\n"
                        + "9\tNumerator error\t\t\tF\t12\t\"0.00000E00\"\t\t7\n"
                        + "10\tNumber of denominators\t\tD\t4\t\"0000\"\t\t0\n"
                        + "11\tDenominator coefficient\t\tF\t12\t\"0.00000E00\"\t\t10\n"
                        + "12\tDenominator error\t\tF\t12\t\"0.00000E00\"\t\t10\n";
            case 55:
                // Fields 7 to 11 all repeat by field 6, the number of responses listed.
                return "055\tResponse List Blockette\t\t\tStation\t\t2.0=11\n"
                        + "1\tBlockette type - 055\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "2\tLength of blockette\t\tD\t4\t\"0000\"\t\t0\n"
                        + "3\tStage sequence number\t\tD\t2\t\"00\"\t\t\t0\n"
                        + "4\tSignal input units\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "5\tSignal output units\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "6\tNumber of responses listed\tD\t4\t\"0000\"\t\t0\n"
                        + "7\tFrequency (Hz)\t\t\tF\t12\t\"0.00000E00\"\t\t6\n"
                        + "8\tAmplitude\t\t\tF\t12\t\"0.00000E00\"\t\t6\n"
                        + "9\tAmplitude error\t\t\tF\t12\t\"0.00000E00\"\t\t6\n"
                        + "10\tPhase angle (degrees)\t\tF\t12\t\"0.00000E00\"\t\t6\n"
                        + "11\tPhase error (degrees)\t\tF\t12\t\"0.00000E00\"\t\t6\n";
            case 56:
                return "056\tGeneric Response Blockette\t\tStation\t\t2.0=8\n"
                        + "1\tBlockette type - 056\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "2\tLength of blockette\t\tD\t4\t\"0000\"\t\t0\n"
                        + "3\tStage sequence number\t\tD\t2\t\"00\"\t\t\t0\n"
                        + "4\tSignal input units\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "5\tSignal output units\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "6\tNumber of corners listed\tD\t4\t\"0000\"\t\t0\n"
                        + "7\tCorner frequency (Hz)\t\tF\t12\t\"0.00000E00\"\t\t6\n"
                        + "8\tCorner slope (db/decade)\tF\t12\t\"0.00000E00\"\t\t6\n";
            case 57:
                return "057\tDecimation Blockette\t\t\tStation\t\t2.1=8\n"
                        + "1\tBlockette type - 057\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "2\tLength of blockette\t\tD\t4\t\"0000\"\t\t0\n"
                        + "3\tStage sequence number\t\tD\t2\t\"00\"\t\t\t0\n"
                        + "4\tInput sample rate (Hz)\t\tF\t10\t\"0.0000E00\"\t\t0\n"
                        + "5\tDecimation factor\t\tD\t5\t\"00000\"\t\t0\n"
                        + "6\tDecimation offset\t\tD\t5\t\"00000\"\t\t0\n"
                        + "7\tEstimated delay (seconds)\tF\t11\t\"0.0000E00\"\t\t0\n"
                        + "8\tCorrection applied (seconds)\tF\t11\t\"0.0000E00\"\t\t0\n";
            case 58:
                // Calibration history fields 7 to 9 repeat by field 6, matching group {58, 7, 9}.
                return "058\tChannel Sensitivity/Gain Blockette\tStation\t\t2.0=9\n"
                        + "1\tBlockette type - 058\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "2\tLength of blockette\t\tD\t4\t\"0000\"\t\t0\n"
                        + "3\tStage sequence number\t\tD\t2\t\"00\"\t\t\t0\n"
                        + "4\tSensitivity/gain S(d)\t\tF\t12\t\"0.00000E00\"\t\t0\n"
                        + "5\tFrequency (Hz) f(s)\t\tF\t12\t\"0.00000E00\"\t\t0\n"
                        + "6\tNumber of history values\tD\t2\t\"00\"\t\t\t0\n"
                        + "7\tSensitivity for calibration\tF\t12\t\"0.00000E00\"\t\t6\n"
                        + "8\tFrequency of calibration (Hz)\tF\t12\t\"0.00000E00\"\t\t6\n"
                        + "9\tTime of above calibration\tV\t1-22\tTIME\t\t\t6\n";
            case 59:
                return "059\tChannel Comment Blockette\t\tStation\t\t2.0=6\n"
                        + "1\tBlockette type - 059\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "2\tLength of blockette\t\tD\t4\t\"0000\"\t\t0\n"
                        + "3\tBeginning effective time\tV\t1-22\tTIME\t\t\t0\n"
                        + "4\tEnd effective time\t\tV\t0-22\tTIME\t\t\t0\n"
                        + "5\tComment code key\t\tD\t4\t\"0000\"\t\t0\n"
                        + "6\tComment level\t\t\tD\t6\t\"000000\"\t\t0\n";
            case 60:
                // Repeats nest: fields 4 and 5 repeat by field 3, and field 6 by field 5 within
                // each stage; getRangeDef treats 4 to 6 as one group.
                return "060\tResponse Reference Blockette\t\tStation\t\t2.1=6\n"
                        + "1\tBlockette type - 060\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "2\tLength of blockette\t\tD\t4\t\"0000\"\t\t0\n"
                        + "3\tNumber of stages\t\tD\t2\t\"00\"\t\t\t0\n"
                        + "4\tStage sequence number\t\tD\t2\t\"00\"\t\t\t3\n"
                        + "5\tNumber of responses\t\tD\t2\t\"00\"\t\t\t3\n"
                        + "6\tResponse lookup key\t\tL\t4\t/0000/\t\t\t5\n";
            case 61:
                // FIR coefficients, field 9, repeat by field 8.
                return "061\tFIR Response Blockette\t\t\tStation\t\t2.2=9\n"
                        + "1\tBlockette type - 061\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "2\tLength of blockette\t\tD\t4\t\"0000\"\t\t0\n"
                        + "3\tStage sequence number\t\tD\t2\t\"00\"\t\t\t0\n"
                        + "4\tResponse Name\t\t\tV\t1-25\t[ULN_]\t\t\t0\n"
                        + "5\tSymmetry Code\t\t\tA\t1\t[U]\t\t\t0\n"
                        + "6\tSignal In Units\t\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "7\tSignal Out Units\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "8\tNumber of Coefficients\t\tD\t4\t\"0000\"\t\t0\n"
                        + "9\tFIR Coefficient\t\t\tF\t14\t\"0.0000000E00\"\t8\n";
            case 70:
                return "070\tTime Span Identifier Blockette\t\tTime Span\t2.0=5\n"
                        + "1\tBlockette type - 070\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "2\tLength of blockette\t\tD\t4\t\"0000\"\t\t0\n"
                        + "3\tTime span flag\t\t\tA\t1\t[U]\t\t\t0\n"
                        + "4\tBeginning time of data span\tV\t1-22\tTIME\t\t\t0\n"
                        + "5\tEnd time of data span\t\tV\t1-22\tTIME\t\t\t0\n";
            case 71:
                // A header may list more than one version: '2.0=11,2.3=14' gives 11 fields for
                // version 2.0 and 14 for version 2.3.
                return "071\tHypocenter Information Blockette\tTime Span\t2.0=11,2.3=14\n"
                        + "1\tBlockette type - 071\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "2\tLength of blockette\t\tD\t4\t\"0000\"\t\t0\n"
                        + "3\tOrigin time of event\t\tV\t1-22\tTIME\t\t\t0\n"
                        + "4\tHypocenter source identifier\tD\t2\t\"00\"\t\t\t0\n"
                        + "5\tLatitude of event (degrees)\tD\t10\t\"00.000000\"\t\t0\n"
                        + "6\tLongitude of event (degrees)\tD\t11\t\"000.000000\"\t\t0\n"
                        + "7\tDepth (Km)\t\t\tD\t7\t\"0000.00\"\t\t0\n"
                        + "8\tNumber of magnitudes\t\tD\t2\t\"00\"\t\t\t0\n"
                        + "9\tMagnitude\t\t\tD\t5\t\"00.00\"\t\t8\n"
                        + "10\tMagnitude type\t\t\tV\t1-10\t[UNLPS]\t\t\t8\n"
                        + "11\tMagnitude source\t\tD\t2\t\"00\"\t\t\t8\n"
                        + "12\tSeismic region\t\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "13\tSeismic Location\t\tD\t4\t\"0000\"\t\t0\n"
                        + "14\tRegion Name\t\t\tV\t1-40\t[UNLPS]\t\t\t0\n";
            case 72:
                return "072\tEvent Phases Blockette\t\t\tTime Span\t2.0=10,2.3=12\n"
                        + "1\tBlockette type - 072\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "2\tLength of blockette\t\tD\t4\t\"0000\"\t\t0\n"
                        + "3\tStation identifier\t\tA\t5\t[UN]\t\t\t0\n"
                        + "4\tLocation identifier\t\tA\t2\t[UNS]\t\t\t0\n"
                        + "5\tChannel identifier\t\tA\t3\t[UN]\t\t\t0\n"
                        + "6\tArrival time of phase\t\tV\t1-22\tTIME\t\t\t0\n"
                        + "7\tAmplitude of signal\t\tF\t10\t\"0.0000E00\"\t\t0\n"
                        + "8\tPeriod of signal (seconds)\tF\t10\t\"0.0000E00\"\t\t0\n"
                        + "9\tSignal-to-noise ratio\t\tF\t10\t\"0.0000E00\"\t\t0\n"
                        + "10\tName of phase\t\t\tV\t1-20\t[UNLP]\t\t\t0\n"
                        + "11\tSource\t\t\t\tD\t2\t\"00\"\t\t\t0\n"
                        + "12\tNetwork Code\t\t\tA\t2\t[UN]\t\t\t0\n";
            case 73:
                // All data-piece fields 4 to 9 repeat by field 3.
                return "073\tTime Span Data Start Index Blockette\tTime Span\t2.0=9\n"
                        + "1\tBlockette type - 073\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "2\tLength of blockette\t\tD\t4\t\"0000\"\t\t0\n"
                        + "3\tNumber of data pieces\t\tD\t4\t\"0000\"\t\t0\n"
                        + "4\tStation identifier\t\tA\t5\t[UN]\t\t\t3\n"
                        + "5\tLocation identifier\t\tA\t2\t[UNS]\t\t\t3\n"
                        + "6\tChannel identifier\t\tA\t3\t[UN]\t\t\t3\n"
                        + "7\tTime of record\t\t\tV\t1-22\tTIME\t\t\t3\n"
                        + "8\tSequence number of first record\tD\t6\t\"000000\"\t\t3\n"
                        + "9\tSub-sequence number\t\tD\t2\t\"00\"\t\t\t3\n";
            case 74:
                // Fields 13 to 15 repeat by field 12, the number of accelerator repeats.
                return "074\tTime Series Index Blockette\t\tTime Span\t2.1=15,2.3=16\n"
                        + "1\tBlockette type - 074\t\tD\t3\t\"000\"\t\t\t0\n"
                        + "2\tLength of blockette\t\tD\t4\t\"0000\"\t\t0\n"
                        + "3\tStation identifier\t\tA\t5\t[UN]\t\t\t0\n"
                        + "4\tLocation identifier\t\tA\t2\t[UNS]\t\t\t0\n"
                        + "5\tChannel identifier\t\tA\t3\t[UN]\t\t\t0\n"
                        + "6\tSeries start time\t\tV\t1-22\tTIME\t\t\t0\n"
                        + "7\tSequence number of first data\tD\t6\t\"000000\"\t\t0\n"
                        + "8\tSub-sequence number\t\tD\t2\t\"00\"\t\t\t0\n"
                        + "9\tSeries end time\t\t\tV\t1-22\tTIME\t\t\t0\n"
                        + "10\tSequence number of last record\tD\t6\t\"000000\"\t\t0\n"
                        + "11\tSub-sequence number\t\tD\t2\t\"00\"\t\t\t0\n"
                        + "12\tNumber of accelerator repeats\tD\t3\t\"000\"\t\t\t0\n"
                        + "13\tRecord start time\t\tV\t1-22\tTIME\t\t\t12\n"
                        + "14\tSequence number of record\tD\t6\t\"000000\"\t\t12\n"
                        + "15\tSub-sequence number\t\tD\t2\t\"00\"\t\t\t12\n"
                        + "16\tNetwork Code\t\t\tA\t2\t[UN]\t\t\t0\n";
            case 100:
                // Data record blockettes use type B rows whose format column names a binary type,
                // such as UWORD or FLOAT, instead of a pattern.
                return "100\tSample Rate Blockette\t\t\tData Record\t2.3=5\n"
                        + "1\tBlockette type - 100\t\tB\t2\tUWORD\t\t\t0\n"
                        + "2\tNext blockette's byte number\tB\t2\tUWORD\t\t\t0\n"
                        + "3\tActual Sample Rate\t\tB\t4\tFLOAT\t\t\t0\n"
                        + "4\tFlags (to be defined)\t\tB\t1\tBYTE\t\t\t0\n"
                        + "5\tReserved byte\t\t\tB\t3\tUBYTE\t\t\t0\n";
            case 200:
                return "200\tGeneric Event Detection Blockette\tData Record\t2.0=9\n"
                        + "1\tBlockette type - 200\t\tB\t2\tUWORD\t\t\t0\n"
                        + "2\tNext blockette's byte number\tB\t2\tUWORD\t\t\t0\n"
                        + "3\tSignal amplitude\t\tB\t4\tFLOAT\t\t\t0\n"
                        + "4\tSignal period\t\t\tB\t4\tFLOAT\t\t\t0\n"
                        + "5\tBackground estimate\t\tB\t4\tFLOAT\t\t\t0\n"
                        + "6\tEvent detection flags\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "7\tReserved byte\t\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "8\tSignal onset time\t\tB\t10\tBTIME\t\t\t0\n"
                        + "9\tDetector Name\t\t\tA\t24\t[]\t\t\t0\n";
            case 201:
                return "201\tMurdock Event Detection Blockette\tData Record\t2.0=12\n"
                        + "1\tBlockette type - 201\t\tB\t2\tUWORD\t\t\t0\n"
                        + "2\tNext blockette's byte number\tB\t2\tUWORD\t\t\t0\n"
                        + "3\tSignal amplitude\t\tB\t4\tFLOAT\t\t\t0\n"
                        + "4\tSignal period\t\t\tB\t4\tFLOAT\t\t\t0\n"
                        + "5\tBackground estimate\t\tB\t4\tFLOAT\t\t\t0\n"
                        + "6\tEvent detection flags\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "7\tReserved byte\t\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "8\tSignal onset time\t\tB\t10\tBTIME\t\t\t0\n"
                        + "9\tSignal-to-noise ratio values\tB\t6\tUBYTE\t\t\t0\n"
                        + "10\tLookback value\t\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "11\tPick algorithm\t\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "12\tDetector name\t\t\tA\t24\t[]\t\t\t0\n";
            case 300:
                return "300\tStep Calibration Blockette\t\tData Record\t2.0=13\n"
                        + "1\tBlockette type - 300\t\tB\t2\tUWORD\t\t\t0\n"
                        + "2\tNext blockette's byte number\tB\t2\tUWORD\t\t\t0\n"
                        + "3\tBeginning of calibration time\tB\t10\tBTIME\t\t\t0\n"
                        + "4\tNumber of step calibrations\tB\t1\tUBYTE\t\t\t0\n"
                        + "5\tCalibration flags\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "6\tStep duration\t\t\tB\t4\tULONG\t\t\t0\n"
                        + "7\tInterval duration\t\tB\t4\tULONG\t\t\t0\n"
                        + "8\tCalibration signal amplitude\tB\t4\tFLOAT\t\t\t0\n"
                        + "9\tChannel with calibration input\tA\t3\t[]\t\t\t0\n"
                        + "10\tReserved byte\t\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "11\tReference amplitude\t\tB\t4\tULONG\t\t\t0\n"
                        + "12\tCoupling\t\t\tA\t12\t[]\t\t\t0\n"
                        + "13\tRolloff\t\t\t\tA\t12\t[]\t\t\t0\n";
            case 310:
                return "310\tSine Calibration Blockette\t\tData Record\t2.0=13\n"
                        + "1\tBlockette type - 310\t\tB\t2\tUWORD\t\t\t0\n"
                        + "2\tNext blockette's byte number\tB\t2\tUWORD\t\t\t0\n"
                        + "3\tBeginning of calibration time\tB\t10\tBTIME\t\t\t0\n"
                        + "4\tReserved byte\t\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "5\tCalibration flags\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "6\tCalibration duration\t\tB\t4\tULONG\t\t\t0\n"
                        + "7\tPeriod of signal (seconds)\tB\t4\tFLOAT\t\t\t0\n"
                        + "8\tAmplitude of signal\t\tB\t4\tFLOAT\t\t\t0\n"
                        + "9\tChannel with calibration input\tA\t3\t[]\t\t\t0\n"
                        + "10\tReserved byte\t\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "11\tReference amplitude\t\tB\t4\tULONG\t\t\t0\n"
                        + "12\tCoupling\t\t\tA\t12\t[]\t\t\t0\n"
                        + "13\tRolloff\t\t\t\tA\t12\t[]\t\t\t0\n";
            case 320:
                return "320\tPseudo-random Calibration Blockette\tData Record\t2.0=13\n"
                        + "1\tBlockette type - 320\t\tB\t2\tUWORD\t\t\t0\n"
                        + "2\tNext blockette's byte number\tB\t2\tUWORD\t\t\t0\n"
                        + "3\tBeginning of calibration time\tB\t10\tBTIME\t\t\t0\n"
                        + "4\tReserved byte\t\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "5\tCalibration flags\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "6\tCalibration duration\t\tB\t4\tULONG\t\t\t0\n"
                        + "7\tPeak-to-peak amplitude of steps\tB\t4\tFLOAT\t\t\t0\n"
                        + "8\tChannel with calibration output\tA\t3\t[]\t\t\t0\n"
                        + "9\tReserved byte\t\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "10\tReference amplitude\t\tB\t4\tULONG\t\t\t0\n"
                        + "11\tCoupling\t\t\tA\t12\t[]\t\t\t0\n"
                        + "12\tRolloff\t\t\t\tA\t12\t[]\t\t\t0\n"
                        + "13\tNoise type\t\t\tA\t8\t[]\t\t\t0\n";
            case 390:
                return "390\tGeneric Calibration Blockette\t\tData Record\t2.0=9\n"
                        + "1\tBlockette type - 390\t\tB\t2\tUWORD\t\t\t0\n"
                        + "2\tNext blockette's byte number\tB\t2\tUWORD\t\t\t0\n"
                        + "3\tBeginning of calibration time\tB\t10\tBTIME\t\t\t0\n"
                        + "4\tReserved byte\t\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "5\tCalibration flags\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "6\tCalibration duration\t\tB\t4\tULONG\t\t\t0\n"
                        + "7\tCalibration signal amplitude\tB\t4\tFLOAT\t\t\t0\n"
                        + "8\tChannel with calibration input\tA\t3\t[]\t\t\t0\n"
                        + "9\tReserved byte\t\t\tB\t1\tUBYTE\t\t\t0\n";
            case 395:
                return "395\tCalibration Abort Blockette\t\tData Record\t2.0=4\n"
                        + "1\tBlockette type - 395\t\tB\t2\tUWORD\t\t\t0\n"
                        + "2\tNext blockette's byte number\tB\t2\tUWORD\t\t\t0\n"
                        + "3\tEnd of calibration time\t\tB\t10\tBTIME\t\t\t0\n"
                        + "4\tReserved bytes\t\t\tB\t2\tUBYTE\t\t\t0\n";
            case 400:
                return "400\tBeam Blockette\t\t\t\tData Record\t2.0=6\n"
                        + "1\tBlockette type - 400\t\tB\t2\tUWORD\t\t\t0\n"
                        + "2\tNext blockette's byte number\tB\t2\tUWORD\t\t\t0\n"
                        + "3\tBeam azimuth (degrees)\t\tB\t4\tFLOAT\t\t\t0\n"
                        + "4\tBeam slowness (sec/degree)\tB\t4\tFLOAT\t\t\t0\n"
                        + "5\tBeam configuration\t\tB\t2\tUWORD\t\t\t0\n"
                        + "6\tReserved bytes\t\t\tB\t2\tUWORD\t\t\t0\n";
            case 405:
                return "405\tBeam Delay Blockette\t\t\tData Record\t2.0=3\n"
                        + "1\tBlockette type - 405\t\tB\t2\tUWORD\t\t\t0\n"
                        + "2\tNext blockette's byte number\tB\t2\tUWORD\t\t\t0\n"
                        + "3\tArray of delay values\t\tB\t2\tUWORD\t\t\t0\n";
            case 500:
                return "500\tTiming Blockette\t\t\tData Record\t2.0=10\n"
                        + "1\tBlockette type - 500\t\tB\t2\tUWORD\t\t\t0\n"
                        + "2\tNext blockette's byte number\tB\t2\tUWORD\t\t\t0\n"
                        + "3\tVCO correction\t\t\tB\t4\tFLOAT\t\t\t0\n"
                        + "4\tTime of exception\t\tB\t10\tBTIME\t\t\t0\n"
                        + "5\tMicroseconds\t\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "6\tReception Quality\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "7\tException count\t\t\tB\t4\tULONG\t\t\t0\n"
                        + "8\tException type\t\t\tA\t16\t[]\t\t\t0\n"
                        + "9\tClock model\t\t\tA\t32\t[]\t\t\t0\n"
                        + "10\tClock status\t\t\tA\t128\t[]\t\t\t0\n";
            case 999:
                // 999 lists the fixed section of the data header; its first row is typed D but
                // carries a binary format.
                return "999\tFixed Section of Data Header\tData Record\t2.0=18\n"
                        + "1\tBlockette type - 999\t\tD\t2\tUWORD\t\t\t0\n"
                        + "2\tData Quality Flags\t\tA\t8\t[UNS]\t\t\t0\n"
                        + "3\tData Arrival Time Stamp\t\tB\t10\tBTIME\t\t\t0\n"
                        + "4\tStation identifier code\t\tA\t5\t[UN]\t\t\t0\n"
                        + "5\tLocation identifier\t\tA\t2\t[UNS]\t\t\t0\n"
                        + "6\tChannel identifier\t\tA\t3\t[UN]\t\t\t0\n"
                        + "7\tNetwork Code\t\t\tA\t2\t[]\t\t\t0\n"
                        + "8\tRecord start time\t\tB\t10\tBTIME\t\t\t0\n"
                        + "9\tNumber of samples\t\tB\t2\tUWORD\t\t\t0\n"
                        + "10\tSample rate factor\t\tB\t2\tWORD\t\t\t0\n"
                        + "11\tSample rate multiplier\t\tB\t2\tWORD\t\t\t0\n"
                        + "12\tActivity flags\t\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "13\tI/O and clock flags\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "14\tData quality flags\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "15\tNo. of blockettes that follow\tB\t1\tUBYTE\t\t\t0\n"
                        + "16\tTime correction\t\t\tB\t4\tLONG\t\t\t0\n"
                        + "17\tBeginning of data\t\tB\t2\tUWORD\t\t\t0\n"
                        + "18\tFirst blockette\t\t\tB\t2\tUWORD\t\t\t0\n";
            case 1000:
                return "1000\tData Only SEED Blockette\t\tData Record\t2.3=6\n"
                        + "1\tBlockette type - 1000\t\tB\t2\tUWORD\t\t\t0\n"
                        + "2\tNext blockette's byte number\tB\t2\tUWORD\t\t\t0\n"
                        + "3\tEncoding format\t\t\tB\t1\tBYTE\t\t\t0\n"
                        + "4\tWord order\t\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "5\tData Record Length\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "6\tReserved\t\t\tB\t1\tUBYTE\t\t\t0\n";
            case 1001:
                return "1001\tData Extension Blockette\t\tData Record\t2.0=6\n"
                        + "1\tBlockette type - 1001\t\tB\t2\tUWORD\t\t\t0\n"
                        + "2\tNext blockette's byte number\tB\t2\tUWORD\t\t\t0\n"
                        + "3\tTiming quality\t\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "4\tMicroseconds\t\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "5\tReserved\t\t\tB\t1\tUBYTE\t\t\t0\n"
                        + "6\tFrame Count\t\t\tB\t1\tUBYTE\t\t\t0\n";
            default:
                // Types not listed throw, 50 and 62 among them.
                throw new SeedException("Blockette type " + blkType
                        + " not defined");
        }
    }

    /** The type of the blockette being listed, as opposed to one printed as a lookup. */
    int curBlkType = 0;

    /** The station (B050) and channel (B052) blockettes being listed. */
    protected Blockette curStationBlockette = null;
    protected Blockette curChannelBlockette = null;

    /** The outputter this formatter writes for. */
    protected RespOutputter respOutputter = null;

    /** Returns the program name ("shape").
     * @return the program name
     */
    public String getProgramName() {
        return PROGRAM_NAME;
    }

    /** Sets the outputter this formatter writes for. */
    public void setRespOutputter(RespOutputter ro) {
        respOutputter = ro;
    }

    /** Sets the station blockette being listed. */
    public void setCurStationBlockette(Blockette blk) {
        curStationBlockette = blk;
    }

    /** Sets the channel blockette being listed. */
    public void setCurChannelBlockette(Blockette blk) {
        curChannelBlockette = blk;
    }

    /** Returns the RESP text of a lookup blockette, through the outputter. */
    public String printLookupBlockette(Blockette blk) {
        // Returns an empty string rather than failing when no outputter has been set or blk is
        // null.
        if(respOutputter == null || blk == null) {
            return "";
        }
        return respOutputter.printLookupBlockette(blk);
    }

    /** Returns the station code of the current B050. */
    public String getStation() {
        // Field 3 of the station blockette. With no station blockette the result is an empty
        // string, while a missing field value gives the null text through getFieldValueText.
        return (curStationBlockette == null) ? "" : getFieldValueText(curStationBlockette, 3);
    }

    /** Returns the network code of the current B050. */
    public String getNetwork() {
        // Field 16 of the station blockette, with the same empty and null results as getStation.
        return (curStationBlockette == null) ? "" : getFieldValueText(curStationBlockette, 16);
    }

    /** Returns the channel code of the current B052. */
    public String getChan() {
        // Field 4 of the channel blockette, with the same empty and null results as getStation.
        return (curChannelBlockette == null) ? "" : getFieldValueText(curChannelBlockette, 4);
    }

    /** Returns "station.channel" of the current blockettes. */
    public String getStaChan() {
        // With neither blockette set this returns '.'.
        return getStation() + "." + getChan();
    }

    /** Appends text as RESP comment lines, each one starting with "#\t\t". */
    protected void appendComment(StringBuffer sb, String text) {
        // Splits text at each newline and writes every piece as its own comment line, so 'a\nb'
        // gives '#\t\ta\n#\t\tb\n'. A trailing newline adds no empty line, two newlines in a row
        // give an empty comment line, and empty text appends nothing.
        int start = 0;
        while(start < text.length()) {
            int nl = text.indexOf('\n', start);
            int end = (nl < 0) ? text.length() : nl;
            sb.append("#\t\t" + text.substring(start, end) + "\n");
            start = end + 1;
        }
    }

    /** Returns the order in which the fields of a blockette are printed: 1 to numFields. */
    public int[] getPrintOrder(int blkType, int numFields) {
        // blkType is not used here; the order is 1 to numFields, so 3 gives {1, 2, 3} and 0 gives
        // an empty array.
        int[] order = new int[numFields];
        for(int i = 0; i < numFields; i++) {
            order[i] = i + 1;
        }
        return order;
    }

    /** Moves field to position pos of order; the fields in between move up by one. */
    public void setArPos(int field, int pos, int[] order) {
        // Finds the last position of field in order; if field is not there or pos is out of range,
        // order is left unchanged.
        int from = -1;
        for(int i = 0; i < order.length; i++) {
            if(order[i] == field) {
                from = i;
            }
        }
        if(from < 0 || pos < 0 || pos >= order.length) {
            return;
        }
        // Moving left shifts the entries from pos up to the old position right by one; moving
        // right shifts the entries after the old position left. System.arraycopy copies as if
        // through a temporary array, so the overlap is handled. With {1, 2, 3, 4, 5}, setArPos(4,
        // 1, order) gives {1, 4, 2, 3, 5} and setArPos(2, 3, order) gives {1, 3, 4, 2, 5}.
        if(from > pos) {
            System.arraycopy(order, pos, order, pos + 1, from - pos);
        } else {
            System.arraycopy(order, from + 1, order, from, pos - from);
        }
        order[pos] = field;
    }

    /**
     * Returns the group of fields printed on one line with a field: the repeating groups of the
     * response blockettes print one indexed line per repeat; any other field is alone.
     * @throws Exception never here; subclasses may throw
     */
    public Range getRangeDef(int blkType, int fieldNum) throws Exception {
        // Each row is blockette type, first field and last field of a repeating group. A field
        // inside a group gets the whole group, so (53, 12) gives Range(53, 10, 13, true); any
        // other field, such as (53, 9), gets a Range of that field alone. The first matching row
        // wins.
        int[][] groups = {{53, 10, 13}, {53, 15, 18}, {54, 8, 9}, {54, 11, 12}, {55, 7, 11},
            {56, 7, 8}, {58, 7, 9}, {60, 4, 6}, {61, 9, 9}, {62, 15, 16}};
        for(int i = 0; i < groups.length; i++) {
            if(groups[i][0] == blkType && fieldNum >= groups[i][1] && fieldNum <= groups[i][2]) {
                return new Range(blkType, groups[i][1], groups[i][2], true);
            }
        }
        return new Range(blkType, fieldNum);
    }

    /** Returns the header printed before a field, null for none. */
    public String getBigHeader(int blkType, int fieldNum, int count, int blkCountInRun)
            throws Exception {
        // Null for every field here, so no header is printed.
        return null;
    }

    /** Returns the header of the program output. */
    public String getProgramHeader() {
        return "";
    }

    /** Returns the text printed after a blockette. */
    public String getBlockettePostText(int blkType) {
        return "";
    }

    /** Returns the text that explains a code value, null for none. */
    public String getTranslation(int blkType, int fieldNum, Object value) {
        // Null for every value here, so getFieldValueText falls back to convertFieldValue.
        return null;
    }

    /** Returns the text printed for an empty value: "??". */
    public String getEmptyValueText(int blkType, int fieldNum, String fmt) {
        return RespOutputter.UNKNOWN_VALUE_TEXT;
    }

    /** Returns the text printed for a missing value: "(null)". */
    public String getNullValueText(int blkType, int fieldNum) {
        return RespOutputter.NULL_VALUE_TEXT;
    }

    /** Returns the text of the first value of a field. */
    public String getFieldValueText(Blockette blk, int fieldNum) {
        // Index 0 is the first repeat of the field.
        return getFieldValueText(blk, fieldNum, 0);
    }

    /**
     * Returns the text of a field value: the null text when it is missing, else its translation,
     * else the converted value (the empty text when that is blank).
     */
    public String getFieldValueText(Blockette blk, int fieldNum, int index) {
        // A SeedException from getFieldVal is treated like a missing value and gives the null
        // text.
        int type = blk.getType();
        Object value = null;
        try {
            value = blk.getFieldVal(fieldNum, index);
        } catch(SeedException ex) {
            value = null;
        }
        if(value == null) {
            return getNullValueText(type, fieldNum);
        }
        String s = getTranslation(type, fieldNum, value);
        if(s == null) {
            s = convertFieldValue(type, fieldNum, value);
        }
        // The blank converted text is passed on as fmt; here getEmptyValueText returns the same
        // text whatever it receives.
        if(s.trim().length() == 0) {
            return getEmptyValueText(type, fieldNum, s);
        }
        return s;
    }

    /**
     * Returns a value as text; floating point numbers as "+1.50000E+03", or in full where that
     * form would round them (coordinates such as -106.4572).
     */
    protected String convertFieldValue(int blkType, int fieldNum, Object value) {
        // Formats with a sign and five decimals in exponent form, then parses the result back; if
        // that does not equal the value, the value's own toString is used, with '+' added for
        // non-negative numbers. 1500.0 stays '+1.50000E+03', -106.4572 becomes '-106.4572', and
        // Float 0.1f becomes '+0.1', since as a double it is not exactly 0.1.
        if(value instanceof Double || value instanceof Float) {
            double d = ((Number)value).doubleValue();
            String s = String.format("%+.5E", new Object[] {new Double(d)});
            if(Double.parseDouble(s) != d) {
                s = ((d >= 0.0) ? "+" : "") + value;
            }
            return s;
        }
        // Other types use toString, so Integer 3 gives '3'.
        return value.toString();
    }

    /** Returns a PrintfFormat for a pattern. */
    public PrintfFormat getFormat(String pattern) {
        return new PrintfFormat(pattern);
    }

    /** main method, only creates an instance.
     * @param args ignored
     */
    public static void main(String[] args) {
        // Creates an instance and returns; nothing is read or printed.
        RespFormatter res = new RespFormatter();
    }

} // RespFormatter
