/*
 * Collects the SEED reader's options and opens its input and output streams. The constructor
 * registers each option with a CfgProperties object and parses the configuration file and command
 * line. getEnvironment then stores the alias file name and fills in alternate response files from
 * the environment. init copies every item into the public fields and loads the alias file, so
 * getEnvironment has to run before init for either to take effect. option_prompt can later
 * overwrite the same fields from the user's answers. The stream getters open their files lazily,
 * and closeStreams resets them so the next prompt cycle opens the newly chosen files.
 */
package com.fendalia.jrdseed;

import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

/**
 *  Options of the SEED reader.  They come from the configuration file,
 *  then the command line (rdseed style switches, e.g. "-f file -R -d -o 6"),
 *  and, when the reader prompts, from the user's answers.
 */
public class OptionManager
{
    /**  Environment variable naming the station alias file. */
    public static final String ALIAS_ENV_NAME = "SEEDALIAS";
    /**  Environment variable naming alternate response files. */
    public static final String ALT_RESPONSE_ENV_NAME = "ALT_RESPONSE_FILE";

    // option values, set by init() and option_prompt()
    public String alt_headerfile = "";
    public String output_dir = ".";
    public String stationList = "";
    public String channelList = "";
    public String networkList = "";
    public String locIds = "";
    public String startTime = "";
    public String endTime = "";
    public boolean data_flag = false;
    public boolean outputformat_flag = false;
    public boolean station_comments_flag = false;
    public boolean channel_comments_flag = false;
    public boolean event_flag = false;
    public boolean ex_stn_flag = false;
    public boolean outresp_flag = false;
    public boolean times_flag = false;
    public boolean contents_flag = false;
    public boolean stations_flag = false;
    public boolean abbrev_flag = false;
    public boolean snoop_flag = false;
    public boolean Output_PnZs = false;
    public boolean ignore_net_codes = false;
    public boolean strip_flag = false;
    public DataFormat output_format = DataFormat.getDataFormatForOutput(null);
    /**  Lines "STA ALIAS1 ALIAS2" of the alias file. */
    public Collection aliasPointList = null;
    /**  Data quality to keep; 'E' means everything. */
    public char q_flag = 'E';

    /**
     * Holds every registered item and does the file and command-line parsing; the fields below
     * keep only the items that init reads in a special way.
     */
    private final CfgProperties cfg = new CfgProperties();
    /**
     * Maps each option name to its item so that item() can find options that have no field of
     * their own.
     */
    private final Hashtable items = new Hashtable();
    private final CfgPropItem inputFileProp;
    private final CfgPropItem outputFileProp;
    private final CfgPropItem outputFormatProp;
    private final CfgPropItem commentsProp;
    private final CfgPropItem qualityProp;
    private final boolean configErrorFlag;
    private boolean helpFlag = false;
    /**
     * An empty name makes getInputStream return null, so there is nothing to read.
     */
    private String inputFile = "";
    private String outputFile = "";
    private String aliasFile = null;
    private InputStream inputStream = null;
    /**
     * Stays null when ASCII output goes to the print stream, so closeStreams never closes standard
     * output.
     */
    private OutputStream outputStream = null;
    private final BufferedReader promptReader =
        new BufferedReader(new InputStreamReader(System.in));

