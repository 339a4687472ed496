package com.ralrovik.ums.utils.transport.syncml.pim.bean;

/**
 * 联系人信息 JavaBean
 * 
 * 
 */
public class ContactsInfo {
	/**
	 * 当前联系人下取得的总数
	 */
	private int iContactTolCount = 0;

	/**
	 * 联系人姓名
	 */
	private String strName = "";

	/**
	 * 移动电话
	 */
	private String strMobile = "";

	/**
	 * 工作电话
	 */
	private String strWorkTel = "";

	/**
	 * 家庭电话
	 */
	private String strHomeTel = "";

	/**
	 * 其他电话
	 */
	private String strTel = "";

	/**
	 * Fax
	 */
	private String strFax = "";

	/**
	 * Email
	 */
	private String strEmail = "";

	/**
	 * CountryCode
	 */
	private String strCountryCode = "";

	/**
	 * 地址AddrExtra
	 */
	private String strAddrExtra = "";

	/**
	 * 地址AddrLocality
	 */
	private String strAddrLocality = "";

	/**
	 * 地址AddrPoBox
	 */
	private String strAddrPoBox = "";

	/**
	 * 邮编
	 */
	private String strPostalCode = "";

	/**
	 * AddrRegion
	 */
	private String strAddrRegion = "";

	/**
	 * AddrStreet
	 */
	private String strAddrStreet = "";

	/**
	 * BP（寻呼器）
	 */
	private String strAttrPager = "";

	/**
	 * 生日
	 */
	private String strBirthday = "";

	/**
	 * 姓
	 */
	private String strNameFamily = "";

	/**
	 * 名
	 */
	private String strNameGiven = "";

	/**
	 * 中间名
	 */
	private String strNameOther = "";

	/**
	 * 名前辍
	 */
	private String strNamePrefix = "";

	/**
	 * 名后辍
	 */
	private String strNameSuffix = "";

	/**
	 * Nickname
	 */
	private String strNickname = "";

	/**
	 * 个人说明
	 */
	private String strNote = "";

	/**
	 * 组织
	 */
	private String strOrg = "";

	/**
	 * 个人照片
	 */
	private String strPhoto = "";

	/**
	 * 个人照片URL
	 */
	private String strPhotoUrl = "";

	/**
	 * 头衔
	 */
	private String strTitle = "";

	/**
	 * 个人ID
	 */
	private String strUid = "";

	/**
	 * URL
	 */
	private String strUrl = "";

	/**
	 * Every string field starts as "" and iContactTolCount starts at 0. Getters return "" rather
	 * than null until a setter stores null.
	 */
	public ContactsInfo() {
	}

	/**
	 * @return the strEmail
	 */
	public String getStrEmail() {
		return strEmail;
	}

	/**
	 * @param email
	 *            the strEmail to set
	 */
	public void setStrEmail(String email) {
		// Setters in this class store the argument as given and never trim, validate or convert
		// it.
		strEmail = email;
	}

	/**
	 * @return the strFax
	 */
	public String getStrFax() {
		return strFax;
	}

	/**
	 * @param fax
	 *            the strFax to set
	 */
	public void setStrFax(String fax) {
		strFax = fax;
	}

	/**
	 * @return the strHomeTel
	 */
	public String getStrHomeTel() {
		return strHomeTel;
	}

	/**
	 * @param homeTel
	 *            the strHomeTel to set
	 */
	public void setStrHomeTel(String homeTel) {
		strHomeTel = homeTel;
	}

	/**
	 * @return the strMobile
	 */
	public String getStrMobile() {
		return strMobile;
	}

	/**
	 * @param mobile
	 *            the strMobile to set
	 */
	public void setStrMobile(String mobile) {
		strMobile = mobile;
	}

	/**
	 * @return the strName
	 */
	public String getStrName() {
		return strName;
	}

