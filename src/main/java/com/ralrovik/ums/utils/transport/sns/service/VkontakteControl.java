/*
 * Builds and sends asynchronous requests to an SNS gateway's vkontakte endpoints, then turns the
 * gateway's JSON replies into the caller's result holders. Each request method stores or passes a
 * result holder, assembles a URL under SettingManager's SNS base URI, and starts a new thread
 * running a CommonHttpRequestRunnable with the user's token and an action type. parseVkResponse
 * later takes a reply for one of those action types, fills the matching holder, and calls
 * handleActionSuccess or handleActionFailure on the listener. Holders for friend lists, posts,
 * written comments, uploads and likes sit in instance fields of the single shared instance, so a
 * later request of the same kind replaces the holder before the earlier reply is parsed.
 */
package com.ralrovik.ums.utils.transport.sns.service;

import com.google.gson.Gson;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.model.Comment;
import com.ralrovik.ums.utils.transport.sns.model.CommentList;
import com.ralrovik.ums.utils.transport.sns.model.GetLikes;
import com.ralrovik.ums.utils.transport.sns.model.SendMessageInfo;
import com.ralrovik.ums.utils.transport.sns.model.UploadFileResult;
import com.ralrovik.ums.utils.transport.sns.model.WriteCommentResult;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.PostText;
import com.ralrovik.ums.utils.transport.sns.model.response.vk.VkFriendList;
import com.ralrovik.ums.utils.transport.sns.model.response.vk.VkPerson;
import com.ralrovik.ums.utils.transport.sns.model.response.vk.VkProfile;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lazily created singleton. The request methods write the holder fields below and parseVkResponse
 * reads them, so both must run on the same instance.
 */
public class VkontakteControl extends BaseAction  {
	/**
	 * Shared by VK_FRIEND_LIST and VK_BATCH_FRIEND replies; set by getVkFriendList,
	 * getVkFriendNextpage and batchPeoplesByIds.
	 */
	private VkFriendList friendList;
	/**
	 * One holder shared by image, video and audio uploads, so only the holder from the latest
	 * upload call is filled.
	 */
	private UploadFileResult uploadFileResult;
	private GetLikes blogLikes;
	private PostText postText;
	private WriteCommentResult writeCommentResult;
	private static VkontakteControl instance = null;
	private JSONParse parse = new JSONParse();
	
    
    private VkontakteControl() {
    	
    }
    
