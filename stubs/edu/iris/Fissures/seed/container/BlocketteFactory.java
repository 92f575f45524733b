// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.container.BlocketteFactory), which is not
// served by a registry; own code written from the callers in com.fendalia.shape and the field
// layout of the SEED control headers.
package edu.iris.Fissures.seed.container;

import edu.iris.Fissures.seed.exception.SeedException;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Field definitions of the SEED control-header blockettes, and the conversion of blockettes
 * to and from their SEED form.
 * <p>
 * A field is written as <code>&lt;kind&gt;&lt;width&gt;[.&lt;decimals&gt;][s][/&lt;count field&gt;]</code>:
 * kind A (fixed ASCII), D (fixed decimal number), F (fixed number in exponent form),
 * V (variable text ended by '~') or T (time, variable text ended by '~'); 's' means the number
 * carries a sign; "/n" means the field repeats as often as field n says.
 */
public class BlocketteFactory {

    /** Field specs by blockette type, starting with field 3. */
    private static final Hashtable specTable = new Hashtable();

    static {
        def(10, "D4.1 D2 T T T V80 V80");
        def(11, "D3 A5/3 D6/3");
        def(12, "D4 T/3 T/3 D6/3");
        def(30, "V50 D4 D3 D2 V999/6");
        def(31, "D4 A1 V70 D3");
        def(32, "D2 V70 V70 V50");
        def(33, "D3 V50");
        def(34, "D3 V20 V50");
        def(35, "D3 D4 A5/4 A2/4 A3/4 D4/4 D5.3/4");
        def(50, "A5 D10.6s D11.6s D7.1s D4 D3 V60 D3 D4 D2 T T A1 A2");
        def(51, "T T D4 D6");
        def(52, "A2 A3 D4 D3 V30 D3 D3 D10.6s D11.6s D7.1s D5.1 D5.1 D5.1s D4 D2 F10.4"
                + " F10.4 D4 V26 T T A1");
        def(53, "A1 D2 D3 D3 F12.5s F12.5s D3 F12.5s/9 F12.5s/9 F12.5s/9 F12.5s/9 D3"
                + " F12.5s/14 F12.5s/14 F12.5s/14 F12.5s/14");
        def(54, "A1 D2 D3 D3 D4 F12.5s/7 F12.5s/7 D4 F12.5s/10 F12.5s/10");
        def(55, "D2 D3 D3 D4 F12.5s/6 F12.5s/6 F12.5s/6 F12.5s/6 F12.5s/6");
        def(56, "D2 D3 D3 D4 F12.5s/6 F12.5s/6");
        def(57, "D2 F10.4 D5 D5 F11.4s F11.4s");
        def(58, "D2 F12.5s F12.5s D2 F12.5s/6 F12.5s/6 T/6");
        def(59, "T T D4 D6");
        def(60, "D2 D2/3 D2/3 D4/5");
        def(61, "D2 V25 A1 D3 D3 D4 F14.7s/8");
        def(62, "A1 D2 D3 D3 A1 A1 F12.5s F12.5s F12.5s F12.5s F12.5s D3 F12.5s/14 F12.5s/14");
        def(70, "A1 T T");
        def(71, "T D2 D10.6s D11.6s D7.2 D2 D5.2/8 V10/8 D2/8 D3 D4 V40");
        def(72, "A5 A2 A3 T F10.4 F10.4 F10.4 V20 D2 A2");
        def(73, "D4 A5/3 A2/3 A3/3 T/3 D6/3 D2/3");
        def(74, "A5 A2 A3 T D6 D2 T D6 D2 D3 T/12 D6/12 D2/12 A2");
    }

    private static void def(int type, String specs) {
        StringTokenizer st = new StringTokenizer(specs);
        Vector v = new Vector();
        v.add(null); // no field 0
        v.add(null); // field 1, blockette type
        v.add(null); // field 2, blockette length
        while(st.hasMoreTokens()) {
            v.add(new FieldSpec(st.nextToken()));
        }
        specTable.put(new Integer(type), v);
    }

