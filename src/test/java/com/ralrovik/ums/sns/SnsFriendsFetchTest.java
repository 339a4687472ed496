package com.ralrovik.ums.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ralrovik.server.BackEnd;
import com.ralrovik.server.SnsService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.service.AutoSyncService;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 7: AutoSyncService fetches the friends of every bound network, page by page, with their head pictures. */
@RunWith(RobolectricTestRunner.class)
public class SnsFriendsFetchTest {
    @Test
    public void friendsOfEveryNetworkWithPagingAndHeadPictures() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            SnsService sns = SnsService.of(be);
            for (int i = 1; i <= 51; i++) sns.bind("fb-only-" + i, "facebook", "Friend " + i); // two pages of 50
            sns.bind("tw-only-1", "twitter", "Tom");
            sns.bind("tw-only-2", "twitter", "Tina");
            BackEnd.Account ann = SnsSteps.login(be, "+79005550501", "secret1");
            sns.bind(ann.userId, "facebook", "Ann");
            sns.bind(ann.userId, "twitter", "Ann");
            SnsSteps.loadBindings();

            Robolectric.buildService(AutoSyncService.class,
                    new Intent().putExtra(AutoSyncService.OPERATION, AutoSyncService.SNS_GET_FRIENDS))
                    .create().startCommand(0, 1);
            assertTrue(SNSManager.getInstence().isSnsServiceStartMethod());
            final ThirdServiceFriendDbHelper db = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext());
            AppRun.until(() -> !SNSManager.getInstence().isSnsServiceStartMethod(), 60000);

            assertEquals(51, db.queryFriendCountbyServiceType("facebook"));
            assertEquals(2, db.queryFriendCountbyServiceType("twitter"));
            assertEquals(0, db.getNoPhotosURlandId().size());
        } finally {
            be.stop();
        }
    }
}
