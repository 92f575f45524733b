package com.fendalia.trinetwatch.gui.plot;

import com.fendalia.util.UtilFns;
import com.fendalia.util.ValueTimeBlock;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Class ValueTimeBlockBar shows the time range blocks for a set of
 * name/value pairs.
 */
public class ValueTimeBlockBar
{
  /** The host panel for the bar.*/
  private final JPanel hostPanelObj;
  
  /** List of the rectangles of where time blocks are drawn. This is used for tool tips. */
  private final List rectangleList = new Vector();
  
  /** Flag to indicate the plot scale needs to be recalculated */
  private boolean rescaleFlag = true;
  
  /** The value time block plot. */
  private final ValueTimeBlockPlot vtbPlot;
  
  /** The item object. */
  private final Object itemObj;
  
  /** The list of value time blocks. */
  private final List valueTimeBlockList;

  /**
   * The constructor.
   *
   * @param vtbPlot The value time block plot.
   * @param valueTimeBlockList The list of value time blocks (Class NameValueTimeBlock).
   * @param itemObj The object that is being drawn.
   */
  public ValueTimeBlockBar(final ValueTimeBlockPlot vtbPlot,
      final Object itemObj, final List valueTimeBlockList)
  {
    super();
    this.vtbPlot = vtbPlot;
    this.itemObj = itemObj;
    this.valueTimeBlockList = valueTimeBlockList;
    // The panel must exist before updateNow, since updateNow repaints it.
    hostPanelObj = new BlockBarHostPanel();
    updateNow();
    // Setting any tooltip text registers the panel with the tooltip manager. Without it, the
    // overridden getToolTipText would never be called.
    hostPanelObj.setToolTipText("");
    hostPanelObj.addComponentListener(new ComponentAdapter() {
      public void componentResized(final ComponentEvent e)
      {
        // A resize invalidates the screen scale. It is recomputed on the next paint.
        rescaleFlag = true;
      }
    });
    hostPanelObj.addMouseListener(new MouseAdapter()
        {
          public void mouseClicked(MouseEvent evtObj)
          {
            // A click count of two or more covers a double-click and also any faster multi-click.
            if (evtObj.getClickCount() >= 2) //double-click
              vtbPlot.processMouseDoubleClick(itemObj);
          }
          public void mousePressed(final MouseEvent evtObj)
          {
            // The popup trigger is checked on both press and release because platforms differ on
            // which event carries it.
            if (evtObj.isPopupTrigger())
              vtbPlot.processMousePopupTrigger(evtObj,itemObj,
                                               vtbPlot.xFromScreen(evtObj.getX()));
          }
          public void mouseReleased(final MouseEvent evtObj)
          {
            if (evtObj.isPopupTrigger())
              vtbPlot.processMousePopupTrigger(evtObj,itemObj,
                                               vtbPlot.xFromScreen(evtObj.getX()));
          }
        }
    );
  }

  /**
   * Get the component of this item.
   *
   * @return The component of this item.
   */
  public Component getComponent()
  {
    return hostPanelObj;
  }

  /**
   * Draw a bar of time block. The value field (y value) is not used in the calculation.
   * @param g Graphics object to draw in.
   * @param c The color to use when drawing.
   * @param x1 The start time value of the block.
   * @param x2 The end time value of the block.
   * @param nvtBlockObj The value block time object, used for hover support display.
   */
  protected void drawGraphBar(Graphics g, Color c, long x1, long x2,
                       final NameValueTimeBlock nvtBlockObj)
  {
    // xToScreen gets the location of the time value from the left side of the plot. 
    final int ix1 = vtbPlot.xToScreen(x1);
    final int ix2 = vtbPlot.xToScreen(x2);

    final int iwidth;
    //Check if the block has no width and the displayed range is a single time:
    //widen the block to fill the whole graph
    if (ix1 == ix2 && vtbPlot.displayMinTimestamp == vtbPlot.displayMaxTimestamp)
      iwidth = hostPanelObj.getWidth() - 1 - 1;
      
    else
      iwidth = ix2 - ix1;
    
    final int iheight = hostPanelObj.getHeight();
    
    g.setColor(c);
    //Add the rectangle to the list so hover tool tips can be generated.
    rectangleList.add(new Rectangle(ix1,0,iwidth,iheight) {
      private String text = null;
      private boolean blkInfoStrSetFlag = false; // value of information data set flag str. was built with

      /**
       * Get the human readable version of this object.
       * @return The human readable version of this object.
       */
      public String toString()
      {
        final boolean infoSetFlag = nvtBlockObj.getInfoDataSetFlag();
        //only create time-formatted strings when necessary
        if (text == null || infoSetFlag != blkInfoStrSetFlag)
        {  //string not already created yet or information data set flag has changed
          // x1 and x2 are the raw block timestamps. The tooltip converts them with
          // ValueTimeBlock.getTime before formatting them as wall-clock times.
          final long minTime = ValueTimeBlock.getTime(x1);
          final long maxTime = ValueTimeBlock.getTime(x2);
          final long durationMs = maxTime - minTime;
          final String minTimeText = vtbPlot.timeMillisToString(minTime);
          final String maxTimeText = vtbPlot.timeMillisToString(maxTime);
          final String durationText = UtilFns.durationMillisToString(durationMs,true,true);
          final String infoTimeText;
          final long infoTime;    //get timestamp if info time value > 0:
          // An information time of zero or below is treated as unset and contributes no text.
          if((infoTime=nvtBlockObj.getInformationTimeVal()) > 0)
            infoTimeText = vtbPlot.timeMillisToString(infoTime);
          else     //no information time string
            infoTimeText = "";
          String nameStr;    //generate description (name)
          if((nameStr=nvtBlockObj.getNameString()) != null && nameStr.length() > 0)
            nameStr = " &nbsp; \"" + nameStr + "\" &nbsp;";
          else      //name not set
            nameStr = "";
          String infoStr = nvtBlockObj.getInformation1Str() + infoTimeText +
                                                   nvtBlockObj.getInformation2Str();
          if(infoStr.length() > 0)     //if string non-empty then add spacers
            infoStr = " &nbsp;" + infoStr + "&nbsp;";

          text = "<HTML><P ALIGN=CENTER>&nbsp;" + minTimeText + " -<BR>&nbsp;" +
              maxTimeText + " &nbsp;<BR>&nbsp;" + durationText + nameStr +
                 "</P>" + infoStr + "</HTML>";
          blkInfoStrSetFlag = infoSetFlag;   //save if info. flag
        }
        return text;
      }
    });
    g.fillRect(ix1,0,iwidth,iheight);
  }

