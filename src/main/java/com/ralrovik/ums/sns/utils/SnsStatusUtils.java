/*
 * Static helpers for the social-network and instant-messaging screens. They hold constant strings
 * for broadcast actions, handler message codes and per-service text limits, and they format dates
 * as absolute or relative labels. They also translate between display titles, service type keys
 * and XMPP connector domains, build escaped account JIDs, turn Smack presences into status text,
 * build map URLs, and assemble ThirdServiceBean lists of bound services with on/off text. The date
 * helpers share five lazily built DateFormat caches, which laguageOrTimeZoneChanged clears so the
 * next call rebuilds them. The service helpers read the static maps and lists of SNSManager and
 * ask its singleton which services are bound.
 */
package com.ralrovik.ums.sns.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.contact.model.UserImAccountInfo;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.MenuItemInfo;
import com.ralrovik.ums.sns.model.ThirdServiceBean;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.TimeZoneUtil;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.impl.SnsStatusChangedListener;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jivesoftware.smack.packet.Presence;

/**
 * Every helper here is static; the only instance member is setStatusChanged from
 * SnsStatusChangedListener, which ignores its arguments and returns false.
 */
public class SnsStatusUtils  implements SnsStatusChangedListener{

    private static final String TAG = "SnsStatusUtils";

    public static final String CON_STATUS = "con_status";
    /**
     * Intent action strings used to match broadcasts; a receiver only fires when the sender uses
     * exactly the same text, so changing a value means changing every place that sends or
     * registers it.
     */
    public final static String SWITCH_SERVICE_BROADCAST = "com.ralrovik.action.switchServiceReceiver";
    public final static String REFRESH_BY_BROADCAST = "com.ralrovik.action.refreshReceiver";
    public final static String UPDATE_FEEDBEAN_BROADCAST = "com.ralrovik.sns.ui.UpdateFeedBeanReceiver";
    public final static String UPDATE_DIRECT_BROADCAST = "com.ralrovik.action.updateConversation";
    public final static String MIX_REFRESH_BROADCAST = "com.ralrovik.action.mixRefreshReceiver";
    public final static String MIX_UNBIND_REFRESH_BROADCAST = "com.ralrovik.action.mixUnbindReceiver";
    public final static String MIX_EMAIL_NOTICE_BROADCAST = "com.ralrovik.action.emailNoticeReceiver";
    public final static String OPEN_MENU_BROADCAST = "com.ralrovik.action.openMenuReceiver";
    public final static String KICK_OFF_BROADCAST = "com.ralrovik.action.kickoff";

    /**
     * Common connector domain suffix; each of the per-service suffixes below ends with it.
     */
    public static final String STAND_ACCOUNT_SUFFIX = "im-connector.com";
    /**
     * Suffixes appended by converToStandAccount. The Java literal "\\40" is a backslash followed
     * by 40, the XMPP JID escape for "@", so the user's own address sits inside the node part and
     * only the connector domain follows the real "@".
     */
    public static final String VK_SUFFIX = "\\40vk.com@vkontakte.im-connector.com";
    public static final String OD_SUFFIX = "\\40odnoklassniki.ru@odnoklassniki.im-connector.com";
    public static final String MAILRU_SUFFIX = "\\40mail.ru@mrim.im-connector.com";
    public static final String MULTIFON_SUFFIX = "\\40multifon.ru@multifon.im-connector.com";
    public static final String FACEBOOK_IM_SUFFIX = "\\40chat.facebook.com@facebook.im-connector.com";
    public static final String ICQ_IM_SUFFIX = "@icq.im-connector.com";
    public static final String GOOGLETALK_SUFFIX = "\\40gmail.com@google.im-connector.com";
    /**
     * Escaped form of "sip:", a backslash followed by 3a standing for ":"; converToStandAccount
     * puts it in place of a literal "sip:" scheme before adding MULTIFON_SUFFIX.
     */
    public static final String MULTIFON_PREFIX = "sip\\3a";

    /**
     * Action strings for broadcasts that stop audio playback and report its progress.
     */
    public static final String SNS_AUDIO_PALY_STOP = "com.ralrovik.mediaplaystop";
    public static final String SNS_AUDIO_UPDATE_PROGRESS = "com.ralrovik.mediaplayupdate";

    public static final String JUMP_TO_PROFILE = "view_profile";
    public static final String JUMP_TO_MAPINFO = "view_mapinfo";
    public static final String JUMP_TO_BROWSER = "to_browser";
    public static final String NOTICE_OFFLINE = "notice_offine";

    // 设置刷新查看
    public static final String PULL_TO_REFRESH = "pull_to_refresh";
    /**
     * Refresh-mode tags that sit with PULL_TO_REFRESH, telling how a feed refresh was started.
     */
    public static final String SWITCH_TO_REFRESH = "switch_to_refresh";
    public static final String MORE_TO_REFRESH = "more_to_refresh";

    /**
     * Maximum character counts per service for composed text; OD_PICTRUE_NUM is a second, lower
     * odnoklassniki limit of 250.
     */
    public static final int TWITTER_NUM = 140;

    public static final int FACEBOOK_NUM = 1024;

    public static final int VK_NUM = 1000;

    public static final int OD_NUM = 500;

    public static final int OD_PICTRUE_NUM = 250;

    // 自定义内容标签
    public static final String TAG_CONVERSATION = "conversation";
    /**
     * Content tags; swithServiceToTag returns TAG_ALL_SNS as its fallback and TAG_DIRECT_MEG for
     * the direct-message title.
     */
    public static final String TAG_INBOX = "inbox";
    public static final String TAG_EMAIL_ACCOUNT = "email_account";
    public static final String TAG_OTHER_FEEDS = "other_feeds";
    public static final String TAG_MY_SNS = "my_feeds";
    public static final String TAG_ALL_SNS = "all_sns";
    public static final String TAG_ALL_INBOX = "all_inbox";
    public static final String TAG_DIRECT_MEG = "direct_message";
    public static final String TAG_FAX = "fax";

    public static final String OP_DATABASE = "op_database";

