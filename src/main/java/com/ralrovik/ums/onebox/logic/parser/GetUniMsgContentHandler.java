/*
 * Turns a SAX-parsed message reply into a list of UniMsg objects. Each uniMsg start element opens
 * a new message, and each msgCtn start element opens a content part attached to the current
 * message. When a leaf element closes, its text is assigned by tag either to the message or, for
 * name, size, type, url and ctn, to the latest content part. Some tags derive extra state: rcv
 * text is joined with commas, mType 5 restores the raw recipient text, and drct and dFlg set the
 * box type.
 */
package com.ralrovik.ums.onebox.logic.parser;

import com.ralrovik.ums.onebox.model.AttachInfo;
import com.ralrovik.ums.onebox.model.MsgCtn;
import com.ralrovik.ums.onebox.model.UniMsg;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetUniMsgContentHandler extends DefaultHandler {
    private static final String TAG = "GetUniMsgContentHandler";

    private static final String UNI_MSG = "uniMsg";
    private static final String MSG_ID = "msgID";
    private static final String O_ID = "oID";
    private static final String USR = "usr";
    private static final String RCV = "rcv";
    private static final String SND = "snd";
    private static final String TTL = "ttl";
    private static final String M_TYPE = "mType";
    private static final String DRCT = "drct";
    private static final String L_TYPE = "lType";
    private static final String T = "t";
    private static final String CC = "cc";
    private static final String BCC = "bcc";
    private static final String TXT = "txt";
    private static final String STATE = "state";
    private static final String TXT_TYPE = "txtType";
    private static final String D_FLG = "dFlg";
    private static final String RD_FLG = "rdFlg";
    private static final String C_NUM = "cNum";
    private static final String MSG_CTN = "msgCtn";
    private static final String NAME = "name";
    private static final String SIZE = "size";
    private static final String TYPE = "type";
    private static final String URL = "url";
    private static final String CTN = "ctn";
    private static final String ATTACH_INFO = "attachInfo";

    public static final int EMAIL_TYPE = 5;

    public static final String COMMA_SPLIT = ",";

    /**
     * rcv text is split on this platform separator, so lines that use a different separator stay
     * as one entry.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private StringBuffer buf;

    private List<UniMsg> uniMsgList;

    private UniMsg uniMsg;

    private MsgCtn msgCtn;

    /**
     * Set when the first msgCtn opens and never cleared, so content-part tags are accepted from
     * then on.
     */
    private boolean isMsgCtn;
    // 临时记录的上一次的标志
    private String preTag;

    /**
     * Raw text of the most recent rcv element in the document, used for the email case under
     * mType.
     */
    private String rcvStr;

    @Override
    public void startDocument() throws SAXException {
        uniMsgList = new ArrayList<UniMsg>();

    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {
        preTag = localName;
        initData();
        buf = new StringBuffer();
    }

    private void initData() {

        // A msgCtn must sit inside a uniMsg, because the new part is added to the current
        // message's content list.
        if (preTag.equals(UNI_MSG)) {
            uniMsg = new UniMsg();
            uniMsgList.add(uniMsg);
        } else if (preTag.equals(MSG_CTN)) {
            msgCtn = new MsgCtn();
            isMsgCtn = true;
            uniMsg.getMsgCtnList().add(msgCtn);
        } else if (preTag.equals(MSG_CTN)) {
            isMsgCtn = true;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        buf.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // No tag check is needed here: preTag is nulled after every close, so a container that
        // closes after its children arrives with preTag null and is ignored.
        loadUniMsgData(buf.toString());
        preTag = null;
    }

    private void loadUniMsgData(String data) {
        if (!StringUtil.isNullOrEmpty(preTag)) {
            if (uniMsg == null) {
                return;
            }
            if (preTag.equals(MSG_ID)) {

                uniMsg.setMsgID(data);

            } else if (preTag.equals(O_ID)) {

                uniMsg.setoID(data);

            } else if (preTag.equals(USR)) {

                uniMsg.setUsr(data);

            } else if (preTag.equals(RCV)) {
                // 邮件收件人是逗号隔开的
                rcvStr = data;
                LogUtil.i(TAG, "----data:" + data);
                StringBuffer dataBuf = new StringBuffer();
                if (!StringUtil.isNullOrEmpty(data)) {
                    // Lines are joined with commas, and repeated rcv elements are appended. With a
                    // "\n" separator, "a\nb" gives "a,b", and a later "c" gives "a,b,c"; an empty
                    // later rcv leaves the value unchanged.
                    String[] dataAry = data.split(LINE_SEPARATOR);
                    for (int i = 0; i < dataAry.length; i++) {
                        dataBuf.append(dataAry[i]);
                        if (i != dataAry.length - 1) {
                            dataBuf.append(COMMA_SPLIT);
                        }
                    }

                }
                if (!StringUtil.isNullOrEmpty(uniMsg.getRcv())) {
                    if (!StringUtil.isNullOrEmpty(dataBuf.toString())) {
                        uniMsg.setRcv(uniMsg.getRcv() + COMMA_SPLIT
                                + dataBuf.toString());
                    }
                } else {
                    uniMsg.setRcv(dataBuf.toString());
                }

                LogUtil.i(TAG, "----uniMsg.getRcv():" + uniMsg.getRcv());
            } else if (preTag.equals(SND)) {

                uniMsg.setSnd(StringUtil.decodeString(data));

            } else if (preTag.equals(TTL)) {

                uniMsg.setTtl(data);

            } else if (preTag.equals(M_TYPE)) {

                // Integer fields throw NumberFormatException on non-numeric or empty text such as
                // <mType/>, which ends the parse.
                int mType = Integer.parseInt(data);

                uniMsg.setmType(mType);

                // For email, the joined value is replaced by the raw rcv text. This applies only
                // if rcv appears before mType within the message.
                if (mType == EMAIL_TYPE) {
                    uniMsg.setRcv(rcvStr);
                }

            } else if (preTag.equals(DRCT)) {

                uniMsg.setDrct(Integer.parseInt(data));

                // drct 1 gives box type 2 and drct 2 gives box type 1. Any other value leaves the
                // box type unchanged, including "01", which parses to 1 but fails the string
                // match.
                if (data.equals("1")) {
                    uniMsg.setBoxType(2);
                } else if (data.equals("2")) {
                    uniMsg.setBoxType(1);
                }

            } else if (preTag.equals(L_TYPE)) {

                uniMsg.setlType(Integer.parseInt(data));

            } else if (preTag.equals(T)) {

                uniMsg.setT(data);

            } else if (preTag.equals(CC)) {

                uniMsg.setCc(data);

            } else if (preTag.equals(BCC)) {

                uniMsg.setBcc(data);

            } else if (preTag.equals(TXT)) {

                uniMsg.setTxt(data);

            } else if (preTag.equals(STATE)) {

                uniMsg.setState(Integer.parseInt(data));

            } else if (preTag.equals(TXT_TYPE)) {

                uniMsg.setTxtType(Integer.parseInt(data));

            } else if (preTag.equals(D_FLG)) {

                uniMsg.setdFlg(Integer.parseInt(data));

                // dFlg 2 sets box type 3. It overrides a drct-derived value if dFlg comes later,
                // and is overridden if it comes earlier.
                if (data.equals("2")) {
                    uniMsg.setBoxType(3);
                }
            } else if (preTag.equals(RD_FLG)) {

                uniMsg.setRdFlg(Integer.parseInt(data));
            } else if (preTag.equals(C_NUM)) {
                uniMsg.setcNum(Integer.parseInt(data));
            } else if (preTag.equals(ATTACH_INFO)) {
                ArrayList<AttachInfo> list = uniMsg.getAttachList();
                if (null == list) {
                    list = new ArrayList<AttachInfo>();
                }
                parseAttachInfo(data, list);
            } else {
                loadMsgCtnData(data);
            }

        }
    }

    private void loadMsgCtnData(String data) {
        // Content tags are dropped until a msgCtn has opened, and tags matching none of the five
        // are ignored.
        if (isMsgCtn && msgCtn != null) {
            if (preTag.equals(NAME)) {

                msgCtn.setName(data);

            } else if (preTag.equals(SIZE)) {

                msgCtn.setSize(data);
            } else if (preTag.equals(TYPE)) {

                msgCtn.setType(data);
            } else if (preTag.equals(URL)) {

                msgCtn.setUrl(data);
            } else if (preTag.equals(CTN)) {

                msgCtn.setCtn(data);
            }
        }
    }

    public List<UniMsg> getUniMsgList() {
        return uniMsgList;
    }

    /**
     * 解析附件数据列表
     */
    private void parseAttachInfo(String data, ArrayList<AttachInfo> list) {
        // Entries are split on "|" and fields on ","; only entries with exactly five fields become
        // name, size, type, start and end. For example, "a.jpg,100,image,0,99|b,2" yields one
        // entry with start 0 and end 99. A bad number stops the loop, and entries already added
        // are kept.
        if (data != null) {
            String[] infos = data.split("\\|");
            try {
                for (String info : infos) {
                    String[] strs = info.split(",");
                    LogUtil.d(TAG, "parseAttachInfo:" + info);
                    if (strs.length == 5) {
                        AttachInfo ai = new AttachInfo();
                        ai.name = strs[0];
                        ai.size = strs[1];
                        ai.type = strs[2];
                        ai.start = Integer.parseInt(strs[3]);
                        ai.end = Integer.parseInt(strs[4]);
                        list.add(ai);
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
