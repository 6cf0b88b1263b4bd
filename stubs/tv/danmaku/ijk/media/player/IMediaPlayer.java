// Stand-in for ijkplayer (not served): only the type that the completion listener hands over.
package tv.danmaku.ijk.media.player;

/**
 * Declares no members in this stub, unlike ijkplayer's IMediaPlayer, which declares playback
 * methods and listener interfaces.
 */
public interface IMediaPlayer {
}
