/*
 * Shows one direct-message conversation with the user passed in the "sns_dm" intent extra and lets
 * the user send replies to them. Background threads read stored messages from the local database
 * and hand them to the main-thread handler wrapped in DirectMessage objects. The first list that
 * arrives builds the adapter, and later lists replace or extend it. Tapping the list header asks
 * TwitterController for older messages, and whether that succeeds or fails, the older page is then
 * read from the database. A reply is stored, handed to DirectMessageSendManager and shown at once
 * as sending; its later state arrives through notifySendMessageState, which matches rows by their
 * send-time string.
 */
package com.ralrovik.ums.sns.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.onebox.view.ResizeListView;
import com.ralrovik.ums.sns.adapter.SnsDirectDetailAdapter;
import com.ralrovik.ums.sns.model.DirectMessage;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.TimeZoneUtil;
import com.ralrovik.ums.utils.db.DirectMsgDbHelper;
import com.ralrovik.ums.utils.image.ImageOnScrollListener;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.SendMessageListener;
import com.ralrovik.ums.utils.transport.im.xmpp.XmppManager;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.DiretMsg;
import com.ralrovik.ums.utils.transport.sns.service.DirectMessageSendManager;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.sns.service.TwitterController;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Sns DMIM Activity 类
 ***/
public class SnsDMIMActivity extends BaseActivity implements ActionHandlerListener, OnClickListener,
		SendMessageListener {
	private static final String TAG = "SnsDMIMActivity";
	/**
	 * Page-size threshold for hasNextPage: fewer than 20 loaded messages and no next-page token
	 * means there is no more history.
	 */
	public static final int NUMS = 20;
	/**
	 * Serves two roles: the handler's what code for hiding the progress bar, and the number of
	 * rows from the bottom within which notifySendMessageState scrolls to the end.
	 */
	private static final int LIMITE_ITEM = 6;
	private ResizeListView directMessageLstView;
	/**
	 * Delay in milliseconds before a page of older messages is posted to the handler.
	 */
	public static final int SLEEPTIMES = 1000;
	private ProgressBar progressDialog;
	private RelativeLayout snsNewFeedMainlay;
	private TextView moreText;
	private ProgressBar moreProgress;
	/**
	 * Becomes true once a reply is sent and travels in the broadcast sent by the title button.
	 */
	private boolean isUpdate = false;
	private LinearLayout moreRefreshLayout;
	private SnsDirectDetailAdapter snsDirectUserAdapter;
	/**
	 * Formatted time of the last reply sent; a new reply whose formatted time equals it is
	 * dropped.
	 */
	private String lastMsgTime;
	private int lastListNum = 0;
	private TextView titleTxt;
	private EditText dmReplyEdt;
	private Button dmReplyBtn;
	/**
	 * Blocks the header click while a history load runs, and also when hasNextPage finds nothing
	 * more to load.
	 */
	private boolean isMoreStart;
	private Button titleAllSnsBtn;
	/**
	 * The conversation partner; its user id keys every database query and every outgoing message.
	 */
	private DiretMsg otherUserInfo;

	private ListViewAddOn listViewAddOn = new ListViewAddOn();
	/**
	 * Size of the last list read from the database; used to restore the scroll position and by
	 * hasNextPage.
	 */
	private int listNum = 0;
	public static final int DPVALUE = 44;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sns_direct_detail);
		// Registers before loading so send-state callbacks reach this activity; onDestroy removes
		// it again.
		DirectMessageSendManager.getInstence().setSendMessageListener(this);
		otherUserInfo = (DiretMsg) getIntent().getSerializableExtra("sns_dm");
		// finish() does not stop onCreate, so the later steps still run; initView and the load
		// thread each check otherUserInfo for null.
		if (otherUserInfo == null) {
			finish();
		}
		initView();
		setListener();
		loadDirectMessage();
	}

	@Override
	protected void onDestroy() {
		DirectMessageSendManager.getInstence().removeSendMessageistener(this);
		if (snsDirectUserAdapter != null) {
			snsDirectUserAdapter.removeAllDirectMessage();
		}
		dismissProgress();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The analytics page name depends on whether the screen was opened from the friend
		// chooser.
		if (getIntent().getBooleanExtra("isFromSnsChooseFriend", false)) {
			GAHelper.getInstance().sendPage("NewTwitterDirectMessage");
			stopTiming("NewTwitterDirectMessage");
		} else {
			GAHelper.getInstance().sendPage("TwitterDirectMessageDetail");
			stopTiming("TwitterDirectMessageDetail");
		}
	}

	private void initView() {
		snsNewFeedMainlay = (RelativeLayout) findViewById(R.id.sns_profile_linearlayout_bg);
		snsNewFeedMainlay.setOnClickListener(this);
		directMessageLstView = (ResizeListView) findViewById(R.id.sns_direct_lstview);
		progressDialog = (ProgressBar) findViewById(R.id.no_sns_more_progres);
		titleAllSnsBtn = (Button) findViewById(R.id.title_left_btn);
		titleAllSnsBtn.setVisibility(View.VISIBLE);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setVisibility(View.VISIBLE);
		if (otherUserInfo != null && !StringUtil.isNullOrEmpty(otherUserInfo.getDisplayName())) {
			titleTxt.setText(otherUserInfo.getDisplayName());
		}
		dmReplyEdt = (EditText) findViewById(R.id.sns_direct_edt);
		dmReplyBtn = (Button) findViewById(R.id.sns_direct_send_btn);
		progressDialog.requestFocus();
		// The "more" row is added as a list header before any adapter is set, so its position is 0
		// and the messages start at 1.
		moreRefreshLayout = (LinearLayout) LinearLayout.inflate(this, R.layout.sns_more_refresh, null);
		moreText = (TextView) moreRefreshLayout.findViewById(R.id.sns_more_refresh);
		moreProgress = (ProgressBar) moreRefreshLayout.findViewById(R.id.no_more_progres);
		// Converts 44 dp to pixels; disHistoryProgress uses this as the offset when it restores
		// the scroll position.
		top = ImageUtil.dip2px(this, DPVALUE);
		// Runs with listNum still 0, so it only selects row 1 and sets the header label.
		disHistoryProgress(getString(R.string.sns_more));
		directMessageLstView.addHeaderView(moreRefreshLayout);
	}

	public void showProgressDialog(String message) {
		progressDialog.setVisibility(View.VISIBLE);
	}

	public void dismissProgress() {
		progressDialog.setVisibility(View.GONE);
	}

	/**
	 * Loads the stored conversation with the other user from the local database.
	 */
	private void loadDirectMessage() {
		// The database read runs off the main thread; its results come back only through mHandler.
		showProgressDialog("");
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (otherUserInfo != null && otherUserInfo.getUserId() != null) {
					List<DiretMsg> directMsg = DirectMsgDbHelper.getInstance(SnsDMIMActivity.this)
							.getConversationInfo(otherUserInfo.getUserId(), false);
					queryListNum(directMsg);
					sendDirectMessageListToUI(directMsg, false);
					// Posted after the list message on the same handler, so the list is built
					// before the progress bar is hidden.
					sendMessageByObjUpdate(LIMITE_ITEM, null);
				}
			}
		}).start();
	}

	private void sendMessageByObjUpdate(int type, DirectMessage msg) {
		sendMessageByObjUpdate(type, msg, 0);
	}

	private void sendMessageByObjUpdate(int type, DirectMessage msg, long delay) {
		android.os.Message message = new android.os.Message();
		message.what = type;
		message.obj = msg;
		mHandler.sendMessageDelayed(message, delay);
	}

	private void queryListNum(List<DiretMsg> directList) {
		if (directList != null) {
			listNum = directList.size();
			LogUtil.i(TAG, "choseFeedsList or nextList  " + listNum);
		}
	}

	/**
	 * A null list posts nothing. Older pages go out as GET_MORE_FEED after SLEEPTIMES; the first
	 * page goes out at once as CREATE_FEEDLIST.
	 */
	private void sendDirectMessageListToUI(List<DiretMsg> directList, boolean isMore) {
		if (directList != null) {
			DirectMessage tempMessage = new DirectMessage();
			tempMessage.setmDirectMessageList(directList);
			tempMessage.setMore(isMore);
			if (isMore) {
				sendMessageByObjUpdate(SnsStatusUtils.GET_MORE_FEED, tempMessage, SLEEPTIMES);
			} else {
				sendMessageByObjUpdate(SnsStatusUtils.CREATE_FEEDLIST, tempMessage);
			}
		}
	}

	// what: 0 create list, 1 update item, 3 more items, 6 hide progress, 11 message being sent
	private Handler mHandler = new Handler() {
		// LIMITE_ITEM always hides progress. Once an adapter exists, the what code is dispatched.
		// Before that, any message that carries a list builds the adapter, whichever code it has,
		// and a message without a list is dropped.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == LIMITE_ITEM) {
				dismissProgress();
			} else if (snsDirectUserAdapter != null) {
				switch (msg.what) {
				case SnsStatusUtils.CREATE_FEEDLIST:
					LogUtil.i(TAG, "SnsDMIMActivityhandleMessage :SNS ......CREATE_FEEDLIST........");
					if (msg.obj != null && ((DirectMessage) msg.obj).getmDirectMessageList() != null) {
						snsDirectUserAdapter
								.createDirectMessageAllList(((DirectMessage) msg.obj).getmDirectMessageList());
						snsDirectUserAdapter.notifyDataSetChanged();
						hasNextPage();
						setEndSelect();
					}
					break;
				case SnsStatusUtils.GET_MORE_FEED:
					LogUtil.i(TAG, "SnsDMIMActivityhandleMessage :SNS ......GET_MORE_FEED........");
					if (msg.obj != null && ((DirectMessage) msg.obj).getmDirectMessageList() != null) {
						snsDirectUserAdapter.addDirectMessageAllList(((DirectMessage) msg.obj).getmDirectMessageList());
						snsDirectUserAdapter.notifyDataSetChanged();
						// Restores the scroll position to where it was before the older messages
						// arrived, and resets the header label.
						disHistoryProgress(SnsDMIMActivity.this.getString(R.string.sns_more));
						hasNextPage();
					}
					break;
				case SnsStatusUtils.UPDATE_FEED_ITEM:
					snsDirectUserAdapter.notifyDataSetChanged();
					LogUtil.i(TAG, "SnsDMIMActivityhandleMessage :SNS ......UPDATE_FEED_ITEM........");
					break;
				case SnsStatusUtils.SEND_DIRMSG:
					if (msg.obj != null && ((DirectMessage) msg.obj).getDirectMsg() != null) {
						snsDirectUserAdapter.sendDirectMessage(((DirectMessage) msg.obj).getDirectMsg());
						snsDirectUserAdapter.notifyDataSetChanged();
						setEndSelect();
					}
					LogUtil.i(TAG, "SnsDMIMActivityhandleMessage :SNS ......SEND_DIRMSG........");
					break;
				}
			} else {
				if (msg.obj != null && ((DirectMessage) msg.obj).getmDirectMessageList() != null) {
					snsDirectUserAdapter = new SnsDirectDetailAdapter(SnsDMIMActivity.this, ((DirectMessage) msg.obj)
							.getmDirectMessageList(), otherUserInfo.getUserId(), listViewAddOn);
					directMessageLstView.setAdapter(snsDirectUserAdapter);
					hasNextPage();
					LogUtil.i(TAG, "SnsDMIMActivityhandleMessage :INIT data >>>>>>>>>>>> success");
					setEndSelect();
				}
			}
		};
	};

	/**
	 * getCount excludes the header, so with one header and 10 messages this selects position 10,
	 * the last message row.
	 */
	public void setEndSelect() {
		if (snsDirectUserAdapter != null) {
			directMessageLstView.setSelection(snsDirectUserAdapter.getCount());
		}
	}

	private int top = 0;

	/**
	 * Keeps the list position after loading older messages and resets the "more" header.
	 */
	private void disHistoryProgress(final String msg) {
		if (directMessageLstView != null && listNum > 0) {
			// Worked example: with 20 messages loaded and one header, this selects position 21 and
			// places it top pixels below the list's top edge.
			directMessageLstView.setSelectionFromTop(listNum + directMessageLstView.getHeaderViewsCount(), top);
			LogUtil.i("sns", "selectListPos getCount : TOP : " + top + " listNum : " + listNum);
		} else {
			// Position 1 is the first row after the header.
			directMessageLstView.setSelection(1);
		}
		// Posted to the handler so the label changes on the main thread even when this is called
		// from a callback.
		mHandler.post(new Runnable() {
			public void run() {
				if (!StringUtil.isNullOrEmpty(msg)) {
					moreText.setText(msg);
				} else {
					moreText.setText("");
				}
				moreProgress.setVisibility(View.GONE);
				LogUtil.i(TAG, "SnsDMIMActivity disHistoryProgress.....");
			}
		});
	}

	class DoMoreOnclickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Ignores taps while a load is running or when no more pages are known.
			if (!isMoreStart) {
				sendMoreDirectMsg();
			}
		}
	}

	private void sendMoreDirectMsg() {
		isMoreStart = true;
		showHistoryProgrees();
		LogUtil.i(TAG, "SnsDMIMActivitygetDirectMessage :  next direct-----------------------message");
		// Passes this activity as the listener; the result returns through actionSuccess or
		// actionFailure.
		TwitterController.getInstance().getMoreDirectMsg(this);
	}

	private void showHistoryProgrees() {
		mHandler.post(new Runnable() {
			public void run() {
				moreText.setText(getString(R.string.sns_more_refush));
				moreProgress.setVisibility(View.VISIBLE);
				LogUtil.i(TAG, "SnsDMIMActivity showHistoryProgrees.....");
			}
		});
	}

	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		dismissProgress();
		switch (action) {
		case GET_MORE_DIRECT_MSG:
			// The remote fetch only fills the database; the older page is then read from there.
			loadHistoryMessage();
			LogUtil.i(TAG, "SnsDMIMActivityactionSuccess:   GET_MORE_DIRECT_MSG -------- success");
			break;
		default:
			break;
		}
	}

	@Override
	public void actionFailure(ActionTypes actionType, ErrorTypes type, String message) {
		dismissProgress();
		switch (actionType) {
		case GET_MORE_DIRECT_MSG:
			Toast.makeText(this, getResources().getString(R.string.sns_direct_failed), Toast.LENGTH_SHORT).show();
			LogUtil.i(TAG, "SnsDMIMActivityactionFailure: GET_NEXT_INBOXMSG failed");
			// still show whatever older messages are stored locally
			loadHistoryMessage();
			break;
		default:
			break;
		}
	}

	/**
	 * Loads older messages of the conversation from the local database.
	 */
	private void loadHistoryMessage() {
		LogUtil.i(TAG, "----more refresh SnsDMIMActivity");
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (otherUserInfo != null && otherUserInfo.getUserId() != null) {
					List<DiretMsg> directMoreMsg = DirectMsgDbHelper.getInstance(SnsDMIMActivity.this)
							.getConversationInfo(otherUserInfo.getUserId(), true);
					queryListNum(directMoreMsg);
					sendDirectMessageListToUI(directMoreMsg, true);
					// A null list posts no GET_MORE_FEED, so hasNextPage never runs; the header is
					// reset and unblocked here instead.
					if (directMoreMsg == null) {
						mHandler.post(new Runnable() {
							public void run() {
								moreText.setText(getString(R.string.sns_more));
								moreProgress.setVisibility(View.GONE);
								isMoreStart = false;
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * Worked example: with 12 messages and both page tokens empty, the header shows the no-more
	 * text and stays blocked. With 20 messages, or if either token is set, the header is enabled.
	 */
	private void hasNextPage() {
		lastListNum = listNum;
		if ((StringUtil.isNullOrEmpty(SNSManager.getPageInfoMap().get("inboxNextPage")) && StringUtil
				.isNullOrEmpty(SNSManager.getPageInfoMap().get("outboxNextPage")))
				&& (lastListNum < NUMS)) {
			disHistoryProgress(getString(R.string.sns_no_more));
			isMoreStart = true;
		} else {
			isMoreStart = false;
			LogUtil.i("sns", "<--------------------------------------------->hasNextPage :" + lastListNum
					+ " <--------------------------------------------->");
		}
	}

	private void setListener() {
		titleAllSnsBtn.setOnClickListener(this);
		dmReplyBtn.setOnClickListener(this);
		moreRefreshLayout.setOnClickListener(new DoMoreOnclickListener());
		dmReplyEdt.setOnClickListener(this);
		// The scroll listener and the adapter share listViewAddOn.
		directMessageLstView.setOnScrollListener(new ImageOnScrollListener(directMessageLstView, listViewAddOn));
		// When the list changes size, for example when the keyboard opens, the view jumps back to
		// the newest message.
		directMessageLstView.setSizeChangeListener(new ResizeListView.IonSizeChangeListener() {
			@Override
			public void onSizeChange(int w, int h, int oldw, int oldh) {
				setEndSelect();
			}
		});
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.sns_direct_send_btn:
			// Without a network connection the shared toast is shown and nothing is sent.
			if (!XmppManager.getInstance().isNetworkConnected()) {
				toast.setText(R.string.notwork_is_not_connect);
				toast.show();
			} else {
				sendDirectMessage(otherUserInfo);
			}
			break;
		case R.id.title_left_btn:
			hideInputMethodManager();
			Intent i = new Intent();
			// Receivers learn whether a reply was sent during this visit; the back key finishes
			// without this broadcast.
			i.putExtra("isupdate", isUpdate);
			i.setAction("com.ralrovik.action.updateConversation");
			sendBroadcast(i);
			finish();
			break;
		case R.id.sns_profile_linearlayout_bg:
			hideInputMethodManager();
			break;
		}
	}

	public void hideInputMethodManager() {
		try {
			InputMethodManager im = (InputMethodManager) dmReplyEdt.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			if (im != null) {
				// getCurrentFocus can return null; any exception that follows is caught and
				// logged.
				im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "", e);
		}
	}

	public void sendDirectMessage(DiretMsg diretMsg) {
		if (diretMsg != null) {
			String message = dmReplyEdt.getText().toString().trim();
			// Text that is empty after trimming, or a missing user id, only shows a hint.
			if (StringUtil.isNullOrEmpty(message) || StringUtil.isNullOrEmpty(diretMsg.getUserId())) {
				Toast.makeText(this, getString(R.string.sns_empty_tips), Toast.LENGTH_SHORT).show();
			} else {
				DiretMsg sendMsg = new DiretMsg();
				sendMsg.setMessage(message);
				sendMsg.setUserId(diretMsg.getUserId());
				DateFormat dateFormat = TimeZoneUtil.getFormat0TimeZone();
				String thisMsgTime = dateFormat.format(new Date()).trim();
				// the send time is used as the message key, so only one message per timestamp
				if (!thisMsgTime.equals(lastMsgTime)) {
					lastMsgTime = thisMsgTime;
					// Both time fields get the same string; notifySendMessageState matches rows by
					// it later.
					sendMsg.setTimeSend(thisMsgTime);
					sendMsg.setLocalTimeSend(thisMsgTime);
					sendMsg.setDisplayName(diretMsg.getDisplayName());
					// 12: sending
					sendMsg.setSendType(SnsStatusUtils.SENDING);
					sendMsg.setSender(DirectMessageSendManager.SEND_FROM_ME);
					// The database insert runs on its own thread, and the row is shown through
					// SEND_DIRMSG without waiting for the insert or the send.
					inertDirMsg(sendMsg);
					DirectMessageSendManager.getInstence().sendMessageControl(sendMsg);
					sendSendingMsgToUI(sendMsg);
					// Clearing the field and setting isUpdate happen only when the reply was
					// accepted.
					dmReplyEdt.setText("");
					isUpdate = true;
				}
			}
		}
	}

	private void sendSendingMsgToUI(DiretMsg directMsg) {
		if (directMsg != null) {
			DirectMessage tempMessage = new DirectMessage();
			tempMessage.setDirectMsg(directMsg);
			sendMessageByObjUpdate(SnsStatusUtils.SEND_DIRMSG, tempMessage);
		}
	}

	private void inertDirMsg(final DiretMsg dirMsg) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DirectMsgDbHelper.getInstance(SnsDMIMActivity.this).insertSendMsg(dirMsg);
				LogUtil.i(TAG, "----inertDirMsg ok " + dirMsg.getDisplayName() + " message :" + dirMsg.getMessage());
			}
		}).start();
	}

	@Override
	public void notifySendMessageState(final int sendType, final DiretMsg msg) {
		// The callback may arrive on any thread; posting it moves the row updates to the main
		// thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (snsDirectUserAdapter != null && snsDirectUserAdapter.getDirectMessageAllList() != null) {
					int size = snsDirectUserAdapter.getDirectMessageAllList().size();
					// Every row is checked; a row without a local send time is matched by its
					// timeSend value instead.
					for (int i = 0; i < size; i++) {
						if (snsDirectUserAdapter.getDirectMessageProfile(i) != null) {
							if (snsDirectUserAdapter.getDirectMessageProfile(i).getLocalTimeSend() != null) {
								checkSendState(snsDirectUserAdapter.getDirectMessageProfile(i).getLocalTimeSend(), msg,
										i, sendType);
							} else if (snsDirectUserAdapter.getDirectMessageProfile(i).getTimeSend() != null) {
								checkSendState(snsDirectUserAdapter.getDirectMessageProfile(i).getTimeSend(), msg, i,
										sendType);
							}
						}
					}
					snsDirectUserAdapter.notifyDataSetChanged();
					if (directMessageLstView != null) {
						int firstVisibleItem = directMessageLstView.getFirstVisiblePosition();
						int visibleItemCount = directMessageLstView.getChildCount();
						int totalItemCount = directMessageLstView.getCount();
						// Worked example: with 40 rows, one header, 10 visible and the first
						// visible at 25, 40 - 35 = 5 < 6, so the list jumps to the end. With the
						// first visible at 20, the gap is 10 and the list stays where it is.
						if (totalItemCount > directMessageLstView.getHeaderViewsCount() + visibleItemCount
								&& totalItemCount - (firstVisibleItem + visibleItemCount) < LIMITE_ITEM) {
							directMessageLstView.setSelection(totalItemCount);
						}
					}
				}
			}
		});
	}

	// sendType: 13 sent, 14 failed, 15 same message rejected, 16 reply not allowed
	public void checkSendState(String timeKey, DiretMsg msg, int pos, int sendType) {
		// Only the row whose time string equals the message's local send time is changed.
		if (msg.getLocalTimeSend().equals(timeKey)) {
			switch (sendType) {
			case SnsStatusUtils.SEND_SUCCESS:
				// On success the row is replaced by the returned message; every other listed
				// result marks the existing row as failed, and the last two also show a toast.
				snsDirectUserAdapter.updateDirectMsg(msg, pos);
				break;
			case SnsStatusUtils.SEND_FAILED:
				DiretMsg temMsg = snsDirectUserAdapter.getDirectMessageProfile(pos);
				temMsg.setSendType(SnsStatusUtils.SEND_FAILED);
				snsDirectUserAdapter.updateDirectMsg(temMsg, pos);
				break;
			case SnsStatusUtils.DIRECT_ER_SAME:
				Toast.makeText(this, getString(R.string.sns_can_not_send_same_message), Toast.LENGTH_SHORT).show();
				DiretMsg temSame = snsDirectUserAdapter.getDirectMessageProfile(pos);
				temSame.setSendType(SnsStatusUtils.SEND_FAILED);
				snsDirectUserAdapter.updateDirectMsg(temSame, pos);
				break;
			case SnsStatusUtils.DIRECT_ER_FOLLOW:
				Toast.makeText(this, getString(R.string.sns_replay_dm_error), Toast.LENGTH_SHORT).show();
				DiretMsg temMsgFollow = snsDirectUserAdapter.getDirectMessageProfile(pos);
				temMsgFollow.setSendType(SnsStatusUtils.SEND_FAILED);
				snsDirectUserAdapter.updateDirectMsg(temMsgFollow, pos);
				break;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press finishes the screen; repeated key events fall through to the
		// default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