    /**
     * Operation names, kept apart from the numeric handler codes that follow.
     */
    public static final String OP_GET_HOME_FEEDS = "op_get_home_feeds";
    public static final String OP_GET_PREPAGE_FEEDS = "op_get_prepage_feeds";

    /**
     * Negative sentinel, so it can't clash with the message codes 0 to 23 declared below.
     */
    public static final int NOT_FROM_PREPAGE_FEEDS = -100;

    /**
     * Handler message codes. The handler that switches on them tells messages apart only by these
     * numbers.
     */
    public static final int CREATE_FEEDLIST=0;//处理信息来源于新建

    public static final int UPDATE_FEED_ITEM=1;//处理来源为更新item

    public static final int DELETE_FEED_ITEM=2;//处理来源为删除item

    public static final int GET_MORE_FEED=3;//处理来源为上滑刷新

    public static final int ADD_FEED_ITEM=4;//处理来源为增加item

    public static final int CREATE_DIRECTMESSAGE = 5; //处理来源为点击了创建好友

    public static final int FINISH = 6; //关闭该Activity

    public static final int SEVEN = 7;
    public static final int SHOW_REFRESH = 7;//显示下拉刷新的View

    public static final int STOP_REFRESH = 8;//去掉下拉刷新的View

    public static final int SWITCH_VIEW = 9;//交换数据缓存

    public static final int START_FEEDS_REFRESH = 10;     //开始刷新数据

    public static final int SEND_DIRMSG=11;    //发送私信的handler

    public static final int SENDING = 12;//向具体服务器发送

    public static final int SEND_SUCCESS = 13;//成功发送

    public static final int SEND_FAILED = 14;//发送失败

    public static final int DIRECT_ER_SAME = 15;//私信重复

    public static final int DIRECT_ER_FOLLOW = 16;//私信

    public static final int REFRESH_HEAD_IMAGE = 17;//登录成功更新头像

    public static final int RETWITTER_SUCCESS = 18;//转播成功

    public static final int LIKE_SUCCESS = 19;//点赞成功

    public static final int COMMENT_NUM = 20;//评论成功

    public static final int GET_PREPAGE_FEED = 21;//处理预加载feeds返回结果

    public static final int AUDIO_PLAYING= 22;//接收到服务发送的正在播放

    public static final int AUDIO_STOP= 23;//服务停止播放

    /**
     * Milliseconds per second; dateChangeStr(String) divides by it to print seconds.
     */
    public static final int SECONDS = 1000;//一秒钟对应的毫秒数

    /**
     * Plain numeric constants named after their values.
     */
    public static final int ONE = 1;

    public static final int TWO = 2;

    public static final int THREE = 3;

    /**
     * 1000*24*3600 = 86,400,000 ms, which still fits in an int; dateChangeStr(Date, Context)
     * divides the long time gap by it to get whole days.
     */
    public static final int ONE_DAY = 1000*24*3600;//一天对应的毫秒数

    public static final int FOUR = 4;

    public static final int FIVE = 5;

    public static final int SIX = 6;

    /**
     * Long thresholds for dateChangeStr(String): 60,000 ms, 3,600,000 ms, 86,400,000 ms and
     * 604,800,000 ms. From ONE_HOUR on, each product multiplies a long.
     */
    private static final long ONE_MIN = 60*1000;

    private static final long ONE_HOUR = 60*ONE_MIN;

    private static final long ONE_DAYS = 24*ONE_HOUR;

    private static final long ONE_WEEK = 7*ONE_DAYS;

    public static final int TWELVE = 12;

    public static final int TWENTY = 20;

    /**
     * Pattern for plain timestamps: four-digit year, month, day, then 24-hour time with seconds.
     */
    private static final String SDATE_PATH_EN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Cached formatters built on first use by the synchronized getters below and reset to null by
     * laguageOrTimeZoneChanged. The fields are static, so every caller shares the same instances.
     */
    private static DateFormat dateFormat = null;

    private static DateFormat dateFormateList = null;

    private static DateFormat dateFormateWeek =null;

    private static DateFormat dateFormateMonth =null;

    private static DateFormat dateFormateYear = null;

    /**
     * The short patterns print times such as "14:05", or a weekday plus the time. The month and
     * year patterns come in two orders: the Russian ones put the day before the month, the others
     * print month, comma, day.
     */
    private static final String DATE_FORMATE_LIST_PATTEN = "HH:mm";

    private static final String DATE_FORMATE_WEEK_PATTEN = "EEE HH:mm";

    private static final String DATE_FORMATE_MONTH_PATTEN_RU = "dd MMM HH:mm";

    private static final String DATE_FORMATE_MONTH_PATTEN_EN = "MMM,dd HH:mm";

    private static final String DATE_FORMATE_YEAR_PATTEN_RU = "dd MMM yyyy HH:mm";

    private static final String DATE_FORMATE_YEAR_PATTEN_EN = "MMM,dd,yyyy HH:mm";
    private static final String DATE_FORMATE_PATTEN = "MM-dd";

    /**
     * Built lazily inside a synchronized method so two first callers can't each create one.
     * SimpleDateFormat takes the default locale and time zone when it is constructed, so the
     * cached instance keeps them until laguageOrTimeZoneChanged clears it.
     */
    public static synchronized DateFormat getDateFormat(){
        if(dateFormat==null){
            dateFormat = new SimpleDateFormat(SDATE_PATH_EN);
        }
        return dateFormat ;
    }

    /**
     * Time-only formatter behind the "today" and "yesterday" labels in dateChangeStr(Date,
     * Context).
     */
    private static synchronized DateFormat getDateFormateList(){
        if(dateFormateList==null){
            dateFormateList = new SimpleDateFormat(DATE_FORMATE_LIST_PATTEN);
        }
        return dateFormateList ;
    }

    /**
     * Weekday-plus-time formatter for posts from the last week; the weekday name comes from the
     * default locale at build time.
     */
    private static synchronized DateFormat getDateFormateWeek(){
        if(dateFormateWeek==null){
            dateFormateWeek = new SimpleDateFormat(DATE_FORMATE_WEEK_PATTEN);
        }
        return dateFormateWeek ;
    }

