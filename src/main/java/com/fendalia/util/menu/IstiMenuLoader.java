package com.fendalia.util.menu;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Class IstiMenuLoader builds Swing menus from an XML menu-definitions
 * file.  The root element holds top-level menu objects: "menubar"
 * (a JMenuBar), "popupmenu" (a JPopupMenu) or "menu" (a JMenu).  These
 * hold "menu", "item" (a JMenuItem), "checkbox" (a JCheckBoxMenuItem)
 * and "separator" elements.  Each element has a "name" attribute (its
 * programmatic name, also the component name), and menus and items a
 * "text" attribute (the display text; the name if missing) and an
 * optional "mnemonic" attribute (one character).  Item selections go to
 * the menu listener; check-box states are taken from the listener each
 * time their menu opens.
 */
public class IstiMenuLoader
{
  private final IstiMenuListener menuListener;
  private final ActionListener actionListener;
  /**
   * Top-level menu objects keyed by name. A later one with the same name replaces the earlier one.
   */
  private final Hashtable topMenuObjsTable = new Hashtable();
  /**
   * Menus and items keyed by name. The first one registered under a name keeps it.
   */
  private final Hashtable menuItemsTable = new Hashtable();
  private String errorMessage = null;

  /**
   * Creates the loader.
   * @param menuListener the listener for menu-item events and check-box
   * states.
   */
  public IstiMenuLoader(final IstiMenuListener menuListener)
  {
    this.menuListener = menuListener;
    if(menuListener instanceof ActionListener)
      actionListener = (ActionListener)menuListener;
    else
    {
      // Plain JMenuItems always report isSelected() as false here. Only check boxes give a
      // meaningful state.
      actionListener = new ActionListener()
      {
        public void actionPerformed(ActionEvent evt)
        {
          // This listener is only added to menu items, so the source is always an AbstractButton.
          final AbstractButton buttonObj = (AbstractButton)evt.getSource();
          menuListener.processMenuItemEvent(buttonObj.getName(),
                         buttonObj.getText(), buttonObj.isSelected(), evt);
        }
      };
    }
  }

  /**
   * Loads a menu-definitions file (a file path, or else a resource of
   * that name on the class path).
   * @param fileName the file name.
   * @return true if loaded; false if not (see 'getErrorMessage()').
   */
  public boolean loadFile(String fileName)
  {
    try
    {
      final SAXBuilder builderObj = new SAXBuilder();
      final Document docObj;
      final File fileObj = new File(fileName);
      // A file on disk takes precedence over a class-path resource of the same name.
      if(fileObj.exists())
        docObj = builderObj.build(fileObj);
      else
      {
        // ClassLoader.getResource takes the path from the class-path root, so the name must not
        // start with "/".
        final URL urlObj = IstiMenuLoader.class.getClassLoader().getResource(fileName);
        if(urlObj == null)
        {
          setErrorMessage("Menu file \"" + fileName + "\" not found");
          return false;
        }
        docObj = builderObj.build(urlObj);
      }
      // The tables are never cleared. Each loaded file adds to them, and a failure part way keeps
      // the objects already stored.
      for(Iterator it=docObj.getRootElement().getChildren().iterator(); it.hasNext(); )
      {
        final Element elemObj = (Element)it.next();
        final String elemName = elemObj.getName();
        final JComponent topObj;
        if("menubar".equals(elemName))
          topObj = new JMenuBar();
        else if("popupmenu".equals(elemName))
          topObj = new JPopupMenu();
        else if("menu".equals(elemName))
          topObj = createMenu(elemObj);
        else
        {
          setErrorMessage("Unexpected element \"" + elemName + "\" in \"" +
                                                             fileName + "\"");
          return false;
        }
        // This check runs after createMenu, so a nameless top-level menu has already put its named
        // children into menuItemsTable.
        final String nameStr = elemObj.getAttributeValue("name");
        if(nameStr == null)
        {
          setErrorMessage("Element \"" + elemName + "\" without \"name\" in \"" +
                                                             fileName + "\"");
          return false;
        }
        topObj.setName(nameStr);
        if(!(topObj instanceof JMenu) && !addChildren(topObj, elemObj, fileName))
          return false;
        topMenuObjsTable.put(nameStr, topObj);
      }
      return true;
    }
    catch(Exception ex)
    {
      // This also catches the exception createMenu throws for an unexpected nested element. Its
      // message then holds the earlier error text.
      setErrorMessage("Error loading menu file \"" + fileName + "\":  " + ex);
      return false;
    }
  }

