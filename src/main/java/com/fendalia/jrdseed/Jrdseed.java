/*
 * Reads SEED (or another input format) through the Jseedr helpers of its parent class, filters it
 * by the user's station, channel, network, location, time and quality options, and then prints
 * text reports or exports the data. The constructor drives the run: it loads options, creates the
 * Jseedr instance, installs filters with setupFilters and then runs processData. processData
 * imports any alternate response files, imports the main input, runs each requested report through
 * a PrintManager and finally exports the data unless a report or an ASCII output format made that
 * unnecessary.
 */
package com.fendalia.jrdseed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.StringTokenizer;

public class Jrdseed extends JseedrUtil
{
    public static final String PROGRAM = "Java SEED Reader";
    public static final String VERSION = "0.09 270 16:00";
    private static final String LIST_DELIMITER_CHARS = " ,";
    /**
     *  The character used to separate filenames of response information
     *  custom built by the user.
     */
    protected static final String ALTERNATE_RESPONSE_FILES_SEPARATOR = ":";

    private final OptionManager options;

    public Jrdseed(String[] args)
    {
        System.err.println("<< " + PROGRAM + ", Release " + VERSION +
                           "  >>");
        options = new OptionManager(args, "Jrdseed.cfg");

        // The user is prompted for options when the config file had errors or no arguments were
        // given; that same flag turns on verbose Jseedr output and keeps the loop running for more
        // inputs.
        boolean prompt_user_flag = options.getConfigErrorFlag() || args.length <= 0;
        setVerboseMode(prompt_user_flag);

        do
        {
            options.getEnvironment();
            options.init();
            // Returning true from option_prompt ends the loop before any work is done for that
            // pass.
            if(prompt_user_flag && options.option_prompt())
            {
                break;
            }

            try
            {
                createJseedr();
            }
            catch(Exception ex)
            {
                // A failed createJseedr is only reported; the filter and import steps below still
                // run and call createJseedr again themselves.
                System.err.println("Error starting Jseedr: " + ex);
            }

            setupFilters();
            processData();
            options.closeStreams();

        } while(prompt_user_flag);  // if user prompts options then he wants to process multiple inputs
        System.err.println("Jrdseed completed.");
    }

    public static void main(String[] args)
    {
        new Jrdseed(args);

        // Exits with status 0 whatever happened, since errors inside the constructor are printed
        // rather than thrown.
        System.exit(0);
    }

