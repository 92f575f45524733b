package com.fendalia.shape;

import com.fendalia.util.IstiEpoch;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Vector;

public class SnipFile
{
  String filename = null;
  int start = -1;
  int end = -1;
  boolean include50 = true;
  boolean include52 = true;
  IstiEpoch desiredStartTime=null;
  IstiEpoch desiredEndTime=null;
  private int minBlockette=1;
  private int maxBlockette=2000;
  private String workingDir="";

  public SnipFile(String file, String workDir)
  {
    // The default window spans year 1900 to 3000, so time filtering passes almost everything
    // unless it is narrowed.
    desiredStartTime= new IstiEpoch("1900");
    desiredEndTime = new IstiEpoch("3000");

    filename = file;
    setWorkingDir(workDir);
  }

  /**
   * Read only by the DHI parsers; the other parsers ignore it.
   */
  boolean onlyParentLevel=false;
  /**
  * use onlyParentLevel boolean if you want the DHI parsers to add every
  * snippet directly to the parent (so all snippets will be direct children of parent)
  */
  public SnipFile(String file, boolean keepParent, String workDir)
  {
    desiredStartTime= new IstiEpoch("1900");
    desiredEndTime = new IstiEpoch("3000");

    filename = file;
    onlyParentLevel = keepParent;
    setWorkingDir(workDir);
  }

  public SnipFile(String file, int startNum, String workDir)
  {
    this(file,workDir);
    start = startNum;
  }

  public SnipFile(String file, int startNum, int endNum, String workingDir)
  {
    this(file, startNum, workingDir);
    end = endNum;
  }

  public static void main(String[] args)
  {
    try
    {
      String rfile=null;

      if(args.length > 0)
        rfile = args[0];
      else
        rfile = new String("RESP.II.KIV.00.BHE");

      // Defaults to a sample RESP file in the current directory when no argument is given.
      SnipFile sf = new SnipFile(rfile, false, ".");
      Snippet s = sf.parseSnippetsDHIUsage();
      System.out.println("snippets are:\n" + s.toString());
    }
    catch(SnippetLinkException ex)
    {
      ex.printStackTrace();
    }
    catch(FileNotFoundException ex)
    {
      ex.printStackTrace();
    }
  }

  public int getEnd()
  {
    return end;
  }

  public String getFilename()
  {
    return filename;
  }

  public int getStart()
  {
    return start;
  }

  public void setStart(int start)
  {
    this.start = start;
  }

  public void setFilename(String filename)
  {
    this.filename = filename;
  }

  public void setEnd(int end)
  {
    this.end = end;
  }

  public Snippet parseSnippets()
     throws FileNotFoundException, SnippetLinkException
  {
    BufferedReader br = null;

    try
    {
      // Opening errors are printed and null is returned rather than thrown, so callers must check
      // for null.
      br = new BufferedReader(new FileReader(workingDir + filename));
    }
    catch(FileNotFoundException ex)
    {
      System.err.println("problem opening file " + filename + ". does this file exist, or are the permissions wrong?");
      ex.printStackTrace();
      return null;
    }
    return parseSnippets(br);
  }

  public Snippet parseSnippets(String inputString)
     throws FileNotFoundException, SnippetLinkException
  {
    BufferedReader br = null;

    br = new BufferedReader(new StringReader(inputString));
    return parseSnippets(br);
  }


