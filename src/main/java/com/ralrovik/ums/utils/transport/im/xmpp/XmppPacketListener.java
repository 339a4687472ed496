/*
 * Turns incoming Smack IQ, Message and Presence packets into the app's model objects by running
 * their XML through an XmlPull parser. One lazily created instance holds a single parser field.
 * Every parse method is synchronized on that instance and recreates the parser when the field is
 * null. It then feeds the packet's XML in, walks the event stream copying matching element text
 * and attributes into a fresh model object, and sets the field back to null in a finally block, so
 * each call starts from a new parser. Failures are printed and swallowed, and callers get whatever
 * was built before the error, or null.
 */
package com.ralrovik.ums.utils.transport.im.xmpp;

import android.util.Log;

import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.AddFriendResp;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.AvatarVersion;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Binding;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Connector;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.DelFriendResp;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.DelayMessage;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.DelayMessageExt;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.ErrorResponse;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.IconInfo;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.ImFriend;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.MultiEndNotify;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.Profile;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.RegisterError;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.RelationIQ;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.ThirdAddFriend;
import com.ralrovik.ums.utils.transport.im.xmpp.xml.UMSPresence;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Singleton; obtain it only through getInstance, since the constructor is private.
 */
public class XmppPacketListener {

    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static XmppPacketListener instance;
    /**
     * Shared by every parse method except parserStamp, which uses a local parser. Each method
     * nulls this field when done, so it is never reused between calls and is checked for null
     * before use.
     */
    private XmlPullParser parser;

    private XmppPacketListener() {
        try {
            // If the factory throws here, parser stays null and the first parse call creates it
            // instead.
            parser = XmlPullParserFactory.newInstance().newPullParser();
        } catch (XmlPullParserException xppe) {
            xppe.printStackTrace();
        }
    }
    /**
     * Synchronized so that two threads racing on the first call cannot create two instances. The
     * parse methods synchronize on the instance, because they share one parser field.
     */
    public static synchronized XmppPacketListener getInstance() {
        if (instance == null)
            instance = new XmppPacketListener();
        return instance;
    }


    /**
     * Reads a registration-style IQ. The packet's from and to go straight onto a new Binding, then
     * the text of the instructions, username and password elements fills it in. Returns null when
     * the packet has no child XML. On a parse error it returns the Binding with whatever fields
     * were set before the error.
     */
    public synchronized Binding parserBinding(org.jivesoftware.smack.packet.IQ packet) {
        int event = 0;
        Binding binding = null;
        try {
            if(parser == null){
                parser = XmlPullParserFactory.newInstance().newPullParser();
            }
            // getChildElementXML() holds only the IQ's child element, without the iq wrapper, so
            // the element names below are matched inside that child.
            if (packet.getChildElementXML() == null)
                return null;
            // The bytes come from the platform default charset and are read back as UTF-8; on
            // Android the default is UTF-8, so the two agree.
            parser.setInput(new ByteArrayInputStream(packet.getChildElementXML().getBytes()), "utf-8");
            // The parser starts on START_DOCUMENT; the next() at the bottom of the loop advances
            // it, so the first element is handled on the second pass.
            event = parser.getEventType();
            binding = new Binding();
            binding.setFrom(packet.getFrom());
            binding.setTo(packet.getTo());

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String str = parser.getName();
                        if ("instructions".equals(str)) {
                            // nextText() returns the element's text and leaves the parser on its
                            // END_TAG, so the next() at the bottom of the loop moves past that
                            // element.
                            binding.setInstructions(parser.nextText());
                        } else if (binding != null) {
                            if ("username".equals(str)) {
                                binding.setUsername(parser.nextText());
                            } else if ("password".equals(str)) {
                                binding.setPassword(parser.nextText());
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // Any exception, including malformed XML, is printed here, and the partly filled
            // Binding is still returned below.
            e.printStackTrace();
        }finally{
            // Dropping the parser forces the next call, of any parse method, to build a new one,
            // so no input state carries over between packets.
            parser = null;
        }
        return binding;
    }


    /**
     * Collects one Connector per item element found after a query element. Each Connector carries
     * the packet's from and to plus the item's jid, name and bind attributes. Returns null if the
     * child XML is null or contains no query element, and an empty list if query has no items.
     */
    public synchronized List<Connector> parserConnector(IQ packet) {

        int event = 0;
        Connector connector = null;
        List<Connector> connectors = null;
        try {
            if(parser == null){
                parser = XmlPullParserFactory.newInstance().newPullParser();
            }
            if (packet.getChildElementXML() == null)
                return null;
            parser.setInput(new ByteArrayInputStream(packet.getChildElementXML().getBytes()), "utf-8");
            event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String str = parser.getName();
                        // The list is created only on query, so item elements before it are
                        // skipped, and a second query element would start a new list and drop the
                        // earlier items.
                        if ("query".equals(str)) {
                            connectors = new ArrayList<Connector>();
                        } else if (connectors != null) {
                            if ("item".equals(str)) {
                                connector = new Connector();
                                connector.setFrom(packet.getFrom());
                                connector.setTo(packet.getTo());
                                // Attributes are read with a null namespace, which matches
                                // unprefixed attributes. getAttributeValue returns null when the
                                // attribute is absent, so Connector fields can be null.
                                connector.setJid(parser.getAttributeValue(null, "jid"));
                                LogUtil.i("parser   ", " connector   jid = " +  connector.getJid());
                                connector.setName(parser.getAttributeValue(null, "name"));
                                connector.setBind(parser.getAttributeValue(null, "bind"));
                                connectors.add(connector);
                            }
                        }
                    }
                    break;

                    default:
                        break;
                }
                event = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            parser = null;
        }
        return connectors;
    }

