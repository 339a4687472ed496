/*
 * Shows one social-network feed item, passed in as the serialized "feedBean" extra, together with
 * its comments in a ListView whose header is the inflated detail layout. onCreate fills the screen
 * from the passed item and then asks SNSManager for fresh data; every network request reports back
 * through actionSuccess or actionFailure, keyed by ActionTypes. Comments load first through
 * getCommentFirList and then page by page through queryMore, guarded by the isRefreshing and
 * isMoreStart flags and the commentNextpage cursor. Changes to likes, comment counts or the
 * retweet flag are written to the feed database on a worker thread and broadcast, and the inner
 * receiver applies action 20 and media-player updates back onto the screen.
 */
package com.ralrovik.ums.sns.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.ui.SnsProfileActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.sns.adapter.SnsAdapter;
import com.ralrovik.ums.sns.adapter.SnsCommentAdapter;
import com.ralrovik.ums.sns.utils.AutoLink;
import com.ralrovik.ums.sns.utils.ShowFriendProfile;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.sns.view.MutiPicLayout;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.FeedListDbHelper;
import com.ralrovik.ums.utils.db.ThirdFriendLinkDbHelper;
import com.ralrovik.ums.utils.image.HeadImageInfo;
import com.ralrovik.ums.utils.image.IImageCallBack;
import com.ralrovik.ums.utils.image.IImageInfo;
import com.ralrovik.ums.utils.image.ImageDecorator;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.image.SnsImageInfo;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.model.Activity;
import com.ralrovik.ums.utils.transport.sns.model.Comment;
import com.ralrovik.ums.utils.transport.sns.model.CommentList;
import com.ralrovik.ums.utils.transport.sns.model.FeedInfo;
import com.ralrovik.ums.utils.transport.sns.model.GetLikes;
import com.ralrovik.ums.utils.transport.sns.model.MediaItem;
import com.ralrovik.ums.utils.transport.sns.model.WriteCommentResult;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.DiretMsg;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.PostText;
import com.ralrovik.ums.utils.transport.sns.service.FacebookController;
import com.ralrovik.ums.utils.transport.sns.service.OdnoklassnikiController;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.sns.service.SnsAudioPlayerService;
import com.ralrovik.ums.utils.transport.sns.service.TwitterController;
import com.ralrovik.ums.utils.transport.sns.service.VkontakteControl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SnsDetailFeedProfileActivity extends BaseActivity implements
		ActionHandlerListener, View.OnClickListener {
	/**
	 * Log tag passed to every LogUtil call in this class.
	 */
	private static final String TAG = "SnsDetailFeedProfileActivity";
	private Button titleLeftBtn = null;
	private Button titleRight = null;
	private TextView titleTxt = null;
	private LinearLayout feedsDetailInfoLayout = null;
	private ListView snsCommentListView = null;

	private SnsCommentAdapter snsCommentAdapter = null;
	/**
	 * Set by FeedPictureCallBack when the single feed picture decodes to a bitmap; the video
	 * button and FeedImageOnClick do nothing until it is true.
	 */
	private boolean hasPhotoFile = false;
	/**
	 * Shared with SnsCommentAdapter when the adapter is created in setCommentAdapter.
	 */
	private ListViewAddOn listViewAddOn = new ListViewAddOn();
	/**
	 * True while a next-page request is pending or after hasNextPage finds no next page; queryMore
	 * only starts a request when it is false.
	 */
	private boolean isMoreStart;
	/**
	 * Set when a first-page or next-page comment request starts and cleared in setCommentAdapter
	 * or in the failure branches, so two comment requests never overlap.
	 */
	private boolean isRefreshing = false;
	/**
	 * Created while the activity is constructed, so the work posted to it runs on the main thread;
	 * worker threads and the progress helpers use it to touch views.
	 */
	private Handler mHandler = new Handler();

	/**
	 * One-shot guard against launching another screen twice from rapid taps; each launching path
	 * sets it false and onResume sets it back to true.
	 */
	private boolean startToJump = true;

	/**
	 * Size in dp of the author's head photo; showHeadPhoto converts it to pixels.
	 */
	public static final int DPVALUE = 64;
	public static final int SECONDS = 1000;
	public static final int SIXTY = 60;
	public static final int TEN = 10;
	public static final int FIVE = 5;
	public static final int TWO = 2;
	public static final int THIRTY = 30;
	/**
	 * Seek bar range, so 0..100 progress values from getAudioPlayPercent map straight onto it.
	 */
	public static final int AUDIO_MAX = 100;

	/**
	 * Registered at the end of initView and unregistered in onDestroy.
	 */
	private UpdateFeedBeanReceiver updateReceiver = new UpdateFeedBeanReceiver();

	// Comment local data
	private CommentList snsMoreCommentList = null;
	/**
	 * Filled asynchronously by SNSManager.getFeedInfo and read in the GET_FEED_INFO success
	 * branch; it stays null for odnoklassniki items.
	 */
	private FeedInfo feedDetailInfo = null;

	private ProgressBar commentProgressBar = null;

	private ProgressBar sendingProgress = null;

	private Button sendComment = null;
	private EditText sendCommentMsg = null;
	private RelativeLayout sendCommentLayout = null;

	private RelativeLayout twitterDisplayLayou = null;

	/**
	 * Negative marker for updateCommentinfo meaning "add one to the stored count" rather than "set
	 * the count to this value".
	 */
	private static final int UESER_SEND = -10;
	private Button inReplayToBtn = null;
	// Twitter interface
	private PostText postText = null;
	/**
	 * Filled by TwitterController.getReplayInfo and handed to SnsReplayInfoActivity when
	 * GET_REPLAY_INFO succeeds.
	 */
	private ArrayList<Activity> activityList = null;

	/**
	 * Result holder for writing a comment on any of the three commentable networks; the failure
	 * branch reads its result code to pick the message.
	 */
	private WriteCommentResult facebookOrOdCommentResult = null;

	// top 3 button
	private ImageButton snsLeftBtn = null;
	private ImageButton snsRightBtn = null;
	private ImageButton snsMiddleBtn = null;

	// Sns user fans info
	private TextView snsFeedName = null;
	private ImageView snsFeedHeadImg = null;
	private ImageView snsFeedsType = null;

	// sns feeds info
	private TextView snsContent = null;
	private TextView feedTime = null;
	private ImageView snsImgview = null;
	private ImageView feedByVedio = null;
	private ImageView audioView = null;
	private TextView description = null;

	private LinearLayout snsLikeNumLayout = null;
	private ImageView likelogo = null;
	private TextView snsLikeNum = null;

	private LinearLayout snsCommentNumlayout = null;
	private TextView snsCommentNum = null;

	private TextView snsCommentView = null;
	private RelativeLayout moreRefreshLayout = null;

	private ProgressBar snsImageViewProgress = null;
	private ProgressBar moreProgress = null;

	private MutiPicLayout mutiPicLayout = null;

	private RelativeLayout snsImageViewShow = null;

	// Get comment info
	private CommentList snsCommentList = null;
	private Activity feedsInfo = null;

	/**
	 * Result holder for the like and unlike requests, replaced before each request.
	 */
	private GetLikes getlike = null;

	private ProgressDialog progressDialog = null;

	private TextView snsTheme = null;

	private RelativeLayout snsLinkTextLayout = null;

	private TextView linkCaption = null;

	private LinearLayout snsReAclayout = null;

	private TextView snsReAcNum = null;

	private SeekBar audioSeekBar = null;
	private TextView audioName = null;
	private TextView audioTime = null;
	private TextView audioArtist = null;
	private boolean audioIsPlaying = false;

	private View audioLayout = null;
	/**
	 * 0 until the first comment page arrives, 1 after it, then one more for each extra page;
	 * hasNextPage does nothing while it is 0.
	 */
	private int pageNum = 0;

	/**
	 * Cursor passed to the network's next-page call; null when no more pages exist.
	 */
	private String commentNextpage = null;

	private View headView = null;
	/**
	 * Found with the same id as description below, so both fields refer to the same TextView.
	 */
	private TextView mPlaceTextView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sns_feeds_profile_new);
		// The caller must supply the feed item; without it the activity finishes before any view
		// or receiver is set up.
		feedsInfo = (Activity) getIntent().getSerializableExtra("feedBean");
		if (feedsInfo == null) {
			finish();
			return;
		}
		// initView must run first because setListener and refreshView use the view fields it
		// assigns; the stored item is shown before the fresh fetch starts.
		initView();
		setListener();
		refreshView();
		getFeedDetailInfo();
	}

	private void getFeedDetailInfo() {
		// Odnoklassniki items never request fresh info, so feedDetailInfo stays null and
		// GET_FEED_INFO changes nothing for them.
		if(!"odnoklassniki".equals(feedsInfo.getSnsType())){
			feedDetailInfo = new FeedInfo();
			SNSManager.getInstence().getFeedInfo(feedsInfo.getUserid(),
					feedsInfo.getId(), this, feedsInfo.getSnsType(),
					feedDetailInfo);
		}		
	}

	private void refreshView() {
		setCommonData();
		// Passing true lets setUpdateData start the first comment load when the item has comments.
		setUpdateData(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Allows another screen to be opened again after the user comes back.
		startToJump = true;
		stopTiming("SnsFeedDetail");
	}

	/**
	 * Fills the parts of the header that do not change after load: title, network icon and input
	 * length limit, author, text, link theme, time, and the picture or map area. The limits are
	 * 1024 characters for facebook, 1000 for vkontakte and 500 for odnoklassniki; twitter sets
	 * none.
	 */
	private void setCommonData() {

		titleTxt.setText(SnsStatusUtils.getThirdServiceTitle(
				feedsInfo.getSnsType(), this));
		if ("facebook".equals(feedsInfo.getSnsType())) {
			snsFeedsType.setImageResource(R.drawable.ico_facebook26);
			sendCommentMsg.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					1024) });
		} else if ("twitter".equals(feedsInfo.getSnsType())) {
			snsFeedsType.setImageResource(R.drawable.ico_twitter26);
		} else if ("vkontakte".equals(feedsInfo.getSnsType())) {
			snsFeedsType.setImageResource(R.drawable.ico_b26);
			sendCommentMsg.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					1000) });
		} else if ("odnoklassniki".equals(feedsInfo.getSnsType())) {
			snsFeedsType.setImageResource(R.drawable.ico_od26);
			sendCommentMsg.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					500) });
		}
		showHeadPhoto();
		if (!StringUtil.isNullOrEmpty(feedsInfo.getDisplayname())) {
			snsFeedName.setText(feedsInfo.getDisplayname());
		}
		snsContent.setVisibility(View.VISIBLE);
		if (!StringUtil.isNullOrEmpty(feedsInfo.getMessage())) {
			snsContent.setText(feedsInfo.getMessage());
		} else {
			snsContent.setVisibility(View.GONE);
		}
		// Odnoklassniki shows the story instead of the message, while facebook and vkontakte put
		// the story above it; for example story "Ann shared a link" and message "Hi" become "Ann
		// shared a link\nHi".
		if (!StringUtil.isNullOrEmpty(feedsInfo.getStory())) {
			if ("odnoklassniki".equals(feedsInfo.getSnsType())) {
				snsContent.setVisibility(View.VISIBLE);
				snsContent.setText(feedsInfo.getStory());
			} else if ("facebook".equals(feedsInfo.getSnsType())
					|| "vkontakte".equals(feedsInfo.getSnsType())) {
				snsContent.setVisibility(View.VISIBLE);
				String msg = snsContent.getText().toString();
				msg = new StringBuilder(feedsInfo.getStory()).append("\n")
						.append(msg).toString();
				snsContent.setText(msg);
			}
		}
		if (!StringUtil.isNullOrEmpty(feedsInfo.getLink())) {
			// Vkontakte items show their link on a new line after the text.
			if ("vkontakte".equals(feedsInfo.getSnsType())) {
				snsContent.setVisibility(View.VISIBLE);
				String msg = snsContent.getText().toString();
				msg = new StringBuilder(msg).append("\n")
						.append(feedsInfo.getLink()).toString();
				snsContent.setText(msg);
			}
		}
		// True when a non-post item has a name or caption; the picture's maximum size is then
		// halved to leave room, for example an item width of 480 gives 240.
		boolean hasTheme = false;
		if ("post".equals(feedsInfo.getType())) {
			snsLinkTextLayout.setVisibility(View.GONE);
		} else {
			if (StringUtil.isNullOrEmpty(feedsInfo.getName())
					&& StringUtil.isNullOrEmpty(feedsInfo.getCaption())) {
				snsLinkTextLayout.setVisibility(View.GONE);
			} else {
				hasTheme = true;
				snsLinkTextLayout.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isNullOrEmpty(feedsInfo.getName())) {
				snsTheme.setVisibility(View.VISIBLE);
				snsTheme.setText(feedsInfo.getName());
			} else {
				snsTheme.setVisibility(View.GONE);
			}
			if (!StringUtil.isNullOrEmpty(feedsInfo.getCaption())) {
				linkCaption.setVisibility(View.VISIBLE);
				linkCaption.setText(feedsInfo.getCaption());
			} else {
				linkCaption.setVisibility(View.GONE);
			}
		}

		description.setVisibility(View.VISIBLE);
		description.setText("");
		if (!StringUtil.isNullOrEmpty(feedsInfo.getDescription())) {
			description.setText(feedsInfo.getDescription());
		}
		if (!StringUtil.isNullOrEmpty(feedsInfo.getPlaceName())
				 && "twitter".equals(feedsInfo.getSnsType())) {
			AutoLink.addTwMapInfo(description, feedsInfo.getPlaceName());
		}

		if (!StringUtil.isNullOrEmpty(feedsInfo.getCreateTime())) {
			feedTime.setVisibility(View.VISIBLE);
			feedTime.setText(SnsStatusUtils.dateChangeStr(
					feedsInfo.getCreateTime(), true, this));
		} else {
			feedTime.setVisibility(View.GONE);
		}
		// Check-ins show no picture; the place is appended to the text as a map link instead.
		if (!StringUtil.isNullOrEmpty(feedsInfo.getType())
				&& "checkin".equals(feedsInfo.getType())) {
			snsImageViewShow.setVisibility(View.GONE);
			apendMapInfo(feedsInfo, snsContent);
		} else if (!StringUtil.isNullOrEmpty(feedsInfo.getPicture())) {
			if ("vkontakte".equals(feedsInfo.getSnsType())
					&& "link".equals(feedsInfo.getType())) {
				snsImageViewShow.setVisibility(View.GONE);
			} else {
				snsImageViewShow.setVisibility(View.VISIBLE);
				mutiPicLayout.setVisibility(View.VISIBLE);
				snsImgview.setVisibility(View.GONE);
				List<SnsImageInfo> photoInfo = new ArrayList<SnsImageInfo>();
				int childSize = 1;
				// A post with media items gets one image per item. Each item is given the feed id,
				// network and a user id of the form "<userid>_<index>", for example "123_0" and
				// "123_1", so every picture has its own key in the loader.
				if ("post".equals(feedsInfo.getType())
						&& null != feedsInfo.getMediaItems()) {
					childSize = feedsInfo.getMediaItems().size();
					MediaItem temp = null;
					for (int i = 0; i < childSize; i++) {
						temp = feedsInfo.getMediaItems().get(i);
						temp.setSnsType(feedsInfo.getSnsType());
						temp.setUserId(new StringBuilder(String.valueOf(feedsInfo.getUserid()))
								.append("_").append(i).toString());
						temp.setId(feedsInfo.getId());
						SnsImageInfo imageInfo = new SnsImageInfo(
								feedsInfo.getId(), new StringBuilder(
										String.valueOf(feedsInfo.getUserid())).append("_")
										.append(i).toString(),
								feedsInfo.getSnsType(), temp.getMediaPictrue());
						imageInfo.setCallback(new MutiPicCallBack(temp));
						imageInfo.setNeedCache(false);
						if (hasTheme) {
							imageInfo
									.setMaxSize(SnsAdapter.itemwidth / TWO);
						} else {
							imageInfo.setMaxSize(SnsAdapter.itemwidth);
						}
						photoInfo.add(imageInfo);
					}
				} else {
					String url = feedsInfo.getPicture();
					// The check also needs a non-null create date; for example a video created
					// 12000 ms ago gives 12 seconds, which is under THIRTY, so the loader is given
					// "error" instead of the picture URL.
					if ("vkontakte".equals(feedsInfo.getSnsType())
							&& "video".equals(feedsInfo.getType())) {
						Date createTime = feedsInfo.getCreateDate();
						long curremtTime = new Date().getTime();
						// a freshly posted video has no usable preview yet
						if (Math.abs(curremtTime - createTime.getTime())
								/ SECONDS < THIRTY) {
							url = "error";
							LogUtil.i(TAG, "url error.........");
						}
					}
					// The progress bar stays visible until FeedPictureCallBack hides it.
					snsImageViewProgress.setVisibility(View.VISIBLE);
					SnsImageInfo imageInfo = new SnsImageInfo(
							feedsInfo.getId(), feedsInfo.getUserid(),
							feedsInfo.getSnsType(), url);
					imageInfo.setCallback(new FeedPictureCallBack());
					imageInfo.setNeedCache(false);
					if (hasTheme) {
						imageInfo.setMaxSize(SnsAdapter.itemwidth / TWO);
					} else {
						imageInfo.setMaxSize(SnsAdapter.itemwidth);
					}
					photoInfo.add(imageInfo);
				}
				LogUtil.i(TAG, "childSize: " + childSize + " photoInfo size: "
						+ photoInfo.size());
				// childSize stays 1 on the single-picture path, so the layout gets one slot.
				mutiPicLayout.setMutiPicSize(childSize, photoInfo);
				apendMapInfo(feedsInfo, snsContent);
			}

		} else if (!StringUtil.isNullOrEmpty(feedsInfo.getPlaceId())) {
			if ("facebook".equals(feedsInfo.getSnsType())) {
				snsImageViewShow.setVisibility(View.GONE);
				apendMapInfo(feedsInfo, snsContent);
			} else {
				snsImageViewShow.setVisibility(View.VISIBLE);
				showPlaceImage();
			}
		} else {
			snsImageViewShow.setVisibility(View.GONE);
		}

	}

	private void initView() {
		titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
		titleLeftBtn.setVisibility(View.VISIBLE);
		titleRight = (Button) findViewById(R.id.title_right_btn);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setVisibility(View.VISIBLE);

		snsLeftBtn = (ImageButton) findViewById(R.id.sns_comment_btn);
		snsRightBtn = (ImageButton) findViewById(R.id.sns_like_btn);
		snsMiddleBtn = (ImageButton) findViewById(R.id.sns_middle_btn);

		// The detail layout is inflated on its own and added as the list header further down, so
		// it scrolls together with the comments; most detail views are found inside it, while the
		// title bar, list and send bar come from the activity layout.
		feedsDetailInfoLayout = (LinearLayout) LinearLayout.inflate(this,
				R.layout.sns_feeds_profile_detail, null);

		headView = feedsDetailInfoLayout
				.findViewById(R.id.sns_main_showlist_linearlayout);

		mPlaceTextView = (TextView) feedsDetailInfoLayout
				.findViewById(R.id.sns_description);

		snsFeedHeadImg = (ImageView) feedsDetailInfoLayout
				.findViewById(R.id.sns_friend_head_icon);
		snsFeedName = (TextView) feedsDetailInfoLayout
				.findViewById(R.id.sns_friend_name_txt);
		snsFeedsType = (ImageView) feedsDetailInfoLayout
				.findViewById(R.id.sns_friend_type_img);
		snsContent = (TextView) feedsDetailInfoLayout
				.findViewById(R.id.sns_feeds_profile_txt);
		snsTheme = (TextView) feedsDetailInfoLayout
				.findViewById(R.id.sns_theme);
		feedTime = (TextView) feedsDetailInfoLayout
				.findViewById(R.id.sns_date_txt);
		snsImgview = (ImageView) feedsDetailInfoLayout
				.findViewById(R.id.sns_picture_img);
		feedByVedio = (ImageView) feedsDetailInfoLayout
				.findViewById(R.id.sns_picture_img_vedio);
		snsImageViewShow = (RelativeLayout) feedsDetailInfoLayout
				.findViewById(R.id.sns_imageview_show);
		snsImageViewProgress = (ProgressBar) feedsDetailInfoLayout
				.findViewById(R.id.sns_download_progres);
		snsLikeNumLayout = (LinearLayout) feedsDetailInfoLayout
				.findViewById(R.id.sns_like_num_layout);
		likelogo = (ImageView) feedsDetailInfoLayout
				.findViewById(R.id.sns_like_img);
		snsLikeNum = (TextView) feedsDetailInfoLayout
				.findViewById(R.id.sns_like_txt);
		snsCommentNumlayout = (LinearLayout) feedsDetailInfoLayout
				.findViewById(R.id.sns_comment_num_layout);
		snsCommentNum = (TextView) feedsDetailInfoLayout
				.findViewById(R.id.sns_comment_txt);
		linkCaption = (TextView) feedsDetailInfoLayout
				.findViewById(R.id.sns_link_name);
		description = (TextView) feedsDetailInfoLayout
				.findViewById(R.id.sns_description);
		snsCommentView = (TextView) feedsDetailInfoLayout
				.findViewById(R.id.sns_comment_layout);

		snsLinkTextLayout = (RelativeLayout) feedsDetailInfoLayout
				.findViewById(R.id.sns_link_text_layout);

		inReplayToBtn = (Button) feedsDetailInfoLayout
				.findViewById(R.id.in_replay_to);
		// State list view
		snsCommentListView = (ListView) findViewById(R.id.sns_comment_lstview);
		sendingProgress = (ProgressBar) findViewById(R.id.title_progres);
		moreRefreshLayout = (RelativeLayout) feedsDetailInfoLayout
				.findViewById(R.id.sns_comment_more);
		moreProgress = (ProgressBar) feedsDetailInfoLayout
				.findViewById(R.id.no_more_progres);
		commentProgressBar = (ProgressBar) feedsDetailInfoLayout
				.findViewById(R.id.no_comment_more_progres);

		sendCommentLayout = (RelativeLayout) findViewById(R.id.message_send_lay);
		sendComment = (Button) findViewById(R.id.sns_direct_send_btn);
		sendCommentMsg = (EditText) findViewById(R.id.sns_direct_edt);
		sendCommentMsg.setHint(R.string.sns_write_comment_hint);

		audioView = (ImageView) feedsDetailInfoLayout
				.findViewById(R.id.sns_audio_img);
		audioLayout = feedsDetailInfoLayout.findViewById(R.id.audio_info);
		audioName = (TextView) feedsDetailInfoLayout
				.findViewById(R.id.sns_audio_name);
		audioTime = (TextView) feedsDetailInfoLayout
				.findViewById(R.id.sns_audio_time);
		audioArtist = (TextView) feedsDetailInfoLayout
				.findViewById(R.id.sns_audio_artist);

		audioSeekBar = (SeekBar) feedsDetailInfoLayout
				.findViewById(R.id.audio_seekbar);
		// Progress is then a percentage.
		audioSeekBar.setMax(AUDIO_MAX);

		mutiPicLayout = (MutiPicLayout) feedsDetailInfoLayout
				.findViewById(R.id.sns_muti_photo);
		snsReAclayout = (LinearLayout) feedsDetailInfoLayout
				.findViewById(R.id.sns_vk_reac_layout);
		snsReAcNum = (TextView) feedsDetailInfoLayout
				.findViewById(R.id.sns_vk_reac_txt);

		twitterDisplayLayou = (RelativeLayout) findViewById(R.id.friend_function_layout);

		snsCommentListView.addHeaderView(feedsDetailInfoLayout);
		moreRefreshLayout
				.setOnClickListener((new GetMoreComment()));

		// An empty list creates the adapter at once, so the header shows before comments arrive
		// and later loads go through setCommentList or addCommentList; pageNum is still 0, so
		// hasNextPage leaves the "more" row alone.
		CommentList commentList = new CommentList();
		List<Comment> comment = new ArrayList<Comment>();
		commentList.setComments(comment);
		setCommentAdapter(commentList, false);
		// Listens for feed updates sent by updateFeedInfo and for the audio player's stop and
		// progress broadcasts.
		IntentFilter intentFilter = new IntentFilter(
				"com.ralrovik.sns.ui.UpdateFeedBeanReceiver");
		intentFilter.addAction("com.ralrovik.mediaplaystop");
		intentFilter.addAction("com.ralrovik.mediaplayupdate");
		// Android 13 and later require an export flag for runtime receivers; the not-exported flag
		// keeps out broadcasts from other apps.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(updateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(updateReceiver, intentFilter);
		}

	}

	/**
	 * Called from the success callbacks. A first page resets pageNum to 1 and replaces the
	 * adapter's data, while a further page increments pageNum and appends.
	 */
	private void loadCommentInfo(boolean isMore) {
		if (isMore) {
			pageNum++;
			setCommentAdapter(snsMoreCommentList, true);
			disMoreProgress();
		} else {
			pageNum = 1;
			setCommentAdapter(snsCommentList, false);
			dismissProgress();
		}
	}

	/**
	 * A null list or null comment collection leaves the adapter untouched, but isRefreshing is
	 * still cleared so a new request can start.
	 */
	private void setCommentAdapter(CommentList commentList, boolean isMore) {
		if (commentList != null) {
			if (commentList.getComments() != null) {
				if (snsCommentAdapter == null) {
					snsCommentAdapter = new SnsCommentAdapter(this,
							listViewAddOn, commentList);
					snsCommentListView.setAdapter(snsCommentAdapter);
				} else {
					if (isMore) {
						snsCommentAdapter.addCommentList(commentList);
					} else {
						snsCommentAdapter.setCommentList(commentList,
								feedsInfo.getSnsType());
					}
					snsCommentAdapter.notifyDataSetChanged();
				}
				hasNextPage();
			}
		}
		isRefreshing = false;
	}

	/**
	 * Comment no more deal
	 */
	private void hasNextPage() {
		// Picks the cursor from the first page while pageNum is 1, otherwise from the latest extra
		// page. For example, at pageNum 2 with an empty next-page URL the cursor becomes null, the
		// "more" row is hidden and isMoreStart blocks queryMore.
		if (pageNum >= 1) {
			if (pageNum == 1 && snsCommentList != null
					&& !StringUtil.isNullOrEmpty(snsCommentList.getNextPageUrl())) {
				commentNextpage = snsCommentList.getNextPageUrl();
			} else if (snsMoreCommentList != null && !StringUtil.isNullOrEmpty(snsMoreCommentList.getNextPageUrl())) {
				commentNextpage = snsMoreCommentList.getNextPageUrl();
			} else {
				commentNextpage = null;
			}
			// Only facebook, odnoklassniki and vkontakte show the "more" row; for other networks a
			// cursor leaves the row and isMoreStart unchanged.
			if (!StringUtil.isNullOrEmpty(commentNextpage)) {
				if ("facebook".equals(feedsInfo.getSnsType())) {
					LogUtil.i(TAG, "comments has next page....");
					isMoreStart = false;
					moreRefreshLayout.setVisibility(View.VISIBLE);
				} else if ("odnoklassniki".equals(feedsInfo
						.getSnsType())) {
					LogUtil.i(TAG, "comments has next page....");
					isMoreStart = false;
					moreRefreshLayout.setVisibility(View.VISIBLE);
				} else if ("vkontakte".equals(feedsInfo.getSnsType())) {
					LogUtil.i(TAG, "comments has next page....");
					isMoreStart = false;
					moreRefreshLayout.setVisibility(View.VISIBLE);
				}
			} else {
				LogUtil.i(TAG, "comments no next page....");
				isMoreStart = true;
				moreRefreshLayout.setVisibility(View.GONE);
			}

			if (snsCommentAdapter != null) {
				// The adapter is told whether the list is complete.
				snsCommentAdapter.setHasMore(isMoreStart);
			}			
		}
	}

	/**
	 * Posted through mHandler so the view change happens on the main thread even if the callback
	 * comes from elsewhere.
	 */
	private void disMoreProgress() {
		mHandler.post(new Runnable() {
			public void run() {
				moreProgress.setVisibility(View.GONE);
			}
		});

	}
	
	/**
	 * queryMore set isMoreStart to true, so hasNextPage is run again to reset it from the cursors
	 * still held. For example, when a second page fails at pageNum 1, the first page's URL is
	 * still there and the "more" row works again.
	 */
	private void disMoreProgressByFailed() {
		mHandler.post(new Runnable() {
			public void run() {
				LogUtil.i(TAG, "disMoreProgressByFailed start!......");
				hasNextPage();
				moreProgress.setVisibility(View.GONE);
			}
		});
	}
	
	private void showMoreProgrees(){
		mHandler.post(new Runnable() {
			public void run() {
				LogUtil.i(TAG, "showMoreProgrees start....");
				moreProgress.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Every click lands in onClick, which dispatches on the view id.
	 */
	private void setListener() {
		titleRight.setOnClickListener(this);
		titleLeftBtn.setOnClickListener(this);
		snsMiddleBtn.setOnClickListener(this);
		snsLeftBtn.setOnClickListener(this);
		snsRightBtn.setOnClickListener(this);
		sendComment.setOnClickListener(this);
		snsFeedHeadImg.setOnClickListener(this);
		feedByVedio.setOnClickListener(this);
		headView.setOnClickListener(this);
		// Only twitter items get the place name appended to the description, so only they make it
		// open a map.
		if ("twitter".equals(feedsInfo.getSnsType())) {
			mPlaceTextView.setOnClickListener(this);
		}

	}

	/**
	 * Skipped while a comment request is pending. Each network's stored next-page entry in
	 * SNSManager's page map is removed before fetching page one, and the result arrives in the new
	 * snsCommentList through the matching GET_COMMENT_LIST callback; twitter items start no
	 * request.
	 */
	private void getCommentFirList() {
		if (!isRefreshing) {
			isRefreshing = true;
			showProgressDialog();
			snsCommentList = new CommentList();
			if ("facebook".equals(feedsInfo.getSnsType())) {
				SNSManager.getPageInfoMap().remove("commentNextPage");
				FacebookController.getInstance().getCommentList(this,
						snsCommentList, feedsInfo.getId());
			} else if ("odnoklassniki".equals(feedsInfo.getSnsType())) {
				SNSManager.getPageInfoMap().remove("odCommentNextPage");
				OdnoklassnikiController.getInstance().getOdCommentList(this,
						snsCommentList, feedsInfo.getId(), feedsInfo.getType());
			} else if ("vkontakte".equals(feedsInfo.getSnsType())) {
				SNSManager.getPageInfoMap().remove("vkCommentNextPage");
				VkontakteControl.getinstance().getVkCommentList(this,
						snsCommentList, feedsInfo.getId(), feedsInfo.getUserid());
			}
		}
	}

	private class GetMoreComment implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			queryMore();
		}

	}

	// get more data
	private void queryMore() {
		// Runs only when a next page exists and no other comment request is pending; both flags
		// are set at once so repeated taps start only one request.
		if (!isMoreStart && !isRefreshing) {
			LogUtil.e(TAG, "----queryMore refresh start.........");
			isRefreshing = true;
			isMoreStart = true;
			showMoreProgrees();
			snsMoreCommentList = new CommentList();
			if ("facebook".equals(feedsInfo.getSnsType())) {
				FacebookController.getInstance().getCommentNextPage(this,
						snsMoreCommentList, commentNextpage);
			} else if ("odnoklassniki".equals(feedsInfo.getSnsType())) {
				OdnoklassnikiController.getInstance().getCommentNextPage(this,
						snsMoreCommentList, feedsInfo.getType(),
						commentNextpage);
			} else if ("vkontakte".equals(feedsInfo.getSnsType())) {
				VkontakteControl.getinstance().getVkCommentNextPage(this,
						snsMoreCommentList, commentNextpage);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Restores the send controls before the activity goes away.
		dismissCommentProgress();
		if (updateReceiver != null) {
			try {
				unregisterReceiver(updateReceiver);
			} catch (IllegalArgumentException e) {
				// the receiver is not registered when no feed was passed in
				e.printStackTrace();
			}
		}
		LogUtil.i(TAG, "onDestroy " + getClass().getName());
		super.onDestroy();
	}

	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		switch (action) {
		// Compares the fresh copy with the shown item field by field and copies over whatever
		// differs; the screen and database are updated only when something changed.
		case GET_FEED_INFO:
			if (null != feedDetailInfo) {
				if (null != feedDetailInfo.getActivity()) {
					Activity updateActivity = feedDetailInfo.getActivity();
					boolean isUpdate = false;
					boolean needCommetn = false;
					int actionType = -1;
					int reIslike = feedsInfo.getIslike();
					int islike = updateActivity.getIslike();
					if (reIslike != islike) {
						isUpdate = true;
						feedsInfo.setIslike(islike);
					}
					int reCommentNum = feedsInfo.getCommentNum();
					int commentNum = updateActivity.getCommentNum();
					// Comments are fetched again only when the stored count was 0, because a
					// non-zero count already started a load during onCreate. For example, 0 to 3
					// fetches the list, while 2 to 5 only updates the number.
					if (reCommentNum != commentNum) {
						if (reCommentNum == 0) {
							needCommetn = true;
						}
						isUpdate = true;
						feedsInfo.setCommentNum(commentNum);
					}
					int reLikeNum = feedsInfo.getLikesNum();
					int likeNum = updateActivity.getLikesNum();
					if (reLikeNum != likeNum) {
						isUpdate = true;
						feedsInfo.setLikesNum(likeNum);
					}
					int islikeable = feedsInfo.getIslikeable();
					int newlieable = updateActivity.getIslikeable();
					if (islikeable != newlieable) {
						feedsInfo.setIslikeable(newlieable);
						isUpdate = true;
					}
					int iscommentable = feedsInfo.getRetweetedOrCommentable();
					int newcommentable = updateActivity
							.getRetweetedOrCommentable();
					// On twitter this field holds the retweet flag, which the twitter branch below
					// syncs instead.
					if (iscommentable != newcommentable
							&& !"twitter".equals(feedsInfo.getSnsType())) {
						feedsInfo.setRetweetedOrCommentable(newcommentable);
						isUpdate = true;
					}
					// The broadcast code is 19 for facebook and for networks not named here, 18
					// only when a twitter retweet flag changed, and 19 for a vkontakte video only
					// when its picture URL changed; otherwise it stays -1. For example, a twitter
					// item whose like count changed is broadcast with -1.
					if ("facebook".equals(feedsInfo.getSnsType())) {
						actionType = 19;
					} else if ("twitter".equals(feedsInfo.getSnsType())) {
						int reTwitter = feedsInfo.getRetweetedOrCommentable();
						int twitter = updateActivity
								.getRetweetedOrCommentable();
						if (reTwitter != twitter) {
							isUpdate = true;
							actionType = 18;
							feedsInfo.setRetweetedOrCommentable(twitter);
						}
					} else if ("vkontakte".equals(feedsInfo
							.getSnsType())
							&& "video".equals(feedsInfo.getType())) {
						String reUrl = feedsInfo.getPicture();
						String url = updateActivity.getPicture();
						if (null != reUrl && !reUrl.equals(url)) {
							isUpdate = true;
							actionType = 19;
							feedsInfo.setPicture(url);
						}

					} else {
						actionType = 19;
					}
					if (isUpdate) {
						LogUtil.i(TAG, "GET_FEED_INFO =  isUpdate "
								+ isUpdate);
						updateFeedInfo(actionType, feedsInfo);
						setUpdateData(needCommetn);
					}
				}
			}
			break;
		case RETWEET:
			// Re-enables the retweet button that onClick disabled, then records the retweet.
			snsMiddleBtn.setImageResource(R.drawable.sns_forward_on);
			snsMiddleBtn.setEnabled(true);
			Toast.makeText(SnsDetailFeedProfileActivity.this,
					getString(R.string.success), Toast.LENGTH_SHORT).show();
			changeRetwitterInfo();
			break;
		case GET_REPLAY_INFO:
			dismissProgressDialog();
			Intent intent = new Intent();
			LogUtil.i(TAG, "activityList ==" + activityList.size());
			// The list travels as a Serializable extra.
			intent.putExtra("feedlist", activityList);
			intent.setClass(SnsDetailFeedProfileActivity.this,
					SnsReplayInfoActivity.class);
			startActivity(intent);
			break;
		case F_BLOCK_LIKES:
			titleRight.setText(getString(R.string.sns_like_text));
			titleRight.setEnabled(false);
			// changeLikeNum also refreshes the action controls through setUpdateData.
			changeLikeNum(true);
			break;
		case F_DEL_LIKE:
		case VK_DEL_LIKE:
			titleRight.setText(getString(R.string.sns_like_text));
			titleRight.setEnabled(true);
			changeLikeNum(false);
			break;
		case F_GET_COMMENT_LIST:
		case OD_GET_COMMENT_LIST:
		case VK_GET_COMMENT_LIST:
			// load data
			LogUtil.e(TAG, "----> success " + action + " ");
			// updataOdComment runs after the list is shown so the odnoklassniki count can be
			// corrected from it.
			loadCommentInfo(false);
			updataOdComment();
			break;
		case F_COMMENT_NEXT_PAGE:
		case OD_COMMENT_NEXT_PAGE:
		case VK_COMMENT_NEXT_PAGE:
			// more
			LogUtil.e(TAG, "----> success " + action + " ");
			loadCommentInfo(true);
			break;
		case F_WRITE_COMMENT:
		case OD_WRITE_COMMENT:
		case VK_WRITE_COMMENT:
			// UESER_SEND adds one to the stored count, and passing true fetches the comment list
			// again so the new comment appears.
			sendCommentMsg.setText("");
			dismissCommentProgress();
			Toast.makeText(SnsDetailFeedProfileActivity.this,
					getString(R.string.success), Toast.LENGTH_SHORT).show();
			updateCommentinfo(UESER_SEND, true);
			break;
		case VK_SET_LIKE:
			titleRight.setText(getString(R.string.sns_unlike));
			titleRight.setEnabled(true);
			changeLikeNum(true);
			break;
		default:
			break;
		}

	}

	@Override
	protected void startGA() {
		GAHelper.getInstance().activityStart(this);
	}

	/* (non-Javadoc)
	 * @see com.ralrovik.ums.base.BaseActivity#stopGA()
	 */
	@Override
	protected void stopGA() {
		GAHelper.getInstance().activityStop(this);
	}

	/**
	 * Handles failed network actions, re-enabling controls that were disabled while the request
	 * ran and choosing a message from the result holder's code where one is read.
	 */
	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,
			String errorMsg) {
		switch (action) {
		case RETWEET:
			snsMiddleBtn.setImageResource(R.drawable.sns_forward_on);
			snsMiddleBtn.setEnabled(true);
			if (postText != null) {
				LogUtil.e(TAG, "----> failed " + action + "  "
						+ postText.getResultCode());
				// Result code 200003 chooses between two messages depending on whether the item's
				// author is the signed-in Twitter account.
				if (200003L == postText.getResultCode()) {
					if (AASManager.getInstence().getTwitterUserId()
							.equals(feedsInfo.getUserid())) {
						Toast.makeText(this,
								getString(R.string.no_share_myself_twitter),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this,
								getString(R.string.twitter_has_shared),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(SnsDetailFeedProfileActivity.this,
							getString(R.string.sns_retwitter_failed),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(SnsDetailFeedProfileActivity.this,
						getString(R.string.sns_retwitter_failed),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case GET_REPLAY_INFO:
			dismissProgressDialog();
			break;
		case F_BLOCK_LIKES:
		case VK_SET_LIKE:
			titleRight.setEnabled(true);
			Toast.makeText(SnsDetailFeedProfileActivity.this,
					getString(R.string.sns_like_failed), Toast.LENGTH_SHORT)
					.show();
			break;
		case F_DEL_LIKE:
		case VK_DEL_LIKE:
			titleRight.setEnabled(true);
			Toast.makeText(SnsDetailFeedProfileActivity.this,
					getString(R.string.sns_unlike_failed), Toast.LENGTH_SHORT)
					.show();
			break;
		case F_GET_COMMENT_LIST:
		case OD_GET_COMMENT_LIST:
		case VK_GET_COMMENT_LIST:
			isRefreshing = false;
			dismissProgress();
			// snsCommentList was created by getCommentFirList before the request, so it is not
			// null here; code 200057 shows the password-changed message through the application
			// context.
			long resultCode = snsCommentList.getResultCode();
			LogUtil.i("tag", "resultCode ==" + resultCode);
			if (resultCode == 200057L) {
				Toast.makeText(RalroVikDroid.getContext(), getString(R.string.facebook_password_changed), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SnsDetailFeedProfileActivity.this, getString(R.string.sns_comment_no_data),
						Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, "----> failed " + action + " ");
			}
			break;
		case F_COMMENT_NEXT_PAGE:
		case OD_COMMENT_NEXT_PAGE:
		case VK_COMMENT_NEXT_PAGE:
			// Clears the pending flag before disMoreProgressByFailed runs, so the "more" row can
			// start a new request.
			isRefreshing = false;	
			disMoreProgressByFailed();
			Toast.makeText(SnsDetailFeedProfileActivity.this,
					getString(R.string.sns_comment_no_data), Toast.LENGTH_SHORT)
					.show();
			break;
		case F_WRITE_COMMENT:
		case OD_WRITE_COMMENT:
		case VK_WRITE_COMMENT:
			dismissCommentProgress();
			if (facebookOrOdCommentResult != null) {
				// Code 200016 shows the same-message text; any other code shows the generic
				// failure. Nothing is shown when no result holder exists.
				if (facebookOrOdCommentResult.getResultCode() == 200016L) {
					Toast.makeText(SnsDetailFeedProfileActivity.this,
							getString(R.string.sns_can_not_send_same_message),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SnsDetailFeedProfileActivity.this,
							getString(R.string.sns_comment_failed),
							Toast.LENGTH_SHORT).show();
				}
				LogUtil.e(TAG, "----> failed " + action + " "
						+ facebookOrOdCommentResult.getResultCode());
			}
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
			if(!XmppManager.getInstance().isNetworkConnected()){
				Toast.makeText(SnsDetailFeedProfileActivity.this, R.string.notwork_is_not_connect, Toast.LENGTH_SHORT).show();
				break;
			}
			// A positive islike sends an unlike, otherwise a like; the button stays disabled until
			// the callback re-enables it.
			if ("facebook".equals(feedsInfo.getSnsType())) {
				getlike = new GetLikes();
				if (feedsInfo.getIslike() > 0) {
					FacebookController.getInstance().delLikes(this,
							feedsInfo.getId(), getlike);
				} else {
					FacebookController.getInstance().setCommentLike(this,
							feedsInfo.getId(), getlike);
				}
				titleRight.setEnabled(false);
			} else if ("vkontakte".equals(feedsInfo.getSnsType())) {
				getlike = new GetLikes();
				if (feedsInfo.getIslike() > 0) {
					VkontakteControl.getinstance().delVkLike(this,
							feedsInfo.getId(), getlike, feedsInfo.getUserid());
				} else {
					VkontakteControl.getinstance().setVkLike(this,
							feedsInfo.getId(), getlike, feedsInfo.getUserid());
				}
				titleRight.setEnabled(false);
			}
			break;
		case R.id.sns_direct_send_btn:// send message
			// The message is trimmed, so text made only of spaces counts as empty.
			String sendMessage = sendCommentMsg.getText().toString().trim();
			if (StringUtil.isNullOrEmpty(sendMessage)) {
				Toast.makeText(SnsDetailFeedProfileActivity.this,
						getString(R.string.sns_comment_empty),
						Toast.LENGTH_SHORT).show();
			} else {
				if(!XmppManager.getInstance().isNetworkConnected()){
					toast.setText(R.string.notwork_is_not_connect);
					toast.show();
					break;
				}
				// The keyboard is hidden before sending, then the request goes to the item's
				// network.
				hideInputMethodManager();
				if ("facebook".equals(feedsInfo.getSnsType())) {
					sendFaceBookCommentFeeds(sendMessage);
				} else if ("vkontakte".equals(feedsInfo.getSnsType())) {
					sendVkCommentFees(sendMessage, feedsInfo.getUserid());
				} else if ("odnoklassniki".equals(feedsInfo.getSnsType())) {
					sendODCommentFeeds(sendMessage);
				}
			}
			break;
		case R.id.sns_picture_img_vedio:
			// Opens the item's source URI with any VIEW handler, but only after the picture has
			// loaded and only once until onResume.
			if (startToJump && hasPhotoFile && null != feedsInfo && null != feedsInfo.getSource()) {
				startToJump = false;
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri contentUrl = Uri.parse(feedsInfo.getSource());
				intent.setData(contentUrl);
				startActivity(intent);
				LogUtil.e(TAG, "sns_picture_img_vedio getSource :"
						+ feedsInfo.getSource());
			}
			break;
		case R.id.sns_audio_img:
			// The icon and flag are flipped before the player service starts; the player's
			// broadcasts, handled by UpdateFeedBeanReceiver, then set the true state. An item
			// without a source does nothing.
			if (!audioIsPlaying) {
				if (StringUtil.isNullOrEmpty(feedsInfo.getSource())) {
					break;
				}
				audioView.setBackgroundResource(R.drawable.radiu_stop);
				audioIsPlaying = audioIsPlaying ? false : true;
				Intent intent = new Intent();
				intent.putExtra("feed_info", feedsInfo);
				intent.putExtra("audio_type", SnsStatusUtils.AUDIO_PLAYING);
				intent.setClass(SnsDetailFeedProfileActivity.this,
						SnsAudioPlayerService.class);
				startService(intent);
			} else {
				audioIsPlaying = audioIsPlaying ? false : true;
				audioView.setBackgroundResource(R.drawable.radiu_a);
				Intent intent = new Intent();
				intent.putExtra("audio_type", SnsStatusUtils.AUDIO_STOP);
				intent.setClass(SnsDetailFeedProfileActivity.this,
						SnsAudioPlayerService.class);
				startService(intent);
			}
			break;
		case R.id.sns_description:
			startToShowPlace();
			break;
		case R.id.sns_comment_btn:
			if (feedsInfo != null) {
				// Twitter items open the editor in reply mode, while the other three networks open
				// it in comment mode.
				if ("facebook".equals(feedsInfo.getSnsType())) {// Facebook
					startEditFeeds("comment_feed", feedsInfo);
				} else if ("twitter".equals(feedsInfo.getSnsType())) {// Twitter
					startEditFeeds("replay_feed", feedsInfo);
				} else if ("vkontakte".equals(feedsInfo.getSnsType())) {// Vkontakte
					startEditFeeds("comment_feed", feedsInfo);
				} else if ("odnoklassniki".equals(feedsInfo
						.getSnsType())) {// Odnoklassniki
					startEditFeeds("comment_feed", feedsInfo);
				}
			}
			break;
		case R.id.sns_middle_btn:
			if(!XmppManager.getInstance().isNetworkConnected()){
				Toast.makeText(SnsDetailFeedProfileActivity.this, R.string.notwork_is_not_connect, Toast.LENGTH_SHORT).show();
				break;
			}
			if (feedsInfo != null) {
				// This button likes or unlikes on facebook and retweets on twitter; it stays
				// disabled until the callback.
				if ("facebook".equals(feedsInfo.getSnsType())) {
					getlike = new GetLikes();
					if (feedsInfo.getIslike() > 0) {
						FacebookController.getInstance().delLikes(this,
								feedsInfo.getId(), getlike);
					} else {
						FacebookController.getInstance().setCommentLike(this,
								feedsInfo.getId(), getlike);
					}
					snsMiddleBtn.setEnabled(false);
				} else if ("twitter".equals(feedsInfo.getSnsType())) {// Twitter
					postText = new PostText();
					TwitterController.getInstance().retweet(this,
							feedsInfo.getId(), postText);
					snsMiddleBtn.setImageResource(R.drawable.sns_forward);
					snsMiddleBtn.setEnabled(false);
				}
			}
			break;
		// This button opens the direct-message screen for the item's author.
		case R.id.sns_like_btn:
			DiretMsg directMsg = new DiretMsg();
			directMsg.setUserId(feedsInfo.getUserid());
			directMsg.setDisplayName(feedsInfo.getDisplayname());
			Intent i = new Intent(this, SnsDMIMActivity.class);
			i.putExtra("sns_dm", directMsg);
			startActivity(i);
			break;
		case R.id.sns_main_showlist_linearlayout:
			if (startToJump) {
				startToJump = false;
				final String userid = feedsInfo.getUserid();
				// When getMySNSID() contains the author id, the user's own profile opens;
				// otherwise the contact lookup runs on a worker thread and the result is posted to
				// the main thread through mHandler.
				if (SNSManager.getInstence().getMySNSID().contains(userid)) {
					Intent intent = new Intent();
					intent.setClass(SnsDetailFeedProfileActivity.this,
							SnsProfileActivity.class);
					intent.putExtra("sns_type", feedsInfo.getSnsType());
					startActivity(intent);
				} else {
					new Thread(new Runnable() {
						public void run() {
							String contactId = ThirdFriendLinkDbHelper
									.getInstance(null)
									.queryContactIDByThirdFriendId(userid);
							mHandler.post(new ShowFriendProfile(contactId,
									userid, SnsDetailFeedProfileActivity.this,
									feedsInfo));
						}
					}).start();
				}
			}
			break;
		case R.id.in_replay_to:
			if(!XmppManager.getInstance().isNetworkConnected()){
				Toast.makeText(SnsDetailFeedProfileActivity.this, R.string.notwork_is_not_connect, Toast.LENGTH_SHORT).show();
				break;
			}
			// The thread is fetched into a new list and shown from the GET_REPLAY_INFO callback.
			activityList = new ArrayList<Activity>();
			TwitterController.getInstance()
					.getReplayInfo(this,
							feedsInfo, activityList);
			showDialog(getString(R.string.operate_wait_msg));
			break;
		default:
			break;
		}

	}

	/**
	 * Tries the Maps app's activity first and falls back to any VIEW handler for the URL when that
	 * activity is not installed.
	 */
	private void startToShowPlace() {
		if (startToJump) {
			startToJump = false;
			String url = SnsStatusUtils
					.getToGoogleMapUrl(feedsInfo, "");
			LogUtil.i(TAG, "url ==" + url);
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.addFlags(0);
			it.setClassName("com.google.android.apps.maps",
					"com.google.android.maps.MapsActivity");
			try {
				startActivity(it);
			} catch (ActivityNotFoundException e) {
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(i);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Disables the send controls and creates a fresh result holder that the failure branch reads;
	 * the other two send methods below work the same way.
	 */
	private void sendODCommentFeeds(String message) {
		if (feedsInfo != null) {
			showCommentDialog(getString(R.string.sns_new_feeds_send));
			facebookOrOdCommentResult = new WriteCommentResult();
			OdnoklassnikiController.getInstance().writeComment(this, message,
					feedsInfo.getId(), facebookOrOdCommentResult, feedsInfo.getType());
		}
	}

	private void sendFaceBookCommentFeeds(String message) {
		if (feedsInfo != null) {
			showCommentDialog(getString(R.string.sns_new_feeds_send));
			facebookOrOdCommentResult = new WriteCommentResult();
			FacebookController.getInstance().writeComment(this, message,
					feedsInfo.getId(), facebookOrOdCommentResult);
		}
	}

	private void sendVkCommentFees(String message, String userid) {
		if (feedsInfo != null) {
			showCommentDialog(getString(R.string.sns_new_feeds_send));
			facebookOrOdCommentResult = new WriteCommentResult();
			VkontakteControl.getinstance().writeVkComment(this, message,
					userid, feedsInfo.getId(), facebookOrOdCommentResult);
		}
	}

	/**
	 * Shows the controls each network supports and, when needComment is true, starts the first
	 * comment load. It runs again whenever likes, counts or the item itself change.
	 */
	private void setUpdateData(boolean needComment) {
		if (feedsInfo != null) {
			if ("facebook".equals(feedsInfo.getSnsType())) {
				twitterDisplayLayou.setVisibility(View.GONE);
				titleRight.setVisibility(View.VISIBLE);
				// A positive value makes the item closed to comments, so the send bar is hidden.
				if (feedsInfo.getRetweetedOrCommentable() > 0) {
					sendCommentLayout.setVisibility(View.GONE);
				} else {
					sendCommentLayout.setVisibility(View.VISIBLE);
					sendCommentMsg
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									1024) });
				}
				// An item that cannot be liked hides the like button; one already liked shows it
				// disabled.
				if (feedsInfo.getIslikeable() == 0) {// no can use
					titleRight.setVisibility(View.INVISIBLE);
				} else {
					titleRight.setVisibility(View.VISIBLE);
					if (feedsInfo.getIslike() > 0) {
						titleRight.setText(getString(R.string.sns_like_text));
						titleRight.setEnabled(false);
					} else {
						titleRight.setEnabled(true);
						titleRight.setText(getString(R.string.sns_like_text));
					}
				}
				// Comment num
				snsCommentNumlayout.setVisibility(View.VISIBLE);
				snsReAclayout.setVisibility(View.GONE);
			} else if ("twitter".equals(feedsInfo.getSnsType())) {
				twitterDisplayLayou.setVisibility(View.VISIBLE);
				titleRight.setVisibility(View.INVISIBLE);
				sendCommentLayout.setVisibility(View.GONE);
				snsReAclayout.setVisibility(View.GONE);
				snsMiddleBtn.setVisibility(View.VISIBLE);
				snsMiddleBtn.setImageResource(R.drawable.sns_forward_on);
				// three button
				snsLeftBtn.setVisibility(View.VISIBLE);
				snsLeftBtn.setImageResource(R.drawable.sns_reply_tw);
				// Comment num
				snsCommentNumlayout.setVisibility(View.GONE);
				if (!StringUtil.isNullOrEmpty(feedsInfo.getReplyId())) {
					inReplayToBtn.setVisibility(View.VISIBLE);
					inReplayToBtn.setOnClickListener(this);
				} else {
					inReplayToBtn.setVisibility(View.GONE);
				}

			} else if ("odnoklassniki"
					.equals(feedsInfo.getSnsType())) {
				twitterDisplayLayou.setVisibility(View.GONE);
				titleRight.setVisibility(View.INVISIBLE);
				sendCommentLayout.setVisibility(View.VISIBLE);
				snsReAclayout.setVisibility(View.GONE);
				// three button
				snsLeftBtn.setVisibility(View.VISIBLE);
				snsLeftBtn.setImageResource(R.drawable.sns_reply_on);
				snsMiddleBtn.setVisibility(View.GONE);
				if (feedsInfo.getRetweetedOrCommentable() > 0) {// no can use
					sendCommentLayout.setVisibility(View.GONE);
					snsCommentNumlayout.setVisibility(View.GONE);
				} else {
					// Comment num
					snsCommentNumlayout.setVisibility(View.VISIBLE);
					sendCommentLayout.setVisibility(View.VISIBLE);
					sendCommentMsg
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									500) });
				}

			} else if ("vkontakte".equals(feedsInfo.getSnsType())) {
				twitterDisplayLayou.setVisibility(View.GONE);
				// The button also shows when the item is not likeable but already liked, so the
				// user can still unlike it.
				if (feedsInfo.getIslikeable() > 0
						|| (feedsInfo.getIslikeable() == 0 && feedsInfo
								.getIslike() > 0)) {
					titleRight.setVisibility(View.VISIBLE);
					if (feedsInfo.getIslike() > 0) {
						titleRight.setText(getString(R.string.sns_unlike));
					} else {
						titleRight.setText(getString(R.string.sns_like_text));
					}
				} else {
					titleRight.setVisibility(View.INVISIBLE);
				}
				// The send bar shown here is hidden again below when the item is closed to
				// comments.
				sendCommentLayout.setVisibility(View.VISIBLE);
				if (!StringUtil.isNullOrEmpty(feedsInfo.getToDisplayname())) {
					snsReAclayout.setVisibility(View.VISIBLE);
					snsReAcNum.setText(feedsInfo.getToDisplayname());
					sendCommentMsg
							.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
									1000) });
				} else {
					snsReAclayout.setVisibility(View.GONE);
				}
				if (feedsInfo.getRetweetedOrCommentable() > 0) {
					sendCommentLayout.setVisibility(View.GONE);
				} else {
					sendCommentLayout.setVisibility(View.VISIBLE);
				}
				if ("audio".equals(feedsInfo.getType())) {
					audioLayout.setVisibility(View.VISIBLE);
					if (SnsStatusUtils.AUDIO_PLAYING == feedsInfo.getAudioState()) {
						audioView.setBackgroundResource(R.drawable.radiu_stop);
						audioIsPlaying = true;
					} else {
						audioView.setBackgroundResource(R.drawable.radiu_a);
						audioIsPlaying = false;
					}
					audioSeekBar.setProgress(feedsInfo.getAudioPlayPercent());
					audioName.setText(feedsInfo.getArtist());
					audioArtist.setText(feedsInfo.getName());
					String time = "";
					// Duration in seconds becomes minutes and zero-padded seconds, for example 125
					// gives "2:05"; a zero duration leaves the text empty.
					if (feedsInfo.getDuration() > 0) {
						time += (feedsInfo.getDuration() / SIXTY);
						int second = feedsInfo.getDuration() % SIXTY;
						if (second < TEN) {
							time += ":0" + second;
						} else {
							time += (":" + second);
						}
					}
					audioTime.setText(time);
					audioView.setOnClickListener(this);
					snsTheme.setVisibility(View.GONE);
				} else {
					audioLayout.setVisibility(View.GONE);
				}
			}
			if (feedsInfo.getLikesNum() > 0) {
				snsLikeNumLayout.setVisibility(View.VISIBLE);
				if ("facebook".equals(feedsInfo.getSnsType())) {
					likelogo.setImageResource(R.drawable.sns_favorited_small1);
				} else if ("vkontakte".equals(feedsInfo.getSnsType())) {
					likelogo.setImageResource(R.drawable.sns_icon_vk_like_20);
				}
				// For example, 3 likes gives "3 " followed by the people string, rendered in
				// italics.
				snsLikeNum.setText(SnsStatusUtils
						.getMsgItalicSpan(new StringBuilder().append(
								feedsInfo.getLikesNum()).append(" ")
								.append(getString(R.string.sns_like_people))
								.toString()));
			} else {
				snsLikeNumLayout.setVisibility(View.GONE);
			}

			snsCommentNum.setText(String.valueOf(feedsInfo.getCommentNum()));
			// no comment hide
			if (feedsInfo.getCommentNum() <= 0) {
				if (!"odnoklassniki".equals(feedsInfo.getSnsType())
						|| 0 != feedsInfo.getRetweetedOrCommentable()) {
					snsCommentView.setVisibility(View.GONE);
				} else {
					snsCommentView.setVisibility(View.VISIBLE);
					if (needComment) {
						getCommentFirList();
					}
				}
			} else {
				snsCommentView.setVisibility(View.VISIBLE);
				if (needComment) {
					getCommentFirList();
				}
			}
		}
	}

	/**
	 * Compares the count on screen with the count reported by the loaded odnoklassniki list. For
	 * example, a shown "4" and a reported 6 stores 6; false avoids another fetch and so another
	 * loop back here.
	 */
	protected void updataOdComment() {
		if (snsCommentList != null) {
			if ("odnoklassniki".equals(feedsInfo.getSnsType())) {
				try {
					int commentNum = Integer.parseInt(snsCommentNum.getText()
							.toString());
					int updateNum = snsCommentList.getCommentNum();
					if (commentNum != updateNum) {
						LogUtil.e(TAG,
								"----> updataOdComment updateNum : "
										+ updateNum + " commentNum : "
										+ commentNum);
						updateCommentinfo(updateNum, false);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// An empty odnoklassniki list hides the comment header even after the count sync.
				if (snsCommentList.getComments() != null
						&& snsCommentList.getComments().size() == 0) {
					snsCommentView.setVisibility(View.GONE);
				}
			}
		}
	}

	protected void startEditFeeds(String type, Activity feedBean) {
		Intent i = new Intent(this, SnsNewFeedActivity.class);
		i.putExtra("sns_feeds", type);
		i.putExtra("sns_feeds_info", feedBean);
		startActivity(i);
	}

	public void dismissProgressDialog() {
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * A single dialog is reused and only shown when it is not already showing.
	 */
	public void showDialog(String message) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}

		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/**
	 * Show the user's head photo
	 */
	private void showHeadPhoto() {

		// Loads the author's photo at 64 dp square, with 5 passed to the decorator.
		HeadImageInfo imageInfo = new HeadImageInfo(feedsInfo.getUserid(),
				feedsInfo.getSnsType(), feedsInfo.getThumbnailurl());
		int photoSize = ImageUtil.dip2px(RalroVikDroid.getContext(), DPVALUE);
		imageInfo.setDecorator(new ImageDecorator(photoSize, photoSize, FIVE));
		imageInfo.setNeedCache(false);
		ImageLoader.getInstance().displayImage(snsFeedHeadImg, imageInfo);
	}

	private void apendMapInfo(Activity feedsBean, TextView messageText) {
		// Nothing is appended unless the item has both a place id and a place name.
		if (!StringUtil.isNullOrEmpty(feedsBean.getPlaceId())
				&& !StringUtil.isNullOrEmpty(feedsBean.getPlaceName())) {
			messageText.setVisibility(View.VISIBLE);
			AutoLink.addMapInfoSpan(messageText, true, feedsBean);
		}
	}

	/**
	 * Show image
	 */
	public void showFeedPicture(String url) {
		mutiPicLayout.setVisibility(View.GONE);
		snsImageViewProgress.setVisibility(View.VISIBLE);
		SnsImageInfo imageInfo = new SnsImageInfo(feedsInfo.getId(),
				feedsInfo.getUserid(), feedsInfo.getSnsType(), url);
		imageInfo.setNeedCache(false);
		imageInfo.setMaxSize(SnsAdapter.itemwidth);
		imageInfo.setCallback(new FeedPictureCallBack());
		ImageLoader.getInstance().displayImage(snsImgview, imageInfo);
	}

	/**
	 * Show place photo
	 */
	private void showPlaceImage() {
		String url = SnsStatusUtils.getMapPictrueUrl(feedsInfo);
		LogUtil.i(TAG, "getMapPictrueUrl : " + url);
		showFeedPicture(url);
	}

	// Comment progress
	public void showProgressDialog() {
		commentProgressBar.setVisibility(View.VISIBLE);
	}

	public void dismissProgress() {
		commentProgressBar.setVisibility(View.GONE);
	}

	public void changeRetwitterInfo() {
		if (feedsInfo != null) {
			// 跟换转发标志
			feedsInfo.setRetweetedOrCommentable(1);
			updateFeedInfo(18, feedsInfo);
		}

	}

	/**
	 * Update comment number
	 */
	private void updateCommentinfo(int comNum, boolean needComment) {
		// UESER_SEND adds one to the stored count; any other value replaces it. The database is
		// then updated and the controls refreshed.
		if (comNum == UESER_SEND) {
			feedsInfo.setCommentNum(feedsInfo.getCommentNum() + 1);
		} else {
			feedsInfo.setCommentNum(comNum);
		}
		updateFeedInfo(19, feedsInfo);
		setUpdateData(needComment);
	}

	/**
	 * Update like
	 * 
	 * @param isLike
	 */
	public void changeLikeNum(boolean isLike) {
		// A like adds one and sets islike; an unlike subtracts one only when the count and islike
		// are both positive, and marks the item likeable. For example, 5 likes becomes 4 on
		// unlike. The database update and refresh after the null check run even when there is no
		// item.
		if (feedsInfo != null) {
			int likeNum = feedsInfo.getLikesNum();
			int isLikeAble = feedsInfo.getIslike();
			if (isLike) {
				feedsInfo.setLikesNum(++likeNum);
				feedsInfo.setIslike(1);
			} else if (likeNum > 0 && isLikeAble > 0) {
				feedsInfo.setLikesNum((--likeNum));
				feedsInfo.setIslike(0);
				feedsInfo.setIslikeable(1);
			}
		}
		updateFeedInfo(19, feedsInfo);
		setUpdateData(false);
	}

	/**
	 * Writes the item to the feed database on a new thread and broadcasts it with the action code.
	 * This activity's own receiver gets the broadcast too but only acts on code 20, so 18, 19 and
	 * -1 leave this screen alone.
	 */
	private void updateFeedInfo(int actionType, final Activity feedBean) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				FeedListDbHelper.getInstance().updateActivity(feedBean);
			}
		}).start();
		Intent i = new Intent();
		i.setAction("com.ralrovik.sns.ui.UpdateFeedBeanReceiver");
		i.putExtra("action", actionType);
		i.putExtra("feedBean", feedBean);
		sendBroadcast(i);
	}

	public void hideInputMethodManager() {
		InputMethodManager im = (InputMethodManager) sendCommentMsg
				.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
		if (im != null) {
			im.hideSoftInputFromWindow(
					getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// Comment
	public void showCommentDialog(String message) {
		// Disables the send button and input while a comment is being sent; dismissCommentProgress
		// below restores them.
		if (sendingProgress != null) {
			sendingProgress.setVisibility(View.VISIBLE);
			sendComment.setEnabled(false);
			sendComment
					.setBackgroundResource(R.drawable.editcontact_ico_done_gray);
			sendCommentMsg.setEnabled(false);
		}
	}

	public void dismissCommentProgress() {
		if (sendingProgress != null) {
			sendingProgress.setVisibility(View.GONE);
			sendComment.setEnabled(true);
			sendComment.setBackgroundResource(R.drawable.onebox_send_message_bg);
			sendCommentMsg.setEnabled(true);
		}
	}


	/**
	 * Handles a tap on the loaded single picture, in this order: check-in opens the map, video
	 * opens its source, a picture opens the zoom screen, and a place opens the map.
	 */
	class FeedImageOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (hasPhotoFile) {
				if(!StringUtil.isNullOrEmpty(feedsInfo.getType())&& "checkin".equals(feedsInfo.getType())){
					startToShowPlace();
				}else if(!StringUtil.isNullOrEmpty(feedsInfo.getType()) && feedsInfo.getType().equals("video") && feedsInfo.getSource() != null){
					if (startToJump) {
						startToJump = false;
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri contentUrl = Uri.parse(feedsInfo.getSource());
						intent.setData(contentUrl);
						startActivity(intent);
						LogUtil.e(TAG, "sns_picture_img_vedio getSource :"
								+ feedsInfo.getSource());
					} 
				}else if (!StringUtil.isNullOrEmpty(feedsInfo.getPicture())) {
					Intent i = new Intent(
							SnsDetailFeedProfileActivity.this,
							SnsZoomControl.class);
					i.putExtra("photoString",
							feedsInfo);
					startActivity(i);
				} else if (!StringUtil.isNullOrEmpty(feedsInfo
						.getPlaceId())) {
					startToShowPlace();
				}
			}
		}

	}

	/**
	 * Action 20 replaces the shown item and reruns setUpdateData(true), which may fetch comments
	 * again; other codes are ignored. The stop broadcast resets the audio controls, and the update
	 * broadcast is applied only when its user id and item id both match the shown item.
	 */
	class UpdateFeedBeanReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null != intent) {
				String snsAction = intent.getAction();
				if ("com.ralrovik.sns.ui.UpdateFeedBeanReceiver"
						.equals(snsAction)) {
					int action = intent.getIntExtra("action", 0);
					Activity updateFeed = (Activity) intent
							.getSerializableExtra("feedBean");
					switch (action) {
					case 20:
						feedsInfo = updateFeed;
						setUpdateData(true);
						break;
					default:
						break;
					}
				} else if ("com.ralrovik.mediaplaystop".equals(snsAction)) {
					audioIsPlaying = false;
					audioView.setBackgroundResource(R.drawable.radiu_a);
					audioSeekBar.setProgress(0);
				} else if ("com.ralrovik.mediaplayupdate".equals(snsAction)) {
					Activity playfeed = (Activity) intent
							.getSerializableExtra("feed_update");
					if (null != playfeed && null != feedsInfo
							&& playfeed.getUserid().equals(feedsInfo.getUserid()) && playfeed.getId().equals(feedsInfo.getId())) {
						audioSeekBar.setProgress(playfeed.getAudioPlayPercent());
						if (SnsStatusUtils.AUDIO_PLAYING == playfeed.getAudioState()) {
							audioView.setBackgroundResource(R.drawable.radiu_stop);
							audioIsPlaying = true;
						} else {
							audioView.setBackgroundResource(R.drawable.radiu_a);
							audioIsPlaying = false;
						}
					}
				}
			}
		}
	}

	class FeedPictureCallBack implements IImageCallBack {

		@Override
		public void showImage(Object widget, Bitmap bitmap) {
			// A null bitmap leaves hasPhotoFile false, so the picture stays inert.
			if (bitmap == null) {
				hasPhotoFile = false;
			} else {
				hasPhotoFile = true;
				if ("video".equals(feedsInfo.getType())) {
					feedByVedio.setVisibility(View.VISIBLE);
				} else {
					feedByVedio.setVisibility(View.GONE);
				}
				int maxSize = 0;
				// && binds before ||, so the size is halved when a non-vkontakte item has a name,
				// or any item has a caption; for example an item width of 480 gives 240.
				if (!StringUtil.isNullOrEmpty(feedsInfo.getName())
						&& !"vkontakte".equals(feedsInfo.getSnsType())
						|| !StringUtil.isNullOrEmpty(feedsInfo.getCaption())) {
					maxSize = SnsAdapter.itemwidth / TWO;
				}else{
					maxSize = SnsAdapter.itemwidth;
				}
				ImageView imageView = (ImageView) widget;
				// Larger bitmaps are shrunk through getThumbnailToBitmap before display; smaller
				// ones are shown as they are.
				if(bitmap.getWidth() > maxSize || bitmap.getHeight() > maxSize){
					imageView.setImageBitmap(ImageUtil.getThumbnailToBitmap(bitmap, maxSize));
				}else{
					imageView.setImageBitmap(bitmap);
				}
				imageView.setOnClickListener(new FeedImageOnClick());
			}
			LogUtil.i(TAG,
					"showImage : by 1000 later " + hasPhotoFile);
			// Hidden whether or not the load produced a bitmap.
			snsImageViewProgress.setVisibility(View.GONE);
		}

		@Override
		public void showDefaultImage(Object widget, IImageInfo imageInfo) {
			ImageView imageView = (ImageView) widget;
			imageView.setImageResource(imageInfo.getDefaultResourceID());
			LogUtil.i(TAG, "showDefaultImage : " + hasPhotoFile);
		}

	}

	class MutiPicCallBack implements IImageCallBack {

		/**
		 * The media item whose picture this callback shows, kept so the click handler can reach
		 * it.
		 */
		private MediaItem photoBean;

		public MutiPicCallBack(MediaItem photoBean) {
			this.photoBean = photoBean;
		}

		@Override
		public void showImage(Object widget, Bitmap bitmap) {
			if (bitmap != null) {
				ImageView imageView = (ImageView) widget;
				if(bitmap.getWidth() > SnsAdapter.itemwidth || bitmap.getHeight() > SnsAdapter.itemwidth){
					imageView.setImageBitmap(ImageUtil.getThumbnailToBitmap(bitmap, SnsAdapter.itemwidth));
				}else{
					imageView.setImageBitmap(bitmap);
				}
				// The media item is stored as the tag so MutiOnClickListener can open it.
				imageView.setTag(photoBean);
				imageView.setOnClickListener(new MutiOnClickListener());
			}
		}

		@Override
		public void showDefaultImage(Object widget, IImageInfo imageInfo) {
			ImageView imageView = (ImageView) widget;
			// A failed load leaves the slot empty rather than showing a default picture.
			imageView.setImageDrawable(null);
		}
	}

	class MutiOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Views without a media item tag, such as slots whose picture never loaded, ignore the
			// tap.
			MediaItem mediaItem = (MediaItem) v.getTag();
			if (mediaItem != null) {
				LogUtil.i(TAG, "MutiOnClickListener :" + mediaItem.getMediaPictrue());
				Intent i = new Intent(SnsDetailFeedProfileActivity.this,
						SnsZoomControl.class);
				// The zoom screen takes an Activity, so the media item is converted first.
				i.putExtra("photoString", mediaItem.toActivity());
				startActivity(i);
			}

		}

	}

}
