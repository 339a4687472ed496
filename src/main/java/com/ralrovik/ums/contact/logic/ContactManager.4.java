package com.ralrovik.ums.contact.logic;

import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseAction;
import com.ralrovik.ums.base.Person;
import com.ralrovik.ums.contact.model.ContactResult;
import com.ralrovik.ums.contact.model.ContactWithListID;
import com.ralrovik.ums.contact.model.Friend;
import com.ralrovik.ums.contact.model.Result;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.JSONUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.TimeZoneUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one Friend that parsePublicProfileObj fills in place, so every parse writes into and
 * returns the same instance.
 */
public class ContactManager extends BaseAction {
    private Friend friendMember;
    private SettingManager settingManager = SettingManager.getInstance();

    /**
     * @param publicProfilesObj
     * @function to parse JsonObject to Friend Object
     */
    private Friend parsePublicProfileObj(JSONObject publicProfilesObj) {
        JSONObject publicProfileObj = new JSONObject();
        if (publicProfilesObj != null) {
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
                // This runs after both Name and DisplayName are read, so a missing or empty
                // display name falls back to the first name. Moving it above either block would
                // test a stale value.
                friendMember.setDisplayName(friendMember.getName().getFirstName());
            }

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

            if (publicProfilesObj.has("Email")) {
                String email = JSONUtil.getString(publicProfilesObj, "Email");
                Person.EmailInfo emailInfo = friendMember.new EmailInfo();
                if (email != null) {
                    emailInfo.setEmailAddress(email);
                    friendMember.setEmail(emailInfo);
                }
            }

            if (publicProfilesObj.has("WorkInfo")) {
              JSONArray workInfoToArray=new JSONArray();
              try{
                  workInfoToArray = publicProfilesObj.getJSONArray("WorkInfo");
              } catch(JSONException jsonEx){
                  LogUtil.e("ContactManager",jsonEx.getMessage(),jsonEx);
              }
                JSONObject workInfoObj ;
                // When getJSONArray fails, the empty array from the line above is kept, so this
                // block is skipped. Only the first WorkInfo entry is read.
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
                // As with WorkInfo, only the first SchoolInfo entry is used.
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

            if (publicProfilesObj.has("Address")) {
                JSONObject addressObj = new JSONObject();
                Person.Address address = friendMember.new Address();
                addressObj = JSONUtil.getJsonObject(publicProfilesObj, "Address");
                // An Address that is not a JSON object leaves the home address unchanged.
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
                // The server sends Gender as a numeric string: 1 is Female, 2 is Male, and any
                // other number is Unknown. A non-numeric or null value makes Integer.parseInt
                // throw NumberFormatException out of this method. switchFriendToPrivateProfileObj
                // writes the same codes back.
                switch (Integer.parseInt(sex)) {
                    case 1:
                        friendMember.setSex(Person.Sex.Female);
                        break;
                    case 2:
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

            if (publicProfilesObj.has("Birthday")) {
                String birthday=JSONUtil.getString(publicProfilesObj, "Birthday");
                Person.BirthInfo birthInfo = friendMember.new BirthInfo();
                if (birthday != null && birthday.length()!=0) {
                    LogUtil.i("birthday", birthday);
                    // Expects "yyyy-MM-dd" parts in that order. For example, "1990-05-17" gives
                    // year "1990", month "05" and day "17". A value with fewer than three parts
                    // throws ArrayIndexOutOfBoundsException.
                    String[] birthdayInfo = birthday.split("-");
                    birthInfo.setBirthYear(birthdayInfo[0]);
                    birthInfo.setBirthMonth(birthdayInfo[1]);
                    birthInfo.setBirthDay(birthdayInfo[2]);
                }
                // Set even when Birthday is empty, so an empty value replaces any earlier birth
                // info with a blank BirthInfo.
                friendMember.setBirthInfo(birthInfo);
            }
            return friendMember;
        } else {
            return null;
        }
    }

    /**
     * Builds the update request as {"Privacy": n, "PrivateProfile": {...}}. Empty strings are sent
     * for unset sub-fields of Name, Birthday, Address, WorkInfo and SchoolInfo whenever the parent
     * object exists. When the parent is null, the key is left out altogether.
     */
    private JSONObject switchFriendToPrivateProfileObj(Friend friend) {
        JSONObject privateProfileObj = new JSONObject();
        JSONObject addressObj = new JSONObject();
        Person.Name name = friend.getName();
        if (name != null) {
            String firstName = name.getFirstName();
            if (firstName != null && firstName.length() != 0) {
                JSONObject nameObj =new JSONObject();
                // Only the first name is sent. MiddleName and LastName always go out empty.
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
        // PhotoData is left out only when the photo string equals "".
        if (!StringUtil.equals("", photoBase)) {
            JSONUtil.putPairIntoJsonObject(privateProfileObj, "PhotoData", photoBase);
        }
        Person.BirthInfo info = friend.getBirthInfo();
        if (info != null) {
            Date birthday = info.getDate();
            if (birthday != null && birthday.toString().length() != 0) {
                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
                // Formats in TimeZoneUtil.gmt0TimeZone rather than the device default zone, so the
                // same Date always yields the same day string.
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

        Person.Sex sex = friend.getSex();
        if (sex != null) {
            int sexType = 0;
            // This is the inverse of the Gender parse: Male is 2, Female is 1, and anything else
            // is 0.
            switch (sex) {
                case Male:
                    sexType = 2;
                    break;
                case Female:
                    sexType = 1;
                    break;
                default:
                    sexType = 0;
                    break;
            }
            JSONUtil.putPairIntoJsonObject(privateProfileObj, "Gender", sexType);
        }
        Person.Address address = friend.getHomeAddress();
        // Only City and Province are sent. Street and Country are not part of the request.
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

        Person.WorkInfo workInfo = friend.getWorkInfo();
        if (workInfo != null) {
            String coporation = workInfo.getCompanyName();
            if (coporation != null && coporation.length() != 0) {
                JSONObject workInfoObj = new JSONObject();
                // Sent as a one-element array under the lowercase key "company".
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
        if (friend.getPrivacy() != null && friend.getPrivacy().length()!=0) {
            // Privacy must hold an integer string, or parseInt throws NumberFormatException. It
            // defaults to 3 when missing or empty.
            JSONUtil.putPairIntoJsonObject(req, "Privacy", Integer.parseInt(friend.getPrivacy()));
        } else {
            JSONUtil.putPairIntoJsonObject(req, "Privacy", 3);
        }
        String photoType = friend.getPhotoType();
        if (photoType != null && photoType.length()!=0) {
            // PhotoType goes inside PrivateProfile, not at the top level beside Privacy.
            JSONUtil.putPairIntoJsonObject(privateProfileObj, "PhotoType", photoType);
        }
        JSONUtil.putPairIntoJsonObject(req, "PrivateProfile", privateProfileObj);

        return req;
    }

    /**
     * Returns at once. delAllContacts runs on a new thread each call, and its outcome is reported
     * from that thread through handleActionSuccess or handleActionFailure.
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
     * Sends the HTTP request on the calling thread and blocks until the response arrives.
     */
    public void delAllContacts(ActionHandlerListener listener) {
        LogUtil.d("ContactManager", "delAllContacts start time is " + System.currentTimeMillis());
        String userId = AASManager.getInstence().getUserInfo().getUserid();
        String token = AASManager.getInstence().getUserInfo().getToken();

        // Empty credentials fail with ERROR_PARAMETER_INVALID before any request is sent.
        if (!isAuthInfoValid(userId, token)) {
            LogUtil.e("ContactManager", " userId or token is empty");
            handleActionFailure(ActionHandlerListener.ActionTypes.DEL_ALL_CONTACTS, ActionHandlerListener.ErrorTypes.ERROR_PARAMETER_INVALID, null);
            return;
        }

        String encodeToken = getToken(userId, token);

        try {
            String response = null;
            // HttpUtil.isTLSNeed decides both the client and the URL. The plain and HTTPS delete
            // URLs come from separate SettingManager getters.
            if (!HttpUtil.isTLSNeed) {
                String url = settingManager.getDeleteAllContactsUrl();
                response = HttpUtil.sendDeleteRequest(encodeToken.trim(), url);
            } else {
                String url = settingManager.getDeleteAllContactsUrlHttps();
                response = HttpsUtil.sendDeleteRequest(encodeToken.trim(), url);
            }

            // An empty or null response is reported as ERROR_SERVER_EXCEPTION.
            if (!StringUtil.isNullOrEmpty(response)) {
                JSONObject retObj = JSONUtil.newObject(response);
                // A response without a "Result" key reports neither success nor failure.
                if (retObj.has("Result")) {
                    JSONObject resultObj = retObj.getJSONObject("Result");
                    String resultCode = resultObj.getString("resultCode");
                    // Only resultCode "0" counts as success. Any other code is reported as
                    // ERROR_DEL_ALL_CONTASTS.
                    if ("0".equals(resultCode)) {
                        ContactResult contactResult = new ContactResult();
                        Result result = new Result();
                        result.setResultCode(resultCode);
                        contactResult.setResult(result);
                        // Each version field is copied only if present in the response.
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
                        handleActionFailure(ActionHandlerListener.ActionTypes.DEL_ALL_CONTACTS, ActionHandlerListener.ErrorTypes.ERROR_DEL_ALL_CONTASTS, null);
                    }
                }
            } else {
                handleActionFailure(ActionHandlerListener.ActionTypes.DEL_ALL_CONTACTS, ActionHandlerListener.ErrorTypes.ERROR_SERVER_EXCEPTION, null);
            }
        } catch (Exception e) {
            // JSON errors, such as a Result without resultCode, land here and are only logged. No
            // handler is called.
            LogUtil.e("ContactManager", "delete all contact : ", e);
        }
    }

    /**
     * Starts createContacts on a new thread and returns at once. The list is passed by reference,
     * so changes the caller makes afterwards can be seen by the worker.
     */
    public void reqCreateContacts(final List<ContactWithListID> contactWithId, final ActionHandlerListener listener) {
        Thread temp = new Thread() {
            @Override
            public void run() {
                createContacts(contactWithId, listener);
            }
        };
        temp.start();
    }

}