  /**
   * Builds a chain in which each kept snippet becomes a child of the one before; the first kept
   * snippet is returned as the root. Read errors silently end parsing early.
   */
  public Snippet parseSnippets(BufferedReader br)
     throws FileNotFoundException, SnippetLinkException
  {
    IstiEpoch snipStartTime=null;
    IstiEpoch snipEndTime=null;
    Snippet parent = null;
    Snippet curSnip = null;
    Snippet prevSnip = null;
    int curStage = -1;
    RespLineItem rli = null;
    int curB =-1;
    int prevB =-1;
    int curF = -1;
    int prevF = -1;
    Vector xmlV = null;

    String input = new String();

    try
    {
      while(input != null)
      {
        input = br.readLine();

        // Null ends the loop through the while test; empty, comment and blank lines are skipped
        // before parsing.
        if(input == null || input.length() <= 0)
          continue;

        if (input.charAt(0) == '#')
          continue;

        String tst = input.trim();
        if(tst.equals("")) continue;

        try
        {
          rli = new RespLineItem(input);
        }
        catch(ParseException ex)
        {
          System.err.println("problem parsing line - " + input );
          ex.printStackTrace();
          continue;
        }

        curB = rli.getBlockette();
        curF = rli.getStartField();

      // snip start time set
        if(curB==52 && curF==22)
        {
          String ts = rli.getValPostColon();
          if(snipStartTime == null)
            snipStartTime = new IstiEpoch(ts);
          else
            snipStartTime.setTime(ts);
        }

      // snip end time set
        if(curB==52 && curF==23)
        {
          String ts = rli.getValPostColon();
          try
          {
            if(snipEndTime ==null)
              snipEndTime = new IstiEpoch(ts);
            else
              snipEndTime.setTime(ts);
          }
          catch(Exception ex1)
          {
            if(snipEndTime ==null)
            {
              snipEndTime = new IstiEpoch();
              snipEndTime.setTime(3000,1,0,0,0);
            }
            else
              snipEndTime.setTime(3000,1,0,0,0);
          }

        }

      // if a b52 and not the B52 that set snipEndTime, 
      //   add the snipEndTime to the currently running snippet
        if(curSnip != null)
        {
          if(snipStartTime != null)
          {
            if(curB != 52 || curF != 22)
              curSnip.setStartTime(snipStartTime);
          }

          if(snipEndTime != null)
          {
            if(curB != 52 || curF != 23)
              curSnip.setEndTime(snipEndTime);
          }
        }

      //if the current line of response file is out of the min/max blockette range
        if(curB<minBlockette || curB>maxBlockette)
          continue;

      //if don't want to pay attention to b50s
        if(!include50 && curB == 50)
          continue;

      //if don't want to pay attention to b52s
        if(!include52 && curB == 52)
          continue;

      // a new snippet is started when:
      //   curB != prevB 
      //     OR
      //     curB == 58 && curF < prevF
      // ^^^this is to avoid adding a bunch of b59/60 blockettes to one another
        if(curB != prevB || ((curB == 58) && (curF < prevF)))
        {
        //if not first snippet
          if(curSnip != null)
          {
            curStage = curSnip.getStage();

          //if want to keep this stage
            if((start <= curStage       && (end >= curStage || end == -1)) || (curStage == -1        ))
            {
            //if prevSnip exists to add this snippet onto
              if(prevSnip != null)
              {
                prevSnip.add(curSnip);
              }
            //if no prevSnip, this is first snippet in block, set parent
              else
              {
                parent = curSnip;
              }
              prevSnip = curSnip;
              // prevB is reset from the finished snippet and then overwritten by curB a few lines
              // later, so the value set here does not survive the iteration.
              prevB = curSnip.getBlocketteNum();
              prevF = curF;
            }
          }

        //start a new snippet
          curSnip = new Snippet(curB);
        }


      //if CHKD reached, check if flag is null. if so, replace with CG
        if(curB==52 && curF==21)
        {
          String val = rli.getValPostColon();
          if(val.trim().equals("(null)"))
          {
            rli.setVal("Channel Flags: CG");
          }
        }

        curSnip.appendLine(rli);
        prevB = curB;
        prevF = curF;
      }
    }
    catch(IOException ex)
    {
    }

    // The last snippet is still open when input ends and must be filtered and attached here; if
    // prevSnip is null it becomes the result below instead.
    if(prevSnip != null)
    {

      curStage = curSnip.getStage();
      if((start <= curStage       && (end >= curStage || end == -1)) || (curStage == -1  ))
      {
        prevSnip.add(curSnip);
      }
    //if want all stages > start, and end stage is determinant
      else if(end == -1 && curStage == 0 && curB == 58)
      {
        prevSnip.add(curSnip);
      }
    }

//if didn't get any good snippets 
    if(parent == null)
    {
    //because if get here from inside loop and parent was never set then need to set
      if(prevSnip == null)
        parent = curSnip;
    //because this happens if only 1 good snippet
      else
        parent = prevSnip;
    }

    try
    {
      br.close();
    }
    catch(IOException ex)
    {
    }

    return parent;
  }

public Snippet parseSnippetsDHIUsage()
   throws FileNotFoundException, SnippetLinkException
{
  // The whole file is read into memory first; a read error is printed and reading continues with
  // the next call.
  Vector v = new Vector<>();
  BufferedReader br = null;

  br = new BufferedReader(new FileReader(workingDir + filename));

    String input = new String();
    while(input != null)
    {
      try
      {
        input = br.readLine();
        if(input != null)
          v.add(input);
      }
      catch(IOException ex1)
      {
        ex1.printStackTrace();
      }
    }
    try
    {
      br.close();
    }
    catch(IOException ex)
    {
    }

    return parseSnippetsDHIUsage(v);
  }

/**
 *  builds a snippet tree from the given response lines; multiple B50s are
 *  grouped under a new top level snippet
 */
  public Snippet parseSnippetsDHIUsage(Vector respLines)
     throws FileNotFoundException, SnippetLinkException
  {
    IstiEpoch snipStartTime=null;
    IstiEpoch snipEndTime=null;
    Snippet master = null;
    Snippet parent = null;
    Snippet curSnip = null;
    Snippet prevSnip = null;
    int curStage = -1;
    RespLineItem rli = null;
    int curB =-1;
    int prevB =-1;
    int curF = -1;
    int prevF = -1;
    Vector xmlV = null;

String input = new String();

Iterator it = respLines.iterator();

while(it.hasNext())
{
  input = (String)it.next();

  if(input == null || input.length() <= 0)
    continue;

  if (input.charAt(0) == '#')
    continue;

  String tst = input.trim();
  if(tst.equals("")) continue;

    try
    {
      rli = new RespLineItem(input);
    }
    catch(ParseException ex)
    {
      System.err.println("problem parsing line - " + input );
      ex.printStackTrace();
      continue;
    }

    curB = rli.getBlockette();
    curF = rli.getStartField();

  // snip start time set
    if(curB==52 && curF==22)
    {
      String ts = rli.getValPostColon();
      if(snipStartTime == null)
        snipStartTime = new IstiEpoch(ts);
      else
        snipStartTime.setTime(ts);
    }

  // snip end time set
    if(curB==52 && curF==23)
    {
      String ts = rli.getValPostColon();
      try
      {
        if(snipEndTime ==null)
          snipEndTime = new IstiEpoch(ts);
        else
          snipEndTime.setTime(ts);
      }
      catch(Exception ex1)
      {
        if(snipEndTime ==null)
        {
          snipEndTime = new IstiEpoch();
          // year 3000 flags that it is EOT
          snipEndTime.setTime(3000,1,0,0,0);
        }
        else
        {
          snipEndTime.setTime(3000,1,0,0,0);
        }
      }

    }

  // if a b52 and not the B52 that set snipEndTime, 
  //   add the snipEndTime to the currently running snippet
    if(curSnip != null)
    {
      if(snipStartTime != null)
      {
        if(curB != 52 || curF != 22)
          curSnip.setStartTime(snipStartTime);
      }

      if(snipEndTime != null)
      {
        if(curB != 52 || curF != 23)
          curSnip.setEndTime(snipEndTime);
      }
    }

  //if the current line of response file is out of the min/max blockette range
    if(curB<minBlockette || curB>maxBlockette)
      continue;

  //if don't want to pay attention to b50s
    if(!include50 && curB == 50)
      continue;

  //if don't want to pay attention to b52s
    if(!include52 && curB == 52)
      continue;

  // a new snippet is started when:
  //   curB != prevB 
  //     OR
  //     curB == 58 && curF < prevF
  // ^^^this is to avoid adding a bunch of b59/60 blockettes to one another
    if(curB != prevB || ((curB == 58) && (curF < prevF)))
    {
    //if not first snippet
      if(curSnip != null)
      {
        curStage = curSnip.getStage();

      //if want to keep this stage
        if((start <= curStage  && (end >= curStage || end == -1)) || (curStage == -1        ))
        {
        //if prevSnip exists to add this snippet onto
          if(prevSnip != null)
          {
            // Two B50s in a row get a new unnumbered snippet above both; that wrapper becomes the
            // returned master and the second B50 becomes the parent for what follows.
            if(parent.getBlocketteNum() == 50 && curSnip.getBlocketteNum() == 50)
            {
              Snippet stmp = (master != null) ? master : new Snippet();
              // The current parent is wrapped only when no master exists yet; later B50s are added
              // to the existing master.
              if(master == null)
                stmp.add(parent);
              stmp.add(curSnip);
              parent = curSnip;
              master = stmp;
            }
            else
            {
              // When onlyParentLevel is set, every snippet hangs directly from the current parent
              // instead of nesting under the previous one.
              if(onlyParentLevel)
              {
                parent.add(curSnip);
              }
              else
              {
                prevSnip.add(curSnip);
              }
            }
            prevSnip = curSnip;
          }
        //if no prevSnip, this is first snippet in block, set parent
          else
          {
            parent = curSnip;
          }
          prevSnip = curSnip;
          prevB = curSnip.getBlocketteNum();
          prevF = curF;
        }
        else
        {
          System.out.println("excluding stage " + curStage);
        }
      }

    //start a new snippet
      curSnip = new Snippet(curB);
    }


    curSnip.appendLine(rli);
    prevB = curB;
    prevF = curF;
}

if(prevSnip != null)
    {

      curStage = curSnip.getStage();
      if((start <= curStage && (end >= curStage || end == -1)) || (curStage == -1  ))
      {
        if(onlyParentLevel)
        {
          parent.add(curSnip);
        }
        else
        {
          prevSnip.add(curSnip);
        }
      }
    //if want all stages > start, and end stage is determinant
      else if(end == -1 && curStage == 0 && curB == 58)
      {
        if(onlyParentLevel)
        {
          parent.add(curSnip);
        }
        else
          prevSnip.add(curSnip);
      }
    }

  //if didn't get any good snippets 
    if(parent == null)
    {
    //because if get here from inside loop and parent was never set then need to set
      if(prevSnip == null)
        parent = curSnip;
    //because this happens if only 1 good snippet
      else
        parent = prevSnip;
    }

    // A master exists only if two B50s appeared in a row; otherwise the first kept snippet is the
    // root.
    if(master == null)
    return parent;
  else
    return master;

  }

