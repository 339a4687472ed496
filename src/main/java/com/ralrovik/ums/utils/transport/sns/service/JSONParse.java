/*
 * Converts JSON objects from a social-network transport into model objects. It covers generic
 * person, message and activity feeds, Facebook-style activities, profiles and albums, and
 * odnoklassniki and vkontakte people, activities and comments. Each parser builds a new model,
 * copies fields with getString, getInt or getBoolean, and hands nested objects to the smaller
 * parsers here, such as parseFrom, parseEntry, paseLocation, parseAddress and parseMediaItem. A
 * key read without a has() check is required: if it is missing, the org.json getter throws
 * JSONException, and each public method passes that exception to its caller. Some text fields are
 * HTML-decoded, and vkontakte text also has its mention markup collapsed through the compiled
 * pattern field.
 */
package com.ralrovik.ums.utils.transport.sns.service;

import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.TimeZoneUtil;
import com.ralrovik.ums.utils.transport.sns.model.Actions;
import com.ralrovik.ums.utils.transport.sns.model.Activity;
import com.ralrovik.ums.utils.transport.sns.model.Album;
import com.ralrovik.ums.utils.transport.sns.model.BindAddrInfo;
import com.ralrovik.ums.utils.transport.sns.model.BindInfo;
import com.ralrovik.ums.utils.transport.sns.model.BindResult;
import com.ralrovik.ums.utils.transport.sns.model.Collection;
import com.ralrovik.ums.utils.transport.sns.model.Comment;
import com.ralrovik.ums.utils.transport.sns.model.Data;
import com.ralrovik.ums.utils.transport.sns.model.Descraption;
import com.ralrovik.ums.utils.transport.sns.model.Entry;
import com.ralrovik.ums.utils.transport.sns.model.From;
import com.ralrovik.ums.utils.transport.sns.model.Likes;
import com.ralrovik.ums.utils.transport.sns.model.MediaItem;
import com.ralrovik.ums.utils.transport.sns.model.Organization;
import com.ralrovik.ums.utils.transport.sns.model.Paging;
import com.ralrovik.ums.utils.transport.sns.model.Value;
import com.ralrovik.ums.utils.transport.sns.model.response.od.Addresses;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdPerson;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.Account;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.Location;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.Message;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.Person;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.To;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.User;
import com.ralrovik.ums.utils.transport.sns.model.response.vk.VkPerson;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * JSONParse.java 的实现描述：json数据转换为Model
 */
public class JSONParse {

	/**
	 * Matches a vkontakte mention of the form "[id", then digits, then "|", then text up to the
	 * first closing bracket, then "]". For "[id42|Anna]" pickName keeps only "Anna".
	 */
	private static final String FORMAT = "\\[id\\d+\\|[^\\]]+\\]";

	/**
	 * Compiled once per instance and used only by pickName. It is case-insensitive, so
	 * "[ID42|Anna]" matches as well. Each call builds its own Matcher from it.
	 */
	private Pattern pattern = Pattern.compile(FORMAT, Pattern.CASE_INSENSITIVE);

	/**
	 * 得到accountInfo
	 *
	 * @param bindInfoObj
	 * @return
	 * @throws JSONException
	 */
	public BindInfo parseBindInfo(JSONObject bindInfoObj) throws JSONException {
		// All three keys are required. If any one is missing, getString throws JSONException
		// before the BindInfo is returned.
		BindInfo bindInfo = new BindInfo();

		bindInfo.setSnsAccount(bindInfoObj.getString("snsAccount"));
		bindInfo.setSnsDomain(bindInfoObj.getString("snsDomain"));
		bindInfo.setSnsUserid(bindInfoObj.getString("snsUserid"));

		return bindInfo;
	}

	/**
	 * All three keys are required. "status" must also be readable as an int, otherwise getInt
	 * throws.
	 */
	public BindAddrInfo parseBindAddr(JSONObject bindAddrObj) throws JSONException {
		BindAddrInfo bindAddrInfo = new BindAddrInfo();

		bindAddrInfo.setSns(bindAddrObj.getString("sns"));
		bindAddrInfo.setUrl(bindAddrObj.getString("url"));
		bindAddrInfo.setStatus(bindAddrObj.getInt("status"));

		return bindAddrInfo;
	}

	/*
	 * 解析IM登录的返回数据中的AccountInfo
	 */
	public BindResult parseBindInfoIM(JSONObject ro) throws JSONException {
		// IM login data nests its accounts in the required "accountinfo" array and names the keys
		// "account", "domain" and "userid", unlike the keys read by parseBindInfo.
		BindResult bindResult = new BindResult();

		JSONArray accountinfos = ro.getJSONArray("accountinfo");
		List<BindInfo> bindlist = new ArrayList<BindInfo>();
		for (int i = 0; i < accountinfos.length(); i++) {
			JSONObject accountinfo = accountinfos.getJSONObject(i);
			BindInfo bindInfo = new BindInfo();
			bindInfo.setSnsAccount(accountinfo.getString("account"));
			bindInfo.setSnsDomain(accountinfo.getString("domain"));
			bindInfo.setSnsUserid(accountinfo.getString("userid"));
			bindlist.add(bindInfo);
		}
		// The result code is the same fixed value whenever parsing succeeds. An empty
		// "accountinfo" array gives an empty list with that code. A missing key in any element
		// throws instead of returning a partial list.
		bindResult.setResultCode(200001L);
		bindResult.setBindInfos(bindlist);
		return bindResult;
	}

	/**
	 * 解析user数据
	 *
	 * @param userObj
	 * @return
	 * @throws JSONException
	 */
	public User parseJsonUser(JSONObject userObj) throws JSONException {
		// Every key is optional, so an absent key leaves that User field as the new object holds
		// it. parseJsonMessage uses this for the sender and for each recipient.
		User user = new User();
		if (userObj.has("account")) {
			user.setAccount(userObj.getString("account"));
		}
		if (userObj.has("displayName")) {
			user.setDisplayName(userObj.getString("displayName"));
		}
		if (userObj.has("userId")) {
			user.setUserId(userObj.getString("userId"));
		}
		return user;
	}

