package com.ralrovik.ums.contact.logic;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.contact.model.ContactWithBothIDs;
import com.ralrovik.ums.contact.model.ContactWithListID;
import com.ralrovik.ums.contact.model.MyProfile;
import com.ralrovik.ums.more.setting.logic.parser.ChargeInfoHandle;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.JSONUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ContactManager extends BaseAction {

    public boolean hasMeagFonNum(ContactBean contact) {

        List<String> mobileList = contact.getNumberMobile();
        if (mobileList != null && mobileList.size() > 0) {
            String mobile = null;
            for (int mobilecount = 0; mobilecount < mobileList.size(); mobilecount++) {
                mobile = CountryCodeUtil.getStrandNumber(mobileList.get(mobilecount));
                if (!StringUtil.isNullOrEmpty(mobile) && CountryCodeUtil.isRalroVikNumber(mobile)) {
                    return true;
                }
            }
        }

        List<String> homeList = contact.getNumberHome();
        if (homeList != null && homeList.size() > 0) {
            String home = null;
            for (int homecount = 0; homecount < homeList.size(); homecount++) {
                home = CountryCodeUtil.getStrandNumber(homeList.get(homecount));
                if (!StringUtil.isNullOrEmpty(home) && CountryCodeUtil.isRalroVikNumber(home)) {
                    return true;
                }
            }
        }

        List<String> workList = contact.getNumberWork();
        if (workList != null && workList.size() > 0) {
            String work = null;
            for (int workcount = 0; workcount < workList.size(); workcount++) {
                work = CountryCodeUtil.getStrandNumber(workList.get(workcount));
                if (!StringUtil.isNullOrEmpty(work) && CountryCodeUtil.isRalroVikNumber(work)) {
                    return true;
                }
            }
        }

        List<String> otherList = contact.getNumberOther();
        if (otherList != null && otherList.size() > 0) {
            String other = null;
            for (int othercount = 0; othercount < otherList.size(); othercount++) {
                other = CountryCodeUtil.getStrandNumber(otherList.get(othercount));
                if (!StringUtil.isNullOrEmpty(other) && CountryCodeUtil.isRalroVikNumber(other)) {
                    return true;
                }
            }
        }

        if (contact.getNumberFaxHome() != null && contact.getNumberFaxHome().size() > 0) {
            JSONArray faxs = new JSONArray();
            int size = contact.getNumberFaxHome().size();
            for (int i = 0; i < size; i++) {
                if (CountryCodeUtil.isRalroVikNumber(CountryCodeUtil.getStrandNumber(contact.getNumberFaxHome().get(i)))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uploads created, updated and deleted contacts to the server in batches of 30.
     */
    public void uploadContactToCABServer(boolean isFirst, ActionHandlerListener listener) {
        XmppManager xmppInstance = XmppManager.getInstance();
        if (isFirst) {
            List<ContactWithListID> contactWithIds = new ArrayList<ContactWithListID>();
            List<ContactBean> createLists = ContactDbHelper.getInstance(RalroVikDroid.getContext())
                    .getCreatContacts(1);
            if (createLists != null && createLists.size() > 0) {
                ContactBean testContactBean = null;
                ContactWithListID testContactWithListID = null;
                int len = createLists.size();
                for (int i = 0; i < len; i++) {
                    if (xmppInstance.isSignOutFlag()) { // cancel
                        return;
                    }
                    testContactBean = createLists.get(i);
                    if (testContactBean != null && hasMeagFonNum(testContactBean)) {
                        testContactWithListID = new ContactWithListID();
                        testContactWithListID.setContactInfo(testContactBean);
                        contactWithIds.add(testContactWithListID);
                    }
                    if (i == len - 1 || (i + 1) % 30 == 0) {
                        if (contactWithIds.size() > 0) {
                            getInstence().createContacts(contactWithIds, listener);
                            contactWithIds.clear();
                        }
                    }
                } // for end
            }
        } else {
            List<ContactBean> createLists = ContactDbHelper.getInstance(RalroVikDroid.getContext())
                    .getCreatContacts(1);
            List<ContactBean> updateLists = ContactDbHelper.getInstance(RalroVikDroid.getContext())
                    .getCreatContacts(2);
            List<ContactBean> deleteLists = ContactDbHelper.getInstance(RalroVikDroid.getContext())
                    .getUploadContacts(3);

            if (deleteLists != null && deleteLists.size() > 0) {
                List<String> contactIds = new ArrayList<String>();
                boolean isTokenExpire = false;
                int len = deleteLists.size();
                for (int i = 0; i < len; i++) {
                    if (xmppInstance.isSignOutFlag()) { // cancel
                        return;
                    }
                    if (StringUtil.isNullOrEmpty(deleteLists.get(i).getRelServerContactId())) {
                        ContactDbHelper.getInstance(RalroVikDroid.getContext()).deleteContactById(deleteLists.get(i).getPeopleId());
                    } else {
                        contactIds.add(deleteLists.get(i).getRelServerContactId());
                    }
                    if (i == len - 1 || (i + 1) % 30 == 0 ) {
                        isTokenExpire = getInstence().deleteContacts(contactIds, listener);
                        contactIds.clear();
                        if (isTokenExpire) {
                            return;
                        }
                    }
                } // for end
            }

            if (createLists != null && createLists.size() > 0) {
                List<ContactWithListID> contactWithIds = new ArrayList<ContactWithListID>();
                ContactBean createContactBean = null;
                ContactWithListID testContactWithListID = null;
                boolean isTokenExpire = false;
                int len = createLists.size();
                for (int i = 0; i < len; i++) {
                    if (xmppInstance.isSignOutFlag()) { // cancel
                        return;
                    }
                    createContactBean = createLists.get(i);
                    if (createContactBean != null && hasMeagFonNum(createContactBean)) {
                        testContactWithListID = new ContactWithListID();
                        testContactWithListID.setContactInfo(createContactBean);
                        contactWithIds.add(testContactWithListID);
                    }
                    if (i == len - 1 || (i + 1) % 30 == 0) {

                        if (contactWithIds.size() > 0) {
                            isTokenExpire = getInstence().createContacts(contactWithIds, listener);
                            contactWithIds.clear();

                            if (isTokenExpire) {
                                return;
                            }
                        }
                    }
                } // for end
            }

            if (updateLists != null && updateLists.size() > 0) {
                List<ContactWithBothIDs> contactWithIds = new ArrayList<ContactWithBothIDs>();
                ContactBean updateContactBean = null;
                ContactWithBothIDs testContactWithBothIDs = null;
                boolean isTokenExpire = false;
                int len = updateLists.size();
                for (int i = 0; i < len; i++) {
                    if (xmppInstance.isSignOutFlag()) { // cancel
                        return;
                    }
                    updateContactBean = updateLists.get(i);

                    testContactWithBothIDs = new ContactWithBothIDs();
                    String relContactId = ContactDbHelper.getInstance(RalroVikDroid.getContext())
                            .getRelServerIdByContactId(updateContactBean.getPeopleId());
                    if (relContactId != null) {
                        testContactWithBothIDs.setContactID(relContactId);
                    }
                    testContactWithBothIDs.setContactInfo(updateContactBean);
                    contactWithIds.add(testContactWithBothIDs);
                    if (i == len - 1 || (i + 1) % 30 == 0) {
                        isTokenExpire = getInstence().updateContacts(contactWithIds, listener);
                        contactWithIds.clear();
                        if (isTokenExpire) {
                            return;
                        }
                    }
                } // for end
            }
        }
    }

    public void deleteContactsToServer(final List<String> contactIDs){

        new Thread() {
            public void run() {
                sendDelContactReq(contactIDs);
            }
        }.start();
    }

    public void sendDelContactReq(List<String> relServerIDList) {
        XmppManager xmppInstance = XmppManager.getInstance();
        if (relServerIDList != null && relServerIDList.size() > 0) {
            boolean isTokenExpire = false;
            List<String> contactIds = new ArrayList<String>();
            int len = relServerIDList.size();
            for (int i = 0; i < len; i++) {
                if (xmppInstance.isSignOutFlag()) { // cancel
                    return;
                }
                contactIds.add(relServerIDList.get(i));

                if (i == len - 1 || (i + 1) % 30 == 0 ) {
                    isTokenExpire = getInstence().deleteContacts(contactIds, null);
                    // clear contact ids
                    contactIds.clear();
                    if (isTokenExpire) {
                        // when the token is invalid, the remaining contacts can't be deleted
                        return;
                    }
                }
            }
        }
    }

    public TimerTask getChargeInfoTimerTask(final ActionHandlerListener listener) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                getChargeInfo(listener);
            }
        };
        return task;
    }

    public void getChargeInfoThread(final ActionHandlerListener listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                getChargeInfo(listener);
            }
        }).start();
    }

    private void getChargeInfo(ActionHandlerListener listener) {
        StringBuilder paramSB = new StringBuilder();
        paramSB.append("<getChargeInfo>");
        paramSB.append("<getChargeInfoReq>");
        paramSB.append("<account>").append(AASManager.getInstence().getUserInfo().getUserAccount()).append("</account>");
        paramSB.append("<passwd>").append(AASManager.getInstence().getUserInfo().getPasswd()).append("</passwd>");
        paramSB.append("</getChargeInfoReq>");
        paramSB.append("</getChargeInfo>");
        String buildXml = paramSB.toString();
        // the password is masked in the log
        LogUtil.i("LogUtil", "getChargeInfo  请求XML：" + buildXml.replace(
                "<passwd>" + AASManager.getInstence().getUserInfo().getPasswd() + "</passwd>", "<passwd>******</passwd>"));

        String prsnlBalance = null;
        try {
            String actionUrl;
            String resultXml;
            if (HttpUtil.isTLSNeed){
                actionUrl = SettingManager.getInstance().getCHARGEINFO_URL_HTTPS();
                resultXml = HttpsUtil.AASHTTPSRequest(true, actionUrl, buildXml);
            }else{
                actionUrl = SettingManager.getInstance().getCHARGEINFO_URL();
                resultXml = HttpUtil.AASRequest(true, actionUrl, buildXml);
            }

            LogUtil.i("LogUtil", "getChargeInfo  接收XML："+resultXml);
            ChargeInfoHandle handler = new ChargeInfoHandle();
            /** 得到解析工厂 */
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // external entities are not resolved where the parser supports turning them off
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }
            /** 得到xml的解析器 */
            SAXParser parser = factory.newSAXParser();
            /** 得到解读器 */
            XMLReader reader = parser.getXMLReader();
            /** 设置事件处理器 */
            reader.setContentHandler(handler);

            StringReader sr = new StringReader(resultXml);
            InputSource is = new InputSource(sr);
            reader.parse(is);
            prsnlBalance = handler.balance;
        } catch (Exception e) {
            LogUtil.e("ContactManager", "get chareinfo: ", e);
        }

        LogUtil.d("ContactManager", "prsnlBalance="+prsnlBalance);
        if(!StringUtil.isNullOrEmpty(prsnlBalance)){
            handleActionSuccess(ActionHandlerListener.ActionTypes.GET_CHARGEINFO, prsnlBalance, listener);
        }else{
            handleActionFailure(ActionHandlerListener.ActionTypes.GET_CHARGEINFO, null, null, listener);
        }
    }

    private String getToken(String userName, String password) {
        StringBuilder sb = new StringBuilder();
        sb.append(userName).append(":").append(password);
        String token = Base64Util.encode(sb.toString().getBytes());
        return token;
    }

    private boolean isAuthInfoValid(String userName, String passwd) {
        if (StringUtil.isNullOrEmpty(userName) || StringUtil.isNullOrEmpty(passwd)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 通用http请求类
     *
     */
    class CommonHttpRequestRunnable implements Runnable {

        private String httpMethod = null;

        private String url = null;

        private String token = null;

        private String request = null;

        private ActionHandlerListener listener = null;

        private ActionHandlerListener.ActionTypes action = null;

        private MyProfile myProfile = null;

        public CommonHttpRequestRunnable(String httpMethod, String url, String token, String request) {
            this.httpMethod = httpMethod;
            this.url = url;
            this.token = token;
            this.request = request;
        }

        public CommonHttpRequestRunnable(String httpMethod, String url, String token, String request,
                                         ActionHandlerListener listener, ActionHandlerListener.ActionTypes action, MyProfile profile) {
            this.httpMethod = httpMethod;
            this.url = url;
            this.token = token;
            this.request = request;
            this.listener = listener;
            this.action = action;
            this.myProfile = profile;
        }

        @Override
        public void run() {
            if (!StringUtil.isNullOrEmpty(url) && !StringUtil.isNullOrEmpty(token)
                    && !StringUtil.isNullOrEmpty(httpMethod)) {
                String responseStr = null;
                try {
                    RalroVikDroid.setCurrentAcionTime(System.currentTimeMillis());
                    if (!HttpUtil.isTLSNeed){
                        responseStr = HttpUtil.sendRequest(httpMethod, token, url, request);
                    }else{
                        responseStr = HttpsUtil.sendRequest(httpMethod, token, url, request);
                    }

                    RalroVikDroid.printCurrentActionTime("GetMyProfile web:", System.currentTimeMillis());
                    if (StringUtil.isNullOrEmpty(responseStr)) {
                        handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null,
                                listener);
                    } else {
                        JSONObject ro = JSONUtil.newObject(responseStr);
                        parseJsonResult(ro, action, listener, myProfile);
                    }
                    LogUtil.d("ContactManager", "updateMyProfile end time is " + System.currentTimeMillis());
                } catch (Exception e) {
                    if (!StringUtil.isNullOrEmpty(responseStr)) {
                        LogUtil.i("getheadurl", "responseStr:" + responseStr);
                    }
                    LogUtil.e("ContactManager", "commonhttprequest: ", e);
                    catchException(action, e, listener);
                }
            } else {
                handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, "url或token不能为空",
                        listener);
            }
        }
    }

    class InviteFriendHttpRequestRunnable implements Runnable {

        private String url = null;

        private String request = null;

        public InviteFriendHttpRequestRunnable(String url, String request) {
            this.url = url;
            this.request = request;
        }

        public void run() {
            if (!StringUtil.isNullOrEmpty(url) && !StringUtil.isNullOrEmpty(request)) {
                try {
                    String responseStr = HttpUtil.AASRequest(true, url, request);
                    if (StringUtil.isNullOrEmpty(responseStr)) {
                        handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
                    } else {
                        makeInviteFriendResult(responseStr);
                    }
                } catch (Exception e) {
                    LogUtil.e("ContactManager", "invite friend request: ", e);
                    catchException(action, e);
                }
            } else {
                handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null);
            }
        }
    }
}
