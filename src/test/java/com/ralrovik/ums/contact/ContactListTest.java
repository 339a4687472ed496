package com.ralrovik.ums.contact;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ui.ContactGroupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactListTest {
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
    public void contactsTabListsThePhonesContacts() throws Exception {
        MainFrameActivity main = ContactSteps.login(be, "9161110001", "secret12");
        main.findViewById(R.id.main_tab_contacts).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity group = main.getLocalActivityManager().getCurrentActivity();
        assertTrue(group instanceof ContactGroupActivity);
        System.out.println(AppRun.screen(group));
    }
}