	/**
	 * 解析person数据
	 *
	 * @param personObj
	 * @return
	 * @throws JSONException
	 */
	public Person parseJsonPerson(JSONObject personObj) throws JSONException {

		// displayName, userId, thumbnailUrl, screenName, photos, verified, followersCount and
		// friendCount are required and throw JSONException when absent. All other fields are
		// copied only when present.
		Person person = new Person();
		if (personObj.has("location")) {
			JSONObject locationObj = personObj.getJSONObject("location");
			Location location = paseLocation(locationObj);

			person.setLocation(location);
		}
		person.setDisplayName(personObj.getString("displayName"));
		if (personObj.has("status")) {
			// Only the status text is entity-decoded here; aboutMe and the other strings are
			// stored as received.
			String tempStaus = personObj.getString("status");
			// &amp; is decoded last so that text which was itself escaped stays literal:
			// "&amp;lt;" ends as "&lt;", not "<". The same order is used wherever these entities
			// are decoded below.
			tempStaus = tempStaus.replaceAll("&nbsp;", " ");
			tempStaus = tempStaus.replaceAll("&lt;", "<");
			tempStaus = tempStaus.replaceAll("&gt;", ">");
			tempStaus = tempStaus.replaceAll("&amp;", "&");
			person.setStatus(tempStaus);
		}
		person.setUserId(personObj.getString("userId"));
		person.setThumbnailUrl(personObj.getString("thumbnailUrl"));
		person.setScreenName(personObj.getString("screenName"));
		if (personObj.has("profileUrl")) {
			person.setProfileUrl(personObj.getString("profileUrl"));
		}

		if (personObj.has("aboutMe")) {
			person.setAboutMe(personObj.getString("aboutMe"));
		}
		if (personObj.has("gender")) {
			person.setGender(personObj.getString("gender"));
		}
		person.setPhotos(personObj.getString("photos"));
		if (personObj.has("groupId")) {
			person.setGroupId(personObj.getString("groupId"));
		}
		if (personObj.has("age")) {
			person.setAge(personObj.getInt("age"));

		}
		if (personObj.has("msUserType")) {
			person.setMsUserType(personObj.getString("msUserType"));

		}
		if (personObj.has("profileSong")) {
			person.setProfileSong(personObj.getString("profileSong"));

		}
		if (personObj.has("profileVideo")) {
			person.setProfileVideo(personObj.getString("profileVideo"));

		}
		if (personObj.has("scaredOf")) {
			person.setScaredOf(personObj.getString("scaredOf"));

		}
		if (personObj.has("sexualOrientation")) {
			person.setSexualOrientation(personObj
					.getString("sexualOrientation"));

		}
		// These three required values are read last, so a person missing only friendCount fails
		// after every earlier setter has run, and the half-filled object is dropped with the
		// exception.
		person.setVerified(personObj.getBoolean("verified"));
		person.setFollowersCount(personObj.getInt("followersCount"));
		person.setFriendCount(personObj.getInt("friendCount"));
		return person;
	}

	/**
	 * pase Location
	 *
	 * @param locationObj
	 * @return
	 * @throws JSONException
	 */
	public Location paseLocation(JSONObject locationObj) throws JSONException {
		// All six keys are optional, so an empty object yields an empty Location. parseJsonPerson
		// and parseFaceBookProfile both use this.
		Location location = new Location();
		if (locationObj.has("type")) {
			location.setType(locationObj.getString("type"));
		}
		if (locationObj.has("country")) {
			location.setCountry(locationObj.getString("country"));
		}
		if (locationObj.has("locality")) {
			location.setLocality(locationObj.getString("locality"));
		}
		if (locationObj.has("formatted")) {
			location.setFormatted(locationObj.getString("formatted"));
		}
		if (locationObj.has("region")) {
			location.setRegion(locationObj.getString("region"));
		}
		if (locationObj.has("postalCode")) {
			location.setPostalCode(locationObj.getString("postalCode"));
		}
		return location;
	}

	/**
	 * 解析message数据
	 *
	 * @param messageObj
	 * @return
	 * @throws JSONException
	 */
	public Message parseJsonMessage(JSONObject messageObj) throws JSONException {

		Message message = new Message();
		// "id", "from", "to" with its "account" array, "body" and "timeSent" are all required.
		message.setId(messageObj.getString("id"));
		JSONObject fromUserobj = messageObj.getJSONObject("from");
		User fromUser = parseJsonUser(fromUserobj);
		message.setFromUser(fromUser);
		JSONObject toUserobj = messageObj.getJSONObject("to");
		// Recipients sit in to.account, and each one is parsed by parseJsonUser. An empty array
		// gives an empty recipient list, and the array order is kept.
		JSONArray account = toUserobj.getJSONArray("account");
		List<User> tolist = new ArrayList<User>();
		int Tolength = account.length();
		for (int n = 0; n < Tolength; n++) {
			JSONObject toUserObj = account.getJSONObject(n);
			User toUser = parseJsonUser(toUserObj);
			tolist.add(toUser);
		}
		message.setToUser(tolist);
		String tempBody = messageObj.getString("body");
		// Decoded in the same order as the status in parseJsonPerson, so "&amp;gt;" becomes "&gt;"
		// and not ">".
		tempBody = tempBody.replaceAll("&nbsp;", " ");
		tempBody = tempBody.replaceAll("&lt;", "<");
		tempBody = tempBody.replaceAll("&gt;", ">");
		tempBody = tempBody.replaceAll("&amp;", "&");
		message.setBody(tempBody);
		String timesentDate = messageObj.getString("timeSent");
		// The raw timestamp and the pattern it arrives in are handed to TimeZoneUtil.timeReversal.
		// The pattern is a date-time with a literal T and a numeric zone offset such as "+0000".
		// Its result replaces the raw value on the message.
		timesentDate = TimeZoneUtil.timeReversal(timesentDate,
				"yyyy-MM-dd'T'HH:mm:ssZ");

		message.setTimeSent(timesentDate);
		return message;
	}

	/**
	 * 解析activity数据
	 *
	 * @param activityObj
	 * @return
	 * @throws JSONException
	 */

	public Activity parseJsonActivity(JSONObject activityObj)
			throws JSONException {
		Activity activity = new Activity();
		// "message", "id" and "createdTime" are required in both branches. The author comes from
		// the top-level "from" or, for a reaction, from both the nested and the outer "from".
		String realMessage = activityObj.getString("message");
		realMessage = realMessage.replaceAll("&nbsp;", " ");
		realMessage = realMessage.replaceAll("&lt;", "<");
		realMessage = realMessage.replaceAll("&gt;", ">");
		realMessage = realMessage.replaceAll("&amp;", "&");
		activity.setMessage(realMessage);
		activity.setId(activityObj.getString("id"));
		if (activityObj.has("replyId")) {
			String replyId = activityObj.getString("replyId");
			activity.setReplyId(replyId);
		}
		// When a nested "reacitivity" object exists, its message replaces the decoded top-level
		// message as received, without entity decoding. Its "from" fills the main display name,
		// screen name, user id, aboutMe and thumbnail.
		if (activityObj.has("reacitivity")) {
			JSONObject reacitivityObj = activityObj
					.getJSONObject("reacitivity");
			activity.setMessage(reacitivityObj.getString("message"));
			JSONObject fromObj = reacitivityObj.getJSONObject("from");
			activity.setDisplayname(fromObj.getString("displayName"));
			activity.setScreenName(fromObj.getString("screenName"));
			activity.setUserid(fromObj.getString("userId"));
			if (fromObj.has("aboutMe")) {
				activity.setAboutMe(fromObj.getString("aboutMe"));
			}
			activity.setThumbnailurl(fromObj.getString("photos"));

			// The outer "from" then fills the To fields. Its screenName, not its displayName, is
			// stored as the to-display name, and screenName and userId are both required.
			JSONObject retweetfromObj = activityObj.getJSONObject("from");
			activity.setToDisplayname(retweetfromObj.getString("screenName"));
			activity.setToUserid(retweetfromObj.getString("userId"));
		} else {
			// Without a reaction only the top-level author is read. The thumbnail is taken from
			// "photos", not from "thumbnailUrl".
			JSONObject fromObj = activityObj.getJSONObject("from");
			activity.setDisplayname(fromObj.getString("displayName"));
			activity.setScreenName(fromObj.getString("screenName"));
			activity.setUserid(fromObj.getString("userId"));
			if (fromObj.has("aboutMe")) {
				activity.setAboutMe(fromObj.getString("aboutMe"));
			}
			activity.setThumbnailurl(fromObj.getString("photos"));
		}

		// 判断是否有retweeted 字段
		activity.setRetweetedOrCommentable(0);
		// The flag is reset to 0 first, so it becomes 1 only when "retweeted" is present and true.
		// Absent or false both leave 0.
		if (activityObj.has("retweeted")) {
			Boolean retweeted = activityObj.getBoolean("retweeted");
			if (retweeted == true) {
				activity.setRetweetedOrCommentable(1);
			} else {
				activity.setRetweetedOrCommentable(0);
			}
		}
		// "place" takes priority; "geometry" is read only when "place" is missing.
		if (activityObj.has("place")) {
			JSONObject placeObj = activityObj.getJSONObject("place");
			if (placeObj.has("id")) {
				activity.setPlaceId(placeObj.getString("id"));
			}

			if (placeObj.has("fullname")) {
				activity.setPlaceName(placeObj.getString("fullname"));
			}
		} else if (activityObj.has("geometry")) { // 定位信息在geometry位置
			// In the geometry branch the place id receives the geometry's type string. "type" and
			// "coordinates" are both required inside it.
			JSONObject placeObj = activityObj.getJSONObject("geometry");
			activity.setPlaceId(placeObj.getString("type"));
			JSONArray laAndlo = placeObj.getJSONArray("coordinates");
			// Coordinates are taken as [longitude, latitude], so [30.3, 59.9] gives longitude
			// "30.3" and latitude "59.9". An array of any other length leaves both unset.
			if (laAndlo.length() == 2) {
				activity.setPlaceLongitude(laAndlo.getString(0));
				activity.setPlaceLatitude(laAndlo.getString(1));
			}
		}

		if (activityObj.has("type")) {
			activity.setType(activityObj.getString("type"));
		}

		if (activityObj.has("picture")) {
			activity.setPicture(activityObj.getString("picture"));
		}

		if (activityObj.has("source")) {
			activity.setSource(activityObj.getString("source"));
		}

		// createdTime is stored as received, unlike timeSent in parseJsonMessage, which goes
		// through TimeZoneUtil.
		String createTime = activityObj.getString("createdTime");
		activity.setCreateTime(createTime);
		return activity;
	}