    /**
     *  Read the configuration file and the command line.
     *  @param args the command-line arguments.
     *  @param cfgFile the configuration file (need not exist).
     */
    public OptionManager(String[] args, String cfgFile)
    {
        // The third argument is the switch letter, so this option is set with "-f file" on the
        // command line.
        inputFileProp = add("input_file", "", "f", "SEED volume to read (- for stdin)");
        outputFileProp = add("output_file", "", "w",
                                 "file for ASCII and single-stream data output");
        add("abbreviations", Boolean.FALSE, "a", "print the abbreviation dictionaries");
        add("contents", Boolean.FALSE, "c", "print the volume contents");
        // The validator allows only the listed values; the empty default turns both comment flags
        // off in init.
        commentsProp = add("comments", "", "C",
                               "print comments: STN, CHN or ALL").
            setValidator(new String[] {"", "STN", "CHN", "ALL"});
        add("data", Boolean.FALSE, "d", "write the data");
        add("events", Boolean.FALSE, "e", "print the events");
        add("alt_response_file", "", "g",
                "alternate response files, joined by ':'");
        add("ignore_net_codes", Boolean.FALSE, "i", "ignore network codes");
        // Defaults to "1"; the validator limits it to the seven selections that DataFormat
        // describes.
        outputFormatProp = add("output_format", "1", "o",
                "data format: " + DataFormat.getDataFormatInformationText()).
            setValidator(new String[] {"1", "2", "3", "4", "5", "6", "7"});
        add("poles_zeros", Boolean.FALSE, "p", "output poles and zeros");
        add("output_dir", ".", "q", "directory for RESP files");
        add("resp", Boolean.FALSE, "R", "write RESP files");
        add("station_headers", Boolean.FALSE, "s", "print the station headers");
        add("station_info", Boolean.FALSE, "S", "print a station list");
        add("times", Boolean.FALSE, "t", "print the data time spans");
        qualityProp = add("quality", "E", "Q", "data quality: E (all), D, R, Q or M").
            setValidator(new String[] {"E", "D", "R", "Q", "M"});
        // These items are registered with a null switch, unlike the ones above.
        add("station", "", null, "station list");
        add("channel", "", null, "channel list");
        add("network", "", null, "network list");
        add("location", "", null, "location list (-- for blank)");
        add("start_time", "", null, "start time yyyy,ddd,hh:mm:ss.ffff");
        add("end_time", "", null, "end time yyyy,ddd,hh:mm:ss.ffff");
        add("strip", Boolean.FALSE, null, "drop records without samples");
        add("snoop", Boolean.FALSE, null, "report progress");

        // ok starts as the parser's own verdict and turns false below if any extra parameter is
        // not a help request.
        boolean ok = cfg.processCmdLnParams(args, true, "config", null, cfgFile);
        Vector extra = cfg.getExtraCmdLnParamsVec();
        for(int i=0 ; i<extra.size() ; i++ )
        {
            // Switch characters are removed first, so "-h", "help" and "-?" all count as help,
            // while "-x" becomes "x" and is reported as unknown.
            String param = CfgProperties.removeSwitchChars((String)extra.get(i));
            if(param.equalsIgnoreCase("help") || param.equalsIgnoreCase("h") ||
               param.startsWith("?"))
            {
                helpFlag = true;
            }
            else
            {
                ok = false;
                System.err.println("Unknown parameter \"" + extra.get(i) + "\"");
            }
        }
        // The parser's message is printed only on failure; unknown parameters have already been
        // reported one by one above.
        if(!ok && cfg.getErrorMessage() != null)
        {
            System.err.println(cfg.getErrorMessage());
        }
        if(helpFlag)
        {
            System.err.println("Options:");
            System.err.print(cfg.getHelpScreenData());
        }
        // True when either the parser failed or at least one extra parameter was unknown.
        configErrorFlag = !ok;
    }

    /**
     *  Add a configuration item.
     */
    private CfgPropItem add(String name, Object def, String sw, String desc)
    {
        CfgPropItem prop = cfg.add(name, def, sw, desc);
        // The same item object is stored under its name so later lookups see the parsed value.
        items.put(name, prop);
        return prop;
    }

    /**
     *  Get a configuration item by name.
     */
    private CfgPropItem item(String name)
    {
        // Every name that this class passes here is one that the constructor registered.
        return (CfgPropItem)items.get(name);
    }

    /**
     *  @return true if the configuration file or command line had an error.
     */
    public boolean getConfigErrorFlag()
    {
        return configErrorFlag;
    }

    /**
     *  Read the environment: the alias file ($SEEDALIAS) and alternate
     *  response files ($ALT_RESPONSE_FILE).
     */
    public void getEnvironment()
    {
        // Left null when SEEDALIAS is unset, which makes init skip the alias file.
        aliasFile = System.getenv(ALIAS_ENV_NAME);
        String alt = System.getenv(ALT_RESPONSE_ENV_NAME);
        // The environment value is used only when the configuration and command line left the item
        // empty, so they take precedence.
        if(alt != null && item("alt_response_file").stringValue().length() == 0)
        {
            item("alt_response_file").setValue(alt);
        }
    }

