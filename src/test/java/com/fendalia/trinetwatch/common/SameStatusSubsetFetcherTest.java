package com.fendalia.trinetwatch.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.server.gui_services.GUIServices;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;

/**
 * SameStatusSubsetFetcher:  the auto-pop status levels checked against the
 * status table, the request sent to the server and the parsing of its
 * "time;\"name\",code,\"value\";..." answer into SubsetSpecifierBlk objects.
 */
public class SameStatusSubsetFetcherTest
{
  /** Answer of the fake server. */
  private String replyStr;
  /** Arguments of the last request. */
  private Object [] lastArgs;

  @Test
  public void levelsRequestAndParsing()
  {
    // Only names in this table are accepted as levels. Any other name makes setSameStatusLevels
    // fail.
    final StatusLevelTable sTable = new StatusLevelTable();
    sTable.add(new StatusLevelTag("Good",3,0x00FF00,null));
    sTable.add(new StatusLevelTag("Poor",2,0xFFFF00,null));
    sTable.add(new StatusLevelTag("Bad",1,0xFF0000,null));
    // A dynamic proxy stands in for the server. Only getSameStatusSubsets answers: it records its
    // arguments and returns replyStr. Every other method returns null, which throws
    // NullPointerException if that method has a primitive return type.
    final GUIServices servicesObj = (GUIServices)Proxy.newProxyInstance(
            GUIServices.class.getClassLoader(),new Class[] {GUIServices.class},
            new InvocationHandler()
            {
              public Object invoke(Object p,Method m,Object[] args)
              {
                if(m.getName().equals("getSameStatusSubsets"))
                {
                  lastArgs = args;
                  return replyStr;
                }
                return null;
              }
            });
    final SameStatusSubsetFetcher fetcherObj =
                                      new SameStatusSubsetFetcher(servicesObj);

    //no levels:  nothing is asked of the server
    assertTrue(fetcherObj.setSameStatusLevels("",sTable));
    assertTrue(fetcherObj.isSameStatusLevelsVecEmpty());
    assertEquals(0,fetcherObj.fetchFilteredSameStatusSubsets().size());
    // lastArgs is still null, so empty levels never reach the server.
    assertNull(lastArgs);

    //an unknown level name is an error; the levels set before stay
    assertTrue(fetcherObj.setSameStatusLevels("Bad, \"Poor\"",sTable));
    // The failed call leaves Bad and Poor in place, as the request below shows.
    assertFalse(fetcherObj.setSameStatusLevels("Bad,Awful",sTable));
    assertTrue(fetcherObj.getErrorMessageString().indexOf("Awful") >= 0);
    assertFalse(fetcherObj.isSameStatusLevelsVecEmpty());

    //request carries the time and the levels; answer parsed, each
    // subset once
    fetcherObj.setSameStatusSubsetsTime(5000);
    // The time is 6000 and there are three entries. The repeated Group entry is dropped, leaving
    // two subsets in answer order.
    replyStr = "6000;\"Group\",0,\"grp;A\";\"Network\",0,\"XX\";" +
                                                     "\"Group\",0,\"grp;A\"";
    final Vector vec = fetcherObj.fetchFilteredSameStatusSubsets();
    assertNotNull(vec);
    // The time goes out as an Integer. The levels go out re-quoted and comma-joined, whatever
    // quoting they were given in.
    assertEquals(Integer.valueOf(5000),lastArgs[0]);
    assertEquals("\"Bad\",\"Poor\"",lastArgs[1]);
    assertEquals(2,vec.size());
    final SubsetSpecifierBlk blk = (SubsetSpecifierBlk)vec.get(0);
    assertEquals("Group",blk.nameStr);
    assertEquals(0,blk.compCode);
    assertEquals("grp;A",blk.valueStr);
    assertEquals(new SubsetSpecifierBlk("Network",0,"XX"),vec.get(1));

    //only a time:  no subsets
    replyStr = "6010";
    // A time with no entries is a valid empty result. An empty string, by contrast, is malformed.
    assertEquals(0,fetcherObj.fetchFilteredSameStatusSubsets().size());

    //malformed answers give null and a message
    final String [] badArr = { "", "x;\"Group\",0,\"grpA\"",
              "6020;\"Group\",\"grpA\"", "6020;\"Group\",zero,\"grpA\"" };
    // The malformed cases are an empty answer, a non-numeric time, an entry without its code, and
    // a non-numeric code.
    for(int i=0; i<badArr.length; ++i)
    {
      replyStr = badArr[i];
      assertNull(badArr[i],fetcherObj.fetchFilteredSameStatusSubsets());
      assertNotNull(fetcherObj.getErrorMessageString());
    }
  }
}
