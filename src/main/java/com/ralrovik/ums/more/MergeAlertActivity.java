/*
 * Asks the user to confirm merging a set of duplicated contacts, reusing the kick-off dialog
 * layout with merge wording and a visible cancel button. launcherAlert packs the
 * DuplicatedContactSet into the intent, onCreate reads it back under the same key, and Confirm
 * passes it to MergeContactActivity.launcherAutoMerge before closing. Cancel just closes, and a
 * first Back press is swallowed so a button must be chosen.
 */
package com.ralrovik.ums.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.contact.model.DuplicatedContactSet;
import com.ralrovik.ums.contact.ui.MergeContactActivity;

public class MergeAlertActivity extends Activity implements OnClickListener {

	private Button kickOffBtn;
	private Button kickOffCancel;
	private TextView kickOffTitle;
	private TextView kickOffMsg;
	private DuplicatedContactSet contactsSet;

	/**
	 * The set travels as a Serializable extra, so DuplicatedContactSet must be serializable and
	 * the key must match the one read in onCreate.
	 */
	public static void launcherAlert(Context context, DuplicatedContactSet contactSet) {
		Intent intent = new Intent();
		intent.putExtra("DuplicatedContacts", contactSet);
		intent.setClass(context, MergeAlertActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Null if the activity was started without this extra; it is then passed on to
		// launcherAutoMerge unchanged.
		contactsSet = (DuplicatedContactSet) getIntent().getSerializableExtra("DuplicatedContacts");
		setContentView(R.layout.kickoff_layout);
		initView();
		setListener();

	}

	/**
	 * The layout belongs to the kick-off screen, so every visible label is overwritten here and
	 * the cancel button is made visible.
	 */
	protected void initView() {
		kickOffBtn = (Button) findViewById(R.id.kick_off_btn);
		kickOffCancel = (Button) findViewById(R.id.kick_off_cancel_btn);
		kickOffTitle = (TextView) findViewById(R.id.kick_off_title);
		kickOffMsg = (TextView) findViewById(R.id.kick_off_msg);
		kickOffTitle.setText(R.string.Setting_MergeContact);
		kickOffMsg.setText(R.string.merge_contacts_alert);
		kickOffBtn.setText(R.string.comfirm);
		kickOffCancel.setVisibility(View.VISIBLE);

	}

	protected void setListener() {
		kickOffBtn.setOnClickListener(this);
		kickOffCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kick_off_btn:
			// The set is handed over before finish, so the merge screen gets it even though this
			// alert closes straight away.
			MergeContactActivity.launcherAutoMerge(MergeAlertActivity.this, contactsSet,false);
			finish();
			break;
		case R.id.kick_off_cancel_btn:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the first Back press so the user must pick Confirm or Cancel.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("unused")
	private void gotoActivity(Class<?> gotoClass) {
		Intent intent = new Intent();
		intent.setClass(this, gotoClass);
		startActivity(intent);
	}
}
