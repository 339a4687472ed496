/*
 * Shows a list of Activity items passed in the launching intent under feedlist, reusing the
 * twitter follow layout with its search bar hidden and a back button that finishes the screen.
 * onCreate reads the list, lays out the views, then hands the list, a ListViewAddOn and a handler
 * to SnsReplayInfoAdapter; onResume calls setStartSend(true) on that adapter.
 */
package com.ralrovik.ums.sns.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.sns.adapter.SnsReplayInfoAdapter;
import com.ralrovik.ums.utils.image.ListViewAddOn;
import com.ralrovik.ums.utils.transport.sns.model.Activity;

import java.util.List;

public class SnsReplayInfoActivity extends BaseActivity {

	private Button titleBackBtn;
	private TextView titleTxt;
	private ListView feedListView;
	private SnsReplayInfoAdapter adapter;
	private Handler mHandler = new Handler();
	private ListViewAddOn listViewAddOn = new ListViewAddOn();
	private View searchView = null;
	private List<Activity> feedList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.twitter_follow_lay);
		// Unchecked cast of the serialized extra; if feedlist is absent, the adapter receives
		// null.
		feedList = (List<Activity>) getIntent().getSerializableExtra("feedlist");
		initLayout();
		// initLayout must have run first, since setAdapter needs feedListView.
		adapter = new SnsReplayInfoAdapter(this, feedList, listViewAddOn, mHandler);
		feedListView.setAdapter(adapter);
		titleBackBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initLayout() {
		titleBackBtn = (Button) findViewById(R.id.title_left_btn);
		titleBackBtn.setVisibility(View.VISIBLE);
		titleBackBtn.setText(R.string.back);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setVisibility(View.VISIBLE);
		feedListView = (ListView) findViewById(R.id.twitter_follow_lstview);
		titleTxt.setText(getString(R.string.sns_twitter));
		searchView = findViewById(R.id.contacts_search);
		searchView.setVisibility(View.GONE);
	}

	protected void onResume() {
		super.onResume();
		if (null != adapter) {
			adapter.setStartSend(true);
		}
	}
}
