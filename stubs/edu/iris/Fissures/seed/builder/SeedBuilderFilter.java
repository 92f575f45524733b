// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.builder.SeedBuilderFilter), which is not
// served by a registry; own code written from its callers in com.fendalia.jrdseed.
package edu.iris.Fissures.seed.builder;

import edu.iris.Fissures.seed.container.Blockette;
import edu.iris.Fissures.seed.container.Btime;
import edu.iris.Fissures.seed.container.DataRecord;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Selects the stations, channels and data records that a SEED import or export keeps. Each key
 * (station, channel, network, location, start_time, end_time, quality, min_sample, max_sample)
 * may get several values, one per addParameter call; an object passes when every key that has
 * values matches one of them. Codes may hold the wildcards '*' and '?'; a location of two
 * blanks means a blank location.
 */
public class SeedBuilderFilter {

    private final Hashtable params = new Hashtable();

    /**
     * Adds a value for a key.
     * @param key the key
     * @param value the value
     */
    public void addParameter(String key, String value) {
        Vector v = (Vector)params.get(key);
        if(v == null) {
            v = new Vector();
            params.put(key, v);
        }
        v.add(value);
    }

    /** True when the key has no values or one of them matches the code. */
    private boolean matches(String key, String code) {
        Vector v = (Vector)params.get(key);
        if(v == null) {
            return true;
        }
        for(int i = 0; i < v.size(); i++) {
            String pat = ((String)v.get(i)).trim();
            if(code.trim().matches(pat.replace("?", ".").replace("*", ".*"))) {
                return true;
            }
        }
        return false;
    }

    /** Returns the first value of a key, or null. */
    private String first(String key) {
        Vector v = (Vector)params.get(key);
        return (v == null) ? null : (String)v.get(0);
    }

    /**
     * Tells whether a station (B050) passes the station and network values.
     * @param b50 the station blockette
     * @return true to keep it
     */
    public boolean qualifiesStation(Blockette b50) {
        return matches("station", b50.toString(3)) && matches("network", b50.toString(16));
    }

    /**
     * Tells whether a channel (B052) passes the channel and location values.
     * @param b52 the channel blockette
     * @return true to keep it
     */
    public boolean qualifiesChannel(Blockette b52) {
        return matches("channel", b52.toString(4)) && matches("location", b52.toString(3));
    }

    /**
     * Tells whether a data record passes all values: codes, quality, sample count and the time
     * window (a record passes when it overlaps the window).
     * @param dr the data record
     * @return true to keep it
     * @throws Exception if a time value can not be read
     */
    public boolean qualifies(DataRecord dr) throws Exception {
        if(!matches("station", dr.getStation()) || !matches("network", dr.getNetwork())
                || !matches("channel", dr.getChannel()) || !matches("location", dr.getLocation())
                || !matches("quality", String.valueOf(dr.getQuality()))) {
            return false;
        }
        String s = first("min_sample");
        if(s != null && dr.getNumSamples() < Integer.parseInt(s.trim())) {
            return false;
        }
        s = first("max_sample");
        if(s != null && dr.getNumSamples() > Integer.parseInt(s.trim())) {
            return false;
        }
        s = first("start_time");
        if(s != null && dr.getEndTime().getEpochTenthMill() <= new Btime(s).getEpochTenthMill()) {
            return false;
        }
        s = first("end_time");
        return s == null || dr.getStartTenthMill() < new Btime(s).getEpochTenthMill();
    }
}
