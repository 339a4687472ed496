/*
 * Turns ContactBean objects into vCard 2.1 text, and can also parse one vCard string into a
 * ContactBean through PIMItem. There are three builders. getContent reads the bean's flat per-type
 * fields and applies fixed length limits. getContentWithLinkInfo does the same but adds typed
 * addresses and linked social accounts taken from a map. getContentForSendVcard reads the typed
 * phone, email and web lists without truncation and writes raw UTF-8 instead of quoted-printable.
 * The makeBuffer methods filter beans through checkName and then call a builder, and every line
 * passes through appendField, which drops empty values. The only instance state is ci, which is
 * set only by the String constructor.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.db;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.utils.Utf8;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.transport.syncml.pim.StringUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.AccountBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.utils.QuotedPrintable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Except for the parsed bean in ci, instances hold no state, so one instance can build any number
 * of vCards in turn.
 */
public class ContactInfoAssist {

    /**
     * Every emitted line, including BEGIN:VCARD and END:VCARD, ends with this CRLF terminator.
     */
    private final static String NL = "\r\n";
    private final static String VCARD_BEGIN = "BEGIN:VCARD";

    // VCard address type
    private static final String ADDR_TYPE_HOME = "1";
    /**
     * Address types are compared as strings against AddressData.type. In getContentWithLinkInfo
     * only "1" and "2" get their own parameter, and any other value, including "3", gives a plain
     * ADR; getContentForSendVcard treats "3" apart from unknown types.
     */
    private static final String ADDR_TYPE_WORK = "2";
    private static final String ADDR_TYPE_OTHER = "3";
    // VCard email type
    private static final String EMAIL_TYPE_HOME = "1";
    /**
     * These are checked only in getContentForSendVcard, where "4" becomes EMAIL;CELL and any
     * unmatched type becomes EMAIL;X-ALT.
     */
    private static final String EMAIL_TYPE_WORK = "2";
    private static final String EMAIL_TYPE_OTHER = "3";
    private static final String EMAIL_TYPE_MOBILE = "4";
    // VCard url type
    private static final String WEB_TYPE_HOMEPAGE = "1";
    /**
     * Only "1", "4" and "5" map to URL, URL;HOME and URL;WORK; every other web type, known or not,
     * is written as URL;X-.
     */
    private static final String WEB_TYPE_BLOG = "2";
    private static final String WEB_TYPE_PROFILE = "3";
    private static final String WEB_TYPE_HOME = "4";
    private static final String WEB_TYPE_WORK = "5";
    private static final String WEB_TYPE_FTP = "6";
    private static final String WEB_TYPE_OTHER = "7";
    /**
     * Holds the result of parsing the constructor's vCard string; it stays null after the
     * no-argument constructor and is exposed by getContactInfo.
     */
    private ContactBean ci;

    public ContactInfoAssist() {
    }

    /**
     * Parses the string at construction time, so getContactInfo returns the parsed bean right
     * away.
     */
    public ContactInfoAssist(String vCard) {
        this.setVCard(vCard);
    }

    /**
     * Produces one vCard per bean that passes checkName, in input order. Rejected beans leave no
     * gap, so a result index need not match the input index.
     */
    public List<String> makeBuffer(List<ContactBean> cis) {
        List<String> listVecard = new ArrayList<String>();

        for (ContactBean info : cis) {
            if (this.checkName(info)) {
                listVecard.add(getContent(info));
            }
        }

        return listVecard;
    }

    /**
     * The link map is queried once for the given id, and that same map is applied to every bean in
     * the list. Only the embedded people id in each account value differs from bean to bean.
     */
    public List<String> makeBufferWithLink(List<ContactBean> cis, long id) {
        List<String> listVecard = new ArrayList<String>();
        // get link info
        Map<String, String> accountList = ThirdFriendLinkDbHelper
                .getInstance(RalroVikDroid.getContext()).queryLinkInfoByContactId(
                        String.valueOf(id));

        for (ContactBean info : cis) {
            if (this.checkName(info)) {
                listVecard.add(getContentWithLinkInfo(info, accountList));
            }
        }

        return listVecard;
    }

    /**
     * Unlike the list overload, this looks up links by the bean's own people id. It returns null
     * when checkName rejects the bean.
     */
    public String makeBufferWithLink(ContactBean contact) {
        String vCard = null;
        // get link info
        Map<String, String> accountList = ThirdFriendLinkDbHelper.getInstance(
                RalroVikDroid.getContext()).queryLinkInfoByContactId(
                        String.valueOf(contact.getPeopleId()));

        if (this.checkName(contact)) {
            vCard = getContentWithLinkInfo(contact, accountList);
        }

        return vCard;
    }

    /**
     * Returns null rather than an empty vCard when checkName rejects the bean.
     */
    public String makeBufferByContact(ContactBean info) {
        String vCard = null;

        if (this.checkName(info)) {
            vCard = getContent(info);
        }

        return vCard;
    }

