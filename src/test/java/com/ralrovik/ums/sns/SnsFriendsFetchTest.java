/*
 * Seeds the back end with members on two networks, logs Ann in with both bound, and polls the
 * app's friend database until the fetch that login started has stored every friend and their
 * pictures.
 */
package com.ralrovik.ums.sns;

import static org.junit.Assert.assertEquals;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.SnsService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After login the app fetches the friends of every bound network, page by page, with their head pictures. */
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
            BackEnd.Account ann = AasService.createAccount(be, "+79005550501", "secret1");
            sns.bind(ann.userId, "facebook", "Ann");
            sns.bind(ann.userId, "twitter", "Ann");
            SnsSteps.login(be, "9005550501", "facebook", "twitter");

            // the login flow starts AutoSyncService's friend fetch, which the device runs
            final ThirdServiceFriendDbHelper db = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext());
            // The Facebook count alone could be met mid-fetch; waiting also for SNSManager to
            // leave its service-start state makes the Twitter count below final.
            AppRun.until(() -> db.queryFriendCountbyServiceType("facebook") == 51
                    && !SNSManager.getInstence().isSnsServiceStartMethod(), 60000);
            // Three Twitter members exist (Tom, Tina and Ann), so two friends means Ann's own
            // binding is not stored; likewise 51, not 52, on Facebook.
            assertEquals(2, db.queryFriendCountbyServiceType("twitter"));
            // Passes once the query for friend rows still lacking a photo returns nothing.
            AppRun.until(() -> db.getNoPhotosURlandId().isEmpty(), 30000);
        } finally {
            be.stop();
        }
    }
}
