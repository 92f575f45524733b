package com.fendalia.trinetwatch.gui;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The Subset tab's name combo follows the criteria names the server sends
 * each time the items are initialized again.
 */
public class SubsetSelectJPanelTest
{
  /** Sets the panel's criteria to the given names and initializes its items. */
  private static void setCriteria(final SubsetSelectJPanel panel, final String[] names)
                                                                    throws Exception
  {
    SwingUtilities.invokeAndWait(new Runnable()
    {
      public void run()
      {
        panel.removeAllCriteriaItems();
        for(int i=0; i<names.length; ++i)
          panel.addSubsetCriteria(names[i],(byte)1,new Vector(Arrays.asList("v")));
        panel.initializeItems(false);
      }
    });
  }

  /** A removed last name whose place a new name takes: the new name is shown. */
  @Test
  public void nameComboTakesNewNameInPlaceOfRemovedLastOne() throws Exception
  {
    final SubsetSelectJPanel panel = new SubsetSelectJPanel(null);
    setCriteria(panel,new String[] {"Performance","Group"});
    setCriteria(panel,new String[] {"Performance","Network"});
    final Field f = SubsetSelectJPanel.class.getDeclaredField("nameBoxModel");
    f.setAccessible(true);
    final DefaultComboBoxModel model = (DefaultComboBoxModel)f.get(panel);
    assertEquals(2,model.getSize());
    assertEquals("Network",model.getElementAt(1));
  }
}
