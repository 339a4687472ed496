package com.ralrovik.ums.widget;

import java.util.List;

import com.ralrovik.ums.utils.LogUtil;

/**
 * Hands changes of the conversation and message tables on to the home-screen widget. The app
 * declares no widget provider, so the changes are only logged.
 */
public class WidgetHelper {

    private static final String TAG = "WidgetHelper";

    /** What kind of rows changed. */
    public enum ChangeType {
        CONVERSATION, MESSAGE, DELETE
    }

    private static WidgetHelper instance;

    private WidgetHelper() {
    }

    public static synchronized WidgetHelper getInstance() {
        if (instance == null) {
            instance = new WidgetHelper();
        }
        return instance;
    }

    public void updateWidgetAction() {
        LogUtil.i(TAG, "updateWidgetAction");
    }

    public void onDBChange(List<String> id, ChangeType type, String tips) {
        LogUtil.i(TAG, "onDBChange " + type + " " + tips);
    }

    public void onDBChange(List<String> id, ChangeType type, Object data, String tips) {
        LogUtil.i(TAG, "onDBChange " + type + " " + tips);
    }
}