    /**
     * This variant writes no FN line, writes one ADR line per entry in the address list, writes
     * ORG only when the company or department is set, uses larger limits than getContent, writes
     * only the first web entry, and adds accounts from linkAccounts. It can also change info
     * through selectNumberMain.
     */
    public String getContentWithLinkInfo(ContactBean info,
            Map<String, String> linkAccounts) {
        StringBuffer vCardBuff = new StringBuffer();

        vCardBuff.append(VCARD_BEGIN).append(NL);
        vCardBuff.append("VERSION:2.1" + NL);

        // The name always has five semicolon-separated parts, so a bean with no name parts still
        // gives "N:;;;;".
        String n = getName(info);
        if (n == null)
            n = "";

        // If either check says encoding is needed, the UTF-8 form is quoted-printable encoded and
        // the header announces both; otherwise the name is written as is.
        if (Utf8.isRequireEncode(n)
                || QuotedPrintable.isRequireEncode(n)) {
            n = QuotedPrintable.encode(Utf8.encode(n));
            vCardBuff.append("N;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:");
        } else {
            vCardBuff.append("N:");
        }
        vCardBuff.append(n).append(NL);

        // pick a main number if none is set
        if (StringUtil.isNullOrEmpty(info.getNumberMain())) {
            // This writes into the caller's bean, so the chosen number stays set after the call.
            // It is then also emitted from its source list, for example both as TEL;CELL and as
            // TEL;PREF when it came from the other numbers.
            selectNumberMain(info);
        }
        // add addr
        ArrayList<ContactBean.AddressData> addresses = info.getmAddrList();
        // A null entry or a null or unknown type gives a plain ADR property. getAddressData always
        // returns at least six semicolons, so each non-null entry produces a line.
        if (addresses != null && addresses.size() > 0) {
            for (ContactBean.AddressData addr : addresses) {
                if (addr != null) {
                    if (addr.type != null) {
                        if (addr.type.equals(ADDR_TYPE_HOME)) {
                            appendUtf8Field(vCardBuff, "ADR;HOME",
                                    getAddressData(addr));
                        } else if (addr.type.equals(ADDR_TYPE_WORK)) {
                            appendUtf8Field(vCardBuff, "ADR;WORK",
                                    getAddressData(addr));
                        } else {
                            appendUtf8Field(vCardBuff, "ADR",
                                    getAddressData(addr));
                        }
                    } else {
                        appendUtf8Field(vCardBuff, "ADR",
                                getAddressData(addr));
                    }
                } else {
                    // A null value makes appendUtf8Field write nothing, so a null list entry adds
                    // no line.
                    appendUtf8Field(vCardBuff, "ADR",
                            null);
                }
            }
        }

        // add phone
        appendField(vCardBuff, "TEL;CELL:",
                check(info.getNumberMain(), 32));
        // All phone values here pass through check at 32, which measures encoded length when
        // encoding is needed. List helpers write entries from last to first.
        appendMobileList(vCardBuff, "TEL;CELL;X-ALT:", info.getNumberMobile());
        appendList(vCardBuff, "TEL;HOME:",
                info.getNumberHome(), 32);
        appendList(vCardBuff, "TEL;PREF:",
                info.getNumberOther(), 32);
        appendList(vCardBuff, "TEL;WORK:",
                info.getNumberWork(), 32);
        // Other-fax numbers have no TEL property of their own here; one appears only if
        // selectNumberMain chose it as TEL;CELL.
        appendList(vCardBuff, "TEL;FAX;WORK:", info.getNumberFaxWork(), 32);
        appendList(vCardBuff, "TEL;CELL;WORK:", info.getNumberWorkMobile(), 32);
        appendList(vCardBuff, "TEL;FAX:",
                info.getNumberFaxHome(), 32);

        // add email
        if (!StringUtil.isNullOrEmpty(info.getEmailMain())) {
            appendUtf8FieldLimit(vCardBuff, "EMAIL",
                    info.getEmailMain(), 64);
        }
        if (!StringUtil.isNullOrEmpty(info.getEmailHome())) {
            appendUtf8FieldLimit(vCardBuff, "EMAIL;HOME", info.getEmailHome(), 64);
        }
        if (!StringUtil.isNullOrEmpty(info.getEmailWork())) {
            appendUtf8FieldLimit(vCardBuff, "EMAIL;WORK", info.getEmailWork(), 64);
        }
        appendUtf8List(vCardBuff, "EMAIL;X-ALT",
                info.getEmailOther(), 64);

        // Company and department are each escaped and cut to 128, then joined with a raw
        // semicolon, so the separator itself is not escaped.
        if (!StringUtil.isNullOrEmpty(info.getOrgCompany())
                || !StringUtil.isNullOrEmpty(info.getOrgDepartment())) {
            appendUtf8Field(
                    vCardBuff,
                    "ORG",
                    appendBacklash(parseNull(info.getOrgCompany()), 128)
                            + ";"
                            + appendBacklash(parseNull(info.getOrgDepartment()),
                                    128));
        }
        appendUtf8FieldLimit(vCardBuff, "TITLE", info.getOrgTitle(),
                128);
        appendUtf8FieldLimit(vCardBuff, "ROLE",
                info.getOrgDescription(), 128);
        appendUtf8FieldLimit(vCardBuff, "X-SCHOOL-NAME",
                info.getSchool(), 128);
        appendUtf8FieldLimit(vCardBuff, "X-SCHOOL-COURSE",
                info.getCourse(), 128);
        appendUtf8FieldLimit(vCardBuff, "X-SCHOOL-BATCH",
                info.getBatch(), 32);
        // The birthday is cut to at most 10 characters.
        appendUtf8FieldLimit(vCardBuff, "BDAY", info.getBirthday(), 10);
        // The gender match ignores case and maps Male to "2" and Female to "1"; any other value
        // writes no X-GENDER.
        if ("Male".equalsIgnoreCase(info.getGender())) {
            appendUtf8Field(vCardBuff, "X-GENDER", "2");
        } else if ("Female".equalsIgnoreCase(info.getGender())) {
            appendUtf8Field(vCardBuff, "X-GENDER", "1");
        }
        // A marriage value of "0" is skipped. A null value passes this test but is then dropped by
        // appendUtf8Field.
        if (!"0".equals(info.getMarriage())) {
            appendUtf8Field(vCardBuff, "X-MARRIAGE",
                    info.getMarriage());
        }
        // append state value
        appendUtf8Field(vCardBuff, "X-STATE", info.getState());
        // The request id is cut to at most 8 characters.
        appendUtf8FieldLimit(vCardBuff, "X-REQUESTID",
                info.getRequestId(), 8);
        // Each extra account becomes a property named "X-" plus the account's name, with its value
        // possibly quoted-printable encoded.
        appendAccount(vCardBuff, "X-", info.getExtObj());
        // add web url
        List<ContactBean.ContactMethod> urlss = info.getmWebList();
        // Only the data of the first web entry is written, cut to 64; the rest of the list is
        // ignored.
        if (urlss != null && urlss.size() > 0) {
            appendUtf8FieldLimit(vCardBuff, "URL", urlss.get(0).data,
                    64);
        }

        // add social network account
        appendAccountList(vCardBuff, info, linkAccounts);

        // The note is limited to 512. The photo is appended unchanged, with no length limit and no
        // encoding step of its own.
        appendUtf8FieldLimit(vCardBuff, "NOTE", info.getNote(),
                512);
        appendField(vCardBuff, "PHOTO;TYPE=image/x-unknown;ENCODING=BASE64:",
                info.getPhoto());

        vCardBuff.append("END:VCARD").append(NL);
        String vCard = new String(vCardBuff);

        return vCard;
    }

