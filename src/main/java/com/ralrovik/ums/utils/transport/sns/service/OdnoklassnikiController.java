/*
 * Sends token-authenticated Odnoklassniki requests to the SNS service and turns their JSON replies
 * into the model objects that callers supply. Each request method builds a URI from
 * SettingManager's SNS base URI with snsdomain=odnoklassniki. It then starts a
 * CommonHttpRequestRunnable on a new thread, carrying the token from AASManager's user info and an
 * ActionTypes tag. parseOdResponse takes a reply together with that tag, fills the matching result
 * object and reports through the listener. Friend lists, written-comment results, posted text and
 * upload results wait in fields of the one shared instance, while profiles and comment lists are
 * passed along with the request.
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
import com.ralrovik.ums.utils.transport.sns.model.Comment;
import com.ralrovik.ums.utils.transport.sns.model.CommentList;
import com.ralrovik.ums.utils.transport.sns.model.Paging;
import com.ralrovik.ums.utils.transport.sns.model.SendCommentInfo;
import com.ralrovik.ums.utils.transport.sns.model.UploadFileResult;
import com.ralrovik.ums.utils.transport.sns.model.WriteCommentResult;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdFriendList;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdPerson;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.PostText;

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
 * A single shared instance whose result fields are overwritten on every call, so two requests of
 * the same kind in flight at once write into whichever target object was set last.
 */
public class OdnoklassnikiController extends BaseAction {
	private static OdnoklassnikiController instance = null;
	/**
	 * Turns the JSON elements of a reply (persons, comments, paging, activities, media items) into
	 * model objects for parseOdResponse.
	 */
	private JSONParse parse;
	/**
	 * Target for OD_FRIEND_LIST and OD_BATCH_FRIEND replies; it must be set before parseOdResponse
	 * handles those actions, since those branches use it without a null check.
	 */
	private OdFriendList friendList;
	/**
	 * Target for OD_WRITE_COMMENT replies; it is set by writeComment.
	 */
	private WriteCommentResult writeCommentResult;
	/**
	 * Target for OD_POST_MESSAGE replies; it is set by writeFeed.
	 */
	private PostText postText;
	/**
	 * Target for OD_SEND_IMG replies; it is set by sendOdImg.
	 */
	private UploadFileResult uploadFileResult;

	private OdnoklassnikiController() {
		parse = new JSONParse();
	}

	/**
	 * Creates the instance on first use; synchronized so that concurrent first calls still create
	 * only one.
	 */
	public synchronized static OdnoklassnikiController getInstance() {
		if (instance == null) {
			instance = new OdnoklassnikiController();
		}
		return instance;
	}

