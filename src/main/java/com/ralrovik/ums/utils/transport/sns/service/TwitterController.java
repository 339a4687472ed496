/*
 * Builds the Twitter requests for friend lists, direct messages, profiles, posts, retweets and
 * reply chains against the SNS server, and parses each response into the model object the caller
 * passed in. Each request method stores its target model object in a field, then starts a
 * CommonHttpRequestRunnable on a new thread with the user's token and an action type.
 * parseTwitterResult takes the JSON reply, switches on that action type, fills the stored object
 * (or the object passed along with the request), saves page URLs through SNSManager, and reports
 * through handleActionSuccess or handleActionFailure. Three inner listeners chain requests into
 * compound results: DirectMsgController (inbox then outbox), MoreDirectMsgController (next inbox
 * page then next outbox page), and ReplayInfoController (one feed per reply hop).
 */
package com.ralrovik.ums.utils.transport.sns.service;

import com.google.gson.Gson;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.DirectMsgDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.model.Activity;
import com.ralrovik.ums.utils.transport.sns.model.FeedInfo;
import com.ralrovik.ums.utils.transport.sns.model.ReplayFeedInfo;
import com.ralrovik.ums.utils.transport.sns.model.SendMessageInfo;
import com.ralrovik.ums.utils.transport.sns.model.SendPrivateMsgInfo;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.BindBody;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.BoxMessage;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.FriendList;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.Message;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.OnesProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.Person;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.PostText;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.SendMessage;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.TwitterUpdateProfile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance holds the per-request model fields below, so a second request of the same
 * kind made before the first reply is parsed replaces the object the first reply will fill.
 */
public class TwitterController extends BaseAction {
	/**
	 * Same text that getMoreDirectMsg passes as the success message when neither the inbox nor the
	 * outbox has a stored next-page URL.
	 */
	public static final String NO_MORE_DM = "no_more_directMsg";
	/**
	 * Caller-owned list that grows as the reply chain is walked. getReplayInfo adds the starting
	 * activity, and ReplayInfoController puts each parent at the front.
	 */
	private List<Activity> activityList;
	private BindBody bindBody;

	/**
	 * Replaced with a new FeedInfo for every reply hop, so ReplayInfoController always reads the
	 * reply to the request it was created for.
	 */
	private FeedInfo feedInfo;
	/**
	 * Target for GETFRIENDLIST, GETFOLLOWED and LOOKUP_FRIEND replies. parseTwitterResult writes
	 * the result code and the parsed persons into it.
	 */
	private FriendList friendList;
	/**
	 * Target for SEND_MSG replies; sendPrivateMsg must set it before the reply is parsed.
	 */
	private SendMessage sendMsg;
	/**
	 * Fallback target for mailbox replies, used only when the request did not carry its own
	 * BoxMessage.
	 */
	private BoxMessage boxMessage;
	/**
	 * Shared by POST_MESSAGE and RETWEET. parseTwitterResult stores the result code and the
	 * returned activity in it.
	 */
	private PostText postText;

	/**
	 * Converts single person, message and activity JSON objects into model objects during parsing.
	 */
	private JSONParse parse = new JSONParse();
	
	/**
	 * 唯一的变量实例
	 */
	private static TwitterController instance = null;

	/**
	 * 单例模式
	 */
	private TwitterController(){};


