package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's IMediaPlayer (tv.danmaku.ijk.media.player): only the listener type the
 * app uses. The app's own player (com.sytanix.chongqing.ijkplayer) plays through Android's MediaPlayer.
 */
public interface IMediaPlayer {

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }
}
