/*
 * Loads and edits the auto-reply texts and keeps a local copy of them in ReplyDbHelper.
 * queryReplyInfo sends a "query" request built by createServiceInfoSend through
 * QueryReplyInfoThread, and a successful result replaces every stored reply for the service.
 * setReplyInfo sends a caller-built request through SetReplyServiceThread, and once the server
 * returns "0" it applies the same add, modify or delete locally. Results reach the caller through
 * the listener and action fields inherited from BaseAction. A static isRequest flag lets only one
 * query run at a time.
 */
package com.ralrovik.ums.more.setting.logic;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.more.setting.model.ReplyProperty;
import com.ralrovik.ums.more.setting.model.ServiceInfoXML;
import com.ralrovik.ums.more.setting.model.SetReplyService;
import com.ralrovik.ums.more.setting.utils.Constant;
import com.ralrovik.ums.onebox.model.Property;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.db.ReplyDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.syncml.pim.StringUtil;

public class SMSReplyViewManager extends BaseAction {
    private static boolean isRequest = false; 
    private String svcId=Constant.SMS_AUTO_REPLY_SERVICE;
    public void queryReplyInfo(ActionHandlerListener listener) {
        // A call made while a query runs is ignored, with no callback.
        if (!isRequest) {
            isRequest = true;
            this.listener = listener;
            action = ActionHandlerListener.ActionTypes.QUERY_AUTO_REPLY_INFO;
            new QueryReplyInfoThread(createServiceInfoSend()).start();
        }
    }

    public void setReplyInfo(SetReplyService service, ActionHandlerListener listener) {
        this.listener = listener;
        action = ActionHandlerListener.ActionTypes.MODIFY_AUTO_REPLY_INFO;
        new SetReplyServiceThread(service).start();
    }

    private void processSuccess(SetReplyService model) {
        ReplyDbHelper db = ReplyDbHelper.getInstance();
        // Replace-all: the rows for this service are deleted first, so a null or empty property
        // list leaves no replies stored.
        db.deleteAll(svcId);
        // The counter starts at 1 and is incremented before use, so replies without a group get
        // ids "2", "3" and so on. Replies that have a group keep the id they arrived with.
        int id =1;
        if (model.getPropertys() != null) {
            for (ReplyProperty reply : model.getPropertys()) {
                LogUtil.d("log", " property content : " + reply.getReplyInfo());
                // Replies without a group get group "0" and a locally numbered id
                if(StringUtil.isNullOrEmpty(reply.getGroupId())){
                    reply.setGroupId("0");
                    reply.setId(++id+"");
                }
                db.insertReply(reply, svcId);
                LogUtil.d("manager", " insert success");
            }
        }
    }

    class QueryReplyInfoThread extends Thread {
        private ServiceInfoXML model;

        public QueryReplyInfoThread(ServiceInfoXML model) {
            this.model = model;
        }

        @Override
        public void run() {
            try {
                SetReplyService receive = MessageConfigConnect.getInstance()
                        .queryReplyInfo(model);
                // Released before the replies are stored, so a new query may start while this one
                // is still rewriting the database.
                isRequest = false;
                if (receive != null&&"0".equals(receive.getRetCode())) {
                    processSuccess(receive);
                    handleActionSuccess(action, null);
                } else {
                    // A null answer or a non-"0" code is reported as a disconnect error.
                    handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_HTTP_DISCONNECT, null);
                }
            } catch (Exception e) {
                isRequest = false;
                // On an exception the failure callback with ERROR_UNKNOW comes first, followed by
                // catchException.
                handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_UNKNOW, null);
                LogUtil.e("QueryReplyInfoThread", "QueryReplyInfoThread : ", e);
                catchException(action, e);
            }
        }

    }

    class SetReplyServiceThread extends Thread {
        private SetReplyService service;

        public SetReplyServiceThread(SetReplyService service) {
            this.service = service;
        }

        @Override
        public void run() {
            try {
                SetReplyService receive = MessageConfigConnect.getInstance().
                		setReplyService(service);
                if (receive != null && "0".equals(receive.getRetCode())) {
                    LogUtil.d("service",
                            "reply retCode : " + receive.getRetCode());
                    ReplyDbHelper db = ReplyDbHelper.getInstance();
                    // Any action other than these three changes nothing locally but still reports
                    // success.
                    if ("add".equals(service.getAction())) {
                    	doAdd(service,receive, db);
                    } else if ("modify".equals(service.getAction())) {
                    	doUpdate(service, db);
                    } else if ("delete".equals(service.getAction())) {
                    	doDelete(service, db);
                    }
                    handleActionSuccess(action, null);
                } else {
                	String lastRetCode = "";
                    // A return code of "1" becomes the group_reply_exist string passed to the
                    // listener. Every other failure passes an empty string.
                    if (receive != null && receive.getRetCode().equals("1")) {
                    	lastRetCode = RalroVikDroid.getContext().getString(R.string.group_reply_exist);
                    }
                    LogUtil.d("manager", " return code : " + lastRetCode);
                    handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_UNKNOW, lastRetCode);
                }
            } catch (Exception e) {
                handleActionFailure(action,ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, "");
                LogUtil.e("SetReplyServiceThread", "SetReplyServiceThread : ", e);
                catchException(action, e);
            }
        }
    }
    
    /**
     * Uses only the first property, so the list must not be empty. The delete is by group id.
     */
    private void doDelete(SetReplyService service, ReplyDbHelper db) {
    	db.deleteReply(service.getPropertys().get(0).getGroupId());
	}
    
    /**
     * Uses only the first property and stores it under this manager's service id.
     */
    private void doUpdate(SetReplyService service, ReplyDbHelper db) {
    	db.modifyReply(service.getPropertys().get(0),svcId);
	}
    
    private void doAdd(SetReplyService service,SetReplyService receive, ReplyDbHelper db){
        // The new reply takes the id assigned by the server
        service.getPropertys().get(0).setId(receive.getPropertys().get(0).getId());
        // Both the request and the reply need at least one property. Every property of the request
        // is inserted under the request's own service id, not this manager's.
        db.insertBeach(service.getPropertys(),service.getSvcId());
    }

    /**
     * Builds a request for the "info" property of this manager's service id, with action "query".
     */
    public synchronized ServiceInfoXML createServiceInfoSend() {
        ServiceInfoXML model = new ServiceInfoXML();
        Property property = new Property();
        property.setName("info");
        model.setProperty(property);
        model.setSvcId(svcId);
        model.setAction("query");
        return model;
    }

}
