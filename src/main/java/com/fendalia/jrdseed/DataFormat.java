package com.fendalia.jrdseed;

/**
 *  This class defines a data format and provides the definitions
 *  for the data formats required by this package.
 */
public class DataFormat
{
    /**
     * Declared ahead of the constants because static fields initialise in text order. Placed after
     * them, its "= 0" would run last and reset the count, so the next new DataFormat would get
     * selection 1 again.
     */
    private static int counter=0;
    /**
     * Each construction takes the next counter value, so the declaration order below fixes the
     * selection numbers: SAC=1, AH=2, CSS=3, mini seed=4, seed=5, sac ascii=6, SEGY=7.
     */
    public static final DataFormat SAC = new DataFormat("SAC");
    public static final DataFormat AH = new DataFormat("AH");
    public static final DataFormat CSS = new DataFormat("CSS");
    public static final DataFormat MINI = new DataFormat("mini seed");
    public static final DataFormat SEED = new DataFormat("seed");
    /**
     * Given the explicit type "sac", the same as SAC's derived type. Input lookups for "sac"
     * therefore always resolve to SAC, which comes first in dataFormats.
     */
    public static final DataFormat SAC_ASCII = new DataFormat("sac ascii", "sac", true);
    public static final DataFormat SEGY = new DataFormat("SEGY");
    /**
     *  Array of defined data formats.
     */
    private static final DataFormat[] dataFormats =
    {
        SAC,
        AH,
        CSS,
        MINI,
        SEED,
        SAC_ASCII,
        SEGY
    };
    private final int selection;
    private final String selectionText;
    /**
     *  An identifying textual description.
     */
    private final String description;
    /**
     *  What should be passed to the Seedr builder methods to represent
     *  this data format.
     */
    private final String javaSeedType;

    /**
     *  Is the encoding of this data format ASCII?
     */
    private final boolean asciiFlag;

    /**
     * SEED and SAC are already initialised when these run. Moving the defaults above the constants
     * would leave them null.
     */
    static private final DataFormat DEFAULT_INPUT_DATA_FORMAT =
        SEED;

    static private final DataFormat DEFAULT_OUTPUT_DATA_FORMAT =
        SAC;

    /**
     *  Return the DataFormat which corresponds to specified javaSeedType.
     *  If the javaSeedType does not correspond to any defined DataFormat
     *  then the default input DataFormat is returned.
     *  @param javaSeedType the Seedr representation of the desired DataFormat.
     *  @return the DataFormat for javaSeedType.  If no match is found
     *  then the default DataFormat is returned.
     */
    public static DataFormat getDataFormatForInput(String javaSeedType)
    {
        // A null type falls back to SEED rather than failing.
        if(javaSeedType == null)
        {
            return DEFAULT_INPUT_DATA_FORMAT;
        }

        for(int i=0 ; i<dataFormats.length ; i++ )
        {
            // take first match
            DataFormat dataFormat = dataFormats[i];
            // dataFormats is searched in array order, so when two formats share a type the earlier
            // one wins.
            if(dataFormat.getJavaSeedType().equals(javaSeedType))
            {
                return dataFormat;
            }
        }

        return DEFAULT_INPUT_DATA_FORMAT;
    }

    /**
     *  Return the DataFormat which corresponds to the selectionText.
     *  If selectionText does not correspond to any defined DataFormat
     *  then the default output DataFormat is returned.
     *  @param selection the user visible String for a format.
     *  @return the DataFormat corresponding to selectionText.  If no
     *  match is found then the default DataFormat is returned.
     */
    public static DataFormat getDataFormatForOutput(String selection)
    {
        if(selection == null)
        {
            return DEFAULT_OUTPUT_DATA_FORMAT;
        }

        for(int i=0 ; i<dataFormats.length ; i++ )
        {
            // take first match
            DataFormat dataFormat = dataFormats[i];
            // Matches the number text such as "6", not the description.
            if(dataFormat.getSelectionText().equals(selection))
            {
                return dataFormat;
            }
        }

        return DEFAULT_OUTPUT_DATA_FORMAT;
    }

    /**
     *  Return textual description of the defined data formats.
     *  @return textual description of the defined data formats.
     */
    public static String getDataFormatInformationText()
    {
        // With the current formats this gives "(1=SAC), 2=AH, 3=CSS, 4=mini seed, 5=seed, 6=sac
        // ascii, 7=SEGY", with the default output format in parentheses.
        StringBuffer info = new StringBuffer();
        for(int i=0 ; i<dataFormats.length ; i++ )
        {
            DataFormat dataFormat = dataFormats[i];
            if(i>0)
            {
                info.append(", ");
            }
            // equals is not overridden, so this is an identity test against the SAC constant.
            if(dataFormat.equals(DEFAULT_OUTPUT_DATA_FORMAT))
            {
                info.append('(');
            }

            // e.g. "6=sac ascii"
            String element =
                dataFormat.getSelectionText() + "=" +
                dataFormat.getDescription();

            info.append(element);

            if(dataFormat.equals(DEFAULT_OUTPUT_DATA_FORMAT))
            {
                info.append(')');
            }
        }

        return info.toString();
    }

    /**
     *  Get the default java seed type equivalent of the text passed in.
     *  The returned string is created by lowercasing the input string
     *  and eliminating all blanks.
     */
    static public String getDefaultJavaSeedType(String description)
    {
        // A null description throws NullPointerException here, so a format built with no explicit
        // type needs a description. Example: "SAC" becomes "sac".
        return SeedUtilFns.stripBlanks(description.toLowerCase());
    }

    /**
     *  Create a data format.  The java seed type is derived from the
     *  textual description and the encoding is non-ASCII (binary).
     * @param description for the data format.
     */
    public DataFormat(String description)
    {
        this(description, null);
    }

    /**
     *  Create a data format.  The encoding is non-ASCII (binary).
     * @param description for the data format.
     * @param javaSeedType what the corresponding Seedr builder uses.
     */
    public DataFormat(String description, String javaSeedType)
    {
        this(description, javaSeedType, false);
    }

    /**
     *  Create a data format.
     * @param description for the data format.
     * @param javaSeedType what the corresponding Seedr builder uses.
     * @param asciiFlag true if the encoding is ASCII.
     */
    public DataFormat(String description, String javaSeedType, boolean asciiFlag)
    {
        // Selection numbers start at 1 and are never reused within a run.
        selection = ++counter;
        selectionText = Integer.toString(selection);

        this.description = description;
        if(javaSeedType != null)
        {
            this.javaSeedType = javaSeedType;
        }
        else
        {
            this.javaSeedType = getDefaultJavaSeedType(description);
        }
        this.asciiFlag = asciiFlag;
    }

    public String getDescription()
    {
        return description;
    }

    public String getJavaSeedType()
    {
        return javaSeedType;
    }

    public int getSelection()
    {
        return selection;
    }

    public String getSelectionText()
    {
        return selectionText;
    }

    public boolean isAscii()
    {
        return asciiFlag;
    }

    public String toString()
    {
        return getDescription();
    }
}
