package com.ralrovik.ums.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.OseService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.ui.AddContactActivity;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.BaseMessage;
import com.ralrovik.ums.onebox.model.Email;
import com.ralrovik.ums.onebox.model.EmailAccount;
import com.ralrovik.ums.onebox.ui.EmailAddContactActivity;
import com.ralrovik.ums.onebox.ui.EmailDetailActivity;
import com.ralrovik.ums.onebox.ui.EmailListExpandActivity;
import com.ralrovik.ums.onebox.ui.MailBoxDetailActivity;
import com.ralrovik.ums.onebox.ui.NewEmailActivity;
import com.ralrovik.ums.onebox.ui.SelectOutboxActivity;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.db.EmailConfigDbHelper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * E-mail: a new mail goes out (addMsg, sendEmail) and reaches the other account; a draft is kept; the mail
 * boxes pull new mail (pullEmail, getUniMsg); the inbox list marks read / unread and deletes; a failed mail
 * is resent from the outbox; the detail shows the body and asks for the full one (getFullEmail); reply,
 * reply-all and forward start from the stored mail; the sender account is chosen; a sender goes to the new-contact form.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailTest {
    private static final String ME = "+79164440011", OTHER = "+79164440022", TOKEN = "token-of-the-other-device";
    private static final String MY_ADDR = "9164440011@example.org", OTHER_ADDR = "9164440022@example.org";
    private BackEnd be;

    @Before
    public void setUp() throws Exception {
        be = AppRun.backEnd();
    }

    @After
    public void tearDown() {
        be.stop();
    }

    private static List<BaseMessage> box(int boxType) {
        List<BaseMessage> l = OneboxController.getInstance().getEmailDao().queryEmailListByBoxTypeAndEmailName(boxType, MY_ADDR);
        return l == null ? new java.util.ArrayList<BaseMessage>() : l;
    }

    private static NewEmailActivity write(Bundle extras) {
        return AppRun.launch(NewEmailActivity.class, new Intent().putExtras(extras));
    }

    private static Bundle from(int newEmailType, String emailId) {
        Bundle b = new Bundle();
        b.putInt("newEmailType", newEmailType);
        b.putString("emailId", emailId);
        return b;
    }

    /** A context menu item of the row at position of a list screen. */
    private static RoboMenuItem rowItem(int id, final ListView list, final int position) {
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row(list, position), position, 0);
            }
        };
    }

    /** The view of a list position (the pull-to-refresh header may be scrolled away). */
    private static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static OseService.Msg inboxAt(BackEnd be, String msisdn) {
        for (OseService.Msg m : OseService.messages(be, msisdn)) if (m.drct == 2) return m;
        return null;
    }

    @Test
    public void mailGoesOutComesInAndIsHandledInItsBoxes() throws Exception {
        AppRun.login(be, ME.substring(2), "Secret123");
        AasService.createAccount(be, OTHER, "Other123").token = TOKEN;
        // the sender account, as the e-mail settings keep it (the screen that adds accounts is not in the tree)
        EmailAccount account = new EmailAccount();
        account.setEmailAddressId("1");
        account.setEmailAddress(MY_ADDR);
        account.setEmailDomain("example.org");
        account.setDefaultEmail(true);
        EmailConfigDbHelper.getInstance().insertEmailAccount(account);

        // new mail reaches the other account, a draft is kept
        NewEmailActivity write = write(new Bundle());
        ((EditText) write.findViewById(R.id.onebox_edit_email_r_txt)).setText(OTHER_ADDR);
        ((EditText) write.findViewById(R.id.onebox_edit_msg_title)).setText("Plans");
        ((EditText) write.findViewById(R.id.onebox_edit_text)).setText("See you on Monday");
        write.findViewById(R.id.onebox_send_btn).performClick();
        AppRun.until(() -> inboxAt(be, OTHER) != null, 15000);
        OseService.Msg got = inboxAt(be, OTHER);
        assertEquals(5, got.mType);
        assertEquals("Plans", got.ttl);
        assertTrue(got.txt, got.txt.contains("See you on Monday"));
        AppRun.until(() -> write.isFinishing(), 15000);
        assertEquals(1, box(2).size());
        NewEmailActivity draft = write(new Bundle());
        ((EditText) draft.findViewById(R.id.onebox_edit_msg_title)).setText("Half written");
        draft.findViewById(R.id.email_save_draft_btn).performClick();
        assertEquals(1, box(5).size());

        // the other account writes back; the mail boxes pull it in
        String added = OneboxSteps.post(be, OTHER, TOKEN, "/richlifeApp/extIntf/IMessage", "<addMsg><uniMsg><usr>" + OTHER
                + "</usr><rcv><![CDATA[" + MY_ADDR + "]]></rcv><ttl><![CDATA[Re: Plans]]></ttl><txt><![CDATA[Monday is fine]]></txt><snd>"
                + OTHER_ADDR + "</snd><mType>5</mType></uniMsg></addMsg>");
        String id = added.replaceAll("(?s).*<msgID>(.*)</msgID>.*", "$1");
        OneboxSteps.post(be, OTHER, TOKEN, "/richlifeApp/openIntf/IEmail/sendEmail",
                "<root><userID>" + OTHER + "</userID><msgid>" + id + "</msgid><operation>1</operation><email><dlvtime></dlvtime></email></root>");
        MailBoxDetailActivity boxes = AppRun.launch(MailBoxDetailActivity.class,
                new Intent().putExtra("isFromMain", false).putExtra("emailName", MY_ADDR));
        shadowOf(boxes).clickMenuItem(Menu.FIRST + 1);
        AppRun.until(() -> box(1).size() == 1, 15000);
        TextView unread = boxes.findViewById(R.id.unread_inboxes_textview);
        AppRun.until(() -> "1".equals(unread.getText().toString()), 15000);
        assertEquals("1", ((TextView) boxes.findViewById(R.id.tv_email_sent_num)).getText().toString());
        assertEquals("1", ((TextView) boxes.findViewById(R.id.tv_email_draft_num)).getText().toString());

        // the inbox list: read / unread go to the server
        boxes.findViewById(R.id.onebox_inboxes_layout).performClick();
        EmailListExpandActivity inbox = AppRun.launch(EmailListExpandActivity.class, shadowOf(boxes).getNextStartedActivity());
        ListView rows = inbox.findViewById(R.id.messageLstview);
        AppRun.until(() -> rows.getAdapter() != null && rows.getChildCount() > rows.getHeaderViewsCount(), 15000);
        int first = rows.getHeaderViewsCount();
        Email mail = (Email) box(1).get(0);
        assertEquals("Re: Plans", mail.getTheme());
        inbox.onContextItemSelected(rowItem(8, rows, first));
        AppRun.until(() -> inboxAt(be, ME).rdFlg == 1, 15000);
        inbox.onContextItemSelected(rowItem(8, rows, first));
        AppRun.until(() -> inboxAt(be, ME).rdFlg == 0, 15000);

        // the detail shows the body and asks for the full one
        rows.performItemClick(row(rows, first), first, 0);
        EmailDetailActivity detail = AppRun.launch(EmailDetailActivity.class, shadowOf(inbox).getNextStartedActivity());
        TextView body = detail.findViewById(R.id.onebox_show_email_show_txt);
        AppRun.until(() -> body.getText().toString().contains("Monday is fine"), 15000);
        detail.findViewById(R.id.email_bt_get_content).performClick();

        // reply, reply-all and forward start from the stored mail; the reply goes out
        NewEmailActivity reply = write(from(NewEmailActivity.TYPE_REPLY, mail.getEmailId()));
        assertEquals(OTHER_ADDR, ((EditText) reply.findViewById(R.id.onebox_edit_email_r_txt)).getText().toString());
        assertEquals("Re: Re: Plans", ((EditText) reply.findViewById(R.id.onebox_edit_msg_title)).getText().toString());
        NewEmailActivity all = write(from(NewEmailActivity.TYPE_REPLY_ALL, mail.getEmailId()));
        assertTrue(((EditText) all.findViewById(R.id.onebox_edit_email_r_txt)).getText().toString().startsWith(OTHER_ADDR));
        NewEmailActivity forward = write(from(NewEmailActivity.TYPE_FORWARD, mail.getEmailId()));
        assertEquals("", ((EditText) forward.findViewById(R.id.onebox_edit_email_r_txt)).getText().toString());
        assertTrue(((EditText) forward.findViewById(R.id.onebox_edit_text)).getText().toString().contains("Monday is fine"));
        // the sender account is chosen on its screen
        reply.findViewById(R.id.onebox_edit_email_from_txt_title).performClick();
        Intent choose = shadowOf(reply).getNextStartedActivity();
        SelectOutboxActivity outbox = AppRun.launch(SelectOutboxActivity.class, choose);
        outbox.findViewById(0).performClick();
        assertEquals(3, shadowOf(outbox).getResultCode());
        shadowOf(reply).receiveResult(choose, 3, shadowOf(outbox).getResultIntent());
        assertEquals(MY_ADDR, ((TextView) reply.findViewById(R.id.onebox_edit_email_from_txt_title)).getText().toString());
        reply.findViewById(R.id.onebox_send_btn).performClick();
        AppRun.until(() -> {
            for (OseService.Msg m : OseService.messages(be, OTHER)) if (m.drct == 2 && m.ttl.equals("Re: Re: Plans")) return true;
            return false;
        }, 15000);

        // a mail that failed to go out waits in the outbox and is resent from there
        String port = SettingManager.getInstance().getRifHttpsPORT();
        int closed;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        // the message service cannot be reached for a while
        SettingManager.getInstance().setRifHttpsPORT(String.valueOf(closed));
        NewEmailActivity failing = write(new Bundle());
        ((EditText) failing.findViewById(R.id.onebox_edit_email_r_txt)).setText(OTHER_ADDR);
        ((EditText) failing.findViewById(R.id.onebox_edit_msg_title)).setText("Second try");
        failing.findViewById(R.id.onebox_send_btn).performClick();
        AppRun.until(() -> box(6).size() == 1, 15000);
        SettingManager.getInstance().setRifHttpsPORT(port);
        EmailListExpandActivity out = AppRun.launch(EmailListExpandActivity.class,
                new Intent().putExtra("boxType", 6).putExtra("emailName", MY_ADDR));
        ListView outRows = out.findViewById(R.id.messageLstview);
        AppRun.until(() -> outRows.getAdapter() != null && outRows.getChildCount() > outRows.getHeaderViewsCount(), 15000);
        out.onContextItemSelected(rowItem(5, outRows, outRows.getHeaderViewsCount()));
        AppRun.until(() -> {
            for (OseService.Msg m : OseService.messages(be, OTHER)) if (m.drct == 2 && m.ttl.equals("Second try")) return true;
            return false;
        }, 15000);
        AppRun.until(() -> box(6).isEmpty() && box(2).size() == 3, 15000);

        // the sender is saved as a contact
        Intent add = new Intent().putExtra("display_name", "Other").putExtra("email_addr", OTHER_ADDR)
                .putExtra("title", R.string.email_add_contact);
        EmailAddContactActivity save = AppRun.launch(EmailAddContactActivity.class, add);
        save.findViewById(R.id.layout_email_add_contact).performClick();
        Intent next = shadowOf(save).getNextStartedActivity();
        assertEquals(AddContactActivity.class.getName(), next.getComponent().getClassName());
        AddContactActivity contact = AppRun.launch(AddContactActivity.class, next);
        String form = AppRun.screen(contact);
        assertTrue(form, form.contains("Other") && form.contains(OTHER_ADDR));

        // delete from the inbox: moved to the trash here and at the server
        shadowOf(inbox).clickMenuItem(3);
        rows.performItemClick(row(rows, first), first, 0);
        inbox.findViewById(R.id.email_btn_confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 20; i++) shadowOf(android.os.Looper.getMainLooper()).runOneTask();
        pollWithoutIdle("the mail in the trash", () -> box(1).isEmpty() && box(3).size() == 1);
        pollWithoutIdle("trashed at the server", () -> inboxAt(be, ME).dFlg == 2);
    }

    /**
     * Waits on a condition of background work without running the main looper: an emptied pull-to-refresh
     * list (sns PullToRefreshListView) posts setSelection(1) from every scroll callback, which never lets
     * the paused looper's idleFor end.
     */
    private static void pollWithoutIdle(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) org.junit.Assert.fail("timed out waiting for " + what);
            Thread.sleep(50);
        }
    }

    private static android.app.Application RalroVikDroid() {
        return (android.app.Application) com.ralrovik.ums.RalroVikDroid.getContext();
    }
}
