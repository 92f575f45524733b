/*
 * Runs the self-test mains of SCNL and UtilFnsRegExp with standard output and standard error
 * captured, and compares the whole text each one prints.
 */
package com.fendalia.shape;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The self-test mains of the package that print their results:  SCNL lists
 * its set sorted without the duplicate, UtilFnsRegExp its replacements.
 */
public class SelfTestMainsTest {

    @Test
    public void mainsPrintResults() throws Exception {
        final PrintStream origOut = System.out, origErr = System.err;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        System.setErr(new PrintStream(err, true));
        // Both streams are restored in finally, so a failing main does not leave later tests
        // printing into these buffers.
        try {
            SCNL.main(new String[0]);
            UtilFnsRegExp.main(new String[0]);
        } finally {
            System.setOut(origOut);
            System.setErr(origErr);
        }
        // SCNL prints to standard error and UtilFnsRegExp to standard output, so each buffer holds
        // the text of one main only.
        assertEquals("n1,s1,c1,l1\nn2,s1,c1,l1\nn2,s2,c1,l1\nn2,s2,c2,l1\nn2,s3,c1,l3\n",
                     err.toString().replace("\r", ""));
        assertEquals("orig   this is a test A [Laplace Transform (Rad/sec)]\n" +
                     "\nusing \\[*.\\]\tfinal  this is a test A [Laplace Transform (Rad/sec\n" +
                     "\nusing \\[.*\\]\tfinal  this is a test A \n" +
                     "\nusing \\[.*\\]\tfinal  this is a test A \n",
                     out.toString().replace("\r", ""));
    }
}
