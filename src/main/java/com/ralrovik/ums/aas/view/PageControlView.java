/*
 * Draws a row of page dots for a ScrollViewGroup. bindScrollViewGroup records the group's child
 * count and registers a screen-change listener, and each change rebuilds the whole row. A rebuild
 * removes every child and then adds, for each page, a dot image followed by a spacer image, using
 * the selected dot drawable only at the current index.
 */
package com.ralrovik.ums.aas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrovik.ums.R;

public class PageControlView extends LinearLayout {

	private int count;
	private Context mContext;

	public PageControlView(Context context) {
		super(context);
		init(context);
	}

	public PageControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void bindScrollViewGroup(ScrollViewGroup scrollViewGroup) {
		// Fixed when binding; pages added to the group afterwards get no dots unless the view is
		// bound again.
		count = scrollViewGroup.getChildCount();
		generatePageControl(scrollViewGroup.getCurrentScreenIndex());
		scrollViewGroup
				.setOnScreenChangeListener(new ScrollViewGroup.OnScreenChangeListener() {

					@Override
					public void onScreenChange(int currentIndex) {
						generatePageControl(currentIndex);
					}
				});
	}

	private void init(Context context) {
		mContext = context;
	}

	/**
	 * For example, count 3 and currentIndex 1 produce six children: dot, spacer, selected dot,
	 * spacer, dot, spacer.
	 */
	private void generatePageControl(int currentIndex) {
		this.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(mContext);
			ImageView noneView = new ImageView(mContext);
			noneView.setImageResource(R.drawable.noneview);
			if (currentIndex == i) {
				imageView
						.setImageResource(R.drawable.login_loading_dotbg_seleted);
			} else {
				imageView.setImageResource(R.drawable.login_loading_dotbg);
			}
			this.addView(imageView);
			this.addView(noneView);
		}
	}
}