    /**
     * This builder applies no length limits, because it passes -1 or calls the ForVcard helpers,
     * and it never uses quoted-printable. Non-ASCII values are written raw and marked
     * CHARSET=UTF-8. It reads the typed lists instead of the flat number and email fields, and it
     * never calls selectNumberMain, so info is not changed.
     */
    public String getContentForSendVcard(ContactBean info) {
        StringBuffer vCardBuff = new StringBuffer();

        vCardBuff.append(VCARD_BEGIN).append(NL);
        vCardBuff.append("VERSION:2.1" + NL);

        // With -1 limits, the name parts have only their semicolons escaped, and prefix and suffix
        // are returned unchanged by appendBacklash.
        String n = getNameForVcard(info);
        if (n == null)
            n = "";
        // Only the UTF-8 check decides the charset marker here; a name that would need only
        // quoted-printable is written plain.
        if (Utf8.isRequireEncode(n)) {
            vCardBuff.append("N;CHARSET=UTF-8:");
        } else {
            vCardBuff.append("N:");
        }
        vCardBuff.append(n).append(NL);
        // The display name is written in full, unlike getContent, which cuts it to 32.
        if (!StringUtil.isNullOrEmpty(info.getDisplayName())) {
            appendUtf8FieldForVcard(vCardBuff, "FN",
                    parseNull(info.getDisplayName()));
        }
        if (!StringUtil.isNullOrEmpty(info.getOrgCompany())
                || !StringUtil.isNullOrEmpty(info.getOrgDepartment())) {
            // With -1, appendBacklash neither escapes nor cuts, so company and department are
            // joined unescaped around the semicolon.
            appendUtf8FieldForVcard(
                    vCardBuff,
                    "ORG",
                    appendBacklash(parseNull(info.getOrgCompany()), -1)
                            + ";"
                            + appendBacklash(
                                    parseNull(info.getOrgDepartment()), -1));
        }
        appendUtf8FieldLimitForVcard(vCardBuff, "TITLE",
                info.getOrgTitle());
        appendUtf8FieldLimitForVcard(vCardBuff, "ROLE",
                info.getOrgDescription());
        appendUtf8FieldLimitForVcard(vCardBuff, "NOTE", info.getNote());

        // phone
        List<ContactBean.ContactMethod> phones = info.getmPhoneList();
        if (phones != null && phones.size() > 0) {
            // This counts mobile entries so that the first becomes TEL;CELL and later ones
            // TEL;CELL;X-ALT. For example, three mobiles give CELL, X-ALT, X-ALT.
            int mobileNums = 0;
            for (ContactBean.ContactMethod conMethod : phones) {
                // A null type also ends in the catch, because Integer.parseInt throws
                // NumberFormatException for null.
                int phone_type = 7;
                try {
                    phone_type = Integer.parseInt(conMethod.type);
                } catch (Exception e) {
                    // unparsable type is written as "other"
                }
                // A null number becomes "" through parseNull and is then dropped by appendField,
                // so it writes no line.
                String number = conMethod.data;
                switch (phone_type) {
                case 1:
                    appendField(vCardBuff, "TEL;HOME:", parseNull(number));
                    break;
                case 2:
                    mobileNums++;
                    if (mobileNums > 1) {
                        appendField(vCardBuff, "TEL;CELL;X-ALT:", parseNull(number));
                    } else {
                        appendField(vCardBuff, "TEL;CELL:", parseNull(number));

                    }
                    break;
                case 3:
                    appendField(vCardBuff, "TEL;WORK:", parseNull(number));
                    break;
                case 4:
                    appendField(vCardBuff, "TEL;FAX;WORK:",
                            parseNull(number));
                    break;
                case 5:
                    appendField(vCardBuff, "TEL;FAX;HOME:",
                            parseNull(number));
                    break;
                case 6:
                    appendField(vCardBuff, "TEL;PAGER:", parseNull(number));
                    break;
                case 7:
                    appendField(vCardBuff, "TEL;OTHER:", parseNull(number));
                    break;
                case 8:
                    appendField(vCardBuff, "TEL;CALLBACK:", parseNull(number));
                    break;
                case 9:
                    appendField(vCardBuff, "TEL;CAR:", parseNull(number));
                    break;
                case 10:
                    appendField(vCardBuff, "TEL;WORK;PREF:",
                            parseNull(number));
                    break;
                case 11:
                    appendField(vCardBuff, "TEL;ISDN:", parseNull(number));
                    break;
                case 12:
                    appendField(vCardBuff, "TEL;MAIN:", parseNull(number));
                    break;
                case 13:
                    appendField(vCardBuff, "TEL;FAX:", parseNull(number));
                    break;
                case 14:
                    appendField(vCardBuff, "TEL;RADIO:", parseNull(number));
                    break;
                case 15:
                    appendField(vCardBuff, "TEL;TLX:", parseNull(number));
                    break;
                case 16:
                    appendField(vCardBuff, "TEL;TTYTDD:", parseNull(number));
                    break;
                case 17:
                    appendField(vCardBuff, "TEL;CELL;WORK:",
                            parseNull(number));
                    break;
                case 18:
                    appendField(vCardBuff, "TEL;WORK;PAGER:",
                            parseNull(number));
                    break;
                case 19:
                    appendField(vCardBuff, "TEL;X-ASSISTANT:", parseNull(number));
                    break;
                case 20:
                    appendField(vCardBuff, "TEL;MSG:", parseNull(number));
                    break;
                // Numeric types outside 1 to 20 fall back to TEL;OTHER, the same as type 7.
                default:
                    appendField(vCardBuff, "TEL;OTHER:", parseNull(number));
                }
            }

        }
        // address
        ArrayList<ContactBean.AddressData> addresses = info.getmAddrList();
        // Null entries are skipped. Type "3" gives a plain ADR, while a null or unrecognised type
        // gives ADR;X- with an empty extension name.
        if (addresses != null && addresses.size() > 0) {
            for (ContactBean.AddressData addr : addresses) {
                if (addr != null) {
                    if (addr.type != null) {
                        if (addr.type.equals(ADDR_TYPE_HOME)) {
                            appendUtf8FieldForVcard(vCardBuff, "ADR;HOME",
                                    getAddressDataForVcard(addr));
                        } else if (addr.type.equals(ADDR_TYPE_WORK)) {
                            appendUtf8FieldForVcard(vCardBuff, "ADR;WORK",
                                    getAddressDataForVcard(addr));
                        } else if (addr.type.equals(ADDR_TYPE_OTHER)) {
                            appendUtf8FieldForVcard(vCardBuff, "ADR",
                                    getAddressDataForVcard(addr));
                        } else {
                            appendUtf8FieldForVcard(vCardBuff, "ADR;X-",
                                    getAddressDataForVcard(addr));
                        }
                    } else {
                        appendUtf8FieldForVcard(vCardBuff, "ADR;X-",
                                getAddressDataForVcard(addr));
                    }
                }
            }
        }

        // email
        List<ContactBean.ContactMethod> emailSes = info.getmEmailList();
        // Entries with null data are skipped whatever their type. A null type with data is written
        // as EMAIL;X-ALT.
        if (emailSes != null && emailSes.size() > 0) {
            for (ContactBean.ContactMethod emailCon : emailSes) {
                if (emailCon != null) {
                    String type = emailCon.type, data = emailCon.data;
                    if (type != null) {
                        if (data != null) {
                            if (type.equals(EMAIL_TYPE_HOME)) {
                                appendUtf8FieldLimitForVcard(vCardBuff,
                                        "EMAIL;HOME", data);
                            } else if (type.equals(EMAIL_TYPE_WORK)) {
                                appendUtf8FieldLimitForVcard(vCardBuff,
                                        "EMAIL;WORK", data);
                            } else if (type.equals(EMAIL_TYPE_OTHER)) {
                                appendUtf8FieldLimitForVcard(vCardBuff,
                                        "EMAIL", data);
                            } else if (type.equals(EMAIL_TYPE_MOBILE)) {
                                appendUtf8FieldLimitForVcard(vCardBuff,
                                        "EMAIL;CELL", data);
                            } else {
                                appendUtf8FieldLimitForVcard(vCardBuff,
                                        "EMAIL;X-ALT", data);
                            }
                        }
                    } else {
                        if (data != null) {
                            appendUtf8FieldLimitForVcard(vCardBuff,
                                    "EMAIL;X-ALT",
                                    data);
                        }
                    }
                }
            }
        }
        // other
        appendUtf8FieldLimitForVcard(vCardBuff, "X-SCHOOL-NAME",
                info.getSchool());
        appendUtf8FieldLimitForVcard(vCardBuff, "X-SCHOOL-COURSE",
                info.getCourse());
        appendUtf8FieldLimitForVcard(vCardBuff, "X-SCHOOL-BATCH",
                info.getBatch());
        appendUtf8FieldLimitForVcard(vCardBuff, "BDAY",
                info.getBirthday());
        if ("Male".equalsIgnoreCase(info.getGender())) {
            appendUtf8FieldForVcard(vCardBuff, "X-GENDER", "2");
        } else if ("Female".equalsIgnoreCase(info.getGender())) {
            appendUtf8FieldForVcard(vCardBuff, "X-GENDER", "1");
        }
        if (!"0".equals(info.getMarriage())) {
            appendUtf8FieldForVcard(vCardBuff, "X-MARRIAGE",
                    info.getMarriage());
        }
        // append state value
        appendUtf8FieldForVcard(vCardBuff, "X-STATE", info.getState());
        appendUtf8FieldLimitForVcard(vCardBuff, "X-REQUESTID",
                info.getRequestId());
        appendAccountForVcard(vCardBuff, "X-", info.getExtObj());

        // web
        List<ContactBean.ContactMethod> webs = info.getmWebList();
        // A null entry yields a null type and data, takes the else branch, and is then skipped by
        // the webMethod null check.
        if (webs != null && webs.size() > 0) {
            for (ContactBean.ContactMethod webMethod : webs) {
                String type = webMethod == null ? null : webMethod.type,
                        data = webMethod == null ? null : webMethod.data;
                if (type != null) {
                    if (webMethod != null) {
                        if (type.equals(WEB_TYPE_HOMEPAGE)) {
                            // homepage header
                            appendUtf8FieldLimitForVcard(vCardBuff,
                                    "URL", data);
                        } else if (type.equals(WEB_TYPE_BLOG)) {
                            // blog header
                            appendUtf8FieldLimitForVcard(vCardBuff,
                                    "URL;X-", data);
                        } else if (type.equals(WEB_TYPE_PROFILE)) {
                            // profile header
                            appendUtf8FieldLimitForVcard(vCardBuff,
                                    "URL;X-", data);
                        } else if (type.equals(WEB_TYPE_HOME)) {
                            // home header
                            appendUtf8FieldLimitForVcard(vCardBuff,
                                    "URL;HOME", data);
                        } else if (type.equals(WEB_TYPE_WORK)) {
                            // work header
                            appendUtf8FieldLimitForVcard(vCardBuff,
                                    "URL;WORK", data);
                        } else if (type.equals(WEB_TYPE_FTP)) {
                            // ftp header
                            appendUtf8FieldLimitForVcard(vCardBuff,
                                    "URL;X-", data);
                        } else if (type.equals(WEB_TYPE_OTHER)) {
                            // other header
                            appendUtf8FieldLimitForVcard(vCardBuff,
                                    "URL;X-", data);
                        } else {
                            // unknown header
                            appendUtf8FieldLimitForVcard(vCardBuff,
                                    "URL;X-", data);
                        }
                    }

                } else {
                    if (webMethod != null) {
                        appendUtf8FieldLimitForVcard(vCardBuff, "URL;X-", data);
                    }
                }
            }
        }
        // photo
        appendField(vCardBuff, "PHOTO;ENCODING=BASE64;TYPE=PNG:", info.getPhoto());

        // The terminator line is appended last, after the photo, which can be long.
        vCardBuff.append("END:VCARD").append(NL);
        String vCard = new String(vCardBuff);

        return vCard;
    }

