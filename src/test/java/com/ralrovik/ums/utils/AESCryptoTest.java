package com.ralrovik.ums.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ralrovik.ums.utils.db.LoginDBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The saved login password: obscured for the database and read back for the next login.
 */
@RunWith(RobolectricTestRunner.class)
public class AESCryptoTest {

    @Test
    public void savedPasswordReadsBack() throws Exception {
        String stored = LoginDBHelper.obscurePassword("+79160000001", "pässwort 1");
        assertFalse(stored.contains("pässwort"));
        assertEquals("pässwort 1", LoginDBHelper.parsePassword(stored));
    }
}
