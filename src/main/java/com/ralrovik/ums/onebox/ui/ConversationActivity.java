/*
 * Runs one message thread. onCreate wires the views, registers its handler in OneboxController's
 * handler map and itself as OneboxMsgSendManager's send listener, resolves the Conversation from
 * the intent and loads the stored messages. Every send path runs prepareRecipients, then
 * storeMessage to write the message and its conversation locally, then queue to hand a
 * SendMessageInfo to OneboxMsgSendManager and reload the list. The conversation field is shared
 * state: null means a new message whose numbers are still being typed, and prepareRecipients fills
 * it on the first send. Send notifications, action callbacks and most handler messages end in
 * loadMessages, and onDestroy undoes the registrations.
 */
package com.ralrovik.ums.onebox.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.ui.ContactTabActivity;
import com.ralrovik.ums.onebox.adapter.ConversationAdapter;
import com.ralrovik.ums.onebox.adapter.DynamicAdapter;
import com.ralrovik.ums.onebox.adapter.ExpressionAdapter;
import com.ralrovik.ums.onebox.logic.ExpressionItemClickListener;
import com.ralrovik.ums.onebox.logic.MediaPlayerManager;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.logic.OneboxMsgSendManager;
import com.ralrovik.ums.onebox.logic.dao.SendMessageNotifyListener;
import com.ralrovik.ums.onebox.model.ChatterBean;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.model.NumberInfo;
import com.ralrovik.ums.onebox.model.ReceiverInfo;
import com.ralrovik.ums.onebox.model.SendMessageInfo;
import com.ralrovik.ums.onebox.utils.EmojiUtil;
import com.ralrovik.ums.onebox.view.MutiEditTextView;
import com.ralrovik.ums.onebox.view.VcardView;
import com.ralrovik.ums.utils.DateFormatUtil;
import com.ralrovik.ums.utils.FileUtil;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.UuidUtil;
import com.ralrovik.ums.utils.db.ConversationDbHelper;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.image.ResourceDownloader;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.db.ContactInfoAssist;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.vdata.card.VCardProcessor;

/**
 * The thread of one conversation: shows its messages and sends texts (with emoticons), pictures,
 * stickers, vCards and locations through OneboxMsgSendManager. Started with a Conversation ("ConversationObj"), for a new message
 * ("newMessage", the numbers are typed in), or from a contact ("chatType", "contactId", "jid",
 * "IMServiceType", "ChatNumber").
 */