    /**
     * Reads a roster-style list. Each item element opens an ImFriend, its nested group and
     * subscription elements fill it, and the item's end tag appends it to the list. For
     * <query><item jid="a"><group id="1">G</group></item></query> the result is one ImFriend with
     * jid a, group id 1 and group G. Returns null when there is no query element.
     */
    public synchronized List<ImFriend> parserImFriend(IQ packet) {
        int event = 0;
        ImFriend imFriend = null;
        List<ImFriend> imFriends = null;
        try {
            if(parser == null){
                parser = XmlPullParserFactory.newInstance().newPullParser();
            }
            if (packet.getChildElementXML() == null)
                return null;
            parser.setInput(new ByteArrayInputStream(packet.getChildElementXML().getBytes()), "utf-8");
            event = parser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String str = parser.getName();
                        if ("query".equals(str)) {
                            imFriends = new ArrayList<ImFriend>();
                        } else if (imFriends != null) {
                            // The jid, name and ask attributes must be read on this START_TAG,
                            // before the parser moves into the item's children.
                            if ("item".equals(str)) {
                                imFriend = new ImFriend();
                                imFriend.setFrom(packet.getFrom());
                                imFriend.setTo(packet.getTo());
                                imFriend.setJid(parser.getAttributeValue(null, "jid"));
                                imFriend.setName(parser.getAttributeValue(null, "name"));
                                imFriend.setAsk(parser.getAttributeValue(null, "ask"));
                            } else if (imFriend != null) {
                                if ("group".equals(str)) {
                                    // The id attribute is read before nextText(), because
                                    // nextText() moves the parser to the END_TAG, where the start
                                    // tag's attributes are no longer available.
                                    imFriend.setGroupid(parser.getAttributeValue(null, "id"));
                                    imFriend.setGroup(parser.nextText());
                                } else if ("subscription".equals(str)) {
                                    imFriend.setSubscription(parser.nextText());
                                }

                            }
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG: {
                        String str = parser.getName();
                        if ("item".equals(str)) {
                            if (imFriends != null) {
                                // Adding on END_TAG rather than on START_TAG ensures the nested
                                // group and subscription values are already set on the object.
                                imFriends.add(imFriend);
                            }
                            // Reset so that group or subscription elements between items do not
                            // land on the previous friend.
                            imFriend = null;
                        }
                    }
                    break;
                    default:
                        break;
                }
                event = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            parser = null;
        }
        return imFriends;
    }


