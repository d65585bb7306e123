// Stand-in for ExoPlayer 2.x's SimpleExoPlayer (not served; a player is not rebuilt): nothing is decoded or drawn.
// Preparing opens the media (an app asset for file:///android_asset/..., else a file) and reports it ready, or
// reports an error; once ready and asked to play, it reports the end. Events reach the listeners on the thread
// that made the player.
package com.google.android.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    private static final String ASSET_PREFIX = "/android_asset/";

    private final Context context;
    private final Handler handler;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int preparation;

    public SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void prepare(final MediaSource mediaSource) {
        final int current = ++preparation;
        setState(STATE_BUFFERING);
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(true);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current != preparation) {
                    return;
                }
                IOException failure = open(mediaSource.getUri());
                for (EventListener listener : listeners) {
                    listener.onLoadingChanged(false);
                }
                if (failure != null) {
                    setState(STATE_IDLE);
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(new ExoPlaybackException(failure));
                    }
                    return;
                }
                // Listeners get an empty timeline and no tracks, where the library reports the
                // media's actual periods and track groups.
                for (EventListener listener : listeners) {
                    listener.onTimelineChanged(new Timeline(), null);
                    listener.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
                }
                setState(STATE_READY);
                playIfReady();
            }
        });
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
        playIfReady();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void release() {
        preparation++;
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        playbackState = STATE_IDLE;
    }

    private void playIfReady() {
        if (!playWhenReady || playbackState != STATE_READY) {
            return;
        }
        // No playback time passes here: the end comes on the next turn of the handler's looper,
        // however long the media is.
        final int current = preparation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current == preparation && playWhenReady && playbackState == STATE_READY) {
                    setState(STATE_ENDED);
                }
            }
        });
    }

    private void setState(int state) {
        playbackState = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private IOException open(Uri uri) {
        // The URI's scheme is never checked, so an http or content URI is opened as a local path
        // and fails here, while the library loads such URIs through the data source it is given.
        String path = uri == null ? null : uri.getPath();
        if (path == null) {
            return new IOException("No media at " + uri);
        }
        try {
            InputStream in = path.startsWith(ASSET_PREFIX)
                    ? context.getAssets().open(path.substring(ASSET_PREFIX.length()))
                    : new FileInputStream(path);
            in.close();
            return null;
        } catch (IOException e) {
            return e;
        }
    }
}
