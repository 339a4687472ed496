package com.ralrovik.ums.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralrovik.server.RmcService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ContactSteps;
import com.ralrovik.ums.more.blackmanag.ui.SettingBlacklistActivity;
import com.ralrovik.ums.more.setting.ui.ChooseContactActivity;
import com.ralrovik.ums.utils.db.BlacklistDbHelper;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The blacklist screen replaces the local table with the server's list; a number is added from the phone's
 * contacts by the add control and one removed by its remove control, both saved at the server with "Done".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlacklistTest {
    @Rule
    public final MoreRig rig = new MoreRig();

    @Test
    public void blacklistLoadedThenChangedOnScreen() throws Exception {
        ContactSteps.inPhoneBook(rig.settings, "Anna", "Petrova", "+79165550022");
        RmcService.blacklist(rig.account).add("+79165550011");
        RmcService.statuses(rig.account).put("100006", "1"); // the list is queried only while the service is on

        final SettingBlacklistActivity screen = MoreRig.open(rig.hub(), R.id.setting_black, SettingBlacklistActivity.class);
        ViewGroup rows = (ViewGroup) screen.findViewById(R.id.add_email_white_lay);
        AppRun.until(() -> rows.getChildCount() == 2, 10000);
        assertEquals("+79165550011", ((EditText) rows.getChildAt(0).findViewById(R.id.more_blacklist_add_emailaddress)).getText().toString());
        assertTrue(BlacklistDbHelper.getInstance().hasAddByNumber("+79165550011"));
        assertTrue(BlacklistDbHelper.getInstance().getBlackListItems().size() == 1);

        // the last row's control picks a number from the phone's contacts
        MoreRig.seenApart(rows.getChildAt(1).findViewById(R.id.more_blacklist_add_btn)).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        ChooseContactActivity picker = AppRun.launch(ChooseContactActivity.class, asked.intent);
        View list = picker.getWindow().getDecorView();
        AppRun.until(() -> AppRun.find(list, "Anna Petrova") != null, 10000);
        assertNull(AppRun.find(list, picker.getString(R.string.no_match)));
        AppRun.tap(picker, "Anna Petrova");
        shadowOf(screen).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // a listed number's row has the remove control
        MoreRig.seenApart(rows.getChildAt(0).findViewById(R.id.more_blacklist_add_btn)).performClick();
        AppRun.tap(screen, screen.getString(R.string.done));
        AppRun.until(() -> RmcService.blacklist(rig.account).equals(Arrays.asList("+79165550022")), 10000);
    }
}
