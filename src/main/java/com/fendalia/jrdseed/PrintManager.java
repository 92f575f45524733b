package com.fendalia.jrdseed;

import com.fendalia.shape.CRespFormatter;
import com.fendalia.shape.RespFormatter;
import com.fendalia.shape.RespOutputter;

import edu.iris.Fissures.seed.container.Blockette;
import edu.iris.Fissures.seed.container.DataRecord;
import edu.iris.Fissures.seed.container.SeedObjectContainer;

import java.io.File;
import java.io.PrintStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 *  Prints the rdseed style reports of a SEED volume: comments, events,
 *  station list, RESP files, data time spans, and the volume, time span,
 *  station and abbreviation headers.
 */
public class PrintManager
{
    /**  Container categories of the SEED control headers. */
    public static final int VOLUME = 1, ABBREVIATION = 2, STATION = 3, TIME_SPAN = 4;

    /**  The container that holds the volume. */
    final SeedObjectContainer objectContainer;

    /**  Where the reports go. */
    final PrintStream output;

    /**
     *  Constructor for PrintManager.
     *  @param objectContainer the container that holds the volume.
     *  @param output where the reports go.
     */
    public PrintManager(SeedObjectContainer objectContainer, PrintStream output)
    {
        // The container may be null; every report then prints nothing, because getBlockettes and
        // getSortedDataRecords return empty lists.
        this.objectContainer = objectContainer;
        this.output = output;
    }

    /**
     *  Get the parent blockettes of a container category.
     */
    private Vector getBlockettes(int category)
    {
        // Always returns a list, which is empty when the container is null.
        Vector v = new Vector();
        if(objectContainer == null)
        {
            return v;
        }
        // This selects the category that getNext() walks, so it must come before the loop.
        objectContainer.iterate(category);
        try
        {
            Object obj;
            while((obj = objectContainer.getNext()) != null)
            {
                v.add(obj);
            }
        }
        catch(Exception ex)
        {
            // A read error ends the walk, but the blockettes read before it are still returned. A
            // report may therefore be partial without any other sign.
            System.err.println("Error reading the SEED container: " + ex);
        }
        return v;
    }

    /**
     *  Get the child blockettes of one type.
     */
    private static Vector getChildren(Blockette blk, int type)
    {
        Vector v = new Vector();
        for(int i=0 ; i<blk.numberofChildBlockettes() ; i++ )
        {
            if(blk.getChildBlockette(i).getType() == type)
            {
                v.add(blk.getChildBlockette(i));
            }
        }
        return v;
    }

    /**
     *  Get the text of a comment (B051 or B059) from its B031.
     */
    private String getCommentText(Blockette comment)
    {
        Blockette b31 = null;
        try
        {
            // Field 5 of the comment refers to the B031 that holds the text.
            b31 = objectContainer.getDictionaryBlockette(comment, 5, 0);
        }
        catch(Exception ex)
        {
            // printed without text
        }
        // A failed or missing lookup still prints the line, with the field 5 reference in place of
        // the text.
        return (b31 == null) ? "(comment " + comment.toString(5) + " not found)" :
            b31.toString(5).trim();
    }

    /**
     *  Print one comment line.
     */
    private void printComment(String kind, String scnl, Blockette comment)
    {
        output.println(kind + " " + scnl + " " + comment.toString(3) + " " +
                       comment.toString(4) + " " + comment.toString(5) + " " +
                       getCommentText(comment));
    }

    /**
     *  Print the station and channel comments.
     */
    public void output_stn_chn_comments()
    {
        output_stn_comments();
        output_chn_comments();
    }

    /**
     *  Print the station comments (B051), one line each:
     *  "STN NET.STA begin end code text".
     */
    public void output_stn_comments()
    {
        Vector stations = getBlockettes(STATION);
        for(int i=0 ; i<stations.size() ; i++ )
        {
            Blockette b50 = (Blockette)stations.get(i);
            Vector comments = getChildren(b50, 51);
            for(int k=0 ; k<comments.size() ; k++ )
            {
                // NET.STA is built from field 16 (network) and field 3 (station) of the B050.
                printComment("STN", b50.toString(16).trim() + "." + b50.toString(3).trim(),
                             (Blockette)comments.get(k));
            }
        }
    }