    /**
     * This builder reads the flat bean fields. It writes one ADR from the contact-level address
     * fields and an ADR;WORK from the org location, and it always writes ORG, because the joined
     * value holds at least ";". For example, no company and no department give "ORG:;". It also
     * emits the chat, social and other account lists, and like the link variant it can set the
     * main number on info.
     */
    public String getContent(ContactBean info) {
        StringBuffer vCardBuff = new StringBuffer();

        vCardBuff.append(VCARD_BEGIN).append(NL);
        vCardBuff.append("VERSION:2.1" + NL);

        String n = getName(info);
        if (n == null)
            n = "";
        if (Utf8.isRequireEncode(n)
                || QuotedPrintable.isRequireEncode(n)) {
            n = QuotedPrintable.encode(Utf8.encode(n));
            vCardBuff.append("N;ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:");
        } else {
            vCardBuff.append("N:");
        }
        vCardBuff.append(n).append(NL);

        // pick a main number if none is set
        if (StringUtil.isNullOrEmpty(info.getNumberMain())) {
            selectNumberMain(info);
        }
        if (!StringUtil.isNullOrEmpty(info.getDisplayName())) {
            // Names whose encoded form exceeds 32 are cut by check to that limit; shorter names
            // are written unchanged.
            if (Utf8.encode(info.getDisplayName()).length() > 32) {
                appendUtf8Field(vCardBuff, "FN", check(
                        info.getDisplayName(), 32));
            } else {
                appendUtf8Field(vCardBuff, "FN",
                        info.getDisplayName());
            }
        }

        // add address
        appendUtf8Field(vCardBuff, "ADR", getAddress(info));

        // add phone
        appendField(vCardBuff, "TEL;CELL:",
                info.getNumberMain());
        // Only the mobile list is cut to 32 here; the main number and the other phone lists in
        // this builder go through without a limit.
        appendMobileList(vCardBuff, "TEL;CELL;X-ALT:", info.getNumberMobile());
        appendList(vCardBuff, "TEL;HOME:",
                info.getNumberHome());
        appendList(vCardBuff, "TEL;PREF:",
                info.getNumberOther());
        appendList(vCardBuff, "TEL;WORK:",
                info.getNumberWork());
        appendList(vCardBuff, "TEL;FAX;WORK:", info.getNumberFaxWork());
        appendList(vCardBuff, "TEL;CELL;WORK:", info.getNumberWorkMobile());
        appendList(vCardBuff, "TEL;FAX:",
                info.getNumberFaxHome());

        // add email
        if (!StringUtil.isNullOrEmpty(info.getEmailMain())) {
            appendUtf8FieldLimit(vCardBuff, "EMAIL",
                    info.getEmailMain(), 64);
        }
        if (!StringUtil.isNullOrEmpty(info.getEmailHome())) {
            appendUtf8FieldLimit(vCardBuff, "EMAIL;HOME", info.getEmailHome(), 64);
        }
        if (!StringUtil.isNullOrEmpty(info.getEmailWork())) {
            appendUtf8FieldLimit(vCardBuff, "EMAIL;WORK", info.getEmailWork(), 64);
        }
        appendUtf8List(vCardBuff, "EMAIL;X-ALT",
                info.getEmailOther(), 64);

        // add org & title
        appendUtf8Field(
                vCardBuff,
                "ORG",
                appendBacklash(parseNull(info.getOrgCompany()), 64)
                        + ";"
                        + appendBacklash(parseNull(info.getOrgDepartment()),
                                64));
        // Title and role are limited to 32 here, against 128 in getContentWithLinkInfo.
        appendUtf8FieldLimit(vCardBuff, "TITLE", info.getOrgTitle(),
                32);
        appendUtf8FieldLimit(vCardBuff, "ROLE",
                info.getOrgDescription(), 32);

        // add org location
        appendUtf8Field(vCardBuff, "ADR;WORK",
                appendBacklash(info.getOrgLocation(), 64));

        // add social network account
        appendAccount(vCardBuff, "X-CHAT-ALT-",
                info.getAccountChat());
        appendAccount(vCardBuff, "X-SNS-ALT-",
                info.getAccountSocial());
        appendAccount(vCardBuff, "X-OTHER-",
                info.getAccountOther());

        // add school
        appendUtf8FieldLimit(vCardBuff, "X-SCHOOL-NAME",
                info.getSchool(), 64);
        appendUtf8FieldLimit(vCardBuff, "X-SCHOOL-COURSE",
                info.getCourse(), 32);
        appendUtf8FieldLimit(vCardBuff, "X-SCHOOL-BATCH",
                info.getBatch(), 32);

        // add personal details
        appendUtf8FieldLimit(vCardBuff, "BDAY", info.getBirthday(), 10);
        if ("Male".equalsIgnoreCase(info.getGender())) {
            appendUtf8Field(vCardBuff, "X-GENDER", "2");
        } else if ("Female".equalsIgnoreCase(info.getGender())) {
            appendUtf8Field(vCardBuff, "X-GENDER", "1");
        }
        if (!"0".equals(info.getMarriage())) {
            appendUtf8Field(vCardBuff, "X-MARRIAGE",
                    info.getMarriage());
        }
        // append state value
        appendUtf8Field(vCardBuff, "X-STATE", info.getState());
        appendUtf8FieldLimit(vCardBuff, "X-REQUESTID",
                info.getRequestId(), 8);
        appendAccount(vCardBuff, "X-", info.getExtObj());

        appendUtf8FieldLimit(vCardBuff, "NOTE", info.getNote(),
                512);
        appendField(vCardBuff, "PHOTO;TYPE=image/x-unknown;ENCODING=BASE64:",
                info.getPhoto());

        vCardBuff.append("END:VCARD").append(NL);
        String vCard = new String(vCardBuff);

        return vCard;
    }

