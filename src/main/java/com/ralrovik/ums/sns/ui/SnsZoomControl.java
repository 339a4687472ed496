/*
 * Full-screen activity that shows a feed image from Facebook, Odnoklassniki, VKontakte, Twitter or
 * MMS with pinch and pan zoom, and saves it to the SD card. onCreate reads the feed model from the
 * intent, shows a spinner and chooses a big or small load path; when the big load returns no
 * bitmap, ShowBigPicCallBack shows the local small bitmap and then fetches a larger source, for
 * Facebook through FacebookController, whose answer comes back in actionSuccess or actionFailure.
 * A background MyTask counts 100 ms ticks in the shared volatile field time and hides the title
 * bar after fifty ticks; taps on the image toggle the bar and restart the count. The hasBigPicture
 * flag, set whenever the spinner is hidden, decides whether the save button does anything.
 */
package com.ralrovik.ums.sns.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrovik.ums.RalroVikDroid;
import com.ralrovik.ums.R;
import com.ralrovik.ums.base.BaseActivity;
import com.ralrovik.ums.onebox.utils.SimpleZoomListener;
import com.ralrovik.ums.onebox.view.ImageZoomView;
import com.ralrovik.ums.onebox.view.ZoomState;
import com.ralrovik.ums.utils.Base64Util;
import com.ralrovik.ums.utils.HttpUtil;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.image.IImageCallBack;
import com.ralrovik.ums.utils.image.IImageInfo;
import com.ralrovik.ums.utils.image.ImageLoader;
import com.ralrovik.ums.utils.image.SnsImageInfo;
import com.ralrovik.ums.utils.impl.ActionHandlerListener;
import com.ralrovik.ums.utils.transport.sns.model.Activity;
import com.ralrovik.ums.utils.transport.sns.model.FacebookImgInfo;
import com.ralrovik.ums.utils.transport.sns.service.FacebookController;
import com.ralrovik.ums.utils.transport.sns.service.SnsHeadPhotoManager;
import com.ralrovik.ums.utils.transport.syncml.pim.StringUtil;

import java.io.File;

public class SnsZoomControl extends BaseActivity implements View.OnClickListener ,ActionHandlerListener{

	public static final float FLOAT_POINT_FIVE = 0.5f;
	/**
	 * Tick length in milliseconds for MyTask; with FIFTY ticks the title bar hides after about 100
	 * × 50 = 5000 ms.
	 */
	public static final int SLEEPTIMES = 100;
	public static final int FIFTY = 50;
	public static final String TAG = "SnsZoomControl";
	public static final int WHITE = 0xffffffff;
	
