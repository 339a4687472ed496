/*
 * Shows the user's profile on one external network, chosen by the sns_type extra, and lets the
 * user unbind that network. onCreate binds the views and calls loadProfile, which creates an empty
 * profile object for the matching network and hands it, with this activity as listener, to that
 * network's controller. The success callback then runs showProfile, which reads the person from
 * whichever profile holds one and fills the name, info text and head image. Only Twitter gets an
 * edit button, which round-trips through TwitterEditActivity and then reloads; unbinding goes
 * through a confirm dialog, delBind and the DEL_BIND callbacks.
 */
package com.ralrovik.ums.contact.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.sns.ui.TwitterEditActivity;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.model.FaceBookProfile;
import com.ralrovik.ums.utils.transport.sns.model.Person;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdPerson;
import com.ralrovik.ums.utils.transport.sns.model.response.od.OdProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.OnesProfile;
import com.ralrovik.ums.utils.transport.sns.model.response.vk.VkPerson;
import com.ralrovik.ums.utils.transport.sns.model.response.vk.VkProfile;
import com.ralrovik.ums.utils.transport.sns.service.FacebookController;
import com.ralrovik.ums.utils.transport.sns.service.OdnoklassnikiController;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.sns.service.TwitterController;
import com.ralrovik.ums.utils.transport.sns.service.VkontakteControl;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's own profile on one bound network ("sns_type"): loads it from the SNS service, lets
 * Twitter's be edited through TwitterEditActivity, and unbinds the network. An unbind returns
 * RESULT_OK, which SettingsActivity takes as "account unbound".
 */
