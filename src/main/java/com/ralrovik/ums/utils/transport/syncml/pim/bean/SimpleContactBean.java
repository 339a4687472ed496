/*
 * SimpleContactBean holds one address-book contact's names, number, emails, grouping and avatar
 * fields, and derives the text shown for it from those fields. getContactName picks a display
 * name, falling back to the name parts ordered by the default locale, and getScreenDisplayName
 * adds the friend nickname for friends only. The compare method ranks two ContactBean values by
 * presence state and then by collated name. Identity for equals and hashCode depends on
 * contactType. copy refreshes the descriptive fields from another bean and keeps this bean's
 * identity fields.
 */
package com.ralrovik.ums.utils.transport.syncml.pim.bean;

import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.transport.syncml.pim.db.PimInfo;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Модель атрибутов контакта в адресной книге
 */
public class SimpleContactBean implements Serializable,Comparator<ContactBean> {

    private static final long serialVersionUID = 1L;

    /**
     * contactType holds one of these three values; only CONTACT_TYPE_FRIEND changes behaviour
     * here, in getScreenDisplayName, equals and hashCode.
     */
    public static final int CONTACT_TYPE_FRIEND = 1;// 好友

    public static final int CONTACT_TYPE_LINKED = 2;//多gsmlink联系人，绑定到同一个好友，并且只有一个在手机通讯录中

    public static final int CONTACT_TYPE_CONTACT = 3;//通讯录的联系人

    /**
     * contact_id来自于通讯录，即android系统自带的联系人ID
     */
    private long peopleId;

    /**
     * 联系人姓，可能没有这个值
     */
    private String familyName;

    /**
     * 联系人名，可能没有这个值
     */
    private String firstName;

    /**
     * 显示名，显示名= 姓 + 名
     * 或者：当姓或者名都没有的时候，取号码
     */
    private String displayName;

    /**
     * 好友的显示昵称
     */
    private String friendDisplayName;

    /**
     * 昵称的第一个字的首字母
     */
    private String nameHeadLetter;

    /**
     * 字母拼音,用于搜索排序
     */
    private String simpleSortKey;

    /**
     * 主号码
     */
    private String numberMain;

    /**
     * 主邮箱
     */
    private String emailMain;

    /**
     * 家庭邮箱
     */
    private String emailHome;

    /**
     * 签名
     */
    private String signature;

    /**
     * 联系人类型(1:好友、2:关联的联系人、3:本地联系人)
     */
    private int contactType = CONTACT_TYPE_CONTACT;

    /**
     * 服务器端好友组ID
     */
    private String groupId = "0";

    /**
     * 分组名称
     */
    private String groupName;

    /**
     * Passed to HeadImageInfo as its UmsId by toHeadImageInfo.
     */
    private String userId;//UMSID

    private String odUserid;

    /**
     * The setter stores the caller's list itself, so later changes to that list show through this
     * bean.
     */
    private List<String> thirdFriendIdAndType;//关联的标识ID,可多个

    private String thirdFriendId; //关联的标识ID
    /**
     * Becomes the URL of the HeadImageInfo built by toHeadImageInfo, and copy takes it from the
     * source bean.
     */
    private String photoUrl;


    /**
     * 是否被标记
     */
    private boolean checked = false;

    /**
     * 是否为临时添加的联系人，新加的好友
     */
    private boolean isTempContact = false;

    /**
     * 显示给人看的类型
     */
    public String showSnsType;

    /**
     * 显示用的文件名，作为头像信息的用户ID
     */
    public String showFileName;


    /**
     * 本地好友的关联好友，键为thirdFriendID，值为thirdFriend对应的昵称
     */
    private HashMap<String,String> linkFriends = new HashMap<String,String>();




    public String getOdUserid() {
		return odUserid;
	}

	public void setOdUserid(String odUserid) {
		this.odUserid = odUserid;
	}

	/**
	 * Returns the bean's own map, so callers that change it change this bean; after
	 * setLinkFriends(null) this returns null.
	 */
	public HashMap<String, String> getLinkFriends() {
		return linkFriends;
	}

	public void setLinkFriends(HashMap<String, String> linkFriends) {
		this.linkFriends = linkFriends;
	}

	public String getThirdFriendId() {
		return thirdFriendId;
	}

	public void setThirdFriendId(String thirdFriendId) {
		this.thirdFriendId = thirdFriendId;
	}

    public long getPeopleId() {
        return peopleId;
    }

