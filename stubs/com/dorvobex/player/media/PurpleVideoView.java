// Stand-in for the maker's IJK-based player view, com.dorvobex.player.media.PurpleVideoView. It decodes nothing:
// it records what it was asked to play and reports prepared/playing (and completion via completePlayback()).
package com.dorvobex.player.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

public class PurpleVideoView extends FrameLayout {
    public interface PurpleListener {
        void RunningTime(String time, long millis);
        void TotalTime(String time, long millis);
        void SeekbarProgress(int progress);
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen);
        void onPrepared(IMediaPlayer mp);
        boolean onError(IMediaPlayer mp, int what, int extra);
        boolean onInfo(IMediaPlayer mp, int what, int extra);
        void onPlaying(Object... args);
        void onBufferingUpdate(IMediaPlayer mp, int percent);
        void onSeekComplete(IMediaPlayer mp);
        void onCompletion(IMediaPlayer mp);
        void onExit(boolean show);
        void onHideController();
        void onNext();
        void onPrevious();
        void onSwitchPlayer();
        void onTimedText(IMediaPlayer mp, IjkTimedText text);
    }

    private static final String[] ASPECTS = {"FIT SCREEN", "FILL SCREEN", "BEST FIT SCREEN"};
    private final Handler main = new Handler(Looper.getMainLooper());
    private final TextView name, type, info;
    private PurpleListener listener;
    private IMediaPlayer mediaPlayer;
    private boolean playing, prepared, live, muted;
    private int position, aspect;
    public String path, userAgent, decoder;

    public PurpleVideoView(Context context) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        box.addView(name = new TextView(context));
        box.addView(type = new TextView(context));
        box.addView(info = new TextView(context));
    }

    public TextView getMediaNameTextView() { return name; }
    public TextView getMediaTypeTextView() { return type; }
    public TextView getMediaInfoTextView() { return info; }
    public IMediaPlayer getMediaPLayer() { return mediaPlayer; }
    public int getCurrentPosition() { return position; }
    public int getDuration() { return 0; }
    public boolean isPlaying() { return playing; }
    public boolean isLiveContent() { return live; }
    public boolean isMuted() { return muted; }

    public void setLiveContent(boolean live) { this.live = live; }
    public void setPlayerListener(PurpleListener l) { listener = l; }
    public void enableSwitchPlayer(boolean on) {}
    public void enableAudioTracks(boolean on) {}
    public void enableBackwardButton(boolean on) {}
    public void enableForwardButton(boolean on) {}
    public void enableSubTitle(boolean on) {}
    public void setPrevNextButton(boolean on) {}
    public void hideControl() {}
    public void hideShowPlayer(boolean hide) { setAlpha(hide ? 0f : 1f); }
    public void disableVolume() { muted = true; }
    public void enableVolume() { muted = false; }

    public void setVideoPath(String path, String userAgent, String decoder) {
        this.path = path;
        this.userAgent = userAgent;
        this.decoder = decoder;
        prepared = false;
        position = 0;
        mediaPlayer = msec -> seek((int) msec);
    }

    public void start() {
        if (path == null) return;
        playing = true;
        main.post(() -> {
            if (listener == null || mediaPlayer == null) return;
            if (!prepared) {
                prepared = true;
                listener.onPrepared(mediaPlayer);
            }
            listener.onPlaying();
        });
    }

    public void pause() { playing = false; }
    public void resume() {}
    public void playpauseonclick() { if (playing) pause(); else start(); }
    public void moveForward() { seek(position + 10000); }
    public void moveBackward() { seek(position - 10000); }
    public void handleSeekbarListener(int progress) { seek(progress); }

    private void seek(int ms) {
        position = Math.max(0, ms);
        if (listener != null) listener.onSeekComplete(mediaPlayer);
    }

    public String toggleAspectRatio() {
        aspect = (aspect + 1) % ASPECTS.length;
        return ASPECTS[aspect];
    }

    /** Reports the end of the stream, as a finished decode would. */
    public void completePlayback() {
        playing = false;
        if (listener != null) listener.onCompletion(mediaPlayer);
    }

    public void release(boolean clearTargetState) {
        main.removeCallbacksAndMessages(null);
        playing = false;
        mediaPlayer = null;
        listener = null;
    }
}
