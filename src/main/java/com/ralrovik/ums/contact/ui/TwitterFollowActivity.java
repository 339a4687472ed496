/*
 * Shows a searchable list of third-party friends. The list holds either Twitter followers or
 * followings, chosen by the "isfollowed" extra, or the friends of another service named by the
 * "snsType" extra. onCreate binds the views, wires listeners and registers for contact callbacks
 * and the friend broadcast. initFollowList then loads the list from the database on a worker
 * thread and posts REFRESH_LIST, so mHandler builds or updates the adapter on the main thread.
 * Typing in the search box filters the loaded list by display name, clearing it restores the full
 * list, and contact callbacks and the broadcast only redraw the adapter's current data.
 */
package com.ralrovik.ums.contact.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.adapter.TwitterFollowAdapter;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.image.ImageOnScrollListener;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.impl.ContactChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * @title TwitterFollowActivity
 * @description 代表twitter的关注和被关注
 */
public class TwitterFollowActivity extends BaseActivity implements View.OnClickListener, ContactChangeListener, TextWatcher {

  private static final String TAG = "TwitterFollowActivity";
  /**
   * 刷新数据
   */
  protected static final int REFRESH_LIST = 1;
  /**
   * Null or any value other than "twitter" takes the non-Twitter path in both onCreate and
   * initFollowList.
   */
  private String snsType; //区分twitter或其他sns的好友
  private Button titleBackBtn;
  private TextView titleTxt;
  private ListView followLstview;
  /**
   * Stays null until the first setAdapter call creates it, which is why every refresh callback
   * checks it for null before notifying.
   */
  private TwitterFollowAdapter twitterFollowAdapter;
  /**
   * Shared by the adapter and the scroll listener set in setListeners, so both work on the same
   * image-loading state.
   */
  private ListViewAddOn listViewAddOn = new ListViewAddOn();
  /**
   * Only read when snsType is "twitter": true loads followers, false loads followings.
   */
  private boolean isFollowed = false;
  /**
   * Full, unfiltered list written by the worker thread in initFollowList; searches filter this
   * list, and an empty query shows it again.
   */
  private List<ThirdServiceFriend> followeList;
  private EditText searchContentEdt;
  private ImageButton searchClear;
  private RelativeLayout searchLayout;
  private Button cancelBtn;
  private View foregroundView;
  /**
   * Reused buffer for search hits, cleared and refilled on every non-empty query.
   */
  private List<ThirdServiceFriend> searchFriendList;
  /**
   * 广播接收器
   */
  private UpdateListReceiver receiver = new UpdateListReceiver();
  /**
   * Built while the activity is constructed on the main thread, so handleMessage runs there and
   * may touch views even though the message comes from the loader thread.
   */
  private Handler mHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case REFRESH_LIST:
          setAdapter(followeList);
          break;
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.twitter_follow_lay);
    Intent intent = getIntent();
    isFollowed = intent.getBooleanExtra("isfollowed", false);
    snsType = intent.getStringExtra("snsType");
    // Registered here and removed in onDestroy, so contact callbacks only reach this activity
    // while it exists.
    NotifyActionManager.getInstence().setContactListener(this);
    // initLayout must run before setListeners and the title setup below, because both use the
    // views it looks up.
    initLayout();
    setListeners();
    if ("twitter".equals(snsType)) {
      if (isFollowed) {
        titleTxt.setText(getString(R.string.group_twitter_follower));
      } else {
        GAHelper.getInstance().sendPage("TwitterFollowingFriendList");
        titleTxt.setText(getString(R.string.group_twitter_following));
      }
    } else {
      /** GA */
      GAHelper.getInstance().sendPage("SNSFriendsList");
      titleTxt.setText(getString(R.string.sns_friend_profile_title_txt));
    }
    // Started last so the list view already exists when the REFRESH_LIST message reaches
    // setAdapter.
    initFollowList();

  }

  private void initFollowList() {
   new Thread(new Runnable() {

      @Override
      public void run() {
        if ("twitter".equals(snsType)) {
          if (isFollowed) {
            followeList = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryTwitterFriend(true);
          } else {
            followeList = ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryTwitterFriend(false);
          }
        } else {
          followeList = new ArrayList<ThirdServiceFriend>();
          // For other services the helper fills the supplied list in place instead of returning
          // one.
          ThirdServiceFriendDbHelper.getInstance(RalroVikDroid.getContext()).queryOrderedFriendbyServiceType(snsType, followeList);
        }
        // Sending a message rather than calling setAdapter directly moves the adapter update back
        // to the main thread.
        mHandler.sendEmptyMessage(REFRESH_LIST);
      }

    }).start();
  }

  /**
   * The first call creates the adapter and attaches it to the list view; later calls swap in
   * contactList and notify, so search results and the full list share one adapter.
   */
  private void setAdapter(List<ThirdServiceFriend> contactList) {
    if (twitterFollowAdapter == null) {
      twitterFollowAdapter = new TwitterFollowAdapter(this, followeList, listViewAddOn);
      followLstview.setAdapter(twitterFollowAdapter);
    } else {
      twitterFollowAdapter.setContactList(contactList);
      twitterFollowAdapter.notifyDataSetChanged();
    }
  }

  private void setListeners() {
    titleBackBtn.setOnClickListener(this);
    followLstview.setOnScrollListener(new ImageOnScrollListener(followLstview, listViewAddOn));
    searchContentEdt.addTextChangedListener(this);
    searchClear.setOnClickListener(this);
    searchContentEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          cancelBtn.setVisibility(View.VISIBLE);
          // The dimming overlay appears only while the box is empty; with text present the
          // filtered results stay visible.
          if (StringUtil.isNullOrEmpty(searchContentEdt.getText().toString())) {
            foregroundView.setVisibility(View.VISIBLE);
          }
        }
      }
    });
    cancelBtn.setOnClickListener(this);
    foregroundView.setOnClickListener(this);
  }

  private void initLayout() {
    titleBackBtn = (Button)findViewById(R.id.title_left_btn);
    titleBackBtn.setVisibility(View.VISIBLE);
    titleBackBtn.setText(R.string.back);

    titleTxt = (TextView)findViewById(R.id.title_txt);
    titleTxt.setVisibility(View.VISIBLE);

    followLstview = (ListView)findViewById(R.id.twitter_follow_lstview);
    searchLayout = (RelativeLayout)findViewById(R.id.contacts_search);
    searchContentEdt = (EditText)findViewById(R.id.choose_contact_search_content_txt);
    searchClear = (ImageButton)findViewById(R.id.choose_contact_clear_content_imgbtn);
    searchClear.setVisibility(View.GONE); // 默认隐藏
    searchFriendList = new ArrayList<ThirdServiceFriend>();

    // 注册广播接收器
    IntentFilter intentFilter = new IntentFilter("com.ralrovik.ums.contacti.ui.FriendBroadCastReceiver");
    // Paired with unregisterReceiver in onDestroy.
    registerReceiver(receiver, intentFilter);

    //隐藏
    searchLayout.setVisibility(View.GONE);

    cancelBtn = (Button)findViewById(R.id.cancelBtn);
    foregroundView = findViewById(R.id.foreground);
    foregroundView.setOnClickListener(this);

  }

  @Override
  protected void onResume() {
    super.onResume();
    // On return, an empty search box resets the search controls to their idle state, while a
    // non-empty one keeps the user's filter.
    if (StringUtil.isNullOrEmpty(searchContentEdt.getText().toString())) {
      cancelBtn.setVisibility(View.GONE);
      foregroundView.setVisibility(View.GONE);
      searchContentEdt.clearFocus();
    }
    stopTiming("SNSFriendsList");
  }
  
  @Override
  protected void onDestroy() {
    if (receiver != null) {
      unregisterReceiver(receiver);
    }
    NotifyActionManager.getInstence().removeContactListener(this);
    super.onDestroy();
  };

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.title_left_btn:
        finish();
        break;
      case R.id.choose_contact_clear_content_imgbtn:
        searchContentEdt.setText("");
        break;
      case R.id.foreground:
      // Setting empty text fires onTextChanged, which restores the full list and shows the
      // overlay, so hiding the overlay and cancel button must come after it.
      case R.id.cancelBtn:
        searchContentEdt.setText("");
        searchContentEdt.clearFocus();
        cancelBtn.setVisibility(View.GONE);
        foregroundView.setVisibility(View.GONE);
        InputMethodManager im = (InputMethodManager)searchContentEdt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(searchContentEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        break;
      default:
        break;
    }
  }

  @Override
  public void changeContactRefresh(boolean isRefresh, boolean isRefreshDataChange, int type) {
    // Only calls with isRefresh false redraw; the callback may arrive off the main thread, so the
    // redraw is posted with runOnUiThread.
    if (!isRefresh) {
      runOnUiThread(new Runnable() {

        @Override
        public void run() {
          if (twitterFollowAdapter != null) {
            twitterFollowAdapter.notifyDataSetChanged();
          }
        }
      });
    }
  }

  @Override
  public void refreshFriendHeadImage(String userid, String type) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        if (twitterFollowAdapter != null) {
          twitterFollowAdapter.notifyDataSetChanged();
        }
      }
    });

  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

    // Reads the trimmed box text, so input of only spaces counts as empty and shows the full list.
    String searchString = searchContentEdt.getText().toString().trim();
    LogUtil.d(TAG, "search string is:" + searchString);
    if (StringUtil.isNullOrEmpty(searchString)) {
      searchClear.setVisibility(View.GONE);
      foregroundView.setVisibility(View.VISIBLE);
      setAdapter(followeList);
      LogUtil.i(TAG, "reset search list.......");
    } else {
      searchClear.setVisibility(View.VISIBLE);
      foregroundView.setVisibility(View.GONE);
      showLocalResult(searchString);
    }

  }

  @Override
  public void afterTextChanged(Editable s) {

  }

  /**
   * 显示本地操作
   * 
   * @param searchKey
   */
  private void showLocalResult(String searchKey) {
    if (searchFriendList == null) {
      searchFriendList = new ArrayList<ThirdServiceFriend>();
    }
    searchFriendList.clear();

    // Matching is a case-sensitive substring test on the display name, and null friends or null
    // names never match. For key "an", "Dana" matches but "ANDY" does not.
    int size = followeList.size();
    for (int i = 0; i < size; i++) {
      ThirdServiceFriend tempFriend = followeList.get(i);
      if (tempFriend != null) {
        boolean isKey = false;
        if (tempFriend.getDisplayName() != null) {
          isKey = tempFriend.getDisplayName().contains(searchKey);
        }
        if (isKey) {
          searchFriendList.add(tempFriend);
        }
      }
    }
    setAdapter(searchFriendList);

  }

  /**
   * Redraws the current adapter data when the friend broadcast registered in initLayout arrives;
   * it does not reload from the database.
   */
  class UpdateListReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent != null) {
        String action = intent.getAction();
        if (action != null && "com.ralrovik.ums.contacti.ui.FriendBroadCastReceiver".equals(action)) {
          if (twitterFollowAdapter != null) {
            twitterFollowAdapter.notifyDataSetChanged();
          }
        }
      }
    }

  }

}
