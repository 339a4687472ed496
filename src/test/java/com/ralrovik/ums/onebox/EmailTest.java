package com.ralrovik.ums.onebox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.server.AasService;
import com.ralrovik.server.OseService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.mix.MixGroupActivity;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.BaseMessage;
import com.ralrovik.ums.onebox.model.Email;
import com.ralrovik.ums.onebox.model.MenuItemInfo;
import com.ralrovik.ums.onebox.ui.EmailAddContactActivity;
import com.ralrovik.ums.onebox.ui.EmailDetailActivity;
import com.ralrovik.ums.onebox.ui.EmailListExpandActivity;
import com.ralrovik.ums.onebox.ui.MailBoxDetailActivity;
import com.ralrovik.ums.onebox.ui.NewEmailActivity;
import com.ralrovik.ums.onebox.ui.SelectOutboxActivity;
import com.ralrovik.ums.utils.FileUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * E-mail from the program's start: after login the side menu lists the account's mail boxes (the login step fetches
 * the operator mailbox); account B mails A (To) and C (Cc); A pulls, reads (a long mail through get whole mail),
 * marks read and unread, keeps the sender as a contact, replies (from the chosen account), replies to all, forwards,
 * keeps and then sends a draft, is refused an address that is not one, sends again from the outbox a mail that could
 * not go out, and deletes to trash.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailTest extends BackEndTest {
    private static final String A = "9164440011", A_FULL = "+7" + A, B = "+79164440022", C = "+79164440033", TOKEN = "token-of-b";
    private static final String A_MAIL = "79164440011@" + OseService.MAIL_DOMAIN, B_MAIL = "79164440022@" + OseService.MAIL_DOMAIN,
            C_MAIL = "79164440033@" + OseService.MAIL_DOMAIN;

    @Before
    public void otherAccounts() throws Exception {
        AasService.createAccount(be, B, "Other123").token = TOKEN;
        AasService.createAccount(be, C, "Third123");
    }

    /** B's device sends a mail through the back end as the app does (addMsg, then sendEmail). */
    private void mailFromB(String to, String cc, String subject, String text) throws Exception {
        String added = OneboxSteps.post(be, B, TOKEN, "/richlifeApp/extIntf/IMessage", "<addMsg><uniMsg><usr>" + B
                + "</usr><rcv><![CDATA[" + to + "]]></rcv><cc><![CDATA[" + cc + "]]></cc><ttl><![CDATA[" + subject
                + "]]></ttl><txt><![CDATA[" + text + "]]></txt><snd>" + B_MAIL + "</snd><mType>5</mType></uniMsg></addMsg>");
        OneboxSteps.post(be, B, TOKEN, "/richlifeApp/openIntf/IEmail/sendEmail", "<root><userID>" + B + "</userID><msgid>"
                + added.replaceAll("(?s).*<msgID>(.*)</msgID>.*", "$1") + "</msgid><operation>1</operation></root>");
    }

    /** The mail of a subject in a box at the back end (drct 2: received), or null. */
    private OseService.Msg at(String msisdn, int drct, String subject) {
        for (OseService.Msg m : OseService.messages(be, msisdn)) if (m.drct == drct && subject.equals(m.ttl)) return m;
        return null;
    }

    private static List<BaseMessage> box(int boxType) {
        List<BaseMessage> l = OneboxController.getInstance().getEmailDao().queryEmailListByBoxTypeAndEmailName(boxType, A_MAIL);
        return l == null ? new ArrayList<BaseMessage>() : l;
    }

    private static Email mail(int boxType, String subject) {
        for (BaseMessage m : box(boxType)) if (subject.equals(((Email) m).getTheme())) return (Email) m;
        return null;
    }

    /** Logs A in and opens its mail boxes from the side menu, where the login step listed them. */
    private MailBoxDetailActivity boxes() throws Exception {
        MainFrameActivity main = AppRun.login(be, A, "Secret123");
        MixGroupActivity mix = (MixGroupActivity) main.getLocalActivityManager().getActivity("messages");
        ListView menu = mix.getMixMenuListView();
        int[] row = {-1};
        AppRun.until(() -> {
            ListAdapter items = menu.getAdapter();
            for (int i = 0; items != null && i < items.getCount(); i++) {
                MenuItemInfo item = (MenuItemInfo) items.getItem(i);
                if ("email_account".equals(item.getMenuType()) && A_MAIL.equals(item.getEmailAddr())) row[0] = i;
            }
            return row[0] >= 0;
        }, 30000);
        // the conversation list's menu button opens the side menu
        mix.getLocalActivityManager().getCurrentActivity().findViewById(R.id.title_left_btn).performClick();
        AppRun.until(() -> mix.getNavbarState() == MixGroupActivity.NavbarState.OPENED, 10000);
        menu.performItemClick(null, row[0] + menu.getHeaderViewsCount(), 0);
        AppRun.until(() -> mix.getLocalActivityManager().getCurrentActivity() instanceof MailBoxDetailActivity, 10000);
        MailBoxDetailActivity boxes = (MailBoxDetailActivity) mix.getLocalActivityManager().getCurrentActivity();
        assertEquals(A_MAIL, ((TextView) boxes.findViewById(R.id.title_txt)).getText().toString());
        return boxes;
    }

    /** Pulls new mail on the mail boxes screen (its refresh menu item) until the inbox counts n unread. */
    private static void pull(MailBoxDetailActivity boxes, String unread) throws Exception {
        shadowOf(boxes).clickMenuItem(Menu.FIRST + 1);
        TextView count = boxes.findViewById(R.id.unread_inboxes_textview);
        AppRun.until(() -> count.getVisibility() == View.VISIBLE && unread.equals(count.getText().toString()), 60000);
    }

    private static ListView rows(EmailListExpandActivity list, int n) throws Exception {
        ListView rows = list.findViewById(R.id.messageLstview);
        AppRun.until(() -> rows.getAdapter() != null && rows.getChildCount() >= rows.getHeaderViewsCount() + n, 10000);
        return rows;
    }

    private static int rowOf(ListView rows, String subject) {
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof Email && subject.equals(((Email) item).getTheme())) return i;
        }
        throw new AssertionError("no row " + subject);
    }

    private static View view(ListView rows, int position) {
        return rows.getChildAt(position - rows.getFirstVisiblePosition());
    }

    /** Taps a row of a box list and follows to the screen it opens. */
    private static Activity open(EmailListExpandActivity list, ListView rows, String subject) throws Exception {
        int at = rowOf(rows, subject);
        rows.performItemClick(view(rows, at), at, 0);
        return AppRun.follow(list, 10000);
    }

    /** The pick of a row's item in the list's long-press menu. */
    private static void longPressPick(EmailListExpandActivity list, ListView rows, String subject, int id) {
        int at = rowOf(rows, subject);
        list.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(view(rows, at), at, 0);
            }
        });
    }

    /** Opens the writing screen from a detail's menu item (1 reply, 2 reply to all, 3 forward). */
    private static NewEmailActivity write(EmailDetailActivity detail, int item) throws Exception {
        shadowOf(detail).clickMenuItem(item);
        return (NewEmailActivity) AppRun.follow(detail, 10000);
    }

    private static String field(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** Taps a control of the writing screen, which must lie inside the window with a height. */
    private static void tap(NewEmailActivity write, int id) {
        AppRun.onScreen(write.findViewById(id)).performClick();
    }

    private static void send(NewEmailActivity write) throws Exception {
        tap(write, R.id.onebox_send_btn);
        AppRun.until(write::isFinishing, 30000);
    }

    @Test
    public void mailIsPulledReadAnsweredDraftedAndTrashed() throws Exception {
        MailBoxDetailActivity boxes = boxes();
        StringBuilder longText = new StringBuilder();
        while (longText.length() < 150 * 1024) longText.append("line ").append(longText.length()).append('\n');
        mailFromB(A_MAIL, C_MAIL, "Plans", "See you on Monday");
        mailFromB(A_MAIL, "", "Report", longText.toString());
        assertNotNull("Cc reaches C", at(C, 2, "Plans"));

        pull(boxes, "2");
        boxes.findViewById(R.id.onebox_inboxes_layout).performClick();
        EmailListExpandActivity inbox = (EmailListExpandActivity) AppRun.follow(boxes, 10000);
        ListView rows = rows(inbox, 2);

        // the long mail comes cut, with the control that fetches the whole of it; opening it reads it
        EmailDetailActivity report = (EmailDetailActivity) open(inbox, rows, "Report");
        View getWhole = report.findViewById(R.id.email_bt_get_content);
        AppRun.until(() -> getWhole.isShown(), 10000);
        assertEquals(1, mail(1, "Report").getDownloadFlag());
        getWhole.performClick();
        AppRun.until(() -> mail(1, "Report").getDownloadFlag() == 0, 30000);
        assertEquals(longText.toString(), FileUtil.fileToStr(mail(1, "Report").getTxtPath()));
        assertFalse(getWhole.isShown());
        assertTrue(at(A_FULL, 2, "Report").full);
        AppRun.until(() -> at(A_FULL, 2, "Report").rdFlg == 1, 10000);

        // read and unread again, here and at the server
        longPressPick(inbox, rows, "Plans", 8);
        AppRun.until(() -> at(A_FULL, 2, "Plans").rdFlg == 1 && mail(1, "Plans").getReadFlag() == 1, 10000);
        longPressPick(inbox, rows, "Plans", 8);
        AppRun.until(() -> at(A_FULL, 2, "Plans").rdFlg == 0 && mail(1, "Plans").getReadFlag() == 0, 10000);

        EmailDetailActivity detail = (EmailDetailActivity) open(inbox, rows, "Plans");
        TextView body = detail.findViewById(R.id.onebox_show_email_show_txt);
        AppRun.until(() -> body.getText().toString().contains("See you on Monday"), 10000);

        // the sender, shown in a visible colour, goes to the new-contact form
        AppRun.until(() -> AppRun.find(detail.findViewById(R.id.sender_btn), B_MAIL) != null, 10000);
        Button sender = AppRun.onScreen((Button) ((ViewGroup) detail.findViewById(R.id.sender_btn)).getChildAt(0));
        assertTrue(B_MAIL.equals(sender.getText().toString()) && Color.alpha(sender.getCurrentTextColor()) > 0);
        sender.performClick();
        EmailAddContactActivity save = (EmailAddContactActivity) AppRun.follow(detail, 10000);
        save.findViewById(R.id.layout_email_add_contact).performClick();
        assertTrue(AppRun.screen(AppRun.follow(save, 10000)).contains(B_MAIL));

        NewEmailActivity reply = write(detail, 1);
        assertEquals(B_MAIL, field(reply, R.id.onebox_edit_email_r_txt));
        // the sender account is chosen on its screen
        tap(reply, R.id.onebox_edit_email_from_txt_title);
        SelectOutboxActivity from = (SelectOutboxActivity) AppRun.follow(reply, 10000);
        from.findViewById(0).performClick();
        shadowOf(reply).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        assertEquals(A_MAIL, ((TextView) reply.findViewById(R.id.onebox_edit_email_from_txt_title)).getText().toString());
        send(reply);
        assertNotNull(at(B, 2, "Re: Plans"));
        AppRun.until(() -> mail(2, "Re: Plans") != null, 10000);

        NewEmailActivity all = write(detail, 2);
        assertTrue(field(all, R.id.onebox_edit_email_r_txt).startsWith(B_MAIL));
        assertEquals(C_MAIL, field(all, R.id.onebox_edit_email_cc_txt));
        send(all);
        assertNotNull("the Cc of a reply to all", at(C, 2, "Re: Plans"));

        NewEmailActivity forward = write(detail, 3);
        ((EditText) forward.findViewById(R.id.onebox_edit_email_r_txt)).setText(C_MAIL);
        ((EditText) forward.findViewById(R.id.onebox_edit_email_bcc_txt)).setText(B_MAIL);
        // a body of 2 KB or more goes as a file after the mail's XML; it arrives whole
        EditText text = forward.findViewById(R.id.onebox_edit_text);
        String whole = "Forwarded, see below.\n".repeat(100) + text.getText();
        text.setText(whole);
        send(forward);
        assertTrue(whole.contains("See you on Monday"));
        assertEquals(whole, at(C, 2, "Fw: Plans").txt);
        assertEquals("the Bcc gets it unseen", "", at(B, 2, "Fw: Plans").bcc + at(C, 2, "Fw: Plans").bcc);

        // a new mail to what is not an address is refused; kept as a draft, then sent from the drafts
        boxes.findViewById(R.id.title_right_btn).performClick();
        NewEmailActivity draft = (NewEmailActivity) AppRun.follow(boxes, 10000);
        ((EditText) draft.findViewById(R.id.onebox_edit_email_r_txt)).setText("not an address");
        ((EditText) draft.findViewById(R.id.onebox_edit_msg_title)).setText("Half written");
        tap(draft, R.id.onebox_send_btn);
        assertEquals(draft.getString(R.string.onebox_email_is_not_email), ShadowToast.getTextOfLatestToast());
        assertFalse(draft.isFinishing());
        ((EditText) draft.findViewById(R.id.onebox_edit_email_r_txt)).setText(B_MAIL);
        tap(draft, R.id.email_save_draft_btn);
        assertNotNull(mail(5, "Half written"));
        assertEquals(null, at(B, 2, "Half written"));
        boxes.findViewById(R.id.onebox_draft_layout).performClick();
        EmailListExpandActivity drafts = (EmailListExpandActivity) AppRun.follow(boxes, 10000);
        NewEmailActivity again = (NewEmailActivity) open(drafts, rows(drafts, 1), "Half written");
        assertEquals(B_MAIL, field(again, R.id.onebox_edit_email_r_txt));
        send(again);
        assertEquals(null, mail(5, "Half written"));
        assertEquals(at(A_FULL, 1, "Half written").id, mail(2, "Half written").getEmailId());
        assertNotNull(at(B, 2, "Half written"));

        // a mail that cannot go out (the service unreachable) waits in the outbox and is sent again from there
        OneboxSteps.serviceOutOfReach(() -> {
            boxes.findViewById(R.id.title_right_btn).performClick();
            NewEmailActivity failing = (NewEmailActivity) AppRun.follow(boxes, 10000);
            ((EditText) failing.findViewById(R.id.onebox_edit_email_r_txt)).setText(B_MAIL);
            ((EditText) failing.findViewById(R.id.onebox_edit_msg_title)).setText("Second try");
            tap(failing, R.id.onebox_send_btn);
            String notSent = failing.getString(R.string.onebox_addmessage_send_failed);
            AppRun.until(() -> mail(6, "Second try") != null && notSent.equals(ShadowToast.getTextOfLatestToast()), 30000);
        });
        boxes.findViewById(R.id.onebox_outbox_layout).performClick();
        EmailListExpandActivity outbox = (EmailListExpandActivity) AppRun.follow(boxes, 10000);
        longPressPick(outbox, rows(outbox, 1), "Second try", 5);
        outbox.findViewById(R.id.title_left_btn).performClick();
        AppRun.until(() -> at(B, 2, "Second try") != null && mail(6, "Second try") == null && mail(2, "Second try") != null, 30000);

        // deleted from its detail: to the trash here and at the server
        shadowOf(detail).clickMenuItem(4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.until(() -> mail(3, "Plans") != null && mail(1, "Plans") == null, 10000);
        AppRun.until(() -> at(A_FULL, 2, "Plans").dFlg == 2, 10000);
    }
}
