/*
 * Builds the XML payloads for a set of custom XMPP requests (third-party account binding, roster
 * changes, profile and preference updates, avatar requests, connector discovery) and sends them
 * over a Smack connection that the caller supplies. Every IQ method assembles a child-element
 * string and passes it to infoQuery. infoQuery wraps the string in an anonymous IQ, sets the
 * addressing and type, logs a password-masked copy, sends the packet and returns it. The two
 * presence methods follow the same pattern, using a Presence whose extension XML is the given
 * string. The class holds no per-request state: it is reached through a lazily created singleton,
 * and several methods take the sender from the current user account held by AASManager.
 */
package com.ralrovik.ums.utils.transport.im.xmpp;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.transport.im.CommonMethods;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Profile;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class XmppPackaged {
    private static final String TAG = "XmppPackaged";
    /**
     * Created on the first getInstance call; the class has no other mutable state.
     */
    private static XmppPackaged instance;

    public static final String PRESENCE_SUBSCRIBE_PARAM = "<show>subscribe</show>";
    public static final String PRESENCE_CHAT_PARAM = "<show>chat</show>";

    /**
     * Ready-made IQ child elements. queryIQConectors sends QUERY_INTER_PARAM and queryBindParams
     * sends QUERY_BIND_PARAM, both as GET.
     */
    public static final String QUERY_INTER_PARAM = "<query xmlns =\"rcs:disc\"/>";
    public static final String QUERY_BIND_PARAM = "<query xmlns=\"rcs:register\"/>";
    public static final String QUERY_LOGIN_OUT = "<query xmlns='rcs:register'><remove/><reason>too long idle time, system disconnect automatically</reason></query>";
    public static final String QUERY_FRIEND_LIST = "<query xmlns=\"jabber:iq:roster\"/>";
    public static final String HEART_BEAT_PARAM = "<ping xmlns=\"urn:xmpp:ping\"/>";

    /**
     * Recipient addresses. IM_CONNECTOR is the fixed recipient of queryIQConectors and
     * updatePreference, whatever the caller passes.
     */
    public static final String GOOGLE_IM_CONNECTOR = "google.gateway.example";
    public static final String IM_CONNECTOR = "gateway.example";
    public static final String MAILRU_IM_CONNECTOR = "mrim.gateway.example";
    public static final String ICQ_IM_CONNECTOR = "icq.gateway.example";
    public static final String VK_IM_CONNECTOR = "vkontakte.gateway.example";
    public static final String OD_IM_CONNECTOR = "odnoklassniki.gateway.example";
    public static final String FACEBOOK_IM_CONNECTOR = "facebook.gateway.example";
    public static final String HUAWEI_CONNECTOR = "carrier.example";
    public static final String MSN_IM_CONNECTOR = "msn.gateway.example";
    public static final String MULTIFON_IM_CONNECTOR = "multifon.gateway.example";

    /**
     * Private, so the only instance comes from getInstance.
     */
    private XmppPackaged() {
    }

    /**
     * Synchronized so that two threads calling this at the same moment cannot each create an
     * instance.
     */
    public static synchronized XmppPackaged getInstance() {
        if (instance == null)
            instance = new XmppPackaged();
        return instance;
    }

    /**
     * Shared send path for every IQ in this class: param becomes the IQ body unchanged, from, to
     * and type are copied on, and the sent packet is returned to the caller.
     */
    public IQ infoQuery(XMPPConnection connection, final String param, String from, String to, IQ.Type type) {
        // getChildElementXML returns param verbatim with no escaping, which is why the builders
        // below escape user values before calling here.
        IQ iq = new IQ() {
            @Override
            public String getChildElementXML() {
                return param;
            }
        };
        iq.setTo(to);
        iq.setFrom(from);
        iq.setType(type);
        // passwords are masked before the stream is written to the logs
        String loggedXml = iq.toXML().replaceAll("<password>.*?</password>", "<password>***</password>");
        // Logging comes before sendPacket, so the log entry is written even if sending then
        // throws.
        LogUtil.i(TAG, "send iq xml stream--->" + loggedXml);
        XmppManager.getInstance().FileLog("XMPP Send: " + loggedXml);
        connection.sendPacket(iq);

        return iq;

    }

    /**
     * Sends a SET in the rcs:register:username namespace with the escaped account, password and
     * user_id, plus a fixed mobile login type, available show and prefer_icon of 1. Only the
     * account name is logged here; the password reaches the logs only through infoQuery's masking.
     */
    public IQ bind3rdAccount(XMPPConnection connection, String bindAccount, String password, String user_id, String from, String to) {
        LogUtil.wr(TAG, "bind3rdAccount UserId = " + user_id + " from = " + from);

        StringBuffer sb = new StringBuffer();
        sb.append("<query xmlns='rcs:register:username'>")
                .append("<username>").append(StringUtils.escapeForXML(bindAccount)).append("</username>")
                .append("<password>").append(StringUtils.escapeForXML(password)).append("</password>");

        sb.append("<logintype>mobile</logintype><show>available</show>");
        sb.append("<user_id>").append(StringUtils.escapeForXML(user_id)).append("</user_id>");
        sb.append("<preferences><prefer_icon>1</prefer_icon></preferences>");
        sb.append("</query>");
        LogUtil.i(TAG, "bind 3rd Account--->" + bindAccount);

        IQ iq = infoQuery(connection, sb.toString(), from, to, IQ.Type.SET);

        return iq;

    }

    /**
     * Builds the same payload as bind3rdAccount under the rcs:register:oauth namespace; the only
     * other difference is how the sender is derived.
     */
    public IQ bind3rdAccountOauth(XMPPConnection connection, String bindAccount, String password, String user_id, String from, String to) {
        LogUtil.wr(TAG, "bind3rdAccount UserId = " + user_id + " from = " + from);

        StringBuffer sb = new StringBuffer();
        sb.append("<query xmlns='rcs:register:oauth'>")
                .append("<username>").append(StringUtils.escapeForXML(bindAccount)).append("</username>")
                .append("<password>").append(StringUtils.escapeForXML(password)).append("</password>");

        sb.append("<logintype>mobile</logintype><show>available</show>");
        sb.append("<user_id>").append(StringUtils.escapeForXML(user_id)).append("</user_id>");
        sb.append("<preferences><prefer_icon>1</prefer_icon></preferences>");
        sb.append("</query>");
        LogUtil.i(TAG, "bind 3rd Account--->" + bindAccount);

        // the sender is the account without its leading "+"
        String useraccountsub = null;
        // When from is null or contains no "+", useraccountsub stays null, so the IQ is sent with
        // no sender set.
        if (from != null && from.contains("+"))
            useraccountsub = from.substring(1);
        IQ iq = infoQuery(connection, sb.toString(), useraccountsub, to, IQ.Type.SET);

        return iq;

    }

    /**
     * Extension-only presence: getExtensionsXML is overridden to return param as is, so param must
     * already be well-formed XML. The packet is sent before it is logged.
     */
    public Presence updatePresence(XMPPConnection connection, final Presence.Type type, final String param, String from, String to) {
        Presence presence = new Presence(type) {

            @Override
            public String getExtensionsXML() {
                return param;
            }
        };

        presence.setFrom(from);
        presence.setTo(to);
        connection.sendPacket(presence);
        LogUtil.d(TAG, "updatePresence:" + presence.toXML());

        return presence;
    }

    /**
     * Sends the initial UMS presence.
     */
    public Presence initUmsPresence(XMPPConnection connection, final Presence.Type type, final String param, String from) {
        // Unlike updatePresence, no recipient is set on this presence.
        Presence presence = new Presence(type) {

            @Override
            public String getExtensionsXML() {
                return param;
            }
        };
        presence.setFrom(from);
        connection.sendPacket(presence);
        LogUtil.d(TAG, "UMS presence:" + presence.toXML());

        return presence;
    }

    /**
     * Sends an rcs:roster subscribe with a literal "Friends" group (id attribute "group id") and
     * the escaped attachMessage as authen_info. A null to throws at indexOf before anything is
     * sent.
     */
    public IQ add3rdFriend(XMPPConnection connection, String attachMessage, String from, String to) {
        StringBuffer sb = new StringBuffer();
        int atIndex = to.indexOf("@");
        String dominTo = to.substring(atIndex + 1);

        sb.append("<query xmlns=\"rcs:roster\">")
                .append("<operation_kind>")
                .append("subscribe")
                .append("</operation_kind>" + "<group id=\"group id\">")
                .append("Friends").append("</group>").append("<authen_info>")
                .append(StringUtils.escapeForXML(attachMessage)).append("</authen_info>" + "</query>");
        LogUtil.i(TAG, "add 3rd Freind Param--->" + sb.toString());

        IQ iq = infoQuery(connection, sb.toString(), from, to, IQ.Type.SET);

        return iq;
    }

    /**
     * Roster unsubscribe for the escaped jid, sent as SET.
     */
    public IQ delete3rdFriend(XMPPConnection connection, String jid, String from, String to) {
        StringBuffer sb = new StringBuffer();

        sb.append("<query xmlns=\"rcs:roster\">")
                .append("<item jid=\"").append(StringUtils.escapeForXML(jid)).append("\"/>")
                .append("<operation_kind>unsubscribe</operation_kind></query>");

        IQ iq = infoQuery(connection, sb.toString(), from, to, IQ.Type.SET);

        return iq;
    }

    /**
     * Sends an rcs:disc item for the escaped jid with bind="0", as SET.
     */
    public IQ delete3rdBindAccount(XMPPConnection connection, String jid, String from, String to) {
        StringBuffer sb = new StringBuffer();

        sb.append("<query xmlns=\"rcs:disc\">")
                .append("<item jid=\"").append(StringUtils.escapeForXML(jid)).append("\" bind=\"0\"></item></query>");
        IQ iq = infoQuery(connection, sb.toString(), from, to, IQ.Type.SET);

        return iq;
    }

    /**
     * Requests the vcard of the escaped jid with a GET.
     */
    public IQ requestFriendPrefile(XMPPConnection connection, String jid, String from, String to) {
        StringBuilder sb = new StringBuilder();

        sb.append("<query xmlns=\"rcs:vcard\">").append("<item jid=\"")
                .append(StringUtils.escapeForXML(jid)).append("\"/></query>");

        IQ iq = infoQuery(connection, sb.toString(), from, to, IQ.Type.GET);
        return iq;
    }

    /**
     * Numbers the users from 1 in list order. For example, ["a","b"] gives <user
     * order='1'>a</user><user order='2'>b</user>. An empty list sends an empty userlist.
     */
    public IQ requestIsUmsUser(XMPPConnection connection, List<String> userList, String from, String to) {
        String param = "<query xmlns='rcs:imp:user:query'><userlist>";
        for (int i = 0; i < userList.size(); i++)
            param += "<user order='" + (i + 1) + "'>" + StringUtils.escapeForXML(userList.get(i)) + "</user>";
        param += "</userlist></query>";

        IQ iq = infoQuery(connection,
                param, from, to, IQ.Type.GET);
        return iq;
    }


    /**
     * Writes only the non-null profile fields, in a fixed order, inside an rcs:vcard entity for
     * the escaped jid. Text fields go through XmppManager.convertXMLString, while the jid goes
     * through escapeForXML.
     */
    public IQ setProfileRequset(XMPPConnection connection, Profile profile, String jid, String from, String to) {
        StringBuilder sb = new StringBuilder();
        sb.append("<query xmlns=\"rcs:vcard\"><item jid=\"").append(StringUtils.escapeForXML(jid)).append("\"><entity>");

        if (profile.getAimId() != null)
            sb.append("<aimId>").append(XmppManager.getInstance().convertXMLString(profile.getAimId())).append("</aimId>");

        if (profile.getFirstName() != null)
            sb.append("<firstName>").append(XmppManager.getInstance().convertXMLString(profile.getFirstName())).append("</firstName>");

        if (profile.getLastName() != null)
            sb.append("<lastName>").append(XmppManager.getInstance().convertXMLString(profile.getLastName())).append("</lastName>");

        if (profile.getGENDER() != null)
            sb.append("<gender>").append(XmppManager.getInstance().convertXMLString(profile.getGENDER())).append("</gender>");

        if (profile.getFriendlyName() != null)
            sb.append("<friendlyName>").append(XmppManager.getInstance().convertXMLString(profile.getFriendlyName())).append("</friendlyName>");

        // The profile URL is sent under the element name website1.
        if (profile.getURL() != null)
            sb.append("<website1>").append(XmppManager.getInstance().convertXMLString(profile.getURL())).append("</website1>");
        if (profile.getAbout() != null)
            sb.append("<aboutMe>").append(XmppManager.getInstance().convertXMLString(profile.getAbout())).append("</aboutMe>");

        if (profile.getBIRTHDAY() != null) {
            LogUtil.i(TAG, " new date = " + profile.getBIRTHDAY());
            // A fixed " 12:00" is appended to the stored birthday, so the parsed instant is noon
            // of that day in the format's time zone. The format comes from
            // Utils.getBirthdayFormatByLanguage. If parsing fails, mDate stays null and no
            // birthDate element is written.
            String mBirthDate = profile.getBIRTHDAY() + " 12:00";
            DateFormat df = Utils.getBirthdayFormatByLanguage();
            Date mDate = null;
            try {
                mDate = df.parse(mBirthDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (mDate != null) {
                long mSeconds = mDate.getTime();
                // Milliseconds are converted to whole epoch seconds by integer division. For
                // example, 946728000500 ms becomes 946728000.
                long mBirthDateTemp = mSeconds / 1000;

                sb.append("<birthDate>").append(mBirthDateTemp).append("</birthDate>");
            }
        }

        // The address wrapper is written only when at least one of city, state or country is set.
        // Inside it the order is always city, state, country.
        if (profile.getCITY() != null || profile.getCOUNTRY() != null
                || profile.getState() != null) {
            sb.append("<originAddressObject>");

            if (profile.getCITY() != null)
                sb.append("<city>").append(XmppManager.getInstance().convertXMLString(profile.getCITY())).append("</city>");

            if (profile.getState() != null)
                sb.append("<state>").append(XmppManager.getInstance().convertXMLString(profile.getState())).append("</state>");

            if (profile.getCOUNTRY() != null)
                sb.append("<country>").append(XmppManager.getInstance().convertXMLString(profile.getCOUNTRY())).append("</country>");

            sb.append("</originAddressObject>");
        }

        sb.append("</entity></item></query>");
        IQ iq = infoQuery(connection, sb.toString(), from, to, IQ.Type.SET);
        return iq;
    }

    /**
     * The sender is the account passed through CommonMethods.myStandardAccount. The request always
     * goes to IM_CONNECTOR as a GET.
     */
    public IQ queryIQConectors(XMPPConnection connection, String account, String from, String to) {
        String currentAcount = CommonMethods.myStandardAccount(account);
        return infoQuery(connection, XmppPackaged.QUERY_INTER_PARAM, currentAcount, XmppPackaged.IM_CONNECTOR, IQ.Type.GET);
    }

    /**
     * GET for the registration parameters at the given address, sent from the current user's
     * account as returned by AASManager.
     */
    public IQ queryBindParams(XMPPConnection connection, String to) {
        return infoQuery(connection, XmppPackaged.QUERY_BIND_PARAM,
                CommonMethods.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()),
                to, IQ.Type.GET);
    }

    /**
     * The payload is identical to QUERY_LOGIN_OUT and is sent as SET from the current user's
     * account to the given address.
     */
    public IQ logout3rdAccount(XMPPConnection connection, String to) {
        StringBuilder sb = new StringBuilder();
        sb.append("<query xmlns='rcs:register'><remove/>"
                + "<reason>too long idle time, system disconnect automatically</reason></query>");

        LogUtil.i(TAG, "logout3rdAccount --->" + sb.toString());
        return infoQuery(connection, sb.toString(), CommonMethods.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()),
                to, IQ.Type.SET);
    }

    /**
     * Every caller value, including the jid and login type, is escaped before insertion. The
     * preferences are written in the order icon, voice, video, share, groupchat. The request goes
     * to IM_CONNECTOR as a SET.
     */
    public IQ updatePreference(XMPPConnection connection, String jid, String logintype, String prefer_icon,
                               String prefer_voice, String prefer_video, String prefer_share, String prefer_groupchat) {
        StringBuilder sb = new StringBuilder();
        sb.append("<query xmlns=\"rcs:prefer\"><item jid=\"").append(StringUtils.escapeForXML(jid)).append("\">")
                .append("<logintype>").append(StringUtils.escapeForXML(logintype)).append("</logintype>")
                .append("<preferences>");

        sb.append("<prefer_icon>").append(StringUtils.escapeForXML(prefer_icon)).append("</prefer_icon>");
        sb.append("<prefer_voice>").append(StringUtils.escapeForXML(prefer_voice)).append("</prefer_voice>");
        sb.append("<prefer_video>").append(StringUtils.escapeForXML(prefer_video)).append("</prefer_video>");
        sb.append("<prefer_share>").append(StringUtils.escapeForXML(prefer_share)).append("</prefer_share>");
        sb.append("<prefer_groupchat>").append(StringUtils.escapeForXML(prefer_groupchat)).append("</prefer_groupchat>");
        sb.append("</preferences></item></query>");
        LogUtil.i(TAG, "updatePreference --->" + sb.toString());
        return infoQuery(connection, sb.toString(), CommonMethods.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()),
                XmppPackaged.IM_CONNECTOR, IQ.Type.SET);
    }

    /**
     * Sends a GET in the rcs:avatar namespace containing an empty item for the escaped jid, from
     * the current user's account to the given address.
     */
    public IQ updateAvatar(XMPPConnection connection, String jid, String to, String version) {
        StringBuilder sb = new StringBuilder();
        sb.append("<query xmlns='rcs:avatar'><item jid='").append(StringUtils.escapeForXML(jid)).append("'>");
        sb.append("</item></query>");
        LogUtil.i(TAG, "updateAvatar --->" + sb.toString());
        return infoQuery(connection, sb.toString(), CommonMethods.myStandardAccount(AASManager.getInstence().getUserInfo().getUserAccount()), to,
                IQ.Type.GET);
    }

    /**
     * The escaped data is placed in a publish element for node rcs:avatar with the declared type
     * image/jpg, then sent as SET from the current user's account to the given address. The whole
     * payload, including the data, is written to the info log first.
     */
    public IQ publishAvatar(XMPPConnection connection, final String jid,
                            String to, String version, final String data) {
        StringBuilder sb = new StringBuilder();
        sb.append("<publish node=\"rcs:avatar\">");
        sb.append("<data xmlns=\"urn:xmpp:avatar:data\" type=\"image/jpg\">");
        sb.append(StringUtils.escapeForXML(data));
        sb.append("</data></publish>");
        LogUtil.i(TAG, "pubishAvatar --->" + sb.toString());
        return infoQuery(connection, sb.toString(), CommonMethods.myStandardAccount(AASManager.getInstence().getUserInfo().
                        getUserAccount()),
                to, IQ.Type.SET);
    }

}