    /**
     * The order of preference is: other, other fax, work, work fax, work mobile, home, home fax.
     * Mobile numbers are never chosen. If every list is empty, the main number stays unset. Each
     * list getter must return non-null, since size() is called on it.
     */
    private void selectNumberMain(ContactBean info) {
        if (info.getNumberOther().size() > 0) {
            info.setNumberMain(info.getNumberOther().get(0));
        } else if (info.getNumberOtherFax().size() > 0) {
            info.setNumberMain(info.getNumberOtherFax().get(0));
        } else if (info.getNumberWork().size() > 0) {
            info.setNumberMain(info.getNumberWork().get(0));
        } else if (info.getNumberFaxWork().size() > 0) {
            info.setNumberMain(info.getNumberFaxWork().get(0));
        } else if (info.getNumberWorkMobile().size() > 0) {
            info.setNumberMain(info.getNumberWorkMobile().get(0));
        } else if (info.getNumberHome().size() > 0) {
            info.setNumberMain(info.getNumberHome().get(0));
        } else if (info.getNumberFaxHome().size() > 0) {
            info.setNumberMain(info.getNumberFaxHome().get(0));
        }
    }

    /**
     * Every builder writes its output through this. Null or empty values produce no line at all,
     * and name must already end with the colon and carry any parameters.
     */
    private void appendField(StringBuffer out, String name, String val) {
        if (!StringUtil.isNullOrEmpty(val)) {
            out.append(name).append(val).append(NL);
        }
    }

