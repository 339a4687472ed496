/*
 * Declares the onebox message operations an implementation must provide. They cover paging and
 * searching unified messages, pulling and fetching email, sending SMS, MMS and email, changing
 * message state and managing messages, service status, transfers and counts. The methods return
 * results directly as int, String or lists. Many declare throws Exception, so callers must handle
 * failures, while the others declare no checked exceptions.
 */
package com.ralrovik.ums.onebox.logic.action;

import com.ralrovik.ums.onebox.model.Message;
import com.ralrovik.ums.onebox.model.OneboxItemModel;
import com.ralrovik.ums.onebox.model.UniMsg;

import java.util.List;

public interface OneboxInterface {
    
    /**
     * Every paging and filter value is passed separately, and the int result is for the
     * implementation to define.
     */
    int loadOfflineData(String sort, int pageindex, int type, int pagesize, String sercNum, String sercTime, String ctlg, String inputkey, String contact) throws Exception;

    /**
     * This overload returns a String. The other getUniMsg overload adds startNum and shareState
     * and returns an int.
     */
    String getUniMsg(String keywords, int type, int sort, int pageSize, String svrBeginTime, String svrEndTime, String contacts)
            throws Exception;

    int getUniMsg(String keywords, int type, int sort, int startNum, int pageSize, String beginTime, String endTime, int shareState, String contact)
            throws Exception;

    int getUniMsgByID(String contact, boolean reset) throws Exception;

    /**
     * Takes a list of email address IDs, the same kind of list PullEmailAction writes into
     * EMailAddrID elements.
     */
    int pullEmail(List<String> emailAddridList) throws Exception;

    int getFullEmail(String emailid);

    /**
     * The only query here that returns UniMsg models; getMsgContacts returns OneboxItemModel items
     * instead.
     */
    List<UniMsg> getUniMsgContacts(String keywords, int type, int sort, int orderBy, int pageSize, String svrBeginTime, String svrEndTime,
            int shareState, int unrreplyType, String contacts) throws Exception;

    List<OneboxItemModel> getMsgContacts(String keywords, int type, int sort, int orderBy, int pageSize, int pageIndex) throws Exception;

    /**
     * It declares no checked exception, unlike sendEmail, so implementations must report failure
     * through the returned String.
     */
    String sendSMS(List<String> recvs, String subject, String EmailMsg, Message message, List<String> attachs, int type, String cmsgid);

    String webSendMMS(List<String> rcv, String sender, List<String> ccList, String subject, String txt, Message message, List<String> atts, int MMSType,
            String beginDate, String FTPServer, int SendReport);

    String sendEmail(String sendto, String sendcc, String sendbb, String subject, String contact, String head, String date, String sender, String filePaths,
            List<String> atts, String cmsgid) throws Exception;

    int setMsgStat(List<String> list, String keywords) throws Exception;

    int mgtMessageInfo(String keywords, List<String> messageid, String msi, int orderBy) throws Exception;

    /**
     * Takes message IDs, the kind of list GetUniMsgInfoByIDAction puts into its request.
     */
    int getUniMsgInfoByID(List<String> list);

    int setSvcStatus(int value);

    String getSvcStatus();

    int sendUploadAndDownload(String path, String[] httpServer);

    int getUniMsgCount(String timer, int type, String beginTime, String endTime) throws Exception;

    void updateUniMsgState(UniMsg data);

}
