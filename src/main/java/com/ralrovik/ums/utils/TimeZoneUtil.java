/*
 * Converts between date-time strings and time zones, mostly around GMT+0. Parsing goes through a
 * lazily cached pattern with a numeric offset, and output goes through a cached GMT+0 "yyyy-MM-dd
 * HH:mm:ss" format; both caches are static and shared by all callers. timeZoneChanged clears the
 * local-zone cache and the output format, so the next getter calls rebuild them. Compact
 * "yyyyMMddHHmmss" strings are shifted between zones by parsing them in one zone and formatting
 * them in another.
 */
package com.ralrovik.ums.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * GMT时间，北京时间，当前时区，utc转当前时区 等一些时间转换的工具类
 */
public class TimeZoneUtil {

	/**
	 * Built lazily by getFormatService; timeZoneChanged does not clear it.
	 */
	public static DateFormat dateFormat = null;
	public static DateFormat dateFormatTo = null;
	public static String Zone0 = "GMT+0";
	public static String Zone8 = "GMT+8";
	public static TimeZone gmt0TimeZone = TimeZone.getTimeZone(Zone0);
	public static TimeZone gmt8TimeZone = TimeZone.getTimeZone(Zone8);
	/**
	 * Filled on the first getLocalTimeZone call and reset to null by timeZoneChanged.
	 */
	public static TimeZone localTimeZone = null;

	public static Date dateReversalFromUTC(String timeInfoFrom, String timeMode) throws ParseException {
		Date dateTo = null;
		String timeFrom = timeInfoFrom;
		try {
			// Input without a '+' gets "+0000" appended so the Z pattern can parse it, e.g.
			// "2016-05-19T08:24:10" becomes "2016-05-19T08:24:10+0000". timeInfoFrom must not be
			// null, because contains is called on it.
			if (!timeInfoFrom.contains("+")) {
				timeFrom += "+0000";
			}
			dateTo = getFormatService().parse(timeFrom);
		} catch (ParseException e1) {
			// The parse error is printed and swallowed, so the method returns null instead of
			// throwing.
			e1.printStackTrace();
		}
		return dateTo;
	}

	/*
	 * 完整日期时间描述，例子：2016-05-19 16:24:11
	 */
	public static synchronized DateFormat getFormat0TimeZone() {
		if (dateFormatTo == null) {
			dateFormatTo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dateFormatTo.setTimeZone(gmt0TimeZone);
		}

		return dateFormatTo;
	}

	/*
	 * 完整日期时间描述,包含时区，例子：2016-05-19T08:24:10+0000
	 */
	public static synchronized DateFormat getFormatService() {
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		}
		return dateFormat;
	}

	/** 缓存的系统默认时区 */
	public static TimeZone getLocalTimeZone() {
		if (localTimeZone == null) {
			localTimeZone = TimeZone.getDefault();
		}
		return localTimeZone;
	}

	/**
	 * 按小时偏移量得到一个SimpleTimeZone
	 */
	public static TimeZone getTimeZone(int timeZoneOffset) {

		// Hours outside -12..13 fall back to 0.
		if (timeZoneOffset > 13 || timeZoneOffset < -12) {
			timeZoneOffset = 0;
		}

		// Hours are turned into milliseconds, e.g. 8 gives 28,800,000. The first ID with that raw
		// offset names a SimpleTimeZone, which has no daylight-saving rules.
		String[] ids = TimeZone.getAvailableIDs(timeZoneOffset * 60 * 60
				* 1000);
		if (ids.length == 0) {
			// if no ids were returned, something is wrong. get the default
			// timezone
			return TimeZone.getDefault();
		}
		return new SimpleTimeZone(timeZoneOffset * 60 * 60 * 1000, ids[0]);
	}

	/**
	 * 获取TimeZone
	 */
	public static TimeZone getTimeZone(String _timeZone) {
		if (StringUtil.isNullOrEmpty(_timeZone)) {
			return TimeZone.getDefault();
		} else {
			// An ID that TimeZone does not recognise yields GMT.
			return TimeZone.getTimeZone(_timeZone);
		}
	}

	public static String timeReversal(String timeInfoFrom, String timeMode) {
		Date dateTo = null;
		String timeFrom = timeInfoFrom;
		try {
			if (!timeInfoFrom.contains("+")) {
				timeFrom += "+0000";
			}
			dateTo = getFormatService().parse(timeFrom);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		// Returns "" when parsing failed. Otherwise the instant is rewritten in GMT+0, e.g.
		// "2016-05-19T16:24:11+0800" gives "2016-05-19 08:24:11".
		return dateTo == null ? "" : getFormat0TimeZone().format(dateTo);
	}

	/** 时区 改下，可以在改变系统设置后，重新获取一个系统时区 */
	public static void timeZoneChanged() {
		localTimeZone = null;
		dateFormatTo = null;
	}

	/***
	 * 将timeStr的TimeZone时区，转成另外的TimeZone时区
	 * 
	 * @param timeStr
	 * @param startZone
	 *            原时区
	 * @param endZone
	 *            目标时区
	 */
	public static String timeZoneTransform(String timeStr, TimeZone startZone,
			TimeZone endZone) {
		String result = null;
		try {
			if (StringUtil.isNullOrEmpty(timeStr)) {
				return "";
			}
			DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			// Parsing in startZone and then formatting in endZone shifts the wall-clock time, e.g.
			// "20160519082410" from GMT+0 to GMT+8 gives "20160519162410". Empty input returns ""
			// and a parse failure returns null.
			df.setTimeZone(startZone);
			Date date = df.parse(timeStr);
			df.setTimeZone(endZone);
			result = df.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 用于对一个utc字符串，转到一个当前系统所在时区的时间字符串
	 * 
	 * @param timeStr
	 *            时间字符串,可以为null
	 */
	public static String utcToLocalTime(final String timeStr) {
		if (StringUtil.isNullOrEmpty(timeStr)) {
			return "";
		}

		try {
			// 字符串本来格式就是yyyyMMddHHmmss，后台给的utc时间都是GMT的，所以必须改变时区
			DateFormat df = DateFormatUtil.getyyyyMMddHHmmssDateFormat();
			// The input is read as GMT+0 and then written in the device's current default zone,
			// not the cached localTimeZone. A parse failure returns null.
			df.setTimeZone(gmt0TimeZone);
			final Date date = df.parse(timeStr);
			df.setTimeZone(TimeZone.getDefault());
			// 这里必须用当前系统的时间才是对的
			return df.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}

}