    /**
     * Entries are written from last to first; for example, [a, b, c] emits c, b, a. Null or empty
     * entries are dropped by appendField.
     */
    private void appendList(StringBuffer out, String vcard, List<String> list) {
        if (list != null && !list.isEmpty()) {
            int last = list.size() - 1;
            for (int i = last; i >= 0; i--) {
                appendField(out, vcard, list.get(i));
            }
        }
    }

    /**
     * Same reverse order as above, with each value first passed through check at maxLen.
     */
    private void appendList(StringBuffer out, String vcard, List<String> list,
            int maxLen) {
        if (list != null && !list.isEmpty()) {
            int last = list.size() - 1;
            for (int i = last; i >= 0; i--) {
                appendField(out, vcard, check(list.get(i), maxLen));
            }
        }
    }

    /**
     * Identical to the limited appendList with a fixed limit of 32.
     */
    private void appendMobileList(StringBuffer out, String vcard,
            List<String> list) {
        if (list != null && !list.isEmpty()) {
            int last = list.size() - 1;
            for (int i = last; i >= 0; i--) {
                appendField(out, vcard, check(list.get(i), 32));
            }
        }
    }

    /**
     * The property name is the prefix plus the account name; a null name leaves just the prefix,
     * such as "X-". Values go through appendUtf8Field, so an account with an empty value writes
     * nothing.
     */
    private void appendAccount(StringBuffer out, String vcard,
            List<AccountBean> list) {
        if (list != null && !list.isEmpty()) {
            int last = list.size() - 1;
            for (int i = last; i >= 0; i--) {
                AccountBean bean = list.get(i);
                appendUtf8Field(out,
                        vcard + parseNull(bean.getName()),
                        bean.getValue());
            }
        }
    }

    /**
     * Same as appendAccount, but the value is written raw with a CHARSET marker instead of
     * quoted-printable.
     */
    private void appendAccountForVcard(StringBuffer out, String vcard,
            List<AccountBean> list) {
        if (list != null && !list.isEmpty()) {
            int last = list.size() - 1;
            for (int i = last; i >= 0; i--) {
                AccountBean bean = list.get(i);
                appendUtf8FieldForVcard(out, vcard + parseNull(bean.getName()),
                        bean.getValue());
            }
        }
    }

