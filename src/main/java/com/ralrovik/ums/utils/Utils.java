/*
 * Small Android helpers: a network check, a sleep that swallows interruption, birthday
 * reformatting between shared date formats, checks for Russian as the language, and hiding the
 * soft keyboard. The SimpleDateFormat constants are shared static instances, so string2String
 * locks each one while using it.
 */
package com.ralrovik.ums.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;

import com.ralrovik.ums.RalroVikDroid;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

    public static final SimpleDateFormat YYYYMMDD_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat DDMMYYYY_DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
    public static final SimpleDateFormat MMDDYYYY_DATE_FORMAT = new SimpleDateFormat("MM/dd/yyyy");
    public static final SimpleDateFormat MMDD_DATE_FORMAT = new SimpleDateFormat("MM-dd");
    public static final SimpleDateFormat MMDD_DATE_EN_FORMAT = new SimpleDateFormat("MM/dd");
    public static final SimpleDateFormat MMDD_DATE_RU_FORMAT = new SimpleDateFormat("dd.MM");

    // 102: no connection, 103: connected
    public static int checkNet(Context context){
        // 102 means there is no usable connection. It becomes 103 only when an active network is
        // both available and connected.
        int network=102;
        ConnectivityManager conn = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = conn.getActiveNetworkInfo();
        if(net!=null && net.isAvailable() && net.isConnected()){
            network=103;
        }
        return network;

    }

    public static void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            // An interrupt ends the sleep early and is only printed.
            e.printStackTrace();
        }
    }

    public static String string2String(String strBirthday,SimpleDateFormat srcFormat,  SimpleDateFormat destformat) {
        if(null != strBirthday){
            int lenth = strBirthday.length();
            // Strings of 10 or more chars use the given formats. A 5-char string is taken as MM-dd
            // and shown as dd.MM for Russian and MM/dd otherwise, e.g. "05-19" gives "19.05" or
            // "05/19". Other short strings are returned unchanged.
            if(lenth < 10) {
                if(lenth == 5) {
                    srcFormat = Utils.MMDD_DATE_FORMAT;
                    String lan = RalroVikDroid.getContext().getResources().getConfiguration().locale.getLanguage();
                    if("ru".equals(lan)) {
                        destformat = Utils.MMDD_DATE_RU_FORMAT;
                    }else {
                        destformat = Utils.MMDD_DATE_EN_FORMAT;
                    }
                }else {
                    return strBirthday;
                }
            }
            Date date;
            try {
                // SimpleDateFormat is not thread-safe, and these formats may be shared static
                // instances, so each use holds the format's lock.
                synchronized (srcFormat) {
                    date = srcFormat.parse(strBirthday);
                }
            } catch (ParseException e) {
                e.printStackTrace();
                // On a parse failure the input is returned as it was; null input gives "".
                return strBirthday;
            }
            synchronized (destformat) {
                return destformat.format(date);
            }
        } else {
            return "";
        }
    }

    public static SimpleDateFormat getBirthdayFormatByLanguage() {
        String lan = RalroVikDroid.getContext().getResources().getConfiguration().locale.getLanguage();
        // Russian gets dd.MM.yyyy, and any other or empty language gets MM/dd/yyyy.
        if(StringUtil.isNullOrEmpty(lan)) {
            return Utils.MMDDYYYY_DATE_FORMAT;
        }else {
            if("ru".equals(lan)) {
                return Utils.DDMMYYYY_DATE_FORMAT;
            }else {
                return Utils.MMDDYYYY_DATE_FORMAT;
            }
        }
    }
    public static boolean isRussiaLanguage(){
        String lan = RalroVikDroid.getContext().getResources().getConfiguration().locale.getLanguage();
        if(StringUtil.isNullOrEmpty(lan)) {
            return false;
        }else{
            if("ru".equals(lan)){
                return true;
            }else{
                return false;
            }
        }

    }

    public static void hideSoftKeyboard(Activity activity){
        // Does nothing for a null activity or when no input method manager is returned.
        if(activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null){
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
            }
        }
    }


}
