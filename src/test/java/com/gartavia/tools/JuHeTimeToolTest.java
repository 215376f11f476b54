/*
 * JuHeTimeTool works in UTC+8: epoch 0 formats as 08:00, and 16 hours in is the next day. An empty
 * pattern acts like yyyy-MM-dd HH:mm:ss. convertToMillis returns seconds (1 for 08:00:01), or -1
 * for text it cannot parse.
 */
package com.gartavia.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JuHeTimeToolTest {

    @Test
    public void formatsAndParsesInChinaTime() {
        assertEquals("1970-01-01 08:00:00", JuHeTimeTool.timeStampToDate(0, "yyyy-MM-dd HH:mm:ss"));
        assertEquals("1970-01-01 08:00:01", JuHeTimeTool.timeStampToDate(1000, ""));
        assertEquals("19700102", JuHeTimeTool.timeStampToDate(16L * 3600 * 1000, "yyyyMMdd"));
        assertEquals(1, JuHeTimeTool.convertToMillis("1970-01-01 08:00:01", "yyyy-MM-dd HH:mm:ss"));
        assertEquals(-1, JuHeTimeTool.convertToMillis("not a time", "yyyy-MM-dd HH:mm:ss"));
    }
}
