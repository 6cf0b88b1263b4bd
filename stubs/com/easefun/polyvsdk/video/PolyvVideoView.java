// Stand-in for the Polyv video SDK (not served): no video cloud, decoder or picture. A vid becomes
// prepared shortly after it is set; while playing, the position follows the main looper's clock
// up to DURATION, when completion is reported.
package com.easefun.polyvsdk.video;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.marquee.PolyvMarqueeItem;
import com.easefun.polyvsdk.marquee.PolyvMarqueeView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PolyvVideoView extends PolyvVideoViewListenerEvent implements IMediaPlayer {
    /** The length of every video here, in ms. */
    public static final int DURATION = 30 * 1000;
    /** The error reason reported for an empty vid. */
    public static final int ERROR_VID_EMPTY = 1;
    private static final int PREPARE_DELAY = 300;
    private static final int TICK = 500;
    /** How far ahead of the position the stream is buffered, in ms. */
    private static final int BUFFER_AHEAD = 10 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String vid;
    private boolean autoPlay = true;
    private boolean prepared;
    private boolean playing;
    /** The position when playing last started, was paused or sought. */
    private int position;
    private long positionTime;
    private View bufferingIndicator;

    private final Runnable prepare = () -> {
        prepared = true;
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(View.GONE);
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared();
        }
        if (autoPlay) {
            start();
        }
    };

    private final Runnable tick = () -> {
        int current = getCurrentPosition();
        if (onBufferingUpdateListener != null) {
            // This stub reports a made-up buffer 10 s ahead of the position, for example (5000 +
            // 10000) * 100 / 30000 = 50 at 5000 ms. A real player reports how much of the stream
            // it has actually buffered.
            onBufferingUpdateListener.onBufferingUpdate(Math.min(100, (current + BUFFER_AHEAD) * 100 / DURATION));
        }
        if (current >= DURATION) {
            pause();
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(this);
            }
            if (onCompletionListener2 != null) {
                onCompletionListener2.onCompletion();
            }
        } else {
            handler.postDelayed(this.tick, TICK);
        }
    };

    public PolyvVideoView(Context context) {
        this(context, null);
    }

    public PolyvVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVid(String vid) {
        setVid(vid, PolyvBitRate.ziDong.getNum(), false);
    }

    /** An empty vid is reported to the play error listener. */
    public void setVid(String vid, int bitRate, boolean mustFromLocal) {
        release();
        this.vid = vid;
        if (TextUtils.isEmpty(vid)) {
            if (onVideoPlayErrorListener != null) {
                onVideoPlayErrorListener.onVideoPlayError(ERROR_VID_EMPTY);
            }
            return;
        }
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(View.VISIBLE);
        }
        handler.postDelayed(prepare, PREPARE_DELAY);
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void start() {
        if (prepared && !playing && position < DURATION) {
            playing = true;
            positionTime = SystemClock.uptimeMillis();
            handler.postDelayed(tick, TICK);
        }
    }

    public void pause() {
        position = getCurrentPosition();
        positionTime = SystemClock.uptimeMillis();
        playing = false;
        handler.removeCallbacks(tick);
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getCurrentPosition() {
        long played = playing ? SystemClock.uptimeMillis() - positionTime : 0;
        return (int) Math.min(DURATION, position + played);
    }

    public int getDuration() {
        return prepared ? DURATION : 0;
    }

    public void seekTo(int ms) {
        if (!prepared) {
            return;
        }
        position = Math.max(0, Math.min(DURATION, ms));
        positionTime = SystemClock.uptimeMillis();
        if (onSeekCompleteListener != null) {
            onSeekCompleteListener.onSeekComplete();
        }
    }

    /** Stops the video; it plays again only after the next setVid. */
    public void release() {
        handler.removeCallbacks(prepare);
        handler.removeCallbacks(tick);
        prepared = false;
        playing = false;
        position = 0;
    }

    public void destroy() {
        release();
        vid = null;
    }

    /** Keeps the activity's window out of screenshots and screen recordings while true. */
    public void disableScreenCAP(Activity activity, boolean disable) {
        if (disable) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /** Shown while a video loads. */
    public void setPlayerBufferingIndicator(View indicator) {
        bufferingIndicator = indicator;
        indicator.setVisibility(View.GONE);
    }

    public void setMarqueeView(PolyvMarqueeView marqueeView, PolyvMarqueeItem item) {
        if (item != null) {
            marqueeView.addItem(item);
        }
    }

    // The cloud player's features below are not rebuilt here.
    public void setIjkLogLevel(int level) {
    }

    public void setSeekType(int seekType) {
    }

    public void setOpenMarquee(boolean open) {
    }

    public void setOpenAd(boolean open) {
    }

    public void setOpenTeaser(boolean open) {
    }

    public void setOpenQuestion(boolean open) {
    }

    public void setOpenSRT(boolean open) {
    }

    public void setOpenPreload(boolean open, int seconds) {
    }

    public void setAutoContinue(boolean autoContinue) {
    }
}
