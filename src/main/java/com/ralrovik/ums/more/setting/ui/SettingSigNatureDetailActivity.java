/*
 * Signature settings menu with a back button and two rows. init finds the views and addListener
 * attaches this activity as their click listener. onClick compares the tapped view by reference:
 * back finishes, and the signature row opens SettingSignatureActivity through gotoActivity.
 */
package com.ralrovik.ums.more.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;

public class SettingSigNatureDetailActivity extends BaseActivity implements OnClickListener{
	private LinearLayout signatureSettingView;
	private LinearLayout signatureEmailView;
	private Button leftButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_signature_layout);
		init();
		addListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	private void init() {
		((TextView)findViewById(R.id.title_txt)).setText(R.string.signatureContext);
		
		signatureSettingView = (LinearLayout) findViewById(R.id.msgsetting_main_signature);
		signatureEmailView = (LinearLayout) findViewById(R.id.msgsetting_main_signature_for_email);
		leftButton = (Button) findViewById(R.id.title_left_btn);
		leftButton.setText(R.string.back);
        leftButton.setVisibility(View.VISIBLE);
		
		
		
	}
	/**
	 * Must run after init, because it uses the views init looks up.
	 */
	private void addListener(){
		this.signatureSettingView.setOnClickListener(this);
		this.signatureEmailView.setOnClickListener(this);
		this.leftButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == leftButton){
			finish();
		}
		if(v == this.signatureSettingView){
			gotoActivity(null, SettingSignatureActivity.class);
		}
	}
	
	/**
	 * Reuses the caller's intent, keeping its extras, or creates an empty one, then points it at
	 * gotoClass.
	 */
	private void gotoActivity(Intent intent, Class<?> gotoClass){
		if(intent == null){
			intent = new Intent();
		}
		intent.setClass(SettingSigNatureDetailActivity.this, gotoClass);
		startActivity(intent);
	}
}
