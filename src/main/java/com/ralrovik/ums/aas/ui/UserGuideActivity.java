/*
 * Builds a horizontally paged guide screen whose pages depend on which caller launched it. Callers
 * use actionToGuide, which stores the entry point and the credentials in static fields before
 * starting the activity, so onCreate reads them from there and not from intent extras. The
 * register path adds one page. The verify path adds one page, shows a spinner, waits four seconds
 * and then hands the stored credentials to FirstLoginActivity before finishing. Every other value
 * builds three pages and passes the launching intent to the ScrollViewGroup. The PageControlView
 * is bound last, so its dots match the pages already added.
 */
package com.ralrovik.ums.aas.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ralrovik.ums.R;
import com.ralrovik.ums.aas.view.PageControlView;
import com.ralrovik.ums.aas.view.ScrollViewGroup;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;

@SuppressWarnings("deprecation")
public class UserGuideActivity extends BaseActivity {

	private PageControlView pageControl;
	private ScrollViewGroup viewGroup;
	/**
	 * Set in onDestroy and checked by the delayed verify callback, so navigation is skipped once
	 * the activity is gone.
	 */
	private boolean mDestroyed;
	/**
	 * Read only in onCreate; any value other than FROM_REGISTER or FROM_VERIFY takes the
	 * three-page branch, including FROM_START and the default 0.
	 */
	public static int sActionFrom;
	public static final int FROM_REGISTER = 1;
	public static final int FROM_START = 2;
	public static final int FROM_VERIFY = 3;

	/**
	 * Static so they survive the activity start; only the verify branch resets them to null, after
	 * handing them to FirstLoginActivity.
	 */
	public static String sUsername;
	public static String sPassword;

	public static void actionToGuide(Context context, String username,
			String password, int from) {
		sActionFrom = from;
		sUsername = username;
		sPassword = password;
		// A fresh intent is built here, so no extras from the caller reach the guide screen.
		Intent intent = new Intent(context, UserGuideActivity.class);
		context.startActivity(intent);
	}

	public static void actionToGuide(Context context, String username,
			String password, int from, Intent it) {
		sActionFrom = from;
		sUsername = username;
		sPassword = password;
		Intent intent = new Intent();
		// reuse the caller's intent when coming from the conversation screen
		if(it!= null && it.getBooleanExtra("isFromConversationActivity", false)) {
		    intent = it;
		}
		// setClass retargets the intent even when it is the caller's reused one, so that intent's
		// extras travel into the guide and, on the three-page path, end up in viewGroup.mIntent.
		intent.setClass(context, UserGuideActivity.class);
		
		context.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Ends the timer started by BaseActivity in onCreate or onRestart; it reports only once
		// per start because stopTiming clears its flag.
		stopTiming("UserGuide");
	}

	@Override
	protected void onDestroy() {
		mDestroyed = true;
		super.onDestroy();
	}

	@Override
	protected void startGA() {
		GAHelper.getInstance().activityStart(this);
	}

	@Override
	protected void stopGA() {
		GAHelper.getInstance().activityStop(this);
	}

