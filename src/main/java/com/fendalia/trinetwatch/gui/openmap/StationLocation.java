package com.fendalia.trinetwatch.gui.openmap;

import com.bbn.openmap.omGraphics.OMGraphic;
import com.fendalia.omutil.GeneralLocation;
import com.fendalia.omutil.ToolTipText;
import com.fendalia.trinetwatch.gui.StationInfoBlock;
import com.fendalia.util.HtmlUtilFns;

public class StationLocation
    extends GeneralLocation
    implements ToolTipText
{
  /**
   * May be null. The tooltip then falls back to the location name.
   */
  private final StationInfoBlock sBlock;

  public StationLocation(StationInfoBlock sBlock,
                          float latitude, float longitude, String name,
                          OMGraphic locationMarker)
  {
    super(latitude, longitude, name, locationMarker);
    this.sBlock = sBlock;
  }

  public String getToolTipText()
  {
    String s;

    // Create the HTML tip text

    if (sBlock != null && (s = sBlock.getToolTipForButtonText()) != null)
    { // If the station has tooltip text then
      StringBuffer sb = new StringBuffer(getName());
      // The break tag is added only when the name is non-empty.
      if (sb.length() > 0)
        sb.append(HtmlUtilFns.createTag("BR")); //add line

      //wrap the name and station tooltip info in the HTML tags
      s = HtmlUtilFns.getHtmlText(s);
      // This relies on the wrapped text starting with HTML_START_TAG. For example, name ABC and
      // wrapped text start-tag + "tip" + end-tag give start-tag + "ABC" + break + "tip" + end-tag.
      sb.insert(0, s.substring(
          0, HtmlUtilFns.HTML_START_TAG.length())); //add HTML start tag
      sb.append(s.subSequence(
          HtmlUtilFns.HTML_START_TAG.length(), s.length()));  //add tooltip info and HTML end tag
      return sb.toString();
    }
    else
    { // Just return the location name
      return getName();
    }
  }
}
