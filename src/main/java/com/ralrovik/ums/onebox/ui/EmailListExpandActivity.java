/*
 * Shows one mail folder, or the fax list, as a pull-to-refresh list and handles what the user does
 * on it: opening, searching, bulk deleting, marking as read, forwarding, replying, resending and
 * loading older mail. Rows are loaded from the local email database on background threads and
 * reach the UI through mHandler or runOnUiThread. Network work goes through OneboxController's
 * request action, which reports back through actionSuccess and actionFailure. A pull refresh
 * chains pullEmail to getUniMsg, and the result count decides whether a load-more footer is
 * offered and saved per user. Selection mode is held in mFlagOper, mTempList and the adapter's
 * check-box flag, and setAdapterFalse leaves it.
 */
package com.ralrovik.ums.onebox.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.contact.service.AutoSyncService;
import com.ralrovik.ums.mix.BaseMixActivity;
import com.ralrovik.ums.mix.MixHelper;
import com.ralrovik.ums.onebox.adapter.EmailListExpandAdapter;
import com.ralrovik.ums.onebox.logic.OneboxConfigXML;
import com.ralrovik.ums.onebox.logic.OneboxController;
import com.ralrovik.ums.onebox.model.BaseMessage;
import com.ralrovik.ums.onebox.model.Email;
import com.ralrovik.ums.onebox.model.EmailAccount;
import com.ralrovik.ums.onebox.view.EmailRefreshListView;
import com.ralrovik.ums.sns.ui.SnsZoomControl;
import com.ralrovik.ums.sns.view.PullToRefreshListView;
import com.ralrovik.ums.utils.DateFormatUtil;
import com.ralrovik.ums.utils.FileUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.EmailConfigDbHelper;
import com.ralrovik.ums.utils.db.EmailDbHelper;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.model.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Implements ActionHandlerListener to receive network results, View.OnClickListener for the title
 * and confirm buttons, and Observer so that update can trigger a database reload.
 */
public class EmailListExpandActivity extends BaseMixActivity implements ActionHandlerListener, View.OnClickListener, Observer {

	private static final String		TAG					  = "EmailListExpandActivity";

	/**
	 * 从首页进入的标识
	 */
	public static final String		FROM_MAIN			  = "isFromMain";

	/**
	 * Message codes for mHandler. INIT delivers the first database load, REFRESH and
	 * REFRESH_TIMEOUT throttle reloads while the user scrolls, and NOTIFY only redraws. REFRESH
	 * and NOTIFY are public so that code holding this handler from the controller's map can send
	 * them.
	 */
	private static final int		HANDLER_INIT		  = 1;

	public static final int			HANDLER_REFRESH		  = 2;

	public static final int			HANDLER_NOTIFY		  = 3;

	private static final int		HANDLER_REFRESH_TIMEOUT	= 4;

	/**
	 * 收件箱类型
	 */
	protected int					mBoxType;

	/**
	 * 从传真进入判断标识
	 */
	public static final String		INTENT_FAX			  = "fax";

	/**
	 * Backing list handed to the adapter in HANDLER_INIT. refreshUpPageData clears and refills
	 * this same list in place rather than replacing it.
	 */
	protected List<BaseMessage>	   mEmailList			  = new ArrayList<BaseMessage>();

	protected EmailListExpandAdapter mAdapter;

	/**
	 * True when every row is checked. It picks the select-all button label and is reset to false
	 * whenever selection mode starts or ends.
	 */
	private boolean				   isSecAll;

	private Button				   backBtn;

	/**
	 * 标题
	 */
	private TextView				titleTxt;

	/**
	 * Bottom bar holding the delete or mark-read confirm button. It is visible only in selection
	 * mode.
	 */
	private RelativeLayout		   mLayoutBottom;

	/**
	 * mBtnSecAll has two roles: outside selection mode it is the new-mail button in the inbox, and
	 * inside selection mode it toggles select-all.
	 */
	private Button				   mBtnSecAll, mBtnDelOrRead;

	protected EmailRefreshListView	mLv;

	protected OneboxController	   mController			  = OneboxController.getInstance();

	/**
	 * 选中邮件的集合
	 */
	private List<BaseMessage>		mSecList;

	/**
	 * 收件人邮箱
	 */
	protected String				mEmailName			  = null;
	/**
	 * 是否从首页进入
	 */
	private boolean				   isFromMain			  = false;

	/**
	 * 加载更多的标识
	 */
	public static final String		FLAG_MORE			  = "more";

	/**
	 * The search field and its clear button are created in code. Every text change runs search,
	 * and unableSearch and openSearch lock and unlock the field while a network refresh runs.
	 */
	private EditText			    mEtSearch;

	private ProgressDialog		    pDialog;

	private ProgressBar			    mPb;

	private ImageButton				mIbClear;

	/**
	 * 从传真处过来
	 */
	private boolean					isFax;

	/**
	 * Copy of the full list taken when a search starts, and null when no search is active. search
	 * filters from it and copies it back when the query is emptied.
	 */
	private List<BaseMessage>	    mSearchList;

	/**
	 * Uppercased query from the previous search pass. When the new query contains it, the already
	 * narrowed list is filtered instead of the full copy.
	 */
	private String				    mTempSearch;

	/**
	 * The handler is created with no looper argument on the thread that builds the activity, so
	 * every case runs there and may touch views.
	 */
	private Handler				    mHandler			  = new Handler() {
															@Override
															public void handleMessage(Message msg) {
																switch (msg.what) {
																	// 第一次载入数据
																	case HANDLER_INIT:
																		// The query result may be null. The adapter is built
																		// anyway, so later refreshes and menus find a
																		// non-null mAdapter.
																		List<BaseMessage> list = (List<BaseMessage>) msg.obj;
																		if (list != null) {
																			mEmailList.addAll(list);
																		}
																		dialogDismiss();
																		mPb.setVisibility(View.GONE);
																		// The adapter is created only here, once the first
																		// load arrives. Until then mAdapter is null, which
																		// is why most handlers check it.
																		mAdapter = new EmailListExpandAdapter(EmailListExpandActivity.this, mEmailList, mBoxType, mEmailName);
																		mLv.setAdapter(mAdapter);
																		mLv.changeHeightDelay(1000);
																		break;
																	// 已经存在数据时，刷新数据,时间要大于三秒
																	case HANDLER_REFRESH:
																		// A reload runs only if at least 3000 ms have passed
																		// since the last one and the list is not scrolling.
																		// Example: last reload at 8000, now 10000, a gap of
																		// 2000 ms, so a timeout message is queued for 3 s
																		// later instead.
																		long time = System.currentTimeMillis();
																		// Any pending timeout is dropped, so repeated
																		// refresh requests collapse into one delayed retry.
																		this.removeMessages(HANDLER_REFRESH_TIMEOUT);
																		if (time - refreshTime >= 3000 && mLv.getScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
																			update(null, msg.obj);
																			refreshTime = time;
																		} else {
																			if (!isFinishing()) {
																				this.sendEmptyMessageDelayed(HANDLER_REFRESH_TIMEOUT, 3000);
																			}
																		}
																		// 继续检查滚动状态
																	case HANDLER_REFRESH_TIMEOUT:
																		// Reached from a timeout message and, since the
																		// refresh case has no break, straight after the
																		// refresh case. When the list is idle it reloads
																		// through update; while it scrolls it queues another
																		// refresh 3 s later, so the cycle repeats until
																		// scrolling stops.
																		if (mLv.getScrollState() == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
																			update(null, msg.obj);
																		} else {
																			if (!isFinishing()) {
																				this.sendEmptyMessageDelayed(HANDLER_REFRESH, 3000);
																			}
																		}
																		break;
																	// Only redraws the rows the adapter already holds
																	// and resizes the footer; it returns without
																	// touching the database.
																	case HANDLER_NOTIFY:
																		if (mAdapter != null) {
																			mAdapter.notifyDataSetChanged();
																			// 长度要改变
																			mLv.changeFooterViewHeight();
																		}
																		return;
																	default:
																		LogUtil.e(TAG, "handleMessage:what:" + msg.what);
																		break;
																}

															}
														};

