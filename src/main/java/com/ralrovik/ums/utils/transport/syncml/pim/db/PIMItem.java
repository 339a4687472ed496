/*
 * Turns one vCard-style text record into a ContactBean. compartStr drops literal "&#13;" text,
 * splits the record into lines on CR LF, skips the BEGIN, VERSION:2.1 and END lines, and splits
 * each other line on ';'. It then dispatches on the property name in the first field, either
 * inline or through the compart helpers. Most values are QuotedPrintable-decoded, then
 * Utf8-decoded, before being set on the bean. Values that may repeat are added to lists through
 * getListString and getListData. ORG and ADR lines are split again by compartSem so that escaped
 * ';' and '\' stay inside a field.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.db;

import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.Utf8;
import com.ralrovik.ums.utils.transport.syncml.pim.StringUtil;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.AccountBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.utils.QuotedPrintable;

import java.util.ArrayList;
import java.util.List;

/**
 * PIMItem 转换
 */
public class PIMItem
{
    private static final String COLON = ":";

    private static final String CRLF = "\r\n";

    private static final String SEM = ";";

    /**
     * BACKSLASH_INSTEAD and SEM_INSTEAD are placeholder strings that compartSem swaps in for
     * escaped sequences before splitting and swaps back out afterwards.
     */
    private static final String BACKSLASH_INSTEAD = "pouysadasdcccasdq@@@#$";

    private static final String TAG = "PIMItem";

    private static final String SEM_INSTEAD = "jk@$#%@awnmkksdasd%^^%%^^%%^";

    /**
     * Created lazily by getInstence and then reused for every later call.
     */
    private static PIMItem instance = null;

    private PIMItem()
    {

    }

    /**
     * 获取实例
     * 
     * @return 实例
     */
    public static synchronized PIMItem getInstence()
    {
        // The method is synchronized on the class, so concurrent first calls still create only one
        // instance.
        if (instance == null)
        {
            instance = new PIMItem();
        }

        return instance;
    }

