package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.ContactsContract;

import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.server.SyncMlService;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.syncml.logic.SyncContactManager;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest extends ContactTestBase {
    private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
    private final ActionHandlerListener listener = new ActionHandlerListener() {
        @Override
        public void actionSuccess(ActionTypes type, String message) {
            results.add(type + " ok");
        }

        @Override
        public void actionFailure(ActionTypes type, ErrorTypes error, String message) {
            results.add(type + " failed " + error);
        }
    };

    private String next() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            String r = results.poll(50, TimeUnit.MILLISECONDS);
            if (r != null) {
                return r;
            }
        }
        throw new AssertionError("no result");
    }

    private static List<String> names(Context ctx) {
        List<String> names = new ArrayList<String>();
        for (ContactBean c : PimInfo.getAllContactsList(ctx, false)) {
            names.add(c.getFirstName() + " " + c.getFamilyName() + " " + c.getNumberMain());
        }
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void backupSendsEveryContactAndRestoreBringsThemBackIntoAnEmptiedPhone() throws Exception {
        AppRun.login(be, "9161110003", "secret12");
        Context ctx = RalroVikDroid.getContext();
        String[][] people = {{"Anna", "Ivanova", "+79160000001"}, {"Boris", "Petrov", "+79160000002"}};
        for (String[] p : people) {
            ContactBean c = new ContactBean();
            c.setFirstName(p[0]);
            c.setFamilyName(p[1]);
            c.setDisplayName(p[0] + " " + p[1]);
            c.addPhone(p[2], "2", null, null);
            SyncContactManager.getInstence().addContact(c, listener);
            assertEquals("ADD_CONTACT ok", next());
        }
        List<String> before = names(ctx);
        assertEquals(2, before.size());

        SyncContactManager.getInstence().backupContact(listener, SyncContactManager.SYNC_SERVER_TYPE_CAB);
        assertEquals("BACKUP_CONTACT ok", next());
        BackEnd.Account account = be.accounts.get("+79161110003");
        assertEquals(2, SyncMlService.items(account).size());
        assertTrue(SyncMlService.items(account).values().toString().contains("Petrov"));

        ctx.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        assertTrue(names(ctx).isEmpty());

        SyncContactManager.getInstence().restoreContact(listener, SyncContactManager.SYNC_SERVER_TYPE_CAB);
        assertEquals("RESTORE_CONTACT ok", next());
        assertEquals(before, names(ctx));
    }
}
