// Stand-in for ijkplayer's tv.danmaku.ijk.media.player.IjkTimedText (used only as a parameter type).
package tv.danmaku.ijk.media.player;

/**
 * Empty here, while ijkplayer's class offers getText and getBounds.
 */
public final class IjkTimedText {
}
