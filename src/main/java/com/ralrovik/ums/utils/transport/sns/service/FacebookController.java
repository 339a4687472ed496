/*
 * Sends Facebook requests to a social-network gateway and turns its JSON replies into filled
 * result holders. The requests cover likes, comments, profiles, friends, photos, albums, posts and
 * uploads. Each request method builds a URL from SettingManager's SNS base URI and reads the
 * current user's token from AASManager. It then starts a new Thread running a
 * CommonHttpRequestRunnable tagged with an ActionTypes value and the caller's listener. Most
 * methods park their result holder in an instance field of the singleton; comment-list and profile
 * requests hand the holder to the runnable instead. parseFBResult dispatches on the same
 * ActionTypes values, writes the result code and parsed data into the parked or passed holder, and
 * reports through handleActionSuccess or handleActionFailure. Because holders sit in shared
 * fields, a later request that uses the same field replaces the holder an earlier one stored.
 */
package com.ralrovik.ums.utils.transport.sns.service;

import com.google.gson.Gson;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ActionTypes;
import com.ralrovik.ums.utils.impl.ActionHandlerListener.ErrorTypes;
import com.ralrovik.ums.utils.transport.sns.model.Activity;
import com.ralrovik.ums.utils.transport.sns.model.Album;
import com.ralrovik.ums.utils.transport.sns.model.AlbumsList;
import com.ralrovik.ums.utils.transport.sns.model.Comment;
import com.ralrovik.ums.utils.transport.sns.model.CommentList;
import com.ralrovik.ums.utils.transport.sns.model.FaceBookProfile;
import com.ralrovik.ums.utils.transport.sns.model.FacebookImgInfo;
import com.ralrovik.ums.utils.transport.sns.model.FriendList;
import com.ralrovik.ums.utils.transport.sns.model.GetLikes;
import com.ralrovik.ums.utils.transport.sns.model.LikeList;
import com.ralrovik.ums.utils.transport.sns.model.Likes;
import com.ralrovik.ums.utils.transport.sns.model.Person;
import com.ralrovik.ums.utils.transport.sns.model.SendMessageInfo;
import com.ralrovik.ums.utils.transport.sns.model.UploadFileResult;
import com.ralrovik.ums.utils.transport.sns.model.WriteBlogResult;
import com.ralrovik.ums.utils.transport.sns.model.WriteCommentResult;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.User;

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
 * Outcomes are reported through handleActionSuccess and handleActionFailure, which this class
 * inherits rather than defines.
 */
public class FacebookController extends BaseAction {

	private static final String TAG = "FacebookController";
	/**
	 * Created lazily on the first getInstance call and then reused, so every caller shares the
	 * holder fields below.
	 */
	private static FacebookController instance = null;

	// 请求回调时要填充的结果对象
	private AlbumsList albumsList;
	private FacebookImgInfo imginfo;
	private UploadFileResult uploadFileResult;
	private GetLikes blogLikes;
	private WriteCommentResult writeCommentResult;
	private WriteBlogResult writeBlogResult;
	private LikeList likeList;

	/**
	 * Set by both getFriendList and getFriendsNextPage and dereferenced without a null check in
	 * both F_FRIEND_LIST branches of parseFBResult, so one of those methods must run before a
	 * friend reply is parsed.
	 */
	private FriendList friendlist;
	/**
	 * One parser instance is shared by every parse branch to turn JSON objects into model objects
	 * such as Comment, Person, Album and Activity.
	 */
	private JSONParse parse = new JSONParse();

	// 单例模式类型的实现
	private FacebookController() {
	};

	/**
	 * The method is synchronized so two threads calling it at once cannot each create a separate
	 * instance.
	 */
	public static synchronized FacebookController getInstance() {
		if (instance == null) {
			instance = new FacebookController();
		}
		return instance;

	}

