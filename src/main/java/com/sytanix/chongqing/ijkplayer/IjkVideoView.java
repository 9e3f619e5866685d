/*
 * Wraps one android.media.MediaPlayer at a time behind the IMediaPlayer calls that
 * VideoControlView makes. setVideoPath discards the previous player and prepares a new one
 * asynchronously. Until onPrepared runs, start only records wantPlay and seekTo only records
 * pendingSeek; onPrepared then applies both. The surface callbacks attach the player to the
 * display whenever both exist, in either order. Errors release the player and are reported through
 * StateListener.
 */
package com.sytanix.chongqing.ijkplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sytanix.chongqing.utils.LogUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The video surface of VideoControlView, playing through Android's MediaPlayer. A seek or start
 * asked for before the source is prepared is remembered and done once it is.
 */
public class IjkVideoView extends SurfaceView implements IMediaPlayer, SurfaceHolder.Callback {

    /** What VideoControlView hears from the player. */
    interface StateListener {
        void onPrepared();

        void onCompletion();

        void onError();
    }

    /**
     * Null before the first setVideoPath and after release. prepared is false whenever it is null,
     * so the public methods guard on prepared alone.
     */
    private MediaPlayer player;
    private SurfaceHolder holder;
    private boolean prepared;
    /**
     * Not reset by setVideoPath, so a start asked for before the path is set still plays once
     * prepared.
     */
    private boolean wantPlay;
    /**
     * -1 means no seek is waiting.
     */
    private int pendingSeek = -1;
    private StateListener stateListener;
    private IMediaPlayer.OnCompletionListener completionListener;

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /** The activity's completion listener; VideoControlView hears of completion first. */
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setVideoPath(String path) {
        release();
        // Cleared after release, so a seek held for the old source does not carry over to the new
        // one.
        pendingSeek = -1;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // Only a positive seek is applied; 0 is skipped because playback starts at the
                // beginning anyway.
                if (pendingSeek > 0) {
                    mp.seekTo(pendingSeek);
                }
                pendingSeek = -1;
                if (wantPlay) {
                    mp.start();
                }
                if (stateListener != null) {
                    stateListener.onPrepared();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Cleared so a later preparation does not restart the finished video by itself.
                wantPlay = false;
                if (stateListener != null) {
                    stateListener.onCompletion();
                }
                // VideoControlView hears first, then the activity's listener, which receives this
                // view as the player.
                if (completionListener != null) {
                    completionListener.onCompletion(IjkVideoView.this);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail("error " + what + "/" + extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(path);
            // holder is null until the surface exists; surfaceCreated attaches the display later.
            if (holder != null) {
                player.setDisplay(holder);
            }
            player.prepareAsync();
        } catch (Exception e) {
            // setDataSource and prepareAsync failures, for example a bad path, go through the same
            // error route as playback errors.
            fail(path + ": " + e);
        }
    }

    private void fail(String why) {
        LogUtils.e("IjkVideoView", why);
        release();
        if (stateListener != null) {
            stateListener.onError();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
    }

    public void start() {
        wantPlay = true;
        // prepared implies player is non-null, so this check also guards against a released
        // player.
        if (prepared && !player.isPlaying()) {
            player.start();
        }
    }

    public void pause() {
        wantPlay = false;
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void seekTo(int ms) {
        if (prepared) {
            player.seekTo(ms);
        } else {
            pendingSeek = ms;
        }
    }

    public int getCurrentPosition() {
        if (prepared) {
            return player.getCurrentPosition();
        }
        // Before preparation it reports the held seek, so a resume point reads back at once; -1
        // becomes 0.
        return Math.max(pendingSeek, 0);
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public void stopPlayback() {
        wantPlay = false;
        release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
        if (player != null) {
            player.setDisplay(null);
        }
    }
}
