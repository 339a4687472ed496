/*
 * Returns a new random UUID, either as an object or as its string form; both methods lock the
 * class while generating it.
 */
package com.ralrovik.ums.utils;

import java.util.UUID;

/**
 * Uuid产生的工具类,可以产生UUID对象,也可以产生其字符串形式
 */
public class UuidUtil {
	/**
	 * 随机生成的UUID
	 */
	public static synchronized UUID getUuid() {
		UUID uuid = UUID.randomUUID();
		return uuid;
	}

	/**
	 * 随机生成的UUID的字符串形式
	 */
	public static synchronized String getUuidStr() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

}