  /**
   * Same grouping as the Vector version but reads the file directly and logs each link made to
   * standard error.
   */
  public Snippet parseSnippetsDHIUsageOrig()
     throws FileNotFoundException, SnippetLinkException
  {
    IstiEpoch snipStartTime=null;
    IstiEpoch snipEndTime=null;
    Snippet master = null;
    Snippet parent = null;
    Snippet curSnip = null;
    Snippet prevSnip = null;
    int curStage = -1;
    RespLineItem rli = null;
    int curB =-1;
    int prevB =-1;
    int curF = -1;
    int prevF = -1;
    Vector xmlV = null;

    BufferedReader br = null;

    br = new BufferedReader(new FileReader(workingDir + filename));


    String input = new String();

    try
    {
      while(input != null)
      {
        input = br.readLine();

        if(input == null || input.length() <= 0)
          continue;

        if (input.charAt(0) == '#')
          continue;

        String tst = input.trim();
        if(tst.equals("")) continue;

        try
        {
          rli = new RespLineItem(input);
        }
        catch(ParseException ex)
        {
          System.err.println("problem parsing line - " + input );
          ex.printStackTrace();
          continue;
        }

        curB = rli.getBlockette();
        curF = rli.getStartField();

      // snip start time set
        if(curB==52 && curF==22)
        {
          String ts = rli.getValPostColon();
          if(snipStartTime== null)
            snipStartTime = new IstiEpoch(ts);
          else
            snipStartTime.setTime(ts);
        }

      // snip end time set
        if(curB==52 && curF==23)
        {
          String ts = rli.getValPostColon();
          try
          {
            if(snipEndTime ==null)
              snipEndTime = new IstiEpoch(ts);
            else
              snipEndTime.setTime(ts);
          }
          catch(Exception ex1)
          {
            if(snipEndTime ==null)
            {
              snipEndTime = new IstiEpoch();
              // year 3000 flags that it is EOT
              snipEndTime.setTime(3000,1,0,0,0);
            }
            else
            {
              snipEndTime.setTime(3000,1,0,0,0);
            }
          }

        }

      // if a b52 and not the B52 that set snipEndTime, 
      //   add the snipEndTime to the currently running snippet
        if(curSnip != null)
        {
          if(snipStartTime != null)
          {
            if(curB != 52 || curF != 22)
              curSnip.setStartTime(snipStartTime);
          }

          if(snipEndTime != null)
          {
            if(curB != 52 || curF != 23)
              curSnip.setEndTime(snipEndTime);
          }
        }

      //if the current line of response file is out of the min/max blockette range
        if(curB<minBlockette || curB>maxBlockette)
          continue;

      //if don't want to pay attention to b50s
        if(!include50 && curB == 50)
          continue;

      //if don't want to pay attention to b52s
        if(!include52 && curB == 52)
          continue;

      // a new snippet is started when:
      //   curB != prevB 
      //     OR
      //     curB == 58 && curF < prevF
      // ^^^this is to avoid adding a bunch of b59/60 blockettes to one another
        if(curB != prevB || ((curB == 58) && (curF < prevF)))
        {
        //if not first snippet
          if(curSnip != null)
          {
            curStage = curSnip.getStage();

          //if want to keep this stage
            if((start <= curStage  && (end >= curStage || end == -1)) || (curStage == -1        ))
            {
            //if prevSnip exists to add this snippet onto
              if(prevSnip != null)
              {
              //if have a multi B50 chain
                if(parent.getBlocketteNum() == 50 && curSnip.getBlocketteNum() == 50)
                {
            System.err.println("added new snippet level to allow for multiple B50s in a single snippet chain");
                  Snippet stmp = (master != null) ? master : new Snippet();
                  if(master == null)
                  {
            System.err.println("adding a " + parent.getBlocketteNum() + " to a " + stmp.getBlocketteNum() );
                    stmp.add(parent);
                  }
            System.err.println("adding a " + curSnip.getBlocketteNum() + " to a " + stmp.getBlocketteNum() );
                  stmp.add(curSnip);
                  parent = curSnip;
                  master = stmp;
                }
              //usual case
                else
                {
                  if(onlyParentLevel)
                  {
              System.err.println("Adding a " + curSnip.getBlocketteNum() + " to a " + parent.getBlocketteNum() + " (keeping same parent)");
                    parent.add(curSnip);
                  }
                  else
                  {
              System.err.println("Adding a " + curSnip.getBlocketteNum() + " to a " + prevSnip.getBlocketteNum());
                    prevSnip.add(curSnip);
                  }
                }
                prevSnip = curSnip;
              }
            //if no prevSnip, this is first snippet in block, set parent
              else
              {
                parent = curSnip;
              }
              prevSnip = curSnip;
              prevB = curSnip.getBlocketteNum();
              prevF = curF;
            }
            else
            {
              System.out.println("excluding stage " + curStage);
            }
          }

        //start a new snippet
          curSnip = new Snippet(curB);
        }


        curSnip.appendLine(rli);
        prevB = curB;
        prevF = curF;
      }
    }
    catch(IOException ex)
    {
    }

    if(prevSnip != null)
    {

      curStage = curSnip.getStage();
      if((start <= curStage && (end >= curStage || end == -1)) || (curStage == -1  ))
      {
        if(onlyParentLevel)
        {
      System.err.println("adding a " + curSnip.getBlocketteNum() + " to a " + parent.getBlocketteNum());
          parent.add(curSnip);
        }
        else
        {
      System.err.println("adding a " + curSnip.getBlocketteNum() + " to a " + prevSnip.getBlocketteNum());
          prevSnip.add(curSnip);
        }
      }
    //if want all stages > start, and end stage is determinant
      else if(end == -1 && curStage == 0 && curB == 58)
      {
        if(onlyParentLevel)
        {
          parent.add(curSnip);
        }
        else
          prevSnip.add(curSnip);
      }
    }

  //if didn't get any good snippets 
    if(parent == null)
    {
    //because if get here from inside loop and parent was never set then need to set
      if(prevSnip == null)
        parent = curSnip;
    //because this happens if only 1 good snippet
      else
        parent = prevSnip;
    }

    try
    {
      br.close();
    }
    catch(IOException ex)
    {
    }

    if(master == null)
      return parent;
    else
      return master;
  }