    public void setPeopleId(long peopleId) {
        this.peopleId = peopleId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFriendDisplayName() {
        return friendDisplayName;
    }

    public void setFriendDisplayName(String friendDisplayName) {
        this.friendDisplayName = friendDisplayName;
}

    public String getNameHeadLetter() {
        return nameHeadLetter;
    }

    public void setNameHeadLetter(String nameHeadLetter) {
        this.nameHeadLetter = nameHeadLetter;
    }

    public String getSimpleSortKey() {
        return simpleSortKey;
    }

    public void setSimpleSortKey(String simpleSortKey) {
        this.simpleSortKey = simpleSortKey;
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

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<String> getThirdFriendIdAndType() {
		return thirdFriendIdAndType;
	}

	/**
	 * Keeps the reference as given; no defensive copy is made.
	 */
	public void setThirdFriendIdAndType(List<String> pThirdFriendId) {
		this.thirdFriendIdAndType = pThirdFriendId;
	}

	/**
     * 获取头像URL路径
     * @return
     */
    public String getPhotoUrl(){
        return photoUrl;
    }

    public void setPhotoUrl(String strPhotoUrl){
        this.photoUrl = strPhotoUrl;
    }

    /**
     * 是否被标记
     * @return checked
     */
    public boolean isChecked() {
        return checked;
    }

    /**
     * 设置isCheck标记
     * @param checked
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isTempContact() {
        return isTempContact;
    }

    public void setTempContact(boolean bTempContact) {
        this.isTempContact = bTempContact;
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


    /**
     * 得到联系人显示名称
     * @return Contact name
     */
    public String getContactName() {
        // Starts empty, so the result is "" when displayName, firstName and familyName are all
        // null or empty.
        String contactName = "";
        // A non-empty displayName wins outright; the name parts are used only when it is null or
        // empty.
        if (!StringUtil.isNullOrEmpty(displayName)){
            contactName = displayName;
        }else{
            if (!StringUtil.isNullOrEmpty(firstName) && !StringUtil.isNullOrEmpty(familyName)){
                // The JVM default language is read on every call. For firstName "Wei" and
                // familyName "Zhang", language "zh" gives "Zhang Wei" and any other language gives
                // "Wei Zhang".
                if(Locale.getDefault().getLanguage().equals("zh")){
                    contactName = familyName + " " + firstName;
                }else{
                    contactName = firstName + " " + familyName;
                }
            }else if(!StringUtil.isNullOrEmpty(firstName) && StringUtil.isNullOrEmpty(familyName)){
                contactName = firstName;
            }else if(StringUtil.isNullOrEmpty(firstName) && !StringUtil.isNullOrEmpty(familyName)){
                contactName = familyName;
            }
        }

        return contactName;
    }

    /**
     * 用户屏幕显示的联系人列表界面排序用的昵称
     */
    public String getScreenDisplayName(){
        String contactName = this.getContactName();
        String screenDisplayName = contactName;
        // Only friends get their nickname. For friendDisplayName "Ann" and contact name "Anna Lee"
        // the result is "Ann(Anna Lee)", and with an empty contact name it is just "Ann". Other
        // types return getContactName unchanged.
        if (!StringUtil.isNullOrEmpty(friendDisplayName) && contactType==CONTACT_TYPE_FRIEND){
            if (!StringUtil.isNullOrEmpty(contactName)){
                screenDisplayName = friendDisplayName+"("+contactName+")";
            }else{
                screenDisplayName = friendDisplayName;
            }
        }

        return screenDisplayName;
    }

    @Override
    public int compare(ContactBean bean1, ContactBean bean2) {
        // A new Collator for Locale.CHINA is created on each call, so Chinese names sort by that
        // collation rather than by raw char codes.
        Collator cmp = Collator.getInstance(java.util.Locale.CHINA);
        String tempStateFirst = getStatusValue(bean1.getState());
        String tempStateTwo = getStatusValue(bean2.getState());
        // The ranks are single-digit strings, so string order equals numeric order: "0" for
        // Online, "1" for Busy, "6" for anything else. Online against Busy gives a negative result
        // and puts Online first. Names break ties only between equal ranks.
        int flag = tempStateFirst.compareTo(tempStateTwo);
        if (flag == 0) {
            String tempNameFirst = bean1.getContactName();
            String tempNameTwo = bean2.getContactName();
            flag = cmp.compare(tempNameFirst, tempNameTwo);
        }
        return flag;
    }

    private String getStatusValue(String status) {
        // Calling equals on the literals lets a null status pass without an exception; it falls
        // through to the default rank "6".
        String value = "6";
        if ("Online".equals(status)) {
            value = "0";
        } else if ("Busy".equals(status)) {
            value = "1";
        }
        return value;
    }

    public String toString(){
        // Builds a one-line debug dump of selected fields; StringBuffer prints null fields as
        // "null".
        StringBuffer sb = new StringBuffer(256);
        sb.append("firstName:").append(firstName);
        sb.append("  familyname:").append(familyName);
        sb.append("  displayname:").append(displayName);
        sb.append("  friendDisplayName:").append(friendDisplayName);
        sb.append(" homeemail:").append(emailHome);
        sb.append("  contactType:").append(contactType);
        sb.append("  numberMain:").append(numberMain);
        sb.append("  signature:").append(signature);
        sb.append(" displayName:").append(displayName);
        sb.append(" headLetter:").append(nameHeadLetter);
        return sb.toString();
    }

    /**
     * Builds a new HeadImageInfo on each call. showFileName goes to its user ID and userId goes to
     * its UmsId.
     */
    public HeadImageInfo toHeadImageInfo(){
        HeadImageInfo
                headImageInfo = new HeadImageInfo();
        headImageInfo.setContactId(peopleId);
        headImageInfo.setSnsType(showSnsType);
        headImageInfo.setUserId(showFileName);
        headImageInfo.setUrl(photoUrl);
        headImageInfo.setSignature(signature);
        headImageInfo.setUmsId(userId);
        return headImageInfo;
    }

    @Override
    public int hashCode() {
        // Mixes contactType with groupName for friends and with peopleId for all other types, as
        // equals does. The two 32-bit halves of peopleId are XORed into one int.
        final int prime = 31;
        int result = 1;
        result = prime * result + contactType;
        if (contactType == SimpleContactBean.CONTACT_TYPE_FRIEND) {
            result = prime * result + ((groupName == null) ? 0 : groupName.hashCode());
        } else {
            result = prime * result + (int) (peopleId ^ (peopleId >>> 32));
        }
        return result;
    }

    /**
     * Friends are equal when their groupName values are equal and non-null, so two friend beans in
     * the same group count as one in a HashSet. A friend with a null groupName equals only itself.
     * All other types are equal when contactType and peopleId match. The getClass check keeps
     * subclass instances from equalling plain SimpleContactBean instances.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        SimpleContactBean other = (SimpleContactBean) obj;
        if (contactType != other.contactType)
            return false;
        if(contactType ==SimpleContactBean.CONTACT_TYPE_FRIEND){
            if (groupName == null || !groupName.equals(other.groupName))
                return false;
        }else{
            if (peopleId != other.peopleId)
                return false;
        }
        return true;
    }

    /**
     * bean must be non-null. Only descriptive fields are copied; peopleId, contactType, groupId,
     * groupName, userId, checked, isTempContact and linkFriends keep this bean's values, so equals
     * and hashCode stay unchanged.
     */
    public void copy(SimpleContactBean bean)
    {
        this.displayName = bean.displayName;
        this.emailHome = bean.emailHome;
        this.emailMain = bean.emailMain;
        this.familyName = bean.familyName;
        this.firstName = bean.firstName;
        this.numberMain = bean.numberMain;
        this.photoUrl = bean.photoUrl;
        this.showFileName = bean.showFileName;
        this.showSnsType = bean.showSnsType;
        this.signature = bean.signature;
        this.simpleSortKey = bean.simpleSortKey;

        // Runs after the copy, so it tests the displayName just taken from bean. An empty
        // displayName is replaced by numberMain, or by emailMain when numberMain is also empty,
        // and the copied simpleSortKey is then overwritten by PimInfo.getSimpleSortKeyByDisplay of
        // that value. For example, an empty name with numberMain "12345" gives displayName
        // "12345".
        if(StringUtil.isNullOrEmpty(displayName)){
            String tempNumber=numberMain;
            if(StringUtil.isNullOrEmpty(tempNumber)){
                // Reached when both displayName and numberMain are empty; emailMain is used as it
                // is, even if it is also empty.
                displayName = emailMain;
                simpleSortKey = PimInfo.getSimpleSortKeyByDisplay(emailMain);
            }else{
                displayName = numberMain;
                simpleSortKey = PimInfo.getSimpleSortKeyByDisplay(numberMain);
            }
        }
    }
}