    /**
     * 把xml的String转为联系人
     */
    public synchronized ContactBean compartStr(String str)
    {
        LogUtil.d("SyncML", "PIMItem: line:69 compartStr:" + str);
        String[] mData;
        ContactBean contact = new ContactBean();
        String[] subStr;
        String type;
        String workAddress;
        String location;
        String name;
        String pobox;
        String courseString;
        String marStr;
        // True from a PHOTO line until the next property line.
        boolean inPhoto = false;
        LogUtil.d("SyncML", "PIMItemstr compartStr:" + str.replaceAll("&#13;", ""));
        // A null str throws NullPointerException here. Lines are split only on a real CR LF pair,
        // so a line ending in a bare LF stays joined to the next one.
        mData = str.replaceAll("&#13;", "").split(CRLF);
        for (String token : mData)
        {

            // Only these exact lines are ignored. A line such as "VERSION:3.0" falls through, but
            // with no ';' and no PHOTO flag set it is skipped by the single-field branch anyway.
            if ("BEGIN:VCARD".equals(token) || "VERSION:2.1".equals(token) || "END:VCARD".equals(token))
            {

            }
            else
            {
                // Most properties are expected as NAME;PARAM;ENCODING:value, and most branches
                // below read subStr[2] without a length check. Such a line with only two fields
                // throws ArrayIndexOutOfBoundsException, except for FN, TITLE and NOTE, which
                // then read the second field, and unknown properties, which are skipped.
                subStr = token.split(SEM);
                if (token.indexOf(COLON) >= 0)
                {
                    // Lines with no colon leave the flag unchanged, so base64 continuation lines
                    // under a PHOTO line keep it set.
                    inPhoto = "PHOTO".equals(subStr[0]) || "PHOTO:".equals(subStr[0]);
                }
                if (subStr.length == 1)
                {
                    // A line such as "BDAY:19900101" has no ';', so it lands here. The text after
                    // the first colon, "19900101", is stored as is, with no decoding.
                    if ("BDAY".equals(subStr[0].split(COLON)[0]))
                    {
                        String bday = subStr[0].substring(subStr[0].indexOf(COLON) + 1, subStr[0].length());

                        contact.setBirthday(bday);
                    }
                    else if (StringUtil.isNullOrEmpty(subStr[0]))
                    {

                    }
                    else if (inPhoto && token.indexOf(COLON) < 0)
                    {
                        // A line with neither ';' nor ':' after a PHOTO line continues the photo
                        // data and is appended to it; other lines without ';' are skipped.
                        String photo = (contact.getPhoto() == null ? "" : contact.getPhoto()) + subStr[0].trim();
                        contact.setPhoto(photo);
                    }

                }
                else
                {

                    // The match is on the whole first field. "N;CHARSET=UTF-8:Doe;John" matches
                    // "N", and "N:;John" matches "N:", but "N:Doe;John" gives "N:Doe" and matches
                    // neither.
                    if ("N".equals(subStr[0]) || "N:".equals(subStr[0]))
                    {
                        compartName(contact, subStr);
                    }
                    else if ("FN".equals(subStr[0]) || "FN:".equals(subStr[0]))
                    {
                        // The value is the text after the first colon of the third field, or of
                        // the second field when only two exist. For
                        // "FN;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=41" that is "=41". With no
                        // colon, indexOf gives -1, so the whole field is used.
                        String field = subStr[Math.min(2, subStr.length - 1)];
                        type = field.substring(field.indexOf(COLON) + 1, field.length());
                        if (!StringUtil.isNullOrEmpty(type))
                        {
                            name = Utf8.decode(QuotedPrintable.decode(type));
                            contact.setDisplayName(name);
                        }
                    }
                    else if ("ORG".equals(subStr[0]) || "ORG:".equals(subStr[0]))
                    {
                        // compartSem replaces the plain split, so
                        // "ORG;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:Acme\;Co;Sales" yields
                        // company "Acme;Co" and department "Sales".
                        subStr = compartSem(token);
                        type = subStr[2].substring(subStr[2].indexOf(COLON) + 1, subStr[2].length());
                        if (!StringUtil.isNullOrEmpty(type))
                        {
                            location = Utf8.decode(QuotedPrintable.decode(type));
                            contact.setOrgCompany(location);
                        }
                        if (subStr.length > 3 && !subStr[3].trim().equals(""))
                        {
                            type = Utf8.decode(QuotedPrintable.decode(subStr[3]));
                            contact.setOrgDepartment(type);
                        }
                    }
                    else if ("TITLE".equals(subStr[0]) || "TITLE:".equals(subStr[0]))
                    {
                        // TITLE follows the same field choice as FN: it uses the third field, or
                        // the second one when only two exist.
                        String field = subStr[Math.min(2, subStr.length - 1)];
                        type = field.substring(field.indexOf(COLON) + 1, field.length());
                        if (!StringUtil.isNullOrEmpty(type))
                        {
                            workAddress = Utf8.decode(QuotedPrintable.decode(type));
                            contact.setOrgTitle(workAddress);
                        }

                    }
                    else if ("ROLE".equals(subStr[0]) || "ROLE:".equals(subStr[0]))
                    {
                        // ROLE, and the X-SCHOOL branches below, always read the third field, so
                        // such a line needs at least three ';'-separated fields.
                        type = subStr[2].substring(subStr[2].indexOf(COLON) + 1, subStr[2].length());
                        if (!StringUtil.isNullOrEmpty(type))
                        {
                            location = Utf8.decode(QuotedPrintable.decode(type));
                            contact.setOrgDescription(location);
                        }
                    }
                    else if ("ADR".equals(subStr[0]) || "ADR:".equals(subStr[0]))
                    {
                        // The line is split again with escape handling so that address parts may
                        // contain "\;".
                        subStr = compartSem(token);
                        compartAddr(contact, subStr);
                    }
                    else if ("TEL".equals(subStr[0]) || "TEL:".equals(subStr[0]))
                    {
                        // TEL and EMAIL are passed the plain ';' split, so an escaped semicolon
                        // there still separates fields.
                        compartTel(contact, subStr);
                    }
                    else if ("EMAIL".equals(subStr[0]) || "EMAIL:".equals(subStr[0]))
                    {
                        compartEmail(contact, subStr);
                    }
                    else if ("PHOTO".equals(subStr[0]) || "PHOTO:".equals(subStr[0]))
                    {
                        // Photo data is stored without decoding. Any following lines without ':'
                        // are appended to it by the single-field branch above.
                        type = subStr[2].substring(subStr[2].indexOf(COLON) + 1, subStr[2].length());
                        if (!StringUtil.isNullOrEmpty(type))
                        {
                            pobox = type;
                            contact.setPhoto(pobox);
                        }
                    }
                    else if ("NOTE".equals(subStr[0]) || "NOTE:".equals(subStr[0]))
                    {
                        String field = subStr[Math.min(2, subStr.length - 1)];
                        type = field.substring(field.indexOf(COLON) + 1, field.length());
                        if (!StringUtil.isNullOrEmpty(type))
                        {
                            pobox = Utf8.decode(QuotedPrintable.decode(type));
                            contact.setNote(pobox);
                        }
                    }
                    else if ("X-SCHOOL-NAME".equals(subStr[0]) || "X-SCHOOL-NAME:".equals(subStr[0]))
                    {
                        type = subStr[2].substring(subStr[2].indexOf(COLON) + 1, subStr[2].length());
                        if (!StringUtil.isNullOrEmpty(type))
                        {
                            pobox = Utf8.decode(QuotedPrintable.decode(type));
                            contact.setSchool(pobox);
                        }
                    }
                    else if ("X-SCHOOL-COURSE".equals(subStr[0]) || "X-SCHOOL-COURSE:".equals(subStr[0]))
                    {
                        type = subStr[2].substring(subStr[2].indexOf(COLON) + 1, subStr[2].length());
                        if (!StringUtil.isNullOrEmpty(type))
                        {
                            courseString = Utf8.decode(QuotedPrintable.decode(type));
                            contact.setCourse(courseString);
                        }
                    }
                    else if ("X-SCHOOL-BATCH".equals(subStr[0]) || "X-SCHOOL-BATCH:".equals(subStr[0]))
                    {
                        type = subStr[2].substring(subStr[2].indexOf(COLON) + 1, subStr[2].length());
                        if (!StringUtil.isNullOrEmpty(type))
                        {
                            String batchStr = Utf8.decode(QuotedPrintable.decode(type));
                            contact.setBatch(batchStr);
                        }
                    }
                    else if ("X-GENDER".equals(subStr[0]) || "X-GENDER:".equals(subStr[0]))
                    {
                        // Only the text between the first and second colon is used.
                        // "X-GENDER;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:M" gives "M", and a
                        // value that itself contains ':' is cut at that colon. When the value is
                        // empty, split returns a single element and nothing is set. X-MARRIAGE,
                        // X-STATE and X-REQUESTID use the same rule.
                        String[] values = subStr[2].split(COLON);
                        if (values.length > 1)
                        {
                            String genderStr = Utf8.decode(QuotedPrintable.decode(values[1]));
                            contact.setGender(genderStr);
                        }
                    }
                    else if ("X-MARRIAGE".equals(subStr[0]) || "X-MARRIAGE:".equals(subStr[0]))
                    {
                        String[] values = subStr[2].split(COLON);
                        if (values.length > 1)
                        {
                            marStr = Utf8.decode(QuotedPrintable.decode(values[1]));
                            contact.setMarriage(marStr);
                        }
                    }
                    else if ("X-STATE".equals(subStr[0]) || "X-STATE:".equals(subStr[0]))
                    {
                        String[] values = subStr[2].split(COLON);
                        if (values.length > 1)
                        {
                            String stateStr = Utf8.decode(QuotedPrintable.decode(values[1]));
                            contact.setState(stateStr);
                        }
                    }
                    else if ("X-REQUESTID".equals(subStr[0]) || "X-REQUESTID:".equals(subStr[0]))
                    {
                        String[] values = subStr[2].split(COLON);
                        if (values.length > 1)
                        {
                            String reqStr = Utf8.decode(QuotedPrintable.decode(values[1]));
                            contact.setRequestId(reqStr);
                        }
                    }
                    else if ("PRODID".equals(subStr[0]) || "PRODID:".equals(subStr[0]))
                    {
                        // 不处理
                        LogUtil.i(TAG, "不处理");
                    }
                    else
                    {
                        // 处理开放的各种账户
                        compartAccount(contact, subStr);
                    }

                }
            }
        }
        return contact;
    }

