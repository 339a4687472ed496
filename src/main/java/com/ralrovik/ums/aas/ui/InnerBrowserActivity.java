/*
 * Runs a sign-in page in an embedded WebView and returns the service's result code to the calling
 * activity. onCreate takes the callback prefix from the redirect_uri parameter of the starting
 * URL. init reads sns_type, which onPageStarted uses to choose between a prefix match and a
 * substring match when spotting a result URL. Once a result URL appears, the page is hidden and
 * getResult fetches that URL on a worker thread, then reads results.resultCode from the JSON. Any
 * other page restarts a TimeTask, and after about 30 seconds it makes mHandler drop the spinner if
 * the page is still loading.
 */
package com.ralrovik.ums.aas.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.more.GAHelper;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.HttpsUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.Utils;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONObject;

public class InnerBrowserActivity extends BaseActivity implements
		ActionHandlerListener, View.OnClickListener {
	private static final String TAG = "InnerBrowserActivity";
	private WebView mWebView = null;
	private ProgressDialog progressDialog;
	/**
	 * Static, so the prefix taken by the most recent onCreate is kept for later instances in the
	 * same process.
	 */
	private static String cnnectorResultUrlHead = "https://snscallback.provider.example";
	private static String twitterResultUrl = "TokenServlet";
	/**
	 * Last result URL handed to getResult, so a repeated page start for the same URL does not
	 * fetch it twice.
	 */
	private String lastUrl = null;
	private TimeTask timeTask = null;
	private TextView titleTxt;
	private Button titleBackBtn;
	private String snsType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.inner_browser);
		mWebView = (WebView) findViewById(R.id.inner_browser_webview);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setJavaScriptEnabled(true);
		String url = getIntent().getStringExtra("url");
		if (null != url && url.contains("redirect_uri=")) {
			String result = url.substring(url.indexOf("redirect_uri=")
					+ "redirect_uri=".length());
			try {
				result = URLDecoder.decode(result, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (result.contains("display")) {
				result = result.substring(0, result.indexOf("display") - 1);
			}
			cnnectorResultUrlHead = result;
		}

		LogUtil.d(TAG, "url in onCreate is:" + url);
		// The client must be attached before loadUrl so that the first page start also goes
		// through the result check.
		mWebView.setWebViewClient(wvc);
		mWebView.loadUrl(url);
		mWebView.requestFocus();
		init();

	}

	@Override
	protected void startGA() {
		GAHelper.getInstance().activityStart(this);
	}

	@Override
	protected void stopGA() {
		GAHelper.getInstance().activityStop(this);
	}

	/**
	 * The result comes back as RESULT_CANCELED with a resultCode extra read from
	 * {"results":{"resultCode":n}}. A null body, a network error or a JSON parse error finishes
	 * the activity with no result data.
	 */
	private void getResult(final String url) {
		new Thread() {
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showProgressDialog(getString(R.string.sns_innter_loading));
					}
				});

				try {
					String body;
					// A shared flag chooses between the HTTPS and the HTTP fetch helper.
					if (HttpUtil.snsIsHttps) {
						body = HttpsUtil.getContentForUrl(url);
					} else {
						body = HttpUtil.getContentForUrl(url);
					}
					if (null != body) {

						// Waits 2 s before parsing only when the vkon string ends with the current
						// snsType.
						if (RalroVikDroid.getContext().getString(R.string.vkon).endsWith(
								snsType)) {
							Thread.sleep(2000);
						}

						LogUtil.i("bindbody", "bindbody ==" + body);
						JSONObject jsonBody = new JSONObject(body);
						long resultCode = jsonBody.getJSONObject("results")
								.getLong("resultCode");
						final long code = resultCode;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Intent data = new Intent();
								data.putExtra("resultCode", code);
								setResult(Activity.RESULT_CANCELED, data);
								finish();
							}
						});

					} else {
						finish();
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "aas logout exception: ", e);
					finish();
				}

			};
		}.start();
	}

	@Override
	public void actionSuccess(ActionTypes action, String data) {

	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,
			String errorText) {

	}

	/**
	 * Counts whole seconds up to limitTime on its own thread and sends one message with what=1
	 * when it gets there. With limitTime 30, time climbs 0 to 30 over about 30 sleeps, the message
	 * goes out on the next pass, and the loop then ends. stopTask ends the loop after the current
	 * sleep without sending anything.
	 */
	class TimeTask extends Thread {

		private boolean isStop = false;
		private int limitTime = -1;
		private int time = 0;
		private Handler mHandler;

		public TimeTask(Handler mHandler, int limitTime) {
			this.mHandler = mHandler;
			this.limitTime = limitTime;
		}

		public void run() {
			while (!isStop) {

				if (time == limitTime) {
					Message msg = new Message();
					msg.what = 1;
					mHandler.sendMessage(msg);
					isStop = true;
				}
				Utils.sleep(1000);
				// Once time reaches limitTime this sets isStop, so no more than one message is
				// sent.
				if (time >= 0 && time < limitTime) {
					time++;
				} else {
					isStop = true;
				}
			}
		}

		public void stopTask() {
			isStop = true;
		}

	}

	private Handler mHandler = new Handler() {
		// msg.what is not checked, so any message posted here counts as a timeout.
		public void handleMessage(android.os.Message msg) {
			// Only report a timeout if the page has not finished loading
			if (mWebView != null && mWebView.getProgress() < 100) {
				LogUtil.i(TAG, "url load time out....");
				disProgressDialog();
			}
			super.handleMessage(msg);
		};
	};

	private WebViewClient wvc = new WebViewClient() {

		// Every navigation is loaded inside this WebView rather than passed to another app, so
		// each redirect reaches onPageStarted.
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.d(TAG, "url in shouldOverrideUrlLoading");
			if (mWebView != null) {
				mWebView.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showProgressDialog(getString(R.string.sns_innter_loading));
			LogUtil.d(TAG, "onPageStarted");
			// When snsType equals the sns_twitter string, a URL counts as a result if it contains
			// TokenServlet anywhere. For any other type, it must start with the redirect prefix.
			if (null != url
					&& (((!getString(R.string.sns_twitter).equals(snsType)) && url
							.startsWith(cnnectorResultUrlHead)) || (getString(
							R.string.sns_twitter).equals(snsType) && url
							.contains(twitterResultUrl)))) {

				if (mWebView != null) {
					// Hides the callback page so that its raw response is not shown while
					// getResult runs.
					mWebView.setVisibility(View.INVISIBLE);
				}

				if (url == null || !url.equals(lastUrl)) {
					lastUrl = url;
					getResult(url);
				}

			} else {
				super.onPageStarted(view, url, favicon);
				// The previous timer is stopped first so that only the newest page can trigger a
				// timeout.
				if (timeTask != null) {
					timeTask.stopTask();
				}
				timeTask = new TimeTask(mHandler, 30);
				timeTask.start();
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			disProgressDialog();
			super.onPageFinished(view, url);
			LogUtil.d(TAG, "onPageFinished in InnerBrowserActivity");
			// Stopping the timer here stops a finished page from being reported as timed out.
			if (timeTask != null) {
				timeTask.stopTask();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			disProgressDialog();
			if (timeTask != null) {
				timeTask.stopTask();
			}
		}

	};

	private void init() {
		snsType = getIntent().getStringExtra("sns_type");
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleTxt.setText(snsType);
		titleBackBtn = (Button) findViewById(R.id.title_left_btn);
		titleBackBtn.setOnClickListener(this);
		titleBackBtn.setVisibility(View.VISIBLE);
		titleBackBtn.setText(R.string.back);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses one dialog. It is shown only when it is not already showing and the activity is not
	 * finishing, which avoids showing it on a window that is going away.
	 */
	public void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if (!progressDialog.isShowing() && !this.isFinishing()) {
			progressDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		stopTiming("BindSNSAccount");
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtil.d(TAG, "begin ,time is:" + System.currentTimeMillis());
		if (mWebView != null) {
			LogUtil.d(TAG, "will stopLoading in onStop");
			mWebView.stopLoading();

		}
		// Clears every WebView cookie each time the activity stops, so the next sign-in starts
		// without a stored session.
		CookieSyncManager.createInstance(this);
		CookieManager mCookieManager = CookieManager.getInstance();
		LogUtil.d(TAG, "will remove the cookie");
		mCookieManager.removeAllCookie();
		LogUtil.d(TAG, "end ,time is:" + System.currentTimeMillis());
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before the WebView is destroyed, so it is not left attached to a
		// destroyed window.
		disProgressDialog();
		if (mWebView != null) {
			LogUtil.d(TAG, "will destroy webview in onDestroy");
			mWebView.destroy();
		}
		super.onDestroy();
		if (timeTask != null) {
			timeTask.stopTask();
		}
	}

	private void disProgressDialog() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView history. Only when there is none does the default
		// handling finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null
				&& mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
