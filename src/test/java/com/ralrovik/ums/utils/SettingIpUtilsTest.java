package com.ralrovik.ums.utils;

import static org.junit.Assert.assertEquals;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.utils.SettingIpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The address settings of SettingIPActivity: a port that is not a number is refused (an address without a port:
 * aas/ServerAddressTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingIpUtilsTest {

    @Test
    public void badAddressIsRefusedAndNothingSaved() {
        SettingIpUtils ip = SettingIpUtils.getInstance(RalroVikDroid.getContext());
        assertEquals(-2, ip.setSignIpAddressAndPort("127.0.0.1:port"));
        assertEquals("", ip.getSignIpAddress());
    }
}
