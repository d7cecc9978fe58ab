/*
 * Wraps a MediaPlayer that exists only while both a URI and a surface exist. setVideoURI and
 * onSurfaceTextureAvailable each call open, which returns early until both are ready, and
 * destroying the surface releases the player but keeps the URI, so the next surface reopens the
 * same video. Looping is applied to a live player at once, but the two listeners are only passed
 * to a player when open creates one, so they must be set before that. Playback calls do nothing
 * while there is no player.
 */
package com.valvozo.android.ui.widgets;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a video into a TextureView, so that it can sit in a card, fade and scale with it. The
 * video is opened once the view's surface is there.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private MediaPlayer player;
    private Uri uri;
    private boolean looping;
    private MediaPlayer.OnPreparedListener onPrepared;
    private MediaPlayer.OnErrorListener onError;

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setVideoURI(Uri uri) {
        this.uri = uri;
        // Plays nothing yet if the surface is not available; onSurfaceTextureAvailable opens it
        // later.
        open();
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onError = listener;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    /**
     * prepareAsync runs in open, so start is only valid once the prepared listener has fired.
     */
    public void start() {
        if (player != null) {
            player.start();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pause() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    /**
     * Releases the player; clearTarget also forgets the video.
     */
    public void release(boolean clearTarget) {
        if (player != null) {
            // The player is reset before release, and the field is cleared so the null checks
            // elsewhere see that it is gone.
            player.reset();
            player.release();
            player = null;
        }
        if (clearTarget) {
            uri = null;
        }
    }

    private void open() {
        if (uri == null || !isAvailable()) {
            return;
        }
        // Drops any earlier player first, so setting a new URI replaces the current video.
        release(false);
        player = new MediaPlayer();
        try {
            player.setDataSource(getContext(), uri);
            // Each new player gets a new Surface over the view's current texture.
            player.setSurface(new Surface(getSurfaceTexture()));
            player.setLooping(looping);
            player.setOnPreparedListener(onPrepared);
            player.setOnErrorListener(onError);
            player.prepareAsync();
        } catch (IOException e) {
            // An open failure reaches the caller as MEDIA_ERROR_IO through the same listener as
            // playback errors.
            if (onError != null) {
                onError.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        open();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        release(false);
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
