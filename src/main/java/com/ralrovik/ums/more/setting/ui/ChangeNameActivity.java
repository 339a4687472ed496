/*
 * Lets the user rename a trusted device. It reads a TrustClientInfo from the launching intent,
 * prefills the edit field with its name, and enables Done only when the text is non-empty and
 * differs from that name. Done sends the encoded new name through AASManager.updateTrustClient
 * with this activity as the listener. The outcome arrives in actionSuccess or actionFailure, and
 * each one hides the progress bar. Success finishes with RESULT_OK; a failure shows a toast and
 * keeps the screen open.
 */
package com.ralrovik.ums.more.setting.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.more.setting.model.TrustClientInfo;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChangeNameActivity extends BaseActivity implements OnClickListener,
		ActionHandlerListener {
	private static final String TAG = ChangeNameActivity.class
			.getSimpleName();

	private Button titleLeftBtn, titleRightBtn;
	private EditText etName;
	/**
	 * Name read from the intent, compared against both in the text watcher and on Done so that an
	 * unchanged name never reaches the server.
	 */
	private String oldName;
	private Activity instance;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_change_name);
		instance = this;
		initView();
		initData();
		initAction();
	}

	@Override
	protected void onResume() {
		super.onResume();
		stopTiming("ChangeTrustedDeviceName");
	}

	private void initView() {
		titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
		titleLeftBtn.setVisibility(View.VISIBLE);
		titleRightBtn = (Button) findViewById(R.id.title_right_btn);
		titleRightBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setText(getString(R.string.done));
		// Starts disabled because the field first holds the unchanged name; only the text watcher
		// turns it on.
		titleRightBtn.setEnabled(false);
		etName = (EditText) findViewById(R.id.et_name);
	}

	private void initData() {
		((TextView) findViewById(R.id.title_txt)).setText(R.string.changename_title);
		titleLeftBtn.setText(R.string.cancel);
		titleLeftBtn.setBackgroundResource(R.drawable.button_white);
		
		if (getIntent() != null) {
			TrustClientInfo clientInfo = (TrustClientInfo) getIntent()
					.getSerializableExtra("clientInfo");
			// Calling setText here fires no watcher because initAction registers it later, so Done
			// stays disabled after prefilling.
			etName.setText(clientInfo.getDeviceName());
			oldName = clientInfo.getDeviceName();
		}
	}

	private void initAction() {
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
		etName.requestFocus();
		showKeyboard();
		
		etName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: with oldName "Phone", typing "Phone2" enables Done, while clearing the
				// field or typing back to "Phone" disables it.
				if (!s.toString().equals(oldName) && s.length() > 0) {
					titleRightBtn.setEnabled(true);
					// The background is set only when enabling; disabling leaves it unchanged.
					titleRightBtn.setBackgroundResource(R.drawable.button_white);
				} else {
					titleRightBtn.setEnabled(false);
				}
			}
		});
	}

	@Override
	protected void startGA() {
		GAHelper.getInstance().activityStart(this);
	}

	@Override
	protected void stopGA() {
		GAHelper.getInstance().activityStop(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (titleLeftBtn.getId() == id) {
			finish();
		} else if (titleRightBtn.getId() == id) {
			String name = etName.getText().toString();
			// An unchanged name still finishes with RESULT_OK and the original intent, but makes
			// no update call.
			if (name.equals(oldName)) {
				setResult(Activity.RESULT_OK, getIntent());
				finish();
				return;
			}
			List<TrustClientInfo> infos = new ArrayList<TrustClientInfo>();
			TrustClientInfo clientInfo = (TrustClientInfo) getIntent()
					.getSerializableExtra("clientInfo");
			// The name is sent encoded by StringUtil.encodeString; the progress bar shown next
			// stays up until one of the two callbacks dismisses it.
			clientInfo.setDeviceName(StringUtil.encodeString(name));
			infos.add(clientInfo);
			showProbar(instance);
			AASManager.getInstence().updateTrustClient(this,
					ActionHandlerListener.ActionTypes.UPDATE_TRUSTED_DEVICES,
					AASManager.getInstence().getUserInfo().getUserAccount(),
					infos);
		}
	}

	@Override
	public void actionSuccess(final ActionTypes action, String msg) {

		dismissProbar();
		switch (action) {
		case UPDATE_TRUSTED_DEVICES:
			if(getIntent() != null){
				TrustClientInfo clientInfo = (TrustClientInfo) getIntent()
						.getSerializableExtra("clientInfo");
				// Stores the raw text from the field, not the encoded form that was sent.
				clientInfo.setDeviceName(etName.getText().toString());
			}
			setResult(Activity.RESULT_OK, getIntent());
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void actionFailure(final ActionTypes action,ErrorTypes errorType,
			String errorMsg) {

		dismissProbar();
		switch (action) {
		case UPDATE_TRUSTED_DEVICES:
			// A null errorType skips these cases and goes straight to the errorMsg check. Network,
			// unknown and certificate errors show their own toast and return, while any other type
			// falls through.
			if(errorType != null){
				switch (errorType) {
				case ERROR_HTTP_DISCONNECT:
					showToast(getString(R.string.please_try_later_or_check_the_network));
					return;
				case ERROR_HTTP_TIMEOUT:
					showToast(getString(R.string.please_try_later_or_check_the_network));
					return;
				case ERROR_UNKNOW:
					showToast(getString(R.string.connect_failed));
					return;
				case ERROR_CERTIFICATE_DATE:
					showToast(getString(R.string.certificate_date_error));
					return;
				default:
					break;
				}	
			}
			// An errorMsg of "0" suppresses the generic failure toast.
			if (!"0".equals(errorMsg)) {
				showToast(getString(R.string.modify_failed));
			}
			break;
		default:
			break;
		}
	}

    private void showKeyboard() {
        // Delays the keyboard toggle by 300 ms on the timer's own thread, and the task cancels the
        // timer after its single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) etName.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                timer.cancel();
            }
        }, 300);
    }
}