	/**
	 * Lazily creates the instance. The synchronized modifier keeps two threads from each creating
	 * one on first use.
	 */
	public static synchronized TwitterController getInstance(){
		if(instance == null){
			instance = new TwitterController();
		}	
		return instance;
	}
	
	
	//获取friendList
	public void getFriendList(ActionHandlerListener listener,FriendList pfriendList,boolean isflollowed){
		this.friendList = pfriendList;
		// Page descriptor for the first page: up to 100 entries starting at index 0.
		String Str = "{\"limit\":100,\"pageType\":\"index\",\"startIndex\":0}";
		try {
			// The JSON goes into the query string, so it is percent-encoded. If encoding throws,
			// the raw JSON is sent.
			Str = URLEncoder.encode(Str, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
        String URL = "";
		// When isflollowed is true, the /friends path is fetched and reported as GETFOLLOWED. When
		// it is false, /followers is fetched and reported as GETFRIENDLIST. parseTwitterResult
		// stores the next page under followedNextPage or twitterFriendNextPage to match.
		if(isflollowed){
			URL = SettingManager.getInstance().getSNSUri() + "/relation/me/friends?page=" + Str+"&snsdomain=twitter";
		} else{
			URL = SettingManager.getInstance().getSNSUri() + "/relation/me/followers?page=" + Str+"&snsdomain=twitter";			
		}
		// Every request in this class runs on its own new thread and passes the value 2 (written
		// 1<<1 here), the action type used to route the reply, and the listener that hears the
		// outcome.
		new Thread(new CommonHttpRequestRunnable("GET",AASManager.getInstence().getUserInfo().getToken(),
				URL,null, 1<<1,
				isflollowed?ActionHandlerListener.ActionTypes.GETFOLLOWED:ActionHandlerListener.ActionTypes.GETFRIENDLIST, listener)).start();	
	}
	
	//获取下一页的twitter_friendList
	public void getFriendListNextPage(ActionHandlerListener listener, FriendList pfriendList, String urlpath){	
		this.friendList = pfriendList;
		// With a null urlpath no request is sent and the listener is never called.
		if (urlpath != null) {
			// The stored page URL is re-encoded by SNSManager before use. The reply is routed as
			// GETFRIENDLIST, the same action as the first page.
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
		// Joins the names with commas and no trailing comma. For example, ["a","b"] becomes "a,b",
		// which is encoded to "a%2Cb". An empty list yields an empty screen_name value.
		for(int i=0;i<screenName.size();i++){
			if(i<screenName.size()-1){
				strBu.append(screenName.get(i)+",");
			}else{
				strBu.append(screenName.get(i));
			}
		}
		// Stays null if encoding throws, and the null URL is then handed to the request runnable.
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
		// Written by parseTwitterResult when a GETFOLLOWED reply carries paging. If it is absent,
		// nothing is sent and no callback fires.
		String strURL = SNSManager.getPageInfoMap().get("followedNextPage");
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
		// Requests 50 messages, the page size that parseTwitterResult compares against for
		// GET_NEXT_INBOXMSG.
		String URL = SettingManager.getInstance().getSNSUri() + "/messages/me/inbox?limit=50&snsdomain=twitter";
		// The BoxMessage is also passed to the runnable, so parseTwitterResult can fill this
		// object even if another request later replaces the boxMessage field.
		new Thread(new CommonHttpRequestRunnable("GET",AASManager.getInstence().getUserInfo().getToken(),
				URL,null, 1<<1,
				ActionHandlerListener.ActionTypes.GET_INBOXMSG, listener, pboxMessage)).start();
	}
	
	public void getDirectMsg (ActionHandlerListener listener){
		// A fresh BoxMessage is used because the results go to the database and the wrapped
		// listener; DirectMsgController then fetches the outbox and reports GET_DIRECT_MSG.
		BoxMessage boxMessage = new BoxMessage();
		this.getInboxMessages(new DirectMsgController(listener), boxMessage);
	}
	
	
	
	public void getReplayInfo(ActionHandlerListener mlistener, Activity activity, List<Activity> pActivityList) {
		// Without an activity that has a reply id there is no chain to walk, and no callback is
		// made.
		if (activity==null||StringUtil.isNullOrEmpty(activity.getReplyId())) {
			return;
		}
		this.activityList = pActivityList;
		// The starting activity goes in first, and each parent is inserted at index 0. For A
		// replying to B replying to C, the list becomes [A], then [B, A], then [C, B, A].
		activityList.add(activity);
		this.feedInfo = new FeedInfo();
		ReplayInfoController replayInfoController = new ReplayInfoController(mlistener);
		// Fetches the parent of the starting activity into the fresh feedInfo.
		// ReplayInfoController continues the chain from there.
		SNSManager.getInstence().getFeedInfo("me", activity.getReplyId(), replayInfoController, "twitter", feedInfo);
		
	}
	
	
	/**
	 * 获取更多私信(收件箱或发件箱的下一页)
	 * @param listener
	 */
	public void getMoreDirectMsg(ActionHandlerListener listener){
		BoxMessage boxMsg = new BoxMessage();
		// The inbox is paged before the outbox. The outbox is requested directly only when the
		// inbox has no next page.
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
	/**
	 * Fetches the inbox page whose URL was stored under inboxNextPage by the previous inbox parse.
	 */
	public void getInboxMsgNextPage(ActionHandlerListener listener, BoxMessage pboxMessage){
		this.boxMessage = pboxMessage;
		String strURL = SNSManager.getPageInfoMap().get("inboxNextPage");
		if (strURL != null) {
			strURL = SNSManager.nextPageEncoder(strURL);
			new Thread(new CommonHttpRequestRunnable("GET",AASManager.getInstence().getUserInfo().getToken(),
					strURL,null, 1<<1,
					ActionHandlerListener.ActionTypes.GET_NEXT_INBOXMSG, listener, pboxMessage)).start();
		} else {
			// Uses the three-argument handleActionFailure overload, which takes no listener, so
			// the caller's listener is not passed here.
			this.handleActionFailure(ActionHandlerListener.ActionTypes.GET_NEXT_INBOXMSG, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, "no more message!");
		}
	}
	
	//获取收件箱上一页的消息
	public void getInboxMsgPrePage(ActionHandlerListener listener, BoxMessage pboxMessage){
		this.boxMessage = pboxMessage;
		// The previous-page URL is read from the prePageInbox key in the shared page map.
		String strURL = SNSManager.getPageInfoMap().get("prePageInbox");
		if (strURL != null) {
			strURL = SNSManager.nextPageEncoder(strURL);
			new Thread(new CommonHttpRequestRunnable("GET",AASManager.getInstence().getUserInfo().getToken(),
					strURL,null, 1<<1,
					ActionHandlerListener.ActionTypes.GET_PRE_INBOXMSG, listener, pboxMessage)).start();
		} else {
			this.handleActionFailure(ActionHandlerListener.ActionTypes.GET_PRE_INBOXMSG, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, "no more message!");
		}
	}
	
	//获取发件箱下一页的消息
	public void getOutboxMsgNextpage(ActionHandlerListener listener, BoxMessage pboxMessage){
		this.boxMessage = pboxMessage;
		// parseTwitterResult sets this key to null when an outbox reply has no paging, which ends
		// the chain in MoreDirectMsgController.
		String strURL = SNSManager.getPageInfoMap().get("outboxNextPage");
		if (strURL != null) {
			strURL = SNSManager.nextPageEncoder(strURL);
			new Thread(new CommonHttpRequestRunnable("GET",AASManager.getInstence().getUserInfo().getToken(),
					strURL,null, 1<<1,
					ActionHandlerListener.ActionTypes.GET_NEXT_OUTBOXMSG, listener, pboxMessage)).start();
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
		// A null userId selects the signed-in user via the literal path segment me. Any other
		// value is put in the path as given.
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
		// The outbox page is also limited to 50 messages. An initial GET_OUTBOXMSG reply is where
		// parseTwitterResult records the user's own Twitter id.
		String URL = SettingManager.getInstance().getSNSUri() + "/messages/me/outbox?limit=50&snsdomain=twitter";
		new Thread(new CommonHttpRequestRunnable("GET",AASManager.getInstence().getUserInfo().getToken(),
				URL,null, 1<<1,
				ActionHandlerListener.ActionTypes.GET_OUTBOXMSG, listener, pboxMessage)).start();
	}

	
	/**
	 * 回复/发贴
	 * @param listener
	 * @param postContent 内容
	 * @param pPostText
	 * @param replyId 回复时传入用内容的id 。发贴时传null
	 */
	public void postMessage(ActionHandlerListener listener, String postContent,PostText pPostText,String replyId) {
		// The reply is later parsed into this object, so it must be set before the request thread
		// starts.
		this.postText = pPostText;
		
		Gson gson = new Gson();
		String jsonStr = "";

		// A null or empty replyId makes a new post with only a message. Otherwise the body also
		// carries the id of the item being replied to.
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
			// The JSON is percent-encoded twice. A space becomes "+" after the first pass and
			// "%2B" after the second.
			jsonStr = URLEncoder.encode(jsonStr, "UTF-8");
			jsonStr = URLEncoder.encode(jsonStr, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The encoded JSON is sent as the value of the feed form field in the POST body.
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
		// textId is the recipient and is placed into the path without encoding.
		String strUrl = SettingManager.getInstance().getSNSUri() + "/messages/"+textId+"?snsdomain=twitter";
		SendPrivateMsgInfo sendPrivateMsgInfo = new SendPrivateMsgInfo();
		sendPrivateMsgInfo.setBody(message);
		Gson gson = new Gson();
		String jsonstr = gson.toJson(sendPrivateMsgInfo);
		try {
			// Encoded twice, as in postMessage, then sent as the message form field.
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
			// The display name is always written. An empty or null aboutMe is replaced by a single
			// space, so the field is always present.
			updateObject.put("displayName", profile.getDisplayName());
			if (!StringUtil.isNullOrEmpty(profile.getAboutMe())) {
				updateObject.put("aboutMe", profile.getAboutMe());
			}else {
				updateObject.put("aboutMe", " ");		  
			}
			// Encoded once, unlike the post and message bodies, which are encoded twice.
			String_person = URLEncoder.encode(updateObject.toString(),"UTF-8");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The same "&person=..." string is appended to the URL and also sent as the PUT body.
		String_person = "&person="+String_person;
		
		// onesprofile is passed along so the GET_ONES_PROFILE/UPDATE_PROFILE branch can fill it
		// with the returned person.
		new Thread(new CommonHttpRequestRunnable("PUT",AASManager.getInstence().getUserInfo().getToken(),
				strUrl+String_person,String_person, 1<<1,
				ActionHandlerListener.ActionTypes.UPDATE_PROFILE, listener,onesprofile)).start();
		
	}
	
	



    public void retweet(ActionHandlerListener listener, String activityId, PostText pPostText){
    	this.postText = pPostText;
        // activityId is placed into the path without encoding.
        String requestUri = SettingManager.getInstance().getSNSUri() + "/activities/me/" + activityId + "/share?snsdomain=twitter";
        // The literal 2 here equals the 1<<1 used by the other requests.
        new Thread(new CommonHttpRequestRunnable("POST", AASManager
                .getInstence().getUserInfo().getToken(), requestUri, null,
                2, ActionHandlerListener.ActionTypes.RETWEET, listener)).start();
    }

    /**
     * Parse sns api result
     * @param responseObj
     *      json result
     */
    public void parseTwitterResult(JSONObject responseObj, ActionHandlerListener.ActionTypes action, ActionHandlerListener listener, Object object) {
    	// The BoxMessage passed with the request takes priority. The boxMessage field is used only
    	// when the request carried none, for example when a non-BoxMessage object was passed.
    	BoxMessage boxMessage = (object instanceof BoxMessage) ? (BoxMessage) object : this.boxMessage;
    	// Three reply shapes are handled. A mulitResult array is read through its first element,
    	// which holds either a list-style "results" or a single-object "result". A top-level
    	// "results" object is always reported as a failure. Anything else is an invalid-parameter
    	// failure.
    	if(responseObj.has("mulitResult")){
    		try {
    			JSONArray mulitResultObj = responseObj.getJSONArray("mulitResult");
    			// Only the first entry of mulitResult is read; any further entries are ignored.
    			JSONObject resultsOneObj = mulitResultObj.getJSONObject(0);
    			if(resultsOneObj.has("results")){
    				String key = "results";
	    			JSONObject resultsObj = resultsOneObj.getJSONObject(key);
	                // Read as a number here, while the "result" branch and the top-level branch
	                // read it as a string and parse it.
	                long resultCode = resultsObj.getLong("resultCode");
	                switch (action) {
		            case GETFRIENDLIST:
		            case GETFOLLOWED:
			                friendList.setResultCode(resultCode);
			                // 200001 is the only code treated as success. Any other code is still
			                // stored in the model before the failure is reported.
			                if(resultCode==200001){
				                JSONObject dataObj = resultsObj.getJSONObject("data");
				                JSONArray friendsObj = dataObj.getJSONArray("person");
				                List<Person> persons = new ArrayList<Person>();
				                for(int i=0;i<friendsObj.length();i++){
				                	JSONObject personObj = friendsObj.getJSONObject(i);
					                persons.add(parse.parseJsonPerson(personObj));
				                }
				                friendList.setFriendlist(persons);
				                // With paging present, SNSManager saves the next-page URL under
				                // the key chosen below. For example, 100 friends with paging on
				                // GETFRIENDLIST save under twitterFriendNextPage.
				                if(resultsObj.has("paging")){
				                	String type = null;
				                	if(action.equals(ActionHandlerListener.ActionTypes.GETFRIENDLIST)){
				                		type = "twitterFriendNextPage";
				                	}else if(action.equals(ActionHandlerListener.ActionTypes.GETFOLLOWED)){
				                		type = "followedNextPage";
				                	}
				                	
				                	SNSManager.getInstence().pagingInfo(resultsObj, type, friendsObj.length(), action);
				                }
				                handleActionSuccess(action, null, listener);
			                }else{
			                	handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
			                }
		                break;
					case LOOKUP_FRIEND:
						friendList.setResultCode(resultCode);
						if(resultCode==200001){
			                JSONObject dataObj = resultsObj.getJSONObject("data");
			                JSONArray friendsObj = dataObj.getJSONArray("person");
			                List<Person> persons = new ArrayList<Person>();
			                for(int i=0;i<friendsObj.length();i++){
			                	JSONObject personObj = friendsObj.getJSONObject(i);
				                persons.add(parse.parseJsonPerson(personObj));
			                }
			                friendList.setFriendlist(persons);
			                handleActionSuccess(action, null, listener);
		                }else{
		                	handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
		                }
		                break;
					case GET_INBOXMSG:
					case GET_NEXT_INBOXMSG:
                    case GET_PRE_INBOXMSG:
					case GET_OUTBOXMSG:
					case GET_NEXT_OUTBOXMSG:
						// All five mailbox actions share this branch. They differ only in which
						// database table receives the rows and which page key is updated.
						boxMessage.setResultCode(resultCode);
						if(resultCode==200001){
			                JSONObject dataObj = resultsObj.getJSONObject("data");
			                JSONArray messagesObj = dataObj.getJSONArray("message");
			                List<Message> messages = new ArrayList<Message>();
			                for(int i=0;i<messagesObj.length();i++){
			                	JSONObject messageObj = messagesObj.getJSONObject(i);
				                messages.add(parse.parseJsonMessage(messageObj));
			                }
			                
			                // A full 50-message next-inbox page first clears the stored inbox and
			                // then inserts the new rows. A shorter page is only added.
			                if (messages.size() == 50 && ActionHandlerListener.ActionTypes.GET_NEXT_INBOXMSG.equals(action)) {
                                DirectMsgDbHelper.getInstance(RalroVikDroid.getContext()).deleteDirectMsgInbox();
                            }
			                
			                // Inbox actions insert with false and outbox actions with true. These
			                // are the only two values the helper is given.
			                if(ActionHandlerListener.ActionTypes.GET_INBOXMSG.equals(action) || ActionHandlerListener.ActionTypes.GET_NEXT_INBOXMSG.equals(action) || ActionHandlerListener.ActionTypes.GET_PRE_INBOXMSG.equals(action)) {
			                	DirectMsgDbHelper.getInstance(RalroVikDroid.getContext()).insertMsg(messages, false);
			                }
			                else if(ActionHandlerListener.ActionTypes.GET_OUTBOXMSG.equals(action) || ActionHandlerListener.ActionTypes.GET_NEXT_OUTBOXMSG.equals(action)) {
			                	// Only the first outbox page records the sender of its first
			                	// message as the user's Twitter id, since outgoing messages are
			                	// sent from the user.
			                	if (ActionHandlerListener.ActionTypes.GET_OUTBOXMSG.equals(action) && messages.size() > 0) {
			                	    AASManager.getInstence().setTwitterUserId(messages.get(0).getFromUser().getUserId());
			                	}
			                	DirectMsgDbHelper.getInstance(RalroVikDroid.getContext()).insertMsg(messages, true);
			                }
			                boxMessage.setMessageList(messages);
			                if(resultsObj.has("paging")){
			                	String type = null;
			                	// GET_PRE_INBOXMSG paging is stored under inboxNextPage like the
			                	// other inbox actions.
			                	if(ActionHandlerListener.ActionTypes.GET_INBOXMSG.equals(action) || ActionHandlerListener.ActionTypes.GET_NEXT_INBOXMSG.equals(action) || ActionHandlerListener.ActionTypes.GET_PRE_INBOXMSG.equals(action)) {
			                		type = "inboxNextPage";
			                	}else if(ActionHandlerListener.ActionTypes.GET_OUTBOXMSG.equals(action) || ActionHandlerListener.ActionTypes.GET_NEXT_OUTBOXMSG.equals(action)) {
			                		type = "outboxNextPage";
			                	}
				                SNSManager.getInstence().pagingInfo(resultsObj, type, messagesObj.length(), action);
			                }else {
			                    // Without paging, the next-page key is cleared so getMoreDirectMsg
			                    // stops asking. GET_PRE_INBOXMSG leaves inboxNextPage unchanged.
			                    if(ActionHandlerListener.ActionTypes.GET_INBOXMSG.equals(action) || ActionHandlerListener.ActionTypes.GET_NEXT_INBOXMSG.equals(action)) {
                                    SNSManager.getPageInfoMap().put("inboxNextPage", null);
                                }else if(ActionHandlerListener.ActionTypes.GET_OUTBOXMSG.equals(action) || ActionHandlerListener.ActionTypes.GET_NEXT_OUTBOXMSG.equals(action)) {
                                    SNSManager.getPageInfoMap().put("outboxNextPage", null);
                                }
			                }
			                handleActionSuccess(action, null, listener);
		                }else{
		                	handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
		                }
		                break;
					default:
						handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						break;
		                
					}
   				}else if(resultsOneObj.has("result")) {
   					String key = "result";
	    			JSONObject resultObj = resultsOneObj.getJSONObject(key);
	    			// Any "result" reply counts as a failure for the list actions. For profiles,
	    			// posts and messages, success depends on the code being 200001.
	    			long resultCode = Long.parseLong(resultObj.getString("resultCode"));
	    			LogUtil.i("twitter", " " + resultCode);
	    			switch (action) {
					case GETFRIENDLIST:
	                case GETFOLLOWED:
					case LOOKUP_FRIEND:
						friendList.setResultCode(resultCode);
						handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, " "+resultCode, listener);
		                break;
	                // GET_PRE_INBOXMSG and GET_NEXT_OUTBOXMSG are not listed here, so they reach
	                // default and report failure without setting the BoxMessage code.
	                case GET_INBOXMSG:
	                case GET_NEXT_INBOXMSG:
	                case GET_OUTBOXMSG:
	                    boxMessage.setResultCode(resultCode);
	                    handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, " "+resultCode, listener);
	                    break;	
	                case GET_ONES_PROFILE:
	                case UPDATE_PROFILE:
	                    // The profile object must come with the request. Without it the reply is
	                    // reported as a failure.
	                    if(object!=null){
	                    	OnesProfile profile = (OnesProfile)object;
	    					profile.setResultCode(resultCode);
	    					if(resultCode==200001){
	    						// A successful reply without a person still succeeds but leaves
	    						// the profile's person unchanged.
	    						if(resultObj.has("person")){
	    			            	JSONObject personObj = resultObj.getJSONObject("person");
	    			            	profile.setPerson(parse.parseJsonPerson(personObj));
	    			            }
	    						handleActionSuccess(action, null, listener);
	    					}else{
	    						handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
	    					}
	                    }else{
	                        handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
	                    }
	                    break;
		            case POST_MESSAGE:
		            case RETWEET:
		            	// Uses the shared postText field, set by postMessage or retweet before the
		            	// request started.
		            	postText.setResultCode(resultCode);
		                if(resultCode==200001){
		                	if(resultObj.has("activity")){
		                    	JSONObject activityObj = resultObj.getJSONObject("activity");
		                    	postText.setActivity(parse.parseJsonActivity(activityObj));
		                    }
		                	handleActionSuccess(action, null, listener);
		                }else{
		                	handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
		                }
		                break;
		            case SEND_MSG:
		            	// Relies on sendMsg having been set by sendPrivateMsg.
		            	sendMsg.setResultCode(resultCode);
		                if(resultCode==200001){
		                	if(resultObj.has("message")){
		                		JSONObject messageObj = resultObj.getJSONObject("message");
			                	sendMsg.setMessage(parse.parseJsonMessage(messageObj));
		                	} 
		                	handleActionSuccess(action, null, listener);
		                }else{
		                	handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
		                }
		                break;
		            default:
		                handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, " "+resultCode, listener);
		                break;
	
	    			}
    			}
			} catch (JSONException e) {
				e.printStackTrace();
				handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARSE_DATA, null, listener);
			}
    		
    		
    	}else if(responseObj.has("results")){
    		try {
    			String key = "results";
	    		JSONObject resultObj = responseObj.getJSONObject(key);
	    		// Stays 0 when the reply has no resultCode, so the message then reads " 0".
	    		long resultCode = 0;
	    		if(resultObj.has("resultCode"))
    				resultCode = Long.parseLong(resultObj.getString("resultCode"));
	    		if(resultObj.has("description")){
	    			LogUtil.e("od", action.toString() +",errorcode=="+resultCode+"description ==" + resultObj.getString("description"));
	    			// The message is the code followed directly by the description. For example,
	    			// code 400 and description "bad" give "400bad".
	    			handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARSE_DATA, new StringBuilder(resultCode+"").append(resultObj.getString("description")).toString(), listener);
	    		}else{
	    			handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARSE_DATA, " "+resultCode, listener);
	    		}
	            
			} catch (Exception e) {
				e.printStackTrace();
				handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARSE_DATA, null, listener);
			}
    		
    		
    	}else {
    		handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
    	}
    }
    
	
	/*
		Chains the inbox and outbox requests: once the inbox arrives the outbox
		is fetched, and the outcome is reported as GET_DIRECT_MSG.
	*/
	class DirectMsgController implements ActionHandlerListener
	{
		/**
		 * The caller's listener. Each chained step creates a new DirectMsgController around the
		 * same listener.
		 */
		private ActionHandlerListener listener =null;
		/**
		 * Constructor of DirectMsgController 
		 * @param pListener
		 */
		DirectMsgController( ActionHandlerListener pListener )
		{
			listener =pListener;
		}
		public void actionFailure( ActionTypes action, ErrorTypes errorType, String errorMsg )
		{
			// Either mailbox failing ends the chain with GET_DIRECT_MSG, and the outbox is not
			// requested after an inbox failure.
			switch( action )
			{
			case GET_INBOXMSG :
			case GET_OUTBOXMSG :
				handleActionFailure( ActionTypes.GET_DIRECT_MSG, errorType, errorMsg, listener );
				break;
			default : break;
			}
		}
		public void actionSuccess( ActionTypes action, String msg )
		{
			switch( action )
			{
			// The inbox has been stored, so the outbox is requested next with a fresh BoxMessage
			// and a new controller around the same listener.
			case GET_INBOXMSG :
				BoxMessage boxMessageObj = new BoxMessage();
				getOutBoxMessage( new DirectMsgController(listener),boxMessageObj);
				break;
			case GET_OUTBOXMSG :
				// Only the outbox step reports success, so the caller hears GET_DIRECT_MSG once
				// after both mailboxes are loaded.
				handleActionSuccess( ActionTypes.GET_DIRECT_MSG, msg, listener );
				break;
			default : break;
			}
		}
	}