	/**
	 * 解析活动中的To对象
	 *
	 * @param toObj
	 * @return
	 * @throws JSONException
	 */

	public To parseTo(JSONObject toObj) throws JSONException {

		To to = new To();
		// The "account" array is required, and each element needs displayName and userId. The
		// accounts keep the array order.
		JSONArray accountsObj = toObj.getJSONArray("account");
		List<Account> accountlist = new ArrayList<Account>();
		for (int i = 0; i < accountsObj.length(); i++) {
			JSONObject accountObj = accountsObj.getJSONObject(i);
			Account account = new Account();
			account.setDisplayName(accountObj.getString("displayName"));
			account.setUserId(accountObj.getString("userId"));
			accountlist.add(account);
		}
		to.setAccounts(accountlist);
		return to;

	}

	/**
	 * 解析FACEBOOK activity
	 *
	 * @param activityObj
	 * @return
	 * @throws JSONException
	 */

	public Activity parseFBActivity(JSONObject activityObj)
			throws JSONException {
		// Every key is optional, so an empty object yields an empty Activity. No entity decoding
		// is applied to any field here.
		Activity activity = new Activity();

		if (activityObj.has("name")) {
			activity.setName(activityObj.getString("name"));
		}
		if (activityObj.has("source")) {
			activity.setSource(activityObj.getString("source"));
		}
		if (activityObj.has("message")) {
			activity.setMessage(activityObj.getString("message"));
		}
		if (activityObj.has("link")) {
			activity.setLink(activityObj.getString("link"));
		}
		if (activityObj.has("picture")) {
			activity.setPicture(activityObj.getString("picture"));
		}
		if (activityObj.has("message")) {
			activity.setMessage(activityObj.getString("message"));
		}
		if (activityObj.has("id")) {
			activity.setId(activityObj.getString("id"));
		}
		if (activityObj.has("type")) {
			activity.setType(activityObj.getString("type"));
		}

		if (activityObj.has("description")) {
			activity.setDescription(activityObj.getString("description"));
		}
		if (activityObj.has("caption")) {
			activity.setCaption(activityObj.getString("caption"));
		}
		// The thumbnail comes from "thumbnailUrl" here, not from "photos" as in parseJsonActivity.
		if (activityObj.has("from")) {
			JSONObject fromObj = activityObj.getJSONObject("from");
			if (fromObj.has("displayName")) {
				activity.setDisplayname(fromObj.getString("displayName"));
			}
			if (fromObj.has("userId")) {
				activity.setUserid(fromObj.getString("userId"));
			}
			if (fromObj.has("thumbnailUrl")) {
				activity.setThumbnailurl(fromObj.getString("thumbnailUrl"));
			}
		}

		// Only the first entry of to.account is used; later entries are ignored. An empty array
		// leaves the To fields unset, while in a non-empty one the first account must carry userId
		// and displayName.
		if (activityObj.has("to")) {
			JSONObject tooObj = activityObj.getJSONObject("to");
			JSONArray accounts = tooObj.getJSONArray("account");

			if (accounts.length() > 0) {
				JSONObject account = accounts.getJSONObject(0);
				activity.setToUserid(account.getString("userId"));
				activity.setToDisplayname(account.getString("displayName"));
			}
		}
		if (activityObj.has("place")) {
			JSONObject placeObj = activityObj.getJSONObject("place");
			if (placeObj.has("id")) {
				activity.setPlaceId(placeObj.getString("id"));
			}
			if (placeObj.has("name")) {
				activity.setPlaceName(placeObj.getString("name"));
			}
			if (placeObj.has("location")) {
				JSONObject locationObj = placeObj.getJSONObject("location");
				if (locationObj.has("country")) {
					activity.setPlaceCountry(locationObj.getString("country"));
				}
				if (locationObj.has("city")) {
					activity.setPlaceCity(locationObj.getString("city"));
				}
			}
			if (placeObj.has("geometry")) {
				JSONObject geometryObj = placeObj.getJSONObject("geometry");
				if (geometryObj.has("coordinates")) {
					JSONArray coordinates = geometryObj.getJSONArray("coordinates");
					// Unlike the geometry branch of parseJsonActivity, index 0 is stored as
					// latitude and index 1 as longitude. For [59.9, 30.3] the latitude becomes
					// "59.9".
					if (coordinates.length() == 2) {
						activity.setPlaceLatitude(coordinates.getString(0));
						LogUtil.i("tag", "getPlace_latitude"
								+ coordinates.getString(0));
						activity.setPlaceLongitude(coordinates.getString(1));
					}
				}

			}
		}

		// objectId is applied after the "to" block, so when both exist, objectId replaces the
		// recipient's userId in the to-user id field.
		if (activityObj.has("objectId")) {
			String objectId = activityObj.getString("objectId");
			activity.setToUserid(objectId);
		}

		if (activityObj.has("likes")) {
			JSONObject likesObj = activityObj.getJSONObject("likes");
			if (likesObj.has("count")) {
				activity.setLikesNum(likesObj.getInt("count"));
			}
		}
		if (activityObj.has("createdTime")) {
			String createTime = activityObj.getString("createdTime");
			activity.setCreateTime(createTime);
		}
		// The stored flag is inverted: commentable gives 0 and not commentable gives 1, and an
		// absent key leaves the field untouched. parseOdActivity and parseVkActivity use the same
		// convention, whereas in parseJsonActivity 1 means retweeted.
		if (activityObj.has("isCommentable")) {
			boolean isCommentable = activityObj.getBoolean("isCommentable");
			if (isCommentable == true) {
				activity.setRetweetedOrCommentable(0);
			} else {
				activity.setRetweetedOrCommentable(1);
			}
		}
		if (activityObj.has("comments")) {
			JSONObject commentsObj = activityObj.getJSONObject("comments");
			if (commentsObj.has("count")) {
				activity.setCommentNum(commentsObj.getInt("count"));
			}
		}

		// Only a true isLike sets 1. False or absent leaves the field as the new Activity holds
		// it.
		if (activityObj.has("isLike")) {
			boolean islike = activityObj.getBoolean("isLike");
			if (islike) {
				activity.setIslike(1);
			}
		}
		// isLikeable maps directly: false stores 0 and true stores 1.
		if (activityObj.has("isLikeable")) {
			boolean islikeable = activityObj.getBoolean("isLikeable");
			if (islikeable == false) {
				activity.setIslikeable(0);
			} else {
				activity.setIslikeable(1);
			}
		}
		if (activityObj.has("story")) {
			String story = activityObj.getString("story");
			activity.setStory(story);
		}
		return activity;
	}

