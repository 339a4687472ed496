package com.ralrovik.ums.contact.logic;

import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.contact.model.Friend;
import com.ralrovik.ums.utils.SettingManager;
import java.util.List;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.Person;
import com.ralrovik.ums.contact.model.MyProfile;
import com.ralrovik.ums.utils.Constants;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.JSONUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.MyProfileDbHelper;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import java.util.Date;
import org.json.JSONException;
import org.json.JSONObject;
import com.ralrovik.ums.utils.TimeZoneUtil;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import org.json.JSONArray;
import com.ralrovik.ums.contact.model.ContactResult;
import com.ralrovik.ums.contact.model.ContactWithListID;
import com.ralrovik.ums.contact.model.Result;
import com.ralrovik.ums.contact.model.ContactWithBothIDs;
import com.ralrovik.ums.contact.model.ListProfileObj;
import com.ralrovik.ums.utils.db.ContactDbHelper;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.ralrovik.ums.contact.model.AccountWithTimestampObj;
import com.ralrovik.ums.contact.model.PublicProfileObj;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactData;
import com.ralrovik.ums.utils.CountryCodeUtil;
import com.ralrovik.ums.utils.Utf8;
import com.ralrovik.ums.utils.transport.syncml.pim.SettingConfig;
import com.ralrovik.ums.utils.transport.syncml.utils.QuotedPrintable;
import java.util.Iterator;
import com.ralrovik.ums.more.setting.logic.parser.ChargeInfoHandle;
import com.ralrovik.ums.utils.Base64Util;
import java.io.StringReader;
import java.util.TimerTask;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Lazily created singleton. getInstence hands out the one instance, and the batch methods further
 * down call getInstence() on themselves, so every batch, every field write and every listener
 * callback goes through the same object and the same inherited action and listener fields.
 */
public class ContactManager extends BaseAction {
    /**
     * Server gender codes. parsePrivateProfileObj and parsePublicProfileObj turn 1 into Female, 2
     * into Male and any other number into Unknown, while switchFriendToPrivateProfileObj writes
     * Male as 2, Female as 1 and anything else as 0, so an Unknown sex sent out as 0 reads back as
     * Unknown.
     */
    private static final int ENUM_SERVER_FEMALE = 1;
    private static final int ENUM_SERVER_MALE = 2;
    /**
     * Length caps that contactBeanToJson passes to checkColumnLength: 32 for first, middle and
     * last names, for the display-name fallback and for every phone number, and 8 for the name
     * prefix and suffix.
     */
    private static final int LENGTH_NAMEORPHONE = 32;
    private static final int LENGTH_PREFIXSUFIX = 8;
    private static final String TAG = "ContactManager";
    private static String addfriendtouri = null;
    /**
     * Holds the sole instance once getInstence has run; it stays null until then.
     */
    private static ContactManager onlyInstance = null;
    /**
     * Target of profile parsing. getUserProfile stores the caller's Friend here and
     * parsePublicProfileObj fills that same object in place, so the caller sees the parsed values
     * on its own reference; the GetMyProfile branch of parseJsonResult replaces it with a new
     * Friend first.
     */
    private Friend friendMember;
    private List<Friend> friendsMember;
    /**
     * Starts as an empty list so getProfiles never returns null, even before any request.
     * getMultiProfiles assigns a new list on each successful call instead of changing the old one.
     */
    private List<ListProfileObj> profilesMember = new ArrayList<ListProfileObj>();
    private SettingManager settingManager = SettingManager.getInstance();
    /**
     * Last URL built by updateMyProfile, getUserProfile or getGDLinkFriends; the latter two also
     * pass it on to their request.
     */
    private String urlMember = "";

    /**
     * Private, so the only way to obtain an instance is getInstence.
     */
    private ContactManager() {
    }

    /**
     * synchronized so that two threads racing on the first call cannot each create an instance and
     * end up with separate field state.
     */
    public static synchronized ContactManager getInstence() {
        if (onlyInstance == null) {
            onlyInstance = new ContactManager();
        }
        return onlyInstance;
    }

	/**
	 * Runs the boolean overload on a new thread with the GetMyProfile action. The boolean result
	 * is dropped, so callers learn the outcome only through listener callbacks.
	 */
	public void getMyProfile(final ActionHandlerListener listener) {
		new Thread() {
			@Override
			public void run() {
				getMyProfile(listener, ActionHandlerListener.ActionTypes.GetMyProfile);
			}
		}.start();
	}

	/**
	 * Synchronous fetch of the signed-in user's private profile: it sends a GET, parses the
	 * PrivateProfile object into a Friend, copies its fields into a MyProfile and upserts that
	 * into MyProfileDbHelper. It returns true only on the two success paths (profile stored, or a
	 * success code with no PrivateProfile); the auth, server-code, parse and exception paths
	 * report failure and return false.
	 */
	public boolean getMyProfile(ActionHandlerListener listener,
			ActionHandlerListener.ActionTypes action) {
		LogUtil.d("ContactManager",
				"getMyProfile start time is " + System.currentTimeMillis());
		String userId = AASManager.getInstence().getUserInfo().getUserid();
		String token = AASManager.getInstence().getUserInfo().getToken();
		// isAuthInfoValid rejects a null or empty user id or token before any request or database
		// access is made.
		if (!isAuthInfoValid(userId, token)) {
			LogUtil.e("ContactManager", " userId or token is empty");
			this.handleActionFailure(action,
					ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID,
					null, listener);
			return false;
		}
		// getToken joins the two values as "userId:token" and Base64-encodes the bytes; this
		// string is what HttpUtil or HttpsUtil receives as the credential.
		String authorizationString = getToken(userId, token);
		MyProfileDbHelper helper = MyProfileDbHelper.getInstance(RalroVikDroid
				.getContext());
		// The last update time stored for this user becomes a Timestamp query parameter, so for a
		// stored value T the GET goes to the profile URL plus "?Timestamp=T"; when nothing is
		// stored the bare URL is used and the full profile is asked for.
		String urString = helper.queryLastUpdateTimeById(userId);
		try {
			String url = "";
			String buffer;
			// Both branches build the same query and differ only in which settings getter supplies
			// the URL and which util class sends it.
			if (!HttpUtil.isTLSNeed) {
				url = settingManager.getSEARCH_MY_PROFILES();
				if (!StringUtil.isNullOrEmpty(urString)) {
					url = url + "?Timestamp=" + urString;
				}
				LogUtil.i("ContactManager", url);
				buffer = HttpUtil.sendGetRequest(authorizationString, url);
			} else {
				url = settingManager.getSEARCH_MY_PROFILESHttps();
				if (!StringUtil.isNullOrEmpty(urString)) {
					url = url + "?Timestamp=" + urString;
				}
				LogUtil.i("ContactManager", url);
				buffer = HttpsUtil.sendGetRequest(authorizationString, url);
			}
			LogUtil.i("ContactManager", buffer);
			// The whole parse sits inside this check; an empty or null body skips it and the
			// method falls through to return false.
			if (!StringUtil.isNullOrEmpty(buffer)) {
				JSONObject senderObject = JSONUtil.newObject(buffer);
				// Seeded with the signed-in user's id and account before parsing, because
				// parsePrivateProfileObj only sets fields present in the JSON and never sets
				// either of these two.
				Friend myProfileMember = new Friend();
				userId = AASManager.getInstence().getUserInfo().getUserid();
				if (userId != null) {
					myProfileMember.setPersonId(userId);
				}
				String userAccount = AASManager.getInstence().getUserInfo()
						.getUserAccount();
				if (userAccount != null) {
					myProfileMember.setAccount(userAccount);
				}
				JSONObject resultObject = new JSONObject();
				try {
					if (senderObject.has("Result")) {
						String senderResultCode = senderObject.getJSONObject(
								"Result").getString("resultCode");
						// Both "000000" and "0" are accepted as success here and in
						// parseJsonResult. Any other code is a server failure, and a Result
						// without resultCode throws a JSONException that the catch below hands to
						// catchException.
						if ("000000".equals(senderResultCode)
								|| "0".equals(senderResultCode)) {
							if (senderObject.has("PrivateProfile")) {
								JSONObject privateProfileObject = JSONUtil
										.getJsonObject(senderObject,
												"PrivateProfile");
								// parsePrivateProfileObj returns null only when the object from
								// JSONUtil.getJsonObject is null, which leads to ERROR_PARSE_DATA
								// below instead of a database write.
								myProfileMember = parsePrivateProfileObj(
										myProfileMember, privateProfileObject);
								if (myProfileMember != null) {
									// The MyProfile is built from scratch, so a field missing from
									// this response is left unset in the object passed to the
									// database rather than copied from the stored row.
									MyProfile myProfile = new MyProfile();
									myProfile.setUserId(AASManager
											.getInstence().getUserInfo()
											.getUserid());
									myProfile.setUserAccount(AASManager
											.getInstence().getUserInfo()
											.getUserAccount());
									Person.BirthInfo birthInfo = myProfileMember
											.getBirthInfo();
									Date birthDay;
									if (birthInfo != null) {
										birthDay = birthInfo.getDate();
										if (birthDay != null) {
											myProfile.setBirthDay(birthDay);
										}
									}
									// The phone number goes through Constants.Format.subStr before
									// it is stored; parseJsonResult applies the same step on its
									// path.
									if (myProfileMember.getMobileNum() != null) {
										String myPhone = Constants.Format
												.subStr(myProfileMember
														.getMobileNum()
														.getPhone());
										myProfile.setMyMobilePhone(myPhone);
									}
                                    if (myProfileMember.getEmail() != null) {
                                        myProfile.setMyEmailAddress(myProfileMember.getEmail()
                                            .getEmailAddress());
                                    }
									Person.Address address = myProfileMember
											.getHomeAddress();
									if (address != null) {
										String city = address.getCity();
										if (city != null) {
											myProfile.setCity(city);
										}
										String prov = address.getProvince();
										if (prov != null) {
											myProfile.setProvince(prov);
										}
									}
									Person.Name name = myProfileMember.getName();
									if (name != null) {
										String firName = name.getFirstName();
										if (firName != null) {
											myProfile.setFirstName(firName);
										}
									}
									String memPhBase = myProfileMember
											.getFriendPhotoBase64();

									// The photo is written to a file keyed by the user id and
									// "ums" unless StringUtil.equals reports it equal to "", and
									// afterwards the ImageLoader entry for the same HeadImageInfo
									// key is removed, so the next image load cannot return the old
									// cached picture; the order matters because removing first
									// could let a load re-cache the old file.
									if (!StringUtil.equals("", memPhBase)) {
										myProfile.setPhotoBase(memPhBase);
										HttpUtil
												.savePhotoDataToFile(
														memPhBase,
														AASManager
																.getInstence()
																.getUserInfo()
																.getUserid(),
														"ums");
										HeadImageInfo info = new HeadImageInfo(
												userId, "ums");
										ImageLoader
												.getInstance()
												.removeImage(
														info.getKey());
									}

									Person.WorkInfo infomation = myProfileMember
											.getWorkInfo();
									if (infomation != null) {
										String companyName = infomation
												.getCompanyName();
										if (companyName != null) {
											myProfile.setCompony(companyName);
										}
									}
									Person.SchoolInfo schoolInfo = myProfileMember
											.getSchoolInfo();
									if (schoolInfo != null) {
										String schoolName = schoolInfo
												.getSchoolName();
										if (schoolName != null) {
											myProfile.setSchool(schoolName);
										}
									}
									Person.Sex sex = myProfileMember.getSex();
									if (sex != null) {
										myProfile.setSex(sex);
									}
									String signature = myProfileMember
											.getSignature();
									if (signature != null) {
										myProfile.setSignature(signature);
									}
									String displayName = myProfileMember
											.getDisplayName();
									if (displayName != null) {
										myProfile.setDisplayName(displayName);
									}
									myProfileMember.getLastUpdate();
									if (!StringUtil
											.isNullOrEmpty(myProfileMember
													.getLastUpdate())) {
										myProfile
												.setLastUpdate(myProfileMember
														.getLastUpdate());
									}
									String homepage = myProfileMember
											.getHomepage();
									if (homepage != null) {
										myProfile.setHomepage(homepage);
									}
									// Upsert: queryMyprofile decides between updateMyprofile and
									// insertMyProfile, keyed by the user id set on myProfile
									// above.
									if (MyProfileDbHelper.getInstance(
											RalroVikDroid.getContext())
											.queryMyprofile(
													myProfile.getUserId()) != null) {
										LogUtil.i("tag",
												"updata myprofile db...");
										MyProfileDbHelper
												.getInstance(
														RalroVikDroid
																.getContext())
												.updateMyprofile(myProfile);
									} else {
										MyProfileDbHelper.getInstance(
												RalroVikDroid.getContext())
												.insertMyProfile(myProfile);
									}
									LogUtil.d(
											"ContactManager",
											"getMyProfile end time is "
													+ System.currentTimeMillis());
									// Success is reported only after the database write, so a
									// listener that reads MyProfileDbHelper inside this callback
									// sees the new values.
									this.handleActionSuccess(action, null,
											listener);
									return true;
								} else {
									this.handleActionFailure(
											action,
											ActionHandlerListener.ErrorTypes.ERROR_PARSE_DATA,
											null, listener);
								}
							} else {
								// A success code with no PrivateProfile is reported as success
								// without touching the database.
								LogUtil.d(
										"ContactManager",
										"getMyProfile end time is "
												+ System.currentTimeMillis());
								this.handleActionSuccess(action, null, listener);
								return true;
							}
						} else {
							this.handleActionFailure(
									action,
									ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION,
									null, listener);
						}
					} else {
						this.handleActionFailure(action,
								ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION,
								null, listener);
					}
				} catch (JSONException e) {
					// Catches the JSONException from reading Result and resultCode. Other
					// exceptions, including a NumberFormatException from a non-numeric Gender in
					// parsePrivateProfileObj, pass this catch and reach the outer one below.
					this.catchException(action, e, listener);
				}
			}
		} catch (Exception e) {
			// The outer catch also covers network errors and JSONUtil.newObject failures; every
			// path through it goes to catchException and then returns false.
			LogUtil.e("ContactManager", "get myprofile: ", e);
			this.catchException(action, e, listener);
		}
		return false;
	}

