/*
 * Converts between epoch milliseconds, compact digit timestamps such as yyyyMMddHHmmss and display
 * strings, and hands out SimpleDateFormat instances. Most formatter getters build a fresh instance
 * on each call, using the app's UI language and the zone from TimeZoneUtil.getLocalTimeZone(). The
 * timestamp methods then set their own zone (UTC, local or caller-given) on that formatter before
 * formatting. The string helpers slice or split text at fixed positions and separators rather than
 * parsing it, so their inputs must already have the expected shape. The static calendar and zone
 * fields are set once when the class loads and are shared by every caller.
 */
package com.ralrovik.ums.utils;

import com.ralrovik.ums.RalroVikDroid;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatUtil {
    public static final String DATA_PATTEN_yyyyMMddHHmmss = "yyyyMMddHHmmss";
    public static final String DATA_PATTEN_yyMMddHHmmss = "yyMMddHHmmss";
    public static final String DATA_PATTEN_yyyy_MMddHHmmss = "yyyy-MM-dd HH:mm";

    /**
     * Captured once at class load and never refreshed in this class, so getDateTimeFromTimeZone
     * formats that load-time instant unless other code changes this public field.
     */
    public static Calendar calendar;
    /**
     * Holds the JVM default zone as it was at class load; later changes to the default zone are
     * not reflected here.
     */
    public static TimeZone defaultTimeZone;
    public static TimeZone gmt0TimeZone;
    
    static {
        calendar = Calendar.getInstance();
        defaultTimeZone = TimeZone.getDefault(); //获取默认时区
        gmt0TimeZone = TimeZone.getTimeZone("GMT+0");
    }

    /**
     * Filled lazily by getYyyyMMddHHmmssDateFormat and then shared by every caller of that method.
     */
    public static DateFormat yyyyMMddHHmmssDateFormat;

    public static String dateFormate(String time){
		String ret = "";
		if(!StringUtil.isNullOrEmpty(time)){
			// Takes the first eight characters as yyyyMMdd, e.g. "20010203040506" gives
			// "2001-02-03". Inputs that StringUtil.isNullOrEmpty rejects give "", while a shorter
			// non-empty input throws StringIndexOutOfBoundsException.
			ret = time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8);
		}
		return ret;
	}

    public static String dateTimeFormate(String time){
		String ret = "";
		// Reads characters 4 to 11 as MMddHHmm, so the input needs at least 12 characters. For
		// example, "20010203040506" gives "02-03 04:05", dropping the year and seconds.
		if(!StringUtil.isNullOrEmpty(time)){
			//MM-dd HH:mm
			ret = time.substring(4, 6) + "-" + time.substring(6, 8) + " " + time.substring(8, 10) + ":" + time.substring(10, 12);
		}
		return ret;
	}

    public static String formatDate(Date date){
    	// Builds a new formatter on each call with the JVM default locale and zone, not the
    	// TimeZoneUtil zone that the getters below use.
    	SimpleDateFormat sdf=new SimpleDateFormat("MM-dd HH:mm");
    	return sdf.format(date);
    }

    /**
     * 获取GMT+0时区yyMMddHHmmss格式的时间戳，末尾追加"0"
     * 
     * @param time
     * @return 时间戳long型转 yyMMddHHmmss格式的时间戳加"0"
     */
    public static String getClockDateTime(long time) {
        // The result is yyMMddHHmmss in UTC with a trailing "0", 13 characters in all; time 0
        // gives "700101000000" plus "0", i.e. "7001010000000".
        Date date = new Date(time);
        DateFormat dateFormat = new SimpleDateFormat(DATA_PATTEN_yyMMddHHmmss);
        dateFormat.setTimeZone(TimeZoneUtil.gmt0TimeZone);
        String timingDate = dateFormat.format(date);
        return timingDate + "0";
    }
    
    public static String getClockEmailDateTime(long time) {
        Date date = new Date(time);
        // Renders the instant in UTC like getClockDateTime, but with a four-digit year and no
        // trailing digit; time 0 gives "19700101000000".
        DateFormat dateFormat = new SimpleDateFormat(DATA_PATTEN_yyyyMMddHHmmss);
        TimeZone endZone = TimeZone.getTimeZone("GMT+0");
        dateFormat.setTimeZone(endZone);
        String timingDate = dateFormat.format(date);
        LogUtil.i("LogUtil", "转化后的时间:"+timingDate);
        return timingDate;
    }
    
    
    

    /**
     * 把long型时间转化为`yyyyMMddHHmmss格式的时间戳
     * 
     * @param time
     * @return long型转化为yyyyMMddHHmmss格式的时间
     */
    public static String getClockToDbTime(long time){
        Date date = new Date(time);
        DateFormat dateFormat = new SimpleDateFormat(DATA_PATTEN_yyyyMMddHHmmss);
        // Formats in TimeZoneUtil.localTimeZone, read here as a field, whereas the formatter
        // getters call TimeZoneUtil.getLocalTimeZone().
        dateFormat.setTimeZone(TimeZoneUtil.localTimeZone);
        return dateFormat.format(date);
    }
    
    /**
     * Expects a date like year-month-day and a time like HH:mm. The month goes through getMonth,
     * while year, day, hour and minute are copied without padding, so "2001-Feb-03" with "04:05"
     * gives "200102030405". Any exception, such as a null argument or too few parts, is swallowed
     * and "" is returned.
     */
    public static String getDataBaseDate(String dateStr_ , String timeStr_){
        String dateStr = "";
        try {
            String[] dateTemp = dateStr_.split("-");
            String month = dateTemp[1];
            String[] timeTemp = timeStr_.split(":");
            String monthTemp = getMonth(month);
        StringBuffer date = new StringBuffer();
        date.append(dateTemp[0]).append(monthTemp).append(dateTemp[2]);
        date.append(timeTemp[0]).append(timeTemp[1]);
        dateStr = date.toString();
        
        } catch (Exception e) {
        }
        return dateStr;
    }
    
  //返回指定时区当前具体年月日时分秒的格式化日期
    public static String getDateTime(TimeZone timeZone){
        //默认日期时间格式(时间戳格式 yyyyMMddHHmmss)
        DateFormat dateFormat = getyyyyMMddHHmmssDateFormat();
        // getyyyyMMddHHmmssDateFormat returns a fresh instance, so replacing its local zone with
        // the caller's zone affects no other caller. The current instant comes from a new Calendar
        // on each call.
        dateFormat.setTimeZone(timeZone);
        //日历对象
        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();
        return dateFormat.format(date);
    }
    
    //当前时区当前系统时间字符串
    public static String getLocalDateTime(){
        // Reads the JVM default zone at call time, not the defaultTimeZone field cached at class
        // load.
        return getDateTime(TimeZone.getDefault());
    }
    
    //获取UTC当前系统时间字符串
    public static String getUtcTime(){
        return getDateTime(TimeZoneUtil.gmt0TimeZone);
    }
    
    /** 以特定时区时间格式获取类加载时记录的时间
     * 默认时间戳格式:yyyyMMddHHmmss
     * @param timeZone 时区
     * @return
     */
    public static String getDateTimeFromTimeZone(TimeZone timeZone){
        //默认日期时间格式(时间戳格式 yyyyMMddHHmmss)
        DateFormat dateFormat = new SimpleDateFormat(DateFormatUtil.DATA_PATTEN_yyyyMMddHHmmss);
        //设置当前时区
        dateFormat.setTimeZone(timeZone);
        //静态日历对象的日期时间
        Date date = calendar.getTime();
        // Because the shared calendar is not refreshed, repeated calls return the same instant,
        // differing only in the zone it is shown in.
        return dateFormat.format(date);
        
    }
    
    /**
     * 获取指定时区当前时间加上指定天数后的时间
     * 默认时间戳格式:yyyyMMddHHmmss
     * @param timeZone 时区
     * @param days 距当前日期距离天数
     * @return
     */
    public static String getNextDateTime(TimeZone timeZone,int days){
        //默认日期时间格式(时间戳格式 yyyyMMddHHmmss)
        DateFormat dateFormat = getyyyyMMddHHmmssDateFormat();
        //设置当前时区
        dateFormat.setTimeZone(timeZone);
        //日历对象
        Calendar cal = Calendar.getInstance();
        // 根据日历的规则，为给定的日历字段添加或减去指定的时间量
        cal.add(Calendar.DAY_OF_MONTH, days);
        // days may be negative, and adding to DAY_OF_MONTH carries into month and year, so adding
        // 1 on the last day of a month yields the first day of the next.
        Date date = cal.getTime();
        return dateFormat.format(date);
    }
    
    /**
     * 将UTC时间转换为标准时间
     * @param utcStr utc时间 格式：yyyy-MM-ddTHH:mm:ssZ
     * @return
     */
    public static String getStandardUTC(String utcStr){
        //去掉T Z
        String date = utcStr.replace("T", "").replace("Z", "");
        //源 时间格式
        DateFormat format = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
        // Example: "2001-02-03T04:05:06Z" becomes "2001-02-0304:05:06", which is reformatted to
        // "20010203040506". Both formatters use the default zone, so the digits are reordered, not
        // shifted to another zone. replace removes every T and Z in the string, not just the
        // separators.
        try {
            //按照源时间格式将字符串转换为日期对象
            Date date1 = format.parse(date); 
            //转换为默认时间格式
            DateFormat format1 = new SimpleDateFormat(DateFormatUtil.DATA_PATTEN_yyyyMMddHHmmss);
            date = format1.format(date1);
        } catch (ParseException e) {
            // On a parse failure the stripped string is returned, so callers cannot detect failure
            // by an empty result.
            e.printStackTrace();
        }
        return date;
    }
    
    //月份，无法识别时返回"01"
    private static String getMonth(String mon){
        String str="01";
        // Accepts an English abbreviation, a two-digit number or, for January to September, a
        // one-digit number; the abbreviation accepted for September is "Sept". Matching is
        // case-sensitive, and a null mon throws NullPointerException.
        if(mon.equals("Jan")||mon.equals("01")||mon.equals("1"))
            str="01";
        else if(mon.equals("Feb")||mon.equals("02")||mon.equals("2"))
            str="02";
        else if(mon.equals("Mar")||mon.equals("03")||mon.equals("3"))
            str="03";
        else if(mon.equals("Apr")||mon.equals("04")||mon.equals("4"))
            str="04";
        else if(mon.equals("May")||mon.equals("05")||mon.equals("5"))
            str="05";
        else if(mon.equals("Jun")||mon.equals("06")||mon.equals("6"))
            str="06";
        else if(mon.equals("Jul")||mon.equals("07")||mon.equals("7"))
            str="07";
        else if(mon.equals("Aug")||mon.equals("08")||mon.equals("8"))
            str="08";
        else if(mon.equals("Sept")||mon.equals("09")||mon.equals("9"))
            str="09";
        else if(mon.equals("Oct")||mon.equals("10"))
            str="10";
        else if(mon.equals("Nov")||mon.equals("11"))
            str="11";
        else if(mon.equals("Dec")||mon.equals("12"))
            str="12";
        return str;
    }
    
    //根据当前系统默认时区设置的Format(yyyyMMddHHmmss)
    public static DateFormat getyyyyMMddHHmmssDateFormat(){
        //获取手机语言
        String language = RalroVikDroid.getContext().getResources().getConfiguration().locale.getLanguage();
        // Only the language of the app's configured locale is kept, so country-specific formatting
        // is dropped; RalroVikDroid.getContext() must be available.
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", new Locale(language));
        //设置系统时区为当前时区
        dateFormat.setTimeZone(TimeZoneUtil.getLocalTimeZone());
        // Each call returns a new instance, so a caller that changes its zone, as getDateTime
        // does, affects no other caller.
        return dateFormat;
    }

    //延迟创建并复用的Format(yyyyMMddHHmmss)
    public static DateFormat getYyyyMMddHHmmssDateFormat(){
        // Created on first use with the JVM default locale and zone, after which the same object
        // is returned every time, so a setTimeZone by one caller is seen by all. SimpleDateFormat
        // keeps working state inside the instance, so concurrent callers need their own locking.
        if (yyyyMMddHHmmssDateFormat == null) {
            yyyyMMddHHmmssDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        }
        return yyyyMMddHHmmssDateFormat;
    }

    /**
     * MMM gives the abbreviated month name in the app language, e.g. "03 Feb 04:05" for English.
     */
    public static DateFormat getddMMMddHHmmDateFormat(){
        //获取手机语言
        String language = RalroVikDroid.getContext().getResources().getConfiguration().locale.getLanguage();
        DateFormat dateFormat = new SimpleDateFormat("dd MMM HH:mm", new Locale(language));
        //设置系统时区为当前时区
        dateFormat.setTimeZone(TimeZoneUtil.getLocalTimeZone());
        return dateFormat;
    }

    //根据当前系统默认时区设置的Format(yyMMddHHmmss)
    public static DateFormat getyyMMddHHmmssDateFormat(){
        //获取手机语言
        String language = RalroVikDroid.getContext().getResources().getConfiguration().locale.getLanguage();
        //时间戳格式
        DateFormat dateFormat = new SimpleDateFormat(DATA_PATTEN_yyMMddHHmmss, new Locale(language));
        //设置系统时区为当前时区
        dateFormat.setTimeZone(TimeZoneUtil.getLocalTimeZone());
        // Uses the same two-digit-year pattern as getClockDateTime, but in the local zone and the
        // app language.
        return dateFormat;
    }
    /**
     * The pattern ends at minutes, so output looks like "2001-02-03 04:05".
     */
    public static DateFormat getyyyy_MM_ddHHmmss_DateFormat(){
        //获取手机语言
        String language = RalroVikDroid.getContext().getResources().getConfiguration().locale.getLanguage();
        //时间戳格式
        DateFormat dateFormat = new SimpleDateFormat(DATA_PATTEN_yyyy_MMddHHmmss, new Locale(language));
        //设置系统时区为当前时区
        dateFormat.setTimeZone(TimeZoneUtil.getLocalTimeZone());
        return dateFormat;
    }
    //带短横杠的日期格式yyyy-MM-dd
    public static DateFormat getyyyyMMddDateFormat(){
    	//获取手机语言
    	String language = RalroVikDroid.getContext().getResources().getConfiguration().locale.getLanguage();
        // Date only, so two instants on the same local day format alike.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",new Locale(language));
        //设置系统时区为当前时区
        dateFormat.setTimeZone(TimeZoneUtil.getLocalTimeZone());
        return dateFormat;
    }
    
    //获取HH:mm格式
    public static DateFormat gethhmmDateFormat(){
        //获取手机语言
        String language = RalroVikDroid.getContext().getResources().getConfiguration().locale.getLanguage();
        // HH is the 24-hour clock, giving "16:05" rather than "04:05".
        DateFormat dateFormat = new SimpleDateFormat("HH:mm",new Locale(language));
        //设置系统时区为当前时区
        dateFormat.setTimeZone(TimeZoneUtil.getLocalTimeZone());
        return dateFormat;
    }
    
    //获取星期格式
    public static DateFormat getEEEDataFormat(){
        // Unlike the getters above, uses the JVM default locale and zone and needs no app context;
        // EEE gives the short weekday name.
        DateFormat dateFormat = new SimpleDateFormat("EEE");
        return dateFormat;
    }
    
    //获取星期时分
    public static DateFormat getEEEHHMMFormat(){
        // Weekday plus 24-hour time in the default locale and zone, e.g. "Sat 04:05" in English.
        DateFormat dateFormat = new SimpleDateFormat("EEE HH:mm");
        return dateFormat;
    }
    
    //数据库时间早于服务器时间时返回true
    public static boolean maxDate(String DBDate,String ServerDate,String DBTime,String ServerTime){
        // Dates are year-month-day and times hour:minute:second, with each part compared as an
        // integer. A non-numeric part throws NumberFormatException, and missing parts throw
        // ArrayIndexOutOfBoundsException.
        boolean maxTemp=true;
        String[] DBArry=DBDate.split("-");
        String[] DBTimeArry=DBTime.split(":");
        String[] ServerArry=ServerDate.split("-");
        String[] ServerTimerArry=ServerTime.split(":");
        // Each pair of ifs checks one field: greater on the DB side sets false, equal moves on to
        // the next field, and less leaves true. E.g. DB 2001-02-03 04:05:06 against server
        // 2001-02-03 04:05:07 reaches the seconds test, where 6 >= 7 fails, so true is returned;
        // equal instants return false.
        if(Integer.parseInt(DBArry[0])>=Integer.parseInt(ServerArry[0])){
            if(Integer.parseInt(DBArry[0])==Integer.parseInt(ServerArry[0])){
                if(Integer.parseInt(DBArry[1])>=Integer.parseInt(ServerArry[1])){
                    if(Integer.parseInt(DBArry[1])==Integer.parseInt(ServerArry[1])){
                        if(Integer.parseInt(DBArry[2])>=Integer.parseInt(ServerArry[2])){
                            if(Integer.parseInt(DBArry[2])==Integer.parseInt(ServerArry[2])){
                                if(Integer.parseInt(DBTimeArry[0])>=Integer.parseInt(ServerTimerArry[0])){
                                    if(Integer.parseInt(DBTimeArry[0])==Integer.parseInt(ServerTimerArry[0])){
                                        if(Integer.parseInt(DBTimeArry[1])>=Integer.parseInt(ServerTimerArry[1])){
                                            if(Integer.parseInt(DBTimeArry[1])==Integer.parseInt(ServerTimerArry[1])){
                                                if(Integer.parseInt(DBTimeArry[2])>=Integer.parseInt(ServerTimerArry[2])){
                                                    maxTemp=false;
                                                }
                                            }else{
                                                maxTemp=false;
                                            }
                                        }
                                    }else{
                                        maxTemp=false;
                                    }
                                }
                            }else{
                                maxTemp=false;
                            }
                        }
                    }else{
                        maxTemp=false;
                    }
                }
            }else{
                maxTemp=false;
            }
        }
        return maxTemp;
    }
}