	/**
	 * 解析likes
	 *
	 * @param likesObj
	 * @return
	 * @throws JSONException
	 */
	public Likes parseLikes(JSONObject likesObj) throws JSONException {

		// Both keys are optional. count must be an int and flag a boolean when present.
		Likes likes = new Likes();
		if (likesObj.has("count")) {
			likes.setCount(likesObj.getInt("count"));
		}
		if (likesObj.has("flag")) {
			likes.setFlag(likesObj.getBoolean("flag"));
		}
		return likes;
	}

	/**
	 * 解析from
	 *
	 * @param fromObj
	 * @return
	 * @throws JSONException
	 */
	public From parseFrom(JSONObject fromObj) throws JSONException {

		// All five keys are optional. parseComment and parseAlbum use this for their authors.
		From from = new From();
		if (fromObj.has("displayName")) {
			from.setDisplayName(fromObj.getString("displayName"));
		}
		if (fromObj.has("userId")) {
			from.setUserId(fromObj.getString("userId"));
		}
		if (fromObj.has("thumbnailUrl")) {
			from.setThumbnailUrl(fromObj.getString("thumbnailUrl"));
		}
		if (fromObj.has("profileUrl")) {
			from.setProfileUrl(fromObj.getString("profileUrl"));
		}
		if (fromObj.has("photos")) {
			from.setPhotos(fromObj.getString("photos"));
		}
		return from;
	}

	/**
	 * 解析actions
	 *
	 * @param actionsObj
	 * @return
	 * @throws JSONException
	 */
	public Actions parseAction(JSONObject actionsObj) throws JSONException {
		// The argument is never read. Each call returns an Actions holding the fixed strings
		// "commnent" and "like", whatever the JSON contains.
		Actions actions = new Actions();
		actions.setCommnent("commnent");
		actions.setLike("like");
		return actions;
	}

	/**
	 * pereser paging
	 *
	 * @param pagingObj
	 * @return
	 * @throws JSONException
	 */

	public Paging parsePaging(JSONObject pagingObj) throws JSONException {
		// All keys are optional. limit and count must be ints when present, while the page markers
		// are kept as strings.
		Paging paging = new Paging();
		if (pagingObj.has("prePage")) {
			paging.setPrePage(pagingObj.getString("prePage"));

		}

		if (pagingObj.has("nextPage")) {
			paging.setNextPage(pagingObj.getString("nextPage"));

		}
		if (pagingObj.has("pageType")) {
			paging.setPageType(pagingObj.getString("pageType"));
		}

		if (pagingObj.has("limit")) {
			paging.setLimit(pagingObj.getInt("limit"));

		}

		if (pagingObj.has("count")) {
			paging.setCount(pagingObj.getInt("count"));
		}
		return paging;
	}

	/**
	 * 解析collection
	 *
	 * @param collectionObj
	 * @return
	 * @throws JSONException
	 */

	public Collection parseColl(JSONObject collectionObj) throws JSONException {
		Collection collection = new Collection();
		// "data" and "paging" are both required. data is parsed first, so an invalid activity
		// throws before paging is looked at.
		JSONObject dataObj = collectionObj.getJSONObject("data");
		Data data = parseData(dataObj);
		collection.setData(data);
		JSONObject pagingObj = collectionObj.getJSONObject("paging");
		Paging paging = parsePaging(pagingObj);
		collection.setPaging(paging);
		return collection;

	}

	/**
	 * 解析data
	 *
	 * @param dataObj
	 * @return
	 * @throws JSONException
	 */

	public Data parseData(JSONObject dataObj) throws JSONException {

		Data data = new Data();
		// The "activity" array is required, and each element goes through parseJsonActivity with
		// that method's required keys. One invalid element aborts the whole list.
		JSONArray activitys = dataObj.getJSONArray("activity");
		List<Activity> list = new ArrayList<Activity>();
		if (activitys != null) {
			for (int i = 0; i < activitys.length(); i++) {
				list.add(parseJsonActivity(activitys.getJSONObject(i)));
			}
		}
		data.setActivity(list);
		return data;

	}

	/**
	 * 解析Fb profile
	 *
	 * @param personObj
	 * @return
	 * @throws JSONException
	 */
	public com.ralrovik.ums.utils.transport.sns.model.Person parseFaceBookProfile(
			JSONObject personObj) throws JSONException {
		// Builds the model-package Person, not the response Person imported above. Every key is
		// optional, and each list key is turned into Entry objects by parseEntry.
		com.ralrovik.ums.utils.transport.sns.model.Person person = new com.ralrovik.ums.utils.transport.sns.model.Person();
		if (personObj.has("music")) {
			JSONArray musicsObj = personObj.getJSONArray("music");
			List<Entry> musiclist = new ArrayList<Entry>();
			for (int i = 0; i < musicsObj.length(); i++) {
				JSONObject musicObj = musicsObj.getJSONObject(i);
				Entry entry = parseEntry(musicObj);
				musiclist.add(entry);
			}
			person.setMusic(musiclist);
		}
		if (personObj.has("birthday")) {
			person.setBirthday(personObj.getString("birthday"));
		}
		if (personObj.has("interests")) {
			JSONArray interestsObj = personObj.getJSONArray("interests");
			List<Entry> interestlist = new ArrayList<Entry>();
			for (int i = 0; i < interestsObj.length(); i++) {
				JSONObject interestObj = interestsObj.getJSONObject(i);
				Entry entry = parseEntry(interestObj);
				interestlist.add(entry);
			}
			person.setInterests(interestlist);
		}
		if (personObj.has("location")) {
			JSONObject locationObj = personObj.getJSONObject("location");
			Location location = paseLocation(locationObj);

			person.setLocation(location);
		}
		if (personObj.has("organizations")) {
			JSONArray organizationsObj = personObj.getJSONArray("organizations");
			List<Organization> organizations = new ArrayList<Organization>();
			for (int i = 0; i < organizationsObj.length(); i++) {
				JSONObject organizationObj = organizationsObj.getJSONObject(i);
				Organization organization = parseOrganization(organizationObj);
				organizations.add(organization);
			}
			person.setOrganizations(organizations);

		}
		// Films are read only from the key spelled "moives"; a key with any other spelling is
		// ignored.
		if (personObj.has("moives")) {
			JSONArray moviesObj = personObj.getJSONArray("moives");

			List<Entry> moiveslist = new ArrayList<Entry>();
			for (int i = 0; i < moviesObj.length(); i++) {
				JSONObject movieObj = moviesObj.getJSONObject(i);
				Entry entry = parseEntry(movieObj);
				moiveslist.add(entry);
			}
			person.setMovies(moiveslist);

		}
		if (personObj.has("sports")) {
			JSONArray sportsObj = personObj.getJSONArray("sports");
			List<Entry> sportslist = new ArrayList<Entry>();
			for (int i = 0; i < sportsObj.length(); i++) {
				JSONObject sportObj = sportsObj.getJSONObject(i);
				Entry entry = parseEntry(sportObj);
				sportslist.add(entry);
			}
			// The sports list is stored through setSprots.
			person.setSprots(sportslist);
		}
		if (personObj.has("emails")) {
			JSONArray emailsObj = personObj.getJSONArray("emails");
			List<Entry> emaillist = new ArrayList<Entry>();
			for (int i = 0; i < emailsObj.length(); i++) {
				JSONObject emailObj = emailsObj.getJSONObject(i);
				Entry entry = parseEntry(emailObj);
				emaillist.add(entry);
			}
			person.setEmails(emaillist);
		}

		if (personObj.has("aboutMe")) {
			person.setAboutMe(personObj.getString("aboutMe"));
		}

		if (personObj.has("photos")) {
			person.setPhotos(personObj.getString("photos"));
		}

		if (personObj.has("profileUrl")) {
			person.setProfileUrl(personObj.getString("profileUrl"));
		}
		if (personObj.has("sexualOrientation")) {
			person.setSexualOrientation(personObj.getString("sexualOrientation"));
		}
		if (personObj.has("verified")) {
			person.setVerified(personObj.getBoolean("verified"));
		}

		if (personObj.has("userId")) {
			person.setUserId(personObj.getString("userId"));
		}
		if (personObj.has("thumbnailUrl")) {
			person.setThumbnailUrl(personObj.getString("thumbnailUrl"));
		}

		if (personObj.has("gender")) {
			person.setGender(personObj.getString("gender"));

		}

		if (personObj.has("displayName")) {
			person.setDisplayName(personObj.getString("displayName"));
		}
		if (personObj.has("updated")) {
			person.setUpdated(personObj.getString("updated"));

		}

		if (personObj.has("timezone")) {
			// getInt truncates a fractional number, so a timezone of 5.5 is stored as 5.
			person.setTimezones(personObj.getInt("timezone"));
		}
		return person;

	}