    /**
     * Field 2 holds the parameters and the family name after the colon, and it is not stored. For
     * "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:Doe;John;Q;Dr.;Jr." the fields are first "John",
     * middle "Q", prefix "Dr." and suffix "Jr.". String.split drops trailing empty fields, so
     * missing trailing parts leave their setters uncalled.
     */
    private void compartName(ContactBean contact, String[] subStr)
    {
        String name;
        if (subStr.length > 3)
        {
            name = Utf8.decode(QuotedPrintable.decode(subStr[3]));
            contact.setFirstName(name);
        }
        if (subStr.length > 4)
        {
            name = Utf8.decode(QuotedPrintable.decode(subStr[4]));
            contact.setMiddleName(name);
        }
        if (subStr.length > 5)
        {
            name = Utf8.decode(QuotedPrintable.decode(subStr[5]));
            contact.setPrefix(name);
        }
        if (subStr.length > 6)
        {
            name = Utf8.decode(QuotedPrintable.decode(subStr[6]));
            contact.setSuffix(name);
        }
    }

    /**
     * subStr must come from compartSem and must have at least three fields when the second is not
     * "WORK".
     */
    private void compartAddr(ContactBean contact, String[] subStr)
    {
        String addr;
        String types;
        // When the second field is exactly "WORK", only field 5 is kept, as the organisation
        // location.
        if ("WORK".equals(subStr[1]))
        {
            if (subStr.length > 5)
            {
                addr = Utf8.decode(QuotedPrintable.decode(subStr[5]));
                contact.setOrgLocation(addr);
            }
        }
        else
        {

            // Otherwise the text after the colon in field 2 is the PO box. Fields 3 to 8 then map
            // in order. "ADR;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:PO1;Apt 2;Main
            // St;Springfield;IL;62701;USA" sets pobox PO1, neighborhood Apt 2, street Main St,
            // city Springfield, region IL, postcode 62701 and country USA. Blank fields are
            // skipped.
            types = subStr[2].substring(subStr[2].indexOf(COLON) + 1, subStr[2].length());
            if (!StringUtil.isNullOrEmpty(types))
            {
                addr = Utf8.decode(QuotedPrintable.decode(types));
                contact.setPobox(addr);
            }
            if (subStr.length > 3 && !"".equals(subStr[3].trim()))
            {
                addr = Utf8.decode(QuotedPrintable.decode(subStr[3]));
                contact.setNeighborhood(addr);
            }
            if (subStr.length > 4 && !"".equals(subStr[4].trim()))
            {
                addr = Utf8.decode(QuotedPrintable.decode(subStr[4]));
                contact.setStreet(addr);
            }
            if (subStr.length > 5 && !"".equals(subStr[5].trim()))
            {
                addr = Utf8.decode(QuotedPrintable.decode(subStr[5]));
                contact.setCity(addr);
            }
            if (subStr.length > 6 && !"".equals(subStr[6].trim()))
            {
                addr = Utf8.decode(QuotedPrintable.decode(subStr[6]));
                contact.setRegion(addr);
            }
            if (subStr.length > 7 && !"".equals(subStr[7].trim()))
            {
                addr = Utf8.decode(QuotedPrintable.decode(subStr[7]));
                contact.setPostcode(addr);
            }
            if (subStr.length > 8 && !"".equals(subStr[8].trim()))
            {
                addr = Utf8.decode(QuotedPrintable.decode(subStr[8]));
                contact.setCountry(addr);
            }
        }
    }

