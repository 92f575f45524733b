package com.fendalia.util.bilinearinterp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileReader;
import java.io.StringReader;

import org.junit.Test;

/**
 * Tests BilinearInterp on the sample data set.
 */
public class BilinearInterpTest
{
  /**
   * The sample grid loads and a string of value pairs is interpolated;
   * a pair outside the grid is flagged out of range.
   * @throws Exception if an error occurs.
   */
  @Test
  public void interpolatesSampleFile() throws Exception
  {
    final FileReader rdr =
                 new FileReader("src/test/resources/bilinearinterp/grid.xy");
    final BilinearInterp interpObj = new BilinearInterp(rdr);
    rdr.close();
    assertFalse(interpObj.getErrorMessage(), interpObj.getErrorFlag());
    assertEquals(3, interpObj.getDataRowSize());
    // Commas and runs of spaces both separate the numbers, so this string gives three (x1, x2)
    // pairs. The third pair is expected to lie outside the grid.
    final BilinearInterp.ResultBlock [] arr =
                        interpObj.interpolateMultiString("0.5,0.5  2 1.5 4 1");
    assertEquals(3, arr.length);
    assertEquals(55.0, arr[0].result, 1e-9);
    assertEquals(175.0, arr[1].result, 1e-9);
    assertEquals(210.0, arr[1].p4yVal, 1e-9);
    assertTrue(arr[2].outOfRangeFlag);
  }

  /**
   * The same grid given with x2 varying fastest gives the same results.
   */
  @Test
  public void interpolatesGridInX2Order()
  {
    final BilinearInterp interpObj = new BilinearInterp(new StringReader(
              "0 0 0\n0 1 100\n0 2 200\n1 0 10\n1 1 110\n1 2 210\n" +
              "3 0 30\n3 1 130\n3 2 250\n"));
    assertFalse(interpObj.getErrorMessage(), interpObj.getErrorFlag());
    final BilinearInterp.ResultBlock [] arr =
                              interpObj.interpolateMultiString("0.5,0.5  2 1.5");
    // The corners around (0.5, 0.5) are 0, 10, 100 and 110, which average to 55. The corners
    // around (2, 1.5) are 110, 130, 210 and 250, which average to 175. The 250 at (3, 2) keeps the
    // grid from being a plane.
    assertEquals(55.0, arr[0].result, 1e-9);
    assertEquals(175.0, arr[1].result, 1e-9);
  }
}
