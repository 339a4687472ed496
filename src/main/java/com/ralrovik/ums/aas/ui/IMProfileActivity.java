/*
 * The screen shows the account id that ThirdServiceUserAccountDbHelper holds for the sns_type
 * extra, under a title from OneboxController. An unbind tap sends a request through XmppManager
 * with this activity as the listener. The outcome comes back through actionSuccess or
 * actionFailure, and each of them posts its UI work with runOnUiThread, so that work runs on the
 * main thread whichever thread reports.
 */
package com.ralrovik.ums.aas.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.db.ThirdServiceUserAccountDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

/**
 * Profile of a bound IM account (extra sns_type, e.g. "mail.ru.im"): shows the account and unbinds it.
 * RESULT_OK tells the caller that the account was unbound, so it reloads its list.
 */
public class IMProfileActivity extends BaseActivity implements ActionHandlerListener, View.OnClickListener {
	private String snsType;
	private Button titleLeftBtn;
	private Button unbindBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.im_profile);
		// A missing extra leaves snsType null, and that null is passed to the title lookup, the
		// account lookup and the later unbind call.
		snsType = getIntent().getStringExtra("sns_type");
		((TextView) findViewById(R.id.title_txt)).setText(OneboxController.getInstance().getIMTypeStrByType(snsType));
		((TextView) findViewById(R.id.im_profile_account_txt)).setText(ThirdServiceUserAccountDbHelper
				.getInstance(RalroVikDroid.getContext()).getThirdAccountIdByType(snsType));
		titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
		unbindBtn = (Button) findViewById(R.id.im_profile_unbind_btn);
		titleLeftBtn.setOnClickListener(this);
		unbindBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == titleLeftBtn) {
			finish();
		} else if (v == unbindBtn) {
			// The button stays disabled while the request is pending, so a second tap cannot send
			// another unbind. Only actionFailure enables it again; on success the screen closes.
			unbindBtn.setEnabled(false);
			// The sns_type string is converted by SnsStatusUtils before XmppManager gets it, so
			// the extra and the XMPP call do not take the same value.
			XmppManager.getInstance().unBindThirdAccount(this, SnsStatusUtils.switchXMPPType(snsType));
		}
	}

	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				unbindBtn.setEnabled(true);
				showToast(getString(R.string.im_unbind_failed));
			}
		});
	}
}
