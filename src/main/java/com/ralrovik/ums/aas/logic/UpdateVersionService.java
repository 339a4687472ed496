/*
 * Downloads an APK from a URL passed in the start intent, saves it to a fixed folder on external
 * storage, and opens the system package installer when the download finishes. onStartCommand
 * prepares the target file and a status-bar notification with ID 0, then starts an UpdateRunnable
 * on a worker thread. The worker calls downloadUpdateFile, which streams the body to disk and
 * rewrites the same notification with a percentage. Its result goes back as a Message to
 * updateHandler, which on success launches the installer and stops the service, and on failure
 * rewrites the notification.
 */
package com.ralrovik.ums.aas.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ralrovik.ums.MainFrameActivity;
import com.ralrovik.ums.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateVersionService extends Service {

	private int titleId = 0;

	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = DOWNLOAD_COMPLETE + 1;

	private String downloadUrl = "";

	/**
	 * Relative to the external storage root, so the file lands at the root, then app/download/,
	 * then the app name plus .apk.
	 */
	private String downloadDir = "app/download/";

	private File updateDir = null;
	private File updateFile = null;

	private NotificationManager updateNotificationManager = null;
	private Notification updateNotification = null;
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		downloadUrl = intent.getStringExtra("download_url");

		// If external storage is not mounted, updateDir and updateFile stay null; the worker then
		// throws on updateDir.exists(), and its catch turns that into DOWNLOAD_FAIL.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			updateDir = new File(Environment.getExternalStorageDirectory(), downloadDir);
			updateFile = new File(updateDir.getPath(), getResources().getString(R.string.app_name) + ".apk");
		}

		this.updateNotificationManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		this.updateNotification = new Notification();

		this.updateIntent = new Intent(this, MainFrameActivity.class);
		this.updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

		this.updateNotification.icon = android.R.drawable.stat_sys_download;
		this.updateNotification.tickerText = getResources().getString(R.string.start_download);
		this.updateNotification.setLatestEventInfo(this, "RCS", "0%", updatePendingIntent);

		this.updateNotificationManager.notify(0, updateNotification);

		new Thread(new UpdateRunnable()).start();

		// With this return value the system restarts the service with the same intent if its
		// process is killed, and the download starts again from the first byte.
		return START_REDELIVER_INTENT;
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that builds the service, which is
	 * the main thread, so startActivity and notify run there and not on the worker.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case DOWNLOAD_COMPLETE:

					Uri uri = Uri.fromFile(updateFile);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(uri, "application/vnd.android.package-archive");

					startActivity(intent);

					/* Stop Service! */
					UpdateVersionService.this.stopSelf();

					break;
				case DOWNLOAD_FAIL:

					updateNotification.setLatestEventInfo(UpdateVersionService.this, "RCS", getResources().getString(R.string.download_fail_tip), updatePendingIntent);
					updateNotificationManager.notify(0, updateNotification);
					break;
				default:
					UpdateVersionService.this.stopSelf();
					break;
			}
		}
	};

	class UpdateRunnable implements Runnable {
		/**
		 * Obtained once per runnable; run() sends it at most once, with what set to either
		 * COMPLETE or FAIL.
		 */
		private Message message = updateHandler.obtainMessage();

		@Override
		public void run() {
			message.what = DOWNLOAD_COMPLETE;

			try {

				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}

				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}

				long downloadSize = downloadUpdateFile(downloadUrl, updateFile);
				// A zero-byte body sends no message, so the notification keeps its last text and
				// the service keeps running.
				if (downloadSize > 0) {
					UpdateVersionService.this.updateHandler.sendMessage(message);
				}
			} catch (Exception e) {
				message.what = DOWNLOAD_FAIL;
				UpdateVersionService.this.updateHandler.sendMessage(message);
			}
		}
	}

	public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			updateTotalSize = httpConnection.getContentLength();

			// Other error statuses surface when getInputStream throws; either way the exception
			// reaches the catch in UpdateRunnable.
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			// append is false, so a rerun overwrites any earlier partial file.
			fos = new FileOutputStream(saveFile, false);
			byte[] buffer = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;

				// refresh the progress notification roughly every 10 percent
				if (downloadCount == 0 || (int) (totalSize * 100 / updateTotalSize) - 10 > downloadCount) {
					downloadCount += 10;

					updateNotification.setLatestEventInfo(this, getResources().getString(R.string.downloading), (int) (totalSize * 100 / updateTotalSize) + "%", updatePendingIntent);
					updateNotificationManager.notify(0, updateNotification);
				}
			}
		} finally {
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}
}