    /**
     * Controller for direct message
     */
    class MoreDirectMsgController implements ActionHandlerListener {

        /**
         * The caller's listener, which gets one GET_MORE_DIRECT_MSG result at the end of the
         * chain.
         */
        private ActionHandlerListener listener;

        MoreDirectMsgController(ActionHandlerListener listener) {
            this.listener = listener;
        }

        @Override
        public void actionSuccess(ActionTypes actionType, String pmessage) {
            switch (actionType) {

                case GET_NEXT_INBOXMSG: {
                    // The inbox page reply has just updated or cleared outboxNextPage. If no
                    // outbox page is pending the chain ends here; otherwise the next outbox page
                    // is loaded before reporting.
                    if (SNSManager.getPageInfoMap().get("outboxNextPage") == null) {

                        handleActionSuccess(ActionTypes.GET_MORE_DIRECT_MSG, pmessage, listener);
                    } else {
                        BoxMessage boxMessageObj = new BoxMessage();

                        getOutboxMsgNextpage(
                                new MoreDirectMsgController(listener), boxMessageObj);
                    }
                    break;
                }
                // The outbox page is always the last step, whether it was reached from the inbox
                // step or directly from getMoreDirectMsg.
                case GET_NEXT_OUTBOXMSG: {

                    handleActionSuccess(ActionTypes.GET_MORE_DIRECT_MSG, pmessage, listener);
                    break;
                }
                default:
                    break;
            }

        }

