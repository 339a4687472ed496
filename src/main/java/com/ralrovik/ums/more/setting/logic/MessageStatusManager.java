/*
 * Reads and changes the on/off status of per-service messaging features and mirrors each one as a
 * flag in SettingSharedPrefrences. queryMsgStatus runs QueryMsgStatusThread, which fetches the
 * status of every service and writes each item through setServiceStatus. modifyMsgStatus picks an
 * action type for the service id, builds a "modify" request and runs ModifyMsgStatus, which stores
 * the new flag on success. Both threads treat a return code of "0" as success and report through
 * the listener and action fields inherited from BaseAction. The getters only read stored flags, so
 * they reflect the last successful query or change.
 */
package com.ralrovik.ums.more.setting.logic;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.more.setting.model.ModifyMsgServiceStatusXML;
import com.ralrovik.ums.more.setting.model.QueryMsgServiceStatusXML;
import com.ralrovik.ums.more.setting.utils.Constant;
import com.ralrovik.ums.more.setting.utils.SettingSharedPrefrences;
import com.ralrovik.ums.onebox.model.ServiceItem;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

public class MessageStatusManager extends BaseAction {
    /**
     * Static, so it is shared by every instance: while any query is in flight, further
     * queryMsgStatus calls on any manager are ignored.
     */
    private static boolean isRequest = false;
    /**
     * Set by modifyMsgStatus and copied into each ModifyMsgStatus thread at the moment that thread
     * is constructed.
     */
    private String svcId;
    /**
     * Built when the manager is constructed, so RalroVikDroid.getContext() must already be
     * available then.
     */
    private SettingSharedPrefrences prefrences = new SettingSharedPrefrences(
            RalroVikDroid.getContext());

    public void queryMsgStatus(ActionHandlerListener listener) {
        // A call made while a query runs returns without starting a thread or notifying its
        // listener.
        if (!isRequest) {
            isRequest = true;
            this.action = ActionHandlerListener.ActionTypes.QUERY_MSG_SERVICE_STATUS;
            this.listener = listener;
            new QueryMsgStatusThread().start();
        }
    }


    /**
     * Performs the query synchronously; in this class it is called only from QueryMsgStatusThread.
     */
    private QueryMsgServiceStatusXML requestMsgStatus() throws Exception{
        QueryMsgServiceStatusXML receive = MessageConfigConnect.getInstance()
                .queryMsgServiceStatus();
        return receive;
    }

    public void modifyMsgStatus(ActionHandlerListener listener,
                                String command, String svcid) {
        this.listener = listener;

        this.svcId = svcid;
        // Maps the service id to the action type used for later callbacks, so svcid must not be
        // null. An id that matches none of these branches leaves action at its previous value, but
        // the request is still sent.
        if (svcId.equals(Constant.FIREWALL_SERVICE))
            action = ActionHandlerListener.ActionTypes.MODIFY_FIREWALL_SERVICE_STATUS;
        else if (svcId.equals(Constant.SMS_SHIFT_SERVICE))
            action = ActionHandlerListener.ActionTypes.MODIFY_SIFT_SERVICE_STATUS;
        else if (svcId.equals(Constant.SMS_COPY_SERVICE))
            action = ActionHandlerListener.ActionTypes.MODIFY_COPY_SERVICE_STATUS;
        else if (svcId.equals(Constant.SMS_AUTO_REPLY_SERVICE))
            action = ActionHandlerListener.ActionTypes.MODIFY_AUTO_REPLY_SERVICE_STATUS;
        else if (svcId.equals(Constant.SMS_SIGN_SERVICE))
            action = ActionHandlerListener.ActionTypes.MODIFY_SIGN_SERVICE_STATUS;
        else if (svcId.equals(Constant.SMS_WAREHOUSE_SERVICE))
            action = ActionHandlerListener.ActionTypes.MODIFY_WAREHOUSE_SERVICE_STATUS;
        ModifyMsgServiceStatusXML service = createModifyServiceStatusSend(svcid,
                command);
        // The thread copies svcId in its field initializer during construction, so the assignment
        // at the top of this method must come before this line.
        new ModifyMsgStatus(service).start();
    }