    private void compartEmail(ContactBean contact, String[] subStr)
    {
        String email = "";
        String nickname;
        if (subStr.length >= 4)
        {
            email = subStr[3].substring(subStr[3].indexOf(COLON) + 1, subStr[3].length());
        }
        else if (subStr.length == 3)
        {
            email = subStr[2].substring(subStr[2].indexOf(COLON) + 1, subStr[2].length());
        }

        if (!StringUtil.isNullOrEmpty(email))
        {
            nickname = Utf8.decode(QuotedPrintable.decode(email));
            // WORK and HOME are single values, so a later line of the same kind overwrites an
            // earlier one. Every other second field, X-ALT included, adds to the list of other
            // addresses.
            if ("WORK".equals(subStr[1]))
            {
                contact.setEmailWork(nickname);
            }
            else if ("HOME".equals(subStr[1]))
            {
                contact.setEmailHome(nickname);
            }
            else if ("X-ALT".equals(subStr[1]))
            {
                contact.setEmailOther(getListString(contact.getEmailOther(), nickname));
            }
            else
            {
                contact.setEmailOther(getListString(contact.getEmailOther(), nickname));
            }
        }
    }

    private void compartTel(ContactBean contact, String[] subStr)
    {
        String[] types;
        // A two-field line like "TEL;CELL:5551234" splits to ["CELL","5551234"] and sets the main
        // number. PREF, FAX, WORK and HOME append to their lists, and any other type is dropped.
        if (subStr.length == 2)
        {
            types = subStr[1].split(COLON);
            if (types.length >= 2)
            {
                if ("CELL".equals(types[0]))
                {
                    contact.setNumberMain(types[1]);
                }
                else if ("PREF".equals(types[0]))
                {
                    contact.setNumberOther(getListString(contact.getNumberOther(), types[1]));
                }
                else if ("FAX".equals(types[0]))
                {
                    contact.setNumberOtherFax(getListString(contact.getNumberOtherFax(), types[1]));
                }
                else if ("WORK".equals(types[0]))
                {
                    contact.setNumberWork(getListString(contact.getNumberWork(), types[1]));
                }
                else if ("HOME".equals(types[0]))
                {
                    contact.setNumberHome(getListString(contact.getNumberHome(), types[1]));
                }
            }
        }
        else if (subStr.length == 3)
        {
            // A three-field line combines the second field with the part before the colon.
            // "TEL;CELL;X-ALT:5551234" adds a mobile number, and "TEL;FAX;HOME:5551234" adds a
            // home fax. Other combinations, and lines with four or more fields, are dropped.
            types = subStr[2].split(COLON);

            if (types.length >= 2)
            {
                if ("CELL".equals(subStr[1]))
                {
                    if ("X-ALT".equals(types[0]))
                    {
                        contact.setNumberMobile(getListString(contact.getNumberMobile(), types[1]));
                    }
                    else if ("WORK".equals(types[0]))
                    {
                        contact.setNumberWorkMobile(getListString(contact.getNumberWorkMobile(), types[1]));
                    }
                }
                else if ("FAX".equals(subStr[1]))
                {
                    if ("WORK".equals(types[0]))
                    {
                        contact.setNumberFaxWork(getListString(contact.getNumberFaxWork(), types[1]));
                    }
                    else if ("HOME".equals(types[0]))
                    {
                        contact.setNumberFaxHome(getListString(contact.getNumberFaxHome(), types[1]));
                    }
                }

            }
        }
    }