        @Override
        public void actionFailure(ActionTypes actionType, ErrorTypes error,
                                  String errorMsg) {
            // A failure at either step is reported as GET_MORE_DIRECT_MSG with the original error
            // type and message.
            switch (actionType) {

                case GET_NEXT_INBOXMSG: {

                    handleActionFailure(ActionTypes.GET_MORE_DIRECT_MSG, error, errorMsg,
                            listener);
                    break;
                }
                case GET_NEXT_OUTBOXMSG: {

                    handleActionFailure(ActionTypes.GET_MORE_DIRECT_MSG, error, errorMsg,
                            listener);
                    break;
                }
                default:
                    break;
            }

        }
    }

    /**
     * Controller that follows the chain of replies of a feed
     */
    class ReplayInfoController implements ActionHandlerListener {

        /**
         * The listener that gets GET_REPLAY_INFO once the chain reaches an activity with no reply
         * id.
         */
        private ActionHandlerListener listener;

        ReplayInfoController(ActionHandlerListener listener) {
            this.listener = listener;
        }

        @Override
        public void actionSuccess(ActionTypes actionType, String pmessage) {
            // Only a GET_FEED_INFO success with code 200001 extends the chain. Other success
            // callbacks are ignored and nothing reaches the listener.
            if (ActionTypes.GET_FEED_INFO.equals(actionType)
                    && feedInfo.getResultCode() == 200001L) {
                Activity activity = feedInfo.getActivity();

                // Parents go to the front, so the list reads from the oldest activity to the one
                // first passed to getReplayInfo.
                activityList.add(0, activity);
                if (StringUtil.isNullOrEmpty(activity.getReplyId()))
                    handleActionSuccess(ActionTypes.GET_REPLAY_INFO, pmessage, listener);
                else {
                    // A new FeedInfo is assigned before the next request, because the next
                    // controller reads the shared feedInfo field when that reply arrives.
                    feedInfo = new FeedInfo();

                    SNSManager.getInstence().getFeedInfo("me",
                            activity.getReplyId(), new ReplayInfoController(
                            listener), "twitter", feedInfo);
                }
            }

        }

        @Override
        public void actionFailure(ActionTypes actionType, ErrorTypes error,
                                  String errorMsg) {
            // A failure on any hop ends the chain with GET_REPLAY_INFO. Activities already added
            // stay in the list.
            handleActionFailure(ActionTypes.GET_REPLAY_INFO, error, errorMsg, listener);

        }
    }

}