    /**
     * Keys must match exactly; any other key is ignored. Each value is written as
     * peopleId|value|||, so people id 42 with value "john" gives "42|john|||". The output order
     * follows the map's key iteration order.
     */
    private void appendAccountList(StringBuffer out, ContactBean info,
            Map<String, String> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Iterator<String> it = list.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next().toString();
            String value = list.get(key);
            // Entries with a null key or null value are skipped instead of writing an incomplete
            // line.
            if (key == null || value == null) {
                continue;
            }
            if (key.equals("multifon.im")) {
                appendUtf8Field(
                        out,
                        "X-CHAT-ALT-Multifon",
                        String.valueOf(info.getPeopleId()) + "|" + value
                                + "|||");
            } else if (key.equals("googletalk")) {
                appendUtf8Field(
                        out,
                        "X-CHAT-ALT-Gtalk",
                        String.valueOf(info.getPeopleId()) + "|" + value
                                + "|||");
            } else if (key.equals("mail.ru.im")) {
                appendUtf8Field(
                        out,
                        "X-CHAT-ALT-Mail",
                        String.valueOf(info.getPeopleId()) + "|" + value
                                + "|||");
            } else if (key.equals("odnoklassniki.im")) {
                appendUtf8Field(
                        out,
                        "X-CHAT-ALT-OD",
                        String.valueOf(info.getPeopleId()) + "|" + value
                                + "|||");
            } else if (key.equals("vkontakte.im")) {
                appendUtf8Field(
                        out,
                        "X-CHAT-ALT-VK",
                        String.valueOf(info.getPeopleId()) + "|" + value
                                + "|||");
            } else if (key.equals("icq.im")) {
                appendUtf8Field(
                        out,
                        "X-CHAT-ALT-ICQ",
                        String.valueOf(info.getPeopleId()) + "|" + value
                                + "|||");
            } else if (key.equals("facebook")) {
                appendUtf8Field(out, "X-SNS-FACEBOOK",
                        String.valueOf(info.getPeopleId()) + "|" + value
                                + "|||");
            } else if (key.equals("odnoklassniki")) {
                appendUtf8Field(out, "X-SNS-ALT-OD",
                        String.valueOf(info.getPeopleId()) + "|" + value
                                + "|||");
            } else if (key.equals("twitter")) {
                appendUtf8Field(
                        out,
                        "X-SNS-ALT-TWITTER",
                        String.valueOf(info.getPeopleId()) + "|" + value
                                + "|||");
            } else if (key.equals("vkontakte")) {
                appendUtf8Field(out, "X-SNS-ALT-VK",
                        String.valueOf(info.getPeopleId()) + "|" + value
                                + "|||");
            }
        }
    }

    /**
     * A value that needs encoding is UTF-8 encoded and then quoted-printable encoded, and the
     * header gets the matching parameters; any other value is written as name:value. There is no
     * truncation here, and empty values write nothing.
     */
    private void appendUtf8Field(StringBuffer out, String name, String value) {
        if (!StringUtil.isNullOrEmpty(value)) {
            if (Utf8.isRequireEncode(value)
                    || QuotedPrintable.isRequireEncode(value)) {
                String str = QuotedPrintable.encode(Utf8.encode(value));
                appendField(out, name + ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:",
                        str);
            } else {
                appendField(out, name + ":", value);
            }
        }
    }

    /**
     * Only the UTF-8 check applies here, and the value is written raw with a charset marker. Text
     * that would need only quoted-printable is written plain.
     */
    private void appendUtf8FieldForVcard(StringBuffer out, String name,
            String value) {
        if (!StringUtil.isNullOrEmpty(value)) {
            if (Utf8.isRequireEncode(value)) {
                appendField(out, name + ";CHARSET=UTF-8:", value);
            } else {
                appendField(out, name + ":", value);
            }
        }
    }

    private void appendUtf8FieldLimit(StringBuffer out, String name,
            String value, int maxLen) {
        if (!StringUtil.isNullOrEmpty(value)) {
            if (Utf8.isRequireEncode(value)
                    || QuotedPrintable.isRequireEncode(value)) {
                // truncate by encoded length before quoted-printable encoding
                String str = Utf8.encode(value);
                // The encoded form is cut to maxLen and decoded back, then re-encoded and
                // quoted-printable encoded. The limit therefore applies before the
                // quoted-printable expansion, and the output may be longer than maxLen.
                if (str != null && str.length() > maxLen) {
                    value = Utf8.decode(str.substring(0, maxLen));
                }
                str = QuotedPrintable.encode(Utf8.encode(value));
                appendField(out, name + ";ENCODING=QUOTED-PRINTABLE;CHARSET=UTF-8:",
                        str);
            } else {
                // check finds no encoding need in this branch, so it simply cuts the value to
                // maxLen characters.
                appendField(out, name + ":", check(value, maxLen));
            }
        }
    }

    /**
     * Despite the name, no limit is applied; it behaves exactly like appendUtf8FieldForVcard.
     */
    private void appendUtf8FieldLimitForVcard(StringBuffer out, String name,
            String value) {
        if (!StringUtil.isNullOrEmpty(value)) {
            if (Utf8.isRequireEncode(value)) {
                appendField(out, name + ";CHARSET=UTF-8:", value);
            } else {
                appendField(out, name + ":", value);
            }
        }
    }

    /**
     * Each entry is limited separately by appendUtf8FieldLimit, and entries are written from last
     * to first.
     */
    private void appendUtf8List(StringBuffer out, String vcard,
            List<String> list, int maxLen) {
        if (list != null && !list.isEmpty()) {
            int last = list.size() - 1;
            for (int i = last; i >= 0; i--) {
                appendUtf8FieldLimit(out, vcard, list.get(i), maxLen);
            }
        }
    }

    private void setVCard(String vCard) {
        // Parsing is delegated to the PIMItem singleton, and its result replaces ci.
        ci = PIMItem.getInstence().compartStr(vCard);
    }

    /**
     * family name; first name; middle name; prefix; suffix
     */
    private String getName(ContactBean info) {
        // The family, first and middle names have only semicolons escaped and are cut to 60
        // characters. Prefix and suffix are also backslash-escaped and cut to 8. For example,
        // family "Smith" and first "Ann" give "Smith;Ann;;;".
        StringBuffer result = new StringBuffer();
        result.append(appendBacklashForChar(parseNull(info.getFamilyName()),
                60)).append(";").append(
                        appendBacklashForChar(parseNull(info.getFirstName()),
                                60)).append(";").append(
                                        appendBacklashForChar(
                                                parseNull(info.getMiddleName()),
                                                60)).append(";").append(
                                                        appendBacklash(parseNull(info.getPrefix()),
                                                                8)).append(
                                                                ";")
                                                                .append(
                                                                        appendBacklash(
                                                                                parseNull(info.getSuffix()),
                                                                                8));
        return result.toString();
    }

    private String getNameForVcard(ContactBean info) {
        StringBuffer result = new StringBuffer();
        // Every part gets -1, so the name parts are only semicolon-escaped and prefix and suffix
        // pass through unchanged.
        result.append(appendBacklashForChar(parseNull(info.getFamilyName()), -1)).append(
                ";").append(
                        appendBacklashForChar(parseNull(info.getFirstName()), -1)).append(
                                ";").append(
                                        appendBacklashForChar(parseNull(info.getMiddleName()), -1)).append(
                                                ";")
                                                .append(appendBacklash(
                                                        parseNull(info.getPrefix()),
                                                        -1)).append(";")
                                                        .append(appendBacklash(
                                                                parseNull(info.getSuffix()),
                                                                -1));
        return result.toString();
    }

    /**
     * post office box; neighborhood; street; city; region; postcode; country
     */
    private String getAddress(ContactBean info) {
        StringBuffer result = new StringBuffer();
        // Each component is escaped and cut separately, with limits of 32, 128, 64, 128, 128, 16
        // and 32 in the javadoc order. The separators are added afterwards, so they are never
        // escaped.
        result.append(appendBacklash(parseNull(info.getPobox()), 32)).append(";").append(
                appendBacklash(parseNull(info.getNeighborhood()), 128)).append(";").append(
                        appendBacklash(parseNull(info.getStreet()), 64)).append(";").append(
                                appendBacklash(parseNull(info.getCity()), 128)).append(";").append(
                                        appendBacklash(parseNull(info.getRegion()), 128)).append(
                                                ";").append(
                                                        appendBacklash(parseNull(info.getPostcode()), 16)).append(
                                                                ";").append(
                                                                        appendBacklash(
                                                                                parseNull(info.getCountry()),
                                                                                32));
        return result.toString();
    }

    private String getAddressData(ContactBean.AddressData addr) {
        StringBuffer result = new StringBuffer();
        // Uses the same seven components and limits as getAddress, but reads them from one typed
        // address entry.
        result.append(appendBacklash(parseNull(addr.pobox), 32)).append(";").append(
                appendBacklash(parseNull(addr.neighborhood), 128)).append(";").append(
                        appendBacklash(parseNull(addr.street), 64)).append(";").append(
                                appendBacklash(parseNull(addr.city), 128)).append(";").append(
                                        appendBacklash(parseNull(addr.state), 128)).append(";").append(
                                                appendBacklash(parseNull(addr.zipCode), 16)).append(
                                                        ";").append(
                                                                appendBacklash(
                                                                        parseNull(addr.country), 32));
        return result.toString();
    }

    private String getAddressDataForVcard(ContactBean.AddressData addr) {
        StringBuffer result = new StringBuffer();
        // -1 disables escaping and truncation, so component values are copied as they are.
        result.append(appendBacklash(parseNull(addr.pobox), -1)).append(";").append(
                appendBacklash(parseNull(addr.neighborhood), -1)).append(";").append(
                        appendBacklash(parseNull(addr.street), -1)).append(";").append(
                                appendBacklash(parseNull(addr.city), -1)).append(";").append(
                                        appendBacklash(parseNull(addr.state), -1)).append(
                                                ";").append(
                                                        appendBacklash(parseNull(addr.zipCode), -1)).append(
                                                                ";").append(
                                                                        appendBacklash(parseNull(addr.country), -1));
        return result.toString();
    }

    // escapes backslashes and semicolons and truncates; -1 means no limit and no escaping
    private String appendBacklash(String value, int maxLen) {
        if (value == null || maxLen == -1) {
            return value;
        }

        // Backslashes are doubled first so that the backslashes added for semicolons are not
        // doubled again. For example, a;b\c becomes a\;b\\c.
        String str = value.replace("\\", "\\\\");
        str = str.replace(";", "\\;");
        // The limit applies after escaping, so escape characters count toward it. When encoding is
        // needed, the limit is measured on the UTF-8 encoded form; otherwise it counts characters.
        if (Utf8.isRequireEncode(str)
                || QuotedPrintable.isRequireEncode(str)) {
            String newstr = Utf8.encode(str);
            if (newstr != null && newstr.length() > maxLen) {
                str = Utf8.decode(newstr.substring(0, maxLen));
            }
        } else {
            if (str.length() > maxLen) {
                str = str.substring(0, maxLen);
            }
        }

        return str;
    }

    private String appendBacklashForChar(String value, int maxLen) {
        if (value == null || maxLen == -1) {
            return value.replace(";", "\\;");
        }

        // Only semicolons are escaped here, and the limit always counts characters, never encoded
        // length.
        String str = value.replace(";", "\\;");
        if (str.length() > maxLen) {
            str = str.substring(0, maxLen);
        }

        return str;
    }

    /**
     * Any non-null name part, main number or single email counts, even an empty string, as does a
     * non-empty other-email list. The builders call this before selectNumberMain, so a main number
     * chosen later does not help a bean pass.
     */
    private boolean checkName(ContactBean info) {
        boolean result = false;
        if (info.getFirstName() != null || info.getFamilyName() != null
                || info.getMiddleName() != null
                || info.getNumberMain() != null
                || info.getEmailHome() != null
                || info.getEmailMain() != null
                || info.getEmailWork() != null
                || info.getEmailOther().size() >= 1) {
            result = true;
        }

        return result;
    }

    /**
     * Maps null to "", so string concatenation and the appendBacklash calls get an empty component
     * instead of the text "null".
     */
    private String parseNull(String from) {
        if (null == from) {
            from = "";
        }

        return from;
    }

    /**
     * Returns null unless the String constructor was used.
     */
    public ContactBean getContactInfo() {
        return this.ci;
    }

    /**
     * Null becomes "", which appendField then drops. Values needing encoding are cut by the length
     * of their UTF-8 encoded form; other values are cut by character count.
     */
    private static String check(String from, int maxLen) {
        if (from == null) {
            from = "";
        } else if (Utf8.isRequireEncode(from)
                || QuotedPrintable.isRequireEncode(from)) {
            String newstr = Utf8.encode(from);
            if (newstr != null && newstr.length() > maxLen) {
                from = Utf8.decode(newstr.substring(0, maxLen));
            }
        } else {
            if (from.length() > maxLen) {
                from = from.substring(0, maxLen);
            }
        }

        return from;
    }

    /**
     * Trims by character count only and never looks at the encoded length; null becomes "".
     */
    private static String checkByChar(String from, int maxLen) {
        if (from == null) {
            from = "";
        } else if (from.length() > maxLen) {
            from = from.substring(0, maxLen);
        }

        return from;
    }
}
