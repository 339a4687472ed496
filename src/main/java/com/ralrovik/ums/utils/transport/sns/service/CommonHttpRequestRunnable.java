/*
 * Runs one SNS HTTP request on whatever thread executes it and hands the JSON reply to a parser
 * for the target site. A constructor fixes the method, token and URL, plus either a request body
 * or upload params and a file. run() validates these and sends over HTTPS or HTTP according to the
 * shared HttpUtil.snsIsHttps flag. It then routes the parsed JSONObject by the type code to one of
 * five controllers. Failures are reported through the inherited handleActionFailure or
 * catchException, with the same actionType and listener.
 */
package com.ralrovik.ums.utils.transport.sns.service;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * Common action request runnable entity.
 */
public class CommonHttpRequestRunnable extends BaseAction implements Runnable {

    private String url;
    private String token;
    private String httpMethod;
    private String request;
    /**
     * Passed to the transport call and also used to choose the parser in run(); values 1 to 5 are
     * dispatched, and any other value gets no callback.
     */
    private Integer type;
    private ActionHandlerListener.ActionTypes actionType;
    /**
     * Opaque context passed unchanged to the site parser; only the second constructor sets it, so
     * the other two leave it null.
     */
    private Object object;

    // 非空时随请求上传的文件
    private File file = null;
    /**
     * Extra form fields sent with the upload; only the third constructor sets them, and the
     * plain-request path ignores them.
     */
    private Map<String, String> params;

    public CommonHttpRequestRunnable(String httpMethod, String token, String url, String request, Integer type,
                                     ActionHandlerListener.ActionTypes actionType, ActionHandlerListener listener) {
        super();
        this.httpMethod = httpMethod;
        this.url = url;
        this.token = token;
        this.request = request;
        this.type = type;
        this.actionType = actionType;
        this.listener = listener;
    }

    public CommonHttpRequestRunnable(String httpMethod, String token, String url, String request, Integer type,
                                     ActionHandlerListener.ActionTypes actionType, ActionHandlerListener listener, Object o) {
        super();
        this.httpMethod = httpMethod;
        this.url = url;
        this.token = token;
        this.request = request;
        this.type = type;
        this.actionType = actionType;
        this.listener = listener;
        this.object = o;
    }

    /**
     * Upload variant: request and object stay null, so when _file is non-null run() takes the file
     * branch and the parser gets a null context.
     */
    public CommonHttpRequestRunnable(Map<String, String> params, String httpMethod, String token, String url, Integer type, File _file,
                                     ActionHandlerListener.ActionTypes actionType, ActionHandlerListener listener) {
        super();
        this.httpMethod = httpMethod;
        this.url = url;
        this.token = token;
        this.type = type;
        this.actionType = actionType;
        this.params = params;
        this.file = _file;
        this.actionType = actionType;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Only URL, token and method are required here; the request body and the file may both be
        // null.
        if (StringUtil.isNullOrEmpty(url) || StringUtil.isNullOrEmpty(token)
                || StringUtil.isNullOrEmpty(httpMethod)) {
            handleActionFailure(actionType,
                    ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID,
                    "url或token不能为空", listener);
            return;
        }
        try {
            String responseStr = null;
            if (file == null) {// 普通request,不包括文件上传
                // Timing is recorded only around plain requests; uploads are not measured.
                RalroVikDroid.setCurrentAcionTime(System.currentTimeMillis());
                if (HttpUtil.snsIsHttps) {
                    responseStr = HttpsUtil.sendRequestSns(httpMethod, token, url, request, type);
                } else {
                    responseStr = HttpUtil.sendRequestSns(httpMethod, token, url, request, type);
                }
                RalroVikDroid.printCurrentActionTime(action + " web:", System.currentTimeMillis());
            } else {// 上传文件，包括图片等
                if (HttpUtil.snsIsHttps) {
                    responseStr = HttpsUtil.sendSNSReqWithFile(params, httpMethod, token, url, type, file);
                } else {
                    responseStr = HttpUtil.sendSNSReqWithFile(params, httpMethod, token, url, type, file);
                }
            }
            // A null or empty body is reported as a server exception instead of being parsed,
            // since new JSONObject would throw on it.
            if (StringUtil.isNullOrEmpty(responseStr)) {
                handleActionFailure(actionType,
                        ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION,
                        null, listener);
            } else {
                // Malformed JSON throws JSONException here, and the generic catch below reports it
                // through catchException.
                JSONObject ro = new JSONObject(responseStr);
                // type 选择解析响应的站点: 1 Facebook, 2 Twitter, 3 SNS, 4 Odnoklassniki, 5 Vkontakte
                if (2 == type.intValue()) {
                    TwitterController.getInstance().parseTwitterResult(ro, actionType, listener, object);
                } else if (1 == type.intValue()) {
                    FacebookController.getInstance().parseFBResult(ro, actionType, listener, object);
                } else if (3 == type.intValue()) {
                    SNSManager.getInstence().paserSNSInfo(ro, actionType, listener, object);
                } else if (4 == type.intValue()) {
                    OdnoklassnikiController.getInstance().parseOdResponse(ro, actionType, listener, object);
                } else if (5 == type.intValue()) {
                    VkontakteControl.getinstance().parseVkResponse(ro, actionType, listener, object);
                }
            }
        } catch (Exception e) {
            LogUtil.e("CommonHttpRequestRunnable", "sns request: ", e);
            catchException(actionType, e, listener);
        } catch (OutOfMemoryError er) {
            LogUtil.e("CommonHttpRequestRunnable", "sns request  OutOfMemoryError");
            handleActionFailure(actionType,
                    ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION,
                    null, listener);
        }
    }
}
