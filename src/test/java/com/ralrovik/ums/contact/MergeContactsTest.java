package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.ui.MergeContactActivity;
import com.ralrovik.ums.contact.ui.OrderContactActivity;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MergeContactsTest extends BackEndTest {

    @Test
    public void twoCopiesOfOneContactAreMergedIntoOne() throws Exception {
        MainFrameActivity main = AppRun.login(be, "9161110009", "secret12");
        final Context ctx = RalroVikDroid.getContext();
        for (int i = 0; i < 2; i++) {
            ContactSteps.addToPhone("Ivan", "Petrov", "+79160000033");
        }
        assertEquals(2, PimInfo.getAllContactsList(ctx, false).size());

        OrderContactActivity tab = ContactSteps.contactsTab(main);
        ContactSteps.menu(tab, ctx.getString(R.string.Setting_MergeContact));
        final MergeContactActivity merge = (MergeContactActivity) AppRun.follow(tab.getParent(), 20000);
        final ListView list = (ListView) merge.findViewById(R.id.friend_contacts_listview);
        AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);
        String shown = AppRun.screen(merge);
        assertTrue(shown, shown.contains("Ivan Petrov"));
        merge.findViewById(R.id.btn_del_contact).performClick();

        AppRun.until(() -> PimInfo.getAllContactsList(ctx, false).size() == 1, 20000);
        List<ContactBean> left = PimInfo.getAllContactsList(ctx, false);
        assertEquals("Ivan", left.get(0).getFirstName());
        assertEquals("+79160000033", left.get(0).getNumberMain());
    }
}
