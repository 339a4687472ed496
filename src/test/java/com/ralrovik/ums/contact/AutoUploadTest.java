package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.CabService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.service.SynchronizationTask;
import com.ralrovik.ums.utils.transport.syncml.pim.SettingConfig;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.AddContacts;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoUploadTest {
    private BackEnd be;

    @Before
    public void setUp() throws Exception {
        be = AppRun.backEnd();
        DeviceContacts.install();
    }

    @After
    public void tearDown() {
        be.stop();
    }

    @Test
    public void theScheduledSyncUploadsANewContactWithAServiceNumberToTheCabServer() throws Exception {
        ContactSteps.signIn(be, "9161110006", "secret12");
        Context ctx = RalroVikDroid.getContext();
        SettingConfig.getInstance().setContactMatch(true);
        ContactBean c = new ContactBean();
        c.setFirstName("Vera");
        c.setFamilyName("Smirnova");
        c.addPhone("+79201234567", "2", null, null);
        assertTrue(Long.parseLong(AddContacts.getInstence().addContact(c)) > 0);

        // the alarm's broadcast
        new SynchronizationTask().onReceive(ctx, new Intent());
        final Map<String, String> onServer = CabService.contacts(be.accounts.get("+79161110006"));
        ContactSteps.await("the contact on the CAB server", () -> !onServer.isEmpty());
        assertEquals(1, onServer.size());
        String sent = onServer.values().iterator().next();
        assertTrue(sent, sent.contains("+79201234567") && sent.contains("Vera"));
    }
}