	/**
	 * 解析comment
	 *
	 * @param commentObj
	 * @return
	 * @throws JSONException
	 */
	public Comment parseComment(JSONObject commentObj, String snstype) throws JSONException {
		// The whole comment JSON is logged under the tag "tag" before any field is read.
		LogUtil.i("tag", "comment == " + commentObj.toString());
		Comment comment = new Comment();
		if (commentObj.has("message")) {

			// snstype must not be null, since equals is called on it. For "vkontakte" the text
			// gets line breaks, entity decoding and mention collapsing. For "odnoklassniki" only
			// &quot; and &amp; are decoded. Any other type is stored as received.
			if(snstype.equals("vkontakte")){
				String message = commentObj.getString("message");
				message = message.replaceAll("<br>", "\n");
				message = message.replaceAll("&nbsp;", " ");
				message = message.replaceAll("&lt;", "<");
				message = message.replaceAll("&gt;", ">");
				message = message.replaceAll("&amp;", "&");
				// Mentions are collapsed after decoding, so "[id7|A &amp; B]" first becomes
				// "[id7|A & B]" and then "A & B".
				message = pickName(message);
				comment.setMessage(message);
			}else if(snstype.equals("odnoklassniki")){
				String message = commentObj.getString("message");
				// &quot; is decoded before &amp;, so "&amp;quot;" ends as "&quot;" and not as a
				// quote character.
				message = message.replaceAll("&quot;", "\"");
				message = message.replaceAll("&amp;", "&");
				comment.setMessage(message);
			}else{
				comment.setMessage(commentObj.getString("message"));

			}
		}
		if (commentObj.has("id")) {
			comment.setId(commentObj.getString("id"));
		}
		if (commentObj.has("type")) {
			comment.setType(commentObj.getString("type"));
		}
		if (commentObj.has("from")) {
			JSONObject fromObj = commentObj.getJSONObject("from");
			From from = parseFrom(fromObj);
			comment.setFrom(from);
		}
		if (commentObj.has("createdTime")) {
			String createdTime = commentObj.getString("createdTime");
			comment.setCreatedtime(createdTime);
		}

		if (commentObj.has("title")) {
			// The title is stored through setTitile. numLikes must be an int when present.
			comment.setTitile(commentObj.getString("title"));
		}
		if (commentObj.has("numLikes")) {
			comment.setNumlikes(commentObj.getInt("numLikes"));
		}
		return comment;
	}

	/**
	 * 将[id123|名字]形式的提及替换为名字
	 *
	 * @param message
	 * @return
	 */
	private String pickName(String message) {
		// The matcher scans the unmodified message, so its match offsets stay valid while temp is
		// being rewritten. A message with no mention is returned unchanged.
		Matcher matcher = pattern.matcher(message);
		String temp = String.copyValueOf(message.toCharArray());
		while(matcher.find()) {
			String target = message.substring(matcher.start(), matcher.end());
			// The kept name runs from just after the first "|" up to the closing "]". For
			// "[id42|Anna]", indexOf("|") is 5 and the length is 11, so substring(6, 10) gives
			// "Anna".
			String outcome = target.substring(target.indexOf("|") + 1, target.length() - 1);
			// String.replace swaps every literal occurrence. "[id1|Ann] and [id1|Ann]" becomes
			// "Ann and Ann" on the first match, and the second match then changes nothing.
			temp = temp.replace(target, outcome);
		}
		return temp;
	}

	/**
	 * 解析Descraption
	 *
	 * @param descraptionObj
	 * @return
	 */

	public Descraption parseDescraption(JSONObject descraptionObj)
			throws JSONException {
		// All four keys are optional, so an empty object gives an empty Descraption.
		Descraption descraption = new Descraption();
		if (descraptionObj.has("id")) {
			descraption.setId(descraptionObj.getString("id"));
		}
		if (descraptionObj.has("title")) {
			descraption.setTitle(descraptionObj.getString("title"));
		}
		if (descraptionObj.has("description")) {
			descraption.setDescription(descraptionObj.getString("description"));
		}
		if (descraptionObj.has("source")) {
			descraption.setSource(descraptionObj.getString("source"));
		}
		return descraption;
	}

	/**
	 *
	 * 解析album
	 *
	 * @param albumObj
	 * @return
	 */
	public Album parseAlbum(JSONObject albumObj) throws JSONException {
		// name, id, type, from, description, count, link, createdTime and updatedTime are
		// required. privacy, comments and coverPhoto are optional.
		Album album = new Album();
		album.setName(albumObj.getString("name"));
		album.setId(albumObj.getString("id"));
		album.setType(albumObj.getString("type"));
		JSONObject fromObj = albumObj.getJSONObject("from");
		From from = parseFrom(fromObj);
		album.setFrom(from);
		album.setDescription(albumObj.getString("description"));
		album.setCount(albumObj.getInt("count"));
		album.setLink(albumObj.getString("link"));
		if (albumObj.has("privacy")) {
			album.setPrivacy(albumObj.getString("privacy"));
		}

		album.setCreatedTime(albumObj.getString("createdTime"));
		album.setUpdatedTime(albumObj.getString("updatedTime"));
		if (albumObj.has("comments")) {
			// Here "comments" must be an array of comment objects, whereas the activity parsers
			// expect a "comments" object that holds a count.
			JSONArray comments = albumObj.getJSONArray("comments");
			List<Comment> commentlist = new ArrayList<Comment>();
			for (int i = 0; i < comments.length(); i++) {
				JSONObject comment = comments.getJSONObject(i);
				// The type "facebook" takes the branch of parseComment that stores messages
				// without decoding.
				Comment temp = parseComment(comment, "facebook");
				commentlist.add(temp);
			}
			album.setComments(commentlist);
		}
		if (albumObj.has("coverPhoto")) {
			album.setCoverPhoto(albumObj.getString("coverPhoto"));
		}

		return album;
	}

