/*
 * Shows a social feed list for one chosen source (all networks, the user's own posts, a single
 * network, or one friend), reading it page by page from a local feed database and keeping it fresh
 * with network calls. A refresh or load-more first asks SNSManager or a network controller to
 * fetch, with this activity as the callback listener. Those callbacks then read the database on a
 * worker thread and post FeedMessage objects to mHandler, which builds or updates the SnsAdapter
 * on the main thread. The fields isNotRefreshing, isMoreStart, pageNum and listNum are shared
 * between these threads; isNotRefreshing blocks new requests until a message with what 6 calls
 * notifyAction. Broadcasts received while the screen exists update single items or audio playback
 * state, or start a refresh.
 */
package com.ralrovik.ums.sns.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.aas.utils.SettingIpUtils;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.mix.BaseMixActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.sns.adapter.SnsAdapter;
import com.ralrovik.ums.sns.model.FeedMessage;
import com.ralrovik.ums.sns.model.RefreshMessage;
import com.ralrovik.ums.sns.utils.SnsIcoUtils;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.sns.view.MoreListView;
import com.ralrovik.ums.sns.view.RefreshableView;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.FeedListDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.image.ImageOnScrollListener;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.model.Activity;
import com.ralrovik.ums.utils.transport.sns.model.GetLikes;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.PostText;
import com.ralrovik.ums.utils.transport.sns.service.FacebookController;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.sns.service.SnsAudioPlayerService;
import com.ralrovik.ums.utils.transport.sns.service.TwitterController;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements the network callback interface, the adapter's callback for retweet and like, and the
 * list and button click listeners, and routes all of them back into the same message handler.
 */