	// 获取赞
	public void getBlogLikes(ActionHandlerListener listener, String commentid,
			GetLikes getLikes) {
		// blogLikes is shared with setCommentLike and delLikes, so whichever of the three ran last
		// receives the parsed result code.
		blogLikes = getLikes;
		// With commentid "42" the path ends in "/comment/me/42/likes?snsdomain=facebook"; the id
		// is appended as given, without encoding.
		String url = SettingManager.getInstance().getSNSUri() + "/comment/me/"
				+ commentid + "/likes?snsdomain=facebook";
		// Tagged F_SET_LIKE, so parseFBResult only copies the result code into blogLikes and
		// reports success or failure. No like data is read. The method returns before any reply
		// arrives.
		Thread t = new Thread(new CommonHttpRequestRunnable("GET",
				AASManager.getInstence().getUserInfo().getToken(), url, null,
				Integer.valueOf(1), ActionTypes.F_SET_LIKE, listener));
		t.start();
	}

	// 设置赞
	public void setCommentLike(ActionHandlerListener listener, String activityid,
			GetLikes getLikes) {
		blogLikes = getLikes;
		String url = SettingManager.getInstance().getSNSUri() + "/comment/me/"
				+ activityid + "/likes?snsdomain=facebook";
		// Tagged F_BLOCK_LIKES. On a success code, that parse branch requires a likes object with
		// a boolean flag in the reply; if either is missing, a JSONException turns the outcome
		// into ERROR_PARSE_DATA.
		Thread t = new Thread(new CommonHttpRequestRunnable("POST",
				AASManager.getInstence().getUserInfo().getToken(), url, null,
				Integer.valueOf(1), ActionTypes.F_BLOCK_LIKES, listener));
		t.start();
	}

	// 取消赞
	public void delLikes(ActionHandlerListener listener, String bolgid,
			GetLikes getLikes) {
		blogLikes = getLikes;
		String url = SettingManager.getInstance().getSNSUri() + "/comment/me/"
				+ bolgid + "/likes?snsdomain=facebook";
		// Same path as the GET and POST calls above, differing only in HTTP method. F_DEL_LIKE
		// shares the result-code-only parse branch with F_SET_LIKE.
		Thread t = new Thread(new CommonHttpRequestRunnable("DELETE",
				AASManager.getInstence().getUserInfo().getToken(), url, null,
				Integer.valueOf(1), ActionTypes.F_DEL_LIKE, listener));
		t.start();

	}

