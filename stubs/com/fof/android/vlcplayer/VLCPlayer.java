// Stand-in for the VLC player view library, com.fof.android.vlcplayer.VLCPlayer. It decodes nothing: it records
// what it was asked to play and reports started/playing/paused/stopped (and the end via completePlayback()).
package com.fof.android.vlcplayer;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import com.fof.android.vlcplayer.models.MediaTrackModel;
import com.fof.android.vlcplayer.utils.UtilMethods;
import java.util.ArrayList;
import java.util.HashMap;

public class VLCPlayer extends FrameLayout {
    public interface VlcEventChangeListener {
        void RunningTime(String time, long millis);
        void TotalTime(String time, long millis);
        void onStarted();
        void onStopped();
        void onNext();
        void onPrevious();
        void onPlaying(Object... args);
        void onVOut();
        void onExit(boolean show);
        void onHideController();
        void onEndReached();
        void onPausePlaying();
        void onSwitchPlayer();
    }

    /** The libVLC media player the view drives: track selection, seeking, state. */
    public class MediaPlayer {
        public int spuTrack = -1, audioTrack = -1, videoTrack = -1;

        public void setSpuTrack(int id) { spuTrack = id; }
        public void setAudioTrack(int id) { audioTrack = id; }
        public void setVideoTrack(int id) { videoTrack = id; }
        public boolean isPlaying() { return playing; }

        public void setTime(long ms) {
            progress = Math.max(0, ms);
            if (listener != null) listener.RunningTime(UtilMethods.convertMiliToTime(progress), progress);
        }
    }

    private static final String[] ASPECTS = {"BEST FIT SCREEN", "FIT SCREEN", "FILL SCREEN"};
    private final Handler main = new Handler(Looper.getMainLooper());
    public final TextView mediaNameTextView, mediaTypeTextView, mediaInfoTextView;
    public MediaPlayer mMediaPlayer;
    private VlcEventChangeListener listener;
    private boolean playing, live, catchup, muted;
    private long progress;
    private int aspect;
    public Uri source;
    public HashMap<String, String> headers;
    public String decoder;

    public VLCPlayer(Context context) {
        super(context);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        box.addView(mediaNameTextView = new TextView(context));
        box.addView(mediaTypeTextView = new TextView(context));
        box.addView(mediaInfoTextView = new TextView(context));
    }

    public void initPlayer(VLCPlayer view, Activity activity, boolean flag) {
        if (mMediaPlayer == null) mMediaPlayer = new MediaPlayer();
    }

    public void setLiveContent(boolean live) { this.live = live; }
    public void setIsCatchup(boolean catchup) { this.catchup = catchup; }
    public void setPrevNextButton(boolean on) {}
    public void hideControllerForCatchup() {}
    public void hideControl(int what) {}
    public void hideShowPlayer(boolean hide) { setAlpha(hide ? 0f : 1f); }
    public void disableVolume() { muted = true; }
    public void enableVolume() { muted = false; }
    public boolean isLiveContent() { return live; }
    public boolean isCatchup() { return catchup; }
    public boolean isMuted() { return muted; }

    public void setSource(Uri uri, HashMap<String, String> headers, String decoder, VlcEventChangeListener l) {
        source = uri;
        this.headers = headers;
        this.decoder = decoder;
        listener = l;
        progress = 0;
        if (mMediaPlayer == null) mMediaPlayer = new MediaPlayer();
        main.post(() -> { if (listener != null) listener.onStarted(); });
        start();
    }

    public void start() {
        if (source == null) return;
        playing = true;
        main.post(() -> { if (listener != null && playing) listener.onPlaying(); });
    }

    public void pause() {
        playing = false;
        if (listener != null) listener.onPausePlaying();
    }

    public boolean isPlaying() { return playing; }
    public long getCurrentProgress() { return progress; }
    public long getEndtime() { return 0; }
    public void playpauseonclick() { if (playing) pause(); else start(); }
    public void moveForward() { if (mMediaPlayer != null) mMediaPlayer.setTime(progress + 10000); }
    public void moveBackward() { if (mMediaPlayer != null) mMediaPlayer.setTime(progress - 10000); }

    public ArrayList<MediaTrackModel> getTrackInfo(FragmentManager fm) {
        return new ArrayList<>();
    }

    public String toggleVlcAspectRatio() {
        aspect = (aspect + 1) % ASPECTS.length;
        return ASPECTS[aspect];
    }

    /** Reports the end of the stream, as a finished decode would. */
    public void completePlayback() {
        playing = false;
        if (listener != null) listener.onEndReached();
    }

    public void stop() {
        playing = false;
        if (listener != null) listener.onStopped();
    }

    public void reset() {
        main.removeCallbacksAndMessages(null);
    }

    public boolean onResume() {
        if (source == null || mMediaPlayer == null) return false;
        start();
        return true;
    }

    public void release() {
        main.removeCallbacksAndMessages(null);
        playing = false;
        mMediaPlayer = null;
        listener = null;
    }
}
