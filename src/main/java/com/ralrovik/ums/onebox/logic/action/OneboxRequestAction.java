/*
 * Declares the request entry points that UI code calls for onebox messages, plus the string keys
 * used for message fields. Almost every method takes an ActionHandlerListener and returns void, so
 * results can reach the caller only through that listener or through side effects of the
 * implementation. Only a few methods take no listener: the getMmsMsgById and getMmsMsgByUrl
 * lookups, the ID-list lookups, and updateUniMsgState. The KEY_ constants are interface fields, so
 * they are implicitly public, static and final whether or not they say so.
 */
package com.ralrovik.ums.onebox.logic.action;

import android.os.Handler;

import com.ralrovik.ums.onebox.model.MatchBean;
import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.model.UniMsg;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.util.ArrayList;
import java.util.List;

public interface OneboxRequestAction {

    /**
     * Takes only the listener, with nothing to filter or page by.
     */
    void refreshOneboxMainData(ActionHandlerListener actionListener);

    void getMsgContacts(ActionHandlerListener actionListener, String sCriteria, int nPage, int nPageLen, int nMsgType, int nSortOrder,
            int shareStatus);

    /**
     * get mms content
     */
    void getMmsMsgById(String msgid, String sender, String timestamp, String oid,
                       String contact, boolean isPreview);

    /**
     * get mms content
     */
    void getMmsMsgById(String contact);

    /**
     * get mms content
     * 
     * @param path
     */
    void getMmsMsgByUrl(String contact, String timer, String type, String folderId, String folderType, String path);

    /**
     * The only method that also takes an android.os.Handler, which the implementation can use
     * besides the listener.
     */
    void getUniMsgContacts(ActionHandlerListener actionListener, Handler handler, String shareBox,
            int type, int sortFiled, int ascending, int shareState,
            String startTime, String endTime, int pageSize, String criteria);

    /**
     * The message selector arrives as one String named map, not as separate IDs.
     */
    void getUniMsgById(ActionHandlerListener actionListener, String map, boolean isPreview);

    void getUniMsgByTimer(ActionHandlerListener actionListener, String keyWord, int state, int hasAtt, int pageSize, String criteria, String startTime,
            String endTime);

    /**
     * Applies one status string to every message ID in the list.
     */
    void setMsgStat(ActionHandlerListener actionListener, List<String> msgids, String status);

    /**
     * This one and getUniMsgInfoByID take the same ID list with no listener and no return value.
     */
    void getSpecUniMsgInfoByID(List<String> msgids);

    void getUniMsgInfoByID(List<String> msgids);

    /**
     * bcc comes as a list while cc is one string, and any matched entries come as an ArrayList of
     * MatchBean.
     */
    void sendEmail(ActionHandlerListener actionListener, String content, String mtype, String head, String subject, String body, String date, String uid,
            String id, String cc, List<String> bcc, String fileurl, ArrayList<MatchBean> list);

    /**
     * webSendMMS and sendSMS both take the original Message and a list of media file paths.
     */
    void webSendMMS(ActionHandlerListener actionListener, List<String> rcv, String sender, List<String> cc,
            String subject, String body, Message original, List<String> mediaFiles, int dRType,
            String beginDate, String ftpServer, int nTranID);

    void sendSMS(ActionHandlerListener actionListener, List<String> contacts, String subject, String body, Message original, List<String> mediaFiles, int dRType,
            String beginDate);

    void pullEmail(ActionHandlerListener actionListener, List<String> ids);

    void getEmailByMsgId(ActionHandlerListener actionListener, String msgIds);

    void getFullEmail(ActionHandlerListener actionListener, String msgIds);

    /**
     * The parameters put the operation before the IDs, while MgtMessageInfoAction's XML builder
     * takes the ID list first.
     */
    void mgtMessageInfo(ActionHandlerListener actionListener, String operate, List<String> msgIds, String contact, int mType);

    void loadMoreEmail(ActionHandlerListener actionListener, String contact, int mType, int selectType,
            int shareState, String timer, String endTime, String criteria);

    /**
     * Takes three separate lists, message IDs, another ID list and oids or sequence numbers, plus
     * a flag for a long click.
     */
    void deleteMsgByMsgIdOrOid(ActionHandlerListener actionListener, List<String> msgIds,
            List<String> oArrList, List<String> oidsOrSeq, boolean isLongClick);

    void updateUniMsgState(UniMsg uri);

    /**
     * isJustDownload is passed through to the implementation as a flag.
     */
    void downLoadMMSByID(ActionHandlerListener actionListener, String srvBoxId, boolean isJustDownload);

    /**
     * These keys hold the short field names written into message data, so changing a value breaks
     * anything that reads data stored under the old name.
     */
    public static final String KEY_CTLG = "ctlg";

    public static final String KEY_TYPE = "mType";

    public static final String KEY_SENDER = "snd";

    public static final String KEY_TIME = "time";

    public static final String KEY_RCV = "rcv";

    public static final String KEY_CC = "cc";

    public static final String KEY_BCC = "bcc";

    public static final String KEY_SUB = "ttl";

    public static final String KEY_BODY_TYPE = "textType";

    public static final String KEY_BODY = "txt";

    public static final String KEY_FILE_PATH = "filePaths";

}
