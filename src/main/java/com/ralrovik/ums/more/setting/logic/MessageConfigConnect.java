/*
 * Wraps each message-service setting call to the server as a blocking XML request and returns the
 * parsed reply model. Each public method builds the request body with RMCXMLBuilder and derives an
 * Authorization value from the current user's account and token. It then uses the static
 * HttpUtil.isTLSNeed flag to pick between the plain HttpUtil URL and call and the HttpsUtil
 * equivalents, posts the body, logs the reply and parses it with the parser that matches the reply
 * type. Four of the query methods return null without any network call when the user's account or
 * token is empty. Exceptions from building, sending or parsing are not caught here and reach the
 * caller.
 */
package com.ralrovik.ums.more.setting.logic;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.model.UserInfoModel;
import com.ralrovik.ums.more.blackmanag.logic.parser.OSEXMLParse;
import com.ralrovik.ums.more.emailconf.logic.parser.EmailParaParser;
import com.ralrovik.ums.more.setting.logic.action.RMCXMLBuilder;
import com.ralrovik.ums.more.setting.logic.parser.CommonReceive;
import com.ralrovik.ums.more.setting.logic.parser.RMCXMLParse;
import com.ralrovik.ums.more.setting.model.ModifyMsgServiceStatusXML;
import com.ralrovik.ums.more.setting.model.QueryMsgServiceStatusXML;
import com.ralrovik.ums.more.setting.model.ServiceInfoXML;
import com.ralrovik.ums.more.setting.model.SetReplyService;
import com.ralrovik.ums.more.setting.model.SetSMSFilterRule;
import com.ralrovik.ums.more.setting.utils.Constant;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;

/**
 * 封装消息设置链接
 */

public class MessageConfigConnect {

    public static final String TAG = "MessageConfigConnect";
    /**
     * Lazily created shared instance; it is assigned only inside getInstance.
     */
    private static MessageConfigConnect instance;

    /**
     * Private so that callers go through getInstance.
     */
    private MessageConfigConnect() {

    }

    public static MessageConfigConnect getInstance() {
        // The null check and creation run under the class lock, so two threads making the first
        // call together still create a single instance.
        synchronized (MessageConfigConnect.class) {
            if (instance == null) {
                instance = new MessageConfigConnect();
            }
        }
        return instance;
    }

    /**
     * 查询服务信息是否已经开通
     *
     * @throws Exception
     */
    public QueryMsgServiceStatusXML queryMsgServiceStatus() throws Exception {
        // The same builder output is reused by queryEmailServiceStatus; the two calls differ only
        // in URL, transport method and operation name.
        String xml = RMCXMLBuilder.sendQueryMsgServiceStatus();
        LogUtil.d(TAG, "请求XML：" + xml);
        String receive = null;
        // Computed before sending on both branches; see getAuthorization for the format.
        String authorization = getAuthorization();
        String url = "";
        // The flag selects both the URL getter and the transport class, so each endpoint needs a
        // plain and an HTTPS URL in SettingManager.
        if (!HttpUtil.isTLSNeed) {
            url = SettingManager.getInstance().getQueryMsgServiceStatusURL();
            // This four-argument form sends no operation name, unlike the calls that pass a
            // "UMA.SCC_UMA_USER_MNG#..." string.
            receive = HttpUtil.sendXMLRequest("POST",
                    authorization, url, xml);
        } else {
            url = SettingManager.getInstance()
                    .getHttpsQueryMsgServiceStatusURL();
            receive = HttpsUtil.sendXMLRequest("POST",
                    authorization, url, xml);
        }
        // Logged after sending, so a send that throws leaves no URL in the log.
        LogUtil.d(TAG, "请求URL：" + url);
        LogUtil.d(TAG, "接收XML：" + receive);
        QueryMsgServiceStatusXML model = RMCXMLParse
                .parseQueryMsgServiceStatus(receive);
        return model;
    }

