/*
 * Turns a ListView into a list with a pull-down refresh header and a footer that loads more rows.
 * While the user drags, onScroll and onTouchEvent move the header through the states INIT_REFRESH,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, changing its tip text and arrow animation.
 * On release in RELEASE_TO_REFRESH, the host's StartRefreshListener.startRefreshThings is called.
 * The host must later call refreshComplete, which resets the header, scrolls it away with
 * setSelection(1) and resizes the footer. The footer either loads automatically when it scrolls
 * into view or waits for a tap, depending on moreRefreshState. Footer changes are posted through
 * mHandler.
 */
package com.ralrovik.ums.sns.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.onebox.view.ResizeListView;
import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.ImageUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;

import java.util.Date;

public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {
    private static final String TAG = "PullToRefreshListView";
    /**
     * Header states. INIT_REFRESH means idle with the arrow hidden. PULL_TO_REFRESH means the
     * header is partly visible. RELEASE_TO_REFRESH means the header has been pulled fully into
     * view. REFRESHING lasts until refreshComplete resets it.
     */
    protected static final int INIT_REFRESH = 1;
    protected static final int PULL_TO_REFRESH = 2;
    protected static final int RELEASE_TO_REFRESH = 3;
    protected static final int REFRESHING = 4;
    /**
     * Sentinel for mLastMotionY meaning no drag anchor has been taken yet; onInterceptTouchEvent
     * sets it at every ACTION_DOWN.
     */
    protected static final int INVALIDVALUE = -200;
    public static final int ROTATE_DEGREE = -180;
    public static final int ROTATE_DURATION = 250;
    public static final float ROTATE_RATE = 0.5f;
    /**
     * Footer modes: AUTO_GET_MORE loads when the footer scrolls into view, CLICK_GET_MORE loads on
     * one tap and then returns to auto, and ALWAYS_CLICK loads on every tap and never switches
     * back.
     */
    public static final int AUTO_GET_MORE = 11;
    public static final int CLICK_GET_MORE = 12;
    public static final int ALWAYS_CLICK = 13;
    protected Context context;
    protected LinearLayout refreshView;
    protected TextView refreshTipsText;
    protected TextView refreshLastUpdatedTime;
    protected ImageView refreshViewArrowImage;
    protected ProgressBar refreshViewProgress;
    /**
     * Natural header height in px, measured once in init. It is compared with the header's bottom
     * edge plus exendPadding to tell a partly hidden header from a fully shown one.
     */
    protected int mRefreshViewHeight;
    /**
     * Header top padding as inflated; showHeaderPadding restores it and applyHeaderPadding adds
     * the drag offset to it.
     */
    protected int mRefreshOriginalTopPadding;
    protected int mLastMotionY;
    /**
     * True when no footer resize is pending; changeHeightDelay clears it and setFooterView sets it
     * again, so at most one resize is queued at a time.
     */
    protected boolean isBottomViewOver = true;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so posted
     * footer updates run there.
     */
    protected Handler mHandler = new Handler();
    protected AbsListView.OnScrollListener onScrollListener;
    protected RotateAnimation mFlipAnimation;
    protected RotateAnimation mReverseFlipAnimation;
    protected ResizeListView.IonSizeChangeListener ionSizeChangeListener;
    protected StartRefreshListener startRefreshListener;
    protected int refreshState;
    protected int moreRefreshState;
    protected TextView moreText;
    protected ProgressBar moreProgress;
    protected LinearLayout moreRefreshLayout;
    protected RelativeLayout moreLayout;
    private int currentScrollState;
    /**
     * Minimum footer height in px, set in init from 50dp; also used as the arrow's minimum height.
     */
    private int customHeight;
    /**
     * Slack in px added to mRefreshViewHeight in the header-position tests, so a bottom edge up to
     * 10px past the measured height still counts as partly hidden.
     */
    private int exendPadding = 10;
    public static final int FIFTY = 50;
    public static final int TWENTY = 20;
    public static final int TEN = 10;

    public int getCurrentScrollState() {
        return currentScrollState;
    }

    /**
     * onScrollStateChanged overwrites this value at the next scroll-state change.
     */
    public void setCurrentScrollState(int currentScrollState) {
        this.currentScrollState = currentScrollState;
    }

    public int getCustomHeight() {
        return customHeight;
    }

    public void setCustomHeight(int customHeight) {
        this.customHeight = customHeight;
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Shows the header at its original padding with the spinner instead of the arrow, and marks
     * REFRESHING. It also re-arms automatic footer loading unless the footer is in ALWAYS_CLICK.
     * It does not notify the listener; onTouchEvent calls startRefreshThings right after it.
     */
    public void beginToRefresh() {
        showHeaderPadding();
        refreshViewArrowImage.setVisibility(View.GONE);
        refreshViewArrowImage.setImageDrawable(null);
        refreshViewProgress.setVisibility(View.VISIBLE);
        refreshTipsText.setText(R.string.sns_refresh);
        refreshState = REFRESHING;
        if (moreRefreshState != ALWAYS_CLICK) {
            moreRefreshState = AUTO_GET_MORE;
        }

    }

    /**
     * Posts setFooterView after time ms. Calls made while one is already pending are dropped,
     * because isBottomViewOver stays false until setFooterView runs.
     */
    public void changeHeightDelay(int time) {
        if (isBottomViewOver) {
            isBottomViewOver = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setFooterView();
                }
            }, time);
        }
    }

    public void changeFooterViewHeight() {
        changeHeightDelay(0);
    }

    /**
     * Only acts in AUTO_GET_MORE; in either click mode the footer text is left for the click
     * handlers to manage. Clearing runs through mHandler, so it can be called from any thread.
     */
    public void disMoreProgressByAuto() {
        if (moreRefreshState == CLICK_GET_MORE || moreRefreshState == ALWAYS_CLICK) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                moreText.setText("");
                moreProgress.setVisibility(View.GONE);
                LogUtil.i("sns", "PullToRefreshListView disMoreProgressByAuto:----disMoreProgress");
            }
        });
    }

    /**
     * Stops the spinner and switches to CLICK_GET_MORE unless the footer is in ALWAYS_CLICK, so
     * onScroll stops auto-loading and the next footer tap calls loadMoreOnClickData. A null or
     * empty temp leaves the footer text blank.
     */
    public void disMoreProgressByClick(final String temp) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                moreProgress.setVisibility(View.GONE);
                if (StringUtil.isNullOrEmpty(temp))
                    moreText.setText("");
                else
                    moreText.setText(temp);
                if (moreRefreshState != ALWAYS_CLICK) {
                    moreRefreshState = CLICK_GET_MORE;
                }
                LogUtil.i("PullToRefreshListView", "disMoreProgressByClick:temp:" + temp);
            }
        });
    }

    /**
     * Returns the same field as getCurrentScrollState.
     */
    public int getScrollState() {
        return currentScrollState;
    }

    public void init(Context ctx) {
        init(ctx, true);
    }

    /**
     * isShow 表示是否显示头部
     *
     * @param ctx
     * @param isShow
     */
    public void init(Context ctx, boolean isShow) {
        context = ctx;
        if (isShow) {
            // Both arrow animations turn 180 degrees about the image centre (0.5 of its own width
            // and height) in 250 ms. fillAfter keeps the arrow in its end pose until
            // clearAnimation.
            mFlipAnimation = new RotateAnimation(0, ROTATE_DEGREE, RotateAnimation.RELATIVE_TO_SELF, ROTATE_RATE,
                    RotateAnimation.RELATIVE_TO_SELF, ROTATE_RATE);
            mFlipAnimation.setInterpolator(new LinearInterpolator());
            mFlipAnimation.setDuration(ROTATE_DURATION);
            mFlipAnimation.setFillAfter(true);
            mReverseFlipAnimation = new RotateAnimation(ROTATE_DEGREE, 0, RotateAnimation.RELATIVE_TO_SELF,
                    ROTATE_RATE, RotateAnimation.RELATIVE_TO_SELF, ROTATE_RATE);
            mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
            mReverseFlipAnimation.setDuration(ROTATE_DURATION);
            mReverseFlipAnimation.setFillAfter(true);
            refreshView = (LinearLayout) LinearLayout.inflate(ctx, R.layout.sns_pull_to_refresh, null);
            refreshTipsText = (TextView) refreshView.findViewById(R.id.sns_refresh_text);
            refreshViewArrowImage = (ImageView) refreshView.findViewById(R.id.sns_pull_to_refresh_img);
            refreshViewProgress = (ProgressBar) refreshView.findViewById(R.id.sns_refresh_progress);
            refreshLastUpdatedTime = (TextView) refreshView.findViewById(R.id.sns_update_time);
            customHeight = ImageUtil.dip2px(ctx, FIFTY);
            refreshViewArrowImage.setMinimumHeight(customHeight);
            refreshView.setOnClickListener(new OnClickRefreshListener());
            mRefreshOriginalTopPadding = refreshView.getPaddingTop();
            LogUtil.d(TAG, mRefreshOriginalTopPadding + " (getPaddingTop)");
            refreshState = INIT_REFRESH;
            addHeaderView(refreshView);
            measureView(refreshView);
            // The overridden setOnScrollListener only stores an external listener, so the
            // superclass setter is called to make this list receive its own scroll events.
            super.setOnScrollListener(this);
            mRefreshViewHeight = refreshView.getMeasuredHeight();
        }
        moreRefreshLayout = (LinearLayout) LinearLayout.inflate(ctx, R.layout.sns_more_refresh, null);
        moreLayout = (RelativeLayout) moreRefreshLayout.findViewById(R.id.sns_more_relayout);
        moreText = (TextView) moreRefreshLayout.findViewById(R.id.sns_more_refresh);
        moreProgress = (ProgressBar) moreRefreshLayout.findViewById(R.id.no_more_progres);
        moreRefreshLayout.setOnClickListener(new OnClickMoreRefreshListener());
        moreRefreshState = AUTO_GET_MORE;
        addFooterView(moreRefreshLayout);
        changeFooterViewHeight();
    }

    public void loadMoreData() {
        if (startRefreshListener != null) {
            startRefreshListener.loadMoreData();
        }
    }

    /**
     * 点击文字查询更多
     */
    protected class OnClickMoreRefreshListener implements OnClickListener {

        public OnClickMoreRefreshListener() {
        }

        @Override
        public void onClick(View v) {
            if (moreRefreshState == CLICK_GET_MORE) {
                loadMoreOnClickData();
                moreRefreshState = AUTO_GET_MORE;
            }
        }
    }

    public void loadMoreOnClickData() {
        if (startRefreshListener != null) {
            startRefreshListener.loadMoreOnClickData();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastMotionY = INVALIDVALUE;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 根据滚动到当前可见列表中的第一项和可见列表容量的变化判断列表位置
     */

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if ((currentScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) && (refreshState != REFRESHING)) {
            if (firstVisibleItem == 0) {
                refreshViewArrowImage.setVisibility(View.VISIBLE);
                if ((refreshView.getBottom() <= mRefreshViewHeight + exendPadding && refreshView.getTop() < 0)
                        || refreshState == RELEASE_TO_REFRESH) {
                    if (refreshView.getBottom() <= mRefreshViewHeight + exendPadding && refreshState != PULL_TO_REFRESH) {
                        refreshTipsText.setText(R.string.sns_pull_replay_to_refresh);
                        if (refreshState != INIT_REFRESH) {
                            refreshViewArrowImage.clearAnimation();
                            refreshViewArrowImage.startAnimation(mReverseFlipAnimation);
                        }
                        refreshState = PULL_TO_REFRESH;
                    } else {
                        LogUtil.i("SNS", "onScroll mRefreshViewHeight :" + mRefreshViewHeight + " refreshView.getBottom() :" + refreshView.getBottom()
                                + " getTop : " + refreshView.getTop() + " " + refreshState);
                    }
                } else {
                    refreshTipsText.setText(R.string.sns_pull_to_refresh_tip);
                    refreshViewArrowImage.clearAnimation();
                    refreshViewArrowImage.startAnimation(mFlipAnimation);
                    refreshState = RELEASE_TO_REFRESH;
                }
            } else {
                refreshViewArrowImage.setVisibility(View.GONE);
                hideHeaderByScroll();
            }
        } else if ((currentScrollState == OnScrollListener.SCROLL_STATE_FLING) && (firstVisibleItem == 0)
                && (refreshState != REFRESHING)) {
            setSelection(1);
            LogUtil.i("SNS", "SCROLL_STATE_FLING firstVisibleItem : " + firstVisibleItem + " " + refreshState);
        } else if (currentScrollState == OnScrollListener.SCROLL_STATE_IDLE && (firstVisibleItem == 0) && (refreshState != REFRESHING)) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setSelection(1);
                    LogUtil.i("sns", "SCROLL_STATE_IDLE firstVisibleItem :  " + refreshState);
                }
            });
        }
        // Auto-load needs rows that overflow the view and the last item, the footer, in view.
        // Example: total 25 (header, 23 rows, footer), visible 10 and first 15 give 15+10 == 25,
        // and 25 > 10+1, so more is loaded. With total 8 and visible 8 nothing is loaded, because
        // everything already fits.
        if ((totalItemCount > 0) && (visibleItemCount > 0) && (totalItemCount > visibleItemCount + getHeaderViewsCount())
                && ((firstVisibleItem + visibleItemCount) == totalItemCount) && (moreRefreshState == AUTO_GET_MORE)) {
            loadMoreData();
        }
        if (onScrollListener != null)
            onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        currentScrollState = scrollState;
        if (onScrollListener != null)
            onScrollListener.onScrollStateChanged(view, scrollState);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The header exists only after init with isShow true. A list built with init(ctx, false)
        // falls straight through to the plain ListView behaviour.
        if (refreshView == null) {
            return super.onTouchEvent(event);
        }
        boolean isHandled = false;
        int i = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                applyHeaderPadding(event);
                break;
            case MotionEvent.ACTION_UP:
                LogUtil.i(TAG, "MotionEvent.ACTION_UP:");
                if (!isVerticalScrollBarEnabled()) {
                    setVerticalScrollBarEnabled(true);
                }
                // On release with the header at position 0: a header fully below the top with top
                // > 0 but not in RELEASE_TO_REFRESH is only logged. A partly hidden header, or any
                // other non-release state, is reset and scrolled away. A header in
                // RELEASE_TO_REFRESH and not partly hidden starts a refresh.
                if ((getFirstVisiblePosition() == 0) && (refreshState != REFRESHING)) {
                    if ((refreshView.getBottom() <= mRefreshViewHeight + exendPadding && refreshView.getTop() < 0)
                            || (refreshState != RELEASE_TO_REFRESH)) {
                        if (refreshView.getBottom() > mRefreshViewHeight + exendPadding && refreshView.getTop() > 0) {
                            LogUtil.i("SNS", "onTouchEvent mRefreshViewHeight :" + mRefreshViewHeight + " refreshView.getBottom() :"
                                    + refreshView.getBottom() + " getTop : " + refreshView.getTop() + " " + refreshState);
                        } else {
                            hideHeaderByScroll();
                            setSelection(1);
                        }
                    } else {
                        refreshState = REFRESHING;
                        beginToRefresh();
                        // Notifies the host only after the header already shows the spinner and
                        // REFRESHING, so a second release cannot start another refresh.
                        startRefreshThings();
                    }
                }
                break;
        }
        // The ListView's own handling always runs after the header logic, so normal scrolling
        // continues. An exception from it is logged, and the event is reported as not handled.
        try {
            isHandled = super.onTouchEvent(event);
        } catch (Exception e) {
            LogUtil.i("sns", ">>PullToRefreshListView onTouchEvent: System error!!");
            e.printStackTrace();
        }
        return isHandled;
    }

    /**
     * Call when the host's refresh finishes. It returns the header to INIT_REFRESH. If the header
     * is still laid out and is the first child, it scrolls it away, then resizes the footer for
     * the new row count.
     */
    public void refreshComplete() {
        LogUtil.d(TAG, "onRefreshComplete");
        hideHeaderByScroll();
        if (refreshView.getBottom() > 0) {
            if (isOnTop()) {
                setSelection(1);
            }
            LogUtil.i(TAG, "refreshComplete start");
            changeFooterViewHeight();
        }
    }

    public void refreshComplete(String lastUpdated) {
        // The label always shows the current time formatted by SnsStatusUtils.dateChangeStr; the
        // incoming value is replaced before use.
        lastUpdated = SnsStatusUtils.dateChangeStr(new Date(System.currentTimeMillis()));
        setLastUpdated(lastUpdated);
        refreshComplete();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        setSelection(1);
    }

    public void setFooterViewImg(int res) {
        moreRefreshLayout.setBackgroundResource(res);
    }

    /**
     * Height is in px; negative values are ignored and zero is applied.
     */
    public void setHeight(int height) {
        if (height >= 0) {
            LinearLayout.LayoutParams rlp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height);
            moreLayout.setLayoutParams(rlp);
            moreLayout.invalidate();
        }
    }

    /**
     * A null value or missing context hides the time line; otherwise it shows the string resource,
     * a space, then the value.
     */
    public void setLastUpdated(String lastUpdated) {
        if (lastUpdated != null && context != null) {
            String temp = context.getString(R.string.sns_update_time_text);
            temp += " " + lastUpdated;
            refreshLastUpdatedTime.setVisibility(View.VISIBLE);
            refreshLastUpdatedTime.setText(temp);
        } else {
            refreshLastUpdatedTime.setVisibility(View.GONE);
        }
    }

    /**
     * Only ALWAYS_CLICK has side effects: the footer gets OnClickAlwaysListener, and its content
     * is rebuilt as the "more" text without a spinner. Other values only update the field.
     */
    public void setMoreRefreshState(int moreRefreshState) {
        this.moreRefreshState = moreRefreshState;
        if (this.moreRefreshState == ALWAYS_CLICK) {
            moreRefreshLayout.setOnClickListener(new OnClickAlwaysListener());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    moreLayout.removeAllViews();
                    moreText.setText(context.getString(R.string.sns_more));
                    moreProgress.setVisibility(View.GONE);
                    moreLayout.addView(moreText);
                    moreLayout.addView(moreProgress);
                }
            });
        }
    }

    /**
     * Stores the external listener for forwarding; the list itself stays registered with the
     * superclass.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        onScrollListener = l;
    }

    public void setStartRefreshListener(StartRefreshListener startRefreshListener) {
        this.startRefreshListener = startRefreshListener;
    }

    /**
     * Removes and re-adds the text and spinner, so moreLayout holds exactly these two views in
     * this order, with the spinner visible.
     */
    public void showMoreProgress(final String tips) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                moreLayout.removeAllViews();
                moreText.setText(tips);
                moreProgress.setVisibility(View.VISIBLE);
                moreLayout.addView(moreText);
                moreLayout.addView(moreProgress);
            }
        });
    }

    /**
     * Starts the refresh display from code and scrolls to position 0 so the header is seen. Like
     * beginToRefresh, it does not call startRefreshThings.
     */
    public void showRefresh() {
        if (refreshState != REFRESHING) {
            beginToRefresh();
            setSelection(0);
        }
    }

    /**
     * Same as showRefresh() but leaves the scroll position unchanged.
     */
    public void showRefresh(boolean isMore) {
        if (refreshState != REFRESHING) {
            beginToRefresh();
        }
    }

    public void startRefreshThings() {
        if (startRefreshListener != null) {
            startRefreshListener.startRefreshThings();
        }
    }

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Only acts in RELEASE_TO_REFRESH, and uses the batched historical points of this MOVE event.
     * The anchor is taken at the first point where the header has a height and is not above the
     * top. The pull is then damped by 10: anchor 300, point 450 and original padding 0 give top
     * padding 15px. The vertical scrollbar is turned off during the pull (when a vertical fading
     * edge is enabled), and ACTION_UP turns it back on.
     */
    protected void applyHeaderPadding(MotionEvent ev) {
        int historySize = ev.getHistorySize();
        for (int historyIndex = 0; historyIndex < historySize; historyIndex++) {
            if (refreshState == RELEASE_TO_REFRESH) {
                if (isVerticalFadingEdgeEnabled()) {
                    setVerticalScrollBarEnabled(false);
                }
                int historicalY = (int) ev.getHistoricalY(historyIndex);
                if (mLastMotionY == INVALIDVALUE && refreshView.getHeight() != 0 && refreshView.getTop() >= 0) {
                    mLastMotionY = historicalY;
                }
                if (mLastMotionY != INVALIDVALUE) {
                    int topPadding = (historicalY - mLastMotionY) / TEN + mRefreshOriginalTopPadding;
                    if (getFirstVisiblePosition() == 0) {
                        refreshView.setPadding(refreshView.getPaddingLeft(), topPadding, refreshView.getPaddingRight(), refreshView.getPaddingBottom());
                    }
                }
            }
        }
    }

    /**
     * Sums the measured heights of the attached children other than the header and footer, so it
     * covers only the rows currently in view.
     */
    protected int getCurrentItemsHeight() {
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if ((view != null) && (view != refreshView) && view != moreRefreshLayout) {
                height += view.getMeasuredHeight();
            }
        }
        return height;
    }

    /**
     * Does nothing if the header is already in INIT_REFRESH. It restores padding and the arrow
     * image and hides the arrow and spinner. It does not scroll; callers follow it with
     * setSelection(1) where needed.
     */
    protected void hideHeaderByScroll() {
        if (refreshState != INIT_REFRESH) {
            refreshState = INIT_REFRESH;
            showHeaderPadding();
            refreshViewArrowImage.setImageResource(R.drawable.sns_pull_refresh_bg);
            refreshViewArrowImage.clearAnimation();
            refreshViewArrowImage.setVisibility(View.GONE);
            refreshViewProgress.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the header is the first attached child, i.e. at least partly in view.
     */
    protected boolean isOnTop() {
        return (getChildCount() > 0) && (getChildAt(0) == refreshView);
    }

    @Override
    protected void layoutChildren() {
        try {
            super.layoutChildren();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            BaseAdapter adapter;
            if ((getHeaderViewsCount() > 0) || (getFooterViewsCount() > 0)) {
                HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) getAdapter();
                adapter = (BaseAdapter) headerAdapter.getWrappedAdapter();
            } else {
                adapter = (BaseAdapter) getAdapter();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "layoutChildren ：" + e);
        }
    }

    /**
     * Height is limited to a fixed layout height, or left unspecified for wrap or match so the
     * view reports its natural height. Width is measured against an unspecified size of 0.
     */
    protected void measureView(View child) {
        ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int lpHeight = layoutParams.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.AT_MOST);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setSelection(1);
    }

    /**
     * Pads the footer so rows plus footer are at least the list's height, which leaves room to
     * scroll position 1 to the top. Example with customHeight 150: list 800 and rows 500 give a
     * 300 footer; rows 780 give 20, raised to 150; rows of 800 or more give 150.
     */
    protected void setFooterView() {
        if (moreLayout != null) {
            if (isOnTop() && refreshState != REFRESHING) {
                setSelection(1);
            }
            int itemsHeight = getCurrentItemsHeight();
            int listHeight = this.getHeight();
            LogUtil.i("sns", "setFooterView :itemsHeight=" + itemsHeight + " listHeight : " + listHeight);
            if (itemsHeight < listHeight) {
                int footerHeight = listHeight - itemsHeight;
                if (footerHeight < customHeight) {
                    footerHeight = customHeight;
                }
                setHeight(footerHeight);
                LogUtil.i("sns", "setFooterView :footerHeight=" + footerHeight + " moreLayout : " + moreLayout.getHeight());
            } else {
                setHeight(customHeight);
                LogUtil.i("sns", "setFooterView :footerHeight=" + customHeight + " moreLayout : " + moreLayout.getHeight());
            }
        }
        // Set even when moreLayout is null, so a later changeHeightDelay can queue again.
        isBottomViewOver = true;
    }

    protected void showHeaderPadding() {
        refreshView.setPadding(refreshView.getPaddingLeft(), mRefreshOriginalTopPadding, refreshView.getPaddingRight(),
                refreshView.getPaddingBottom());
    }

    /**
     * Host callbacks. startRefreshThings fires after a pull is released, loadMoreData fires when
     * the footer scrolls into view in AUTO_GET_MORE, and loadMoreOnClickData fires on footer taps
     * in the click modes.
     */
    public interface StartRefreshListener {
        public void startRefreshThings();

        public void loadMoreData();

        public void loadMoreOnClickData();
    }

    /**
     * Polls the adapter count off the main thread until it differs from the count it was given, or
     * until the polls run out. It then resizes the footer.
     */
    protected class RefreshTask extends AsyncTask<Void, Void, Void> {
        private int count = 0;

        private int num = TWENTY;

        private static final long LTIME = 100;

        public RefreshTask(int count) {
            this.count = count;
        }

        @Override
        protected Void doInBackground(Void... params) {
            int c;
            // Pre-decrement from 20 gives at most 19 checks 100 ms apart, about 1.9 s in total.
            while (--num > 0) {
                c = getCount();
                if (count != c)
                    break;
                try {
                    Thread.sleep(LTIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            setFooterView();
        }
    }

    /**
     * Its onClick is empty, so taps on the header cause no action.
     */
    protected class OnClickRefreshListener implements OnClickListener {

        public OnClickRefreshListener() {
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * 点击文字总是查询更多
     */
    protected class OnClickAlwaysListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (moreRefreshState == ALWAYS_CLICK) {
                loadMoreOnClickData();
                LogUtil.i("sns", "OnClickMoreRefreshListener: ------->   OnClickAlwaysListener");
            }
        }
    }

}
