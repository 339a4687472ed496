/*
 * Shows a row of icon buttons in a pop-up window under an anchor view. The constructor creates the
 * window once on the anchor's context, and addActionItem only collects items. Each show call
 * rebuilds the row from all items added so far, in the order they were added, then drops the
 * window down under the anchor until dismiss is called.
 */
package com.ralrovik.ums.contact.view;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A small pop-up row of action buttons (chat, message) shown under the view it belongs to.
 */
public class QuickAction {

    private final View anchor;
    private final PopupWindow window;
    private final List<ActionItem> items = new ArrayList<ActionItem>();
    private int animStyle;

    public QuickAction(View anchor) {
        this.anchor = anchor;
        this.window = new PopupWindow(anchor.getContext());
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void addActionItem(ActionItem item) {
        items.add(item);
    }

    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    public void show() {
        LinearLayout row = new LinearLayout(anchor.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (ActionItem item : items) {
            ImageView button = new ImageView(anchor.getContext());
            button.setImageDrawable(item.getIcon());
            button.setClickable(true);
            // A tap runs the item's listener as it is; this code does not close the pop-up
            // afterwards.
            button.setOnClickListener(item.getListener());
            row.addView(button);
        }
        window.setContentView(row);
        // With animStyle left at 0, the window uses the platform dialog animation.
        if (animStyle == 0) {
            window.setAnimationStyle(android.R.style.Animation_Dialog);
        }
        window.showAsDropDown(anchor);
    }

    public void dismiss() {
        window.dismiss();
    }
}
