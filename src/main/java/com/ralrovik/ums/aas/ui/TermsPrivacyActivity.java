/*
 * Screen that shows a bundled HTML page in a WebView under a title bar with a back button. It also
 * overrides the base activity's analytics hooks to report its start and stop to GAHelper.
 */
package com.ralrovik.ums.aas.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;

public class TermsPrivacyActivity extends BaseActivity implements
		View.OnClickListener {
	private WebView webview;
	private Button leftButton;
	private TextView title;

	/**
	 * Starts this screen with an explicit intent that carries no extras or flags.
	 */
	public static void actionShowTerms(Context context) {
		Intent intent = new Intent(context, TermsPrivacyActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		stopTiming("TermsOfPrivacy");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.terms_privacy);
		initializeViews();
		addListeners();
	}

	private void initializeViews() {
		title = (TextView) findViewById(R.id.title_txt);
		leftButton = (Button) findViewById(R.id.title_left_btn);
		webview = (WebView) findViewById(R.id.term_privacy_webview);
		title.setText(getString(R.string.aas_terms_privacy));
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setText(getString(R.string.back));
		// Clears whatever the WebView was showing before the asset page loads.
		webview.clearView();
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setHorizontalScrollbarOverlay(false);
		// The page is read from the APK's assets folder, so no network is needed.
		String url = "file:///android_asset/FAQ11.html";
		webview.loadUrl(url);
	}

	/**
	 * Analytics hooks called from BaseActivity; here they only forward this activity to GAHelper.
	 */
	@Override
	protected void startGA() {
		GAHelper.getInstance().activityStart(this);

	}

	@Override
	protected void stopGA() {
		GAHelper.getInstance().activityStop(this);

	}

	private void addListeners() {
		leftButton.setOnClickListener(this);
	}

	/**
	 * Only the back button is wired to this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;

		default:
			break;
		}
	}

}