    /**
     *  Set the options from the configuration, and read the alias file.
     */
    public void init()
    {
        // A help request clears the input file, so getInputStream returns null and no volume is
        // read.
        inputFile = helpFlag ? "" : inputFileProp.stringValue();
        outputFile = outputFileProp.stringValue();
        alt_headerfile = item("alt_response_file").stringValue();
        output_dir = item("output_dir").stringValue();
        stationList = item("station").stringValue();
        channelList = item("channel").stringValue();
        networkList = item("network").stringValue();
        locIds = item("location").stringValue();
        startTime = item("start_time").stringValue();
        endTime = item("end_time").stringValue();
        abbrev_flag = item("abbreviations").booleanValue();
        contents_flag = item("contents").booleanValue();
        String comments = commentsProp.stringValue();
        // "ALL" sets both comment flags, "STN" or "CHN" sets one, and the empty default sets
        // neither.
        station_comments_flag = comments.equals("STN") || comments.equals("ALL");
        channel_comments_flag = comments.equals("CHN") || comments.equals("ALL");
        data_flag = item("data").booleanValue();
        event_flag = item("events").booleanValue();
        ignore_net_codes = item("ignore_net_codes").booleanValue();
        output_format = DataFormat.getDataFormatForOutput(outputFormatProp.stringValue());
        // Records the format item's loaded flag alongside the chosen format.
        outputformat_flag = outputFormatProp.getLoadedFlag();
        Output_PnZs = item("poles_zeros").booleanValue();
        outresp_flag = item("resp").booleanValue();
        stations_flag = item("station_headers").booleanValue();
        ex_stn_flag = item("station_info").booleanValue();
        times_flag = item("times").booleanValue();
        q_flag = qualityProp.stringValue().charAt(0);
        strip_flag = item("strip").booleanValue();
        snoop_flag = item("snoop").booleanValue();
        // Reset first so that an unset alias file leaves the list null; a read error after the
        // list was created leaves the lines read so far.
        aliasPointList = null;
        if(aliasFile != null)
        {
            try
            {
                BufferedReader rdr = new BufferedReader(new FileReader(aliasFile));
                aliasPointList = new Vector();
                String line;
                while((line = rdr.readLine()) != null)
                {
                    if(line.trim().length() > 0)
                    {
                        // Blank lines are dropped and the others are trimmed, e.g. "  ABC X Y " is
                        // stored as "ABC X Y".
                        aliasPointList.add(line.trim());
                    }
                }
                rdr.close();
            }
            catch(IOException ex)
            {
                System.err.println("Error reading alias file (" + aliasFile + "): " + ex);
            }
        }
    }

    /**
     *  Ask the user for the input file, the options and the selections.
     *  @return true if the user wants to quit.
     */
    public boolean option_prompt()
    {
        // ask returns null at the end of input or on a read error, so either of these, an empty
        // answer, or "quit" in any case ends the prompting.
        String answer = ask("Input File or 'Quit' to Exit", "");
        if(answer == null || answer.length() == 0 || answer.equalsIgnoreCase("quit"))
        {
            return true;
        }
        inputFile = answer;
        // Accepting the "stdout" default clears the name, so getOutputStream falls back to the
        // print stream for ASCII formats.
        outputFile = nvl(ask("Output File", "stdout"), "");
        if(outputFile.equals("stdout"))
        {
            outputFile = "";
        }
        // The option letters are case-sensitive: "c" is contents and "C" is comments, "s" is
        // station headers and "S" is the station list; e.g. "aCd" sets the abbreviations flag,
        // both comment flags and the data flag.
        String opts = nvl(ask("Options [acCsSpRtde]", ""), "");
        abbrev_flag = opts.indexOf('a') >= 0;
        contents_flag = opts.indexOf('c') >= 0;
        // One letter sets both comment flags, unlike the configuration item, which can choose just
        // one.
        station_comments_flag = channel_comments_flag = opts.indexOf('C') >= 0;
        stations_flag = opts.indexOf('s') >= 0;
        ex_stn_flag = opts.indexOf('S') >= 0;
        Output_PnZs = opts.indexOf('p') >= 0;
        outresp_flag = opts.indexOf('R') >= 0;
        times_flag = opts.indexOf('t') >= 0;
        data_flag = opts.indexOf('d') >= 0;
        event_flag = opts.indexOf('e') >= 0;
        stationList = nvl(ask("Station List", "ALL"), "ALL");
        channelList = nvl(ask("Channel List", "ALL"), "ALL");
        networkList = nvl(ask("Network List", "ALL"), "ALL");
        locIds = nvl(ask("Loc Ids (\"--\" for spaces)", "ALL"), "ALL");
        // The format is asked for only when data are written; its default is the current format's
        // selection text.
        if(data_flag)
        {
            output_format = DataFormat.getDataFormatForOutput(
                ask("Output Format [" + DataFormat.getDataFormatInformationText() + "]",
                    output_format.getSelectionText()));
        }
        String quality = nvl(ask("Select Data Type [E, D, R, Q, M]", "E"), "E");
        // Only the first letter is kept, upper-cased, so "d" or "dat" gives 'D'.
        q_flag = (quality.length() > 0) ? quality.toUpperCase().charAt(0) : 'E';
        startTime = nvl(ask("Start Time YYYY,DDD,HH:MM:SS.FFFF", ""), "");
        endTime = nvl(ask("End Time YYYY,DDD,HH:MM:SS.FFFF", ""), "");
        return false;
    }

