/*
 * Loads a rule set INI file through RuleSetParser and prints one rule set's criteria. parse(File)
 * opens a FileReader and hands it to parse(Reader), which builds a parser with criteria regular
 * expressions on, stores it, and fills the level, rule set and help tables held in the fields.
 * main parses the given or default file and prints eight parameters of the rule set named
 * DefaultRuleSet.
 */
package com.fendalia.trinetwatch.test;

import com.fendalia.trinetwatch.ruleset.RuleSet;
import com.fendalia.trinetwatch.ruleset.RuleSetParser;
import com.fendalia.trinetwatch.ruleset.RuleSetTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.util.LogFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Test class for RuleSetParser
 */
public class RuleSetParserTest {
	private final LogFile logFileObj;
	private final UsageLevelTable usageLevelTable;
	private final StatusLevelTable statusLevelTable;
	private final RuleSetTable ruleSetTable;
	private final Hashtable helpStrTable;
	private String errorMessage;
	private RuleSetParser ruleSetParser = null;

	/**
	 * Class constructor.
	 * @param logFileObj LogFile object.
	 */
	public RuleSetParserTest(LogFile logFileObj) {
		this.logFileObj = logFileObj;
		usageLevelTable = new UsageLevelTable();
		statusLevelTable = new StatusLevelTable();
		ruleSetTable = new RuleSetTable();
		helpStrTable = new Hashtable();
	}

	public String getErrorMessage() {
		// Once a parser is stored its message takes precedence; errorMessage is returned only
		// while ruleSetParser is null.
		if (ruleSetParser != null)
			return ruleSetParser.getErrorMessage();
		return errorMessage;
	}
	

	/**
	 * @return the ruleSetParser
	 */
	public RuleSetParser getRuleSetParser() {
		return ruleSetParser;
	}

	/**
	 * Read and parse the INI file.
	 * @param ruleSetFile the rule set INI file
	 * @return true if successful, false otherwise
	 */
	public boolean parse(File ruleSetFile) {
		FileReader reader = null;
		try {
			reader = new FileReader(ruleSetFile);
		} catch (FileNotFoundException e) {
			// No parser is created on this path, so getErrorMessage can only report this message
			// if no parser is stored yet.
			errorMessage = e.getMessage();
			return false;
		}
		return parse(reader);
	}

	public boolean parse(Reader reader) {
		RuleSetParser parser = new RuleSetParser(reader);
		parser.setUseCriteriaRegExFlag(true);
		// Stored before parsing so that getErrorMessage reads this parser's message if parseStream
		// returns false.
		setRuleSetParser(parser);
		return parser.parseStream(usageLevelTable, statusLevelTable, ruleSetTable, helpStrTable, logFileObj);
	}

	public void setRuleSetParser(RuleSetParser ruleSetParser) {
		// Clears any earlier file-open message so it cannot outlive the new parser.
		errorMessage = null;
		this.ruleSetParser = ruleSetParser;
	}

	public static void main(String[] args) {
		File ruleSetFile = new File("test/com/fendalia/trinetwatch/test/ruleset.ini");
		// The first argument, when given, replaces the default path.
		if (args.length > 0)
			ruleSetFile = new File(args[0]);
		if (!ruleSetFile.exists()) {
			if (args.length > 0)
				System.err.println("could not find ruleset file: " + ruleSetFile);
			else
				System.out.println("Usage: " + RuleSetParserTest.class.getName() + " rulesetFile");
			return;
		}
		// The global log object is created and registered before parsing and is handed to
		// parseStream through the constructor.
		final LogFile logObj = LogFile.getGlobalLogObj(true);
		LogFile.initGlobalLogObj(logObj);
		final RuleSetParserTest test = new RuleSetParserTest(logObj);
		if (!test.parse(ruleSetFile)) {
			System.err.println(test.getErrorMessage());
			return;
		}
		final String ruleSetName = "DefaultRuleSet";
		// Only this rule set is printed; when the file defines none by this name, nothing further
		// is shown.
		final RuleSet ruleSet = test.ruleSetTable.get(ruleSetName);
		if (ruleSet != null) {
			final String[] parms = {
					"Seconds Since Last Packet of Chan HN2.2E.uFull",
					"Seconds Since Last Packet of Chan HN2.1S.uFull",
					"Seconds Since Last Packet of Chan HNE.1N.uFull",
					"Seconds Since Last Packet of Chan HNE.GN.uFull",
					"Seconds of Latency for Chan HN2.2E.uFull",
					"Seconds of Latency for Chan HN2.1S.uFull",
					"Seconds of Latency for Chan HNE.1N.uFull",
					"Seconds of Latency for Chan HNE.GN.uFull"
			};
			for (String parm: parms)
				System.out.println(parm + ":\n" + ruleSet.get(parm));
		}
	}

}