public class SnsActivity extends BaseMixActivity implements
		ActionHandlerListener, SnsAdapter.SendQuickRequest, AdapterView.OnItemClickListener,
		View.OnClickListener {

	private final static String TAG = "SnsActivity";

	private TextView titleTxt;
	private RefreshableView snsRefreshView;
	private MoreListView snsListView;
	private SnsAdapter snsAdapter;
	private ListViewAddOn listViewAddOn = new ListViewAddOn();
	private ContactBean contactInfo;
	private ThirdServiceFriend thirdFriend;
	/**
	 * Intent extra "current_tag" chosen by the caller. It picks the title, the analytics page
	 * name, the database query and the network call, and "other_feeds" switches the screen into
	 * single-friend mode.
	 */
	private String currentChooseType;
	private Button leftBtn;
	private Button rightBtn;
	private TextView noFeedTxt;

	private Toast toast = null;
	private UpdateFeedBeanReceiver updateReceiver = new UpdateFeedBeanReceiver();

	/**
	 * Page of the local database to read. refresh resets it to 1, and each loadMore adds one
	 * before reading.
	 */
	private int pageNum;
	/**
	 * Count of newer feeds reported by SNSManager.getPreCount after a pull-to-refresh. It decides
	 * whether only the new feeds are merged or the whole list is reloaded.
	 */
	private int prepageNum;
	/**
	 * Size of the last list read from the database. It is written on a worker thread before the
	 * matching message is posted, so the handler sees the new value when hasNextPage runs.
	 */
	private int listNum = 0;
	private int lastListNum = 0;
	/**
	 * True while idle. refresh and queryMore store false here and notifyAction restores true, so a
	 * second request is ignored while one is running.
	 */
	private boolean isNotRefreshing = true;
	/**
	 * Set when a load-more starts or when the last page came back empty. While it is set, both
	 * load-more triggers skip queryMore.
	 */
	private boolean isMoreStart;
	/**
	 * Holds either the refresh tag given to refresh or "more_to_refresh"; showProgressAction uses
	 * it to decide whether the pull header shows its progress.
	 */
	private String currentRefreshType;
	/**
	 * Position of the feed tapped for retweet. Only the latest request's position is kept, so the
	 * callback applies to the most recently tapped feed; likePos works the same way for likes.
	 */
	private int retwitterPos;
	private PostText postText;
	private GetLikes getLikes;
	private int likePos;
	/**
	 * Tracks onPause and onResume so the new-feeds tip is not animated while the screen is hidden.
	 */
	private boolean isPause = false;
	private RelativeLayout newFeedLayout;
	private TextView newFeedTextTips;

	private Animation tipsIn;
	private Animation tipsOut;
	/**
	 * THREE is the age limit in days for reusing cached feeds, TWENTY is the pre-page count at
	 * which a network list is fully reloaded, and SLEEPTIMES is how long the tip stays, in
	 * milliseconds. The last three build the milliseconds in a day: 1000 × 60 × 60 × 24 =
	 * 86,400,000.
	 */
	public static final int THREE = 3;
	public static final int TWENTY = 20;
	public static final int SLEEPTIMES = 2000;
	public static final int SECONDS = 1000;
	public static final int MINS = 60;
	public static final int HOURS = 24;

	public boolean isNotRefreshingMethod() {
		return isNotRefreshing;
	}

	/**
	 * The argument is stored as-is in isNotRefreshing, so false means a load is in progress and
	 * true means idle.
	 */
	public void setRefreshing(boolean isRefreshing) {
		this.isNotRefreshing = isRefreshing;
	}

	/**
	 * Re-enables video start in the adapter after a pause, and reports the page timing for the
	 * current list type each time the screen comes back.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
		if(snsAdapter != null) {
			snsAdapter.setStartToVedio(true);
		}
		this.sendGaTime();
	}

	/**
	 * 暂停方法
	 */
	@Override
	protected void onPause() {
		isPause = true;
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sns_main);
		super.onCreate(savedInstanceState);
		contactInfo = (ContactBean) getIntent().getSerializableExtra(
				"sns_friend");
		thirdFriend = (ThirdServiceFriend) getIntent().getSerializableExtra(
				"sns_friend_bu_type");
		currentChooseType = getIntent().getStringExtra("current_tag");
		// A single Toast is kept so checkNet can reuse it; it must exist before checkNet first
		// runs below.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		initView();
		setListener();
		SNSManager.getInstence().setHasGetFeeds(true);
		// The stored time of the last home-feed fetch, in yyyy-MM-dd HH:mm:ss form, decides
		// whether the cached database can be shown instead of fetching again.
		String lastGethomeTime = SnsIcoUtils
				.getInstance(RalroVikDroid.getContext()).getUrlByUserid(
						"last_feed_home_time");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Stays 0 when no time is stored or the stored time fails to parse, which lets the cached
		// path be taken.
		long days = 0L;
		if (!StringUtil.isNullOrEmpty(lastGethomeTime)) {
			Date lastDate;
			try {
				lastDate = df.parse(lastGethomeTime);
				// For example, a fetch 2.5 days ago gives 216,000,000 ms / 86,400,000 = 2 whole
				// days, which is under THREE.
				long today = new Date().getTime();
				// whole days elapsed since the last home feed fetch
				days = (today - lastDate.getTime()) / (SECONDS * MINS * MINS * HOURS);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// The result is ignored here: a toast is shown when offline, but loading still goes ahead.
		checkNet();
		String userid = SettingIpUtils.getInstance(RalroVikDroid.getContext())
				.getlastLoginUserid();
		// Cached rows are reused only when the signed-in user matches the last login user, the
		// last fetch is under three days old, and the feed table has rows. Otherwise home feeds
		// are requested from the network.
		if (AASManager.getInstence().getUserInfo().getUserid().equals(userid)
				&& days < THREE) {
			if (FeedListDbHelper.getInstance().queryFeedNum() > 0) {
				refresh("op_database", "switch_to_refresh");
			} else {
				refresh("op_get_home_feeds", "switch_to_refresh");
			}
		} else {
			refresh("op_get_home_feeds", "switch_to_refresh");
		}
	}

	/**
	 * In "other_feeds" mode the left button becomes a back button, and the title prefers the
	 * contact's display name over the third-party friend's. The inherited receiver is also
	 * unregistered and the unread count hidden. Every other mode gets a service title and a
	 * visible compose button.
	 */
	private void initView() {
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setVisibility(View.VISIBLE);
		noFeedTxt = (TextView) findViewById(R.id.no_sns_feed_text);
		if (!StringUtil.isNullOrEmpty(currentChooseType)
				&& "other_feeds".equals(currentChooseType)) {
			leftBtn = (Button) findViewById(R.id.title_left_btn);
			leftBtn.setText(R.string.back);
			leftBtn.setOnClickListener(this);
			leftBtn.setBackgroundResource(R.drawable.back_button_selector);
			if (contactInfo != null && !StringUtil.isNullOrEmpty(contactInfo.getDisplayName())) {
				titleTxt.setText(contactInfo.getDisplayName());
			} else if (thirdFriend != null && !StringUtil.isNullOrEmpty(thirdFriend.getDisplayName())) {
				titleTxt.setText(thirdFriend.getDisplayName());
			}
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
			unreadCountTxt.setVisibility(View.GONE);
		} else {
			titleTxt.setText(SnsStatusUtils.getThirdServiceTitle(
					currentChooseType, this));
		}
		rightBtn = (Button) findViewById(R.id.title_right_btn);
		rightBtn.setBackgroundResource(R.drawable.common_new_btn_selector);
		rightBtn.setText("");
		if ("other_feeds".equals(currentChooseType)) {
			rightBtn.setVisibility(View.INVISIBLE);
		} else {
			rightBtn.setVisibility(View.VISIBLE);
		}
		snsRefreshView = (RefreshableView) findViewById(R.id.sns_list_refresh);
		snsListView = (MoreListView) findViewById(R.id.sns_feeds_lstview);
		newFeedLayout = (RelativeLayout) findViewById(R.id.sns_new_feed_layout);
		newFeedTextTips = (TextView) newFeedLayout
				.findViewById(R.id.sns_new_feed_refresh);
		// One receiver handles four actions: item updates, refresh requests, and audio stop and
		// progress.
		IntentFilter intentFilter = new IntentFilter(
				"com.ralrovik.sns.ui.UpdateFeedBeanReceiver");
		intentFilter.addAction("com.ralrovik.action.refreshReceiver");
		intentFilter.addAction("com.ralrovik.mediaplaystop");
		intentFilter.addAction("com.ralrovik.mediaplayupdate");
		// From API 33 the export flag can be passed; RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(updateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(updateReceiver, intentFilter);
		}
		// The fade animations are loaded here so setListener, which runs after initView, can
		// attach visibility listeners to them.
		tipsIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		tipsOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		sendGaPage(currentChooseType);
	}

	/**
	 * Maps each known list type to an analytics page name; unknown types and null send nothing.
	 */
	private void sendGaPage(String currentChooseType) {
		if("all_sns".equals(currentChooseType)) {
			GAHelper.getInstance().sendPage("AllSocialFeeds");
		} else if("twitter".equals(currentChooseType)) {
			GAHelper.getInstance().sendPage("TwitterFeedsList");
		} else if("facebook".equals(currentChooseType)) {
			GAHelper.getInstance().sendPage("FacebookFeedsList");
		} else if("my_feeds".equals(currentChooseType)) {
			GAHelper.getInstance().sendPage("MyUpdateFeedsList");
		} else if("vkontakte".equals(currentChooseType)) {
			GAHelper.getInstance().sendPage("VKFeedsList");
		} else if("odnoklassniki".equals(currentChooseType)) {
			GAHelper.getInstance().sendPage("ODFeedsList");
		}
	}
	/**
	 * Uses the same type-to-name mapping as sendGaPage to stop the inherited timer for that page.
	 */
	private void sendGaTime() {
		if (!StringUtil.isNullOrEmpty(currentChooseType)) {
			if ("all_sns".equals(currentChooseType)) {
				this.stopTiming("AllSocialFeeds");
			} else if ("twitter".equals(currentChooseType)) {
				this.stopTiming("TwitterFeedsList");
			} else if ("facebook".equals(currentChooseType)) {
				this.stopTiming("FacebookFeedsList");
			} else if ("my_feeds".equals(currentChooseType)) {
				this.stopTiming("MyUpdateFeedsList");
			} else if ("vkontakte".equals(currentChooseType)) {
				this.stopTiming("VKFeedsList");
			} else if ("odnoklassniki".equals(currentChooseType)) {
				this.stopTiming("ODFeedsList");
			}
		}
	}

	/**
	 * Returns null until the first feed message has created the adapter.
	 */
	public List<Activity> getFeedList() {
		return snsAdapter != null ? snsAdapter.getFeedsAllList() : null;
	}

	public Activity getFeedList(int pos) {
		return snsAdapter != null ? snsAdapter.getFeedByPos(pos) : null;
	}

	/**
	 * Runs on worker threads. It reads the page given by pageNum for the current list type and
	 * posts the result; more set to true appends and false replaces. prePage carries the pre-page
	 * count or NOT_FROM_PREPAGE_FEEDS.
	 */
	private void choseFeedsList(boolean more, int prePage) {
		String currentList = currentChooseType;
		LogUtil.e(TAG, "currentList : " + currentList + " "
				+ ((more) ? " load" : " more"));
		if (!StringUtil.isNullOrEmpty(currentList)) {
			if ("all_sns".equals(currentList)) {
				getAllFeedsData(more, prePage);
			} else if ("my_feeds".equals(currentList)) {
				getMeFeedsData(more);
			} else if (SNSManager.SNS_SET.contains(currentList)) {
				getOtherSNSByType(more, currentList, prePage);
			} else if ("other_feeds".equals(currentList)) {
				getOtherFeedsData(more, prePage);
			}
		}
	}

	/**
	 * Reads a page of the combined feed table. The new-feeds tip is shown whenever prepage is
	 * non-negative, including a count of zero.
	 */
	private void getAllFeedsData(boolean more, int prepage) {
		List<Activity> feedList = FeedListDbHelper.getInstance()
				.getAllFeedList(pageNum);
		queryListNum(feedList);
		sendFeedListToUI(feedList, more);
		if (prepage >= 0) {
			showPrePageNumTips(prepage, false);
		}
	}

	/**
	 * Does nothing when no own network ids are known, so no list message reaches the handler for
	 * that load.
	 */
	private void getMeFeedsData(boolean more) {
		List<String> friendId = SNSManager.getInstence().getMySNSID();
		if (friendId.size() > 0) {
			List<Activity> feedList = FeedListDbHelper.getInstance()
					.getFeedListByUserId(friendId, pageNum);
			queryListNum(feedList);
			sendFeedListToUI(feedList, more);
		}
	}

	/**
	 * A pre-page count of TWENTY or more, a load not started by pre-page, or the odnoklassniki
	 * type reloads a whole page; any other pre-page count merges only the new rows. For example, a
	 * count of 5 merges five new feeds and shows 5 in the tip, while 25 replaces the list and
	 * shows 25.
	 */
	private void getOtherSNSByType(boolean more, String type, int prepage) {
		if (prepage == SnsStatusUtils.NOT_FROM_PREPAGE_FEEDS || prepage >= TWENTY || "odnoklassniki".equals(type)) {
			List<Activity> feedList;
			// Page 1 uses the overload without a page number.
			if (pageNum == 1) {
				feedList = FeedListDbHelper.getInstance().getFeedListByType(
						type);
			} else {
				feedList = FeedListDbHelper.getInstance().getFeedListByType(
						pageNum, type);
			}
			queryListNum(feedList);
			sendFeedListToUI(feedList, more);
			if (prepage >= TWENTY) {
				showPrePageNumTips(prepage, false);
			}
		} else {
			// This path skips queryListNum, so listNum keeps the size from the previous full read.
			List<Activity> feedList = FeedListDbHelper.getInstance()
					.getPrepageFeedListByType(type);
			sendPrepageFeedlistToUI(feedList);
			showPrePageNumTips(prepage, false);
		}
	}

	/**
	 * For a contact, collects the ids of all linked third-party friends and reads their feeds
	 * together. It uses the odnoklassniki user id for that service and the third-party friend id
	 * for every other service.
	 */
	private void getOtherFeedsData(boolean more, int prepage) {
		if (contactInfo != null) {
			List<ThirdServiceFriend> friends = ThirdServiceFriendDbHelper
					.getInstance(null).queryFriendByContactId(
							String.valueOf(contactInfo.getPeopleId()));
			List<String> friensIds = new ArrayList<String>();
			if (friends != null && friends.size() > 0) {
				int size = friends.size();
				for (int i = 0; i < size; i++) {
					if ("odnoklassniki".equals(friends.get(i).getServiceType())) {
						friensIds.add(friends.get(i).getOdUserId());
					} else {
						friensIds.add(friends.get(i).getThirdFriendId());
					}
				}
				List<Activity> feedList = FeedListDbHelper.getInstance()
						.getFeedListByUserId(friensIds, pageNum);
				queryListNum(feedList);
				sendFeedListToUI(feedList, more);
			}
		} else if (thirdFriend != null) {
			List<String> friendId = new ArrayList<String>();
			if ("odnoklassniki".equals(thirdFriend.getServiceType())) {
				friendId.add(String.valueOf(thirdFriend.getOdUserId()));
			} else {
				friendId.add(String.valueOf(thirdFriend.getThirdFriendId()));
			}
			if (friendId != null && friendId.size() > 0) {
				List<Activity> feedList = FeedListDbHelper.getInstance()
						.getFeedListByUserId(friendId, pageNum);
				queryListNum(feedList);
				sendFeedListToUI(feedList, more);
			}
		}
		// Any pre-page load here shows the friend-wall text instead of a count.
		if (prepage != SnsStatusUtils.NOT_FROM_PREPAGE_FEEDS) {
			showPrePageNumTips(0, true);
		}
	}

	/**
	 * Skipped while paused. It fades the tip in on the main thread, then a separate thread waits
	 * SLEEPTIMES (2000 ms) and posts the fade-out. The listeners set in setListener show the
	 * layout when fade-in starts and hide it when fade-out ends.
	 */
	public void showPrePageNumTips(final int tipsnum, final boolean isFriend) {
		if(!isPause) {
			mHandler.post(new Runnable() {
	
				@Override
				public void run() {
					String tips;
					if (isFriend) {
						tips = getString(R.string.sns_friend_wall);
					} else {
						tips = String.format(
								getString(R.string.sns_new_feeds_tips), tipsnum);
					}
					newFeedTextTips.setText(tips);
					// Clearing first stops any running fade, so a quick second call starts the
					// fade-in again from the beginning.
					newFeedLayout.clearAnimation();
					newFeedLayout.startAnimation(tipsIn);
					LogUtil.i("sns", "showPrePageNumTips start : " + tips);
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(SLEEPTIMES);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									newFeedLayout.clearAnimation();
									newFeedLayout.startAnimation(tipsOut);
									LogUtil.i("sns", "showPrePageNumTips stop");
								}
							});
						}
					}).start();
				}
			});
		}
	}

	/**
	 * Drops null lists, so a failed query posts nothing. isMore picks GET_MORE_FEED (append) over
	 * CREATE_FEEDLIST (replace).
	 */
	private void sendFeedListToUI(List<Activity> feedList,
			boolean isMore) {
		if (feedList != null) {
			FeedMessage tempMessage = new FeedMessage();
			tempMessage.setmFeedList(feedList);
			if (isMore) {
				sendMessageByObjUpdate(SnsStatusUtils.GET_MORE_FEED, tempMessage);
			} else {
				sendMessageByObjUpdate(SnsStatusUtils.CREATE_FEEDLIST, tempMessage);
			}
		}
	}

	/**
	 * Posts only the newer rows, which the adapter merges through GET_PREPAGE_FEED.
	 */
	private void sendPrepageFeedlistToUI(List<Activity> feedList) {
		if (feedList != null) {
			FeedMessage tempMessage = new FeedMessage();
			tempMessage.setmFeedList(feedList);
			sendMessageByObjUpdate(SnsStatusUtils.GET_PREPAGE_FEED, tempMessage);
		}
	}

	/**
	 * The network calls here and below pass this activity as the listener, so results come back
	 * through actionSuccess or actionFailure.
	 */
	private void getHomeFeedsMessage() {
		SNSManager.getInstence().getAllFeedList(this);
	}

	private void getPrepageFeedsMessage(String snsType) {
		SNSManager.getInstence().getPrePageFeedByType(this, snsType);
	}

	private void getAllPrepageFeedsMessage() {
		SNSManager.getInstence().getPrePageFeed(this);
	}

	/**
	 * Records the position, then starts the retweet with a fresh PostText that actionFailure later
	 * reads for its result code. On success, changeRetwitterInfo updates the feed.
	 */
	@Override
	public void sendRetwitter(String feedsID, int pos) {
		retwitterPos = pos;
		postText = new PostText();
		TwitterController.getInstance().retweet(this, feedsID, postText);
	}

	/**
	 * Only facebook feeds are handled. A feed already liked (getIslike above 0) has its like
	 * removed; otherwise a like is set. The F_BLOCK_LIKES and F_DEL_LIKE callbacks then adjust the
	 * count.
	 */
	@Override
	public void sendIsLike(Activity feedsID, int pos) {
		likePos = pos;
		if (feedsID != null
				&& "facebook".equals(feedsID.getSnsType())) {
			getLikes = new GetLikes();
			if (feedsID.getIslike() > 0) {
				FacebookController.getInstance().delLikes(this, feedsID.getId(),
						getLikes);
			} else {
				FacebookController.getInstance().setCommentLike(this, feedsID.getId(),
						getLikes);
			}
		}
	}

	/**
	 * Wires the list, the buttons, pull-to-refresh, load-more and the tip animations. It relies on
	 * initView having found the views and loaded the animations.
	 */
	private void setListener() {
		snsListView.setOnItemClickListener(this);
		rightBtn.setOnClickListener(this);
		snsListView.setOnScrollListener(new ImageOnScrollListener(snsListView,
				listViewAddOn));
		snsRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {

			@Override
			public void onRefresh(RefreshableView view) {
				// When offline, a what-6 message is posted at once, so progress is dismissed
				// without sending a request.
				if(!checkNet()) {
					sendMessageByObjUpdate(6, 13);
				} else {
					refresh("op_get_prepage_feeds", "pull_to_refresh");
					snsListView.setRefreshState(MoreListView.AUTO_GET_MORE);
				}
			}
		});
		snsListView.setGetMoreListener(new MoreListView.GetMoreListener() {

			@Override
			public void onClickLoadMore() {
				if(!checkNet()) {
					sendMessageByObjUpdate(6, 14);
				} else {
					hasNextPage();
					if (!isMoreStart && isNotRefreshing) {
						queryMore();
					}
				}
			}

			@Override
			public void autoLoadMore() {
				if(!checkNet()) {
					sendMessageByObjUpdate(6, 14);
				} else {
					if (!isMoreStart && isNotRefreshing) {
						queryMore();
					}
				}
			}
		});
		tipsIn.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				newFeedLayout.setVisibility(View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {

			}
		});
		tipsOut.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {
				newFeedLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * For all_sns, asks the network for the next page. A single network follows its stored
	 * next-page URL, and my_feeds and other_feeds just read the next database page.
	 */
	private void queryMore() {
		LogUtil.i("sns",
				"SnsActivityqueryMore :  MORE_TO_REFRESH---------------------------");
		isMoreStart = true; // 开始刷新
		setRefreshing(false);
		snsListView.showMoreProgress(getString(R.string.sns_more_refush));
		currentRefreshType = "more_to_refresh";
		showProgressAction();
		String currentList = currentChooseType;
		if (!StringUtil.isNullOrEmpty(currentList)) {
			if ("all_sns".equals(currentList)) {
				SNSManager.getInstence().getNextPageFeed(this);
			} else if ("my_feeds".equals(currentList)) {
				loadMore(13);
			} else if (SNSManager.SNS_SET.contains(currentList)) {
				// The next-page URL is stored under "next_" plus the list type; for the type
				// facebook the key would be next_facebook.
				String nextPage = SnsIcoUtils
						.getInstance(RalroVikDroid.getContext()).getUrlByUserid(
								"next_" + currentList);
				loadOthreSNSMoreFeed(nextPage);
			} else if ("other_feeds".equals(currentList)) {
				loadMore(13);
			}
		}
	}

	/**
	 * An empty or missing URL falls back to reading the next database page.
	 */
	private void loadOthreSNSMoreFeed(String nextPage) {
		if (!StringUtil.isNullOrEmpty(nextPage)) {
			LogUtil.i(TAG, "SnsActivityloadOthreSNSMoreFeed :  nextPage: "
					+ nextPage);
			SNSManager.getInstence().getNextPageFeeds(this, nextPage);
		} else {
			LogUtil.i(TAG,
					"SnsActivityloadOthreSNSMoreFeed :  sns load data");
			loadMore(13);
		}
	}

	/**
	 * Runs the database read on a new thread so the main thread is not blocked. With isSuccess 14,
	 * the cached feeds are deleted first if the signed-in user differs from the last login user.
	 * The list is then rebuilt from pageNum, and a what-6 message with arg1 13 ends the refresh.
	 */
	public void loadFeedsData(final int isSuccess, final int i_prepageNum) {
		new Thread(new Runnable() {
			public void run() {
				if (isSuccess == 14) {
					String userid = SettingIpUtils.getInstance(
							RalroVikDroid.getContext()).getlastLoginUserid();
					if (!AASManager.getInstence().getUserInfo().getUserid()
							.equals(userid)) {
						FeedListDbHelper.getInstance().cleanFeed();
					}
				}
				LogUtil.i(TAG, "SnsActivityloadFeedsData :  pageNum: "
						+ pageNum + "------ is now...........");
				choseFeedsList(false, i_prepageNum);
				sendMessageByObjUpdate(6, 13);
			}
		}).start();
	}

	/**
	 * Increments pageNum before reading, so the first load-more after a refresh reads page 2. The
	 * result is appended, and isSuccess becomes arg1 of the closing message.
	 */
	private void loadMore(final int isSuccess) {
		new Thread(new Runnable() {
			public void run() {
				addPageNum();
				choseFeedsList(true, SnsStatusUtils.NOT_FROM_PREPAGE_FEEDS);
				sendMessageByObjUpdate(6, isSuccess);
			}
		}).start();
	}

	private void addPageNum() {
		pageNum++;
	}

	/**
	 * Null lists leave listNum unchanged.
	 */
	private void queryListNum(List<Activity> feedList) {
		if (feedList != null) {
			listNum = feedList.size();
			LogUtil.i("SnsActivity", "choseFeedsList or nextList  " + listNum);
		}
	}

	/**
	 * Called on the main thread after each list message. An empty last read sets isMoreStart and
	 * closes the footer, so further scrolling stops asking for pages; a non-empty read clears
	 * isMoreStart.
	 */
	private void hasNextPage() {
		lastListNum = listNum;
		LogUtil.i("SnsActivity", "the lastNum: " + lastListNum
				+ "<--------------------------------------------->");
		// 判断是否取到了下一页
		if (lastListNum == 0) {
			isMoreStart = true;
			snsListView.dismissMorePrg(null, true);
		} else {
			isMoreStart = false;
			LogUtil.i("sns", "<---------->hasNextPage : <---------------->");

		}
	}

	/**
	 * Unregisters the receiver registered in initView and stops the audio player service, so
	 * playback ends with the screen.
	 */
	@Override
	protected void onDestroy() {
		if (updateReceiver != null) {
			unregisterReceiver(updateReceiver);
		}
		LogUtil.i("sns", "SnsActivityonDestroy:    --------finally---------------------");
		stopService(new Intent(this, SnsAudioPlayerService.class));
		super.onDestroy();
	}

	/**
	 * Runs for every what-6 message: it hides the pull progress and marks the screen idle, so
	 * refresh and load-more accept requests again.
	 */
	public void notifyAction() {
		dismissProgressAction(); // 解除刷新状态
		setRefreshing(true);
		LogUtil.i(TAG, "SnsActivitynotifyAction:    --------over<<<<<<<<<<<<<<<<<<<<<<<<<<");
	}

	/**
	 * GET_ALL_SNS_FEEDS and PRE_PAGE_FEEDS rebuild the list from the database, and NEXT_PAGE_FEEDS
	 * appends the next page. Retweet and like results update the tapped feed in place.
	 */
	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		switch (action) {
		case GET_ALL_SNS_FEEDS:
			LogUtil.i(TAG, "SnsActivityactionSuccess:   GET_ALL_SNS_FEEDS --- success");
			loadFeedsData(13, SnsStatusUtils.NOT_FROM_PREPAGE_FEEDS);
			break;
		case NEXT_PAGE_FEEDS:
			loadMore(13);
			LogUtil.i(TAG, "SnsActivityactionSuccess:   NEXT_PAGE_FEEDS ---- success");
			break;
		case PRE_PAGE_FEEDS:
			// The pre-count decides whether getOtherSNSByType merges or reloads, and which number
			// the tip shows.
			prepageNum = SNSManager.getInstence().getPreCount();
			loadFeedsData(13, prepageNum);
			LogUtil.i(TAG, "SnsActivityactionSuccess:   PRE_PAGE_FEEDS --------- success :"
					+ prepageNum);
			break;
		case RETWEET:
			changeRetwitterInfo();
			break;
		case F_BLOCK_LIKES:
			changeLikeNum(true);
			break;
		case F_DEL_LIKE:
			changeLikeNum(false);
		default:
			break;
		}
	}

	/**
	 * A failed home fetch still loads the database, passing 14 so the cache is cleared when the
	 * user changed. A failed next page only ends the load with arg1 14, which keeps the load-more
	 * text. A failed pre-page fetch is handled the same as a successful one.
	 */
	@Override
	public void actionFailure(ActionTypes action,
			ErrorTypes errorType, String errorMsg) {
		switch (action) {
		case GET_ALL_SNS_FEEDS:
			Toast.makeText(this, getString(R.string.feeds_failed_error),
					Toast.LENGTH_SHORT).show();
			LogUtil.i(TAG,
					"SnsActivityactionFailure: GET_ALL_SNS_FEEDS -------- failed");
			loadFeedsData(14, SnsStatusUtils.NOT_FROM_PREPAGE_FEEDS);
			break;
		case NEXT_PAGE_FEEDS:
			Toast.makeText(RalroVikDroid.getContext(),
					getString(R.string.feeds_failed), Toast.LENGTH_SHORT)
					.show();
			LogUtil.i(TAG,
					"SnsActivityactionFailure: NEXT_PAGE_FEEDS------failed");
			sendMessageByObjUpdate(6, 14);
			break;
		case PRE_PAGE_FEEDS:
			prepageNum = SNSManager.getInstence().getPreCount();
			loadFeedsData(13, prepageNum);
			LogUtil.i(TAG,
					"SnsActivityactionFailure:   PRE_PAGE_FEEDS -------- failed :"
							+ prepageNum);
			break;
		case RETWEET:
			if (postText != null) {
				// Result code 200003 shows the sns_retwittered text instead of the generic failure
				// text.
				if (200003 == postText.getResultCode()) {
					Toast.makeText(this, getString(R.string.sns_retwittered),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this,
							getString(R.string.sns_retwitter_failed),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, getString(R.string.sns_retwitter_failed),
						Toast.LENGTH_SHORT).show();
			}
			LogUtil.i(TAG, "SnsActivityactionFailure: RETWEET failed");
			break;
		default:
			break;
		}
	}

	/**
	 * In other_feeds mode the first back press finishes the screen; for other list types the
	 * method returns false without calling super. A repeated back event falls through to the
	 * default branch and reaches super.onKeyDown, as do all other keys.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rtn = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				if (!StringUtil.isNullOrEmpty(currentChooseType)
						&& "other_feeds".equals(currentChooseType)) {
					finish();
				}
				break;
			}
		default:
			rtn = super.onKeyDown(keyCode, event);
			break;
		}
		return rtn;
	}

	/**
	 * Shows the shared toast and returns false when XmppManager reports no network connection.
	 */
	private boolean checkNet() {
		if (!XmppManager.getInstance().isNetworkConnected()) {
			toast.setText(R.string.notwork_is_not_connect);
			toast.show();
			return false;
		}
		return true;
	}

	/**
	 * Ignored while another refresh or load-more is running. Otherwise it marks the screen busy,
	 * resets pageNum to 1 and shows progress before starting work. op_get_home_feeds fetches from
	 * the network, and op_database reads the cache at once. op_get_prepage_feeds fetches newer
	 * feeds for one network when the type is a single network, and for all networks otherwise.
	 */
	public void refresh(String op, String refreshTag) {
		if (isNotRefreshingMethod()) {
			LogUtil.i(TAG, "SnsActivityrefresh :data >>>>>>>>>>>> start op: " +
					op + " refreshTag: " + refreshTag + " currentTag: " +
					currentChooseType);
			this.currentRefreshType = refreshTag;
			this.setRefreshing(false);
			pageNum = 1;
			showProgressAction();
			if ("op_get_home_feeds".equals(op)) {
				LogUtil.i(TAG,
						"SnsActivityrefresh :  is request and load database....");
				getHomeFeedsMessage();
			} else if ("op_get_prepage_feeds".equals(op)) {
				String currentList = currentChooseType;
				if (!StringUtil.isNullOrEmpty(currentList)) {
					if ("all_sns".equals(currentList)) {
						getAllPrepageFeedsMessage();
					} else if ("my_feeds".equals(currentList)) {
						getAllPrepageFeedsMessage();
					} else if (SNSManager.SNS_SET
							.contains(currentList)) {
						getPrepageFeedsMessage(currentList);
					} else if ("other_feeds".equals(currentList)) {
						getAllPrepageFeedsMessage();
					}
				}
			} else if ("op_database".equals(op)) {
				LogUtil.i(TAG,
						"SnsActivityrefresh :  is load database....");
				loadFeedsData(13, SnsStatusUtils.NOT_FROM_PREPAGE_FEEDS);
			}
		}
	}

	/**
	 * Posted to the handler so it can be called from any thread. The pull header shows its
	 * progress for refreshes but not for load-more.
	 */
	public void showProgressAction() {
		mHandler.post(new Runnable() {
			public void run() {
				if (currentRefreshType != null
						&& "more_to_refresh"
								.equals(currentRefreshType)) {
					snsRefreshView.showRefresh(false);
				} else {
					snsRefreshView.showRefresh(true);
				}
			}
		});
	}

	public void dismissProgressAction() {
		snsRefreshView.finishRefresh();
	}

	/**
	 * Runs on the main thread, so it posts to mHandler and also touches the adapter directly.
	 */
	class UpdateFeedBeanReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			if (intent != null) {
				if ("com.ralrovik.sns.ui.UpdateFeedBeanReceiver"
						.equals(intent.getAction())) {
					// An item update is always posted first. Action 18 then also posts
					// RETWITTER_SUCCESS, 19 posts LIKE_SUCCESS, and other values post nothing
					// more.
					int action = intent.getIntExtra("action", 0);
					Activity updateFeed = (Activity) intent
							.getSerializableExtra("feedBean");
					FeedMessage updateFeeds = new FeedMessage();
					updateFeeds.setFeedBean(updateFeed);
					sendMessageByObjUpdate(SnsStatusUtils.UPDATE_FEED_ITEM,
							updateFeeds);
					switch (action) {
					case 18:
						sendMessageByObjUpdate(SnsStatusUtils.RETWITTER_SUCCESS,
								updateFeeds);
						break;
					case 19:
						sendMessageByObjUpdate(SnsStatusUtils.LIKE_SUCCESS,
								updateFeeds);
						break;
					default:
						break;
					}
				} else if ("com.ralrovik.action.refreshReceiver"
						.equals(intent.getAction())) {
					// Refresh requests go through the handler as START_FEEDS_REFRESH, which calls
					// refresh with the message's op and tag, so the busy check still applies.
					RefreshMessage tempMessage = (RefreshMessage) intent
							.getSerializableExtra("refresh_message");
					if (tempMessage != null && mHandler != null) {
						Message message = new Message();
						message.what = SnsStatusUtils.START_FEEDS_REFRESH;
						message.obj = tempMessage;
						mHandler.sendMessage(message);
					}
				} else if ("com.ralrovik.mediaplaystop"
						.equals(intent.getAction())) {
					// When playback ends, the current player feed is reset to stopped at 0
					// percent.
					if (snsAdapter != null) {
						if (snsAdapter.currentPlayer != null) {
							LogUtil.i("tag", "audio play finsh or stop....");
							snsAdapter.currentPlayer.setAudioState(SnsStatusUtils.AUDIO_STOP);
							snsAdapter.currentPlayer.setAudioPlayPercent(0);
						}
						snsAdapter.notifyDataSetChanged();
					}
				} else if ("com.ralrovik.mediaplayupdate"
						.equals(intent.getAction())) {
					if (snsAdapter != null) {
						Activity playfeed = (Activity) intent
								.getSerializableExtra("feed_update");
						// If the broadcast is about the same feed, matched by both user id and
						// feed id, its state and percent are copied. A null or different feed
						// resets the previous player and becomes the current one.
						if (playfeed != null
								&& snsAdapter.currentPlayer != null
								&& playfeed.getUserid().equals(
										snsAdapter.currentPlayer.getUserid())
								&& playfeed.getId().equals(
										snsAdapter.currentPlayer.getId())) {
							if (SnsStatusUtils.AUDIO_PLAYING == playfeed
									.getAudioState()) {
								LogUtil.i("tag", "update.... percent =="
										+ playfeed.getAudioPlayPercent());
								snsAdapter.currentPlayer
										.setAudioState(SnsStatusUtils.AUDIO_PLAYING);
								snsAdapter.currentPlayer
										.setAudioPlayPercent(playfeed
												.getAudioPlayPercent());
							} else {
								snsAdapter.currentPlayer
										.setAudioState(SnsStatusUtils.AUDIO_STOP);
							}
							snsAdapter.updateFeeds(snsAdapter.currentPlayer);
						} else {
							if (snsAdapter.currentPlayer != null) {
								snsAdapter.currentPlayer
										.setAudioPlayPercent(0);
								snsAdapter.currentPlayer
										.setAudioState(SnsStatusUtils.AUDIO_STOP);
							}
							snsAdapter.updateFeeds(playfeed);
							snsAdapter.currentPlayer = playfeed;
						}
						snsAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	/**
	 * Uses the position stored by sendRetwitter; a non-null feed means the adapter exists, so
	 * getFeedList() is not null here. The change is written to the database on a worker thread and
	 * shown through RETWITTER_SUCCESS.
	 */
	public void changeRetwitterInfo() {
		Activity tempFeed = getFeedList(retwitterPos);
		if (tempFeed != null) {
			tempFeed.setRetweetedOrCommentable(1);
			updateFeedInfo(tempFeed);
			getFeedList().set(retwitterPos, tempFeed);
			FeedMessage updateFeeds = new FeedMessage();
			updateFeeds.setFeedBean(tempFeed);
			sendMessageByObjUpdate(SnsStatusUtils.RETWITTER_SUCCESS, updateFeeds);
		}
	}

	/**
	 * For example, a liked feed with 4 likes becomes 3 and not liked when the like is removed, and
	 * an unliked feed with 4 likes becomes 5 and liked on a new like. A removal on a feed with 0
	 * likes, or one not marked liked, changes nothing but is still saved and posted.
	 */
	public void changeLikeNum(boolean isLike) {
		Activity tempFeed = getFeedList(likePos);
		if (tempFeed != null) {
			int likeNum = tempFeed.getLikesNum();
			int isLikeAble = tempFeed.getIslike();
			if (isLike) {
				likeNum++;
				tempFeed.setLikesNum(likeNum);
				tempFeed.setIslike(1);
			} else {
				if (likeNum > 0 && isLikeAble > 0) {
					likeNum--;
					tempFeed.setLikesNum(likeNum);
					tempFeed.setIslike(0);
				}
			}
			updateFeedInfo(tempFeed);
			getFeedList().set(likePos, tempFeed);
			FeedMessage updateFeeds = new FeedMessage();
			updateFeeds.setFeedBean(tempFeed);
			sendMessageByObjUpdate(SnsStatusUtils.LIKE_SUCCESS, updateFeeds);
		}
	}

	/**
	 * Both overloads post to mHandler from any thread, so handling always happens on the main
	 * thread.
	 */
	private void sendMessageByObjUpdate(int type, FeedMessage msg) {
		Message message = new Message();
		message.what = type;
		message.obj = msg;
		mHandler.sendMessage(message);
	}

	private void sendMessageByObjUpdate(int type, int isSuccess) {
		Message message = new Message();
		message.what = type;
		message.arg1 = isSuccess;
		mHandler.sendMessage(message);
	}

	/**
	 * The database write runs on its own thread and nothing waits for it; the caller has already
	 * changed the in-memory feed.
	 */
	private void updateFeedInfo(final Activity feedBean) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FeedListDbHelper.getInstance().updateActivity(feedBean);
			}
		}).start();
	}

	private void setNoFeedTxtShow(boolean isShow) {
		if (isShow) {
			noFeedTxt.setVisibility(View.VISIBLE);
		} else {
			noFeedTxt.setVisibility(View.GONE);
		}
	}

	/**
	 * Created with the activity on the main thread, so it handles messages there. what 6 ends a
	 * load, START_FEEDS_REFRESH starts one, and other codes update the adapter. Before the adapter
	 * exists, the first message that carries a feed list creates it, whatever its code.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 6) {
				notifyAction();
				// arg1 14 keeps the footer showing the load-more text; any other value closes it.
				if (14 == msg.arg1) {
					snsListView.dismissMorePrg(
							getString(R.string.sns_more), false);
				} else {
					// 本次抓取到有效的信息则设置更多为关闭
					snsListView.dismissMorePrg(null, true);
				}
			} else if (SnsStatusUtils.START_FEEDS_REFRESH == msg.what) {
				if (msg.obj != null) {
					RefreshMessage tempMessage = (RefreshMessage) msg.obj;
					refresh(tempMessage.getOp(), tempMessage.getRefreshTag());
				}
			} else {
				if (snsAdapter != null) {
					switch (msg.what) {
					case SnsStatusUtils.CREATE_FEEDLIST:
						LogUtil.i(TAG, "SnsActivityhandleMessage :SNS ......CREATE_FEEDLIST........");
						if (msg.obj != null
								&& ((FeedMessage) msg.obj).getmFeedList() != null) {
							// hasNextPage runs before the adapter changes, so an empty page closes
							// the footer at once.
							hasNextPage();
							if (((FeedMessage) msg.obj).getmFeedList().size() > 0) {
								setNoFeedTxtShow(false);
							} else {
								setNoFeedTxtShow(true);
							}
							snsAdapter
									.createFeedsAllList(((FeedMessage) msg.obj)
											.getmFeedList());
							snsAdapter.notifyDataSetChanged();
							// On the first page, the selection is posted so the list scrolls back
							// to the top after layout.
							if (pageNum == 1) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										snsListView.setSelection(0);
									}
								});
							}
						}
						break;
					case SnsStatusUtils.GET_MORE_FEED:
						if (msg.obj != null
								&& ((FeedMessage) msg.obj).getmFeedList() != null) {
							hasNextPage();
							// The no-feeds text is shown only when the page is empty and pageNum
							// is 0 or less.
							if (((FeedMessage) msg.obj).getmFeedList().size() > 0 || pageNum > 0) {
								setNoFeedTxtShow(false);
							} else {
								setNoFeedTxtShow(true);
							}
							// The adapter reports whether it added anything, and the list is
							// redrawn only then.
							if (snsAdapter
									.addFeedsAllList(((FeedMessage) msg.obj)
											.getmFeedList())) {
								snsAdapter.notifyDataSetChanged();
								LogUtil.i(TAG, "SnsActivityhandleMessage :SNS ......GET_MORE_FEED........");
							}
						}
						break;
					case SnsStatusUtils.RETWITTER_SUCCESS:
						if (msg.obj != null) {
							Activity feedBean = ((FeedMessage) msg.obj)
									.getFeedBean();
							if (feedBean != null) {
								snsAdapter.markRetwitter(feedBean);
								LogUtil.i(TAG, "SnsActivityhandleMessage :SNS ......RETWITTER_SUCCESS........" +
										feedBean.getId());
							}
						}
						break;
					case SnsStatusUtils.LIKE_SUCCESS:
						if (msg.obj != null) {
							Activity feedBean = ((FeedMessage) msg.obj)
									.getFeedBean();
							if (feedBean != null) {
								snsAdapter.markLikeNum(feedBean);
								LogUtil.i(TAG, "SnsActivityhandleMessage :SNS ......LIKE_SUCCESS........" +
										feedBean.getId());
							}
						}
						break;
					case SnsStatusUtils.UPDATE_FEED_ITEM:
						if (msg.obj != null) {
							Activity feedBean = ((FeedMessage) msg.obj)
									.getFeedBean();
							if (feedBean != null) {
								snsAdapter.updateFeeds(feedBean);
								LogUtil.i(TAG, "SnsActivityhandleMessage :SNS ......UPDATE_FEED_ITEM........" +
										feedBean.getId());
							}
						}
						break;
					case SnsStatusUtils.GET_PREPAGE_FEED:
						if (msg.obj != null
								&& ((FeedMessage) msg.obj).getmFeedList() != null) {
							hasNextPage();
							if (((FeedMessage) msg.obj).getmFeedList().size() > 0 || pageNum > 0) {
								setNoFeedTxtShow(false);
							} else {
								setNoFeedTxtShow(true);
							}
							if (snsAdapter
									.addPrepageFeedsList(((FeedMessage) msg.obj)
											.getmFeedList())) {
								snsAdapter.notifyDataSetChanged();
								if (pageNum == 1) {
									mHandler.post(new Runnable() {
										@Override
										public void run() {
											snsListView.setSelection(0);
										}
									});
								}
								LogUtil.i(TAG, "SnsActivityhandleMessage :SNS ......GET_PREPAGE_FEED........");
							}
						}
						break;
					default:
						break;
					}
				} else {
					if (msg.obj != null
							&& ((FeedMessage) msg.obj).getmFeedList() != null) {
						if (((FeedMessage) msg.obj).getmFeedList().size() > 0) {
							setNoFeedTxtShow(false);
						} else {
							setNoFeedTxtShow(true);
						}
						snsAdapter = new SnsAdapter(SnsActivity.this,
								((FeedMessage) msg.obj).getmFeedList(),
								listViewAddOn, mHandler);
						snsListView.setAdapter(snsAdapter);
						hasNextPage();
						LogUtil.i(TAG, "SnsActivityhandleMessage :INIT data >>>>>>>>>>>> success");
					}
				}
			}
		}
	};

	/**
	 * Subtracts the header count because list positions include headers while adapter positions do
	 * not. The tapped feed is then passed to the detail screen.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (snsAdapter != null) {
			Activity currentFeedBean = snsAdapter
					.getFeedByPos(position - snsListView.getHeaderViewsCount());
			if (currentFeedBean != null) {
				Intent i = new Intent(SnsActivity.this,
						SnsDetailFeedProfileActivity.class);
				i.putExtra("feedBean", currentFeedBean);
				SnsActivity.this.startActivity(i);
			}
		}
	}

	/**
	 * The left button is wired only in other_feeds mode; the right one opens the compose screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_right_btn:
			Intent i = new Intent(SnsActivity.this,
					SnsNewFeedActivity.class);
			i.putExtra("sns_feeds", "new_feed");
			SnsActivity.this.startActivity(i);
			break;
		}
	}

	/**
	 * Adds one update item with id Menu.NONE, which onOptionsItemSelected matches to open the same
	 * compose screen. other_feeds mode gets no menu item.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!"other_feeds".equals(currentChooseType)) {
			menu.add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.update)
					.setIcon(R.drawable.menu_bg_new);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case Menu.NONE:
			Intent i = new Intent(SnsActivity.this,
					SnsNewFeedActivity.class);
			i.putExtra("sns_feeds", "new_feed");
			SnsActivity.this.startActivity(i);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
