package com.fendalia.jrdseed;

import edu.iris.Fissures.seed.app.Jseedr;
import edu.iris.Fissures.seed.builder.ExportBuilder;
import edu.iris.Fissures.seed.builder.SeedBuilderFilter;
import edu.iris.Fissures.seed.container.SeedObjectContainer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 *  Input and Output SEED utilities based on Seedr.  This class makes
 *  the Seedr API more easily accessed.  The intent is that
 *  this class will or should be extended for specific types application
 *  requirements.
 */
public class JseedrUtil
{
    public static final String STATION_FILTER_KEY = "station";
    public static final String CHANNEL_FILTER_KEY = "channel";
    public static final String NETWORK_FILTER_KEY = "network";
    public static final String LOCATION_FILTER_KEY = "location";
    public static final String START_TIME_FILTER_KEY = "start_time";
    public static final String END_TIME_FILTER_KEY = "end_time";
    public static final String QUALITY_FILTER_KEY = "quality";
    public static final String MAX_SAMPLE_FILTER_KEY = "max_sample";
    public static final String MIN_SAMPLE_FILTER_KEY = "min_sample";
    /**
     * Both bounds use the SEED "yyyy,DDD,HH:MM:SS.ffff" form and stand in for an open start or end
     * of a time range.
     */
    public static final String TIME_ZERO_TEXT = "0000,000,00:00:00.0000";
    public static final String TIME_INF_TEXT = "2500,365,23:59:59.9999";

    private Jseedr jseedr = null;

    /**
     * Belongs to the current jseedr; createJseedr clears it when a new instance is made.
     */
    private SeedBuilderFilter filter = null;

    private PrintManager printManager = null;

    private boolean verboseMode = true;
    private boolean verboseModeWhenExport = true;

    /**
     *  Seed object container.  Is needed to be shared with reused Jseedr
     *  instances.
     */
    private SeedObjectContainer objectContainer = null;

    /**
     *  Add a parameter to the Jseedr filter.
     *  @param key the filter key such as station, channel, network.
     *  @param value the value for key.
     */
    public void addFilterParameter(String key, String value)
    {
        // getFilter creates the Jseedr instance through createJseedr if none exists yet.
        getFilter().addParameter(key, value);
    }

    /**
     *  Add parameters to the Jseedr filter.  The filter parameter can
     *  contain multiple values, which are split into separate parameters.
     *  @param key the filter key such as station, channel, network.
     *  @param value the delimited values for key.
     */
    public void addFilterParameters(String key, String value)
    {
        addFilterParameters(key, value, null);
    }

    /**
     *  Add parameters to the Jseedr filter.  The filter parameter can
     *  contain multiple values, which are split into separate parameters.
     *  @param key the filter key such as station, channel, network.
     *  @param values the delimited values for key.
     *  @param spaceStr two character empty value that gets translated to
     * two blank spaces, e.g. "--".
     */
    public void addFilterParameters(String key, String values,
                                                String spaceStr)
    {
        // Empty tokens are skipped.
        String[] valueArray =
            SeedUtilFns.strtok(values);

        for(int i=0 ; i<valueArray.length ; i++ )
        {
            String value = valueArray[i];
            if(value.length() > 0)
            {
                // Only an exact match is translated, e.g. "--" becomes "  ".
                if(spaceStr != null && spaceStr.equals(value))
                {
                    // represent the empty value as two blank spaces
                    value = "  ";
                }

                addFilterParameter(key, value);
            }
        }
    }

    /**
     *  Handle exporting after importing.  If necessary the Jseedr
     *  instance is created via createJseedr.  The actual Jseedr instance
     *  is saved and made available to subclasses via getJseedr.
     */
    public void exportTo(OutputStream outStream,
                                                 DataFormat outputFormat)
        throws Exception
    {
        Jseedr mJseedr = createJseedr();
        if(mJseedr == null)
        {
            return;
        }

        // create a new template so that filter parameter changes made
        // prior to this call are reflected in the output
        mJseedr.getNewTemplate();
        // The builder is chosen by the format's type string, e.g. "sac" for SAC.
        ExportBuilder eb =
            mJseedr.getNewExportBuilder(outputFormat.getJavaSeedType());
        eb.setPaddingEnabled(false);

        // do minimal minimal output here when final exporting
        mJseedr.setVerboseMode(verboseModeWhenExport);

        // Identity test: only SAC takes this path, not SAC_ASCII. Any outStream given is ignored
        // for SAC.
        if(outputFormat == DataFormat.SAC)
        {
            // this output file is written to the local directory
            mJseedr.exportTo((DataOutputStream)null);
        }
        else
        {
            if(outStream == null)
            {
                // A null stream sends output to seed.rdseed in the working directory.
                mJseedr.exportTo(createSeedDataOutputStream());
            }
            else
            {
                mJseedr.exportTo(new DataOutputStream(outStream));
            }
        }

        mJseedr.setVerboseMode(verboseMode);
    }

    /**
     *  Get the filter instance used to control Jseedr operations.
     */
    public SeedBuilderFilter getFilter()
    {
        // One filter is made per Jseedr instance and reused for every later parameter.
        if(filter == null)
        {
            try
            {
                filter = createJseedr().addNewFilter();
            }
            catch(Exception e)
            {
                throw new IllegalStateException(e);
            }
        }
        return filter;
    }

