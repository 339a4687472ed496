/*
 * Shows the terms-of-service step of registration: a title bar with a cancel button and a next
 * button, plus an agreement checkbox that controls the next button. onCreate loads the layout,
 * lets initLayout look up and label the views, registers this activity as click listener on all
 * three, then applies the skin drawables. initLayout must run before setListener and setImage,
 * because both use the fields it assigns. Cancel and the hardware back key both return to
 * LoginActivity and finish this screen. Next opens RegisterActivity only while the box is checked.
 */
package com.ralrovik.ums.aas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

/**
 * 服务条款界面
 */
public class RegisterTermServiceActivity extends BaseActivity implements ActionHandlerListener, View.OnClickListener {
    private static final String TAG = RegisterTermServiceActivity.class.getSimpleName();

    private LinearLayout registerUserGuideTitle;

    private LinearLayout registerUserGuideBackground;

    /**
     * Opaque white text color (ARGB) for the enabled next button; GRAY is the opaque gray used
     * while it is disabled.
     */
    public static final int NORMAL = 0xFFFFFFFF;

    public static final int GRAY = 0xFFADADAD;

    private TextView titleTxt;

    private Button titleBackBtn;

    private Button saveBtn;

    private CheckBox agreeCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.register_term_service);
        initLayout();
        setListener();
        setImage();
    }

    /**
     * Reapplied from actionSuccess when the skin changes, so it only resets backgrounds and
     * touches no text or state.
     */
    public void setImage() {
        registerUserGuideTitle.setBackgroundResource(R.drawable.relaxation_rcs_title);
        registerUserGuideBackground.setBackgroundResource(R.drawable.relaxation_rcs_setting_bg);

        titleBackBtn.setBackgroundResource(R.drawable.relaxation_title_right_button);
        saveBtn.setBackgroundResource(R.drawable.relaxation_title_right_button);
    }

    protected void initLayout() {
        registerUserGuideTitle = (LinearLayout) findViewById(R.id.register_term_service_title);
        registerUserGuideBackground = (LinearLayout) findViewById(R.id.register_term_service_bg);

        titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setText(R.string.register);

        titleBackBtn = (Button) findViewById(R.id.title_left_btn);
        titleBackBtn.setVisibility(View.VISIBLE);
        titleBackBtn.setText(R.string.cancel);

        saveBtn = (Button) findViewById(R.id.title_right_btn);
        saveBtn.setVisibility(View.VISIBLE);
        saveBtn.setText(R.string.next);

        agreeCheckBox = (CheckBox) findViewById(R.id.register_term_service_agree_chk);

        // Syncs the next button with the checkbox's starting checked state from the layout, so an
        // unchecked box starts with a disabled, gray button.
        refreshNextButton();
    }

    /**
     * 根据复选框的勾选状态启用或禁用下一步按钮，并设置其文字颜色
     */
    private void refreshNextButton() {
        // If the layout lacks the checkbox view, the button keeps its default enabled state.
        if (agreeCheckBox != null) {
            if (agreeCheckBox.isChecked()) {
                saveBtn.setEnabled(true);
                saveBtn.setClickable(true);
                saveBtn.setTextColor(NORMAL);
            } else {
                saveBtn.setEnabled(false);
                saveBtn.setClickable(false);
                saveBtn.setTextColor(GRAY);
            }
        }
    }

    protected void setListener() {
        titleBackBtn.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        // A click listener rather than a checked-change listener, so only user taps refresh the
        // button; a programmatic setChecked would not.
        agreeCheckBox.setOnClickListener(this);
    }

    public void actionSuccess(ActionTypes action, String msg) {
        // Only CHANGE_SKIN is handled; every other action type is ignored.
        switch (action) {
        case CHANGE_SKIN:
            setImage();
            break;
        }
    }

    public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean re = false;
        // Back behaves like the cancel button, and re stays false for this key; all other keys go
        // to the default handling.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            Intent intent = new Intent(RegisterTermServiceActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            re = super.onKeyDown(keyCode, event);
        }
        return re;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_btn:
            Intent intent = new Intent(RegisterTermServiceActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
            break;
        case R.id.title_right_btn:
            // Rechecks the box even though the button is disabled while unchecked, showing a hint
            // toast if it is reached anyway.
            if(agreeCheckBox.isChecked()) {
                Intent registerIntent = new Intent(RegisterTermServiceActivity.this, RegisterActivity.class);
                startActivity(registerIntent);
                finish();
            } else {
                Toast.makeText(RegisterTermServiceActivity.this, R.string.agree_conditons_tip, Toast.LENGTH_SHORT).show();
            }
            break;

        case R.id.register_term_service_agree_chk:
            // Called after the tap has toggled the box, so it reads the new checked state.
            refreshNextButton();
            break;
        }
    }
}
