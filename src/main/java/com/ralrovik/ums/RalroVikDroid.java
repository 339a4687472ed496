/*
 * Application subclass that keeps a static reference to itself, so static helpers can reach a
 * Context for files, telephony, connectivity, window and package services. On startup it copies
 * server addresses from an optional JSON file in internal storage into SettingManager and then
 * initialises CrashHandler. The SDK version, the device URN and the x-UserAgent string are worked
 * out on first use and cached in static fields. One overlay ProgressBar is created lazily and
 * after that is only shown or hidden. A static timestamp lets callers log the time that passed
 * between actions.
 */
package com.ralrovik.ums;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;

import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.SettingManager;
import com.ralrovik.ums.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RalroVikDroid extends Application {

    private static final String TAG = "RalroVikDroid";

    /**
     * Overlay spinner that showSynmlBar creates once and attaches to the window; later calls only
     * toggle its visibility.
     */
    private static ProgressBar pb;
    /**
     * Set in the constructor. Static helpers that dereference it directly need the Application to
     * exist first; getApplicationDirPath returns null instead.
     */
    private static RalroVikDroid context;
    /**
     * Cached result of getDeviceURN; it stays cached once it is non-empty.
     */
    private static String deviceURN;

    private static int sdkVersion;

    private static boolean needShowSyncBar = false;

    public static final String USER_AGENT = "x-UserAgent";
    private static String mUserAgent;
    /**
     * Size of the buffer for the server-address file. setServiceInfo parses only what a single
     * read into this buffer returns.
     */
    private static final int SERV_MAX_BYTES = 9086;
    /**
     * Upper limit, in bytes, on the cached x-UserAgent value.
     */
    private static final int MAX_BYTES = 200;
    /**
     * Version code that getVersionCode returns when the package lookup fails.
     */
    private static final int DEF_VERSION = 12;

    /**
     * Timestamp of the last recorded action; it stays 0 until the first setCurrentAcionTime or
     * printCurrentActionTime call.
     */
    private static long time = 0;

    public RalroVikDroid() {
        context = this;
    }

    public static long getTime() {
        return time;
    }

    public static void setCurrentAcionTime(long lTime) {
        time = lTime;
    }

    public static void printCurrentActionTime(String currentAction,
            long currentActionTime) {
        // Absolute difference, so the order of the two times does not matter. For example, a
        // stored 1000 and a current 1250 log 250, and 1250 then becomes the base for the next
        // call. The first call measures from 0.
        long elapsedTime = Math.abs(currentActionTime - getTime());
        LogUtil.e("TimeAction", currentAction + " " + elapsedTime);
        setCurrentAcionTime(currentActionTime);
    }

    public static String getApplicationDirPath() {
        return (context != null) ? context.getFilesDir().getAbsolutePath()
                : null;
    }
    
    public static boolean isNeedShowSyncBar(){
        return needShowSyncBar;
    }
    
    public static void setNeedShowSyncBar(boolean needShowSyncBar){
        RalroVikDroid.needShowSyncBar = needShowSyncBar;
    }

    public static RalroVikDroid getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG,
                "onCreate()<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<< ");
        LogUtil.systemInfo();

        // 设置相关的设置地址
        setServiceInfo();

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            // The debuggable flag only decides whether a log line is written; behaviour is the
            // same either way.
            if ((info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                LogUtil.d(TAG, "Catching Ralrovik Global Exception");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    public static int getSDKVersion() {
        // 0 marks "not yet read". The legacy string field Build.VERSION.SDK is parsed once and
        // then reused.
        if (sdkVersion == 0) {
            sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        }
        return sdkVersion;
    }

    /**
     * 设备ID，形如 urn:tel:xxxxxxxxxx
     */
    public static String getDeviceURN() {
        if (StringUtil.isNullOrEmpty(deviceURN)) {
            try {
                TelephonyManager tm = (TelephonyManager) getContext()
                        .getSystemService(TELEPHONY_SERVICE);
                String tel = tm.getLine1Number();
                // The line number is preferred, for example "12345" gives "urn:tel:12345". If it
                // is empty, the IMEI is used with the "urn:imei:" prefix instead.
                if (TextUtils.isEmpty(tel)) {
                    deviceURN = String.format("urn:imei:%s", tm.getDeviceId());
                } else {
                    deviceURN = String.format("urn:tel:%s", tel);
                }
            } catch (Exception e) {
                // Any failure, such as a missing permission or a null context, gives a fixed UUID
                // URN, and that URN is cached as well.
                deviceURN = "urn:uuid:3ca50bcb-7a67-44f1-afd0-994a55f930f4";
            }
        }
        return deviceURN;
    }

    /**
     * 返回手机IMEI号
     * 
     * @return 手机IMEI号
     */
    public static String getDeviceId_2() {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Read from TelephonyManager on each call without caching, with an "IMEI:" prefix.
        return "IMEI:" + tm.getDeviceId();
    }

    public static String getTrustClientDeviceId() {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceid = tm.getDeviceId();

        final String androidID = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The decimal hashCode of ANDROID_ID is appended to the device ID by string concatenation.
        // For example, ID "A" and hash -5 give "A-5".
        deviceid += androidID.hashCode();
        return deviceid;
    }

    public static boolean isNetworkAvailable() {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] ni = cm.getAllNetworkInfo();
            if (ni != null) {
                // The device counts as online as soon as any one network reports CONNECTED; if
                // none does, or cm or the array is null, the result is false.
                for (int i = 0, n = ni.length; i < n; i++) {
                    if (ni[i].getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns true only when the top running task belongs to a different package, meaning this app
     * is not in the foreground. It returns false when the top task cannot be determined.
     */
    public boolean showNotification() {
        boolean show = false;

        final ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            final List<ActivityManager.RunningTaskInfo> taskList = am
                    .getRunningTasks(1);
            if (taskList != null && taskList.size() >= 1) {
                final ComponentName topActivity = taskList.get(0).topActivity;
                if (topActivity != null) {
                    final String className = topActivity.getPackageName();
                    show = !StringUtil.equals(className, getPackageName());
                }
            }
        }

        return show;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtil.d(TAG, "onTerminate()");
    }

    /**
     * Synchronized so that concurrent first calls cannot create and attach two bars. The first
     * call builds a wrap-content spinner that cannot be touched or focused and keeps the screen
     * on, and adds it to the window manager; later calls only make it visible again.
     */
    public synchronized static void showSynmlBar() {
        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
        } else {
            WindowManager mWM = (WindowManager) getContext()
                    .getSystemService("window");
            pb = new ProgressBar(getContext());
            pb.setIndeterminateDrawable(getContext().getResources()
                    .getDrawable(R.drawable.progressbar));
            WindowManager.LayoutParams mParams;
            mParams = new android.view.WindowManager.LayoutParams();
            mParams.height = LayoutParams.WRAP_CONTENT;
            mParams.width = LayoutParams.WRAP_CONTENT;
            mParams.flags = LayoutParams.FLAG_KEEP_SCREEN_ON
                    | LayoutParams.FLAG_NOT_TOUCHABLE
                    | LayoutParams.FLAG_NOT_FOCUSABLE;
            mParams.format = -3;
            mParams.type = LayoutParams.TYPE_TOAST;
            mParams.gravity = 17;
            mWM.addView(pb, mParams);
        }
    }

    public static void dissSyncmlBar() {
        if (pb != null && pb.isShown()) {
            // Only hides the spinner; it stays attached to the window so showSynmlBar can reuse
            // it.
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * If UIM_ServiceAddr.txt is absent, nothing changes. Otherwise each recognised JSON key
     * overwrites the matching SettingManager value, and keys that are absent leave their setting
     * untouched.
     */
    public void setServiceInfo() {
        LogUtil.i(TAG, "begin to setAddr");
        SettingManager st = SettingManager.getInstance();
        File addfile = new File(getFilesDir(), "UIM_ServiceAddr.txt");

        if (addfile.exists()) {
            LogUtil.i(TAG, "file is exist");
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(addfile);
                byte[] buffer = new byte[SERV_MAX_BYTES];
                int n = fis.read(buffer);
                // read returns -1 for an empty file, so the length is clamped to 0. The empty
                // string then fails JSON parsing and goes to the JSONException handler.
                String addressInfo = new String(buffer, 0, Math.max(n, 0));
                LogUtil.i(TAG, "file is exist" + addressInfo);
                JSONObject jsonObj = new JSONObject(addressInfo);
                LogUtil.i(TAG, "json" + jsonObj.toString());
                if (jsonObj.has("AAS_IP")) {
                    st.setAAS_IP(jsonObj.getString("AAS_IP"));
                }

                if (jsonObj.has("AAS_Port")) {
                    st.setAAS_Port(jsonObj.getString("AAS_Port"));
                }

                if (jsonObj.has("PORTAL_IP")) {
                    st.setPORTAL_IP(jsonObj.getString("PORTAL_IP"));
                }

                if (jsonObj.has("PORTAL_Port")) {
                    st.setPORTAL_Port(jsonObj.getString("PORTAL_Port"));
                }

                if (jsonObj.has("PORTAL_CONTEXT")) {
                    st.setPORTAL_CONTEXT(jsonObj.getString("PORTAL_CONTEXT"));
                }

                if (jsonObj.has("CAB_CABServer_IP")) {
                    st.setCAB_CABServer_IP(jsonObj.getString("CAB_CABServer_IP"));
                }

                if (jsonObj.has("CAB_CABServer_Port")) {
                    st.setCAB_CABServer_Port(jsonObj.getString("CAB_CABServer_Port"));
                }

                if (jsonObj.has("CAB_DSServer_IP")) {
                    st.setCAB_DSServer_IP(jsonObj.getString("CAB_DSServer_IP"));
                }

                if (jsonObj.has("CAB_DSServer_Port")) {
                    st.setCAB_DSServer_Port(jsonObj.getString("CAB_DSServer_Port"));
                }
                LogUtil.i(TAG, "set finish ");
            } catch (FileNotFoundException e) {
                LogUtil.e(TAG, "has excepiton ");
                e.printStackTrace();
            } catch (IOException e) {
                LogUtil.i(TAG, "has excepiton ");

            } catch (JSONException e) {
                LogUtil.i(TAG, "has excepiton ");

            } finally {
                // Closed in finally so that the stream is released on both success and failure.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                    }
                }
            }

        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.d(TAG,
                "onLowMemory()>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> ");
    }

    public int getNewMsgAudioResId() {
        return -1;
    }

    public static int getVersionCode() {
        int versionCode = DEF_VERSION;
        try {
            versionCode = getContext().getPackageManager().getPackageInfo(
                    getContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionCode;
    }

    public static String getVersionName() {
        String versionName = "";
        try {
            versionName = getContext().getPackageManager().getPackageInfo(
                    getContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }
        return versionName;
    }

    public static String getXUserAgent() {
        // Built once and cached. An empty cached value, including the one stored after a failure,
        // is rebuilt on the next call.
        if (TextUtils.isEmpty(mUserAgent)) {
            String os = "android",divider = "|";

            try {
                String versionCode = "";
                try {
                    versionCode = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                StringBuilder sb = new StringBuilder();
                // The layout is "android|<maker+model>|android <release>|<versionName>". For
                // example, maker "Acme", model "Acme X1", release "9" and version "1,2" give
                // "android|Acme X1|android 9|1.2".
                sb.append(os).append(divider);

                String manu = Build.MANUFACTURER;
                // delete "|"
                manu = manu.replace(divider, "");
                String model = Build.MODEL;
                // delete "|"
                model = model.replace(divider, "");
                // When the model already starts with the manufacturer name, only the model is
                // appended, so the name is not repeated.
                if (model != null && model.startsWith(manu)) {
                    sb.append(model);
                } else {
                    sb.append(manu).append(model);
                }
                sb.append(divider).append(os).append(" ")
                        .append(Build.VERSION.RELEASE).append(divider);
                // delete "|"
                sb.append(versionCode.replace(divider, ""));
                // 将","替换为"."
                String useragent = sb.toString().replace(",", ".");
                // The value is measured and cut in the platform default charset; anything longer
                // than MAX_BYTES keeps only its first 200 bytes.
                byte[] b = useragent.getBytes();
                if (b.length <= MAX_BYTES) {
                    mUserAgent = useragent;
                } else {
                    byte[] temp = new byte[MAX_BYTES];
                    System.arraycopy(b, 0, temp, 0, MAX_BYTES);
                    mUserAgent = new String(temp);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mUserAgent = "";
            }
        }
        return mUserAgent;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
