/*
 * Android service that streams one feed item's audio at a time and reports through two broadcasts:
 * an update carrying the feed Activity with its state and percent, and a stop signal.
 * onStartCommand turns play and stop intents into playByUrl or pause. playByUrl either resumes a
 * paused player for the same URL or builds a new MediaPlayer in start(), whose async prepare ends
 * in onPrepared. The shared isPlaying and thread fields drive a progress thread that ticks once a
 * second.
 */
package com.ralrovik.ums.utils.transport.sns.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.ralrovik.ums.sns.utils.SnsStatusUtils;
import com.ralrovik.ums.utils.LogUtil;
import com.ralrovik.ums.utils.StringUtil;
import com.ralrovik.ums.utils.transport.sns.model.Activity;

public class SnsAudioPlayerService extends Service implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener {
    private static final String TAG = "SnsAudioPlayerService";
    private MediaPlayer mMediaPlayer;
    /**
     * URL of the loaded player; pause() sets it to an empty string so the next play request always
     * rebuilds the player.
     */
    private String mCurrAudioUrl = null;
    /**
     * Set only after pause() has paused a playing player; together with mCurrAudioUrl it decides
     * between resume and restart.
     */
    private boolean isCurrAudioPaused = false;
    private Activity feedInfo = null;
    private volatile SendBroadCastUpdateSeekBar thread = null;
    /**
     * Loop condition of the progress thread, shared with the service; setting it false ends the
     * current thread within about a second.
     */
    private boolean isPlaying = true;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int type = 0 ;
        String url = null;
        // 22 开始播放, 23 停止播放
        if(intent != null){
            type = intent.getIntExtra("audio_type", SnsStatusUtils.AUDIO_STOP);
        }
        if (type == SnsStatusUtils.AUDIO_PLAYING) {
            // feedInfo is replaced before the URL check, and playback is skipped when the feed has
            // no source.
            feedInfo = (Activity) intent.getSerializableExtra("feed_info");
            if(feedInfo != null && !StringUtil.isNullOrEmpty(feedInfo.getSource())){
                url = feedInfo.getSource();
                playByUrl(url);
            }
        } else if(type == SnsStatusUtils.AUDIO_STOP) {
            if(feedInfo != null){
                feedInfo.setAudioState(SnsStatusUtils.AUDIO_STOP);
            }
            pause();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void playByUrl(String stringUrl) {
        try {
            // Resume path: for the same URL while paused, the existing player is started again
            // without re-preparing and a new progress thread is launched; any other case rebuilds
            // the player.
            if (stringUrl.equals(mCurrAudioUrl) && isCurrAudioPaused) {
                try {
                    // 同一url，并且是暂停
                    mMediaPlayer.start();
                    feedInfo.setAudioState(SnsStatusUtils.AUDIO_PLAYING);
                    isPlaying = true;
                    thread = new SendBroadCastUpdateSeekBar();
                    thread.start();
                } catch (Exception e) {
                    LogUtil.e("tag", "start Exception...");
                    start(stringUrl);
                }
            } else {
                // 不同Url
                LogUtil.i("tag", "reset and prepare  new audio....");
                start(stringUrl);
            }

        } catch (Exception e) {
            LogUtil.e("tag", "reset and prepare Exception...");
            finished();
            e.printStackTrace();
        }

    }

    private void start(String url) {
        mCurrAudioUrl = url;
        try {
            // State is set to playing and percent reset to 0 before preparing, and the update
            // broadcast lets listeners show the reset at once.
            feedInfo.setAudioState(SnsStatusUtils.AUDIO_PLAYING);
            feedInfo.setAudioPlayPercent(0);
            updateSeekBar();
            // Clearing isPlaying makes any running progress thread exit; onPrepared sets it again
            // and starts a fresh one.
            isPlaying = false;
            isCurrAudioPaused = false;
            LogUtil.d("audio", "before reset......");
            // The old player is stopped and released on a separate thread so its teardown does not
            // hold up the caller; mMediaPlayer is reassigned right after, so the worker touches
            // only its captured copy.
            final MediaPlayer oldMediaPlayer = mMediaPlayer;
            if (oldMediaPlayer != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (oldMediaPlayer.isPlaying()) {
                            oldMediaPlayer.stop();
                        }
                        oldMediaPlayer.release();
                    }
                }).start();
            }
            LogUtil.d("audio", "after release......");
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.reset();
            LogUtil.d("audio", "after reset......");
            mMediaPlayer.setDataSource(url);
            // Preparation is asynchronous: playback begins in onPrepared, and errors during
            // preparation reach onError rather than this catch.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.d("SnsAudioPlayerService", "exception in start:");
            finished();
        }
    }

    public void pause() {
        updateSeekBar();
        if (thread != null) {
            LogUtil.i("audio", "send pause stop broadcast.......");
            isPlaying = false;
        }
        if (mMediaPlayer != null) {
            // A playing player is paused and flagged for resume; a player that is not playing is
            // reset and its URL cleared, so the next play rebuilds it.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                isCurrAudioPaused = true;
            } else {
                mMediaPlayer.reset();
                mCurrAudioUrl = "";
            }
        }
    }

    public void stop() {
        if (mMediaPlayer != null) {
            try {
                // stop() throws IllegalStateException in states such as idle; catching it lets
                // release() still run.
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogUtil.e("audio", "stop in invalid state");
            }
            mMediaPlayer.release();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.i("audio", "onCompletion......");
        finished();
    }

    /**
     * 播放完毕
     */
    public void finished() {
        LogUtil.i("audio", "send stop broadcat.......");
        // The progress loop is ended only if a thread was ever created; the player itself is not
        // stopped here.
        if (thread != null) {
            isPlaying = false;
        }
        Intent intent = new Intent();
        intent.setAction("com.ralrovik.mediaplaystop");
        sendBroadcast(intent);
    }

    /**
     * 更新seek的进度
     */
    public void updateSeekBar() {

        Intent intent = new Intent();
        intent.setAction("com.ralrovik.mediaplayupdate");
        intent.putExtra("feed_update", feedInfo);
        sendBroadcast(intent);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != null) {
            // Starts mMediaPlayer rather than mp; only start() installs this listener, on the
            // player it has just assigned to that field.
            mMediaPlayer.start();
            feedInfo.setAudioState(SnsStatusUtils.AUDIO_PLAYING);
            isPlaying = true;
            // Each preparation starts a new progress thread; the previous one sees thread != this
            // and exits.
            thread = new SendBroadCastUpdateSeekBar();
            thread.start();
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.i("audio", "destroy service.......");
        finished();
        stop();
        super.onDestroy();
    }

    /**
     * what——发生了何种错误？ MEDIA_ERROR_UNKNOWN:1 MEDIA_ERROR_SERVER_DIED:100
     *
     * extra ——错误发生的一些错误代码，一般用来定位问题 extra表示错误码，一般有如下值
     *
     * MEDIA_ERROR_IO ：视频文件错误，情况很多如文件格式不对，视频文件太大，服务器端不支持此视频文件等
     *
     * MEDIA_ERROR_MALFORMED ：不支持的私有协议，开发者无法预测的情况
     *
     * MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK：视频不适用于流式播放，具体情况没查到。。。
     *
     * MEDIA_ERROR_TIMED_OUT ：播出超时
     *
     * MEDIA_ERROR_UNKNOWN：未知情况，未深入调查
     *
     * MEDIA_ERROR_UNSUPPORTED：不支持此媒体文件，情况很多
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtil.e("audio", "what ==" + what
                + "extra ==" + extra);
        // Returning true marks this one error as handled; returning false makes MediaPlayer call
        // onCompletion, which sends the stop broadcast.
        if (what == 1 && extra == Integer.MIN_VALUE) {
            return true;
        }
        return false;
    }

    /**
     * 发送广播给主线程去刷新seekbar
     *
     */
    class SendBroadCastUpdateSeekBar extends Thread {
        @Override
        public void run() {
            // Polls once a second while isPlaying. It also exits when the player is null, when a
            // newer progress thread has replaced it, or when playback passes the feed's duration.
            while (isPlaying) {
                try {
                    sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Checked after the sleep, so a thread replaced during that second exits without
                // touching the new player.
                if (mMediaPlayer == null || thread != this) {
                    break;
                }

                try {
                    LogUtil.d("audio", "isplaying :"
                            + isPlaying + "  thread id ==" + this.getId());
                    if (isPlaying && mMediaPlayer.isPlaying()) {
                        int position = mMediaPlayer.getCurrentPosition();
                        // The feed duration is in seconds and the position in milliseconds, so the
                        // duration is scaled up. For example, position 15000 in a 60-second feed
                        // gives 15000 * 100 / 60000 = 25 percent.
                        int duration = feedInfo.getDuration() * 1000;
                        if (position <= duration) {
                            LogUtil.i(TAG, "position ==" + position
                                    + ",duration ==" + duration);
                            // Guards the division: with a duration of 0, only position 0 reaches
                            // this point, and no update is sent.
                            if (duration > 0) {
                                long percent = position * 100 / duration;
                                feedInfo.setAudioPlayPercent((int) percent);
                                updateSeekBar();
                            }
                        } else {
                            // Past the feed's stated duration the player is stopped and the stop
                            // broadcast sent, even if the stream still has more audio.
                            mMediaPlayer.stop();
                            isPlaying = false;
                            finished();
                            break;
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG,
                            "SendBroadCastUpdateSeekBar exception:");
                }
            }
        }
    }
}
