package com.ralrovik.ums.mix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;

/**
 * Base of the screens shown inside MixGroupActivity. Subclasses set their content view before
 * calling onCreate; the title's left button then opens the side menu, and unreadCountTxt on it
 * shows the conversations' unread count. A subclass that shows a back button instead unregisters
 * the receiver and hides the count.
 */
public class BaseMixActivity extends BaseActivity {

	protected BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUnreadCount();
		}
	};

	protected TextView unreadCountTxt;

	protected Toast toastMix;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toastMix = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		View menuBtn = findViewById(R.id.title_left_btn);
		if (menuBtn != null) {
			menuBtn.setVisibility(View.VISIBLE);
			menuBtn.setBackgroundResource(R.drawable.mix_left_btn_selector);
			menuBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MixHelper.openMenuBar();
				}
			});
		}
		unreadCountTxt = (TextView) findViewById(R.id.unread_count_txt);
		IntentFilter filter = new IntentFilter("com.ralrovik.action.mixRefreshReceiver");
		filter.addAction("com.ralrovik.onebox.ui.OneBoxReceiver");
		registerReceiver(receiver, filter);
		refreshUnreadCount();
	}

	private void refreshUnreadCount() {
		if (unreadCountTxt == null) {
			return;
		}
		int count = MixHelper.getConversationUnreadCount();
		if (count > 0) {
			unreadCountTxt.setText(String.valueOf(count));
			unreadCountTxt.setVisibility(View.VISIBLE);
		} else {
			unreadCountTxt.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}
}
