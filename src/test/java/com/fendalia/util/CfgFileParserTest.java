package com.fendalia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.ruleset.RuleSetParser;
import com.fendalia.trinetwatch.ruleset.RuleSetTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;

import java.io.StringReader;
import java.util.Hashtable;

import org.junit.Test;

/**
 * Tests of CfgFileParser through RuleSetParser, its subclass:  the
 * tokenizer's words, quoted strings and comments, and the error messages
 * with their line numbers.
 */
public class CfgFileParserTest
{
  /** Header of a rule-set file. */
  private static final String USAGES =
      "[Usages]  # usage levels\n" +
      "Full { name = \"Full Use\" value = 2 color = green }\n";

  /**
   * Parses the given rule-set text.
   * @return null if successful, else the error message.
   */
  private static String parse(String text,Hashtable<String,String> helpTable)
  {
    // parseStream returns false on a syntax error, and only then is getErrorMessage() meaningful.
    final RuleSetParser parser = new RuleSetParser(new StringReader(text));
    return parser.parseStream(new UsageLevelTable(),new StatusLevelTable(),
                   new RuleSetTable(),helpTable) ? null : parser.getErrorMessage();
  }

  /**
   * Quoted strings (with spaces) are words, '#' starts a comment and
   * "Latency.High" stays one word.
   */
  @Test
  public void parsesWordsQuotesAndComments()
  {
    final Hashtable<String,String> helpTable = new Hashtable<String,String>();
    // The '#' inside the quoted helpString is text, and the '#' after the Good entry starts a
    // comment.
    assertEquals(null,parse(USAGES +
        "[Statuses]\nGood { name = Good value = 1 color = green } # ok\n" +
        "[Criterias]\nLatency { helpString = \"Delay # in seconds\"\n" +
        "  High { Good >= 0 }\n}\n[Default]\nFull { Latency.High }\n",helpTable));
    // helpString values go into helpTable, keyed by the criteria name.
    assertEquals("Delay # in seconds",helpTable.get("Latency"));
  }

  /**
   * Syntax errors give the CfgFileParser messages with the line number.
   */
  @Test
  public void errorMessagesGiveLineNumbers()
  {
    assertEquals("Illegal character (\"2\") on line 3 ('=' expected)",
                 parse("[Usages]\nFull { name = Full\n  value 2 }\n",
                       new Hashtable<String,String>()));
    assertEquals("Open bracket ('{') not found on line 2",
                 parse("[Usages]\nFull name = Full }\n",new Hashtable<String,String>()));
    assertEquals("Illegal numeric value (\"x2\") on line 3",
                 parse("[Usages]\n\nFull { value = x2 }\n",new Hashtable<String,String>()));
    assertEquals("Duplicate \"name\" field on line 2",
                 parse("[Usages]\nFull { name = A name = B }\n",new Hashtable<String,String>()));
    assertEquals("Close bracket ('}') not found on line 3",
                 parse("[Usages]\nFull { name = A\n = }\n",new Hashtable<String,String>()));
    // Only the message prefix is checked here, not the line number reported at end of file.
    final String msg = parse(USAGES + "None { name = None\n",new Hashtable<String,String>());
    assertTrue(msg,msg.startsWith("Unexpected end of file on line "));
  }
}
