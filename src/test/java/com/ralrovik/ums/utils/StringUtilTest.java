/*
 * Checks StringUtil's escaping round trip, its decoding of an escaped server reply, and its
 * number, ID and e-mail checks.
 */
package com.ralrovik.ums.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The XML escaping the message and rule requests rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void escapeRoundTripKeepsTextThatLooksLikeAnEntity() {
        // The text already contains the entity-like "&lt;literal&gt;", which decoding must give
        // back as written, not as "<literal>".
        String text = "Tom & Jerry <3 \"quotes\" 'x' &lt;literal&gt;";
        String encoded = StringUtil.encodeString(text);
        assertFalse(encoded.contains("<") || encoded.contains(">") || encoded.contains("\""));
        assertEquals(text, StringUtil.decodeString(encoded));
    }

    @Test
    public void decodedReplyCanBeSearchedForTags() {
        String reply = "<result>&lt;ndMsgID&gt;77&lt;/ndMsgID&gt;</result>";
        String decoded = StringUtil.decodeString(reply);
        // 9 is the length of "<ndMsgID>", so start points just past the opening tag, and the
        // substring up to the closing tag is "77".
        int start = decoded.indexOf("<ndMsgID>") + 9;
        assertEquals("77", decoded.substring(start, decoded.indexOf("</ndMsgID>")));
    }

    @Test
    public void numbersAndIds() {
        // A number written with spaces, brackets and hyphens, followed by a second number after a
        // semicolon, counts as valid.
        assertTrue(StringUtil.checkNumber("+7 (916) 123-45-67;89161234567"));
        assertFalse(StringUtil.checkNumber("abc"));
        assertTrue(StringUtil.isID("12345"));
        assertFalse(StringUtil.isID("12a45"));
        assertTrue(StringUtil.isEmail("user.name@mail.example"));
        assertFalse(StringUtil.isEmail("user@"));
    }
}
