/*
 * Loads the client's menu XML with a handler that records the name of each selected item, then
 * checks that the menu bar, a View menu holding Settings, and a snapshot item can be found by
 * name. Firing Settings' action listeners must deliver "Settings" to the handler. A second test
 * shows that a missing file, or a file with a button inside the menubar, makes loadFile return
 * false and leaves an error message.
 */
package com.fendalia.util.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.Test;

/**
 * Tests that IstiMenuLoader builds the client's menus from
 * res/SNWClientMenus.xml and hands item selections to the handler.
 */
public class IstiMenuLoaderTest
{
  /**
   * Written only by the handler below; it stays null until a listener forwards a selection, so the
   * final assert proves dispatch happened.
   */
  private String lastName = null;

  @Test
  public void clientMenusLoadAndDispatchByName()
  {
    final IstiMenuLoader loaderObj = new IstiMenuLoader(new IstiMenuHandler()
    {
      public void processMenuItemEvent(String name, String displayText,
                                       boolean isSelected, AWTEvent e)
      {
        lastName = name;
      }
    });
    assertTrue(loaderObj.getErrorMessage(), loaderObj.loadFile("res/SNWClientMenus.xml"));
    assertTrue(loaderObj.getTopMenuObject("TopMenu") instanceof JMenuBar);
    final Object viewObj = loaderObj.findMenuItem("View");
    assertTrue(viewObj instanceof JMenu);
    final JMenuItem settingsItem = (JMenuItem)loaderObj.findMenuItem("Settings");
    assertEquals("Settings", settingsItem.getName());
    assertTrue(((JMenu)viewObj).isMenuComponent(settingsItem));
    assertNotNull(loaderObj.findMenuItem("StationsSnapshot"));
    //a selection reaches the handler under the item's name
    final ActionListener[] listeners = settingsItem.getActionListeners();
    // Invokes every listener directly instead of clicking, so no visible window is needed.
    for(int i=0; i<listeners.length; ++i)
      listeners[i].actionPerformed(new ActionEvent(settingsItem, ActionEvent.ACTION_PERFORMED, ""));
    assertEquals("Settings", lastName);
  }

  @Test
  public void badFilesGiveErrorMessage() throws Exception
  {
    final IstiMenuLoader loaderObj = new IstiMenuLoader(new IstiMenuHandler());
    assertFalse(loaderObj.loadFile("no/such/menus.xml"));
    assertNotNull(loaderObj.getErrorMessage());
    // Clears the first failure so the later message check sees only the second file's error.
    loaderObj.clearErrorMessage();
    assertNull(loaderObj.getErrorMessage());
    final File fileObj = File.createTempFile("menus", ".xml");
    fileObj.deleteOnExit();
    final FileWriter wtr = new FileWriter(fileObj);
    wtr.write("<menus><menubar name=\"TopMenu\"><button name=\"X\"/></menubar></menus>");
    wtr.close();
    assertFalse(loaderObj.loadFile(fileObj.getPath()));
    assertTrue(loaderObj.getErrorMessage().indexOf("button") >= 0);
  }
}
