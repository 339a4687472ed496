/*
 * Creates both accounts and has the other one send an SMS before login, then logs in and waits for
 * that message to appear as the only thread. It then pushes an emoticon text, a picture, a
 * sticker, a vCard and a location, waits until the local thread holds six messages, and checks
 * that no server copy is read yet. Opening the thread binds every row and maps each message by its
 * type. The test then checks the decoded text and the decrypted attachment files, and finally
 * waits until every server copy is marked read.
 */
package com.ralrovik.ums.onebox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.ralrovik.server.AasService;
import com.ralrovik.server.OseService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.BackEndTest;
import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;
import com.ralrovik.ums.onebox.logic.dao.impl.MessageDaoImpl;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.onebox.ui.OneboxActivity;
import com.ralrovik.ums.utils.AESUitl;
import com.ralrovik.ums.utils.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Receiving: a message sent while the app was away loads at login; an emoticon text, a picture, a sticker, a vCard
 * and a location pushed now are each stored decoded; opening the thread from the messages tab shows them and sets
 * their read flags at the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest extends BackEndTest {
    /**
     * TOKEN is set as the other account's device token at creation and passed to every send, where
     * it goes into the Basic credentials.
     */
    private static final String ME = "+79161112233", OTHER = "+79165550001", TOKEN = "token-of-the-other-device";
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
    /**
     * A single code point above 0xFFFF, so the Java string holds two chars; the assertion checks
     * that it comes back intact after sending and storing.
     */
    private static final String SMILE = new String(Character.toChars(0x1f604));

    /**
     * Only the adapter's first item is read: every message goes from OTHER to ME, so there is only
     * ever one thread.
     */
    private static Conversation thread(ListView conversations) {
        return (Conversation) conversations.getAdapter().getItem(0);
    }

    @Test
    public void eachKindArrivesDecodedAndOpeningTheThreadSetsTheReadFlags() throws Exception {
        AasService.createAccount(be, ME, "Secret123");
        AasService.createAccount(be, OTHER, "Other123").token = TOKEN;
        // Sent before login, so it can reach the app only through what the login loads, not as a
        // live push.
        OneboxSteps.sendSms(be, OTHER, TOKEN, ME, "while you were away", 0);

        MainFrameActivity main = AppRun.login(be, ME.substring(2), "Secret123");
        OneboxSteps.online(be, ME);
        OneboxActivity list = OneboxSteps.messages(main);
        ListView conversations = (ListView) list.findViewById(R.id.onebox_messages_list);
        // the login flow of IMService loads what came while the app was away (getUniMsg)
        AppRun.until(() -> conversations.getAdapter() != null && conversations.getAdapter().getCount() == 1
                && "while you were away".equals(thread(conversations).getMessage().getMsg()), 30000);

        OneboxSteps.sendSms(be, OTHER, TOKEN, ME, SMILE + " hi", 0);
        OneboxSteps.webSendMms(be, OTHER, TOKEN, ME, "", null, "0.png", "image/png", PNG);
        OneboxSteps.webSendMms(be, OTHER, TOKEN, ME, "<subject><![CDATA[[/angel]]]></subject><extendtype>im-sticker"
                + "</extendtype>", null);
        OneboxSteps.webSendMms(be, OTHER, TOKEN, ME, "<subject>Contact card</subject><contenttype>3</contenttype>", null,
                "Anna.vcf", "text/x-vcard; charset=UTF-8", ("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lee;Anna;;;\r\nFN:Anna Lee\r\n"
                + "TEL;CELL:+79160000077\r\nEND:VCARD\r\n").getBytes(StandardCharsets.UTF_8));
        OneboxSteps.sendSms(be, OTHER, TOKEN, ME, "<location lo='37.6173' la='55.7558' desc='Red Square'/>", 5);
        // Six is the one message sent before login plus the five sent here; counting rows in the
        // local database waits until every push is stored, not just until the list shows a row.
        AppRun.until(() -> new MessageDaoImpl().queryMsgCountBySessionId(thread(conversations).getSessionId()) == 6, 30000);
        // Every server copy must still be unread here, so the final wait shows that opening the
        // thread caused the change.
        for (OseService.Msg m : OseService.messages(be, ME)) {
            assertEquals("unread until the thread is opened", 0, m.rdFlg);
        }

        AppRun.onScreen(AppRun.onScreen(conversations).getChildAt(0)).performClick();
        ConversationActivity chat = (ConversationActivity) AppRun.follow(list, 10000);
        ListView rows = (ListView) chat.findViewById(R.id.onebox_messages_list);
        Map<Integer, Message> byType = new HashMap<Integer, Message>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Message m = (Message) rows.getAdapter().getItem(i);
            byType.put(m.getType(), m);
            // Building each row's view binds it as the list would on screen, not only reading its
            // model.
            rows.getAdapter().getView(i, null, rows);
        }
        assertEquals(SMILE + " hi", byType.get(2).getMsg());
        assertEquals("[/angel]", byType.get(13).getMsg());
        assertEquals("37.6173;55.7558;Red Square", byType.get(6).getMsg());
        assertEquals("Anna Lee", byType.get(12).getMsg());
        // Attachments are stored encrypted; decryptFile with the app key gives a readable file,
        // and for the vCard that file must still carry the phone line.
        String vcard = FileUtil.fileToStr(AESUitl.decryptFile(AESUitl.key, byType.get(12).getAttaPath()));
        assertTrue(vcard, vcard.contains("TEL;CELL:+79160000077"));
        byte[] picture = Files.readAllBytes(new File(AESUitl.decryptFile(AESUitl.key, byType.get(3).getAttaPath())).toPath());
        // Only the first PNG.length (16) bytes are compared, so any bytes after them in the
        // decrypted file cannot fail the check.
        assertArrayEquals(PNG, java.util.Arrays.copyOf(picture, PNG.length));

        // the thread's messages are reported read (setMsgStatus)
        AppRun.until(() -> OseService.messages(be, ME).stream().allMatch(m -> m.rdFlg == 1), 30000);
    }
}