public class SnsProfileActivity extends BaseActivity implements View.OnClickListener,
		ActionHandlerListener {
	/**
	 * Request code for TwitterEditActivity, checked again in onActivityResult.
	 */
	private static final int EDIT_PROFILE = 1;

	/**
	 * Read once in onCreate. If the extra is missing or names none of the four networks,
	 * loadProfile requests nothing and the screen stays empty.
	 */
	private String snsType;
	/**
	 * At most one of these is created, by loadProfile for the current type or again by
	 * onActivityResult for Twitter. The others stay null, which is how showProfile tells them
	 * apart.
	 */
	private FaceBookProfile faceBookProfile;
	private OnesProfile twitterProfile;
	private OdProfile odProfile;
	private VkProfile vkProfile;

	/**
	 * Filled by showProfile and passed to TwitterEditActivity; aboutMe is set only in the Twitter
	 * branch and by onActivityResult.
	 */
	private String userId;
	private String displayName;
	private String aboutMe;

	private Button editButton;
	private ImageView headImg;
	private TextView nameTxt;
	private TextView infoTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sns_profile_layout);
		snsType = getIntent().getStringExtra("sns_type");

		TextView title = (TextView) findViewById(R.id.title_txt);
		title.setText(SnsStatusUtils.getThirdServiceTitle(snsType, this));
		Button backButton = (Button) findViewById(R.id.title_left_btn);
		backButton.setOnClickListener(this);
		editButton = (Button) findViewById(R.id.title_right_btn);
		editButton.setOnClickListener(this);
		// Hidden until a Twitter profile is shown, since only that branch of showProfile makes it
		// visible.
		editButton.setVisibility(View.GONE);
		Button unbindButton = (Button) findViewById(R.id.sns_unbind_btn);
		unbindButton.setOnClickListener(this);
		headImg = (ImageView) findViewById(R.id.headIV);
		nameTxt = (TextView) findViewById(R.id.sns_profile_title);
		infoTxt = (TextView) findViewById(R.id.sns_profile_info);
		Integer icon = SNSManager.SNS_SMALL_DRAWABLE_MAP.get(snsType);
		if (icon != null) {
			((ImageView) findViewById(R.id.snstype_img)).setImageResource(icon);
		}
		// Called last, after the view fields are bound, because the callbacks it leads to end in
		// showProfile, which writes to those views.
		loadProfile();
	}

	private void loadProfile() {
		if (SNSManager.TYPE_FACEBOOK.equals(snsType)) {
			faceBookProfile = new FaceBookProfile();
			FacebookController.getInstance().getOnesProfile(this, faceBookProfile, null);
		} else if (SNSManager.TYPE_TWITTER.equals(snsType)) {
			twitterProfile = new OnesProfile();
			TwitterController.getInstance().getOthersProfile(this, null, twitterProfile);
		} else if (SNSManager.TYPE_ODNOKLASSNIKI.equals(snsType)) {
			odProfile = new OdProfile();
			OdnoklassnikiController.getInstance().getProfileById(this, odProfile, null);
		} else if (SNSManager.TYPE_VKONTAKTE.equals(snsType)) {
			vkProfile = new VkProfile();
			VkontakteControl.getinstance().getVkProfileById(this, vkProfile, null);
		}
	}

	private void showProfile() {
		String thumbnailUrl = null;
		StringBuilder info = new StringBuilder();
		// The profiles are checked in a fixed order: Facebook, Twitter, Odnoklassniki, VK. Each
		// branch needs both the profile and its person, so a profile that still has no person
		// falls through to the next check.
		if (faceBookProfile != null && faceBookProfile.getPerson() != null) {
			Person person = faceBookProfile.getPerson();
			userId = person.getUserId();
			displayName = person.getDisplayName();
			thumbnailUrl = person.getThumbnailUrl();
			appendLine(info, getString(R.string.gender), person.getGender());
			appendLine(info, getString(R.string.birthday), person.getBirthday());
			appendLine(info, null, person.getAboutMe());
		} else if (twitterProfile != null && twitterProfile.getPerson() != null) {
			com.ralrovik.ums.utils.transport.sns.model.response.twitter.Person person = twitterProfile
					.getPerson();
			userId = person.getUserId();
			displayName = person.getDisplayName();
			aboutMe = person.getAboutMe();
			thumbnailUrl = person.getThumbnailUrl();
			appendLine(info, null, "@" + person.getScreenName());
			appendLine(info, null, aboutMe);
			// The counts are ints, so these two lines always appear, showing 0 when a count is 0.
			appendLine(info, getString(R.string.sns_followers), String.valueOf(person.getFollowersCount()));
			appendLine(info, getString(R.string.sns_following), String.valueOf(person.getFriendCount()));
			editButton.setVisibility(View.VISIBLE);
		} else if (odProfile != null && odProfile.getPerson() != null) {
			OdPerson person = odProfile.getPerson();
			userId = person.getUserId();
			displayName = person.getDisplayName();
			thumbnailUrl = person.getThumbnailUrl();
			appendLine(info, null, person.getStatus());
			appendLine(info, getString(R.string.gender), person.getGender());
			appendLine(info, getString(R.string.birthday), person.getBirthday());
		} else if (vkProfile != null && vkProfile.getPerson() != null) {
			VkPerson person = vkProfile.getPerson();
			userId = person.getUserId();
			displayName = person.getDisplayName();
			thumbnailUrl = person.getThumbnailUrl();
			appendLine(info, getString(R.string.gender), person.getGender());
			appendLine(info, getString(R.string.birthday), person.getBirthday());
		} else {
			return;
		}
		nameTxt.setText(displayName);
		infoTxt.setText(info.toString());
		ImageLoader.getInstance().displayImage(headImg,
				new HeadImageInfo(userId, snsType, thumbnailUrl));
	}

	/**
	 * Puts value on its own line, prefixed by the label and a colon when a label is given, and
	 * skips it when it is null or empty. Example: with sb empty, (L, a) gives "L: a"; then (null,
	 * b) gives "L: a", a newline and "b"; then (L, "") adds nothing.
	 */
	private static void appendLine(StringBuilder sb, String label, String value) {
		if (StringUtil.isNullOrEmpty(value)) {
			return;
		}
		if (sb.length() > 0) {
			sb.append('\n');
		}
		if (label != null) {
			sb.append(label).append(": ");
		}
		sb.append(value);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_right_btn: {
			Intent intent = new Intent(this, TwitterEditActivity.class);
			intent.putExtra("sns_userid", userId);
			intent.putExtra("sns_display_name", displayName);
			intent.putExtra("sns_about_me", aboutMe);
			startActivityForResult(intent, EDIT_PROFILE);
			break;
		}
		case R.id.sns_unbind_btn:
			new AlertDialog.Builder(this).setTitle(R.string.unbind_title)
					.setMessage(R.string.unbind_msg_tip)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							unbind();
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a progress dialog before the request; the DEL_BIND branch of actionSuccess or
	 * actionFailure dismisses it.
	 */
	void unbind() {
		List<String> types = new ArrayList<String>();
		types.add(snsType);
		showBaseProgDialog();
		SNSManager.getInstence().delBind(types, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a reply carrying TwitterEditActivity.RESULT_CODE and data triggers a reload; any
		// other code leaves the screen as it is.
		if (requestCode == EDIT_PROFILE && resultCode == TwitterEditActivity.RESULT_CODE
				&& data != null) {
			displayName = data.getStringExtra("sns_diplay_name");
			aboutMe = data.getStringExtra("sns_about_me");
			// A fresh object is requested so that showProfile reads the new person. When the
			// request succeeds, showProfile overwrites the displayName and aboutMe set just above
			// with that person's values.
			twitterProfile = new OnesProfile();
			TwitterController.getInstance().getOthersProfile(this, null, twitterProfile);
		}
	}

	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		switch (action) {
		// All four profile actions end in showProfile, which picks its branch by which profile
		// holds a person, not by the action.
		case F_GET_PROFILE:
		case GET_ONES_PROFILE:
		case OD_GET_PROFILE:
		case VK_GET_PROFILE:
			showProfile();
			break;
		case DEL_BIND:
			dismissBaseProgDialog();
			SNSManager.getInstence().removeUnboundService(snsType);
			showToast(getString(R.string.unbind_succ_tip));
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
		// Only unbind failures are reported; a failed profile load leaves the views empty.
		if (ActionTypes.DEL_BIND.equals(action)) {
			dismissBaseProgDialog();
			showToast(getString(R.string.unbind_fail_tip));
		}
	}
}
