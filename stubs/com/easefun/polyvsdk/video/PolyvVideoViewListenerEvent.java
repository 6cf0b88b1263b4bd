// Stand-in for the Polyv video SDK (not served): the listeners of a video view.
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.video.listener.IPolyvOnBufferingUpdateListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;

/**
 * The setters only store the listeners and nothing here ever calls them, while Polyv's video view
 * invokes them on playback events.
 */
public abstract class PolyvVideoViewListenerEvent extends FrameLayout {
    IPolyvOnPreparedListener2 onPreparedListener;
    IPolyvOnCompletionListener onCompletionListener;
    IPolyvOnCompletionListener2 onCompletionListener2;
    IPolyvOnBufferingUpdateListener2 onBufferingUpdateListener;
    IPolyvOnSeekCompleteListener2 onSeekCompleteListener;
    IPolyvOnVideoPlayErrorListener2 onVideoPlayErrorListener;

    PolyvVideoViewListenerEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IPolyvOnPreparedListener2 listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IPolyvOnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnCompletionListener(IPolyvOnCompletionListener2 listener) {
        onCompletionListener2 = listener;
    }

    public void setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener2 listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2 listener) {
        onSeekCompleteListener = listener;
    }

    public void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 listener) {
        onVideoPlayErrorListener = listener;
    }
}
