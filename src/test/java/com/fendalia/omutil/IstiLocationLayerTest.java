/*
 * Builds an IstiLocationLayer from properties that name a handler class, then checks painting,
 * hit-finding, clicks, tooltips and the view-none scale against screen points taken from the same
 * Projection. The layer creates the handler, not the test, so TestHandler stores itself in a
 * static field for the test to reach. It keeps two locations in a QuadTree and records whatever
 * location the layer passes to selectLocation.
 */
package com.fendalia.omutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.layer.location.Location;
import com.bbn.openmap.proj.Projection;
import com.bbn.openmap.util.quadtree.QuadTree;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * Tests that a location layer set up from properties draws its
 * handler's locations at their projected screen points, and that a
 * click there selects the location through the handler.
 */
public class IstiLocationLayerTest
{
  /** A handler with two locations in a quad tree. */
  public static class TestHandler extends FilteredLocationHandler
                                  implements LocationSelector
  {
    /**
     * Set by each constructor, so it holds the newest instance; the test reads it right after
     * setProperties.
     */
    static TestHandler lastObj;
    final QuadTree treeObj = new QuadTree(90f, -180f, -90f, 180f, 100, 50f);
    final Location locA = new GeneralLocation(34.0f, -118.0f, "A",
                       IstiLocationMarker.createMarkerGraphic(34.0f, -118.0f, 5, "Triangle"));
    final Location locB = new GeneralLocation(-20.0f, 60.0f, "B",
                       IstiLocationMarker.createMarkerGraphic(-20.0f, 60.0f, 5, "Text:B"));
    Location selectedObj = null;

    public TestHandler()
    {
      lastObj = this;
      locA.setLocationHandler(this);
      locB.setLocationHandler(this);
      treeObj.put(locA.lat, locA.lon, locA);
      treeObj.put(locB.lat, locB.lon, locB);
    }

    public Vector getUnfiltered(float nwLat, float nwLon, float seLat,
                                float seLon, Vector graphicList)
    {
      // Returns what the tree holds inside the box, added to graphicList.
      return treeObj.get(nwLat, nwLon, seLat, seLon, graphicList);
    }

    public boolean selectLocation(Location locObj, Object source, MouseEvent evt)
    {
      // Records the location and returns true, claiming the selection.
      selectedObj = locObj;
      return true;
    }
  }

  @Test
  public void locationsDrawnAndClickedAtProjectedPoints()
  {
    final Properties props = new Properties();
    props.setProperty("sta.prettyName", "Stations");
    // sta is the layer's prefix, and locationHandlers names staHandler, the prefix for the
    // handler's class and viewNoneScale properties.
    props.setProperty("sta.locationHandlers", "staHandler");
    props.setProperty("staHandler.class", TestHandler.class.getName());
    // 4.0E8 lies between the first projection's scale of 8.0e7 and the second's of 5.0e8, so only
    // the second is beyond it.
    props.setProperty("staHandler.viewNoneScale", "4.0E8");
    final IstiLocationLayer layerObj = new IstiLocationLayer();
    layerObj.setProperties("sta", props);
    assertEquals("Stations", layerObj.getName());
    assertEquals(1, layerObj.getLocationHandlers().length);
    final TestHandler handlerObj = TestHandler.lastObj;
    assertSame(layerObj, handlerObj.getLayer());

    // Centred at 10N, 100W on an 800 by 600 map, which puts A, at 34N, 118W, on screen.
    final Projection projObj = new Projection(10.0f, -100.0f, 8.0e7f, 800, 600);
    final Point2D ptA = projObj.forward(34.0, -118.0);
    final Graphics2D g = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB).createGraphics();
    layerObj.setProjection(projObj);
    layerObj.paintLayer(g, projObj);
    final Point2D ptB = projObj.forward(-20.0, 60.0);       //B is off the map
    assertNull(layerObj.findLocation((int)ptB.getX(), (int)ptB.getY(), projObj));
    final JPanel srcComp = new JPanel();
    // The click lands 2 pixels right of A's point and 1 pixel above it, so the hit area must reach
    // that far, and the handler must then record A.
    assertTrue(layerObj.mouseClicked(new MouseEvent(srcComp, MouseEvent.MOUSE_CLICKED, 0, 0,
                   (int)ptA.getX() + 2, (int)ptA.getY() - 1, 1, false), projObj));
    assertSame(handlerObj.locA, handlerObj.selectedObj);
    assertEquals("A", layerObj.getToolTipText(new MouseEvent(srcComp, MouseEvent.MOUSE_MOVED, 0, 0,
                   (int)ptA.getX(), (int)ptA.getY(), 0, false), projObj));
    // 30 pixels to the right is outside A's marker, so there is no tooltip.
    assertNull(layerObj.getToolTipText(new MouseEvent(srcComp, MouseEvent.MOUSE_MOVED, 0, 0,
                   (int)ptA.getX() + 30, (int)ptA.getY(), 0, false), projObj));

    //beyond the view-none scale no locations are drawn
    final Projection farProj = new Projection(0.0f, 0.0f, 5.0e8f, 800, 600);
    // The scale 5.0e8 is above the handler's viewNoneScale of 4.0E8, so A is not found even at its
    // own projected point.
    layerObj.setProjection(farProj);
    layerObj.paintLayer(g, farProj);
    final Point2D farA = farProj.forward(34.0, -118.0);
    assertNull(layerObj.findLocation((int)farA.getX(), (int)farA.getY(), farProj));
  }
}
