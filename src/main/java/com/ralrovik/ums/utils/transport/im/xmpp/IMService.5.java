package com.ralrovik.ums.utils.transport.im.xmpp;
import android.app.Service;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.contact.logic.ContactManager;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.ImFriend;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.MultiEndNotify;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.RelationIQ;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.UMSPresence;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * Service that turns XMPP presence, multi-end and relation packets into contact and third-party
 * friend database updates.
 */
public class IMService extends Service implements ActionHandlerListener {
    /**
     * Maps a connector JID domain to the third-party service type under which its friends are
     * stored.
     */
    private static final Map<String, String> CONNECTOR_MAP = new HashMap<>();

    /**
     * Maps a connector JID domain to the JID suffix that is cut off to get a friend's display
     * name.
     */
    private static final Map<String, String> CONNECTOR_MAIL_MAP = new HashMap<>();

    /**
     * Handles an incoming presence. Non-UMS senders update friend status; UMS senders are
     * acknowledged, and their subscription or profile changes are written into the matching
     * contacts. Packets that are not Presence are ignored.
     */
    private void processMessageForPresence(final Packet message, final XmppManager xmppManager) {
        if (!(message instanceof Presence)) {
            return;
        }

        Presence presence = (Presence) message;
        String from = presence.getFrom();
        // Any JID containing "ralrovik.ru" anywhere counts as a UMS presence; every other presence,
        // or one with no sender, only updates the friend status list.
        if (from == null || !from.contains("ralrovik.ru")) {
            xmppManager.putOrUdateFriendStatus(presence);
            NotifyActionManager.getInstence().changeContactAction(3, false, true);
            return;
        }

        SubXMPPConnection conn = null;
        boolean isFree = false;
        UMSPresence umsPresence = parserUMSPresence(presence);

        try {
            conn = xmppManager.getXMPPConnection();

            PPacket responeMessage = new PPacket(presence.getTo(), presence.getFrom(), presence.getPacketID());
            conn.sendPacket(responeMessage);

            LogUtil.i("IMService ", "UMS Presence Response = " + responeMessage.toXML());

            // Frees the connection as soon as the response is sent, before the database work.
            // isFree then stops the finally block from freeing it a second time.
            xmppManager.freeXMPPConnection(conn);
            isFree = true;

            List<String> accountList = new ArrayList<>();
            if (from.indexOf("@") > 0)
                accountList.add(from.substring(0, from.indexOf("@"))); // jabber id
            String umsFrom = umsPresence.getFrom();
            String nick = umsPresence.getNick();
            String logo = umsPresence.getLogo();
            String sign = umsPresence.getSign();
            LogUtil.i("IMService", "UMS presence  from: " + umsPresence.getFrom() + " ask: " + umsPresence.getAsk() + " show: " + umsPresence.getShow() + " status: " + umsPresence.getStatus() + " nick: " + umsPresence.getNick() + " logo: " + umsPresence.getLogo() + " sign: " + umsPresence.getSign());
            if (umsPresence != null && umsPresence.getType() != null) {
                LogUtil.i("IMService", umsPresence.getFrom() + ":" + umsPresence.getType());

                if (umsPresence.getType().equals("subscribed")) {
                    // Keeps the part before "@", e.g. "+79001234567@host" gives "+79001234567".
                    // The user id below drops the leading "+", giving "79001234567".
                    umsFrom = umsFrom.substring(0, umsFrom.indexOf("@"));
                    OneboxController.getInstance().processUmsPresence(umsFrom);

                    final ContactData tempcontactdata = new ContactData();
                    tempcontactdata.setData1_number(umsFrom);
                    if (umsFrom != null && umsFrom.startsWith("+")) {
                        tempcontactdata.setData2_userid(umsFrom.substring(1));
                    } else {
                        tempcontactdata.setData2_userid(umsFrom);
                    }
                    ContactDbHelper.getInstance(RalroVikDroid.getContext()).updataUmsContactDataForSubscribe(tempcontactdata);
                } else if (umsPresence.getType().equals("unsubscribed")) {
                    // Unsubscribe matches the contact by number only; no user id is set.
                    umsFrom = umsFrom.substring(0, umsFrom.indexOf("@"));

                    final ContactData tempcontactdata = new ContactData();
                    tempcontactdata.setData1_number(umsFrom);

                    ContactDbHelper.getInstance(RalroVikDroid.getContext()).updataUmsContactDataForUnsbscribe(tempcontactdata);
                }
                LogUtil.i("IMService", " profile.getAccount() = " + umsFrom);
                List<ContactData> contactdatalist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).queryContactBeanDatas(umsFrom);
                Map<String, List<ContactData>> contactlistbeamMap = ContactDbHelper.getInstance(RalroVikDroid.getContext()).convertContactDataToContactBean(contactdatalist);
                for (Map.Entry<String, List<ContactData>> entry : contactlistbeamMap.entrySet()) {
                    String contactId = entry.getKey();
                    List<ContactData> contactbean = entry.getValue();
                    ContactBean contactBean = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getContactById(Long.parseLong(contactId));
                    String dataphotourl = null;
                    String datanote = null;
                    String datauserid = null;
                    boolean priflag = false;
                    boolean homeflag = false;
                    boolean workflag = false;
                    // Pick the profile data by phone type priority: 2, then 1, then 3, then 7
                    for (int j = 0; j < contactbean.size(); j++) {
                        // Type 2 data wins whatever the row order, because later type 1, 3 and 7
                        // rows check the flags before overwriting. Type 1 beats 3, and 3 beats 7.
                        // Within one type, the last matching row wins. Rows with a null user id
                        // are skipped. For example, rows typed 7, 3, 1 end up holding the type 1
                        // data.
                        ContactData datacontactData = contactbean.get(j);
                        if (datacontactData.getPhone_type().equals("2") && datacontactData.getData2_userid() != null) {
                            dataphotourl = datacontactData.getData3_photourl();
                            datanote = datacontactData.getData4_freetext();
                            datauserid = datacontactData.getData2_userid();
                            priflag = true;
                        }
                        if (datacontactData.getPhone_type().equals("1") && datacontactData.getData2_userid() != null) {
                            if (!priflag) {
                                dataphotourl = datacontactData.getData3_photourl();
                                datanote = datacontactData.getData4_freetext();
                                datauserid = datacontactData.getData2_userid();
                            }
                            homeflag = true;
                        }
                        if (datacontactData.getPhone_type().equals("3") && datacontactData.getData2_userid() != null) {
                            if (!homeflag && !priflag) {
                                dataphotourl = datacontactData.getData3_photourl();
                                datanote = datacontactData.getData4_freetext();
                                datauserid = datacontactData.getData2_userid();
                            }
                            workflag = true;
                        }
                        if (datacontactData.getPhone_type().equals("7") && datacontactData.getData2_userid() != null) {
                            if (homeflag || workflag || priflag)
                                continue;
                            dataphotourl = datacontactData.getData3_photourl();
                            datanote = datacontactData.getData4_freetext();
                            datauserid = datacontactData.getData2_userid();
                        }
                    }

                    if (!StringUtil.isNullOrEmpty(contactId)) {
                        String avatarhandler = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getAvatarHandler(contactId);
                        String oldUrl = "";
                        if (contactBean != null) {
                            oldUrl = contactBean.getUmsPhoteUrl();
                        }
                        ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateUMSProfileByContactId(
                                contactId,
                                dataphotourl,
                                datanote,
                                null,
                                datauserid,
                                avatarhandler,
                                oldUrl,
                                false);
                    }
                }
                NotifyActionManager.getInstence().changeContactAction(3, false, true);

                // The profile is requested only on subscribe, using the bare id from the envelope
                // JID. That list is empty when the sender has no "@" past index 0.
                if (umsPresence.getType().equals("subscribed")) {
                    ContactManager.getInstence().reqGetUserProfileByAccount(accountList, null, this);
                }
            } else if (umsFrom != null && (!StringUtil.isNullOrEmpty(nick) || !StringUtil.isNullOrEmpty(logo) || !StringUtil.isNullOrEmpty(sign))) {
                // Runs only for an untyped presence carrying a nick, logo or sign. It updates data
                // only when the UMS sender has a local part before "@".
                if (umsFrom.indexOf("@") > 0) {
                    umsFrom = umsFrom.substring(0, umsFrom.indexOf("@"));
                    if (logo != null) {
                        if (logo.indexOf("v1") > 0) {
                            logo = "http://" + SettingManager.getInstance().getCabHttpUrlIp() + ":" + SettingManager.getInstance().getCabHttpUrlPort() + logo + "&&BMSuiteUserID=" + AASManager.getInstence().getUserInfo().getUserid();
                        } else {
                            logo = "http://" + SettingManager.getInstance().getOSE_IP() + ":" + SettingManager.getInstance().getOSE_Port() + logo + "&&BMSuiteUserID=" + AASManager.getInstence().getUserInfo().getUserid();
                        }
                    }
                    final ContactData tempcontactdata = new ContactData();
                    tempcontactdata.setData1_number(umsFrom);
                    tempcontactdata.setData3_photourl(logo);
                    tempcontactdata.setData4_freetext(sign);
                    ContactDbHelper.getInstance(RalroVikDroid.getContext()).updataUmsContactDataForProfile(tempcontactdata);
                    LogUtil.i("IMService", " profile.getAccount() = " + umsFrom);
                    List<ContactData> contactdatalist = ContactDbHelper.getInstance(RalroVikDroid.getContext()).queryContactBeanDatas(umsFrom);
                    Map<String, List<ContactData>> contactlistbeamMap = ContactDbHelper.getInstance(RalroVikDroid.getContext()).convertContactDataToContactBean(contactdatalist);
                    for (Map.Entry<String, List<ContactData>> entry : contactlistbeamMap.entrySet()) {
                        String contactId = entry.getKey();
                        List<ContactData> contactbean = entry.getValue();
                        ContactBean contactBean = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getContactById(Long.parseLong(contactId));
                        String dataphotourl = null;
                        String datanote = null;
                        String datauserid = null;
                        boolean priflag = false;
                        boolean homeflag = false;
                        boolean workflag = false;
                        // Pick the profile data by phone type priority: 2, then 1, then 3, then 7
                        for (int j = 0; j < contactbean.size(); j++) {
                            // Same order-independent priority as the subscription path: 2 over 1
                            // over 3 over 7. Rows with a null user id are skipped.
                            ContactData datacontactData = contactbean.get(j);
                            if (datacontactData.getPhone_type().equals("2") && datacontactData.getData2_userid() != null) {
                                dataphotourl = datacontactData.getData3_photourl();
                                datanote = datacontactData.getData4_freetext();
                                datauserid = datacontactData.getData2_userid();
                                priflag = true;
                            }
                            if (datacontactData.getPhone_type().equals("1") && datacontactData.getData2_userid() != null) {
                                if (!priflag) {
                                    dataphotourl = datacontactData.getData3_photourl();
                                    datanote = datacontactData.getData4_freetext();
                                    datauserid = datacontactData.getData2_userid();
                                }
                                homeflag = true;
                            }
                            if (datacontactData.getPhone_type().equals("3") && datacontactData.getData2_userid() != null) {
                                if (!homeflag && !priflag) {
                                    dataphotourl = datacontactData.getData3_photourl();
                                    datanote = datacontactData.getData4_freetext();
                                    datauserid = datacontactData.getData2_userid();
                                }
                                workflag = true;
                            }
                            if (datacontactData.getPhone_type().equals("7") && datacontactData.getData2_userid() != null) {
                                if (homeflag || workflag || priflag)
                                    continue;
                                dataphotourl = datacontactData.getData3_photourl();
                                datanote = datacontactData.getData4_freetext();
                                datauserid = datacontactData.getData2_userid();
                            }

                        }

                        if (!StringUtil.isNullOrEmpty(contactId)) {
                            String avatarhandler = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getAvatarHandler(contactId);
                            String oldUrl = "";
                            if (contactBean != null) {
                                // Here the old URL is the contact's photo URL, whereas the
                                // subscription path compares against the UMS photo URL.
                                oldUrl = contactBean.getPhotoUrl();
                            }
                            ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateUMSProfileByContactId(
                                    contactId,
                                    dataphotourl,
                                    datanote,
                                    null,
                                    datauserid,
                                    avatarhandler,
                                    oldUrl);
                        }
                    }
                    NotifyActionManager.getInstence().changeContactAction(3, true, true);
                }
            }

        } catch (XMPPException e) {
            e.printStackTrace();
        } finally {
            if (!isFree) {
                // Reached when sendPacket or anything before the early free throws, so the pooled
                // connection is always handed back.
                xmppManager.freeXMPPConnection(conn);
            }
        }
    }

    /**
     * The message must be an IQ; the cast fails otherwise. Notifications without a kind or an
     * operated object are dropped.
     */
    private void processMessageForMultiend(final Packet message) {
        LogUtil.i("IMService", "  receiver a multiend message !!");
        IQ iq = (IQ) message;
        MultiEndNotify multendmsg = XmppPacketListener.getInstance().parserMultiEndNotify(iq);
        if ((multendmsg == null) || (multendmsg.getNotiKind() == null)
                || (multendmsg.getOperObject() == null)) {
            return;
        }

        String JidDomain = multendmsg.getOperObject().substring(multendmsg.getOperObject().indexOf("@") + 1);
        if (StringUtil.isNullOrEmpty(JidDomain)) {
            JidDomain = multendmsg.getFrom();
        }
        LogUtil.i("PUSH_AVATAR_VERSION", "  JidDomain = " + JidDomain);
        String snsType = CONNECTOR_MAP.get(JidDomain);

        // Only domains present in CONNECTOR_MAP are acted on. The mail suffix passed on may be
        // null if CONNECTOR_MAIL_MAP lacks the domain.
        if (snsType != null) {
            multiendAction(multendmsg,
                    snsType,
                    CONNECTOR_MAIL_MAP.get(JidDomain));
        }
    }

    /**
     * The message must be an IQ. Only "remove", "both", "to" and "from" subscriptions from a
     * sender with a local part before "@" change stored friends.
     */
    private void processMessageForRelation(final Packet message) {
        LogUtil.i("IMService", " Receiver a Relationship message! ");

        IQ msg = (IQ) message;
        RelationIQ relationIq = XmppPacketListener.getInstance().parserRelationIQ(msg);
        if ("remove".equals(relationIq.getSubscription()) && (relationIq.getFrom() != null) && (relationIq.getFrom().indexOf("@") > 0)) {
            String JidDomain = relationIq.getFrom().substring(relationIq.getFrom().indexOf("@") + 1);
            LogUtil.i("IMService", "remove  JidDomain = " + JidDomain);
            // Removals coming through the facebook connector are ignored, so those friends stay
            // stored.
            if (JidDomain.equals("facebook.im-connector.com")) {
                return;
            }
            String snsType = CONNECTOR_MAP.get(JidDomain);
            if (snsType != null) {
                ThirdServiceFriendDbHelper.getInstance(null).deleteFriendByIdAndType(relationIq.getFrom(), snsType);
            }
        } else if ("both".equals(relationIq.getSubscription()) && (relationIq.getFrom() != null) && (relationIq.getFrom().indexOf("@") > 0)) {
            String JidDomain = relationIq.getFrom().substring(relationIq.getFrom().indexOf("@") + 1);
            LogUtil.i("IMService", "both  JidDomain = " + JidDomain);
            // Mutual subscriptions from the facebook and odnoklassniki connectors are not stored.
            if (JidDomain.equals("facebook.im-connector.com")
                    || JidDomain.equals("odnoklassniki.im-connector.com")) return;
            String snsType = CONNECTOR_MAP.get(JidDomain);
            if (snsType != null) {
                ImFriend friendgtalk = new ImFriend();
                friendgtalk.setJid(relationIq.getFrom());
                // The CONNECTOR_MAIL_MAP value for this domain must occur inside the JID. If it is
                // absent, indexOf gives -1 and substring throws; if the entry is null, indexOf
                // fails too.
                friendgtalk.setName(relationIq.getFrom().substring(0, relationIq.getFrom().indexOf(CONNECTOR_MAIL_MAP.get(JidDomain))));
                ThirdServiceFriendDbHelper.getInstance(this).insertOrUpdateIMFriend(friendgtalk, snsType);
            }
        } else if (("to".equals(relationIq.getSubscription()) || "from".equals(relationIq.getSubscription())) && (relationIq.getFrom() != null) && (relationIq.getFrom().indexOf("@") > 0)) {
            String JidDomain = relationIq.getFrom().substring(relationIq.getFrom().indexOf("@") + 1);
            LogUtil.i("IMService", "both  JidDomain = " + JidDomain);
            // Only the multifon connector is handled for one-way subscriptions, and its friends
            // are stored under the type "multifon.im".
            if (JidDomain != null && JidDomain.equals("multifon.im-connector.com")) {
                ImFriend friendvk = new ImFriend();
                friendvk.setJid(relationIq.getFrom());
                friendvk.setName(relationIq.getFrom().substring(0, relationIq.getFrom().indexOf("@multifon.im-connector.com")).replace("\\40", "@"));
                ThirdServiceFriendDbHelper.getInstance(this).insertOrUpdateIMFriend(friendvk, "multifon.im");
            }
        }

    }

}