    /**
     * The definition of one field.
     */
    static class FieldSpec {
        char kind;
        int width;
        int decimals = -1;
        boolean signed = false;
        int repeatField = 0;

        FieldSpec(String spec) {
            kind = spec.charAt(0);
            int slash = spec.indexOf('/');
            if(slash > 0) {
                repeatField = Integer.parseInt(spec.substring(slash + 1));
                spec = spec.substring(0, slash);
            }
            if(spec.endsWith("s")) {
                signed = true;
                spec = spec.substring(0, spec.length() - 1);
            }
            int dot = spec.indexOf('.');
            if(dot > 0) {
                decimals = Integer.parseInt(spec.substring(dot + 1));
                spec = spec.substring(0, dot);
            }
            width = (spec.length() > 1) ? Integer.parseInt(spec.substring(1)) : 22;
            if(kind == 'T') {
                width = 22;
            }
        }

        /** True for fields that hold numbers. */
        boolean isNumber() {
            return kind == 'D' || kind == 'F';
        }
    }

    /**
     * Returns the field specs of a blockette type (index = field number), or null for an
     * unknown type.
     */
    static Vector getSpecs(int type) {
        return (Vector)specTable.get(new Integer(type));
    }

    /**
     * Returns the spec of one field, or null for fields 1 and 2 and undefined fields.
     */
    static FieldSpec getSpec(int type, int field) {
        Vector v = getSpecs(type);
        if(v == null || field < 1 || field >= v.size()) {
            return null;
        }
        return (FieldSpec)v.get(field);
    }

    /**
     * Turns the text of a field into its value: a String for A, V and T fields, an Integer for
     * whole D fields and a Double for other numbers. Only the first word of a number is read; a
     * time that does not start with a digit ("No Ending Time") is empty; text that is no
     * number (e.g. the name of a unit in a lookup field) stays a String, and empty text gives
     * null.
     * @param type the blockette type
     * @param field the field number
     * @param text the text of the field
     * @return the value
     */
    public static Object parseValue(int type, int field, String text) {
        if(text == null) {
            return null;
        }
        FieldSpec spec = getSpec(type, field);
        if(spec != null && spec.kind == 'T') {
            String t = text.trim();
            return (t.length() > 0 && Character.isDigit(t.charAt(0))) ? t : "";
        }
        if(spec == null || !spec.isNumber()) {
            return (spec != null && spec.kind == 'A') ? text.trim() : text;
        }
        String t = text.trim();
        if(t.length() == 0) {
            return null;
        }
        String word = new StringTokenizer(t).nextToken();
        try {
            if(spec.kind == 'D' && spec.decimals < 0) {
                return Integer.valueOf(word);
            }
            return Double.valueOf(word);
        } catch(NumberFormatException ex) {
            return t;
        }
    }

    /**
     * Builds a blockette from its SEED form (type, length and fields).
     * @param bytes the blockette, starting with its 3-digit type
     * @return the blockette
     * @throws SeedException if the type is not a number
     */
    public static Blockette createBlockette(byte[] bytes) throws SeedException {
        String s = new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
        int type;
        try {
            type = Integer.parseInt(s.substring(0, 3).trim());
        } catch(NumberFormatException ex) {
            throw new SeedException("bad blockette type \"" + s.substring(0, 3) + "\"");
        }
        Blockette blk = new Blockette(type);
        Vector specs = getSpecs(type);
        if(specs == null) {
            return blk;
        }
        int[] pos = {7};
        for(int f = 3; f < specs.size(); ) {
            f = codeGroup(blk, specs, f, s, pos, null);
        }
        return blk;
    }

