// Stand-in for the Polyv video SDK (not served).
package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface IPolyvOnCompletionListener {
    void onCompletion(IMediaPlayer mediaPlayer);
}
