/*
 * Records where a RESP line item sits: a blockette number, a first and a last field number, and an
 * indexed flag that the boolean constructor stores as 1 or 0. getLineHeader renders these as a
 * label, and a range whose first and last differ counts as multiplexed.
 */
package com.fendalia.shape;

import java.text.DecimalFormat;

/**
 * Holds the location specifications (Blockette and Field) for a line item
 * in the RESP file.
 */
public class Range {
	final int firstPos;
	final int lastPos;
	final int indexed;
	final int blkNum;

	/**
	 * A single-field range that is not indexed.
	 */
	Range(int blocketteNum, int pos) {
		this(blocketteNum, pos, pos, 0);
	}
	Range(int blocketteNum, int first, int last, boolean isIndexed) {
		this(blocketteNum, first, last, isIndexed?1:0);
	}

	/**
	 * The int form stores tIndexed as given, with no check that it is 0 or 1.
	 */
	Range(int blocketteNum, int first, int last, int tIndexed) {
		this.firstPos = first;
		this.lastPos = last;
		this.indexed = tIndexed;
		this.blkNum = blocketteNum;
	}
	/**
	 * Pads the blockette to three digits and the fields to two, for example (58, 3) gives
	 * "B058F03" and (53, 5, 6, …) gives "B053F05-06"; larger numbers keep all their digits.
	 */
	String getLineHeader() {
		DecimalFormat blkFormatter = new DecimalFormat("000");
		DecimalFormat fldFormatter = new DecimalFormat("00");
		String blk = blkFormatter.format(blkNum);
		String ffld = fldFormatter.format(getFirst());
		String lfld = fldFormatter.format(getLast());
		String ret;
		if (this.getFirst() == this.getLast()) {
			ret = "B" + blk + "F" + ffld;
		} else {
			ret = "B" + blk + "F" + ffld + "-" + lfld;
		}
		return ret;
	}
	int getBlocketteType() {
		return blkNum;
	}

	int getFirst() {
		return firstPos;
	}
	int getLast() {
		return lastPos;
	}

	int getIndexed() {
		return indexed;
	}
	boolean isMultiplexed() {
		if (this.firstPos != this.lastPos) {
			return true;
		}
		return false;
	}



}
