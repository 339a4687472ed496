package com.ralrovik.ums.utils.transport.sns.service;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.db.DirectMsgDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.BoxMessage;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.FriendList;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.Message;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.OnesProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.Person;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.PostText;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.SendMessage;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses Twitter responses from the SNS service into the result holders below and reports each
 * action through handleActionSuccess or handleActionFailure.
 */
public class TwitterController extends BaseAction {
    private static int[] $SWITCH_TABLE$com$ralrovik$ums$utils$impl$ActionHandlerListener$ActionTypes;

    private FriendList friendList;
    private BoxMessage boxMessage;
    private SendMessage sendMsg;
    private PostText postText;

    private JSONParse parse = new JSONParse();


    public void retweet(ActionHandlerListener listener, String activityId, PostText pPostText){
    	// The post is kept in a field so that the parse step can record the result code and
    	// activity on it.
    	this.postText = pPostText;
        String requestUri = SettingManager.getInstance().getSNSUri() + "/activities/me/" + activityId + "/share?snsdomain=twitter";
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
    	// The key is spelled "mulitResult" as the service sends it. Only the first array element
    	// is read, and an empty array throws JSONException, which is reported as ERROR_PARSE_DATA.
    	if(responseObj.has("mulitResult")){
    		try {
    			JSONArray mulitResultObj = responseObj.getJSONArray("mulitResult");
    			JSONObject resultsOneObj = mulitResultObj.getJSONObject(0);
    			if(resultsOneObj.has("results")){
    				String key = "results";
	    			JSONObject resultsObj = resultsOneObj.getJSONObject(key);
	                long resultCode = resultsObj.getLong("resultCode");
	                // case values are positions in the ActionTypes switch table
	                switch ($SWITCH_TABLE$com$ralrovik$ums$utils$impl$ActionHandlerListener$ActionTypes()[action.ordinal()]) {
		            case 130:
		            case 131:
			                friendList.setResultCode(resultCode);
			                // Only 200001 counts as success; any other code is reported as
			                // ERROR_PARAMETER_INVALID after it is stored on friendList.
			                if(resultCode==200001){
				                JSONObject dataObj = resultsObj.getJSONObject("data");
				                JSONArray friendsObj = dataObj.getJSONArray("person");
				                List<Person> persons = new ArrayList<Person>();
				                // An empty "person" array gives an empty list and still reports
				                // success.
				                for(int i=0;i<friendsObj.length();i++){
				                	JSONObject personObj = friendsObj.getJSONObject(i);
					                persons.add(parse.parseJsonPerson(personObj));
				                }
				                friendList.setFriendlist(persons);
				                if(resultsObj.has("paging")){
				                	// For an action other than GETFRIENDLIST or GETFOLLOWED, type
				                	// stays null and is passed to pagingInfo as null.
				                	String type = null;
				                	if(action.equals(ActionHandlerListener.ActionTypes.GETFRIENDLIST)){
				                		type = "twitterFriendNextPage";
				                	}else if(action.equals(ActionHandlerListener.ActionTypes.GETFOLLOWED)){
				                		type = "followedNextPage";
				                	}
				                	
				                	// The count passed is the raw array length, which matches the
				                	// number of parsed persons.
				                	SNSManager.getInstence().pagingInfo(resultsObj, type, friendsObj.length(), action);
				                }
				                handleActionSuccess(action, null, listener);
			                }else{
			                	handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
			                }
		                break;
					case 132:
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
					case 133:
					case 134:
                    case 135:
					case 137:
					case 138:
						boxMessage.setResultCode(resultCode);
						if(resultCode==200001){
			                JSONObject dataObj = resultsObj.getJSONObject("data");
			                JSONArray messagesObj = dataObj.getJSONArray("message");
			                List<Message> messages = new ArrayList<Message>();
			                for(int i=0;i<messagesObj.length();i++){
			                	JSONObject messageObj = messagesObj.getJSONObject(i);
				                messages.add(parse.parseJsonMessage(messageObj));
			                }
			                
			                // A next-page inbox batch of exactly 50 messages clears the stored
			                // inbox first; 49 or 51 leave it. This must run before the insert
			                // below, or the new batch would be deleted too.
			                if (messages.size() == 50 && ActionHandlerListener.ActionTypes.GET_NEXT_INBOXMSG.equals(action)) {
                                DirectMsgDbHelper.getInstance(RalroVikDroid.getContext()).deleteDirectMsgInbox();
                            }
			                
			                if(ActionHandlerListener.ActionTypes.GET_INBOXMSG.equals(action) || ActionHandlerListener.ActionTypes.GET_NEXT_INBOXMSG.equals(action) || ActionHandlerListener.ActionTypes.GET_PRE_INBOXMSG.equals(action)) {
			                	// Inbox rows are stored with the flag false and outbox rows with
			                	// the flag true.
			                	DirectMsgDbHelper.getInstance(RalroVikDroid.getContext()).insertMsg(messages, false);
			                }
			                else if(ActionHandlerListener.ActionTypes.GET_OUTBOXMSG.equals(action) || ActionHandlerListener.ActionTypes.GET_NEXT_OUTBOXMSG.equals(action)) {
			                	// Only the first outbox page sets the Twitter user id, using the
			                	// sender of its first message, and only when that page is not
			                	// empty.
			                	if (ActionHandlerListener.ActionTypes.GET_OUTBOXMSG.equals(action) && messages.size() > 0) {
			                	    AASManager.getInstence().setTwitterUserId(messages.get(0).getFromUser().getUserId());
			                	}
			                	DirectMsgDbHelper.getInstance(RalroVikDroid.getContext()).insertMsg(messages, true);
			                }
			                boxMessage.setMessageList(messages);
			                if(resultsObj.has("paging")){
			                	String type = null;
			                	if(ActionHandlerListener.ActionTypes.GET_INBOXMSG.equals(action) || ActionHandlerListener.ActionTypes.GET_NEXT_INBOXMSG.equals(action) || ActionHandlerListener.ActionTypes.GET_PRE_INBOXMSG.equals(action)) {
			                		type = "inboxNextPage";
			                	}else if(ActionHandlerListener.ActionTypes.GET_OUTBOXMSG.equals(action) || ActionHandlerListener.ActionTypes.GET_NEXT_OUTBOXMSG.equals(action)) {
			                		type = "outboxNextPage";
			                	}
				                SNSManager.getInstence().pagingInfo(resultsObj, type, messagesObj.length(), action);
			                }else {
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
	    			// In this shape resultCode arrives as a string and is parsed, while the
	    			// "results" shape above reads it as a number.
	    			long resultCode = Long.parseLong(resultObj.getString("resultCode"));
	    			LogUtil.i("twitter", " " + resultCode);
	    			switch ($SWITCH_TABLE$com$ralrovik$ums$utils$impl$ActionHandlerListener$ActionTypes()[action.ordinal()]) {
					case 130:
	                case 131:
					case 132:
						friendList.setResultCode(resultCode);
						// Friend-list actions never succeed in the "result" shape. The failure
						// text is the code with a leading space, for example " 200001".
						handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, " "+resultCode, listener);
		                break;
	                case 133:
	                case 134:
	                case 137:
	                    boxMessage.setResultCode(resultCode);
	                    handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, " "+resultCode, listener);
	                    break;	
	                case 136:
	                case 143:
	                    // The caller must pass an OnesProfile. A null object is reported as a
	                    // failure.
	                    if(object!=null){
	                    	OnesProfile profile = (OnesProfile)object;
	    					profile.setResultCode(resultCode);
	    					if(resultCode==200001){
	    						// A missing "person" still reports success, and the profile's
	    						// person is left unchanged.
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
		            case 141:
		            case 145:
		            	postText.setResultCode(resultCode);
		                if(resultCode==200001){
		                	// A missing "activity" still reports success, and the activity on
		                	// postText is not set.
		                	if(resultObj.has("activity")){
		                    	JSONObject activityObj = resultObj.getJSONObject("activity");
		                    	postText.setActivity(parse.parseJsonActivity(activityObj));
		                    }
		                	handleActionSuccess(action, null, listener);
		                }else{
		                	handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
		                }
		                break;
		            case 142:
		            	sendMsg.setResultCode(resultCode);
		                if(resultCode==200001){
		                	// A missing "message" still reports success, and no message is set on
		                	// sendMsg.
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
	    		// The code stays 0 when "resultCode" is absent.
	    		long resultCode = 0;
	    		if(resultObj.has("resultCode"))
    				resultCode = Long.parseLong(resultObj.getString("resultCode"));
	    		if(resultObj.has("description")){
	    			LogUtil.e("od", action.toString() +",errorcode=="+resultCode+"description ==" + resultObj.getString("description"));
	    			// The code and the description are joined with no separator, so code 5 and
	    			// "bad" give "5bad".
	    			handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARSE_DATA, new StringBuilder(resultCode+"").append(resultObj.getString("description")).toString(), listener);
	    		}else{
	    			handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARSE_DATA, " "+resultCode, listener);
	    		}
	            
			} catch (Exception e) {
				e.printStackTrace();
				handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARSE_DATA, null, listener);
			}
    		
    		
    	}else {
    		// A response with neither "mulitResult" nor "results" is reported as
    		// ERROR_PARAMETER_INVALID.
    		handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
    	}
    }
    
    class DirectMsgController implements ActionHandlerListener {
        private static int[] $SWITCH_TABLE$com$ralrovik$ums$utils$impl$ActionHandlerListener$ActionTypes;
        private ActionHandlerListener listener;
        @Override
        public void onActionHandleSuccess(ActionTypes action, Object obj) {
            
        }
        @Override
        public void onActionHandleFailure(ActionTypes action, ErrorTypes errorType, String error) {
            
        }
    }
}
