/*
 * Wraps one private Android SharedPreferences file in a lazily created singleton with typed save
 * and read helpers and key names for stored addresses. getInstance builds the instance on first
 * call from RalroVikDroid.getContext(), so that context must exist before first use; later calls
 * reuse the instance. Each save opens an editor, writes one key and commits synchronously; each
 * read takes an optional default through varargs.
 */
package com.ralrovik.ums.utils.transport.im;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrovik.ums.RalroVikDroid;

public class SharedPreferencesUtil {
    private final String PREFERENCE_NAME = "sp_et";
    public static final String ISF_ADDRESS = "isf_address";
    public static final String REGISTER_ADDRESS = "register_address";
    public static final String LOGIN_ADDRESS = "login_address";
    public static final String RADAR_ADDRESS = "radar_address";
    public static final String SNS_ADDRESS = "sns_address";
    public static final String USAGE_ADDRESS = "usage_address";
    public static final String MONEY_ADDRESS = "money_address";

    private static SharedPreferencesUtil instance;
    private SharedPreferences mSharedPreferences;

    private SharedPreferencesUtil(Context context) {
        mSharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    synchronized public static SharedPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtil(RalroVikDroid.getContext());
        }
        return instance;
    }

    public void saveString(String key, String value) {
        // commit() writes before returning, and its boolean result is not passed back to the
        // caller.
        mSharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * Only defValue[0] is used and extra defaults are ignored; with none given, a missing key
     * yields "".
     */
    public String getString(String key, String... defValue) {
        if (defValue.length > 0) {
            return mSharedPreferences.getString(key, defValue[0]);
        }
        return mSharedPreferences.getString(key, "");
    }

    /**
     * value must be non-null, because putBoolean takes a primitive and unboxing null throws
     * NullPointerException.
     */
    public void saveBoolean(String key, Boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * A missing key returns the first supplied default, or false when none is passed; a null
     * default fails on unboxing.
     */
    public Boolean getBoolean(String key, Boolean... defValue) {
        if (defValue.length > 0) {
            return mSharedPreferences.getBoolean(key, defValue[0]);
        }
        return mSharedPreferences.getBoolean(key, false);
    }

    public void saveInteger(String key, Integer value) {
        mSharedPreferences.edit().putInt(key, value).commit();
    }

    /**
     * Falls back to 0 when no default is given; a key stored earlier with another type makes
     * getInt throw ClassCastException.
     */
    public Integer getInteger(String key, Integer... defValue) {
        if (defValue.length > 0) {
            return mSharedPreferences.getInt(key, defValue[0]);
        }

        return mSharedPreferences.getInt(key, 0);
    }
}