    /**
     *  Print the channel comments (B059), one line each:
     *  "CHN NET.STA.LOC.CHA begin end code text".
     */
    public void output_chn_comments()
    {
        Vector stations = getBlockettes(STATION);
        for(int i=0 ; i<stations.size() ; i++ )
        {
            Blockette b50 = (Blockette)stations.get(i);
            Vector channels = getChildren(b50, 52);
            for(int j=0 ; j<channels.size() ; j++ )
            {
                Blockette b52 = (Blockette)channels.get(j);
                Vector comments = getChildren(b52, 59);
                for(int k=0 ; k<comments.size() ; k++ )
                {
                    printComment("CHN", b50.toString(16).trim() + "." +
                                 b50.toString(3).trim() + "." + b52.toString(3).trim() +
                                 "." + b52.toString(4).trim(), (Blockette)comments.get(k));
                }
            }
        }
    }

    /**
     *  Print the events (B071) through the EventBlockettePrinter.
     */
    public void output_event_info()
    {
        EventBlockettePrinter printer = new EventBlockettePrinter(this);
        Vector spans = getBlockettes(TIME_SPAN);
        for(int i=0 ; i<spans.size() ; i++ )
        {
            printer.print_blockette((Blockette)spans.get(i));
        }
        // Called once, after the last time span header has been passed to the printer.
        printer.notify_complete();
    }

    /**
     *  Print one line per station:
     *  STA NET lat lon elev "channels" "site name" start end.
     */
    public void output_station_info()
    {
        Vector stations = getBlockettes(STATION);
        for(int i=0 ; i<stations.size() ; i++ )
        {
            Blockette b50 = (Blockette)stations.get(i);
            Vector channels = getChildren(b50, 52);
            StringBuffer chans = new StringBuffer();
            for(int j=0 ; j<channels.size() ; j++ )
            {
                String chan = ((Blockette)channels.get(j)).toString(4).trim();
                // Both the list and the code are padded with blanks, so only whole codes match. A
                // code repeated in several B052s is listed once, in first-seen order.
                if((" " + chans + " ").indexOf(" " + chan + " ") < 0)
                {
                    chans.append((chans.length() > 0) ? " " : "").append(chan);
                }
            }
            output.println(b50.toString(3).trim() + " " + b50.toString(16).trim() + " " +
                           b50.toString(4) + " " + b50.toString(5) + " " +
                           b50.toString(6) + " \"" + chans + "\" \"" +
                           b50.toString(9).trim() + "\" " + b50.toString(13) + " " +
                           b50.toString(14));
        }
    }

    /**
     *  Write a RESP file per channel, from the volume, abbreviation and
     *  station headers (time span headers have no place in a RESP file).
     *  @param dir the directory of the files (null or empty for the
     *  current directory).
     */
    public void output_resp(String dir)
    {
        if(dir == null || dir.length() == 0)
        {
            dir = ".";
        }
        // Missing parent directories are created, and an existing directory is left as it is.
        new File(dir).mkdirs();
        SeedObjectContainer responses = new SeedObjectContainer();
        try
        {
            // This relies on VOLUME, ABBREVIATION and STATION being 1 to 3 in a row, so TIME_SPAN
            // (4) is left out.
            for(int category=VOLUME ; category<=STATION ; category++ )
            {
                Vector blks = getBlockettes(category);
                for(int i=0 ; i<blks.size() ; i++ )
                {
                    responses.add(blks.get(i));
                }
            }
        }
        catch(Exception ex)
        {
            // The RESP files are still written, from the blockettes added before the error.
            System.err.println("Error collecting the responses: " + ex);
        }
        new RespOutputter(responses, new RespFormatter()).createRespFiles(dir);
    }

    /**
     *  Get the data records sorted by channel and time.
     */
    private Vector getSortedDataRecords()
    {
        Vector v = new Vector();
        if(objectContainer != null)
        {
            v.addAll(objectContainer.getDataRecords());
        }
        // Sorting by name, then by start time, makes each channel's records adjacent and in time
        // order, as times_data needs.
        Collections.sort(v, new Comparator()
        {
            public int compare(Object a, Object b)
            {
                int c = getName((DataRecord)a).compareTo(getName((DataRecord)b));
                return (c != 0) ? c : Long.compare(((DataRecord)a).getStartTenthMill(),
                                                   ((DataRecord)b).getStartTenthMill());
            }
        });
        return v;
    }

