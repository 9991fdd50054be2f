package com.halilibo.bvpkotlin;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Stand-in for the BetterVideoPlayer view (served by no registry): a VideoView playing the source
 * it is given, with a full-screen toggle reported to a callback.
 */
public class BetterVideoPlayer extends FrameLayout {
    private final VideoView video;
    private FullScreenCallback fullScreenCallback;
    private boolean fullScreen;

    public interface FullScreenCallback {
        void onToggleFullScreen(boolean fullScreen, int currentPosition);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        video = new VideoView(context);
        addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnLongClickListener(v -> {
            fullScreen = !fullScreen;
            if (fullScreenCallback != null) {
                fullScreenCallback.onToggleFullScreen(fullScreen, getCurrentPosition());
            }
            return true;
        });
    }

    public void setSource(Uri source) {
        video.setVideoURI(source);
    }

    public void setFullScreenCallback(FullScreenCallback callback) {
        fullScreenCallback = callback;
    }

    public int getCurrentPosition() {
        return video.getCurrentPosition();
    }

    public void start() {
        video.start();
    }

    /** Pauses the video. */
    public void pause() {
        video.pause();
    }
}
