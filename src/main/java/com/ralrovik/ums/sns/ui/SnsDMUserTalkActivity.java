/*
 * Shows the user's direct-message conversations, which it fetches from the network, stores in a
 * local database and reads back into a list. Startup wipes the stored messages, then asks
 * TwitterController for a fresh batch. Success and failure come back through the
 * ActionHandlerListener callbacks. On success a background thread reads the conversations from the
 * database and posts them to mHandler, which builds or fills the adapter on the main thread. The
 * isNotRefreshing flag keeps a second request from starting until the handler gets message 6.
 * isMoreStart gates paging, and isUpdate records database changes so the list can be reloaded on
 * resume.
 */
package com.ralrovik.ums.sns.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.mix.BaseMixActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.sns.adapter.SnsDirectMessageAdapter;
import com.ralrovik.ums.sns.model.DirectMessage;
import com.ralrovik.ums.sns.model.RefreshMessage;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.sns.view.MoreListView;
import com.ralrovik.ums.sns.view.RefreshableView;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.DirectMsgDbHelper;
import com.ralrovik.ums.utils.image.ImageOnScrollListener;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.BoxMessage;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.DiretMsg;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.sns.service.TwitterController;
import com.ralrovik.ums.widget.DataBaseChange;

import java.util.ArrayList;
import java.util.List;

