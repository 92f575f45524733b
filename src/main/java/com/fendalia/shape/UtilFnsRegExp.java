/*
 * Replaces the first match of a Jakarta Regexp pattern in a string; main tries two bracket
 * patterns on a sample string.
 */
package com.fendalia.shape;

import org.apache.regexp.RE;

public class UtilFnsRegExp{

	private UtilFnsRegExp(){
		
	}
	/**
	 * Compiles oldStr on each call and replaces only the leftmost match, where paren 0 is the
	 * whole match; if nothing matches, dataStr comes back unchanged.
	 */
	public static String replaceSubstring(String dataStr, String oldStr, String newStr){
		 RE r = new RE(oldStr);
		 boolean matched = r.match(dataStr);
		 if (!matched){
			 return dataStr;
		 }
		 int startWholeExpr = r.getParenStart(0);
		 r.getParenLength(0);
		 int endWholeExpr = r.getParenEnd(0);
		return dataStr.substring(0, startWholeExpr)+newStr+dataStr.substring(endWholeExpr);
	}
	
	public static void main(String[]args){
		String orig = new String(" this is a test A [Laplace Transform (Rad/sec)]");
		String targ = new String("\\[Laplace Transform (Rad/sec)\\]");
		System.out.println("orig  " + orig);
		// On the sample, the leftmost match of this pattern is ")]", so the output keeps
		// "(Rad/sec".
		targ = new String("\\[*.\\]");
		String tstr = replaceSubstring(orig, targ, "");
		System.out.println("\nusing "+targ+"\tfinal "+tstr);
		
		targ = new String("\\[.*\\]");
		tstr = replaceSubstring(orig, targ, "");
		System.out.println("\nusing "+targ+"\tfinal "+tstr);
		tstr = replaceSubstring(tstr, targ, "");
		System.out.println("\nusing "+targ+"\tfinal "+tstr);
	}
}
