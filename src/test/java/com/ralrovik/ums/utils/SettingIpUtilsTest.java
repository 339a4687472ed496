package com.ralrovik.ums.utils;

import static org.junit.Assert.assertEquals;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.utils.SettingIpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The address settings of SettingIPActivity: "host:port" split and kept, bad input refused.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingIpUtilsTest {

    @Test
    public void addressIsSplitAndKept() {
        SettingIpUtils ip = SettingIpUtils.getInstance(RalroVikDroid.getContext());
        assertEquals(0, ip.setLoginIpAddressAndPortHttps("127.0.0.1:8443"));
        SettingIpUtils again = SettingIpUtils.getInstance(RalroVikDroid.getContext());
        assertEquals("127.0.0.1", again.getLoginIpAddressHttps());
        assertEquals("8443", again.getLoginIpPortHttps());
    }

    @Test
    public void badAddressIsRefusedAndNothingSaved() {
        SettingIpUtils ip = SettingIpUtils.getInstance(RalroVikDroid.getContext());
        assertEquals(-2, ip.setSignIpAddressAndPort("127.0.0.1"));
        assertEquals(-2, ip.setSignIpAddressAndPort("127.0.0.1:port"));
        assertEquals("", ip.getSignIpAddress());
    }
}