	// blog评论列表
	public void getCommentList(ActionHandlerListener listener, CommentList commentLists,
			String objectid) {
		String type = "index";
		int startIndex = 0;
		int limit = 20;
		// Always asks for the first page: {"limit":20,"pageType":"index","startIndex":0}. Later
		// pages go through getCommentNextPage.
		String page = "{\"limit\":" + limit + ",\"pageType\":\"" + type
				+ "\",\"startIndex\":" + startIndex + "}";
		try {
			// Encoding turns the braces, quotes and colons into percent escapes so the JSON can
			// sit in a query string. If encoding fails, the raw JSON is used as is.
			page = URLEncoder.encode(page, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		page = "page=" + page;
		String url = SettingManager.getInstance().getSNSUri() + "/comment/me/"
				+ objectid + "?" + page + "&snsdomain=facebook";
		// The holder travels with the request instead of a field. The comment parse branches read
		// it from their object parameter and report failure when it is null.
		Thread t = new Thread(new CommonHttpRequestRunnable("GET",
				AASManager.getInstence().getUserInfo().getToken(), url, null,
				Integer.valueOf(1), ActionTypes.F_GET_COMMENT_LIST, listener,
				commentLists));
		t.start();
	}

	// path为下页链接，请求前需重新编码
	public void getCommentNextPage(ActionHandlerListener listener, CommentList coments,
			String path) {
		// A null path sends nothing and never calls the listener.
		if (path != null) {
			path = SNSManager.nextPageEncoder(path);
			Thread t = new Thread(new CommonHttpRequestRunnable("GET",
					AASManager.getInstence().getUserInfo().getToken(), path, null,
					Integer.valueOf(1), ActionTypes.F_COMMENT_NEXT_PAGE, listener,
					coments));
			t.start();
		}
	}

	// userId为空时获取自己的资料
	public void getOnesProfile(ActionHandlerListener listener, FaceBookProfile profile,
			String userId) {
		String url = "";
		// Only null selects the caller's own profile. An empty userId builds
		// "/people/?snsdomain=facebook", unlike getImgInfo, which treats empty like null.
		if (userId == null) {
			url = SettingManager.getInstance().getSNSUri()
					+ "/people/me?snsdomain=facebook";
		} else {
			url = SettingManager.getInstance().getSNSUri() + "/people/" + userId
					+ "?snsdomain=facebook";
		}

		// The profile holder is passed with the request. The F_GET_PROFILE branch fails when it
		// arrives as null and otherwise fills it from the reply's person object.
		Thread t = new Thread(new CommonHttpRequestRunnable("GET",
				AASManager.getInstence().getUserInfo().getToken(), url, null,
				Integer.valueOf(1), ActionTypes.F_GET_PROFILE, listener, profile));
		t.start();
	}

	// 第三方好友列表
	public void getFriendList(ActionHandlerListener listener, FriendList friendListResult) {
		friendlist = friendListResult;
		// Asks for the first 50 friends; further pages come from getFriendsNextPage.
		String page = "{\"limit\":50,\"pageType\":\"index\",\"startIndex\":0}";
		try {
			page = URLEncoder.encode(page, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String url = SettingManager.getInstance().getSNSUri()
				+ "/relation/me/friends?page=" + page + "&snsdomain=facebook";

		// No holder is passed here; the F_FRIEND_LIST parse branch writes into the friendlist
		// field set above.
		Thread t = new Thread(new CommonHttpRequestRunnable("GET",
				AASManager.getInstence().getUserInfo().getToken(), url, null,
				Integer.valueOf(1), ActionTypes.F_FRIEND_LIST, listener));
		t.start();

	}

	public void getFriendsNextPage(ActionHandlerListener listener, FriendList friendListResult) {
		friendlist = friendListResult;
		// Reads the next-page URL stored under the same key that the F_FRIEND_LIST branch of
		// parseFBResult hands to SNSManager.pagingInfo.
		String url = SNSManager.getPageInfoMap()
				.get("facebookFriendNextPage");
		// With no stored next page, nothing is sent and the listener is never called, although
		// friendlist has already been replaced.
		if (url != null) {
			url = SNSManager.nextPageEncoder(url);
			// Reuses F_FRIEND_LIST, so the next page is parsed like the first and setFriends
			// receives only that page's persons.
			Thread t = new Thread(new CommonHttpRequestRunnable("GET",
					AASManager.getInstence().getUserInfo().getToken(), url, null,
					Integer.valueOf(1), ActionTypes.F_FRIEND_LIST, listener));
			t.start();
		}

	}

	// 获取照片信息，userid为空时查询自己的照片
	public void getImgInfo(ActionHandlerListener listener, String photoId, String userid,
			FacebookImgInfo imgInfoResult) {
		imginfo = imgInfoResult;
		// A null or empty userid keeps "me": with userid "" and photoId "7" the path is
		// "/photo/me/default/7?snsdomain=facebook".
		String pid = "me";
		if (!StringUtil.isNullOrEmpty(userid)) {
			pid = userid;
		}
		String url = SettingManager.getInstance().getSNSUri() + "/photo/" + pid
				+ "/default/" + photoId + "?snsdomain=facebook";
		Thread t = new Thread(new CommonHttpRequestRunnable("GET",
				AASManager.getInstence().getUserInfo().getToken(), url, null,
				Integer.valueOf(1), ActionTypes.F_GET_IMGINFO, listener));
		t.start();
	}

	// 写blog
	public void writeBlog(ActionHandlerListener listener, WriteBlogResult blogResult, String message) {
		writeBlogResult = blogResult;
		String activity = "";
		// JSONObject.quote escapes quotes, backslashes and control characters, so a message such
		// as He said "hi" becomes {"message":"He said \"hi\""} and stays valid JSON.
		activity = "{\"message\":" + JSONObject.quote(message) + "}";
		try {
			// The string is encoded twice: the first pass turns "{" into "%7B", and the second
			// turns that "%" into "%25", giving "%257B" in the body.
			activity = URLEncoder.encode(activity, "UTF-8");
			activity = URLEncoder.encode(activity, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The POST body is a single form field named feed. GET requests pass null in this position
		// instead.
		activity = "feed=" + activity;
		String url = SettingManager.getInstance().getSNSUri()
				+ "/activities/me?snsdomain=facebook";
		Thread t = new Thread(new CommonHttpRequestRunnable("POST",
				AASManager.getInstence().getUserInfo().getToken(), url, activity,
				Integer.valueOf(1), ActionTypes.F_WRITE_BLOG, listener));
		t.start();
	}

	// 写评论
	public void writeComment(ActionHandlerListener listener, String message, String blogid,
			WriteCommentResult commentResult) {
		writeCommentResult = commentResult;
		// Gson builds the JSON from SendMessageInfo and escapes the message itself, so no quote
		// call is needed here.
		Gson gson = new Gson();
		SendMessageInfo sendMessageInfo = new SendMessageInfo();
		sendMessageInfo.setMessage(message);
		String activity = gson.toJson(sendMessageInfo);
		try {
			// Double encoding as in writeBlog, so the comment field carries "%257B" for a leading
			// "{".
			activity = URLEncoder.encode(activity, "UTF-8");
			activity = URLEncoder.encode(activity, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		activity = "comment=" + activity;
		String url = SettingManager.getInstance().getSNSUri() + "/comment/me/"
				+ blogid + "?snsdomain=facebook";
		Thread t = new Thread(new CommonHttpRequestRunnable("POST",
				AASManager.getInstence().getUserInfo().getToken(), url, activity,
				Integer.valueOf(1), ActionTypes.F_WRITE_COMMENT, listener));
		t.start();
	}

	/**
	 * Takes the holder before the listener, as getAlbums does; the other request methods take the
	 * listener first.
	 */
	public void getLikeList(LikeList likeListResult, ActionHandlerListener listener, String id) {
		likeList = likeListResult;
		// Same path as getBlogLikes, but tagged F_LIKES_LIST. On success, that parse branch reads
		// the persons array and the count from the reply's likes object.
		String url = SettingManager.getInstance().getSNSUri() + "/comment/me/" + id
				+ "/likes?snsdomain=facebook";

		Thread t = new Thread(new CommonHttpRequestRunnable("GET", AASManager
				.getInstence().getUserInfo().getToken(), url, null, Integer.valueOf(1),
				ActionTypes.F_LIKES_LIST, listener));
		t.start();
	}

	/* 照片接口 */
	public void getAlbums(AlbumsList albumsListResult, ActionHandlerListener listener, String userId) {
		albumsList = albumsListResult;
		String url = "";
		// Only null selects the caller's own albums; an empty string yields
		// "/albums/?snsdomain=facebook".
		if (userId == null) {
			url = SettingManager.getInstance().getSNSUri() + "/albums/me?snsdomain=facebook";
		} else {
			url = SettingManager.getInstance().getSNSUri() + "/albums/" + userId
					+ "?snsdomain=facebook";
		}
		Thread t = new Thread(new CommonHttpRequestRunnable("GET",
				AASManager.getInstence().getUserInfo().getToken(), url, null,
				Integer.valueOf(1), ActionTypes.F_GET_ALBUMS, listener));
		t.start();
	}

	public void sendImg(ActionHandlerListener listener, UploadFileResult uploadResult, File file,
			Map<String, String> params) {
		uploadFileResult = uploadResult;
		String url = SettingManager.getInstance().getSNSUri()
				+ "/photo/me/default?snsdomain=facebook";
		// Uses the runnable constructor that takes the params map and the File instead of a body
		// string. The reply goes to the shared uploadFileResult field.
		Thread t = new Thread(new CommonHttpRequestRunnable(params, "POST", AASManager
				.getInstence().getUserInfo().getToken(), url, Integer.valueOf(1),
				file, ActionTypes.F_SEND_IMG, listener));
		t.start();
	}

	public void uploadVido(ActionHandlerListener listener, UploadFileResult uploadResult, File file,
			Map<String, String> params) {
		// Shares uploadFileResult with sendImg, and both actions are parsed by the same branch.
		uploadFileResult = uploadResult;
		String url = SettingManager.getInstance().getSNSUri()
				+ "/video/me?snsdomain=facebook";
		Thread t = new Thread(new CommonHttpRequestRunnable(params, "POST", AASManager
				.getInstence().getUserInfo().getToken(), url, Integer.valueOf(1), file,
				ActionTypes.F_UPLOAD_VIDEO, listener));
		t.start();
	}

	/**
	 * Tells reply shapes apart by their top-level key. "mulitResult" holds an array whose first
	 * element carries either "results" (list replies) or "result" (single-object replies). A
	 * top-level "results" carries an error. Anything else is reported as ERROR_PARAMETER_INVALID.
	 * Every outcome that reaches a callback passes null as its data, so callers read results from
	 * their holders.
	 */
	public void parseFBResult(JSONObject responseObj, final ActionTypes action,
			ActionHandlerListener listener, Object object) {
		LogUtil.e("sns", responseObj.toString());
		if (responseObj.has("mulitResult")) {
			try {
				JSONArray mulitResultObj = responseObj.getJSONArray("mulitResult");
				// Only the first array element is examined. An empty array throws a JSONException,
				// which becomes ERROR_PARSE_DATA.
				JSONObject resultsOneObj = mulitResultObj.getJSONObject(0);
				if (resultsOneObj.has("results")) {
					JSONObject resultsObj = resultsOneObj.getJSONObject("results");
					// Here resultCode is read as a JSON number; the "result" branch below reads it
					// as a string and parses it.
					long resultCode = resultsObj.getLong("resultCode");
					// Only comment-list and friend-list actions have cases here. Any other action
					// arriving in this shape calls neither handleActionSuccess nor
					// handleActionFailure.
					switch (action) {
					case F_GET_COMMENT_LIST:
					case F_COMMENT_NEXT_PAGE:
						if (object != null) {
							CommentList coments = (CommentList) object;
							coments.setResultCode(resultCode);
							if (resultCode == 200001) {
								JSONObject dataObj = resultsObj.getJSONObject("data");
								JSONArray commentsObj = dataObj.getJSONArray("comment");
								LogUtil.i("tag", "commentlist == "
										+ commentsObj.toString());
								List<Comment> comments = new ArrayList<Comment>();
								for (int i = 0; i < commentsObj.length(); i++) {
									JSONObject commentObj = commentsObj.getJSONObject(i);
									comments.add(parse.parseComment(commentObj,
											"facebook"));
								}
								coments.setComments(comments);
								// commentPaging derives the next-page URL from the paging data and
								// the count on this page. Callers can later pass it to
								// getCommentNextPage as its path.
								if (resultsObj.has("paging")) {
									String nextPageUrl = SNSManager.getInstence()
											.commentPaging(resultsObj,
													commentsObj.length());
									coments.setNextPageUrl(nextPageUrl);
								}
								handleActionSuccess(action, null, listener);
							} else {
								handleActionFailure(action,
										ErrorTypes.ERROR_PARAMETER_INVALID, null,
										listener);
							}
						} else {
							handleActionFailure(action,
									ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						}
						break;

					case F_FRIEND_LIST:
						// The result code is recorded before the success check, so the holder
						// carries the code even when the outcome is a failure.
						friendlist.setResultCode(resultCode);
						if (resultCode == 200001) {
							JSONObject dataObj = resultsObj.getJSONObject("data");
							JSONArray friendsObj = dataObj.getJSONArray("person");
							List<Person> persons = new ArrayList<Person>();
							for (int i = 0; i < friendsObj.length(); i++) {
								JSONObject personObj = friendsObj.getJSONObject(i);
								persons.add(parse.parseFaceBookProfile(personObj));
							}
							friendlist.setFriends(persons);
							if (resultsObj.has("paging")) {
								// Stores the next-page URL under "facebookFriendNextPage", the key
								// getFriendsNextPage reads.
								SNSManager.getInstence().pagingInfo(resultsObj,
										"facebookFriendNextPage", friendsObj.length(),
										action);
							}
							handleActionSuccess(action, null, listener);
						} else {
							handleActionFailure(action,
									ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						}
						break;
					}
				} else if (resultsOneObj.has("result")) {
					JSONObject resultObj = resultsOneObj.getJSONObject("result");
					// snsdomain is read for every action, so a reply without it fails with
					// ERROR_PARSE_DATA even for actions that never use the value.
					String snsType = resultsOneObj.getString("snsdomain");
					long resultCode = Long.parseLong(resultObj.getString("resultCode"));
					LogUtil.i("facebook", " " + resultCode);
					switch (action) {
					case F_BLOCK_LIKES:
						blogLikes.setResultCode(resultCode);
						if (resultCode == 200001) {
							JSONObject likesObj = resultObj.getJSONObject("likes");
							Likes likes = new Likes();
							likes.setFlag(likesObj.getBoolean("flag"));
							handleActionSuccess(action, null, listener);
						} else {
							handleActionFailure(action,
									ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						}
						break;
					case F_SET_LIKE:
					case F_DEL_LIKE:
						blogLikes.setResultCode(resultCode);
						if (resultCode == 200001) {
							handleActionSuccess(action, null, listener);
						} else {
							handleActionFailure(action,
									ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						}
						break;
					// Comment-list replies in this single-result shape always end in failure,
					// after the code has been recorded on a non-null holder.
					case F_GET_COMMENT_LIST:
					case F_COMMENT_NEXT_PAGE:
						if (object != null) {
							CommentList comments = (CommentList) object;
							comments.setResultCode(resultCode);
						}
						handleActionFailure(action,
								ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						break;
					// Friend-list replies in this shape likewise record the code and always fail.
					case F_FRIEND_LIST:
						friendlist.setResultCode(resultCode);
						handleActionFailure(action,
								ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						break;
					case F_GET_PROFILE:
						if (object != null) {
							FaceBookProfile profile = (FaceBookProfile) object;
							profile.setResultCode(resultCode);
							if (resultCode == 200001) {
								LogUtil.i("facebook", resultObj.toString());
								JSONObject profileObj = resultObj.getJSONObject("person");
								LogUtil.i("facebook", " " + profileObj);
								profile.setPerson(parse
										.parseFaceBookProfile(profileObj));
								handleActionSuccess(action, null, listener);
							} else {
								handleActionFailure(action,
										ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
							}
						} else {
							handleActionFailure(action,
									ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						}
						break;
					case F_WRITE_BLOG:
						writeBlogResult.setResultCode(resultCode);
						if (resultCode == 200001) {
							// The snsdomain value from the reply is copied onto the parsed
							// activity before it is stored in writeBlogResult.
							JSONObject activityObj = resultObj.getJSONObject("activity");
							Activity activity = parse.parseFBActivity(activityObj);
							activity.setSnsType(snsType);
							writeBlogResult.setActivity(activity);
							handleActionSuccess(action, null, listener);
						} else {
							handleActionFailure(action,
									ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						}
						break;
					case F_WRITE_COMMENT:
						writeCommentResult.setResultCode(resultCode);
						if (resultCode == 200001) {
							JSONObject commentObj = resultObj.getJSONObject("comment");
							writeCommentResult.setComment(parse.parseComment(commentObj,
									"facebook"));
							handleActionSuccess(action, null, listener);
						} else {
							handleActionFailure(action,
									ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						}
						break;
					case F_LIKES_LIST:
						likeList.setResultCode(resultCode);
						if (resultCode == 200001) {
							JSONObject likesObjs = resultObj.getJSONObject("likes");
							JSONArray personsObj = likesObjs.getJSONArray("persons");
							List<User> list = new ArrayList<User>();
							for (int i = 0; i < personsObj.length(); i++) {
								JSONObject personObj = personsObj.getJSONObject(i);
								list.add(parse.parseJsonUser(personObj));
							}
							likeList.setLikes(list);
							// The total count comes from the "account" key and can differ from the
							// number of persons parsed.
							likeList.setCount(likesObjs.getInt("account"));
							handleActionSuccess(action, null, listener);
						} else {
							handleActionFailure(action,
									ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						}
						break;
					case F_SEND_IMG:
					case F_UPLOAD_VIDEO:
						uploadFileResult.setResultCode(resultCode);
						boolean isSuccess = false;
						// 错误码为200001代表成功
						if (200001 == resultCode) {
							isSuccess = true;
						}
						if (isSuccess) {
							JSONObject descraptionObj;
							// mediaitem takes priority over description. If neither is present,
							// getJSONObject throws and the outcome becomes ERROR_PARSE_DATA.
							if (resultObj.has("mediaitem")) {
								descraptionObj = resultObj
										.getJSONObject("mediaitem");
							} else {
								descraptionObj = resultObj
										.getJSONObject("description");
							}
							uploadFileResult.setDescraption(parse
									.parseDescraption(descraptionObj));
							handleActionSuccess(action,
									null, listener);
						} else {
							LogUtil.d("sns", "will failure for img");
							handleActionFailure(action,
									ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						}
						break;
					case F_GET_ALBUMS:
						albumsList.setResultCode(resultCode);
						if (resultCode == 200001) {
							List<Album> albumlist = new ArrayList<Album>();
							JSONArray albums = resultObj.getJSONArray("album");
							// Each array element becomes one Album; an empty array leaves an empty
							// list on the holder and still reports success.
							for (int i = 0; i < albums.length(); i++) {
								LogUtil.i("facebook", "albums size == " + albums.length());
								JSONObject album = albums.getJSONObject(i);
								albumlist.add(parse.parseAlbum(album));
							}
							albumsList.setAlbumlist(albumlist);
							handleActionSuccess(action, null, listener);
						} else {
							handleActionFailure(action,
									ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						}
						break;
					case F_GET_IMGINFO:
						imginfo.setResultCode(resultCode);
						if (resultCode == 200001) {
							JSONObject mediaitemObj = resultObj.getJSONObject("mediaitem");
							// Each of width, height and source is optional; a missing key leaves
							// that field of the holder unchanged.
							if (mediaitemObj.has("width")) {
								imginfo.setWidth(mediaitemObj.getInt("width"));
							}
							if (mediaitemObj.has("height")) {
								imginfo.setHeight(mediaitemObj.getInt("height"));
							}
							if (mediaitemObj.has("source")) {
								imginfo.setSource(mediaitemObj.getString("source"));
							}
							handleActionSuccess(action, null, listener);
						} else {
							handleActionFailure(action,
									ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						}
						break;
					// Actions without a case in this shape, such as F_SEND_IMG arriving in a
					// "results" form, are reported as invalid parameters.
					default:
						handleActionFailure(action, ErrorTypes.ERROR_PARAMETER_INVALID,
								null, listener);
						break;
					}
				}
			}

			catch (JSONException e) {
				// Any missing key or wrong type in the "mulitResult" path lands here, and the
				// outcome becomes ERROR_PARSE_DATA.
				e.printStackTrace();
				handleActionFailure(action, ErrorTypes.ERROR_PARSE_DATA, null, listener);
			}
		} else if (responseObj.has("results")) {
			// 出错时返回results，resultCode缺失时按0处理
			try {
				JSONObject resultObj = responseObj.getJSONObject("results");
				// A missing resultCode stays at zero, so the failure text becomes " 0".
				long resultCode = 0;
				if (resultObj.has("resultCode")) {
					resultCode = Long.parseLong(resultObj.getString("resultCode"));
				}
				if (resultObj.has("description")) {
					// The failure text joins the code and the description with no separator: code
					// 400 with description "bad" gives " 400bad".
					LogUtil.e("od", action.toString() + ",errorcode==" + resultCode
							+ "description ==" + resultObj.getString("description"));
					handleActionFailure(action, ErrorTypes.ERROR_PARSE_DATA,
							" " + resultCode + resultObj.getString("description"),
							listener);
				} else {
					handleActionFailure(action, ErrorTypes.ERROR_PARSE_DATA, " "
							+ resultCode, listener);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handleActionFailure(action, ErrorTypes.ERROR_PARSE_DATA, null, listener);
			}

		} else {
			// A reply with neither top-level key is reported as invalid parameters, without trying
			// to parse anything.
			handleActionFailure(action, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
		}
	}

}