    /**
     * 查询邮件服务状态
     *
     * @return
     * @throws Exception
     */
    public QueryMsgServiceStatusXML queryEmailServiceStatus() throws Exception {
        String xml = RMCXMLBuilder.sendQueryMsgServiceStatus();
        LogUtil.d(TAG, "请求XML：" + xml);
        String receive = null;
        String authorization = getAuthorization();
        String url = "";
        if (!HttpUtil.isTLSNeed) {
            url = SettingManager.getInstance().getQueryEmailServiceStatusURL();
            // The operation name passed here, queryUserSubscription, is what separates this
            // request from queryMsgServiceStatus, which posts the same XML body.
            receive = HttpUtil.sendXMLRequest("POST",
                    authorization, url, "UMA.SCC_UMA_USER_MNG#queryUserSubscription", xml);
        } else {
            url = SettingManager.getInstance()
                    .getHttpsQueryEmailServiceStatusURL();
            receive = HttpsUtil.sendHTTPSXMLRequest(
                    "POST", authorization, url,"UMA.SCC_UMA_USER_MNG#queryUserSubscription", xml);
        }
        LogUtil.d(TAG, "接收XML：" + receive);
        QueryMsgServiceStatusXML model = RMCXMLParse
                .parseQueryMsgServiceStatus(receive);
        return model;
    }

    /**
     * 修改服务信息
     *
     * @param model
     * @throws Exception
     */
    public ModifyMsgServiceStatusXML modifyServiceStatus(
            ModifyMsgServiceStatusXML model) throws Exception {
        String xml = RMCXMLBuilder.sendModifyMsgServiceStatus(model);
        LogUtil.d(TAG, "请求XML：" + xml);
        String receive = null;
        String authorization = getAuthorization();
        String url = "";
        if (!HttpUtil.isTLSNeed) {
            url = SettingManager.getInstance().getModifyServiceStatusURL();
            // model.getSvcId() must be non-null because equals is called on it; a match with
            // NEW_EMAIL_REACH_SERVICE replaces the default URL with the email-service URL, and any
            // other id keeps the default.
            if(model.getSvcId().equals(Constant.NEW_EMAIL_REACH_SERVICE)) {
                url = SettingManager.getInstance().getModifyEmailServiceStatusURL();
                LogUtil.d(TAG, "location : " + url);
            }
            receive = HttpUtil.sendXMLRequest("POST",
                    authorization, url, "UMA.SCC_UMA_USER_MNG#notifyModUserInfo",xml);
        } else {
            url = SettingManager.getInstance().getHttpsModifyServiceStatusURL();
            // Same svcId switch as the plain branch, applied to the HTTPS URLs.
            if(model.getSvcId().equals(Constant.NEW_EMAIL_REACH_SERVICE)) {
                url = SettingManager.getInstance().getHttpsModifyEmailServiceStatusURL();
                LogUtil.d(TAG, "location : " + url);
            }
            receive = HttpsUtil.sendHTTPSXMLRequest(
                    "POST", authorization, url,
                    "UMA.SCC_UMA_USER_MNG#notifyModUserInfo", xml);
        }
        LogUtil.d(TAG, "接收XML：" + receive);
        ModifyMsgServiceStatusXML mModel = RMCXMLParse
                .parseModifyMsgServiceStatus(receive);
        return mModel;

    }

    /**
     * 修改服务设置信息
     *
     * @param model
     * @return
     * @throws Exception
     */
    public ServiceInfoXML modifyServiceInfo(ServiceInfoXML model)
            throws Exception {
        // Uses the same builder as queryServiceInfo; only the target URL distinguishes a modify
        // from a query here, and no login check is made.
        String xml = RMCXMLBuilder.sendServiceInfo(model);
        LogUtil.d(TAG, "请求XML：" + xml);
        String mReceive = null;
        String authorization = getAuthorization();
        if (!HttpUtil.isTLSNeed) {
            String url = SettingManager.getInstance()
                    .getModifyServiceInfoURL();
            mReceive = HttpUtil.sendXMLRequest("POST",
                    authorization, url, xml);
        } else {
            String url = SettingManager.getInstance()
                    .getHttpsModifyServiceInfoURL();
            mReceive = HttpsUtil.sendXMLRequest("POST",
                    authorization, url, xml);
        }
        LogUtil.d(TAG, "接收XML：" + mReceive);
        ServiceInfoXML mServiceInfoXML = RMCXMLParse
                .parseServiceInfo(mReceive);
        return mServiceInfoXML;
    }

