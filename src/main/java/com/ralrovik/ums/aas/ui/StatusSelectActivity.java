/*
 * Status picker that shows online, busy and offline rows and marks the current status passed in by
 * the caller. It returns the chosen status as both the result code and the "status" extra. The
 * back button closes the screen without setting a result.
 */
package com.ralrovik.ums.aas.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;

public class StatusSelectActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	/**
	 * Each status has a check image and a clickable row; only one image is made visible at a time.
	 */
	private View onlineImg, offlineImg, onlineLayout, offlineLayout, busyImg,
			busyLayout;
	private Button titleBackBtn;
	private int status;
	private String imSuffix;
    private String imType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.status_select);
		imSuffix = getIntent().getStringExtra("imSuffix");
		onlineImg = findViewById(R.id.onlineSelect);
		offlineImg = findViewById(R.id.offlineSelect);
		onlineLayout = findViewById(R.id.onlinelayout);
		offlineLayout = findViewById(R.id.offlinelayout);
		busyImg = findViewById(R.id.busySelect);
		busyLayout = findViewById(R.id.busylayout);
		titleBackBtn = (Button) findViewById(R.id.title_left_btn);
		titleBackBtn.setVisibility(View.VISIBLE);
		titleBackBtn.setText(R.string.back);
		titleBackBtn.setOnClickListener(this);
		onlineImg.setVisibility(View.GONE);
		offlineImg.setVisibility(View.GONE);
		busyImg.setVisibility(View.GONE);
		onlineLayout.setOnClickListener(this);
		offlineLayout.setOnClickListener(this);
		busyLayout.setOnClickListener(this);
		// these IM services have no busy status
		if ("facebook.im-connector.com".equals(imSuffix) || "vkontakte.im-connector.com".equals(imSuffix) || "odnoklassniki.im-connector.com".equals(imSuffix)) {
			busyLayout.setVisibility(View.GONE);
		}
		// The status arrives as a string resource id under the key "statue" and defaults to
		// online. Any id other than online or busy is treated as offline.
		status = getIntent().getIntExtra("statue", R.string.online);
		if (R.string.online == status) {
			onlineImg.setVisibility(View.VISIBLE);
			// Disabling the current row keeps a tap on it from sending the same status back.
			onlineLayout.setEnabled(false);
		} else if (R.string.busy == status) {
			busyImg.setVisibility(View.VISIBLE);
			busyLayout.setEnabled(false);
		} else {
			offlineImg.setVisibility(View.VISIBLE);
			offlineLayout.setEnabled(false);
		}
		((TextView) findViewById(R.id.title_txt)).setText(R.string.status);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		// Codes returned to the caller: 1 online, 2 busy, 3 offline.
		int value = 1;
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.onlinelayout:
			onlineImg.setVisibility(View.VISIBLE);
			offlineImg.setVisibility(View.GONE);
			busyImg.setVisibility(View.GONE);
			value = 1;
			break;
		case R.id.busylayout:
			onlineImg.setVisibility(View.GONE);
			offlineImg.setVisibility(View.GONE);
			busyImg.setVisibility(View.VISIBLE);
			value = 2;
			break;
		case R.id.offlinelayout:
			onlineImg.setVisibility(View.GONE);
			offlineImg.setVisibility(View.VISIBLE);
			busyImg.setVisibility(View.GONE);
			value = 3;
			break;
		}
		// Example: tapping the busy row calls setResult(2) with status=2 and finishes.
		if (v.getId() != R.id.title_left_btn) {
			Intent intent = new Intent();
			intent.putExtra("status", value);
			setResult(value, intent);
			finish();
		}
	}
}
