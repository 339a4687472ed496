package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.contact.ui.ChooseSpecialSNSContactActivity;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LinkFriendTest extends ContactTestBase {

    @Test
    public void anImFriendChosenForAContactIsLinkedToIt() throws Exception {
        AppRun.login(be, "9161110010", "secret12");
        final Context ctx = RalroVikDroid.getContext();
        long id = ContactSteps.addToPhone("Kolya", "Sokolov", "+79160000044");
        ThirdServiceFriend friend = new ThirdServiceFriend();
        friend.setThirdFriendId("556677@icq.example");
        friend.setServiceType("icq.im");
        friend.setDisplayName("Kolya S");
        friend.setIsfriend(1);
        ThirdServiceFriendDbHelper.getInstance(ctx).insertThirdFriend(friend);

        final ChooseSpecialSNSContactActivity choose = AppRun.launch(ChooseSpecialSNSContactActivity.class,
                new Intent().putExtra("snsType", "icq.im").putExtra("contactId", String.valueOf(id)));
        final ListView list = (ListView) choose.findViewById(R.id.choose_special_sns_contact_list);
        AppRun.until(() -> list.getChildCount() > 0, 20000);
        View row = list.getChildAt(0);
        assertEquals("Kolya S", ((TextView) row.findViewById(R.id.friend_nickname_txt)).getText().toString());
        row.performClick();
        choose.findViewById(R.id.title_right_btn).performClick();

        AppRun.until(() -> String.valueOf(id).equals(
                ThirdFriendLinkDbHelper.getInstance(ctx).queryContactIDByThirdFriendId("556677@icq.example")), 20000);
        AppRun.until(choose::isFinishing, 20000);
        Intent result = shadowOf(choose).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        assertTrue(result.getBooleanExtra("link_ok", false));
    }
}
