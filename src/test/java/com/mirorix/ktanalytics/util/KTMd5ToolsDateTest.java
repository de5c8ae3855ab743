/*
 * Unit tests for KTMd5Tools' MD5 forms and hex formatting and for KTDateUtil's date parsing.
 * java_php_md5 must keep leading zero digits and gives null for null, toMd5 switches case with its
 * flag, and toHexString appends the separator after every byte, the last one included. A
 * year-month-day text with dashes parses, while a slash-separated date gives null.
 */
package com.mirorix.ktanalytics.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KTMd5ToolsDateTest {

    @Test
    public void phpMd5KeepsItsLeadingZeros() {
        // md5("k7") = 0219e2f7..., md5("k624") = 009113d2...
        assertEquals("0219e2f70fd952718097b6a19a33046c", KTMd5Tools.java_php_md5("k7"));
        assertEquals("009113d25960328199f1c9bfb3161898", KTMd5Tools.java_php_md5("k624"));
        assertNull(KTMd5Tools.java_php_md5(null));
    }

    @Test
    public void md5FormsAndHexSeparator() throws Exception {
        assertEquals("aed1dfbc31703955e64806b799b67645", KTMd5Tools.toMD5UTF8("\u4e2d"));
        assertNull(KTMd5Tools.toMD5UTF8(null));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", KTMd5Tools.toMd5("abc".getBytes("UTF-8"), true));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", KTMd5Tools.toMd5("abc".getBytes("UTF-8"), false));
        // Each byte gives two upper-case hex digits plus the separator, so 0x0a gives 0A: and 0xff
        // gives FF:, trailing separator included.
        assertEquals("0A:FF:", KTMd5Tools.toHexString(new byte[]{0x0a, (byte) 0xff}, ":", true));
    }

    @Test
    public void parsesOnlyADateText() {
        Calendar c = Calendar.getInstance();
        c.setTime(KTDateUtil.getParserStrToDate("2024-03-05"));
        assertEquals(2024, c.get(Calendar.YEAR));
        // Calendar months count from 0, so the expected month is the MARCH constant, not 3.
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
        assertNull(KTDateUtil.getParserStrToDate("05/03/2024"));
    }
}