    /**
     * Returns the SEED form of a blockette.
     * @param blk the blockette
     * @return the bytes, starting with type and length
     */
    public static byte[] toSeed(Blockette blk) {
        StringBuffer sb = new StringBuffer();
        Vector specs = getSpecs(blk.getType());
        if(specs != null) {
            for(int f = 3; f < specs.size(); ) {
                f = codeGroup(blk, specs, f, null, null, sb);
            }
        }
        String len = String.valueOf(sb.length() + 7);
        while(len.length() < 4) {
            len = "0" + len;
        }
        String type = String.valueOf(blk.getType());
        while(type.length() < 3) {
            type = "0" + type;
        }
        return (type + len + sb).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /**
     * Reads (src != null) or writes (out != null) field f, or the group of repeating fields
     * starting at f, and returns the number of the next field. Fields that repeat by a field of
     * the group (B060 F6) are nested inside each repeat.
     */
    private static int codeGroup(Blockette blk, Vector specs, int f, String src, int[] pos,
            StringBuffer out) {
        FieldSpec spec = (FieldSpec)specs.get(f);
        if(spec.repeatField == 0) {
            codeField(blk, f, 0, spec, src, pos, out);
            return f + 1;
        }
        int last = f;
        while(last + 1 < specs.size()
                && ((FieldSpec)specs.get(last + 1)).repeatField == spec.repeatField) {
            last++;
        }
        int nestedEnd = last;
        while(nestedEnd + 1 < specs.size()) {
            int r = ((FieldSpec)specs.get(nestedEnd + 1)).repeatField;
            if(r < f || r > last) {
                break;
            }
            nestedEnd++;
        }
        int count = blk.getIntVal(spec.repeatField, 0);
        int[] nestedIndex = new int[specs.size()];
        for(int i = 0; i < count; i++) {
            for(int g = f; g <= last; g++) {
                codeField(blk, g, i, (FieldSpec)specs.get(g), src, pos, out);
            }
            for(int g = last + 1; g <= nestedEnd; g++) {
                FieldSpec ns = (FieldSpec)specs.get(g);
                int n = blk.getIntVal(ns.repeatField, i);
                for(int k = 0; k < n; k++) {
                    codeField(blk, g, nestedIndex[g]++, ns, src, pos, out);
                }
            }
        }
        return nestedEnd + 1;
    }

    private static void codeField(Blockette blk, int f, int index, FieldSpec spec, String src,
            int[] pos, StringBuffer out) {
        if(src != null) {
            String text;
            if(spec.kind == 'V' || spec.kind == 'T') {
                int end = src.indexOf('~', pos[0]);
                if(end < 0) {
                    end = src.length();
                }
                text = src.substring(Math.min(pos[0], end), end);
                pos[0] = end + 1;
            } else {
                int end = Math.min(pos[0] + spec.width, src.length());
                text = src.substring(Math.min(pos[0], end), end);
                pos[0] = end;
            }
            blk.setFieldVal(f, index, parseValue(blk.getType(), f, text));
        } else {
            Object val = null;
            try {
                val = blk.getFieldVal(f, index);
            } catch(SeedException ex) {
                // undefined fields are written empty
            }
            out.append(format(spec, val));
        }
    }

    /**
     * Formats a value in the fixed or variable SEED form of its field.
     */
    private static String format(FieldSpec spec, Object val) {
        if(spec.kind == 'V' || spec.kind == 'T') {
            String s = (val == null) ? "" : val.toString().trim();
            if(s.length() > spec.width) {
                s = s.substring(0, spec.width);
            }
            return s + "~";
        }
        String s;
        if(spec.kind == 'A') {
            s = (val == null) ? "" : val.toString();
        } else {
            double d = 0.0;
            if(val instanceof Number) {
                d = ((Number)val).doubleValue();
            } else if(val != null) {
                try {
                    d = Double.parseDouble(val.toString().trim());
                } catch(NumberFormatException ex) {
                    d = 0.0;
                }
            }
            if(spec.kind == 'F') {
                s = String.format("%." + spec.decimals + "E", new Double(d));
                if(d >= 0.0 && s.length() < spec.width) {
                    s = "+" + s;
                }
            } else if(spec.decimals < 0) {
                s = String.format("%0" + spec.width + "d", new Long(Math.round(d)));
            } else {
                s = String.format("%" + (spec.signed ? "+" : "") + "0" + spec.width + "."
                        + spec.decimals + "f", new Double(d));
            }
            while(s.length() < spec.width) {
                s = " " + s;
            }
        }
        while(s.length() < spec.width) {
            s = s + " ";
        }
        return s.substring(0, spec.width);
    }
}
