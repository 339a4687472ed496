/*
 * Pull-to-refresh list whose behavior follows a static isShow flag. init passes the flag to the
 * base setup, and refreshComplete and disMoreProgressByClick reach the base class only while the
 * flag is true. The "more" footer starts with no click listener; setMoreListener attaches one that
 * calls loadMoreOnClickData, and removeMoreListener detaches it.
 */
package com.ralrovik.ums.onebox.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.sns.view.PullToRefreshListView;

public class EmailRefreshListView extends PullToRefreshListView {
	/**
	 * Static, so one value is shared by every instance. init reads it at setup, and the two
	 * overrides read it again on each call.
	 */
	public static boolean isShow = false;

	public EmailRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void init(Context context) {
		// The context field is set from RalroVikDroid, while the base init still receives the
		// context parameter.
		this.context = RalroVikDroid.getContext();
		super.init(context,isShow);
		moreRefreshLayout.setOnClickListener(null);
		
	}
	
	public void removeMoreListener() {
		moreRefreshLayout.setOnClickListener(null);
	}
	
	public void setMoreListener() {
		moreRefreshLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMoreOnClickData();
			}
		});
	}

	@Override
	public void refreshComplete(String temp) {
		if (isShow) {
			super.refreshComplete(temp);
		}
	}

	@Override
	public void disMoreProgressByClick(String temp) {
		if (isShow) {
			super.disMoreProgressByClick(temp);
		}
	}
	
	public TextView getMoreTextView() {
		return moreText;
	}

	public LinearLayout getMoreLayout() {
		return moreRefreshLayout;
	};
	
	public void showMoreText(final String tips) {
		// The footer change is posted to the handler, so it runs on that handler's thread rather
		// than the caller's.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// The footer is emptied first so moreText ends up as its only child.
				moreLayout.removeAllViews();
				moreText.setText(tips);
				moreLayout.addView(moreText);
				
				
			}
		});
		
	}
}