	/**
	 * 解析entry
	 *
	 * @param entryObj
	 * @return
	 */
	public Entry parseEntry(JSONObject entryObj) throws JSONException {
		// All three keys are optional. The profile lists of music, interests, films, sports and
		// emails all use this.
		Entry entry = new Entry();
		if (entryObj.has("primary")) {
			entry.setPrimary(entryObj.getBoolean("primary"));
		}
		if (entryObj.has("type")) {
			entry.setType(entryObj.getString("type"));
		}
		if (entryObj.has("value")) {
			entry.setValue(entryObj.getString("value"));
		}
		return entry;
	}

	/**
	 * 解析organization
	 *
	 * @param orgObj
	 * @return
	 */
	public Organization parseOrganization(JSONObject orgObj)
			throws JSONException {
		// The nested "value" object is parsed by paresValue, which needs a "name". An organization
		// whose value lacks a name therefore throws.
		Organization organization = new Organization();
		if (orgObj.has("value")) {
			JSONObject valueObj = orgObj.getJSONObject("value");
			Value value = paresValue(valueObj);
			organization.setValue(value);
		}
		if (orgObj.has("type")) {
			organization.setType(orgObj.getString("type"));
		}
		if (orgObj.has("primary")) {
			organization.setPrimay(orgObj.getBoolean("primary"));
		}
		return organization;
	}

	/**
	 * 解析value
	 *
	 * @param valueObj
	 * @return
	 */
	public Value paresValue(JSONObject valueObj) throws JSONException {
		Value value = new Value();
		// name is required, while startDate is copied only when present.
		value.setName(valueObj.getString("name"));
		if (valueObj.has("startDate")) {
			value.setStartDate(valueObj.getString("startDate"));
		}
		return value;
	}

	/**
	 * 下面为odnoklassniki
	 */

	/**
	 * 解析personOd
	 *
	 * @param personObj
	 * @return
	 * @throws JSONException
	 */

	public OdPerson parsePerson(JSONObject personObj) throws JSONException {
		// Every key is optional, and the status is stored without entity decoding.
		OdPerson person = new OdPerson();
		if (personObj.has("displayName")) {
			person.setDisplayName(personObj.getString("displayName"));
		}
		if (personObj.has("status")) {
			person.setStatus(personObj.getString("status"));
		}
		if (personObj.has("userId")) {
			person.setUserId(personObj.getString("userId"));
		}
		if (personObj.has("thumbnailUrl")) {
			person.setThumbnailUrl(personObj.getString("thumbnailUrl"));
		}
		if (personObj.has("profileUrl")) {
			String profileurl = personObj.getString("profileUrl");
			person.setProfileUrl(profileurl);
			// The id part is the last path segment of profileUrl, so a URL ending in
			// "/profile/577" gives "577". With no "/" at all, lastIndexOf returns -1 and the whole
			// URL is used, and a trailing "/" gives an empty id.
			String userid = profileurl.substring(profileurl.lastIndexOf("/") + 1);
			// The Java literal "\\40" puts a backslash followed by "40" into the string, ahead of
			// the fixed domain suffix. No jid is set when profileUrl is absent.
			String jid = userid + "\\40odnoklassniki.ru@odnoklassniki.im-connector.com";
			person.setJid(jid);
		}
		if (personObj.has("gender")) {
			person.setGender(personObj.getString("gender"));
		}
		if (personObj.has("addresses")) {
			// Each address goes through parseAddress in array order, and an empty array gives an
			// empty list.
			List<Addresses> addres = new ArrayList<Addresses>();
			JSONArray addressesObj = personObj.getJSONArray("addresses");

			for (int i = 0; i < addressesObj.length(); i++) {
				JSONObject addressObj = addressesObj.getJSONObject(i);
				Addresses addressTemp = parseAddress(addressObj);
				addres.add(addressTemp);
			}
			person.setAddresses(addres);
		}
		if (personObj.has("photos")) {
			person.setPhotos(personObj.getString("photos"));
		}
		if (personObj.has("birthday")) {
			person.setBirthday(personObj.getString("birthday"));
		}
		return person;
	}

	/**
	 * 解析address
	 *
	 * @param addressObj
	 * @return
	 */

	public Addresses parseAddress(JSONObject addressObj) throws JSONException {
		// Country and city are read from the nested "value" object, while "primary" sits beside it
		// at the top level. Every key is optional.
		Addresses addr = new Addresses();
		if (addressObj.has("value")) {
			JSONObject valueObj = addressObj.getJSONObject("value");
			if (valueObj.has("country")) {
				addr.setCountry(valueObj.getString("country"));
			}
			if (valueObj.has("city")) {
				addr.setCity(valueObj.getString("city"));
			}
		}
		if (addressObj.has("primary")) {
			addr.setPrimary(addressObj.getBoolean("primary"));
		}
		return addr;
	}

	/**
	 * 解析odActivity
	 *
	 * @param activityObj
	 * @return
	 */
	public Activity parseOdActivity(JSONObject activityObj) throws JSONException {
		Activity activity = new Activity();
		if (activityObj.has("message")) {
			activity.setMessage(activityObj.getString("message"));
		}
		if (activityObj.has("id")) {
			activity.setId(activityObj.getString("id"));
		}

		if (activityObj.has("type")) {
			activity.setType(activityObj.getString("type"));
		}
		if (activityObj.has("from")) {
			JSONObject fromObj = activityObj.getJSONObject("from");
			// Both keys set the display name, so when both are present "displayName" wins because
			// it is written second.
			if (fromObj.has("name")) {
				activity.setDisplayname(fromObj.getString("name"));
			}
			if (fromObj.has("displayName")) {
				activity.setDisplayname(fromObj.getString("displayName"));
			}

			if (fromObj.has("userId")) {
				activity.setUserid(fromObj.getString("userId"));
			}
			// The thumbnail is taken from "photos".
			if (fromObj.has("photos")) {
				activity.setThumbnailurl(fromObj.getString("photos"));
			}
		}
		if (activityObj.has("comments")) {
			JSONObject commentsObj = activityObj.getJSONObject("comments");
			if (commentsObj.has("count")) {
				activity.setCommentNum(commentsObj.getInt("count"));
			}
		}
		if (activityObj.has("createdTime")) {
			String createdTime = activityObj.getString("createdTime");
			activity.setCreateTime(createdTime);
		}
		// This runs after "message" is stored, so getMessage sees it. If the story contains the
		// message wrapped in double quotes, the story is replaced by the bare message: message
		// "Hi" with story "Ann wrote \"Hi\"" stores "Hi".
		if (activityObj.has("story")) {
			String story = activityObj.getString("story");
			String message = activity.getMessage();
			if (!StringUtil.isNullOrEmpty(message)
					&& story.contains("\"" + message + "\"")) {
				story = message;
			}
			activity.setStory(story);
		}
		if (activityObj.has("picture")) {
			activity.setPicture(activityObj.getString("picture"));
		}
		if (activityObj.has("description")) {
			activity.setDescription(activityObj.getString("description"));
		}
		if (activityObj.has("source")) {
			activity.setSource(activityObj.getString("source"));
		}

		// Same inverted convention as parseFBActivity: commentable stores 0 and not commentable
		// stores 1.
		if (activityObj.has("isCommentable")) {
			boolean isCommentable = activityObj.getBoolean("isCommentable");
			if (isCommentable == true) {
				activity.setRetweetedOrCommentable(0);
			} else {
				activity.setRetweetedOrCommentable(1);
			}
		}

		// The attachments array must hold at least one element, because get(0) is called
		// unconditionally. The first item's picture and source overwrite the values copied from
		// "picture" and "source" above, even when that item lacks them.
		if (activityObj.has("attachments")) {
			JSONArray attachments = activityObj.getJSONArray("attachments");
			List<MediaItem> parseMediaItem = parseMediaItem(attachments);
			MediaItem mediaItem = parseMediaItem.get(0);
			activity.setPicture(mediaItem.getMediaPictrue());
			activity.setSource(mediaItem.getMediaSource());
			activity.setMediaItems(parseMediaItem);
		}
		return activity;
	}

