package com.ralrovik.ums.sns;

import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.logic.LoginFlowManager;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.model.BindResult;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.util.concurrent.Callable;
import java.util.function.Consumer;

/** Steps the SNS tests share: log in, take up the bound networks as the app does, wait for an action. */
final class SnsSteps {
    private SnsSteps() {
    }

    /** Runs an action of the app and waits for its outcome: "ok" or "failed:" plus the error text. */
    static String call(Consumer<ActionHandlerListener> action) throws Exception {
        final String[] out = new String[1];
        action.accept(new ActionHandlerListener() {
            @Override
            public void actionSuccess(ActionTypes type, String msg) {
                out[0] = "ok";
            }

            @Override
            public void actionFailure(ActionTypes type, ErrorTypes error, String msg) {
                out[0] = "failed:" + msg;
            }
        });
        AppRun.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return out[0] != null;
            }
        }, 15000);
        return out[0];
    }

    /** Creates the account on the back end and logs in through AASManager, as LoginActivity does. */
    static BackEnd.Account login(BackEnd be, final String msisdn, final String password) throws Exception {
        AasService.createAccount(be, msisdn, password);
        String r = call(l -> AASManager.getInstence().login(msisdn.substring(2), password, "123456", l,
                ActionHandlerListener.ActionTypes.LOGIN));
        if (!"ok".equals(r)) throw new AssertionError("login: " + r);
        return be.accounts.get(msisdn);
    }

    /** Reads the bound networks from the SNS proxy and takes them up, as the login flow does. */
    static void loadBindings() throws Exception {
        BindResult result = new BindResult();
        SNSManager.getInstence().getBindSnsInfo(null, result, ActionHandlerListener.ActionTypes.GET_ALL_SNS_INFO);
        LoginFlowManager.getInstance(RalroVikDroid.getContext()).setBindList(result);
    }
}
