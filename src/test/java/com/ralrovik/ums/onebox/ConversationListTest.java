package com.ralrovik.ums.onebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrovik.host.Device;
import com.ralrovik.server.AasService;
import com.ralrovik.server.OseService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.onebox.adapter.OneboxAdapter;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.onebox.ui.NetWorkDetailActivity;
import com.ralrovik.ums.onebox.ui.OneboxActivity;
import com.ralrovik.ums.utils.AESUitl;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The conversation list: the network banner as the device's network goes and comes, the offline load the relogin
 * starts, pull to refresh bringing an MMS with a picture (getUniMsg, getUniMsgByID, the MIME body through mime4j),
 * search, opening rows, deleting one and all; rows are touched only where the list shows them in the window.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationListTest extends BackEndTest {
    private static final String ME = "+79163330011", OTHER = "+79163330022", TOKEN = "token-of-the-other-device";
    private static final byte[] PICTURE = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, 5, (byte) 0xFF, (byte) 0xD9};

    private static int rows(OneboxActivity list) {
        ListView v = (ListView) list.findViewById(R.id.onebox_messages_list);
        return v.getAdapter() == null ? 0 : v.getAdapter().getCount();
    }

    private static Conversation row(OneboxActivity list, String number) {
        OneboxAdapter a = (OneboxAdapter) ((ListView) list.findViewById(R.id.onebox_messages_list)).getAdapter();
        for (Conversation c : a.getAdapterData()) if (c.getNumber() != null && c.getNumber().endsWith(number.substring(2))) return c;
        return null;
    }

    /** The row of number as the list shows it: only once the list and the row lie inside the window with a height. */
    private static View rowView(OneboxActivity list, String number) {
        ListView lv = AppRun.onScreen((ListView) list.findViewById(R.id.onebox_messages_list));
        int pos = ((OneboxAdapter) lv.getAdapter()).getAdapterData().indexOf(row(list, number)) + lv.getHeaderViewsCount();
        return AppRun.onScreen(lv.getChildAt(pos - lv.getFirstVisiblePosition()));
    }

    @Test
    public void bannerRefreshSearchOpenAndDelete() throws Exception {
        AasService.createAccount(be, ME, "Secret123");
        AasService.createAccount(be, OTHER, "Other123").token = TOKEN;
        MainFrameActivity main = AppRun.login(be, ME.substring(2), "Secret123");
        final OneboxActivity list = OneboxSteps.messages(main);
        assertEquals(0, rows(list));
        OneboxSteps.online(be, ME);

        // the device's network goes down: the banner says so, and its button opens the network help page
        String down = list.getString(R.string.network_unavailable), detail = list.getString(R.string.detail);
        Device.network(false);
        AppRun.until(() -> AppRun.screen(list).contains(down) && AppRun.screen(list).contains(detail), 10000);
        AppRun.onScreen(list.findViewById(R.id.mix_newwork_btn)).performClick();
        Intent help = shadowOf(list).getNextStartedActivity();
        assertEquals(NetWorkDetailActivity.class.getName(), help.getComponent().getClassName());
        AppRun.launch(NetWorkDetailActivity.class, help);

        // the network is back: the banner goes, the app logs in again and what came meanwhile loads (an SMS)
        OneboxSteps.sendSms(be, OTHER, TOKEN, ME, "lunch at noon?", 0);
        Device.network(true);
        AppRun.until(() -> !AppRun.screen(list).contains(down) && row(list, OTHER) != null, 30000);
        assertFalse(AppRun.screen(list).contains(detail));

        // pulled down from its row, as a finger pulls, the list refreshes and brings an MMS with a picture that its
        // sender timed for three seconds on: the server pushes nothing, and a load that the reconnection started finds
        // nothing; its body is saved, the picture encrypted
        String third = "+79163330033";
        AasService.createAccount(be, third, "Third123").token = "token-of-the-third";
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long due = System.currentTimeMillis() + 3000;
        OneboxSteps.webSendMms(be, third, "token-of-the-third", ME, "<subject>pic</subject><contenttype>3</contenttype>"
                + "<attime>" + utc.format(new Date(due)) + "</attime>", "look at this", "0.jpeg", "image/jpeg", PICTURE);
        AppRun.until(() -> System.currentTimeMillis() > due + 1000, 10000);
        AppRun.pull(list.findViewById(R.id.onebox_messages_list), "lunch at noon?");
        AppRun.until(() -> row(list, third) != null, 15000);
        Message mms = row(list, third).getMessage();
        assertEquals(3, mms.getType()); // the local type of an MMS
        File picture = null;
        for (String p : mms.getAttaPath().split(";")) if (!p.endsWith(".txt") && !p.isEmpty()) picture = new File(p);
        byte[] plain = Files.readAllBytes(new File(AESUitl.decryptFile(AESUitl.key, picture.getPath())).toPath());
        byte[] head = new byte[PICTURE.length];
        System.arraycopy(plain, 0, head, 0, head.length);
        assertArrayEquals(PICTURE, head);

        // search by text finds the SMS conversation only
        ((EditText) list.findViewById(R.id.choose_contact_search_content_txt)).setText("lunch");
        AppRun.until(() -> rows(list) == 1 && row(list, OTHER) != null, 15000);
        list.findViewById(R.id.cancelBtn).performClick();
        AppRun.until(() -> rows(list) == 2, 15000);

        // a row opens its conversation
        rowView(list, OTHER).performClick();
        ConversationActivity chat = (ConversationActivity) AppRun.follow(list, 10000);
        assertTrue(AppRun.screen(chat), AppRun.screen(chat).contains("lunch at noon?"));

        // held, "remove", confirm: the MMS is deleted at the server (mgtMessageInfo) and off the list
        final OseService.Msg mmsAtServer = OseService.messages(be, ME).get(1);
        rowView(list, third).performLongClick();
        ShadowAlertDialog items = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        int remove = -1;
        for (int i = 0; i < items.getItems().length; i++) {
            if (list.getString(R.string.remove_the_session).equals(items.getItems()[i].toString())) remove = i;
        }
        items.clickOnItem(remove);
        confirm();
        AppRun.until(() -> !OseService.messages(be, ME).contains(mmsAtServer) && row(list, third) == null, 15000);
        assertEquals(1, rows(list));

        // delete all from the menu
        shadowOf(list).clickMenuItem(0);
        confirm();
        AppRun.until(() -> OseService.messages(be, ME).isEmpty() && rows(list) == 0, 15000);
    }

    @Test
    public void searchWithQuotesFindsTheQuotedText() throws Exception {
        AasService.createAccount(be, ME, "Secret123");
        AasService.createAccount(be, OTHER, "Other123").token = TOKEN;
        String third = "+79163330033";
        AasService.createAccount(be, third, "Third123").token = "token-of-the-third";
        OneboxSteps.sendSms(be, OTHER, TOKEN, ME, "the \"blue\" one, please", 0);
        OneboxSteps.sendSms(be, third, "token-of-the-third", ME, "blue sky today", 0);
        MainFrameActivity main = AppRun.login(be, ME.substring(2), "Secret123");
        OneboxSteps.online(be, ME);
        final OneboxActivity list = OneboxSteps.messages(main);
        AppRun.until(() -> rows(list) == 2, 30000);

        // the word typed with its quotes finds the one conversation that has them
        ((EditText) list.findViewById(R.id.choose_contact_search_content_txt)).setText("\"blue\"");
        AppRun.until(() -> rows(list) == 1 && row(list, OTHER) != null, 15000);
    }

    private static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        Button ok = d.getButton(AlertDialog.BUTTON_POSITIVE);
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
