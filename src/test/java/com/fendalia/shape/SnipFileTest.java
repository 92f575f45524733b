package com.fendalia.shape;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * SnipFile: a RESP file becomes a chain of snippets, one per blockette (and per B058).
 */
public class SnipFileTest {

    @Test
    public void chainsOneSnippetPerBlockette() throws Exception {
        SnipFile sf = new SnipFile("RESP.XX.TST.00.BHZ", false, "src/test/resources/shape");
        Snippet root = sf.parseSnippetsDHIUsage();
        assertEquals(50, root.getBlocketteNum());
        Snippet node = (Snippet)root.get(0);
        assertEquals(52, node.getBlocketteNum());
        // Whitespace runs are collapsed so the check does not depend on the padding in the RESP
        // file.
        assertEquals(" BHZ", node.getVal(52, 4).replaceAll("\\s+", " "));
        // a new snippet starts when the blockette changes, or when a B058 field number goes down
        int[] types = {53, 58, 54, 57, 58, 54, 57, 58, 58};
        // stages[i] is the stage of types[i]. The last B058 carries stage 0.
        int[] stages = {1, 1, 2, 2, 2, 3, 3, 3, 0};
        // The snippets form a single chain: each has exactly one child and the last has none.
        for(int i = 0; i < types.length; i++) {
            assertEquals(1, node.size());
            node = (Snippet)node.get(0);
            assertEquals(types[i], node.getBlocketteNum());
            assertEquals(stages[i], node.getStage());
        }
        assertEquals(0, node.size());
    }
}
