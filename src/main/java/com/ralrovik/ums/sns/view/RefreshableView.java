/*
 * Wraps a list in a vertical layout that, after inflation, gets a hidden progress bar added first
 * and another added last. A downward move past the touch slop while the list sits at its top is
 * taken from the list. If, on release, the finger is more than four slops below where it went
 * down, the header bar is shown and the listener is told to refresh. The refreshing flag blocks
 * new pulls until finishRefresh clears it and hides both bars.
 */
package com.ralrovik.ums.sns.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A vertical container for a list that starts a refresh when the list, scrolled to its top, is
 * pulled down. While refreshing a progress bar shows above the list (or below it for "more").
 */
public class RefreshableView extends LinearLayout {

    public interface RefreshListener {
        void onRefresh(RefreshableView view);
    }

    private RefreshListener refreshListener;
    private ProgressBar headerProgress;
    private ProgressBar footerProgress;
    private boolean refreshing;
    /**
     * -1 means no press start is recorded; it is set on each ACTION_DOWN and reset after a pull
     * starts a refresh.
     */
    private float downY = -1;
    private final int touchSlop;
    private final int pullDistance;

    public RefreshableView(Context context) {
        this(context, null);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // With a slop of 8 pixels, a pull must end more than 32 pixels below its start.
        pullDistance = touchSlop * 4;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerProgress = new ProgressBar(getContext());
        headerProgress.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // Index 0 puts the header bar above the children inflated from XML, and the footer is
        // appended after them, which needs those children to exist already.
        addView(headerProgress, 0, lp);
        footerProgress = new ProgressBar(getContext());
        footerProgress.setVisibility(View.GONE);
        LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.gravity = Gravity.CENTER_HORIZONTAL;
        addView(footerProgress, lp2);
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /** Shows the refresh indicator above the list. */
    public void showRefresh() {
        showRefresh(true);
    }

    /** Shows the refresh indicator above (top) or below the list. */
    public void showRefresh(boolean top) {
        refreshing = true;
        // The bars exist only after inflation, and before that only the flag changes; checking
        // headerProgress covers footerProgress, since both are created together.
        if (headerProgress != null) {
            headerProgress.setVisibility(top ? View.VISIBLE : View.GONE);
            footerProgress.setVisibility(top ? View.GONE : View.VISIBLE);
        }
    }

    public void finishRefresh() {
        refreshing = false;
        if (headerProgress != null) {
            headerProgress.setVisibility(View.GONE);
            footerProgress.setVisibility(View.GONE);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Checks the first AbsListView child only. An empty list counts as at the top; otherwise the
     * first item must be position 0 with its top not above the list's top padding. With no list
     * child, the view counts as at the top.
     */
    private boolean contentAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView) {
                AbsListView list = (AbsListView) child;
                if (list.getChildCount() == 0) {
                    return true;
                }
                return list.getFirstVisiblePosition() == 0
                        && list.getChildAt(0).getTop() >= list.getPaddingTop();
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // downY must be stored while intercepting, because the later move and up events reach
            // onTouchEvent only after the gesture is taken.
            downY = ev.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // at the list's own slop: past it the list scrolls and no longer lets this view take the gesture
            if (!refreshing && downY >= 0 && ev.getY() - downY > touchSlop && contentAtTop()) {
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // Once the gesture is taken, move events are consumed without scrolling anything, so
            // the list stays still during the pull.
            return true;
        case MotionEvent.ACTION_UP:
            // A release within the pull distance, or during a refresh, ends the gesture with no
            // refresh, and downY keeps its value until the next press replaces it.
            if (!refreshing && downY >= 0 && ev.getY() - downY > pullDistance) {
                downY = -1;
                showRefresh(true);
                if (refreshListener != null) {
                    refreshListener.onRefresh(this);
                }
            }
            return true;
        default:
            return super.onTouchEvent(ev);
        }
    }
}
