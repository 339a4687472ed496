package com.ralrovik.ums.contact.logic;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.base.Person;
import com.ralrovik.ums.contact.model.Friend;
import com.ralrovik.ums.contact.model.MyProfile;
import com.ralrovik.ums.utils.Constants;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.JSONUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.TimeZoneUtil;
import com.ralrovik.ums.utils.db.MyProfileDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactManager extends BaseAction {
    private static int[] $SWITCH_TABLE$com$ralrovik$ums$utils$impl$ActionHandlerListener$ActionTypes;
    private Friend friendMember;

    /**
     * Handles a parsed response according to the action. A null result, an unknown action or any
     * unexpected shape ends in exactly one success or failure callback.
     */
    private void parseJsonResult(JSONObject resultObj, ActionHandlerListener.ActionTypes action, ActionHandlerListener listener, MyProfile mProfile) {
        if (resultObj != null) {
            // Cases match the value the lookup table returns for the action's ordinal, not the
            // ordinal itself.
            switch ($SWITCH_TABLE$com$ralrovik$ums$utils$impl$ActionHandlerListener$ActionTypes()[action.ordinal()]) {
                case 48:
                    // Starts a new Friend carrying the signed-in user's id and account, so the
                    // parsed private fields are attached to the current user.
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
                            // Both "000000" and "0" count as success.
                            if ("000000".equals(resultCode) || "0".equals(resultCode)) {
                                if (resultObj.has("PrivateProfile")) {
                                    privateProfileObj = JSONUtil.getJsonObject(resultObj, "PrivateProfile");
                                    Friend privateFriendObj = parsePrivateProfileObj(this.friendMember, privateProfileObj);
                                    if (privateFriendObj != null) {
                                        // This replaces only the local parameter; the caller's
                                        // MyProfile object is not updated, and the fresh profile
                                        // reaches the caller only through the database write
                                        // below.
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
                                            // The number is stored after passing through
                                            // Constants.Format.subStr, not as received.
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
                                        // An empty photo string skips both the profile field and
                                        // the file write.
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
                                        String Update_time = privateFriendObj.getLastUpdate();
                                        if (Update_time != null) {
                                            LogUtil.i("TAGS", "222" + Update_time);
                                            mProfile.setLastUpdate(Update_time);
                                        }
                                        String homePage = privateFriendObj.getHomepage();
                                        if (homePage != null) {
                                            mProfile.setHomepage(homePage);
                                        }
                                        // Upsert keyed by user id: an existing row is updated,
                                        // otherwise a new one is inserted.
                                        if (MyProfileDbHelper.getInstance(RalroVikDroid.getContext()).queryMyprofile(mProfile.getUserId()) != null) {
                                            LogUtil.i("tag", "updata myprofile db...");
                                            MyProfileDbHelper.getInstance(RalroVikDroid.getContext()).updateMyprofile(mProfile);
                                        } else {
                                            MyProfileDbHelper.getInstance(RalroVikDroid.getContext()).insertMyProfile(mProfile);
                                        }
                                        handleActionSuccess(action, null, listener);
                                        break;
                                    }
                                    // parsePrivateProfileObj returns null only when the
                                    // PrivateProfile value could not be read as an object.
                                    handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_PARSE_DATA, null, listener);
                                    break;
                                }
                                // A successful result with no PrivateProfile is still reported as
                                // success, but nothing is stored.
                                handleActionSuccess(action, null, listener);
                                break;
                            }
                            handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
                            break;
                        }
                        handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
                        break;
                    } catch (JSONException e) {
                        // getJSONObject throws when Result is not an object, and getString throws
                        // when resultCode is absent. Both cases go to catchException instead of
                        // the failure callbacks.
                        catchException(action, e, listener);
                        break;
                    }
                // Unlike case 48, this case writes into the mProfile passed in, so the caller must
                // supply a non-null profile for this action.
                case 51:
                    if (resultObj.has("Result")) {
                        JSONObject resultCodeObj = new JSONObject();
                        resultCodeObj = JSONUtil.getJsonObject(resultObj, "Result");
                        // Result is present but is not a readable object or has no resultCode.
                        if (resultCodeObj == null || !resultCodeObj.has("resultCode")) {
                            handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
                            break;
                        }
                        String resultCode = JSONUtil.getString(resultCodeObj, "resultCode");
                        if ("000000".equals(resultCode) || "0".equals(resultCode)) {
                            // A missing PhotoURL leaves the profile's URL as it was, but the
                            // profile is still saved.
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
                case 52:
                    // PublicProfile takes precedence when both keys exist. SummaryProfile is
                    // parsed with the same parser.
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
                default:
                    handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
                    break;
            }
            return;
        }
        handleActionFailure(action, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null, listener);
    }

    // Reads the <retCode> value from the XML response and reports it to the listener
    private void makeInviteFriendResult(String inviteFriendResult) {
        // The offset 9 is the length of "<retCode>", so the text between the tags is taken;
        // "<retCode>0</retCode>" yields "0". Both tags must be present, or substring throws
        // StringIndexOutOfBoundsException.
        String result = inviteFriendResult.substring(inviteFriendResult.indexOf("<retCode>") + 9, inviteFriendResult.indexOf("</retCode>"));
        // Without a listener nothing is reported, even for a recognised code.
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
     * Fills the given friend in place from the profile JSON and returns that same object, or null
     * if either argument is null. Absent keys leave the matching fields untouched.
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
                    // Name, BirthInfo, PhoneNum and the other parts are inner-class instances
                    // created on this friend.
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
                // Only this field also rejects an empty string; the others reject only null.
                if (!StringUtil.isNullOrEmpty(Update_time)) {
                    LogUtil.i("TAGS", "111:" + Update_time);
                    friend.setLastUpdate(Update_time);
                }
            }
            if (pObj.has("Birthday")) {
                // Dates are read as yyyy-MM-dd in the GMT0 zone, so "1990-05-17" becomes midnight
                // GMT of that day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.setTimeZone(TimeZoneUtil.gmt0TimeZone);
                String birthday = JSONUtil.getString(pObj, "Birthday");
                // If parsing fails, the date stays at the current time, while the raw string is
                // still stored below.
                Date birth = new Date();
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
            if (pObj.has("PrimaryMobile")) {
                try {
                    // If the value cannot be read, the error is logged and the mobile number stays
                    // unset.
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
            if (pObj.has("Gender")) {
                String genderString = JSONUtil.getString(pObj, "Gender");
                if (genderString != null) {
                    // A non-numeric gender throws NumberFormatException, which is not caught here.
                    // 1 maps to Female, 2 to Male, and any other number to Unknown.
                    switch (Integer.parseInt(genderString)) {
                        case 1:
                            friend.setSex(Person.Sex.Female);
                            break;
                        case 2:
                            friend.setSex(Person.Sex.Male);
                            break;
                        default:
                            friend.setSex(Person.Sex.Unknown);
                            break;
                    }
                }
            }
            JSONObject addrObj;
            if (pObj.has("Address")) {
                addrObj = new JSONObject();
                addrObj = JSONUtil.getJsonObject(pObj, "Address");
                // An Address object with neither City nor Province still sets an empty address on
                // the friend.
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
            if (pObj.has("WorkInfo")) {
                // If the value is not an array, the error is logged and this empty array stays in
                // place, so the block below is skipped.
                array = new JSONArray();
                try {
                    array = pObj.getJSONArray("WorkInfo");
                } catch (JSONException e) {
                    LogUtil.e("ContactManager", e.getMessage(), e);
                }
                if (!(array == null || array.length() == 0)) {
                    // Only the first work entry is used; the rest are ignored.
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
            if (pObj.has("SchoolInfo")) {
                array = new JSONArray();
                try {
                    array = pObj.getJSONArray("SchoolInfo");
                } catch (JSONException e) {
                    LogUtil.e("ContactManager", e.getMessage(), e);
                }
                if (!(array == null || array.length() == 0)) {
                    addrObj = new JSONObject();
                    // Only the first school entry is used.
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
            if (pObj.has("PhotoData")) {
                String photoData = JSONUtil.getString(pObj, "PhotoData");
                if (photoData != null) {
                    friend.setFriendPhotoBase64(photoData);
                }
            }
            if (pObj.has("Notes")) {
                String notes = JSONUtil.getString(pObj, "Notes");
                if (notes != null) {
                    // Notes are stored as the friend's signature.
                    friend.setSignature(notes);
                }
            }
        }
        return friend;
    }

}