	/**
	 * 解析附件列表
	 *
	 * @param attachments
	 * @return
	 * @throws JSONException
	 */
	private List<MediaItem> parseMediaItem(JSONArray attachments)
			throws JSONException {
		// One MediaItem is added per attachment, in order. An element without "mediaitem" still
		// produces an item that carries only its type.
		List<MediaItem> meidaItems = new ArrayList<MediaItem>();
		int size = attachments.length();
		for (int i = 0; i < size; i++) {
			MediaItem meida = new MediaItem();
			JSONObject attachmentObj = attachments.getJSONObject(i);
			if (attachmentObj.has("type")) {
				meida.setMediaType(attachmentObj.getString("type"));
			}
			if (attachmentObj.has("mediaitem")) {
				JSONObject mediaObj = attachmentObj.getJSONObject("mediaitem");
				if (mediaObj.has("source")) {
					meida.setMediaSource(mediaObj.getString("source"));
				}
				if (mediaObj.has("picture")) {
					meida.setMediaPictrue(mediaObj.getString("picture"));
				}
				if (mediaObj.has("id")) {
					meida.setMediaid(mediaObj.getString("id"));
				}
				if (mediaObj.has("description")) {
					meida.setMediaDescription(mediaObj.getString("description"));
				}
				if (mediaObj.has("comments")) {
					JSONObject commentsObj = mediaObj.getJSONObject("comments");
					if (commentsObj.has("count")) {
						meida.setMediaCommentNum(commentsObj.getInt("count"));
					}
				}
				// The title is decoded like vkontakte message text, "<br>" included, but mentions
				// are not collapsed.
				if (mediaObj.has("title")) { // 音乐title
					String realTitle = mediaObj.getString("title");
					realTitle = realTitle.replaceAll("<br>", "\n");
					realTitle = realTitle.replaceAll("&nbsp;", " ");
					realTitle = realTitle.replaceAll("&lt;", "<");
					realTitle = realTitle.replaceAll("&gt;", ">");
					realTitle = realTitle.replaceAll("&amp;", "&");

					meida.setName(realTitle);
				}

				if (mediaObj.has("artist")) { // 音乐artist
					meida.setArtist(mediaObj.getString("artist"));

				}
				// 音频，视频时长
				if (mediaObj.has("duration")) {
					// duration must be an int when present.
					meida.setDuration(mediaObj.getInt("duration"));
				}

				// photoUrls is read after "picture" and "source", so it overrides them whenever
				// the chosen index exists. Each chosen element must carry "url".
				if (mediaObj.has("photoUrls")) {
					JSONArray urls = mediaObj.getJSONArray("photoUrls");
					// size is the number of attachments, not of URLs. With at most two attachments
					// the picture comes from index 2, and with three or more from index 1. One
					// attachment with 5 URLs takes its picture from urls[2] and its source from
					// urls[4], while four attachments with 2 URLs take the picture from urls[1]
					// and leave the source unchanged.
					if (size <= 2) {
						if (urls.length() >= 3) {
							JSONObject piureObj = urls.getJSONObject(2);
							meida.setMediaPictrue(piureObj.getString("url"));
						}
					} else if (urls.length() >= 2) {
						JSONObject piureObj = urls.getJSONObject(1);
						meida.setMediaPictrue(piureObj.getString("url"));
					}
					if (urls.length() >= 5) {
						JSONObject picmaxObj = urls.getJSONObject(4);
						meida.setMediaSource(picmaxObj.getString("url"));
					}
				}
			}
			meidaItems.add(meida);
		}
		return meidaItems;
	}