    private void requestSuccess(QueryMsgServiceStatusXML receive) {
        // getItems() must not be null.
        for (int i = 0; i < receive.getItems().size(); i++) {
            ServiceItem serviceItem = receive.getItems().get(i);
            LogUtil.d("service", "svcId : " + serviceItem.getSvcId() + ":"
                    + serviceItem.getSvcStatus());
            String svcid = serviceItem.getSvcId();
            String svcstatus = serviceItem.getSvcStatus();
            // Each item is written on its own, and ids that setServiceStatus does not handle are
            // skipped. For example, an item with the firewall id and status "1" stores black
            // active as true.
            setServiceStatus(svcid, svcstatus);
        }
        // These lines only log. isNotifyEmail is read but never written by this class.
        LogUtil.d("service", "black : " + prefrences.isBlackActive());
        LogUtil.d("service", "isReceiveActive : "
                + prefrences.isReceiveActive());
        LogUtil.d("service", "isNotifyEmail : " + prefrences.isNotifyEmail());
    }

    /**
     * Both arguments must be non-null. Only "1" means active; any other value, such as "0" or "2",
     * stores false, and an unknown svcid changes nothing. The outer ifs have no braces, so Java
     * pairs each first else with the status test and the following else with the service test.
     * Adding a statement without braces would change that pairing.
     */
    private synchronized void setServiceStatus(String svcid, String svcstatus) {
        if (svcid.equals(Constant.FIREWALL_SERVICE))
            if (svcstatus.equals("1")) {
                prefrences.setBlackActive(true);
            } else {
                prefrences.setBlackActive(false);
            }
        else if (svcid.equals(Constant.SMS_WAREHOUSE_SERVICE))
            if (svcstatus.equals("1")) {
                prefrences.setReceiveActive(true);
            } else {
                prefrences.setReceiveActive(false);
            }
        else if (svcid.equals(Constant.SMS_SHIFT_SERVICE))
            if (svcstatus.equals("1")) {
                prefrences.setForwardActive(true);
            } else {
                prefrences.setForwardActive(false);
            }
        else if (svcid.equals(Constant.SMS_COPY_SERVICE))
            if (svcstatus.equals("1")) {
                prefrences.setCopyActive(true);
            } else {
                prefrences.setCopyActive(false);
            }
        else if (svcid.equals(Constant.SMS_AUTO_REPLY_SERVICE))
            if (svcstatus.equals("1")) {
                prefrences.setReplyActive(true);
            } else {
                prefrences.setReplyActive(false);
            }
        else if (svcid.equals(Constant.SMS_SIGN_SERVICE)) {
            if (svcstatus.equals("1")) {
                prefrences.setSignActive(true);
            } else {
                prefrences.setSignActive(false);
            }
        }
    }

    class QueryMsgStatusThread extends Thread {
        @Override
        public void run() {
            try {
                final QueryMsgServiceStatusXML receive = requestMsgStatus();
                // The flag is cleared here and again in finally, so it is released on every path,
                // including exceptions.
                isRequest = false;
                if (receive != null && receive.getRetCode().equals("0")) {
                    requestSuccess(receive);
                    // action is read from the shared field at this moment, so it holds whatever
                    // the latest call on this manager set.
                    handleActionSuccess(action, null);
                } else {
                    handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
                }
            } catch (Exception e) {
                // An exception goes only to catchException; handleActionFailure is not called on
                // this path.
                catchException(action, e);
            } finally {
                isRequest = false;
            }

        }

    }

    class ModifyMsgStatus extends Thread {
        private ModifyMsgServiceStatusXML service;
        private final String svcId = MessageStatusManager.this.svcId;

        public ModifyMsgStatus(ModifyMsgServiceStatusXML service) {
            this.service = service;
        }

