package com.ralrovik.ums.onebox.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.onebox.adapter.ConversationAdapter;
import com.ralrovik.ums.onebox.logic.MediaPlayerManager;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.logic.OneboxMsgSendManager;
import com.ralrovik.ums.onebox.logic.dao.SendMessageNotifyListener;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.model.NumberInfo;
import com.ralrovik.ums.onebox.model.SendMessageInfo;
import com.ralrovik.ums.utils.DateFormatUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.UuidUtil;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

/**
 * The thread of one conversation: shows its messages and sends SMS, location and vCard messages
 * through OneboxMsgSendManager. Started with a Conversation ("ConversationObj"), for a new message
 * ("newMessage", the numbers are typed in), or from a contact ("chatType", "contactId", "jid",
 * "IMServiceType", "ChatNumber").
 */
public class ConversationActivity extends BaseActivity implements OnClickListener,
        OnLongClickListener, ActionHandlerListener, SendMessageNotifyListener {

    private static final String TAG = "ConversationActivity";

    /** Request codes of the screens started from here. */
    public static final int REQUEST_TIMING = 5000;
    public static final int REQUEST_LOCATION = 200;

    /** Local message types. */
    private static final int MSG_TYPE_SMS = 2;
    private static final int MSG_TYPE_LOCATION = 6;
    private static final int MSG_TYPE_VCARD = 12;

    private static final int SEND = 1;
    private static final int STATUS_SENDING = 2;
    private static final int BOX_SENT = 6;
    private static final int BOX_TIMING = 4;
    private static final int PAGE_SIZE = 100;

    private OneboxController controller = OneboxController.getInstance();
    private Conversation conversation;
    private boolean isNewConversation;
    private ConversationAdapter adapter;
    private ListViewAddOn listViewAddOn = new ListViewAddOn();
    private MediaPlayerManager mediaPlayer = new MediaPlayerManager();

    private TextView titleTxt;
    private TextView typingTxt;
    private EditText receiverEdt;
    private EditText contentEdt;
    private ListView messageList;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 2:
            case 4:
            case 6001:
            case 6002:
            case 6003:
            case 999:
                loadMessages();
                break;
            case 3:
                break;
            case 6004:
                boolean typing = msg.obj instanceof Boolean && (Boolean) msg.obj;
                typingTxt.setVisibility(typing ? View.VISIBLE : View.GONE);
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
        receiverEdt = (EditText) findViewById(R.id.onebox_add_receiver);
        contentEdt = (EditText) findViewById(R.id.onebox_edit_text);
        messageList = (ListView) findViewById(R.id.onebox_messages_list);
        ((Button) findViewById(R.id.onebox_send_btn)).setOnClickListener(this);
        findViewById(R.id.regulary_sending).setOnClickListener(this);
        findViewById(R.id.send_location_layout).setOnClickListener(this);

        controller.getHandlerMap().put(OneboxController.MESSAGES_PAGE_HANDLER_KEY, handler);
        controller.getConversationActivities().add(this);
        OneboxMsgSendManager.getInstence().setSendMessageListener(this);

        initConversation(getIntent());
        adapter = new ConversationAdapter(this, this, this, listViewAddOn, mediaPlayer);
        messageList.setAdapter(adapter);
        loadMessages();

        if (getIntent().getBooleanExtra("sendVcard", false)) {
            String vcardFile = getIntent().getStringExtra("vcardfilename");
            if (!StringUtil.isNullOrEmpty(vcardFile)) {
                sendVcard(vcardFile);
            }
        }
    }

    private void initConversation(Intent intent) {
        Conversation conv = (Conversation) intent.getSerializableExtra("ConversationObj");
        if (conv == null && !intent.getBooleanExtra("newMessage", false)) {
            int chatType = intent.getIntExtra("chatType", -1);
            long contactId = intent.getLongExtra("contactId", -1);
            String jid = intent.getStringExtra("jid");
            String serviceType = intent.getStringExtra("IMServiceType");
            String number = intent.getStringExtra("ChatNumber");
            if (contactId != -1) {
                conv = controller.getConversationDao().queryConversationByContactId(contactId);
                if (conv == null) {
                    ArrayList<NumberInfo> numbers = controller.getContectNumber(contactId + "");
                    if (number == null && numbers != null && !numbers.isEmpty()) {
                        number = numbers.get(0).getNumber();
                    }
                    conv = controller.createConversation(chatType, number, jid, serviceType, contactId);
                    if (conv.getNumber() == null) {
                        conv.setNumber(number);
                    }
                    isNewConversation = true;
                }
            } else if (jid != null) {
                conv = controller.getConversationDao().queryConversationByJid(jid);
                if (conv == null) {
                    conv = controller.createConversation(1, number, jid, serviceType, -1);
                    isNewConversation = true;
                }
            } else if (!StringUtil.isNullOrEmpty(number)) {
                conv = controller.getConversationDao().queryConversationByNumber(number);
                if (conv == null) {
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
            controller.getConversationDao().setConversationStatusRead(conversation.getSessionId());
        }
        controller.setConversation(conversation);
        controller.setChat(true);
    }

    /** Messages of the conversation, oldest first. */
    public void loadMessages() {
        if (adapter == null) {
            return;
        }
        List<Message> list = new ArrayList<Message>();
        if (conversation != null) {
            List<Message> stored = controller.getMessageDao().queryMsgListBySessionIdLimit(
                    conversation.getSessionId(), 0, PAGE_SIZE);
            if (stored != null) {
                list.addAll(stored);
            }
            Collections.sort(list);
        }
        adapter.getAdapterData().clear();
        adapter.getAdapterData().addAll(list);
        adapter.notifyDataSetChanged();
        if (!list.isEmpty()) {
            messageList.setSelection(list.size() - 1);
        }
    }

    /** True for a conversation with several numbers. */
    public boolean isGroup() {
        return conversation != null
                && (conversation.getChatType() == 5 || (conversation.getNumber() != null && conversation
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
            numbers = receiverEdt.getText().toString().trim();
            if (StringUtil.isNullOrEmpty(numbers)) {
                return null;
            }
            numbers = numbers.replace(';', ',').replace(" ", "");
            conversation = controller.getConversationDao().queryConversationByNumber(numbers);
            if (conversation == null) {
                conversation = controller.createConversation(numbers.contains(",") ? 5 : 2, numbers,
                        null, null, -1);
                isNewConversation = true;
            }
            controller.setConversation(conversation);
            receiverEdt.setVisibility(View.GONE);
            titleTxt.setText(numbers);
        } else {
            numbers = conversation.getNumber();
            if (StringUtil.isNullOrEmpty(numbers)) {
                numbers = conversation.getChatNumber();
            }
        }
        if (StringUtil.isNullOrEmpty(numbers)) {
            return null;
        }
        List<String> list = new ArrayList<String>();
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
        StringBuilder user = new StringBuilder();
        for (int i = 0; i < rcvers.size(); i++) {
            user.append(i == 0 ? "" : ",").append(rcvers.get(i));
        }
        Message msg = controller.getMessageObj(UuidUtil.getUuidStr(), type, text, user.toString(),
                attaPath, null, SEND, STATUS_SENDING, timing == null ? BOX_SENT : BOX_TIMING, timing,
                1, null);
        msg.setSessionId(conversation.getSessionId());
        controller.getMessageDao().insertMessageData(msg);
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

    private void queue(int sendType, Message msg, List<String> rcvers, String content,
            String subject, List<String> files, String timing) {
        SendMessageInfo info = new SendMessageInfo();
        info.setSendType(sendType);
        info.setRcverList(rcvers);
        info.setContent(content);
        info.setAttime(timing);
        if (subject != null) {
            info.setSubject(subject);
        }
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

    /** Sends the typed text; an empty text is not sent. timing is yyMMddHHmmss0 (UTC) or null. */
    public boolean sendText(String timing) {
        String text = contentEdt.getText().toString();
        if (StringUtil.isNullOrEmpty(text.trim())) {
            Toast.makeText(this, R.string.onebox_empty_message, Toast.LENGTH_SHORT).show();
            return false;
        }
        List<String> rcvers = prepareRecipients();
        if (rcvers == null) {
            Toast.makeText(this, R.string.onebox_no_receiver, Toast.LENGTH_SHORT).show();
            return false;
        }
        Message msg = storeMessage(MSG_TYPE_SMS, text, rcvers, null, timing);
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
        String text = lo + ";" + la + ";" + (desc == null ? "" : desc);
        Message msg = storeMessage(MSG_TYPE_LOCATION, text, rcvers, null, null);
        String content = "location lo='" + lo + "' la='" + la + "' desc='"
                + (desc == null ? "" : desc) + "'";
        queue(OneboxMsgSendManager.SEND_SHOW_LOCAL, msg, rcvers, content, null, null, null);
        return true;
    }

    /** Sends a vCard file as an MMS. */
    public boolean sendVcard(String vcardPath) {
        List<String> rcvers = prepareRecipients();
        if (rcvers == null) {
            return false;
        }
        Message msg = storeMessage(MSG_TYPE_VCARD, null, rcvers, vcardPath, null);
        List<String> files = new ArrayList<String>();
        files.add(vcardPath);
        queue(OneboxMsgSendManager.SEND_TYPE_VCARD, msg, rcvers, null, null, files, null);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.onebox_send_btn:
            sendText(null);
            break;
        case R.id.regulary_sending:
            Intent timing = new Intent(this, RegularySendingActivity.class);
            timing.putExtra("page", "messagesActivity");
            startActivityForResult(timing, REQUEST_TIMING);
            break;
        case R.id.send_location_layout:
            Intent location = new Intent(this, CheckLocationActivity.class);
            startActivityForResult(location, REQUEST_LOCATION);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == REQUEST_TIMING && data != null) {
            // the chosen time comes back as milliseconds; the server takes it as yyMMddHHmmss0 (UTC)
            sendText(DateFormatUtil.getClockDateTime(data.getLongExtra(RegularySendingActivity.TIMING_SENDING, 0)));
        } else if (requestCode == REQUEST_LOCATION && resultCode == REQUEST_LOCATION && data != null) {
            sendLocation(data.getDoubleExtra("lo", 0), data.getDoubleExtra("la", 0),
                    data.getStringExtra("desc"));
        } else if (requestCode == 22 && data != null && data.getStringExtra("vcardfilename") != null) {
            sendVcard(data.getStringExtra("vcardfilename"));
        } else if (requestCode == 5 || requestCode == 15) {
            loadMessages();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    @Override
    public void actionSuccess(ActionTypes type, String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                loadMessages();
            }
        });
    }

    @Override
    public void actionFailure(ActionTypes type, ErrorTypes error, String message) {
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
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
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
        return path == null ? uri.getPath() : path;
    }
}
