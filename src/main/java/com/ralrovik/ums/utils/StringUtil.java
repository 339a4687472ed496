package com.ralrovik.ums.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.SecureRandom;
import java.util.regex.Pattern;

/**
 * String helpers shared by every part.
 */
public class StringUtil {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.%+\\-]+@[\\w\\-]+(\\.[\\w\\-]+)+$");

	private static final Pattern ID = Pattern.compile("^\\d+$");

	/** Characters a number, or a ";" separated list of numbers, may hold. */
	private static final Pattern NUMBER = Pattern.compile("^[\\d+\\-() ;,*#]+$");

	private static final String RANDOM_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private static final SecureRandom RANDOM = new SecureRandom();

	/** XML special characters and their entities, "&" first so escaping does not escape twice. */
	private static final String[][] ENTITIES = { { "&", "&amp;" },
			{ "<", "&lt;" }, { ">", "&gt;" }, { "\"", "&quot;" },
			{ "'", "&apos;" } };

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** True for null, empty, blank or the text "null". */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0
				|| "null".equalsIgnoreCase(str.trim());
	}

	/** Null-safe equality: two nulls are equal. */
	public static boolean equals(String str1, String str2) {
		return str1 == null ? str2 == null : str1.equals(str2);
	}

	/** null becomes "". */
	public static String getString(String str) {
		return str == null ? "" : str;
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str.trim()).matches();
	}

	/** A numeric account id. */
	public static boolean isID(String str) {
		return str != null && ID.matcher(str.trim()).matches();
	}

	/** True when the text holds only characters of phone numbers, or is an e-mail address (a rule's target). */
	public static boolean checkNumber(String str) {
		return str != null && (NUMBER.matcher(str).matches() || isEmail(str));
	}

	/** A random string of letters and digits of the given length. */
	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/** The pinyin sort key of a name. */
	public static String convertHanziToPinyin(String str) {
		return HanziToPinyin.getInstance().getSortKey(str);
	}

	/** Escapes the XML special characters to entities. */
	public static String encodeString(String str) {
		if (str == null) {
			return null;
		}
		for (String[] entity : ENTITIES) {
			str = str.replace(entity[0], entity[1]);
		}
		return str;
	}

	/** Turns XML entities back into characters, "&amp;" last. */
	public static String decodeString(String str) {
		if (str == null) {
			return null;
		}
		str = str.replace("&#39;", "'");
		for (int i = ENTITIES.length - 1; i >= 0; i--) {
			str = str.replace(ENTITIES[i][1], ENTITIES[i][0]);
		}
		return str;
	}

	/** Text taken from XML made readable for display: entities decoded. */
	public static String filterXmlString(String str) {
		return decodeString(str);
	}

	/** Reads a stream as UTF-8 text. */
	public static String convertStreamToString(InputStream is) {
		return convertStreamToString(is, "UTF-8");
	}

	/** Reads a stream as text in the given charset, keeping its line breaks; null on failure. */
	public static String convertStreamToString(InputStream is, String charset) {
		if (is == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset));
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
		} catch (IOException e) {
			LogUtil.e("StringUtil", "convertStreamToString", e);
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// ignore
			}
		}
		return sb.toString();
	}
}