  public Snippet parseSnippets(Snippet parent, Vector initVect)
     throws FileNotFoundException, SnippetLinkException, ParseException
  {
    IstiEpoch snipStartTime=null;
    IstiEpoch snipEndTime=null;
    Snippet curSnip = null;
    Snippet prevSnip = null;
    int curStage = -1;
    RespLineItem rli = null;
    int curB =-1;
    int prevB =-1;
    int curF = -1;
    int prevF = -1;
    Vector xmlV = null;

    BufferedReader br = null;

    try
    {
      br = new BufferedReader(new FileReader(workingDir + filename));
    }
    catch(FileNotFoundException ex)
    {
      System.err.println("problem opening file " + filename + ". does this file exist, or are the permissions wrong?");
      ex.printStackTrace();
      return null;
    }



    String input = new String();

    try
    {
      while(input != null)
      {
        input = br.readLine();

        if(input == null || input.length() <= 0)
          continue;

        if (input.charAt(0) == '#')
          continue;

        String tst = input.trim();
        if(tst.equals("")) continue;

        try
        {
          rli = new RespLineItem(input);
        }
        catch(ParseException ex)
        {
          System.err.println("problem parsing line - " + input );
          ex.printStackTrace();
          continue;
        }

        curB = rli.getBlockette();
        curF = rli.getStartField();

      // snip start time set
        if(curB==52 && curF==22)
        {
          String ts = rli.getValPostColon();
          if(snipStartTime== null)
            snipStartTime = new IstiEpoch(ts);
          else
            snipStartTime.setTime(ts);
        }

      // snip end time set
        if(curB==52 && curF==23)
        {
          String ts = rli.getValPostColon();
          try
          {
            if(snipEndTime ==null)
              snipEndTime = new IstiEpoch(ts);
            else
              snipEndTime.setTime(ts);
          }
          catch(Exception ex1)
          {
            if(snipEndTime ==null)
            {
              snipEndTime = new IstiEpoch();
              snipEndTime.setTime(3000,1,0,0,0);
            }
            else
              snipEndTime.setTime(3000,1,0,0,0);
          }
        }

      //if the current line of response file is out of the min/max blockette range
        if(curB<minBlockette || curB>maxBlockette)
          continue;

      //if don't want to pay attention to b50s
        if(!include50 && curB == 50)
          continue;

      //if don't want to pay attention to b52s
        if(!include52 && curB == 52)
          continue;

      //only pay attention to userdata and blks51/52 if time of snip is in range
        if(!inTimeRange(snipStartTime,snipEndTime))
        {
          continue;
        }

      // a new snippet is started when:
      //   curB != prevB 
      //     OR
      //     curB == 58 && curF < prevF
      //     OR
      //     b54
      // ^^^this is to avoid adding a bunch of b59/b60/b54 blockettes to one another
        if(curB != prevB 
                || (curB == 58) && (curF < prevF)
                || ((prevB == curB) && (curB == 54 && curF == 3)))
        {
        //if not first snippet
          if(curSnip != null)
          {
            curStage = curSnip.getStage();

          //if want to keep this stage
            if((start <= curStage  && (end >= curStage || end == -1)) || (curStage == -1        ))
            {
            //if parent exists to add this snippet onto
              if(parent != null)
              {
                // The init vector lines are appended to each snippet only just before it is
                // attached, so a snippet that is dropped by the stage filter never receives them.
                addInitVect(curSnip,initVect);
                parent.add(curSnip);
              }
            //if no parent, this is first snippet in block, set parent
              else
              {
                parent = curSnip;
              }
              prevSnip = curSnip;
              prevB = curSnip.getBlocketteNum();
              prevF = curF;
            }
          }

        //start a new snippet
          curSnip = new Snippet(curB);
        }

        //curSnip should always accept a line if passes all of the above tests
        curSnip.appendLine(rli);
        prevB = curB;
        prevF = curF;
      }
    }
    catch(IOException ex)
    {
    }

  //add the last snippet once out of the reader loop
    if(curSnip != null && parent != null)
    {
      curStage = curSnip.getStage();

      if((start <= curStage       && (end >= curStage || end == -1)) || (curStage == -1  ))
      {
        addInitVect(curSnip,initVect);
        parent.add(curSnip);
      }
    //if want all stages > start, and end stage is determinant
      else if(end == -1 && curStage == 0 && curB == 58)
      {
        addInitVect(curSnip,initVect);
        parent.add(curSnip);
      }


    }

  //if didn't get any good snippets 
    if(parent == null)
    {
    //because if get here from inside loop and parent was never set then need to set
      if(prevSnip == null)
        parent = curSnip;
    //because this happens if only 1 good snippet
      else
        parent = prevSnip;
    }

  //close file up
    try
    {
      br.close();
    }
    catch(IOException ex)
    {
    }

    return parent;
  }

