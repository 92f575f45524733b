/*
 * Supplies the SEED field labels, groupings, banners and value formats for a text printout of SEED
 * blockettes, on top of RespFormatter. Every override switches on blockette type and then field
 * number, and hands anything it does not handle to the superclass. getBlocketteDefinition and
 * getRangeDef work as a pair: each repeating group's Holder count equals the number of fields in
 * the Range for that group. getBigHeader, getPrintOrder and getBlockettePostText add banners,
 * reordering and trailing text around those fields. Much of the output depends on the inherited
 * curBlkType and on printStationChannelHeaderFlag: output differs when a blockette is the one
 * being printed and when it appears only as context.
 */
package com.fendalia.shape;

import com.fendalia.util.PrintfFormat;

import edu.iris.Fissures.seed.container.Blockette;
import edu.iris.Fissures.seed.exception.SeedException;

/**
 * Extends RespFormatter by overriding its per-field hooks. Each override returns its own value for
 * the blockette and field numbers it lists and otherwise defers to the superclass, so any type not
 * named here keeps the base behaviour.
 */
public class CRespFormatter extends RespFormatter
{

    /**
     * Builds the Holder that tells the printer how to label one field of a blockette, or returns
     * null when that field is left out of the printout. For a field number they do not list, types
     * 30 to 48, 72 and 73 throw SeedException. Types 10, 11, 12, 50, 51, 52, 59, 70 and 71 instead
     * break out of their inner switch and fall through to the superclass, as does any type with no
     * case here.
     */
    public Holder getBlocketteDefinition(int blocketteType, int fieldNum)
        throws SeedException
    {
        // A new Holder is built on every call and nothing is cached, so changing a returned Holder
        // never affects a later lookup.
        Holder th = null;
        switch(blocketteType) {
        // Each volume header field gets a label plus STANDARD. The pattern ".*:" given to
        // setPreRegex matches greedily from the start of a label through its last colon, and the
        // same pattern recurs on most labelled fields below.
        case 10:
            switch(fieldNum) {
            case 3:
                th = new Holder("SEED Format version:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 4:
                // This is the only field in the block with trailing text: " bytes" is passed after
                // the label. convertFieldValue turns the stored exponent for this field into the
                // byte count it belongs with.
                th = new Holder(STANDARD,"Logical record length:", " bytes");
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 5:
                th = new Holder("Starting date of this volume:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 6:
                th = new Holder("Ending date of this volume:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            // getFieldValueText gives this field special treatment, using the blockette's own
            // toString instead of the superclass text.
            case 7:
                th = new Holder("Creation Date of this volume:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
                
            // getNullValueText returns an empty string for fields 8 and 9 of this type when they
            // are null, rather than the superclass null text.
            case 8:
                th = new Holder("Originating Organization:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 9:
                th = new Holder("Volume Label:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            }
            break;
        // Field 3, the count that precedes the lists, returns null and is not printed on its own
        // line. Fields 4 and 5 share one Holder shape.
        case 11: // VOLUME - VOLUME station index
            switch(fieldNum) {
            case 3: // number of stations
                return null;
            case 4: // vector of starting records
                // The count 2 equals the width of Range(type, 4, 5, false) in getRangeDef. This
                // pairing holds for every repeating group in this method, so widening a group
                // means changing both places.
                th = new Holder(STANDARD, null, null, 2, true);
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 5: // vector of station names
                th = new Holder(STANDARD, null, null, 2, true);
                th.setBFnum(blocketteType, fieldNum);
                return th;
            }
            break;
        case 12: // VOLUME - Volume Time Span index
            switch(fieldNum) {

            case 3: // number of spans
                return null;
            case 4: // vector of start times
                // The count 3 covers fields 4, 5 and 6 and matches the Range(type, 4, 6, false)
                // that getRangeDef returns for this type.
                th = new Holder(STANDARD, null, null, 3, true);
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 5: // vector of end times
                th = new Holder(STANDARD, null, null, 3, true);
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 6: // vector of starting record numbers
                th = new Holder(STANDARD, null, null, 3, true);
                th.setBFnum(blocketteType, fieldNum);
                return th;
            }
            break;
        // The result depends on whether 30 is the current blockette (curBlkType). The label case
        // of field 3 changes; field 4 is shown only when 30 is current; field 6 is shown only when
        // it is not current; field 7 changes both its label and its number format.
        case 30:
            switch(fieldNum) {
            case 3:
                if(curBlkType != blocketteType) // summary doesn't show the blockette
                    { th = new Holder("Format Name:");                                }
                else     { th = new Holder("Format name:");                                }
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 4:
                if(curBlkType != blocketteType) // summary doesn't show the blockette
                    { return null;                                                    }
                // Reached only when 30 is the current blockette, because the check above has
                // already returned null otherwise.
                th = new Holder("Format code:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");                
                return th;
            case 5:
                th = new Holder("Data family:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 6:
                if(curBlkType == blocketteType)  // summary doesn't show it
                    return null;
                // Reached only when 30 is not the current blockette, which is the reverse of the
                // rule for field 4.
                th = new Holder("Number of Keys:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 7:
                // With "%03d" an integer 7 renders as 007; with "%2d" it renders as " 7". The
                // count 1 matches the single-field Range(type, 7, 7, 2) from getRangeDef.
                if(curBlkType != blocketteType) // in summary, the field name is shorter
                { th = new Holder("Key ", ": ", 1, true);      th.setFmtStr("%2d");        }
                else { th = new Holder("Decoder key ", ": ", 1, true); th.setFmtStr("%03d");       }
                th.setBFnum(blocketteType, fieldNum);
                return th;
            // Unlike types 10, 11 and 12, an unlisted field here raises SeedException instead of
            // reaching the superclass.
            default:
                throw new SeedException("Blockette type " + blocketteType + " Field " + fieldNum + " not defined");
            }
        // Comment description dictionary: fields 3 to 6 are plain labelled scalars, and any other
        // field number throws.
        case 31:
            switch (fieldNum) {
            case 3: // Comment code key
                th = new Holder("Comment code id:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 4: // Comment class code
                th = new Holder("Comment class code:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 5: // Comment text
                th = new Holder("Comment text:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 6: // Comment units
                th = new Holder("Comment units:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            default:
                throw new SeedException("Blockette type " + blocketteType + " Field " + fieldNum + " not defined");
            }
        // Cited source dictionary: fields 3 to 6 are labelled scalars, and any other field number
        // throws.
        case 32:
            switch (fieldNum) {
            case 3: // Source lookup code
                th = new Holder("Source identification code:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 4: // Source name
                th = new Holder("Author and/or publication name:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 5: // Publication Date
                th = new Holder("Date published, catalog info:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 6: // Publisher
                th = new Holder("Publisher's name:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            default:
                throw new SeedException("Blockette type " + blocketteType + " Field " + fieldNum + " not defined");
            }
        // Abbreviation dictionary: two labelled fields. getRangeDef groups them only when 33 is
        // not the current blockette.
        case 33:
            switch (fieldNum) {
            case 3: // abbreviation lookup code
                th = new Holder("Description key code:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 4: // Abbreviation description
                th = new Holder("Abbreviation description:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            default:
                throw new SeedException("Blockette type " + blocketteType + " Field " + fieldNum + " not defined");
            }

        // Units dictionary: three labelled fields. getRangeDef groups fields 3 to 5 only when 34
        // is not the current blockette.
        case 34:
            switch (fieldNum) {
            case 3: // units lookup code
                th = new Holder("Unit code:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 4: // unit name
                th = new Holder("Unit name:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 5: // unit description
                th = new Holder("Unit description:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            default:
                throw new SeedException("Blockette type " + blocketteType + " Field " + fieldNum + " not defined");
            }
        // Field 4 returns null and is skipped. Every other listed field is a plain labelled
        // scalar.
        case 35:
            switch(fieldNum) {
            case 3:
                th = new Holder("Beam code:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 4:
                return null;
            case 5:
                th = new Holder("Station ID:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 6:
                th = new Holder("Location ID:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 7:
                th = new Holder("Channel ID:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 8:
                th = new Holder("Subchannel:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 9:
                th = new Holder("Channel weight:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            default:
                throw new SeedException("Blockette type " + blocketteType + " Field " + fieldNum + " not defined");
            }
        // Fields 3 to 8 are labelled scalars, and field 9 is a one-field repeating group.
        case 41:
            switch (fieldNum) {
            case 3: // lookup code
                th = new Holder("Response Lookup Code:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 4: // Response name
                th = new Holder("Response name:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 5: // symmetry type
                th = new Holder("Symmetry type:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 6: // in unit lookup code
                th = new Holder("Response in units lookup:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 7: // out unit lookup code
                th = new Holder("Response out units lookup:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 8: // number of numerators
                th = new Holder("Number of numerators:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 9: // numerator coefficients
                // The count 1 pairs with Range(type, 9, 9, true) from getRangeDef.
                // convertFieldValue prints these values with "% E", and getBigHeader heads them
                // with "Numerator coefficients".
                th = new Holder(null, null, 1, true);
                th.setFmtStr("%3d");
                return th;
            default:
                throw new SeedException("Blockette type " + blocketteType + " Field " + fieldNum + " not defined");
            }
        // Fields 3 to 15 are labelled scalars. Fields 16 and 17 form one two-field coefficient
        // group, and getBigHeader prints its column titles when field 16 comes up.
        case 42:
            switch (fieldNum) {
            case 3: // lookup code
                th = new Holder("Response Lookup Code:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 4: // Response name
                th = new Holder("Response name:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 5: // tf type
                th = new Holder("Transfer function type:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 6: // in unit lookup code
                th = new Holder("Response in units lookup:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 7: // out unit lookup code
                th = new Holder("Response out units lookup:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 8: // Polynomial approx type
                th = new Holder("Polynomial Approximation Type:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 9: // valid freq units
                th = new Holder("Valid Frequency Units:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 10: // Lower valid freq
                th = new Holder("Lower Valid Frequency Bound:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 11: // upper valid freq
                th = new Holder("Upper Valid Frequency Bound:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 12: // lower bound of approx
                th = new Holder("Lower Bound of Approximation:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 13: // upper bound of approx
                th = new Holder("Upper Bound of Approximation:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 14: // Maximum absolute error
                th = new Holder("Maximum Absolute Error:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 15: // number of polynomial coeffs
                th = new Holder("Number of coefficients:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 16: // polynomial coeffs
            case 17: // polynomial coeffs
                // Both members of the group get the same Holder with count 2, matching Range(type,
                // 16, 17, true), so the lookup result does not depend on which member is asked for
                // first.
                th = new Holder(null, null, 2, true);
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                th.setFmtStr("%3d");
                return th;
            default:
                throw new SeedException("Blockette type " + blocketteType + " Field " + fieldNum + " not defined");
            }
        // Zeroes and poles are two separate four-field groups, 11 to 14 and 16 to 19. Each follows
        // its own count field, 10 and 15, and getPrintOrder passes both count fields to setArPos
        // for this type.
        case 43:
            switch(fieldNum) {
            case 3: // lookup code
                th = new Holder("Response lookup code:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 4: // response name
                th = new Holder("Response name:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 5: // response type
                th = new Holder("Response type:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 6: // input units lookup code
                th = new Holder("Response in units lookup:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 7: // output units lookup code
                th = new Holder("Response out units lookup:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 8: // AO normalization factor
                th = new Holder("AO normalization factor:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 9: // normalization frequency
                th = new Holder("Normalization frequency:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 10: // number of zeroes
                th = new Holder("Number of zeroes:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 11: // real zero
            case 12: // imaginary zero
            case 13: // real error
            case 14: // imaginary error
                // The count 4 matches the zero group Range(type, 11, 14, true). getBigHeader
                // prints the zero column titles at field 11.
                th = new Holder(null, null, 4, true);
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                th.setFmtStr("%3d");
                return th;
            case 15: // number of poles
                th = new Holder("Number of poles:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 16: // real pole
            case 17: // imaginary pole
            case 18: // real error
            case 19: // imaginary error
                // The count 4 matches the pole group Range(type, 16, 19, true). getBigHeader
                // prints the pole column titles at field 16.
                th = new Holder(null, null, 4, true);
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            default:
                throw new SeedException("Blockette type " + blocketteType + " Field " + fieldNum + " not defined");
            }
        // The numerator pair 9 to 10 and the denominator pair 12 to 13 are each a two-field group.
        // getPrintOrder passes their count fields, 11 and 8, to setArPos for this type.
        case 44:
            switch(fieldNum) {
            case 3: // lookup code
                th = new Holder("Response Lookup Code:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 4: // response name
                th = new Holder("Response name:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 5: // response type
                th = new Holder("Response type:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 6: // Response in units lookup code
                th = new Holder("Response in units lookup:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 7: // Response out units lookup code
                th = new Holder("Response out units lookup:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 8: // Number of numerators
                th = new Holder("Number of numerators:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 9: // numerator coefficients
            case 10: // numerator coefficients
                // Either numerator field yields this count-2 Holder, matching Range(type, 9, 10,
                // true).
                th = new Holder(null, null, 2, true);
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                th.setFmtStr("%3d");
                return th;
            case 11: // Number of denominators
                th = new Holder("Number of denominators:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 12: // denominator coefficients
            case 13: // denominator coefficients
                // Either denominator field yields a count-2 Holder matching Range(type, 12, 13,
                // true). getBigHeader omits the heading for this group when numFields is zero or
                // less.
                th = new Holder(null, null, 2, true);
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            default:
                throw new SeedException("Blockette type " + blocketteType + " Field " + fieldNum + " not defined");
            }
        // Response list: fields 3 to 7 are labelled scalars, and fields 8 to 12 form a single
        // five-field row group.
        case 45:
            switch(fieldNum) {
            case 3: // lookup code
                th = new Holder("Response Lookup Code:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 4: // response name
                th = new Holder("Response name:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 5: // Response in units lookup code
                th = new Holder("Response in units lookup:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 6: // Response out units lookup code
                th = new Holder("Response out units lookup:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 7: // Number of responses
                th = new Holder("Number of responses:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 8: // frequency
            case 9: // amplitude
            case 10: // amplitude error
            case 11: // phase angle
            case 12: // phase error
                // The count 5 spans frequency through phase error and matches Range(type, 8, 12,
                // true). getBigHeader prints the "Responses" heading at field 8.
                th = new Holder(null, null, 5, true);
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            default:
                throw new SeedException("Blockette type " + blocketteType + " Field " + fieldNum + " not defined");
            }
            
        // Corner frequency and slope form a two-field group, Range(type, 8, 9, true), headed by
        // "Corners" at field 8.
        case 46:
            switch(fieldNum) {
            case 3: // lookup code
                th = new Holder("Response Lookup Code:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 4: // response name
                th = new Holder("Response name:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 5: // Response in units lookup code
                th = new Holder("Response in units lookup:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 6: // Response out units lookup code
                th = new Holder("Response out units lookup:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 7: // Number of corners
                th = new Holder("Number of corners:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 8: // corner frequency
            case 9: // slope
                th = new Holder(null, null, 2, true);
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            default:
                throw new SeedException("Blockette type " + blocketteType + " Field " + fieldNum + " not defined");
            }
            
        // All decimation fields are plain labelled scalars; getRangeDef defines no repeating group
        // for this type.
        case 47:
            switch(fieldNum) {
            case 3: // lookup code
                th = new Holder("Response Lookup Code:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 4: // response name
                th = new Holder("Response name:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 5: // Response in sample rate
                th = new Holder("Response input sample rate:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 6: // decimation factor
                th = new Holder("Response decimation factor:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 7: // Response offset
                th = new Holder("Response decimation offset:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 8: // group delay 
                th = new Holder("Response delay:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 9: // correction applied 
                th = new Holder("Response correction:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            default:
                throw new SeedException("Blockette type " + blocketteType + " Field " + fieldNum + " not defined");
            }
            
        // Fields 8 to 10 form the three-field calibration group Range(type, 8, 10, true).
        // getBigHeader prints its heading at field 9 and returns null there when numFields is zero
        // or less.
        case 48:
            switch(fieldNum) {
            case 3: // response lookup code
                th = new Holder("Response Lookup Code:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 4: // response name
                th = new Holder("Response name:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 5: // Overall sensitivity
                th = new Holder("Sensitivity:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 6: // freq of sensitivity to expect
                th = new Holder("Frequency of sensitivity:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 7: // number of calibrations
                th = new Holder("Number of calibrations:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 8: // sensitivity for calibration
            case 9: // frequency for calibration
            case 10: // time of calibration
                th = new Holder(null, null, 3, true);
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                th.setFmtStr("%3d");
                return th;
            default:
                throw new SeedException("Blockette type " + blocketteType + " Field " + fieldNum + " not defined");
            }
            
        // When 50 is not the current blockette and the station/channel header flag is set, only
        // fields 3 and 16 pass this filter. Every other field returns null before the full table
        // below is reached. With the flag unset, or when 50 is current, every field goes to the
        // table.
        case 50:
            if(curBlkType != blocketteType && this.isPrintStationChannelHeader()) {
                switch(fieldNum) {
                case 3: // station name
                case 16: // network id, if any
                    // This break leaves only the inner switch, so fields 3 and 16 continue on to
                    // their full definitions below.
                    break;
                default:
                    return null;
                }
            }
            switch(fieldNum) {
            case 3: // station name
                th = new Holder("Station code:", STANDARD);
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 4: // station latitude
                th = new Holder("Latitude:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 5: // longitude
                th = new Holder("Longitude:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 6: // elevation
                th = new Holder("Elevation:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            // Fields 7 and 8 always return null, whatever the filter above decided.
            case 7: // number of channels
                return null;
            case 8: // number of stationcomments
                return null;
            case 9: // station name (bigger)
                th = new Holder("Name:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 10: // owner code
                th = new Holder("Owner Code Lookup:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 11: // 32bit order 
                th = new Holder("32-bit word order:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 12: // 16 bit word order
                th = new Holder("16-bit word order:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            // The two date fields are built without setPreRegex; all other station fields here set
            // ".*:".
            case 13: // start date
                th = new Holder("Starting date:", STANDARD);
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 14: // end date
                th = new Holder("Ending date:", STANDARD);
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 15: // update flag
                th = new Holder("Update flag:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 16: // Network identifier
                th = new Holder("Network Code:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            }
            break;
            
        // Station comments (51) and channel comments (59) share one layout and the same four
        // labels. Unlisted fields fall through to the superclass.
        case 51:
        case 59:
            switch(fieldNum) {
            case 3: // starting effective time
                th = new Holder("Starting effective time:");
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 4: // Ending effective time
                th = new Holder("Ending effective time:");
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;

            case 5: // comment code key
                th = new Holder("Index code for comment:");
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;

            case 6: // comment level
                th = new Holder("Index code for level:");
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;

            }
            break;
            
        // The same filter as type 50: a non-current 52 with the flag set keeps only field 3
        // (location) and field 4 (channel). All its other fields return null.
        case 52:
            if(curBlkType != blocketteType && this.isPrintStationChannelHeader()) {
                switch(fieldNum) {
                case 3: // location id
                case 4: // channel id
                    break;
                default:
                    return null;
                }
            }
            switch(fieldNum) {
            case 3: // location id
                th = new Holder("Location:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 4: // channel id
                th = new Holder("Channel:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 5: // subchannel id
                th = new Holder("Subchannel:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 6: // Instrument identifier
                th = new Holder("Instrument lookup:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 7: // comment code
                th = new Holder("Comment:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 8: // signal units code
                th = new Holder("Signal units lookup:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 9: // calibration units code
                th = new Holder("Calibration units lookup:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 10: // Latitude
                th = new Holder("Latitude:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 11: // Longitude
                th = new Holder("Longitude:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 12: // Elevation
                th = new Holder("Elevation:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 13: // local depth
                th = new Holder("Local depth:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 14: // Azimuth
                th = new Holder("Azimuth:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            // convertFieldValue formats the dip with "%f". Fields 18 and 19 below use "%G".
            case 15: // Dip
                th = new Holder("Dip:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            // Format lookup and the two date fields are built without setPreRegex.
            case 16: // format code
                th = new Holder("Format lookup:", STANDARD);
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 17: // Data record length
                th = new Holder("Log2 of Data record length:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 18: // Sample rate
                th = new Holder("Sample rate:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 19: // max clock drift
                th = new Holder("Clock tolerance:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            // Field 20 always returns null, so it never gets its own line.
            case 20:
                return null;
            case 21: // channel flags
                th = new Holder("Channel flags:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 22: // start date
                th = new Holder("Start date:", STANDARD);
                th.setBFnum(blocketteType, fieldNum);
                return th;
            // getNullValueText prints "(null)" when this end date is empty, instead of the
            // superclass text.
            case 23: // end date
                th = new Holder("End date:", STANDARD);
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 24: // update flag
                th = new Holder("Update flag:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            }
            break;

        // Fields 3 to 5 share one Holder with the prefix "Time span " and count 3, matching
        // Range(type, 3, 5, 2). The "%2d" format renders an integer 1 as " 1".
        case 70:
            switch(fieldNum) {

            case 3: // -- Year + day-of-year
            case 4: // -- start record
            case 5: // -- end record
                th = new Holder(STANDARD, "Time span ", ":  ", 3, true);
                th.setFmtStr("%2d");
                th.setBFnum(blocketteType, fieldNum);
                return th;

            }
            break;
            
        // Hypocenter fields. Field 8 returns null, and fields 10 and 11 carry two leading spaces
        // in their labels so they appear under field 9's magnitude.
        case 71: // Hypocenter Information
            switch(fieldNum) {
            case 3: // origin time
                th = new Holder("Event origin time:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 4: // Hypocenter source lookup code
                th = new Holder("Hypocenter source lookup:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 5: // latitude
                th = new Holder("Event latitude:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 6: // longitude
                th = new Holder("Event longitude:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 7: // depth
                th = new Holder("Event depth (km):", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 8: // number of magnitudes
                return null;
            case 9: // magnitude
                th = new Holder("Magnitude", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 10: // magnitude type
                th = new Holder("  Type for above:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 11: // source lookup code
                th = new Holder("  Source lookup:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 12: // Flinn-Engdahl Seismic Region
                th = new Holder("Flinn-Engdahl Seismic Region:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 13: // FE Seismic Location Code
                th = new Holder("Flinn-Engdahl Seismic Location:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            case 14: // FE Std Name
                th = new Holder("Flinn-Engdahl Standard Name:", STANDARD);
                th.setPreRegex(".*:");
                th.setBFnum(blocketteType, fieldNum);
                return th;
            }
            break;
        // Phase arrival fields 3 to 12 are labelled scalars, and any other field number throws.
        case 72:
            switch(fieldNum) {
            case 3: // Station ID
                th = new Holder("Station id:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 4: // Location ID
                th = new Holder("Location id:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 5: // Channel ID
                th = new Holder("Channel id:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 6: // Arrival Time
                th = new Holder("Phase arrival time:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 7: // Signal amplitude
                th = new Holder("Signal amplitude:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 8: // signal period
                th = new Holder("Signal period (1/frequency):");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 9: // signal to noise ratio
                th = new Holder("Signal to noise ratio:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 10: // phase name
                th = new Holder("Phase name:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 11: // Recording authority (source code)
                th = new Holder("Source lookup:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            case 12: // Network ID
                th = new Holder("Network Code:");
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            default:
                throw new SeedException("Blockette type " + blocketteType + " Field " + fieldNum + " not defined");
            }
        // Field 3 returns null. Fields 4 to 9 share a six-count Holder, matching the span of
        // Range(type, 4, 9, false).
        case 73:
            switch(fieldNum) {
            case 3: // number of times
                return null;
            case 4: // record number for each time
            case 5: // List of subsequence numbers
            case 6: // list of filters
            case 7: // list of format ID codes
            case 8: // list of station IDs
            case 9: // channel ID of listing
                th = new Holder(null, null, 6, false);
                th.setBFnum(blocketteType, fieldNum);
                th.setPreRegex(".*:");
                return th;
            default:
                throw new SeedException("Blockette type " + blocketteType + " Field " + fieldNum + " not defined");
            }

        // Every field of type 74 gets the same 14-count Holder, and fieldNum is never checked.
        // This matches Range(type, 3, 16, false), which getRangeDef returns for this type whatever
        // field is asked for.
        case 74:
            th = new Holder(STANDARD, null, null, 14, true);
            th.setBFnum(blocketteType, fieldNum);
            return th;
        }
 
        // Reached by types with no case here, and by listed types whose inner switch breaks on an
        // unknown field.
        return super.getBlocketteDefinition(blocketteType, fieldNum);
    }

    // print the blockette differently depending on the *current* blockette.
    @Override
    public int[] getPrintOrder(int blocketteType, int numFields) {
        // Starts from the superclass order for numFields fields, then adjusts that array in place
        // with setArPos. Types other than 43, 44 and 52 keep the base order unchanged.
        int [] retAr = super.getPrintOrder(blocketteType, numFields);
        switch(blocketteType) {
        case 43: 
            // Passes the pole count field 15 and the zero count field 10 to setArPos.
            setArPos(15, 10, retAr);
            break;
            
        case 44: 
            // Passes the denominator count field 11 and the numerator count field 8 to setArPos.
            setArPos(11, 8, retAr);
            break;
            
        case 52:
            // Only a current channel blockette is reordered; as context it keeps the base order.
            // getBigHeader prints the channel banner on field 4.
            if(curBlkType == blocketteType) 
                setArPos(4, 2, retAr);
            break;

        default:
            break;
        }
        return retAr;
    }
    @Override
    public String getTranslation(int blocketteType, int field, Object o) {
        // toString is called on o directly, so o must not be null. A value whose text is empty
        // returns null without any lookup.
        String valStr = o.toString();
        if(valStr.length() <= 0) return null;
        switch(blocketteType) {
        // Only fields 5, 8 and 9 of blockette 42 are expanded here, and only the first character
        // of the value is examined. For example, "D" returns "D [Digital (Z-transform)]\n", while
        // an unknown value such as "Xyz" returns "X\n" and drops the rest. Other fields of 42 and
        // all other types leave both switches and reach the superclass.
        case 42:
            switch (field) {
            case 5: 
                switch(valStr.charAt(0)) {
                case 'A': return ("A [Laplace Transform (Rad/sec)]\n");
                case 'B': return ("B [Analog (Hz)]\n");
                case 'C': return ("C [Composite]\n");
                case 'D': return ("D [Digital (Z-transform)]\n");
                case 'P': return ("P [Polynomial]\n");
                default: return (valStr.charAt(0) + "\n");
                
                }

            case 8:
                switch(valStr.charAt(0)) {
                case 'M': return ("M [MacLaurin]\n");
                default: return (valStr.charAt(0) + "\n");
                }
                
            case 9:
                switch(valStr.charAt(0)) {
                case 'A': return ("A [rad/sec]\n");
                case 'B': return ("B [Hz]\n");
                default: return (valStr.charAt(0) + "\n");
                }
                
            }
        }
        // Reached by every type except 42, and by fields of 42 other than 5, 8 and 9.
        return super.getTranslation(blocketteType, field, o);
    }

    /**
     * Returns the repeating group a field belongs to, as a Range of first and last field numbers.
     * Every member of a group yields the same Range, so a lookup from any member finds the whole
     * group. Types that break, or have no case, defer to the superclass.
     */
    public Range getRangeDef(int type, int fieldNum) throws Exception
    {
        switch(type) {
        case 11: 

            // Fields 4 and 5 group together; field 3 and any other field break to the superclass.
            switch(fieldNum) {
            case 4: // vector of starting records
            case 5: // vector of station names
                return new Range(type, 4, 5, false);
            }
            break;
        case 12: // Volume: time span index
            switch(fieldNum) {
            case 4: // vector of starting times
            case 5: // vector of ending times
            case 6: // vector of starting records
                return new Range(type, 4, 6, false);
            }
            break;
            
        case 30:
            switch(fieldNum) {
            case 7:
                // A single-field group that starts and ends at field 7, built with the integer
                // form of the Range constructor like types 70 below.
                return new Range(type, fieldNum, fieldNum, 2);
            }
            break;
            
        case 33:
            // only outside the blockette's own listing
            if(curBlkType == type) break;
            // Reached only when 33 is not the current blockette; fields 3 and 4 then form one
            // group.
            switch(fieldNum) {
            case 3: // abbrev/unit lookup code 
            case 4: // description
                return new Range(type, 3, 4, false);	
            }
            break;

        case 34:
            // As with 33, fields 3 to 5 are grouped only when 34 is not the current blockette.
            if(curBlkType == type)
                break;
            switch(fieldNum) {
            case 3: // unit lookup code 
            case 4: // unit name
            case 5: // description
                return new Range(type, 3, 5, false);

            }
            break;
        case 41:
            switch (fieldNum) {
            case 9: // numerator coefficients
                return new Range(type, fieldNum, fieldNum, true);
            }
            break;
            
        case 42:
            switch (fieldNum) {
            case 16: // polynomial coeffs
            case 17: // polynomial coeffs
                return new Range(type, 16, 17, true);
            }
            break;
        case 43:
            switch (fieldNum) {
            case 11: // real zero
            case 12: // imaginary zero
            case 13: // real error
            case 14: // imaginary error
                // Zeroes and poles are separate groups, so a request for field 15, the pole count
                // between them, breaks to the superclass.
                return new Range(type, 11, 14, true); // zeroes
            case 16: // real pole
            case 17: // imaginary pole
            case 18: // pole error
            case 19: // pole error
                return new Range(type, 16, 19, true); // poles
            }
            break;
        case 44:
            switch (fieldNum) {
            case 9: // numerator coeffs
            case 10: // numerator coeffs
                return new Range(type, 9, 10, true);
            case 12: // denominator coeffs
            case 13: // denominator coeffs
                return new Range(type, 12, 13, true);
            }
            break;
        case 45: 
            switch (fieldNum) {
            case 8: // frequency
            case 9: // amplitude
            case 10: // amplitude error
            case 11: // phase angle 
            case 12: // phase error
                return new Range(type, 8, 12, true);
            }
            break;
        case 46: 
            switch(fieldNum) {
            case 8: // corner frequency
            case 9: // slope
                return new Range(type, 8, 9, true);
            }
            break;
            
        case 48:
            switch (fieldNum) {
            case 8: // sensitivity for calibration
            case 9: // frequency for calibration
            case 10: // time of calibration
                return new Range(type, 8, 10, true);		
            }
            break;
        // Station and channel types break straight to the superclass, so this class defines no
        // grouping for them.
        case 50:
            break;
        case 52:
            break;
        case 70:
            // Types 70, 73 and 74 return their group for any fieldNum, even one outside the span.
            // For example, field 3 of type 73 still gets Range(type, 4, 9, false).
            return new Range(type, 3, 5, 2);

        case 73:
            return new Range(type, 4, 9, false);

        case 74:
            return new Range(type, 3, 16, false);
        }
        return super.getRangeDef(type, fieldNum);
    }

    public boolean isPrintStationChannelHeader() {
        // This flag is also read by getBlocketteDefinition, which uses it to filter fields of 50
        // and 52, and by getBigHeader, which uses it to print lookup blockettes before comments.
        return printStationChannelHeaderFlag;
    }

    public void setPrintStationChannelHeader(boolean printStationChannelHeaderFlag) {
        this.printStationChannelHeaderFlag = printStationChannelHeaderFlag;
    }

    @Override
    public String getProgramHeader() {
        // Builds the program banner fresh on each call. The version comes from the instance
        // returned by RespFormatter.getInstance(), not from this object.
        StringBuffer sb = new StringBuffer();
        appendComment(sb,
                      "+-----------------------------------------------------------------------------+\n" +
                      "| +-------------------------------------------------------------------------+ |\n"  +
                      "| |           SHAPE "+RespFormatter.getInstance().getVersion()+"| |\n" +
                      "| |    IRIS Standard for Exchange of Earthquake Data (SEED) data reader     | |\n" +
                      "| +-------------------------------------------------------------------------+ |\n" +
                      "+-----------------------------------------------------------------------------+\n" +
        "\n" + "\n");
        return sb.toString();
    }

    /**
     * Returns the banner or column-heading text to print before a given field. It returns an empty
     * string when the type is handled here but the field is not a heading point, and null to
     * suppress the heading. A numBLK of 0 marks the first instance of a blockette, and numFields
     * is checked before some group headings.
     */
    public String getBigHeader(int blocketteType, int fieldNum, int numFields, int numBLK) throws Exception {
        StringBuffer sb = new StringBuffer();
        switch(blocketteType) {
        // The volume banner is printed when field 3 comes up, with no check of curBlkType or
        // numBLK.
        case 10:
            switch(fieldNum) {
            case 3: // SEED format version
                appendComment(sb,
                              "+-----------------------------------------------------------------------------+\n"+
                              "| Volume Header    |  General information about this tape  |        SEED tape |\n"+
                              "+-----------------------------------------------------------------------------+\n"+
                "\n");
                break;
            }
            break;
        case 11:
            switch (fieldNum) {
            // The station index heading is printed at field 4, the first field of the 4 to 5
            // group.
            case 4:
                appendComment(sb,
                              "Volume Station Header Index:\n" +
                "Station  Station header starts at record\n");
                break;
            }
            break;
            
        case 12: // vector of start times
            switch(fieldNum) {
            case 4:
                // The time span index heading is printed at field 4, the first field of the 4 to 6
                // group.
                appendComment(sb, "Volume Time Span Index:\n\t" +
                              "Beginning of Span       End of Span             " +
                "Starts at record number\n");
                break;
            }
            break;
        case 30:
            switch (fieldNum) {
            case 3:
                // Dictionary banners for types 30 to 48 all follow this rule: printed only for the
                // first instance (numBLK 0) of the current blockette type. For example, a second
                // 33 with numBLK 1 returns null.
                if(curBlkType != blocketteType || numBLK > 0) // if it's not shown or it's
                    return null;                              // not the first one
                appendComment(sb,
                              
                              "+                  +---------------------------------------+                  +\n" +
                              "+------------------|        Data format dictionary         |------------------+\n" +
                              "+                  +---------------------------------------+                  +\n" +
                "\n");
                break;
            }
            break;
        case 31: switch (fieldNum) {
        case 3:
            if(curBlkType != blocketteType || numBLK > 0)
                return null;
            appendComment(sb,
                          
                          "+                  +---------------------------------------+                  +\n"+
                          "+------------------|    Comment description dictionary     |------------------+\n"+
                          "+                  +---------------------------------------+                  +\n"+
            "\n");
            break;
        }
        break;
        case 32: switch (fieldNum) {
        case 3:
            if(curBlkType != blocketteType || numBLK > 0)
                return null;
            appendComment(sb,
                          
                          "+                  +---------------------------------------+                  +\n" +
                          "+------------------|        Cited source dictionary        |------------------+\n" +
                          "+                  +---------------------------------------+                  +\n"+
            "\n");
            break;

        }
        break;
        case 33: switch (fieldNum) {
        case 3:
            if(curBlkType != blocketteType || numBLK > 0)
                return null;
            appendComment(sb,
                          
                          "+                  +---------------------------------------+                  +\n" +
                          "+------------------|    Generic abbreviation dictionary    |------------------+\n" +
                          "+                  +---------------------------------------+                  +\n"+
            "\n");
            break;

        }
        break;
        case 34: switch (fieldNum) {
        case 3:
            if(curBlkType != blocketteType ||  numBLK > 0)
                return null;
            appendComment(sb,
                          
                          "+                  +---------------------------------------+                  +\n" +
                          "+------------------|     Units abbreviation dictionary     |------------------+\n" +
                          "+                  +---------------------------------------+                  +\n"+
            "\n");
            break;

        }
        break;
        case 35: switch (fieldNum) {
        case 3:
            if(curBlkType != blocketteType || numBLK > 0)
                return null;
            appendComment(sb,
                          
                          "+                  +---------------------------------------+                  +\n"+
                          "+------------------|     Beam configuration dictionary     |------------------+\n"+
                          "+                  +---------------------------------------+                  +\n"+
            "\n");
            break;

        }
        break;
        case 41: switch (fieldNum) {
        case 3:
            if(curBlkType != blocketteType || numBLK > 0)
                return null;
            appendComment(sb,
                          
                          "+                  +---------------------------------------+                  +\n" +
                          "+------------------|  Response (Coefficients) Dictionary   |------------------+\n" +
                          "+                  +---------------------------------------+                  +\n"+
            "\n");
            break;

        // The column heading for the field 9 coefficient group is printed without the current-type
        // or first-instance checks used for the banner.
        case 9:
            appendComment(sb, "Numerator coefficients:\n" +
                          "  i, coefficient\n");
            break;
        }
        break;
        case 42: switch (fieldNum) {
        case 3:
            if(curBlkType != blocketteType || numBLK > 0)
                return null;
            appendComment(sb,
                          
                          "+                  +---------------------------------------+                  +\n" +
                          "+------------------|   Response (Polynomial) Dictionary    |------------------+\n" +
                          "+                  +---------------------------------------+                  +\n"+
            "\n");
            break;
        // The polynomial heading is printed at field 16, the first member of the 16 to 17 group.
        case 16: // polynomial coeffs
            appendComment(sb,"Polynomial coefficients:\n" +
                          "  i, coefficient,  error\n");
            break;

        }
        break;
        case 43: switch (fieldNum) {
        case 3:
            if(curBlkType != blocketteType || numBLK > 0)
                return null;
            appendComment(sb,
                          
                          "+                  +---------------------------------------+                  +\n" +
                          "+------------------|  Response (Poles & Zeros) Dictionary  |------------------+\n" +
                          "+                  +---------------------------------------+                  +\n"+
            "\n");
            break;
        case 11: // real zero
            appendComment(sb,"Complex zeroes:\n" +
                          "  i  real          imag          "+
            "real_error    imag_error\n");
            break;
        case 16: // real pole
            appendComment(sb,"Complex poles:\n" +
                          "  i  real          imag          "+
            "real_error    imag_error\n");
            break;
        }
        break;
        case 44: switch (fieldNum) {
        case 3:
            if(curBlkType != blocketteType || numBLK > 0)
                return null;
            appendComment(sb,
                          
                          "+                  +---------------------------------------+                  +\n" +
                          "+------------------|  Response (Coefficients) Dictionary   |------------------+\n" +
                          "+                  +---------------------------------------+                  +\n"+
            "\n");
            break;
        case 9: // numerator coefficients
            appendComment(sb,"Numerator coefficients:\n" +
                          "  i, coefficient,  error\n");
            break;

        case 12: // denominator coefficients
            // A zero or negative numFields suppresses the denominator heading. For example,
            // numFields 0 returns null instead of a title over an empty group.
            if(numFields <= 0) return null;
            appendComment(sb,"Denominator coefficients:\n" +
                          "  i, coefficient,  error\n");
            break;
        }
        break;
        case 45: switch (fieldNum) {
        case 3:
            if(curBlkType != blocketteType || numBLK > 0)
                return null;
            appendComment(sb,
                          
                          "+                  +---------------------------------------+                  +\n" +
                          "+------------------|       Response List Dictionary        |------------------+\n" +
                          "+                  +---------------------------------------+                  +\n"+
            "\n");
            break;
        // The response list heading is printed at field 8, the first member of the 8 to 12 group.
        case 8:
            appendComment(sb, "Responses:\n" +
                          "  i, amplitude,    amplitude error, phase,"+
            "        phase error\n");	    
            break;
        }
        break;
        case 46: switch (fieldNum) {
        case 3: // lookup code
            if(curBlkType != blocketteType || numBLK > 0)
                return null;
            appendComment(sb,
                          "+                  +---------------------------------------+                  +\n" +
                          "+------------------|      Generic Response Dictionary      |------------------+\n" +
                          "+                  +---------------------------------------+                  +\n"+
            "\n");
            break;
        case 8: // corner frequencies
            appendComment(sb, "Corners:\n" +
                          "  i, frequency,    slope\n");
            break;
        }
        break;
        case 47: switch (fieldNum) {
        case 3: // lookup code
            if(curBlkType != blocketteType || numBLK > 0)
                return null;
            appendComment(sb,
                          "+                  +---------------------------------------+                  +\n" +
                          "+------------------|         Decimation Dictionary         |------------------+\n" +
                          "+                  +---------------------------------------+                  +\n"+
            "\n");
            break;
        }
        break;
        case 48: switch (fieldNum) {
        case 3: // lookup code
            if(curBlkType != blocketteType || numBLK > 0)
                return null;
            appendComment(sb,
                          
                          "+                  +---------------------------------------+                  +\n" +
                          "+------------------|  Channel sensitivity/gain Dictionary  |------------------+\n" +
                          "+                  +---------------------------------------+                  +\n"+
            "\n");
            break;
        case 9: // calibrations
            // As with the denominators of 44, no calibration heading is printed when numFields is
            // zero or less.
            if(numFields <= 0) return null;
            appendComment(sb, "Calibrations:\n" +
                          "  i, sensitivity,  frequency,   time of calibration\n");
            break;
        }
        break;
        case 50: // STATION
            switch(fieldNum) {
            case 3: // station name
                // The station banner is printed only when 50 is the current blockette, with
                // getStation() supplying the code shown inside it.
                if(curBlkType != blocketteType) return null;
                appendComment(sb,
                              "+-----------------------------------------------------------------------------+\n" +
                              "| Station header   |             Station " + getStation() + "             |        SEED tape |\n" +
                              "+-----------------------------------------------------------------------------+\n" +
                "\n");
                break;
            }
            break;

        case 51: // station comment
            switch(fieldNum) {
            case 3:
                // Station comment banners are printed for every 51, whatever curBlkType or numBLK.
                // When the flag is set, the stored station blockette is printed through
                // printLookupBlockette between the banner and the numbered comment line.
                appendComment(sb
                              ,
			      "+                  +------------------------------------+                  +\n" +
			      "+                  |   Station Comments,    " + getStation() + "," + getNetwork() + "   |                  +\n" +
			      "+                  +------------------------------------+                  +\n"+
                "\n");
                if(isPrintStationChannelHeader()) {
                    sb.append(printLookupBlockette(curStationBlockette));}
                appendComment(sb,
                              "\nStation comment " + numBLK + ":\n");
                break;
            }
            break;
        case 52: // CHANNEL
            switch(fieldNum) {
            case 4:
                // The channel banner is printed only for a current 52. It is keyed on field 4,
                // which getPrintOrder passes to setArPos for a current 52.
                if(curBlkType != blocketteType) return null;
                appendComment(sb
                              ,
			      "+                  +---------------------------------------+                  +\n" +
			      "+------------------|   Station " + getStation() + "   |    Channel "+ getChan() + "    |------------------+\n"+
			      "+                  +---------------------------------------+                  +\n" +
                "\n");
                break;
            }
            break;
        case 59: // channel comment
            switch(fieldNum) {
            case 3: 
                // Channel comment banners are built from getStaChan(). When the flag is set, the
                // station blockette and then the channel blockette are printed before the comment
                // number.
                appendComment(sb,
                              "+                  +---------------------------------------+                  +\n"+
                              "+                  |   Channel Comments,    " +getStaChan()+ "   |                  +\n" +
                              "+                  +---------------------------------------+                  +\n"+
                "\n");
                if(isPrintStationChannelHeader()) {
                    sb.append(printLookupBlockette(curStationBlockette));
                    sb.append(printLookupBlockette(curChannelBlockette));
                }
                appendComment(sb,
                              "             Channel comment " + numBLK + "\n");
                break;
            }
            break;
        case 70: // Time span
            switch(fieldNum) {
            case 4:
                // The time span heading is printed at field 4, although the group defined for 70
                // spans fields 3 to 5.
                appendComment(sb,"Time spans in this data set:\n" +
			      "\t               " +
                "Time, start of span     Time, end of span       Flag\n");
                break;
            }
            break;
        case 71: // Hypocenter info
            switch (fieldNum) {
            case 3: // origin time
                appendComment(sb,"Hypocenter information:\n");
                break;
            }
            break;
        case 72:
            switch (fieldNum) {
            case 3: // station ID
                // The event phase heading appears once, on the first current 72.
                if(curBlkType != blocketteType || numBLK > 0)
                    return null;
                appendComment(sb,"Event phases:\n");
                break;
            }
            break;

        case 73:
            switch (fieldNum) {
            case 4: // start time of record 
                if(curBlkType != blocketteType || numBLK > 0)
                    return null;
                // The record list heading is printed on the first current 73, keyed on field 4
                // where its group starts.
                appendComment(sb, 
                              "Record  Station  Channel  Start date and time     Loc  Subseq\n");
                break;
            }
            break;
            
        case 74:
            switch(fieldNum) {
            case 3:
                // Unlike the dictionary headers, this one does not check curBlkType, only numBLK.
                if(numBLK > 0) // don't print this header if it's not the first
                    return null; // time blockette 74 shows up.
                appendComment(sb,
                              "Sta   Loc Chn Net Start date and time    Record Sub End date and time      Record Sub Accel\n"
            );
            }
            break;
        default:
            // Only types with no case here reach the superclass. Handled types return sb as built,
            // which may be empty.
            return super.getBigHeader(blocketteType, fieldNum, numFields, numBLK);
        } // end of switch on blockette type
 
        return sb.toString();
     }
   @Override
   public String getBlockettePostText(int type) {
       StringBuffer sb = new StringBuffer();
       // Post text is produced only for the requested blockette. A blockette printed as context
       // gets an empty string and does not reach the superclass either.
       if(curBlkType != type) return sb.toString(); // only do for actual requested blockette
       switch(type) {
       case  50: // station
       case  52: // channel
           // Station and channel blockettes end with one extra line via appendComment. Types 73
           // and 74 end with nothing.
           appendComment(sb,"\n");
           break;
       case 73: // record list
       case 74:
           break;
       default:
           return super.getBlockettePostText(type);
       }
       return sb.toString();
   }

   @Override
   public String getEmptyValueText(int type, int fieldNum, String Fmt) {
       // Don't need to explicitly print out the empty values.
       switch(type) {
       // The format text passed in comes back unchanged for every type and field; the switch has
       // only its default.
       default:
           return Fmt;
       }
   }
  
   @Override
    public String getNullValueText(int type, int fieldNum) {
        switch(type) {
        // Fields 8 and 9 of the volume header give an empty string when null.
        case 10:
            switch(fieldNum) {
            case 8:
            case 9:
                return "";
            default: return super.getNullValueText(type, fieldNum);
            }
        case 52: // Channel
            switch (fieldNum) {
            case 23:
                // A null channel end date prints as the literal "(null)".
                return ("(null)");

            default: 
                return super.getNullValueText(type, fieldNum);
            }
    
        case 74:
            // Every field of type 74 returns null directly rather than the superclass text.
            return null;

        }
        return super.getNullValueText(type, fieldNum);
    }

    public String getFieldValueText(Blockette b, int fieldNum, int type)
    {
 
        // Dispatches on the blockette's own type from b.getType(), not on the type argument. That
        // argument is only passed through, as the second argument of Blockette.toString for volume
        // field 7 and to the superclass.
        switch (b.getType()) {
        case 10: // VOLUME
            switch(fieldNum) {
            case 7:
                // Volume field 7 skips the superclass formatting and uses the blockette's own
                // string form for the field.
                return b.toString(fieldNum, type);
            default:
                return super.getFieldValueText(b, fieldNum,type);
            }
        }
        return super.getFieldValueText(b, fieldNum,type);
    }

    protected String convertFieldValue(int blocketteType, int fieldNum, Object _value)
    {
        // fmt stays null unless a case picks a printf-style pattern. If one is picked, the value
        // is formatted here; otherwise the superclass converts it.
        PrintfFormat fmt = null;
        try {
	    switch(blocketteType) {
 
	    case 10: // Volume header
	        switch(fieldNum) {
	        // Treats the stored value as a power of two: a value that is not a Number is parsed
	        // with new Integer, then 2 is raised to it. For example, 12 gives 4096 and "8" gives
	        // 256; a fractional result of Math.pow is truncated by the int cast.
	        case 4: // log2 of the logical record length
		    if (!( _value instanceof java.lang.Number ))
	                _value = new Integer(_value.toString());
	            double d = ((Number)_value).doubleValue();
	            int len = (int)java.lang.Math.pow(2, d);
	            return Integer.toString(len);
	        }
	        break;
	    case 41: // IIR/FIR coeffs
	        switch(fieldNum) {
	        case 9: // coefficients
	            // Coefficients of 41 use "% E", an exponent form with the space flag.
	            fmt = getFormat("% E");
	            break;
	        }
	        break;
            case 52: // channels
               switch (fieldNum) {
               // Dip uses "%f", while sample rate and clock tolerance use "%G".
               case 15: // dip
                   fmt = getFormat("%f");
                   break;
               case 18: // Sample rate
               case 19: // clock tolerance
                   fmt = getFormat("%G");
                   break;
               }
               break;
    	    }
        }
        catch(Exception e) {}
	// Any exception inside the try is swallowed, such as a non-numeric string or a null value in
	// volume field 4. fmt is then still null and the superclass handles the original value.
	// fmt.format runs outside the try, so its own failures propagate to the caller.
	if(fmt != null) {
	    return fmt.format(_value);
	}
    
	// Reached by every type and field without a pattern above, and by field 4 of type 10 when the
	// power-of-two conversion failed.
	return super.convertFieldValue(blocketteType, fieldNum,_value);
    }
    
    public static void main(String [] argv) {

        // Only constructs one instance and discards it. Because this class declares no
        // constructor, construction runs the superclass no-argument constructor.
        new CRespFormatter();

    }

    /**
     * Defaults to false, so non-current 50 and 52 blockettes keep all their fields. Comment
     * banners are not preceded by lookup blockettes until setPrintStationChannelHeader(true) is
     * called.
     */
    boolean printStationChannelHeaderFlag=false;
}
