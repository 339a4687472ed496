package com.ralrovik.ums.mix;

import android.view.KeyEvent;

/**
 * Key events that MainFrameActivity hands on to the group shown in its current tab.
 */
public interface MixCallBack {
	void onMixKeyDown(int keyCode, KeyEvent event);
}
