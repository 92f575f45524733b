/*
 * Turns a Header Assembly Template file into a dataless SEED volume. processHATFile parses the
 * file into snippets, and build(Vector) passes each one through curSnippet to the
 * RespSeedObjectBuilder, stores it, then resolves lookups. exportDataless writes that builder's
 * container through a SeedExportDirector, using the template made in the constructor, so the HAT
 * must be processed first. processArgs parses the HAT name, output name and verbosity into
 * paramProps, and verbosity lives in a static field shared by all instances. main and
 * InvToSeedUsage both run this sequence; InvToSeedUsage also writes next to the working directory,
 * then zips and deletes it.
 */
package com.fendalia.shape.javaseed;

import com.fendalia.shape.CRespFormatter;
import com.fendalia.shape.HATParser;
import com.fendalia.shape.RespFormatter;
import com.fendalia.shape.RespOutputter;
import com.fendalia.shape.Snippet;
import com.fendalia.util.CfgPropItem;
import com.fendalia.util.CfgProperties;
import com.fendalia.util.ZipFileUtils;

import edu.iris.Fissures.seed.builder.RespSeedObjectBuilder;
import edu.iris.Fissures.seed.builder.SeedExportBuilder;
import edu.iris.Fissures.seed.container.Blockette;
import edu.iris.Fissures.seed.container.SeedObjectContainer;
import edu.iris.Fissures.seed.director.ExportTemplate;
import edu.iris.Fissures.seed.director.ImportDirector;
import edu.iris.Fissures.seed.director.SeedExportDirector;
import edu.iris.Fissures.seed.exception.BuilderException;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class RespImportDirector
    extends ImportDirector {

  /**
   * When true, build and buildDictionaryBlockettes print each built blockette.
   */
  boolean debug = false;
  /**
   * Created in the constructor and replaced by getNewTemplate; exportDataless hands it to the
   * export director and gives up if it is null.
   */
  private ExportTemplate exportTemplate = null;
  /**
   * exportDataless reads this builder's container, so it must stay the builder assigned in the
   * constructor for the export to see the stored blockettes.
   */
  private RespSeedObjectBuilder rsob = null;
  private Vector templateFilterVec = new Vector(8, 8);
  /**
   * The HAT parser is given this value; setCurrentWorkingDir keeps it either blank or ending in
   * '/'.
   */
  String currentWorkingDir = "";
  /**
   * Static, so a level set through processArgs or setVerbosityStatic on any instance is what
   * checkVerbosity and getVerbosity see everywhere.
   */
  static int verbosityStatic = 0;

  // declare input fields and get default values
  protected final CfgProperties paramProps = new CfgProperties();

  /**
   * The empty default lets main and InvToSeedUsage detect that no HAT file was given and show
   * help.
   */
  protected final CfgPropItem HATNameProp = paramProps.add("hatFileName", "",
      "h", "Header Assembly Template (HAT) file");
  protected final CfgPropItem datalessNameProp = paramProps.add("dataless",
      "dataless.seed", "d",
      "name of output dataless seed volume (default: dataless.seed)");
  protected final CfgPropItem verboseProp =
      paramProps.add("verbose", new Integer(0), "v", "verbosity level");

  protected static final String VER1_STR = "version";
  protected static final String VER2_STR = "ver";

  /**
   * The builder must be assigned before any build call, and the template is made here so
   * exportDataless has one without an extra call.
   */
  public RespImportDirector() {
    rsob = new RespSeedObjectBuilder();
    this.assignBuilder(rsob);
    getNewTemplate();
  }

  public int getRecLen() throws Exception {
    throw new UnsupportedOperationException(
        "Method getRecLen() not yet implemented.");
  }

  /**
   * storeFlag is not consulted: the current snippet is built and stored, and retbool is never
   * changed, so the result is false in every case.
   */
  public boolean read(boolean storeFlag) throws Exception {
    boolean retbool = false;
    int ret = this.build();
    builder.store();
    if (ret != 0) {
      builder.store();
    }
    return retbool;
  }

  /**
   *  calls read(true)
   * @return boolean always false
   * @throws Exception
   */
  public boolean read() throws Exception {
    return read(true);
  }

  public ExportTemplate getNewTemplate() {
    exportTemplate = new ExportTemplate();
      return exportTemplate;
  }

  /**
   * Same as build() except that it passes true as the builder's flag and returns the blockette's
   * byte count instead of 0; a null blockette becomes a BuilderException.
   */
  public int buildDictionaryBlockettes() throws Exception {
    if (builder == null) {
      throw new BuilderException("Director has not been assigned a builder");
    }
    Blockette blk = ( (RespSeedObjectBuilder) builder).build(null, curSnippet,
        true);
    if (blk == null) {
      throw new BuilderException("number of bytes is less than zero");
    }
    if (debug) {
      System.out.println( ( (RespSeedObjectBuilder) builder).toString(blk, 0));
    }
    return blk.getNumBytes();
  }

  /**
   * Builds curSnippet, which callers must set first, as build(Vector) does; the blockette is not
   * stored here, so the caller must call builder.store(). Returns 0 on success.
   */
  public int build() throws Exception {
    if (builder == null) {
      throw new BuilderException("Director has not been assigned a builder");
    }
    Blockette blk = ( (RespSeedObjectBuilder) builder).build(null, curSnippet,
        false);
    if (blk == null) {
      throw new BuilderException("number of bytes is less than zero");
    }
    RespOutputter ro = new RespOutputter(null); //No container used here
    if (debug) {
      System.err.print(ro.printBlockette(RespFormatter.STANDARD, blk, true));
      System.err.print(ro.printBlockette(RespFormatter.MINIMUM, blk, true));
      System.err.print(ro.printBlockette(RespFormatter.MAXIMUM, blk, true));
    }
    if (debug) {
      System.out.println( ( (RespSeedObjectBuilder) builder).toString(blk, 0));
    }
    return 0;
  }

  /**
   * read and call <code>build</code> for each snippet in the hat file
   *
   * @param fileName String
   */
  public int processHATFile(String fileName) throws Exception {
    HATParser hp = new HATParser();
    int ret = 0;
    Vector snippets = null;
    hp.setWorkingDir(this.currentWorkingDir);
    snippets = hp.parse(fileName);
    // If the parser returns null, build(Vector) returns 0 and nothing is built or looked up.
    ret = build(snippets);
    return ret;
  }

  /**
   * State shared between build(Vector), which sets it for each snippet, and build() and
   * buildDictionaryBlockettes, which read it.
   */
  Snippet curSnippet = null;

  /**
   * Builds and stores each snippet in list order, then calls processLookups once, after all are
   * stored. An empty list still reaches processLookups, a null list returns 0 at once, and the
   * result is the last build() value, which is 0.
   */
  public int build(Vector snips) throws Exception {
    if(snips == null){
        return 0;
    }
    Iterator it = snips.iterator();
    int ret = 0;
    while (it.hasNext()) {
      curSnippet = (Snippet) it.next();
      ret = build();
      builder.store();
    }
    if (builder instanceof RespSeedObjectBuilder) {
      ((RespSeedObjectBuilder) builder).processLookups();
    }
    return ret;
  }

  /**
   * Because the file is opened inside the try, a bad path is printed like any other export failure
   * and gives false. A close failure also gives false, and the stream is closed whether or not the
   * export worked.
   */
  public boolean exportDataless(String filename) throws FileNotFoundException {
    boolean retbool = true;
    DataOutputStream exportStream = null;
    try {
      SeedObjectContainer objectContainer
        = (SeedObjectContainer)rsob.getContainer();

      SeedExportDirector exportDirector = new SeedExportDirector();
      exportDirector.assignContainer(objectContainer);
      SeedExportBuilder exportBuilder = new SeedExportBuilder("dataless");
      exportBuilder.setPaddingEnabled(false);
      exportStream = new DataOutputStream(new FileOutputStream(filename));

      if (exportBuilder == null) {
        throw new BuilderException("export builder not assigned");
      }
      exportBuilder.getType();
      if (exportStream == null) {
        throw new BuilderException("export stream not assigned");
      }
      exportBuilder.open(exportStream);
      exportDirector.assignBuilder(exportBuilder);
      if (exportTemplate == null) {
        throw new BuilderException("export template not assigned");
      }
      exportDirector.assignTemplate(exportTemplate);
      exportDirector.fillTemplate(null);
      exportDirector.construct();
      RespFormatter rf = new CRespFormatter();
      rf = new RespFormatter();
      RespOutputter ro = new RespOutputter(objectContainer, rf);

      // Thresholds stack: verbosity 21 or more prints the full response and also takes the level-2
      // branch, while 2 to 20 only prints the dictionary blockettes and writes RESP files.
      if(checkVerbosity(21)){
        System.out.println(ro.printMaximumResp());
      }
      if(checkVerbosity(2)){
        // Resolved against the process's current directory, not currentWorkingDir; the mkdir
        // result is ignored, so an existing newdir is reused.
        File newdir = new File("newdir");
        newdir.mkdir();
        System.out.println(ro.printDictionaryBlockettes());
        ro.createRespFiles("newdir");
      }
    }
    catch (Exception ex) {
      System.err.println("problem exporting to dataless");
      ex.printStackTrace();
      retbool = false;
    }
    if (exportStream != null) {
      try {
        exportStream.close();
      }
      catch (Exception ex) {
        System.err.println("problem closing the dataless");
        ex.printStackTrace();
        retbool = false;
      }
    }
    return retbool;
  }

  /**
   * Fills paramProps from args and returns the switchless parameters, or null on a parse error.
   * Help and version requests print and exit the JVM, and so do args that are empty, null or only
   * blank.
   */
  private Vector processArgs(String[] args){
    RespFormatter rf = RespFormatter.getInstance();
    boolean cmdLnProcFlag = // process parameters
        paramProps.processCmdLnParams(args, true, VER1_STR, VER2_STR);

    // if no switchless parameters then add "help"
    int argsLen = (args != null) ? args.length : 0;
    // Trailing null or blank entries are dropped, so {"", " "} counts as no arguments and leads to
    // the help screen.
    while (argsLen > 0 && (args[argsLen - 1] == null ||
                           args[argsLen - 1].trim().length() <= 0)) {
      --argsLen;
    }
    String str;
    Vector paramsVec;
    if (argsLen > 0) {
      paramsVec = paramProps.getExtraCmdLnParamsVec();
      Object obj;
      // Only the first switchless parameter is tested for help or version.
      if (paramsVec != null && !paramsVec.isEmpty() &&
          (obj = paramsVec.firstElement()) instanceof String) {
        str = (String) obj;
      }
      else { // no extra switchless params
        str = "";
      }
    }
    else { // no params passed at all
      str = "help";
      paramsVec = null;
    }
    // check for command-line parameters "help" and "version"
    if(str != null && str.length() > 0) {
      str = CfgProperties.removeSwitchChars(str);
      if(str.equalsIgnoreCase("help") || str.equalsIgnoreCase("h") ||
         str.equals("?")) {
        System.out.println(rf.getRevision());
        System.out.println(rf.getProgramName() + " options:");
        System.out.println(paramProps.getHelpScreenData());
        System.exit( -1);         // display help/help parms and exit
      } else if(str.equalsIgnoreCase(VER1_STR) ||
                str.equalsIgnoreCase(VER2_STR)) {
        System.out.println(rf.getRevision());       // display version
        System.exit( -1);
      }
    }
    // The help and version checks come first, so such a request exits even when other parameters
    // failed to parse.
    if(!cmdLnProcFlag) {
      // display error message for command-line params
      System.err.println(rf.getProgramName() + ":  " +
                         paramProps.getErrorMessage());
      return null;
    }
    // set up verbosity level
    verbosityStatic = verboseProp.intValue();
    // verbosityStatic is set only after a successful parse; on an error the earlier level remains.
    return paramsVec;
  }
  /**
   * @return String naming the HAT file to process
   */
  protected String getHATFile(){
    return HATNameProp.stringValue();
  }
  /**
   * @return String naming the output file to use for the dataless seed volume
   */
  protected String getDatalessFile(){
    return datalessNameProp.stringValue();
  }
  /**
   * @return verbosity level
   */
  public static int getVerbosity(){
    return verbosityStatic;
  }
  /**
   * True at or above the threshold, e.g. verbosity 2 passes checkVerbosity(2) but fails
   * checkVerbosity(21).
   */
  public static boolean checkVerbosity(int level){
    if(verbosityStatic >= level){
      return true;
    }
    return false;
  }

  /**
   * This gives a "Usage" interface to the original main() function. A String
   * snippet input is required.
   *
   * @return String - A String is produced which is Full Pathname of the dataless.seed
   * file just produced. null is returned if some error occured in the code.
   */
  public String InvToSeedUsage(String workingDir,	String hatFileName,
		  String datalessName, String verbosity) {
    String retFileName = null;
    File outputDir = null;
    if (workingDir != null) {
      this.setCurrentWorkingDir(workingDir);
    }
    RespFormatter rf = RespFormatter.getInstance();

    // Rebuilds a command line so the fields are set through the same CfgProperties path that main
    // uses; a parse error is printed but the method still continues.
    String[] args = {"-h",hatFileName,"-d",datalessName,"-v",verbosity};

    processArgs(args);
    String hatFile = getHATFile();
    // An empty HAT name prints help and returns null instead of exiting the JVM as main does.
    if (hatFile.length() == 0) {
      System.out.println(rf.getRevision());
      System.out.println(rf.getProgramName() + " options:");
      System.out.println(paramProps.getHelpScreenData());
      return null;
    }
    String datalessFile = getDatalessFile();
    int verbos = getVerbosity();
    try {
      // Fills rsob's container, which the export below reads.
      this.processHATFile(hatFile);
    }
    catch (Exception ex) {
      System.err.println("problem parsing " + hatFile + " and/or snippets");
      if (verbos > 0) {
        ex.printStackTrace();
      }
      return null;
    }

    try {
        String tmpwd = this.getCurrentWorkingDir();

        // With a blank working directory this is new File(""), which does not exist and cannot be
        // created, so useWD stays false and the plain output name is used.
        outputDir = new File(tmpwd);
        boolean useWD = false;
        boolean exported;
        if (!outputDir.exists()) {
            useWD = outputDir.mkdirs();
        } else { // fix me should check all the sub directories also
            if (outputDir.isDirectory() && outputDir.canWrite() ) {
                useWD = true;
             }
          }

        if(useWD){
            tmpwd = tmpwd.trim();
            String fullName= null;
            if(tmpwd.length() > 0){
                // write next to the working directory, which is zipped and deleted below
                File outpDir = new File(tmpwd);
                // The output goes in the working directory's parent: working dir /tmp/job1/ with
                // dataless.seed gives /tmp/dataless.seed; the slash check covers a parent of "/".
                String parentDir = outpDir.getAbsoluteFile().getParent();
                if(parentDir.trim().endsWith("/")){
                    fullName = new String(parentDir+datalessFile);
                }else{
                    fullName = new String(parentDir+"/"+datalessFile);
                }
                exported = this.exportDataless(fullName);
                // The full path replaces the name so that the existence check below looks at the
                // file actually written.
                datalessFile = fullName;
            }else{
                exported = this.exportDataless(datalessFile);
            }
        }else{
            exported = this.exportDataless(datalessFile);
        }
        // A path is returned only if the export succeeded and the output file exists.
        File output = new File(datalessFile);
        if(exported && output.exists() && output.isFile()){
            retFileName = output.getAbsolutePath();
        }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }

    // A non-blank working directory is zipped into shapeSavedInputFiles.zip and deleted whether or
    // not the export worked. A HAT parse failure returns before this point.
    if (outputDir != null && this.getCurrentWorkingDir().trim().length() > 0) { // remove even if error
        try {
          ZipFileUtils.zipAndDeleteDir(outputDir.
              getAbsolutePath(), "shapeSavedInputFiles.zip");
        }
        catch (FileNotFoundException ex1) {
          ex1.printStackTrace();
        }
        catch (IOException ex1) {
          ex1.printStackTrace();
        }

    }
    return retFileName;
  } // end of InvToSeedUsage

public void saveOutputDir() {

}


  /**
   * Runs from the command line with switch options only: any switchless parameter shows help and
   * exits. currentWorkingDir stays blank here, so the parser gets an empty working directory and
   * nothing is zipped.
   */
  public static void main(String[] args) {

	  RespFormatter rf = RespFormatter.getInstance();
	  RespImportDirector rid = new RespImportDirector();

	  Vector switchlessArgs = rid.processArgs(args);
	  if(switchlessArgs != null && switchlessArgs.size() != 0){
		  System.out.println(rf.getRevision());
		  System.out.println(rf.getProgramName() + " options:");
		  System.out.println(rid.paramProps.getHelpScreenData());
		  System.exit(-1);
	  }
	  // check others
	  String hatFile = rid.getHATFile();
	  if(hatFile.length() == 0){
		  System.out.println(rf.getRevision());
		  System.out.println(rf.getProgramName() + " options:");
		  System.out.println(rid.paramProps.getHelpScreenData());
		  System.exit(-1);
	  }
	  String datalessFile = rid.getDatalessFile();
	  int verbosity = getVerbosity();
	  try {
		  rid.processHATFile(hatFile);
	  }catch (Exception ex) {
		  System.err.println("problem parsing "+hatFile+ " and/or snippets");
	      if(verbosity > 0){
	    	  ex.printStackTrace();
	      }
	      return;
	  }
	  try {
		  rid.exportDataless(datalessFile);
	  }
	  catch (Exception ex) {
	      ex.printStackTrace();
	  }
  }

  /**
   * Trims and appends '/', e.g. " out " becomes "out/"; a blank value is stored untrimmed, and
   * callers treat it as no working directory through their own trim checks. Null throws
   * NullPointerException, so InvToSeedUsage calls this only when workingDir is not null.
   */
  public void setCurrentWorkingDir(String workDir) {
    if(workDir.trim().length() == 0){
      currentWorkingDir = workDir;
    }else if(workDir.trim().endsWith("/")){
      currentWorkingDir = new String(workDir.trim());
    }else{
      currentWorkingDir = new String(workDir.trim()+"/");
    }
  }


  /**
   * Instance method that writes the shared static level, so every instance sees the change.
   */
  public void setVerbosityStatic(int verbosityStatic) {
    RespImportDirector.verbosityStatic = verbosityStatic;
  }
  public String getCurrentWorkingDir() {
    return currentWorkingDir;
  }

}
