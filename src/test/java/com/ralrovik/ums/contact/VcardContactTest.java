/*
 * Has another account push a one-card vCard message to the logged-in account, then follows it from
 * the messages list through the thread and the contact view to a saved phone contact. The sender's
 * token is set when its account is created and reused to send, while the receiver logs in through
 * the screen. Each step waits on an adapter count or a started activity, and the last screen is
 * launched from a recorded intent.
 */
package com.ralrovik.ums.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrovik.server.AasService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.contact.ui.AddContactActivity;
import com.ralrovik.ums.contact.ui.ContactInfoActivity;
import com.ralrovik.ums.onebox.OneboxSteps;
import com.ralrovik.ums.onebox.logic.MmsImageInfo;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.onebox.ui.OneboxActivity;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A vCard pushed to an empty messages tab: listed, tapped in the thread, shown, and saved as a new contact. */
@RunWith(RobolectricTestRunner.class)
public class VcardContactTest extends BackEndTest {
    private static final String ME = "+79161110007", OTHER = "+79165550007", TOKEN = "token-of-the-other-device";

    @Test
    public void aReceivedVcardIsShownAndSavedAsANewContact() throws Exception {
        // The token set here is the one webSendMms is given below, so the push is made as OTHER.
        AasService.createAccount(be, OTHER, "Other123").token = TOKEN;
        AasService.createAccount(be, ME, "secret12");
        // substring(2) strips the leading +7, so the login field gets 9161110007.
        MainFrameActivity main = AppRun.login(be, ME.substring(2), "secret12");
        OneboxSteps.online(be, ME);
        OneboxActivity list = OneboxSteps.messages(main);
        ListView conversations = (ListView) list.findViewById(R.id.onebox_messages_list);
        // Waiting for an empty adapter first makes sure the list is loaded before the push, so the
        // later count of 1 is that push alone.
        AppRun.until(() -> conversations.getAdapter() != null && conversations.getAdapter().getCount() == 0, 30000);
        // pushed while the messages tab shows no conversation yet
        OneboxSteps.webSendMms(be, OTHER, TOKEN, ME, "<subject>Contact card</subject><contenttype>3</contenttype>", null,
                "Olga.vcf", "text/x-vcard; charset=UTF-8", ("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Orlova;Olga;;;\r\n"
                + "FN:Olga Orlova\r\nTEL;CELL:+79165550011\r\nEMAIL;INTERNET:olga@example.org\r\nEND:VCARD\r\n")
                .getBytes(StandardCharsets.UTF_8));
        AppRun.until(() -> conversations.getAdapter() != null && conversations.getAdapter().getCount() == 1, 30000);
        // The row is built from the adapter rather than found in a layout; clicking it starts the
        // thread, which follow then returns.
        conversations.getAdapter().getView(0, null, conversations).performClick();
        ConversationActivity chat = (ConversationActivity) AppRun.follow(list, 10000);
        ListView rows = (ListView) chat.findViewById(R.id.onebox_messages_list);
        AppRun.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 10000);
        card(rows.getAdapter().getView(0, null, rows)).performClick();

        ContactInfoActivity info = (ContactInfoActivity) AppRun.follow(chat, 10000);
        String shown = AppRun.screen(info);
        // The contact screen opened from the card shows the card's TEL and EMAIL values in its
        // text.
        assertTrue(shown, shown.contains("+79165550011") && shown.contains("olga@example.org"));

        info.findViewById(R.id.vcard_create_layout).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        // The new-contact screen is only recorded by Robolectric; its class is checked before it
        // is launched with the same intent.
        assertEquals(AddContactActivity.class.getName(), next.getComponent().getClassName());
        AddContactActivity add = AppRun.launch(AddContactActivity.class, next);
        // Nothing is typed before saving, so the checks below show that the card's fields alone
        // reached the new contact.
        assertTrue(add.findViewById(R.id.title_right_btn).isEnabled());
        add.findViewById(R.id.title_right_btn).performClick();

        Context ctx = RalroVikDroid.getContext();
        AppRun.until(() -> !PimInfo.getAllContactsList(ctx, false).isEmpty(), 20000);
        List<ContactBean> all = PimInfo.getAllContactsList(ctx, false);
        assertEquals("Olga", all.get(0).getFirstName());
        // The vCard line N:Orlova;Olga puts the family name first, as vCard orders N, so Orlova is
        // the family name and Olga the first name.
        assertEquals("Orlova", all.get(0).getFamilyName());
        assertEquals("+79165550011", all.get(0).getNumberMain());
        assertEquals("olga@example.org", all.get(0).getmEmailList().get(0).data);
    }

    /** The message row's card: the view that holds the vCard's attachment (the adapter tags it so). */
    private static View card(View v) {
        // A tagged view that is hidden is skipped, but its children are still searched; the first
        // match in depth-first order wins, and null means no visible tagged view was found.
        if (v.getTag() instanceof MmsImageInfo && v.getVisibility() == View.VISIBLE) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = card(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
