/*
 * Wraps one MediaPlayer that plays files by path on the music stream. It reports the end of
 * playback, or any failure to start it, through a single MediaPlayerOnCompletionListener. The
 * player is built once in the constructor and reused: playByPath resets it before each file, stop
 * pauses and resets it, and release frees it, after which the player cannot be used again. A
 * static helper looks up a file's duration in the media store and formats it as minutes and
 * seconds.
 */
package com.ralrovik.ums.onebox.logic;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.provider.MediaStore;

import com.ralrovik.ums.utils.LogUtil;

import java.io.IOException;

/**
 * MediaPlayerManager
 * 
 */
public class MediaPlayerManager implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {
	private static final String TAG = "MediaPlayerManager";
	public MediaPlayer mMediaPlayer;

	private MediaPlayerOnCompletionListener listener;

	public MediaPlayerOnCompletionListener getListener() {
		return listener;
	}

	public void setListener(MediaPlayerOnCompletionListener listener) {
		this.listener = listener;
	}

	/**
	 * If setup throws, the error is only logged and mMediaPlayer may be null or half configured; a
	 * later playByPath then lands in its catch and reports completion.
	 */
	public MediaPlayerManager() {
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setAudioStreamType(android.media.AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnCompletionListener(this);
		} catch (Exception e) {
			LogUtil.e("mediaPlayer", "error"+e.toString());
		}
	}

	/**
	 * 根据路径播放声音
	 * 
	 * @param wavPath
	 */
	public void playByPath(String wavPath) {

		try {
			// reset returns the player to the idle state so a new data source can be set whether
			// it was playing, finished or failed before.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(wavPath);
			mMediaPlayer.prepare();
			mMediaPlayer.start();

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Every failure is reported as a completion so the listener can drop its playing state
			// just as after a normal end.
			onCompletion(mMediaPlayer);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			onCompletion(mMediaPlayer);
		} catch (IOException e) {
			e.printStackTrace();
			onCompletion(mMediaPlayer);
		} catch (Exception e) {

			e.printStackTrace();
			onCompletion(mMediaPlayer);
		}
	}

	public void pause() {
		try {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止mediaplayer播放
	 */
	public void stop() {
		try {
			// Does nothing unless the player is playing, so a paused player is left as it is and
			// not reset.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				LogUtil.e(TAG, "----Stop----");
				mMediaPlayer.pause();
				mMediaPlayer.reset();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogUtil.v(TAG, "onPrepared");
		if (mp != null) {
			mp.start();
		}
	}

	public MediaPlayer getMediaPlayer(){
		return mMediaPlayer;
	}

	/**
	 * 根据uri读取音频总时间
	 * 
	 * @param context
	 * @param audioPath
	 * @return
	 */
	public static synchronized String readTimeForUri(Activity context,
			String audioPath) {
		String totalTime = null;

		// Paths lacking the "/mnt" prefix get "/mnt/" prepended before matching the _data column,
		// e.g. "sdcard/a.amr" becomes "/mnt/sdcard/a.amr".
		if (!audioPath.startsWith("/mnt"))
			audioPath = "/mnt/" + audioPath;
		ContentResolver cr = context.getContentResolver();

		Cursor c = null;

		try {

			if ((c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					new String[] { "duration" }, "_data= ?",
					new String[] { audioPath }, null)) != null && c.moveToFirst()) {

				int int_TotalTime = c.getInt(c
						.getColumnIndexOrThrow("duration"));
				// The stored duration in milliseconds is cut to whole seconds, then split into
				// minutes and seconds without zero padding, e.g. 125400 gives 125 and the text
				// 2'5".
				int_TotalTime = int_TotalTime / 1000;
				totalTime = (int_TotalTime / 60) + "'" + (int_TotalTime % 60)
						+ "\"";
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();

		}

		// Null when no row matches or the query throws.
		return totalTime;

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LogUtil.i(TAG, "----onCompletion----");
		// With no listener set, completion is only logged.
		if (listener != null) {
			listener.onCompletion();

		}

	}

	public void release() {
		if (mMediaPlayer != null) {
			try {
				LogUtil.e(TAG, "----release----");
				mMediaPlayer.release();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