    /**
     * Converts the caller's MyProfile into a Friend, serializes it with
     * switchFriendToPrivateProfileObj and sends it as a PUT on a new thread. The same profile
     * object is handed to the runnable, and parseJsonResult's UpdateMyProfile branch stores it,
     * plus any PhotoURL from the server, after a success code; this method itself returns before
     * the request runs.
     */
    public void updateMyProfile(MyProfile profile, ActionHandlerListener listener) {
        LogUtil.d("ContactManager", "updateMyProfile start time is " + System.currentTimeMillis());
        if (profile == null) {
            this.handleActionFailure(ActionHandlerListener.ActionTypes.UpdateMyProfile,
                ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
            return;
        }

        String userId = AASManager.getInstence().getUserInfo().getUserid();
        String token = AASManager.getInstence().getUserInfo().getToken();
        if (!isAuthInfoValid(userId, token)) {
            LogUtil.e("ContactManager", " userId or token is empty");
            this.handleActionFailure(ActionHandlerListener.ActionTypes.UpdateMyProfile,
                ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
            return;
        }
        String authorizationString = getToken(userId, token);
        urlMember = settingManager.getUPDATE_MY_PROFILES();
        // Only non-null MyProfile fields are copied, and each nested value (name, birth info,
        // phone, email, work and school) is created through the Friend instance because these
        // Person types are inner classes that need an enclosing object.
        Friend uprofile = new Friend();
        String id = profile.getUserId();
        if (id != null) {
            uprofile.setPersonId(id);
        }
        String fistName = profile.getFirstName();
        if (fistName != null) {
            Person.Name name = uprofile.new Name();
            name.setFirstName(fistName);
            uprofile.setName(name);
        }
        String photo = profile.getPhotoUrl();
        if (photo != null) {
            uprofile.setFriendPhotoUrl(photo);
        }
        String photoBase = profile.getPhotoBase();
        if (photoBase != null) {
            uprofile.setFriendPhotoBase64(photoBase);
        }
        Date birthday = profile.getBirthDay();
        if (birthday != null) {
            Person.BirthInfo info = uprofile.new BirthInfo();
            info.setDate(birthday);
            uprofile.setBirthInfo(info);
        }
        Person.Sex sex = profile.getSex();
        if (sex != null) {
            uprofile.setSex(sex);
        }
        String city = profile.getCity();
        // The Address is created and attached whether or not a city or province is set, so
        // switchFriendToPrivateProfileObj always writes an Address object for this caller, filling
        // the missing parts with "".
        Person.Address address = uprofile.new Address();
        if (city != null) {
            address.setCity(city);
        }
        String province = profile.getProvince();
        if (province != null) {
            address.setProvince(province);
        }
        if (address != null) {
            uprofile.setHomeAddress(address);
        }
        String companyName = profile.getCompony();
        if (companyName != null) {
            Person.WorkInfo workInfo = uprofile.new WorkInfo();
            workInfo.setCompanyName(companyName);
            uprofile.setWorkInfo(workInfo);
        }
        // Privacy is carried as a string; switchFriendToPrivateProfileObj parses it with
        // Integer.parseInt, so a non-numeric value throws NumberFormatException out of this method
        // before any thread starts, and an absent or empty one is sent as 3.
        String privcary = profile.getPrivacy();
        if (privcary != null) {
            uprofile.setPrivacy(privcary);
        }
        String phone = profile.getMyMobilePhone();
        if (phone != null) {
            Person.PhoneNum mobPhone = uprofile.new PhoneNum();
            mobPhone.setPhone(phone);
            uprofile.setMobileNum(mobPhone);
        }
        String myEmailAddress = profile.getMyEmailAddress();
        if (myEmailAddress != null) {
            Person.EmailInfo emailInfo = uprofile.new EmailInfo();
            emailInfo.setEmailAddress(myEmailAddress);
            uprofile.setEmail(emailInfo);
        }
        String homePage = profile.getHomepage();
        if (homePage != null) {
            uprofile.setHomepage(homePage);
        }
        String displayName = profile.getDisplayName();
        if (displayName != null) {
            uprofile.setDisplayName(displayName);
        }
        String school = profile.getSchool();
        if (school != null) {
            Person.SchoolInfo info = uprofile.new SchoolInfo();
            info.setSchoolName(school);
            uprofile.setSchoolInfo(info);
        }
        String photoType = profile.getPhotoType();
        if (photoType != null) {
            uprofile.setPhotoType(photoType);
        }
        // The resulting body has the shape {"Privacy":n,"PrivateProfile":{...}}, with Privacy on
        // the outer object and every profile field inside PrivateProfile.
        String data = switchFriendToPrivateProfileObj(uprofile).toString();
        final String str = authorizationString;
        // The HTTPS getter replaces the HTTP one only when TLS is needed; the runnable then picks
        // HttpUtil or HttpsUtil by the same flag, so URL scheme and sender stay matched.
        String updateurl = settingManager.getUPDATE_MY_PROFILES();
        if (!HttpUtil.isTLSNeed) {
            updateurl = settingManager.getUPDATE_MY_PROFILES();
        } else {
            updateurl = settingManager.getUPDATE_MY_PROFILESHttps();
        }
        // Runs on its own thread; success or failure is reported later from parseJsonResult or
        // from the runnable's catch, never from this method after this point.
        new Thread(new CommonHttpRequestRunnable("PUT", updateurl, str, data, listener,
            ActionHandlerListener.ActionTypes.UpdateMyProfile, profile)).start();
    }

    /**
     * Sets the inherited action and listener fields, which the three-argument handleActionFailure
     * calls rely on, and keeps the Friend in friendMember so the later GetFriendProfile parse
     * fills it in place. A second call before the first response arrives replaces all three
     * fields.
     */
    public void getUserProfile(Friend friend, ActionHandlerListener al) {
        action = ActionHandlerListener.ActionTypes.GetFriendProfile;
        listener = al;
        if (friend == null) {
            this.handleActionFailure(action,
                ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null);
            return;
        }
        String userId = AASManager.getInstence().getUserInfo().getUserid();
        String token = AASManager.getInstence().getUserInfo().getToken();
        if (!isAuthInfoValid(userId, token)) {
            LogUtil.e("ContactManager", " userId or token is empty");
            this.handleActionFailure(action,
                ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null);
            return;
        }
        String authorizationString = getToken(userId, token);
        // The friend's person id is appended directly to the lookup URL; by Java string
        // concatenation a null id becomes the text "null".
        urlMember = SettingManager.getInstance().getSEARCH_OTHER_USER()
            + friend.getPersonId();
        friendMember = friend;
        // GET with a null body; the response goes to the GetFriendProfile branch of
        // parseJsonResult, which fills friendMember.
        new Thread(new CommonHttpRequestRunnable("GET", urlMember, authorizationString, null, al, action, null)).start();
    }

    /*
     * Looks up which of the given friends are GDLink users.
     */
    public void getGDLinkFriends(List<Friend> friends, ActionHandlerListener al) {
        // The friends list is only stored in friendsMember; the request is a GET with no body, so
        // nothing from the list is sent to the server by this method.
        listener = al;
        friendsMember = friends;
        action = ActionHandlerListener.ActionTypes.FIND_GDLINK;
        String userId = AASManager.getInstence().getUserInfo().getUserid();
        String token = AASManager.getInstence().getUserInfo().getToken();
        if (!isAuthInfoValid(userId, token)) {
            LogUtil.e("ContactManager", " userId or token is empty");
            this.handleActionFailure(action,
                ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, al);
            return;
        }
        String authorizationString = getToken(userId, token);
        urlMember = SettingManager.getInstance().getGDLink_USERS();
        new Thread(new CommonHttpRequestRunnable("GET", urlMember, authorizationString, null, al, action, null)).start();
    }

    /**
     * Routes a response parsed by CommonHttpRequestRunnable according to the action it was sent
     * with, and issues one success or failure callback per call. A null JSON object, or an action
     * without its own branch, reports ERROR_SERVER_EXCEPTION. It runs on the runnable's thread,
     * and mProfile is only non-null when called for UpdateMyProfile.
     */
    private void parseJsonResult(JSONObject resultObj, ActionHandlerListener.ActionTypes action, ActionHandlerListener listener, MyProfile mProfile) {
        if (resultObj != null) {
            switch (action) {
                case GetMyProfile:
                    // Starts from a fresh Friend seeded with the user's id and account, replacing
                    // whatever getUserProfile left in friendMember.
                    this.friendMember = new Friend();
                    String userId = AASManager.getInstence().getUserInfo().getUserid();
                    if (userId != null) {
                        this.friendMember.setPersonId(userId);
                    }
                    String account = AASManager.getInstence().getUserInfo().getUserAccount();
                    if (account != null) {
                        this.friendMember.setAccount(account);
                    }
                    JSONObject privateProfileObj = new JSONObject();
                    try {
                        if (resultObj.has("Result")) {
                            String resultCode = resultObj.getJSONObject("Result").getString("resultCode");
                            if ("000000".equals(resultCode) || "0".equals(resultCode)) {
                                // Each path through the nested checks ends in break after one
                                // callback: a PrivateProfile that parses is stored and reported as
                                // success, one that does not gives ERROR_PARSE_DATA, a success
                                // code without PrivateProfile is success, and a non-success code
                                // or a missing Result gives ERROR_SERVER_EXCEPTION.
                                if (resultObj.has("PrivateProfile")) {
                                    privateProfileObj = JSONUtil.getJsonObject(resultObj, "PrivateProfile");
                                    Friend privateFriendObj = parsePrivateProfileObj(this.friendMember, privateProfileObj);
                                    if (privateFriendObj != null) {
                                        // The mProfile parameter is replaced by a new object here,
                                        // so nothing passed in by the caller reaches the database
                                        // on this path.
                                        mProfile = new MyProfile();
                                        mProfile.setUserId(AASManager.getInstence().getUserInfo().getUserid());
                                        mProfile.setUserAccount(AASManager.getInstence().getUserInfo().getUserAccount());
                                        Person.BirthInfo birthInfo = privateFriendObj.getBirthInfo();
                                        if (birthInfo != null) {
                                            Date birth = birthInfo.getDate();
                                            if (birth != null) {
                                                mProfile.setBirthDay(birth);
                                            }
                                        }
                                        if (privateFriendObj.getMobileNum() != null) {
                                            String MobileNumber = Constants.Format.subStr(privateFriendObj.getMobileNum().getPhone());
                                            mProfile.setMyMobilePhone(MobileNumber);
                                        }
                                        if (privateFriendObj.getEmail() != null) {
                                            mProfile.setMyEmailAddress(privateFriendObj.getEmail().getEmailAddress());
                                        }
                                        Person.Address address = privateFriendObj.getHomeAddress();
                                        if (address != null) {
                                            String city = address.getCity();
                                            if (city != null) {
                                                mProfile.setCity(city);
                                            }
                                            String privice = address.getProvince();
                                            if (privice != null) {
                                                mProfile.setProvince(privice);
                                            }
                                        }
                                        Person.Name name = privateFriendObj.getName();
                                        if (name != null) {
                                            String firstname = name.getFirstName();
                                            if (firstname != null) {
                                                mProfile.setFirstName(firstname);
                                            }
                                        }
                                        String photoBase = privateFriendObj.getFriendPhotoBase64();
                                        if (!StringUtil.equals("", photoBase)) {
                                            mProfile.setPhotoBase(photoBase);
                                            HttpUtil.savePhotoDataToFile(photoBase, AASManager.getInstence().getUserInfo().getUserid(), "ums");
                                        }
                                        Person.WorkInfo infomation = privateFriendObj.getWorkInfo();
                                        if (infomation != null) {
                                            String company = infomation.getCompanyName();
                                            if (company != null) {
                                                mProfile.setCompony(company);
                                            }
                                        }
                                        Person.SchoolInfo schoolInfo = privateFriendObj.getSchoolInfo();
                                        if (schoolInfo != null) {
                                            String school = schoolInfo.getSchoolName();
                                            if (school != null) {
                                                mProfile.setSchool(school);
                                            }
                                        }
                                        Person.Sex sex = privateFriendObj.getSex();
                                        if (sex != null) {
                                            mProfile.setSex(sex);
                                        }
                                        String signature = privateFriendObj.getSignature();
                                        if (signature != null) {
                                            mProfile.setSignature(signature);
                                        }
                                        String displayName = privateFriendObj.getDisplayName();
                                        if (displayName != null) {
                                            mProfile.setDisplayName(displayName);
                                            LogUtil.i("TAGS", "333" + displayName);
                                        }
                                        // A null check is enough here because
                                        // parsePrivateProfileObj already skips an empty
                                        // LastUpdate.
                                        String Update_time = privateFriendObj.getLastUpdate();
                                        if (Update_time != null) {
                                            LogUtil.i("TAGS", "222" + Update_time);
                                            mProfile.setLastUpdate(Update_time);
                                        }
                                        String homePage = privateFriendObj.getHomepage();
                                        if (homePage != null) {
                                            mProfile.setHomepage(homePage);
                                        }
                                        // Same upsert keyed by user id as in getMyProfile, done
                                        // before the success callback so listeners read the stored
                                        // values.
                                        if (MyProfileDbHelper.getInstance(RalroVikDroid.getContext()).queryMyprofile(mProfile.getUserId()) != null) {
                                            LogUtil.i("tag", "updata myprofile db...");
                                            MyProfileDbHelper.getInstance(RalroVikDroid.getContext()).updateMyprofile(mProfile);
                                        } else {
                                            MyProfileDbHelper.getInstance(RalroVikDroid.getContext()).insertMyProfile(mProfile);
                                        }
                                        handleActionSuccess(action, null, listener);
                                        break;
                                    }
                                    handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARSE_DATA, null, listener);
                                    break;
                                }
                                handleActionSuccess(action, null, listener);
                                break;
                            }
                            handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
                            break;
                        }
                        handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
                        break;
                    } catch (JSONException e) {
                        catchException(action, e, listener);
                        break;
                    }
                // mProfile is the MyProfile passed to updateMyProfile; on a success code the
                // server's PhotoURL, when present, is copied into it before it is upserted into
                // MyProfileDbHelper, so the stored row carries the URL the server assigned.
                case UpdateMyProfile:
                    if (resultObj.has("Result")) {
                        JSONObject resultCodeObj = new JSONObject();
                        resultCodeObj = JSONUtil.getJsonObject(resultObj, "Result");
                        // JSONUtil.getJsonObject can yield null, so a missing object and a missing
                        // resultCode are both checked before the code is read.
                        if (resultCodeObj == null || !resultCodeObj.has("resultCode")) {
                            handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
                            break;
                        }
                        String resultCode = JSONUtil.getString(resultCodeObj, "resultCode");
                        if ("000000".equals(resultCode) || "0".equals(resultCode)) {
                            if (resultObj.has("PhotoURL")) {
                                String url = JSONUtil.getString(resultObj, "PhotoURL");
                                mProfile.setPhotoUrl(url);
                            }
                            if (MyProfileDbHelper.getInstance(RalroVikDroid.getContext()).queryMyprofile(mProfile.getUserId()) != null) {
                                MyProfileDbHelper.getInstance(RalroVikDroid.getContext()).updateMyprofile(mProfile);
                            } else {
                                MyProfileDbHelper.getInstance(RalroVikDroid.getContext()).insertMyProfile(mProfile);
                            }
                            handleActionSuccess(action, null, listener);
                            break;
                        }
                        handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
                        break;
                    }
                    handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
                    break;
                // PublicProfile is preferred and SummaryProfile is the fallback; both are parsed
                // by parsePublicProfileObj into friendMember, and a response with neither is a
                // server failure.
                case GetFriendProfile:
                    if (resultObj.has("PublicProfile")) {
                        JSONObject publicProfileObj = new JSONObject();
                        publicProfileObj = JSONUtil.getJsonObject(resultObj, "PublicProfile");
                        this.friendMember = parsePublicProfileObj(publicProfileObj);
                        LogUtil.i("tag", "friend ==" + this.friendMember.getAccount());
                        handleActionSuccess(action, null, listener);
                        break;
                    } else if (resultObj.has("SummaryProfile")) {
                        JSONObject publicProfileObj2 = new JSONObject();
                        publicProfileObj2 = JSONUtil.getJsonObject(resultObj, "SummaryProfile");
                        this.friendMember = parsePublicProfileObj(publicProfileObj2);
                        LogUtil.i("tag", "friend ==" + this.friendMember.getAccount());
                        handleActionSuccess(action, null, listener);
                        break;
                    } else {
                        handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
                        break;
                    }
                case FIND_GDLINK:
                    // Only the result code is read; the friends handed in are left as they were.
                    if ("0".equals(JSONUtil.getString(JSONUtil.getJsonObject(resultObj, "Result"), "resultCode"))) {
                        handleActionSuccess(action, null, listener);
                        break;
                    }
                    handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
                    break;
                // Any action without its own branch is reported as a server exception.
                default:
                    handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
                    break;
            }
            return;
        }
        // Reached only when the runnable passed a null object from JSONUtil.newObject.
        handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
    }

    // Reads the <retCode> value from the XML response and reports it to the listener
    private void makeInviteFriendResult(String inviteFriendResult) {
        // The offset 9 is the length of "<retCode>", so the text between the tags is taken: for
        // "<a><retCode>0</retCode></a>" the tag starts at 3, the value at 3 + 9 = 12 and the
        // closing tag at 13, giving "0".
        String result = inviteFriendResult.substring(inviteFriendResult.indexOf("<retCode>") + 9, inviteFriendResult.indexOf("</retCode>"));
        // With no listener set nothing is reported. Otherwise "0" is success, the three listed
        // codes map to the error types named beside them, and every other code is ERROR_UNKNOW;
        // the three-argument handle calls use the inherited action and listener fields.
        if (this.listener != null) {
            if ("0".equals(result)) {
                handleActionSuccess(this.action, null);
            } else if ("209001000".equals(result)) {
                handleActionFailure(this.action, ActionHandlerListener.ErrorTypes.ERROR_UNKNOW, null);
            } else if ("209001014".equals(result)) {
                handleActionFailure(this.action, ActionHandlerListener.ErrorTypes.ERROR_TOKEN_FAIL, null);
            } else if ("209002309".equals(result)) {
                handleActionFailure(this.action, ActionHandlerListener.ErrorTypes.ERROR_USER_UNREGISTER, null);
            } else {
                handleActionFailure(this.action, ActionHandlerListener.ErrorTypes.ERROR_UNKNOW, null);
            }
        }
    }

    /**
     * Fills the given Friend in place from a PrivateProfile JSON object and returns that same
     * Friend, or null when either argument is null. A key is applied only when present and its
     * value non-null, so fields set by the caller beforehand, such as person id and account,
     * survive the parse.
     */
    private Friend parsePrivateProfileObj(Friend friend, JSONObject pObj) {
        if (friend == null || pObj == null) {
            friend = null;
        } else {
            Person.PhoneNum phoneNum;
            JSONObject nameObj;
            if (pObj.has("Name")) {
                nameObj = new JSONObject();
                nameObj = JSONUtil.getJsonObject(pObj, "Name");
                if (nameObj != null) {
                    Person.Name name = friend.new Name();
                    if (nameObj.has("FirstName")) {
                        String firstName = JSONUtil.getString(nameObj, "FirstName");
                        if (firstName != null) {
                            name.setFirstName(firstName);
                        }
                    }
                    if (nameObj.has("MiddleName")) {
                        String midName = JSONUtil.getString(nameObj, "MiddleName");
                        if (midName != null) {
                            name.setMidName(midName);
                        }
                    }
                    if (nameObj.has("LastName")) {
                        String lastName = JSONUtil.getString(nameObj, "LastName");
                        if (lastName != null) {
                            name.setLastName(lastName);
                        }
                    }
                    friend.setName(name);
                }
            }
            if (pObj.has("DisplayName")) {
                String displayName = JSONUtil.getString(pObj, "DisplayName");
                if (displayName != null) {
                    friend.setDisplayName(displayName);
                }
            }
            if (pObj.has("LastUpdate")) {
                String Update_time = JSONUtil.getString(pObj, "LastUpdate");
                if (!StringUtil.isNullOrEmpty(Update_time)) {
                    LogUtil.i("TAGS", "111:" + Update_time);
                    friend.setLastUpdate(Update_time);
                }
            }
            // Birthday is parsed as yyyy-MM-dd in TimeZoneUtil's GMT0 zone, the same pattern and
            // zone switchFriendToPrivateProfileObj uses when formatting, so a date read here and
            // sent back keeps the same calendar day regardless of the device zone.
            if (pObj.has("Birthday")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.setTimeZone(TimeZoneUtil.gmt0TimeZone);
                String birthday = JSONUtil.getString(pObj, "Birthday");
                // If parsing fails, the date stays null, while the raw string is
                // still stored below.
                Date birth = null;
                try {
                    birth = sdf.parse(birthday);
                } catch (ParseException e) {
                    LogUtil.e("ContactManager", e.getMessage(), e);
                }
                Person.BirthInfo birthInfo = friend.new BirthInfo();
                birthInfo.setDate(birth);
                birthInfo.setBirthDay(birthday);
                friend.setBirthInfo(birthInfo);
            }
            String bindmobile;
            // The JSONException catches around PrimaryMobile and PrimaryEmail log and skip just
            // that one field; the rest of the profile still parses. The bindmobile variable is
            // reused for the email text.
            if (pObj.has("PrimaryMobile")) {
                try {
                    bindmobile = pObj.getString("PrimaryMobile");
                    phoneNum = friend.new PhoneNum();
                    phoneNum.setPhone(bindmobile);
                    friend.setMobileNum(phoneNum);
                } catch (JSONException e) {
                    LogUtil.e("ContactManager", e.getMessage(), e);
                }
            }
            if (pObj.has("PrimaryEmail")) {
                try {
                    bindmobile = pObj.getString("PrimaryEmail");
                    Person.EmailInfo emailInfo = friend.new EmailInfo();
                    emailInfo.setEmailAddress(bindmobile);
                    friend.setEmail(emailInfo);
                } catch (JSONException e) {
                    LogUtil.e("ContactManager", e.getMessage(), e);
                }
            }
            // Integer.parseInt is not guarded, so a non-numeric Gender throws
            // NumberFormatException out of this method to the caller's catch. Worked cases: "1"
            // gives Female, "2" Male, "0" or "5" Unknown.
            if (pObj.has("Gender")) {
                String genderString = JSONUtil.getString(pObj, "Gender");
                if (genderString != null) {
                    switch (Integer.parseInt(genderString)) {
                        case ENUM_SERVER_FEMALE:
                            friend.setSex(Person.Sex.Female);
                            break;
                        case ENUM_SERVER_MALE:
                            friend.setSex(Person.Sex.Male);
                            break;
                        default:
                            friend.setSex(Person.Sex.Unknown);
                            break;
                    }
                }
            }
            JSONObject addrObj;
            // Only City and Province are read here; the Address is attached only when the nested
            // object is non-null, so an unreadable Address keeps whatever the Friend already had.
            if (pObj.has("Address")) {
                addrObj = new JSONObject();
                addrObj = JSONUtil.getJsonObject(pObj, "Address");
                Person.Address addr = friend.new Address();
                if (addrObj != null) {
                    if (addrObj.has("City")) {
                        String city = JSONUtil.getString(addrObj, "City");
                        if (city != null) {
                            addr.setCity(city);
                        }
                    }
                    if (addrObj.has("Province")) {
                        String province = JSONUtil.getString(addrObj, "Province");
                        if (province != null) {
                            addr.setProvince(province);
                        }
                    }
                    friend.setHomeAddress(addr);
                }
            }
            JSONArray array;
            JSONObject workInfoObj;
            // The array starts as an empty JSONArray, so when getJSONArray throws the assignment
            // never happens and the length check skips the block. Only the first element's Company
            // is used; further entries are ignored.
            if (pObj.has("WorkInfo")) {
                array = new JSONArray();
                try {
                    array = pObj.getJSONArray("WorkInfo");
                } catch (JSONException e) {
                    LogUtil.e("ContactManager", e.getMessage(), e);
                }
                if (!(array == null || array.length() == 0)) {
                    workInfoObj = JSONUtil.getJsonObject(array, 0);
                    if (workInfoObj.has("Company")) {
                        String corporation = JSONUtil.getString(workInfoObj, "Company");
                        if (corporation != null) {
                            Person.WorkInfo workInfo = friend.new WorkInfo();
                            workInfo.setCompanyName(corporation);
                            friend.setWorkInfo(workInfo);
                        }
                    }
                }
            }
            // Same pattern as WorkInfo, reusing addrObj to hold the first SchoolInfo element and
            // reading only its School value.
            if (pObj.has("SchoolInfo")) {
                array = new JSONArray();
                try {
                    array = pObj.getJSONArray("SchoolInfo");
                } catch (JSONException e) {
                    LogUtil.e("ContactManager", e.getMessage(), e);
                }
                if (!(array == null || array.length() == 0)) {
                    addrObj = new JSONObject();
                    addrObj = JSONUtil.getJsonObject(array, 0);
                    if (addrObj.has("School")) {
                        String school = JSONUtil.getString(addrObj, "School");
                        if (school != null) {
                            Person.SchoolInfo schoolinfo = friend.new SchoolInfo();
                            schoolinfo.setSchoolName(school);
                            friend.setSchoolInfo(schoolinfo);
                        }
                    }
                }
            }
            // PhotoData keeps the Base64 text as received, which getMyProfile later writes to a
            // file; Notes ends up in the signature field.
            if (pObj.has("PhotoData")) {
                String photoData = JSONUtil.getString(pObj, "PhotoData");
                if (photoData != null) {
                    friend.setFriendPhotoBase64(photoData);
                }
            }
            if (pObj.has("Notes")) {
                String notes = JSONUtil.getString(pObj, "Notes");
                if (notes != null) {
                    friend.setSignature(notes);
                }
            }
        }
        return friend;
    }

    /**
     * @param publicProfilesObj
     * @function to parse JsonObject to Friend Object
     */
    private Friend parsePublicProfileObj(JSONObject publicProfilesObj) {
        JSONObject publicProfileObj = new JSONObject();
        if (publicProfilesObj != null) {
            // Writes into the friendMember field rather than a new Friend and returns that field,
            // so the object the caller gave getUserProfile ends up holding the parsed values. It
            // returns null only when the JSON argument is null.
            if (publicProfilesObj.has("UserID")) {
                String userId = JSONUtil.getString(publicProfilesObj, "UserID");
                if (userId != null) {
                    friendMember.setPersonId(userId);
                }
            }
            if (publicProfilesObj.has("Account")) {
                String account = JSONUtil.getString(publicProfilesObj, "Account");
                if (account != null) {
                    friendMember.setAccount(account);
                }
            }

            if (publicProfilesObj.has("Name")) {
                JSONObject nameObj = JSONUtil.getJsonObject(publicProfilesObj, "Name");
                Person.Name nameMode = friendMember.new Name();
                if (nameObj != null) {
                    if (nameObj.has("FirstName")) {
                        String firstName = JSONUtil.getString(nameObj, "FirstName");
                        if (firstName != null) {
                            nameMode.setFirstName(firstName);
                        }
                    }
                    if (nameObj.has("MiddleName")) {
                        String middleName = JSONUtil.getString(nameObj, "MiddleName");
                        if (middleName != null) {
                            nameMode.setMidName(middleName);
                        }
                    }
                    if (nameObj.has("LastName")) {
                        String lastName = JSONUtil.getString(nameObj, "LastName");
                        if (lastName != null) {
                            nameMode.setLastName(lastName);
                        }
                    }
                    friendMember.setName(nameMode);
                }
            }

            if (publicProfilesObj.has("DisplayName")) {
                String displayName = JSONUtil.getString(publicProfilesObj, "DisplayName");
                if (displayName != null) {
                    friendMember.setDisplayName(displayName);
                }
            }

            if (publicProfilesObj.has("LastUpdate")) {
                String lastUpdate = JSONUtil.getString(publicProfilesObj, "LastUpdate");
                if (!(StringUtil.isNullOrEmpty(lastUpdate))) {
                    LogUtil.i("TAGS", "111:" + lastUpdate);
                    friendMember.setLastUpdate(lastUpdate);
                }
            }

            //set nickName(displayName)
            if ((friendMember.getDisplayName() == null || "".equals(friendMember.getDisplayName())) &&
                    friendMember.getName() != null &&
                    friendMember.getName().getFirstName() != null) {
                // Example: DisplayName absent or "" and Name.FirstName "X" gives display name "X";
                // a non-empty DisplayName is never overwritten by this step.
                friendMember.setDisplayName(friendMember.getName().getFirstName());
            }

            // The URL is stored as received, with no host prefix, and only when non-empty.
            if (publicProfilesObj.has("PhotoURL")) {
                String photoURL = JSONUtil.getString(publicProfilesObj, "PhotoURL");
                if (photoURL != null && photoURL.length() > 0) {
                    friendMember.setFriendPhotoUrl(photoURL);
                }
            }

            if (publicProfilesObj.has("PrimaryMobile")) {
                String mobileNum = JSONUtil.getString(publicProfilesObj, "PrimaryMobile");
                if (mobileNum != null) {
                    Person.PhoneNum num = friendMember.new PhoneNum();
                    num.setPhone(mobileNum);
                    friendMember.setMobileNum(num);
                }
            }

            // Public profiles use the key Email where private profiles use PrimaryEmail; an
            // EmailInfo is attached only when the value is non-null.
            if (publicProfilesObj.has("Email")) {
                String email = JSONUtil.getString(publicProfilesObj, "Email");
                Person.EmailInfo emailInfo = friendMember.new EmailInfo();
                if (email != null) {
                    emailInfo.setEmailAddress(email);
                    friendMember.setEmail(emailInfo);
                }
            }

            // As in parsePrivateProfileObj, a failing getJSONArray leaves the empty array in
            // place, and only the first element's Company is read.
            if (publicProfilesObj.has("WorkInfo")) {
              JSONArray workInfoToArray=new JSONArray();
              try{
                  workInfoToArray = publicProfilesObj.getJSONArray("WorkInfo");
              } catch(JSONException jsonEx){
                  LogUtil.e("ContactManager",jsonEx.getMessage(),jsonEx);
              }
                JSONObject workInfoObj ;
                if (workInfoToArray != null && workInfoToArray.length()!=0) {
                    workInfoObj = JSONUtil.getJsonObject(workInfoToArray, 0);
                    if (workInfoObj.has("Company")) {
                        String corporation = JSONUtil.getString(workInfoObj, "Company");
                        if (corporation != null) {
                            Person.WorkInfo workInfo = friendMember.new WorkInfo();
                            workInfo.setCompanyName(corporation);
                            friendMember.setWorkInfo(workInfo);
                        }
                    }
                }
            }

            if (publicProfilesObj.has("SchoolInfo")) {
                JSONArray schoolArray = new JSONArray() ;
                try{
                    schoolArray = publicProfilesObj.getJSONArray("SchoolInfo");
                }catch (JSONException jsonEx){
                    LogUtil.e("ContactManager",jsonEx.getMessage(),jsonEx);
                }

                JSONObject schoolObj = new JSONObject();
                if (schoolArray != null && schoolArray.length() != 0) {
                    schoolObj = JSONUtil.getJsonObject(schoolArray, 0);
                    if (schoolObj.has("School")) {
                        String school = JSONUtil.getString(schoolObj, "School");
                        if (school != null) {
                            Person.SchoolInfo schoolInfo = friendMember.new SchoolInfo();
                            schoolInfo.setSchoolName(school);
                            friendMember.setSchoolInfo(schoolInfo);
                        }
                    }
                }

            }

            // Public addresses also carry Country and Street, which the private-profile parser
            // does not read.
            if (publicProfilesObj.has("Address")) {
                JSONObject addressObj = new JSONObject();
                Person.Address address = friendMember.new Address();
                addressObj = JSONUtil.getJsonObject(publicProfilesObj, "Address");
                if (addressObj != null) {
                    if (addressObj.has("City")) {
                        String city = JSONUtil.getString(addressObj, "City");
                        if (city != null) {
                            address.setCity(city);
                        }
                    }
                    if (addressObj.has("Country")) {
                        String country = JSONUtil.getString(addressObj, "Country");
                        if (country != null) {
                            address.setCountry(country);
                        }
                    }
                    if (addressObj.has("Province")) {
                        String province = JSONUtil.getString(addressObj, "Province");
                        if (province != null) {
                            address.setProvince(province);
                        }
                    }
                    if (addressObj.has("Street")) {
                        String street = JSONUtil.getString(addressObj, "Street");
                        if (street != null) {
                            address.setStreet(street);
                        }
                    }
                    friendMember.setHomeAddress(address);
                }
            }

            if (publicProfilesObj.has("Gender")) {
                String sex = JSONUtil.getString(publicProfilesObj, "Gender");
                // Integer.parseInt runs with no null check: a missing or non-numeric value throws
                // NumberFormatException, which ends the parse and reaches
                // CommonHttpRequestRunnable's catch instead of a success callback.
                switch (Integer.parseInt(sex)) {
                    case ENUM_SERVER_FEMALE:
                        friendMember.setSex(Person.Sex.Female);
                        break;
                    case ENUM_SERVER_MALE:
                        friendMember.setSex(Person.Sex.Male);
                        break;
                    default:
                        friendMember.setSex(Person.Sex.Unknown);
                        break;
                }
            }

            if (publicProfilesObj.has("Age")) {
                String ageString= JSONUtil.getString(publicProfilesObj, "Age");
                if (ageString != null) {
                    friendMember.setAge(ageString);
                }
            }

            if (publicProfilesObj.has("Notes")) {
                String note = JSONUtil.getString(publicProfilesObj, "Notes");
                if (note != null) {
                    friendMember.setSignature(note);
                }
            }

            // The text is split on "-" and not parsed into a Date, so a yyyy-MM-dd value yields
            // separate year, month and day strings. A value with fewer than two dashes throws
            // ArrayIndexOutOfBoundsException, and an empty value still attaches a BirthInfo with
            // no parts set.
            if (publicProfilesObj.has("Birthday")) {
                String birthday=JSONUtil.getString(publicProfilesObj, "Birthday");
                Person.BirthInfo birthInfo = friendMember.new BirthInfo();
                if (birthday != null && birthday.length()!=0) {
                    LogUtil.i("birthday", birthday);
                    String[] birthdayInfo = birthday.split("-");
                    birthInfo.setBirthYear(birthdayInfo[0]);
                    birthInfo.setBirthMonth(birthdayInfo[1]);
                    birthInfo.setBirthDay(birthdayInfo[2]);
                }
                friendMember.setBirthInfo(birthInfo);
            }
            return friendMember;
        } else {
            return null;
        }
    }

    /**
     * Builds the update-profile request body from a Friend. Nested objects are written whenever
     * the Friend has them, with "" for missing parts, and the result is
     * {"Privacy":n,"PrivateProfile":{...}}; birthdays and gender use the same pattern, zone and
     * codes that parsePrivateProfileObj reads.
     */
    private JSONObject switchFriendToPrivateProfileObj(Friend friend) {
        JSONObject privateProfileObj = new JSONObject();
        JSONObject addressObj = new JSONObject();
        Person.Name name = friend.getName();
        // When a Name exists, all three parts are always sent, with MiddleName and LastName as ""
        // and FirstName as "" when empty; a Friend with no Name leaves the key out.
        if (name != null) {
            String firstName = name.getFirstName();
            if (firstName != null && firstName.length() != 0) {
                JSONObject nameObj =new JSONObject();
                JSONUtil.putPairIntoJsonObject(nameObj, "FirstName", firstName);
                JSONUtil.putPairIntoJsonObject(nameObj, "MiddleName", "");
                JSONUtil.putPairIntoJsonObject(nameObj, "LastName", "");
                JSONUtil.putPairIntoJsonObject(privateProfileObj, "Name", nameObj);
            } else {
                JSONObject nameObj =new JSONObject();
                JSONUtil.putPairIntoJsonObject(nameObj, "FirstName", "");
                JSONUtil.putPairIntoJsonObject(nameObj, "MiddleName", "");
                JSONUtil.putPairIntoJsonObject(nameObj, "LastName", "");
                JSONUtil.putPairIntoJsonObject(privateProfileObj, "Name", nameObj);
            }
        }
        String displayName = friend.getDisplayName();
        if (displayName != null) {
            JSONUtil.putPairIntoJsonObject(privateProfileObj, "DisplayName", displayName);
        }
        String photoBase = friend.getFriendPhotoBase64();
        if (!StringUtil.equals("", photoBase)) {
            JSONUtil.putPairIntoJsonObject(privateProfileObj, "PhotoData", photoBase);
        }
        // A BirthInfo without a Date sends Birthday as "", which differs from leaving the key out;
        // a set date is formatted as yyyy-MM-dd in GMT0 to match the parser.
        Person.BirthInfo info = friend.getBirthInfo();
        if (info != null) {
            Date birthday = info.getDate();
            if (birthday != null && birthday.toString().length() != 0) {
                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                originalFormat.setTimeZone(TimeZoneUtil.gmt0TimeZone);
                String birthdayString = originalFormat.format(birthday);
                JSONUtil.putPairIntoJsonObject(privateProfileObj, "Birthday", birthdayString);
            } else {
                JSONUtil.putPairIntoJsonObject(privateProfileObj, "Birthday", "");
            }
        }
        if (friend.getEmail() != null && friend.getEmail().getEmailAddress() != null) {
            String emailInfo = friend.getEmail().getEmailAddress();
            if (emailInfo != null) {
                JSONUtil.putPairIntoJsonObject(privateProfileObj, "PrimaryEmail", emailInfo);
            }
        }
        String signature = friend.getSignature();
        if (signature != null) {
            JSONUtil.putPairIntoJsonObject(privateProfileObj, "Notes", signature);
        }

        // Gender is written as an int; a Friend with no Sex leaves the Gender key out of the body.
        Person.Sex sex = friend.getSex();
        if (sex != null) {
            int sexType = 0;
            switch (sex) {
                case Male:
                    sexType = ENUM_SERVER_MALE;
                    break;
                case Female:
                    sexType = ENUM_SERVER_FEMALE;
                    break;
                default:
                    sexType = 0;
                    break;
            }
            JSONUtil.putPairIntoJsonObject(privateProfileObj, "Gender", sexType);
        }
        // City and Province are always present in the sent Address, "" when missing.
        // updateMyProfile always attaches an Address, so this block always runs for that caller.
        Person.Address address = friend.getHomeAddress();
        if (address != null) {
            String city = address.getCity();
            String provice = "";
            if (city != null && city.length()!=0) {
                JSONUtil.putPairIntoJsonObject(addressObj, "City", city);
            } else {
                JSONUtil.putPairIntoJsonObject(addressObj, "City", "");
            }
            provice = address.getProvince();
            if (provice != null && provice.length()!=0) {
                JSONUtil.putPairIntoJsonObject(addressObj, "Province", provice);
            } else {
                JSONUtil.putPairIntoJsonObject(addressObj, "Province", "");
            }
            if (addressObj != null) {
                JSONUtil.putPairIntoJsonObject(privateProfileObj, "Address", addressObj);
            }
        }

        // WorkInfo and SchoolInfo go out as one-element arrays, with "" inside when the name is
        // empty, matching the parsers that read only element 0.
        Person.WorkInfo workInfo = friend.getWorkInfo();
        if (workInfo != null) {
            String coporation = workInfo.getCompanyName();
            if (coporation != null && coporation.length() != 0) {
                JSONObject workInfoObj = new JSONObject();
                JSONUtil.putPairIntoJsonObject(workInfoObj, "company", coporation);

                JSONArray workInfoArray = new JSONArray();
                workInfoArray.put(workInfoObj);
                JSONUtil.putPairIntoJsonObject(privateProfileObj, "WorkInfo", workInfoArray);
            } else {
                JSONObject workInfoObj = new JSONObject();
                JSONUtil.putPairIntoJsonObject(workInfoObj, "company", "");

                JSONArray workInfoArray = new JSONArray();
                workInfoArray.put(workInfoObj);
                JSONUtil.putPairIntoJsonObject(privateProfileObj, "WorkInfo", workInfoArray);
            }
        }
        Person.SchoolInfo schoolInfo = friend.getSchoolInfo();
        if (schoolInfo != null) {
            String school = schoolInfo.getSchoolName();
            if (school != null && school.length() != 0) {
                JSONObject schoolInfoObj = new JSONObject();
                JSONUtil.putPairIntoJsonObject(schoolInfoObj, "School", school);

                JSONArray shchoolInfoArray = new JSONArray();
                shchoolInfoArray.put(schoolInfoObj);
                JSONUtil.putPairIntoJsonObject(privateProfileObj, "SchoolInfo", shchoolInfoArray);
            } else {
                JSONObject schoolInfoObj = new JSONObject();
                JSONUtil.putPairIntoJsonObject(schoolInfoObj, "School", "");

                JSONArray shchoolInfoArray = new JSONArray();
                shchoolInfoArray.put(schoolInfoObj);
                JSONUtil.putPairIntoJsonObject(privateProfileObj, "SchoolInfo", shchoolInfoArray);
            }
        }
        JSONObject req = JSONUtil.newObject();
        // Privacy goes on the outer object, not inside PrivateProfile. A non-empty value must be
        // numeric for Integer.parseInt, and a missing or empty one defaults to 3.
        if (friend.getPrivacy() != null && friend.getPrivacy().length()!=0) {
            JSONUtil.putPairIntoJsonObject(req, "Privacy", Integer.parseInt(friend.getPrivacy()));
        } else {
            JSONUtil.putPairIntoJsonObject(req, "Privacy", 3);
        }
        String photoType = friend.getPhotoType();
        if (photoType != null && photoType.length()!=0) {
            JSONUtil.putPairIntoJsonObject(privateProfileObj, "PhotoType", photoType);
        }
        JSONUtil.putPairIntoJsonObject(req, "PrivateProfile", privateProfileObj);

        return req;
    }

    /**
     * Runs delAllContacts on a new thread; the caller gets no handle to it and learns the outcome
     * only through the listener.
     */
    public void reqDelAllContacts(final ActionHandlerListener listener) {
        Thread temp = new Thread() {
            @Override
            public void run() {
                delAllContacts(listener);
            }
        };
        temp.start();
    }

    /**
     * Sends a DELETE for the whole server address book. Only resultCode "0" counts as success and
     * is reported with "0" as data; other codes give ERROR_DEL_ALL_CONTASTS and an empty body
     * gives ERROR_SERVER_EXCEPTION. No local database rows are touched here.
     */
    public void delAllContacts(ActionHandlerListener listener) {
        LogUtil.d("ContactManager", "delAllContacts start time is " + System.currentTimeMillis());
        String userId = AASManager.getInstence().getUserInfo().getUserid();
        String token = AASManager.getInstence().getUserInfo().getToken();

        if (!isAuthInfoValid(userId, token)) {
            LogUtil.e("ContactManager", " userId or token is empty");
            handleActionFailure(ActionHandlerListener.ActionTypes.DEL_ALL_CONTACTS, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null, listener);
            return;
        }

        String encodeToken = getToken(userId, token);

        try {
            String response = null;
            if (!HttpUtil.isTLSNeed) {
                String url = settingManager.getDeleteAllContactsUrl();
                // The credential is trimmed before sending in this method; the other requests pass
                // it as getToken built it.
                response = HttpUtil.sendDeleteRequest(encodeToken.trim(), url);
            } else {
                String url = settingManager.getDeleteAllContactsUrlHttps();
                response = HttpsUtil.sendDeleteRequest(encodeToken.trim(), url);
            }

            if (!StringUtil.isNullOrEmpty(response)) {
                JSONObject retObj = JSONUtil.newObject(response);
                if (retObj.has("Result")) {
                    JSONObject resultObj = retObj.getJSONObject("Result");
                    String resultCode = resultObj.getString("resultCode");
                    if ("0".equals(resultCode)) {
                        ContactResult contactResult = new ContactResult();
                        Result result = new Result();
                        result.setResultCode(resultCode);
                        contactResult.setResult(result);
                        if (retObj.has("AddrBookVersion")) {
                            contactResult.setAddrBookVersion(retObj.getString("AddrBookVersion"));
                        }
                        if (retObj.has("ContactsVersion")) {
                            contactResult.setContactsVersion(retObj.getString("ContactsVersion"));
                        }
                        if (retObj.has("ContactListsVersion")) {
                            contactResult.setContactListVersion(retObj.getString("ContactListsVersion"));
                        }

                        LogUtil.i("ContactManager", "delAllContacts succed !!!!!!!!!!!!!!!!!!!!!!!");
                        LogUtil.d("ContactManager", "delAllContacts end time is " + System.currentTimeMillis());
                        handleActionSuccess(ActionHandlerListener.ActionTypes.DEL_ALL_CONTACTS, "0", listener);
                    } else {
                        handleActionFailure(ActionHandlerListener.ActionTypes.DEL_ALL_CONTACTS, ActionHandlerListener.ErrorTypes.ERROR_DEL_ALL_CONTASTS, null, listener);
                    }
                }
            } else {
                handleActionFailure(ActionHandlerListener.ActionTypes.DEL_ALL_CONTACTS, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
            }
        } catch (Exception e) {
            // JSON errors, such as a Result without resultCode, land here and are logged and
            // reported as a failure.
            LogUtil.e("ContactManager", "delete all contact : ", e);
            catchException(ActionHandlerListener.ActionTypes.DEL_ALL_CONTACTS, e, listener);
        }
    }

    /**
     * Runs createContacts on a new thread; its re-authentication result is dropped.
     */
    public void reqCreateContacts(final List<ContactWithListID> contactWithId, final ActionHandlerListener listener) {
        Thread temp = new Thread() {
            @Override
            public void run() {
                createContacts(contactWithId, listener);
            }
        };
        temp.start();
    } // For obtaining URL connection
											// info.

	/**
	 * Sends the create contacts request to the server.
	 * 
	 * @return true if the server answered that re-authentication is needed.
	 */
	public boolean createContacts(List<ContactWithListID> contactWithId, ActionHandlerListener listener) {
		// Sends one batch of new contacts and, on success, writes the server ids it gets back onto
		// the matching local rows through ContactDbHelper. The returned flag is read by
		// uploadContactToCABServer to stop further batches.
		LogUtil.d("ContactManager", "createContacts start time is "+System.currentTimeMillis());
		boolean isReAuth = false;
		// Without an XMPP connection the method returns false at once, with no request and no
		// callback, so batch loops that stop only on a true result carry on to the next batch.
		if (!XmppManager.getInstance().isConnectedFlag()) {
			// Not connected, nothing is sent.
		} else {
			/*
			 * Step 1. Get auth info.
			 */
			String userId = AASManager.getInstence().getUserInfo().getUserid();
			String aasToken = AASManager.getInstence().getUserInfo().getToken();
			if (!isAuthInfoValid(userId, aasToken)) {
				LogUtil.e("ContactManager", " userId or token is empty");
				handleActionFailure(ActionHandlerListener.ActionTypes.CREATE_CONTACTS, ActionHandlerListener.ErrorTypes.ERROR_CREATE_CONTACTS, null, listener);
			} else {
				String token = getToken(userId, aasToken);
				String request = "";
				// build json object according to contact info.
				JSONObject req = bulidCreateContactJson(contactWithId);
				// bulidCreateContactJson never returns null, so this check always passes; a null
				// or empty list is sent as "{}".
				if (req != null) {
					request = req.toString();
					LogUtil.i("ContactManager", " bulidCreateContactJson reqeust " + request);
				}
				try {
					String url = null;
					String responseStr =null;
					if (!HttpUtil.isTLSNeed) {
						// http create contact URL.
						url = settingManager.getCreateContactsUrl();
						// POST through the four-argument sendRequest, whereas updateContacts and
						// deleteContacts pass an extra true as fifth argument.
						responseStr = HttpUtil.sendRequest("POST", token, url, request);
					} else {
						// https create contact URL.
						url = settingManager.getCreateContactsUrlHttps();
						responseStr = HttpsUtil.sendRequest("POST", token, url, request);
					}
					LogUtil.i("ContactManager", " bulidCreateContactJson return responseStr "
							+ responseStr);
				
					// JSON transform from the response String.
					if (!StringUtil.isNullOrEmpty(responseStr)) {
						JSONObject resultObj = JSONUtil.newObject(responseStr);
						if (resultObj.has("Result")) {
							String resultCode = resultObj.getJSONObject(
									"Result").getString("resultCode");
							// "0" stores the new server ids and reports success with "0";
							// "200001042" sets the returned flag and reports
							// ERROR_CREATE_CONTACTS; any other code reports ERROR_CREATE_CONTACTS
							// without the flag. A response with no Result makes no callback.
							if ("0".equals(resultCode)) {
								// Success
								ContactResult contactResult = new ContactResult();
								Result result = new Result();
								result.setResultCode(resultCode);
								contactResult.setResult(result);
								// AddrBookVersion
								if (resultObj.has("AddrBookVersion")) {
									contactResult
											.setAddrBookVersion(resultObj
													.getString("AddrBookVersion"));
								}
								// ContactsVersion
								if (resultObj.has("ContactsVersion")) {
									contactResult
											.setContactsVersion(resultObj
													.getString("ContactsVersion"));
								}
								// ContactListsVersion
								if (resultObj.has("ContactListsVersion")) {
									contactResult
											.setContactListVersion(resultObj
													.getString("ContactListsVersion"));
								}
								// ContactIDs
								if (resultObj.has("ContactIDs")) {
									List<String> ids = new ArrayList<String>();
									JSONArray idArray = resultObj
											.getJSONArray("ContactIDs");
									// Server ids are matched to the request by position: the j-th
									// id goes to the j-th contact's peopleId. For contacts with
									// peopleIds 11 and 12 and a response ["a","b"], the map is
									// {11:"a", 12:"b"} and updateRelationServerContactIdByPatch
									// writes both in one call; the list order here must match what
									// bulidCreateContactJson sent.
									int max = idArray.length();
									Map<Long, String> idsMap = new HashMap<Long, String>();
									for (int j = 0; j < max; j++) {
										ids.add(idArray.getString(j));
										idsMap.put(contactWithId.get(j)
												.getContactInfo().getPeopleId(),
												idArray.getString(j));
									}
									ContactDbHelper contactDbHelper = ContactDbHelper
											.getInstance(RalroVikDroid
													.getContext());
									contactDbHelper
											.updateRelationServerContactIdByPatch(idsMap);
									contactResult.setContactIDs(ids);
								}
								handleActionSuccess(
										ActionHandlerListener.ActionTypes.CREATE_CONTACTS,
										"0", listener);
								LogUtil.d("ContactManager", "createContacts end time is "+System.currentTimeMillis());
							} else if ("200001042".equals(resultCode)) {
								// reAuthentication
								isReAuth = true;
								handleActionFailure(
										ActionHandlerListener.ActionTypes.CREATE_CONTACTS,
										ActionHandlerListener.ErrorTypes.ERROR_CREATE_CONTACTS,
										null, listener);
							} else {
								// Failed
								handleActionFailure(
										ActionHandlerListener.ActionTypes.CREATE_CONTACTS,
										ActionHandlerListener.ErrorTypes.ERROR_CREATE_CONTACTS,
										null, listener);

							}
						}
					} else {
						// Empty response from the server.
						handleActionFailure(
								ActionHandlerListener.ActionTypes.CREATE_CONTACTS,
								ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION,
								null, listener);
					}

				} catch (Exception e) {
					// Any exception from sending or parsing is logged here and reported to the
					// listener as a failure.
					LogUtil.i("ContactManager", "createContactsM Exception request =" + request);
					LogUtil.e("ContactManager", "create contact: ", e);
					catchException(ActionHandlerListener.ActionTypes.CREATE_CONTACTS, e, listener);
				}
			}
		}
		return isReAuth;
	}

	/**
	 * Build json object for sending create contact request to server.
	 * 
	 * @param contactWithId
	 *            , The contact information.
	 * @return
	 */
	public JSONObject bulidCreateContactJson(List<ContactWithListID> contactWithId) {
		// Wraps each contact's JSON from contactBeanToJson as {"ContactInfo":{...}} inside a
		// ContactWithListIDs array, in list order, which createContacts relies on when pairing the
		// returned ContactIDs. An entry with no ContactInfo becomes {}, and a null or empty list
		// yields {} with no array at all.
		JSONObject req = new JSONObject();
		if (contactWithId != null && contactWithId.size() > 0) {
			int max = contactWithId.size();
			/*
			 * Step 1. contactWithListIDs
			 */
			JSONArray contactWithIdArray = new JSONArray();
			for (int i = 0; i < max; i++) {
				JSONObject contactWithIdJson = new JSONObject();
				// ContactInfo
				if (contactWithId.get(i).getContactInfo() != null) {
					JSONUtil.putPairIntoJsonObject(contactWithIdJson,
							"ContactInfo",
							contactBeanToJson(contactWithId.get(i)
									.getContactInfo()));
				}
				contactWithIdArray.put(contactWithIdJson);
			}
			JSONUtil.putPairIntoJsonObject(req, "ContactWithListIDs",
					contactWithIdArray);
		}
		return req;
	}

	/**
	 * Runs updateContacts on a new thread; the re-authentication result is dropped.
	 */
	public void reqUpdateContacts(
			final List<ContactWithBothIDs> contactWithBothId,
			final ActionHandlerListener listener) {
		Thread threadUpdateContacts = new Thread() {
			public void run() {
				updateContacts(contactWithBothId, listener);
			}
		};
		threadUpdateContacts.start();
	}

	/**
	 * Sends the update contacts request to the server.
	 * 
	 * @return true if the server answered that re-authentication is needed.
	 */
	public boolean updateContacts(List<ContactWithBothIDs> contactWithBothId, ActionHandlerListener listener) {
		// PUTs a batch of changed contacts, passing true as the fifth sendRequest argument, and
		// writes a sync type per server contact id according to the result code. It returns true
		// only for resultCode "200001042"; with no XMPP connection it returns false without
		// sending.
		boolean isReAuth = false;
		if (!XmppManager.getInstance().isConnectedFlag()) {
			// Not connected, nothing is sent.
		} else {
			/*
			 * Step 1. Get auth info.
			 */
			String userId = AASManager.getInstence().getUserInfo().getUserid();
			String aasToken = AASManager.getInstence().getUserInfo().getToken();
			if (!isAuthInfoValid(userId, aasToken)) {
				LogUtil.e("ContactManager", " userId or token is empty");
				handleActionFailure(ActionHandlerListener.ActionTypes.UPDATE_CONTACTS, ActionHandlerListener.ErrorTypes.ERROR_UPDATE_CONTACTS, null, listener);
			} else {
				String token = getToken(userId, aasToken);
				String request = "";
				JSONObject req = bulidUpdateContactJson(contactWithBothId);
				if (req != null) {
					request = req.toString();
				}
				/*
				 * Step 2. Building the request to server.
				 */
				try {
					String url = null;
					String responseStr = null;
					LogUtil.i("ContactManager", "updateContacts request is " + request);
					if (!HttpUtil.isTLSNeed) {
						// http update contact URL.
						url = settingManager.getUpdateContactsUrl();
						responseStr = HttpUtil.sendRequest("PUT", token, url, request, true);
					} else {
						// https update contact URL.
						url = settingManager.getUpdateContactsUrlHttps();
						responseStr = HttpsUtil.sendRequest("PUT", token, url, request, true);
					}
					LogUtil.i("ContactManager", "updateContacts response is " + responseStr);   
					/*
					 * Step 3. Parsing the response from the server.
					 */
					if (!StringUtil.isNullOrEmpty(responseStr)) {
						// Json transform from the response String.
						JSONObject resultObj = JSONUtil.newObject(responseStr);
						if (resultObj.has("Result")) {
							String resultCode = resultObj.getJSONObject(	"Result").getString("resultCode");
							// On "0" each contact's sync type is set to "0" by its server contact
							// id; on "202010015" it is set to "1". Both paths report success with
							// data "0", and the list passed in supplies the ids, not the response.
							if ("0".equals(resultCode)) {
								ContactResult contactResult = new ContactResult();
								Result result = new Result();
								result.setResultCode(resultCode);
								contactResult.setResult(result);
								// <addrBookVersion/>
								if (resultObj.has("AddrBookVersion")) {
									contactResult
											.setAddrBookVersion(resultObj
													.getString("AddrBookVersion"));
								}
								// <contactsVersion/>
								if (resultObj.has("ContactsVersion")) {
									contactResult
											.setContactsVersion(resultObj
													.getString("ContactsVersion"));
								}
								// <contactListsVersion/>
								if (resultObj.has("ContactListsVersion")) {
									contactResult
											.setContactListVersion(resultObj
													.getString("ContactListsVersion"));
								}
								/*
								 * Set the sync type of the updated contacts to 0.
								 */
						
								if (contactWithBothId != null
										&& contactWithBothId.size() > 0) {
									for (ContactWithBothIDs contact : contactWithBothId) {
										ContactDbHelper contactDbHelper = ContactDbHelper.getInstance(RalroVikDroid.getContext());																								                                           
										contactDbHelper.updateSyncTypeByRelServContactId(contact.getContactID(), String.valueOf(0));										
									}
								}								
								handleActionSuccess(ActionHandlerListener.ActionTypes.UPDATE_CONTACTS, "0",   listener);
							} else if ("202010015".equals(resultCode)) {
								// Set the sync type of the contacts to 1.
								if (contactWithBothId != null
										&& contactWithBothId.size() > 0) {
									for (ContactWithBothIDs contact : contactWithBothId) {
										ContactDbHelper contactDbHelper = ContactDbHelper
												.getInstance(RalroVikDroid
														.getContext());
										contactDbHelper
												.updateSyncTypeByRelServContactId(
														contact.getContactID(),
														String.valueOf(1));
									}
								}
								handleActionSuccess(ActionHandlerListener.ActionTypes.UPDATE_CONTACTS, "0", listener);
							} else if ("200001042".equals(resultCode)) {
								// reAuthentication
								isReAuth = true;
								handleActionFailure(
										ActionHandlerListener.ActionTypes.UPDATE_CONTACTS,
										ActionHandlerListener.ErrorTypes.ERROR_UPDATE_CONTACTS,
										null, listener);
							} else {
								// Failed
								handleActionFailure(
										ActionHandlerListener.ActionTypes.UPDATE_CONTACTS,
										ActionHandlerListener.ErrorTypes.ERROR_UPDATE_CONTACTS,
										null, listener);
							}
						}
					} else {
						// Empty response from the server.
						handleActionFailure(ActionHandlerListener.ActionTypes.UPDATE_CONTACTS, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
					}
				} catch (Exception e) {
					LogUtil.e("ContactManager", "update contact: ", e);
				}
			}
		}
		return isReAuth;
	}

	/**
	 * Build json object for sending update to the server to process.
	 * 
	 * @param contactWithBothId
	 *            , The contact information.
	 * @return
	 */
	public JSONObject bulidUpdateContactJson(
			List<ContactWithBothIDs> contactWithBothId) {
		// Same layout as bulidCreateContactJson but under the key ContactWithBothIDs, adding
		// ContactID to an entry only when the contact has a server id; null or empty input yields
		// {}.
		JSONObject req = new JSONObject();
		if (contactWithBothId != null && contactWithBothId.size() > 0) {
			int max = contactWithBothId.size();
			/*
			 * Step 1. contactWithBothIDs
			 */
			JSONArray contactWithBothIdArray = new JSONArray();
			for (int i = 0; i < max; i++) {
				JSONObject contactWithBothIdJson = new JSONObject();
				if (contactWithBothId.get(i).getContactInfo() != null) {
					JSONUtil.putPairIntoJsonObject(contactWithBothIdJson,
							"ContactInfo",
							contactBeanToJson(contactWithBothId.get(i)
									.getContactInfo()));
				}
				if (contactWithBothId.get(i).getContactID() != null) {
					JSONUtil.putPairIntoJsonObject(contactWithBothIdJson,
							"ContactID", contactWithBothId.get(i)
									.getContactID());
				}
				contactWithBothIdArray.put(contactWithBothIdJson);
			}
			JSONUtil.putPairIntoJsonObject(req, "ContactWithBothIDs",
					contactWithBothIdArray);
		}
		return req;
	}

	/**
	 * Runs deleteContacts on a new thread; the re-authentication result is dropped.
	 */
	public void reqDeleteContacts(final List<String> contactIDs, final ActionHandlerListener listener) {
		Thread threadDeleteContacts = new Thread() {
			public void run() {
				deleteContacts(contactIDs, listener);
			}
		};
		threadDeleteContacts.start();
	}

	/**
	 * Sends the delete contacts request to the server.
	 * 
	 * @return true if the server answered that re-authentication is needed.
	 */
	public boolean deleteContacts(List<String> contactIDs, ActionHandlerListener listener) {
		// Deletes a batch of contacts on the server by their server ids using a POST with the
		// fifth sendRequest argument true. On "0" and on "202010015" the local rows with those
		// server ids are deleted and success is reported; "200001042" returns true after
		// ERROR_DELETE_CONTACTS.
		boolean isReAuth = false;

		if (!XmppManager.getInstance().isConnectedFlag()) {
			// Not connected, nothing is sent.
		} else {
			/*
			 * Step 1. Get auth info.
			 */
			String userId = AASManager.getInstence().getUserInfo().getUserid();
			String aasToken = AASManager.getInstence().getUserInfo().getToken();
			if (!isAuthInfoValid(userId, aasToken)) {
				LogUtil.e("ContactManager", " userId or token is empty");
				handleActionFailure(ActionHandlerListener.ActionTypes.DELETE_CONTACTS, ActionHandlerListener.ErrorTypes.ERROR_DELETE_CONTACTS, null, listener);
			} else {
				String token = getToken(userId, aasToken);
				String request = "";
				// build json object according to contactID
				JSONObject req = bulidDeleteContactJson(contactIDs);
				if (req != null) {
					request = req.toString();
					LogUtil.i("ContactManager", "deleteContacts request is " + request);
				}
				/*
				 * Step 2. Building the request to server.
				 */
				try {
					String url = null;
					String responseStr = null;
					if (!HttpUtil.isTLSNeed) {
						url = settingManager.getDeleteContactsUrl();
						responseStr = HttpUtil.sendRequest("POST", token, url, request, true);
					} else {
						url = settingManager.getDeleteContactsUrlHttps();
						responseStr = HttpsUtil.sendRequest("POST", token, url, request, true);
					}
					/*
					 * Step 3. Parsing the response from the server.
					 */
					if (!StringUtil.isNullOrEmpty(responseStr)) {
						LogUtil.i("ContactManager", "deleteContacts response is "+ responseStr);
						// Json transform from the response String.
						JSONObject resultObj = JSONUtil.newObject(responseStr);
						if (resultObj.has("Result")) {
							String resultCode = resultObj.getJSONObject(
									"Result").getString("resultCode");
							// The version fields are collected into a ContactResult, then the
							// local rows are removed; the callback only carries "0".
							if ("0".equals(resultCode)) {
								// Success
								ContactResult contactResult = new ContactResult();
								Result result = new Result();
								result.setResultCode(resultCode);
								contactResult.setResult(result);
								// <addrBookVersion/>
								if (resultObj.has("AddrBookVersion")) {
									contactResult
											.setAddrBookVersion(resultObj
													.getString("AddrBookVersion"));
								}
								// <contactsVersion/>
								if (resultObj.has("ContactsVersion")) {
									contactResult
											.setContactsVersion(resultObj
													.getString("ContactsVersion"));
								}
								// <contactListsVersion/>
								if (resultObj.has("ContactListsVersion")) {
									contactResult
											.setContactListVersion(resultObj
													.getString("ContactListsVersion"));
								}
								/*
								 * Delete the local DB record.
								 */
								if (contactIDs != null && contactIDs.size() > 0) {
									// Rows are removed by server contact id, one call per id, and
									// only after the server answered with one of the two accepted
									// codes, so a failed request leaves local rows in place.
									for (String id : contactIDs) {
										ContactDbHelper contactDbHelper = 
												ContactDbHelper.getInstance(RalroVikDroid.getContext());	
										contactDbHelper.deleteContactByByServerContactId(id);
									}
								}
								handleActionSuccess(ActionHandlerListener.ActionTypes.DELETE_CONTACTS, "0", listener);
							} else if ("202010015".equals(resultCode)) {
								// Delete the local DB record as well.
								if (contactIDs != null && contactIDs.size() > 0) {
									for (String id : contactIDs) {
										ContactDbHelper contactDbHelper = ContactDbHelper
												.getInstance(RalroVikDroid
														.getContext());
										contactDbHelper
												.deleteContactByByServerContactId(id);
									}
								}
								handleActionSuccess(ActionHandlerListener.ActionTypes.DELETE_CONTACTS, "0", listener);
							} else if ("200001042".equals(resultCode)) {
								// reAuthentication
								isReAuth = true;
								handleActionFailure(
										ActionHandlerListener.ActionTypes.DELETE_CONTACTS,
										ActionHandlerListener.ErrorTypes.ERROR_DELETE_CONTACTS,
										null, listener);
							} else {
								// Failed
								handleActionFailure(
										ActionHandlerListener.ActionTypes.DELETE_CONTACTS,
										ActionHandlerListener.ErrorTypes.ERROR_DELETE_CONTACTS,
										null, listener);
							}
						}
					} else {
						// Empty response from the server.
						handleActionFailure(ActionHandlerListener.ActionTypes.DELETE_CONTACTS, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
					}
				} catch (Exception e) {
					LogUtil.e("ContactManager", "delete contact : ", e);
				}
			}
		}
		return isReAuth;
	}

	/**
	 * Runs getMultiProfiles on a new thread; results are read later through getProfiles.
	 */
	public void reqGetMultiProfiles(final List<String> userIds, 
			final ActionHandlerListener listener) {
		Thread threadGetMultiProfiles = new Thread() {
			public void run() {
				getMultiProfiles(userIds, listener);
			}
		};
		threadGetMultiProfiles.start();
	}

	/**
	 * Posts {"UserIDs":[...]} and, on resultCode "0", replaces profilesMember with the photo URL
	 * and note of each returned entry. Unlike createContacts, updateContacts and deleteContacts,
	 * it has no XMPP connection check.
	 */
	public void getMultiProfiles(List<String> userIds, ActionHandlerListener listener) {
		/*
		 * Step 1. Get auth info.
		 */
		String userId = AASManager.getInstence().getUserInfo().getUserid();
		String aasToken = AASManager.getInstence().getUserInfo().getToken();
		if (!isAuthInfoValid(userId, aasToken)) {
			LogUtil.e("ContactManager", " userId or token is empty");
			handleActionFailure(ActionHandlerListener.ActionTypes.GET_MULTI_PROFILES, ActionHandlerListener.ErrorTypes.ERROR_GET_MULTI_PROFILES, null, listener);
		} else {
			String token = getToken(userId, aasToken);
			String request = "";
			// build json object according to userIds
			JSONObject req = bublidGetMultiProfilesJson(userIds);
			if (req != null) {
				request = req.toString();
			}

			/*
			 * Step 2. Building the request to server.
			 */
			String url = null;
			String responseStr = null;
			try {
				if (!HttpUtil.isTLSNeed) {
					// http multi profiles URL.
					url = settingManager.getMultiProfilesUrl();
					responseStr = HttpUtil.sendRequest("POST", token, url, request);
				} else {
					// https multi profiles URL.
					url = settingManager.getMultiProfilesUrlHttps();
					responseStr = HttpsUtil.sendRequest("POST", token, url, request);
				}

				/*
				 * Step 3. Parsing the response from the server.
				 */
				if (!StringUtil.isNullOrEmpty(responseStr)) {
					// Json transform from the response String.
					JSONObject resultObj = JSONUtil.newObject(responseStr);
					if (resultObj.has("Result")) {
						String resultCode = resultObj.getJSONObject("Result")
								.getString("resultCode");
						if ("0".equals(resultCode)) {
							// Success
							profilesMember = new ArrayList<ListProfileObj>();
							// profilesMember has just been reset to an empty list, so a JSON error
							// later in this block leaves it empty rather than holding the previous
							// call's profiles.
							if (resultObj.has("ProfileList")) {
								JSONArray listProfileArray = resultObj
										.getJSONArray("ProfileList");
								List<ListProfileObj> profileList = new ArrayList<ListProfileObj>();
								int length = listProfileArray.length();
								// Entries with neither PU nor N are skipped, so for
								// [{"PU":"p"},{"X":1},{"N":"n"}] the list has two items and the
								// second came from the third entry; list positions then no longer
								// match the requested ids. PU is stored as received, without the
								// host prefix the other profile calls add.
								for (int i = 0; i < length; i++) {
									if (listProfileArray.getJSONObject(i).has(
											"PU")
											|| listProfileArray.getJSONObject(i).has(
													"N")) {
										ListProfileObj profile = new ListProfileObj();
										// <PU>
										if (listProfileArray.getJSONObject(i).has(
												"PU")) {
											profile.setPhotoUrl(listProfileArray
													.getJSONObject(i).getString("PU"));
										}
										// <N>
										if (listProfileArray.getJSONObject(i).has(
												"N")) {
											profile.setNote(listProfileArray
													.getJSONObject(i).getString("N"));
										}
										profileList.add(profile);
									}
								}
								profilesMember = profileList;
							}
							// Success is reported even when ProfileList is absent or every entry
							// was skipped; getProfiles() then gives an empty list.
							handleActionSuccess(
									ActionHandlerListener.ActionTypes.GET_MULTI_PROFILES,
									"0", listener);
						} else {
							// Failed
							handleActionFailure(
									ActionHandlerListener.ActionTypes.GET_MULTI_PROFILES,
									ActionHandlerListener.ErrorTypes.ERROR_GET_MULTI_PROFILES,
									null, listener);
						}
					}
				} else {
					// Empty response from the server.
					handleActionFailure(
							ActionHandlerListener.ActionTypes.GET_MULTI_PROFILES,
							ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION,
							null, listener);
				}

			} catch (Exception e) {
				LogUtil.e("ContactManager", "get multiprofiles : ", e);
				catchException(ActionHandlerListener.ActionTypes.GET_MULTI_PROFILES, e, listener);
			}
		}
	}

	/**
	 * The profiles parsed by the last successful getMultiProfiles.
	 */
	public List<ListProfileObj> getProfiles() {
		// Returns the field itself. Since getMultiProfiles assigns a new list rather than editing
		// the old one, a reference taken earlier keeps its older content.
		return profilesMember;
	}

	/**
	 * Builds {"UserIDs":[...]} in list order; a null or empty list gives {}.
	 */
	public JSONObject bublidGetMultiProfilesJson(List<String> userIds) {
		JSONObject req = new JSONObject(); 
		if (null != userIds && userIds.size() > 0) {
			JSONArray ids = new JSONArray();
			int max = userIds.size();
			for (int i = 0; i < max; i++)
				ids.put(userIds.get(i));
			JSONUtil.putPairIntoJsonObject(req, "UserIDs", ids);
			return req;
		}  
		return req;
	}
    /**
     * Runs getUserProfileByAccount on a new thread.
     */
    public void reqGetUserProfileByAccount(final List<String> accounts,final List<AccountWithTimestampObj> aidts, final ActionHandlerListener listener) {
        new Thread() {
            @Override
            public void run() {
                getUserProfileByAccount(accounts,aidts, listener);
            }
        }.start();
    }
 /**
  * Fetches public profiles for a set of accounts and writes each profile's user id, photo URL and
  * note into the local contacts that carry that account as a number. Success is reported with the
  * result code once every entry has been processed; auth, server and parse problems report
  * failure.
  */
 public void getUserProfileByAccount(List<String> accounts,List<AccountWithTimestampObj> aidts, ActionHandlerListener listener) {
        String userId = AASManager.getInstence().getUserInfo().getUserid();
        String aasToken = AASManager.getInstence().getUserInfo().getToken();

        if (!isAuthInfoValid(userId, aasToken)) {
            LogUtil.e("ContactManager", " userId or token is empty");
            handleActionFailure(ActionHandlerListener.ActionTypes.GET_USER_PROFILES_BY_ACCOUNT, ActionHandlerListener.ErrorTypes.ERROR_GET_USER_PROFILES_BY_ACCOUNT, null, listener);
        } else {
            String token = getToken(userId, aasToken);

            String result = null;

            String request = "", response = null;
            // build the request body from plain accounts, or from accounts with timestamps
            JSONObject req=null;
            // The accounts list takes precedence whenever it is non-null; aidts is only read when
            // accounts is null, and with both null the body is {}.
            if(accounts!=null)
            {
            	req = buildGetUserProfileByAccountJson(accounts);
            }
            else
            {
            	req = buildGetUserProfileByAccountAidsJson(aidts);
            }
            if (null != req){
				request = req.toString();
				LogUtil.i("ContactManager", "getUserProfileByAccount request is "
						+ request);
            }
            try {
                if (!HttpUtil.isTLSNeed){
                    String url = settingManager.getUserProfilesByAccountUrl();
                    response = HttpUtil.sendRequest("POST", token, url, request);
                }
                else {
                    String url = settingManager.getUserProfilesByAccountUrlHttps();
                    response = HttpsUtil.sendRequest("POST", token, url, request);
                }
				if (!StringUtil.isNullOrEmpty(response)) {
					JSONObject resultObj = JSONUtil.newObject(response);
					if (resultObj.has("Result")) {
						result = resultObj.getJSONObject(
								"Result").getString(
								"resultCode");
						if ("0".equals(result)) {
							LogUtil.i("ContactManager", "resultObj is "
									+ resultObj);
							if (resultObj.has("ProfileList")) {
								JSONArray listProfileArray = resultObj
										.getJSONArray("ProfileList");
								List<PublicProfileObj> profileList = new ArrayList<PublicProfileObj>();
								int length = listProfileArray.length();
								for (int i = 0; i < length; i++) {
									PublicProfileObj profile = new PublicProfileObj();
									if (listProfileArray.getJSONObject(i).has(
											"PhotoURL")) {
										String photoUrl = listProfileArray
												.getJSONObject(i).getString(
														"PhotoURL");
										if (photoUrl != null
												&& photoUrl.indexOf("v1") > 0) {
											photoUrl = "http://"
													+ SettingManager
															.getInstance()
															.getCabHttpUrlIp()
													+ ":"
													+ SettingManager
															.getInstance()
															.getCabHttpUrlPort()
													+ photoUrl
													+ "&&BMSuiteUserID="
													+ AASManager
															.getInstence()
															.getUserInfo()
															.getUserid();
										} else {
											photoUrl = "http://"
													+ SettingManager
															.getInstance()
															.getOSE_IP()
													+ ":"
													+ SettingManager
															.getInstance()
															.getOSE_Port()
													+ photoUrl
													+ "&&BMSuiteUserID="
													+ AASManager
															.getInstence()
															.getUserInfo()
															.getUserid();
										}
										profile.setPhotoUrl(photoUrl);
									}
									if (listProfileArray.getJSONObject(i).has(
											"Notes")) {
										profile.setNote(listProfileArray
												.getJSONObject(i).getString(
														"Notes"));
									}
									if (listProfileArray.getJSONObject(i).has(
											"LastUpdate")) {
										profile.setLastUpdate(listProfileArray
												.getJSONObject(i).getString(
														"LastUpdate"));
									}
									if (listProfileArray.getJSONObject(i).has(
											"Account")) {
										profile.setAccount(listProfileArray
												.getJSONObject(i).getString(
														"Account"));
									}
									if (listProfileArray.getJSONObject(i).has(
											"UserID")) {
										profile.setUserId(listProfileArray
												.getJSONObject(i)
												.getString("UserID"));
									}
									profileList.add(profile);       										
									// The account for entry i is taken by position from the
									// request list, not from the Account field in the response, so
									// the response must list profiles in request order and with no
									// more entries than were asked for.
									String profileAccount = accounts != null ? accounts.get(i) : aidts.get(i).getUserAccount();
									// The profile is first written against the account number
									// through updataUmsContactDataForProfile; then every stored
									// contact-data row for that number is reloaded and grouped by
									// contact id, so each contact holding the number is updated
									// below.
									ContactData tempcontactdata =new ContactData();
									tempcontactdata.setData1_number(profileAccount) ;
									tempcontactdata.setData2_userid(profile.getUserId());
									tempcontactdata.setData3_photourl(profile.getPhotoUrl());
									tempcontactdata.setData4_freetext(profile.getNote());
									ContactDbHelper.getInstance(
											RalroVikDroid.getContext())
											.updataUmsContactDataForProfile(
													tempcontactdata);
									List<ContactData> contactdatalist = ContactDbHelper
											.getInstance(
													RalroVikDroid.getContext())
											.queryContactBeanDatas(
													profileAccount);
									Map<String, List<ContactData>> contactDataMap = ContactDbHelper
											.getInstance(
													RalroVikDroid.getContext())
											.convertContactDataToContactBean(
													contactdatalist);
									// Map keys are contact ids as text; Long.parseLong turns each
									// back into a number for getContactById, and a non-numeric key
									// throws and ends the whole call through the catch below.
									for (Map.Entry<String, List<ContactData>> entry : contactDataMap
											.entrySet()) {
										String contactId = entry.getKey();
										List<ContactData> contactbean = entry.getValue();
										ContactBean contactBean = ContactDbHelper
												.getInstance(
														RalroVikDroid
																.getContext())
												.getContactById(
														Long.parseLong(contactId));
										String dataphotourl = null;
										String datanote = null;
										String datauserid = null;
										boolean priflag = false;
										 boolean homeflag = false;
									        boolean workflag = false;
										// Picks one row's user id, photo URL and note per contact
										// by phone type: a "2" row always wins, a "1" row wins
										// when no "2" row has been seen yet, a "3" row when
										// neither "2" nor "1" has been seen, and a "7" row only
										// when none of the others has. Rows without a user id are
										// ignored. Rows [type 3 uid w, type 1 uid h] give h; [type
										// 2 uid m, type 1 uid h] keep m.
										for (int j=0;j<contactbean.size();j++) {
									
											ContactData datacontactData = contactbean.get(j);
									
									            //1 for PHONE_TYPE_HOME,2 for PHONE_TYPE_MOBILE,3 for PHONE_TYPE_WORK
									            //check is  PHONE_TYPE_MOBILE type
									        
									             if (datacontactData.getPhone_type().equals("2")) {
									
									                 if (datacontactData.getData2_userid() != null) {
									                     dataphotourl = datacontactData.getData3_photourl();
									                     datanote = datacontactData.getData4_freetext(); 
									                     datauserid = datacontactData.getData2_userid();
									                     priflag = true;
									                 }
									             }
									            boolean istrue = datacontactData.getPhone_type().equals("1");
									             //check is  PHONE_TYPE_HOME type
									             if (istrue) {

												   if (datacontactData.getData2_userid() != null) {
												       if (!priflag) {
												           dataphotourl = datacontactData.getData3_photourl();
												           datanote = datacontactData.getData4_freetext();
												           datauserid = datacontactData.getData2_userid();
												       }
												       homeflag = true;
												   }
												}
									            boolean istrue2 = datacontactData.getPhone_type().equals("3");
									            //check is  PHONE_TYPE_WORK type
									             if (istrue2) {

												   if (datacontactData.getData2_userid() != null) {
														   if (!homeflag && !priflag) {
														              dataphotourl = datacontactData.getData3_photourl();
														              datanote = datacontactData.getData4_freetext();
														              datauserid = datacontactData.getData2_userid();
														          }
													       workflag = true;
												   }
												}
												 boolean isother = datacontactData.getPhone_type().equals("7");
												 
												  if (isother) {
												          //check is  PHONE_TYPE_OTHER type
												         if (datacontactData.getData2_userid() != null) {
												        	 if(!homeflag && !workflag &&! priflag){
											                     dataphotourl = datacontactData.getData3_photourl();
											                     datanote = datacontactData.getData4_freetext();
											                     datauserid = datacontactData.getData2_userid();
												        	 }
												      }
												}
										
									        
									
										}          
									
										
										// The contact id key must be non-empty. The stored avatar
										// handler and the contact's previous UMS photo URL (""
										// when getContactById found nothing) are passed along with
										// the chosen values and a null fourth argument.
										if (!StringUtil.isNullOrEmpty(contactId)) {
											String avatarhandler = ContactDbHelper
													.getInstance(RalroVikDroid
															.getContext())
													.getAvatarHandler(contactId);
											String olddataphotourl = "";
											if(contactBean!=null)
												olddataphotourl = contactBean.getUmsPhoteUrl();
											ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateUMSProfileByContactId(contactId,dataphotourl,datanote,null,datauserid,avatarhandler,olddataphotourl);
										}
									}
									// Called once per returned profile, after that profile's
									// contacts are updated; getAllFriendsProfiles makes its own
									// call, with different arguments, once for its whole list.
									NotifyActionManager.getInstence().changeContactAction(3,true,true);
								}
							}
							// Success carries the server's result code, which is always "0" on
							// this path.
							handleActionSuccess(
									ActionHandlerListener.ActionTypes.GET_USER_PROFILES_BY_ACCOUNT,
									result, listener);
						} else {
							// error handle
							handleActionFailure(
									ActionHandlerListener.ActionTypes.GET_USER_PROFILES_BY_ACCOUNT,
									ActionHandlerListener.ErrorTypes.ERROR_GET_USER_PROFILES_BY_ACCOUNT,
									null, listener);
						}
					}
				} else {
					// error handle
					handleActionFailure(
							ActionHandlerListener.ActionTypes.GET_USER_PROFILES_BY_ACCOUNT,
							ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION,
							null, listener);
				}
			} catch (Exception e) {
				LogUtil.e("ContactManager", "get userprofile by account: ", e);
				catchException(ActionHandlerListener.ActionTypes.GET_USER_PROFILES_BY_ACCOUNT, e, listener);
			}
		}
	}

	/**
	 * Builds {"AccountIDs":[...]} in list order; a null or empty list gives {}.
	 */
	public JSONObject buildGetUserProfileByAccountJson(List<String> accounts) {
		JSONObject req = new JSONObject();
		if (accounts != null && accounts.size() > 0) {
			JSONArray ids = new JSONArray();
			int max = accounts.size();
			for (int i = 0; i < max; i++)
				ids.put(accounts.get(i));
			JSONUtil.putPairIntoJsonObject(req, "AccountIDs", ids);
			return req;
		}
		return req;
	}
	   /**
	    * Builds {"AIDTs":[{"AID":account,"UT":timestamp},...]} from each entry's account and
	    * timestamp, in list order; a null or empty list gives {}.
	    */
	   public JSONObject buildGetUserProfileByAccountAidsJson(List<AccountWithTimestampObj> accounts) {
		   JSONObject req = new JSONObject();
		   if (accounts != null && accounts.size() > 0) {
			   JSONArray ids = new JSONArray();
			   int max = accounts.size();
			   for (int i = 0; i < max; i++)
			   {
				   JSONObject obj=new JSONObject();
				   JSONUtil.putPairIntoJsonObject(obj, "AID", accounts.get(i).getUserAccount());
				   JSONUtil.putPairIntoJsonObject(obj, "UT", accounts.get(i).getTimeStamp());
				   ids.put(obj);
			   }
			   JSONUtil.putPairIntoJsonObject(req, "AIDTs", ids);
			   return req;
		   }
		   return req;
	   }
	/**
	 * Builds {"ContactIDs":[...]} from server contact ids; a null or empty list gives {}.
	 */
	public JSONObject bulidDeleteContactJson(List<String> contactIDs) {

		JSONObject req = new JSONObject();
		if (contactIDs != null && contactIDs.size() > 0) {
			int max = contactIDs.size();
			JSONArray contactIdArray = new JSONArray();
			for (int i = 0; i < max; i++) {
				contactIdArray.put(contactIDs.get(i));
			}
			JSONUtil.putPairIntoJsonObject(req, "ContactIDs", contactIdArray);
			return req;
		}
		return req;
	}

	/**
	 * Both calls run one after the other on the same thread, so the upload starts only after the
	 * profile sync has finished, whatever its outcome.
	 */
	public void reqGetAllFriendsProfiles(final ActionHandlerListener listener,
			final boolean isFirst) {
		new Thread() {
			public void run() {
				getAllFriendsProfiles(listener);
				uploadContactToCABServer(isFirst, listener);
			}
		}.start();
	}

	/**
	 * Runs only the upload on a new thread, without fetching friend profiles first.
	 */
	public void reqUploadContactToCABServer(final ActionHandlerListener listener,
			final boolean isFirst) {
		new Thread() {
			public void run() {
				uploadContactToCABServer(isFirst, listener);
			}
		}.start();
	}

	/**
	 *  Fetches the profiles of all friends and stores them in the local contact database.
	 */
	public void getAllFriendsProfiles(ActionHandlerListener listener) {

		String userId = AASManager.getInstence().getUserInfo().getUserid();
		String aasToken = AASManager.getInstence().getUserInfo().getToken();

		/* userId or token can't be null.*/
		if (!isAuthInfoValid(userId, aasToken)) {
			LogUtil.e("ContactManager", " userId or token is empty");
			handleActionFailure(ActionHandlerListener.ActionTypes.GET_ALL_FRIENDS_PROFILES, ActionHandlerListener.ErrorTypes.ERROR_GET_ALL_FRIENDS_PROFILES,
					null, listener);
			return;
		}

		String token = getToken(userId, aasToken);
		// Incremental sync: the stored profile time from SettingConfig is appended as "?T=" +
		// value, and the response's T is saved only after success, so a failed call repeats the
		// same request window next time. With nothing stored the full list is requested.
		String getprofiletime=SettingConfig.getInstance().getProfileTimeMatch();
		try {
			String response = null;
			if (!HttpUtil.isTLSNeed){
				 String hturl = settingManager.getAllFriendsProfilesUrl();

				 if (!StringUtil.isNullOrEmpty(getprofiletime))
					 hturl=hturl+"?T="+getprofiletime;

				 response = HttpUtil.sendRequest("GET", token,hturl , null);
			}
			else{
				String hturl = settingManager.getAllFriendsProfilesUrlHttps();

				if (!StringUtil.isNullOrEmpty(getprofiletime))
					 hturl=hturl+"?T="+getprofiletime;

				response = HttpsUtil.sendRequest("GET", token,hturl , null);
			}

			LogUtil.i("ContactManager", "getAllFriendsProfiles response is  " + response);

			// An empty body reports ERROR_SERVER_EXCEPTION and leaves the stored T untouched.
			if (StringUtil.isNullOrEmpty(response)) {
				handleActionFailure(ActionHandlerListener.ActionTypes.GET_ALL_FRIENDS_PROFILES, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
				return;
			}

			JSONObject jsonObj = JSONUtil.newObject(response);
			if (jsonObj.has("Result")) {
				String resultCode = jsonObj.getJSONObject("Result").getString("resultCode");
				if (!"0".equals(resultCode)) { // fail
					handleActionFailure(ActionHandlerListener.ActionTypes.GET_ALL_FRIENDS_PROFILES, ActionHandlerListener.ErrorTypes.ERROR_GET_ALL_FRIENDS_PROFILES, null, listener);
					return;
				}
				if (jsonObj.has("FPs")) {
					JSONArray listProfileArray = jsonObj.getJSONArray("FPs");
					List<ListProfileObj> profileList = new ArrayList<ListProfileObj>();
					int length = listProfileArray.length();
					for (int i = 0; i < length; i++) {
						   // Entries need PU or N to be processed; A and ID give the account and
						   // user id, and the photo URL gets the same host rewrite as in
						   // getUserProfileByAccount.
						   if (listProfileArray.getJSONObject(i).has("PU")||listProfileArray.getJSONObject(i).has("N")) {
						      ListProfileObj profile = new ListProfileObj();
						      if (listProfileArray.getJSONObject(i).has("PU")) {
						    	 String thephotoUrl = listProfileArray.getJSONObject(i).getString("PU");
						    	 if(thephotoUrl!=null&&thephotoUrl.indexOf("v1")>0){
						    		 thephotoUrl ="http://"+SettingManager.getInstance().getCabHttpUrlIp()+":"+SettingManager.getInstance().getCabHttpUrlPort()+thephotoUrl+"&&BMSuiteUserID="+AASManager.getInstence().getUserInfo().getUserid();
						    	 }
						    	 else{
						    		 thephotoUrl ="http://"+SettingManager.getInstance().getOSE_IP()+":"+SettingManager.getInstance().getOSE_Port()+thephotoUrl+"&&BMSuiteUserID="+AASManager.getInstence().getUserInfo().getUserid();
						    	 }
						         profile.setPhotoUrl(thephotoUrl);
						      }
						      if (listProfileArray.getJSONObject(i).has("N")) {
						    	  listProfileArray.getJSONObject(i).getString("N");
						    	  profile.setNote(listProfileArray.getJSONObject(i).getString("N"));
						      }
						      if (listProfileArray.getJSONObject(i).has("A")) {
						         profile.setAccount(listProfileArray.getJSONObject(i).getString("A"));
						      }
						      if (listProfileArray.getJSONObject(i).has("ID")) {
						         profile.setUserId(listProfileArray.getJSONObject(i).getString("ID"));
						      }
						      profileList.add(profile);

						      ContactData tempcontactdata=new ContactData();
						      // Here the account comes from the entry's own A field rather than
						      // from a request list; when A is absent the number written and
						      // queried is null.
						      tempcontactdata.setData1_number(profile.getAccount());
						      tempcontactdata.setData2_userid(profile.getUserId());
						      tempcontactdata.setData3_photourl(profile.getPhotoUrl());
						      tempcontactdata.setData4_freetext(profile.getNote());
						      ContactDbHelper.getInstance(RalroVikDroid.getContext()).updataUmsContactDataForProfile(tempcontactdata);


						      List<ContactData> contactdatalist= ContactDbHelper.getInstance(RalroVikDroid.getContext()).queryContactBeanDatas(profile.getAccount());

						      Map<String, List<ContactData>> hasMap = ContactDbHelper.getInstance(RalroVikDroid.getContext()).convertContactDataToContactBean(contactdatalist);

						      Iterator<Map.Entry<String, List<ContactData>>> keyValuePairs = hasMap.entrySet().iterator();
							  while (keyValuePairs.hasNext()) {
								  Map.Entry<String, List<ContactData>> entry = keyValuePairs.next();
								  String contactId = entry.getKey();
								  List<ContactData> contactbean = entry.getValue();

								  ContactBean contactBean = ContactDbHelper.getInstance(RalroVikDroid.getContext()).getContactById(Long.parseLong(contactId));

								  String dataphotourl=null;
								  String datanote=null;
								  String datauserid=null;

								  // Phone type priority: "2", then "1", then "3", then "7"
								  boolean priflag=false;
								  boolean homeflag=false;
								  boolean workflag=false;
								  // Example of the order rule: rows [type 7 uid o, type 3 uid w]
								  // end with w, since the "3" row overwrites when no "2" or "1"
								  // row was seen; rows [type 3 uid w, type 7 uid o] also end with
								  // w, as the work flag set by the first row blocks the "7" row.
								  for(int j=0;j<contactbean.size();j++)
								  {
									   ContactData datacontactData= contactbean.get(j);
									   if(datacontactData.getPhone_type().equals("2")&&datacontactData.getData2_userid()!=null)
									   {
										   dataphotourl=datacontactData.getData3_photourl();
										   datanote=datacontactData.getData4_freetext();
										   datauserid=datacontactData.getData2_userid();
										   priflag=true;
									   }
									   if(datacontactData.getPhone_type().equals("1")&&datacontactData.getData2_userid()!=null)
									   {
										   if(!priflag){
											   dataphotourl=datacontactData.getData3_photourl();
											   datanote=datacontactData.getData4_freetext();
											   datauserid=datacontactData.getData2_userid();
										   }
										   homeflag=true;

									   }
									   if(datacontactData.getPhone_type().equals("3")&&datacontactData.getData2_userid()!=null)
									   {
										   if(!homeflag&&!priflag){
											   dataphotourl=datacontactData.getData3_photourl();
											   datanote=datacontactData.getData4_freetext();
											   datauserid=datacontactData.getData2_userid();
										   }
										   workflag=true;

									   }
									   if(datacontactData.getPhone_type().equals("7")&&datacontactData.getData2_userid()!=null&&!(homeflag||workflag||priflag))
									   {
										   dataphotourl=datacontactData.getData3_photourl();
										   datanote=datacontactData.getData4_freetext();
										   datauserid=datacontactData.getData2_userid();

									   }
								  }

								  if(!StringUtil.isNullOrEmpty(contactId)){
									  String avatarhandler=ContactDbHelper.getInstance(RalroVikDroid.getContext()).getAvatarHandler(contactId);
									  String oldUrl="";
									  if(contactBean!=null)
										  oldUrl=contactBean.getUmsPhoteUrl();
									  ContactDbHelper.getInstance(RalroVikDroid.getContext()).updateUMSProfileByContactId(contactId, dataphotourl, datanote,null, datauserid,avatarhandler,oldUrl);
								  }
							  }
						   }
					  }
				}

			    // Issued once per successful response, even when FPs is absent, before the success
			    // callback and before T is saved.
			    NotifyActionManager.getInstence().changeContactAction(4, false, true);

				handleActionSuccess(ActionHandlerListener.ActionTypes.GET_ALL_FRIENDS_PROFILES, "0", listener);

				// T is stored only when present and only on a success code, becoming the query
				// parameter of the next call.
				if(jsonObj.has("T")){
				   String time=jsonObj.getString("T");
				   if(time!=null)SettingConfig.getInstance().setProfileTimeMatch(time);
		        }
			}

		} catch (Exception e) {
			// Any exception, including JSON and number-format errors, ends the sync here. The
			// listener is notified of the failure.
			LogUtil.e("ContactManager", "get all friend profile: ", e);
			catchException(ActionHandlerListener.ActionTypes.GET_ALL_FRIENDS_PROFILES, e, listener);
		}
	}

	/*
	 * Truncates a value to the given column length; values that need encoding
	 * are truncated on their UTF-8 encoded form.
	 */
	private String checkColumnLength(String oldString,int num){
		// A null value is returned unchanged. Plain text is cut by character count, so
		// "abcdefghij" with num 8 gives "abcdefgh". Text that needs encoding is cut on the string
		// from Utf8.encode and decoded back, so the limit applies to the encoded length rather
		// than to the original characters.
		if (oldString!=null){
			if (Utf8.isRequireEncode(oldString) || QuotedPrintable.isRequireEncode(oldString)) {
				String stringEncode = Utf8.encode(oldString);
				if (null != stringEncode && stringEncode.length() > num) {
					oldString = Utf8.decode(stringEncode.substring(0, num));
				}
			} else {
				if (oldString.length() > num) {
					oldString = oldString.substring(0, num);
				}
			}
		}
		return oldString;
	}


	/**
	 * Converts a ContactBean object to JSON. Only RalroVik numbers are put into the result.
	 *
	 * @param contact <code> ContactBean </ code> A valid contact.
	 * @return the contact as JSON
	 */
	public JSONObject contactBeanToJson(ContactBean contact) {
		// When first, middle and family names are all empty, only FirstName is sent, taken from
		// the display name or set to the literal "contactName". Otherwise all five name parts are
		// sent, each "" when empty, with names capped at 32 and prefix and suffix at 8 through
		// checkColumnLength.
		JSONObject contactJson = new JSONObject();

		// Extract and checking the accuracy of the name
		if (StringUtil.isNullOrEmpty(contact.getFirstName())
				&& StringUtil.isNullOrEmpty(contact.getMiddleName())
				&& StringUtil.isNullOrEmpty(contact.getFamilyName())) {
			if (!StringUtil.isNullOrEmpty(contact.getDisplayName())) {
				JSONObject jsonName = new JSONObject();
				JSONUtil.putPairIntoJsonObject(jsonName, "FirstName", checkColumnLength(contact.getDisplayName(),LENGTH_NAMEORPHONE));
				JSONUtil.putPairIntoJsonObject(contactJson, "Name", jsonName);
			}
			else
			{
                 /*If the name is empty*/
				JSONObject jsonName = new JSONObject();
				JSONUtil.putPairIntoJsonObject(jsonName, "FirstName", "contactName");
				JSONUtil.putPairIntoJsonObject(contactJson, "Name", jsonName);
			}
		}else {
			JSONObject jsonName = new JSONObject();
			if (!StringUtil.isNullOrEmpty(contact.getFirstName())) {
				JSONUtil.putPairIntoJsonObject(jsonName, "FirstName", checkColumnLength(contact.getFirstName(),LENGTH_NAMEORPHONE));
			}else {
				JSONUtil.putPairIntoJsonObject(jsonName, "FirstName", "");
			}
			if (!StringUtil.isNullOrEmpty(contact.getMiddleName())) {
				JSONUtil.putPairIntoJsonObject(jsonName, "MiddleName", checkColumnLength(contact.getMiddleName(),LENGTH_NAMEORPHONE));
			}else {
				JSONUtil.putPairIntoJsonObject(jsonName, "MiddleName", "");
			}
			if (!StringUtil.isNullOrEmpty(contact.getFamilyName())) {
				JSONUtil.putPairIntoJsonObject(jsonName, "LastName", checkColumnLength(contact.getFamilyName(),LENGTH_NAMEORPHONE));
			}else {
				JSONUtil.putPairIntoJsonObject(jsonName, "LastName", "");
			}
			if (!StringUtil.isNullOrEmpty(contact.getPrefix())) {
				JSONUtil.putPairIntoJsonObject(jsonName, "NamePrefix", checkColumnLength(contact.getPrefix(),LENGTH_PREFIXSUFIX));
			}else {
				JSONUtil.putPairIntoJsonObject(jsonName, "NamePrefix", "");
			}
			if (!StringUtil.isNullOrEmpty(contact.getSuffix())) {
				JSONUtil.putPairIntoJsonObject(jsonName, "NameSuffix", checkColumnLength(contact.getSuffix(),LENGTH_PREFIXSUFIX));
			}else {
				JSONUtil.putPairIntoJsonObject(jsonName, "NameSuffix", "");
			}
			JSONUtil.putPairIntoJsonObject(contactJson, "Name", jsonName);
		}

		// RalroVik phone numbers
		//Only six numbers



		// exclude the phone numbers are not Ralrovik

		// 1.getNumberMobile
		boolean hasPrimary = false; int count = 6;
		// count caps the total at six numbers, meaning one PrimaryMobile and up to five
		// alternates. Categories are scanned in the order mobile, home, work, work mobile, other,
		// home fax, work fax, other fax. Only numbers that are non-empty after getStrandNumber and
		// pass isRalroVikNumber are used. The first one becomes PrimaryMobile.
		JSONArray array = new JSONArray();
		List<String> mobileList  = contact.getNumberMobile();
		if( null != mobileList && mobileList.size() > 0  ){

			// Example: mobiles [a, b], home [c] and work [d, e, f, g], all passing the check, give
			// PrimaryMobile a and AlternateMobiles [b, c, d, e, f]; count falls from 6 to 0 at f,
			// so g and every later category are skipped.
			for (int mobilecount = 0; mobilecount < mobileList.size() && count > 0 ; mobilecount++)
			{
				String mobile = CountryCodeUtil.getStrandNumber(mobileList.get(mobilecount));
				if (!StringUtil.isNullOrEmpty(mobile) && CountryCodeUtil.isRalroVikNumber(mobile))
				{
					if (! hasPrimary ) {
						JSONUtil.putPairIntoJsonObject(contactJson, "PrimaryMobile", checkColumnLength(mobile,LENGTH_NAMEORPHONE));
						hasPrimary = true;
					}
					else {
						array.put(checkColumnLength(mobile,LENGTH_NAMEORPHONE));
					}
					count--;
				}
			}

		}

		// 2.home
		List<String> homeList = contact.getNumberHome();
		if( null != homeList && homeList.size() > 0 && count > 0  ){
			for (int homecount = 0; homecount < homeList.size() && count > 0 ; homecount++)
			{
				String home = CountryCodeUtil.getStrandNumber(homeList.get(homecount));
				if (!StringUtil.isNullOrEmpty(home) && CountryCodeUtil.isRalroVikNumber(home))
				{
					if (! hasPrimary ) {
						JSONUtil.putPairIntoJsonObject(contactJson, "PrimaryMobile", checkColumnLength(home,LENGTH_NAMEORPHONE));
						hasPrimary = true;;
					}
					else {
						array.put(checkColumnLength(home,LENGTH_NAMEORPHONE));
					}
					count--;
				}
			}
		}

		//3.work
		List<String> workList = contact.getNumberWork();
		if( null != workList && workList.size() > 0 && count > 0  ){
			for (int workcount = 0; workcount < workList.size() && count > 0 ; workcount++)
			{
				String work = CountryCodeUtil.getStrandNumber(workList.get(workcount));
				if (!StringUtil.isNullOrEmpty(work) && CountryCodeUtil.isRalroVikNumber(work))
				{
					if (! hasPrimary ) {
						JSONUtil.putPairIntoJsonObject(contactJson, "PrimaryMobile", checkColumnLength(work,LENGTH_NAMEORPHONE));
						hasPrimary = true;;
					}
					else {
						array.put(checkColumnLength(work,LENGTH_NAMEORPHONE));
					}
					count--;
				}
			}
		}

		//4.workmible
		List<String> workMobilelList = contact.getNumberWorkMobile();
		if( null != workMobilelList && workMobilelList.size() > 0  && count > 0  ){
			for (int workMobilecount = 0; workMobilecount < workMobilelList.size() && count > 0 ; workMobilecount++)
			{
				String workMibile = CountryCodeUtil.getStrandNumber(workMobilelList.get(workMobilecount));
				if (!StringUtil.isNullOrEmpty(workMibile) && CountryCodeUtil.isRalroVikNumber(workMibile))
				{
					if (! hasPrimary ) {
						JSONUtil.putPairIntoJsonObject(contactJson, "PrimaryMobile", checkColumnLength(workMibile,LENGTH_NAMEORPHONE));
						hasPrimary = true;
					}
					else {
						array.put(checkColumnLength(workMibile,LENGTH_NAMEORPHONE));
					}
					count--;
				}
			}
		}

		//5.other
		List<String> otherList = contact.getNumberOther();
		if( null != otherList && otherList.size() > 0 && count > 0  ){
			for (int othercount = 0; othercount < otherList.size() && count > 0 ; othercount++)
			{
				String othert = CountryCodeUtil.getStrandNumber(otherList.get(othercount));
				if ( !StringUtil.isNullOrEmpty(othert) && CountryCodeUtil.isRalroVikNumber(othert))
				{
					if (! hasPrimary ) {
						JSONUtil.putPairIntoJsonObject(contactJson, "PrimaryMobile", checkColumnLength(othert,LENGTH_NAMEORPHONE));
						hasPrimary = true;;
					}
					else {
						array.put(checkColumnLength(othert,LENGTH_NAMEORPHONE));
					}
					count--;
				}
			}
		}

		//6.homefax
		List<String> homefaxList = contact.getNumberFaxHome();
		if( null != homefaxList && homefaxList.size() > 0  && count > 0  ){

			for (int homefaxcount = 0; homefaxcount < homefaxList.size() && count > 0 ; homefaxcount++)
			{
				String homefax = CountryCodeUtil.getStrandNumber(homefaxList.get(homefaxcount));
				if ( !StringUtil.isNullOrEmpty(homefax) && CountryCodeUtil.isRalroVikNumber(homefax))
				{
					if (! hasPrimary ) {
						JSONUtil.putPairIntoJsonObject(contactJson, "PrimaryMobile", checkColumnLength(homefax,LENGTH_NAMEORPHONE));
						hasPrimary = true;
					}
					else {
						array.put(checkColumnLength(homefax,LENGTH_NAMEORPHONE));
					}
					count--;
				}
			}
		}

		//7.workfax
		List<String> workFaxList  = contact.getNumberFaxWork();
		if( null != workFaxList && workFaxList.size() > 0  && count > 0  ){

			for (int workFaxcount = 0; workFaxcount < workFaxList.size() && count > 0 ; workFaxcount++)
			{
				String work = CountryCodeUtil.getStrandNumber(workFaxList.get(workFaxcount));
				if ( !StringUtil.isNullOrEmpty(work) && CountryCodeUtil.isRalroVikNumber(work))
				{
					if (! hasPrimary ) {
						JSONUtil.putPairIntoJsonObject(contactJson, "PrimaryMobile", checkColumnLength(work,LENGTH_NAMEORPHONE));
						hasPrimary = true;
					}
					else {
						array.put(checkColumnLength(work,LENGTH_NAMEORPHONE));
					}
					count--;
				}
			}
		}

		//8. otherfax
		List<String> otherFaxList = contact.getNumberOtherFax();
		if( null != otherFaxList && otherFaxList.size() > 0  && count > 0  ){

			for (int otherFaxcount = 0; otherFaxcount < otherFaxList.size() && count > 0 ; otherFaxcount++)
			{
				String otherFax = CountryCodeUtil.getStrandNumber(otherFaxList.get(otherFaxcount));
				if (!StringUtil.isNullOrEmpty(otherFax) && CountryCodeUtil.isRalroVikNumber(otherFax))
				{
					if (! hasPrimary ) {
						JSONUtil.putPairIntoJsonObject(contactJson, "PrimaryMobile", checkColumnLength(otherFax,LENGTH_NAMEORPHONE));
						hasPrimary = true;
					}
					else {
						array.put(checkColumnLength(otherFax,LENGTH_NAMEORPHONE));
					}
					count--;
				}
			}
		}

		// A contact with no passing number still gets PrimaryMobile "" and an empty
		// AlternateMobiles array, so both keys are always present in the sent JSON.
		if (!hasPrimary) {
			JSONUtil.putPairIntoJsonObject(contactJson, "PrimaryMobile", "");
		}

		JSONUtil.putPairIntoJsonObject(contactJson, "AlternateMobiles", array);

		//9 FaxNums
			if( null != contact.getNumberFaxHome() && contact.getNumberFaxHome().size() > 0){
				// FaxNums holds only home-fax numbers that pass the check, without the count limit
				// or the empty-string test, so a home fax can appear both here and among the
				// mobiles above.
				JSONArray arrayFax = new JSONArray();
				for (int i = 0, size = contact.getNumberFaxHome().size(); i < size; i++) {
					String fax = CountryCodeUtil.getStrandNumber(contact.getNumberFaxHome().get(i));
					if (CountryCodeUtil.isRalroVikNumber(fax)) {
						arrayFax.put(checkColumnLength(fax,LENGTH_NAMEORPHONE));
					}
				}
				JSONUtil.putPairIntoJsonObject(contactJson, "FaxNums", arrayFax);
			}

		return contactJson;
	}

    /**
     * Returns true as soon as one number from the mobile, home, work, other or home-fax lists
     * passes CountryCodeUtil's check after getStrandNumber; only these five lists are looked at.
     * uploadContactToCABServer queues a contact for creation only when this returns true.
     */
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
        // On the first run only contacts from getCreatContacts(1) are sent and createContacts'
        // return value is ignored. Otherwise deletes go first, then creates, then updates, and a
        // true return from any batch ends the whole upload. The sign-out flag is checked before
        // each item and stops the upload mid-list.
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
                    // Batches close at every 30th index and at the last one, so 65 items are sent
                    // as 30, 30 and 5. Contacts failing hasMeagFonNum still count toward the
                    // index, so a batch can hold fewer than 30, and an empty batch is not sent.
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
                    // Contacts never given a server id are deleted locally at once; only those
                    // with a server id are queued for the server request.
                    if (StringUtil.isNullOrEmpty(deleteLists.get(i).getRelServerContactId())) {
                        ContactDbHelper.getInstance(RalroVikDroid.getContext()).deleteContactById(deleteLists.get(i).getPeopleId());
                    } else {
                        contactIds.add(deleteLists.get(i).getRelServerContactId());
                    }
                    // Same batch boundaries as the create loop; a true return stops the upload
                    // before any creates or updates are sent.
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

                    // Every update item is sent, and its server contact id is looked up by
                    // peopleId; when none is found ContactID stays unset and
                    // bulidUpdateContactJson omits it.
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

    /**
     * Runs sendDelContactReq on a new thread.
     */
    public void deleteContactsToServer(final List<String> contactIDs){

        new Thread() {
            public void run() {
                sendDelContactReq(contactIDs);
            }
        }.start();
    }

    /**
     * Deletes server contacts in batches of 30, passing a null listener to deleteContacts; 31 ids
     * are sent as 30 and then 1. A true return, or the sign-out flag, stops the remaining batches.
     */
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

    /**
     * Returns an unscheduled TimerTask; the caller schedules it, and each run performs a full
     * getChargeInfo request and callback.
     */
    public TimerTask getChargeInfoTimerTask(final ActionHandlerListener listener) {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                getChargeInfo(listener);
            }
        };
        return task;
    }

    /**
     * Runs getChargeInfo once on a new thread.
     */
    public void getChargeInfoThread(final ActionHandlerListener listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                getChargeInfo(listener);
            }
        }).start();
    }

