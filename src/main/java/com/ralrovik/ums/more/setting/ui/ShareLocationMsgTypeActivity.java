/*
 * Shows a two-row choice between SMS and MMS as the message type for sharing a location, and
 * returns the choice to the screen that started it. onCreate builds the screen in a fixed order.
 * init finds and labels the views, setParamView preselects a row from the incoming intent extra,
 * and addListener sends taps on each row, radio button and title button to onClick. Tapping a row
 * or its radio moves the check mark. Cancel finishes without setting a result, while Done goes
 * through sendPara, which puts the chosen type's localized name in the result intent and finishes.
 */
package com.ralrovik.ums.more.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.utils.StringUtil;

public class ShareLocationMsgTypeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ShareLocationMsgTypeActivity";
    private TextView title;
    private Button leftButton;
    private Button rightButton;
    private LinearLayout smsShareLocation;
    private LinearLayout mmsShareLocation;
    private RadioButton smsRadioSelect;
    private RadioButton mmsRadioSelect;
    private String shareLocationMsgType;
    /**
     * Extra key under which sendPara returns the chosen type; the receiving activity must read the
     * same key.
     */
    private String locationType = "msgtype";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sharelocation_msg_type);
        init();
        setParamView();
        addListener();
    }

    protected void onResume() {
        super.onResume();
        stopTiming("LocationMessageType");
    }

    private void init() {
        title = (TextView) this.findViewById(R.id.title_txt);
        title.setText(R.string.location_message_type);

        leftButton = (Button) this.findViewById(R.id.title_left_btn);
        leftButton.setText(R.string.cacel);
        leftButton.setBackgroundResource(R.drawable.button_white);
        leftButton.setVisibility(View.VISIBLE);

        rightButton = (Button) this.findViewById(R.id.title_right_btn);
        rightButton.setText(R.string.done);
        rightButton.setVisibility(View.VISIBLE);
        smsShareLocation = (LinearLayout) this.findViewById(R.id.sharelocation_sms_setting);
        mmsShareLocation = (LinearLayout) this.findViewById(R.id.sharelocation_mms_setting);
        smsRadioSelect = (RadioButton) findViewById(R.id.sms_radio_select);
        mmsRadioSelect = (RadioButton) findViewById(R.id.mms_radio_select);

    }

    private void setParamView() {
        // The extra is compared with the localized sms string, so the caller must pass that exact
        // text, and any other non-empty value selects MMS. When the extra is missing or empty,
        // neither radio is checked.
        shareLocationMsgType = getIntent().getStringExtra("sharelocationMsgType");
        if (!StringUtil.isNullOrEmpty(shareLocationMsgType)) {
            if (shareLocationMsgType.equals(this.getString(R.string.sms))) {
                smsRadioSelect.setChecked(true);
                smsShareLocation.setClickable(true);
                mmsRadioSelect.setChecked(false);
                // addListener runs after this, and setOnClickListener makes a view clickable, so
                // both rows still receive taps.
                mmsShareLocation.setClickable(false);
                smsRadioSelect.setButtonDrawable(R.drawable.week_check);
            } else {
                smsRadioSelect.setChecked(false);
                smsShareLocation.setClickable(false);
                mmsRadioSelect.setChecked(true);
                mmsShareLocation.setClickable(true);
                mmsRadioSelect.setButtonDrawable(R.drawable.week_check);
            }
        }

    }

    private void addListener() {
        smsShareLocation.setOnClickListener(this);
        mmsShareLocation.setOnClickListener(this);
        smsRadioSelect.setOnClickListener(this);
        mmsRadioSelect.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            this.finish();
        } else if (v == smsShareLocation || v == smsRadioSelect) {
            // setParamView only sets the drawable of the preselected side, so both drawables are
            // set here to keep the icons in step with the checked states.
            smsRadioSelect.setChecked(true);
            mmsRadioSelect.setChecked(false);
            smsRadioSelect.setButtonDrawable(R.drawable.week_check);
            mmsRadioSelect.setButtonDrawable(R.drawable.week_uncheck);
        } else if (v == mmsShareLocation || v == mmsRadioSelect) {
            mmsRadioSelect.setChecked(true);
            mmsRadioSelect.setButtonDrawable(R.drawable.week_check);

            smsRadioSelect.setButtonDrawable(R.drawable.week_uncheck);
            smsRadioSelect.setChecked(false);
        } else if (v == rightButton) {
            sendPara();
        }
    }

    @Override
    protected void startGA() {
        GAHelper.getInstance().activityStart(this);
    }

    @Override
    protected void stopGA() {
        GAHelper.getInstance().activityStop(this);
    }

    private void sendPara() {
        Intent intent = new Intent(ShareLocationMsgTypeActivity.this, MessageManagementActivity.class);
        String msgType;
        // Anything other than a checked SMS radio yields MMS. For example, with no extra passed in
        // and no tap, Done returns the mms string.
        if (smsRadioSelect.isChecked()) {
            msgType = this.getString(R.string.sms);
        } else {
            msgType = this.getString(R.string.mms);
        }
        intent.putExtra(locationType, msgType);
        // The starting activity receives result code 3 together with this intent's extra; the
        // target class named in the intent only labels the result.
        this.setResult(3, intent);
        this.finish();
    }

}