        @Override
        public void run() {
            try {
                final ModifyMsgServiceStatusXML receive = MessageConfigConnect
                        .getInstance().modifyServiceStatus(service);
                LogUtil.d("log", " receive ose : " + receive);
                if (receive != null && "0".equals(receive.getRetCode())) {
                    // The status sent in the request, not any value in the reply, becomes the
                    // stored flag: "1" stores true, anything else stores false. An id matching no
                    // branch stores nothing and gets no callback.
                    String command = service.getSvcStatus();
                    // The branch uses the svcId captured when this thread was created, so a later
                    // modifyMsgStatus call does not change it.
                    if (svcId.equals(Constant.FIREWALL_SERVICE)) {
                        prefrences.setBlackActive("1".equals(command));
                        handleActionSuccess(
                                ActionHandlerListener.ActionTypes.MODIFY_FIREWALL_SERVICE_STATUS, null);
                    } else if (svcId.equals(Constant.SMS_SHIFT_SERVICE)) {
                        prefrences.setForwardActive("1".equals(command));
                        handleActionSuccess(
                                ActionHandlerListener.ActionTypes.MODIFY_SIFT_SERVICE_STATUS, null);
                    } else if (svcId.equals(Constant.SMS_COPY_SERVICE)) {
                        prefrences.setCopyActive("1".equals(command));
                        handleActionSuccess(
                                ActionHandlerListener.ActionTypes.MODIFY_COPY_SERVICE_STATUS, null);
                    } else if (svcId.equals(Constant.SMS_AUTO_REPLY_SERVICE)) {
                        prefrences.setReplyActive("1".equals(command));
                        handleActionSuccess(
                                ActionHandlerListener.ActionTypes.MODIFY_AUTO_REPLY_SERVICE_STATUS, null);
                    } else if (svcId.equals(Constant.SMS_SIGN_SERVICE)) {
                        prefrences.setSignActive("1".equals(command));
                        handleActionSuccess(
                                ActionHandlerListener.ActionTypes.MODIFY_SIGN_SERVICE_STATUS, null);
                    } else if (svcId.equals(Constant.SMS_WAREHOUSE_SERVICE)) {
                        prefrences.setReceiveActive("1".equals(command));
                        handleActionSuccess(
                                ActionHandlerListener.ActionTypes.MODIFY_WAREHOUSE_SERVICE_STATUS, null);
                    }
                } else {
                    // The failure mapping also covers the receipt service id, which
                    // modifyMsgStatus never maps to an action. Any id outside these branches gets
                    // no failure callback.
                    if (svcId.equals(Constant.FIREWALL_SERVICE))
                        handleActionFailure(ActionHandlerListener.ActionTypes.MODIFY_FIREWALL_SERVICE_STATUS, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
                    else if (svcId.equals(Constant.SMS_SHIFT_SERVICE))
                        handleActionFailure(ActionHandlerListener.ActionTypes.MODIFY_SIFT_SERVICE_STATUS, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
                    else if (svcId.equals(Constant.SMS_COPY_SERVICE))
                        handleActionFailure(ActionHandlerListener.ActionTypes.MODIFY_COPY_SERVICE_STATUS, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
                    else if (svcId.equals(Constant.SMS_RECEIPT_SERVICE))
                        handleActionFailure(ActionHandlerListener.ActionTypes.MODIFY_RECEIPT_SERVICE_STATUS, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
                    else if (svcId.equals(Constant.SMS_AUTO_REPLY_SERVICE))
                        handleActionFailure(ActionHandlerListener.ActionTypes.MODIFY_AUTO_REPLY_SERVICE_STATUS, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
                    else if (svcId.equals(Constant.SMS_SIGN_SERVICE))
                        handleActionFailure(ActionHandlerListener.ActionTypes.MODIFY_SIGN_SERVICE_STATUS, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
                    else if (svcId.equals(Constant.SMS_WAREHOUSE_SERVICE))
                        handleActionFailure(ActionHandlerListener.ActionTypes.MODIFY_WAREHOUSE_SERVICE_STATUS, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
                }
            } catch (Exception e) {
                LogUtil.e("ModifyMsgStatus", "ModifyMsgStatus : ", e);
                // Uses the shared action field rather than the captured svcId, so it carries the
                // action set by the latest modifyMsgStatus call.
                catchException(action, e);
            }
        }

    }

    private synchronized ModifyMsgServiceStatusXML createModifyServiceStatusSend(
            String svcid, String svcstatus) {
        ModifyMsgServiceStatusXML model = new ModifyMsgServiceStatusXML();
        // The user account comes from AASManager's current user info, so a user must be loaded
        // before a modify request is built.
        model.setStrSCCUserName(AASManager.getInstence().getUserInfo().getUserAccount());
        model.setXmlUserInfo("");
        model.setAction("modify");
        model.setSvcId(svcid);
        model.setSvcStatus(svcstatus);
        return model;
    }

    /**
     * Returns the stored sign-service flag. None of these getters contact the server.
     */
    public boolean getMsgStatus() {
        return prefrences.isSignActive();
    }

    public boolean getMsgReply() {
        return prefrences.isReplyActive();
    }

    public boolean getBlackStatus() {
        return prefrences.isBlackActive();
    }

    public boolean getReceiveStatus() {
        return prefrences.isReceiveActive();
    }

    /**
     * The notify-email flag is read here but is never set by this class.
     */
    public boolean getNotifyStatus() {
        return prefrences.isNotifyEmail();
    }

    public boolean getForwardStatus() {
        return prefrences.isForwardActive();
    }

    public boolean getCopyStatus() {
        return prefrences.isCopyActive();
    }
}
