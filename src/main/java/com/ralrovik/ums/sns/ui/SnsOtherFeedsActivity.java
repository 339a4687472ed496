/*
 * Shows one friend's social-network feed, read page by page from the local feed database, and lets
 * the user retweet or like items. onCreate picks the friend from a ContactBean or
 * ThirdServiceFriend intent extra, then refresh starts a background thread that queries
 * FeedListDbHelper and posts the result to mHandler. mHandler builds the SnsAdapter from the first
 * list, later replaces or appends lists, and hides the progress view on message 6. Scrolling to
 * the bottom loads the next page until a page comes back empty or pageNum reaches FIVE. Retweet
 * and like results arrive through actionSuccess and actionFailure, which update the cached feed
 * item, persist it and refresh the list.
 */
package com.ralrovik.ums.sns.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.contact.logic.NotifyActionManager;
import com.ralrovik.ums.contact.model.ThirdServiceFriend;
import com.ralrovik.ums.sns.adapter.SnsAdapter;
import com.ralrovik.ums.sns.model.FeedMessage;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.db.FeedListDbHelper;
import com.ralrovik.ums.utils.db.ThirdServiceFriendDbHelper;
import com.ralrovik.ums.utils.image.ImageOnScrollListener;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.impl.ContactChangeListener;
import com.ralrovik.ums.utils.transport.sns.model.Activity;
import com.ralrovik.ums.utils.transport.sns.model.GetLikes;
import com.ralrovik.ums.utils.transport.sns.model.response.twitter.PostText;
import com.ralrovik.ums.utils.transport.sns.service.FacebookController;
import com.ralrovik.ums.utils.transport.sns.service.TwitterController;
import com.ralrovik.ums.utils.transport.syncml.pim.bean.ContactBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with NotifyActionManager as a contact listener in onCreate and removed in onDestroy,
 * so those two calls must stay paired.
 */
public class SnsOtherFeedsActivity extends BaseActivity implements ActionHandlerListener, View.OnClickListener, SnsAdapter.SendQuickRequest, ContactChangeListener {
    private static final String TAG = "SnsOtherFeedsActivity";
    public static final String OP_DATABASE = "op_database";
    /**
     * Value of tagCurrentList for this screen; initView, setTitleText and choseFeedsList act only
     * when the tag equals it.
     */
    public static final int TAG_OTHER_SNS = 2;
    /**
     * Page limit for scrolling: hasNextPage stops further loads once pageNum reaches this value,
     * so at most pages 1 to 5 are queried.
     */
    public static final int FIVE = 5;
    private Button leftBtn;
    private ListView snsListView;
    private TextView titleTxt;
    private LinearLayout titleLay;
    /**
     * Which feed list is shown; startFeedsListView sets it to TAG_OTHER_SNS in onCreate before
     * initView reads it.
     */
    private int tagCurrentList = 0;
    /**
     * Friend name used as the title; stays null when neither intent extra supplies a display name.
     */
    private String tagSns = null;

    private SnsAdapter snsAdapter;
    private ContactBean contactInfo;
    private ThirdServiceFriend thirdFriend;
    /**
     * The same instance is handed to the adapter and to the scroll listener.
     */
    private ListViewAddOn listViewAddOn = new ListViewAddOn();

    private ProgressBar progressDialog;
    private LinearLayout moreRefreshLayout;
    private TextView moreText;
    private ProgressBar moreProgress;
    /**
     * True while a reload from the database is pending; refresh only works when it is set, and
     * notifyAction clears it after the load thread finishes.
     */
    private boolean isRefreshSetDataChange = false;
    /**
     * Page passed to FeedListDbHelper; refresh resets it to 1 and loadMore raises it on its worker
     * thread before querying.
     */
    private int pageNum;
    /**
     * Guards the scroll trigger: set when a load-more starts or when no further page exists, and
     * cleared by hasNextPage only when another page may follow.
     */
    private boolean isMoreStart;
    /**
     * Size of the latest page read from the database, written by queryListNum; hasNextPage copies
     * it into lastListNum.
     */
    private int listNum = 0;
    private int lastListNum = 0;

