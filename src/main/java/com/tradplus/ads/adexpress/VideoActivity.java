/*
 * Plays the video at the path in the launching intent's "Rewarded-Video-Url" extra, in a VideoView
 * that BaseAdActivity uses as its content. Playback milestones become relay broadcasts: show when
 * the player is prepared and started, complete when the video plays to its end, and dismiss when
 * the activity is destroyed. Each broadcast carries the activity's broadcast identifier, so only
 * the matching RewardedVideoRelay reacts.
 */
package com.tradplus.ads.adexpress;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import com.bridetra.alone.ssp.ads.BaseAdActivity;

/**
 * The SDK's rewarded-video screen: plays the cached video ("Rewarded-Video-Url") full screen and
 * tells the loader's relay (by the broadcast identifier) that it was shown, played to the end (the
 * reward) and closed.
 */
public class VideoActivity extends BaseAdActivity {
    @Override
    public View createContentView() {
        VideoView video = new VideoView(this);
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // Playback starts only after preparation, so show is reported once the video can
                // actually play.
                video.start();
                report(RewardedVideoRelay.ACTION_SHOW);
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                report(RewardedVideoRelay.ACTION_COMPLETE);
            }
        });
        video.setVideoPath(getIntent().getStringExtra("Rewarded-Video-Url"));
        return video;
    }

    @Override
    protected void onDestroy() {
        // Dismiss is sent on every destroy, whether or not the video completed, so closing early
        // still reports closed. It is sent before super.onDestroy runs.
        report(RewardedVideoRelay.ACTION_DISMISS);
        super.onDestroy();
    }

    private void report(String action) {
        Long id = getBroadcastIdentifier();
        // Without an identifier nothing is sent, since no relay could match it.
        if (id != null) {
            RewardedVideoRelay.send(this, action, id);
        }
    }
}
