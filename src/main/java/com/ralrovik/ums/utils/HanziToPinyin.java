package com.ralrovik.ums.utils;

import android.icu.text.Transliterator;

/**
 * Sort keys of names: Chinese characters are written in pinyin (without tones), every other
 * character stays as it is, so the first character of the key is the name's index letter.
 */
public class HanziToPinyin {

	private static final String TAG = "HanziToPinyin";

	private static HanziToPinyin instance;

	private Transliterator transliterator;

	private HanziToPinyin() {
	}

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	private static boolean hasHanzi(String str) {
		for (int i = 0; i < str.length(); i++) {
			if (Character.UnicodeScript.of(str.charAt(i)) == Character.UnicodeScript.HAN) {
				return true;
			}
		}
		return false;
	}

	public synchronized String getSortKey(String name) {
		if (name == null || !hasHanzi(name)) {
			return name;
		}
		try {
			if (transliterator == null) {
				transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
			}
			return transliterator.transliterate(name);
		} catch (RuntimeException e) {
			LogUtil.e(TAG, "getSortKey", e);
			return name;
		}
	}
}
