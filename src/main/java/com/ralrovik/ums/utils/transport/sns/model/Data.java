/*
 * Holds only the list of Activity items for one Collection page. The list is stored by reference
 * and is null until set.
 */
package com.ralrovik.ums.utils.transport.sns.model;

import java.util.List;

/**
 * Activities of a page.
 */
public class Data {

    private List<Activity> activity;

    public List<Activity> getActivity() {
        return activity;
    }

    public void setActivity(List<Activity> activity) {
        this.activity = activity;
    }
}
