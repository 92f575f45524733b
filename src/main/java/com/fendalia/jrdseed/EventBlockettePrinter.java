package com.fendalia.jrdseed;

import com.fendalia.util.PrintfFormat;

import edu.iris.Fissures.seed.container.Blockette;
import edu.iris.Fissures.seed.container.Btime;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 *  This class is a special blockette printer processor for the
 *  event blockette.
 */
public class EventBlockettePrinter extends BlockettePrinter
{
	/**
	 *  Constructor for EventBlockettePrinter.
	 *
	 */
	public EventBlockettePrinter(PrintManager printManager)
	{
		super(printManager);
	}

    /**
     *  Convert the SEED time string into a GMT string.
     *
     *@param  seed_time  time to be converted; 'yyyy,DDD,HH:MM:SS
     *@return            GMT time string.
     */
    public static String cnvt_time(String seed_time)
    {
        String  gmt_string = "";
        long    et;

        try
        {
            // time comes in as GMT holding epoch time as seconds, convert to ms:
            Btime btime = new Btime(seed_time);
            et = btime.getEpochTime() * 1000L;

            Date     tmp_dt = new Date(et);
            // The tenth-millisecond part is padded to four digits, e.g. 5 gives ".0005". The
            // result looks like "yyyy/MM/dd HH:mm:ss.0005".
            DecimalFormat df = new DecimalFormat("0000");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            // Fixes formatting to GMT so the output does not depend on the JVM's default zone.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+00"));

            StringBuffer sb = new StringBuffer(dateFormat.format(tmp_dt));
            sb.append("." + df.format(btime.getTenthMill()));

            return sb.toString();
        }
        catch (Exception e)
        {
            System.err.println("Error could not convert time (" + seed_time + "): " + e);
        }

        // On any failure the input text is returned unchanged, so the event line is still printed.
        return seed_time;
    }

    /**
     * Get the dictionary blockette at the given index.
     *
     * @param blk Blockette that has a reference to the dictionary blockette.
     * @param fieldNum Field number the reference is defined in.
     * @param fieldIndex Index to the fieldNum that will have the reference (should be 0).
     * @return Blockette object, null if there was an error.
     */
    public Blockette getDictionaryBlockette(Blockette blk,
                                            int fieldNum,
                                            int fieldIndex)
    {
        Blockette  dict_blk = null;

        try
        {
            // Errors are logged and swallowed; callers get null and must check it.
            dict_blk      = objectContainer.getDictionaryBlockette(blk, fieldNum, fieldIndex);
        }
        catch (Exception e)
        {
            System.err.println("Error getting the referenced dictionary blockette: " + e);
        }

        return dict_blk;
    }

    /**
     * Get the dictionary blockette at the given index.
     *
     * @param blk Blockette that has a reference to the Dictionary blockette.
     * @param fieldNum Field number the index is defined in.
     * @param fieldIndex Index to the fieldNum that will have the reference.
     * @param listIndex index to the list of the fieldNum.
     * @return Blockette object, null if there was an error.
     */
    public Blockette getDictionaryBlockette(Blockette blk,
                                            int fieldNum,
                                            int fieldIndex,
                                            int listIndex)
    {
        Blockette   dict_blk = null;

        try {
            dict_blk             = objectContainer.getDictionaryBlockette(blk, fieldNum, fieldIndex, listIndex);
        }
        catch (Exception e)
        {
            System.err.println ("Error getting the referenced dictionary blockette: " + e);
        }

        return  dict_blk;
    }

    /**
     *  Method for printing blockette.
     *
     *@param  blk  Blockette that will be printed.
     *@return      boolean, true - did print, false - didn't print.
     */
    public boolean print_blockette(Blockette blk)
    {
        int         type;
        Blockette   dict_blk;

        type = blk.getType();
        // Only type 71 is handled here; false tells the caller nothing was printed.
        if(type != 71) return false;

        // Get the references to the dictionary blockettes
        if((dict_blk = getDictionaryBlockette(blk, 4, 0)) != null) {
            // Commas become spaces so this value cannot add extra fields to the comma-separated
            // line.
            String s = dict_blk.toString(4);
            s = s.replace(',', ' ');
            output.print(s + ", ");
        }

        PrintfFormat fmt2_1f = new PrintfFormat("%-2.1f");
        PrintfFormat fmt3_4f = new PrintfFormat("%-+3.4f");
        PrintfFormat fmt5_0f = new PrintfFormat("%-+5.0f");
        PrintfFormat fmt3d = new PrintfFormat("%3d");
        PrintfFormat fmt4d = new PrintfFormat("%4d");

        // Field 3 is a SEED time; if it cannot be converted it is printed as read.
        output.print(cnvt_time(blk.toString(3)) + ", ");

        output.print(fmt3_4f.format(getBlocketteFieldVal(blk,5)) + ", ");
        output.print(fmt3_4f.format(getBlocketteFieldVal(blk,6)) + ", ");
        output.print(fmt5_0f.format(getBlocketteFieldVal(blk,7)) + ", ");
        output.print(fmt3d.format(getBlocketteFieldVal(blk,12)) + ", ");
        output.print(fmt4d.format(getBlocketteFieldVal(blk,13)) + ", ");

        int number_magnitudes = 0;
        try
        {
            // The magnitude count comes from field 8; a missing or non-numeric value leaves it at
            // 0.
            number_magnitudes = Integer.parseInt(blk.toString(8));
        }
        catch(Exception e)
        {
            // unreadable count: print no magnitudes
        }
        for(int ix = 0; ix<number_magnitudes; ix++)
        {
            // Pairs are separated by ", " with no trailing comma. Two magnitudes print as "a, 4.5,
            // b, 3.2", with field 10 then field 9 for each index.
            if(ix > 0)
            {
                output.print(", ");
            }
            output.print(blk.toString(10, ix) + ", ");
            output.print(fmt2_1f.format(getBlocketteFieldVal(blk, 9, ix)));
        }
        output.println();

        return  true;
    }

    /**
     *  Nothing to do on completion.
     */
    public void notify_complete()
    {
    }
}  // end class EventBlockettePrinter
