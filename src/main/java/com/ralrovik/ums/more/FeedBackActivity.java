/*
 * Collects a text message of up to 500 characters and submits it through FeedBackManager, showing
 * a modal sending dialog while waiting. A TextWatcher keeps the send button state and
 * remaining-character counter in step with the text. The send click checks the network and
 * non-empty trimmed text, shows the dialog, clears mBackDown and hands this activity as the result
 * listener. actionSuccess or actionFailure then closes the dialog and shows an outcome dialog,
 * unless the user dismissed the sending dialog with Back, which sets mBackDown and makes both
 * callbacks do nothing.
 */
package com.ralrovik.ums.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.setting.logic.FeedBackManager;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;

public class FeedBackActivity extends BaseActivity implements OnClickListener,
		ActionHandlerListener {

	/**
	 * Upper bound on message length; the counter shows this minus the current length.
	 */
	public static final int CONTENT_LENGHT = 500;

	private Button backButton;// 标题栏返回按钮
	private Button sendButton;
	private Dialog mSendingDialog;
	private LinearLayout mTitleLinearLayout;
	private TextView mTitleTextView;
	private EditText mContentEditText;
	private TextView mNumberTextView;
	/**
	 * Set when Back dismisses the sending dialog; while true, the result callbacks skip their
	 * dialogs.
	 */
	private boolean mBackDown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback_layout);
		init();
	}

	private void init() {
		mTitleLinearLayout = (LinearLayout) findViewById(R.id.setting_title);

		mTitleTextView = (TextView) mTitleLinearLayout
				.findViewById(R.id.title_txt);
		mTitleTextView.setText(R.string.feed_back_text);
		mTitleTextView.setVisibility(View.VISIBLE);

		backButton = (Button) findViewById(R.id.title_left_btn);
		sendButton = (Button) findViewById(R.id.title_right_btn);
		sendButton
				.setBackgroundResource(R.drawable.conversations_ico_listnosend);
		// Starts disabled because the field is empty; updateSendBtnClickAble takes over once text
		// changes.
		sendButton.setEnabled(false);
		sendButton.setTextColor(0xffaaaaaa);

		backButton.setVisibility(View.VISIBLE);
		backButton.setText(R.string.back);

		sendButton.setVisibility(View.VISIBLE);
		sendButton.setText(R.string.onebox_edit_msg_send);

		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

		mContentEditText = (EditText) findViewById(R.id.content);

		mNumberTextView = (TextView) findViewById(R.id.textNumberView);
		mContentEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Counts the raw text, including surrounding spaces, while sending trims it; text
				// of only spaces therefore enables the button, and the click then reports empty
				// content.
				int tmpLength = mContentEditText.getText().toString().length();
				updateSendBtnClickAble(tmpLength);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		View view = LayoutInflater.from(this).inflate(
				R.layout.sending_dialog, null);
		TextView tv = (TextView) view.findViewById(R.id.tip_tv);
		tv.setText(getResources().getString(R.string.sns_new_feeds_send));
		// Not cancelable, so outside touches and the default Back handling leave it open; only the
		// key listener below or a callback closes it.
		mSendingDialog = new AlertDialog.Builder(this).setCancelable(false)
				.setView(view).create();
		mSendingDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Acts on key release only, so one Back press dismisses once; returning false
				// leaves the event unconsumed.
				if (KeyEvent.KEYCODE_BACK == keyCode
						&& KeyEvent.ACTION_UP == event.getAction()) {
					dialog.dismiss();
					mBackDown = true;
					LogUtil.i("devuser_notify", "in");
				}
				return false;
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
		if (v.getId() == R.id.title_left_btn) {
			this.finish();
		} else if (v.getId() == R.id.title_right_btn) {
			// Checked before reading the text, so an offline user gets the network toast even with
			// empty content.
			if (!XmppManager.getInstance().isNetworkConnected()) {
				toast.setText(R.string.notwork_is_not_connect);
				toast.show();
				return;
			}

			String contentString = mContentEditText.getText().toString().trim();

			if (contentString.length() == 0) {
				toast.setText(R.string.input_content_to_timing_sending);
				toast.show();
				return;
			} else {
				if (mSendingDialog != null) {
					mSendingDialog.show();
				}
				// Cleared before each send so a Back on an earlier attempt does not suppress this
				// attempt's result.
				mBackDown = false;
				FeedBackManager.getInstance().sendFeedBack(contentString, this);
			}
		}
	}

	/**
	 * Example: num 520 gives a disabled grey button and a red counter of -20; num 120 enables it
	 * with a black 380; num 0 first enables it, then the inner branch disables it again, with a
	 * black 500.
	 */
	private void updateSendBtnClickAble(int num) {
		if (num > CONTENT_LENGHT) {
			sendButton.setEnabled(false);
			sendButton.setClickable(false);
			sendButton
					.setBackgroundResource(R.drawable.conversations_ico_listnosend);
			sendButton.setTextColor(0xffaaaaaa);
			mNumberTextView.setText(Html.fromHtml("<font color='#e91919'>"
					+ String.valueOf(CONTENT_LENGHT - num) + "</font>"));
		} else {
			sendButton.setEnabled(true);
			sendButton.setClickable(true);
			sendButton
					.setBackgroundResource(R.drawable.common_rounded_btn_selector);
			sendButton.setTextColor(0xff757575);
			if (num == 0) {
				sendButton.setEnabled(false);
				sendButton.setClickable(false);
				sendButton
						.setBackgroundResource(R.drawable.conversations_ico_listnosend);
				sendButton.setTextColor(0xffaaaaaa);
			}
			mNumberTextView.setText(Html.fromHtml("<font color='black'>"
					+ String.valueOf(CONTENT_LENGHT - num) + "</font>"));
		}
	}

	@Override
	public void actionSuccess(ActionHandlerListener.ActionTypes action,
			String msg) {
		// Skips the dialog if the activity is closing, since a dialog cannot be shown on a
		// finishing activity, or if the user already left the sending dialog.
		if (this.isFinishing()==false && !mBackDown) {
			if (mSendingDialog != null) {
				mSendingDialog.dismiss();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.success_tip);
			// Confirming closes the whole screen.
			builder.setPositiveButton(R.string.submit,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FeedBackActivity.this.finish();
						}
					});

			AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	}

	@Override
	public void actionFailure(ActionHandlerListener.ActionTypes action,
			ErrorTypes errorType, String errorMsg) {
		if (this.isFinishing()==false && !mBackDown) {
			if (mSendingDialog != null) {
				mSendingDialog.dismiss();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.send_failed);
			// Pressing Retry just closes the dialog and keeps the typed text, so the user can
			// press send again.
			builder.setPositiveButton(R.string.retry,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			builder.setNegativeButton(R.string.close,
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							FeedBackActivity.this.finish();
						}
					});

			AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		}
	}
}
