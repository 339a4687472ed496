package com.ralrovik.ums.mix;

import android.content.Intent;

/*
 * This holds the info necessary to identify an activity
 */
class ActivityInfo {

    String id;

    Intent intent;

    /**
     * Both references are stored as given, with no copy or null check.
     */
    public ActivityInfo(String id, Intent intent) {
        this.id = id;
        this.intent = intent;
    }
}
