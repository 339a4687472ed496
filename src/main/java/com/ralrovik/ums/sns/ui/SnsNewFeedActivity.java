/*
 * Lets a user compose and send social network posts in one of three modes chosen by the sns_feeds
 * intent extra: a comment on a feed item, a reply to a tweet, or a new post to bound services. In
 * new-post mode, one checkbox per bound service picks the targets. Each change of boxes or text
 * recomputes the character limit, the remaining count and the send button state. An attached
 * image, video or audio path in myFeedsFilePath narrows which boxes stay enabled. Sends pass this
 * activity as listener to a controller and record a Command in mCommandMap, which the callbacks
 * remove before toasting the outcome and cleaning up once nothing is pending.
 */
package com.ralrovik.ums.sns.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.onebox.ui.ConversationActivity;
import com.ralrovik.ums.sns.model.TextFeedInfo;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.FileUtil;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.FeedListDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.model.Activity;
import com.ralrovik.ums.utils.transport.sns.model.UploadFileResult;
import com.ralrovik.ums.utils.transport.sns.model.WriteBlogResult;
import com.ralrovik.ums.utils.transport.sns.model.WriteCommentResult;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.PostText;
import com.ralrovik.ums.utils.transport.sns.service.FacebookController;
import com.ralrovik.ums.utils.transport.sns.service.OdnoklassnikiController;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.sns.service.TwitterController;
import com.ralrovik.ums.utils.transport.sns.service.VkontakteControl;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Create new feeds
 */
public class SnsNewFeedActivity extends BaseActivity implements ActionHandlerListener, View.OnClickListener {

	private static final String TAG = "SnsNewFeedActivit";

	public static final int PIC_SIZE = 300;

	/**
	 * The three mode values of the sns_feeds extra, copied into currentTag. switchTag, onResume
	 * and onClick compare against them, so any other value leaves the title, limit and send action
	 * unset.
	 */
	public static final String REPLAY_FEED = "replay_feed";

	public static final String COMMENT_FEED = "comment_feed";

	public static final String CREATE_NEW_FEED = "new_feed";

	/**
	 * Mode read from the sns_feeds extra in onCreate; it decides the screen layout and which send
	 * method the right title button runs.
	 */
	public String currentTag;
	
	public static final int AT_TWITTER_FRIEND_CODE = 100;

	public static final int TWO = 2;
	public static final int THREE = 3;
	public static final int FOUR = 4;

	/**
	 * Feed item being commented on or replied to, read from the sns_feeds_info extra. Comment and
	 * reply modes read its id and type, and a successful comment updates its comment count.
	 */
	private Activity feedsInfoID;

	private TextView titleTxt;
	private Button titleAllSnsBtn;
	private EditText snsContentEdt;
	private ImageView snsImgview;
	private ImageView snsImageDisplayView;
	private RelativeLayout snsImageControlLayout;
	private Button snsSendBtn;
	private RelativeLayout snsChooseService;
	private TextView snsFeedsInputfilter;
	private ProgressDialog progressDialog;

	/**
	 * Result holders created fresh before each matching send and handed to the controller.
	 * actionFailure reads their result codes to choose a message, so each one reflects only the
	 * latest request of its kind.
	 */
	private UploadFileResult uploadFileResult;
	private PostText postText;
	private WriteBlogResult writeResult;
	private WriteCommentResult facebookOrOdCommentResult;

	/**
	 * File path of the MediaStore row that takePhoto creates for the camera; onActivityResult
	 * reads it back for TAKE_PICTURE.
	 */
	private String resultFilePicture;
	/**
	 * Per-service results list passed to SNSManager for multi-service sends; toastFeedShowInfo
	 * walks it to build the outcome message.
	 */
	private List<TextFeedInfo> textFeedInfoList;

	/**
	 * Boxes for the bound services, in the order SNSManager lists them. It stays null outside
	 * new-post mode because only enableService creates it.
	 */
	private List<CheckBox> checkBoxList;
	private CheckBox twitterBox, faceBookBox, vkBox, odBox;

	/**
	 * Facebook box cycle: 0 is unchecked, 1 and 2 are checked with different icons. Only state 1
	 * sends a text post with isFriends set to true.
	 */
	private int facebookState;

	/**
	 * Character limit for the current target, set by setEditTextLimitByType and used for the
	 * remaining count and for truncating the text in sendNewFeeds.
	 */
	private int currentNum;

	/**
	 * Request codes matched in onActivityResult. The media picker dialogs start the choose and
	 * take intents with these codes.
	 */
	private static final int CHOOSE_IMG = 1;
	private static final int TAKE_PICTURE = 2;
	private static final int CHOOSE_VIDEO = 3;
	private static final int TAKE_VIDEO = 4;
	private static final int CHOOSE_AUDIO = 5;

	/**
	 * Built after a camera capture from the text after the first dot in the file's absolute path;
	 * for /sdcard/a.jpg it becomes image/jpg.
	 */
	private String photoType = "";
	/**
	 * Path of the single attached media file, or null when there is none. It switches the
	 * Odnoklassniki limit to 250, keeps the send button usable with empty text, and selects the
	 * send branch in sendNewFeeds.
	 */
	private String myFeedsFilePath = null;
	/**
	 * Divisor used by getSmallImage to derive the decode sample size from the image height.
	 */
	public static final int WIDTH = 200;
	/**
	 * Dip sizes converted to pixels and passed to ImageUtil.PicZoom as the preview's two
	 * dimensions.
	 */
	public static final int DPVALUE = 47;
	public static final int DPVALUETMP = 34;
	public static final int KB = 1024;
	/**
	 * Preview thumbnail of an attached picture; deleteFile recycles it before a new attachment
	 * replaces it.
	 */
	private Bitmap bitmap = null;
	/**
	 * Set in enableService when a Twitter box is shown.
	 */
	private boolean hasTwitter = false;
	/**
	 * True when the post is text or a picture, which sendNewFeeds can send to several services at
	 * once; false for video or audio, which go to exactly one service.
	 */
	private boolean isManyByTextOrPic = false;
	/**
	 * Main-thread handler used by getSmallImage to run the checkbox update after the current
	 * result handling returns.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Raised while getSmallImage's runnable unchecks boxes, so the listener resets the Facebook
	 * state to 0 instead of advancing the cycle.
	 */
	private boolean isTraverse = false;

	/**
	 * Pending requests keyed by action type. A second request of the same type replaces the first
	 * entry, and an empty map tells the callbacks that all tracked work is done.
	 */
	private HashMap<ActionHandlerListener.ActionTypes, Command> mCommandMap = new HashMap<ActionHandlerListener.ActionTypes, Command>();

	/**
	 * Runs on every checkbox change. For the Facebook box, each user click advances facebookState
	 * modulo 3: from 0 a click gives 1, the next gives 2, and the next wraps to 0. The setChecked
	 * calls force the checked state each step needs, because a plain click from 1 to 2 would
	 * uncheck the box. Because setChecked does not re-broadcast from inside this listener, the
	 * calls do not recurse.
	 */
	CompoundButton.OnCheckedChangeListener myOnCheckListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Boxes are told apart by their tag string, which holds the service name.
			if (buttonView.getTag() != null) {
				if ("facebook".equals(buttonView.getTag())) {
					// A programmatic uncheck during a traversal would otherwise step the cycle
					// forward. Forcing 0 keeps the icon and checked state in step with the box.
					if (isTraverse && !isChecked) {
						facebookState = 0;
					} else {
						facebookState++;
					}
					// Keeps the state within 0 to 2. For example, state 2 plus one click gives 3,
					// which wraps to 0.
					facebookState %= 3;

					switch (facebookState) {
					case 0:
						buttonView.setBackgroundResource(R.drawable.new_post_facebook_gray);
						buttonView.setChecked(false);
						break;
					case 1:
						buttonView.setBackgroundResource(R.drawable.pnf_icon_facebookfriend);
						buttonView.setChecked(true);
						break;
					case 2:
						buttonView.setBackgroundResource(R.drawable.pnf_icon_facebookall);
						buttonView.setChecked(true);
						break;
					default:
						break;
					}
				}
			}