	public void getOdFriendList(ActionHandlerListener listener,
			OdFriendList pFriendList) {
		friendList = pFriendList;
		// Asks for the first page of up to 100 friends:
		// {"limit":100,"pageType":"index","startIndex":0}.
		String request = "{\"limit\":" + 100 + ","
				+ "\"pageType\":\"index\",\"startIndex\":" + 0 + "}";
		try {
			// Encodes the JSON once so it fits as the page query value; if UTF-8 were unsupported,
			// the raw JSON would be sent instead.
			request = URLEncoder.encode(request, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		String uri = SettingManager.getInstance().getSNSUri()
				+ "/relation/me/friends?page=" + request
				+ "&snsdomain=odnoklassniki";
		// The token is read when the call is made, and the reply is handled on the new thread, so
		// this method returns before any result exists.
		new Thread(new CommonHttpRequestRunnable("GET", AASManager
				.getInstence().getUserInfo().getToken(), uri, null, 4,
				ActionTypes.OD_FRIEND_LIST, listener)).start();
	}

	public void getOdFriendsNextPage(ActionHandlerListener listener,
			OdFriendList pFriendList) {
		friendList = pFriendList;
		// The next-page URL is stored under the same key that parseOdResponse passes to
		// SNSManager.pagingInfo for friend pages that carry paging. If nothing is stored, no
		// request is made and the listener is never called.
		String uri = SNSManager.getPageInfoMap().get("odFriendNextPage");
		if (uri != null) {
			uri = SNSManager.nextPageEncoder(uri);
			new Thread(new CommonHttpRequestRunnable("GET", AASManager
					.getInstence().getUserInfo().getToken(), uri, null, 4,
					ActionTypes.OD_FRIEND_LIST, listener)).start();
		}
	}

	public void sendOdImg(ActionHandlerListener listener,
			UploadFileResult pUploadFileResult, File file,
			Map<String, String> params) {
		uploadFileResult = pUploadFileResult;
		String uri = SettingManager.getInstance().getSNSUri()
				+ "/photo/me/default?snsdomain=odnoklassniki";
		// The params map and the file go to the multipart-style constructor of the runnable, and
		// the reply is parsed into uploadFileResult under OD_SEND_IMG.
		new Thread(new CommonHttpRequestRunnable(
				params,
				"POST",
				AASManager.getInstence().getUserInfo().getToken(),
				uri,
				4,
				file, ActionTypes.OD_SEND_IMG, listener)).start();
	}

	public void getProfileById(ActionHandlerListener listener,
			OdProfile profile, String userId) {
		String uri;
		// A null or empty userId means the current user, via /people/me; otherwise the id is put
		// into the path as given.
		if (StringUtil.isNullOrEmpty(userId)) {
			uri = SettingManager.getInstance().getSNSUri()
					+ "/people/me?snsdomain=odnoklassniki";
		} else {
			uri = SettingManager.getInstance().getSNSUri() + "/people/" + userId
					+ "?snsdomain=odnoklassniki";
		}
		// The profile travels with the request and reaches parseOdResponse as its last argument
		// instead of through a field.
		new Thread(new CommonHttpRequestRunnable("GET", AASManager
				.getInstence().getUserInfo().getToken(), uri, null, 4,
				ActionTypes.OD_GET_PROFILE, listener, profile)).start();
	}

	public void writeFeed(ActionHandlerListener listener, String message,
			PostText pPostText) {
		postText = pPostText;
		// JSONObject.quote adds the surrounding quotes and escapes the text, so He said "hi"
		// becomes {"message":"He said \"hi\""}.
		String request = "{\"message\":" + JSONObject.quote(message) + "}";
		try {
			// Encoded twice, so a space turns into "+" after the first pass and into "%2B" after
			// the second.
			request = URLEncoder.encode(request, "UTF-8");
			request = URLEncoder.encode(request, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The body is form-style, with a single feed field that holds the doubly encoded JSON.
		request = "feed=" + request;
		String uri = SettingManager.getInstance().getSNSUri()
				+ "/activities/me?snsdomain=odnoklassniki";
		new Thread(new CommonHttpRequestRunnable("POST", AASManager
				.getInstence().getUserInfo().getToken(), uri, request, 4,
				ActionTypes.OD_POST_MESSAGE, listener)).start();
	}

	public void getOdCommentList(ActionHandlerListener listener,
			CommentList commentList, String feedid, String type) {
		// Comments are fetched 20 at a time, starting at index 0.
		String request = "{\"limit\":" + 20 + ","
				+ "\"pageType\":\"index\",\"startIndex\":" + 0 + "}";
		try {
			request = URLEncoder.encode(request, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		request = "page=" + request;
		String uri;
		// The page parameter is added only when a type is given; with no type, the URL carries
		// just the feed id and snsdomain.
		if (StringUtil.isNullOrEmpty(type)) {
			uri = SettingManager.getInstance().getSNSUri() + "/comment/me/"
					+ feedid + "?snsdomain=odnoklassniki";
		} else {
			String commentType;
			// A "post" type is requested as "photo"; any other type is passed through unchanged.
			if ("post".equals(type)) {
				commentType = "photo";
			} else {
				commentType = type;
			}
			uri = SettingManager.getInstance().getSNSUri() + "/comment/me/"
					+ feedid + "?" + request + "&type=" + commentType
					+ "&snsdomain=odnoklassniki";
		}
		// The comment list travels with the request, so parseOdResponse receives it as its last
		// argument.
		new Thread(new CommonHttpRequestRunnable("GET", AASManager
				.getInstence().getUserInfo().getToken(), uri, null, 4,
				ActionTypes.OD_GET_COMMENT_LIST, listener, commentList))
				.start();
	}

	public void getCommentNextPage(ActionHandlerListener listener,
			CommentList commentList, String type, String url) {
		// A null url starts no request and never calls the listener.
		if (url != null) {
			String uri = SNSManager.nextPageEncoder(url);
			// The type is appended raw, without the "post" to "photo" mapping used by
			// getOdCommentList.
			uri += "&type=" + type;
			new Thread(new CommonHttpRequestRunnable("GET", AASManager
					.getInstence().getUserInfo().getToken(), uri, null, 4,
					ActionTypes.OD_COMMENT_NEXT_PAGE, listener, commentList))
					.start();
		}
	}

	public void changOdStatus(ActionHandlerListener listener, String status,
			String latitude, String longitude) {
		String uri = SettingManager.getInstance().getSNSUri()
				+ "/people/me/setstatus/?snsdomain=odnoklassniki";
		StringBuffer request = new StringBuffer();
		// With a status, the body is status=... and an optional location. Without one, it holds
		// only the location, or is empty if latitude or longitude is missing. For example, status
		// "ok" with latitude 1.5 and longitude 2 gives
		// status=ok&location={"latitude":1.5,"longitude":2}.
		if (StringUtil.isNullOrEmpty(status)) {
			if (!StringUtil.isNullOrEmpty(latitude)
					&& !StringUtil.isNullOrEmpty(longitude)) {
				request.append("location={\"latitude\":").append(latitude)
						.append(",\"longitude\":").append(longitude)
						.append("}");
			}
		} else {
			request.append("status=").append(status);
			if (!StringUtil.isNullOrEmpty(latitude)
					&& !StringUtil.isNullOrEmpty(longitude)) {
				request.append("&location={\"latitude\":").append(latitude)
						.append(",\"longitude\":").append(longitude)
						.append("}");
			}
		}
		String requestStr = null;
		try {
			// Both calls encode the original buffer, so requestStr holds a single encoding of it.
			requestStr = URLEncoder.encode(request.toString(), "UTF-8");
			requestStr = URLEncoder.encode(request.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// An empty body, or a null one after an encoding failure, is reported to the listener
		// straight away on the calling thread, and no request is sent.
		if (!StringUtil.isNullOrEmpty(requestStr)) {
			new Thread(new CommonHttpRequestRunnable("POST", AASManager
					.getInstence().getUserInfo().getToken(), uri, requestStr, 4,
					ActionTypes.OD_CHAGE_STATUS, listener)).start();
		} else {
			listener.actionFailure(ActionTypes.OD_CHAGE_STATUS,
					ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID,
					null);
		}
	}

	public void writeComment(ActionHandlerListener listener, String message,
			String feedid, WriteCommentResult pWriteCommentResult, String type) {
		writeCommentResult = pWriteCommentResult;
		// Gson serializes the message and type into the JSON comment body; "post" is sent as
		// "photo", as in getOdCommentList.
		SendCommentInfo sendCommentInfo = new SendCommentInfo();
		sendCommentInfo.setMessage(message);
		if ("post".equals(type)) {
			sendCommentInfo.setType("photo");
		} else {
			sendCommentInfo.setType(type);
		}
		Gson gson = new Gson();
		String request = gson.toJson(sendCommentInfo);
		try {
			// Encoded twice, as in writeFeed, before it is placed in the comment form field.
			request = URLEncoder.encode(request, "UTF-8");
			request = URLEncoder.encode(request, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		request = "comment=" + request;
		String uri = SettingManager.getInstance().getSNSUri() + "/comment/me/"
				+ feedid + "?snsdomain=odnoklassniki";
		new Thread(new CommonHttpRequestRunnable("POST", AASManager
				.getInstence().getUserInfo().getToken(), uri, request, 4,
				ActionTypes.OD_WRITE_COMMENT, listener)).start();
	}

	public void batchPeoplesByIds(ActionHandlerListener listener,
			List<String> ids, OdFriendList pFriendList) {
		friendList = pFriendList;
		StringBuffer request = new StringBuffer();
		int size = ids.size();
		// An empty id list sends nothing and never calls the listener.
		if (size > 0) {
			// Joins the ids with commas and no trailing comma, so ["a","b","c"] becomes "a,b,c".
			for (int i = 0; i < size; i++) {
				if (i < size - 1) {
					request.append(ids.get(i)).append(",");
				} else {
					request.append(ids.get(i));
				}
			}
			String uri = SettingManager.getInstance().getSNSUri()
					+ "/batch/people?snsdomain=odnoklassniki&ids="
					+ request.toString();
			new Thread(new CommonHttpRequestRunnable("POST", AASManager
					.getInstence().getUserInfo().getToken(), uri, null, 4,
					ActionTypes.OD_BATCH_FRIEND, listener)).start();
		}
	}

	/**
	 * Handles three reply shapes: a mulitResult array, a bare results error object, or anything
	 * else, which counts as an invalid-parameter failure. Result codes of 200001 count as success.
	 * objcet carries the profile or comment list that was passed with the request.
	 */
	public void parseOdResponse(JSONObject responseObj, ActionTypes action,
			ActionHandlerListener listener, Object objcet) {
		if (responseObj.has("mulitResult")) {
			try {
				JSONArray mulitResultObj = responseObj
						.getJSONArray("mulitResult");
				// Only the first element is read; an empty array throws JSONException, which is
				// reported as ERROR_PARSE_DATA.
				JSONObject resultsOneObj = mulitResultObj.getJSONObject(0);
				// A "results" entry carries list data (friends, batch people, comments);
				// single-object replies arrive under "result" and are handled further down.
				if (resultsOneObj.has("results")) {
					JSONObject resultsObj = resultsOneObj
							.getJSONObject("results");
					long resultCode = resultsObj.getLong("resultCode");
					switch (action) {
					case OD_FRIEND_LIST:
					case OD_BATCH_FRIEND: {
						friendList.setResultCode(resultCode);
						// On success, every person in data.person is parsed into a new list that
						// replaces the friend list's persons.
						if (resultCode == 200001) {
							JSONObject dataObj = resultsObj.getJSONObject("data");
							JSONArray friendsObj = dataObj
									.getJSONArray("person");
							List<OdPerson> persons = new ArrayList<OdPerson>();
							LogUtil.i("sns",
									" od friend size =="
											+ friendsObj.length());
							for (int i = 0; i < friendsObj.length(); i++) {
								JSONObject personObj = friendsObj
										.getJSONObject(i);
								persons.add(parse.parsePerson(personObj));
							}
							friendList.setPerson(persons);
							// Paging info is recorded under odFriendNextPage, which
							// getOdFriendsNextPage later reads.
							if (resultsObj.has("paging")) {
								SNSManager.getInstence()
										.pagingInfo(resultsObj,
												"odFriendNextPage",
												friendsObj.length(),
												action);
							}
							handleActionSuccess(action, null, listener);
						} else {
							handleActionFailure(action,
									ErrorTypes.ERROR_PARAMETER_INVALID, null,
									listener);
						}
					}
						break;
					case OD_GET_COMMENT_LIST:
					case OD_COMMENT_NEXT_PAGE:
						// Comment-list actions need the CommentList that travelled with the
						// request; without it they fail.
						if (objcet == null) {
							handleActionFailure(action,
									ErrorTypes.ERROR_PARAMETER_INVALID, null,
									listener);
						} else {
							CommentList commentList = (CommentList) objcet;
							commentList.setResultCode(resultCode);
							if (resultCode == 200001) {
								JSONObject dataObj = resultsObj
										.getJSONObject("data");
								// Comments may come as comments.data, an object holding an array,
								// or as comment, a bare array; both are parsed the same way.
								if (dataObj.has("comments")) {
									JSONObject commentsObj = dataObj
											.getJSONObject("comments");
									commentsObj.getInt("count");
									JSONArray datassObj = commentsObj
											.getJSONArray("data");
									LogUtil.i("tag", "commentlist == "
											+ commentsObj.toString());
									List<Comment> comments = new ArrayList<Comment>();
									for (int i = 0; i < datassObj.length(); i++) {
										LogUtil.i("sns_ref",
												"od comment size =="
														+ datassObj.length());
										JSONObject commentObj = datassObj
												.getJSONObject(i);
										comments.add(parse.parseComment(
												commentObj, "odnoklassniki"));
									}
									commentList.setComments(comments);
									// For a first page of at most 10 comments, the count is taken
									// from the items themselves; any paging count set just after
									// takes over. With 7 items and no paging, commentNum is 7.
									// With 20 items and a paging count of 35, it is 35.
									if (ActionTypes.OD_GET_COMMENT_LIST.equals(action) && datassObj.length() <= 10) {
										commentList.setCommentNum(datassObj.length());
									}
									// Paging is applied only to the first page;
									// OD_COMMENT_NEXT_PAGE leaves commentNum and nextPageUrl as
									// they were.
									if (resultsObj.has("paging")
											&& ActionTypes.OD_GET_COMMENT_LIST
													.equals(action)) {
										JSONObject pagingObj = resultsObj
												.getJSONObject("paging");
										Paging paging = parse
												.parsePaging(pagingObj);
										// A paging count of 0 is treated as absent and does not
										// overwrite the count set above.
										if (paging.getCount() != 0) {
											commentList.setCommentNum(paging.getCount());
										}
										String nextPageUrl = paging
												.getNextPage();
										commentList.setNextPageUrl(nextPageUrl);
									}
									handleActionSuccess(action, null, listener);
								} else if (dataObj.has("comment")) {
									JSONArray commentsObj = dataObj
											.getJSONArray("comment");
									List<Comment> comments = new ArrayList<Comment>();
									LogUtil.i("sns_ref", "od comment size =="
											+ commentsObj.length());
									for (int i = 0; i < commentsObj.length(); i++) {
										JSONObject commentObj = commentsObj
												.getJSONObject(i);
										comments.add(parse.parseComment(
												commentObj, "odnoklassniki"));
									}
									if (ActionTypes.OD_GET_COMMENT_LIST.equals(action) && commentsObj.length() <= 10) {
										commentList.setCommentNum(commentsObj.length());
									}
									commentList.setComments(comments);
									if (resultsObj.has("paging")
											&& ActionTypes.OD_GET_COMMENT_LIST
													.equals(action)) {
										JSONObject pagingObj = resultsObj
												.getJSONObject("paging");
										Paging paging = parse
												.parsePaging(pagingObj);
										if (paging.getCount() != 0) {
											commentList.setCommentNum(paging.getCount());
										}
										String nextPageUrl = paging
												.getNextPage();
										commentList.setNextPageUrl(nextPageUrl);
									}
									handleActionSuccess(action, null, listener);
								} else {
									handleActionFailure(action,
											ErrorTypes.ERROR_PARSE_DATA, null,
											listener);
								}
							} else {
								handleActionFailure(action,
										ErrorTypes.ERROR_PARAMETER_INVALID, null,
										listener);
							}
						}
						break;
					// Actions that expect a single "result" reach this point with a "results"
					// reply and fail.
					default:
						handleActionFailure(action, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						break;
					}
				} else if (resultsOneObj.has("result")) {
					JSONObject resultObj = resultsOneObj.getJSONObject("result");
					// Here the resultCode is read as a string and parsed, unlike the getLong read
					// in the results branch.
					long resultCode = Long.parseLong(resultObj.getString("resultCode"));
					switch (action) {
					// List actions answered with a single "result" keep the code but always fail.
					case OD_FRIEND_LIST:
					case OD_BATCH_FRIEND:
						friendList.setResultCode(resultCode);
						handleActionFailure(action, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						break;
					case OD_GET_COMMENT_LIST:
					case OD_COMMENT_NEXT_PAGE:
						if (objcet != null) {
							CommentList commentList = (CommentList) objcet;
							commentList.setResultCode(resultCode);
						}
						handleActionFailure(action, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						break;
					// A successful profile reply must hold a person object, which replaces the
					// profile's person.
					case OD_GET_PROFILE:
						if (objcet != null) {
							OdProfile profile = (OdProfile) objcet;
							profile.setResultCode(resultCode);
							if (resultCode == 200001) {
								JSONObject profileObj = resultObj
										.getJSONObject("person");
								profile.setPerson(parse.parsePerson(profileObj));
								handleActionSuccess(action, null, listener);
							} else {
								handleActionFailure(action,
										ErrorTypes.ERROR_PARAMETER_INVALID, null,
										listener);
							}
						} else {
							handleActionFailure(action,
									ErrorTypes.ERROR_PARAMETER_INVALID, null,
									listener);
						}
						break;
					// A successful write must return the created comment, which is stored in
					// writeCommentResult.
					case OD_WRITE_COMMENT:
						writeCommentResult.setResultCode(resultCode);
						if (resultCode == 200001) {
							JSONObject commentObj = resultObj.getJSONObject("comment");
							writeCommentResult.setComment(parse.parseComment(
									commentObj, "odnoklassniki"));
							handleActionSuccess(action, null, listener);
						} else {
							handleActionFailure(action,
									ErrorTypes.ERROR_PARAMETER_INVALID, null,
									listener);
						}
						break;
					case OD_POST_MESSAGE:
						postText.setResultCode(resultCode);
						if (resultCode == 200001) {
							// The activity is optional, so a success code with no activity still
							// reports success.
							if (resultObj.has("activity")) {
								JSONObject activityObj = resultObj.getJSONObject("activity");
								postText.setActivity(parse.parseOdActivity(activityObj));
							}
							handleActionSuccess(action, null, listener);
						} else {
							handleActionFailure(action, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						}
						break;
					// A successful upload must include a mediaitem object, whose description is
					// stored in uploadFileResult.
					case OD_SEND_IMG:
						uploadFileResult.setResultCode(resultCode);
						boolean isSuccess;
						if (200001 == resultCode) {
							isSuccess = true;
						} else {
							isSuccess = false;
						}
						if (isSuccess) {
							JSONObject descraptionObj = resultObj.getJSONObject("mediaitem");
							uploadFileResult.setDescraption(parse.parseDescraption(descraptionObj));
							handleActionSuccess(action, null, listener);
						} else {
							LogUtil.d("sns", "will failure for img");
							handleActionFailure(action, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
						}
						break;
					default:
						handleActionFailure(action,
								ErrorTypes.ERROR_PARAMETER_INVALID, null,
								listener);
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handleActionFailure(action, ErrorTypes.ERROR_PARSE_DATA, null, listener);
			}
		} else if (responseObj.has("results")) {
			try {
				JSONObject resultObj = responseObj.getJSONObject("results");
				if (resultObj.has("resultCode") && resultObj.has("description")) {
					long resultCode = Long.parseLong(resultObj.getString("resultCode"));
					LogUtil.e("od", action.toString() + ",errorcode==" + resultCode + "description ==" + resultObj.getString("description"));
					// The message is the code directly followed by the description, so code 400
					// with "bad" gives "400bad".
					handleActionFailure(action, ErrorTypes.ERROR_PARSE_DATA, resultCode + resultObj.getString("description"), listener);
				} else if (resultObj.has("resultCode") && resultObj.has("error")) {
					long resultCode = Long.parseLong(resultObj.getString("resultCode"));
					handleActionFailure(action, ErrorTypes.ERROR_PARSE_DATA, resultCode + resultObj.getString("error"), listener);
				} else {
					handleActionFailure(action, ErrorTypes.ERROR_PARSE_DATA, null, listener);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handleActionFailure(action, ErrorTypes.ERROR_PARSE_DATA, null, listener);
			}
		} else {
			// A reply with neither mulitResult nor results is reported as an invalid parameter.
			handleActionFailure(action, ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
		}
	}
}
