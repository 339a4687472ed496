/*
 * Runs the SMS receive-policy query and update on background threads and mirrors the result into
 * the local settings store. Each public entry method records the listener and action type on the
 * BaseAction fields, builds a ServiceInfoXML naming the "policies" property for a fixed service
 * id, and starts a thread. That thread calls MessageConfigConnect and reports through BaseAction's
 * success, failure or exception handlers. A static flag stops a second query from starting while
 * one is running, and both exits of the query thread clear it. Updates carry no such guard.
 */
package com.ralrovik.ums.more.setting.logic;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.more.SettingProperty;
import com.ralrovik.ums.more.setting.model.ServiceInfoXML;
import com.ralrovik.ums.more.setting.utils.Constant;
import com.ralrovik.ums.more.setting.utils.SettingSharedPrefrences;
import com.ralrovik.ums.onebox.model.Property;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

/**
 * 查询修改短信接收策略
 */
public class MessageReceivePolicyManager extends BaseAction {
    /**
     * Static, so the in-flight guard is shared by every instance of this class.
     */
    private static boolean isRequest = false;
    /**
     * Used as the svcId of both the query and the modify request models.
     */
    private String svcId = "100005";

    /**
     * 查询消息接收策略
     */
    public void queryReceivePolicy(ActionHandlerListener listener) {
        // A repeated query while one is running returns without calling or notifying the new
        // listener.
        if (isRequest) return;
        isRequest = true;
        // Overwrites the shared listener and action fields, so a modify started in between
        // redirects where later results are reported.
        this.listener = listener;
        action = ActionHandlerListener.ActionTypes.QUERY_MSG_SERVICE_STATUS;
        new QueryServiceInfoThread(createServiceInfoSend()).start();
    }

    /**
     * 修改短信接收策略
     *
     * @param listener
     * @param status
     */
    public void modifyReceivePolicy(ActionHandlerListener listener, int status) {
        // No in-flight check: each call starts a new thread even if an earlier modify is still
        // running.
        this.listener = listener;
        action = ActionHandlerListener.ActionTypes.MODIFY_MSG_RECEIVE_STATUS;
        new ModifyServiceInfoThread(createModifyServiceInfoSend(status)).start();
    }

    /**
     * Called only after a query returned retCode "0"; it writes the policy to the local settings
     * store.
     */
    private void processSuccess(ServiceInfoXML receive) {
        SettingSharedPrefrences preferences = new SettingSharedPrefrences(
                RalroVikDroid.getContext());
        // A reply without the property leaves the stored policy unchanged.
        if (receive.getProperty() != null) {
            // Any value other than OPEN_POLICY is stored as CLOSE_POLICY, so only the two known
            // values are saved; the else branch stores a value equal to OPEN_POLICY.
            if (Constant.OPEN_POLICY != receive.getProperty().getReceivepolicy()) {
                preferences.setMsgReceivePolicy(Constant.CLOSE_POLICY);
            } else {
                preferences.setMsgReceivePolicy(receive.getProperty()
                        .getReceivepolicy());
            }
        }

    }

    /*
     * 赋值查询对象
     */
    public synchronized ServiceInfoXML createServiceInfoSend() {
        // The query model leaves receivepolicy unset; the "query" action asks the server for the
        // current value.
        ServiceInfoXML model = new ServiceInfoXML();
        Property property = new Property();
        property.setName("policies");
        model.setSvcId(svcId);
        model.setAction("query");
        model.setProperty(property);
        return model;
    }

    /*
     * 赋值修改对象
     */
    public synchronized ServiceInfoXML createModifyServiceInfoSend(int status) {
        ServiceInfoXML model = new ServiceInfoXML();
        Property property = new Property();
        property.setName("policies");
        // The requested status is kept in the model so that the modify thread can save it after
        // the server accepts it.
        property.setReceivepolicy(status);
        model.setSvcId(svcId);
        model.setAction("modify");
        model.setProperty(property);
        return model;
    }

    // 查询短信接收策略
    class QueryServiceInfoThread extends Thread {
        private ServiceInfoXML model;

        public QueryServiceInfoThread(ServiceInfoXML model) {
            super();
            this.model = model;
        }

        @Override
        public void run() {
            try {

                // Returns null when the user's account or token is empty, which is treated below
                // as a server failure.
                ServiceInfoXML mReceive = MessageConfigConnect.getInstance()
                        .querySmsReceivePolicy(model);
                // Cleared before the callbacks run, so a listener may start a new query from
                // inside them.
                isRequest = false;
                // Success needs both a reply and retCode "0"; a null reply or any other code
                // reports ERROR_SERVER_EXCEPTION.
                if (mReceive != null && mReceive.getRetCode().equals("0")) {
                    processSuccess(mReceive);
                    SettingProperty.getInstance().setMsgPolicy(true);
                    handleActionSuccess(ActionHandlerListener.ActionTypes.QUERY_MSG_SERVICE_STATUS,
                            null);
                } else {
                    handleActionFailure(ActionHandlerListener.ActionTypes.QUERY_MSG_SERVICE_STATUS,
                            ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
                }
            } catch (Exception e) {
                // Cleared here too, so a failed request does not block later queries.
                isRequest = false;
                LogUtil.e("QueryServiceInfoThread", "QueryServiceInfoThread : ", e);
                catchException(ActionHandlerListener.ActionTypes.QUERY_MSG_SERVICE_STATUS, e);
            }
        }
    }

    // 修改短信接收策略
    class ModifyServiceInfoThread extends Thread {
        private ServiceInfoXML model;

        public ModifyServiceInfoThread(ServiceInfoXML model) {
            super();
            this.model = model;
        }

        @Override
        public void run() {
            try {
                ServiceInfoXML mReceive = MessageConfigConnect.getInstance()
                        .modifySmsReceivePolicy(model);
                // No login check is done on this path, so the server's retCode alone decides
                // success.
                if (mReceive != null && mReceive.getRetCode().equals("0")) {
                    SettingSharedPrefrences preferences = new SettingSharedPrefrences(
                            RalroVikDroid.getContext());
                    // Saves the status that was sent, not a value parsed from the reply, and it is
                    // saved unchanged, without the open/close rule that processSuccess applies.
                    preferences.setMsgReceivePolicy(model.getProperty()
                            .getReceivepolicy());
                    handleActionSuccess(
                            ActionHandlerListener.ActionTypes.MODIFY_MSG_RECEIVE_STATUS, null);
                } else {
                    handleActionFailure(
                            ActionHandlerListener.ActionTypes.MODIFY_MSG_RECEIVE_STATUS,
                            ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
                }
            } catch (Exception e) {
                LogUtil.e("ModifyServiceInfoThread", "ModifyServiceInfoThread : ", e);
                catchException(ActionHandlerListener.ActionTypes.MODIFY_MSG_RECEIVE_STATUS, e);
            }
        }
    }
}
