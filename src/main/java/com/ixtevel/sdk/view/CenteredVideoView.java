/*
 * Wraps VideoView with a playback state and a counter of seconds played. The prepared and
 * completion listeners set in the constructor drive that state: preparation reports
 * onVideoPrepared and may start counting, and completion marks STOP, stops counting and reports
 * onVideoEnd. The ticker runnable runs on the view's own message queue. While the video is
 * prepared and playing, it adds one to watchedSeconds each second and passes the count on unless
 * tick updates are disabled. play, pause and stop change the state and start or stop the ticker.
 */
package com.ixtevel.sdk.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Plays one video file, scaled to fit and centred by its layout, and counts the seconds it plays:
 * once prepared, each second of playing is one tick (1, 2, ...) to the tick listener.
 */
public class CenteredVideoView extends VideoView {

    public enum PlaybackState {
        IDLE, PLAY, PAUSE, STOP
    }

    public interface VideoListener {
        void onVideoPrepared();

        void onVideoEnd();
    }

    public interface TickListener {
        void tick(int tickCount);
    }

    private PlaybackState state = PlaybackState.IDLE;
    private VideoListener listener;
    private TickListener tickListener;
    private boolean prepared;
    private boolean tickUpdates = true;
    private int watchedSeconds;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            watchedSeconds++;
            if (tickUpdates && tickListener != null) {
                tickListener.tick(watchedSeconds);
            }
            // Reposts itself, so one post keeps the count going until pause, stop or completion
            // removes it.
            postDelayed(this, 1000);
        }
    };

    public CenteredVideoView(Context context) {
        this(context, null);
    }

    public CenteredVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                prepared = true;
                if (listener != null) {
                    listener.onVideoPrepared();
                }
                // Covers play() called before preparation ended: counting starts once the view is
                // both prepared and in PLAY.
                scheduleTicks();
            }
        });
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                state = PlaybackState.STOP;
                removeCallbacks(ticker);
                if (listener != null) {
                    listener.onVideoEnd();
                }
            }
        });
    }

    public void setDataSource(String path) {
        setVideoPath(path);
    }

    public void play() {
        start();
        state = PlaybackState.PLAY;
        scheduleTicks();
    }

    @Override
    public void pause() {
        super.pause();
        state = PlaybackState.PAUSE;
        removeCallbacks(ticker);
    }

    public void stop() {
        stopPlayback();
        state = PlaybackState.STOP;
        removeCallbacks(ticker);
    }

    public PlaybackState getState() {
        return state;
    }

    public int getWatchedSeconds() {
        return watchedSeconds;
    }

    public void setListener(VideoListener listener) {
        this.listener = listener;
    }

    public void setOnTickListener(TickListener tickListener) {
        this.tickListener = tickListener;
    }

    /**
     * Ends the ticks to the listener; the watched seconds are still counted.
     */
    public void disableTickUpdates() {
        tickUpdates = false;
    }

    private void scheduleTicks() {
        // Removing first keeps at most one ticker pending, so repeated play calls do not make the
        // count run faster.
        removeCallbacks(ticker);
        if (prepared && state == PlaybackState.PLAY) {
            // The first tick comes a full second after the start, and a second cut short by a
            // pause is lost: pausing at 2.6 s leaves 2, and the first tick after resuming gives 3.
            postDelayed(ticker, 1000);
        }
    }
}