	/**
	 * 解析vkActivity
	 *
	 * @param activityObj
	 * @return
	 * @throws JSONException
	 */
	public Activity parseVkActivity(JSONObject activityObj) throws JSONException {
		// The top-level message and type are read first, and a nested "reacitivity" then overrides
		// them. Top-level keys read after that block (createdTime, link, name, artist, duration,
		// comments, description, source, picture, likes, attachments) override the nested values
		// when present.
		Activity activity = new Activity();

		if (activityObj.has("message")) {
			String message = activityObj.getString("message");
			// "<br>" becomes a newline before entities are decoded, so an escaped "&lt;br&gt;"
			// ends as visible "<br>" text and not as a line break.
			message = message.replaceAll("<br>", "\n");
			message = message.replaceAll("&nbsp;", " ");
			message = message.replaceAll("&lt;", "<");
			message = message.replaceAll("&gt;", ">");
			message = message.replaceAll("&amp;", "&");
			message = pickName(message);
			activity.setMessage(message);
		}
		if (activityObj.has("id")) {
			activity.setId(activityObj.getString("id"));
		}

		if (activityObj.has("from")) {
			JSONObject fromObj = activityObj.getJSONObject("from");
			if (fromObj.has("displayName")) {
				activity.setDisplayname(fromObj.getString("displayName"));
			}

			if (fromObj.has("userId")) {
				activity.setUserid(fromObj.getString("userId"));
			}
			if (fromObj.has("photos")) {
				activity.setThumbnailurl(fromObj.getString("photos"));
			}
		}
		if (activityObj.has("type")) {
			activity.setType(activityObj.getString("type"));
		}

		if (activityObj.has("reacitivity")) {
			JSONObject reacitivityObj = activityObj
					.getJSONObject("reacitivity");

			// Only the nested author's displayName is kept, and it is stored as the to-display
			// name.
			if (reacitivityObj.has("from")) {

				JSONObject tofromObj = reacitivityObj.getJSONObject("from");
				if (tofromObj.has("displayName")) {
					activity.setToDisplayname(tofromObj
							.getString("displayName"));
				}
			}
			if (reacitivityObj.has("link")) {
				activity.setLink(reacitivityObj.getString("link"));
			}
			// The nested message is decoded and has its mentions collapsed exactly like the
			// top-level one, then replaces it.
			if (reacitivityObj.has("message")) {
				String message = reacitivityObj.getString("message");
				message = message.replaceAll("<br>", "\n");
				message = message.replaceAll("&nbsp;", " ");
				message = message.replaceAll("&lt;", "<");
				message = message.replaceAll("&gt;", ">");
				message = message.replaceAll("&amp;", "&");
				message = pickName(message);
				activity.setMessage(message);
			}
			if (reacitivityObj.has("type")) {
				String type = reacitivityObj.getString("type");
				activity.setType(type);
			}
			if (reacitivityObj.has("artist")) {
				activity.setArtist(reacitivityObj.getString("artist"));
			}
			if (reacitivityObj.has("name")) {
				String name = reacitivityObj.getString("name");
				name = name.replaceAll("<br>", "\n");
				name = name.replaceAll("&nbsp;", " ");
				name = name.replaceAll("&lt;", "<");
				name = name.replaceAll("&gt;", ">");
				name = name.replaceAll("&amp;", "&");
				activity.setName(name);
			}
			if (reacitivityObj.has("duration")) {
				activity.setDuration(reacitivityObj.getInt("duration"));
			}
			if (reacitivityObj.has("picture")) {
				activity.setPicture(reacitivityObj.getString("picture"));
			}
			if (reacitivityObj.has("description")) {
				activity.setDescription(reacitivityObj.getString("description"));
			}
			if (reacitivityObj.has("source")) {
				activity.setSource(reacitivityObj.getString("source"));
			}
			if (reacitivityObj.has("picture")) {
				activity.setPicture(reacitivityObj.getString("picture"));
			}
			if (reacitivityObj.has("attachments")) {
				JSONArray attachments = reacitivityObj
						.getJSONArray("attachments");
				List<MediaItem> parseMediaItem = parseMediaItem(attachments);

				// The first attachment whose type is not "photo" sets the type, picture and
				// source, and the loop stops. If every attachment is a photo, the loop sets
				// nothing.
				int size = parseMediaItem.size();
				for (int i = 0; i < size; i++) {
					if ("photo".equals(parseMediaItem.get(i).getMediaType())) {
						continue;
					} else {
						MediaItem mediaItem = parseMediaItem.get(i);
						activity.setType(mediaItem.getMediaType());
						activity.setPicture(mediaItem.getMediaPictrue());
						activity.setSource(mediaItem.getMediaSource());
						break;
					}
				}

				// The list must hold at least one element, because get(0) is unconditional. For
				// [photo, audio] the type becomes "audio" from the loop, and then the photo's
				// picture and source replace the audio's.
				MediaItem mediaItem = parseMediaItem.get(0);
				if ("photo".equals(mediaItem.getMediaType())) {
					activity.setPicture(mediaItem.getMediaPictrue());
					activity.setSource(mediaItem.getMediaSource());
				}
				activity.setMediaItems(parseMediaItem);
			}
		}

		if (activityObj.has("createdTime")) {
			String createTime = activityObj.getString("createdTime");
			activity.setCreateTime(createTime);
		}
		// A top-level link overrides one taken from the nested object.
		if (activityObj.has("link")) {
			activity.setLink(activityObj.getString("link"));
		}

		// Decoded the same way as message text, with "<br>" made into a newline, but mentions are
		// not collapsed.
		if (activityObj.has("name")) {
			String name = activityObj.getString("name");
			name = name.replaceAll("<br>", "\n");
			name = name.replaceAll("&nbsp;", " ");
			name = name.replaceAll("&lt;", "<");
			name = name.replaceAll("&gt;", ">");
			name = name.replaceAll("&amp;", "&");
			activity.setName(name);
		}
		if (activityObj.has("artist")) {
			activity.setArtist(activityObj.getString("artist"));
		}

		if (activityObj.has("duration")) {
			activity.setDuration(activityObj.getInt("duration"));
		}
		if (activityObj.has("comments")) {
			JSONObject commentsObj = activityObj.getJSONObject("comments");
			if (commentsObj.has("count")) {
				activity.setCommentNum(commentsObj.getInt("count"));
			}
		}
		if (activityObj.has("description")) {
			activity.setDescription(activityObj.getString("description"));
		}
		if (activityObj.has("source")) {
			activity.setSource(activityObj.getString("source"));
		}
		if (activityObj.has("picture")) {
			activity.setPicture(activityObj.getString("picture"));
		}
		// Likes are counted only through the nested "count" key; an empty likes object leaves the
		// count unset.
		if (activityObj.has("likes")) {
			JSONObject likesObj = activityObj.getJSONObject("likes");
			if (likesObj.has("count")) {
				activity.setLikesNum(likesObj.getInt("count"));
			}

		}

		// Same inverted convention as the other activity parsers: commentable stores 0 and not
		// commentable stores 1.
		if (activityObj.has("isCommentable")) {
			boolean isCommentable = activityObj.getBoolean("isCommentable");
			if (isCommentable == true) {
				activity.setRetweetedOrCommentable(0);
			} else {
				activity.setRetweetedOrCommentable(1);

			}
		}
		// Only a true isLike sets 1, and isLikeable maps false to 0 and true to 1.
		if (activityObj.has("isLike")) {
			boolean islike = activityObj.getBoolean("isLike");
			if (islike) {
				activity.setIslike(1);
			}
		}
		if (activityObj.has("isLikeable")) {
			boolean islikeable = activityObj.getBoolean("isLikeable");
			if (islikeable == false) {
				activity.setIslikeable(0);
			} else {
				activity.setIslikeable(1);
			}
		}

		if (activityObj.has("description")) {
			String description = activityObj.getString("description");
			activity.setDescription(description);
		}
		if (activityObj.has("story")) {
			String story = activityObj.getString("story");
			activity.setStory(story);
		}
		// Top-level attachments are handled last, so they replace any type, picture, source and
		// media list set from the nested attachments. The selection rules are the same: the first
		// non-photo item first, then the first item if it is a photo.
		if (activityObj.has("attachments")) {
			JSONArray attachments = activityObj.getJSONArray("attachments");
			List<MediaItem> parseMediaItem = parseMediaItem(attachments);

			int size = parseMediaItem.size();
			for (int i = 0; i < size; i++) {
				if ("photo".equals(parseMediaItem.get(i).getMediaType())) {
					continue;
				} else {
					MediaItem mediaItem = parseMediaItem.get(i);
					activity.setType(mediaItem.getMediaType());
					activity.setPicture(mediaItem.getMediaPictrue());
					activity.setSource(mediaItem.getMediaSource());
					break;
				}
			}

			// At least one attachment is required here too, because the first item is read without
			// a length check.
			MediaItem mediaItem = parseMediaItem.get(0);
			if ("photo".equals(mediaItem.getMediaType())) {
				activity.setPicture(mediaItem.getMediaPictrue());
				activity.setSource(mediaItem.getMediaSource());
			}
			activity.setMediaItems(parseMediaItem);
		}

		return activity;
	}

	/**
	 * 解析vkPerson
	 *
	 * @param personObj
	 * @return
	 * @throws JSONException
	 */
	public VkPerson parseVkPerson(JSONObject personObj) throws JSONException {
		// Every key is optional, and addresses go through parseAddress as for odnoklassniki
		// people. Unlike parsePerson, no jid is derived.
		VkPerson person = new VkPerson();
		if (personObj.has("displayName")) {
			person.setDisplayName(personObj.getString("displayName"));
		}
		if (personObj.has("userId")) {
			person.setUserId(personObj.getString("userId"));
		}

		if (personObj.has("thumbnailUrl")) {
			person.setThumbnailUrl(personObj.getString("thumbnailUrl"));
		}
		if (personObj.has("profileUrl")) {
			person.setProfileUrl(personObj.getString("profileUrl"));
		}

		if (personObj.has("gender")) {
			person.setGender(personObj.getString("gender"));
		}

		if (personObj.has("birthday")) {
			person.setBirthday(personObj.getString("birthday"));
		}

		if (personObj.has("photos")) {
			person.setPhotos(personObj.getString("photos"));
		}
		if (personObj.has("addresses")) {
			List<Addresses> addres = new ArrayList<Addresses>();
			JSONArray addressesObj = personObj.getJSONArray("addresses");

			for (int i = 0; i < addressesObj.length(); i++) {
				JSONObject addressObj = addressesObj.getJSONObject(i);
				Addresses addressTemp = parseAddress(addressObj);
				addres.add(addressTemp);
			}
			person.setAddresses(addres);
		}

		return person;

	}
}
