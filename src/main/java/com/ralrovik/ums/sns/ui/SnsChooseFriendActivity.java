/*
 * Lists a user's Twitter friends so one can be picked. The rows first come from the local friend
 * table, which is read on a worker thread. More pages are fetched from the network when the list
 * is scrolled to its end, and the query box filters by display name locally or looks up one screen
 * name on the web. Network requests go to TwitterController with this activity as the listener,
 * and their results come back through actionSuccess and actionFailure, which route to
 * loadMoreFriendList or showWebResult. Paging is gated by the shared flags isRefreshing,
 * isMoreStart, isMoreSuccess and isSearchStat, and pageNum decides where hasNextPage reads the
 * next-page token.
 */
package com.ralrovik.ums.sns.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.logic.AASManager;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.sns.adapter.SnsChooseFriendAdapter;
import com.ralrovik.ums.sns.utils.SnsIcoUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.image.ImageOnScrollListener;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.FriendList;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.Person;
import com.ralrovik.ums.utils.transport.sns.service.SNSManager;
import com.ralrovik.ums.utils.transport.sns.service.TwitterController;

import java.util.ArrayList;
import java.util.List;

public class SnsChooseFriendActivity extends BaseActivity implements ActionHandlerListener, TextWatcher, View.OnClickListener {
	
	private static final String TAG = "SnsChooseFriendActivity";

	private TextView moreText;

	private ProgressBar moreProgress;

	private LinearLayout titleBackground;

	private ListView contactListView;

	/**
	 * Rows loaded from the database; paged network rows are appended to the adapter only, so local
	 * search and clearing the query work from this list alone.
	 */
	private List<ThirdServiceFriend> friendList;

	private SnsChooseFriendAdapter snsChoseFriendAdapter;

	
	private View foregroundView;
	private EditText searchContentEdt;

	/**
	 * Shared buffer for both local and web matches; it is cleared before each search fills it.
	 */
	private List<ThirdServiceFriend> searchFriendList;

	private ImageButton searchClear;
	private Button backBtn;
	private Button findFriendBtn;
	private TextView titleTxt;

	private ProgressDialog progressDialog;

	private ListViewAddOn listViewAddOn = new ListViewAddOn();

	/**
	 * Set to 0 before the database load and to 1 after it, then raised once per network page. At
	 * 1, hasNextPage reads the stored token; above 1, it reads the in-memory page map.
	 */
	private int pageNum ;
	private RelativeLayout searchLayout;

	private LinearLayout moreRefreshLayout;
	private Handler mHandler = new Handler();
	/**
	 * True while a database or page load runs; setAdapter or a page failure clears it.
	 */
	private boolean isRefreshing = false;
	/**
	 * False after a page request fails, which stops scroll paging; only the footer retry can page
	 * until disMoreProgress sets it back to true.
	 */
	private boolean isMoreSuccess = true;
	/**
	 * True while a page request is in flight or when no next-page token exists; either case blocks
	 * further paging.
	 */
	private boolean isMoreStart;
	/**
	 * Fresh buffer for each page request, filled by the controller and read in loadMoreFriendList.
	 */
	private FriendList twitterFollowedList ;
	/**
	 * True while the query box holds non-blank text; it blocks paging so appended rows don't mix
	 * with search results.
	 */
	private boolean isSearchStat = false;
	private RelativeLayout contactNoMatch;
	private Button cancelBtn;

	/**
	 * Taken from the "has_search" extra; when true the search bar is hidden, and showList and
	 * disShowList do nothing.
	 */
	private boolean offSearch;

	private FriendList searchFriendListByWeb;

	private String nextPage=null;

