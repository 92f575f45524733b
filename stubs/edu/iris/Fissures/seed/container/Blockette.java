// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.container.Blockette), which is not served
// by a registry; own code written from its callers in com.fendalia.shape.
package edu.iris.Fissures.seed.container;

import edu.iris.Fissures.seed.exception.SeedException;

import java.util.Vector;

/**
 * One SEED blockette: its field values (a Vector of values for a repeating field), its parent
 * and its child blockettes (B051/B052 under a B050, B053-B062 under a B052).
 */
public class Blockette extends SeedObject {

    private final int type;
    /** Values by field number; element 0 to 2 are unused. */
    private final Vector values = new Vector();
    private final Vector children = new Vector();
    private Blockette parent = null;

    /**
     * Creates an empty blockette of the given type.
     * @param type the blockette number
     */
    public Blockette(int type) {
        this.type = type;
        Vector specs = BlocketteFactory.getSpecs(type);
        int n = (specs == null) ? 3 : specs.size();
        for(int f = 0; f < n; f++) {
            BlocketteFactory.FieldSpec spec = (f < 3) ? null : (BlocketteFactory.FieldSpec)specs.get(f);
            values.add((spec != null && spec.repeatField > 0) ? new Vector() : null);
        }
    }

    /**
     * Returns the blockette number.
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the number of fields, counting type and length.
     * @return the number of fields
     * @throws SeedException if the type is not defined
     */
    public int getNumFields() throws SeedException {
        if(BlocketteFactory.getSpecs(type) == null) {
            throw new SeedException("Blockette type " + type + " not defined");
        }
        return values.size() - 1;
    }

    /**
     * Returns the value of a field (the first value of a repeating field).
     * @param field the field number
     * @return the value, or null if not set
     * @throws SeedException if the field is not defined
     */
    public Object getFieldVal(int field) throws SeedException {
        return getFieldVal(field, 0);
    }

    /**
     * Returns one value of a field; the index selects the repeat of a repeating field.
     * @param field the field number
     * @param index the repeat index
     * @return the value, or null if not set
     * @throws SeedException if the field is not defined
     */
    public Object getFieldVal(int field, int index) throws SeedException {
        if(field == 1) {
            return new Integer(type);
        }
        if(field == 2) {
            return new Integer(getNumBytes());
        }
        if(field < 1 || field >= values.size()) {
            throw new SeedException("Blockette type " + type + " has no field " + field);
        }
        Object val = values.get(field);
        if(val instanceof Vector) {
            Vector v = (Vector)val;
            return (index >= 0 && index < v.size()) ? v.get(index) : null;
        }
        return val;
    }

    /**
     * Sets one value of a field.
     * @param field the field number
     * @param index the repeat index (ignored for a field that does not repeat)
     * @param val the value
     */
    public void setFieldVal(int field, int index, Object val) {
        if(field < 3 || field >= values.size()) {
            return;
        }
        Object cur = values.get(field);
        if(cur instanceof Vector) {
            Vector v = (Vector)cur;
            while(v.size() <= index) {
                v.add(null);
            }
            v.set(index, val);
        } else {
            values.set(field, val);
        }
    }

    /**
     * Returns a field value as an int, 0 when it is unset or no number.
     */
    int getIntVal(int field, int index) {
        try {
            Object val = getFieldVal(field, index);
            if(val instanceof Number) {
                return ((Number)val).intValue();
            }
            return (val == null) ? 0 : Integer.parseInt(val.toString().trim());
        } catch(Exception ex) {
            return 0;
        }
    }

    /**
     * Returns the number of the field that holds the repeat count of a field, 0 when the field
     * does not repeat.
     * @param field the field number
     * @return the number of the count field
     */
    public int getFieldRepeat(int field) {
        BlocketteFactory.FieldSpec spec = BlocketteFactory.getSpec(type, field);
        return (spec == null) ? 0 : spec.repeatField;
    }

    /**
     * Returns the text of a field value ("" when unset).
     * @param field the field number
     * @return the text
     */
    public String toString(int field) {
        return toString(field, 0);
    }

    /**
     * Returns the text of one value of a field ("" when unset or undefined).
     * @param field the field number
     * @param index the repeat index
     * @return the text
     */
    public String toString(int field, int index) {
        try {
            Object val = getFieldVal(field, index);
            return (val == null) ? "" : val.toString();
        } catch(SeedException ex) {
            return "";
        }
    }

    /**
     * Returns the blockette as lines "B###F## value", one per field value.
     * @return the text of the blockette
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for(int f = 3; f < values.size(); f++) {
            String head = "B" + pad(type, 3) + "F" + pad(f, 2);
            Object val = values.get(f);
            if(val instanceof Vector) {
                Vector v = (Vector)val;
                for(int i = 0; i < v.size(); i++) {
                    sb.append(head + "\t" + i + "\t" + v.get(i) + "\n");
                }
            } else {
                sb.append(head + "\t" + ((val == null) ? "" : val.toString()) + "\n");
            }
        }
        return sb.toString();
    }

    private static String pad(int n, int width) {
        String s = String.valueOf(n);
        while(s.length() < width) {
            s = "0" + s;
        }
        return s;
    }

    /**
     * Returns the number of child blockettes.
     * @return the number of children
     */
    public int numberofChildBlockettes() {
        return children.size();
    }

    /**
     * Returns a child blockette.
     * @param index the index of the child
     * @return the child
     */
    public Blockette getChildBlockette(int index) {
        return (Blockette)children.get(index);
    }

    /**
     * Adds a child blockette and makes this its parent.
     * @param child the child
     */
    public void addChildBlockette(Blockette child) {
        children.add(child);
        child.parent = this;
    }

    /**
     * Returns the parent blockette, or null.
     * @return the parent
     */
    public Blockette getParentBlockette() {
        return parent;
    }

    /**
     * Returns the length of the blockette in its SEED form.
     * @return the number of bytes
     */
    public int getNumBytes() {
        return BlocketteFactory.toSeed(this).length;
    }
}
