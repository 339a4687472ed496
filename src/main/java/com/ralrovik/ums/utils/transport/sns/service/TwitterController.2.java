package com.ralrovik.ums.utils.transport.sns.service;

import com.google.gson.Gson;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.model.Activity;
import com.ralrovik.ums.utils.transport.sns.model.FeedInfo;
import com.ralrovik.ums.utils.transport.sns.model.ReplayFeedInfo;
import com.ralrovik.ums.utils.transport.sns.model.SendMessageInfo;
import com.ralrovik.ums.utils.transport.sns.model.SendPrivateMsgInfo;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.BoxMessage;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.FriendList;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.OnesProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.PostText;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.SendMessage;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.TwitterUpdateProfile;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单例模式，保证只有一个实例
 *
 */
public class TwitterController extends BaseAction{
	
	/**
	 * 唯一的变量实例
	 */
	private static TwitterController instance = null;

	/**
	 * 单例模式
	 */
	private TwitterController(){};


	/**
	 * The method is synchronized so that concurrent first calls still create a single instance.
	 */
	public static synchronized TwitterController getInstance(){
		if(instance == null){
			instance = new TwitterController();
		}	
		return instance;
	}
	
	/**
	 * Every caller shares these fields through the singleton. Each request method overwrites the
	 * one it uses, so only the most recent assignment is held.
	 */
	private FriendList friendList;
	private BoxMessage boxMessage;
	private SendMessage sendMsg;
	private PostText postText;
	