    /**
     * Response holders handed to the Facebook and Twitter controllers; actionFailure reads the
     * result code from postText.
     */
    private GetLikes getLikes;
    private PostText postText;
    /**
     * Positions of the item awaiting a retweet or like result; only the latest request's position
     * is kept, and changeRetwitterInfo and changeLikeNum apply the result there.
     */
    private int retwitterPos;
    private int likePos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sns_other_feed);
        NotifyActionManager.getInstence().setContactListener(this);
        if (snsAdapter != null) {
            snsAdapter = null;
            LogUtil.i(TAG, "SnsOtherFeedsActivityonCreate : snsAdapter != null !!!!!!!!");
        }
        // The two extras are alternatives: getOtherFeedsData uses contactInfo when present and
        // falls back to thirdFriend.
        contactInfo = (ContactBean) getIntent().getSerializableExtra("sns_friend");
        thirdFriend = (ThirdServiceFriend) getIntent().getSerializableExtra("sns_friend_bu_type");
        // Selects the list and sets the refresh flag; this must come before initView and refresh,
        // which both read that state.
        startFeedsListView(2, "op_database");
        // The contact's name wins over the third-party friend's; if both are blank, tagSns stays
        // unset.
        if (contactInfo != null && !StringUtil.isNullOrEmpty(contactInfo.getDisplayName())) {
            setTagSns(contactInfo.getDisplayName());
        } else {
            if (thirdFriend != null && !StringUtil.isNullOrEmpty(thirdFriend.getDisplayName())) {
                setTagSns(thirdFriend.getDisplayName());
            }
        }
        // Views must exist before setImage and setListener use them, and refresh needs
        // progressDialog and titleTxt, hence this order.
        initView();
        setImage();
        setListener();
        refresh();
    }

    private void setImage() {
        titleLay.setBackgroundResource(R.drawable.relaxation_rcs_title);
    }

    private void initView() {
        titleLay = (LinearLayout) findViewById(R.id.sns_title);
        titleTxt = (TextView) findViewById(R.id.title_txt);
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(R.string.all_social_feeds);
        leftBtn = (Button) findViewById(R.id.title_left_btn);
        // The back button is shown only for the other-SNS list, which onCreate has already
        // selected.
        if (TAG_OTHER_SNS == tagCurrentList) {
            leftBtn.setVisibility(View.VISIBLE);
            leftBtn.setText(R.string.back);
        }
        snsListView = (ListView) findViewById(R.id.sns_feeds_lstview);
        progressDialog = (ProgressBar) findViewById(R.id.no_sns_more_progres);
        // Footer row with the more text and spinner, shown below the last feed.
        moreRefreshLayout = (LinearLayout) LinearLayout.inflate(SnsOtherFeedsActivity.this,
                R.layout.sns_more_refresh, null);
        moreText = (TextView) moreRefreshLayout.findViewById(R.id.sns_more_refresh);
        moreProgress = (ProgressBar) moreRefreshLayout.findViewById(R.id.no_more_progres);

        // The footer is attached once, and before any adapter is set, which older Android releases
        // require for footer views.
        if (snsListView.getFooterViewsCount() == 0) {
            snsListView.addFooterView(moreRefreshLayout);
            LogUtil.e("sns_ref", "add foot View.........................");
        }
    }

    /**
     * go to each feed list
     * 
     * @param tag
     *            choose the list of different feed
     */
    public void startFeedsListView(int tag, String op) {
        setCurrentTAG(tag);
        // Any other op only changes the tag, so refresh would then do nothing.
        if (OP_DATABASE.equals(op)) {
            setRefreshSetDataChange(true);
        }
    }

    /**
     * set the tag of different feeds list
     * 
     * @param tag
     */
    public void setCurrentTAG(int tag) {
        tagCurrentList = tag;
        LogUtil.i(TAG, tagCurrentList + " chose");
    }

    public String getTagSns() {
        return tagSns;
    }

    /**
     * set the name shown as the title of the feeds list
     * 
     * @param tagsns
     */
    public void setTagSns(String tagsns) {
        tagSns = tagsns;
        LogUtil.i(TAG, tagSns);
    }

    /**
     * Only TAG_OTHER_SNS changes the title, replacing the all_social_feeds text set in initView
     * with tagSns.
     */
    private void setTitleText() {
        switch (tagCurrentList) {
            case TAG_OTHER_SNS:
                titleTxt.setText(getTagSns());
                break;
        }
    }

    /**
     * Dispatches by list tag; any other tag loads nothing.
     */
    private void choseFeedsList(boolean more) {
        switch (tagCurrentList) {
            case TAG_OTHER_SNS:
                getOtherFeedsData(more);
                break;
        }
    }

    private void getOtherFeedsData(boolean more) {
        List<Activity> feedList;
        List<String> friendId;
        // Runs on a worker thread. For a contact, all third-party friend ids linked to its people
        // id are queried together; if none are linked, no list message is sent and only the
        // closing message 6 reaches mHandler.
        if (contactInfo != null) {
            ThirdServiceFriendDbHelper helper = ThirdServiceFriendDbHelper.getInstance(null);
            friendId = helper.queryThirdFriendIdByContactId(String.valueOf(contactInfo.getPeopleId()));
            if (friendId != null && friendId.size() > 0) {
                feedList = FeedListDbHelper.getInstance().getFeedListByUserId(friendId, pageNum);
                // listNum must be set before the message is posted, because hasNextPage reads it
                // on the UI thread.
                queryListNum(feedList);
                sendFeedListToUI(feedList, more);
            }
        } else {
            if (thirdFriend != null) {
                // A single third-party friend contributes just its own id.
                friendId = new ArrayList<String>();
                friendId.add(String.valueOf(thirdFriend.getThirdFriendId()));
                if (friendId != null && friendId.size() > 0) {
                    feedList = FeedListDbHelper.getInstance().getFeedListByUserId(friendId, pageNum);
                    queryListNum(feedList);
                    sendFeedListToUI(feedList, more);
                }
            }
        }
    }

    private void sendFeedListToUI(List<Activity> feedList, boolean isMore) {
        // A null query result sends nothing. The first page goes out as CREATE_FEEDLIST to replace
        // the list, later pages as GET_MORE_FEED to append.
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

    @Override
    public void sendRetwitter(String feedsID, int pos) {
        // The position is remembered so changeRetwitterInfo can update that item on RETWEET
        // success; a fresh PostText collects the response that actionFailure inspects.
        retwitterPos = pos;
        postText = new PostText();
        TwitterController.getInstance().retweet(SnsOtherFeedsActivity.this, feedsID, postText);
    }

    @Override
    public void sendIsLike(Activity feed, int pos) {
        likePos = pos;
        // Only Facebook feeds are liked here. An item already liked (getIslike above 0) is
        // unliked, otherwise liked; actionSuccess then adjusts its count through changeLikeNum.
        if (feed != null && "facebook".equals(feed.getSnsType())) {
            getLikes = new GetLikes();
            if (feed.getIslike() > 0) {
                FacebookController.getInstance().delLikes(SnsOtherFeedsActivity.this, feed.getId(), getLikes);
            } else {
                FacebookController.getInstance().setCommentLike(SnsOtherFeedsActivity.this, feed.getId(), getLikes);
            }
        }
    }

    public void loadFeedsData() {
        // The database query runs off the UI thread; the list message and then message 6 go
        // through mHandler in that order, so the list is applied before the progress view is
        // hidden.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, pageNum + "--------------------- is now...........");
                choseFeedsList(false);
                // notify action
                sendMessageByObjUpdate(6, null);
            }
        }).start();
    }

    private void loadMore() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // pageNum is raised before the query so the next page is read, e.g. from 1 to 2 on
                // the first scroll to the bottom.
                addPageNum();
                choseFeedsList(true);
                // notify action
                sendMessageByObjUpdate(6, null);
            }
        }).start();
    }

    private void hasNextPage() {
        lastListNum = listNum;
        LogUtil.i(TAG, "the lastNum: " + lastListNum + "<--------------------------------------------->");
        // Another page is allowed only if the last page was non-empty and pageNum is below FIVE;
        // e.g. pageNum 3 with 10 rows keeps loading enabled, while pageNum 5 or 0 rows sets
        // isMoreStart and hides the footer.
        if ((lastListNum != 0) && (pageNum < FIVE)) {
            isMoreStart = false;
            LogUtil.i("sns", "<---------------->hasNextPage : <----------------->");
        } else {
            isMoreStart = true;
            disMoreProgress();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    moreRefreshLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    private void disMoreProgress() {
        // The view changes are posted to mHandler, so they run on the UI thread whichever thread
        // calls this.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                moreText.setText("");
                moreProgress.setVisibility(View.GONE);
            }
        });
    }

    private void showMoreProgrees() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                moreText.setText(getString(R.string.sns_more_refush));
                moreProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    public List<Activity> getFeedList() {
        // Null before the first list has built the adapter, and after back or the left button has
        // cleared it.
        return snsAdapter != null ? snsAdapter.getFeedsAllList() : null;
    }

    /**
     * retrieve feed by position
     */

    public Activity getFeedList(int pos) {
        return snsAdapter != null ? snsAdapter.getFeedByPos(pos) : null;
    }

    /**
     * Built with the no-argument Handler constructor while the activity is created on the main
     * thread, so its messages and posts run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 6 marks the end of a load thread; it only hides the progress view and clears
            // the refresh flag.
            if (msg.what == 6) {
                notifyAction();
            } else {
                if (snsAdapter != null) {
                    switch (msg.what) {
                    case SnsStatusUtils.CREATE_FEEDLIST:
                        LogUtil.i(TAG, "SnsOtherFeedsActivityhandleMessage :SNS ......CREATE_FEEDLIST........");
                        if (msg.obj != null && ((FeedMessage) msg.obj).getmFeedList() != null) {
                            // hasNextPage runs before the list is applied and decides whether
                            // scrolling may load another page.
                            hasNextPage();
                            snsAdapter.createFeedsAllList(((FeedMessage) msg.obj).getmFeedList());
                            // On the first page the list is moved to position 1; this is posted so
                            // it runs after the current message has been handled.
                            if (pageNum == 1) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        snsListView.setSelection(1);
                                    }
                                });
                            }
                            snsAdapter.notifyDataSetChanged();
                        }
                        break;
                    case SnsStatusUtils.GET_MORE_FEED:
                        LogUtil.i(TAG, "SnsOtherFeedsActivityhandleMessage :SNS ......GET_MORE_FEED........");
                        if (msg.obj != null && ((FeedMessage) msg.obj).getmFeedList() != null) {
                            hasNextPage();
                            snsAdapter.addFeedsAllList(((FeedMessage) msg.obj).getmFeedList());
                        }
                        break;
                    // These three cases only log.
                    case SnsStatusUtils.DELETE_FEED_ITEM:
                        LogUtil.i(TAG, "SnsOtherFeedsActivityhandleMessage :SNS ......DELETE_FEED_ITEM........");
                        break;
                    case SnsStatusUtils.ADD_FEED_ITEM:
                        LogUtil.i(TAG, "SnsOtherFeedsActivityhandleMessage :SNS ......ADD_FEED_ITEM........");
                        break;
                    case SnsStatusUtils.CREATE_DIRECTMESSAGE:
                        LogUtil.i(TAG, "SnsOtherFeedsActivityhandleMessage :SNS ......CREATE_DIRECTMESSAGE........");
                        break;
                    // Sent by changeRetwitterInfo; the adapter marks the retweeted item.
                    case SnsStatusUtils.RETWITTER_SUCCESS:
                        if (msg.obj != null) {
                            Activity feedBean = ((FeedMessage) msg.obj).getFeedBean();
                            if (feedBean != null) {
                                snsAdapter.markRetwitter(feedBean);
                                LogUtil.i(TAG,
                                        "SnsOtherFeedsActivityhandleMessage :SNS ......RETWITTER_SUCCESS........"
                                                + feedBean.getId());
                            }
                        }
                        break;
                    }
                } else {
                    // With no adapter yet, the first feed list in the message builds it.
                    if (msg.obj != null && ((FeedMessage) msg.obj).getmFeedList() != null) {
                        // Any message carrying a feed list builds the adapter here, whatever its
                        // what code, so a GET_MORE_FEED list would also create it.
                        hasNextPage();
                        snsAdapter = new SnsAdapter(SnsOtherFeedsActivity.this, ((FeedMessage) msg.obj).getmFeedList(),
                                listViewAddOn, mHandler);
                        snsListView.setAdapter(snsAdapter);
                        LogUtil.i(TAG, "SnsOtherFeedsActivityhandleMessage :INIT data >>>>>>>>>>>> success");
                    }
                }
            }
        }
    };

    private void setListener() {
        // Title bar clicks reach onClick but match no case there; only the left button acts.
        titleLay.setOnClickListener(this);
        leftBtn.setOnClickListener(this);
        snsListView.setOnScrollListener(new ImageOnScrollListener(snsListView, listViewAddOn) {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                super.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // Loads more when the list is longer than the screen and the last visible row is
                // the last row, footer included; e.g. 12 rows with 5 visible from index 7 gives 7
                // + 5 = 12.
                if (totalItemCount > 0 && visibleItemCount > 0) {
                    if (totalItemCount > visibleItemCount) {
                        if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                            // isMoreStart keeps repeated scroll events from starting overlapping
                            // loads.
                            if (!isMoreStart) {
                                queryMore();
                            }
                        }
                    }
                }
            }
        });
    }

    private void queryMore() {
        LogUtil.e("sns_re", "----more refresh");
        // Set before the thread starts, so later onScroll calls are ignored until hasNextPage
        // decides again.
        isMoreStart = true;
        showMoreProgrees();
        loadMore();
    }

    private void addPageNum() {
        pageNum += 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (snsAdapter != null) {
            snsAdapter.setStartToVedio(true);
        }
    }

    private void queryListNum(List<Activity> feedList) {
        // A null list leaves listNum at the previous page's size.
        if (feedList != null) {
            listNum = feedList.size();
            LogUtil.i(TAG, "choseFeedsList or nextList  " + listNum);
        }
    }

    private void sendMessageByObjUpdate(int type, FeedMessage msg) {
        // Callable from worker threads, since sendMessage queues the message for mHandler's
        // thread.
        Message message = new Message();
        message.what = type;
        message.obj = msg;
        mHandler.sendMessage(message);
    }

    @Override
    protected void onDestroy() {
        NotifyActionManager.getInstence().removeContactListener(this);
        super.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first back press (no key repeat) clears the adapter's feeds and closes the
        // screen; other keys keep the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (snsAdapter != null) {
                snsAdapter.removeAllFeeds();
                snsAdapter = null;
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/*
     * hide the loading view and clear the refresh flag
	 */

    public void notifyAction() {
        progressDialog.setVisibility(View.GONE);
        setRefreshSetDataChange(false);
    }

    public void setRefreshSetDataChange(boolean isRefreshChange) {
        isRefreshSetDataChange = isRefreshChange;
    }

    /**
     * if we need to refresh,we can to this
     */
    public synchronized void refresh() {
        // Without the flag this does nothing; with it, paging restarts at page 1 before the
        // background load.
        if (isRefreshSetDataChange) {
            pageNum = 1;
            setTitleText();
            showProgressDialog(getResources().getString(R.string.sns_refresh) + "...");
            LogUtil.i(TAG, "is load database....");
            loadFeedsData();
        }
    }

    /**
     * show the loding view , notify the user
     * 
     * @param message
     *            ---- not shown, only the progress view is made visible
     */
    public void showProgressDialog(String message) {
        progressDialog.setVisibility(View.VISIBLE);
    }

    @Override
    public void actionSuccess(ActionTypes action, String msg) {
        // RETWEET and the two like results update the item at the stored position; CHANGE_SKIN
        // re-applies the title background.
        switch (action) {
        case RETWEET:
            changeRetwitterInfo();
            break;
        case F_BLOCK_LIKES:
            changeLikeNum(true);
            break;
        case F_DEL_LIKE:
            changeLikeNum(false);
            break;
            case CHANGE_SKIN:
                setImage();
                break;
        }
    }

    @Override
    public void actionFailure(ActionTypes action, ErrorTypes errorType, String errorMsg) {
        // Every failure hides the progress view first; only RETWEET failures show a message,
        // sns_retwittered when the response result code is 200003 and sns_retwitter_failed
        // otherwise or when postText is null.
        notifyAction();
        switch (action) {
        case RETWEET:
            if (postText != null) {
                if (200003L == postText.getResultCode()) {
                    Toast.makeText(SnsOtherFeedsActivity.this, getString(R.string.sns_retwittered), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(SnsOtherFeedsActivity.this, getString(R.string.sns_retwitter_failed),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(SnsOtherFeedsActivity.this, getString(R.string.sns_retwitter_failed), Toast.LENGTH_SHORT)
                        .show();
            }
            break;
        }
    }

    @Override
    public void changeContactRefresh(boolean isRefresh, boolean isRefreshDataChange, int type) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_btn:
            if (snsAdapter != null) {
                snsAdapter.removeAllFeeds();
                snsAdapter = null;
            }
            finish();
            break;
        }
    }

    @Override
    public void refreshFriendHeadImage(String userid, String type) {
    }

	/*
     * If like one feed, refresh the like number.
	 */

    public void changeLikeNum(boolean isLike) {
        Activity tempFeed = getFeedList(likePos);
        if (tempFeed != null) {
            // Liking always adds one, e.g. 3 becomes 4 with islike set to 1. Unliking subtracts
            // only when the count is above 0 and the item is marked liked, so 4 becomes 3;
            // otherwise values stay unchanged but are still written back.
            int likeNum = tempFeed.getLikesNum();
            int isLikeAble = tempFeed.getIslike();
            if (isLike) {
                ++likeNum;
                tempFeed.setLikesNum(likeNum);
                tempFeed.setIslike(1);
            } else {
                if (likeNum > 0) {
                    if (isLikeAble > 0) {
                        --likeNum;
                        tempFeed.setLikesNum(likeNum);
                        tempFeed.setIslike(0);
                    }
                }
            }
            // The database write runs on its own thread, and the item is also put back into the
            // list at likePos.
            updateFeedInfo(tempFeed);
            getFeedList().set(likePos, tempFeed);
        }
    }

    /*
     * If retwitter one feed, refresh the view
     */
    public void changeRetwitterInfo() {
        Activity tempFeed = getFeedList(retwitterPos);
        if (tempFeed != null) {
            // Marks the item as retweeted, persists it, and sends RETWITTER_SUCCESS so the adapter
            // marks it on the UI thread.
            tempFeed.setRetweetedOrCommentable(1);
            updateFeedInfo(tempFeed);
            getFeedList().set(retwitterPos, tempFeed);
            FeedMessage updateFeeds = new FeedMessage();
            updateFeeds.setFeedBean(tempFeed);
            sendMessageByObjUpdate(SnsStatusUtils.RETWITTER_SUCCESS, updateFeeds);
        }
    }

    /*
     * Update the data of database
     */
    private void updateFeedInfo(final Activity feedBean) {
        // The write runs on a new thread so the UI thread does not wait on the database; the
        // fields the caller has already changed on this Activity object are what get stored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FeedListDbHelper.getInstance().updateActivity(feedBean);
            }
        }).start();
    }

}