	private ZoomState mZoomState ;
	private SimpleZoomListener mZoomListener ;
	private ImageZoomView mZoomView;
	private TextView titleTxt;
	private Button titleLeftBtn;
	private Button titleRightBtn;
	private boolean titleViewShow = false;
	private View titleView;
	private ProgressBar snsImageViewProgress;
	/**
	 * Set only through disProgressDialog or the fallback branches; the save button is ignored
	 * while it is false.
	 */
	private boolean hasBigPicture = false;
	private String photoString;
	private Activity feedActivity;
	private String type = null;
	/**
	 * Volatile because the UI thread resets it in Onclick while the MyTask thread reads and
	 * increments it.
	 */
	private volatile int time;
	private MyTask myTask = null;
	/**
	 * Registered lazily by the first save and unregistered in onDestroy only if that happened.
	 */
	private ScanSdReceiver mScanReceiver = null ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.snszoomcontrol);
		
		initView();
		// Start the countdown so the title bar auto-hides about five seconds after opening.
		time = 0;
		myTask = new MyTask();
		myTask.start();
		feedActivity = (Activity) this.getIntent()
				.getSerializableExtra("photoString");
		if(feedActivity != null ){
			type = feedActivity.getSnsType();
			// The spinner stays visible until a load path calls disProgressDialog.
			showProgressDialog();
			// For Facebook only "photo" feeds try the big image; other types show only the local
			// small bitmap.
			if ("facebook".equals(feedActivity.getSnsType())) {
				if ("photo".equals(feedActivity.getType())) {
					showBigFeedPicture();
				} else {
					showSmallFeedPicture();
				}

			} else if ("odnoklassniki".equals(feedActivity.getSnsType()) || "vkontakte".equals(feedActivity.getSnsType())
					|| "twitter".equals(feedActivity.getSnsType()) ) {
				// For these networks an empty source means there is no larger image to fetch.
				if (StringUtil.isNullOrEmpty(feedActivity.getSource())) {
					showSmallFeedPicture();
				} else {
					showBigFeedPicture();
				}

			} else if("mms".equals(feedActivity.getSnsType())){
				showSmallFeedPicture();
			}
		}else{
			this.finish();
		}
	}
	
	protected void initView() {
		titleView = findViewById(R.id.header);
		titleTxt = (TextView) findViewById(R.id.title_txt);
		titleLeftBtn = (Button) findViewById(R.id.title_left_btn);
		titleRightBtn = (Button) findViewById(R.id.title_right_btn);
		titleLeftBtn.setText(R.string.back);
		titleRightBtn.setText(R.string.save);
		titleLeftBtn.setVisibility(View.VISIBLE);
		titleRightBtn.setVisibility(View.VISIBLE);
		titleTxt.setOnClickListener(this);
		titleLeftBtn.setOnClickListener(this);
		titleRightBtn.setOnClickListener(this);
		snsImageViewProgress = (ProgressBar) findViewById(R.id.sns_download_progres);
		mZoomView = (ImageZoomView) findViewById(R.id.iv_mms_view_pic);
		
		titleLeftBtn.setTextColor(WHITE);
		titleRightBtn.setTextColor(WHITE);
		titleView.setBackgroundResource(R.drawable.xrelaxation_rcs_title);
		titleLeftBtn.setBackgroundResource(R.drawable.xback_button_selector);
		titleRightBtn.setBackgroundResource(R.drawable.xbutton_white);
	}
	
	/**
	 * Each call builds a fresh ZoomState and listener, so a later big bitmap replaces the small
	 * one with zoom reset; a null bitmap is ignored.
	 */
	private void loadImage(Bitmap bitmap){
		if (bitmap != null && mZoomView != null){
			mZoomView.setImage(bitmap);
			mZoomState = new ZoomState();
			mZoomView.setZoomState(mZoomState);
			mZoomListener = new SimpleZoomListener();
			mZoomListener.setZoomState(mZoomState);
			mZoomView.setOnTouchListener(mZoomListener);
			mZoomView.setVisibility(View.VISIBLE);
			mZoomListener.setmOnClick(new Onclick());
			titleView.setVisibility(View.VISIBLE);
			resetZoomState();
		}
	}
	
	private void resetZoomState() {
        mZoomState.setPanX(FLOAT_POINT_FIVE);
        mZoomState.setPanY(FLOAT_POINT_FIVE);
        mZoomState.setZoom(1f);
        // Observers are notified so the zoom view redraws with the new pan and zoom values.
        mZoomState.notifyObservers();
    }
	
	@Override
	protected void onDestroy() {
		// 销毁时 释放资源
		if(mZoomView != null){
			// Recycle the displayed bitmap to free its memory; the isRecycled check avoids
			// recycling it twice.
			Bitmap b = mZoomView.getmBitmap();
			if (b!=null && !b.isRecycled()) {
				b.recycle();
			}
			mZoomView = null;
		}
		mZoomState = null;
		// Unregistering a receiver that was never registered throws, hence the null check.
		if (mScanReceiver != null) {
			this.unregisterReceiver(mScanReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/*
	 * 显示大图
	 */
	public void showBigFeedPicture() {
		SnsImageInfo imageInfo = feedActivity.toSnsImageInfo();
		// The "big" suffix keeps this entry apart from the small image, e.g. id "123" becomes
		// "123big"; the result arrives in ShowBigPicCallBack.
		imageInfo.setId(imageInfo.getId() + "big");
		imageInfo.setUrl(null);
		imageInfo.setNeedCache(false);
		imageInfo.setCallback(new ShowBigPicCallBack());
		ImageLoader.getInstance().displayImage(mZoomView, imageInfo, false);
	}

	/*
	 * 显示小图
	 */
	public void showSmallFeedPicture() {
		Bitmap data = null;
		SnsImageInfo imageInfo = feedActivity.toSnsImageInfo();
		// MMS images are read with loadBitmapMMS, all others with loadBitmap, both synchronously
		// on this thread.
		if("mms".equals(feedActivity.getSnsType()) ){
			data = imageInfo.loadBitmapMMS();
		}else{
			data = imageInfo.loadBitmap();
		}
		
		if (data != null) {
			LogUtil.i(TAG, "---start showSmallFeedPicture=" + feedActivity.getId());
			SnsZoomControl.this.loadImage(data);
			// These are the cases where no larger image will follow, so the spinner is hidden and
			// saving enabled now; otherwise it stays up until a big-image callback or
			// actionFailure.
			if ("mms".equals(feedActivity.getSnsType()) || (("vkontakte".equals(feedActivity.getSnsType())
					|| "odnoklassniki".equals(feedActivity.getSnsType()) || "twitter".equals(feedActivity.getSnsType()))
					&& StringUtil.isNullOrEmpty(feedActivity.getSource()) )|| "link".equals(feedActivity.getType())
					|| ("facebook".equals(feedActivity.getSnsType()) && !"photo".equals(feedActivity.getType()))) {
				SnsZoomControl.this.disProgressDialog(true);
			}
		} else {
			// Without a small bitmap there is nothing to show, so the activity closes.
			Toast.makeText(this, RalroVikDroid.getContext().getResources().getString(R.string.file_open_error),  Toast.LENGTH_SHORT).show();
			this.finish();
		}

	}

	private void downLoadPicture(String url) {
		// Same as showBigFeedPicture but with an explicit URL and BigPictureCallBack handling the
		// result.
		SnsImageInfo imageInfo = feedActivity.toSnsImageInfo();
		imageInfo.setId(imageInfo.getId() + "big");
		imageInfo.setUrl(url);
		imageInfo.setNeedCache(false);
		imageInfo.setCallback(new BigPictureCallBack());
		ImageLoader.getInstance().displayImage(mZoomView, imageInfo, false);
	}

	public void showProgressDialog() {
		snsImageViewProgress.setVisibility(View.VISIBLE);
		LogUtil.i(TAG, ">>>>>>>>   showProgressDialog");
	}

	/**
	 * 隐藏进度轮
	 */
	private void disProgressDialog(boolean hasPicture) {
        // Besides hiding the spinner, records whether saving is allowed.
        snsImageViewProgress.setVisibility(View.GONE);
		hasBigPicture = hasPicture;
		
		LogUtil.i(TAG, "<<<<<<<<   disProgressDialog");
	}

	/**
	 * Implemented by Onclick and attached to the SimpleZoomListener in loadImage.
	 */
	public interface ImgOnClickListener {
		public void onClick();

		public void onMoveOrScale();
	}

	class BigPictureCallBack implements IImageCallBack {

		@Override
		public void showDefaultImage(Object widget, IImageInfo imageInfo) {

		}

		@Override
		public void showImage(Object widget, Bitmap bitmap) {
			// A null result keeps whatever small image is shown and only reports the error; the
			// spinner is hidden and saving enabled either way.
			if (bitmap != null) {
				loadImage(bitmap);
			}else{
				Toast.makeText(SnsZoomControl.this, getResources().getString(R.string.sns_download_big_error), Toast.LENGTH_SHORT).show();
			}
			disProgressDialog(true);
		}
	}

	class ShowBigPicCallBack implements IImageCallBack {

		@Override
		public void showDefaultImage(Object widget, IImageInfo imageInfo) {

		}

		@Override
		public void showImage(Object widget, Bitmap bitmap) {
			if (bitmap != null) {
				loadImage(bitmap);
				// 加载完毕
				disProgressDialog(true);
			} else {
				if ("facebook".equals(type)) {
					// Facebook with a target user id: show the small image now, keep saving off,
					// and request image info; actionSuccess then downloads its source.
					if (!StringUtil.isNullOrEmpty(feedActivity.getToUserid())) {
						hasBigPicture = false;
						showSmallFeedPicture();
						facebookImageInfo = new FacebookImgInfo();
						FacebookController.getInstance().getImgInfo(
								SnsZoomControl.this,
								feedActivity.getToUserid(),
								feedActivity.getUserid(), facebookImageInfo);
						LogUtil.i(TAG, "---start big=" + feedActivity.getId());
					} else {
						showSmallFeedPicture();
						disProgressDialog(true);
					}
				} else if ("odnoklassniki".equals(type) || "vkontakte".equals(type)
						|| "twitter".equals(type)) {
					// A source equal to the picture means the small image is already that image,
					// so nothing more is downloaded.
					if(!StringUtil.isNullOrEmpty(feedActivity.getSource()) && !feedActivity.getSource().equals(feedActivity.getPicture())){
						hasBigPicture = false;
						showSmallFeedPicture();
						downLoadPicture(feedActivity.getSource());
					}else{
						showSmallFeedPicture();
						disProgressDialog(true);
					}
					
				}

			}

		}

	}

	/**
	 * Passed to FacebookController.getImgInfo and read back in actionSuccess for F_GET_IMGINFO.
	 */
	private FacebookImgInfo facebookImageInfo;

	/**
	 * A Thread cannot be restarted, so each title-bar countdown uses a new MyTask; stopTask only
	 * sets the flag the loop checks.
	 */
	class MyTask extends Thread {
		public volatile boolean isStop = false;

		@Override
		public void run() {
			while (!isStop) {
				// 计数到50次（每次间隔100毫秒）后隐藏标题栏
				if (time == FIFTY) {
					stopTask();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							titleView.setVisibility(View.GONE);
						}
					});
				}
				try {
					Thread.sleep(SLEEPTIMES);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Increments from 0 up to 51; once time leaves the range 0..50 the loop ends even
				// if stopTask was not called.
				if (time >= 0 && time <= FIFTY) {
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

	public class Onclick implements ImgOnClickListener {

		@Override
		public void onClick() {
			// Hidden bar: show it, stop the old countdown and start a new one with time reset to 0
			// first so it counts a full five seconds.
			if (titleView.getVisibility() == View.GONE) {
				titleView.setVisibility(View.VISIBLE);
				if (myTask != null) {
					myTask.stopTask();
				}
				time = 0;
				myTask = new MyTask();
				myTask.start();
			} else {
				titleView.setVisibility(View.GONE);
				if (myTask != null) {
					myTask.stopTask();
				}
			}

		}

		@Override
		public void onMoveOrScale() {
			// Any pan or zoom gesture hides the title bar straight away.
			titleView.setVisibility(View.GONE);
			titleViewShow = false;

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			this.finish();
			break;
		case R.id.title_right_btn:
			// Saving needs a bitmap on screen and hasBigPicture set, so it does nothing while a
			// larger image is still expected.
			if (hasBigPicture && feedActivity != null && mZoomView.getmBitmap() != null) {
				if (SnsHeadPhotoManager.havaSDCard()) {
					String filename = feedActivity.getId();
					if("mms".equals(feedActivity.getSnsType())){
						// An MMS id ending in a plain file name gives the text between the last
						// slash and the last dot, e.g. "/a/b/pic.jpg" becomes "pic"; otherwise the
						// last segment is Base64-decoded and its extension removed, and on an
						// exception filename keeps whatever value it had reached.
						if(filename.lastIndexOf(".") > filename.lastIndexOf("/")){
							filename = filename.substring(filename.lastIndexOf("/")+1, filename.lastIndexOf("."));
						}else{
							try {
								filename = filename.substring(filename.lastIndexOf("/")+1);
								filename = new String(Base64Util.decode(filename));
								filename = filename.substring(0, filename.lastIndexOf("."));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					}
					// Returns the saved path, or null when writing failed.
					String dirName = HttpUtil.savePhotoDataToFile(this,mZoomView.getmBitmap(),filename);
					if (dirName != null) {
						scanSDCard(dirName);
						Toast.makeText(this, getResources().getString(R.string.success), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, getResources().getString(R.string.sns_save_error_tips), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(this, getResources().getString(R.string.sns_no_sd_card), Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.iv_mms_view_pic:
			LogUtil.i("tag", "image onclick......");
			break;
		default:
			break;
		}
	}
	
	@Override
	public void actionSuccess(ActionTypes action, String msg) {
		switch (action) {
		case UPLOAD_IMG:
			// UPLOAD_IMG success hides the spinner and retries the big image; F_GET_IMGINFO starts
			// the download of the returned source.
			disProgressDialog(true);
			showBigFeedPicture();
			break;
		case F_GET_IMGINFO:
			if (facebookImageInfo != null) {
				LogUtil.i(TAG , "---start F_GET_IMGINFO=" +feedActivity.getId());
				downLoadPicture(facebookImageInfo.getSource());
			}
			break;
		default:
			break;
		}
		
	}

	@Override
	public void actionFailure(ActionTypes action, ErrorTypes errorType,
			String errorMsg) {
		switch (action) {
		case UPLOAD_IMG:
			// Failure hides the spinner with false, so the save button stays disabled.
			disProgressDialog(false);
			Toast.makeText(SnsZoomControl.this,
					getResources().getString(R.string.sns_download_big_error),
					Toast.LENGTH_SHORT).show();
			break;
		case F_GET_IMGINFO:
			disProgressDialog(false);
			Toast.makeText(SnsZoomControl.this,
					getResources().getString(R.string.sns_download_big_error),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	} 
	
	private void scanSDCard(String fileName) {

		// The receiver for scanner start and finish broadcasts on file URIs is registered once per
		// activity and reused for later saves.
		if (mScanReceiver == null) {

			IntentFilter intentFilter = new IntentFilter(
					Intent.ACTION_MEDIA_SCANNER_STARTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
			intentFilter.addDataScheme("file");
			mScanReceiver = new ScanSdReceiver();
			this.registerReceiver(mScanReceiver, intentFilter);
		}
		// Asks the media scanner to index the saved file by its absolute path so it shows up in
		// media apps.
		MediaScannerConnection.scanFile(this, new String[] { new File(fileName).getAbsolutePath() }, null, null);
	}
	
 	public class ScanSdReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}
}