	//获取friendList
	public void getFriendList(ActionHandlerListener listener,FriendList pfriendList,boolean isflollowed){
		this.friendList = pfriendList;
		// This is the first-page request: at most 100 entries from index 0. It is encoded once, so
		// "{" reaches the query as "%7B".
		String Str = "{\"limit\":100,\"pageType\":\"index\",\"startIndex\":0}";
		try {
			// UTF-8 is a charset every Java platform must support, so this catch is not reached in
			// practice.
			Str = URLEncoder.encode(Str, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        String URL = "";
		if(isflollowed){
			URL = SettingManager.getInstance().getSNSUri() + "/relation/me/friends?page=" + Str+"&snsdomain=twitter";
		} else{
			URL = SettingManager.getInstance().getSNSUri() + "/relation/me/followers?page=" + Str+"&snsdomain=twitter";			
		}
		new Thread(new CommonHttpRequestRunnable("GET",AASManager.getInstence().getUserInfo().getToken(),
				URL,null, 1<<1,
				isflollowed?ActionHandlerListener.ActionTypes.GETFOLLOWED:ActionHandlerListener.ActionTypes.GETFRIENDLIST, listener)).start();	
	}
	
	//获取下一页的twitter_friendList
	public void getFriendListNextPage(ActionHandlerListener listener, FriendList pfriendList, String urlpath){	
		this.friendList = pfriendList;
		// A null urlpath starts no request and produces no callback.
		if (urlpath != null) {
			urlpath = SNSManager.nextPageEncoder(urlpath);
			new Thread(new CommonHttpRequestRunnable("GET",AASManager.getInstence().getUserInfo().getToken(),
					urlpath,null, 1<<1,
					ActionHandlerListener.ActionTypes.GETFRIENDLIST, listener)).start();	
		}
	}
	
	/**
	 * 根据screen_name查找user
	 */
	public void lookupFollowers(ActionHandlerListener listener, List<String> screenName,FriendList pfriendList){
		this.friendList = pfriendList;
		StringBuffer strBu = new StringBuffer();
		// The names are joined with commas and no trailing separator. For example, ["a","b"] gives
		// "a,b", and an empty list gives an empty screen_name.
		for(int i=0;i<screenName.size();i++){
			if(i<screenName.size()-1){
				strBu.append(screenName.get(i)+",");
			}else{
				strBu.append(screenName.get(i));
			}
		}
		String string = null;
		try{
			string = SettingManager.getInstance().getSNSUri() + "/relation/me/lookup?snsdomain=twitter&screen_name="
					+ URLEncoder.encode(strBu.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		new Thread(new CommonHttpRequestRunnable("GET",AASManager.getInstence().getUserInfo().getToken(),
				string,null, 1<<1,
				ActionHandlerListener.ActionTypes.LOOKUP_FRIEND,listener)).start();
	}
	
	//获取下一页的关注列表
	public void getFollowedNextPage(ActionHandlerListener listener, FriendList pfriendList){
		this.friendList = pfriendList;
		// Page URLs come from the map kept by SNSManager and are passed through nextPageEncoder
		// before use.
		String strURL = (String) SNSManager.getPageInfoMap().get("followedNextPage");
		if (strURL != null) {
			strURL = SNSManager.nextPageEncoder(strURL);
			new Thread(new CommonHttpRequestRunnable("GET",AASManager.getInstence().getUserInfo().getToken(),
					strURL,null, 1<<1,
					ActionHandlerListener.ActionTypes.GETFOLLOWED, listener)).start();
		}
	}
	
	/**
	 * 获取收件箱消息
	 */
	public void getInboxMessages(ActionHandlerListener listener, BoxMessage pboxMessage){
		this.boxMessage = pboxMessage;
		String URL = SettingManager.getInstance().getSNSUri() + "/messages/me/inbox?limit=50&snsdomain=twitter";
		new Thread(new CommonHttpRequestRunnable("GET",AASManager.getInstence().getUserInfo().getToken(),
				URL,null, 1<<1,
				ActionHandlerListener.ActionTypes.GET_INBOXMSG, listener)).start();
	}
	
	public void getDirectMsg (ActionHandlerListener listener){
		// A fresh BoxMessage is used on every call, and the caller's listener is wrapped in a
		// DirectMsgController.
		BoxMessage boxMessage = new BoxMessage();
		this.getInboxMessages(new DirectMsgController(listener), boxMessage);
	}
	
	
	private  List<Activity> activityList;
	private  FeedInfo feedInfo;
	
	public void getReplayInfo(ActionHandlerListener mlistener, Activity activity, List<Activity> pActivityList) {
		// Without a reply id the method returns without calling the listener and leaves the list
		// untouched.
		if (activity==null||StringUtil.isNullOrEmpty(activity.getReplyId())) {
			return;
		}
		this.activityList = pActivityList;
		// The activity is appended to the caller's list before the fetch starts.
		activityList.add(activity);
		this.feedInfo = new FeedInfo();
		ReplayInfoController replayInfoController = new ReplayInfoController(mlistener);
		SNSManager.getInstence().getFeedInfo("me", activity.getReplyId(), replayInfoController, "twitter", feedInfo);
		
	}
	
	
	/**
	 * 获取更多私信(收件箱或发件箱的下一页)
	 * @param listener
	 */
	public void getMoreDirectMsg(ActionHandlerListener listener){
		BoxMessage boxMsg = new BoxMessage();
		// The inbox is paged before the outbox. When neither has a next-page URL, the end is
		// reported as a success carrying "no_more_directMsg".
		if (SNSManager.getPageInfoMap().get("inboxNextPage") == null) {
			if (SNSManager.getPageInfoMap().get("outboxNextPage")==null) {
				// no more
				this.handleActionSuccess(ActionHandlerListener.ActionTypes.GET_MORE_DIRECT_MSG, "no_more_directMsg", listener);
				return;
			}else {
				// 获取发件箱下页消息
				this.getOutboxMsgNextpage(new MoreDirectMsgController(listener), boxMsg);
				return;
			}
		}
		// 收件箱下页消息
		this.getInboxMsgNextPage(new MoreDirectMsgController(listener), boxMsg);
	}
	public void getInboxMsgNextPage(ActionHandlerListener listener, BoxMessage pboxMessage){
		this.boxMessage = pboxMessage;
		String strURL = (String) SNSManager.getPageInfoMap().get("inboxNextPage");
		// When no URL is stored, no request starts and a failure with ERROR_PARAMETER_INVALID is
		// reported instead.
		if (strURL != null) {
			strURL = SNSManager.nextPageEncoder(strURL);
			new Thread(new CommonHttpRequestRunnable("GET",AASManager.getInstence().getUserInfo().getToken(),
					strURL,null, 1<<1,
					ActionHandlerListener.ActionTypes.GET_NEXT_INBOXMSG, listener)).start();
		} else {
			this.handleActionFailure(ActionHandlerListener.ActionTypes.GET_NEXT_INBOXMSG, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, "no more message!");
		}
	}
	
	//获取收件箱上一页的消息
	public void getInboxMsgPrePage(ActionHandlerListener listener, BoxMessage pboxMessage){
		this.boxMessage = pboxMessage;
		String strURL = (String) SNSManager.getPageInfoMap().get("prePageInbox");
		if (strURL != null) {
			strURL = SNSManager.nextPageEncoder(strURL);
			new Thread(new CommonHttpRequestRunnable("GET",AASManager.getInstence().getUserInfo().getToken(),
					strURL,null, 1<<1,
					ActionHandlerListener.ActionTypes.GET_PRE_INBOXMSG, listener)).start();
		} else {
			this.handleActionFailure(ActionHandlerListener.ActionTypes.GET_PRE_INBOXMSG, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, "no more message!");
		}
	}
	
	//获取发件箱下一页的消息
	public void getOutboxMsgNextpage(ActionHandlerListener listener, BoxMessage pboxMessage){
		this.boxMessage = pboxMessage;
		String strURL = (String) SNSManager.getPageInfoMap().get("outboxNextPage");
		if (strURL != null) {
			strURL = SNSManager.nextPageEncoder(strURL);
			new Thread(new CommonHttpRequestRunnable("GET",AASManager.getInstence().getUserInfo().getToken(),
					strURL,null, 1<<1,
					ActionHandlerListener.ActionTypes.GET_NEXT_OUTBOXMSG, listener)).start();
		} else {
			this.handleActionFailure(ActionHandlerListener.ActionTypes.GET_NEXT_OUTBOXMSG, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, "no more message!");
		}
	}
	
	
	/**
	 * 获取别人或自己的profile
	 * @param listener
	 * @param userId 为null时获取个人信息  传入userId时获取其他用户的profile
	 * @param onesProfile
	 */
	public void getOthersProfile(ActionHandlerListener listener, String userId, OnesProfile onesProfile){
		String URL = null;
		// A null userId selects the caller's own profile. Any other value is inserted into the
		// path unencoded.
		if (userId == null) {
			 URL = SettingManager.getInstance().getSNSUri() + "/people/me?snsdomain=twitter";
		}else {
			 URL = SettingManager.getInstance().getSNSUri() + "/people/"+userId+"?snsdomain=twitter";
		}
		new Thread(new CommonHttpRequestRunnable("GET",AASManager.getInstence().getUserInfo().getToken(),
				URL,null, 1<<1,
				ActionHandlerListener.ActionTypes.GET_ONES_PROFILE, listener,onesProfile)).start();	
	}

	
	public void getOutBoxMessage(ActionHandlerListener listener, BoxMessage pboxMessage){
		this.boxMessage = pboxMessage;
		String URL = SettingManager.getInstance().getSNSUri() + "/messages/me/outbox?limit=50&snsdomain=twitter";
		new Thread(new CommonHttpRequestRunnable("GET",AASManager.getInstence().getUserInfo().getToken(),
				URL,null, 1<<1,
				ActionHandlerListener.ActionTypes.GET_OUTBOXMSG, listener)).start();
	}

	
	/**
	 * 回复/发贴
	 * @param listener
	 * @param postContent 内容
	 * @param pPostText
	 * @param replyId 回复时传入用内容的id 。发贴时传null
	 */
	public void postMessage(ActionHandlerListener listener, String postContent,PostText pPostText,String replyId) {
		this.postText = pPostText;
		
		Gson gson = new Gson();
		String jsonStr = "";

		if (StringUtil.isNullOrEmpty(replyId)) {
			// 发贴
			SendMessageInfo sendMessageInfo = new SendMessageInfo();
			sendMessageInfo.setMessage(postContent);
			jsonStr = gson.toJson(sendMessageInfo);
		}else {
			// 回复贴
			ReplayFeedInfo replayFeedInfo= new ReplayFeedInfo();
			replayFeedInfo.setId(replyId);
			replayFeedInfo.setMessage(postContent);
			jsonStr = gson.toJson(replayFeedInfo);
		}
		try {
			// The payload is percent-encoded twice, so the receiver must decode it twice. For
			// example, a space becomes "+" after the first pass and "%2B" after the second.
			// Dropping either pass changes what the server receives.
			jsonStr = URLEncoder.encode(jsonStr, "UTF-8");
			jsonStr = URLEncoder.encode(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The "feed=" prefix is added after encoding so that its "=" is not encoded.
		jsonStr = "feed="+jsonStr;		
		String strUrl = SettingManager.getInstance().getSNSUri() + "/activities/me?snsdomain=twitter";
		
			new Thread(new CommonHttpRequestRunnable("POST",AASManager.getInstence().getUserInfo().getToken(),
					strUrl,jsonStr, 1<<1,
					ActionHandlerListener.ActionTypes.POST_MESSAGE, listener)).start();	
	}
	
	
	/**
	 * 发私信
	 * @param textId 接收者的id
	 * @param listener
	 * @param message
	 * @param pSendMsg
	 */
	public void sendPrivateMsg(String textId, ActionHandlerListener listener, String message,SendMessage pSendMsg) {
		this.sendMsg = pSendMsg;
		// textId is inserted into the path unencoded.
		String strUrl = SettingManager.getInstance().getSNSUri() + "/messages/"+textId+"?snsdomain=twitter";
		SendPrivateMsgInfo sendPrivateMsgInfo = new SendPrivateMsgInfo();
		sendPrivateMsgInfo.setBody(message);
		Gson gson = new Gson();
		String jsonstr = gson.toJson(sendPrivateMsgInfo);
		try {
			// The same double encoding as in postMessage is used here. The "message=" prefix is
			// added afterwards so that its "=" stays literal.
			jsonstr = URLEncoder.encode(jsonstr, "UTF-8");
			jsonstr = URLEncoder.encode(jsonstr, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		jsonstr = "message="+jsonstr;
		new Thread(new CommonHttpRequestRunnable("POST",AASManager.getInstence().getUserInfo().getToken(),
				strUrl,jsonstr, 1<<1,
				ActionHandlerListener.ActionTypes.SEND_MSG, listener)).start();
	}
	
	
	/**
	 * 编辑/更新 profile
	 * 
	 * @param profile
	 * @param listener
	 * @param onesprofile
	 */
	public void updateProfile(TwitterUpdateProfile profile,ActionHandlerListener listener,OnesProfile onesprofile) {
		String strUrl = SettingManager.getInstance().getSNSUri() + "/people/me?snsdomain=twitter";
		String String_person = null;

		JSONObject updateObject = new JSONObject();

		try {
			// With org.json, putting a null value removes the key, so a null display name leaves
			// "displayName" out of the object.
			updateObject.put("displayName", profile.getDisplayName());
			if (!StringUtil.isNullOrEmpty(profile.getAboutMe())) {
				updateObject.put("aboutMe", profile.getAboutMe());
			}else {
				// aboutMe is always sent. A null or empty value becomes a single space.
				updateObject.put("aboutMe", " ");		  
			}
			String_person = URLEncoder.encode(updateObject.toString(),"UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The leading "&" lets the same string be appended to strUrl, which already holds
		// "?snsdomain=twitter", and also be sent as the request body. The person JSON therefore
		// travels in both places, encoded once.
		String_person = "&person="+String_person;
		
		new Thread(new CommonHttpRequestRunnable("PUT",AASManager.getInstence().getUserInfo().getToken(),
				strUrl+String_person,String_person, 1<<1,
				ActionHandlerListener.ActionTypes.UPDATE_PROFILE, listener,onesprofile)).start();
		
	}
	
	
}