    /**
     * 把帐户信息添加到联系人
     * 
     * @param contact 联系人
     * @param subStr 条件
     */
    private void compartAccount(ContactBean contact, String[] subStr)
    {
        // The property name split on '-' decides the list. "X-CHAT-IM-Alias" gives four parts with
        // CHAT, so the account is added to the chat accounts under the name "Alias".
        String[] data = subStr[0].split("-");
        // With fewer than three fields the method returns before the value is read.
        if (subStr.length < 3)
        {
            return;
        }
        String[] types = subStr[2].split(COLON);
        AccountBean accountBean = new AccountBean();
        // Field 2 must contain a colon here, otherwise types has one element and types[1] throws
        // ArrayIndexOutOfBoundsException.
        String tempV = Utf8.decode(QuotedPrintable.decode(types[1]));
        accountBean.setValue(tempV);
        // 用户后面帐户处理的时候切割length的区别
        if (data.length == 4)
        {
            if ("CHAT".equals(data[1]))
            {
                accountBean.setName(data[3]);
                contact.setAccountChat(getListData(contact.getAccountChat(), accountBean));
            }
            else if ("SNS".equals(data[1]))
            {
                accountBean.setName(data[3]);
                contact.setAccountSocial(getListData(contact.getAccountSocial(), accountBean));
            }
        }
        else if (data.length == 3)
        {
            accountBean.setName(data[2]);
            contact.setAccountOther(getListData(contact.getAccountOther(), accountBean));
        }
        else if (data.length == 2)
        {
            accountBean.setName(data[1]);
            contact.setExtObj(getListData(contact.getExtObj(), accountBean));
        }

    }