    private String ask(String question, String def)
    {
        // Prompts go to standard error, keeping standard output for the reports sent through
        // getPrintStream.
        System.err.print(question + ((def.length() > 0) ? " (" + def + ")" : "") + " : ");
        try
        {
            String line = promptReader.readLine();
            if(line == null)
            {
                // A null return signals the end of input to the callers, which then use the nvl
                // defaults or quit.
                return null;
            }
            line = line.trim();
            // A blank answer takes the default, e.g. pressing Enter at "Station List" gives "ALL".
            return (line.length() > 0) ? line : def;
        }
        catch(IOException ex)
        {
            return null;
        }
    }

    /**
     * Replaces a null answer, from the end of input or a read error, with the given default.
     */
    private static String nvl(String s, String def)
    {
        return (s == null) ? def : s;
    }

    /**
     *  @return the stream for the text reports (standard output).
     */
    public PrintStream getPrintStream()
    {
        // The same standard output also carries ASCII data when no output file is named.
        return System.out;
    }

    /**
     *  @return the format of the input.
     */
    public DataFormat getInputFormat()
    {
        // The input format is fixed as SEED; no option changes it.
        return DataFormat.SEED;
    }

    /**
     *  @return the format of the data output.
     */
    public DataFormat getOutputFormat()
    {
        return output_format;
    }

    /**
     *  Open the input file, if not yet open.
     *  @return the input stream, or null if there is nothing to read.
     */
    public InputStream getInputStream()
    {
        // Opens at most once per cycle; a failed open leaves the stream null, so a later call
        // tries again.
        if(inputStream == null && inputFile.length() > 0)
        {
            try
            {
                // The name "-" opens standard input instead of a file.
                inputStream = SeedUtilFns.getInputStream(inputFile);
            }
            catch(Exception ex)
            {
                System.err.println("Error opening input file (" + inputFile + "): " + ex);
            }
        }
        return inputStream;
    }

    /**
     *  Open the output file, if any.  ASCII data go to the print stream
     *  when no output file is given.
     *  @return the output stream, or null.
     */
    public OutputStream getOutputStream()
    {
        // With no file named and a non-ASCII format, this method returns null.
        if(outputStream == null)
        {
            if(outputFile.length() > 0)
            {
                try
                {
                    outputStream = new FileOutputStream(outputFile);
                }
                catch(Exception ex)
                {
                    System.err.println("Error opening output file (" + outputFile + "): " + ex);
                }
            }
            else if(output_format.isAscii())
            {
                // Returned without being stored, so each call returns it again and closeStreams
                // leaves it open.
                return getPrintStream();
            }
        }
        return outputStream;
    }

    /**
     *  Close the input and output files.
     */
    public void closeStreams()
    {
        try
        {
            if(inputStream != null && inputStream != System.in)
            {
                inputStream.close();
            }
            if(outputStream != null)
            {
                outputStream.close();
            }
        }
        catch(IOException ex)
        {
            System.err.println("Error closing streams: " + ex);
        }
        // Clearing both streams lets the next getInputStream and getOutputStream open the files
        // chosen by a new option_prompt.
        inputStream = null;
        outputStream = null;
    }
}