    /**
     * Builds a formatter whose MMM prints the app's own month strings instead of the locale's. It
     * needs RalroVikDroid.getContext() to return a live context the first time it runs.
     */
    private static synchronized DateFormat getDateFormateMonth(){
        if(dateFormateMonth==null){
            DateFormatSymbols symbols = new DateFormatSymbols();
            Context context = RalroVikDroid.getContext();
            // setShortMonths indexes by Calendar month number, so the twelve strings must stay in
            // January-to-December order; a reordered array would print the wrong month.
            String month[] = new String[]{context.getString(R.string.month_jan),context
                    .getString(R.string.month_feb), context.getString(R.string.month_mar), context
                    .getString(R.string.month_apr),
                    context.getString(R.string.month_may), context.getString(R.string.month_june),
                    context.getString(R.string.month_july), context.getString(R.string.month_aug),
                    context.getString(R.string.month_sept), context.getString(R.string.month_oct),
                    context.getString(R.string.month_nov), context.getString(R.string.month_dec)};

            symbols.setShortMonths(month);
            // The language check runs only when the formatter is built. A later language switch
            // takes effect only after laguageOrTimeZoneChanged nulls the cache.
            if(Utils.isRussiaLanguage()){
                dateFormateMonth = new SimpleDateFormat(DATE_FORMATE_MONTH_PATTEN_RU,symbols);
            }else{
                dateFormateMonth = new SimpleDateFormat(DATE_FORMATE_MONTH_PATTEN_EN,symbols );
            }
        }
        return dateFormateMonth ;
    }

    /**
     * Same month strings and language rule as getDateFormateMonth, but with the year added;
     * dateChangeStr uses it when the post's year differs from the current year.
     */
    private static synchronized DateFormat getDateFormateYear(){
        if(dateFormateYear==null){
            DateFormatSymbols symbols = new DateFormatSymbols();
            Context context = RalroVikDroid.getContext();
            String month[] = new String[]{context.getString(R.string.month_jan),context
                    .getString(R.string.month_feb), context.getString(R.string.month_mar), context
                    .getString(R.string.month_apr),
                    context.getString(R.string.month_may), context.getString(R.string.month_june),
                    context.getString(R.string.month_july), context.getString(R.string.month_aug),
                    context.getString(R.string.month_sept), context.getString(R.string.month_oct),
                    context.getString(R.string.month_nov), context.getString(R.string.month_dec)};

            symbols.setShortMonths(month);
            if(Utils.isRussiaLanguage()){
                dateFormateYear = new SimpleDateFormat(DATE_FORMATE_YEAR_PATTEN_RU,symbols);
            }else{
                dateFormateYear = new SimpleDateFormat(DATE_FORMATE_YEAR_PATTEN_EN,symbols);
            }
        }
        return dateFormateYear ;
    }

    /**
     * Maps a localized display title to a service key by comparing it with each string resource in
     * turn. A null or empty title, a null context or an unmatched title all give TAG_ALL_SNS. For
     * example, a title equal to the R.string.sns_twitter text returns "twitter".
     */
    public static String swithServiceToTag(String tag, Context mContext){
        String tagString = TAG_ALL_SNS;
        if(StringUtil.isNullOrEmpty(tag)||mContext==null){
            return tagString;
        }
        if(mContext.getResources().getString(R.string.vkon).equals(tag)){

            tagString = "vkontakte";
        }else if (mContext.getResources().getString(R.string.sns_odn).equals(tag)) {

            tagString = "odnoklassniki";
        }else if (mContext.getResources().getString(R.string.sns_facebook).equals(tag)) {

            tagString = "facebook";
        } else if (mContext.getResources().getString(R.string.sns_twitter).equals(tag)) {

            tagString = "twitter";
        } else if (mContext.getResources().getString(R.string.direct_msg).equals(tag)) {

            tagString = TAG_DIRECT_MEG;
        }
        return tagString;
    }

    /**
     * 根据联系人的状态在线、离线、忙显示相应的图片
     * @param status
     * @param imageView
     * @return 返回在线、离线状态字符
     */
    public static String setStatus(String status, ImageView imageView){

        if("Online".equals(status)){
            imageView.setImageResource(R.drawable.status_online_middle);
        }else if("Leave".equals(status)){
            imageView.setImageResource(R.drawable.status_offline_middle);
        }else if("Busy".equals(status)){
            imageView.setImageResource(R.drawable.status_busy_middle);
        }
        return status;
    }