	private static final int		REFRESH_TIME		  = 3000;

	/**
	 * Time in ms of the last reload made by the refresh case. It starts at 0, so the first refresh
	 * always passes the 3-second check.
	 */
	private long					refreshTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// initIntent runs first so that mBoxType is known when the static
		// EmailRefreshListView.isShow flag is set. That flag is set before setContentView inflates
		// the list view.
		initIntent();
		if (mBoxType == 1) {
			EmailRefreshListView.isShow = true;
		} else {
			EmailRefreshListView.isShow = false;
		}
		setContentView(R.layout.onebox_messages_by_date);

		super.onCreate(savedInstanceState);
		// init comes before addListener and setImage because both use the views it looks up.
		// initData comes last because its result is delivered to those views.
		init();
		addListener();
		setImage();
		initData();
	}

	/**
	 * Looks up the views and sets up the title bar for two hosting modes: standalone, where the
	 * back button finishes, or inside the main frame, where it opens the side menu.
	 */
	private void init() {
		backBtn = (Button) findViewById(R.id.title_left_btn);
		mBtnSecAll = (Button) findViewById(R.id.title_right_btn);
		mBtnSecAll.setVisibility(View.INVISIBLE);
		mBtnSecAll.setText("");
		if (isFromMain == false) {
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setText(R.string.back);
			backBtn.setBackgroundResource(R.drawable.back_button_selector);
			backBtn.setOnClickListener(this);
			mBtnSecAll.setBackgroundResource(R.drawable.back_button_selector);
		} else {
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MixHelper.openMenuBar();
					MixHelper.refreshMenu();
				};
			});
			mBtnSecAll.setBackgroundResource(R.drawable.mix_left_btn_selector);
		}
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setVisibility(View.VISIBLE);
		titleTxt.setText(R.string.onebox_folderlist_inbox);
		mLayoutBottom = (RelativeLayout) findViewById(R.id.onebox_all_email_delete_layout);
		mLayoutBottom.setVisibility(View.GONE);
		mLv = (EmailRefreshListView) findViewById(R.id.messageLstview);
		mLv.setFooterViewImg(R.drawable.conversations_bg);
		mEtSearch = new EditText(this);
		mIbClear = new ImageButton(this);
		mEtSearch.clearFocus();
		// Only the inbox offers load-more and the new-mail button. Whether the footer starts as a
		// load-more link comes from the per-user flag that setInitMore saved after the last sync.
		if (mBoxType == 1) {
		    if(isInitMore()){
		    	isClickMore = true;
		    	showMore();
		    }else{
		    	mLv.disMoreProgressByClick("");
		    }
		    //预先设置好固定高度
			mLv.setHeight(mLv.getHeight());
			mBtnSecAll.setBackgroundResource(R.drawable.common_new_btn_selector);
			mBtnSecAll.setVisibility(View.VISIBLE);
		}
		titleBackground = (LinearLayout) findViewById(R.id.message_title_lay);
		mBtnDelOrRead = (Button) findViewById(R.id.email_btn_confirm);
		setTitleByBoxType();
		mPb = (ProgressBar) findViewById(R.id.email_pb);
		mPb.setVisibility(View.VISIBLE);
	}

	private void dialogDismiss() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	/**
	 * Reads the folder type, account address, hosting mode and fax flag. With no extras, mBoxType
	 * stays 0 and mEmailName stays null.
	 */
	private void initIntent() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mBoxType = bundle.getInt("boxType");
			mEmailName = bundle.getString("emailName");
			isFromMain = bundle.getBoolean(FROM_MAIN);
			isFax = bundle.getBoolean(INTENT_FAX);
		}
		LogUtil.d(TAG, "BoxType:" + mBoxType + ":EmailName:" + mEmailName);
	}

	public void setImage() {
		titleBackground.setBackgroundResource(R.drawable.relaxation_rcs_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This flag is set before a detail, draft or new-mail screen opens. On return the list is
		// reloaded once from the database so changes made there show up.
		if (mAdapter != null) {
			if (mAdapter.isRefreshPageFlag()) {
				refreshDataByDb();
				mAdapter.setRefreshPageFlag(false);
			}

		}
		// The handler is registered here and removed in onDestroy, so code going through the
		// controller can reach this screen's handler only while the screen exists.
		mController.getHandlerMap().put(OneboxController.EMAIL_LIST_KEY, mHandler);

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The query runs off the main thread. Fax mode loads entries of type 5 for the account;
		// otherwise the folder is loaded by box type and address. The result goes to HANDLER_INIT,
		// which builds the adapter.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<BaseMessage> list;
				if (isFax) {
					list = mController.getEmailDao().queryEmailByType(5, mEmailName);
				} else {
					list = mController.getEmailDao().queryEmailListByBoxTypeAndEmailName(mBoxType, mEmailName);
				}
				Message mes = new Message();
				mes.what = HANDLER_INIT;
				mes.obj = list;
				mHandler.sendMessage(mes);
			}
		});
		thread.setName(TAG);
		thread.start();
	}

	private void refreshDataByDb() {
		// Runs the same query as initData, but the result replaces the existing list through
		// refreshUpPageData instead of building a new adapter.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				List<BaseMessage> list;
				if (isFax) {
					list = mController.getEmailDao().queryEmailByType(5, mEmailName);
				} else {
					list = mController.getEmailDao().queryEmailListByBoxTypeAndEmailName(mBoxType, mEmailName);
				}
				refreshUpPageData(list);
			}
		});
		thread.setName(TAG);
		thread.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first leaves selection mode, then finishes a standalone screen. Inside the
		// main frame it returns false, so this activity does not consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mAdapter != null && mAdapter.isShowCheckBox()) {
				setAdapterFalse();
				return true;
			}
			if (false == isFromMain) {
				finish();
			} else {
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 根据收件箱的类型，设置标题信息
	 */
	private void setTitleByBoxType() {
		// Fax mode takes precedence over the box type. In box 1 a null address means the combined
		// view across accounts, so the all-inboxes title is used. Box types not listed keep the
		// inbox title set in init.
		if (isFax) {
			titleTxt.setText(R.string.fax);
		} else {
			switch (mBoxType) {
				case 1:
					if (mEmailName == null)
						titleTxt.setText(R.string.all_inboxes);
					else
						titleTxt.setText(R.string.onebox_folderlist_inbox);
					break;
				case 5:
					titleTxt.setText(R.string.onebox_folderlist_draft);
					break;
				case 2:
					titleTxt.setText(R.string.sent_mail);
					break;
				case 6:
					titleTxt.setText(R.string.onebox_folderlist_outbox);
					break;
				case 3:
					titleTxt.setText(R.string.onebox_folderlist_thrash);
					break;
				case 4:
					titleTxt.setText(R.string.onebox_folderlist_timing);
					break;
			}
		}
	}

	private LinearLayout	titleBackground;

	/**
	 * Wires the buttons, context menu, row taps, pull-to-refresh, load-more and search. It must
	 * run after init, which creates every view used here.
	 */
	private void addListener() {
		mBtnSecAll.setOnClickListener(this);
		mBtnDelOrRead.setOnClickListener(this);
		registerForContextMenu(mLv);

		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EmailListExpandAdapter.ChildViewHolder holder = (EmailListExpandAdapter.ChildViewHolder) view.getTag();
				// List positions include header views, so the header count is subtracted to get
				// the adapter index. The same index is used for getItem and passed to the detail
				// screen.
				int index = position - mLv.getHeaderViewsCount();
				Email email = mAdapter.getItem(index);
				Context mContext = EmailListExpandActivity.this;
				if (email != null) {
					// In selection mode a tap toggles the row and counts the checked rows across
					// the whole list. Example: with 3 rows all checked the button reads
					// unselect-all; with 1 checked it reads select-all and, in delete mode, the
					// confirm button reads Delete(1).
					if (mAdapter.isShowCheckBox()) {
						// 点击checkBox
						holder.checkBox.toggle();
						email.setChecked(!email.isChecked());
						List<BaseMessage> list = mAdapter.getEmailList();
						if (list != null) {
							int count = 0;
							for (BaseMessage mes : list) {
								Email testEmail = (Email) mes;
								if (testEmail.isChecked()) {
									count++;
								}

							}
							if (count == list.size()) {
								isSecAll = true;
								mBtnSecAll.setText(R.string.un_select_all);
							} else if (count == 0) {
								mBtnSecAll.setText(R.string.email_select_all);
								isSecAll = false;
							} else {
								mBtnSecAll.setText(R.string.email_select_all);
								isSecAll = false;
							}
							// mFlagOper picks the confirm label: a positive value means delete, a
							// negative value means mark as read.
							if (mFlagOper > 0) {
								mBtnDelOrRead.setText(mContext.getString(R.string.delete) + "(" + count + ")");
							} else if (mFlagOper < 0) {
								mBtnDelOrRead.setText(mContext.getString(R.string.email_mark_read) + "(" + count + ")");
							}
						}
					} else {
						// 点击文本列表
						if(email.getBoxType()==5){
							//草稿箱
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							// Drafts reopen in the editor in draft mode, found by email id. The
							// refresh flag makes onResume reload the list afterwards.
							intent.setClass(mContext, NewEmailActivity.class);
							bundle.putInt("newEmailType", NewEmailActivity.TYPE_DRAFT);
							bundle.putString("emailId", email.getEmailId());
							intent.putExtras(bundle);
							mAdapter.setRefreshPageFlag(true);
							mContext.startActivity(intent);
						}else if (email.getMsgType() == 5) {
							// 传真
							String attaPath = email.getAttaPath();
							// A message of type 5 is treated as a fax, and its attachment path is
							// checked before viewing. A null path, or one that contains .tif,
							// shows a failure toast.
							LogUtil.d(TAG, "onItemClick:fax path:" + attaPath);

							if (attaPath != null && !attaPath.contains(".tif")) {
								// 如果正在下载或者下载失败则重新执行下载邮件
								if (!new File(attaPath).exists() || new File(attaPath).length() != 0) {
									// Reached when the file is missing or not empty; an existing
									// empty file gets the failure toast instead. A download flag
									// of 1 offers a new download. Otherwise an existing file opens
									// in the zoom viewer, and a missing file also offers a new
									// download.
									if (email.getDownloadFlag() == 1) {
										reLoadFax(email).show();
									} else {
										// 正常查看传真
										if (new File(attaPath).exists()) {
											// The zoom viewer takes an Activity model whose id is
											// the local file path and whose type is mms.
											Activity feed = new Activity();
											feed.setSnsType("mms");
											feed.setId(attaPath);
											Intent intent = new Intent(mContext, SnsZoomControl.class);
											intent.putExtra("photoString", feed);
											mAdapter.setRefreshPageFlag(true);
											mContext.startActivity(intent);
											// 标记已读
											email.setReadFlag(1);
											// The read state is updated in memory, on the row and
											// in the database. No server status request is sent on
											// this path.
											mAdapter.setEmailIsReadOrNot(holder, true);
											mController.getEmailDao().setEmailToReadOrUnreadByMsgId(email.getEmailId(), 1);
										} else {
											reLoadFax(email).show();
										}
									}
								} else {
									LogUtil.e(TAG, "onItemClick:attach path:" + attaPath);
									Toast.makeText(mContext, R.string.fax_fail, Toast.LENGTH_LONG).show();
								}
							} else {
								LogUtil.e(TAG, "onItemClick:attach path:" + attaPath);
								Toast.makeText(mContext, R.string.fax_fail, Toast.LENGTH_LONG).show();
							}
						} else {
							// 邮件
							Intent intent = new Intent();
							intent.setClass(mContext, EmailDetailActivity.class);
							Bundle bundle = new Bundle();
							// The detail screen receives the header-adjusted list index together
							// with the box type and address, not an email id.
							bundle.putInt("Index", index);
							bundle.putString("boxType", mBoxType + "");
							bundle.putString("emailName", mEmailName);
							intent.putExtras(bundle);
							mAdapter.setRefreshPageFlag(true);
							mContext.startActivity(intent);
							// 标记已读
							email.setReadFlag(1);
							mAdapter.setEmailIsReadOrNot(holder, true);
						}
					}
				}
			}
		});

		mLv.setStartRefreshListener(new PullToRefreshListView.StartRefreshListener() {

			@Override
			public void startRefreshThings() {
				// Pull-to-refresh locks search and starts pullEmail with this activity as
				// listener. Search is reopened in the PULL_EMAIL or GET_UNI_MSG_EMAIL_BY_TIMER
				// callbacks.
				LogUtil.e(TAG, "startRefresh-----------------------");
				unableSearch();
				mLv.showRefresh();
				pullEmail(EmailListExpandActivity.this);
			}

			@Override
			public void loadMoreOnClickData() {
				// isClickMore lets only one load-more request run at a time. It is cleared when a
				// request goes out and set again only by a success with at least 20 results or by
				// a failure tagged more, so taps in between are ignored.
				if(!isClickMore){
					LogUtil.e(TAG, "onClickLoadMore.isClickMore:" + isClickMore);
				}else{
					LogUtil.e(TAG, "load more-----------------------");
					unableSearch();
					isClickMore = false;
					mLv.showMoreProgress(getString(R.string.email_load_more));
					// Load-more asks for messages older than the oldest time stored locally,
					// passing it as the end time with an empty start time.
					String eTime = EmailDbHelper.getInstance(EmailListExpandActivity.this).getMinTime(null);
					mController.getOneboxRequestAction().getUniMsgByTimer(EmailListExpandActivity.this, "2", 1, 160, 1, "", eTime,
							AASManager.getInstence().getUserInfo().getUserid());
				}
			}
			@Override
			public void loadMoreData(){}

		});

		/**
		 * 设置搜索事件
		 */
		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every change re-runs search on the trimmed text. Setting the text from code, as
				// refreshUpPageData does, triggers it as well.
				String search = mEtSearch.getText().toString().trim();
				search(search);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 取消
			case R.id.title_left_btn:
				// The left button first cancels selection mode; outside selection mode it finishes
				// only when the screen is standalone.
				if (mAdapter != null && mAdapter.isShowCheckBox()) {
					setAdapterFalse();
				} else {
					if (false == isFromMain) {
						finish();
					}
				}
				break;
			// 选择全部 或者取消
			case R.id.title_right_btn:
				if (mAdapter != null && mAdapter.isShowCheckBox()) {
					// Select-all is applied to every row through the adapter. The count shown
					// afterwards is either the adapter count or 0.
					isSecAll = isSecAll ? false : true;
					mAdapter.setSelectStatus(isSecAll);
					mAdapter.notifyDataSetChanged();
					int count = 0;
					if (isSecAll) {
						count = mAdapter.getCount();
						mBtnSecAll.setText(R.string.un_select_all);
					} else {
						mBtnSecAll.setText(R.string.email_select_all);
						count = 0;
					}
					if (mFlagOper > 0) {
						mBtnDelOrRead.setText(getString(R.string.delete) + "(" + count + ")");
					} else if (mFlagOper < 0) {
						mBtnDelOrRead.setText(getString(R.string.email_mark_read) + "(" + count + ")");
					}
				} else {
					// Outside selection mode this is the new-mail button, which works only when at
					// least one mail account is configured.
					List<EmailAccount> accounts = EmailConfigDbHelper.getInstance().queryAllEmail();
					if (accounts == null || accounts.isEmpty()) {
						Toast.makeText(EmailListExpandActivity.this, R.string.send_email_by_fail_info, Toast.LENGTH_LONG).show();
					} else {
						newEmail();
					}
				}
				break;
			case R.id.email_btn_confirm:
				// Gathers the checked rows into mSecList, which the delete dialog later passes to
				// delEmail and removes from the list. If no row is checked, nothing happens.
				mSecList = new ArrayList<BaseMessage>();
				List<BaseMessage> idList = mAdapter.getEmailList();
				if (idList == null || idList.isEmpty()) {
					return;
				}
				for (int i = 0; i < idList.size(); i++) {
					Email email = (Email) idList.get(i);
					if (email.isChecked()) {
						mSecList.add(email);
					}
				}
				if (mSecList.size() != 0) {
					if (mFlagOper > 0) {
						showDelDialog(isSecAll).show();
					} else if (mFlagOper < 0) {
						if (mSecList != null) {
							String title = getString(R.string.onebox_message_detail_mark_read_dialog_title);
							String msg = getString(R.string.onebox_message_detail_mark_read_dialog_content);
							dialog(title, msg, mSecList).create().show();
						}
					}
				}
				break;
		}
	}

	/**
	 * 向服务器拉信，一号多箱，所以每次都拉全部邮件
	 */
	public void pullEmail(final ActionHandlerListener listener) {
		// Asks the server to pull mail for every configured account address. With an empty address
		// list it shows a toast and reports a PULL_EMAIL failure to the listener, which closes the
		// refresh indicator.
		List<String> list = EmailConfigDbHelper.getInstance().queryAllEmailAddressID();
		if (list != null && list.isEmpty()) {
			Toast.makeText(this, R.string.onebox_yout_not_add_email, Toast.LENGTH_SHORT).show();
			listener.actionFailure(ActionTypes.PULL_EMAIL, null, "email list is null");
		} else {
			OneboxController controller = OneboxController.getInstance();
			controller.getOneboxRequestAction().pullEmail(listener, list);
		}
	}
	
	
	/**
	 * 是否初始化为more
	 */
	private boolean isInitMore() {
		// The flag is stored per user under FLAG_MORE followed by the user id. With no user info,
		// the id is concatenated as the text null. The default is false.
		OneboxConfigXML config = new OneboxConfigXML();
		String userId = null;
		if (AASManager.getInstence().getUserInfo() != null) {
			userId = AASManager.getInstence().getUserInfo().getUserid();
		}
		return config.read(FLAG_MORE + userId, false);
	}
	/**
	 * 设置是否初始化为more
	 */
	private void setInitMore(boolean isShow) {
		OneboxConfigXML config = new OneboxConfigXML();
		String userId = null;
		if (AASManager.getInstence().getUserInfo() != null) {
			userId = AASManager.getInstence().getUserInfo().getUserid();
		}
		config.save(FLAG_MORE + userId, isShow);
	}

	public void getUniMsg(ActionHandlerListener listener) {
		OneboxController controller = OneboxController.getInstance();
		// This is the second step after a pull. It requests messages starting at the time stored
		// under E_MAIL plus the user id, or 20000101000000 when nothing is stored. The reply
		// reaches actionSuccess as GET_UNI_MSG_EMAIL_BY_TIMER.
		OneboxConfigXML config = new OneboxConfigXML();
		String userId = null;
		if (AASManager.getInstence().getUserInfo() != null) {
			userId = AASManager.getInstence().getUserInfo().getUserid();
		}
		String time = config.read("E_MAIL:" + userId, "20000101000000");
		controller.getOneboxRequestAction().getUniMsgByTimer(listener, "2", 1, 32, 1, time, "", userId);
	}

	protected AlertDialog.Builder dialog(String title, String msg, final List<BaseMessage> emailList) {
		AlertDialog.Builder b;
		// When the screen is hosted in the main frame, this dialog and the others built here use
		// the parent activity as their context.
		if (isFromMain) {
			b = new AlertDialog.Builder(getParent());
		} else {
			b = new AlertDialog.Builder(this);
		}
		b.setTitle(title);
		b.setMessage(msg);
		b.setPositiveButton(getString(R.string.comfirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProDialog(getString(R.string.operate_wait));
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						// Only rows that are both unread and checked are changed. Each one is
						// marked read in the database and in memory, unchecked, and its id added
						// to one server status request with the value 1.
						List<String> idList = new ArrayList<String>();
						for (int i = 0; i < emailList.size(); i++) {
							Email email = (Email) emailList.get(i);
							if (email.getReadFlag() == 0 && email.isChecked()) {
								mController.getEmailDao().setEmailToReadOrUnreadByMsgId(email.getEmailId(), 1);
								email.setReadFlag(1);
								email.setChecked(!email.isChecked());
								idList.add(email.getEmailId());
							}
						}
						mController.getOneboxRequestAction().setMsgStat(null, idList, "1");
						// Views and the unread badge are touched only back on the UI thread.
						// setAdapterFalse then restores the full list saved in mTempList.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								dismissProDialog();
								setAdapterFalse();
								mController.updateMainFrameUnreadCount(MainFrameActivity.UnreadType.EMAIL_UNREAD);
							}
						});
					}
				});
				thread.start();
			}
		});
		b.setNegativeButton(getString(R.string.cancel), new EmailDetailActivity.DialogInterfaceBuilder());
		return b;
	}

	protected void dismissProDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

	protected void showProDialog(CharSequence message) {
		// One progress dialog is created lazily and reused. If it is already showing, it is
		// dismissed and shown again with the new message; it is cancelable, so the user can close
		// it before the work ends.
		if (pDialog == null) {
			if (isFromMain) {
				pDialog = new ProgressDialog(getParent());
			} else {
				pDialog = new ProgressDialog(this);
			}
		}
		pDialog.setIndeterminate(true);
		pDialog.setMessage(message);
		pDialog.setCancelable(true);
		if (pDialog.isShowing()) {
			pDialog.dismiss();
		}
		pDialog.show();
	}

	private AlertDialog showDelDialog(boolean allDelte) {
		AlertDialog.Builder builder;
		if (isFromMain) {
			builder = new AlertDialog.Builder(getParent());
		} else {
			builder = new AlertDialog.Builder(this);
		}

		builder.setTitle(R.string.delete);
		builder.setMessage(R.string.delete_record);
		builder.setPositiveButton(R.string.setting_blacklist_delete, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showProDialog(getText(R.string.onebox_deleting));
				// delEmail does database work and may start network requests, so it runs off the
				// main thread. The adapter list is changed only afterwards, on the UI thread.
				Thread thread = new Thread() {
					@Override
					public void run() {
						EmailListExpandActivity.delEmail(mSecList, EmailListExpandActivity.this, mBoxType);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mAdapter.getEmailList().removeAll(mSecList);
								dismissProDialog();
								setAdapterFalse();
							}
						});
					}
				};
				thread.start();
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		return builder.create();
	}

	/**
	 * 删除选中的邮件：垃圾箱中的邮件彻底删除，其他邮件移到垃圾箱
	 * 
	 * @param list
	 * @param listener
	 * @param boxType
	 */
	public static void delEmail(List<BaseMessage> list, final ActionHandlerListener listener, int boxType) {
		// In box 3, server-side emails get box_type 7 locally and a server request sent on its own
		// thread with their attachment paths; local-only emails lose their attachment files and
		// their rows. In any other box, server-side emails get request_state 1 and a server
		// request, and every selected email gets box_type 3.
		int size = list.size();
		if (boxType == 3) {
			final List<String> serverList = new ArrayList<String>();
			List<String> localList = new ArrayList<String>();
			final ArrayList<String> attachList = new ArrayList<String>();
			for (int i = 0; i < size; i++) {
				Email email = (Email) list.get(i);
				if (email.getIsServerEmail() == 1) {
					serverList.add(email.getEmailId());
					attachList.add(email.getAttaPath());
				} else {
					deleteAttachs(email.getAttaPath());
					localList.add(email.getEmailId());
				}
			}
			if (serverList.size() > 0) {
				ContentValues cv = new ContentValues();
				cv.put("box_type", 7);
				OneboxController.getInstance().getEmailDao().updateEmailByMsgIdsBatch(serverList, cv);
				Thread thread = new Thread() {
					@Override
					public void run() {
						OneboxController.getInstance().getOneboxRequestAction().mgtMessageInfoUI(listener, "2", serverList, "eml", 0, attachList);
					}
				};
				thread.start();
			}
			if (localList.size() > 0) {
				OneboxController.getInstance().getEmailDao().deleteEmailByIdBatch(localList);
			}
		} else {
			List<String> idList = new ArrayList<String>();
			List<String> lc = new ArrayList<String>();
			// Records whether any server-side email was unread, so that in the inbox the main
			// frame unread count is recalculated only when the deletion could change it.
			boolean isHasUnread = false;
			for (int i = 0; i < size; i++) {
				Email email = (Email) list.get(i);
				if (email.getIsServerEmail() == 1) {
					idList.add(email.getEmailId());
					if (email.getReadFlag() == 0) {
						isHasUnread = true;
					}
				}
				lc.add(email.getEmailId());
			}
			if (idList.size() > 0) {
				ContentValues cv = new ContentValues();
				cv.put("request_state", 1);
				OneboxController.getInstance().getEmailDao().updateEmailByMsgIdsBatch(idList, cv);
				OneboxController.getInstance().getOneboxRequestAction().mgtMessageInfo(listener, "1", idList, "eml", 0);
			}
			ContentValues cv = new ContentValues();
			cv.put("box_type", 3);
			OneboxController.getInstance().getEmailDao().updateEmailByMsgIdsBatch(lc, cv);
			if (boxType == 1 && isHasUnread) {
				OneboxController.getInstance().updateMainFrameUnreadCount();
			}
		}
	}

	/**
	 * 1.勾选状态设为false 2.恢复标记前的列表 3.底部Layout隐藏
	 */
	protected void setAdapterFalse() {
		// Mark-read mode had narrowed the list to unread rows, so the saved full list is copied
		// back and the backup is dropped. Delete mode has no backup and leaves the list as it is.
		if (mFlagOper < 0 && mTempList != null) {
			List<BaseMessage> list = mAdapter.getEmailList();
			if (list != null) {
				list.clear();
				list.addAll(mTempList);
				mTempList.clear();
				mTempList = null;
			}
		}
		mAdapter.setShowCheckBox(false);
		mBtnSecAll.setVisibility(View.INVISIBLE);
		mLayoutBottom.setVisibility(View.GONE);
		isSecAll = false;
		mAdapter.setSelectStatus(isSecAll);
		mAdapter.notifyDataSetChanged();
		if (isFromMain) {
			backBtn.setBackgroundResource(R.drawable.mix_left_btn_selector);
			backBtn.setText("");
			mBtnSecAll.setText("");
			mBtnSecAll.setBackgroundResource(R.drawable.mix_left_btn_selector);
		} else {
			backBtn.setBackgroundResource(R.drawable.back_button_selector);
			backBtn.setText(R.string.back);
			mBtnSecAll.setText("");
			mBtnSecAll.setBackgroundResource(R.drawable.back_button_selector);
		}
		// The back listener is replaced because setAdapterTrue had routed it to this activity's
		// onClick. The new listener opens the side menu when hosted in the main frame and finishes
		// otherwise.
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (true == isFromMain) {
					MixHelper.openMenuBar();
					MixHelper.refreshMenu();
				} else {
					finish();
				}

			}
		});
		mLv.refreshComplete("");
		mLv.changeFooterViewHeight();
		// In the inbox the right button goes back to its new-mail role.
		if (mBoxType == 1) {
			mBtnSecAll.setVisibility(View.VISIBLE);
			mBtnSecAll.setBackgroundResource(R.drawable.common_new_btn_selector);
		}
	}

	/**
	 * Enters selection mode: check boxes appear, the right button becomes select-all, the left
	 * button becomes a cancel handled in onClick, and the confirm label starts at a count of 0.
	 * Both callers set mFlagOper before calling this, and the label depends on it.
	 */
	protected void setAdapterTrue() {
		mAdapter.setShowCheckBox(true);
		mBtnSecAll.setText(R.string.email_select_all);
		mBtnSecAll.setVisibility(View.VISIBLE);
		mBtnSecAll.setBackgroundResource(R.drawable.button_white);
		mAdapter.notifyDataSetChanged();
		// 显示底部Layout
		mLayoutBottom.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		isSecAll = false;
		if (mFlagOper > 0) {
			mBtnDelOrRead.setText(getString(R.string.delete) + "(0)");
		} else if (mFlagOper < 0) {
			mBtnDelOrRead.setText(getString(R.string.email_mark_read) + "(0)");
		}
		backBtn.setText(R.string.cancel);
		backBtn.setBackgroundResource(R.drawable.button_white);
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
		// Every failure closes the waiting dialog and reopens search. For a timed fetch, an error
		// message of three colon-separated parts ending in more, such as a:b:more, means a
		// load-more request failed, so the load-more link is enabled again.
		LogUtil.d(TAG, "actionFailure:action:" + action + ":errorType:" + errorType + ":errormsg:" + errorMsg);
		dialogDismiss();
		switch (action) {
			case PULL_EMAIL:
				mLv.refreshComplete("");
				openSearch();
				break;
			case GET_UNI_MSG_EMAIL_BY_TIMER:
				openSearch();
				if (errorMsg != null) {
					String[] strs = errorMsg.split(":");
					if (strs.length == 3) {
						if (FLAG_MORE.equals(strs[2])) {
							isClickMore = true;
							mLv.disMoreProgressByClick(getString(R.string.email_load_more));
						}
					}
				}
				mLv.refreshComplete("");
				break;
		}
	}

	// 是否能够更多加载
	private boolean	isClickMore;

	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		// A successful pull starts getUniMsg, so a refresh ends only when the timed fetch returns.
		// CHANGE_SKIN reapplies the title background.
		LogUtil.d(TAG, "actionSuccess:action:" + action + ":msg:" + msg);
		dialogDismiss();
		switch (action) {
			case PULL_EMAIL:
				// 邮件拉取完成都后再进行列表的版本与服务器进行信息的同步
				getUniMsg(this);
				break;
			case CHANGE_SKIN:
				setImage();
				break;
			case GET_UNI_MSG_EMAIL_BY_TIMER:
				mLv.refreshComplete("");
				openSearch();
				// The reply has the form x:count or x:count:more. Example: x:15:more is a
				// load-more that returned fewer than 20, so load-more is removed and the saved
				// flag cleared; x:25 from a refresh shows load-more and saves the flag. A
				// load-more returning 20 or more enables the link again.
				String[] strs = msg.split(":");
				if (strs.length < 2) {
					LogUtil.e(TAG, "error:length:" + strs.length);
				} else {
					int size = Integer.valueOf(strs[1]);
					if (strs.length == 3) {
						if (FLAG_MORE.equals(strs[2])) {
							// 已经没有更多
							if (size - 20 < 0) {
								mLv.removeMoreListener();
								mLv.disMoreProgressByClick("");
								setInitMore(false);
							} else {
								isClickMore = true;
								mLv.disMoreProgressByClick(getString(R.string.email_load_more));
							}
						}
					} else {
						if (size - 20 >= 0) {
							isClickMore = true;
							showMore();
							setInitMore(true);
						}
					}
				}
				break;
		}
	}

	/**
	 * Load-more is shown only in the inbox, and only when the list view has its more text view.
	 */
	private void showMore() {
		if (mBoxType == 1) {
			TextView tv = mLv.getMoreTextView();
			if (tv != null) {
				mLv.setMoreListener();
				mLv.showMoreText(getString(R.string.email_load_more));
			}
		}
	}

	/**
	 * Called from background threads, so all work is posted to the UI thread. The list is cleared
	 * even when there is no adapter but refilled only when there is one.
	 */
	protected void refreshUpPageData(final List<BaseMessage> msgList) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 清空原有EmailList数据
				if (mEmailList != null) {
					mEmailList.clear();
				}
				// 设置新的邮件集合
				if (msgList != null && mAdapter != null) {
					mEmailList.addAll(msgList);
				}
				// 更新adapter
				if (mAdapter != null) {
					// Selection mode is left through setAdapterFalse, which also redraws. With an
					// active search, the copy is emptied and the text cleared; the TextWatcher
					// then calls search with an empty query, which has nothing to restore and
					// simply redraws the new list.
					String words = mEtSearch.getText().toString().trim();
					if (mAdapter.isShowCheckBox()) {
						setAdapterFalse();
					} else {
						if (!StringUtil.isNullOrEmpty(words)) {
							mSearchList.clear();
							mEtSearch.setText("");
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				dialogDismiss();
				mPb.setVisibility(View.GONE);
				mLv.changeFooterViewHeight();
			}
		});
	}

	@Override
	protected void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		// The progress dialog is dismissed and the handler unregistered, so no refresh messages
		// are routed to the destroyed screen.
		super.onDestroy();
		dismissProDialog();
		mController.getHandlerMap().remove(OneboxController.EMAIL_LIST_KEY);
	}

	@Override
	public void update(Observable observable, Object data) {
		LogUtil.d(TAG, "[update]");
		// 如果没有勾选删除,刷新页面
		if (mAdapter != null && mAdapter.isShowCheckBox() == false) {
			refreshDataByDb();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1, 2 and 3 (new, mark read, delete) are the ids tested in onPrepareOptionsMenu
		// and onOptionsItemSelected.
		menu.add(0, 1, 1, getString(R.string.onebox_show_mms_new)).setIcon(R.drawable.menu_bg_new);
		menu.add(0, 2, 2, getString(R.string.email_mark_read)).setIcon(R.drawable.menu_bg_markasread);
		menu.add(0, 3, 3, getString(R.string.delete)).setIcon(R.drawable.menu_bg_delete);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs before each display. New needs an account; mark-read and delete need a non-empty
		// list; all three are disabled in selection mode. Trash hides new and mark-read, and every
		// box except the inbox hides mark-read.
		List<EmailAccount> accounts = EmailConfigDbHelper.getInstance().queryAllEmail();
		if (accounts == null || accounts.isEmpty()) {
			menu.findItem(1).setEnabled(false);
		} else {
			menu.findItem(1).setEnabled(true);
		}
		if (mAdapter == null) {
			menu.findItem(2).setEnabled(false);
			menu.findItem(3).setEnabled(false);
		} else {
			menu.findItem(2).setEnabled(true);
			menu.findItem(3).setEnabled(true);
			List<BaseMessage> list = mAdapter.getEmailList();
			if (list == null || list.size() <= 0) {
				menu.findItem(3).setEnabled(false);
				menu.findItem(2).setEnabled(false);
			} else {
				menu.findItem(2).setEnabled(true);
				menu.findItem(3).setEnabled(true);
			}
			if (mAdapter.isShowCheckBox()) {
				menu.findItem(1).setEnabled(false);
				menu.findItem(2).setEnabled(false);
				menu.findItem(3).setEnabled(false);
			}
			if (mBoxType == 3) {
				menu.findItem(1).setVisible(false);
				menu.findItem(2).setVisible(false);
			}
			if (mBoxType != 1) {
				menu.findItem(2).setVisible(false);
			}
		}
		return true;
	}

	private void newEmail() {
		// Opens a blank composer with an empty usr extra. The refresh flag makes onResume reload
		// the list on return.
		Intent intent = new Intent(this, NewEmailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("usr", "");
		intent.putExtras(bundle);
		if (mAdapter != null) {
			mAdapter.setRefreshPageFlag(true);
		}
		startActivity(intent);
	}

	/**
	 * Context menu id for the read or unread toggle. It differs from ids 0 to 7, which the other
	 * context items use.
	 */
	private static final int	READ_UNREAD_ID	  = 8;

	public static final String	SEMICOLON		  = ";";

	/**
	 * 标记已读,未读标识
	 */
	private int					mFlagOper;

	/**
	 * 修改之前的列表值
	 */
	private ArrayList<BaseMessage>	mTempList;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1: { // new email
			newEmail();
			break;
		}
		case 2: { // mark as read
			// Mark-read mode saves the full list in mTempList and shows only unread rows;
			// setAdapterFalse puts the full list back.
			mFlagOper = -1;
			mTempList = new ArrayList<BaseMessage>();
			ArrayList<BaseMessage> list = new ArrayList<BaseMessage>();
			List<BaseMessage> getList = mAdapter.getEmailList();
			if (getList != null) {
				for (BaseMessage mes : getList) {
					mTempList.add(mes);
					if (mes.getReadFlag() == 0) {
						list.add(mes);
					}
				}
				getList.clear();
				getList.addAll(list);
			}
			// 预先设置好固定高度
			mLv.setHeight(mLv.getHeight());
			// The list view height is fixed before entering selection mode, because the narrowed
			// list can be shorter than before.
			setAdapterTrue();
			mLv.refreshComplete("");
			mLv.changeFooterViewHeight();
			break;
		}
		case 3: { // delete
			// Delete mode leaves the list unchanged and only shows the check boxes.
			mFlagOper = 1;
			setAdapterTrue();
			break;
		}
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The context menu is offered only outside selection mode. Outbox rows (box 6) get resend,
		// edit and save-as-draft; other rows get forward, reply and reply all. Inbox rows also get
		// a read or unread toggle based on the row's current state.
		if (mAdapter != null && mAdapter.isShowCheckBox() == false) {
			menu.setHeaderTitle(R.string.email_title);
			menu.add(0, 0, 0, R.string.email_view);
			if (mBoxType == 6) {
				menu.add(0, 5, 5, R.string.onebox_show_mms_resend);
				menu.add(0, 6, 6, R.string.edit);
				menu.add(0, 7, 7, R.string.email_save_draft);
			} else {
				menu.add(0, 2, 2, R.string.onebox_show_mms_shift);
				menu.add(0, 3, 3, R.string.sns_replay);
				menu.add(0, 4, 4, R.string.email_reply_all);
			}
			if (mBoxType == 1) {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				// info.position counts header views, so they are subtracted before indexing the
				// list. An out-of-range position adds no toggle item.
				int position = info.position - mLv.getHeaderViewsCount();
				List<BaseMessage> mList = mAdapter.getEmailList();
				if (position >= 0 && position < mList.size()) {
					Email email = (Email) mList.get(position);
					if (email.getReadFlag() == 0) {
						// 标记为已读
						menu.add(0, READ_UNREAD_ID, READ_UNREAD_ID, R.string.email_mark_read);
					} else {
						// 标记为未读
						menu.add(0, READ_UNREAD_ID, READ_UNREAD_ID, R.string.email_mark_unread);
					}
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The position is recomputed without headers and checked against the list size, so a
		// position beyond the current list does nothing.
		int position = info.position - mLv.getHeaderViewsCount();
		LogUtil.d(TAG, "onContextItemSelected:position:" + position);
		List<BaseMessage> mList = mAdapter.getEmailList();
		if (position >= 0 && position < mList.size()) {
			Email email = (Email) mList.get(position);
			switch (item.getItemId()) {
				case 0:
					// The row's view holder lets the row be shown as read at once, before the
					// detail screen opens.
					EmailListExpandAdapter.ChildViewHolder holder = (EmailListExpandAdapter.ChildViewHolder) info.targetView.getTag();
					Intent intent = new Intent();
					intent.setClass(this, EmailDetailActivity.class);
					// 标记已读
					mAdapter.setEmailIsReadOrNot(holder, true);
					Bundle bundle = new Bundle();
					bundle.putInt("Index", position);
					bundle.putString("boxType", mBoxType + "");
					bundle.putString("emailName", mEmailName);
					intent.putExtras(bundle);
					mAdapter.setRefreshPageFlag(true);
					startActivity(intent);
					// 标记已读
					email.setReadFlag(1);
					break;
				case 2:
					List<EmailAccount> fArr = EmailConfigDbHelper.getInstance().queryAllEmail();
					if (fArr != null && !fArr.isEmpty()) {
						Intent intent1 = new Intent();
						Bundle bundle1 = new Bundle();
						intent1.setClass(this, NewEmailActivity.class);
						bundle1.putInt("newEmailType", NewEmailActivity.TYPE_FORWARD);
						bundle1.putString("emailId", email.getEmailId());
						intent1.putExtras(bundle1);
						startActivity(intent1);
					} else {
						Toast.makeText(this, R.string.send_email_by_fail_info, Toast.LENGTH_LONG).show();
					}
					break;
				case 3:
					List<EmailAccount> rArr = EmailConfigDbHelper.getInstance().queryAllEmail();
					if (rArr != null && !rArr.isEmpty()) {
						Intent intent2 = new Intent();
						Bundle bundle2 = new Bundle();
						bundle2.putInt("newEmailType", NewEmailActivity.TYPE_REPLY);
						bundle2.putString("emailId", email.getEmailId());
						intent2.setClass(this, NewEmailActivity.class);
						intent2.putExtras(bundle2);
						startActivity(intent2);
					} else {
						Toast.makeText(this, R.string.send_email_by_fail_info, Toast.LENGTH_LONG).show();
					}
					break;
				case 4:
					List<EmailAccount> rallArr = EmailConfigDbHelper.getInstance().queryAllEmail();
					if (rallArr != null && !rallArr.isEmpty()) {
						Intent intentAll = new Intent();
						Bundle aBundle = new Bundle();
						aBundle.putInt("newEmailType", NewEmailActivity.TYPE_REPLY_ALL);
						aBundle.putString("emailId", email.getEmailId());
						intentAll.setClass(this, NewEmailActivity.class);
						intentAll.putExtras(aBundle);
						startActivity(intentAll);
					} else {
						Toast.makeText(this, R.string.send_email_by_fail_info, Toast.LENGTH_LONG).show();
					}
					break;
				case 7:
					// 发件箱中的邮件保存为草稿
					saveDraft(email.getEmailId());
					// Saving as a draft moves the email out of this folder in the database, so its
					// row is removed from the list at once.
					mList.remove(position);
					mAdapter.notifyDataSetChanged();
					mLv.changeFooterViewHeight();
					break;
				case 5:
					List<EmailAccount> sArr = EmailConfigDbHelper.getInstance().queryAllEmail();
					if (sArr != null && !sArr.isEmpty()) {
						// reSend queues the send through the service and writes new times, so only
						// a redraw is needed afterwards.
						reSend(email);
						mAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(this, R.string.send_email_by_fail_info, Toast.LENGTH_LONG).show();
					}
					break;
				case 6:
					List<EmailAccount> qArr = EmailConfigDbHelper.getInstance().queryAllEmail();
					if (qArr != null && !qArr.isEmpty()) {
						Intent intent6 = new Intent();
						Bundle bundle6 = new Bundle();
						intent6.setClass(this, NewEmailActivity.class);
						bundle6.putInt("newEmailType", NewEmailActivity.TYPE_EDIT);
						bundle6.putString("emailId", email.getEmailId());
						intent6.putExtras(bundle6);
						startActivity(intent6);
					} else {
						Toast.makeText(this, R.string.send_email_by_fail_info, Toast.LENGTH_LONG).show();
					}
					break;
				case READ_UNREAD_ID:
					// 标记已读、标记未读
					if (email.getReadFlag() == 1) {
						List<String> list1 = new ArrayList<String>();
						list1.add(email.getEmailId());
						// Unlike the batch mark-read path, these status requests pass this
						// activity as listener, so their results arrive in actionSuccess or
						// actionFailure.
						mController.getOneboxRequestAction().setMsgStat(this, list1, "0");
						email.setReadFlag(0);
						mController.getEmailDao().setEmailToReadOrUnreadByMsgId(email.getEmailId(), 0);
					} else {
						List<String> idList = new ArrayList<String>();
						idList.add(email.getEmailId());
						mController.getOneboxRequestAction().setMsgStat(this, idList, "1");
						email.setReadFlag(1);
						mController.getEmailDao().setEmailToReadOrUnreadByMsgId(email.getEmailId(), 1);
					}
					// Either branch changes the unread total, so the main frame badge is
					// recalculated before the redraw.
					mController.updateMainFrameUnreadCount(MainFrameActivity.UnreadType.EMAIL_UNREAD);
					mAdapter.notifyDataSetChanged();
					break;
			}
		}
		return true;
	}

	/**
	 * 把邮件移到草稿箱
	 */
	public static void saveDraft(String msgId) {
		// Changes only the box_type of this message id to 5. The toast uses the application
		// context because the method is static.
		ContentValues cv = new ContentValues();
		cv.put("box_type", 5);
		OneboxController.getInstance().getEmailDao().updateEmailByMsgId(msgId, cv);
		// 提示成功
		Toast.makeText(RalroVikDroid.getContext(), RalroVikDroid.getContext().getString(R.string.onebox_add_message_pop_savemessage_ok), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 重发邮件
	 * 
	 * @param email
	 */
	public static void reSend(Email email) {
		// Hands the send to AutoSyncService through an intent carrying the SEND_EMAIL operation,
		// with recipient strings built by NewEmailActivity.buildEmailStr, the body and the
		// attachment paths. Afterwards the local and server times are both set to the current UTC
		// time, in the database and on the object.
		Intent intent1 = new Intent(RalroVikDroid.getContext(), AutoSyncService.class);
		intent1.putExtra("snd", email.getFrom());
		intent1.putExtra("rcv", NewEmailActivity.buildEmailStr(email.getTo()));
		intent1.putExtra("ttl", email.getTheme());
		intent1.putExtra("mType", "5");
		intent1.putExtra("ctlg", "");
		intent1.putExtra("txt", getEmailContent(email));
		intent1.putExtra("textType", "0");
		intent1.putExtra("cc", NewEmailActivity.buildEmailStr(email.getCc()));
		intent1.putExtra("bcc", NewEmailActivity.buildEmailStr(email.getBcc()));
		intent1.putStringArrayListExtra("filePaths", getAttaList(email));
		intent1.putExtra("time", "");
		intent1.putExtra("_ID", email.getmId());
		intent1.putExtra("OPERATION", "com.ralrovik.contact.service.SEND_EMAIL");
		RalroVikDroid.getContext().startService(intent1);

		String time = DateFormatUtil.getUtcTime();
		ContentValues cv = new ContentValues();
		cv.put("local_time", time);
		cv.put("server_time", time);
		OneboxController.getInstance().getEmailDao().updateEmailById(email.getmId(), cv);
		email.setLocalTime(time);
		email.setServerTime(time);
	}

	/**
	 * 获取邮件内容
	 */
	private static String getEmailContent(Email email) {
		String emailTxt = null;
		// Bodies whose than2kb flag is 1 are read from the file at txtPath; all other bodies use
		// the inline text.
		if (email.getThan2kb() == 1) {
			emailTxt = FileUtil.fileToStr(email.getTxtPath());
		} else {
			emailTxt = email.getTxt();
		}
		return emailTxt;
	}

	/**
	 * 获取邮件附件集合
	 */
	private static ArrayList<String> getAttaList(Email pageEmail) {
		// Attachment paths are stored as one string joined by semicolons. Example: a.jpg;b.pdf
		// gives two entries; a null or empty string gives an empty list.
		ArrayList<String> list = new ArrayList<String>();
		if (!StringUtil.isNullOrEmpty(pageEmail.getAttaPath())) {
			String[] attaPathAry = pageEmail.getAttaPath().split(SEMICOLON);
			for (int i = 0; i < attaPathAry.length; i++) {
				String path = attaPathAry[i];
				list.add(path);
			}
			return list;
		} else {
			return list;
		}
	}

	/**
	 * 重新加载传真
	 */
	protected AlertDialog.Builder reLoadFax(final Email email) {
		// Offers to download the fax again by its message id. On success the id returned in msg is
		// used to read the row again, and its attachment path and a cleared download flag are
		// copied onto the in-memory email so the next tap can open it.
		AlertDialog.Builder b;
		if (isFromMain) {
			b = new AlertDialog.Builder(getParent());
		} else {
			b = new AlertDialog.Builder(this);
		}
		b.setMessage(R.string.reload_mes);
		b.setPositiveButton(getString(R.string.comfirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 下载邮件
				showProDialog(getString(R.string.operate_wait));
				ActionHandlerListener actionListener = new ActionHandlerListener() {
					@Override
					public void actionSuccess(ActionTypes action, String msg) {
						pDialog.dismiss();
						Email e = mController.getEmailDao().queryEmailObjById(msg);
						email.setAttaPath(e.getAttaPath());
						email.setDownloadFlag(0);
						Toast.makeText(RalroVikDroid.getContext(), R.string.load_suc, Toast.LENGTH_LONG).show();
					}

					@Override
					public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
						pDialog.dismiss();
						Toast.makeText(RalroVikDroid.getContext(), R.string.load_fail, Toast.LENGTH_LONG).show();
					}
				};
				OneboxController.getInstance().getOneboxRequestAction().getUniMsgById(actionListener, email.getMsgId(), false);
			}
		});
		b.setNegativeButton(getString(R.string.cancel), null);
		return b;
	}

	/**
	 * 防止拉信过程中搜索
	 */
	private void unableSearch() {
		// Disables the field and its keyboard and shows a refreshing hint; openSearch undoes all
		// three.
		mEtSearch.setEnabled(false);
		mEtSearch.setInputType(InputType.TYPE_NULL);
		mEtSearch.setHint(getString(R.string.sns_refresh) + "...");
	}

	/**
	 * 打开搜索开关
	 */
	private void openSearch() {
		mEtSearch.setEnabled(true);
		mEtSearch.setInputType(InputType.TYPE_CLASS_TEXT);
		mEtSearch.setHint(getString(R.string.onebox_advanced_search_search));
	}

	private void search(String words) {
		if (StringUtil.isNullOrEmpty(words)) {
			// The clear button is visible only while there is query text.
			mIbClear.setVisibility(View.INVISIBLE);
		} else {
			mIbClear.setVisibility(View.VISIBLE);
		}
		if (mAdapter != null) {
			ArrayList<BaseMessage> searchList = new ArrayList<BaseMessage>();
			List<BaseMessage> emailList = mAdapter.getEmailList();
			// The first non-empty query copies the full list. mTempSearch is reset so that this
			// first pass filters the copy.
			if (mSearchList == null && !StringUtil.isNullOrEmpty(words)) {
				mTempSearch = null;
				mSearchList = new ArrayList<BaseMessage>();
				mSearchList.addAll(emailList);
			}
			// An empty query copies the saved list back into the adapter list and ends the search
			// by setting the copy to null.
			if (StringUtil.isNullOrEmpty(words)) {
				mTempSearch = null;
				if (mSearchList != null && !mSearchList.isEmpty()) {
					emailList.clear();
					emailList.addAll(mSearchList);
					mSearchList.clear();
				}
				mSearchList = null;
				mAdapter.notifyDataSetChanged();
				mLv.changeFooterViewHeight();
			} else {
				if (mSearchList != null && mSearchList.size() > 0) {
					int size = 0;
					String s = words.toUpperCase();
					// If the new query contains the previous one, the current narrowed list is
					// filtered; otherwise the full copy is. Example: AB then ABC filters the AB
					// results; AB then X filters the full copy.
					if (mTempSearch != null && s.contains(mTempSearch)) {
						size = emailList.size();
						for (int i = 0; i < size; i++) {
							Email mes = (Email) emailList.get(i);

							// A row matches if its sender, recipient, subject, text or HTML text
							// contains the query. Both sides are uppercased, so case is ignored,
							// and continue stops at the first matching field so each row is added
							// once.
							if (mes.getFrom() != null && mes.getFrom().toUpperCase().contains(s)) {
								searchList.add(mes);
								continue;
							}

							if (mes.getTo() != null && mes.getTo().toUpperCase().contains(s)) {
								searchList.add(mes);
								continue;
							}

							if (mes.getTheme() != null && mes.getTheme().toUpperCase().contains(s)) {
								searchList.add(mes);
								continue;
							}

							if (mes.getTxt() != null && mes.getTxt().toUpperCase().contains(s)) {
								searchList.add(mes);
								continue;
							}
							
							if (mes.getHtmlTxt() != null && mes.getHtmlTxt().toUpperCase().contains(s)) {
								searchList.add(mes);
								continue;
							}
						}
					} else {
						size = mSearchList.size();
						for (int i = 0; i < size; i++) {
							Email mes = (Email) mSearchList.get(i);

							if (mes.getFrom() != null && mes.getFrom().toUpperCase().contains(s)) {
								searchList.add(mes);
								continue;
							}

							if (mes.getTo() != null && mes.getTo().toUpperCase().contains(s)) {
								searchList.add(mes);
								continue;
							}

							if (mes.getTheme() != null && mes.getTheme().toUpperCase().contains(s)) {
								searchList.add(mes);
								continue;
							}

							if (mes.getTxt() != null && mes.getTxt().toUpperCase().contains(s)) {
								searchList.add(mes);
								continue;
							}
							
							if (mes.getHtmlTxt() != null && mes.getHtmlTxt().toUpperCase().contains(s)) {
								searchList.add(mes);
								continue;
							}
						}
					}

					emailList.clear();
					emailList.addAll(searchList);
					mLv.setHeight(mLv.getHeight());
					mAdapter.notifyDataSetChanged();
					mLv.changeFooterViewHeight();
					// The query is saved only after a filtering pass, so the next keystroke can
					// compare against it.
					mTempSearch = s;
				}
			}
		}
	}

	/**
	 * Deletes every existing file named in the semicolon-separated path string. Missing files are
	 * skipped, and any exception is logged rather than thrown.
	 */
	public static void deleteAttachs(String attaPath) {
		if (!StringUtil.isNullOrEmpty(attaPath)) {
			try {
				String[] attaPathAry = attaPath.split(SEMICOLON);
				for (int i = 0; i < attaPathAry.length; i++) {
					String path = attaPathAry[i];
					File file = new File(path);
					if (file.exists()) {
						file.delete();
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "deleteAttachs", e);
			}
		}
	}
}