  private void addInitVect(Snippet sn, Vector initVect)
  throws ParseException
  {
    if(sn==null)
      System.out.println("problem parsing snippets");
    else
      sn.appendXMLLines(initVect);
  }

  public Snippet parseSnippetsB50parent(Snippet parent)
     throws FileNotFoundException, SnippetLinkException
  {
    IstiEpoch snipStartTime=null;
    IstiEpoch snipEndTime=null;
    Snippet curSnip = null;
    Snippet prevSnip = null;
    int curStage = -1;
    RespLineItem rli = null;
    int curB =-1;
    int prevB =-1;
    int curF = -1;
    int prevF = -1;
    Vector xmlV = null;

    BufferedReader br = null;

    try
    {
      br = new BufferedReader(new FileReader(workingDir + filename));
    }
    catch(FileNotFoundException ex)
    {
      System.err.println("problem opening file " + filename + ". does this file exist, or are the permissions wrong?");
      ex.printStackTrace();
      return null;
    }



    String input = new String();

    try
    {
      while(input != null)
      {
        input = br.readLine();

        if(input == null || input.length() <= 0)
          continue;

        if (input.charAt(0) == '#')
          continue;

        String tst = input.trim();
        if(tst.equals("")) continue;

        try
        {
          rli = new RespLineItem(input);
        }
        catch(ParseException ex)
        {
          System.err.println("problem parsing line - " + input );
          ex.printStackTrace();
          continue;
        }

        curB = rli.getBlockette();
        curF = rli.getStartField();

      // snip start time set
        if(curB==52 && curF==22)
        {
          String ts = rli.getValPostColon();
          if(snipStartTime== null)
            snipStartTime = new IstiEpoch(ts);
          else
            snipStartTime.setTime(ts);
        }

      // snip end time set
        if(curB==52 && curF==23)
        {
          try
          {
            String ts = rli.getValPostColon();
            if(snipEndTime ==null)
              snipEndTime = new IstiEpoch(ts);
            else
              snipEndTime.setTime(ts);
          }
          catch(Exception ex1)
          {
            if(snipEndTime ==null)
            {
              snipEndTime = new IstiEpoch();
              snipEndTime.setTime(3000,1,0,0,0);
            }
            else
              snipEndTime.setTime(3000,1,0,0,0);
          }
        }

      //if the current line of response file is out of the min/max blockette range
        if(curB<minBlockette || curB>maxBlockette)
          continue;

      //if don't want to pay attention to b50s
        if(!include50 && curB == 50)
          continue;

      //if don't want to pay attention to b52s
        if(!include52 && curB == 52)
          continue;

      //only pay attention to userdata and blks51/52 if time of snip is in range
        if(!inTimeRange(snipStartTime,snipEndTime))
        {
          continue;
        }

      // a new snippet is started when:
      //   curB != prevB 
      //     OR
      //     curB == 58 && curF < prevF
      // ^^^this is to avoid adding a bunch of b59/60 blockettes to one another
        if(curB != prevB || ((curB == 58) && (curF < prevF)))
        {
        //if not first snippet
          if(curSnip != null)
          {
            // The first B50 snippet becomes the parent; any snippet read before a B50 is dropped
            // because nothing holds it.
            if(parent == null)
            {
              if(curSnip.getBlocketteNum() == 50)
                parent = curSnip;
            }
            else
            {
              if(parent.getBlocketteNum() == 50)
              {
                // B52 snippets hang directly off the B50 parent and become the new chain point;
                // every other blockette chains under the most recent B52, or under the B50 before any B52.
                if(curSnip.getBlocketteNum() == 52)
                {
                  parent.add(curSnip);
                  prevSnip = curSnip;
                }
                else if(prevSnip != null)
                  prevSnip.add(curSnip);
                else
                  parent.add(curSnip);
              }
              else
              {
                System.err.println("in this method, parent is supposed to be a b50 everytime");
                // Ends the whole JVM, not just this parse, because the parent was not a B50.
                System.exit(-1);
              }
            }

          //reset prevvars
            prevB = curSnip.getBlocketteNum();
            prevF = curF;
          }

        //start a new snippet
          curSnip = new Snippet(curB);
        }

      //curSnip should always accept a line if passes all of the above tests
        curSnip.appendLine(rli);
        prevB = curB;
        prevF = curF;
      }
    }
    catch(IOException ex)
    {
    }

  //add the last snippet once out of the reader loop
    if(curSnip != null)
    {
      if(parent == null)
      {
        if(curSnip.getBlocketteNum() == 50)
          parent = curSnip;
      }
      else
      {
        if(parent.getBlocketteNum() == 50)
        {
          if(curSnip.getBlocketteNum() == 52)
          {
            parent.add(curSnip);
            prevSnip = curSnip;
          }
          else if(prevSnip != null)
            prevSnip.add(curSnip);
          else
            parent.add(curSnip);
        }
        else
        {
          System.err.println("in this method, parent is supposed to be a b50 everytime");
          System.exit(-1);
        }
      }
    }

  //if didn't get any good snippets 
    if(parent == null)
    {
    //because if get here from inside loop and parent was never set then need to set
      if(prevSnip == null)
        parent = curSnip;
    //because this happens if only 1 good snippet
      else
        parent = prevSnip;
    }

  //close file up
    try
    {
      br.close();
    }
    catch(IOException ex)
    {
    }
    return parent;
  }