    /**
     * 服务设置信息查询，未登录时返回null
     *
     * @param model
     * @throws Exception
     */
    public ServiceInfoXML queryServiceInfo(ServiceInfoXML model)
            throws Exception {
        // The XML is built and logged before the login check, so it is produced even when the
        // method ends up returning null.
        String xml = RMCXMLBuilder.sendServiceInfo(model);
        LogUtil.d(TAG, "请求XML：" + xml);
        String mReceive = null;
        // getUserInfo() must return a non-null model, since its getters are called directly.
        String userId = AASManager.getInstence().getUserInfo().getUserAccount();
        String token = AASManager.getInstence().getUserInfo().getToken();
        ServiceInfoXML mServiceInfoXML = null;
        // Both account and token must be non-empty; otherwise no request is sent and the null
        // result is returned.
        if (!StringUtil.isNullOrEmpty(userId)
                && !StringUtil.isNullOrEmpty(token)) {
            String authorization = getAuthorization();
            if (!HttpUtil.isTLSNeed) {
                String url = SettingManager.getInstance()
                        .getQueryServiceInfoURL();
                mReceive = HttpUtil.sendXMLRequest(
                        "POST", authorization, url, xml);
            } else {
                String url = SettingManager.getInstance()
                        .getHttpsQueryServiceInfoURL();
                mReceive = HttpsUtil.sendXMLRequest(
                        "POST", authorization, url, xml);
            }

            LogUtil.d(TAG, "接收XML：" + mReceive);
            mServiceInfoXML = RMCXMLParse
                    .parseServiceInfo(mReceive);
        }
        return mServiceInfoXML;
    }

    /**
     * 过滤规则查询，未登录时返回null
     *
     * @return
     */
    public SetSMSFilterRule queryInfo(ServiceInfoXML model) throws Exception {
        String xml = RMCXMLBuilder.sendServiceInfo(model);
        LogUtil.d(TAG, "请求XML：" + xml);
        // Unlike queryServiceInfo, the Authorization value is computed before the login check, so
        // it is built even when no request follows.
        String authorization = getAuthorization();
        String userId = AASManager.getInstence().getUserInfo().getUserAccount();
        String token = AASManager.getInstence().getUserInfo().getToken();
        SetSMSFilterRule queryModel = null;
        if (!StringUtil.isNullOrEmpty(userId)
                && !StringUtil.isNullOrEmpty(token)) {
            String receive = null;
            if (!HttpUtil.isTLSNeed) {
                String url = SettingManager.getInstance()
                        .getQueryServiceInfoURL();
                // Same URL and operation name as queryReplyInfo and querySmsReceivePolicy; the
                // three differ in request body and in the parser applied to the reply.
                receive = HttpUtil.sendXMLRequest("POST",
                        authorization, url, "UMA.SCC_UMA_USER_MNG#queryUserServiceInfo",xml);
            } else {
                String url = SettingManager.getInstance()
                        .getHttpsQueryServiceInfoURL();
                receive = HttpsUtil.sendHTTPSXMLRequest(
                        "POST", authorization, url,
                        "UMA.SCC_UMA_USER_MNG#queryUserServiceInfo",xml);
            }

            LogUtil.d(TAG, "接收XML：" + receive);
            // Parsed with the same filter-rule parser as setFilterRule's reply.
            queryModel = OSEXMLParse.parseSetFilterRuleReceive(receive);
        }
        return queryModel;
    }

    /**
     * 添加服务
     *
     * @param id SvcId
     * @return
     * @throws Exception
     */
    public CommonReceive addMsgService(String id) throws Exception {
        // The service id goes straight into the request body; no login check is made before
        // sending.
        String xml = RMCXMLBuilder.addMsgService(id);
        LogUtil.d(TAG, "请求XML：" + xml);
        String receive = null;
        String authorization = getAuthorization();
        String url;
        if (!HttpUtil.isTLSNeed) {
            url = SettingManager.getInstance().getAddMsgServiceURL();
            receive = HttpUtil.sendXMLRequest("POST",
                    authorization, url, xml);
        } else {
            url = SettingManager.getInstance().getHttpsAddMsgServiceURL();
            receive = HttpsUtil.sendXMLRequest("POST",
                    authorization, url, xml);
        }
        LogUtil.d(TAG, "接收XML：" + receive);
        return RMCXMLParse.parseAddService(receive);
    }

