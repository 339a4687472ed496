/*
 * Stores sync settings in the private "pim_config" shared preferences through one editor owned by
 * the single instance. Each setter puts a value and commits at once, and each getter reads with a
 * default when the key is absent. The keys for last sync time, local-mapped flag and contact list
 * version end in "_" plus the current user id, so AASManager must have user info when these
 * methods run. The interval and retry keys are shared by all users.
 */
package com.ralrovik.ums.utils.transport.syncml.pim;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.utils.transport.syncml.logic.SyncContactManager;

public class DataStore {
    private final static String FILE_NAME = "pim_config";

    private SharedPreferences.Editor editor;
    private SharedPreferences syncSettings;
    private static DataStore instance;

    /**
     * The editor is made once and reused for every write, and each commit writes all pending puts.
     */
    private DataStore(Context context) {
        syncSettings = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        editor = syncSettings.edit();
    }

    /**
     * Created lazily from the application context without locking.
     */
    public static DataStore getInstance() {
        if (instance == null) {
            instance = new DataStore(RalroVikDroid.getContext());
        }
        return instance;
    }

    /**
     * Editor.commit writes synchronously and returns false if the write fails.
     */
    public boolean commit() {
        return editor.commit();
    }

    /**
     * 保存最后同步时间
     * 
     * @param lastTime
     * @param serverType
     */
    public void saveLastTime(String lastTime, int serverType) {
        // The CAB server type uses the LastTime prefix and every other type uses MemLastTime; for
        // example, CAB with user id 42 gives the key LastTime_42.
        if (SyncContactManager.SYNC_SERVER_TYPE_CAB == serverType) {
            editor.putString(ConstValue.LASTTIME_FILENAME + "_" + AASManager.getInstence().getUserInfo().getUserid(), lastTime);
        } else {
            editor.putString(ConstValue.MEM_LASTTIME_FILENAME + "_" + AASManager.getInstence().getUserInfo().getUserid(), lastTime);
        }
        commit();
    }

    /**
     * 读取最后同步时间
     * 
     * @param serverType
     */
    public String readLastTime(int serverType) {
        // Chooses the key the same way as saveLastTime, and returns "0" when nothing was saved for
        // that user and type.
        if (SyncContactManager.SYNC_SERVER_TYPE_CAB == serverType) {
            return syncSettings.getString(
                    ConstValue.LASTTIME_FILENAME + "_" + AASManager.getInstence().getUserInfo().getUserid(),
                    ConstValue.DEFAULT_LASTTIME);
        } else {
            return syncSettings.getString(
                    ConstValue.MEM_LASTTIME_FILENAME + "_" + AASManager.getInstence().getUserInfo().getUserid(),
                    ConstValue.DEFAULT_LASTTIME);
        }
    }

    /**
     * 保存同步间隔
     * 
     * @param syncInterval
     */
    public void setInterval(long syncInterval) {
        editor.putLong(ConstValue.CAB_SYNC_INTERVAL, syncInterval);
        commit();
    }

    /**
     * Returns 300000 ms when no interval is saved.
     */
    public long getInterval() {
        return syncSettings.getLong(ConstValue.CAB_SYNC_INTERVAL, ConstValue.DAFAULT_INTERVAL);
    }

    /**
     * 设置同步重试
     * 
     * @param syncRetry
     */
    public void setSyncRetry(boolean syncRetry) {
        editor.putBoolean(ConstValue.CAB_SYNC_RETRY, syncRetry);
        commit();
    }

    /**
     * 获取同步重试
     */
    public boolean isSyncRetry() {
        // Retry is on when nothing is saved.
        return syncSettings.getBoolean(ConstValue.CAB_SYNC_RETRY, true);
    }

    /**
     * 设置本地映射是否成功
     * 
     * @param success
     */
    public void setLocalMapped(boolean success) {
        editor.putBoolean(ConstValue.CAB_SYNC_LOCAL_MAPPED + "_" + AASManager.getInstence().getUserInfo().getUserid(), success);
        commit();
    }

    /**
     * 获取本地映射值
     */
    public boolean isLocalMapped() {
        // Stays false until setLocalMapped stores true for this user.
        return syncSettings.getBoolean(ConstValue.CAB_SYNC_LOCAL_MAPPED + "_" + AASManager.getInstence().getUserInfo().getUserid(), false);
    }

    /**
     * 设置联系人列表版本
     * 
     * @param contactListsVersion
     */
    public void setContactListsVersion(String contactListsVersion) {
        editor.putString(ConstValue.CONTACT_LISTS_VERSION + "_" + AASManager.getInstence().getUserInfo().getUserid(), contactListsVersion);
        commit();
    }

    /**
     * 获取联系人列表版本
     */
    public String getContactListsVersion() {
        // Returns an empty string when no version is saved for this user.
        return syncSettings.getString(ConstValue.CONTACT_LISTS_VERSION + "_" + AASManager.getInstence().getUserInfo().getUserid(), "");
    }

}