  /**
   * Window overlap test between the snippet's B52 times and the desired window; a missing desired
   * bound widens to the epoch default for start or to the current time for end, and a missing
   * snippet bound leaves that side open.
   */
  private boolean inTimeRange(IstiEpoch snipStart, IstiEpoch snipEnd)
  {
    IstiEpoch tmpStart = new IstiEpoch();
    IstiEpoch tmpEnd = new IstiEpoch();

  //defaults to now when no desired end time is set
    tmpEnd.settoCurrentTime();

    // With no desired window at all, or no snippet times seen yet, every line passes, so lines
    // before the first B52 time fields are never filtered out.
    if(desiredStartTime == null && desiredEndTime == null)
      return true;
    if(snipStart == null && snipEnd == null)
      return true;
    else
    {
      if(desiredStartTime != null)
        tmpStart.setTime(desiredStartTime);
      if(desiredEndTime != null)
        tmpEnd.setTime(desiredEndTime);

      // Only one snippet bound is known here, so the test compares that bound against the opposite
      // side of the desired window.
      if(snipStart == null)
        return snipEnd.isAfterEqual(tmpStart);
      else if(snipEnd == null)
        return snipStart.isBeforeEqual(tmpEnd);
      else if(tmpStart.isBeforeEqual(snipEnd) && tmpEnd.isAfterEqual(snipStart))
        return true;
      else
        return false;
    }
  }

