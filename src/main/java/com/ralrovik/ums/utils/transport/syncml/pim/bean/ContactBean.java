/*
 * Carries one contact's data as a serializable bean: names, birthday, note, a base64 photo,
 * organisation and address parts, sync and group keys, and typed lists of numbers, e-mails, web
 * addresses, addresses and organisations. Most list fields start as empty ArrayLists that the add
 * methods append to. mOrgList is the exception: it starts null and is created by the first
 * addOrganization call. A few methods derive values: getContactName falls back to toName,
 * getPhotoBitmap decodes photo, and toMergeBean builds on toHeadImageInfo and getContactName. The
 * nested ContactMethod, AddressData and OrganizationData types are Serializable too, so their
 * lists serialize with the bean.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.bean;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralrovik.ums.contact.model.MergeContactBean;
import com.ralrovik.ums.utils.image.HeadImageInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One contact as the PIM layer carries it: read from the contacts provider (PimInfo), parsed
 * from a vCard (VCardProcessor) or filled by the add/edit screens. The list getters return live,
 * non-null lists that callers add to.
 */
public class ContactBean implements Serializable {

    /**
     * Fixed at 1. Every field here, including the nested classes in the lists, goes into the
     * serialized form, so keeping this value lets compatible changes still read older data, while
     * changing it makes old data fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 when unset; toMergeBean turns it into the merge id string, so an unset bean
     * yields "0".
     */
    private long peopleId;
    /**
     * getContactName returns this first when it is non-empty, and toName falls back to it when
     * every name part is blank.
     */
    private String displayName;
    /**
     * firstName, middleName, familyName, prefix and suffix are the parts toName joins, in the
     * order prefix, first, middle, family, suffix.
     */
    private String firstName;
    private String middleName;
    private String familyName;
    private String prefix;
    private String suffix;
    private String gender;
    private String birthday;
    private String note;
    private String marriage;
    private String signature;
    /**
     * Base64 text of the picture; getPhotoBitmap decodes it on each call and caches no Bitmap, and
     * the field may be null or empty.
     */
    private String photo;
    /**
     * numberMain, emailMain, emailHome and emailWork are single strings kept apart from mPhoneList
     * and mEmailList; nothing here keeps them in step with those lists.
     */
    private String numberMain;
    private String emailMain;
    private String emailHome;
    private String emailWork;
    /**
     * The org fields hold one organisation's parts as flat strings, separate from the
     * OrganizationData entries in mOrgList; nothing here copies between them.
     */
    private String orgCompany;
    private String orgDepartment;
    private String orgTitle;
    private String orgDescription;
    private String orgLocation;
    /**
     * Flat address parts, kept apart from the AddressData entries in mAddrList; addAddress does
     * not touch them.
     */
    private String pobox;
    private String street;
    private String neighborhood;
    private String city;
    private String region;
    private String postcode;
    private String country;
    private String school;
    private String course;
    private String batch;
    private String state;
    private String requestId;
    private String accountName;
    private String accountType;
    private String userId;
    private String serverContactId;
    private String relServerContactId;
    /** The contact's group; "0" is the default group every contact starts in. */
    private String groupId = "0";
    private String syncType;
    private String version;
    private String hashCode;
    /**
     * getHashCode returns this string; it has no effect on Object.hashCode().
     */
    private String memHashCode;
    private String lastCommunicateTime;
    private String showSnsType;
    private String showFileName;
    private String simpleSortKey;
    private String nameHeadLetter;
    private String friendDisplayName;
    /**
     * toHeadImageInfo passes this field, not photoUrl or photo, so only this one reaches the head
     * image.
     */
    private String umsPhoteUrl;
    private String photoUrl;
    private String phoneticGivenName;
    private String phoneticMiddleName;
    private String phoneticFamilyName;
    /**
     * getContactName's second choice, after displayName.
     */
    private String contactName;
    private String newGroupId;
    private String groupName;
    private boolean msgBlacklist;
    private boolean checked;
    /**
     * A separate flag: setPhoto does not change it and getHasPhoto does not look at photo, so the
     * caller must keep the two in step.
     */
    private boolean hasPhoto;
    /**
     * An int that reads 0 until assigned.
     */
    private int contactType;
    /**
     * The typed number, e-mail and account lists start empty, and their getters hand back the live
     * list, so adding through a getter changes the bean. Their setters store the argument as
     * given, null included, so after setting null the getter returns null.
     */
    private List<String> numberMobile = new ArrayList<String>();
    private List<String> numberHome = new ArrayList<String>();
    private List<String> numberWork = new ArrayList<String>();
    private List<String> numberWorkMobile = new ArrayList<String>();
    private List<String> numberOther = new ArrayList<String>();
    private List<String> numberFaxHome = new ArrayList<String>();
    private List<String> numberFaxWork = new ArrayList<String>();
    private List<String> numberOtherFax = new ArrayList<String>();
    private List<String> emailOther = new ArrayList<String>();
    /**
     * AccountBean lists split by kind (chat, social, other and extObj); each entry is a name/value
     * pair.
     */
    private List<AccountBean> accountChat = new ArrayList<AccountBean>();
    private List<AccountBean> accountSocial = new ArrayList<AccountBean>();
    private List<AccountBean> accountOther = new ArrayList<AccountBean>();
    private List<AccountBean> extObj = new ArrayList<AccountBean>();
    /**
     * The ContactMethod and AddressData lists also start empty, but their setters replace null
     * with a fresh empty list, so their getters never return null.
     */
    private ArrayList<ContactMethod> mPhoneList = new ArrayList<ContactMethod>();
    private ArrayList<ContactMethod> mEmailList = new ArrayList<ContactMethod>();
    private ArrayList<ContactMethod> mWebList = new ArrayList<ContactMethod>();
    private ArrayList<AddressData> mAddrList = new ArrayList<AddressData>();
    /**
     * Unlike the other lists, it starts null and its setter keeps null. addOrganization creates it
     * on first use, so getmOrgList may return null.
     */
    private ArrayList<OrganizationData> mOrgList;