    /**
     * 转换分号与反斜线
     * 
     * @param token xml数据
     * @return 返回格式化后的数据
     */
    private String[] compartSem(String token)
    {
        // The order matters: doubled backslashes are hidden first, so in "a\\;b" the ';' after the
        // escaped backslash still splits the fields. Then "\;" is hidden, so "a\;b;c" splits into
        // "a;b" and "c".
        token = token.replace("\\\\", BACKSLASH_INSTEAD);
        token = token.replace("\\;", SEM_INSTEAD);
        String[] subStr = token.split(SEM);
        for (int i = 0; i < subStr.length; i++)
        {
            // 分号号反转移
            subStr[i] = subStr[i].replace(BACKSLASH_INSTEAD, "\\");
            // Restoring turns each escaped backslash back into a single one and each escaped
            // semicolon into a plain ';' inside its field.
            subStr[i] = subStr[i].replace(SEM_INSTEAD, SEM);
        }
        return subStr;
    }

    /**
     * 创建列表
     * 
     * @param list 列表
     * @param data 数据
     * @return 返回列表
     */
    private List<AccountBean> getListData(List<AccountBean> list, AccountBean data)
    {
        List<AccountBean> list1;

        // When the bean already has a list, the item is appended to that same list and the same
        // object is returned. The setter then stores it back unchanged. A null list is replaced by
        // a new one holding just this item. Duplicates are kept.
        if (list == null)
        {
            list1 = new ArrayList<AccountBean>();
            list1.add(data);
        }
        else
        {
            list1 = list;
            list1.add(data);
        }
        return list1;
    }

    /**
     * 创建列表
     * 
     * @param list 列表
     * @param data 数据
     * @return 返回列表
     */
    private List<String> getListString(List<String> list, String data)
    {
        List<String> list1;

        // Same append-or-create rule as getListData, for string values. For example, two
        // "TEL;HOME:..." lines leave both numbers in one list, in input order.
        if (list == null)
        {
            list1 = new ArrayList<String>();
            list1.add(data);
        }
        else
        {
            list1 = list;
            list1.add(data);

        }
        return list1;
    }

}
