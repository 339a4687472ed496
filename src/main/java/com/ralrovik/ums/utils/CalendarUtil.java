/*
 * Formats epoch-millisecond timestamps into relative labels for lists, converts between date
 * strings and milliseconds through DateFormatUtil, and tests leap years. Both display methods
 * compare the timestamp against day boundaries computed fresh from the current clock on every
 * call: seven days back, today and yesterday. Each boundary helper shifts a Calendar by whole days
 * and then pins the time of day with setStartDate or setEndDate. The today and yesterday labels
 * come from string resources through the stored context.
 */
package com.ralrovik.ums.utils;

import android.content.Context;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 日历方法
 */
public class CalendarUtil {
    private static final String TAG = "CalendarUtil@1fb8ee3";
    
    public static String getTag() {
        return TAG;
    }
    private Context context;
    
    public CalendarUtil(Context context) {
        super();
        // The resources come from RalroVikDroid.getContext(), not from the context argument.
        this.context = RalroVikDroid.getContext();
    }

    /**
     * 两种算法,都可以判断是否为闰年
     * 一是通过gc的闰年判断 二是按公历普通闰年判断
     * @param year
     * @return
     */
    public boolean isLeapYear(int year) {
        // Gregorian rule: 1900 is divisible by 4 and 100 but not 400, so false; 2000 is true
        // through the 400 clause; 2024 is true through the first clause.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    public boolean isLeapYear2(int year) {
        // GregorianCalendar applies the Julian every-fourth-year rule before its default cutover.
        // So for 1500 this returns true while isLeapYear returns false.
        GregorianCalendar cal = new GregorianCalendar();
        return cal.isLeapYear(year);
    }
    
    /**
     * 根据不同情况在列表中显示不同的时间样式
     * （1）今天、昨天（时：分）（2）7天内（星期、时：分） （3） 更早（日期、时 ：分）
     * @return
     */
    public String listViewShowTime(Long time) {
        String str = "";
        // Unboxing the Long here throws NullPointerException on null.
        Date date = new Date(time);
        // The seven-day test runs first, then today, then yesterday. A timestamp later than
        // today's end still passes the first test and fails the other two, so it gets the weekday
        // form.
        if (time >= get7DayStart()) {
            if (time >= getTadayStart() && time <= getTadayEnd()) {
                str = context.getResources().getString(R.string.today);
                str = str + " " + DateFormatUtil.gethhmmDateFormat().format(date);
            } else if (time >= getYestadayStart() && time <= getYestadayEnd()) {
                str = context.getResources().getString(R.string.yesterday);
                str = str + " " + DateFormatUtil.gethhmmDateFormat().format(date);
            } else {
                str = DateFormatUtil.getEEEHHMMFormat().format(date);
            }
        } else {
            // Anything before midnight seven days back gets the full month and day form.
            str = DateFormatUtil.getddMMMddHHmmDateFormat().format(date);
        }
        return str;
    }
    
    /***
     * 将时间字符串转换成long型的
     */
    public long parseStrToLong(String creataTime) {
        long longTime=0;
        try {
            // Null or empty input returns 0, and parse failures are caught and also return 0.
            // Callers cannot tell either case from the epoch itself.
            if(creataTime != null && !"".equals(creataTime)){
                Date date =DateFormatUtil.getyyyyMMddHHmmssDateFormat().parse(creataTime);
                longTime = date.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
       return longTime;
    }
    
    /***
     * 将时间long型转成字符型
     */
    public String timeFormat(Long date) {
        // DateFormat.format(Object) accepts a Number and reads it as epoch milliseconds, so the
        // Long is passed directly.
        return DateFormatUtil. getyyyy_MM_ddHHmmss_DateFormat().format(date);
    }
    /**
     * 转换Time格式的根据不同情况在列表中显示不同的时间样式
     * （1）今天、昨天（时：分）（2）7天内（星期、时：分） （3） 更早（年-月-日 时:分:秒）
     * @return
     */
    public String timeTransformShowTime(Long time) {
        // Same branching as listViewShowTime; only the older-than-seven-days branch uses a
        // different format.
        String str = "";
        Date date = new Date(time);
        if (time >= get7DayStart()) {
            if (time >= getTadayStart() && time <= getTadayEnd()) {
                str = context.getResources().getString(R.string.today);
                str = str + " " + DateFormatUtil.gethhmmDateFormat().format(date);
            } else if (time >= getYestadayStart() && time <= getYestadayEnd()) {
                str = context.getResources().getString(R.string.yesterday);
                str = str + " " + DateFormatUtil.gethhmmDateFormat().format(date);
            } else {
                str = DateFormatUtil.getEEEHHMMFormat().format(date);
            }
        } else {
            str = DateFormatUtil.getyyyy_MM_ddHHmmss_DateFormat().format(date);
        }
        return str;
    }
    
    /**
     * 获取7天前的起始时间
     * @return
     */
    private long get7DayStart() {
        Calendar ca = Calendar.getInstance();
        // 减7天
        ca.add(Calendar.DAY_OF_YEAR, -7);
        Date date = ca.getTime();
        return setStartDate(date);
    }
    
    /**
     * 本周星期六的结束时间
     * @return
     */
    
    private long getSaturdayOFWeek() {
        // Adding 6 to the offset back to Sunday lands on Saturday of the same week.
        int d = getSundayPlus();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, d + 6);
        Date date = c.getTime();
        return setEndDate(date);
    }
    
    /**
     * 本周星期天的起始时间
     * @return
     */
    private long getSundayOFWeek() {
        int d = getSundayPlus();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, d);
        Date date = c.getTime();
        return setStartDate(date);
    }
    
    private int getSundayPlus() {
        Calendar cd = Calendar.getInstance();
        int dayOfWeek = cd.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this gives 0 down to -6. For
        // example, Wednesday (4) gives -3, which steps back to Sunday.
        return 1 - dayOfWeek;
    }
    
    /**
     * 获取今天的结束时间23:59:59
     * @return
     */
    private long getTadayEnd() {
        Calendar ca = Calendar.getInstance();
        Date date = ca.getTime();
        return setEndDate(date);
    }
    
    /**
     * 获取今天的起始时间00:00:00
     * @return
     */
    private long getTadayStart() {
        Calendar ca = Calendar.getInstance();
        Date date = ca.getTime();
        return setStartDate(date);
    }
    
    /**
     * 获取昨天的结束时间23:59:59
     * @return
     */
    private long getYestadayEnd() {
        Calendar ca = Calendar.getInstance();
        // 减一天
        ca.add(Calendar.DAY_OF_YEAR, -1);
        Date date = ca.getTime();
        return setEndDate(date);
    }
    
    /**
     * 获取昨天的起始时间00:00:00
     * @return
     */
    private long getYestadayStart() {
        Calendar ca = Calendar.getInstance();
        // 减一天
        ca.add(Calendar.DAY_OF_YEAR, -1);
        Date date = ca.getTime();
        return setStartDate(date);
    }
    
    /**
     * 给日期设置时间---23:59:59
     */
    private long setEndDate(Date date) {
        // The deprecated setters change the passed Date in the local time zone. Milliseconds keep
        // whatever the clock had, so the end lies within 23:59:59.000–.999.
        date.setHours(23);
        date.setMinutes(59);
        date.setSeconds(59);
        return date.getTime();
    }
    
    /**
     * 给日期设置时间---00:00:00
     */
    private long setStartDate(Date date) {
        // Sets 00:00:00 in local time; milliseconds are likewise left as read from the clock.
        date.setHours(00);
        date.setMinutes(00);
        date.setSeconds(00);
        return date.getTime();
    }

}
