/*
 * Extends Person with friend-specific data: account, status and privacy strings, several photo
 * sources, an optional Notes block, an alternate Name, capability flags and the sync markers etag
 * and lastUpdate. Every member is a plain get/set with no validation. The groupId accessors
 * override Person's and use its inherited field, and toString prints a fixed subset of fields.
 */
package com.ralrovik.ums.contact.model;

import com.ralrovik.ums.base.Person;

import java.io.Serializable;

/**
 * 联系人类，继承Person，为联系人类所特有
 */
public class Friend extends Person implements Serializable {

	/**
	 * Fixed at 1L. Changing it makes Java reject previously serialized Friend streams with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 用户账号
	 */
	private String account;
	/**
	 * 用户年龄
	 */
	private String age;
	/**
	 * 用户状态
	 */
	private String status;
	/**
	 * 是否允许搜索（隐私设置）
	 */
	private String privacy;
	/**
	 * 签名
	 */
	private String signature = null;
	/**
	 * 好友头像的Url
	 */
	private String friendPhotoUrl = null;
	/**
	 * One of three independent photo fields, alongside friendPhotoUrl and remoteUri. Nothing in
	 * this class chooses between them or keeps them consistent.
	 */
	private String friendPhotoBase64 = null;
	/**
	 * 备注信息
	 */
	private Notes note = null;
	/**
	 * 别名name
	 */
	private Name alternateName = null;
	/**
	 * 昵称
	 */
	private String displayName;
	/**
	 * 关联的联系人的服务端的ContactID
	 */
	private String contactId;

	/**
	 * 服务返回的头像URL
	 */
	private String remoteUri;

	/**
	 * 添加的时间
	 */
	private String addFriendTime;

	/**
	 * 即时聊天能力
	 */
	private Boolean hasImChat;

	/**
	 * 文件传输能力
	 */
	private Boolean hasFileTransfer;

	/**
	 * 视频通话能力
	 */
	private Boolean hasVideoCall;

	/**
	 * 视频分享能力
	 */
	private Boolean hasVideoShare;
	/**
	 * home page url
	 */
	private String homepage ;

	/**
	 * 头像类型
	 */
	private String photoType;

	/**
	 * Stored exactly as given. This class never derives it from displayName or any name field.
	 */
	private String nameHeadLetter;

	/**
	 * Both are null until set. toString prints etag but leaves out lastUpdate.
	 */
	private String  etag,lastUpdate;

	public String getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getEtag() {
		return etag;
	}
	
	public String getNameHeadLetter() {
		return nameHeadLetter;
	}

	public void setNameHeadLetter(String nameHeadLetter) {
		this.nameHeadLetter = nameHeadLetter;
	}

	public void setEtag(String etag) {
		this.etag = etag;
	}

	
	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public String getPhotoType() {
		return photoType;
	}

	public void setPhotoType(String photoType) {
		this.photoType = photoType;
	}

	/**
	 * A non-static inner class, so each Notes holds a reference to its enclosing Friend and must
	 * be created as friend.new Notes(). Serializing a Notes therefore also serializes that Friend.
	 */
	public class Notes implements Serializable {
		private String screenName;
		private PhoneNum mobileNum;
		private PhoneNum phoneNum;
		private EmailInfo email;

		public String getScreenName() {
			return screenName;
		}

		public void setScreenName(String screenName) {
			this.screenName = screenName;
		}

		public PhoneNum getMobileNum() {
			return mobileNum;
		}

		public void setMobileNum(PhoneNum mobileNum) {
			this.mobileNum = mobileNum;
		}

		public PhoneNum getPhoneNum() {
			return phoneNum;
		}

		public void setPhoneNum(PhoneNum phoneNum) {
			this.phoneNum = phoneNum;
		}

		public EmailInfo getEmail() {
			return email;
		}

		public void setEmail(EmailInfo email) {
			this.email = email;
		}

	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPrivacy() {
		return privacy;
	}

	public void setPrivacy(String privacy) {
		this.privacy = privacy;
	}

	public Name getAlternateName() {
		return alternateName;
	}

	public void setAlternateName(Name alternateName) {
		this.alternateName = alternateName;
	}

	public String getFriendPhotoUrl() {
		return friendPhotoUrl;
	}

	public void setFriendPhotoUrl(String friendPhotoUrl) {
		this.friendPhotoUrl = friendPhotoUrl;
	}

	/**
	 * Returns the groupId field inherited from Person directly, so both accessors share Person's
	 * storage.
	 */
	@Override
	public String getGroupId() {
		return groupId;
	}

	@Override
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public Notes getNote() {
		return note;
	}

	public void setNote(Notes note) {
		this.note = note;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getFriendPhotoBase64() {
		return friendPhotoBase64;
	}

	public void setFriendPhotoBase64(String friendPhotoBase64) {
		this.friendPhotoBase64 = friendPhotoBase64;
	}

	public String getRemoteUri() {
		return remoteUri;
	}

	public void setRemoteUri(String remoteUri) {
		this.remoteUri = remoteUri;
	}

	public String getAddFriendTime() {
		return addFriendTime;
	}

	public void setAddFriendTime(String addFriendTime) {
		this.addFriendTime = addFriendTime;
	}

	/**
	 * The capability flags are Boolean wrappers with three states, where null means never set.
	 * Unboxing a null one into a boolean throws NullPointerException.
	 */
	public Boolean getHasImChat() {
		return hasImChat;
	}

	public void setHasImChat(Boolean hasImChat) {
		this.hasImChat = hasImChat;
	}

	public Boolean getHasFileTransfer() {
		return hasFileTransfer;
	}

	public void setHasFileTransfer(Boolean hasFileTransfer) {
		this.hasFileTransfer = hasFileTransfer;
	}

	public Boolean getHasVideoCall() {
		return hasVideoCall;
	}

	public void setHasVideoCall(Boolean hasVideoCall) {
		this.hasVideoCall = hasVideoCall;
	}

	public Boolean getHasVideoShare() {
		return hasVideoShare;
	}

	public void setHasVideoShare(Boolean hasVideoShare) {
		this.hasVideoShare = hasVideoShare;
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	/**
	 * Builds one line of labelled fields. StringBuffer.append prints null values as the text null.
	 * For example, a friend with only displayName "Ann" set gives "mobileNum:null etag:null
	 * displayName:Ann signature:null hasImChat:null hasFileTransfer:null hasVideoCall:null
	 * hasVideoShare:null".
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		// mobileNum is not declared in Friend, so it comes from Person. The null check avoids
		// calling getPhone on null and prints the same null text instead.
		if (mobileNum != null) {
			sb.append("mobileNum:").append(mobileNum.getPhone());
		}else {
			sb.append("mobileNum:").append("null");
		}
		sb.append(" etag:").append(etag);
		sb.append(" displayName:").append(displayName);
		sb.append(" signature:").append(signature);
		sb.append(" hasImChat:").append(hasImChat);
		sb.append(" hasFileTransfer:").append(hasFileTransfer);
		sb.append(" hasVideoCall:").append(hasVideoCall);
		sb.append(" hasVideoShare:").append(hasVideoShare);
		return sb.toString();


	}
}
