/*
 * Checks BaiDuPayloadReader.getString, which looks up a value by integer id in a file built by
 * SdkTestBase.signedBlockFile. A present id gives back its UTF-8 text with non-ASCII characters
 * intact. An id not in the block, a file that is not a zip and a file that does not exist all give
 * null without throwing.
 */
package com.gartavia.toufang.baiduvid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.gartavia.SdkTestBase;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class BaiDuPayloadReaderTest {

    @Test
    public void readsTheValueOfAnIdInTheSigningBlock() throws Exception {
        Map<Integer, String> values = new LinkedHashMap<>();
        values.put(0x7109871a, "signature bytes");
        values.put(1896449981, "{\"bd_vid\":\"中文\"}");
        File apk = SdkTestBase.signedBlockFile(values);
        assertEquals("{\"bd_vid\":\"中文\"}", BaiDuPayloadReader.getString(apk, 1896449981));
        assertNull(BaiDuPayloadReader.getString(apk, 42));
    }

    @Test
    public void aFileWithoutSigningBlockHasNoValue() throws Exception {
        File plain = File.createTempFile("plain", ".apk");
        plain.deleteOnExit();
        Files.write(plain.toPath(), "not a zip at all, just text".getBytes());
        assertNull(BaiDuPayloadReader.getString(plain, 1896449981));
        assertNull(BaiDuPayloadReader.getString(new File(plain.getPath() + ".missing"), 1896449981));
    }
}