    /**
     * Synchronized so two threads calling at once cannot each see null and build separate
     * instances, which would split the shared holder fields.
     */
    public static synchronized VkontakteControl getinstance() {
    	if(instance == null){
    		instance = new VkontakteControl();
    	}
    	return instance;
    }
    
    
	public void getVkFriendList(ActionHandlerListener listener,VkFriendList pFriendList){
		this.friendList = pFriendList;
		// First page of friends, up to 100 entries from index 0. The JSON is percent-encoded and
		// sent as the page query parameter, so it becomes %7B%22limit%22%3A100 and so on.
		String request = "{\"limit\":100,\"pageType\":\"index\",\"startIndex\":0}";
		
		try {
			request = URLEncoder.encode(request,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The page JSON goes in the query string of a GET with no body; the reply is parsed as
		// VK_FRIEND_LIST.
		String path = SettingManager.getInstance().getSNSUri()+"/relation/me/friends?page="+request+"&snsdomain=vkontakte";
					
		new Thread(new CommonHttpRequestRunnable("GET", AASManager.getInstence().getUserInfo().getToken(), path, 
				null, 5, ActionHandlerListener.ActionTypes.VK_FRIEND_LIST, listener)).start();
	}
	
	
	public void getVkFriendNextpage(ActionHandlerListener listener,VkFriendList vkfriendList) {
		this.friendList = vkfriendList;
		// Reads the next-page URL that parseVkResponse passes on to SNSManager.pagingInfo under
		// the key "vkFriendNextPage". If no page has been recorded, the map returns null and no
		// request is sent.
		String path = SNSManager.getPageInfoMap().get("vkFriendNextPage");
		if(path!=null){
			// The stored URL is run through SNSManager.nextPageEncoder before use. The reply
			// reuses VK_FRIEND_LIST, so the persons in friendList are replaced by the next page.
			path = SNSManager.nextPageEncoder(path);
			new Thread(new CommonHttpRequestRunnable("GET", AASManager.getInstence()
					.getUserInfo().getToken(), path, null, 5,
					ActionHandlerListener.ActionTypes.VK_FRIEND_LIST, listener))
					.start();
		}
	}
	
	public void writeVkFeed(ActionHandlerListener listener,String message,PostText pPostText) {
		this.postText = pPostText;
		// JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes inside
		// the message, so a message like He said "hi" still yields valid JSON.
		String request = "{\"message\":"+ JSONObject.quote(message) +"}";
		try {
			// The JSON body is percent-encoded twice before the feed= prefix is added; a space
			// becomes + after the first pass and %2B after the second.
			request = URLEncoder.encode(request,"UTF-8");
				request = URLEncoder.encode(request,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		request = "feed=" + request;

		String path = SettingManager.getInstance().getSNSUri()+
							"/activities/me?snsdomain=vkontakte";
		
		// The form-style string goes as the POST body. The reply fills postText under
		// VK_POST_MESSAGE.
		new Thread(new CommonHttpRequestRunnable("POST", AASManager.getInstence().getUserInfo().getToken(), path, 
				request, 5, ActionHandlerListener.ActionTypes.VK_POST_MESSAGE, listener)).start();
	}
	
	
	public void getVkProfileById(ActionHandlerListener listener,VkProfile profile,String userId) {

		String path;
			// A null or empty userId asks for the current user via /people/me; any other value is
			// put into the path as given.
			if(StringUtil.isNullOrEmpty(userId)){
				path = SettingManager.getInstance().getSNSUri()+
				"/people/me?snsdomain=vkontakte";
			}else{
				path = SettingManager.getInstance().getSNSUri()+
				"/people/"+userId+"?snsdomain=vkontakte";
			}
		// The profile holder is passed into the runnable rather than stored in a field.
		// parseVkResponse expects it back as its object argument, and with null the action fails.
		new Thread(new CommonHttpRequestRunnable("GET", AASManager.getInstence().getUserInfo().getToken(), path, 
				null, 5, ActionHandlerListener.ActionTypes.VK_GET_PROFILE, listener,profile)).start();
	}
	
	
	public void getVkCommentList(ActionHandlerListener listener, CommentList commentList, String feedid, 
			String userid) {
		// First page of up to 20 comments from index 0, percent-encoded once and sent as the page
		// query parameter.
		String request = "{\"limit\":20,\"pageType\":\"index\",\"startIndex\":0}";
		try {
			request = URLEncoder.encode(request,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		request = "page=" + request;
		
		// Comments are addressed by owner id, then feed id: /comment/{userid}/{feedid}.
		String path = SettingManager.getInstance().getSNSUri() +"/comment/"+ 
					userid +"/"+feedid+"?" + request + "&snsdomain=vkontakte"; 
		new Thread(new CommonHttpRequestRunnable("GET", AASManager.getInstence().getUserInfo().getToken(), path, 
				null, 5, ActionHandlerListener.ActionTypes.VK_GET_COMMENT_LIST, listener,commentList)).start();
	}
	
	/**
	 * path is the next-page URL a caller got from CommentList after an earlier page was parsed.
	 * With null, nothing is sent and the listener is never called.
	 */
	public void getVkCommentNextPage(ActionHandlerListener listener,CommentList commentList,String path){
		if(path!=null){
			String s = SNSManager.nextPageEncoder(path);
			new Thread(new CommonHttpRequestRunnable("GET", AASManager.getInstence().getUserInfo().getToken(), s,null, 5, 
					ActionHandlerListener.ActionTypes.VK_COMMENT_NEXT_PAGE, listener,commentList)).start();
		}
	}

	
	public void writeVkComment(ActionHandlerListener listener, String message, String userid, 
			String feedid,WriteCommentResult pwriteCommentResult) {
		this.writeCommentResult = pwriteCommentResult;
		Gson gson = new Gson();
		
		SendMessageInfo sendMessageInfo = new SendMessageInfo();
		sendMessageInfo.setMessage(message);
		// Gson serializes the SendMessageInfo so the message text is escaped as JSON. The result
		// is then percent-encoded twice and prefixed with comment= to form the POST body.
		String request = gson.toJson(sendMessageInfo);
		
		try {
			request = URLEncoder.encode(request,"UTF-8");
				request = URLEncoder.encode(request,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		request = "comment=" + request;
		// Posts to the same /comment/{userid}/{feedid} path that getVkCommentList reads from. The
		// reply fills writeCommentResult under VK_WRITE_COMMENT.
		String path = SettingManager.getInstance().getSNSUri()+
						"/comment/"+  userid+"/"+feedid + "?snsdomain=vkontakte";
		
		new Thread(new CommonHttpRequestRunnable("POST", AASManager.getInstence().getUserInfo().getToken(), path, 
				request, 5, ActionHandlerListener.ActionTypes.VK_WRITE_COMMENT, listener)).start();
	}

	public void sendVkImg(ActionHandlerListener listener,UploadFileResult pUploadFileResult,File file,Map<String, String> params) {
		this.uploadFileResult = pUploadFileResult;
		String path = SettingManager.getInstance().getSNSUri()+ 
				"/photo/me/default?snsdomain=vkontakte";

		// Uses the runnable's file-upload constructor: the params map and file are sent with the
		// POST, and there is no string body.
		new Thread(new CommonHttpRequestRunnable(params, "POST" ,AASManager.getInstence()
				.getUserInfo().getToken(),path, 5, file,
				ActionHandlerListener.ActionTypes.VK_SEND_IMG, listener)).start();
	}
	
	/**
	 * Same as sendVkImg except for the /video/me path and the VK_UPLOAD_VIDEO action; the reply
	 * fills the shared uploadFileResult.
	 */
	public void uploadVkVido(ActionHandlerListener listener, UploadFileResult pUploadFileResult, 
			File file, Map<String, String> params) {
		this.uploadFileResult = pUploadFileResult;
		String path = SettingManager.getInstance().getSNSUri()+
							"/video/me?snsdomain=vkontakte";
		new Thread(new CommonHttpRequestRunnable(params, "POST", AASManager.getInstence().getUserInfo().
				getToken(), path, 5, file, ActionHandlerListener.ActionTypes.VK_UPLOAD_VIDEO, listener)).start();
		
	}
	
	/**
	 * Same as sendVkImg except for the /audio/me path and the VK_UPLOAD_AUDIO action.
	 */
	public void uploadVkAudio(ActionHandlerListener listener, UploadFileResult puploadFileResult,
			File file, Map<String, String> params) {
		this.uploadFileResult = puploadFileResult;
		String path = SettingManager.getInstance().getSNSUri()+
		"/audio/me?snsdomain=vkontakte";
		new Thread(new CommonHttpRequestRunnable(params, "POST", AASManager.getInstence().getUserInfo().
				getToken(), path, 5, file, ActionHandlerListener.ActionTypes.VK_UPLOAD_AUDIO, listener)).start();
		
	}

	
	/**
	 * A like is added with POST and removed with DELETE on the same
	 * /comment/{userId}/{activityid}/likes path. Both replies record only a result code in
	 * blogLikes.
	 */
	public void setVkLike(ActionHandlerListener listener,String activityid,GetLikes plogLikes, String userId) {	
		this.blogLikes = plogLikes;
		String path = SettingManager.getInstance().getSNSUri()+
								"/comment/"+userId+"/"+activityid+"/likes?snsdomain=vkontakte";

		new Thread(new CommonHttpRequestRunnable("POST", AASManager.getInstence().getUserInfo().getToken(), 
                path, null, 5, ActionHandlerListener.ActionTypes.VK_SET_LIKE, listener)).start();
	}
	
	public void delVkLike(ActionHandlerListener listener,String bolgid,GetLikes plogLikes, String userId) {
		this.blogLikes = plogLikes;
		String path = SettingManager.getInstance().getSNSUri()+
						"/comment/"+userId+"/"+bolgid+"/likes?snsdomain=vkontakte";
		
		new Thread(new CommonHttpRequestRunnable("DELETE", AASManager.getInstence().getUserInfo().getToken(), 
				path, null, 5, ActionHandlerListener.ActionTypes.VK_DEL_LIKE, listener)).start();
	}
	
	
	/**
	 * Joins the ids with commas, so ["a","b","c"] gives "a,b,c", and asks for all of them in one
	 * POST. The reply is parsed like a friend list. An empty list sends nothing and never calls
	 * the listener.
	 */
	public void batchPeoplesByIds(ActionHandlerListener listener,List<String> ids,VkFriendList pfriendList) {
		friendList = pfriendList;
		StringBuffer request = new StringBuffer();
		
		int size = ids.size();
		if(size > 0){
			// The comma is added after every id except the last, so the joined string has no
			// trailing comma.
			for(int i=0; i< size;i++){
				if(i < size -1){
					request.append(ids.get(i)).append(",");
				}else{
					request.append(ids.get(i));
				}
			}
			
			String path = SettingManager.getInstance().getSNSUri()+
			"/batch/people?snsdomain=vkontakte&ids="+request.toString();
			
			new Thread(new CommonHttpRequestRunnable("POST", AASManager.getInstence().getUserInfo().getToken(), path, 
					null, 5, ActionHandlerListener.ActionTypes.VK_BATCH_FRIEND, listener)).start();
		}
	}
	
	
	/**
	 * Handles three reply shapes: a "mulitResult" array whose first element holds the outcome, a
	 * top-level "results" object that is always reported as a failure, and anything else, which
	 * fails with ERROR_PARAMETER_INVALID. In every case handled here, only result code 200001
	 * leads to handleActionSuccess.
	 */
	public void parseVkResponse(JSONObject responseObj, ActionHandlerListener.ActionTypes action,
			ActionHandlerListener listener,Object object) {
		
		if(responseObj.has("mulitResult")){
			try {
				JSONArray mulitResultObj = responseObj.getJSONArray("mulitResult");
				// Only the first element of mulitResult is read; any later elements are ignored.
				JSONObject resultsOneObj = mulitResultObj.getJSONObject(0);
				
				// A "results" object carries the list actions (friends, batch people, comments)
				// and a numeric resultCode. A "result" object carries the single-item actions, and
				// its resultCode is read as a string and parsed.
				if(resultsOneObj.has("results")){
					JSONObject resultsObj = resultsOneObj.getJSONObject("results");
					long resultCode = resultsObj.getLong("resultCode");
					
					switch (action) {
					case VK_FRIEND_LIST:
					case VK_BATCH_FRIEND:
						// The code is recorded before it is checked, so the caller can see it even
						// when the action fails.
						friendList.setResultCode(resultCode);
						if(resultCode == 200001){
							JSONObject dataObj = resultsObj.getJSONObject("data");
							JSONArray friendsObj = dataObj.getJSONArray("person");
							List<VkPerson> persons = new ArrayList<VkPerson>();
							// Each element of the person array becomes a VkPerson. The new list
							// replaces any persons from an earlier page instead of adding to them.
							for(int i=0; i< friendsObj.length();i++ ){
								JSONObject personObj = friendsObj.getJSONObject(i);
								persons.add(parse.parseVkPerson(personObj));
							}
							friendList.setPersons(persons);
							// Records next-page info under "vkFriendNextPage" for
							// getVkFriendNextpage, along with the count just received.
							if(resultsObj.has("paging")){
								 SNSManager.getInstence().pagingInfo(resultsObj,"vkFriendNextPage", 
										friendsObj.length(),action);
							}
							
							handleActionSuccess(action, null, listener);
						}else{
							handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID,null,listener);
						}
						
						break;
					case VK_GET_COMMENT_LIST:
					case VK_COMMENT_NEXT_PAGE:
						// The comment holder arrives through the object argument, not a field. A
						// null holder reports ERROR_PARAMETER_INVALID without parsing the data.
						if(object != null){
						CommentList commentList = (CommentList)object;
						commentList.setResultCode(resultCode);
						if(resultCode == 200001){
							JSONObject dataObj = resultsObj.getJSONObject("data");
							// Comments arrive either as a "comments" object wrapping a "data"
							// array or as a bare "comment" array. If the data has neither, a
							// parse failure is reported.
							if(dataObj.has("comments")){
								JSONObject commentsObj = dataObj.getJSONObject("comments");
								JSONArray datassObj = commentsObj.getJSONArray("data");
								LogUtil.i("tag", "commentlist == " + commentsObj.toString());
								
								List<Comment> comments = new ArrayList<Comment>();
								for(int i=0; i< datassObj.length();i++ ){
									LogUtil.i("sns_ref", "od comment size =="+datassObj.length());
									JSONObject commentObj = datassObj.getJSONObject(i);
									comments.add(parse.parseComment(commentObj,"vkontakte"));
								}
								commentList.setComments(comments);
								if(resultsObj.has("paging")){
									// commentPaging builds the next-page URL from the paging data
									// and the count of this page; callers feed it back into
									// getVkCommentNextPage.
									String nextPageUrl = SNSManager.getInstence().commentPaging(resultsObj,datassObj.length());
									commentList.setNextPageUrl(nextPageUrl);
								}
								handleActionSuccess(action, null, listener);
							}else if(dataObj.has("comment")){
								JSONArray commentsObj = dataObj.getJSONArray("comment");
								List<Comment> comments = new ArrayList<Comment>();
								LogUtil.i("sns_ref", "od comment size =="+commentsObj.length());
								for(int i=0; i< commentsObj.length();i++ ){
									JSONObject commentObj = commentsObj.getJSONObject(i);
									comments.add(parse.parseComment(commentObj,"vkontakte"));
								}
								commentList.setComments(comments);
								if(resultsObj.has("paging")){
									String nextPageUrl = SNSManager.getInstence().commentPaging(resultsObj,commentsObj.length());
									commentList.setNextPageUrl(nextPageUrl);
								}
								handleActionSuccess(action, null, listener);
							}else{
								handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARSE_DATA,null,listener);
							}

						    }else {
						    	handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID,null,listener);
						    }
						}else {
							handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID,null,listener);
						}
						break;
					
					// The profile, post, comment-write, upload and like actions have no "results"
					// handling and fail here.
					default:
						handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID,null,listener);
						break;
					}
				
				}else if(resultsOneObj.has("result")){
					JSONObject resultObj = resultsOneObj.getJSONObject("result");
					long resultCode = Long.parseLong(resultObj.getString("resultCode"));
					switch (action) {
					// In the "result" shape, friend-list and comment-list actions record the code
					// and always fail, even for 200001.
					case VK_FRIEND_LIST:
					case VK_BATCH_FRIEND:
						friendList.setResultCode(resultCode);
						handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID,null,listener);
						break;
					case VK_GET_PROFILE:
						if(object != null){
						VkProfile profile = (VkProfile)object;
						profile.setResultCode(resultCode);
						if(resultCode == 200001){
							// The person is read directly from the result object, unlike list
							// replies, which nest their data under "data".
							JSONObject profileObj = resultObj.getJSONObject("person");
							profile.setPerson(parse.parseVkPerson(profileObj));
							handleActionSuccess(action, null, listener);
						}else{
							handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID,null,listener);
						}
						}else {
							handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID,null,listener);
						}
						break;
					case VK_GET_COMMENT_LIST:
					case VK_COMMENT_NEXT_PAGE:
						if(object != null){
						CommentList commentList = (CommentList)object;
						commentList.setResultCode(resultCode);
						}
						handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID,null,listener);
						break;

					case VK_POST_MESSAGE:
						postText.setResultCode(resultCode);
						if(resultCode == 200001){
							// A successful post without an "activity" object still reports success
							// and leaves the activity unset in postText.
							if(resultObj.has("activity")){
								JSONObject activityObj = resultObj.getJSONObject("activity");	
								postText.setActivity(parse.parseVkActivity(activityObj));
							}
							handleActionSuccess(action, null, listener);
						}else{
							handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID,null,listener);
						}
						
						break;
						
					case VK_WRITE_COMMENT:
						writeCommentResult.setResultCode(resultCode);
						if(resultCode == 200001){
							// A success reply must include "comment". If it is missing,
							// getJSONObject throws, and the catch below reports ERROR_PARSE_DATA
							// instead of success.
							JSONObject commentObj = resultObj.getJSONObject("comment");
							writeCommentResult.setComment(parse.parseComment(commentObj,"vkontakte"));
							handleActionSuccess(action, null, listener);
						}else{
							handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID,null,listener);
						}
						break;
					case VK_SEND_IMG:
					case VK_UPLOAD_VIDEO:
					case VK_UPLOAD_AUDIO:
						uploadFileResult.setResultCode(resultCode);
						// The three upload actions share this branch and the one uploadFileResult
						// field. A missing "mediaitem" still counts as success, with no
						// description set.
						boolean isSuccess = (200001 == resultCode);
						if(isSuccess){
							if(resultObj.has("mediaitem")){
								JSONObject descraptionObj = resultObj.getJSONObject("mediaitem");
								uploadFileResult.setDescraption(parse.parseDescraption(descraptionObj));
							}
							handleActionSuccess(action, null, listener);
						}else{
							LogUtil.d("sns", "will failure for img");
							handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID,null,listener);
						}
						break;
					case VK_SET_LIKE:
					case VK_DEL_LIKE:
						blogLikes.setResultCode(resultCode);
						if(resultCode == 200001){
							handleActionSuccess(action, null, listener);
						}else{
							handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID,null,listener);
						}

						break;
					default:
						handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID,null,listener);
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARSE_DATA,null,listener);
			}
		}else if(responseObj.has("results")){
			try {
				JSONObject resultObj = responseObj.getJSONObject("results");
				// resultCode stays 0 when the key is absent, so the failure message is then "0".
				long resultCode = 0;
				if(resultObj.has("resultCode")){
					resultCode = Long.parseLong(resultObj.getString("resultCode"));
				}
				if(resultObj.has("description")){
					LogUtil.e("od",action.toString() +",errorcode=="+ resultCode+ 
							"description =="+resultObj.getString("description"));
					// The code and description are joined with no separator: code 400 with
					// description "bad token" gives the message "400bad token".
					handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARSE_DATA,resultCode + 
							resultObj.getString("description"),listener);
				}else{
					handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARSE_DATA,String.valueOf(resultCode),listener);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARSE_DATA,null,listener);
			}
		}else{
			handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID,null,listener);
		}
	}

}
