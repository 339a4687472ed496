package com.ralrovik.ums.sns;

import android.app.Activity;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.SnsService;
import com.ralrovik.ums.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A VKontakte feed's comments page by page on its detail screen; a class, and so a JVM, of its own, since the app keeps
 * its login in static fields.
 */
@RunWith(RobolectricTestRunner.class)
public class SnsVkCommentsTest {
    @Test
    public void vkontakteCommentsMorePage() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            BackEnd.Account bob = AasService.createAccount(be, "+79005550404", "secret2");
            SnsService sns = SnsService.of(be);
            SnsService.Member bobVk = sns.bind(bob.userId, "vkontakte", "Bob");
            SnsService.Post trip = sns.post(bobVk, "trip on sunday?");
            for (int i = 1; i <= 21; i++) sns.comment(bobVk, trip, "note " + i);
            BackEnd.Account ann = AasService.createAccount(be, "+79005550403", "secret1");
            sns.bind(ann.userId, "vkontakte", "Ann");
            Activity feeds = SnsSteps.menu(SnsSteps.login(be, "9005550403", "vkontakte"), "all_sns");

            // the first page of 20 comments, then "more" for the 21st
            final Activity detail = SnsSteps.openFeed(feeds, "trip on sunday?");
            SnsSteps.moreComments(detail);
        } finally {
            be.stop();
        }
    }
}