    /**
     * Leaves every string null except groupId "0", peopleId at 0, and the lists as their field
     * initialisers set them.
     */
    public ContactBean() {
    }

    public long getPeopleId() {
        return peopleId;
    }

    public void setPeopleId(long peopleId) {
        this.peopleId = peopleId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getMarriage() {
        return marriage;
    }

    public void setMarriage(String marriage) {
        this.marriage = marriage;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getNumberMain() {
        return numberMain;
    }

    public void setNumberMain(String numberMain) {
        this.numberMain = numberMain;
    }

    public String getEmailMain() {
        return emailMain;
    }

    public void setEmailMain(String emailMain) {
        this.emailMain = emailMain;
    }

    public String getEmailHome() {
        return emailHome;
    }

    public void setEmailHome(String emailHome) {
        this.emailHome = emailHome;
    }

    public String getEmailWork() {
        return emailWork;
    }

    public void setEmailWork(String emailWork) {
        this.emailWork = emailWork;
    }

    public String getOrgCompany() {
        return orgCompany;
    }

    public void setOrgCompany(String orgCompany) {
        this.orgCompany = orgCompany;
    }

    public String getOrgDepartment() {
        return orgDepartment;
    }

    public void setOrgDepartment(String orgDepartment) {
        this.orgDepartment = orgDepartment;
    }

    public String getOrgTitle() {
        return orgTitle;
    }

    public void setOrgTitle(String orgTitle) {
        this.orgTitle = orgTitle;
    }

    public String getOrgDescription() {
        return orgDescription;
    }

    public void setOrgDescription(String orgDescription) {
        this.orgDescription = orgDescription;
    }

    public String getOrgLocation() {
        return orgLocation;
    }

    public void setOrgLocation(String orgLocation) {
        this.orgLocation = orgLocation;
    }

    public String getPobox() {
        return pobox;
    }

    public void setPobox(String pobox) {
        this.pobox = pobox;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServerContactId() {
        return serverContactId;
    }

    public void setServerContactId(String serverContactId) {
        this.serverContactId = serverContactId;
    }

    public String getRelServerContactId() {
        return relServerContactId;
    }

    public void setRelServerContactId(String relServerContactId) {
        this.relServerContactId = relServerContactId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSyncType() {
        return syncType;
    }

    public void setSyncType(String syncType) {
        this.syncType = syncType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }

    public String getMemHashCode() {
        return memHashCode;
    }

    public void setMemHashCode(String memHashCode) {
        this.memHashCode = memHashCode;
    }

    public String getLastCommunicateTime() {
        return lastCommunicateTime;
    }

    public void setLastCommunicateTime(String lastCommunicateTime) {
        this.lastCommunicateTime = lastCommunicateTime;
    }

    public String getShowSnsType() {
        return showSnsType;
    }

    public void setShowSnsType(String showSnsType) {
        this.showSnsType = showSnsType;
    }

    public String getShowFileName() {
        return showFileName;
    }

    public void setShowFileName(String showFileName) {
        this.showFileName = showFileName;
    }

    public String getSimpleSortKey() {
        return simpleSortKey;
    }

    public void setSimpleSortKey(String simpleSortKey) {
        this.simpleSortKey = simpleSortKey;
    }

    public String getNameHeadLetter() {
        return nameHeadLetter;
    }

    public void setNameHeadLetter(String nameHeadLetter) {
        this.nameHeadLetter = nameHeadLetter;
    }

    public String getFriendDisplayName() {
        return friendDisplayName;
    }

    public void setFriendDisplayName(String friendDisplayName) {
        this.friendDisplayName = friendDisplayName;
    }

    public String getUmsPhoteUrl() {
        return umsPhoteUrl;
    }

    public void setUmsPhoteUrl(String umsPhoteUrl) {
        this.umsPhoteUrl = umsPhoteUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhoneticGivenName() {
        return phoneticGivenName;
    }

    public String getPhoneticMiddleName() {
        return phoneticMiddleName;
    }

    public String getPhoneticFamilyName() {
        return phoneticFamilyName;
    }

    public String getNewGroupId() {
        return newGroupId;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setMsgBlacklist(boolean msgBlacklist) {
        this.msgBlacklist = msgBlacklist;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean getHasPhoto() {
        return hasPhoto;
    }

    public int getContactType() {
        return contactType;
    }

    public void setHasPhoto(boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

    public List<String> getNumberMobile() {
        return numberMobile;
    }

    public void setNumberMobile(List<String> numberMobile) {
        this.numberMobile = numberMobile;
    }

    public List<String> getNumberHome() {
        return numberHome;
    }

    public void setNumberHome(List<String> numberHome) {
        this.numberHome = numberHome;
    }

    public List<String> getNumberWork() {
        return numberWork;
    }

    public void setNumberWork(List<String> numberWork) {
        this.numberWork = numberWork;
    }

    public List<String> getNumberWorkMobile() {
        return numberWorkMobile;
    }

    public void setNumberWorkMobile(List<String> numberWorkMobile) {
        this.numberWorkMobile = numberWorkMobile;
    }

    public List<String> getNumberOther() {
        return numberOther;
    }

    public void setNumberOther(List<String> numberOther) {
        this.numberOther = numberOther;
    }

    public List<String> getNumberFaxHome() {
        return numberFaxHome;
    }

    public void setNumberFaxHome(List<String> numberFaxHome) {
        this.numberFaxHome = numberFaxHome;
    }

    public List<String> getNumberFaxWork() {
        return numberFaxWork;
    }

    public void setNumberFaxWork(List<String> numberFaxWork) {
        this.numberFaxWork = numberFaxWork;
    }

    public List<String> getNumberOtherFax() {
        return numberOtherFax;
    }

    public void setNumberOtherFax(List<String> numberOtherFax) {
        this.numberOtherFax = numberOtherFax;
    }

    public List<String> getEmailOther() {
        return emailOther;
    }

    public void setEmailOther(List<String> emailOther) {
        this.emailOther = emailOther;
    }

    public List<AccountBean> getAccountChat() {
        return accountChat;
    }

    public void setAccountChat(List<AccountBean> accountChat) {
        this.accountChat = accountChat;
    }

    public List<AccountBean> getAccountSocial() {
        return accountSocial;
    }

    public void setAccountSocial(List<AccountBean> accountSocial) {
        this.accountSocial = accountSocial;
    }

    public List<AccountBean> getAccountOther() {
        return accountOther;
    }

    public void setAccountOther(List<AccountBean> accountOther) {
        this.accountOther = accountOther;
    }

    public List<AccountBean> getExtObj() {
        return extObj;
    }

    public void setExtObj(List<AccountBean> extObj) {
        this.extObj = extObj;
    }

    public ArrayList<ContactMethod> getmPhoneList() {
        return mPhoneList;
    }

    public void setmPhoneList(ArrayList<ContactMethod> mPhoneList) {
        // Null becomes a new empty list so addPhone can always append; a non-null list is kept as
        // the same object, not copied.
        this.mPhoneList = mPhoneList != null ? mPhoneList : new ArrayList<ContactMethod>();
    }

    public ArrayList<ContactMethod> getmEmailList() {
        return mEmailList;
    }

    public void setmEmailList(ArrayList<ContactMethod> mEmailList) {
        this.mEmailList = mEmailList != null ? mEmailList : new ArrayList<ContactMethod>();
    }

    public ArrayList<ContactMethod> getmWebList() {
        return mWebList;
    }

    public void setmWebList(ArrayList<ContactMethod> mWebList) {
        this.mWebList = mWebList != null ? mWebList : new ArrayList<ContactMethod>();
    }

    public ArrayList<AddressData> getmAddrList() {
        return mAddrList;
    }

    public void setmAddrList(ArrayList<AddressData> mAddrList) {
        this.mAddrList = mAddrList != null ? mAddrList : new ArrayList<AddressData>();
    }

    public ArrayList<OrganizationData> getmOrgList() {
        return mOrgList;
    }

    public void setmOrgList(ArrayList<OrganizationData> mOrgList) {
        // Stores the argument as given, null included; a later addOrganization recreates the list
        // if it is null.
        this.mOrgList = mOrgList;
    }

    /**
     * Builds a ContactMethod from data and type only; isLightShow stays false, and a null data
     * still adds an entry.
     */
    public void addPhone(String data, String type, String label, String isPrimary) {
        ContactMethod cm = new ContactMethod();
        cm.data = data;
        cm.type = type;
        mPhoneList.add(cm);
    }

    /**
     * Appends the given object itself. Null is skipped and duplicates are not checked, so the same
     * number can appear twice.
     */
    public void addPhone(ContactMethod method) {
        if (method != null) {
            mPhoneList.add(method);
        }
    }

    /**
     * Same as the phone variant: only data and type are copied into the new entry in mEmailList.
     */
    public void addEmail(String data, String type, String label, String isPrimary) {
        ContactMethod cm = new ContactMethod();
        cm.data = data;
        cm.type = type;
        mEmailList.add(cm);
    }

    /**
     * Null is ignored; any other method is appended as is.
     */
    public void addEmail(ContactMethod method) {
        if (method != null) {
            mEmailList.add(method);
        }
    }

    /**
     * Note the order: data comes second and type third, after label, and only those two are copied
     * into the new entry.
     */
    public void addWeb(String label, String data, String type, String isPrimary, String x) {
        ContactMethod cm = new ContactMethod();
        cm.data = data;
        cm.type = type;
        mWebList.add(cm);
    }

    /**
     * Appends a non-null method to mWebList; null is dropped without error.
     */
    public void addWeb(ContactMethod method) {
        if (method != null) {
            mWebList.add(method);
        }
    }

    /**
     * Copies all nine arguments into a new AddressData and appends it. The order runs street first
     * and type and label last, so zipCode is the sixth argument.
     */
    public void addAddress(String street, String pobox, String neighborhood, String city,
            String state, String zipCode, String country, String type, String label) {
        AddressData ad = new AddressData();
        ad.street = street;
        ad.pobox = pobox;
        ad.neighborhood = neighborhood;
        ad.city = city;
        ad.state = state;
        ad.zipCode = zipCode;
        ad.country = country;
        ad.type = type;
        ad.label = label;
        mAddrList.add(ad);
    }

    /**
     * Null is skipped; the object itself is appended.
     */
    public void addAddress(AddressData address) {
        if (address != null) {
            mAddrList.add(address);
        }
    }

    /**
     * Fills type, company, title, department and unit, with title before department in the
     * arguments, then goes through addOrganization(OrganizationData), which creates mOrgList if it
     * is still null.
     */
    public void addOrganization(String type, String company, String title, String department,
            String unit, String label) {
        OrganizationData od = new OrganizationData();
        od.type = type;
        od.company = company;
        od.title = title;
        od.department = department;
        od.unit = unit;
        addOrganization(od);
    }

    /**
     * Creates mOrgList lazily on the first non-null org, so a bean that never gets one keeps a
     * null list; a null org leaves the list untouched, even when the list is null.
     */
    public void addOrganization(OrganizationData org) {
        if (org != null) {
            if (mOrgList == null) {
                mOrgList = new ArrayList<OrganizationData>();
            }
            mOrgList.add(org);
        }
    }

    /** The name the contact is shown by: the display name, else the parts of the name. */
    public String getContactName() {
        // Example: displayName "Ann Lee" is returned as is, while displayName "" with contactName
        // null and first name "Ann" gives toName()'s "Ann".
        if (displayName != null && displayName.length() > 0) {
            return displayName;
        }
        // An empty contactName is still returned, since only null falls through to toName, which
        // may itself return an empty or null displayName.
        return contactName != null ? contactName : toName();
    }

    /** Joins prefix, given, middle and family name and suffix; the display name when none is set. */
    public String toName() {
        StringBuilder sb = new StringBuilder();
        // Fixed order: prefix, first, middle, family, suffix. Blank or null parts are skipped, and
        // each kept part is trimmed.
        for (String part : new String[] {prefix, firstName, middleName, familyName, suffix}) {
            if (part != null && part.trim().length() > 0) {
                // A space goes only between kept parts, so there are no leading, trailing or
                // double spaces: prefix "Dr", first " Ann ", middle null and family "Lee" give "Dr
                // Ann Lee".
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part.trim());
            }
        }
        // With no kept part the result is displayName, which can be null or empty. getContactName
        // only reaches here when displayName is empty or null, so it then yields that same empty
        // or null value.
        return sb.length() > 0 ? sb.toString() : displayName;
    }

    /** The base64 photo decoded, or null. */
    public Bitmap getPhotoBitmap() {
        // Skips decoding for a null or empty photo; both give null.
        if (photo == null || photo.length() == 0) {
            return null;
        }
        try {
            // Malformed base64 makes decode throw IllegalArgumentException, which is caught below,
            // so bad text yields null instead of propagating.
            byte[] bytes = android.util.Base64.decode(photo, android.util.Base64.DEFAULT);
            // BitmapFactory returns null when the bytes are not a decodable image, so the method
            // can return null even for valid base64.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public HeadImageInfo toHeadImageInfo() {
        // Passes peopleId, userId, null as the third argument, and umsPhoteUrl; photo and photoUrl
        // are not used, so only umsPhoteUrl reaches the result.
        return new HeadImageInfo(peopleId, userId, null, umsPhoteUrl);
    }

    public MergeContactBean toMergeBean() {
        // Turns peopleId into its decimal string (42 gives "42") and passes mPhoneList itself,
        // with no copy made here.
        return new MergeContactBean(String.valueOf(peopleId), toHeadImageInfo(), getContactName(),
                mPhoneList);
    }

    /** A phone number, e-mail address or web address with its type. */
    public static class ContactMethod implements Serializable {
        /**
         * Fixed at 1, like the outer class.
         */
        private static final long serialVersionUID = 1L;
        public String type;
        /**
         * Holds the number or address itself; the add methods copy their data argument here.
         */
        public String data;
        /**
         * False by default; no add method here sets it.
         */
        public boolean isLightShow;

        public ContactMethod() {
        }
    }

    /**
     * One address entry of mAddrList; it is Serializable so that a bean holding addresses
     * serializes without NotSerializableException.
     */
    public static class AddressData implements Serializable {
        private static final long serialVersionUID = 1L;
        public String type;
        public String label;
        public String street;
        public String pobox;
        public String neighborhood;
        public String city;
        public String state;
        /**
         * Filled from the sixth argument of addAddress.
         */
        public String zipCode;
        public String country;

        public AddressData() {
        }
    }

    /**
     * One organisation entry of mOrgList, filled by addOrganization; it is Serializable for the
     * same reason as AddressData.
     */
    public static class OrganizationData implements Serializable {
        private static final long serialVersionUID = 1L;
        public String type;
        public String company;
        public String department;
        public String title;
        /**
         * Set from the fifth argument of the string addOrganization.
         */
        public String unit;

        public OrganizationData() {
        }
    }
}