    /**
     *  Get "NET.STA.LOC.CHA" of a data record.
     */
    private static String getName(DataRecord dr)
    {
        return dr.getNetwork() + "." + dr.getStation() + "." + dr.getLocation() + "." +
            dr.getChannel();
    }

    /**
     *  Print the time spans of the data, one line for each run of records
     *  of a channel that follow each other within half a sample:
     *  "NET.STA.LOC.CHA start end samples rate".
     */
    public void times_data()
    {
        Vector recs = getSortedDataRecords();
        DataRecord first = null;
        DataRecord last = null;
        int samples = 0;
        // The loop runs one past the end with dr null, so the last open run is printed.
        for(int i=0 ; i<=recs.size() ; i++ )
        {
            DataRecord dr = (i < recs.size()) ? (DataRecord)recs.get(i) : null;
            // A run ends at a new channel, a changed rate, or a gap or overlap of more than half a
            // sample. Times are in tenths of a millisecond, so half a sample is 5000/rate. For
            // example, at 20 samples per second the limit is 250, which is 25 ms. A rate of zero
            // makes the limit infinite, so only a name or rate change then ends the run.
            if(last != null && (dr == null || !getName(dr).equals(getName(last)) ||
                   dr.getSampleRate() != last.getSampleRate() ||
                   Math.abs(dr.getStartTenthMill() - last.getEndTime().getEpochTenthMill()) >
                   5000.0 / last.getSampleRate()))
            {
                // The rate of the first record serves the whole run, since a rate change ends the
                // run.
                output.println(getName(first) + " " + first.getStartTime() + " " +
                               last.getEndTime() + " " + samples + " " +
                               first.getSampleRate());
                // The current record, if any, then starts the next run below.
                first = null;
            }
            if(dr != null)
            {
                if(first == null)
                {
                    first = dr;
                    // The count resets only when a run starts, so it covers every record of the
                    // run.
                    samples = 0;
                }
                samples += dr.getNumSamples();
                last = dr;
            }
        }
    }

    /**
     *  Print blockettes through the rdseed style formatter.
     */
    private void printHeaders(int category)
    {
        CRespFormatter formatter = new CRespFormatter();
        RespOutputter outputter = new RespOutputter(objectContainer, formatter);
        Vector blks = getBlockettes(category);
        for(int i=0 ; i<blks.size() ; i++ )
        {
            output.print(outputter.printBlockette((Blockette)blks.get(i), true));
        }
    }

    /**
     *  Print the volume header (B010 to B012).
     */
    public void print_volh()
    {
        // The program header is printed once, before the volume blockettes.
        output.print(new CRespFormatter().getProgramHeader());
        printHeaders(VOLUME);
    }

    /**
     *  Print the time span headers (B070 to B074), then one line per data
     *  record: "seq quality NET.STA.LOC.CHA start samples rate encoding".
     */
    public void print_timeh()
    {
        printHeaders(TIME_SPAN);
        // Records are listed in container order, unlike the sorted order of times_data.
        Vector recs = objectContainer.getDataRecords();
        for(int i=0 ; i<recs.size() ; i++ )
        {
            DataRecord dr = (DataRecord)recs.get(i);
            // The first 6 bytes of a SEED data record are its sequence number, decoded with the
            // platform charset.
            output.println(new String(dr.getBytes(), 0, 6) + " " + dr.getQuality() + " " +
                           getName(dr) + " " + dr.getStartTime() + " " +
                           dr.getNumSamples() + " " + dr.getSampleRate() + " " +
                           dr.getEncoding());
        }
    }

    /**
     *  Print the station headers (B050 to B062).
     */
    public void print_stnh()
    {
        printHeaders(STATION);
    }

    /**
     *  Print the abbreviation dictionaries (B030 to B048).
     */
    public void print_abrvd()
    {
        printHeaders(ABBREVIATION);
    }
}
