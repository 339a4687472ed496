package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.model.ContactGroup;
import com.ralrovik.ums.contact.ui.ChoseGroupActivity;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ContactGroupDbHelper;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChooseGroupTest extends ContactTestBase {

    @Test
    public void choosingAnotherGroupMovesTheContactIntoIt() throws Exception {
        AppRun.login(be, "9161110008", "secret12");
        final Context ctx = RalroVikDroid.getContext();
        ContactGroup family = new ContactGroup();
        family.setGroupId("g1");
        family.setGroupName("Family");
        ContactGroupDbHelper.getInstance(ctx).insertFriendGroup(family);
        final long id = ContactSteps.addToPhone("Gleb", null, "+79160000009");

        String defaultGroup = ctx.getString(R.string.name_group);
        ChoseGroupActivity choose = AppRun.launch(ChoseGroupActivity.class,
                new Intent().putExtra("groupOfName", defaultGroup).putExtra("contactId", String.valueOf(id)));
        ViewGroup rows = (ViewGroup) choose.findViewById(R.id.friendgroup_layout);
        View familyRow = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView name = (TextView) rows.getChildAt(i).findViewById(R.id.list_item_left_txt);
            if (name != null && "Family".equals(name.getText().toString())) {
                familyRow = rows.getChildAt(i);
            }
        }
        assertTrue("the Family group is listed", familyRow != null);
        familyRow.performClick();
        choose.findViewById(R.id.title_right_btn).performClick();

        AppRun.until(() -> "g1".equals(ContactDbHelper.getInstance(ctx).getContactByIdForProfile(id).getGroupId()), 20000);
        assertEquals("Family", readGroupName(ctx, id));
    }

    private static String readGroupName(Context ctx, long id) throws Exception {
        ContactBean b = ContactDbHelper.getInstance(ctx).getContactByIdForProfile(id);
        java.lang.reflect.Field f = ContactBean.class.getDeclaredField("groupName");
        f.setAccessible(true);
        return (String) f.get(b);
    }
}