public class ConversationActivity extends BaseActivity implements OnClickListener,
        OnLongClickListener, ActionHandlerListener, SendMessageNotifyListener {

    private static final String TAG = "ConversationActivity";

    /** Request codes of the screens started from here. */
    public static final int REQUEST_TIMING = 5000;
    /**
     * The location screen's result is accepted only when both the request code and the result code
     * equal this value.
     */
    public static final int REQUEST_LOCATION = 200;
    public static final int REQUEST_PICTURE = 2;
    public static final int REQUEST_VCARD = 22;

    /** Local message types. */
    private static final int MSG_TYPE_SMS = 2;
    /**
     * resend chooses the send type from these stored values, so a type written by storeMessage
     * that is missing from resend's switch goes out as SMS text.
     */
    private static final int MSG_TYPE_MMS = 3;
    private static final int MSG_TYPE_STICKER = 13;
    private static final int MSG_TYPE_LOCATION = 6;
    private static final int MSG_TYPE_VCARD = 12;

    /**
     * Written into stored messages: SEND marks an outgoing message, STATUS_SENDING is set on store
     * and on resend, and onLongClick offers resend only for SEND with STATUS_FAILED.
     */
    private static final int SEND = 1;
    private static final int STATUS_SENDING = 2;
    private static final int STATUS_FAILED = 3;
    /**
     * storeMessage picks BOX_TIMING when a send time is given, and BOX_SENT otherwise.
     */
    private static final int BOX_SENT = 6;
    private static final int BOX_TIMING = 4;
    /**
     * loadMessages reads from offset 0 with this limit, so a thread shows no more than 100
     * messages.
     */
    private static final int PAGE_SIZE = 100;

    private OneboxController controller = OneboxController.getInstance();
    private Conversation conversation;
    /**
     * True while the conversation exists only in memory. storeMessage inserts it with the first
     * message's id and clears the flag, and later sends update the stored row instead.
     */
    private boolean isNewConversation;
    private ConversationAdapter adapter;
    private ListViewAddOn listViewAddOn = new ListViewAddOn();
    private MediaPlayerManager mediaPlayer = new MediaPlayerManager();

    private TextView titleTxt;
    private TextView typingTxt;
    private MutiEditTextView receiverEdt;
    private EditText contentEdt;
    private ListView messageList;
    private GridView faceGrid;
    private GridView stickerGrid;
    private VcardView vcardView;
    private TextView vcardPendingTxt;
    /** A vCard handed in (from a contact's profile) that waits for a recipient. */
    private String pendingVcard;

    /**
     * Runs on the main thread. Other code posts to it through the controller's handler map, and
     * the recipients field posts to it as well.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 2:
            case 4:
            case 6001:
            case 6002:
            case 6003:
            // A finished download also reloads the list, so rows can redraw with their fetched
            // resources.
            case ResourceDownloader.DOWNLOAD_FINISHED:
                loadMessages();
                break;
            case 3:
                break;
            case 6004:
                // Anything other than a Boolean true in obj hides the typing line.
                boolean typing = msg.obj instanceof Boolean && (Boolean) msg.obj;
                typingTxt.setVisibility(typing ? View.VISIBLE : View.GONE);
                break;
            // the recipients field: one app user, one other number, several, or an IM friend's service
            case 6099:
                contentEdt.setHint(R.string.convo_hint_ums);
                break;
            case 6056:
                contentEdt.setHint(R.string.convo_hint_sms);
                break;
            case 7092:
                contentEdt.setHint(R.string.convo_hint_group);
                break;
            case 8088:
                // obj fills the format argument of the IM hint string.
                contentEdt.setHint(getString(R.string.convo_hint_im, msg.obj));
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onebox_edit_new_message);
        titleTxt = (TextView) findViewById(R.id.title_txt);
        typingTxt = (TextView) findViewById(R.id.send_istying_status_chk);
        receiverEdt = (MutiEditTextView) findViewById(R.id.onebox_add_receiver);
        // Handing the field this screen's handler lets it post the hint codes handled in the
        // switch above.
        receiverEdt.setNumber(true);
        receiverEdt.setToast(Toast.makeText(this, "", Toast.LENGTH_SHORT));
        receiverEdt.setConversationHandler(handler);
        receiverEdt.setData(null);
        contentEdt = (EditText) findViewById(R.id.onebox_edit_text);
        messageList = (ListView) findViewById(R.id.onebox_messages_list);
        ((Button) findViewById(R.id.onebox_send_btn)).setOnClickListener(this);
        findViewById(R.id.regulary_sending).setOnClickListener(this);
        findViewById(R.id.send_location_layout).setOnClickListener(this);
        findViewById(R.id.onebox_select_face_btn).setOnClickListener(this);
        findViewById(R.id.onebox_select_sticker_btn).setOnClickListener(this);
        findViewById(R.id.onebox_select_pic_btn).setOnClickListener(this);
        findViewById(R.id.onebox_select_vcard_btn).setOnClickListener(this);
        vcardView = (VcardView) findViewById(R.id.onebox_send_vcard_view);
        vcardPendingTxt = (TextView) findViewById(R.id.onebox_vcard_pending_txt);
        faceGrid = (GridView) findViewById(R.id.onebox_face_grid);
        faceGrid.setAdapter(new ExpressionAdapter(this, "ums", 1, true));
        faceGrid.setOnItemClickListener(new ExpressionItemClickListener(contentEdt, "ums", 1, true));
        stickerGrid = (GridView) findViewById(R.id.onebox_sticker_grid);
        stickerGrid.setAdapter(new DynamicAdapter(this, 1, true));
        // Each cell's tag holds a sticker id, and EmojiUtil turns that id into the tag text that
        // sendSticker sends; the grid hides before the send.
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                stickerGrid.setVisibility(View.GONE);
                sendSticker(EmojiUtil.getDynamicById((Integer) view.getTag(), ConversationActivity.this));
            }
        });

        // Registering under the shared key lets other code reach this screen. onDestroy removes
        // the entry only while it still holds this handler.
        controller.getHandlerMap().put(OneboxController.MESSAGES_PAGE_HANDLER_KEY, handler);
        controller.getConversationActivities().add(this);
        // Send results come back through notifySMSState and notifyMMSState, and both reload the
        // list.
        OneboxMsgSendManager.getInstence().setSendMessageListener(this);

        // Runs before the adapter exists, so loadMessages would return at its null check; the list
        // is loaded once, just below.
        initConversation(getIntent());
        adapter = new ConversationAdapter(this, this, this, listViewAddOn, mediaPlayer);
        messageList.setAdapter(adapter);
        loadMessages();

        // A caller that hands in a vCard sets sendVcard. With a known recipient the card goes out
        // at once. Otherwise it waits in pendingVcard, the card bar shows it, and the Send button
        // tries it first.
        if (getIntent().getBooleanExtra("sendVcard", false)) {
            String vcardFile = getIntent().getStringExtra("vcardfilename");
            if (!StringUtil.isNullOrEmpty(vcardFile) && !sendVcard(vcardFile)) {
                // no recipient yet (a new message): the card waits for the first send
                pendingVcard = vcardFile;
                ContactBean card = (ContactBean) getIntent().getSerializableExtra("contactBeanVcard");
                // A missing ContactBean leaves the name view empty and the notice without a name.
                vcardView.setNameView(card == null ? null : card.getDisplayName());
                vcardView.setVisibility(View.VISIBLE);
                vcardPendingTxt.setText(getString(R.string.onebox_vcard_waits)
                        + (card == null || card.getDisplayName() == null ? "" : ": " + card.getDisplayName()));
                vcardPendingTxt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Resolves the conversation in this order: a passed ConversationObj, then contactId, then jid,
     * then ChatNumber. A stored conversation is reused; otherwise one is created in memory with
     * isNewConversation set, and it is stored only on the first send. With newMessage set, or with
     * no usable extra, it stays null.
     */
    private void initConversation(Intent intent) {
        Conversation conv = (Conversation) intent.getSerializableExtra("ConversationObj");
        if (conv == null && !intent.getBooleanExtra("newMessage", false)) {
            int chatType = intent.getIntExtra("chatType", -1);
            // -1 is the default and means no contact was given.
            long contactId = intent.getLongExtra("contactId", -1);
            String jid = intent.getStringExtra("jid");
            String serviceType = intent.getStringExtra("IMServiceType");
            String number = intent.getStringExtra("ChatNumber");
            if (contactId != -1) {
                conv = controller.getConversationDao().queryConversationByContactId(contactId);
                if (conv == null) {
                    ArrayList<NumberInfo> numbers = controller.getContectNumber(contactId + "");
                    // Without a ChatNumber the contact's first listed number is used; number stays
                    // null when the contact has none.
                    if (number == null && numbers != null && !numbers.isEmpty()) {
                        number = numbers.get(0).getNumber();
                    }
                    conv = controller.createConversation(chatType, number, jid, serviceType, contactId);
                    // When the created conversation carries no number, it takes the chosen one.
                    if (conv.getNumber() == null) {
                        conv.setNumber(number);
                    }
                    isNewConversation = true;
                }
            } else if (jid != null) {
                conv = controller.getConversationDao().queryConversationByJid(jid);
                if (conv == null) {
                    conv = controller.createConversation(ConversationDbHelper.CHAT_TYPE_IM, number, jid, serviceType, -1);
                    isNewConversation = true;
                }
            } else if (!StringUtil.isNullOrEmpty(number)) {
                conv = controller.getConversationDao().queryConversationByNumber(number);
                if (conv == null) {
                    // A comma means several numbers, so "111,222" gets chat type 5 and "111" gets
                    // 2; prepareRecipients applies the same rule.
                    conv = controller.createConversation(number.contains(",") ? 5 : 2, number, null,
                            null, -1);
                    isNewConversation = true;
                }
            }
        }
        conversation = conv;
        if (conversation == null) {
            // A new message: the numbers are typed in before the first send.
            receiverEdt.setVisibility(View.VISIBLE);
            titleTxt.setText(R.string.onebox_new_message_title);
        } else {
            receiverEdt.setVisibility(View.GONE);
            String name = conversation.getDisplayName();
            titleTxt.setText(StringUtil.isNullOrEmpty(name) ? conversation.getNumber() : name);
            // the thread's incoming unread messages that the server holds are reported read there
            List<String> unread = controller.getMessageDao().queryUnreadMsgIdBySessionId(
                    conversation.getSessionId());
            if (unread != null) {
                controller.deleteLocalMessage(unread); // takes the ids the server never had off the list
                // When nothing is left to report, no status request is made.
                if (!unread.isEmpty()) {
                    controller.getOneboxRequestAction().setMsgStat(this, unread, "1");
                }
            }
            // The local conversation is marked read whether or not a server request was sent.
            controller.getConversationDao().setConversationStatusRead(conversation.getSessionId());
        }
        // Tells the controller which thread is open and that a chat screen is showing; onDestroy
        // clears the chat flag.
        controller.setConversation(conversation);
        controller.setChat(true);
    }

    /** Messages of the conversation, oldest first. */
    public void loadMessages() {
        // Does nothing until onCreate has built the adapter.
        if (adapter == null) {
            return;
        }
        List<Message> list = new ArrayList<Message>();
        // A new message with no conversation yet shows an empty list.
        if (conversation != null) {
            List<Message> stored = controller.getMessageDao().queryMsgListBySessionIdLimit(
                    conversation.getSessionId(), 0, PAGE_SIZE);
            if (stored != null) {
                list.addAll(stored);
            }
            // The DAO rows are re-sorted with Message's compareTo before display.
            Collections.sort(list);
        }
        // The adapter's own list is replaced in place and then notified, so the adapter keeps the
        // same list object.
        adapter.getAdapterData().clear();
        adapter.getAdapterData().addAll(list);
        adapter.notifyDataSetChanged();
        if (!list.isEmpty()) {
            // Scrolls to the last row, the newest one.
            messageList.setSelection(list.size() - 1);
        }
    }

    /** True for a conversation with several numbers. */
    public boolean isGroup() {
        // A null conversation is never a group; otherwise the chat type or a comma in the number
        // makes it one, so "111,222" counts even with another chat type.
        return conversation != null
                && (conversation.getChatType() == ConversationDbHelper.CHAT_TYPE_MESSAGE_GROUP || (conversation.getNumber() != null && conversation
                        .getNumber().contains(",")));
    }

    public Conversation getConversation() {
        return conversation;
    }

    /**
     * The recipients: the typed numbers of a new message, else the conversation's number(s).
     * Creates and stores the conversation of a new message. Null when there is none.
     */
    private List<String> prepareRecipients() {
        String numbers;
        if (conversation == null) {
            // a number typed but not yet entered becomes an entry, as Enter makes it; the field is emptied first, so
            // that the focus it loses as the entry is added submits nothing again; a refused number stays typed
            String typed = receiverEdt.getEditText().getText().toString().trim();
            // Comparing the entry count before and after handleEditMsg shows whether the typed
            // text was accepted.
            int entered = receiverEdt.getData().size();
            receiverEdt.getEditText().setText("");
            receiverEdt.handleEditMsg(typed);
            if (receiverEdt.getData().size() == entered) {
                receiverEdt.getEditText().setText(typed);
            }
            numbers = "";
            for (ReceiverInfo r : receiverEdt.getData()) {
                // Entries are joined with commas from getEmailName, so entries 111 and 222 give
                // "111,222".
                numbers += (numbers.isEmpty() ? "" : ",") + r.getEmailName();
            }
            if (StringUtil.isNullOrEmpty(numbers)) {
                return null;
            }
            // Semicolons become commas and spaces are removed before the lookup, so "111; 222"
            // becomes "111,222".
            numbers = numbers.replace(';', ',').replace(" ", "");
            // An existing thread with exactly these numbers is reused instead of creating a second
            // one.
            conversation = controller.getConversationDao().queryConversationByNumber(numbers);
            if (conversation == null) {
                conversation = controller.createConversation(numbers.contains(",") ? 5 : 2, numbers,
                        null, null, -1);
                isNewConversation = true;
            }
            // From here on the screen acts as an existing thread: the field hides and the title
            // shows the numbers.
            controller.setConversation(conversation);
            receiverEdt.setVisibility(View.GONE);
            titleTxt.setText(numbers);
        } else {
            // Falls back from number to chatNumber to jid, so an IM thread still has an address.
            numbers = conversation.getNumber();
            if (StringUtil.isNullOrEmpty(numbers)) {
                numbers = conversation.getChatNumber();
            }
            if (StringUtil.isNullOrEmpty(numbers)) {
                numbers = conversation.getJid(); // a thread with an IM friend, opened by jid
            }
        }
        if (StringUtil.isNullOrEmpty(numbers)) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        // Blank pieces are dropped, so ",111,,222 " gives [111, 222], and an all-blank string
        // gives null.
        for (String n : numbers.split(",")) {
            if (!StringUtil.isNullOrEmpty(n.trim())) {
                list.add(n.trim());
            }
        }
        return list.isEmpty() ? null : list;
    }

    /** Stores the outgoing message and its conversation and returns it. */
    private Message storeMessage(int type, String text, List<String> rcvers, String attaPath,
            String timing) {
        // Recipients are joined with commas into msgUser, which resend later splits back into a
        // list.
        StringBuilder user = new StringBuilder();
        for (int i = 0; i < rcvers.size(); i++) {
            user.append(i == 0 ? "" : ",").append(rcvers.get(i));
        }
        // A fresh uuid becomes the message id; the message is outgoing and sending, in the timing
        // box when a time is given, else in the sent box.
        Message msg = controller.getMessageObj(UuidUtil.getUuidStr(), type, text, user.toString(),
                attaPath, null, SEND, STATUS_SENDING, timing == null ? BOX_SENT : BOX_TIMING, timing,
                1, null);
        // The session id ties the message to this thread, and loadMessages queries by it.
        msg.setSessionId(conversation.getSessionId());
        controller.getMessageDao().insertMessageData(msg);
        // The first message of a new conversation inserts the conversation with this message id.
        // Later messages only update its last message id, so a conversation row is created only
        // once something is sent.
        if (isNewConversation) {
            conversation.setMsgId(msg.getMessageId());
            controller.getConversationDao().insertConversation(conversation);
            isNewConversation = false;
        } else {
            controller.getConversationDao().updateConvMsgId(conversation.getSessionId(),
                    msg.getMessageId(), conversation.getChatNumber());
        }
        return msg;
    }

    /**
     * Packs one send for OneboxMsgSendManager; the session id goes into the list and also serves
     * as convId. After queueing, the list reloads so the stored message shows as sending, and the
     * controller is asked to broadcast to the UI.
     */
    private void queue(int sendType, Message msg, List<String> rcvers, String content,
            String subject, List<String> files, String timing) {
        SendMessageInfo info = new SendMessageInfo();
        info.setSendType(sendType);
        info.setRcverList(rcvers);
        info.setContent(content);
        info.setAttime(timing);
        // The subject is set only when one is given, so text and picture sends leave it at the
        // default of SendMessageInfo.
        if (subject != null) {
            info.setSubject(subject);
        }
        // A null file list becomes an empty list, so the send manager always gets a list.
        info.setFilePathList(files == null ? new ArrayList<String>() : files);
        info.setSendMsgList(msg);
        List<String> sessions = new ArrayList<String>();
        sessions.add(conversation.getSessionId());
        info.setSessionIdList(sessions);
        info.setConvId(conversation.getSessionId());
        OneboxMsgSendManager.getInstence().sendMessageControl(info);
        loadMessages();
        controller.sendBroadcastToUI();
    }

    /** Sends the typed text; an empty text is not sent. timing is yyyyMMddHHmmss (UTC) or null. */
    public boolean sendText(String timing) {
        String text = contentEdt.getText().toString();
        // Whitespace-only text is refused, but the text that goes out keeps its surrounding
        // spaces.
        if (StringUtil.isNullOrEmpty(text.trim())) {
            Toast.makeText(this, R.string.onebox_empty_message, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Recipients are resolved only after the text check, so an empty text never creates a
        // conversation.
        List<String> rcvers = prepareRecipients();
        if (rcvers == null) {
            Toast.makeText(this, R.string.onebox_no_receiver, Toast.LENGTH_SHORT).show();
            return false;
        }
        Message msg = storeMessage(MSG_TYPE_SMS, text, rcvers, null, timing);
        // The field is cleared only once the message is stored, so a refused recipient list keeps
        // the typed text.
        contentEdt.setText("");
        queue(OneboxMsgSendManager.SEND_TYPE_SMS, msg, rcvers, text, null, null, timing);
        return true;
    }

    /** Sends a location (from CheckLocationActivity). */
    public boolean sendLocation(double lo, double la, String desc) {
        List<String> rcvers = prepareRecipients();
        if (rcvers == null) {
            Toast.makeText(this, R.string.onebox_no_receiver, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The stored text is lo;la;desc, for example 13.4;52.5;Park, and resend splits it to
        // rebuild the outgoing content.
        String text = lo + ";" + la + ";" + (desc == null ? "" : desc);
        // stored as a received place is: the text and the file its map picture goes to
        Message msg = storeMessage(MSG_TYPE_LOCATION, text, rcvers,
                ImageUtil.getFileNameByType("ums", System.currentTimeMillis() + ".jpg"), null);
        // For the same point, the content becomes location lo='13.4' la='52.5' desc='Park'.
        String content = "location lo='" + lo + "' la='" + la + "' desc='"
                + (desc == null ? "" : desc) + "'";
        queue(OneboxMsgSendManager.SEND_SHOW_LOCAL, msg, rcvers, content, null, null, null);
        return true;
    }

    /** Sends a vCard file as an MMS. */
    public boolean sendVcard(String vcardPath) {
        // Returns false without a toast when there is no recipient; onCreate and sendPendingVcard
        // rely on that false to keep the card waiting.
        List<String> rcvers = prepareRecipients();
        if (rcvers == null) {
            return false;
        }
        // the thread shows the message's text as the card's name
        ContactBean card = new VCardProcessor().parseVcard(FileUtil.fileToStr(vcardPath));
        // A card that cannot be parsed is stored with null text.
        Message msg = storeMessage(MSG_TYPE_VCARD, card == null ? null : card.getDisplayName(), rcvers, vcardPath,
                null);
        List<String> files = new ArrayList<String>();
        files.add(vcardPath);
        // The card file is the only attachment, and the vcard_subject string is the subject.
        queue(OneboxMsgSendManager.SEND_TYPE_VCARD, msg, rcvers, null, getString(R.string.vcard_subject), files,
                null);
        return true;
    }

    /** Sends a picture file as an MMS. */
    public boolean sendPicture(String path) {
        List<String> rcvers = prepareRecipients();
        if (rcvers == null || StringUtil.isNullOrEmpty(path)) {
            Toast.makeText(this, R.string.onebox_no_receiver, Toast.LENGTH_SHORT).show();
            return false;
        }
        // No text is stored; the path is kept as the attachment and is also the only file sent.
        Message msg = storeMessage(MSG_TYPE_MMS, null, rcvers, path, null);
        List<String> files = new ArrayList<String>();
        files.add(path);
        queue(OneboxMsgSendManager.SEND_TYPE_MMS, msg, rcvers, null, null, files, null);
        return true;
    }

    /** Sends a sticker by its tag (for instance "[/angel]"), which goes out as the subject. */
    public boolean sendSticker(String tag) {
        List<String> rcvers = prepareRecipients();
        if (rcvers == null || StringUtil.isNullOrEmpty(tag)) {
            Toast.makeText(this, R.string.onebox_no_receiver, Toast.LENGTH_SHORT).show();
            return false;
        }
        // The tag is stored as the message text and goes out as the subject with no content;
        // resend reads it back from the text.
        Message msg = storeMessage(MSG_TYPE_STICKER, tag, rcvers, null, null);
        queue(OneboxMsgSendManager.SEND_STICKER_TYPE, msg, rcvers, null, tag, null, null);
        return true;
    }

    /** Writes the vCard of a phone contact to a file, as the contact's profile does; null when it is gone. */
    private String writeVcard(long contactId) {
        // Only the first raw contact for the id is used.
        List<ContactBean> contacts = PimInfo.getRawContactsById(this, contactId);
        if (contacts == null || contacts.isEmpty()) {
            return null;
        }
        String vcard = new ContactInfoAssist().getContentForSendVcard(contacts.get(0));
        // Uses external storage when it is mounted, and the app's data directory otherwise.
        String dir = android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
                .getExternalStorageState()) ? "sdcard/ralrovik/file" : "data/data/com.ralrovik.ums/file";
        new java.io.File(dir).mkdirs();
        String path = FileUtil.getNewFilePath(dir + "/vcard-" + System.currentTimeMillis() + ".vcf");
        // Null when the write fails, so the caller sends nothing.
        return FileUtil.strToFile(vcard, path) == null ? null : path;
    }

    /** Sends the vCard that waits for a recipient; false while there is none. */
    private boolean sendPendingVcard() {
        // With no pending card this returns at once, without touching the recipients.
        if (pendingVcard == null || !sendVcard(pendingVcard)) {
            return false;
        }
        // Cleared only after a successful send, so a card with no recipient stays pending for the
        // next press.
        pendingVcard = null;
        vcardView.setVisibility(View.GONE);
        vcardPendingTxt.setVisibility(View.GONE);
        return true;
    }

    /** Queues a failed message of this thread again, as it was first sent. */
    private void resend(Message msg) {
        // Rebuilds the recipients from the comma-joined msgUser written by storeMessage; a null
        // msgUser gives an empty list.
        List<String> rcvers = new ArrayList<String>();
        for (String n : (msg.getMsgUser() == null ? "" : msg.getMsgUser()).split(",")) {
            if (!StringUtil.isNullOrEmpty(n.trim())) {
                rcvers.add(n.trim());
            }
        }
        List<String> files = new ArrayList<String>();
        if (!StringUtil.isNullOrEmpty(msg.getAttaPath())) {
            files.add(msg.getAttaPath());
        }
        // The status goes back to sending and is saved before queueing, so the list that queue
        // reloads no longer shows the message as failed.
        msg.setStatus(STATUS_SENDING);
        controller.getMessageDao().updateMessageData(msg);
        // Picks the send type from the stored type, as the send methods do. The same Message is
        // queued again, so no new row is created; any type not listed here, SMS included, goes out
        // as text.
        switch (msg.getType()) {
        case MSG_TYPE_MMS:
            queue(OneboxMsgSendManager.SEND_TYPE_MMS, msg, rcvers, null, null, files, null);
            break;
        case MSG_TYPE_VCARD:
            queue(OneboxMsgSendManager.SEND_TYPE_VCARD, msg, rcvers, null, getString(R.string.vcard_subject), files,
                null);
            break;
        case MSG_TYPE_STICKER:
            queue(OneboxMsgSendManager.SEND_STICKER_TYPE, msg, rcvers, null, msg.getMsg(), null, null);
            break;
        case MSG_TYPE_LOCATION:
            // Splitting into at most three parts keeps a description that contains semicolons
            // whole, so "13.4;52.5;A;B" gives desc "A;B".
            String[] point = msg.getMsg().split(";", 3);
            queue(OneboxMsgSendManager.SEND_SHOW_LOCAL, msg, rcvers, "location lo='" + point[0] + "' la='"
                    + point[1] + "' desc='" + (point.length > 2 ? point[2] : "") + "'", null, null, null);
            break;
        default:
            queue(OneboxMsgSendManager.SEND_TYPE_SMS, msg, rcvers, msg.getMsg(), null, null, null);
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.onebox_send_btn:
            // Send tries a waiting vCard first. If the card is still pending there is no
            // recipient, so text is not tried. Otherwise text is sent when no card went out, which
            // is the usual case with its own empty-text toast, or when text was typed along with
            // the card.
            boolean vcardSent = sendPendingVcard();
            if (pendingVcard != null) {
                Toast.makeText(this, R.string.onebox_no_receiver, Toast.LENGTH_SHORT).show();
            } else if (!vcardSent || !StringUtil.isNullOrEmpty(contentEdt.getText().toString().trim())) {
                sendText(null);
            }
            break;
        case R.id.onebox_select_face_btn:
            // The face and sticker grids are exclusive; opening one hides the other.
            faceGrid.setVisibility(faceGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            stickerGrid.setVisibility(View.GONE);
            break;
        case R.id.onebox_select_sticker_btn:
            stickerGrid.setVisibility(stickerGrid.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            faceGrid.setVisibility(View.GONE);
            break;
        case R.id.onebox_select_pic_btn:
            // Picks an image from the media store; the result comes back under REQUEST_PICTURE.
            Intent pick = new Intent(Intent.ACTION_PICK, null);
            pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(pick, REQUEST_PICTURE);
            break;
        case R.id.onebox_select_vcard_btn:
            Intent contacts = new Intent(this, ContactTabActivity.class);
            // The flag tells the contacts screen to pick a card; the chosen contact comes back in
            // chatterBeanFlag.
            contacts.putExtra("isSendVcardIntent", true);
            startActivityForResult(contacts, REQUEST_VCARD);
            break;
        case R.id.regulary_sending:
            Intent timing = new Intent(this, RegularySendingActivity.class);
            timing.putExtra("page", "messagesActivity");
            startActivityForResult(timing, REQUEST_TIMING);
            break;
        case R.id.send_location_layout:
            Intent location = new Intent(this, CheckLocationActivity.class);
            // the screen centres on the point it is given: the device's last known location
            Location last = lastKnownLocation();
            // Without a known location the screen gets no la or lo extras.
            if (last != null) {
                location.putExtra("la", last.getLatitude());
                location.putExtra("lo", last.getLongitude());
            }
            startActivityForResult(location, REQUEST_LOCATION);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The timing result is matched by its result code equalling REQUEST_TIMING, whatever the
        // request code is.
        if (resultCode == REQUEST_TIMING && data != null) {
            // the chosen time comes back as milliseconds; it is kept and sent as yyyyMMddHHmmss (UTC)
            sendText(DateFormatUtil.getClockEmailDateTime(data.getLongExtra(RegularySendingActivity.TIMING_SENDING, 0)));
        } else if (requestCode == REQUEST_LOCATION && resultCode == REQUEST_LOCATION && data != null) {
            sendLocation(data.getDoubleExtra("lo", 0), data.getDoubleExtra("la", 0),
                    data.getStringExtra("desc"));
        } else if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK && data != null) {
            // getPathFromUri may return null, and sendPicture then refuses with a toast.
            sendPicture(getPathFromUri(data.getData()));
        } else if (requestCode == REQUEST_VCARD && data != null
                && data.getSerializableExtra("chatterBeanFlag") != null) {
            // the contact picked in the contacts screen (result 21) goes out as its vCard
            String vcard = writeVcard(((ChatterBean) data.getSerializableExtra("chatterBeanFlag")).getContactId());
            // When the card cannot be written, nothing is sent.
            if (vcard != null) {
                sendVcard(vcard);
            }
        } else if (requestCode == 5 || requestCode == 15) {
            loadMessages();
        }
    }

    /** The device's last known location (GPS, else network), null when it has none. */
    private Location lastKnownLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            // GPS is tried first and the network provider as a fallback; a missing location
            // permission throws SecurityException, which is logged and gives null.
            last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last == null) {
                last = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            LogUtil.e(TAG, e.toString());
        }
        return last;
    }

    /** A message body held long: resend (a failed message of ours), copy, delete. */
    @Override
    public boolean onLongClick(View v) {
        // The view's id is used as the row position in the adapter's list; ids outside the list
        // are ignored and the press is not consumed.
        if (v.getId() < 0 || v.getId() >= adapter.getAdapterData().size()) {
            return false;
        }
        final Message msg = adapter.getAdapterData().get(v.getId());
        final boolean failed = msg.getSendOrReceive() == SEND && msg.getStatus() == STATUS_FAILED;
        List<String> items = new ArrayList<String>();
        if (failed) {
            items.add(getString(R.string.onebox_show_mms_resend));
        }
        items.add(getString(R.string.copy));
        items.add(getString(R.string.delete));
        new AlertDialog.Builder(this).setItems(items.toArray(new String[0]),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Without the resend item each index shifts by one, so action 0 is resend,
                        // 1 copy and 2 delete in both layouts; for example, without resend, which
                        // 0 becomes action 1, copy.
                        int action = failed ? which : which + 1;
                        if (action == 0) {
                            resend(msg);
                        } else if (action == 1) {
                            ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE))
                                    .setPrimaryClip(ClipData.newPlainText(null,
                                            msg.getMsg() == null ? "" : msg.getMsg()));
                        } else {
                            List<String> ids = new ArrayList<String>();
                            ids.add(msg.getMessageId());
                            controller.deleteMessageList(ids);
                            // A copy of the id list is passed, so ids stays intact for
                            // mgtMessageInfo, which is called only when deleteLocalMessage returns
                            // an empty list.
                            if (controller.deleteLocalMessage(new ArrayList<String>(ids)).isEmpty()) {
                                controller.getOneboxRequestAction().mgtMessageInfo(
                                        ConversationActivity.this, "2", ids, null, 0);
                            }
                            loadMessages();
                        }
                    }
                }).show();
        return true;
    }

    @Override
    public void actionSuccess(ActionTypes type, String message) {
        // The reload is posted with runOnUiThread, so this can be called from any thread;
        // notifySMSState and notifyMMSState pass through it with null arguments.
        runOnUiThread(new Runnable() {
            public void run() {
                loadMessages();
            }
        });
    }

    @Override
    public void actionFailure(ActionTypes type, ErrorTypes error, String message) {
        // Failures are only logged; the list is not reloaded.
        LogUtil.i(TAG, "actionFailure " + type + " " + error);
    }

    @Override
    public void notifySMSState(TipType type, String packetId, String sessionId, long sendTime,
            String content, int statusCode) {
        actionSuccess(null, null);
    }

    @Override
    public void notifyMMSState(TipType type, String packetId, String sessionId, long sendTime,
            String content, int statusCode) {
        actionSuccess(null, null);
    }

    @Override
    protected void onDestroy() {
        // The entry is removed only while it still holds this screen's handler, so a registration
        // made since by another screen survives.
        if (controller.getHandlerMap().get(OneboxController.MESSAGES_PAGE_HANDLER_KEY) == handler) {
            controller.getHandlerMap().remove(OneboxController.MESSAGES_PAGE_HANDLER_KEY);
        }
        controller.getConversationActivities().remove(this);
        OneboxMsgSendManager.getInstence().removeSendMessageistener(this);
        controller.setChat(false);
        super.onDestroy();
    }

    /**
     * The file path of a picked content: the path of a file: uri, or the DATA column of a media
     * content: uri. Null when there is none.
     */
    public static String getPathFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        // A file: uri already names the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            // Other uris are queried for the media DATA column; the cursor is closed in finally,
            // even when the query throws.
            cursor = RalroVikDroid.getContext().getContentResolver().query(uri,
                    new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Falls back to the uri's own path when the query gives no row or fails.
        return path == null ? uri.getPath() : path;
    }
}
