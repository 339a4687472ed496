package com.ralrovik.ums.contact.view;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * One button of a QuickAction: its icon and what a tap on it does.
 */
public class ActionItem {

    private Drawable icon;
    private View.OnClickListener listener;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
