/*
 * Reads a SEED file into a Jseedr instance and prints the channel and station response details
 * found in its object container. The constructor creates the Jseedr and keeps its container.
 * processSeed sets up a fresh seed import director and imports the named file. printInfo then
 * builds a RespFileGrouping from that container and writes the channel codes, per-channel response
 * snips and gains, and station and start-time data to standard output. Calls must come in that
 * order, as main does, because printInfo reads whatever the container holds at that moment. Import
 * errors are printed and swallowed rather than passed to the caller.
 */
package com.fendalia.shape;

import com.fendalia.util.IstiEpoch;

import edu.iris.Fissures.seed.app.Jseedr;
import edu.iris.Fissures.seed.container.SeedObjectContainer;
import edu.iris.Fissures.seed.exception.BuilderException;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ShapeSeedImporter {
	    Jseedr jseedr;
	    /**
	     * Captured once in the constructor; createRespFileGrouping reads from this reference on
	     * every printInfo call.
	     */
	    SeedObjectContainer container = null;


	    public ShapeSeedImporter() {
	        // If the Jseedr constructor throws, the exception is ignored and jseedr stays null, so
	        // the getContainer call after the try block throws NullPointerException.
	        try {
	            jseedr = new Jseedr();
	        } catch (Exception ex) {
            }
            container = jseedr.getContainer();
	    }

	    /**
	     * Method used to get an InputStream from the input file.
	     *
	     * @param  inputFileName    A String object representing the file name.
	     * @return                  An InputStream object, or null if the file
	     *                          is missing or cannot be opened.
	     */

	    private static InputStream getInputStream(String inputFileName) {
	        try {
	            File inputFile = new File(inputFileName);
	            // A missing file is reported on standard error and yields null. Any other failure
	            // while opening also yields null, with nothing printed.
	            if (!inputFile.exists()) {
	                System.err.println("ERROR... Input file " + inputFileName + " unavailable for reading.");
	                return null;
	            }
	            return new FileInputStream(inputFileName);
	        } catch (Exception ex) {
	            return null;
	        }
	    }

	    public void processSeed(String inputFileName) {
	        // May be null. It is still wrapped below, and whatever importFrom then throws is only
	        // printed.
	        InputStream inStream = this.getInputStream(inputFileName);
	        // recreate so that we know that there is nothing left over from before
	        try {
                // Runs before importFrom so a seed-format import director is in place when the
                // stream is read. A BuilderException here is printed, and the import is still
                // attempted.
                jseedr.getNewImportDirector("seed");
            } catch (BuilderException ex) {
                ex.printStackTrace();
            }
	        DataInputStream dataInputStream = new DataInputStream(inStream);
	        try {
                jseedr.importFrom(dataInputStream);
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
	        
	    }
	    
	    /**
	     * Builds a RespFileGrouping from the contents of the container.
	     */
	    private RespFileGrouping createRespFileGrouping()
	    {
	        // A new formatter and outputter are built on each call, so each printInfo call
	        // regenerates the grouping from the container's current contents.
	        RespFormatter rf = new RespFormatter();
	        RespOutputter ro = new RespOutputter(container,rf);
	        return ro.createRespFileGrouping();
	    }
	    
	    public void printInfo()
	    {
	        RespFileGrouping rfg = createRespFileGrouping();
	        IChannelInfo[] ici = rfg.getChannels();
	        IChannelInfo channelinfo = null;
	        for(int j = 0; j < ici.length; j++)
	        {
	            channelinfo = ici[j];
	            String net = channelinfo.getNetworkName();
	            String sta = channelinfo.getStationName();
	            String cha =  channelinfo.getChannelName();
	            String loc =  channelinfo.getLocationCode();
	            // Prints one line per channel in network.station.location.channel order, so net
	            // n1, sta s1, loc l1, cha c1 prints n1.s1.l1.c1.
	            System.out.println(net+"."+sta+"."+loc+"."+cha);
	        }
	        System.out.println("now we need to create the hardware, using info from ALL channels, so loop over channels");
	        // The second pass prints each channel's DIG, FIR, PNZ and SENS snips with their gains,
	        // flags, rate, dip, azimuth, site coordinates and earliest time. These values are
	        // interleaved with notes on how they are meant to be used.
	        for(int j = 0; j < ici.length; j++)
	        {
	            channelinfo = ici[j];
	            System.out.println(channelinfo.getDIG());
	            System.out.println("***********************************");
	            System.out.println(channelinfo.getFIR());
	            System.out.println("***********************************");
	            System.out.println("Dig Gain (for each channel, numbered 0 - N):" +channelinfo.getDIGGain());
	            System.out.println("***********************************");
	            System.out.println("DAS configuration for dig (for each channel numbered 0 -N)");
	            System.out.println("this we need to remember for each channel for when we are done creating hardware");
	            System.out.println(channelinfo.getChanFlags());
	            System.out.println(channelinfo.getChannelName());
	            System.out.println(channelinfo.getLocationCode());
	            System.out.println(channelinfo.getRateSamPerSec());
	            
	            System.out.println("use the DIG and FIR snips created/used above");
	            System.out.println("***********************************");
	            System.out.println("PNZ snips");
	            System.out.println(channelinfo.getPNZ());
	            System.out.println("***********************************");
	            System.out.println("SENS snips");
	            System.out.println(channelinfo.getSENS());
	            System.out.println("SENS Gain");
	            System.out.println("Overall gain (from stage 0) is "+channelinfo.getSENSGain());
	            System.out.println("***********************************");
	            System.out.println("use start time:" +channelinfo.getEarliestTime());
	            System.out.println("PNZ Gain (for each channel, numbered 0 - N):" +channelinfo.getPNZGain());
	            System.out.println("DIP : " +channelinfo.getDip());
	            System.out.println("Azimuth : " +channelinfo.getAzimuth());
	            System.out.println("use PNZ created above on a channel by channel basis.");
	            System.out.println("***********************************");
	            System.out.println("create a site");
	            String sta = channelinfo.getStationName();
	            System.out.println("Station :"+sta);
	            System.out.println("lat:"+channelinfo.getLat());
	            System.out.println("long:"+channelinfo.getLong());
	            System.out.println("elev:"+channelinfo.getElev());
	            System.out.println("use start time:" +channelinfo.getEarliestTime());
	        }
	        // Group-level station name, elevation, coordinates and start time follow the
	        // per-channel output.
	        System.out.println(rfg.getStationName());
	        System.out.println(rfg.getElev());
	        System.out.println(rfg.getLat());
	        System.out.println(rfg.getLong());
	        System.out.println(rfg.getStartTime());
	        IstiEpoch[] ar = rfg.getStartTimeListEpoch();
	        // Both start-time lists from the grouping are skipped when null. The per-channel epoch
	        // lists printed further down are read without that check.
	        if(ar != null)
	        {
	            for(int i = 0; i < ar.length; i++)
	            {
	                System.out.println(ar[i]);
	            }
	        }
	        String[] sar = rfg.getStartTimeList();
	        if(sar != null)
	        {
	            for(int i = 0; i < sar.length; i++)
	            {
	                System.out.println(sar[i]);
	            }
	        }
	        
	        // now print the time for each channel
	        for(int j = 0; j < ici.length; j++)
	        {
	            channelinfo = ici[j];
	            IstiEpoch[]  ret = channelinfo.getStartTimeListEpoch();
	            for(int i = 0; i < ret.length; i++)
	            {
	                System.out.println(ret[i]);
	            }
	        }
	    }

	    /**
	     * Expects the SEED file path as the first argument. With no arguments, args[0] throws
	     * ArrayIndexOutOfBoundsException before anything is imported.
	     */
	    public static void main(String[] args) {
	        ShapeSeedImporter shapeseedimporter = new ShapeSeedImporter();

	        shapeseedimporter.processSeed(args[0]);
	        shapeseedimporter.printInfo();
	    
	    }
}
