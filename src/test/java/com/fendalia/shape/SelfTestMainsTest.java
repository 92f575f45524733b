package com.fendalia.shape;

import org.junit.Test;

/**
 * The self-test mains of the package run to their end.
 */
public class SelfTestMainsTest {

    @Test
    public void mainsRun() throws Exception {
        String[] none = new String[0];
        RespLineItem.main(none);
        SCNL.main(none);
        UtilFnsRegExp.main(none);
        Snippet.main(none);
        RespFormatter.main(none);
        CRespFormatter.main(none);
        RespOutputter.main(none);
        RespItem.main(none);
        SnippetLinkException.main(none);
    }
}