	/**
	 * @param name
	 *            the strName to set
	 */
	public void setStrName(String name) {
		// strName is stored on its own. Setting the family, given, other, prefix or suffix parts
		// never rebuilds it, and setting it never splits it into parts.
		strName = name;
	}

	/**
	 * @return the strTel
	 */
	public String getStrTel() {
		return strTel;
	}

	/**
	 * @param tel
	 *            the strTel to set
	 */
	public void setStrTel(String tel) {
		// The mobile, work, home, other, fax and pager numbers are separate fields with no shared
		// list, so one number can appear in several of them.
		strTel = tel;
	}

	/**
	 * @return the strWorkTel
	 */
	public String getStrWorkTel() {
		return strWorkTel;
	}

	/**
	 * @param workTel
	 *            the strWorkTel to set
	 */
	public void setStrWorkTel(String workTel) {
		strWorkTel = workTel;
	}

	/**
	 * @return the iContactTolCount
	 */
	public int getIContactTolCount() {
		return iContactTolCount;
	}

	/**
	 * @param contactTolCount
	 *            the iContactTolCount to set
	 */
	public void setIContactTolCount(int contactTolCount) {
		// This count is stored on its own and is not derived from how many fields are filled in.
		iContactTolCount = contactTolCount;
	}

	/**
	 * @return the strAddrExtra
	 */
	public String getStrAddrExtra() {
		return strAddrExtra;
	}

	/**
	 * @param addrExtra
	 *            the strAddrExtra to set
	 */
	public void setStrAddrExtra(String addrExtra) {
		strAddrExtra = addrExtra;
	}

	/**
	 * @return the strAddrLocality
	 */
	public String getStrAddrLocality() {
		return strAddrLocality;
	}

	/**
	 * @param addrLocality
	 *            the strAddrLocality to set
	 */
	public void setStrAddrLocality(String addrLocality) {
		strAddrLocality = addrLocality;
	}

	/**
	 * @return the strAddrPoBox
	 */
	public String getStrAddrPoBox() {
		return strAddrPoBox;
	}

	/**
	 * @param addrPoBox
	 *            the strAddrPoBox to set
	 */
	public void setStrAddrPoBox(String addrPoBox) {
		strAddrPoBox = addrPoBox;
	}

	/**
	 * @return the strAddrRegion
	 */
	public String getStrAddrRegion() {
		return strAddrRegion;
	}

	/**
	 * @param addrRegion
	 *            the strAddrRegion to set
	 */
	public void setStrAddrRegion(String addrRegion) {
		strAddrRegion = addrRegion;
	}

	/**
	 * @return the strAddrStreet
	 */
	public String getStrAddrStreet() {
		return strAddrStreet;
	}

	/**
	 * @param addrStreet
	 *            the strAddrStreet to set
	 */
	public void setStrAddrStreet(String addrStreet) {
		strAddrStreet = addrStreet;
	}

	/**
	 * @return the strAttrPager
	 */
	public String getStrAttrPager() {
		return strAttrPager;
	}

	/**
	 * @param attrPager
	 *            the strAttrPager to set
	 */
	public void setStrAttrPager(String attrPager) {
		strAttrPager = attrPager;
	}

	/**
	 * @return the strBirthday
	 */
	public String getStrBirthday() {
		return strBirthday;
	}

	/**
	 * @param birthday
	 *            the strBirthday to set
	 */
	public void setStrBirthday(String birthday) {
		// The birthday is kept as text with no format check, so a value that cannot be parsed is
		// only noticed by whoever parses it.
		strBirthday = birthday;
	}

	/**
	 * @return the strCountryCode
	 */
	public String getStrCountryCode() {
		return strCountryCode;
	}

	/**
	 * @param countryCode
	 *            the strCountryCode to set
	 */
	public void setStrCountryCode(String countryCode) {
		// The country code is not applied to any of the phone number fields.
		strCountryCode = countryCode;
	}

	/**
	 * @return the strNameFamily
	 */
	public String getStrNameFamily() {
		return strNameFamily;
	}

