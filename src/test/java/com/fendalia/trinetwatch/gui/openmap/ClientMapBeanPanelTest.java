/*
 * Builds a Client with user.home pointed at a temporary folder, enters a two-level status table
 * and two stations with coordinates, then builds the Map tab over them. The test checks the
 * per-status layers and their locations, then adds and removes a subset layer and reads the
 * properties file saved under the temporary home. Locations are placed by another thread, so the
 * test polls before reading them. user.home is changed only around building the Client and
 * restored in finally.
 */
package com.fendalia.trinetwatch.gui.openmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bbn.openmap.Layer;
import com.bbn.openmap.layer.location.Location;
import com.fendalia.omutil.IstiLocationLayer;
import com.fendalia.trinetwatch.gui.Client;
import com.fendalia.trinetwatch.gui.StationInfoTable;
import com.fendalia.trinetwatch.gui.StatusUsageTables;
import com.fendalia.trinetwatch.ruleset.StatusLevelTable;
import com.fendalia.trinetwatch.ruleset.StatusLevelTag;
import com.fendalia.trinetwatch.ruleset.UsageLevelTable;
import com.fendalia.trinetwatch.ruleset.UsageLevelTag;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The client's Map tab (ClientMapBeanPanel):  station layers per status
 * level built from the map properties file, the stations placed on them,
 * a subset layer, and the map properties saved for the user.  Needs a
 * display (runs under Xvfb), since Client is an applet.
 */
public class ClientMapBeanPanelTest
{
  /**
   * JUnit creates and deletes this folder around each test, so the saved map file never reaches
   * the real home directory.
   */
  @Rule
  public TemporaryFolder tmpDir = new TemporaryFolder();

  /** Returns the first location handler of the named station layer. */
  private static StationLocationHandler getHandler(ClientMapBeanPanel panelObj,
                                                             String layerName)
  {
    // getLayer returns an Object; the instanceof assertion gives a named failure instead of a
    // ClassCastException on the cast.
    final Object obj = panelObj.getMapLayerHandler().getLayer(layerName);
    assertTrue("layer " + layerName, obj instanceof IstiLocationLayer);
    return (StationLocationHandler)
                          ((IstiLocationLayer)obj).getLocationHandlers()[0];
  }

  /** Returns the names of the locations the handler shows on the map. */
  private static Vector shownNames(StationLocationHandler handlerObj)
  {
    final Vector namesVec = new Vector();
    // The bounds span latitudes 90 to -90 and longitudes -180 to 180, the whole globe, so any
    // location the handler holds is returned.
    final Vector vec = handlerObj.get(90f,-180f,-90f,180f,new Vector());
    for(int i=0; i<vec.size(); ++i)
      namesVec.add(((Location)vec.get(i)).getName());
    return namesVec;
  }

