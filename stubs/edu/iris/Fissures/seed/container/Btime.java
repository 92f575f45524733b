// Stand-in for IRIS JavaSeed (edu.iris.Fissures.seed.container.Btime), which is not served by a
// registry; own code written from its callers in com.fendalia.jrdseed and the SEED time forms.
package edu.iris.Fissures.seed.container;

import edu.iris.Fissures.seed.exception.SeedException;

import java.util.StringTokenizer;

/**
 * A SEED time: year, day of year, hour, minute, second and tenths of milliseconds (UTC). It is
 * read from the text form "yyyy,ddd,hh:mm:ss.ffff" (later parts may be left out) or from the
 * 10-byte binary BTIME of a data record header.
 */
public class Btime {

    private int year = 0;
    private int jday = 0;
    private int hour = 0;
    private int min = 0;
    private int sec = 0;
    private int tenthMill = 0;

    /**
     * Reads a time in the form "yyyy,ddd,hh:mm:ss.ffff".
     * @param text the time
     * @throws SeedException if the text is no such time
     */
    public Btime(String text) throws SeedException {
        try {
            StringTokenizer st = new StringTokenizer(text.trim(), ",:.");
            year = Integer.parseInt(st.nextToken().trim());
            jday = st.hasMoreTokens() ? Integer.parseInt(st.nextToken().trim()) : 1;
            hour = st.hasMoreTokens() ? Integer.parseInt(st.nextToken().trim()) : 0;
            min = st.hasMoreTokens() ? Integer.parseInt(st.nextToken().trim()) : 0;
            sec = st.hasMoreTokens() ? Integer.parseInt(st.nextToken().trim()) : 0;
            if(st.hasMoreTokens()) {
                String f = (st.nextToken().trim() + "0000").substring(0, 4);
                tenthMill = Integer.parseInt(f);
            }
        } catch(RuntimeException ex) {
            throw new SeedException("bad SEED time \"" + text + "\"");
        }
    }

    /**
     * Reads the binary BTIME of a data record header.
     * @param rec the record
     * @param off the offset of the time
     * @param swap true when the header is little-endian
     */
    public Btime(byte[] rec, int off, boolean swap) {
        year = DataRecord.getShort(rec, off, swap) & 0xffff;
        jday = DataRecord.getShort(rec, off + 2, swap) & 0xffff;
        hour = rec[off + 4] & 0xff;
        min = rec[off + 5] & 0xff;
        sec = rec[off + 6] & 0xff;
        tenthMill = DataRecord.getShort(rec, off + 8, swap) & 0xffff;
    }

    /**
     * Makes the time of an epoch time.
     * @param epochTenthMill tenths of milliseconds since 1970
     */
    public Btime(long epochTenthMill) {
        long days = Math.floorDiv(epochTenthMill, 864000000L);
        long rest = epochTenthMill - days * 864000000L;
        tenthMill = (int)(rest % 10000);
        rest /= 10000;
        sec = (int)(rest % 60);
        min = (int)(rest / 60 % 60);
        hour = (int)(rest / 3600);
        year = 1970;
        while(days < 0) {
            year--;
            days += daysInYear(year);
        }
        while(days >= daysInYear(year)) {
            days -= daysInYear(year);
            year++;
        }
        jday = (int)days + 1;
    }

    private static int daysInYear(int y) {
        return ((y % 4 == 0 && y % 100 != 0) || y % 400 == 0) ? 366 : 365;
    }

    /**
     * Returns the time in seconds since 1970 (without the fraction).
     * @return the epoch time
     */
    public long getEpochTime() {
        long days = jday - 1;
        for(int y = 1970; y < year; y++) {
            days += daysInYear(y);
        }
        for(int y = year; y < 1970; y++) {
            days -= daysInYear(y);
        }
        return ((days * 24 + hour) * 60 + min) * 60 + sec;
    }

    /**
     * Returns the time in tenths of milliseconds since 1970.
     * @return the epoch time
     */
    public long getEpochTenthMill() {
        return getEpochTime() * 10000L + tenthMill;
    }

    /**
     * Returns the tenths of milliseconds of the time.
     * @return the fraction of the second in 0.0001 s
     */
    public int getTenthMill() {
        return tenthMill;
    }

    /**
     * Returns the year.
     * @return the year
     */
    public int getYear() {
        return year;
    }

    /**
     * Returns the day of the year.
     * @return the day (1 is January 1)
     */
    public int getDayOfYear() {
        return jday;
    }

    /**
     * Returns the hour.
     * @return the hour
     */
    public int getHour() {
        return hour;
    }

    /**
     * Returns the minute.
     * @return the minute
     */
    public int getMinute() {
        return min;
    }

    /**
     * Returns the second.
     * @return the second
     */
    public int getSecond() {
        return sec;
    }

    /**
     * Returns the time as "yyyy,ddd,hh:mm:ss.ffff".
     * @return the text
     */
    public String toString() {
        return String.format("%04d,%03d,%02d:%02d:%02d.%04d", new Object[] {new Integer(year),
            new Integer(jday), new Integer(hour), new Integer(min), new Integer(sec),
            new Integer(tenthMill)});
    }
}
