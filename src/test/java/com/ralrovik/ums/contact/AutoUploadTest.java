package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.ralrovik.server.CabService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.service.SynchronizationTask;
import com.ralrovik.ums.utils.transport.syncml.pim.SettingConfig;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoUploadTest extends ContactTestBase {

    @Test
    public void theScheduledSyncUploadsANewContactWithAServiceNumberToTheCabServer() throws Exception {
        AppRun.login(be, "9161110006", "secret12");
        Context ctx = RalroVikDroid.getContext();
        SettingConfig.getInstance().setContactMatch(true);
        ContactSteps.addToPhone("Vera", "Smirnova", "+79201234567");

        // the alarm's broadcast
        new SynchronizationTask().onReceive(ctx, new Intent());
        final Map<String, String> onServer = CabService.contacts(be.accounts.get("+79161110006"));
        AppRun.until(() -> !onServer.isEmpty(), 20000);
        assertEquals(1, onServer.size());
        String sent = onServer.values().iterator().next();
        assertTrue(sent, sent.contains("+79201234567") && sent.contains("Vera"));
    }
}
