/*
 * Starts its own back end, posts a 180-second audio feed from one bound account, logs in a second
 * account and opens that feed from the "all_sns" menu. It registers the stream's length with
 * Robolectric's MediaPlayer shadow, taps play and waits for the player service's MediaPlayer to
 * start. It then advances the main looper 90 seconds, expects the seek bar at 50, taps again and
 * expects a pause. The back end is stopped in finally whether or not the test passes.
 */
package com.ralrovik.ums.sns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.SeekBar;

import com.ralrovik.host.Device;
import com.ralrovik.server.AasService;
import com.ralrovik.server.BackEnd;
import com.ralrovik.server.SnsService;
import com.ralrovik.ums.AppRun;
import com.ralrovik.ums.R;
import com.ralrovik.ums.utils.transport.sns.service.SnsAudioPlayerService;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** A feed tapped on the feeds screen, its audio played from the detail screen, see the progress, stop it. */
@RunWith(RobolectricTestRunner.class)
public class SnsAudioTest {
    @Test
    public void playShowsProgressAndStopPauses() throws Exception {
        BackEnd be = AppRun.backEnd();
        try {
            BackEnd.Account bob = AasService.createAccount(be, "+79005550602", "secret2");
            SnsService sns = SnsService.of(be);
            SnsService.Post song = sns.postAudio(sns.bind(bob.userId, "vkontakte", "Bob"), "evening song",
                    new byte[] {1, 2, 3, 4}, 180);
            sns.bind(AasService.createAccount(be, "+79005550601", "secret1").userId, "vkontakte", "Ann");
            Activity feeds = SnsSteps.menu(SnsSteps.login(be, "9005550601", "vkontakte"), "all_sns");
            Activity detail = SnsSteps.openFeed(feeds, "evening song");
            com.ralrovik.ums.utils.transport.sns.model.Activity feed =
                    (com.ralrovik.ums.utils.transport.sns.model.Activity) detail.getIntent().getSerializableExtra("feedBean");
            // Confirms that the detail screen was opened for the posted song and not for another
            // feed.
            assertEquals(song.id, feed.getId());
            // the sound itself is the device's part: the host's MediaPlayer is told the stream's length
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(feed.getSource()), new MediaInfo(180000, 0));
            final SeekBar progress = (SeekBar) detail.findViewById(R.id.audio_seekbar);
            detail.findViewById(R.id.sns_audio_img).performClick();
            AppRun.until(() -> Device.running(SnsAudioPlayerService.class) != null, 10000);
            // The player is read from the service's mMediaPlayer field so that its shadow state
            // can be checked.
            MediaPlayer player = ReflectionHelpers.getField(Device.running(SnsAudioPlayerService.class), "mMediaPlayer");
            AppRun.until(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED, 10000);

            // half of the three minutes played: the detail screen's bar follows
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
            // 90 of 180 seconds is half the stream, which the bar shows as 50.
            AppRun.until(() -> progress.getProgress() == 50, 10000);

            detail.findViewById(R.id.sns_audio_img).performClick();
            AppRun.until(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.PAUSED, 10000);
        } finally {
            be.stop();
        }
    }
}
