/*
 * Reads the current user's saved details from the private "user_info" SharedPreferences. Every
 * getter reloads that preference file through the given context, and most of them also store it in
 * the shared static settings field. Missing string keys read as "", and a missing login time reads
 * as the current time. getAvatar turns the stored Base64 avatar into a Bitmap and falls back to a
 * bundled drawable.
 */
package com.ralrovik.ums.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;

public class UserInfoUtils {
    private static final String SHAREDNAME="user_info";

    private static SharedPreferences settings;

    private static final String U_NAME="";

    private static final String PASSWORD="";

    private static final String USER_ID="";

    private static final String AVATAR="";

    private static final String USER_NAME="";

    private static final String SIGNATURE="";

    private static final String FIRST_NAME="";

    private static final String LAST_NAME="";

    private static final String EMAIL="";

    private static final String PICURL="";

    public static String getAvatarString(Context context) {
        // The preferences are fetched again on each call, so a value written elsewhere is seen on
        // the next read.
        settings=context.getSharedPreferences(SHAREDNAME,Context.MODE_PRIVATE);
        String avatar=settings.getString("avatar", "");
        return avatar;
    }

    public static String getUserName(Context context){
        settings=context.getSharedPreferences(SHAREDNAME,Context.MODE_PRIVATE);
        String username=settings.getString("username", "");
        return username;
    }

    public static String getUname(Context context){
        settings=context.getSharedPreferences(SHAREDNAME,Context.MODE_PRIVATE);
        String uname=settings.getString("uname", "");
        return uname;
    }

    public static String getPassWord(Context context){
        settings=context.getSharedPreferences(SHAREDNAME,Context.MODE_PRIVATE);
        String password=settings.getString("password", "");
        return password;
    }

    public static String getSignature(Context context){
        // Unlike the other getters, this one leaves settings untouched.
        String signature=context.getSharedPreferences(SHAREDNAME,Context.MODE_PRIVATE).getString("signature", "");
        return signature;
    }

    public static String getEmail(Context context){
        settings=context.getSharedPreferences(SHAREDNAME,Context.MODE_PRIVATE);
        String email=settings.getString("email", "");
        return email;
    }

    public static String getFirstName(Context context){
        settings=context.getSharedPreferences(SHAREDNAME,Context.MODE_PRIVATE);
        String firstname=settings.getString("firstname", "");
        return firstname;
    }

    public static String getLastName(Context context){
        settings=context.getSharedPreferences(SHAREDNAME,Context.MODE_PRIVATE);
        String lastname=settings.getString("lastname", "");
        return lastname;
    }

    public  static long getLogingTime(Context context){
        settings=context.getSharedPreferences(SHAREDNAME,Context.MODE_PRIVATE);
        // Defaults to System.currentTimeMillis(), so a login time that was never set looks like
        // the moment of the call.
        long logintime=settings.getLong("logintime", System.currentTimeMillis());
        return logintime;
    }

    public static String getUserid(Context context){
        settings=context.getSharedPreferences(SHAREDNAME,Context.MODE_PRIVATE);
        String userid=settings.getString("userid", "");
        return userid;
    }

    public static String getPicurl(Context context){
        settings=context.getSharedPreferences(SHAREDNAME,Context.MODE_PRIVATE);
        String picurl=settings.getString("picurl", "");
        return picurl;
    }

    public static Bitmap getAvatar(Context context){
        String str=context.getSharedPreferences(SHAREDNAME,Context.MODE_PRIVATE).getString("avatar", "");
        Bitmap bit;
        // An absent or empty avatar selects the rcs_friend_group drawable, loaded through the
        // application context rather than the context passed in.
        if("".equals(str)){
            BitmapDrawable draw = (BitmapDrawable) RalroVikDroid.getContext().getResources().getDrawable(R.drawable.rcs_friend_group);
            bit =draw.getBitmap();
        }else{
            // Decoding a non-empty string is left to Base64Util.
            bit= Base64Util.base64StrToBitmap(str);
        }

        return bit;
    }
}
