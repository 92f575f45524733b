// Stand-in for the SHAPE addition edu.iris.Fissures.seed.container.RespBlocketteFactory, which is
// not served by a registry; own code written from its callers in com.fendalia.shape.
package edu.iris.Fissures.seed.container;

import com.fendalia.shape.RespFormatter;
import com.fendalia.shape.RespItem;
import com.fendalia.shape.RespLineItem;
import com.fendalia.shape.Snippet;

import edu.iris.Fissures.seed.exception.BuilderException;
import edu.iris.Fissures.seed.exception.SeedException;

import java.util.Iterator;
import java.util.Vector;

/**
 * Reads the RESP lines of snippets as blockette field values.
 */
public class RespBlocketteFactory {

    /**
     * Returns the field values of one snippet (not its children): its RESP lines, then its HAT
     * lines, split into RespItems by RespFormatter. Lines that do not parse are reported on
     * stderr and left out.
     * @param snip the snippet
     * @return the RespItems in line order
     */
    public static Vector getRespItems(Snippet snip) {
        RespFormatter rf = RespFormatter.getInstance();
        int type = snip.getBlocketteNum();
        if(type == 58) {
            rf.setB58StageNum(snip.getStage());
        }
        Vector lines = snip.getRESPinfo();
        lines.addAll(snip.getXMLinfo());
        Vector items = new Vector();
        Iterator it = lines.iterator();
        while(it.hasNext()) {
            RespLineItem rli = (RespLineItem)it.next();
            if(rli.getBlockette() != type) {
                continue;
            }
            try {
                Vector v = rf.get(rli);
                if(v != null) {
                    items.addAll(v);
                }
            } catch(Exception ex) {
                System.err.println("line not used: " + rli + " (" + ex + ")");
            }
        }
        return items;
    }

    /**
     * Returns the values of the dictionary lookup fields (units, instruments, formats, comments)
     * in a snippet and its children, as RespItems.
     * @param snip the snippet
     * @return the lookup items
     * @throws SeedException never in this version
     * @throws BuilderException never in this version
     */
    public static Vector getListOfLookups(Snippet snip) throws SeedException, BuilderException {
        Vector ret = new Vector();
        Iterator it = getRespItems(snip).iterator();
        while(it.hasNext()) {
            RespItem ri = (RespItem)it.next();
            if(SeedDictionaryReferenceMap.lookupDestBlk(ri.getBnum(), ri.getField()) != null) {
                ret.add(ri);
            }
        }
        for(int i = 0; i < snip.size(); i++) {
            ret.addAll(getListOfLookups((Snippet)snip.get(i)));
        }
        return ret;
    }
}
