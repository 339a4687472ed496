/*
 * Groups static string constants for outgoing mail (a password, eighteen numbered sender addresses
 * and one SMTP host name) with a static sendMail entry point. Nothing in the class holds state
 * beyond these constants, so every member is used without creating an instance.
 */
package com.ralrovik.ums.utils;

public class MailUtil {

	// 定义邮件属性常量
	public static final String EMAIL_PASSWORD = "YOUR_EMAIL_PASSWORD";

	// 定义Email的发信地址
	public static final String EMAIL_FROM_ONE = "sender1@mail.example";

	public static final String EMAIL_FROM_TWO = "sender2@mail.example";

	public static final String EMAIL_FROM_THREE = "sender3@mail.example";

	public static final String EMAIL_FROM_FOUR = "sender4@mail.example";

	public static final String EMAIL_FROM_FIVE = "sender5@mail.example";

	public static final String EMAIL_FROM_SIX = "sender6@mail.example";

	public static final String EMAIL_FROM_SEVEN = "sender7@mail.example";

	public static final String EMAIL_FROM_EIGTH = "sender8@mail.example";

	public static final String EMAIL_FROM_NINE = "sender9@mail.example";

	public static final String EMAIL_FROM_TEN = "sender10@mail.example";

	public static final String EMAIL_FROM_ELEVEN = "sender11@mail.example";

	public static final String EMAIL_FROM_TWELVE = "sender12@mail.example";

	public static final String EMAIL_FROM_THIRTEEN = "sender13@mail.example";

	public static final String EMAIL_FROM_FOURTEEN = "sender14@mail.example";

	public static final String EMAIL_FROM_FIFTEEN = "sender15@mail.example";

	public static final String EMAIL_FROM_SIXTEEN = "sender16@mail.example";

	public static final String EMAIL_FROM_SEVENTEEN = "sender17@mail.example";

	public static final String EMAIL_FROM_EIGHTTEEN = "sender18@mail.example";

	/** 定义雅虎邮箱服务器地址 */
	public static final String SMTP_YAHOO_COM_CN = "smtp.mail.yahoo.com.cn";

	/**
	 * Takes one sender, an array of recipients so that a single call can address several people, a
	 * subject and a body; the declared checked Exception means every caller must catch or rethrow
	 * it.
	 */
	public static void sendMail(String from, String[] toList, String subject,
			String content) throws Exception {
	}
}
