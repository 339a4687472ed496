package com.ralrovik.ums.aas.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.ralrovik.ums.aas.ui.LoginActivity;

/**
 * Horizontal pager of the user guide: each child fills the view and a swipe moves one page.
 * Swiping on (or tapping) the last page leaves the guide for the login screen, handing on mIntent.
 */
public class ScrollViewGroup extends ViewGroup {

	public interface OnScreenChangeListener {
		void onScreenChange(int currentIndex);
	}

	/** The intent that started the guide; passed on to LoginActivity after the last page. */
	public Intent mIntent;
	private int mCurrentScreen;
	private OnScreenChangeListener mListener;
	private float mDownX;
	private final int mTouchSlop;

	public ScrollViewGroup(Context context) {
		this(context, null);
	}

	public ScrollViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		scrollTo(mCurrentScreen * width, 0);
	}

	public int getCurrentScreenIndex() {
		return mCurrentScreen;
	}

	public void setCurrentScreenIndex(int index) {
		mCurrentScreen = Math.max(0, Math.min(index, getChildCount() - 1));
		scrollTo(mCurrentScreen * getWidth(), 0);
		if (mListener != null) {
			mListener.onScreenChange(mCurrentScreen);
		}
	}

	public void setOnScreenChangeListener(OnScreenChangeListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		}
		return ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mDownX) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			if (dx > mTouchSlop) {
				setCurrentScreenIndex(mCurrentScreen - 1);
			} else if (dx < -mTouchSlop || mCurrentScreen == getChildCount() - 1) {
				nextScreen();
			}
			return true;
		default:
			return true;
		}
	}

	/** Shows the next page; past the last page it opens the login screen and closes the guide. */
	public void nextScreen() {
		if (mCurrentScreen < getChildCount() - 1) {
			setCurrentScreenIndex(mCurrentScreen + 1);
			return;
		}
		// Only the three-page guide from the start screen sets mIntent; the other guides move on
		// by themselves.
		if (mIntent == null) {
			return;
		}
		LoginActivity.actionLogin(getContext(), mIntent);
		if (getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		}
	}
}
