/*
 * Shows a notice of new feed items as a Toast with a custom view. The constructor inflates the
 * layout, keeps its text view, and pins the toast to the top of the screen. The string constructor
 * then fills in the text and sets a long duration.
 */
package com.ralrovik.ums.sns.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.utils.ImageUtil;

/**
 * @description NewFeedToast 有新的微博提示，仿Toast
 * 
 */
public class NewFeedToast extends Toast {

    public static final int DIPS = 44;

    private RelativeLayout layout;

    private TextView textTips;

    /**
     * Field initializers run before the constructor body, so yoff already holds 44 dip in pixels
     * when setGravity uses it.
     */
    public int yoff = ImageUtil.dip2px(RalroVikDroid.getContext(), DIPS);

    public NewFeedToast(Context ctx) {
        super(ctx);
        layout = (RelativeLayout) RelativeLayout.inflate(ctx, R.layout.sns_toast_view, null);
        textTips = (TextView) layout.findViewById(R.id.sns_new_feed_refresh);
        setStyleView(layout);
        setGravity();
    }

    public static Toast createNewFeedToast(Context ctx, String tipMsg) {
        return new NewFeedToast(ctx, tipMsg);
    }

    public NewFeedToast(Context ctx, String tipMsg) {
        this(ctx);
        setText(tipMsg);
    }

    private void setStyleView(RelativeLayout layout) {
        super.setView(layout);
    }

    private void setGravity() {
        super.setGravity(Gravity.TOP, 0, yoff);
    }

    private void setText(String tipMsg) {
        textTips.setText(tipMsg);
        super.setDuration(LENGTH_LONG);
    }

}