    /**
     * Sends an XML request with the account and password to the charge-info URL and reads the
     * balance from the XML reply with ChargeInfoHandle. A non-empty balance is reported as success
     * with the balance as data; anything else, including a request or parse exception, is reported
     * as failure with a null error type.
     */
    private void getChargeInfo(ActionHandlerListener listener) {
        StringBuilder paramSB = new StringBuilder();
        // The request has the fixed shape getChargeInfo > getChargeInfoReq > account and passwd,
        // with both values appended exactly as stored in AASManager's user info.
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

            // The reply is parsed from memory; a null reply makes the StringReader constructor
            // throw, which the catch turns into the failure path.
            StringReader sr = new StringReader(resultXml);
            InputSource is = new InputSource(sr);
            reader.parse(is);
            // The balance is whatever ChargeInfoHandle collected during parsing; it stays null
            // when anything above threw.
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

    /**
     * Joins the two values as "first:second" and Base64-encodes the bytes from getBytes() in the
     * platform default charset; every caller passes the user id and the AAS token.
     */
    private String getToken(String userName, String password) {
        StringBuilder sb = new StringBuilder();
        sb.append(userName).append(":").append(password);
        return Base64Util.encode(sb.toString().getBytes());
    }

    /**
     * True only when both values are non-null and non-empty.
     */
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

        /**
         * These fields shadow the inherited action and listener inside run(), so each runnable
         * reports with the action and listener it was built with even if the outer fields change
         * meanwhile; the four-argument constructor leaves them null.
         */
        private String httpMethod = null;

        private String url = null;

        private String token = null;

        private String request = null;

        private ActionHandlerListener listener = null;

        private ActionHandlerListener.ActionTypes action = null;

        /**
         * Set only for UpdateMyProfile and passed to parseJsonResult as the profile to store after
         * success.
         */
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
            // URL, credential and method must be non-empty; the body may be null, as for the GET
            // lookups.
            if (!StringUtil.isNullOrEmpty(url) && !StringUtil.isNullOrEmpty(token)
                    && !StringUtil.isNullOrEmpty(httpMethod)) {
                String responseStr = null;
                try {
                    // The start time is recorded here and printed after the response with the
                    // fixed "GetMyProfile web:" label, whatever the action.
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
                        // parseJsonResult runs on this thread, so exceptions thrown while parsing,
                        // such as NumberFormatException from a non-numeric Gender, reach the catch
                        // below and go to catchException.
                        JSONObject ro = JSONUtil.newObject(responseStr);
                        parseJsonResult(ro, action, listener, myProfile);
                    }
                    LogUtil.d("ContactManager", "updateMyProfile end time is " + System.currentTimeMillis());
                } catch (Exception e) {
                    // The raw response is logged only when one had arrived before the exception.
                    if (!StringUtil.isNullOrEmpty(responseStr)) {
                        LogUtil.i("getheadurl", "responseStr:" + responseStr);
                    }
                    LogUtil.e("ContactManager", "commonhttprequest: ", e);
                    catchException(action, e, listener);
                }
            } else {
                // A missing URL, credential or method reports ERROR_PARAMETER_INVALID with a fixed
                // message, without sending anything.
                handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, "url或token不能为空",
                        listener);
            }
        }
    }

    class InviteFriendHttpRequestRunnable implements Runnable {

        /**
         * Has no action or listener of its own, so its callbacks use the outer instance's
         * inherited fields, whose values depend on whichever call set them last.
         */
        private String url = null;

        private String request = null;

        public InviteFriendHttpRequestRunnable(String url, String request) {
            this.url = url;
            this.request = request;
        }

        /**
         * Posts the request through HttpUtil.AASRequest and hands any non-empty reply to
         * makeInviteFriendResult. An empty URL or body reports ERROR_PARAMETER_INVALID without
         * sending, and an empty reply reports ERROR_SERVER_EXCEPTION.
         */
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