    /**
     * 生成Authorization认证字段：Base64("mobile:账号:token")
     *
     * @return
     */
    private String getAuthorization() {
        String authorization = null;
        // getUserInfo() must be non-null; a null account or token is concatenated as the text
        // "null".
        final UserInfoModel user = AASManager.getInstence().getUserInfo();
        // Colon-joined string, for example account "u1" and token "t9" give "mobile:u1:t9" before
        // encoding.
        String auth = "mobile:" + user.getUserAccount() + ":"
                + user.getToken();
        // getBytes() with no argument uses the platform default charset, so non-ASCII characters
        // in the account or token are encoded with that charset.
        authorization = Base64Util.encode(auth.getBytes());
        return authorization;
    }

    /**
     * 设置黑名单 或 白名单规则
     *
     * @param manager
     * @return
     * @throws Exception
     */
    public SetSMSFilterRule setFilterRule(SetSMSFilterRule manager)
            throws Exception {
        // The filter rule is posted to the same modify-service-info URL that modifyServiceInfo and
        // modifySmsReceivePolicy use.
        String xml = RMCXMLBuilder.sendSetFilterRule(manager);
        LogUtil.d(TAG, "请求XML：" + xml);
        String receive = null;

        if (!HttpUtil.isTLSNeed) {
            String url = SettingManager.getInstance()
                    .getModifyServiceInfoURL();
            // getAuthorization is evaluated inline at send time, reading the current account and
            // token.
            receive = HttpUtil.sendXMLRequest("POST",
                    getAuthorization(), url, "UMA.SCC_UMA_USER_MNG#notifyModUserServiceInfo",xml);
        } else {
            String url = SettingManager.getInstance()
                    .getHttpsModifyServiceInfoURL();
            receive = HttpsUtil.sendHTTPSXMLRequest(
                    "POST", getAuthorization(), url, "UMA.SCC_UMA_USER_MNG#notifyModUserServiceInfo",xml);
        }
        LogUtil.d(TAG, "接收XML：" + receive);
        return OSEXMLParse.parseSetFilterRuleReceive(receive);
    }

    /**
     * 设置预约回复信息
     *
     * @param model
     * @throws Exception
     */
    public SetReplyService setReplyService(SetReplyService model)
            throws Exception {
        String xml = RMCXMLBuilder.setReplyXml(model);
        LogUtil.d(TAG, "请求XML：" + xml);
        // url starts as an empty string and is replaced only on a matching svcId.
        String url = "", receive;
        if (!HttpUtil.isTLSNeed) {
            // Only SMS_AUTO_REPLY_SERVICE selects a URL; for any other svcId the request is sent
            // with url still empty. getSvcId() must be non-null.
            if (model.getSvcId().equals(Constant.SMS_AUTO_REPLY_SERVICE)) {
                url = SettingManager.getInstance().getModifyServiceInfoURL();
            }
            receive = HttpUtil.sendXMLRequest("POST",
                    getAuthorization(), url, "UMA.SCC_UMA_USER_MNG#notifyModUserServiceInfo", xml);
        } else {
            if (model.getSvcId().equals(Constant.SMS_AUTO_REPLY_SERVICE)) {
                url = SettingManager.getInstance()
                        .getHttpsModifyServiceInfoURL();
            }
            receive = HttpsUtil.sendHTTPSXMLRequest(
                    "POST", getAuthorization(), url, "UMA.SCC_UMA_USER_MNG#notifyModUserServiceInfo", xml);
        }
        LogUtil.d(TAG, "接收XML：" + receive);
        // Parsed with the same parser that queryReplyInfo uses.
        return EmailParaParser.parseSetReplyServer(receive);
    }