	private UpdateListReceiver receiver = new UpdateListReceiver();
	public boolean isAtTwitterFriend = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sns_chose_friend);
		
		// Both extras must be read before initView, because initView branches on offSearch.
		offSearch = getIntent().getBooleanExtra("has_search", false);
		
		isAtTwitterFriend = getIntent().getBooleanExtra("select_friend", false);

		initView();
		setListener();
		loadDateList();
	}

	private void initView() {
		backBtn = (Button) findViewById(R.id.title_left_btn);
		backBtn.setVisibility(View.VISIBLE);
		
		if(offSearch){
			backBtn.setText(getString(R.string.back));
			backBtn.setBackgroundResource(R.drawable.back_button_selector);
		} else{
			backBtn.setText(getString(R.string.cancel));
			backBtn.setBackgroundResource(R.drawable.button_white);
		}
		
		titleTxt = (TextView) findViewById(R.id.title_txt);

		// Giving focus to the title keeps the query box unfocused at start, so its focus listener
		// does not show the cancel button and overlay on open.
		titleTxt.requestFocus();
		titleTxt.setText(R.string.sns_choose_friend);

		titleBackground = (LinearLayout) findViewById(R.id.choose_contact_chackbox_title_bg);
		contactListView = (ListView) findViewById(R.id.choose_contact_chackbox_listView);
		searchLayout = (RelativeLayout) findViewById(R.id.contacts_search);
		searchContentEdt = (EditText) findViewById(R.id.choose_contact_search_content_txt);
		searchClear = (ImageButton) findViewById(R.id.choose_contact_clear_content_imgbtn);
		searchClear.setVisibility(View.GONE);
		searchFriendList = new ArrayList<ThirdServiceFriend>();
		findFriendBtn = (Button) findViewById(R.id.add_temp_contact_btn);
		
		contactNoMatch = (RelativeLayout) findViewById(R.id.contact_no_match_layout);
		
		// The footer is inflated without a parent because the ListView attaches it as a footer
		// view.
		moreRefreshLayout = (LinearLayout) LinearLayout.inflate(this, R.layout.sns_more_refresh, null);
		moreText = (TextView) moreRefreshLayout.findViewById(R.id.sns_more_refresh);
		moreProgress = (ProgressBar) moreRefreshLayout.findViewById(R.id.no_more_progres);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(this);
		foregroundView = findViewById(R.id.foreground);
		foregroundView.setOnClickListener(this);
		// On focus, the cancel button appears; the overlay appears only for an empty query, and
		// tapping it goes through onClick, which closes the search.
		searchContentEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					cancelBtn.setVisibility(View.VISIBLE);
					if (StringUtil.isNullOrEmpty(searchContentEdt.getText().toString())) {
						foregroundView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		// The guard adds the footer only once, even if initView runs again for the same list.
		if(contactListView.getFooterViewsCount()==0){
			contactListView.addFooterView(moreRefreshLayout);
		}
		contactListView.setFooterDividersEnabled(false);
		
		if(offSearch){
			searchLayout.setVisibility(View.GONE);
			titleTxt.setText(R.string.group_twitter_follower);
		}
		
		// This action string must match the one checked in UpdateListReceiver, or received
		// broadcasts are ignored.
		IntentFilter intentFilter = new IntentFilter("com.ralrovik.ums.contacti.ui.FriendBroadCastReceiver");
		registerReceiver(receiver, intentFilter);
		
	}


	/**
	 * Returns isMoreStart, so true means no further page. It also stores the token in nextPage for
	 * queryMore. After the database load (pageNum 1) the token comes from the saved value keyed by
	 * "twitterFriendNextPage" plus the current user id; from page 2 on it comes from SNSManager's
	 * page map under "twitterFriendNextPage". With no token, the footer spinner is hidden.
	 */
	private boolean hasNextPage() {
		
		if(pageNum == 1){
			String token = "twitterFriendNextPage"+AASManager.getInstence().getUserInfo().getUserid();
			nextPage = SnsIcoUtils.getInstance(RalroVikDroid.getContext()).getUrlByUserid(token);
			if(!StringUtil.isNullOrEmpty(nextPage)){
				
				LogUtil.i(TAG, "facebook comment next page url == " +nextPage+" pageNum : "+pageNum);
				isMoreStart = false;
			}else{
				LogUtil.i(TAG, "comments no next page....");
				isMoreStart = true;
				disMoreProgress();
			}
			
		}else{
			
			nextPage = SNSManager.getPageInfoMap().get("twitterFriendNextPage");
			if(!StringUtil.isNullOrEmpty(nextPage)){
				
				LogUtil.i(TAG, "facebook comment next page url == " +nextPage+" pageNum : "+pageNum);
				isMoreStart = false;
			}else{
				LogUtil.i(TAG, "comments no next page....");
				isMoreStart = true;
				disMoreProgress();
			}
		}

		return isMoreStart;
	}

	private void setListener() {

		// The footer starts with no click action until a failed page installs GetMoreComment.
		moreRefreshLayout.setOnClickListener(null);
		backBtn.setOnClickListener(this);
		searchContentEdt.addTextChangedListener(this);
		findFriendBtn.setOnClickListener(this);
		searchClear.setOnClickListener(this);

		contactListView.setOnScrollListener(new ImageOnScrollListener(contactListView, listViewAddOn) {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				super.onScrollStateChanged(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				// Fires when the last row, including the footer, is visible and the list is longer
				// than the screen. Example: total 20, visible 8, first visible 12 gives 12 + 8 =
				// 20, so it fires; with total 8 and visible 8 it does not.
				if (totalItemCount > 0 && visibleItemCount > 0 && totalItemCount > visibleItemCount && firstVisibleItem + visibleItemCount == totalItemCount) {
					if (isMoreSuccess && !isMoreStart && !isRefreshing && !isSearchStat) {
						queryMore();
					}
				}
			}
		});

	}

	private void disMoreProgress() {
		// Work is posted to the handler created on the main thread so the footer views are changed
		// there whatever thread calls this.
		mHandler.post(new Runnable() {
			public void run() {
				// Setting isMoreSuccess back to true re-enables scroll paging, and the footer is
				// blanked and made unclickable.
				isMoreSuccess = true;
				moreText.setText("");
				moreProgress.setVisibility(View.GONE);
				moreRefreshLayout.setOnClickListener(null);
			}
		});
	}

	/**
	 * Marks the failure so scrolling stops paging and shows retry text. hasNextPage recomputes
	 * isMoreStart, which queryMore had set to true, so the footer tap can retry when a token
	 * exists.
	 */
	private void disMoreProgressByFailed() {
		mHandler.post(new Runnable() {
			public void run() {
				isMoreSuccess = false;
				LogUtil.i(TAG, "disMoreProgressByFailed start!......");
				moreText.setText(getString(R.string.sns_more));
				moreProgress.setVisibility(View.GONE);
				hasNextPage();
				moreRefreshLayout.setOnClickListener(new GetMoreComment());
			}
		});
	}

	private void showMoreProgrees() {
		mHandler.post(new Runnable() {
			public void run() {
				LogUtil.i(TAG, "showMoreProgrees start....");
				moreText.setText(getString(R.string.sns_more_refush));
				moreProgress.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * The flags are set first so further scroll events cannot start a second request. Search is
	 * disabled until a result arrives, and nextPage is the token left by the last hasNextPage
	 * call.
	 */
	private void queryMore() {
		LogUtil.e(TAG, "----queryMore refresh start.........");
		isMoreStart = true;
		isRefreshing = true;
		showMoreProgrees();
		unableSearch();
		twitterFollowedList = new FriendList();
		TwitterController.getInstance().getFriendListNextPage(this, twitterFollowedList,nextPage);

	}

	/**
	 * Calls hasNextPage first to refresh nextPage and isMoreStart. The first call creates the
	 * adapter with the given list and ignores isMore; later calls either append or replace the
	 * rows. Clearing isRefreshing here ends any load that reached this point.
	 */
	private void setAdapter(List<ThirdServiceFriend> contactList, boolean isMore) {
		
		hasNextPage();
		if (snsChoseFriendAdapter == null) {
			snsChoseFriendAdapter = new SnsChooseFriendAdapter(this, contactList, listViewAddOn, offSearch);
			contactListView.setAdapter(snsChoseFriendAdapter);
		} else {
			if (isMore) {
				snsChoseFriendAdapter.addContactList(contactList);
			} else {
				snsChoseFriendAdapter.setContactList(contactList);
			}
			snsChoseFriendAdapter.notifyDataSetChanged();
		}
		isRefreshing = false;
	}

	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		switch (action) {
		case GETFRIENDLIST:
			LogUtil.e(TAG, "----> success " + action + " ");
			loadMoreFriendList();
			break;
		// An empty or failed lookup leaves no match, and showWebResult then shows the no-match
		// view.
		case LOOKUP_FRIEND:
			showWebResult();
			dismissProgress();
			break;
		default:
			break;
		}

	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
		switch (action) {
		case GETFRIENDLIST:
			LogUtil.e(TAG, "----> failed " + action + " ");
			// setAdapter is not reached on failure, so isRefreshing is cleared here. Search is
			// reopened because queryMore disabled it.
			isRefreshing = false;
			disMoreProgressByFailed();
			openSearch();
			Toast.makeText(this, getString(R.string.sns_friend_list_failed), Toast.LENGTH_SHORT).show();
			break;
		case LOOKUP_FRIEND:
			showWebResult();
			dismissProgress();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {

		if (receiver != null) {
			unregisterReceiver(receiver);
		}

		super.onDestroy();
	}

	public void loadDateList() {
		// The guard skips a load while another is running. The query runs off the main thread, and
		// the result is applied on it.
		if (!isRefreshing) {
			isRefreshing = true;
			pageNum = 0;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					final List<ThirdServiceFriend> thirdFriendList = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryTwitterFriend(true);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							LogUtil.d(TAG, "showListView");							
							// pageNum becomes 1 before setAdapter so hasNextPage reads the stored
							// token, not the in-memory map.
							pageNum++;
							friendList = thirdFriendList;
							setAdapter(friendList, false);
							dismissProgress();
						
						}
					});
					
				}
			}).start();
		}
	}

	/**
	 * pageNum is raised before setAdapter so hasNextPage uses the in-memory page info, for example
	 * page 2 and beyond. If the response holds no friends, the flags are reset and the next page
	 * is rechecked without changing the rows.
	 */
	public void loadMoreFriendList() {

		pageNum++;
		if (twitterFollowedList != null && twitterFollowedList.getFriendlist() != null && twitterFollowedList.getFriendlist().size() > 0) {
			setAdapter(switchBean(twitterFollowedList.getFriendlist()), true);
		} else {
			isRefreshing = false;
			hasNextPage();
		}
		// The footer is reset and search is reopened in both branches, since queryMore disabled
		// search whether or not rows came back.
		disMoreProgress();
		openSearch();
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
	 * Builds one twitter-typed row per Person, in input order. A blank field is left unset rather
	 * than copied, and the photo comes from getPhotos.
	 */
	private List<ThirdServiceFriend> switchBean(List<Person> friendInfoList) {
		List<ThirdServiceFriend> tempList = new ArrayList<ThirdServiceFriend>();

		for (Person p : friendInfoList) {
			ThirdServiceFriend tempFriend = new ThirdServiceFriend();
			tempFriend.setServiceType("twitter");
			String userid = p.getUserId();
			if (!StringUtil.isNullOrEmpty(userid)) {
				tempFriend.setThirdFriendId(userid);
			}
			if (!StringUtil.isNullOrEmpty(p.getDisplayName())) {
				tempFriend.setDisplayName(p.getDisplayName());
			}
			if (!StringUtil.isNullOrEmpty(p.getAboutMe())) {
				tempFriend.setSignature(p.getAboutMe());
			}
			if (!StringUtil.isNullOrEmpty(p.getPhotos())) {
				tempFriend.setPhotoUrl(p.getPhotos());
			}
			if (!StringUtil.isNullOrEmpty(p.getGender())) {
				tempFriend.setGender(p.getGender());
			}
			

			tempList.add(tempFriend);

		}

		return tempList;
	}

	public void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * show progressDialog
	 * 
	 * @param message
	 */
	public void showProgressDialog(String message) {
		// One dialog is created and reused, and its message is replaced on each call.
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

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		// Reads the field itself, trimmed, so a query of only spaces counts as empty.
		String searchString = searchContentEdt.getText().toString().trim();

		LogUtil.d(TAG, "search string is:" + searchString);
		if (StringUtil.isNullOrEmpty(searchString)) {
			// Leaves search mode and puts the database rows back in the adapter. The retry text
			// returns if the last page had failed.
			isSearchStat = false;
			searchClear.setVisibility(View.GONE);
			foregroundView.setVisibility(View.VISIBLE);
			showList();
			setAdapter(friendList, false);
			LogUtil.i(TAG, "reset search list.......");
			if (!isMoreSuccess) {
				moreText.setText(getString(R.string.sns_more));
			}

		} else {
			// Filters locally and hides any retry text so the footer does not invite paging during
			// a search.
			isSearchStat = true;
			searchClear.setVisibility(View.VISIBLE);
			foregroundView.setVisibility(View.GONE);
			showLocalResult(searchString);
			if (!isMoreSuccess) {
				moreText.setText("");
			}

		}

	}

	private void showList() {
		
		if (!offSearch){
			contactListView.setVisibility(View.VISIBLE);
			contactNoMatch.setVisibility(View.INVISIBLE);
		}
			
	}

	private void disShowList() {
		if (!offSearch) {
			contactListView.setVisibility(View.INVISIBLE);
			contactNoMatch.setVisibility(View.VISIBLE);
		}
	}

	private void findFriendByWeb(String searchString) {

		// A blank query is ignored. The lookup sends one screen name, and its result comes back as
		// LOOKUP_FRIEND.
		if (!StringUtil.isNullOrEmpty(searchString)) {
			searchFriendListByWeb = new FriendList();
			List<String> screenName = new ArrayList<String>();
			screenName.add(searchString);

			showProgressDialog(getString(R.string.onebox_advanced_search_search));
			
			TwitterController.getInstance().lookupFollowers(this, screenName, searchFriendListByWeb);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.choose_contact_clear_content_imgbtn:
			searchContentEdt.setText("");
			break;
		
		case R.id.add_temp_contact_btn:
			hideInputMethodManager();
			findFriendByWeb(searchContentEdt.getText().toString().trim());
			break;
		
		case R.id.foreground:
		case R.id.cancelBtn:
			// setText("") runs onTextChanged, which shows the overlay, so the overlay must be
			// hidden after this line.
			searchContentEdt.setText("");
			searchContentEdt.clearFocus();
			cancelBtn.setVisibility(View.GONE);
			foregroundView.setVisibility(View.GONE);
			InputMethodManager im = (InputMethodManager) searchContentEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(searchContentEdt.getWindowToken(), 2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// With an empty query, the cancel button, overlay and focus are reset before the screen
		// shows again.
		if (StringUtil.isNullOrEmpty(searchContentEdt.getText().toString())) {
			cancelBtn.setVisibility(View.GONE);
			foregroundView.setVisibility(View.GONE);
			searchContentEdt.clearFocus();
		}
		super.onResume();
		stopTiming("SelectTwitterFriend");
	}

	public void hideInputMethodManager() {
		InputMethodManager im = (InputMethodManager) searchContentEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (im != null) {
			im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Runs after any lookup result. Matches are converted into searchFriendList, using the
	 * thumbnail URL as the photo, and replace the adapter rows. With no matches, the current rows
	 * stay and the no-match view is shown.
	 */
	private void showWebResult() {

		if (searchFriendListByWeb != null && searchFriendListByWeb.getFriendlist() != null && searchFriendListByWeb.getFriendlist().size() > 0) {
			showList();
			if (searchFriendList == null) {
				searchFriendList = new ArrayList<ThirdServiceFriend>();
			}

			int size = searchFriendListByWeb.getFriendlist().size();
			searchFriendList.clear();
			for (int i = 0; i < size; i++) {
				ThirdServiceFriend temp = new ThirdServiceFriend();
				temp.setServiceType("twitter");
				temp.setThirdFriendId(searchFriendListByWeb.getFriendlist().get(i).getUserId());
				temp.setDisplayName(searchFriendListByWeb.getFriendlist().get(i).getDisplayName());
				temp.setSignature(searchFriendListByWeb.getFriendlist().get(i).getAboutMe());
				temp.setPhotoUrl(searchFriendListByWeb.getFriendlist().get(i).getThumbnailUrl());
				searchFriendList.add(temp);
			}
			setAdapter(searchFriendList, false);
		} else {
			disShowList();
		}
	}

	/**
	 * The match is a case-sensitive substring test on display name, and null entries and null
	 * names are skipped. Example: key "an" matches "Dan" but not "Andy". An empty result still
	 * clears the adapter rows before the no-match view is shown.
	 */
	private void showLocalResult(String searchKey) {

		if (searchFriendList == null) {
			searchFriendList = new ArrayList<ThirdServiceFriend>();
		}
		
		searchFriendList.clear();
		

		int size = friendList == null ? 0 : friendList.size();

		for (int i = 0; i < size; i++) {
			boolean isKey = false;
			ThirdServiceFriend tempFriend = friendList.get(i);
			if(tempFriend!=null){
				if (tempFriend.getDisplayName() != null) {
					isKey = tempFriend.getDisplayName().contains(searchKey);
				}
				if (isKey) {
					searchFriendList.add(tempFriend);
				}
				
			}
		}

		int searchSize = searchFriendList.size();

		setAdapter(searchFriendList, false);
		
		if (searchSize == 0) {
			disShowList();
		} else {
			showList();
		}
	}

	/**
	 * The footer retry does not check isMoreSuccess, so it still works after a failure has stopped
	 * scroll paging.
	 */
	private class GetMoreComment implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (!isMoreStart && !isRefreshing && !isSearchStat) {
				queryMore();
			}

		}
	}

	/**
	 * Only redraws the current rows when the friend broadcast arrives; no data is reloaded.
	 */
	class UpdateListReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null && "com.ralrovik.ums.contacti.ui.FriendBroadCastReceiver".equals(action)) {
					if (snsChoseFriendAdapter != null) {
						snsChoseFriendAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}
	/**
	 * TYPE_NULL together with disabling stops the keyboard and input while a page loads;
	 * openSearch restores text input.
	 */
	private  void unableSearch(){
		searchContentEdt.setEnabled(false);
		searchContentEdt.setInputType(InputType.TYPE_NULL);
		searchContentEdt.setHint(getString(R.string.sns_refresh) + "...");
	}
	private void openSearch(){
		searchContentEdt.setEnabled(true);
		searchContentEdt.setInputType(InputType.TYPE_CLASS_TEXT);
		searchContentEdt.setHint(getString(R.string.onebox_advanced_search_search));
	}
}
