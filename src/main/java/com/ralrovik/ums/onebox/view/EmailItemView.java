/*
 * Builds a horizontal row with a single-line button that shows the text and a blank text view
 * after it, and carries a service-type string and a number flag for callers. Both constructors run
 * initView, which creates the child views and then the observable. setMutiObserver adds observers
 * to that observable. onClick passes the clicked view to the observable's processAction.
 */
package com.ralrovik.ums.onebox.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;

import java.util.Observer;

public class EmailItemView extends LinearLayout implements View.OnClickListener{

    private static final String TAG = "ContactSequenceItem";

    private Button mContentView;
    private boolean isUmsNumber = false;

    private String serviceType;
    private MutiEditObservable mutiEditObservable;

    public EmailItemView(Context context) {
        this(context, null);
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public boolean isUmsNumber() {
        return isUmsNumber;
    }


    public void setUmsNumber(boolean isUmsNumber) {
        this.isUmsNumber = isUmsNumber;
    }

    /**
     * 1.添加观察者对象
     */
    public void setMutiObserver(Observer mutiObserver) {
        // Null observers are skipped. The observable exists only after initView, which both
        // constructors call before this can be reached.
        if(mutiObserver != null){
            this.mutiEditObservable.addObserver(mutiObserver);
        }
    }

    /**
     * 2.实例化具有观察者对象
     */
    public EmailItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void initView(Context context) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        mContentView = new Button(context);
        mContentView.setLayoutParams(lp);
        mContentView.setSingleLine();
        // With single-line mode and a 260-pixel maximum width, long text is cut in the middle with
        // an ellipsis rather than wrapped.
        mContentView.setMaxWidth(260);
        mContentView.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE"));
        mContentView.setBackgroundResource(R.drawable.mix_new_bg_bule);
        addView(mContentView);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Right gravity in a horizontal LinearLayout places this view vertically centered.
        lp3.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

        TextView tv = new TextView(context);
        tv.setLayoutParams(lp3);
        tv.setText(" ");
        tv.setTextColor(Color.BLACK);
        addView(tv);

        // The observable is created last in initView, so no observer can be added before the view
        // is built.
        mutiEditObservable = new MutiEditObservable();
    }

    public Button getContentView() {
        return mContentView;
    }

    public void setEmailItemViewText(String str) {
        if (mContentView != null) {
            mContentView.setText(str);
        }
    }

    public String getEmailItemViewText() {
        // Returns null only when the button is missing; otherwise the button's CharSequence text
        // is cast to String.
        if (mContentView == null) {
            return null;

        }
        return (String) mContentView.getText();

    }

    public void setContentTextColor(int color){
        mContentView.setTextColor(color);
    }

    public void setContentTextSize(int textSize){
        // TextView.setTextSize(int) reads the value as scaled pixels.
        mContentView.setTextSize(textSize);
    }

    @Override
    public void onClick(View v) {
        // Each click is forwarded as the clicked view to processAction on the shared observable.
        mutiEditObservable.processAction(v);
    }
}
