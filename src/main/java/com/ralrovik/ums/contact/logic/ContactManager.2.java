package com.ralrovik.ums.contact.logic;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.base.Person;
import com.ralrovik.ums.contact.model.Friend;
import com.ralrovik.ums.contact.model.MyProfile;
import com.ralrovik.ums.utils.Constants;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.JSONUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.MyProfileDbHelper;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import java.util.Date;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance serves every caller, so the member fields below hold whatever the most
 * recent request stored in them.
 */
public class ContactManager extends BaseAction {
    private static ContactManager onlyInstance = null;
    private Friend friendMember;
    private String urlMember = "";
    private List<Friend> friendsMember;
    private SettingManager settingManager = SettingManager.getInstance();

    private ContactManager() {
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ContactManager getInstence() {
        if (onlyInstance == null) {
            onlyInstance = new ContactManager();
        }
        return onlyInstance;
    }

	/**
	 * Runs the fetch on a new thread and reports it through the listener as GetMyProfile. The
	 * boolean result of the worker method is dropped.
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
	 * Fetches the signed-in user's profile and writes it to the local profile table, blocking the
	 * calling thread for the request. Returns true only after a success callback has gone to the
	 * listener; every other path returns false.
	 */
	public boolean getMyProfile(ActionHandlerListener listener,
			ActionHandlerListener.ActionTypes action) {
		LogUtil.d("ContactManager",
				"getMyProfile start time is " + System.currentTimeMillis());
		String userId = AASManager.getInstence().getUserInfo().getUserid();
		String token = AASManager.getInstence().getUserInfo().getToken();
		// With unusable stored credentials no request is made, and the failure is reported as
		// ERROR_PARAMETER_INVALID.
		if (!isAuthInfoValid(userId, token)) {
			LogUtil.e("ContactManager", " userId or token is empty");
			this.handleActionFailure(action,
					ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID,
					null, listener);
			return false;
		}
		String authorizationString = getToken(userId, token);
		MyProfileDbHelper helper = MyProfileDbHelper.getInstance(RalroVikDroid
				.getContext());
		// If a last-update time is stored for this user, it is appended as "?Timestamp=" plus that
		// value. With none stored, the bare URL is requested.
		String urString = helper.queryLastUpdateTimeById(userId);
		try {
			String url = "";
			String buffer;
			// HttpUtil.isTLSNeed selects both the URL getter and the client. The HTTPS URL goes
			// only with HttpsUtil, and the plain URL only with HttpUtil.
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
			if (!StringUtil.isNullOrEmpty(buffer)) {
				JSONObject senderObject = JSONUtil.newObject(buffer);
				Friend myProfileMember = new Friend();
				// The person id and account on the parsed profile come from the current login, not
				// from the response.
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
					// A reply without a Result object counts as a server failure, the same as a
					// non-success result code.
					if (senderObject.has("Result")) {
						String senderResultCode = senderObject.getJSONObject(
								"Result").getString("resultCode");
						// Both "000000" and "0" count as success.
						if ("000000".equals(senderResultCode)
								|| "0".equals(senderResultCode)) {
							// A success reply with no PrivateProfile still reports success and
							// leaves the stored profile as it was.
							if (senderObject.has("PrivateProfile")) {
								JSONObject privateProfileObject = JSONUtil
										.getJsonObject(senderObject,
												"PrivateProfile");
								myProfileMember = parsePrivateProfileObj(
										myProfileMember, privateProfileObject);
								// A null result from parsePrivateProfileObj is reported as
								// ERROR_PARSE_DATA.
								if (myProfileMember != null) {
									MyProfile myProfile = new MyProfile();
									myProfile.setUserId(AASManager
											.getInstence().getUserInfo()
											.getUserid());
									myProfile.setUserAccount(AASManager
											.getInstence().getUserInfo()
											.getUserAccount());
									// Only non-null values are copied, so any field missing from
									// the reply keeps its MyProfile default when the row is
									// written.
									Person.BirthInfo birthInfo = myProfileMember
											.getBirthInfo();
									Date birthDay;
									if (birthInfo != null) {
										birthDay = birthInfo.getDate();
										if (birthDay != null) {
											myProfile.setBirthDay(birthDay);
										}
									}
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

									// The photo is saved to file first. Then the cached image
									// under this user id and "ums" key is removed, so the cache no
									// longer holds the earlier picture for that key.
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
									// Updates the row if one already exists for this user id, and
									// inserts one otherwise.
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
					// JSON errors in the reply go to catchException. Any other exception, network
					// failures included, is caught by the outer handler and goes there too.
					this.catchException(action, e, listener);
				}
			}
		} catch (Exception e) {
			LogUtil.e("ContactManager", "get myprofile: ", e);
			this.catchException(action, e, listener);
		}
		return false;
	}

    /**
     * Builds the request body on the calling thread, then sends it as a PUT on a new thread. The
     * outcome reaches the listener as UpdateMyProfile.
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
        // Only non-null MyProfile values are copied into this Friend, which
        // switchFriendToPrivateProfileObj turns into the request body.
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
        // The address is always attached, even when neither city nor province is set.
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
        String data = switchFriendToPrivateProfileObj(uprofile).toString();
        final String str = authorizationString;
        String updateurl = settingManager.getUPDATE_MY_PROFILES();
        // The choice between the HTTPS and plain update URL follows HttpUtil.isTLSNeed, as in the
        // fetch.
        if (!HttpUtil.isTLSNeed) {
            updateurl = settingManager.getUPDATE_MY_PROFILES();
        } else {
            updateurl = settingManager.getUPDATE_MY_PROFILESHttps();
        }
        // The profile object is passed to the request along with the serialized body.
        new Thread(new CommonHttpRequestRunnable("PUT", updateurl, str, data, listener,
            ActionHandlerListener.ActionTypes.UpdateMyProfile, profile)).start();
    }

    /**
     * Requests another user's profile. The URL is SEARCH_OTHER_USER with the friend's person id
     * appended directly, with no separator added.
     */
    public void getUserProfile(Friend friend, ActionHandlerListener al) {
        // Action and listener are stored on the shared instance before any check. The failure
        // calls below pass no listener argument of their own.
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
        urlMember = SettingManager.getInstance().getSEARCH_OTHER_USER()
            + friend.getPersonId();
        friendMember = friend;
        // The friend stays in friendMember after this method returns.
        new Thread(new CommonHttpRequestRunnable("GET", urlMember, authorizationString, null)).start();
    }

    /*
     * Looks up which of the given friends are GDLink users.
     */
    public void getGDLinkFriends(List<Friend> friends, ActionHandlerListener al) {
        // The listener, the friend list and the action are stored on the shared instance before
        // the credential check. The list itself is not checked for null here.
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
        new Thread(new CommonHttpRequestRunnable("GET", urlMember, authorizationString, null)).start();
    }
}