    /**
     *  Get the PrintManager instance, creating it if necessary.
     *  The print stream might be modified in the future but that
     *  should have no effect.
     */
    protected PrintManager getPrintManager()
    {
        // The current print stream is used only if no PrintManager exists yet; an existing manager
        // keeps its stream.
        return getPrintManager(options.getPrintStream());
    }
    protected void processData()
    {
        // import response information, if specified
        if(options.alt_headerfile.length() > 0)  // import response info.
        {
            // Several response files can be given in one option separated by ':'; each is imported
            // in turn, and a failing file is reported and skipped so the rest are still read.
            String[] respFiles =
                SeedUtilFns.strtok(options.alt_headerfile,
                                           ALTERNATE_RESPONSE_FILES_SEPARATOR);

            for(int i=0 ; i<respFiles.length ; i++ )
            {
                String respFile = respFiles[i];
                try
                {
                    importFrom(respFile, options.getInputFormat());
                }
                catch(Exception ex)
                {
                    System.err.println("Error importing response file (" + respFile + "): " +
                                       ex);
                }
            }
        }

        // check if there's anything to do next
        InputStream inputStream = options.getInputStream();
        if(inputStream == null)
        {
            // Without an input stream only the response files are imported, and no report or
            // export takes place.
            return;
        }

        // special processing of station/channel comments, event, station or abbrv requests
        boolean exportDataFlag = options.data_flag;

        // final chance to override data flag
        if(options.outputformat_flag)
        {
            // Asking for an output format forces the export step even if the data flag was off.
            exportDataFlag = true;
            String outputformat = getOutputformatText(options.output_format);
            System.err.println("Output data format will be " + outputformat + ".");
        }

        // now import the data and, if necessary, write it out as well
        setPrintManager(null);
        OutputStream outputStream = options.getOutputStream();
        DataFormat output_format = options.getOutputFormat();

        try
        {
            // For an ASCII output format the data is written during this import, which is why the
            // export step at the end skips ASCII formats.
            importFrom(inputStream, options.getInputFormat(),
                            outputStream, options.getOutputFormat());
        }
        catch(Exception ex)
        {
            System.err.println("Error importing data: " + ex);
            ex.printStackTrace();
        }

        // process the selection criteria for various text outputs,
        // which requires importing the root blockettes
        if(options.station_comments_flag || options.channel_comments_flag)
        {
            // Each text report clears the export flag, so a run that prints comments, events,
            // stations, times, contents or abbreviations writes no data; the response output is
            // the one report that leaves it set.
            exportDataFlag = false;
            if(options.station_comments_flag && options.channel_comments_flag)
            {
                getPrintManager().output_stn_chn_comments();
            }
            else if(options.station_comments_flag)
            {
                getPrintManager().output_stn_comments();
            }
            else
            {
                getPrintManager().output_chn_comments();
            }
        }

        if(options.event_flag)
        {
            exportDataFlag = false;
            getPrintManager().output_event_info();
        }

        if(options.ex_stn_flag)
        {
            exportDataFlag = false;
            getPrintManager().output_station_info();
        }

        if(options.outresp_flag)
        {
            getPrintManager().output_resp(options.output_dir);
        }

        if(options.times_flag)
        {
            exportDataFlag = false;
            getPrintManager().times_data();
        }

        if(options.contents_flag)
        {
            exportDataFlag = false;
            getPrintManager().print_volh();
            getPrintManager().print_timeh();
        }

        if(options.stations_flag)
        {
            exportDataFlag = false;
            getPrintManager().print_volh();
            getPrintManager().print_stnh();
        }

        if(options.abbrev_flag)
        {
            exportDataFlag = false;
            if(options.snoop_flag)
            {
                System.err.println("Print Abbreviations");
            }
            getPrintManager().print_volh();
            getPrintManager().print_abrvd();
        }

        if(options.Output_PnZs)
        {
        }

        // A local copy of the output format decides on export; ASCII output was already written
        // during the import.
        if(exportDataFlag && !output_format.isAscii())
        {
            // With a null stream, exportTo writes SEED and mini-SEED to the file made by
            // createSeedDataOutputStream instead of the chosen output stream.
            if(options.output_format == DataFormat.SEED ||
               options.output_format == DataFormat.MINI)
            {
                // send console output only
                outputStream = null;
            }

            try
            {
                exportTo(outputStream, options.output_format);
            }
            catch(Exception ex)
            {
                System.err.println("Error exporting data: " + ex);
            }
        }
    }
    /**
     * Turns the option values into Jseedr filter parameters; "ALL", null or empty lists add no
     * parameter, so nothing is filtered on that key.
     */
    protected void setupFilters()
    {
        // add filter parameters from command line

        if(options.stationList != null &&
           options.stationList.length() > 0 &&
           !options.stationList.equals("ALL"))
        {
            String stationList = options.stationList;

            // check for alias point list
            if(options.aliasPointList != null)
            {
                // Each station that matches the first token of an alias entry gets the entry's
                // other tokens appended; e.g. list "ANMO" with alias "ANMO X1 X2" becomes
                // "ANMO,X1,X2".
                StringBuffer stationBuffer = new StringBuffer(stationList);
                StringTokenizer stationTokenizer
                    = new StringTokenizer(stationList, LIST_DELIMITER_CHARS);
                while(stationTokenizer.hasMoreTokens())
                {
                    String stationName = stationTokenizer.nextToken();
                    Iterator aliasIterator = options.aliasPointList.iterator();
                    while(aliasIterator.hasNext())
                    {
                        StringTokenizer aliasTokenizer
                            = new StringTokenizer(aliasIterator.next().toString(),
                                                                            LIST_DELIMITER_CHARS);
                        if(aliasTokenizer.hasMoreTokens())
                        {
                            String aliasName = aliasTokenizer.nextToken();
                            if(stationName.equals(aliasName))
                            {
                                // match station name to first alias
                                while(aliasTokenizer.hasMoreTokens())
                                {
                                    stationBuffer.append
                                        ("," + aliasTokenizer.nextToken());
                                }
                                // Only the first alias entry naming the station is used.
                                break;  // done with aliasIterator
                            }
                        }
                    } // end alias processing
                }
                stationList = stationBuffer.toString();
            } // end alias handling
            addFilterParameters(JseedrUtil.STATION_FILTER_KEY, stationList);
        }

        if(options.channelList != null &&
           options.channelList.length() > 0 &&
           !options.channelList.equals("ALL"))
        {
            addFilterParameters(JseedrUtil.CHANNEL_FILTER_KEY, options.channelList);
        }

        if(!options.ignore_net_codes)
        {
            if(options.networkList != null &&
               options.networkList.length() > 0 &&
               !options.networkList.equals("ALL"))
            {
                addFilterParameters(JseedrUtil.NETWORK_FILTER_KEY, options.networkList);
            }
        }

        if(options.locIds != null &&
           options.locIds.length() > 0 &&
           !options.locIds.equals("ALL"))
        {
            // A location of "--" stands for the blank location code and is passed on as two
            // spaces.
            addFilterParameters(JseedrUtil.LOCATION_FILTER_KEY, options.locIds, "--");
        }

        String sp = null;
        if(options.startTime != null && options.startTime.length() > 0)
        {
            sp = options.startTime;
        }

        String ep = null;
        if(options.endTime != null && options.endTime.length() > 0)
        {
            ep = options.endTime;
        }

        // Giving just one time bound still filters on both: a missing start becomes TIME_ZERO_TEXT
        // and a missing end becomes TIME_INF_TEXT.
        if(sp != null || ep != null)
        {
            if(sp == null)
            {
                sp = JseedrUtil.TIME_ZERO_TEXT;
            }

            if(ep == null)
            {
                ep = JseedrUtil.TIME_INF_TEXT;
            }

            addFilterParameter(JseedrUtil.START_TIME_FILTER_KEY, sp);
            addFilterParameter(JseedrUtil.END_TIME_FILTER_KEY, ep);
        }

        // A quality flag of 'E' adds no quality filter; any other character is passed on as the
        // quality value.
        if(options.q_flag != 'E')
        {
            addFilterParameter(JseedrUtil.QUALITY_FILTER_KEY, String.valueOf(options.q_flag));
        }

        if(options.strip_flag)
        {
            // Stripping sets the sample count range to 1 through Integer.MAX_VALUE.
            addFilterParameter(JseedrUtil.MIN_SAMPLE_FILTER_KEY, "1");
            addFilterParameter(JseedrUtil.MAX_SAMPLE_FILTER_KEY, Integer.toString(Integer.MAX_VALUE));
        }
    }
}