  public void setMinBlockette(int minBlockette)
  {
    this.minBlockette = minBlockette;
  }


  public int getMinBlockette()
  {
    return minBlockette;
  }


  public void setMaxBlockette(int maxBlockette)
  {
    this.maxBlockette = maxBlockette;
  }


  public int getMaxBlockette()
  {
    return maxBlockette;
  }


  public String getWorkingDir()
  {
    return workingDir;
  }


  public void setDesiredEndTime(IstiEpoch desiredEndTime)
  {
    this.desiredEndTime = desiredEndTime;
  }


  public void setDesiredStartTime(IstiEpoch desiredStartTime)
  {
    this.desiredStartTime = desiredStartTime;
  }


  public void setWorkingDir(String workingDir)
  {
    // The stored directory is prefixed straight onto the filename, so it must be empty or end in a
    // slash, for example "data" becomes "data/" and "data/" stays as is.
    if(workingDir == null)
      this.workingDir = "";
    else
    {
      workingDir=workingDir.trim();
      if(workingDir.trim().length() == 0)
      {
        this.workingDir = workingDir;
      }
      else
      {
        if(workingDir.trim().endsWith("/"))
        {
          this.workingDir = new String(workingDir.trim());
        }
        else
        {
          this.workingDir = new String((workingDir.trim()) + "/");
        }
      }
    }
  }
}
