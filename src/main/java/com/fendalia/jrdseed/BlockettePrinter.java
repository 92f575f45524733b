package com.fendalia.jrdseed;

import edu.iris.Fissures.seed.container.Blockette;
import edu.iris.Fissures.seed.container.SeedObjectContainer;

import java.io.PrintStream;

/**
 *  Base class of the printers that list one kind of blockette for the
 *  PrintManager.
 */
public abstract class BlockettePrinter
{
    /**
     *  The container that holds the blockettes and their dictionaries.
     */
    protected SeedObjectContainer objectContainer;

    /**
     *  Where the listing goes.
     */
    protected PrintStream output;

    /**
     *  Constructor for BlockettePrinter.
     *  @param printManager the print manager whose container and output
     *  stream are used.
     */
    public BlockettePrinter(PrintManager printManager)
    {
        // Both references are read once here, so changing the manager's fields later does not
        // reach this printer.
        objectContainer = printManager.objectContainer;
        output = printManager.output;
    }

    /**
     *  Get the value of a field, for number formatting.
     *  @param blk the blockette.
     *  @param field the field number.
     *  @return the value, or 0 when the field is empty or undefined.
     */
    public Object getBlocketteFieldVal(Blockette blk, int field)
    {
        return getBlocketteFieldVal(blk, field, 0);
    }

    /**
     *  Get one value of a repeating field, for number formatting.
     *  @param blk the blockette.
     *  @param field the field number.
     *  @param index the repeat index.
     *  @return the value, or 0 when the field is empty or undefined.
     */
    public Object getBlocketteFieldVal(Blockette blk, int field, int index)
    {
        Object value = null;
        try
        {
            // Any exception leaves value null, including one for a field number this blockette
            // does not define, so the caller still gets a number.
            value = blk.getFieldVal(field, index);
        }
        catch(Exception ex)
        {
            // an undefined field prints as 0
        }
        // Null, empty or all-blank values come back as Integer 0, so a numeric format never gets
        // blank text. For example, a field holding "   " prints as 0.
        return (value == null || value.toString().trim().length() == 0) ?
            new Integer(0) : value;
    }

    /**
     *  Print a blockette.
     *  @param blk the blockette.
     *  @return true if it was printed.
     */
    public abstract boolean print_blockette(Blockette blk);

    /**
     *  Called after the last blockette was printed.
     */
    public abstract void notify_complete();
}
