// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IMediaPlayer (only the member the app calls).
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    void seekTo(long msec);
}
