package com.fendalia.shape;

/**
 * Contains the information that a RespLineItem needs in order
 * to be able to output/format the data.
 * This holds the pre and post amble information and the matching
 * regular expressions for a RESP line.
 */
public class Holder {
    /**
     * In each constructor the pre and post strings double as their regexes unless separate regex
     * arguments are given; a null argument leaves that field null.
     */
    Holder(int usage, String pre, String post, int fields, boolean indexed) {
        if (pre != null) {
            this.preamble = new String(pre);
            this.preRegex = new String(pre);
        }
        if (post != null) {
            this.postamble = new String(post);
            this.postRegex = new String(post);
        }
        this.numFields = fields;
        this.index = indexed;
        RespUsage = usage;
    }

    Holder(String pre) {
        if (pre != null) {
            this.preamble = new String(pre);
            this.preRegex = new String(pre);
        }
    }

    Holder(String pre, int usage) {
        if (pre != null) {
            this.preamble = new String(pre);
            this.preRegex = new String(pre);
        }
        RespUsage = usage;
    }

    Holder(String pre, String post, int fields, boolean indexed) {
        if (pre != null) {
            this.preamble = new String(pre);
            this.preRegex = new String(pre);
        }
        if (post != null) {
            this.postamble = new String(post);
            this.postRegex = new String(post);
        }
        this.numFields = fields;
        this.index = indexed;
    }


    Holder(String pre, String post, int fields) {
        if (pre != null) {
            this.preamble = new String(pre);
            this.preRegex = new String(pre);
        }
        if (post != null) {
            this.postamble = new String(post);
            this.postRegex = new String(post);
        }
        this.numFields = fields;
    }


    Holder(String pre, String post) {
        if (pre != null) {
            this.preamble = new String(pre);
            this.preRegex = new String(pre);
        }
        if (post != null) {
            this.postamble = new String(post);
            this.postRegex = new String(post);
        }
    }
    Holder(int usage, String pre, String post) {
        if (pre != null) {
            this.preamble = new String(pre);
            this.preRegex = new String(pre);
        }
        if (post != null) {
            this.postamble = new String(post);
            this.postRegex = new String(post);
        }
        RespUsage = usage;
    }

    /**
     * Here the post regex is separate from the written postamble, so the text that is matched can
     * differ from the text that is written.
     */
    Holder(int usage, String pre, String post, String postReg) {
        if (pre != null) {
            this.preamble = new String(pre);
            this.preRegex = new String(pre);
        }
        if (post != null) {
            this.postamble = new String(post);
        }
        if (postReg != null) {
            this.postRegex = new String(postReg);
        }
        RespUsage = usage;
    }


    /**
     * preamble is what gets inserted into the line that is written to the file,
     * while preRegex is there so the searching is reasonable.
     * @param usage
     * @param pre
     * @param preReg
     * @param post
     * @param postReg
     */
    Holder(int usage, String pre, String preReg, String post, String postReg) {
        if (pre != null) {
            this.preamble = new String(pre);
            // preReg is copied only when pre is non-null, and a null preReg with a non-null pre
            // throws.
            this.preRegex = new String(preReg);
        }
        if (post != null) {
            this.postamble = new String(post);
        }
        if (postReg != null) {
            this.postRegex = new String(postReg);
        }
        RespUsage = usage;
    }
	/**
	 * @param regex the preRegex to set
	 */
	void setPreRegex(String regex) {
		this.preRegex  = new String (regex);
	}

    String preamble = null;
    String postamble = null;
    String preRegex = null;
    String postRegex = null;
    /**
     * Defaults to a single field, not indexed, STANDARD usage, with -1 meaning blockette and field
     * numbers are not set.
     */
    int numFields = 1;
    int blknum = -1;
    int fldnum = -1;
    /**
	 * @return the blknum
	 */
	public int getBlkNum() {
		return blknum;
	}
	/**
	 * @param tmp the blknum to set
	 */
	public void setBlkNum(int tmp) {
		this.blknum = tmp;
	}
	/**
	 * @return the fldnum
	 */
	public int getFldNum() {
		return fldnum;
	}
	/**
	 * @param tmp the fldnum to set
	 */
	public void setFldNum(int tmp) {
		this.fldnum = tmp;
	}

    public void setBFnum(int b, int f) {
    	this.setBlkNum(b);
    	this.setFldNum(f);
    }
    /**
	 * @param s the fmtStr to set
	 */
	public void setFmtStr(String s) {
		fmtStr = s;

	}

	public void setPostRegex(String postRegex) {
		this.postRegex = postRegex;
	}

	boolean index = false;
    int RespUsage = RespFormatter.STANDARD;
    String fmtStr = null;
	/**
	 * @return the fmtStr
	 */
	public String getFmtStr() {
		return fmtStr;
	}
	public String getPre() {
		return preamble;
	}
	public String getPost() {
		return postamble;
	}
	/**
	 * @return the postRegex
	 */
	public String getPostRegex() {
		return postRegex;
	}

	/**
	 * @return the preRegex
	 */
	public String getPreRegex() {
		return preRegex;
	}

	public int getNumFields() {
		return numFields;
	}

	public boolean indexPresent() {
		return index;
	}
	/**
	 * True only for RespFormatter.STANDARD usage, which is the default.
	 */
	public boolean isStandardResp() {
		if (RespUsage == RespFormatter.STANDARD) {
			return true;
		}
		return false;
	}
	public int getUsage() {
		return RespUsage;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (indexPresent()) {
			sb.append("index.");
		}
		if (numFields > 1) {
			sb.append(" Fields " + numFields);
		}
 		if (isStandardResp()) {
			sb.append(" Standard RESP item. ");
		}
		sb.append(preamble + "  xxxxxxxxx  " + postamble);
		return sb.toString();
	}
	
	
}