    public String getOutputformatText(DataFormat outputFormat)
    {
        String outputformatText;
        // Relies on the selection numbers that follow declaration order in DataFormat. SEGY (7)
        // falls to "unknown", and reordering the constants changes this mapping.
        switch(outputFormat.getSelection())
        {
            case 1:
                outputformatText = "sac.binary";
                break;
            case 2:
                outputformatText = "ah.binary";
                break;
            case 3:
                outputformatText = "css.binary";
                break;
            case 4:
                outputformatText = "mini.seed";
                break;
            case 5:
                outputformatText = "seed";
                break;
            case 6:
                outputformatText = "sac.ascii";
                break;
            default:
                outputformatText ="unknown";
        }

        return outputformatText;
    }

    /**
     *  Handle importing the data from an input stream.
     */
    public void importFrom(InputStream inStream,
                                                  DataFormat inputFormat)
        throws Exception
    {
        importFrom(inStream, inputFormat, null, null);
    }

    /**
     *  Handle importing the data from an input stream and writing
     *  it to the output stream in outputFormat.  If necessary the
     *  Jseedr instance is created via createJseedr.  The actual Jseedr
     *  instance is saved and made available to subclasses via getJseedr.
     */
    public void importFrom(InputStream inStream,
                                                  DataFormat inputFormat,
                                                  OutputStream outStream,
                                                  DataFormat outputFormat)
        throws Exception
    {
        Jseedr mJseedr = createJseedr();
        if(mJseedr == null)
        {
            return;
        }

        // reset the import director
        mJseedr.getNewImportDirector(inputFormat.getJavaSeedType());

        DataInputStream dataInputStream =
            new DataInputStream(inStream);

        // Only ASCII output with a real stream is written during import; everything else is only
        // imported here.
        if(outStream == null || !outputFormat.isAscii())
        {
            // usual case
            mJseedr.importFrom(dataInputStream);
        }
        else
        {
            // special case where an abbreviated template set can be created
            mJseedr.importFrom(dataInputStream,
                                     new DataOutputStream(outStream));
        }
    }

    /**
     *  Helper method for importing data from a file.  Uses SeedUtilFns
     *  to create the input stream.
     */
    public void importFrom(String inputFileName,
                                                  DataFormat inputFormat)
        throws Exception
    {
        importFrom(SeedUtilFns.getInputStream(inputFileName),
                                        inputFormat);
    }

    /**
     *  Create a data output stream for the named file.
     */
    protected DataOutputStream createDataOutputStream(String name)
        throws FileNotFoundException
    {
        return new DataOutputStream
            (new FileOutputStream(name));
    }

    /**
     *  Create a Jseedr instance, and everything that requires in terms
     *  of initialization.  The instance is stored as the jseedr attribute.
     *  An existing instance is reused.
     * @return the Jseedr instance.
     */
    protected Jseedr createJseedr()
        throws Exception
    {
        // Returns the existing instance, so filters and verbosity set on it remain in effect.
        if (jseedr != null)
        {
            return jseedr;
        }

        // The old filter belonged to the previous instance and must not be reused.
        filter = null;
        if(objectContainer == null)
        {
            jseedr = null;
            jseedr = new Jseedr();
            // The first instance's container is kept so later instances share the imported data.
            objectContainer = jseedr.getContainer();
        }
        else
        {
            // Reuses the container so data imported by an earlier instance stays visible.
            jseedr = new Jseedr(objectContainer);
        }

        // trickle these options through
        jseedr.setVerboseMode(verboseMode);

        return jseedr;
    }

    /**
     *  Create the output rdseed file.
     * @return the new stream.
     * @exception FileNotFoundException thrown if the file cannot
     *  be created for some reason such as permissions or bad path.
     */
    protected DataOutputStream createSeedDataOutputStream()
        throws FileNotFoundException
    {
        return createDataOutputStream("seed.rdseed");
    }

    protected Jseedr getJseedr()
    {
        return jseedr;
    }

    /**
     *  Get the PrintManager instance, creating it if necessary.
     *  The print stream might be modified in the future but that
     *  should have no effect.
     */
    protected PrintManager getPrintManager(PrintStream printStream)
    {
        if (printManager == null)
        {
            // The container is captured as it is now, null if no Jseedr has been created yet.
            // Later calls ignore printStream.
            printManager = new PrintManager(objectContainer, printStream);
        }
        return printManager;
    }

    protected SeedObjectContainer getSeedObjectContainer()
    {
        return objectContainer;
    }

    protected boolean isVerboseMode()
    {
        return verboseMode;
    }

    protected void setJseedr(Jseedr jseedr)
    {
        this.jseedr = jseedr;
    }

    protected void setPrintManager(PrintManager printManager)
    {
        this.printManager = printManager;
    }

    protected void setSeedObjectContainer(SeedObjectContainer objectContainer)
    {
        this.objectContainer = objectContainer;
    }

    protected void setVerboseMode(boolean mode)
    {
        // A live jseedr is only updated when the mode actually changes.
        if(verboseMode != mode)
        {
            verboseMode = mode;
            if(jseedr != null)
            {
                jseedr.setVerboseMode(verboseMode);
            }
        }
    }

    protected void setVerboseModeWhenExport(boolean mode)
    {
        verboseModeWhenExport = mode;
    }
}