    /**
     * 根据联系人的状态在线、离线、忙显示相应的图片
     * @param status
     * @param imageView
     * @return 返回在线、离线状态字符
     */
    public static String setNewStatus(String status, ImageView imageView){

        if("Online".equals(status)){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.status_online_middle);
        }else if("Leave".equals(status)){
            imageView.setVisibility(View.GONE);
        }else if("Busy".equals(status)){
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.status_busy_middle);
        }
        return status;
    }

    /**
     * will return type which use in sns account manage
     * @param titlename  the title showing on message edit
     * @param activity
     * @return 对应的服务类型
     */
    public static  String getThirdServiceTypeByTitle(String titlename, Activity activity){
        String returnstring="";
        String titlelower=titlename.toLowerCase();
        // Exact, case-sensitive comparison of the original title against the escaped literal.
        if (titlename.equals("\u0410\u0433\u0435\u043d\u0442")) {
            return "mail.ru.im";
        } else if (titlelower.endsWith("ralrovik.com") || titlelower.endsWith("gmail.com")
                || titlelower.endsWith("mail.ru") || titlelower.endsWith("list.ru")
                || titlelower.endsWith("inbox.ru") || titlelower.endsWith("bk.ru")
                || titlelower.endsWith("rambler.ru") || titlelower.endsWith("yandex.ru")
                || titlelower.endsWith("autorambler.ru") || titlelower.endsWith("lenta.ru")
                || titlelower.endsWith("myrambler.ru") || titlelower.endsWith("r0.ru")
                || titlelower.endsWith("ro.ru")
                ) {
            return titlename;
        } else {
            // Compares each entry's resource text with the title and stops at the first match, so
            // the result follows the map's iteration order.
            Set<Map.Entry<String, Integer>> entrySet = SNSManager.IM_TITLE_MAP.entrySet();
            Iterator<Map.Entry<String, Integer>> iterator = entrySet.iterator();
            while(iterator.hasNext()){
                Map.Entry<String, Integer> next = iterator.next();
                String key = next.getKey();
                int value = next.getValue();
                // Resolves the resource on every pass, so the match uses the current locale's
                // wording.
                String result=activity.getResources().getString(value);
                if (result.equals(titlename)) {
                    returnstring=key;
                    break;
                }
            }

            return returnstring;
        }



    }

    /**
     * @param titlename
     * @param activity
     * @return 返回对应的服务类型
     */
    public static  String getSnsTypeBytitle(String titlename,Activity activity){
        String returnstring="";
        Set<Map.Entry<String, Integer>> entrySet = SNSManager.SNS_TITLE_MAP.entrySet();
        for(Map.Entry<String, Integer> entry : entrySet){
            String key = entry.getKey();
            int value = entry.getValue();
            String result=activity.getResources().getString(value);
            if (result.equals(titlename)) {
                returnstring=key;
                break;
            }
        }
        return returnstring;
    }

    /**
     * 根据sns type显示相应的title
     * @param snsType
     * @param activity
     * @return
     */
    public static String getThirdServiceTitle(String snsType, Activity activity){
        Integer titleId = SNSManager.SNS_STRING_MAP.get(snsType);
        if(null != titleId){
            return activity.getResources().getString(titleId);
        }else{
            return activity.getResources().getString(R.string.all_social_feeds);
        }
    }

    /**
     * 显示绑定的社交网络
     * @param activity  当前activity
     * @param type  sns type
     * @return 绑定的社交
     */
    public static ThirdServiceBean showBingedSNS(Activity activity, SNSManager.ThridServiceType type){
        LogUtil.d(TAG, ">>>>>>>>>>>>>>>showBingedSNS<<<<<<<<<<<<<<");

        Map<String, Integer> linkedSNS = new HashMap<String, Integer>();
        List<String> linkedSNSName = new ArrayList<String>();
        Map<String, String> statusMessage = new HashMap<String, String>();
        List<String> snsSet = new ArrayList<String>();
        ThirdServiceBean thirdServiceBean;
        if(SNSManager.ThridServiceType.IMSERVICE == type){
            // Copies into a new list, so removing "multifon.im" here leaves SNSManager.IM_LIST as
            // it was.
            snsSet.addAll(SNSManager.IM_LIST);
            snsSet.remove("multifon.im");
        }else if(SNSManager.ThridServiceType.SNSSERVICE == type){
            snsSet.addAll(SNSManager.SNS_LIST);
        }else if(SNSManager.ThridServiceType.EMAILSERVICE == type){
            // 获取全部邮箱账号
            List<MenuItemInfo> emails = OneboxController.getInstance().getEmailDao().queryUserAllEmailItemInfo();
            if(null == emails){
                emails = Collections.emptyList();
            }
            for(MenuItemInfo email : emails){
                String emailName = email.getEmailAddr();
                linkedSNSName.add(emailName);
                linkedSNS.put(emailName, SNSManager.SNS_DRAWABLE_MAP.get(email.getEmailDomain()));
            }

            // This bean never gets setMessage, so its status map is whatever ThirdServiceBean
            // holds by default.
            thirdServiceBean = new ThirdServiceBean();
            thirdServiceBean.setLinkedSNS(linkedSNS);
            thirdServiceBean.setLinkedSNSName(linkedSNSName);
            return thirdServiceBean;
        }else{
            throw new RuntimeException("SNSManager.ThridServiceType is error "+ type);
        }

        Iterator<String> iter = snsSet.iterator();
        boolean isConnected = false;
        String onStatus = RalroVikDroid.getContext().getString(R.string.setthird_im_status_on);
        String offStatus = RalroVikDroid.getContext().getString(R.string.setthird_im_status_off);
        // Only services for which checkIsBingSNS is true are added. checkIsBingSNS is called twice
        // per service, once for the log line and once for the test.
        while (iter.hasNext()) {
            String sns = iter.next();
            LogUtil.d(TAG, "sns name : "+sns);
            LogUtil.d(TAG, "sns isBind : "+SNSManager.getInstence().checkIsBingSNS(sns));
            if (SNSManager.getInstence().checkIsBingSNS(sns)) {
                String title = getThirdServiceTitle(sns, activity);
                linkedSNSName.add(title);
                linkedSNS.put(title, SNSManager.SNS_DRAWABLE_MAP.get(sns));
                // Status text is worked out only for the IM category; SNS entries get a name and
                // an icon but no message.
                if(SNSManager.ThridServiceType.IMSERVICE == type){
                    UserImAccountInfo userImAccountInfo = ThirdServiceUserAccountDbHelper.getInstance(
                            RalroVikDroid.getContext()).getThirdAccountInfoByType(sns);
                    if(null != userImAccountInfo){
                        // Connection rule: "facebook.im" needs only isConnectService. Every other
                        // IM service also needs a non-empty stored password, and no account record
                        // means off. Every branch assigns isConnected, so a value from the
                        // previous service never carries over.
                        if("facebook.im".equals(sns)){
                            if(userImAccountInfo.isConnectService()){
                                isConnected = true;
                            }else{
                                isConnected = false;
                            }
                        }else if(StringUtil.isNullOrEmpty(userImAccountInfo.getImPassword()) || !(userImAccountInfo.isConnectService())){
                            isConnected = false;
                        }else{
                            isConnected = true;
                        }
                    }else{
                        isConnected = false;
                    }

                    // The on and off labels come from string resources read once before the loop,
                    // and they are stored under the same title key as the icon.
                    if(isConnected){
                        statusMessage.put(title, onStatus);
                    }else{
                        statusMessage.put(title, offStatus);
                    }
                }

            }
        }

        thirdServiceBean = new ThirdServiceBean();
        thirdServiceBean.setLinkedSNS(linkedSNS);
        thirdServiceBean.setLinkedSNSName(linkedSNSName);
        thirdServiceBean.setMessage(statusMessage);
        return thirdServiceBean;
    }




    /**
     * 全部显示组件
     * @param activity  当前activity
     * @return 绑定的社交
     */
    public static ThirdServiceBean allServiceBean(Activity activity){
        LogUtil.d(TAG, ">>>>>>>>>>>>>>>showBingedSNS<<<<<<<<<<<<<<");

        Map<String, Integer> linkedSNS = new HashMap<String, Integer>();
        List<String> linkedSNSName = new ArrayList<String>();
        Map<String, String> statusMessage = new HashMap<String, String>();
        List<String> snsSet = new ArrayList<String>();
        snsSet.addAll(SNSManager.IM_LIST);
        snsSet.addAll(SNSManager.SNS_LIST);
        // ArrayList.remove(Object) deletes only the first occurrence, so if a key appears in both
        // source lists, one copy survives.
        snsSet.remove("multifon.im");
        if(snsSet.contains("facebook")){
            snsSet.remove("facebook");
        }
        if(snsSet.contains("odnoklassniki")){
            snsSet.remove("odnoklassniki");
        }
        // Whether the "odnoklassniki" feed service is bound decides whether the "odnoklassniki.im"
        // entry is kept, even though the feed entry itself was removed just above.
        if(!SNSManager.getInstence().checkIsBingSNS("odnoklassniki")){
            snsSet.remove("odnoklassniki.im");
        }

        Iterator<String> iter = snsSet.iterator();
        boolean isConnected = false;
        String onStatus = RalroVikDroid.getContext().getString(R.string.setthird_im_status_on);
        String offStatus = RalroVikDroid.getContext().getString(R.string.setthird_im_status_off);
        while (iter.hasNext()) {
            String sns = iter.next();
            LogUtil.d(TAG, "sns name : "+sns);
            LogUtil.d(TAG, "sns isBind : "+SNSManager.getInstence().checkIsBingSNS(sns));

            if (SNSManager.getInstence().checkIsBingSNS(sns)) {
                String title = getThirdServiceTitle(sns, activity);
                linkedSNSName.add(title);
                linkedSNS.put(title, SNSManager.SNS_DRAWABLE_MAP.get(sns));
                if(SNSManager.IM_SET.contains(sns)){
                    UserImAccountInfo userImAccountInfo = ThirdServiceUserAccountDbHelper.getInstance(
                            RalroVikDroid.getContext()).getThirdAccountInfoByType(sns);
                    if(null != userImAccountInfo){
                        if("facebook.im".equals(sns)){
                            if(userImAccountInfo.isConnectService()){
                                isConnected = true;
                            }else{
                                isConnected = false;
                            }
                        }else if(StringUtil.isNullOrEmpty(userImAccountInfo.getImPassword()) || !(userImAccountInfo.isConnectService())){
                            isConnected = false;
                        }else{
                            isConnected = true;
                        }
                    }else{
                        isConnected = false;
                    }

                    if(isConnected){
                        statusMessage.put(title, onStatus);
                    }else{
                        statusMessage.put(title, offStatus);
                    }
                }

            }
        }
        ThirdServiceBean thirdServiceBean = new ThirdServiceBean();
        thirdServiceBean.setLinkedSNS(linkedSNS);
        thirdServiceBean.setLinkedSNSName(linkedSNSName);
        thirdServiceBean.setMessage(statusMessage);
        return thirdServiceBean;
    }

    /**
     * 根据第三方服务类型创建CheckBox
     * @param context  Context
     * @param type  服务类型
     * @param listener  Im服务的Listener
     * @return  CheckBox
     */
    public static CheckBox createCheckBox(Context context, String type, int res, CompoundButton.OnCheckedChangeListener listener) {
        CheckBox checkBox = new CheckBox(context);
        checkBox.setButtonDrawable(res);
        checkBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        checkBox.setTag(type);
        checkBox.setChecked(SNSManager.getInstence().isLastClickService(type));
        checkBox.setOnCheckedChangeListener(listener);
        return checkBox;
    }

    /**
     * Reconfigures an existing box in the same order. If the box already carries a listener from
     * earlier, setChecked here fires that old listener before the new one replaces it.
     */
    public static CheckBox setServiceInfo(CheckBox checkBox, String type, CompoundButton.OnCheckedChangeListener listener) {
        checkBox.setTag(type);
        checkBox.setChecked(SNSManager.getInstence().isLastClickService(type));
        checkBox.setOnCheckedChangeListener(listener);
        return checkBox;
    }

    /**
     * 日期格式转换.
     * @param time String
     * @return  string
     */
    public static String dateChangeStr(String time){
        try {
            DateFormat sDate = new SimpleDateFormat(SDATE_PATH_EN);
            Date date = sDate.parse(time);
            long dateTime = date.getTime();
            long systmeTime = System.currentTimeMillis();
            long formateTime = Math.abs(systmeTime - dateTime);
            if (formateTime < ONE_MIN) {
                // Integer division truncates: 45,300 ms gives "45 s", and 125,000 ms takes the
                // next branch and gives "2 min".
                return String.valueOf(formateTime/SECONDS)+" s";
            } else if (formateTime < ONE_HOUR) {
                return String.valueOf(formateTime / ONE_MIN)+" min"  ;
            } else if (formateTime < ONE_DAYS) {
                return String.valueOf(formateTime / ONE_HOUR)+ " hour";
            } else if (formateTime < ONE_WEEK) {
                // The weekday comes from the parsed date in the default zone, not from the
                // distance; the switch has a case for each of the seven Calendar day constants.
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                int week = c.get(Calendar.DAY_OF_WEEK);
                switch (week){
                    case Calendar.SUNDAY:
                        return "Sun";
                    case Calendar.MONDAY:
                        return "Mon";
                    case Calendar.TUESDAY:
                        return "Tue";
                    case Calendar.WEDNESDAY:
                        return "Wed";
                    case Calendar.THURSDAY:
                        return "Thu";
                    case Calendar.FRIDAY:
                        return "Fri";
                    case Calendar.SATURDAY:
                        return "Sat";
                }

            } else {
                // A new formatter on each call, separate from the cached ones; it prints only
                // month and day.
                DateFormat formatter = new SimpleDateFormat(DATE_FORMATE_PATTEN);
                return formatter.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Nulls all five cached formatters, so the next getter call rebuilds each one with the current
     * language, month strings and default time zone. The dateChangeStr(String) overloads create
     * their own formatters and aren't affected.
     */
    public static void laguageOrTimeZoneChanged(){
        dateFormateWeek = null;
        dateFormateMonth = null;
        dateFormateYear =null;
        dateFormat = null;
        dateFormateList = null;
    }

    /**
     * 将UTC时间转换为本地时区的时间
     *
     * @param time
     * @param isProfile 是不是具体联系人需要
     * @param context
     * @return
     */
    public static String dateChangeStr(String time, boolean isProfile, Context context) {
        if (StringUtil.isNullOrEmpty(time)) {
            return "";
        }

        try {
            Date date  ;
            if(time.contains("T")){
                date = TimeZoneUtil.dateReversalFromUTC(time,"yyyy-MM-dd'T'HH:mm:ssZ");
            }else{
                DateFormat df = TimeZoneUtil.getFormat0TimeZone();
                date=df.parse(time);
            }

            if (date != null) {
                return dateChangeStr(date,context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 名称长度限制（GB18030编码下最多20字节）
     *
     * @return
     */
    public static InputFilter getInputFilter() {

        InputFilter input = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                try {

                    // Counts the full current text plus the incoming text and logs the sum at
                    // error level on every edit.
                    int destLength = dest.toString().getBytes("GB18030").length;
                    int sourceLength = source.toString().getBytes("GB18030").length;
                    LogUtil.e("filter", String.valueOf(destLength + sourceLength));
                    if (destLength + sourceLength > 20) {
                        return "";
                    } else if (source.length() < 1 && (dend - dstart >= 1)) {
                        return "";
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return "";
                }
                return source;

            }
        };
        return input;
    }


    /**
     * 获得返回在线、离线状态字符
     * @param presence
     * @return 在线、离线状态字符
     */
    public static String getStatus(Presence presence){
        if(presence == null || presence.getMode() == null){
            return "Leave";
        }else if(presence.getMode().equals(Presence.Mode.away)){
            return "Leave";
        }else if(presence.getMode().equals(Presence.Mode.available) || presence.getMode().equals(Presence.Mode.chat)){
            return "Online";
        }else{
            return "Busy";
        }
    }

    /**
     * 获得返回在线、离线状态权重
     * @param presence *
     * @return 在线、离线状态权重
     */
    public static String getStatusPriority(Presence presence){
        if(presence == null || presence.getMode() == null){
            return "3";
        }else if(presence.getMode().equals(Presence.Mode.away)){
            return "3";
        }else if(presence.getMode().equals(Presence.Mode.available) || presence.getMode().equals(Presence.Mode.chat)){
            return "2";
        }else{
            return "1";
        }
    }

    /**
     * 获得在线、离线签名
     * @param presence
     * @return 签名 String
     */
    public static String getSign(Presence presence){
        if(presence == null || presence.getStatus() == null){
            return "";
        }else{
            return presence.getStatus();
        }
    }

    /**
     * 转换为Smack Im类型
     * @return  String
     */
    public static String switchXMPPType(String serviceType){
        if(null == serviceType){
            return null;
        }else if("facebook.im".equals(serviceType)){
            return "facebook.im-connector.com";
        }else if("multifon.im".equals(serviceType)){
            return "multifon.im-connector.com";
        }else if("mail.ru.im".equals(serviceType)){
            return "mrim.im-connector.com";
        }else if("vkontakte.im".equals(serviceType)){
            return "vkontakte.im-connector.com";
        }else if("odnoklassniki.im".equals(serviceType)){
            return "odnoklassniki.im-connector.com";
        }else if("googletalk".equals(serviceType)){
            return "google.im-connector.com";
        }else if("icq.im".equals(serviceType)){
            return "icq.im-connector.com";
        }else{
            return null;
        }
    }

    /**
     * Connector domain to service key; a null or unknown domain gives null.
     */
    public static String switchIMType(String xmppType){
        if(null == xmppType){
            return null;
        }else if("facebook.im-connector.com".equals(xmppType)){
            return "facebook.im";
        }else if("multifon.im-connector.com".equals(xmppType)){
            return "multifon.im";
        }else if("mrim.im-connector.com".equals(xmppType)){
            return "mail.ru.im";
        }else if("vkontakte.im-connector.com".equals(xmppType)){
            return "vkontakte.im";
        }else if("odnoklassniki.im-connector.com".equals(xmppType)){
            return "odnoklassniki.im";
        }else if("google.im-connector.com".equals(xmppType)){
            return "googletalk";
        }else if("icq.im-connector.com".equals(xmppType)){
            return "icq.im";
        }else{
            return null;
        }
    }

    /**
     * 把FB的ID转换为标准的账号 -userId\40chat.facebook.com@facebook.im-connector.com
     * @param userId  string facebook Id
     * @return FB account  userId后拼接FB_SUFFIX
     */
    public static String convertFBuserIdToStandJid(String userId) {

            return  userId.startsWith("-") ? userId+FACEBOOK_IM_SUFFIX :
                ("-"+userId+FACEBOOK_IM_SUFFIX);
    }

    /**
     * 把FB的标准账号转换为FB的ID
     * @param jid  FB标准账号
     * @return facebook Id
     */
    public static String convertFBJidToUserId(String jid) {
        String userId = jid;
        if(!StringUtil.isNullOrEmpty(jid)){
            if (jid.startsWith("-") && jid.indexOf("\\40")!=-1) {
                userId = jid.substring(1, jid.indexOf("\\40"));
            } else if(!jid.startsWith("-")) {
                userId = AASManager.getInstence().getFacebookUserId();
            }
        }
        return userId;
    }
    /**
     * 转化为标准的账号
     *
     * @return
     */
    public static String converToStandAccount(String account,String imType) {
        String standardAccount = account;
        if (StringUtil.isNullOrEmpty(standardAccount)||StringUtil.isNullOrEmpty(imType)) {
            standardAccount ="";
        } else if (imType.equals("googletalk") ) {
            // Only the exact "@gmail.com" tail is stripped; an account with another domain keeps
            // its raw "@" before the suffix is added.
            if(standardAccount.indexOf("@gmail.com")>0){
                standardAccount = standardAccount.substring(0,standardAccount.indexOf("@gmail.com"));
            }
            standardAccount =  standardAccount+GOOGLETALK_SUFFIX;
        } else if (imType.equals("odnoklassniki.im") ) {
            // Everything from the first "@" onward is dropped, so only the user part goes before
            // the suffix.
            if(standardAccount.indexOf("@")>0){
                standardAccount = standardAccount.substring(0,standardAccount.indexOf("@"));
            }
            standardAccount = standardAccount+OD_SUFFIX;
        } else if (imType.equals("vkontakte.im") ) {
            if(standardAccount.indexOf("@")>0){
                standardAccount = standardAccount.substring(0, standardAccount.indexOf("@"));
            }
            standardAccount =  standardAccount+VK_SUFFIX;
        } else if ("mail.ru.im".equals(imType) ) {
            // With an "@", the address keeps its own domain: the "@" is escaped and the connector
            // domain appended. Without one, MAILRU_SUFFIX supplies the default domain.
            if(standardAccount.indexOf("@")>0){
                standardAccount = standardAccount.replace("@", "\\40");
                standardAccount = standardAccount+"@mrim.im-connector.com";
            }else{
                standardAccount = standardAccount+MAILRU_SUFFIX;
            }
        } else if ("multifon.im".equals(imType) ) {
            // A "sip:" scheme is swapped for the escaped prefix, or the prefix is added. Any "@"
            // part is then cut, so "sip:79001234567@host" becomes the escaped prefix plus
            // "79001234567" followed by MULTIFON_SUFFIX.
            if(!standardAccount.startsWith("sip:")){
                standardAccount = MULTIFON_PREFIX + standardAccount;
            } else {
                standardAccount = MULTIFON_PREFIX + standardAccount.substring("sip:".length());
            }
            if(standardAccount.indexOf("@")>0){
                standardAccount = standardAccount.substring(0, standardAccount.indexOf("@"));
            }
            standardAccount = standardAccount+MULTIFON_SUFFIX;
        } else if ("facebook.im".equals(imType) ) {
            // The suffix is appended without the leading "-" that convertFBuserIdToStandJid adds.
            standardAccount = standardAccount+FACEBOOK_IM_SUFFIX;
        }else if(imType.equals("icq.im")){
            // Both branches append the same suffix; the only difference is that an "@" in the
            // account is escaped first.
            if(standardAccount.indexOf("@")>0){
                standardAccount = standardAccount.replace("@", "\\40");
                standardAccount = standardAccount+ICQ_IM_SUFFIX;
            }else{
                standardAccount = standardAccount+ICQ_IM_SUFFIX;
            }
        }
        return standardAccount;
    }
    /**
     * 获得在线状态
     * @return  online Presence
     */
    public static Presence getOnlinePresence() {
        return new Presence(Presence.Type.available, null, 0, Presence.Mode.available);
    }

    /**
     * 获得离开状态
     * @return  offline Presence
     */
    public static Presence getOfflinePresence() {
        // Unavailable type with mode away; getStatus reads it as "Leave".
        return new Presence(Presence.Type.unavailable, null, 0, Presence.Mode.away);
    }

    /**
     * 获得忙状态
     * @return  busy Presence
     */
    public static Presence getBusyPresence() {
        // Available type with mode dnd; getStatus reads it as "Busy".
        return new Presence(Presence.Type.available, null, 0, Presence.Mode.dnd);
    }

    @Override
    public boolean setStatusChanged(String serviceType, String status) {
        return false;
    }

    /**
     *获得静态地图图片地址
     * @param latitude
     * @param longitude
     * @return
     */
    public static String getMapPictrueUrl(double latitude,double longitude){
        StringBuilder result = new StringBuilder();

        result.append("https://maps.google.com/maps/api/staticmap?markers=color:red");
        result.append("%7Clabel:");
        result.append("S%7C");
        result.append(latitude);
        result.append(",");
        result.append(longitude);
        result.append("&language=");
        result.append(Locale.getDefault().getLanguage());
        result.append("&size=");
        result.append("240").append("x").append("240");
        result.append("&zoom=").append(12);
        result.append("&sensor=false");
        return  result.toString();
    }

    /**
     *获得静态地图图片地址
     * @param activity 社交对象
     * @return
     */
    public static String getMapPictrueUrl(com.ralrovik.ums.utils.transport.sns.model.Activity activity){
        String result = null;
        StringBuilder sb = new StringBuilder();
        sb.append("https://maps.google.com/maps/api/staticmap?markers=color:red");
        sb.append("%7Clabel:");
        sb.append("S%7C");
        if ("facebook".equals(activity.getSnsType())) {
            if (!StringUtil.isNullOrEmpty(activity.getPlaceLatitude())
                    && !StringUtil.isNullOrEmpty(activity.getPlaceLongitude())) {
                sb.append(activity.getPlaceLatitude());
                sb.append(",");
                sb.append(activity.getPlaceLongitude());
            } else if (!StringUtil.isNullOrEmpty(activity.getPlaceCity())
                    && !StringUtil.isNullOrEmpty(activity.getPlaceCountry())) {
                sb.append(activity.getPlaceCity());
                sb.append(",");
                sb.append(activity.getPlaceCountry());
            } else {
                return result;
            }
        } else if ("twitter".equals(activity.getSnsType())) {
            if (!StringUtil.isNullOrEmpty(activity.getPlaceName())) {
                try {
                    // If UTF-8 encoding fails, the place name is left out and the URL is built
                    // without it.
                    sb.append(URLEncoder.encode(activity.getPlaceName(), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (!StringUtil.isNullOrEmpty(activity.getPlaceLatitude())
                    && !StringUtil.isNullOrEmpty(activity.getPlaceLongitude())) {
                sb.append(activity.getPlaceLatitude());
                sb.append(",");
                sb.append(activity.getPlaceLongitude());
            }
        } else {
            return result;
        }

        sb.append("&language=");
        sb.append(Locale.getDefault().getLanguage());
        sb.append("&size=");
        sb.append("300").append("x").append("150");
        sb.append("&zoom=").append(12);
        sb.append("&sensor=false");
        return sb.toString();
    }
    /**
     * 根据经纬度生成进入Google地图的地址
     *
     * @return
     */
    public static String getToGoogleMapUrlByLoLa(double latittude,double longitude,String desc){
        StringBuilder sb = new StringBuilder();
        sb.append("http://ditu.google.cn/maps?h1=");
        sb.append(Locale.getDefault().getLanguage());
        sb.append("&q=");
        sb.append(latittude);
        sb.append(",");
        sb.append(longitude);
        if(!StringUtil.isNullOrEmpty(desc)){
            sb.append("(").append(desc).append(")");
        }
        return sb.toString();
    }
    /**
     * 根据传进来的对象的属性生成进入Google地图的地址
     *
     * @return
     */
    public static String getToGoogleMapUrl(com.ralrovik.ums.utils.transport.sns.model.Activity info,String desc) {
        StringBuilder sb = new StringBuilder();
        sb.append("http://ditu.google.cn/maps?h1=");
        sb.append(Locale.getDefault().getLanguage());
        sb.append("&q=");
        if ("facebook".equals(info.getSnsType())) {
            if (!StringUtil.isNullOrEmpty(info.getPlaceLatitude()) && !StringUtil.isNullOrEmpty(info.getPlaceLongitude())) {
                sb.append(info.getPlaceLatitude());
                sb.append(",");
                sb.append(info.getPlaceLongitude());
            } else if (!StringUtil.isNullOrEmpty(info.getPlaceCity()) && !StringUtil.isNullOrEmpty(info.getPlaceCountry())) {
                sb.append(info.getPlaceCity());
                sb.append(",");
                sb.append(info.getPlaceCountry());
            } else {
                return  " ";
            }

        } else if ("twitter".equals(info.getSnsType())) {
            if (!StringUtil.isNullOrEmpty(info.getPlaceName())) {
                sb.append(encodeQueryText(info.getPlaceName()));
            } else if (!StringUtil.isNullOrEmpty(info.getPlaceLatitude()) && !StringUtil.isNullOrEmpty(info.getPlaceLongitude())) {
                sb.append(info.getPlaceLatitude());
                sb.append(",");
                sb.append(info.getPlaceLongitude());
            } else {
                return  " ";
            }
        }
        if(!StringUtil.isNullOrEmpty(desc)){
            sb.append("(").append(encodeQueryText(desc)).append(")");
        }
        return sb.toString();
    }

    /**
     * Form-encodes as UTF-8, so spaces become "+"; if encoding fails, the text is returned
     * unencoded.
     */
    private static String encodeQueryText(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return text;
        }
    }

    /**
     * Appends a space and italicizes only the original characters. SPAN_EXCLUSIVE_EXCLUSIVE keeps
     * text inserted at either edge of the span plain.
     */
    public static SpannableString getMsgItalicSpan(String content) {
        SpannableString ss = new SpannableString(content + " ");
        ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;

    }

    /**
     * Labels a date relative to now, using the cached formatters. Future dates less than a day
     * ahead on the same weekday become "today" plus the time; other future dates get the month or
     * year format. Past dates follow today, yesterday, weekday, then month or year. For example,
     * now is Monday 09:00 and the post is Sunday 22:00: the gap is 11 hours, so days is 0, but the
     * weekdays differ. The adjacent-weekday test then gives "yesterday 22:00". Any exception
     * leaves the result as "".
     */
    public static String dateChangeStr(Date date, Context mContext){

        String result = "";
        if(null == date){
            return result;
        }
        try {

            // The current time and its fields are read before setTime reuses the same Calendar for
            // the post; swapping these steps would compare the post with itself.
            Calendar cal = Calendar.getInstance();
            int weekDayCur = cal.get(Calendar.DAY_OF_WEEK);
            int yearCur = cal.get(Calendar.YEAR);
            long curTime = cal.getTimeInMillis();
            cal.setTime(date);
            long postTime = cal.getTimeInMillis();
            int weekDayPost = cal.get(Calendar.DAY_OF_WEEK);
            int yearPost = cal.get(Calendar.YEAR);

            long timeDifference =Math.abs(curTime-postTime);
            if(curTime<postTime){
                // Whole days, truncated: a 23-hour gap gives 0 and a 30-hour gap gives 1.
                int days = (int) (timeDifference / ONE_DAY);
                if( days < 1){
                    if((postTime - curTime) < ONE_DAYS&& weekDayCur==weekDayPost){
                        result = mContext.getString(R.string.today)+" "+getDateFormateList().format(date);
                    }else if (yearCur!=yearPost) {
                        result = getDateFormateYear().format(date);
                    }else{
                        result = getDateFormateMonth().format(date);
                    }
                }else if (yearCur!=yearPost) {
                    result = getDateFormateYear().format(date);
                }else {
                    result = getDateFormateMonth().format(date);
                }
            }else{
                int days = (int) (timeDifference / ONE_DAY);
                if( days < 1 && weekDayCur == weekDayPost){
                    result = mContext.getString(R.string.today)+" "+getDateFormateList().format(date);
                }else if(days<2&& (Math.abs(weekDayCur-weekDayPost)==1||Math.abs(weekDayCur-weekDayPost)==6) ){
                    result = mContext.getString(R.string.yesterday)+" "+getDateFormateList().format(date);
                } else if(days<7&& weekDayCur !=weekDayPost){
                    result = getDateFormateWeek().format(date);
                }else if (yearCur!=yearPost) {
                    result = getDateFormateYear().format(date);
                }else{
                    result = getDateFormateMonth().format(date);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * Always uses the full year format, whatever the distance from now; a null date or any
     * formatting exception gives "".
     */
    public static String dateChangeStr(Date date){

        String result = "";
        if(null == date){
            return result;
        }
        try {

            result = getDateFormateYear().format(date);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