	@SuppressWarnings({ "deprecation" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_guide);
		int height = getWindowManager().getDefaultDisplay().getHeight(); // 获取屏幕高度

		// Places the page title at 565/800 of the screen height, truncated by integer division;
		// for example, a 1920-pixel screen gives 1920*565/800 = 1356.
		int margin_top = (height * 565) / 800;
		viewGroup = (ScrollViewGroup) findViewById(R.id.scrollViewGroup);

		if (sActionFrom == FROM_REGISTER) {
			RelativeLayout layoutOne = (RelativeLayout) RelativeLayout.inflate(
					this, R.layout.userguid_image_layout, null);
			layoutOne
					.setBackgroundResource(R.drawable.login_loadingbg_four);
			TextView oneTips = (TextView) layoutOne
					.findViewById(R.id.userguid_info_title);
			// Lets the title wrap across lines instead of running off as one scrolling line.
			oneTips.setHorizontallyScrolling(false);
			oneTips.setText(getString(R.string.welcome_logo_four));
			oneTips.setTextSize(14);
			// The cast requires the title's layout params to be RelativeLayout.LayoutParams; any
			// other type throws ClassCastException.
			LayoutParams params = (LayoutParams) oneTips.getLayoutParams();
			params.setMargins(0, margin_top, 0, 0);
			oneTips.setLayoutParams(params);
			viewGroup.addView(layoutOne);
		} else if (sActionFrom == FROM_VERIFY) {
			// The spinner belongs to the activity layout and is made visible only on this path,
			// while the wait runs.
			ProgressBar probar = (ProgressBar) findViewById(R.id.probar);
			probar.setVisibility(View.VISIBLE);
			RelativeLayout layoutOne = (RelativeLayout) RelativeLayout.inflate(
					this, R.layout.userguid_image_layout, null);
			layoutOne
					.setBackgroundResource(R.drawable.login_loadingbg_four);
			TextView oneTips = (TextView) layoutOne
					.findViewById(R.id.userguid_info_title);
			oneTips.setHorizontallyScrolling(false);
			oneTips.setText(getString(R.string.welcome_logo_four));
			oneTips.setTextSize(14);
			LayoutParams params = (LayoutParams) oneTips.getLayoutParams();
			params.setMargins(0, margin_top, 0, 0);
			oneTips.setLayoutParams(params);
			viewGroup.addView(layoutOne);
			// A plain thread does the four-second wait; the navigation itself is posted back to
			// the UI thread through runOnUiThread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						// An interrupt is only logged, and the code then moves on to the hand-off
						// early.
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The user may have left during the wait; without this check it would
							// start FirstLoginActivity from a destroyed activity.
							if (mDestroyed) {
								return;
							}
							FirstLoginActivity.actionFirstLogin(
									UserGuideActivity.this, sUsername,
									sPassword);
							// Cleared after the hand-off so the credentials stop living in static
							// fields.
							sUsername = null;
							sPassword = null;
							UserGuideActivity.this.finish();
						}
					});
				}
			}).start();
		} else {
			RelativeLayout layoutOne = (RelativeLayout) RelativeLayout.inflate(
					this, R.layout.userguid_image_layout, null);
			layoutOne
					.setBackgroundResource(R.drawable.login_loadingbg_one);
			TextView oneTips = (TextView) layoutOne
					.findViewById(R.id.userguid_info_title);
			oneTips.setHorizontallyScrolling(false);
			oneTips.setText(getString(R.string.welcome_logo_one));
			oneTips.setTextSize(18);
			LayoutParams params = (LayoutParams) oneTips.getLayoutParams();
			params.setMargins(0, margin_top, 0, 0);
			oneTips.setLayoutParams(params);
			viewGroup.addView(layoutOne);

			RelativeLayout layoutOne1 = (RelativeLayout) RelativeLayout
					.inflate(this, R.layout.userguid_image_layout, null);
			layoutOne1
					.setBackgroundResource(R.drawable.login_loadingbg_two);
			TextView oneTips1 = (TextView) layoutOne1
					.findViewById(R.id.userguid_info_title);
			// Pages two and three keep the layout's own text size and scrolling setting; only the
			// first page overrides them.
			oneTips1.setText(getString(R.string.welcome_logo_two));
			LayoutParams params1 = (LayoutParams) oneTips1.getLayoutParams();
			params1.setMargins(0, margin_top, 0, 0);
			oneTips1.setLayoutParams(params1);
			viewGroup.addView(layoutOne1);

			RelativeLayout layoutOne2 = (RelativeLayout) RelativeLayout
					.inflate(this, R.layout.userguid_image_layout, null);
			layoutOne2
					.setBackgroundResource(R.drawable.login_loadingbg_three);
			TextView oneTips2 = (TextView) layoutOne2
					.findViewById(R.id.userguid_info_title);
			oneTips2.setText(getString(R.string.welcome_logo_three));
			LayoutParams params2 = (LayoutParams) oneTips2.getLayoutParams();
			params2.setMargins(0, margin_top, 0, 0);
			oneTips2.setLayoutParams(params2);
			viewGroup.addView(layoutOne2);
			// Gives the scroll group the intent that launched this screen; on the conversation
			// route this is the caller's reused intent with its extras.
			viewGroup.mIntent = getIntent();
		}
		// Selecting index 0 before binding makes the first dot appear selected from the start.
		viewGroup.setCurrentScreenIndex(0);
		pageControl = (PageControlView) findViewById(R.id.pageControl);
		// Must come after all addView calls, because the indicator counts the group's children
		// once, at bind time.
		pageControl.bindScrollViewGroup(viewGroup);
	}

}
