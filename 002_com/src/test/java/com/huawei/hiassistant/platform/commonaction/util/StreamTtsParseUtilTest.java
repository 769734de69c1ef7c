package com.huawei.hiassistant.platform.commonaction.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Streamed answer text loses its markdown before it is spoken.
 */
public class StreamTtsParseUtilTest {
    @Test
    public void clarificationLinkIsSpokenAsItsTextEvenWithADollarSign() {
        assertEquals("Pay $5", StreamTtsParseUtil.markdown("<[Pay $5](https://example.com/pay)>", "FINAL"));
    }
}