public class SnsDMUserTalkActivity extends BaseMixActivity implements
		ActionHandlerListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private final static String TAG = "SnsDMUserTalkActivity";

	private TextView titleTxt;

	private Button rightBtn;

	private RefreshableView snsRefreshView;

	private MoreListView snsListView;

	private SnsDirectMessageAdapter snsDirectAdapter;

	private BoxMessage boxMessage;
	
	/**
	 * Holds "switch_to_refresh", "pull_to_refresh" or "more_to_refresh"; only showProgressAction
	 * reads it.
	 */
	private String currentRefreshType;

	/**
	 * True while a next-page request is running, or when hasNextPage found no next page; either
	 * way queryMore is blocked.
	 */
	private boolean isMoreStart;

	/**
	 * The same instance goes to the scroll listener and the adapter, so both work on one
	 * image-loading helper.
	 */
	private ListViewAddOn listViewAddOn = new ListViewAddOn();

	/**
	 * Cleared when refresh or queryMore starts a request and set again only by notifyAction, so
	 * overlapping requests are refused.
	 */
	private boolean isNotRefreshing = true;

	/**
	 * Set by directDBChange and used once by onResume, which reloads the list from the database.
	 */
	private boolean isUpdate = false;

	private String currentChooseType = null;
	
	/**
	 * Serves as the request code for the conversation screen and also as a handler message code
	 * that triggers refresh with a RefreshMessage's op and tag.
	 */
	private final static int NEED_UPDATE = 10;
	
	public boolean isNotRefreshingMethod() {
		return isNotRefreshing;
	}

	public void setRefreshing(boolean isNotRefreshing) {
		this.isNotRefreshing = isNotRefreshing;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sns_main);
		super.onCreate(savedInstanceState);
		// Only the value "direct_message" lets queryMore fetch further pages.
		currentChooseType = this.getIntent().getStringExtra("current_tag");
		initView();
		setListener();
		clearDMData();
	}

	/**
	 * Runs the database clean on a worker thread, then goes back to the UI thread for the first
	 * load. Stale rows are gone before the network result is read back through getConversation.
	 */
	private void clearDMData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				DirectMsgDbHelper.getInstance(RalroVikDroid.getContext())
						.cleanDirectMsg();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refresh("op_get_home_feeds",
								"switch_to_refresh");
					}
				});
			}
		}).start();
	}

	private void initView() {
		titleTxt = (TextView) this.findViewById(R.id.title_txt);
		titleTxt.setVisibility(View.VISIBLE);
		titleTxt.setText(getString(R.string.direct_msg));

		rightBtn = (Button) this.findViewById(R.id.title_right_btn);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.common_new_btn_selector);
		rightBtn.setText("");

		snsRefreshView = (RefreshableView) this
				.findViewById(R.id.sns_list_refresh);
		snsListView = (MoreListView) this.findViewById(R.id.sns_feeds_lstview);

		
		// The helper keeps this listener until onDestroy clears it.
		DirectMsgDbHelper.getInstance(RalroVikDroid.getContext())
				.setOnChangeListener(directDBChange);
	}

	/**
	 * Only starts the request; the result comes back through actionSuccess or actionFailure, which
	 * read the database, not a returned value.
	 */
	private void getDirectMessage(boolean isMore) {
		if (isMore) {
			LogUtil.i(TAG, TAG
					+ "getDirectMessage :  next direct-----------------------message");
			TwitterController.getInstance().getMoreDirectMsg(
					SnsDMUserTalkActivity.this);
		} else {
			LogUtil.i(TAG, TAG
					+ "getDirectMessage :  direct-----------------------message");
			TwitterController.getInstance().getDirectMsg(
					SnsDMUserTalkActivity.this);
		}
	}

	private void sendLoadFeedsMessage() {
		getDirectMessage(false);
	}

	private void setListener() {
		snsListView.setOnItemClickListener(this);
		rightBtn.setOnClickListener(this);
		snsRefreshView.setRefreshListener(new RefreshableView.RefreshListener() {

			@Override
			public void onRefresh(RefreshableView refreshableView) {
				// With rows already shown, a pull asks for the previous inbox page; with none, it
				// does a full first load.
				if (snsDirectAdapter != null && snsDirectAdapter.getCount() > 0) {
					refresh("op_get_prepage_feeds",
							"pull_to_refresh");
				} else {
					refresh("op_get_home_feeds",
							"pull_to_refresh");
				}
			}
		});

		snsListView.setGetMoreListener(new MoreListView.GetMoreListener() {

			@Override
			public void onClickLoadMore() {
				// Both conditions are checked again after hasNextPage, because hasNextPage may set
				// isMoreStart to true when neither inbox nor outbox has a next-page key.
				if (snsDirectAdapter != null && snsDirectAdapter.getCount() > 0
						&& isNotRefreshingMethod()) {
					hasNextPage();
					if (!isMoreStart && isNotRefreshingMethod()) {
						queryMore();
					}
				}
			}

			@Override
			public void autoLoadMore() {
			}

		});
		snsListView.setOnScrollListener(new ImageOnScrollListener(snsListView,
				listViewAddOn));
	}

	/**
	 * Sets isMoreStart first so repeated taps start no duplicate request; the next tap's
	 * hasNextPage call sets it again from the page keys.
	 */
	private void queryMore() {
		LogUtil.i(TAG, TAG + "queryMore :  MORE_TO_REFRESH");
		isMoreStart = true;
		setRefreshing(false);
		snsListView.showMoreProgress(getString(R.string.sns_more_refush));
		currentRefreshType = "more_to_refresh";
		showProgressAction();
		if (!StringUtil.isNullOrEmpty(currentChooseType)
				&& "direct_message".equals(currentChooseType)) {
			LogUtil.i(TAG, TAG
					+ "queryMore :  direct get next page-----------------");
			getDirectMessage(true);
		}
	}

	/**
	 * Reads every stored conversation off the UI thread. The list message is posted before message
	 * 6, and the handler processes them in that order, so the adapter is updated before the
	 * refreshing flag is reset.
	 */
	public void loadDirectMessageData(final boolean isMore) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<DiretMsg> directMsg = DirectMsgDbHelper.getInstance(
						SnsDMUserTalkActivity.this).getConversation();
				sendDirectMessageListToUI(directMsg, isMore);
				LogUtil.i(TAG, TAG
						+ "loadFeedsData :  pageNum: ------ is now...........");
				// 6: notify that loading is over
				sendMessageByObjUpdate(6, null);
			}

		}).start();
	}

	private void sendDirectMessageListToUI(List<DiretMsg> mDirectMessageList,
			boolean isMore) {
		// A null list posts nothing, though message 6 still follows from the caller.
		if (mDirectMessageList != null) {
			DirectMessage tempMessage = new DirectMessage();
			tempMessage.setmDirectMessageList(mDirectMessageList);
			tempMessage.setMore(isMore);
			// 0: create the message list
			sendMessageByObjUpdate(SnsStatusUtils.CREATE_FEEDLIST, tempMessage);
		}
	}

	/**
	 * Paging is over only when both "inboxNextPage" and "outboxNextPage" are null or empty; one
	 * non-empty key keeps the "more" footer active.
	 */
	private void hasNextPage() {
		snsListView.setRefreshState(MoreListView.ALWAYS_CLICK);
		if (StringUtil.isNullOrEmpty(SNSManager.getPageInfoMap().get(
				"inboxNextPage"))
				&& StringUtil.isNullOrEmpty(SNSManager
						.getPageInfoMap().get("outboxNextPage"))) {
			isMoreStart = true;
			snsListView.dismissMorePrg(getString(R.string.sns_no_more));
		} else {
			isMoreStart = false;
			LogUtil.i("sns", "<----------->hasNextPage : <-------------->");
		}
	}

	@Override
	protected void onDestroy() {
		// Detaches the listener so the shared helper no longer calls into this destroyed activity.
		DirectMsgDbHelper.getInstance(RalroVikDroid.getContext())
				.clearOnChangeListener();
		super.onDestroy();
	}

	@Override
	protected void startGA() {
		GAHelper.getInstance().activityStart(this);
	}

	@Override
	protected void stopGA() {
		GAHelper.getInstance().activityStop(this);
	}

	/**
	 * The single point that ends a request: it stops the pull indicator and allows the next
	 * refresh. Message 6 brings it onto the main thread.
	 */
	public void notifyAction() {
		dismissProgressAction();
		setRefreshing(true);
		LogUtil.i(TAG, TAG + "notifyAction:    --------over<<<<<<<<<<<<<<<<<<<<<<<<<<");
	}

	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		switch (action) {
		// A previous-page result and a full fetch end the same way: a full reload from the
		// database with isMore false.
		case GET_PRE_INBOXMSG:
		case GET_DIRECT_MSG:
			loadDirectMessageData(false);
			LogUtil.i(TAG, TAG
					+ "actionSuccess:   GET_INBOXMSG -------- success");
			break;
		case GET_MORE_DIRECT_MSG:
			loadDirectMessageData(true);
			LogUtil.i(TAG, TAG
					+ "actionSuccess:   GET_MORE_DIRECT_MSG --------- success");
			break;
		default:
			break;
		}
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,
			String errorMessage) {
		switch (action) {
		case GET_PRE_INBOXMSG:
		case GET_DIRECT_MSG:
			Toast.makeText(SnsDMUserTalkActivity.this,
					getResources().getString(R.string.sns_direct_failed),
					Toast.LENGTH_SHORT).show();
			LogUtil.i(TAG, TAG + "actionFailure: GET_INBOXMSG failed");
			// On a failed first load with no adapter yet, an empty list is posted so the handler
			// still creates the adapter and attaches it to the list view.
			if (snsDirectAdapter == null) {
				sendDirectMessageListToUI(new ArrayList<DiretMsg>(), false);
			} else if(snsDirectAdapter.getCount() == 0) {
				snsListView.dismissMorePrg(null);
			}
			sendMessageByObjUpdate(6, null);
			break;
		case GET_MORE_DIRECT_MSG:
			Toast.makeText(SnsDMUserTalkActivity.this,
					getResources().getString(R.string.sns_direct_failed),
					Toast.LENGTH_SHORT).show();
			LogUtil.i(TAG, TAG + "actionFailure: GET_NEXT_INBOXMSG failed");
			// The "more" label comes back so the user can tap to try the next page again.
			sendMessageByObjUpdate(6, null);
			snsListView.dismissMorePrg(getString(R.string.sns_more));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key is not handled by this activity
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// If a request is running, isUpdate stays true and the reload is tried on a later resume.
		if (isUpdate && isNotRefreshingMethod()) {
			isUpdate = false;
			loadDirectMessageData(false);
		}
		super.onResume();
		stopTiming("DirectMessage");
	}

	/**
	 * synchronized keeps two callers from both passing the isNotRefreshing check and starting
	 * requests. Calls made while a request is running are ignored, though currentRefreshType is
	 * still overwritten.
	 */
	public synchronized void refresh(final String op, String refreshType) {
		currentRefreshType = refreshType;
		if (isNotRefreshingMethod()) {
			setRefreshing(false);
			showProgressAction();
			if ("op_get_home_feeds".equals(op)) {
				LogUtil.i(TAG, TAG + "refresh :  OP_GET_HOME_FEEDS....");
				sendLoadFeedsMessage();
			} else if ("op_get_prepage_feeds".equals(op)) {
				LogUtil.i(TAG, TAG + "refresh :  OP_GET_PREPAGE_FEEDS....");
				// A new BoxMessage goes with each previous-page request.
				boxMessage = new BoxMessage();
				TwitterController.getInstance().getInboxMsgPrePage(
						SnsDMUserTalkActivity.this, boxMessage);
			} else if ("op_database".equals(op)) {
				LogUtil.i(TAG, TAG + "refresh :  is load database....");
				loadDirectMessageData(false);
			}
		}
	}

	public void showProgressAction() {
		// Posted to mHandler, so the indicator changes on the main thread, after any messages
		// already queued.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A next-page load shows progress in the list footer instead (see queryMore), so
				// showRefresh is passed false here.
				if ("more_to_refresh".equals(currentRefreshType)) {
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

	private void sendMessageByObjUpdate(int type, DirectMessage obj) {
		Message message = new Message();
		message.what = type;
		message.obj = obj;
		mHandler.sendMessage(message);
	}

	/**
	 * Created on the thread that builds the activity, so messages posted from the worker threads
	 * are handled on the UI thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 6) {
				notifyAction();
			} else if (msg.what == NEED_UPDATE) {
				if (msg.obj != null) {
					RefreshMessage tempMessage = (RefreshMessage) msg.obj;
					refresh(tempMessage.getOp(), tempMessage.getRefreshTag());
				}
			} else {
				// Once the adapter exists, list messages update it in place; until then, a list
				// message creates it.
				if (snsDirectAdapter != null) {
					switch (msg.what) {
					// feedsList load
					case SnsStatusUtils.CREATE_FEEDLIST:
						if (msg.obj != null
								&& (((DirectMessage) msg.obj)
										.getmDirectMessageList() != null)) {
							// hasNextPage runs before the adapter update so that isMoreStart is
							// current for the footer check below.
							hasNextPage();
							snsDirectAdapter
									.createDirectMessageAllList(((DirectMessage) msg.obj)
											.getmDirectMessageList());
							// setSelection is posted so that it runs after notifyDataSetChanged
							// has been handled, scrolling the rebuilt list to the top.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									snsListView.setSelection(0);
									LogUtil.i(
											"sns",
											TAG + "handleMessage :SNS ......setSelection........");
								}
							});
							snsDirectAdapter.notifyDataSetChanged();
							// After a next-page load (isMore true) that still has pages, the
							// footer goes back to its tap-for-more label.
							if (((DirectMessage) msg.obj).isMoreMethod() && !isMoreStart) {
								snsListView.dismissMorePrg(getString(R.string.sns_more));
							}
							// An empty list hides the footer text completely (null label).
							if (((DirectMessage) msg.obj)
									.getmDirectMessageList().size() == 0) {
								snsListView.dismissMorePrg(null);
							}
							LogUtil.i(TAG, TAG + "handleMessage :SNS ......CREATE_FEEDLIST........");
						}
						break;
					// feedsListItem update
					case SnsStatusUtils.UPDATE_FEED_ITEM:
						if (msg.obj != null
								&& !StringUtil.isNullOrEmpty(((DirectMessage) msg.obj).getUserId())) {
							snsDirectAdapter.notifyDataSetChanged();
							LogUtil.i(TAG, TAG + "handleMessage :SNS ......UPDATE_FEED_ITEM........");
						}
						break;
					// feedsListItem delete
					case SnsStatusUtils.DELETE_FEED_ITEM:
						LogUtil.i(TAG, TAG + "handleMessage :SNS ......DELETE_FEED_ITEM........");
						break;
					// next page feedsList
					case SnsStatusUtils.GET_MORE_FEED:
						LogUtil.i(TAG, TAG + "handleMessage :SNS ......GET_MORE_FEED........");
						if (msg.obj != null
								&& (((DirectMessage) msg.obj)
										.getmDirectMessageList() != null)) {
							hasNextPage();
							snsDirectAdapter
									.addDirectMessageAllList(((DirectMessage) msg.obj)
											.getmDirectMessageList());
							snsDirectAdapter.notifyDataSetChanged();
						}
						break;
					// feedsListItem add
					case SnsStatusUtils.ADD_FEED_ITEM:
						LogUtil.i(TAG, TAG + "handleMessage :SNS ......ADD_FEED_ITEM........");
						break;
					// direct message create
					case SnsStatusUtils.CREATE_DIRECTMESSAGE:
						LogUtil.i(TAG, TAG + "handleMessage :SNS ......CREATE_DIRECTMESSAGE........");
						break;
					default:
						break;
					}
				} else {
					// init DATA
					if (msg.obj != null
							&& ((DirectMessage) msg.obj)
									.getmDirectMessageList() != null) {
						// The adapter is created from the first list that arrives; later list
						// messages go through the branch above.
						snsDirectAdapter = new SnsDirectMessageAdapter(
								SnsDMUserTalkActivity.this,
								((DirectMessage) msg.obj)
										.getmDirectMessageList(), listViewAddOn);
						hasNextPage();
						snsListView.setAdapter(snsDirectAdapter);
						if (((DirectMessage) msg.obj).getmDirectMessageList()
								.size() == 0) {
							snsListView.dismissMorePrg(null);
						}
						LogUtil.i(TAG, TAG + "handleMessage :INIT data >>>>>>>>>>>> success");
					}
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
			// List positions count header views, so the header count is subtracted first: with one
			// header, a tap at position 3 reads adapter row 2.
			if (snsDirectAdapter != null) {
				DiretMsg tempMessage = snsDirectAdapter
						.getDirectMessageProfile(position
								- snsListView.getHeaderViewsCount());
				if (tempMessage != null) {
					Intent i = new Intent(this, SnsDMIMActivity.class);
					i.putExtra("sns_dm", tempMessage);
					i.putExtra("isFromSnsChooseFriend", false);

					// NEED_UPDATE is reused here as the request code.
					startActivityForResult(i, NEED_UPDATE);
				}
			}

	}

	/**
	 * Only raises a flag; no reload happens until onResume, so changes made while another screen
	 * is on top are picked up on return.
	 */
	private DataBaseChange directDBChange = new DataBaseChange() {

		@Override
		public void onDBChange() {
			LogUtil.i(TAG, "setOnChangeListener start................. :");
			isUpdate = true;
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 matches the case in onOptionsItemSelected.
		menu.add(
				0,
				0,
				0,
				getString(R.string.sns_new) + " "
						+ getString(R.string.direct_msg)).setIcon(
				R.drawable.menu_bg_new);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu item 0 and the title button both open SnsChooseFriendActivity.
		switch (item.getItemId()) {
		case 0:
			Intent intent = new Intent();
			intent.setClass(SnsDMUserTalkActivity.this,
					SnsChooseFriendActivity.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_right_btn:
			Intent intent = new Intent();
			intent.setClass(SnsDMUserTalkActivity.this,
					SnsChooseFriendActivity.class);
			startActivity(intent);
			break;
		}
	}
}
