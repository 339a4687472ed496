/*
 * ListView with a "load more" footer that asks a GetMoreListener for the next page. The request
 * comes either on its own, when the user scrolls to the end, or when the footer is tapped.
 * setRefreshState picks the footer mode, AUTO_GET_MORE, CLICK_GET_MORE or ALWAYS_CLICK, by
 * swapping the footer's click listener. A failed load drops auto mode to click mode, and a tap
 * restores it. Footer text, progress and visibility changes are posted through a Handler. The view
 * is its own scroll listener and forwards events to the listener callers set.
 */
package com.ralrovik.ums.sns.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.utils.StringUtil;

/**
 * ListView with a footer for loading more items
 */
public class MoreListView extends ListView implements AbsListView.OnScrollListener {
	private static final String TAG = "MoreListView";
	public static final int AUTO_GET_MORE = 11;
	public static final int CLICK_GET_MORE = 12;
	public static final int ALWAYS_CLICK = 13;
	protected int moreRefreshState; // 加载更多的状态
	protected LinearLayout moreLayout; // 正在刷新的按钮状态
	protected TextView moreText; // 正在刷新的文本
	protected ProgressBar moreProgress; // 正在刷新的进度条圈
	protected GetMoreListener getMoreListener;
	protected OnScrollListener onScrollListener;
	protected Context context;
	/**
	 * A Handler created with no arguments posts to the Looper of the thread that constructs the
	 * view, normally the UI thread.
	 */
	protected Handler mHandler = new Handler();
	/**
	 * goneMoreProgress clears this flag and visibleMoreProgress sets it. While it is false,
	 * reaching the end never triggers autoLoadMore.
	 */
	private boolean isShowFooter = true;

	/**
	 * Every constructor calls init(), so the footer is set up however the view is created.
	 */
	public MoreListView(Context context) {
		super(context);
		init(context);
	}

	public MoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void dismissMorePrg(final String temp) {
		dismissMorePrg(temp, true);
	}

	/**
	 * A non-empty temp replaces the footer text, while null or empty clears both the text and the
	 * footer background. With isSuccess false in auto mode, the footer becomes tappable, so the
	 * user retries by hand.
	 */
	public void dismissMorePrg(final String temp, final boolean isSuccess) {
		mHandler.post(new Runnable() {
			public void run() {
				moreProgress.setVisibility(View.GONE);
				if (!StringUtil.isNullOrEmpty(temp)) {
					moreText.setText(temp);
				} else {
					moreText.setText("");
					moreLayout.setBackgroundResource(0);
				}

				// on failure, switch from auto loading to loading on click
				if (!isSuccess && moreRefreshState == AUTO_GET_MORE) {
					setRefreshState(MoreListView.CLICK_GET_MORE);
				}
			}
		});
	}

	public void goneMoreProgress() {
		mHandler.post(new Runnable() {
			public void run() {
				isShowFooter = false;
				moreLayout.setVisibility(View.GONE);
			}
		});
	}

	
	public void init(Context ctx) {
		this.context = ctx;
		moreLayout = (LinearLayout) LinearLayout.inflate(ctx, R.layout.get_more_view, null);
		moreText = (TextView) moreLayout.findViewById(R.id.sns_more_refresh);
		moreProgress = (ProgressBar) moreLayout.findViewById(R.id.no_more_progres);

		setRefreshState(AUTO_GET_MORE);
		addFooterView(moreLayout);
		// Calls super directly because the override below only stores the caller's listener. This
		// view must remain the real listener to detect the end of the list.
		super.setOnScrollListener(this);
	}

	public void onScroll(AbsListView view, int first, int visible, int all) {
		// 数据多于一屏且已滚动到底部
		if (all > 0 && visible > 0 && all > this.getHeaderViewsCount() + visible) {
			// Example: one header, 5 visible rows and 10 items in all, counting header and footer.
			// Scrolling to first = 5 gives 5 + 5 = 10, so autoLoadMore is called. It is called
			// again on each scroll event while the end stays in view.
			if (first + visible == all) {
				if (moreRefreshState == AUTO_GET_MORE && getMoreListener != null && isShowFooter) {
					getMoreListener.autoLoadMore();
				}
			}
		}

		if (onScrollListener != null) {
			onScrollListener.onScroll(view, first, visible, all);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListener != null) {
			onScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	public void setFooterViewImg(int res) {
		moreLayout.setBackgroundResource(res);
	}

	public void setGetMoreListener(GetMoreListener getMoreListener) {
		this.getMoreListener = getMoreListener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	protected class DownClickListener implements OnClickListener {
		public void onClick(View v) {
			if (getMoreListener != null) {
				getMoreListener.onClickLoadMore();

				// Only a CLICK_GET_MORE footer returns to auto mode after a tap; an ALWAYS_CLICK
				// footer stays tap-driven.
				if (moreRefreshState == CLICK_GET_MORE) {
					setRefreshState(AUTO_GET_MORE);
				}
			}
		}
	}

	protected class BlankClickListener implements OnClickListener {
		public void onClick(View v) {

		}
	}

	/**
	 * AUTO_GET_MORE installs a listener that ignores taps, so loading then comes only from
	 * scrolling. An unknown value is stored but leaves the current click listener in place.
	 */
	public void setRefreshState(int state) {
		this.moreRefreshState = state;

		Log.i(TAG, "moreRefreshState: " + getState(moreRefreshState));
		switch (moreRefreshState) {
		case AUTO_GET_MORE:
			moreLayout.setOnClickListener(new BlankClickListener());
			break;
		case CLICK_GET_MORE:
			moreLayout.setOnClickListener(new DownClickListener());
			break;
		case ALWAYS_CLICK:
			moreLayout.setOnClickListener(new DownClickListener());
			mHandler.post(new Runnable() {
				public void run() {
					moreText.setText(context.getString(R.string.sns_more));
					moreProgress.setVisibility(View.GONE);
				}
			});
			break;
		}
	}

	public void showMoreProgress(final String tips) {
		mHandler.post(new Runnable() {
			public void run() {
				moreText.setText(tips);
				moreProgress.setVisibility(View.VISIBLE);
			}
		});
	}

	public void visibleMoreProgress() {
		mHandler.post(new Runnable() {
			public void run() {
				isShowFooter = true;
				moreLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	private String getState(int moreRefreshState) {
        switch (moreRefreshState) {
        case AUTO_GET_MORE:
            return "auto get more";
        case CLICK_GET_MORE:
            return "click get more";
        case ALWAYS_CLICK:
            return "always click";
        default:
            return "";
        }

    }
	
	@Override
    protected void layoutChildren() {
        try {
            // If layout throws IllegalStateException, the exception is caught and
            // notifyDataSetChanged is called on the real adapter. ListView wraps that adapter in a
            // HeaderViewListAdapter once any header or footer exists, so it is unwrapped first.
            // The wrapped adapter must be a BaseAdapter, or the cast fails.
            super.layoutChildren();
        } catch (java.lang.IllegalStateException e) {
            e.printStackTrace();
            BaseAdapter adapter = null;
            if (this.getHeaderViewsCount() > 0 || this.getFooterViewsCount() > 0) {
                HeaderViewListAdapter ad = ((HeaderViewListAdapter) this.getAdapter());
                adapter = (BaseAdapter) ad.getWrappedAdapter();
            } else {
                adapter = (BaseAdapter) this.getAdapter();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        try {
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public interface GetMoreListener {
        
        public void onClickLoadMore();

        public void autoLoadMore();

    }

}