  /**
   * Returns a top-level menu object.
   * @param nameStr its name.
   * @return the JMenuBar, JPopupMenu or JMenu, or null if not loaded.
   */
  public Object getTopMenuObject(String nameStr)
  {
    return topMenuObjsTable.get(nameStr);
  }

  /**
   * Returns a menu or menu item (not top-level).
   * @param nameStr its name.
   * @return the JMenu or JMenuItem, or null if not loaded.
   */
  public Object findMenuItem(String nameStr)
  {
    return menuItemsTable.get(nameStr);
  }

  /**
   * @return the message of the last error, or null if none.
   */
  public String getErrorMessage()
  {
    return errorMessage;
  }

  /**
   * Clears the error message.
   */
  public void clearErrorMessage()
  {
    errorMessage = null;
  }

  private void setErrorMessage(String str)
  {
    errorMessage = str;
  }

  /**
   * Creates a menu and its children.
   */
  private JMenu createMenu(Element elemObj) throws Exception
  {
    final JMenu menuObj = new JMenu();
    setupItem(menuObj, elemObj);
    // Nested menus pass no file name, so their error text omits it. The wrapping message in
    // loadFile adds it back.
    if(!addChildren(menuObj, elemObj, null))
      throw new Exception(errorMessage);
    menuObj.addMenuListener(new MenuListener()
    {      //check-box states are taken from the listener
      // Check-box states are refreshed each time the menu opens. Only direct children of this menu
      // are covered; check boxes in submenus are refreshed by their own menu.
      public void menuSelected(MenuEvent evt)
      {
        final Component[] comps = menuObj.getMenuComponents();
        for(int i=0; i<comps.length; ++i)
        {
          if(comps[i] instanceof JCheckBoxMenuItem)
          {
            ((JCheckBoxMenuItem)comps[i]).setSelected(
                                      menuListener.isMenuItemSelected(comps[i]));
          }
        }
      }

      public void menuDeselected(MenuEvent evt)
      {
      }

      public void menuCanceled(MenuEvent evt)
      {
      }
    });
    return menuObj;
  }

  /**
   * Adds the child elements of an element to a menu container.
   * @return true if OK; false if an element is unknown.
   */
  private boolean addChildren(JComponent parentObj, Element elemObj,
                              String fileName) throws Exception
  {
    for(Iterator it=elemObj.getChildren().iterator(); it.hasNext(); )
    {
      final Element childObj = (Element)it.next();
      final String childName = childObj.getName();
      final JComponent compObj;
      if("menu".equals(childName))
        compObj = createMenu(childObj);
      else if("item".equals(childName) || "checkbox".equals(childName))
      {
        final JMenuItem itemObj = "item".equals(childName) ? new JMenuItem() :
                                                     new JCheckBoxMenuItem();
        setupItem(itemObj, childObj);
        itemObj.addActionListener(actionListener);
        compObj = itemObj;
      }
      else if("separator".equals(childName))
        compObj = (parentObj instanceof JMenuBar) ? null :
                                 new JPopupMenu.Separator();
      else
      {
        setErrorMessage("Unexpected element \"" + childName + "\"" +
                        ((fileName != null) ? (" in \"" + fileName + "\"") : ""));
        return false;
      }
      if(compObj == null)
        continue;
      // This applies the name to separators as well. For menus and items, setupItem has already
      // set the same name.
      if(childObj.getAttributeValue("name") != null)
        compObj.setName(childObj.getAttributeValue("name"));
      if(parentObj instanceof JMenu)
        ((JMenu)parentObj).add(compObj);
      else
        parentObj.add(compObj);
      // Separators and unnamed components are not registered, and a duplicate name keeps the first
      // component.
      if(compObj.getName() != null && !(compObj instanceof JSeparator) &&
                           !menuItemsTable.containsKey(compObj.getName()))
      {
        menuItemsTable.put(compObj.getName(), compObj);
      }
    }
    return true;
  }

  /**
   * Sets the name, text and mnemonic of a menu or item.
   */
  private static void setupItem(JMenuItem itemObj, Element elemObj)
  {
    final String nameStr = elemObj.getAttributeValue("name");
    final String textStr = elemObj.getAttributeValue("text");
    itemObj.setName(nameStr);
    // The text falls back to the name; with neither attribute, the text is null.
    itemObj.setText((textStr != null) ? textStr : nameStr);
    final String mnemonicStr = elemObj.getAttributeValue("mnemonic");
    // Only the first character is used. An empty attribute sets no mnemonic.
    if(mnemonicStr != null && mnemonicStr.length() > 0)
      itemObj.setMnemonic(mnemonicStr.charAt(0));
  }
}
