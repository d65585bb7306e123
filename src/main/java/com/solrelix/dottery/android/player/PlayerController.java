/*
 * Creates and releases one SimpleExoPlayer for an activity, picking its lifecycle pair by SDK
 * level, and prepares it with a media source built from a URI. A caller sets the data source, then
 * calls prepare and playWhenReady. Both of those do nothing while no player exists. Each newly
 * built player gets the event listener before the created callback runs.
 */
package com.solrelix.dottery.android.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

/**
 * Owns one ExoPlayer for an activity. Above API 23 the player lives from onStart to onStop
 * (initAfter23/releaseAfter23), up to API 23 from onResume to onPause (initPre23/releasePre23);
 * the calls of the other pair do nothing.
 */
public class PlayerController {

    private final Activity activity;
    private final ExoPlayer.EventListener eventListener;
    private final PlayerCallbacks.OnPlayerCreatedListener createdListener;
    private SimpleExoPlayer player;
    private MediaSource mediaSource;

    public PlayerController(Activity activity, ExoPlayer.EventListener eventListener,
                            PlayerCallbacks.OnPlayerCreatedListener createdListener) {
        this.activity = activity;
        this.eventListener = eventListener;
        this.createdListener = createdListener;
    }

    public void initAfter23() {
        // On API 24, for example, onStart builds the player here, and initPre23 in onResume does
        // nothing; on API 23 the roles swap.
        if (Build.VERSION.SDK_INT > 23) initPlayer();
    }

    public void initPre23() {
        if (Build.VERSION.SDK_INT <= 23) initPlayer();
    }

    public void releasePre23() {
        if (Build.VERSION.SDK_INT <= 23) releasePlayer();
    }

    public void releaseAfter23() {
        if (Build.VERSION.SDK_INT > 23) releasePlayer();
    }

    public SimpleExoPlayer getExoPlayer() {
        return player;
    }

    public void setDataSource(Uri uri) {
        mediaSource = new ExtractorMediaSource(uri);
    }

    public void prepare() {
        if (player != null && mediaSource != null) player.prepare(mediaSource);
    }

    public void playWhenReady() {
        if (player != null) player.setPlayWhenReady(true);
    }

    private void initPlayer() {
        // Repeated init calls keep the existing player, so onPlayerCreated fires only when a
        // player is actually built.
        if (player != null) return;
        player = new SimpleExoPlayer(activity);
        player.addListener(eventListener);
        // Runs after the listener is attached, so the events of a prepare made from this callback
        // reach eventListener.
        createdListener.onPlayerCreated();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Set to null so the next init builds a fresh player; mediaSource is kept, so a
            // prepare after that reuses the same source.
            player = null;
        }
    }
}
