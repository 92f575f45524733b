/*
 * Holds a channel's network, station, channel and location codes as mutable strings, compares two
 * instances code by code and renders them as one comma-separated line. The main method adds a few
 * instances to a sorted set and prints them in the set's order.
 */
package com.fendalia.shape;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Holds the station, channel, network and location codes of a channel.
 *
 */
public class SCNL
{
	/**
	 * The no-argument constructor sets all four codes to empty strings. The four-argument
	 * constructor stores whatever it is given, including null.
	 */
	String net, sta, chan, loc;
	/**
	 * Creates an SCNL with empty codes.
	 */
	public SCNL()
	{
		net = new String("");
		sta = new String("");
		chan = new String("");
		loc = new String("");
	}
	
	/**
	 * Arguments come in net, sta, chan, loc order, the same order toString prints them.
	 */
	public SCNL(String net, String sta, String chan, String loc)
	{
		this.net = net;
		this.sta = sta;
		this.loc = loc;
		this.chan = chan;
	}

	public boolean equals(SCNL comp)
	{
		// All four codes must match exactly and case-sensitively. A null comp, or a null code on
		// this instance, throws NullPointerException.
		if(this.net.equals(comp.getNet()) && 
		   this.sta.equals(comp.getSta()) &&
		   this.chan.equals(comp.getChan()) &&
		   this.loc.equals(comp.getLoc()))
		{
			return true;
		}
		return false;
	}
	
	public String toString()
	{
		// For net n2, sta s2, chan c1 and loc l1 the result is n2,s2,c1,l1.
		String s = new String(this.net + "," + this.sta + "," + this.chan 
				+ "," + this.loc);
		return s;
	}
	
	public String getChan()
	{
		return chan;
	}

	public String getLoc()
	{
		return loc;
	}

	public String getNet()
	{
		return net;
	}

	public String getSta()
	{
		return sta;
	}

	public void setSta(String sta)
	{
		this.sta = sta;
	}
	
	public void setNet(String net)
	{
		this.net = net;
	}
	public void setLoc(String loc)
	{
		this.loc = loc;
	}
	
	public void setChan(String chan)
	{
		this.chan = chan;
	}
		
	/*
	 * This method is used for testing purpose only.
	 * 
	 *
	 * param args An array of command line arguments.
	 */
	public static void main(String[] args)
	{
		// The comparator passed here, not equals, decides the printed order and whether the second
		// n2,s3,c1,l3 entry added below is kept.
		TreeSet scnlSet = new TreeSet(new scnlCompartor());
		String n,s,l,c;
		n = "n1";
		s = "s1";
		c = "c1";
		l = "l1";
		SCNL scnl = new SCNL(n,s,c,l);
		scnlSet.add(scnl);
		n = "n2";
		scnl = new SCNL(n, s, c, l);
		scnlSet.add(scnl);
		s = "s2";
		scnl =  new SCNL(n, s, c, l);
		scnlSet.add(scnl);
		s = "s3";
		l = "l3";
		scnl =  new SCNL(n, s, c, l);
		scnlSet.add(scnl);
		scnl =  new SCNL(n, s, c, l);
		scnlSet.add(scnl);
		n = "n2";
		s = "s2";
		c = "c1";
		l = "l1";
		scnl =  new SCNL(n, s, c, l);
		scnlSet.add(scnl);
		c = "c2";
		scnl =  new SCNL(n, s, c, l);
		scnlSet.add(scnl);
		Iterator it = scnlSet.iterator();
		while(it.hasNext())
		{
			SCNL sc = (SCNL)it.next();
			s = sc.toString();
			System.err.println(s);
		}
	}

}