    /**
     * Appends the integer result attribute of every user element to the caller's list and returns
     * nothing. Unlike most methods here, it parses the whole packet from toXML(), iq wrapper
     * included. It stops at the iq end tag rather than at END_DOCUMENT.
     */
    public synchronized void parserUmsUser(IQ packet, List<Integer> userList) {

        boolean isUserEnd = false;

        try {
            if(parser == null){
                parser = XmlPullParserFactory.newInstance().newPullParser();
            }
            if (packet.toXML() == null)
                return;
            parser.setInput(new ByteArrayInputStream(packet.toXML().getBytes()), "utf-8");

            while (!isUserEnd) {

                // next() is called before the switch, so START_DOCUMENT is skipped and the first
                // event handled is the iq start tag.
                int eventType = parser.next();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        Log.i("UmsUserParser", "parseUmsUser" + name);
                        if (name != null && name.length() > 0) {
                            if (name.equals("user")) {
                                // A missing or non-numeric result makes Integer.parseInt throw
                                // NumberFormatException. The catch below then ends the parse, and
                                // values already added for earlier user elements stay in the list.
                                int result = Integer.parseInt(parser.getAttributeValue(null,"result"));
                                userList.add(Integer.valueOf(result));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // The loop ends only at the iq end tag, so it relies on the input being
                        // one complete iq element.
                        if (parser.getName().equals("iq")) {
                            isUserEnd = true;
                            Log.i("UmsUserParser", "parseUmsUser END_TAG " + parser.getName());
                        }
                        Log.i("UmsUserParser", "parseUmsUser END_TAG " + parser.getName());
                        break;
                }

            }

        } catch (Exception e) {
            // Exceptions are printed and not rethrown, so the caller cannot tell a partial list
            // from a complete one.
            e.printStackTrace();
        }finally{
            parser = null;
        }

    }

    /**
     * Fills a Profile from the packet's child XML, mapping the text of each known element name
     * onto a field. Names are matched case-sensitively, and several map onto the same field:
     * GENDER, SEX and gender all set GENDER; URL and website1 set URL; BIRTHDAY and birthDate set
     * BIRTHDAY; CITY and city, and COUNTRY and country, likewise. When more than one alias
     * appears, the one later in the document wins. Unknown elements are skipped.
     */
    public synchronized Profile parserPrefile(IQ packet) {
        int event = 0;
        Profile prefile = null;
        try {
            if(parser == null){
                parser = XmlPullParserFactory.newInstance().newPullParser();
            }
            if (packet.getChildElementXML() == null)
                return null;
            parser.setInput(new ByteArrayInputStream(packet.getChildElementXML().getBytes()), "utf-8");
            event = parser.getEventType();
            prefile = new Profile();
            prefile.setFrom(packet.getFrom());
            prefile.setTo(packet.getTo());

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String str = parser.getName();
                        if ("item".equals(str)) {
                            // Only the jid attribute is taken from item; the loop then continues
                            // into its children.
                            prefile.setJid(parser.getAttributeValue(null, "jid"));
                        } else if (prefile != null) {
                            if ("FN".equals(str)) {
                                prefile.setFN(parser.nextText());
                            } else if ("N".equals(str)) {
                                prefile.setN(parser.nextText());
                            } else if ("GENDER".equals(str)) {
                                prefile.setGENDER(parser.nextText());
                            } else if ("SEX".equals(str)) {
                                prefile.setGENDER(parser.nextText());
                            } else if ("BDAY".equals(str)) {
                                prefile.setBDAY(parser.nextText());
                            } else if ("JABBERID".equals(str)) {
                                prefile.setJABBERID(parser.nextText());
                            } else if ("URL".equals(str)) {
                                prefile.setURL(parser.nextText());
                            } else if ("ADR".equals(str)) {
                                prefile.setADR(parser.nextText());
                            } else if ("UID".equals(str)) {
                                prefile.setUID(parser.nextText());
                            } else if ("NICKNAME".equals(str)) {
                                prefile.setNICKNAME(parser.nextText());
                            } else if ("FIRSTNAME".equals(str)) {
                                prefile.setFIRSTNAME(parser.nextText());
                            } else if ("LASTNAME".equals(str)) {
                                prefile.setLASTNAME(parser.nextText());
                            } else if ("BIRTHDAY".equals(str)) {
                                prefile.setBIRTHDAY(parser.nextText());
                            } else if ("MIDDLENAME".equals(str)) {
                                prefile.setMIDDLENAME(parser.nextText());
                            } else if ("COUNTRY".equals(str)) {
                                prefile.setCOUNTRY(parser.nextText());
                            } else if ("CITY".equals(str)) {
                                prefile.setCITY(parser.nextText());
                            } else if ("EMAIL".equals(str)) {
                                prefile.setEMAIL(parser.nextText());
                            } else if ("BIRTHDATE".equals(str)) {
                                prefile.setBIRTHDATE(parser.nextText());
                            } else if ("aimId".equals(str)) {
                                prefile.setAimId(parser.nextText());
                            } else if ("firstName".equals(str)) {
                                prefile.setFirstName(parser.nextText());
                            } else if ("lastName".equals(str)) {
                                prefile.setLastName(parser.nextText());
                            } else if ("gender".equals(str)) {
                                prefile.setGENDER(parser.nextText());
                            } else if ("friendlyName".equals(str)) {
                                prefile.setFriendlyName(parser.nextText());
                            } else if ("website1".equals(str)) {
                                prefile.setURL(parser.nextText());
                            } else if ("aboutMe".equals(str)) {
                                // aboutMe is the only value passed through
                                // XmppManager.convert2XMLString before it is stored.
                                String aboutme = parser.nextText();
                                if(aboutme!=null){
                                    prefile.setAbout(XmppManager.getInstance().convert2XMLString(aboutme));
                                }
                            } else if ("birthDate".equals(str)) {
                                prefile.setBIRTHDAY(parser.nextText());
                            } else if ("city".equals(str)) {
                                prefile.setCITY(parser.nextText());
                            } else if ("state".equals(str)) {
                                prefile.setState(parser.nextText());
                            } else if ("country".equals(str)) {
                                prefile.setCOUNTRY(parser.nextText());
                            } else if ("children".equals(str)) {
                                prefile.setChildren(parser.nextText());
                            } else if ("religion".equals(str)) {
                                prefile.setReligion(parser.nextText());
                            } else if ("sexualOrientation".equals(str)) {
                                prefile.setSexualOrientation(parser.nextText());
                            } else if ("smoking".equals(str)) {
                                prefile.setSmoking(parser.nextText());
                            } else if ("hairColor".equals(str)) {
                                prefile.setHairColor(parser.nextText());
                            } else if ("tz".equals(str)) {
                                prefile.setTz(parser.nextText());
                            } else if ("online".equals(str)) {
                                prefile.setOnline(parser.nextText());
                            } else if ("photo".equals(str)) {
                                prefile.setPhoto(parser.nextText());
                            } else if ("userType".equals(str)) {
                                prefile.setUserType(parser.nextText());
                            } else if ("webAware".equals(str)) {
                                prefile.setWebAware(parser.nextText());
                            } else if ("authRequired".equals(str)) {
                                prefile.setAuthRequired(parser.nextText());
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
                event = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            parser = null;
        }
        return prefile;
    }

    /**
     * Builds a MultiEndNotify from a notification IQ. From, to and the packet id come from the
     * packet, and the text of the noti-kind, oper-object, group, text, show, status and freetext
     * elements fills the rest. Each element name sets one field, so a repeated element keeps only
     * its last value.
     */
    public synchronized MultiEndNotify parserMultiEndNotify(IQ packet) {
        int event = 0;
        MultiEndNotify group = null;
        try {
            if(parser == null){
                parser = XmlPullParserFactory.newInstance().newPullParser();
            }
            if (packet.getChildElementXML() == null)
                return null;
            parser.setInput(new ByteArrayInputStream(packet.getChildElementXML().getBytes()), "utf-8");
            event = parser.getEventType();
            group = new MultiEndNotify();
            group.setFrom(packet.getFrom());
            group.setTo(packet.getTo());
            group.setId(packet.getPacketID());

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String str = parser.getName();
                        if ("noti-kind".equals(str)) {
                            group.setNotiKind(parser.nextText());
                        } else if ("oper-object".equals(str)) {
                            group.setOperObject(parser.nextText());
                        } else if ("group".equals(str)) {
                            // The group id comes from the attribute and must be read before
                            // nextText() leaves the start tag; the element's text becomes the
                            // group relation.
                            group.setGroupId(parser.getAttributeValue(null, "id"));
                            group.setGrouprelation(parser.nextText());
                        } else if ("text".equals(str)) {
                            group.setText(parser.nextText());
                        } else if ("show".equals(str)) {
                            group.setShow(parser.nextText());
                        } else if ("status".equals(str)) {
                            group.setStatus(parser.nextText());
                        } else if ("freetext".equals(str)) {
                            group.setFreeText(parser.nextText());
                        }
                    }
                    break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            parser = null;
        }
        return group;
    }

    /***
     * 解析message扩展
     */
    public synchronized DelayMessageExt parserMessageExt(Message message) {

        // Reads only the urn:xmpp:delay extension, not the message body, and returns null when the
        // message has none.
        int event = 0;
        DelayMessageExt delayExt = null;
        try {
            if(parser == null){
                parser = XmlPullParserFactory.newInstance().newPullParser();
            }
            if (message.getExtension("urn:xmpp:delay") == null)
                return null;
            // The extension is serialized with toXML() and parsed on its own, so the delay element
            // is the root here.
            parser.setInput(new ByteArrayInputStream(message.getExtension("urn:xmpp:delay").toXML().getBytes()), "utf-8");
            event = parser.getEventType();
            delayExt = new DelayMessageExt();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        if ("delay".equals(name)) {
                            String tmptime = parser.getAttributeValue(null, "stamp");
                            // Converts a stamp of the form yyyy-MM-ddTHH:mm:ssZ into yyyy-MM-dd
                            // HH:mm:ss by cutting at the first T and the first Z. With fractional
                            // seconds, as in HH:mm:ss.SSSZ, the fraction is kept. A stamp lacking
                            // T or Z makes indexOf return -1 and substring throw, and a missing
                            // stamp attribute gives null. In both cases the catch returns the
                            // DelayMessageExt with no time set.
                            tmptime = tmptime.substring(0,tmptime.indexOf('T')) + " " + tmptime.substring(tmptime.indexOf('T')+1,tmptime.indexOf('Z'));
                            delayExt.setTime(tmptime);
                        }
                    }
                    break;
                    default:
                        break;
                }
                event = parser.next();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            parser = null;
        }
        return delayExt;
    }
    /**
     * Reads one avatar reply into an IconInfo. The item element gives the jid and avatar_version,
     * and the data element gives the image type attribute and its text content. If several item or
     * data elements appear, the last of each is kept.
     */
    public synchronized IconInfo parserIconInfo(IQ packet) {

        int event = 0;
        IconInfo iconInfo = null;
        try {
            if(parser == null){
                parser = XmlPullParserFactory.newInstance().newPullParser();
            }
            if (packet.getChildElementXML() == null)
                return null;
            parser.setInput(new ByteArrayInputStream(packet.getChildElementXML().getBytes()), "utf-8");
            event = parser.getEventType();
            iconInfo = new IconInfo();
            iconInfo.setFrom(packet.getFrom());
            iconInfo.setTo(packet.getTo());

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String str = parser.getName();
                        if ("item".equals(str)) {
                            String jid = parser.getAttributeValue(null, "jid");
                            iconInfo.setJid(jid);
                            String version = parser.getAttributeValue(null, "avatar_version");
                            iconInfo.setVersion(version);
                        }
                        if ("data".equals(str)) {
                            // The type attribute is read before nextText() moves past the start
                            // tag. The icon data is stored as the element's raw text, with no
                            // decoding here.
                            String icontype = parser.getAttributeValue(null, "type");
                            iconInfo.setIcontype(icontype);
                            String icondata = parser.nextText();
                            iconInfo.setIcondata(icondata);
                        }
                    }
                    break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            parser = null;
        }
        return iconInfo;
    }

    /**
     * Builds an AddFriendResp from the packet's from, to and IQ type, and sets its operation kind
     * from the text of the noti-kind element.
     */
    public synchronized AddFriendResp parserAddFriendResp(IQ packet) {
        int event = 0;
        AddFriendResp group = null;
        try {

            if(parser == null){
                parser = XmlPullParserFactory.newInstance().newPullParser();
            }
            if (packet.getChildElementXML() == null)
                return null;
            parser.setInput(new ByteArrayInputStream(packet.getChildElementXML().getBytes()), "utf-8");
            event = parser.getEventType();
            group = new AddFriendResp();
            group.setFrom(packet.getFrom());
            group.setTo(packet.getTo());
            // The Smack IQ.Type is stored in its string form rather than as the enum-like object.
            group.setType(packet.getType().toString());

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String str = parser.getName();
                        if ("noti-kind".equals(str)) {
                            group.setOperationKind(parser.nextText());
                        }
                    }
                    break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            parser = null;
        }
        return group;
    }


    /**
     * Same shape as parserAddFriendResp, but the operation kind is read from an operation_kind
     * element, so a noti-kind element is ignored here.
     */
    public synchronized DelFriendResp parserDelFriendResp(IQ packet) {
        int event = 0;
        DelFriendResp group = null;
        try {
            if(parser == null){
                parser = XmlPullParserFactory.newInstance().newPullParser();
            }
            if (packet.getChildElementXML() == null)
                return null;
            parser.setInput(new ByteArrayInputStream(packet.getChildElementXML().getBytes()), "utf-8");
            event = parser.getEventType();
            group = new DelFriendResp();
            group.setFrom(packet.getFrom());
            group.setTo(packet.getTo());
            group.setType(packet.getType().toString());
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String str = parser.getName();
                        if ("operation_kind".equals(str)) {
                            group.setOperationKind(parser.nextText());
                        }
                    }
                    break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            parser = null;
        }
        return group;
    }

    /**
     * 解析离线消息message
     */
    public synchronized DelayMessage parserDelayMessage(Message msg) {
        // Parses the whole message from toXML() and stops at the message end tag. The body text
        // and the delay element's stamp attribute are copied as given, without the reformatting
        // done in parserMessageExt and parserStamp. Returns null if toXML() is null.
        boolean isMsgEnd = false;
        DelayMessage delayMessage = null;
        try {
            if(parser == null){
                parser = XmlPullParserFactory.newInstance().newPullParser();
            }
            if (msg.toXML() == null){
                LogUtil.i("MessageReceiver!!! ","  Message delay XML is null !!");
                return null;
            }
            parser.setInput(new ByteArrayInputStream(msg.toXML().getBytes()), "utf-8");
            delayMessage = new DelayMessage();
            delayMessage.setFrom(msg.getFrom());
            delayMessage.setTo(msg.getTo());

            while (!isMsgEnd) {

                // next() comes first, so START_DOCUMENT is skipped and the message start tag is
                // the first event handled.
                int eventType = parser.next();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String name = parser.getName();
                        if ("body".equals(name)) {
                            // A body element matches wherever it is nested in the message, and
                            // each match overwrites the previous one, so the last body in document
                            // order is kept.
                            delayMessage.setBody(parser.nextText());
                        } else if ("delay".equals(name)) {
                            delayMessage.setStamptime(parser.getAttributeValue(null, "stamp"));
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("message".equals(parser.getName())) {
                            isMsgEnd = true;
                        }
                        break;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            parser = null;
        }
        return delayMessage;
    }

    /**
     * Builds a ThirdAddFriend from the packet's from, to, id and type. The noti-kind text becomes
     * the operation kind and the auth_info text becomes the auth info.
     */
    public synchronized ThirdAddFriend parserThirdAddFriend(IQ packet) {
        int event = 0;
        ThirdAddFriend group = null;
        try {
            if(parser == null){
                parser = XmlPullParserFactory.newInstance().newPullParser();
            }
            if (packet.getChildElementXML() == null)
                return null;
            parser.setInput(new ByteArrayInputStream(packet.getChildElementXML().getBytes()), "utf-8");
            event = parser.getEventType();
            group = new ThirdAddFriend();
            group.setFrom(packet.getFrom());
            group.setTo(packet.getTo());
            group.setId(packet.getPacketID());
            group.setType(packet.getType().toString());
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String str = parser.getName();
                        if ("noti-kind".equals(str)) {
                            group.setOperation_kind(parser.nextText());
                        } else if ("auth_info".equals(str)) {
                            group.setAuth_info(parser.nextText());
                        }
                    }
                    break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            parser = null;
        }
        return group;
    }

    /**
     * Returns one AvatarVersion per item inside a query element, each with the packet's from and
     * to plus the item's jid and avatar_version. A noti-kind or text element fills the object that
     * is waiting for the next item. The end tag of text also adds that object, so a notification
     * can add an entry carrying those fields but no jid. Returns null when there is no query
     * element.
     */
    public synchronized List<AvatarVersion> parserAvatarVersion(IQ packet) {

        int event = 0;
        AvatarVersion group = null;
        List<AvatarVersion> avatarversions = null;
        try {
            if(parser == null){
                parser = XmlPullParserFactory.newInstance().newPullParser();
            }
            if (packet.getChildElementXML() == null)
                return null;
            parser.setInput(new ByteArrayInputStream(packet.getChildElementXML().getBytes()), "utf-8");
            event = parser.getEventType();
            // One object is always ready to be filled; it is replaced after each item is handled.
            group = new AvatarVersion();

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String str = parser.getName();
                        if ("query".equals(str)) {
                            avatarversions = new ArrayList<AvatarVersion>();
                        } else if ("item".equals(str)) {
                            group.setFrom(packet.getFrom());
                            group.setTo(packet.getTo());
                            group.setJid(parser.getAttributeValue(null, "jid"));
                            group.setVersion(parser.getAttributeValue(null, "avatar_version"));
                            // group is never null at this point, so the check only skips items
                            // that appear before query.
                            if (avatarversions != null && group != null) {
                                avatarversions.add(group);
                            }
                            // The fresh object receives any following noti-kind or text values.
                            group = new AvatarVersion();
                        } else if ("noti-kind".equals(str)) {
                            group.setNoti_kind(parser.nextText());
                        } else if ("text".equals(str)) {
                            group.setText(parser.nextText());
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG: {
                        String str = parser.getName();
                        if ("text".equals(str)) {
                            if (avatarversions != null && group != null) {
                                avatarversions.add(group);
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            parser = null;
        }
        return avatarversions;
    }


    /**
     * Builds a RegisterError from the packet's from and IQ type plus the text of the remove and
     * reason elements. Unlike the other IQ parsers here, it does not copy the packet's to address.
     */
    public synchronized RegisterError parserRegisterError(IQ packet) {
        int event = 0;
        RegisterError group = null;
        try {
            if(parser == null){
                parser = XmlPullParserFactory.newInstance().newPullParser();
            }
            if (packet.getChildElementXML() == null){
                return null;
            }
            parser.setInput(new ByteArrayInputStream(packet.getChildElementXML().getBytes()), "utf-8");
            event = parser.getEventType();
            group = new RegisterError();
            group.setFrom(packet.getFrom());
            group.setType(packet.getType().toString());
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String str = parser.getName();
                        if ("remove".equals(str)) {
                            group.setRemove(parser.nextText());
                        } else if ("reason".equals(str)) {
                            group.setReason(parser.nextText());
                        }
                    }
                    break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            parser = null;
        }
        return group;
    }


    /**
     * Builds a RelationIQ from the packet's from and to and the text of any subscription element;
     * when there are several, the last wins.
     */
    public synchronized RelationIQ parserRelationIQ(IQ packet) {
        int event = 0;
        RelationIQ group = null;
        try {
            if(parser == null){
                parser = XmlPullParserFactory.newInstance().newPullParser();
            }
            if (packet.getChildElementXML() == null)
                return null;
            parser.setInput(new ByteArrayInputStream(packet.getChildElementXML().getBytes()), "utf-8");
            event = parser.getEventType();
            group = new RelationIQ();
            group.setFrom(packet.getFrom());
            group.setTo(packet.getTo());
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String str = parser.getName();
                        if ("subscription".equals(str)) {
                            group.setSubscription(parser.nextText());
                        }
                    }
                    break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            parser = null;
        }
        return group;
    }

    /**
     * Parses the full presence stanza from toXML(), so the presence element itself is visited and
     * its type and ack attributes are read there. A person element supplies the nick, logo and
     * sign attributes, and show and status elements supply text.
     */
    public synchronized UMSPresence parserUMSPresence(Presence packet) {
        int event = 0;
        UMSPresence group = null;

        try {
            if(parser == null){
                parser = XmlPullParserFactory.newInstance().newPullParser();
            }
            if (packet.toXML() == null)
                return null;
            parser.setInput(new ByteArrayInputStream(packet.toXML().getBytes()), "utf-8");
            event = parser.getEventType();
            group = new UMSPresence();
            group.setFrom(packet.getFrom());

            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_TAG: {
                        String str = parser.getName();
                        if ("presence".equals(str)) {
                            group.setType(parser.getAttributeValue(null, "type"));
                            // The value is read from the attribute named ack and stored with
                            // setAsk.
                            group.setAsk(parser.getAttributeValue(null, "ack"));
                        } else if ("person".equals(str)) {
                            group.setNick(parser.getAttributeValue(null, "nick"));
                            group.setLogo(parser.getAttributeValue(null, "logo"));
                            group.setSign(parser.getAttributeValue(null, "sign"));
                        } else if ("show".equals(str)) {
                            group.setShow(parser.nextText());
                        } else if ("status".equals(str)) {
                            group.setStatus(parser.nextText());
                        }
                    }
                    break;
                    default:
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            parser = null;
        }
        return group;
    }

    /**
     * Takes a standalone delay element as a string and returns its stamp as fourteen digits in
     * yyyyMMddHHmmss form. Only the first event after START_DOCUMENT is examined; if it is not a
     * delay start tag, the empty string is returned.
     */
    public synchronized String parserStamp(String xml) {
        String stamp = "";
        try {
            // A local parser is used, so the shared field is not read here, although the finally
            // block still clears it.
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parserTool = factory.newPullParser();
            parserTool.setInput(new ByteArrayInputStream(xml.getBytes()), "utf-8");
            parserTool.next();
            String str = parserTool.getName();
            if ("delay".equals(str)) {
                stamp = parserTool.getAttributeValue(null, "stamp");
                // Every T and Z is removed, so yyyy-MM-ddTHH:mm:ssZ becomes yyyy-MM-ddHH:mm:ss,
                // which matches format1 below.
                stamp = stamp.replace("T", "").replace("Z", "");
                DateFormat format1 = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
                try {
                    // DateFormat.parse reads from the start and ignores trailing text, so
                    // fractional seconds after ss are dropped. If parsing fails, the stripped
                    // string is returned unchanged.
                    Date date = format1.parse(stamp);
                    DateFormat format2 = new SimpleDateFormat("yyyyMMddHHmmss");
                    // Reformatting drops the separators, turning yyyy-MM-ddHH:mm:ss into
                    // yyyyMMddHHmmss. Both formats use the default time zone, so no offset is
                    // applied between them.
                    stamp = format2.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            parser = null;
        }
        return stamp;
    }

    /**
     * Copies the error type name, message and numeric code of the IQ's error into an
     * ErrorResponse, which is returned even when reading fails.
     */
    public synchronized ErrorResponse parserErrorType(IQ msg){
        ErrorResponse errorType = new ErrorResponse();
        try {
            if(parser == null){
                parser = XmlPullParserFactory.newInstance().newPullParser();
            }
            // If getError() returns null, the NullPointerException is caught and an ErrorResponse
            // with no fields set is returned.
            errorType.setType(msg.getError().getType().name());
            errorType.setText(msg.getError().getMessage());
            // The numeric code is stored as its decimal string.
            errorType.setCode(String.valueOf(msg.getError().getCode()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally{
            parser=null;
        }
        return errorType;
    }




}
