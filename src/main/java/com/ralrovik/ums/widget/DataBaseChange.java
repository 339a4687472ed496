package com.ralrovik.ums.widget;

import java.util.List;

import com.ralrovik.ums.utils.db.ConversationDbHelper;

/**
 * Observer of the conversation/message tables with empty defaults, so a screen overrides only the
 * callbacks it needs.
 */
public abstract class DataBaseChange implements ConversationDbHelper.DataBaseChangeObserver {

    @Override
    public void onDBChange() {
    }

    @Override
    public void onDBChange(List<String> id, WidgetHelper.ChangeType type, String tips) {
    }

    @Override
    public void onDBChange(List<String> id, WidgetHelper.ChangeType type, Object data, String tips) {
    }
}