	/**
	 * @param nameFamily
	 *            the strNameFamily to set
	 */
	public void setStrNameFamily(String nameFamily) {
		strNameFamily = nameFamily;
	}

	/**
	 * @return the strNameGiven
	 */
	public String getStrNameGiven() {
		return strNameGiven;
	}

	/**
	 * @param nameGiven
	 *            the strNameGiven to set
	 */
	public void setStrNameGiven(String nameGiven) {
		strNameGiven = nameGiven;
	}

	/**
	 * @return the strNameOther
	 */
	public String getStrNameOther() {
		return strNameOther;
	}

	/**
	 * @param nameOther
	 *            the strNameOther to set
	 */
	public void setStrNameOther(String nameOther) {
		strNameOther = nameOther;
	}

	/**
	 * @return the strNamePrefix
	 */
	public String getStrNamePrefix() {
		return strNamePrefix;
	}

	/**
	 * @param namePrefix
	 *            the strNamePrefix to set
	 */
	public void setStrNamePrefix(String namePrefix) {
		strNamePrefix = namePrefix;
	}

	/**
	 * @return the strNameSuffix
	 */
	public String getStrNameSuffix() {
		return strNameSuffix;
	}

	/**
	 * @param nameSuffix
	 *            the strNameSuffix to set
	 */
	public void setStrNameSuffix(String nameSuffix) {
		strNameSuffix = nameSuffix;
	}

	/**
	 * @return the strNickname
	 */
	public String getStrNickname() {
		return strNickname;
	}

	/**
	 * @param nickname
	 *            the strNickname to set
	 */
	public void setStrNickname(String nickname) {
		strNickname = nickname;
	}

	/**
	 * @return the strNote
	 */
	public String getStrNote() {
		return strNote;
	}

	/**
	 * @param note
	 *            the strNote to set
	 */
	public void setStrNote(String note) {
		strNote = note;
	}

	/**
	 * @return the strOrg
	 */
	public String getStrOrg() {
		return strOrg;
	}

	/**
	 * @param org
	 *            the strOrg to set
	 */
	public void setStrOrg(String org) {
		strOrg = org;
	}

	/**
	 * @return the strPhoto
	 */
	public String getStrPhoto() {
		return strPhoto;
	}

	/**
	 * @param photo
	 *            the strPhoto to set
	 */
	public void setStrPhoto(String photo) {
		// strPhoto and strPhotoUrl are independent, and setting one neither clears nor fills the
		// other.
		strPhoto = photo;
	}

	/**
	 * @return the strPhotoUrl
	 */
	public String getStrPhotoUrl() {
		return strPhotoUrl;
	}

	/**
	 * @param photoUrl
	 *            the strPhotoUrl to set
	 */
	public void setStrPhotoUrl(String photoUrl) {
		strPhotoUrl = photoUrl;
	}

	/**
	 * @return the strPostalCode
	 */
	public String getStrPostalCode() {
		return strPostalCode;
	}

	/**
	 * @param postalCode
	 *            the strPostalCode to set
	 */
	public void setStrPostalCode(String postalCode) {
		// The postal code is a string, so leading zeros and letters are kept.
		strPostalCode = postalCode;
	}

	/**
	 * @return the strTitle
	 */
	public String getStrTitle() {
		return strTitle;
	}

	/**
	 * @param title
	 *            the strTitle to set
	 */
	public void setStrTitle(String title) {
		strTitle = title;
	}

	/**
	 * @return the strUid
	 */
	public String getStrUid() {
		return strUid;
	}

	/**
	 * @param strUid
	 *            the strUid to set
	 */
	public void setStrUid(String strUid) {
		this.strUid = strUid;
	}

	/**
	 * @return the strUrl
	 */
	public String getStrUrl() {
		return strUrl;
	}

	/**
	 * @param url
	 *            the strUrl to set
	 */
	public void setStrUrl(String url) {
		strUrl = url;
	}
}
