/*
 * Checks that FileUtils reads a whole byte stream and a whole character reader, using multi-byte
 * UTF-8 text.
 */
package com.belnotec.cipher.client.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

public class FileUtilsTest {
    /**
     * 100 repeats give 1900 characters and 2100 UTF-8 bytes, since 键 takes three bytes.
     */
    private static final String TEXT = StringUtils.repeat("0123456789abcdef-键\n", 100);

    @Test
    public void readsBytesAndTextLongerThanTheBuffer() throws Exception {
        byte[] bytes = TEXT.getBytes("UTF-8");
        assertArrayEquals(bytes, FileUtils.readBytes(new ByteArrayInputStream(bytes)));
        assertEquals(TEXT, FileUtils.readString(new StringReader(TEXT)));
    }
}