  @Test
  public void mapShowsStationsByStatusAndSubsetLayers() throws Exception
  {
    final String homeStr = System.getProperty("user.home");
    final File homeDir = tmpDir.newFolder("home");
    final Client clientObj;
    // The saved file is later found under homeDir after the property is restored, which shows that
    // the Client takes the path while it is built and configured.
    System.setProperty("user.home",homeDir.getPath());
    try
    {   //map properties are saved in {user.home}/.snwclient/
      clientObj = new Client();
      clientObj.processLoadedConfig(null);
    }
    finally
    {
      System.setProperty("user.home",homeStr);
    }
    final StatusLevelTable sTable = new StatusLevelTable();
    // The layer names the test expects, "Good Stations" and "Bad Stations", are built from these
    // tag names.
    final StatusLevelTag goodTag = new StatusLevelTag("Good",0,0x00FF00,null);
    final StatusLevelTag badTag = new StatusLevelTag("Bad",2,0xFF0000,null);
    sTable.add(goodTag);
    sTable.add(badTag);
    final UsageLevelTable uTable = new UsageLevelTable();
    final UsageLevelTag fullTag = new UsageLevelTag("Full",0,0x00FF00,null);
    uTable.add(fullTag);
    StatusUsageTables.enterTables(sTable,uTable);
    final StationInfoTable stationsTable = clientObj.getStationsInfoTable();
    // Latitude and longitude are passed as strings and are checked later as floats to within 1e-4.
    stationsTable.update("CI-PAS",goodTag,fullTag,"34.1484","-118.1711");
    stationsTable.update("NC-MHC",badTag,fullTag,"37.3416","-121.6426");

         //no user map file yet:  the default (res/openmap.properties) is read
    final ClientMapBeanPanel panelObj =
                          new ClientMapBeanPanel(clientObj,true,stationsTable);
    assertNotNull("grid layer from the properties file",
                           panelObj.getMapLayerHandler().getLayer("Lat/Lon Grid"));
    final StationLocationHandler goodHandler = getHandler(panelObj,"Good Stations");
    final StationLocationHandler badHandler = getHandler(panelObj,"Bad Stations");
    // Polls up to 100 times at 50 ms, about 5 seconds, but waits only for NC-MHC; CI-PAS is then
    // read without waiting.
    for(int i=0; i<100 && badHandler.getLocation("NC-MHC") == null; ++i)
      Thread.sleep(50);          //stations are added by the update thread
    final Location locObj = goodHandler.getLocation("CI-PAS");
    assertNotNull(locObj);
    assertEquals(34.1484f,locObj.lat,1e-4f);
    assertEquals(-118.1711f,locObj.lon,1e-4f);
    // Each status layer is expected to hold only the station at its own level.
    assertEquals("[CI-PAS]",shownNames(goodHandler).toString());
    assertEquals("[NC-MHC]",shownNames(badHandler).toString());

         //a subset layer shows only its stations and hides the station layers
    final StationInfoTable subsetTable = new StationInfoTable(clientObj);
    // The subset table shares the entry from the main table rather than a new one.
    subsetTable.add(stationsTable.get("NC-MHC"));
    panelObj.addSubsetMapLayer("NC",subsetTable,"Network = NC");
    final Layer subsetLayer =
                (Layer)panelObj.getMapLayerHandler().getLayer("Network = NC");
    // The subset layer is expected to be a view layer that is visible, while the per-status
    // station layers are hidden.
    assertEquals(ClientLayersMenu.VIEW_LAYER_TYPE,
                                    ClientLayersMenu.getLayerType(subsetLayer));
    assertTrue(subsetLayer.isVisible());
    assertFalse(((Layer)panelObj.getMapLayerHandler().getLayer(
                                               "Good Stations")).isVisible());
    assertEquals("[NC-MHC]",shownNames(getHandler(panelObj,"Network = NC")).toString());

         //the layers are saved in the user's map properties file
    final Properties props = new Properties();
    // The file is read from homeDir directly, since user.home has already been restored.
    final InputStream stmObj = new FileInputStream(new File(homeDir,
                         ".snwclient/" + ClientMapBean.PROPERTIES_BASE_FILE_NAME));
    try
    {
      props.load(stmObj);
    }
    finally
    {
      stmObj.close();
    }
    final String layersStr = props.getProperty("openmap.layers");
    // Layer ids replace spaces with underscores and add "Stations", so "Network = NC" becomes
    // "Network_=_NCStations"; the new layer comes first and the grid ("graticule") last.
    assertTrue(layersStr,layersStr.startsWith("Network_=_NCStations "));
    assertTrue(layersStr,layersStr.indexOf("goodStations") > 0 &&
                         layersStr.indexOf("badStations") > 0 &&
                                         layersStr.endsWith("graticule"));
    assertEquals("Network = NC",props.getProperty("Network_=_NCStations.criteriaString"));
    // Padding with spaces lets indexOf match whole ids only, so " goodStations " cannot match
    // inside a longer id.
    final String startStr = " " + props.getProperty("openmap.startUpLayers") + " ";
    assertTrue(startStr,startStr.indexOf(" Network_=_NCStations ") >= 0 &&
                                    startStr.indexOf(" goodStations ") < 0);

         //removing the subset layer
    panelObj.removeSubsetMapLayer("NC","Network = NC");
    assertNull(panelObj.getMapLayerHandler().getLayer("Network = NC"));
  }
}
