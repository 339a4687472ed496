/*
 * Process-wide singleton holding eleven boolean flags, each false until set, each with one getter
 * and one setter. getInstance creates the object lazily under the class lock. initSettingProperty
 * clears the reference, so the next getInstance returns a fresh object with every flag false
 * again. Callers that kept the old reference go on reading the old flags. In this code
 * SettingBlackManager sets the blackList flag after a blacklist fetch succeeds.
 */
package com.ralrovik.ums.more;

/**
 * 应用配置参数, 单例
 */
public class SettingProperty {
	/**
	 * Null until the first getInstance and again after initSettingProperty.
	 */
	private static SettingProperty instance = null;

	private boolean msgPolicy = false; // 消息策略
	private boolean msgReply = false; // 快捷短信回复
	private boolean msgCopy = false; // 消息备份
	private boolean msgForward = false; // 消息转发
	private boolean settings = false; // 群组
	private boolean packageSet = false; // 套餐设置
	private boolean emailConfig = false; // 邮箱配置
	private boolean blackList = false; // 黑名单
	private boolean emailInfo = false; // 邮件
	private boolean msgSignPage = false; // 短信签名
	private boolean smsToEmail = false; //短信转邮件

	private SettingProperty() {
	}

	/**
	 * Being static and synchronized, this locks on the class, so two threads cannot both see null
	 * and create two objects.
	 */
	public synchronized static SettingProperty getInstance() {
		if (instance == null) {
			instance = new SettingProperty();
		}
		return instance;
	}
	
	/**
	 * Not synchronized; it only clears the reference, and flags set on the dropped object are lost
	 * for later getInstance callers.
	 */
	public static void initSettingProperty() {
		instance = null;
	}
	
	/**
	 * This getter alone uses the get prefix instead of is; the flag works the same way as the
	 * others.
	 */
	public boolean getSmsToEmail() {
		return smsToEmail;
	}

	public void setSmsToEmail(boolean smsToEmail) {
		this.smsToEmail = smsToEmail;
	}
	
	public boolean isMsgSignPage() {
		return msgSignPage;
	}

	public void setMsgSignPage(boolean msgSignPage) {
		this.msgSignPage = msgSignPage;
	}

	public boolean isEmailInfo() {
		return emailInfo;
	}

	public void setEmailInfo(boolean emailInfo) {
		this.emailInfo = emailInfo;
	}
	
	public boolean isBlackList() {
		return blackList;
	}

	public void setBlackList(boolean blackList) {
		this.blackList = blackList;
	}

	public boolean isEmailConfig() {
		return emailConfig;
	}

	public void setEmailConfig(boolean emailConfig) {
		this.emailConfig = emailConfig;
	}

	public boolean isPackageSet() {
		return packageSet;
	}

	public void setPackageSet(boolean packageSet) {
		this.packageSet = packageSet;
	}

	public boolean isSettings() {
		return settings;
	}

	public void setSettings(boolean settings) {
		this.settings = settings;
	}

	public boolean isMsgForward() {
		return msgForward;
	}

	public void setMsgForward(boolean msgForward) {
		this.msgForward = msgForward;
	}

	public boolean isMsgCopy() {
		return msgCopy;
	}

	public void setMsgCopy(boolean msgCopy) {
		this.msgCopy = msgCopy;
	}

	public boolean isMsgReply() {
		return msgReply;
	}

	public void setMsgReply(boolean msgReply) {
		this.msgReply = msgReply;
	}

	public boolean isMsgPolicy() {
		return msgPolicy;
	}

	public void setMsgPolicy(boolean msgPolicy) {
		this.msgPolicy = msgPolicy;
	}

	
}
