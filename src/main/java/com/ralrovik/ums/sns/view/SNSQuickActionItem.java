package com.ralrovik.ums.sns.view;

import android.view.View;

/**
 * One icon of the SNSQuickBar: its image and what a tap does.
 */
public class SNSQuickActionItem {
	private int icon;
	private View.OnClickListener listener;

	public SNSQuickActionItem() {
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
