/*
 * Holds one user's message-prompt switches: seven boolean flags tied to a user account string,
 * serializable so the whole set can be stored or passed at once. The no-argument constructor turns
 * every flag on and leaves the account null, the full constructor sets the account and all flags
 * in one call, and the getters and setters read or change single values afterwards.
 */
package com.ralrovik.ums.more.system.model;

import java.io.Serializable;

/**
 *  消息提示设置
 * 
 */

public class SettingInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	// 接收文件
	private boolean fileTransfer;
	// 视频分享
	private boolean videoShare;
	// 视频通话
	private boolean videoCall;
	// IM聊天
	private boolean imChat;
	/**
	 * One more prompt flag; like the six others it starts as true in the no-argument constructor.
	 */
	private boolean videoAlter;
	// 震动提醒
	private boolean vibratingAlter;
	// 好友上线提示
	private boolean friendNotice;
	// 用户账号
	private String userId;

	/**
	 * Default settings for a new user: all seven flags are true, and userId stays null until
	 * setUserId is called.
	 */
	public SettingInfo() {
		super();
		fileTransfer=true;
		videoShare=true;
		videoCall=true;
		imChat=true;
		videoAlter=true;
		vibratingAlter=true;
		friendNotice=true;
	}

	/**
	 * Arguments follow the field order, with the account first and friendNotice last, so swapping
	 * two booleans here silently swaps two settings.
	 */
	public SettingInfo(String userid, boolean file, boolean videoshare, boolean videocall, boolean im, boolean videoalter, boolean vibrating,boolean friendNotice) {
		this.userId = userid;
		this.fileTransfer = file;
		this.videoShare = videoshare;
		this.videoCall = videocall;
		this.imChat = im;
		this.videoAlter = videoalter;
		this.vibratingAlter = vibrating;
		this.friendNotice = friendNotice;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userid) {
		this.userId = userid;
	}

	public boolean isFileTransfer() {
		return fileTransfer;
	}

	public void setFileTransfer(boolean fileTransfer) {
		this.fileTransfer = fileTransfer;
	}

	public boolean isVideoShare() {
		return videoShare;
	}

	public void setVideoShare(boolean videoShare) {
		this.videoShare = videoShare;
	}

	public boolean isVideoCall() {
		return videoCall;
	}

	public void setVideoCall(boolean videoCall) {
		this.videoCall = videoCall;
	}

	public boolean isImChat() {
		return imChat;
	}

	public void setImChat(boolean imChat) {
		this.imChat = imChat;
	}

	public boolean isVideoAlter() {
		return videoAlter;
	}

	public void setVideoAlter(boolean videoAlter) {
		this.videoAlter = videoAlter;
	}

	public boolean isVibratingAlter() {
		return vibratingAlter;
	}

	public void setVibratingAlter(boolean vibratingAlter) {
		this.vibratingAlter = vibratingAlter;
	}


	public boolean isFriendNotice() {
		return friendNotice;
	}

	public void setFriendNotice(boolean friendNotice) {
		this.friendNotice = friendNotice;
	}

	/**
	 * Lists the seven flags in field order, separated by spaces, and leaves out userId; with
	 * defaults it gives "fileTransfer:true videoShare:true ... friendNotice:true".
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("fileTransfer:").append(fileTransfer);
		sb.append(" videoShare:").append(videoShare);
		sb.append(" videoCall:").append(videoCall);
		sb.append(" imChat:").append(imChat);
		sb.append(" videoAlter:").append(videoAlter);
		sb.append(" vibratingAlter:").append(vibratingAlter);
		sb.append(" friendNotice:").append(friendNotice);
		return sb.toString();
	}
}