    /**
     * 查询预约回复信息
     *
     * @param model
     * @throws Exception
     */
    public SetReplyService queryReplyInfo(ServiceInfoXML model)
            throws Exception {
        // Reply settings are queried with the generic service-info body; the svcId and fields in
        // the model decide what the server returns.
        String xml = RMCXMLBuilder.sendServiceInfo(model);
        LogUtil.d(TAG, "请求XML：" + xml);
        String receive;
        String userId = AASManager.getInstence().getUserInfo().getUserAccount();
        String token = AASManager.getInstence().getUserInfo().getToken();
        SetReplyService mReceive = null;
        if (!StringUtil.isNullOrEmpty(userId)
                && !StringUtil.isNullOrEmpty(token)) {
            // Authorization is built only once the login check has passed.
            String authorization = getAuthorization();
            if (!HttpUtil.isTLSNeed) {
                String url = SettingManager.getInstance()
                        .getQueryServiceInfoURL();
                receive = HttpUtil.sendXMLRequest(
                        "POST", authorization, url,
                        "UMA.SCC_UMA_USER_MNG#queryUserServiceInfo",xml);
            } else {
                String url = SettingManager.getInstance()
                        .getHttpsQueryServiceInfoURL();
                receive = HttpsUtil.sendHTTPSXMLRequest(
                        "POST", authorization, url,
                        "UMA.SCC_UMA_USER_MNG#queryUserServiceInfo",xml);
            }
            LogUtil.d(TAG, "接收XML：" + receive);
            // The reply is parsed into the same SetReplyService type that setReplyService returns.
            mReceive = EmailParaParser.parseSetReplyServer(receive);
        }
        return mReceive;
    }

    /**
     * 查询短信接收策略
     *
     * @param model
     * @return
     * @throws Exception
     */
    public ServiceInfoXML querySmsReceivePolicy(ServiceInfoXML model)
            throws Exception {
        // Query and modify share the setMsgReceivePolicy builder; the model's action field
        // ("query" or "modify" as set by MessageReceivePolicyManager) tells them apart in the
        // body.
        String xml = RMCXMLBuilder.setMsgReceivePolicy(model);
        LogUtil.d(TAG, "请求XML \uff1a" + xml);
        // Left as an empty string when the login check fails, in which case mModel stays null.
        String receive = "";
        ServiceInfoXML mModel = null;
        String userId = AASManager.getInstence().getUserInfo().getUserAccount();
        String token = AASManager.getInstence().getUserInfo().getToken();
        if (!StringUtil.isNullOrEmpty(userId)
                && !StringUtil.isNullOrEmpty(token)) {
            String authorzation = getAuthorization();
            if (!HttpUtil.isTLSNeed) {
                String url = SettingManager.getInstance()
                        .getQueryServiceInfoURL();
                receive = HttpUtil.sendXMLRequest(
                        "POST", authorzation, url,
                        "UMA.SCC_UMA_USER_MNG#queryUserServiceInfo",xml);
            } else {
                String url = SettingManager.getInstance()
                        .getHttpsQueryServiceInfoURL();
                receive = HttpsUtil.sendHTTPSXMLRequest(
                        "POST", authorzation, url,
                        "UMA.SCC_UMA_USER_MNG#queryUserServiceInfo",xml);

            }
            LogUtil.d(TAG, "接收XML \uff1a" + receive);
            // Same parser as modifySmsReceivePolicy, so both return a ServiceInfoXML carrying
            // retCode and the policy property.
            mModel = RMCXMLParse.paseMsgReceivePolicy(receive);
        }
        return mModel;
    }

    /**
     * 修改短信接收策略
     *
     * @param model
     * @return
     * @throws Exception
     */
    public ServiceInfoXML modifySmsReceivePolicy(ServiceInfoXML model)
            throws Exception {
        String xml = RMCXMLBuilder.setMsgReceivePolicy(model);
        LogUtil.d(TAG, "请求XML" + xml);
        String receive = "";
        // No login check here: the request is sent even when account or token is empty.
        String authorization = getAuthorization();
        if (!HttpUtil.isTLSNeed) {
            String url = SettingManager.getInstance()
                    .getModifyServiceInfoURL();
            receive = HttpUtil.sendXMLRequest("POST",
                    authorization, url, "UMA.SCC_UMA_USER_MNG#notifyModUserServiceInfo",xml);
        } else {
            String url = SettingManager.getInstance()
                    .getHttpsModifyServiceInfoURL();
            receive = HttpsUtil.sendHTTPSXMLRequest(
                    "POST", authorization, url,"UMA.SCC_UMA_USER_MNG#notifyModUserServiceInfo",
                    xml);
        }
        LogUtil.d(TAG, "接收XML：" + receive);
        ServiceInfoXML mModel = null;
        // The parsed reply is returned as is; the caller checks retCode.
        mModel = RMCXMLParse.paseMsgReceivePolicy(receive);
        return mModel;
    }
}
