/*
 * Builds and posts one status-bar notification, either for a conversation message or for a
 * friend-request event. Each synchronized show method builds a title and body and chooses the
 * activity the tap should open. It then raises the notification counter stored in SettingConfig
 * and calls createNotification. That method honours the show-notify and preview settings, adds the
 * count to the title, and replaces any earlier notification posted under the configured id.
 * Because the show methods and clearNotification synchronize on the class, counter updates and
 * posting from different threads do not interleave.
 */
package com.ralrovik.ums.onebox.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.Conversation;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.onebox.ui.UmsEventActivity;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ConversationDbHelper;
import com.ralrovik.ums.utils.transport.syncml.pim.SettingConfig;

import java.util.List;

public class NotificationUtil {

    public static final int NOTIFY_ID = 102;
    /**
     * Fetched once when the class loads, so RalroVikDroid.getContext must already return a context
     * before this class is first touched.
     */
    private static final NotificationManager NOTIFICATIONMANAGER = (NotificationManager) RalroVikDroid
            .getContext().getSystemService(Context.NOTIFICATION_SERVICE);

    /***
     * 
     * @param conv
     *            - 会话对象
     * @param msgBody
     *            - 消息内容
     * @param t_mimetype
     *            - 消息类型
     */
    public synchronized static void showNotification(Conversation conv,
            String msgBody, int t_mimetype) {
        String tipMsg = null;
        // The title starts as the filtered display name; only the last branch below may change it.
        String title = StringUtil.filterXmlString(conv.getDisplayName());
        String displayName = title;
        // A null body becomes "" so the default branch never passes null text as the message.
        msgBody = (msgBody == null) ? "" : msgBody;
        // For vCard and the next two branches: use the display name, fall back to the number, then
        // to "", and format it into a fixed resource string; the title is left as the filtered
        // name even when that is empty.
        if (OneboxConstants.MTYPE_VCARD == t_mimetype) {
            if (StringUtil.isNullOrEmpty(displayName)) {
                if (!StringUtil.isNullOrEmpty(conv.getNumber())) {
                    displayName = conv.getNumber();
                } else {
                    displayName = "";
                }
            }
            tipMsg = String.format(RalroVikDroid.getContext().getString(
                    R.string.share_vcard_from_tip), displayName);
        } else if (3 == t_mimetype || 13 == t_mimetype) {
            if (StringUtil.isNullOrEmpty(displayName)) {
                if (!StringUtil.isNullOrEmpty(conv.getNumber())) {
                    displayName = conv.getNumber();
                } else {
                    displayName = "";
                }
            }
            tipMsg = String.format(RalroVikDroid.getContext().getString(
                    R.string.share_mms_from_tip), displayName);
        } else if (6 == t_mimetype) {
            if (StringUtil.isNullOrEmpty(displayName)) {
                if (!StringUtil.isNullOrEmpty(conv.getNumber())) {
                    displayName = conv.getNumber();
                } else {
                    displayName = "";
                }
            }
            tipMsg = String.format(RalroVikDroid.getContext().getString(
                    R.string.notification_location), displayName);
        } else {
            // For every other type, the stored conversation with the same jid replaces the passed
            // one, so the name and chat type come from stored data; the first match wins, and the
            // passed object is kept if none matches.
            String jid = null;
            List<Conversation> searchConvList = OneboxController.getInstance()
                    .getConversationDao().getConversationList();
            for (int i = 0; i < searchConvList.size(); i++) {
                if (conv.getJid() != null && searchConvList.get(i) != null
                        && searchConvList.get(i).getJid() != null) {
                    if (searchConvList.get(i).getJid()
                            .equals(conv.getJid())) {
                        conv = searchConvList.get(i);
                        break;
                    }
                }
            }

            displayName = StringUtil.filterXmlString(conv.getDisplayName());
            if (!StringUtil.isNullOrEmpty(conv.getJid())) {
                jid = conv.getJid().split("@")[0];
                jid = jid.replace("\\40", "@");
            }
            // Title order is display name, then the jid for an IM chat, then the number, then any
            // jid; the last three also write the chosen title back into the conversation. If none
            // applies, tipMsg stays null and the original title is kept.
            if (displayName != null) {
                title = displayName;
                tipMsg = msgBody;
            } else if (displayName == null && conv.getChatType() == ConversationDbHelper.CHAT_TYPE_IM
                    && !StringUtil.isNullOrEmpty(conv.getJid())) {
                title = jid;
                tipMsg = msgBody;
                conv.setDisplayName(title);
            } else if (!StringUtil.isNullOrEmpty(conv.getNumber())) {
                title = conv.getNumber();
                tipMsg = msgBody;
                conv.setDisplayName(title);
            } else if (!StringUtil.isNullOrEmpty(conv.getJid())) {
                title = jid;
                tipMsg = msgBody;
                conv.setDisplayName(title);
            }
        }
        Intent intent = new Intent();
        // 判断主界面当前是否已经打开
        if (MainFrameActivity.getInstance() != null) {
            intent.setClass(RalroVikDroid.getContext(),
                    ConversationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("ConversationObj", conv);
            intent.putExtra("NeedRefreshUnReadCount", true);
        } else {
            intent.setClass(RalroVikDroid.getContext(), MainFrameActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        // Raised before posting so the title count includes this message; the count goes up even
        // when notifications are switched off.
        SettingConfig
                .getInstance()
                .setNotifyNum(SettingConfig.getInstance().getNotifyNum() + 1);
        createNotification(title, tipMsg, intent);
    }

    public synchronized static void showUmsEventNotification(Message message) {
        String service = message.getMsg();
        String orig = message.getMsgUser();
        String name = orig;
        if (StringUtil.isNullOrEmpty(name)) {
            name = "";
        }
        String tipMsg;
        if (!StringUtil.isNullOrEmpty(service)) {
            OneboxController controller = OneboxController.getInstance();
            if (name.contains("@")) {
                String user = name
                        .substring(0, name.lastIndexOf("@"));
                if (user.contains("\\40")) {
                    user = user.replace("\\40", "@");
                }
                tipMsg = new StringBuilder()
                        .append(user)
                        .append(" ")
                        .append(RalroVikDroid.getContext().getString(
                                R.string.want_to_be_your))
                        .append(" ")
                        .append(controller
                                .getIMTypeStrByType(service))
                        .append(" ")
                        .append(RalroVikDroid.getContext().getString(
                                R.string.friend)).toString();
            } else {
                tipMsg = new StringBuilder()
                        .append(name)
                        .append(" ")
                        .append(RalroVikDroid.getContext().getString(
                                R.string.want_to_be_your))
                        .append(" ")
                        .append(controller
                                .getIMTypeStrByType(service))
                        .append(" ")
                        .append(RalroVikDroid.getContext().getString(
                                R.string.friend)).toString();
            }
        } else {
            // With no service the IM type word is left out: "<name> <want_to_be_your> <friend>".
            tipMsg = new StringBuilder()
                    .append(name)
                    .append(" ")
                    .append(RalroVikDroid.getContext().getString(
                            R.string.want_to_be_your))
                    .append(" ")
                    .append(RalroVikDroid.getContext().getString(
                            R.string.friend)).toString();
        }

        // Friend-request notifications always open UmsEventActivity, whatever screen is showing.
        Intent intent = new Intent();
        intent.setClass(RalroVikDroid.getContext(), UmsEventActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        SettingConfig
                .getInstance()
                .setNotifyNum(SettingConfig.getInstance().getNotifyNum() + 1);
        createNotification(name, tipMsg, intent);
    }

    private static void createNotification(String title, CharSequence body,
            Intent intent) {
        // When show-notify is off nothing is posted, but the caller has already raised the
        // counter.
        if (SettingConfig.getInstance().getShowNotify()) {
            Notification n = new Notification();
            n.icon = R.drawable.notification_message;
            n.when = System.currentTimeMillis();
            String ticker = title + ":" + body;
            n.tickerText = ticker;
            // With preview off, both the ticker and the body are replaced by the generic
            // new-message string, so no message text appears.
            if (!SettingConfig.getInstance().getShowPreview()) {
                ticker = title
                        + ":"
                        + RalroVikDroid.getContext().getResources()
                                .getString(R.string.newMsg);
                n.tickerText = ticker;
                body = RalroVikDroid.getContext().getResources()
                        .getString(R.string.newMsg);
            }
            // A count of 1 adds nothing, 5 gives "Title (5)", and 150 gives "Title (99+)".
            int num = SettingConfig.getInstance().getNotifyNum();
            if (num > 99) {
                title = title + " (99+)";
            } else if (num != 1) {
                title = title + " (" + String.valueOf(num) + ")";
            }
            n.flags = Notification.FLAG_AUTO_CANCEL
                    | Notification.FLAG_NO_CLEAR;
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the
            // latest intent's extras, so a tap opens the newest conversation.
            PendingIntent pi = PendingIntent.getActivity(
                    RalroVikDroid.getContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            n.setLatestEventInfo(RalroVikDroid.getContext(), title, body, pi);

            // Cancelling and then notifying under the same id keeps a single notification and
            // makes the ticker show again.
            NOTIFICATIONMANAGER.cancel(SettingConfig.getInstance()
                    .getNotifyID());
            NOTIFICATIONMANAGER
                    .notify(SettingConfig.getInstance().getNotifyID(), n);
        }
    }

    public synchronized static void clearNotification() {
        // Cancels the id in the constant 102, not the id read from SettingConfig in
        // createNotification.
        NOTIFICATIONMANAGER.cancel(NOTIFY_ID);
    }

}