  /**
   * Paint the bar.
   * @param g Graphics object to paint with.
   */
  protected void paintBar(final Graphics g)
  {
    // The plot scale depends on the panel width. It is recalculated only after a resize or an
    // updateNow call, not on every paint.
    if (rescaleFlag)
    {
      rescaleFlag = false;
      vtbPlot.setPlotScale(hostPanelObj.getWidth());
    }
    // The list is rebuilt on every paint so tooltips always match the currently drawn geometry.
    // After an empty-list return, no rectangles remain and hovering yields no tooltip.
    rectangleList.clear();    



    // Returns before the loop reads element 0, which would otherwise fail on an empty list.
    if(valueTimeBlockList.size() <= 0)  //if list is empty then bail out
      return;
      
    NameValueTimeBlock nextVtb = (NameValueTimeBlock)valueTimeBlockList.get(0);
    final int numValues = valueTimeBlockList.size();

    //loop through each block in value time block list and draw it
    for (int vtbIdx = 0; vtbIdx <= numValues; vtbIdx++)
    {
      // Each block spans from its own timestamp to the next block's timestamp. The first pass
      // pairs element 0 with itself, which gives a zero-width bar unless the single-time case
      // applies.
      final NameValueTimeBlock vtb = nextVtb;
      if (vtbIdx < numValues)
        nextVtb = (NameValueTimeBlock)valueTimeBlockList.get(vtbIdx);
      else
        nextVtb = vtbPlot.getLastValueTimeBlock();

      //Pass the start and end time to the drawgraphBar method. 
        drawGraphBar(g,vtbPlot.getColor(vtb),vtb.timestamp,
                     nextVtb.timestamp,vtb);
    }
  }

  /**
   * Mark the plot scale for recalculation and repaint the bar.
   */
  protected final void updateNow()
  {
    rescaleFlag = true;
    hostPanelObj.repaint();
  }

  /**
   * Class BlockBarHostPanel is the host JPanel for the bar.
   */
  public class BlockBarHostPanel extends JPanel
  {
    /**
     * Get the tool tip text (overridden for hover functionality).
     *
     * @param event The mouse event.
     * @return The tool tip text for the block under the mouse, or null if none.
     */
    public String getToolTipText(final MouseEvent event)
    {
      // The first matching rectangle in paint order wins if blocks overlap.
      for (int i = 0; i < rectangleList.size(); ++i)
      {
        final Rectangle rectangle = (Rectangle)rectangleList.get(i);
        //Get tool tip if mouse in timeblock area. 
        if (rectangle.contains(event.getPoint()))
        {
          return rectangle.toString();
        }
      }
      // Returning null suppresses the tooltip when the pointer is outside every block.
      return null;
    }

    /**
     * Paint the this component (overridden to draw bar).
     * @param g Graphics object to draw in.
     */
    public void paintComponent(final Graphics g)
    {
      super.paintComponent(g);
      paintBar(g);
    }

    /**
     * Get the item object.
     * @return The item object.
     * @see ValueTimeBlockPlot#processMousePopupTrigger
     */
    public Object getItemObj()
    {
      return itemObj;
    }
  }
}