			// With no box checked, the send button is disabled. showTextTips runs next and can
			// disable it again through updateSendBtnClickable when the text is too long, or empty
			// with no attachment.
			if (leastChoseSNS() == 0) {
				snsSendBtn.setBackgroundResource(R.drawable.btn_white_selected);
				snsSendBtn.setEnabled(false);
			} else {
				snsSendBtn.setBackgroundResource(R.drawable.button_white);
				snsSendBtn.setEnabled(true);
			}

			// The strictest limit may change when boxes change, so the remaining count and button
			// state are recomputed here.
			showTextTips();

			LogUtil.i("sns", "last once click " + leastChoseSNS() + " facebookState: " + facebookState + " hasTwitter "
					+ hasTwitter + " CURRENT_NUM " + currentNum);
		}
	};

	/**
	 * Reads the mode and feed extras, then builds the views, listeners and the mode-specific
	 * layout in that order, since setListener and switchTag use the views that initView finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sns_new_feed_lay);
		currentTag = getIntent().getStringExtra("sns_feeds");
		feedsInfoID = (Activity) getIntent().getSerializableExtra("sns_feeds_info");

		// Comment and reply modes need a feed item. finish only schedules closing, so the setup
		// below still runs in this case.
		if ((feedsInfoID == null) && !CREATE_NEW_FEED.equals(currentTag)) {
			finish();
		}

		initView();

		setListener();

		switchTag();
	}

	/**
	 * Looks up the shared title and editor views. The send button starts disabled until text or an
	 * attachment makes it usable.
	 */
	private void initView() {
		titleAllSnsBtn = (Button) findViewById(R.id.title_left_btn);
		titleAllSnsBtn.setVisibility(View.VISIBLE);

		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setVisibility(View.VISIBLE);

		snsContentEdt = (EditText) findViewById(R.id.sns_content_edt);
		snsContentEdt.requestFocus();

		snsImgview = (ImageView) findViewById(R.id.sns_insert_imgview);
		snsImageDisplayView = (ImageView) findViewById(R.id.sns_display_image);
		snsImageControlLayout = (RelativeLayout) findViewById(R.id.sns_image_contorl_layout);

		snsSendBtn = (Button) findViewById(R.id.title_right_btn);
		snsSendBtn.setVisibility(View.VISIBLE);
		snsSendBtn.setText(R.string.im_chat_send);
		snsSendBtn.setBackgroundResource(R.drawable.btn_white_selected);
		snsSendBtn.setEnabled(false);
		snsSendBtn.setClickable(false);
		snsChooseService = (RelativeLayout) findViewById(R.id.sns_type_lay);
		snsFeedsInputfilter = (TextView) findViewById(R.id.sns_new_feeds_inputfilter);
	}

	/**
	 * Sets the title and limit for the mode. Only new-post mode shows the service boxes, and only
	 * comment and new-post modes report a page to GAHelper.
	 */
	public void switchTag() {
		snsChooseService.setVisibility(View.GONE);
		titleAllSnsBtn.setText(R.string.back);
		// Comments take the limit of the feed's own service; a null feed falls to the 1024 default
		// in setEditTextLimitByType.
		if (COMMENT_FEED.equals(currentTag)) {
			titleTxt.setText(R.string.sns_comment);
			snsImageControlLayout.setVisibility(View.GONE);
			setEditTextLimitByType(feedsInfoID != null ? feedsInfoID.getSnsType() : null);

			GAHelper.getInstance().sendPage("NewComment");
		} else if (REPLAY_FEED.equals(currentTag)) {
			titleTxt.setText(R.string.sns_replay);

			snsImageControlLayout.setVisibility(View.GONE);

			// Prefills the reply with the author's handle and a space, with the cursor at the end.
			// For screen name bob, the text is "@bob " and 135 of 140 characters remain.
			if ((feedsInfoID != null) && (feedsInfoID.getScreenName() != null)) {
				String temp = "@" + feedsInfoID.getScreenName() + " ";
				snsContentEdt.setText(temp);
				snsContentEdt.setSelection(temp.length());
			}

			setEditTextLimitByType("twitter");
		} else if (CREATE_NEW_FEED.equals(currentTag)) {
			titleTxt.setText(R.string.sns_new_posting);
			snsChooseService.setVisibility(View.VISIBLE);
			enableService();
			showTextTips();

			GAHelper.getInstance().sendPage("NewPost");
		}
	}

	/**
	 * Checks boxes from the strictest limit up: Twitter 140, Odnoklassniki 500 or 250, VKontakte
	 * 1000, else 1024. With Twitter and VKontakte both checked, 140 applies. Null boxes are
	 * services not bound, so they are skipped.
	 */
	private void showTextTips() {
		if ((twitterBox != null) && twitterBox.isChecked()) {
			setEditTextLimitByType("twitter");
			LogUtil.i("sns", "showTextTips is TYPE_TWITTER");
		} else if ((odBox != null) && odBox.isChecked()) {
			setEditTextLimitByType("odnoklassniki");
			LogUtil.i("sns", "showTextTips is TYPE_ODNOKLASSNIKI");
		} else if ((vkBox != null) && vkBox.isChecked()) {
			setEditTextLimitByType("vkontakte");
			LogUtil.i("sns", "showTextTips is TYPE_VKONTAKTE");
		} else {
			setEditTextLimitByType("facebook");
			LogUtil.i("sns", "showTextTips is TYPE_FACEBOOK");
		}
	}

	/**
	 * Sets currentNum for a service and refreshes the counter. Here the count uses the untrimmed
	 * text, while the TextWatcher trims it, so trailing spaces count until the next edit.
	 */
	private void setEditTextLimitByType(String type) {

		if ("twitter".equals(type)) {
			currentNum = 140;
		} else if ("odnoklassniki".equals(type)) {
			// An attachment lowers the Odnoklassniki limit from 500 to 250.
			if (StringUtil.isNullOrEmpty(myFeedsFilePath)) {
				currentNum = 500;
			} else {
				currentNum = 250;
			}
		} else if ("vkontakte".equals(type)) {
			currentNum = 1000;
		} else {
			currentNum = 1024;
		}
		// Remaining characters may go negative; updateSendBtnClickable then disables sending and
		// turns the counter red.
		int tempNum = snsContentEdt.getText().toString().length();
		tempNum = currentNum - tempNum;
		updateSendBtnClickable(tempNum);

		snsFeedsInputfilter.setText(String.valueOf(tempNum));
	}

	/**
	 * Shows one checkbox per service returned by SNSManager and collects them in checkBoxList.
	 * Each box's initial checked state comes from SnsStatusUtils.setServiceInfo, which also
	 * attaches myOnCheckListener.
	 */
	private void enableService() {
		checkBoxList = new ArrayList<CheckBox>();
		List<String> snsList = SNSManager.getInstence().getSNSService();
		int size = snsList.size();
		// With no bound service, there is nothing to post to, so the user is told and the screen
		// closes.
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				String sNStype = snsList.get(i);
				CheckBox c;
				if ("vkontakte".equals(sNStype)) {
					vkBox = (CheckBox) findViewById(R.id.vkbox);
					vkBox.setVisibility(View.VISIBLE);

					c = SnsStatusUtils.setServiceInfo(vkBox, "vkontakte", myOnCheckListener);
					checkBoxList.add(c);
				} else if ("facebook".equals(sNStype)) {
					faceBookBox = (CheckBox) findViewById(R.id.fcbox);
					faceBookBox.setVisibility(View.VISIBLE);

					c = SnsStatusUtils.setServiceInfo(faceBookBox, "facebook", myOnCheckListener);
					checkBoxList.add(c);

					// A box that starts checked is given state 2 with the matching icon, so the
					// next click wraps it to 0 and unchecks it.
					if (faceBookBox.isChecked()) {
						facebookState = 2;
						faceBookBox.setBackgroundResource(R.drawable.pnf_icon_facebookall);
					} else {
						facebookState = 0;
						faceBookBox.setBackgroundResource(R.drawable.new_post_facebook_gray);
					}

				} else if ("twitter".equals(sNStype)) {
					twitterBox = (CheckBox) findViewById(R.id.twbox);
					twitterBox.setVisibility(View.VISIBLE);

					c = SnsStatusUtils.setServiceInfo(twitterBox, "twitter", myOnCheckListener);
					checkBoxList.add(c);
					hasTwitter = true;
				} else if ("odnoklassniki".equals(sNStype)) {
					odBox = (CheckBox) findViewById(R.id.odbox);
					odBox.setVisibility(View.VISIBLE);

					c = SnsStatusUtils.setServiceInfo(odBox, "odnoklassniki", myOnCheckListener);
					checkBoxList.add(c);
				}
			}
		} else {
			Toast.makeText(this, getString(R.string.sns_bing_sns), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Wires the title buttons, attach and preview images to onClick, and keeps the remaining count
	 * current as the text changes.
	 */
	private void setListener() {
		titleAllSnsBtn.setOnClickListener(this);
		snsSendBtn.setOnClickListener(this);
		snsImgview.setOnClickListener(this);
		snsImageDisplayView.setOnClickListener(this);
		snsContentEdt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts the trimmed text. For example, with a 140 limit, "hello  " counts 5 and
				// shows 135.
				int tempNum = snsContentEdt.getText().toString().trim().length();
				int displayNum = currentNum - tempNum;

				updateSendBtnClickable(displayNum);
				snsFeedsInputfilter.setText(String.valueOf(displayNum));
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Dismisses a dialog that is still showing before the window goes away, since a dialog
	 * outliving its activity leaks its window.
	 */
	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
	}

	/**
	 * The timing label matches the page name that switchTag sends for comment and new-post modes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (COMMENT_FEED.equals(currentTag)) {
			stopTiming("NewComment");
		} else if (CREATE_NEW_FEED.equals(currentTag)) {
			stopTiming("NewPost");
		}
	}

	/**
	 * Synchronized with removeCommand because callbacks and sends both change the map.
	 */
	private synchronized void addCommand(ActionHandlerListener.ActionTypes sNSType, Command command) {
		mCommandMap.put(sNSType, command);
		LogUtil.i(TAG, "add-------" + command.mCommandType);
	}

	private synchronized void removeCommand(ActionHandlerListener.ActionTypes sNSType) {
		mCommandMap.remove(sNSType);
		LogUtil.i(TAG, "remove----" + sNSType + " " + mCommandMap.size());
	}

	/**
	 * Removes the finished request, toasts a per-service success message and closes the screen
	 * once no request is pending. Multi-service sends through SNSManager register no Command, so
	 * the first SEND_IMG or SEND_TEXT_FEED callback finds the map empty and closes the screen.
	 */
	@Override
	public void actionSuccess(ActionHandlerListener.ActionTypes action, String msg) {
		if (0 < mCommandMap.size()) {
			removeCommand(action);
		}

		switch (action) {
		case SEND_IMG:
		case SEND_TEXT_FEED:
			toastFeedShowInfo(action);
			break;

		case POST_MESSAGE:
			if (postText.isReplayMethod()) {
				Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.sns_twitter_new_feeds_success), Toast.LENGTH_SHORT).show();
			}
			break;
		case F_WRITE_BLOG:
			Toast.makeText(this, getString(R.string.sns_facebook_new_feeds_success), Toast.LENGTH_SHORT).show();
			break;
		case F_WRITE_COMMENT:
			Toast.makeText(this, getString(R.string.sns_comment_success), Toast.LENGTH_SHORT).show();
			// A successful comment bumps the feed's count, stores it and broadcasts the updated
			// item.
			updateCommentinfo();
			break;
		case F_SEND_IMG:
			Toast.makeText(this, getString(R.string.sns_facebook_new_feeds_success), Toast.LENGTH_SHORT).show();
			break;
		case F_UPLOAD_VIDEO:
			Toast.makeText(this, getString(R.string.sns_facebook_new_feeds_success), Toast.LENGTH_SHORT).show();
			break;

		case OD_POST_MESSAGE:
			Toast.makeText(this, getString(R.string.sns_odnoklassniki_new_feeds_success), Toast.LENGTH_SHORT).show();
			break;
		case OD_WRITE_COMMENT:
			Toast.makeText(this, getString(R.string.sns_comment_success), Toast.LENGTH_SHORT).show();
			updateCommentinfo();
			break;
		case OD_SEND_IMG:
			Toast.makeText(this, getString(R.string.sns_odnoklassniki_new_feeds_success), Toast.LENGTH_SHORT).show();
			break;
		case VK_POST_MESSAGE:
		case VK_SEND_IMG:
		case VK_UPLOAD_VIDEO:
		case VK_UPLOAD_AUDIO:
			Toast.makeText(this, getString(R.string.success), Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}

		// Only when the last tracked request has finished does the screen close, so parallel
		// single-service requests each get their toast first.
		if (0 == mCommandMap.size()) {
			hideInputMethodManager();
			dismissProgress();
			finish();
		}
	}

	/**
	 * Builds one line per failed service from textFeedInfoList. Entries with code 200001 add
	 * nothing, and each other code maps to its own message. Lines after the first start with a
	 * newline: two failures give "A: msg" then "\nB: msg". An empty result means every entry
	 * passed and a success toast is shown; a null or empty list gives the generic failure text
	 * with a period.
	 */
	private void toastFeedShowInfo(ActionHandlerListener.ActionTypes action) {
		String result = "";
		if (null != textFeedInfoList) {
			int size = textFeedInfoList.size();
			LogUtil.i(TAG, action + " SnsType:" + size);
			if (size > 0) {
				int failedTime = 0;
				for (int i = 0; i < size; i++) {
					TextFeedInfo feedinfo = textFeedInfoList.get(i);
					String tipsString = "";
					String snstype = feedinfo.getSnsType();
					// The codes are compared as long literals against getResultCode.
					if (feedinfo.getResultCode() != 200001l) {
						if (feedinfo.getResultCode() == 200016l) {
							failedTime++;
							tipsString = SnsStatusUtils.getThirdServiceTitle(snstype, this) + ": "
									+ getString(R.string.sns_can_not_send_same_message);
						} else if (feedinfo.getResultCode() == 200057l) {
							failedTime++;
							tipsString = SnsStatusUtils.getThirdServiceTitle(snstype, this) + ": "
									+ getString(R.string.facebook_password_changed);
						} else if (feedinfo.getResultCode() == 200043l) {
							failedTime++;
							tipsString = SnsStatusUtils.getThirdServiceTitle(snstype, this) + ": "
									+ getString(R.string.contains_illegal_characters);
						} else if (feedinfo.getResultCode() == 200084l) {
							failedTime++;
							tipsString = SnsStatusUtils.getThirdServiceTitle(snstype, this) + ": "
									+ getString(R.string.image_small);
						} else {
							failedTime++;
							tipsString = SnsStatusUtils.getThirdServiceTitle(snstype, this) + ": "
									+ getString(R.string.sns_feed_failed);
						}

						// Lines after the first failure start on a new line in the long toast.
						if (failedTime > 1 && !StringUtil.isNullOrEmpty(tipsString)) {
							tipsString = "\n" + tipsString;
						}

						result = result + tipsString ;
						LogUtil.i(TAG, action + " SnsType:" + textFeedInfoList.get(i).getSnsType() + " ResultCode:"
								+ textFeedInfoList.get(i).getResultCode());
						LogUtil.i(TAG, action + " SnsType:" + result);
					}
				}
			} else {
				result += getString(R.string.sns_feed_failed) + ".";
			}
		} else {
			result += getString(R.string.sns_feed_failed) + ".";
		}

		if (StringUtil.isNullOrEmpty(result)) {
			Toast.makeText(this, R.string.success, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Mirrors actionSuccess, but toasts a failure message chosen by the matching result holder's
	 * code. It does not finish the screen, so the user can edit and retry.
	 */
	@Override
	public void actionFailure(ActionHandlerListener.ActionTypes action, ActionHandlerListener.ErrorTypes errorType,
			String errorMsg) {
		if (0 < mCommandMap.size()) {
			removeCommand(action);
		}

		switch (action) {
		case SEND_IMG:
		case SEND_TEXT_FEED:
			toastFeedShowInfo(action);
			break;

		case POST_MESSAGE:
			// Each branch reads the holder set by the matching send. When it is null, no toast is
			// shown for that action.
			if (null != postText) {
				if (postText.isReplayMethod()) {
					Toast.makeText(this, getString(R.string.sns_twitter_replay_failed), Toast.LENGTH_SHORT).show();
				} else if (postText.getResultCode() == 200016l) {
					Toast.makeText(this, getString(R.string.sns_can_not_send_same_message), Toast.LENGTH_SHORT)
							.show();
				} else if (postText.getResultCode() == 200043l) {
					Toast.makeText(RalroVikDroid.getContext(), getString(R.string.contains_illegal_characters),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, getString(R.string.sns_twitter_new_feeds_failed), Toast.LENGTH_SHORT).show();
				}
			}

			break;
		case F_WRITE_BLOG:
			if (null != writeResult) {
				long resultCode = writeResult.getResultCode();
				if (resultCode == 200016l) {
					Toast.makeText(this, getString(R.string.sns_can_not_send_same_message), Toast.LENGTH_SHORT)
							.show();
				} else if (resultCode == 200057l) {
					Toast.makeText(RalroVikDroid.getContext(), getString(R.string.facebook_password_changed),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, getString(R.string.sns_facebook_new_feeds_failed), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case F_WRITE_COMMENT:
			if (null != facebookOrOdCommentResult) {
				if (facebookOrOdCommentResult.getResultCode() == 200016l) {
					Toast.makeText(this, getString(R.string.sns_can_not_send_same_message), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(this, getString(R.string.sns_comment_failed), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case F_SEND_IMG:
			if (null != uploadFileResult) {
				long resultCode = uploadFileResult.getResultCode();
				if (resultCode == 200016l) {
					Toast.makeText(this, getString(R.string.sns_can_not_send_same_message), Toast.LENGTH_SHORT)
							.show();
				} else if (resultCode == 200057l) {
					Toast.makeText(RalroVikDroid.getContext(), getString(R.string.facebook_password_changed),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, getString(R.string.sns_facebook_new_feeds_failed), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case F_UPLOAD_VIDEO:
			if (null != uploadFileResult) {
				long resultCode = uploadFileResult.getResultCode();
				if (resultCode == 200016l) {
					Toast.makeText(this, getString(R.string.sns_can_not_send_same_message), Toast.LENGTH_SHORT)
							.show();
				} else if (resultCode == 200057l) {
					Toast.makeText(RalroVikDroid.getContext(), getString(R.string.facebook_password_changed),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, getString(R.string.sns_facebook_new_feeds_failed), Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case OD_POST_MESSAGE:
			if (null != postText) {
				if (postText.getResultCode() == 200016l) {
					Toast.makeText(this, getString(R.string.sns_can_not_send_same_message), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(this, getString(R.string.sns_odnoklassniki_new_feeds_failed), Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case OD_WRITE_COMMENT:
			if (null != facebookOrOdCommentResult) {
				if (facebookOrOdCommentResult.getResultCode() == 200016l) {
					Toast.makeText(this, getString(R.string.sns_can_not_send_same_message), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(this, getString(R.string.sns_comment_failed), Toast.LENGTH_SHORT).show();
				}

			}
			break;
		case OD_SEND_IMG:
			if (null != uploadFileResult) {
				if (uploadFileResult.getResultCode() == 200016l) {
					Toast.makeText(this, getString(R.string.sns_can_not_send_same_message), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(this, getString(R.string.sns_odnoklassniki_new_feeds_failed), Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case VK_POST_MESSAGE:
			if (null != postText) {
				if (postText.getResultCode() == 200016l) {
					Toast.makeText(this, getString(R.string.sns_can_not_send_same_message), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(this, getString(R.string.sns_vkontakte_new_feeds_failed), Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		case VK_SEND_IMG:
		case VK_UPLOAD_VIDEO:
		case VK_UPLOAD_AUDIO:
			if (null != uploadFileResult) {
				if (uploadFileResult.getResultCode() == 200016l) {
					Toast.makeText(this, getString(R.string.sns_can_not_send_same_message), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(this, getString(R.string.sns_vkontakte_new_feeds_failed), Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		default:
			break;
		}

		// With nothing pending, the keyboard and progress dialog are hidden, but the screen stays
		// open with the text intact.
		if (0 == mCommandMap.size()) {
			hideInputMethodManager();
			dismissProgress();
		}
	}

	/**
	 * Increments the comment count on the shared feed object, persists it off the main thread and
	 * broadcasts the whole bean so other screens can refresh the item.
	 */
	private void updateCommentinfo() {
		int commentNum = feedsInfoID.getCommentNum();
		feedsInfoID.setCommentNum(++commentNum);
		updateFeedInfo(feedsInfoID);

		Intent i = new Intent();
		// The action string and extras are what a receiver needs to match this update; the action
		// extra is 20 and feedBean carries the updated item.
		i.setAction("com.ralrovik.sns.ui.UpdateFeedBeanReceiver");
		i.putExtra("action", 20);
		i.putExtra("feedBean", feedsInfoID);
		sendBroadcast(i);
	}

	/**
	 * update activity info
	 */
	private void updateFeedInfo(final Activity feedBean) {
		// Runs the database update on a new thread so the UI thread does not wait for it; the
		// write may finish after the broadcast is sent.
		new Thread(new Runnable() {
			public void run() {
				FeedListDbHelper.getInstance().updateActivity(feedBean);
			}
		}).start();
	}

	/**
	 * Safe to call when no dialog was ever created or it is already hidden.
	 */
	public void dismissProgress() {
		if ((null != progressDialog) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Routes clicks: back closes, send runs the mode's send method, the preview offers removal,
	 * and the attach icon opens the media menu in new-post mode only.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			hideInputMethodManager();
			finish();
			break;
		case R.id.title_right_btn:

			// Checks the network before any send so no request or progress dialog starts offline.
			if (!XmppManager.getInstance().isNetworkConnected()) {
				toast.setText(R.string.notwork_is_not_connect);
				toast.show();
				return;
			}

			LogUtil.i(TAG, "( " + currentTag + " )");
			// Comments are sent only for Odnoklassniki and Facebook feed items; other service
			// types do nothing here.
			if (COMMENT_FEED.equals(currentTag)) {
				if (feedsInfoID != null) {
					if ("odnoklassniki".equals(feedsInfoID.getSnsType())) {
						sendODCommentFeeds();
					} else if ("facebook".equals(feedsInfoID.getSnsType())) {
						sendFaceBookCommentFeeds();
					}
				}
			} else if (REPLAY_FEED.equals(currentTag)) {
				sendReplayFeeds();
			} else if (CREATE_NEW_FEED.equals(currentTag)) {
				sendNewFeeds();
			}
			break;
		// Tapping the preview offers to remove the attachment only when one is set.
		case R.id.sns_display_photo:
		case R.id.sns_display_image:
			if (!StringUtil.isNullOrEmpty(myFeedsFilePath)) {
				showDeletePic();
			}
			break;
		case R.id.sns_insert_imgview:
			if (CREATE_NEW_FEED.equals(currentTag)) {
				showMyDialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts a Twitter reply to the feed's id with a fresh PostText marked as a reply, and tracks
	 * it as POST_MESSAGE. Empty trimmed text gives a toast instead of a request.
	 */
	private void sendReplayFeeds() {
		String sendMessage = snsContentEdt.getText().toString().trim();
		if (feedsInfoID != null) {
			if (!StringUtil.isNullOrEmpty(sendMessage)) {
				showProgressDialog(getString(R.string.sns_new_feeds_send));
				postText = new PostText();
				postText.setReplay(true);
				// The progress dialog is shown before this check, so a feed without an id shows it
				// without sending anything.
				if (feedsInfoID.getId() != null) {
					TwitterController.getInstance().postMessage(this, sendMessage, postText, feedsInfoID.getId());
					addCommand(ActionHandlerListener.ActionTypes.POST_MESSAGE,
							new Command(ActionHandlerListener.ActionTypes.POST_MESSAGE));

				}
			} else {
				Toast.makeText(this, getString(R.string.sns_empty_tips), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends an Odnoklassniki comment with the feed's id and type and tracks it as
	 * OD_WRITE_COMMENT. Empty text or a missing feed sends nothing and shows no message.
	 */
	private void sendODCommentFeeds() {
		String sendMessage = snsContentEdt.getText().toString().trim();
		if (!StringUtil.isNullOrEmpty(sendMessage) && feedsInfoID != null) {
			showProgressDialog(getString(R.string.sns_new_feeds_send));
			facebookOrOdCommentResult = new WriteCommentResult();
			OdnoklassnikiController.getInstance().writeComment(this, sendMessage, feedsInfoID.getId(),
					facebookOrOdCommentResult, feedsInfoID.getType());
			addCommand(ActionHandlerListener.ActionTypes.OD_WRITE_COMMENT,
					new Command(ActionHandlerListener.ActionTypes.OD_WRITE_COMMENT));

		}
	}

	/**
	 * Facebook counterpart of sendODCommentFeeds, tracked as F_WRITE_COMMENT, with no feed type
	 * passed.
	 */
	private void sendFaceBookCommentFeeds() {
		String sendMessage = snsContentEdt.getText().toString().trim();
		if (!StringUtil.isNullOrEmpty(sendMessage) && feedsInfoID != null) {
			showProgressDialog(getString(R.string.sns_new_feeds_send));
			facebookOrOdCommentResult = new WriteCommentResult();
			FacebookController.getInstance().writeComment(this, sendMessage, feedsInfoID.getId(),
					facebookOrOdCommentResult);
			addCommand(ActionHandlerListener.ActionTypes.F_WRITE_COMMENT,
					new Command(ActionHandlerListener.ActionTypes.F_WRITE_COMMENT));
		}
	}

	/**
	 * Returns the file at path, or null after a toast when FileUtil.isLimitFileSize rejects its
	 * length for the byte limit in type. Callers treat null as a send that cannot go ahead.
	 */
	private File createFileByPath(long type, String path) {
		File file = new File(path);
		if (!FileUtil.isLimitFileSize(type, file.length())) {
			String tips = "";
			// The message names the limit in megabytes; for example, 3l * 1024l * 1024l, which is
			// 3145728, formats as 3. Any other limit leaves the toast text empty.
			if (type == (20l * 1024l * 1024l)) {
				tips = String.format(getString(R.string.sns_limit_error), 20);
			} else if (type == (10l * 1024l * 1024l)) {
				tips = String.format(getString(R.string.sns_limit_error), 10);
			} else if (type == (5l * 1024l * 1024l)) {
				tips = String.format(getString(R.string.sns_limit_error), 5);
			} else if (type == (3l * 1024l * 1024l)) {
				tips = String.format(getString(R.string.sns_limit_error), 3);
			}
			Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
			file = null;
		}

		return file;
	}

	/**
	 * Sends a new post to the checked services. It truncates the text to currentNum, stores each
	 * box's choice with SNSManager, then takes one of two branches. Text or a picture goes to
	 * every chosen service through SNSManager. Video or audio goes to a single service through its
	 * controller, tracked with a Command.
	 */
	private void sendNewFeeds() {
		String sendMessage = snsContentEdt.getText().toString().trim();
		LogUtil.i(TAG, sendMessage);

		// Truncates to the active limit; for example, 150 trimmed characters under Twitter's 140
		// keep the first 140.
		if (sendMessage.length() > currentNum) {
			sendMessage = sendMessage.substring(0, currentNum);
		}

		LogUtil.i(TAG, "is limit " + sendMessage);

		// Outside new-post mode checkBoxList is null, so nothing happens here.
		if (checkBoxList != null && checkBoxList.size() > 0) {
			int leastChoseNum = leastChoseSNS();
			if (leastChoseNum > 0) {
				// Video and audio can go to one service only; no file or any other file type
				// allows several.
				if (null != myFeedsFilePath) {
					if (FileUtil.isVideoType(myFeedsFilePath) || FileUtil.isAudioType(myFeedsFilePath)) {
						isManyByTextOrPic = false;
					} else {
						isManyByTextOrPic = true;
					}
				} else {
					isManyByTextOrPic = true;
				}

				List<String> snsTypes = new ArrayList<String>();
				int i;
				// Records every shown box's state, checked or not, as the last choice for its
				// service while collecting the checked names in box order.
				for (i = 0; i < checkBoxList.size(); i++) {
					if ("facebook".equals(checkBoxList.get(i).getTag())) {
						if ((checkBoxList.get(i).isChecked())) {

							SNSManager.getInstence().setLastClickService("facebook", true);

							snsTypes.add("facebook");
						} else {
							SNSManager.getInstence().setLastClickService("facebook", false);
						}
					} else if ("twitter".equals(checkBoxList.get(i).getTag())) {
						if ((checkBoxList.get(i).isChecked())) {
							SNSManager.getInstence().setLastClickService("twitter", true);
							snsTypes.add("twitter");
						} else {
							SNSManager.getInstence().setLastClickService("twitter", false);
						}
					} else if ("odnoklassniki".equals(checkBoxList.get(i).getTag())) {
						if ((checkBoxList.get(i).isChecked())) {
							SNSManager.getInstence().setLastClickService("odnoklassniki", true);
							snsTypes.add("odnoklassniki");
						} else {
							SNSManager.getInstence().setLastClickService("odnoklassniki",
									false);
						}
					} else if ("vkontakte".equals(checkBoxList.get(i).getTag())) {
						if ((checkBoxList.get(i).isChecked())) {
							LogUtil.i(TAG, "vkontakte is send.......");
							SNSManager.getInstence().setLastClickService("vkontakte", true);
							snsTypes.add("vkontakte");
						} else {
							SNSManager.getInstence().setLastClickService("vkontakte", false);
						}
					}
				}
				// A new list for each send, so toastFeedShowInfo sees only this send's results.
				textFeedInfoList = new ArrayList<TextFeedInfo>();

				if (snsTypes.size() > 0) {
					int size = snsTypes.size();
					if (isManyByTextOrPic) {
						// The picture path is used only when the attachment is a picture; any
						// other file in this branch falls to the text-only send below.
						if (null != myFeedsFilePath && FileUtil.isSnsPictureType(myFeedsFilePath)) {
							File picFile;
							// With Twitter among the targets the file limit is 3 MB; otherwise it
							// is 5 MB.
							if (snsTypes.contains("twitter")) {
								picFile = createFileByPath((3l) * 1024l * 1024l, myFeedsFilePath);
							} else {
								picFile = createFileByPath((5l) * 1024l * 1024l, myFeedsFilePath);
							}
							if (picFile != null) {
								// Files over 300 KB (307200 bytes) are replaced by a compressed
								// copy from FileUtil.imageCompressionAndSave.
								if (picFile.length() > 300l*1024l) {
									String newFilePath = FileUtil.imageCompressionAndSave(myFeedsFilePath);
									picFile = new File(newFilePath);
								}
							}

							if (picFile != null) {
								// Odnoklassniki needs text with a picture. A null picFile,
								// rejected by size, has already toasted and sends nothing.
								if (snsTypes.contains("odnoklassniki")
										&& StringUtil.isNullOrEmpty(sendMessage)) {
									Toast.makeText(this, getString(R.string.sns_empty_tips), Toast.LENGTH_SHORT)
											.show();
									return;
								} else {
									Map<String, String> myTheme = new HashMap<String, String>();
									if (sendMessage != null) {
										myTheme.put("title", sendMessage);
									}
									String snsDomain = "";
									// Joins the chosen services with commas and no trailing comma;
									// facebook and twitter give "facebook,twitter".
									for (i = 0; i < size; i++) {
										if (i < size - 1) {
											snsDomain = snsDomain + snsTypes.get(i) + ",";
										} else {
											snsDomain = snsDomain + snsTypes.get(i);
										}
									}
									myTheme.put("snsdomain", snsDomain);

									showProgressDialog(getString(R.string.sns_new_feeds_send));
									LogUtil.i(TAG, "is picture");
									SNSManager.getInstence().sendImgToMany(this, textFeedInfoList, picFile, myTheme,
											snsTypes);
								}
								return;
							}
						} else {
							// A text-only post needs non-empty trimmed text.
							if (!StringUtil.isNullOrEmpty(sendMessage)) {
								showProgressDialog(getString(R.string.sns_new_feeds_send));
								boolean isFriends;
								// Facebook state 1 maps to isFriends true; states 0 and 2 send
								// false.
								if (facebookState == 1) {
									isFriends = true;
								} else {
									isFriends = false;
								}
								LogUtil.i(TAG, "is text facebookState: " + facebookState + " " + isFriends);
								SNSManager.getInstence().sendTextFeed(this, textFeedInfoList, sendMessage, snsTypes, isFriends);
							} else {
								Toast.makeText(this, getString(R.string.sns_empty_tips), Toast.LENGTH_SHORT).show();
							}
							return;
						}
					} else {
						// Media posts go to exactly one service; with more checked, the user is
						// asked to pick one.
						if (snsTypes.size() == 1) {
							if (snsTypes.get(0).equals("vkontakte")) {
								// VKontakte takes audio up to 10 MB and video up to 20 MB. A video
								// is sent with a single space as title and the text as
								// description.
								if (FileUtil.isAudioType(myFeedsFilePath)) {
									File audioFile = createFileByPath((10l) * 1024l * 1024l, myFeedsFilePath);
									if (audioFile != null) {
										showProgressDialog(getString(R.string.sns_new_feeds_send));
										uploadFileResult = new UploadFileResult();
										Map<String, String> myTheme = new HashMap<String, String>();
										myTheme.put("snsdomain", "vkontakte");
										if (sendMessage != null) {
											myTheme.put("title", sendMessage);
										}
										LogUtil.i(TAG, "is audio");
										VkontakteControl.getinstance().uploadVkAudio(this, uploadFileResult,
												audioFile, myTheme);
										addCommand(ActionHandlerListener.ActionTypes.VK_UPLOAD_AUDIO,
												new Command(ActionHandlerListener.ActionTypes.VK_UPLOAD_AUDIO));
									}
									return;
								} else if (FileUtil.isVideoType(myFeedsFilePath)) {
									// A null file means the 20 MB check failed and already
									// toasted; nothing is sent, and the method still returns.
									File vedioFile = createFileByPath((20l) * 1024l * 1024l, myFeedsFilePath);
									if (vedioFile != null) {
										showProgressDialog(getString(R.string.sns_new_feeds_send));
										uploadFileResult = new UploadFileResult();
										Map<String, String> myTheme = new HashMap<String, String>();
										myTheme.put("snsdomain", "vkontakte");
										myTheme.put("title", " ");
										if (sendMessage != null) {
											myTheme.put("description", sendMessage);
										}
										LogUtil.i(TAG, "is vedio");
										VkontakteControl.getinstance().uploadVkVido(this, uploadFileResult, vedioFile,
												myTheme);
										addCommand(ActionHandlerListener.ActionTypes.VK_UPLOAD_VIDEO,
												new Command(ActionHandlerListener.ActionTypes.VK_UPLOAD_VIDEO));
									}
									return;
								}
							} else if (snsTypes.get(0).equals("facebook")) {
								// Facebook takes video only, up to 20 MB, titled with the file
								// name and described by the text. Other single-service media cases
								// send nothing.
								if (FileUtil.isVideoType(myFeedsFilePath)) {
									File videoFile = createFileByPath((20l) * 1024l * 1024l, myFeedsFilePath);
									if (videoFile != null) {
										showProgressDialog(getString(R.string.sns_new_feeds_send));
										uploadFileResult = new UploadFileResult();
										Map<String, String> myTheme = new HashMap<String, String>();
										if (sendMessage != null) {
											myTheme.put("description", sendMessage);
										}
										// The file name becomes the video title, since the user's
										// text goes into the description.
										myTheme.put("title", videoFile.getName());
										myTheme.put("snsdomain", "facebook");
										LogUtil.i(TAG, "is vedio");
										FacebookController.getInstance().uploadVido(this, uploadFileResult, videoFile,
												myTheme);
										addCommand(ActionHandlerListener.ActionTypes.F_UPLOAD_VIDEO,
												new Command(ActionHandlerListener.ActionTypes.F_UPLOAD_VIDEO));
									}
									return;
								}
							}
						} else {
							// Reached with several services checked and a video or audio
							// attachment.
							Toast.makeText(this, getString(R.string.sns_select_one), Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else {
				Toast.makeText(this, getString(R.string.sns_please_chose), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reuses one dialog per activity and only updates its message if it is already showing. It is
	 * cancelable, so the user can dismiss it while requests are still running.
	 */
	public void showProgressDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);

		}
		progressDialog.setMessage(message);
		// Reapplied on each call; creating the dialog is the only step done once.
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Hides the soft keyboard before closing or after requests end. Any exception, including a
	 * null focused view, is caught and logged.
	 */
	public void hideInputMethodManager() {
		try {
			InputMethodManager im = (InputMethodManager) this.snsContentEdt.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus returns null when no view has focus, and that case ends in the catch
			// below.
			if (im != null) {
				im.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "", e);
		}
	}

	/**
	 * Asks for confirmation before removing the attachment, naming its kind as audio, video or
	 * image based on the path's type checks.
	 */
	private void showDeletePic() {
		String key = "";
		if (FileUtil.isAudioType(myFeedsFilePath)) {
			key = getString(R.string.sns_audio);
		} else if (FileUtil.isVideoType(myFeedsFilePath)) {
			key = getString(R.string.sns_video);
		} else if (FileUtil.isSnsPictureType(myFeedsFilePath)) {
			key = getString(R.string.sns_image);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.contact_delete) + " " + key);
		builder.setMessage(getString(R.string.sns_cancel_picture_tips_add) + " " + key + "?");
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				deleteFile();

				// Without an attachment, empty trimmed text cannot be sent, so the button is
				// disabled again.
				if ((myFeedsFilePath == null) && (snsContentEdt.getText().toString().trim().length() == 0)) {
					snsSendBtn.setBackgroundResource(R.drawable.btn_white_selected);
					snsSendBtn.setEnabled(false);
					snsSendBtn.setClickable(false);
				}
			}
		});
		builder.setNegativeButton(R.string.cacel, null);
		builder.create().show();
	}

	/**
	 * Clears the attachment path, recycles its thumbnail, hides the preview, re-enables every box
	 * and recomputes the limit, so Odnoklassniki returns to 500.
	 */
	private void deleteFile() {
		myFeedsFilePath = null;
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		disOpenImage();
		showTextTips();
	}

	protected void showMyDialog() {
		if (vkBox != null && vkBox.isChecked()) {

			String[] selected = {getResources().getString(R.string.choose_image),
					getResources().getString(R.string.from_camera),
					getResources().getString(R.string.choose_video), getResources().getString(R.string.sns_take_video),
					getResources().getString(R.string.choose_audio) };
			showSwitchFiledialog(selected);
		} else if (faceBookBox != null && faceBookBox.isChecked()) {
			String[] selected = {getResources().getString(R.string.choose_image),
					getResources().getString(R.string.from_camera),
					getResources().getString(R.string.choose_video), getResources().getString(R.string.sns_take_video) };
			showSwitchFiledialog(selected);
		} else if (odBox != null && odBox.isChecked()) {
			String[] selected = { getResources().getString(R.string.choose_image),
					getResources().getString(R.string.from_camera) };
			showSwitchFiledialog(selected);
		} else if (twitterBox != null && twitterBox.isChecked()) {
			// Twitter uses its own menu because index 2 opens the friend picker here, while in
			// showSwitchFiledialog index 2 picks a video.
			String[] selected = { getResources().getString(R.string.choose_image),
					getResources().getString(R.string.from_camera),
					"@ " + getResources().getString(R.string.twitter_at_friends) };

			if (null != selected) {
				new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.setting))
						.setItems(selected, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent;
								Boolean isSdcardExist = Environment.getExternalStorageState().equals(
										Environment.MEDIA_MOUNTED);
								// Image and camera need mounted external storage; otherwise the
								// dialog is cancelled with a toast.
								switch (which) {
								case 0:// image
									if (isSdcardExist) {
										Intent getContentIntent = new Intent();
										getContentIntent.setType("image/*");
										getContentIntent.setAction("android.intent.action.GET_CONTENT");
										Intent chooserIntent = Intent.createChooser(getContentIntent, null);
										startActivityForResult(chooserIntent, CHOOSE_IMG);
									} else {
										dialog.cancel();
										Toast.makeText(SnsNewFeedActivity.this,
												getResources().getString(R.string.sns_no_sd_card), Toast.LENGTH_SHORT)
												.show();
									}

									break;
								case 1:// take photo
									if (isSdcardExist) {
										takePhoto();
									} else {
										dialog.cancel();
										Toast.makeText(SnsNewFeedActivity.this,
												getResources().getString(R.string.sns_no_sd_card), Toast.LENGTH_SHORT)
												.show();
									}
									break;
								case 2:
									intent = new Intent();
									intent.setClass(SnsNewFeedActivity.this, SnsChooseFriendActivity.class);
									intent.putExtra("select_friend", true);
									intent.putExtra("has_search", true);
									startActivityForResult(intent, AT_TWITTER_FRIEND_CODE);
									break;
								default:
									break;
								}
							}
						}).create().show();
			}
		}
	}

	/**
	 * Opens the camera on a new MediaStore row, so that it writes to a known Uri. Its file path is kept in
	 * resultFilePicture, because the camera result does not carry it back.
	 */
	private void takePhoto() {
		// The file name is a timestamp to the second, stored as the row's title.
		Intent inte = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String filename = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
				+ ".jpg";
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, filename);
		Uri photoUri = getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		LogUtil.v(TAG, "photoUri:" + photoUri);
		// Reads the new row's _data column to learn where the camera will write; the cursor is
		// closed in the finally block even if the read fails.
		Cursor cursor = getContentResolver().query(photoUri, null, null, null, null);
		try {
			if (cursor != null && cursor.moveToFirst()) {
				resultFilePicture = cursor.getString(cursor.getColumnIndex("_data"));
				LogUtil.v(TAG, "resultFile_picture:" + resultFilePicture);
			}
		} finally {
			if (cursor != null) cursor.close();
		}
		inte.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForResult(inte, TAKE_PICTURE);
	}

	/**
	 * Builds the picker from the given labels; each item's index selects the case, so a shorter
	 * array simply leaves the higher cases unreachable.
	 */
	private void showSwitchFiledialog(String[] selected) {
		if (null != selected) {
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.setting))
					.setItems(selected, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Boolean isSdcardExist = Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED);
							// Each option needs mounted external storage and starts an intent
							// whose request code onActivityResult matches.
							switch (which) {
							case 0:// image
								if (isSdcardExist) {
									Intent getContentIntent = new Intent();
									getContentIntent.setType("image/*");
									getContentIntent.setAction("android.intent.action.GET_CONTENT");
									Intent chooserIntent = Intent.createChooser(getContentIntent, null);
									startActivityForResult(chooserIntent, CHOOSE_IMG);
								} else {
									dialog.cancel();
									Toast.makeText(SnsNewFeedActivity.this,
											getResources().getString(R.string.sns_no_sd_card), Toast.LENGTH_SHORT)
											.show();
								}

								break;
							case 1:// take photo
								if (isSdcardExist) {
									takePhoto();
								} else {
									dialog.cancel();
									Toast.makeText(SnsNewFeedActivity.this,
											getResources().getString(R.string.sns_no_sd_card), Toast.LENGTH_SHORT)
											.show();
								}
								break;
							case 2:// video
								if (isSdcardExist) {
									Intent getContentIntent = new Intent();
									getContentIntent.setType("video/*"); // 设置传输数据的类型
									getContentIntent.setAction("android.intent.action.GET_CONTENT"); // action
									// 行动
									// 获取内容
									Intent chooserIntent = Intent.createChooser(getContentIntent, null); // 让用户选择特定的行动
									startActivityForResult(chooserIntent, CHOOSE_VIDEO);
								} else {
									dialog.cancel();
									Toast.makeText(SnsNewFeedActivity.this,
											getResources().getString(R.string.sns_no_sd_card), Toast.LENGTH_SHORT)
											.show();
								}
								break;
							case 3:// take video
								if (isSdcardExist) {
									Intent intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
									startActivityForResult(intentVideo, TAKE_VIDEO);
								} else {
									dialog.cancel();
									Toast.makeText(SnsNewFeedActivity.this,
											getResources().getString(R.string.sns_no_sd_card), Toast.LENGTH_SHORT)
											.show();
								}
								break;
							case 4:// audio
								if (isSdcardExist) {
									Intent getContentIntent = new Intent();
									// Audio selection asks for audio/mp3, and onActivityResult
									// rejects anything FileUtil.isAudioType does not accept.
									getContentIntent.setType("audio/mp3"); // 设置传输数据的类型
									getContentIntent.setAction("android.intent.action.GET_CONTENT"); // action
									// 行动
									// 获取内容
									Intent chooserIntent = Intent.createChooser(getContentIntent, null); // 让用户选择特定的行动
									startActivityForResult(chooserIntent, CHOOSE_AUDIO);
								} else {
									dialog.cancel();
									Toast.makeText(SnsNewFeedActivity.this,
											getResources().getString(R.string.sns_no_sd_card), Toast.LENGTH_SHORT)
											.show();
								}
								break;
							default:
								break;
							}
						}
					}).create().show();
		}
	}

	/**
	 * Turns each returned pick or capture into the single attachment, or adds a friend mention.
	 * The resultCode is not checked, so a cancelled pick is handled by the null data and
	 * zero-length checks.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case CHOOSE_IMG:
		case CHOOSE_VIDEO:
		case CHOOSE_AUDIO:
			if (data != null) {
				Uri selectedContentUri = data.getData();
				String selectedContentPath = ConversationActivity.getPathFromUri(selectedContentUri).replaceFirst(
						"file:///", "");

				// Removes /mnt from the path; for example, /mnt/sdcard/a.jpg becomes
				// /sdcard/a.jpg.
				if (selectedContentPath.contains("/mnt")) {
					selectedContentPath = selectedContentPath.replace("/mnt", "");
				}

				// The old attachment is cleared first, so it is gone even when the new file's type
				// is then rejected.
				deleteFile();

				try {

					if (requestCode == CHOOSE_IMG) {
						if (FileUtil.isSnsPictureType(selectedContentPath)) {
							myFeedsFilePath = selectedContentPath;
							snsImageControlLayout.setVisibility(View.VISIBLE);
							getSmallImage(selectedContentPath, true, false, false);
							LogUtil.i(TAG, photoType + " " + myFeedsFilePath.length());
						} else {
							Toast.makeText(this, getResources().getString(R.string.type_not_surport),
									Toast.LENGTH_SHORT).show();
						}
					} else if (requestCode == CHOOSE_VIDEO) {
						if (FileUtil.isVideoType(selectedContentPath)) {
							myFeedsFilePath = selectedContentPath;
							getSmallImage(selectedContentPath, false, false, true);
							snsImageControlLayout.setVisibility(View.VISIBLE);
							snsImageDisplayView.setImageResource(R.drawable.sns_movie);
						} else {
							Toast.makeText(this, getResources().getString(R.string.type_not_surport),
									Toast.LENGTH_SHORT).show();
						}
					} else if (requestCode == CHOOSE_AUDIO) {
						if (FileUtil.isAudioType(selectedContentPath)) {
							myFeedsFilePath = selectedContentPath;
							getSmallImage(selectedContentPath, false, true, false);
							snsImageControlLayout.setVisibility(View.VISIBLE);
							snsImageDisplayView.setImageResource(R.drawable.sns_audio);
						} else {
							Toast.makeText(this, getResources().getString(R.string.audio_surport_mp3),
									Toast.LENGTH_SHORT).show();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case TAKE_PICTURE:

			try {
				// A cancelled capture leaves the prepared file empty, so a zero length is treated
				// as no attachment.
				File resultFile = new File(resultFilePicture);
				LogUtil.v(TAG, "resultFile:" + resultFile);
				LogUtil.v(TAG, "resultFile size:" + resultFile.length());
				// A new picture replaces any earlier attachment only after the capture wrote data.
				if (resultFile.length() > 0) {

					deleteFile();

					myFeedsFilePath = resultFilePicture;
					getSmallImage(myFeedsFilePath, true, false, false);
					snsImageControlLayout.setVisibility(View.VISIBLE);
					// Takes everything after the first dot in the absolute path, so a dot in a
					// directory name would end up in the type.
					photoType = "image/"
							+ resultFile.getAbsolutePath().substring(resultFile.getAbsolutePath().indexOf(".") + 1,
									resultFile.getAbsolutePath().length());

					LogUtil.i(TAG, photoType + " " + resultFile.length() + " " + myFeedsFilePath.length());

					LogUtil.e("photoType", resultFile.getAbsolutePath());
				} else {
					// An empty capture leaves no attachment, without calling deleteFile, so any
					// earlier preview and box states stay as they were.
					myFeedsFilePath = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case TAKE_VIDEO:
			LogUtil.v("SnsNewFeedActivity", " into onReturn takevideo···");
			try {
				// A null data or Uri throws and is caught below, leaving the old attachment
				// already cleared.
				Uri uri = data.getData();

				deleteFile();

				// The video's file path comes from the content row's _data column.
				Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
				try {
					if (cursor.moveToFirst()) {
						myFeedsFilePath = cursor.getString(cursor.getColumnIndex("_data"));
					}
				} finally {
					cursor.close();
				}
				// A path that is not a video type is rejected, but it stays in myFeedsFilePath
				// after the toast.
				if (!FileUtil.isVideoType(myFeedsFilePath)) {
					Toast.makeText(this, getResources().getString(R.string.type_not_surport), Toast.LENGTH_SHORT)
							.show();
					return;
				}

				File resultFile = new File(myFeedsFilePath);
				LogUtil.v(TAG, "resultFile" + resultFile + "----------->" + resultFile.length());
				if (resultFile.length() > 0) {
					getSmallImage(myFeedsFilePath, false, false, true);
					snsImageControlLayout.setVisibility(View.VISIBLE);
					snsImageDisplayView.setImageResource(R.drawable.sns_movie);
				} else {
					myFeedsFilePath = null;
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				LogUtil.v(TAG, "e1.printStackTrace()" + e1.toString());
			}
			break;
		// Appends the chosen @screen_name, or makes it the whole text when the editor is empty,
		// then moves the cursor to the end.
		case AT_TWITTER_FRIEND_CODE:
			if (data != null) {
				String screenName = data.getStringExtra("screen_name");
				if (!StringUtil.isNullOrEmpty(screenName)) {
					String sendMessage = snsContentEdt.getText().toString().trim();
					// An empty editor gets "@name " directly; otherwise " @name " is appended with
					// a leading space.
					if (StringUtil.isNullOrEmpty(sendMessage)) {
						snsContentEdt.setText("@" + screenName + " ");
					} else {
						snsContentEdt.append(" @" + screenName + " ");
					}
					int length = snsContentEdt.getText().length();
					snsContentEdt.setSelection(length);
				}
			}
			break;
		default:
			break;
		}
		// Passed to the base class after local handling for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * For pictures, decodes a thumbnail for the preview. For audio or video, it then disables the
	 * boxes of services that cannot take that media. The box change is posted to the handler so it
	 * runs after the current call returns.
	 */
	public void getSmallImage(String fileName, boolean isPicture, final boolean isAudio, final boolean isVideo) {

		if (isPicture) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(fileName, options);
			options.inJustDecodeBounds = false;
			// A first pass decodes bounds only to read the height; the sample size is height over
			// 200. A 1600 px tall image decodes at 1/8, and any image under 200 px gives 0, which
			// becomes 1.
			int be = (int) (options.outHeight / (float) WIDTH);
			if (be <= 0) {
				be = 1;
			}
			options.inSampleSize = be;
			bitmap = BitmapFactory.decodeFile(fileName, options);

			if (bitmap != null) {
				// The sampled bitmap is scaled to the dip-based preview size before display; a
				// file that fails to decode leaves the preview unchanged.
				bitmap = ImageUtil.PicZoom(bitmap, ImageUtil.dip2px(this, DPVALUE), ImageUtil.dip2px(this, DPVALUETMP));
				snsImageDisplayView.setImageBitmap(bitmap);
			}
		}

		// Runs on the main thread after onActivityResult finishes, with isTraverse raised so the
		// Facebook box resets to state 0 if it is unchecked here.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				isTraverse = true;
				for (int i = (checkBoxList.size() - 1); i >= 0; i--) {
					// Audio leaves only VKontakte enabled; video disables Twitter and
					// Odnoklassniki. Unchecked boxes fire myOnCheckListener, which refreshes the
					// send button.
					if (isAudio) {
						if (!"vkontakte".equals(checkBoxList.get(i).getTag())) {
							checkBoxList.get(i).setChecked(false);
							checkBoxList.get(i).setEnabled(false);
						}
					} else if (isVideo) {
						if ("twitter".equals(checkBoxList.get(i).getTag())
								|| "odnoklassniki".equals(checkBoxList.get(i).getTag())
								|| "twitter".equals(checkBoxList.get(i).getTag())) {
							checkBoxList.get(i).setChecked(false);
							checkBoxList.get(i).setEnabled(false);
						}
					}
				}
				isTraverse = false;

				// Unchecking boxes can change the strictest limit, so the counter is recomputed
				// last.
				showTextTips();
			}
		});
	}

	/**
	 * Hides the preview and re-enables every box that an audio or video attachment disabled; it
	 * does not re-check them.
	 */
	public void disOpenImage() {
		snsImageControlLayout.setVisibility(View.GONE);

		for (int i = 0; i < checkBoxList.size(); i++) {
			checkBoxList.get(i).setEnabled(true);
		}
	}

	// check sns is choosed
	public int leastChoseSNS() {
		// Returns 0 when checkBoxList is null, which is the case in comment and reply modes.
		int num = 0;
		if (checkBoxList != null) {
			for (int i = 0; i < checkBoxList.size(); i++) {
				if (checkBoxList.get(i).isChecked()) {
					num++;
				}
			}
			return num;
		}
		return num;
	}

	/**
	 * Looks up a file path from a media Uri through a managed query, reading the first row's data
	 * column.
	 */
	protected String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(columnIndex);
	}

	/**
	 * Negative remaining count means the text is too long, so sending is disabled and the counter
	 * turns red. Remaining equal to the limit means empty text, which disables sending unless a
	 * file is attached. For example, with limit 140 and no file, 140 remaining disables the button
	 * and 139 enables it.
	 */
	private void updateSendBtnClickable(int num) {
		if (num < 0) {
			snsSendBtn.setBackgroundResource(R.drawable.btn_white_selected);
			snsSendBtn.setEnabled(false);
			snsSendBtn.setClickable(false);
			snsFeedsInputfilter.setTextColor(Color.RED);
		} else {
			// An attached file alone is enough to send, so empty text does not disable the button
			// then.
			if ((num == currentNum) && (myFeedsFilePath == null)) {
				snsSendBtn.setBackgroundResource(R.drawable.btn_white_selected);
				snsSendBtn.setEnabled(false);
				snsSendBtn.setClickable(false);
			} else {
				snsSendBtn.setBackgroundResource(R.drawable.button_white);
				snsSendBtn.setEnabled(true);
				snsSendBtn.setClickable(true);
			}
			snsFeedsInputfilter.setTextColor(getResources().getColor(R.color.sns_feed_hint));
		}
	}

	/**
	 * Marker for a pending request, stored in mCommandMap under its action type until a callback
	 * for that type arrives.
	 */
	public class Command {
		public ActionHandlerListener.ActionTypes mCommandType;

		Command(ActionHandlerListener.ActionTypes command) {
			mCommandType = command;
		}
	}
}
