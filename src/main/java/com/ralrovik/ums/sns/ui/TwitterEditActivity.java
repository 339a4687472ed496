/*
 * Lets the user edit a Twitter display name and about-me text, prefilled from intent extras, and
 * hands the edited values back to the calling screen. onCreate builds the views, attaches click
 * handling, reads the extras and then fills the fields and head image. The done button validates
 * the input and either finishes at once when nothing changed or sends an update through
 * TwitterController with this activity as the listener. The progress dialog is shown after that
 * request is sent and closed again in actionSuccess or actionFailure; success returns both texts
 * under RESULT_CODE.
 */
package com.ralrovik.ums.sns.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageDecorator;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.OnesProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.TwitterUpdateProfile;
import com.ralrovik.ums.utils.transport.sns.service.TwitterController;

public class TwitterEditActivity extends BaseActivity implements
		View.OnClickListener, ActionHandlerListener {

	/**
	 * Side length in dp of the head image, converted to pixels in setHeadInfo; ROTE is passed as
	 * the third ImageDecorator argument.
	 */
	public static final int DPVALUE = 64;
	public static final int ROTE = 5;
	/**
	 * Passed to setResult on both success paths, so callers must check for 200 rather than
	 * RESULT_OK.
	 */
	public static final int RESULT_CODE = 200;

	/** Cancel button */
	private Button cancleButton;
	/** Save Button */
	private Button saveButton;
	/** Head Image */
	private ImageView headImg;
	/** Top title name */
	private TextView headName;
	/** Display name */
	private EditText displayName;
	/** About me */
	private EditText aboutMe;

	/** The user ID */
	private String userId;
	/** Twitter profile */
	private OnesProfile twitterProfile;
	/** Display name */
	private String displayNameStr;
	/** About me */
	private String aboutMeStr;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twitter_edit_lay);

		// Order matters: setListener and setDate use the views found by initView, and setDate
		// shows the strings read by getIntentInfo.
		initView();
		setListener();
		getIntentInfo();
		setDate();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		headImg = (ImageView) findViewById(R.id.headIV);
		headName = (TextView) findViewById(R.id.diplay_name_id);
		displayName = (EditText) findViewById(R.id.nicknameTV);
		aboutMe = (EditText) findViewById(R.id.lastname_edt);
		cancleButton = (Button) findViewById(R.id.title_left_btn);
		cancleButton.setBackgroundResource(R.drawable.button_white);
		cancleButton.setVisibility(View.VISIBLE);
		cancleButton.setText(R.string.cacel);
		saveButton = (Button) findViewById(R.id.title_right_btn);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText(R.string.done);
	}

	private void setListener() {
		cancleButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	private void getIntentInfo() {
		Intent intent = getIntent();
		userId = intent.getStringExtra("sns_userid");
		displayNameStr = intent.getStringExtra("sns_display_name");
		aboutMeStr = intent.getStringExtra("sns_about_me");
	}

	private void setDate() {
		headName.setText(displayNameStr);
		displayName.setText(displayNameStr);
		aboutMe.setText(aboutMeStr);
		// The head image is looked up by user id and the "twitter" type, with no thumbnail URL
		// given.
		setHeadInfo("twitter", userId, "");
	}

	private void setHeadInfo(String snsType, String userIdString,
			String thumbnailUrl) {
		// Both image sides use the same pixel size from DPVALUE, and caching is turned off.
		final HeadImageInfo imageInfo = new HeadImageInfo(userIdString, snsType);
		imageInfo.setUrl(thumbnailUrl);
		final int photoSize = ImageUtil.dip2px(RalroVikDroid.getContext(),
				DPVALUE);
		imageInfo.setDecorator(new ImageDecorator(photoSize, photoSize, ROTE));
		imageInfo.setNeedCache(false);
		ImageLoader.getInstance().displayImage(headImg, imageInfo);
	}

	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		dismissProgressDialog();
		switch (action) {
		case UPDATE_PROFILE:
			// twitterProfile is only created in onClick just before the update request, and the
			// controller is given it to fill, so this branch relies on that request having been
			// made.
			Log.i("profile", "code:" + twitterProfile.getResultCode());
			Intent intent = new Intent();
			// This key is spelled "sns_diplay_name", unlike the incoming "sns_display_name", so
			// callers must read it with this exact spelling.
			intent.putExtra("sns_diplay_name", displayName.getText()
					.toString());
			intent.putExtra("sns_about_me", aboutMe.getText().toString());
			setResult(RESULT_CODE, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,
			String errorMsg) {
		dismissProgressDialog();
		switch (action) {
		case UPDATE_PROFILE:
			dismissProgressDialog();
			Toast.makeText(this, R.string.change_fail_tip, Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_right_btn:
			String nameString = displayName.getText().toString();
			String desString = aboutMe.getText().toString();
			// Checks run in this order: an empty name is rejected first, then a missing network
			// connection, then unchanged text.
			if (StringUtil.isNullOrEmpty(nameString)) {
				Toast.makeText(this, R.string.display_name_empty,
						Toast.LENGTH_LONG).show();
			} else if (!XmppManager.getInstance().isNetworkConnected()) {
				toast.setText(R.string.notwork_is_not_connect);
				toast.show();
			} else if (nameString.equals(displayNameStr)
					&& desString.equals(aboutMeStr)) {// No information has
				// been modified
				Intent intent = new Intent();
				// Reached when both texts equal the received extras; the values are returned and
				// success is shown without any request. If an extra was absent, equals against
				// null is false, so the update branch runs instead.
				intent.putExtra("sns_diplay_name", displayName.getText()
						.toString());
				intent.putExtra("sns_about_me", aboutMe.getText().toString());
				setResult(RESULT_CODE, intent);
				Toast.makeText(this, R.string.change_succ_tip,
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				twitterProfile = new OnesProfile();
				TwitterUpdateProfile profile = new TwitterUpdateProfile();
				profile.setAboutMe(desString);
				profile.setDisplayName(nameString);
				TwitterController.getInstance().updateProfile(profile, this,
						twitterProfile);
				// The dialog is cancelable, so the user can close it, but the activity still
				// finishes when the success callback arrives.
				showProgressDialog();
			}
			break;
		default:
			break;
		}
	}

	private void showProgressDialog() {
		// One dialog instance is created lazily and reused for later saves.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setTitle(R.string.operate_wait);
		progressDialog.setMessage(getResources().getString(
				R.string.save_publish));
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	private void dismissProgressDialog() {
		// Guarded so calls made when no dialog exists, or after the user has already closed it, do
		// nothing.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
