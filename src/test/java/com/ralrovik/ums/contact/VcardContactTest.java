package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.ui.AddContactActivity;
import com.ralrovik.ums.contact.ui.ContactInfoActivity;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.vdata.card.VCardProcessor;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VcardContactTest extends ContactTestBase {

    @Test
    public void aReceivedVcardIsShownAndSavedAsANewContact() throws Exception {
        AppRun.login(be, "9161110007", "secret12");
        Context ctx = RalroVikDroid.getContext();
        String vcard = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Orlova;Olga;;;\r\nFN:Olga Orlova\r\n"
                + "TEL;CELL:+79165550011\r\nEMAIL;INTERNET:olga@example.org\r\nEND:VCARD\r\n";
        ContactBean card = new VCardProcessor().parseVcard(vcard);
        assertEquals("Olga", card.getFirstName());

        ContactInfoActivity info = AppRun.launch(ContactInfoActivity.class, new Intent().putExtra("contactInfo", card));
        String shown = AppRun.screen(info);
        assertTrue(shown, shown.contains("+79165550011") && shown.contains("olga@example.org"));

        info.findViewById(R.id.vcard_create_layout).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(AddContactActivity.class.getName(), next.getComponent().getClassName());
        AddContactActivity add = AppRun.launch(AddContactActivity.class, next);
        assertTrue(add.findViewById(R.id.title_right_btn).isEnabled());
        add.findViewById(R.id.title_right_btn).performClick();

        AppRun.until(() -> !PimInfo.getAllContactsList(ctx, false).isEmpty(), 20000);
        List<ContactBean> all = PimInfo.getAllContactsList(ctx, false);
        assertEquals("Olga", all.get(0).getFirstName());
        assertEquals("Orlova", all.get(0).getFamilyName());
        assertEquals("+79165550011", all.get(0).getNumberMain());
        assertEquals("olga@example.org", all.get(0).getmEmailList().get(0).data);
    }
}
