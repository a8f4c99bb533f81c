/*
 * Stand-in for the VLC player view (a renderer with native code that no registry serves). It
 * renders nothing: it keeps what it is asked to play and tells its listener what a player would.
 * A new path starts unbuffered; start buffers it whole and plays, unless the path is a local one
 * that is no file, which is an error.
 */
package org.videolan.vlc;

import android.content.Context;
import android.view.TextureView;

import java.io.File;

import org.json.JSONArray;
import org.videolan.vlc.listener.MediaListenerEvent;

public class VlcVideoView extends TextureView {

    private MediaListenerEvent mListener;
    private JSONArray mOptions;
    private String mPath;
    private boolean mLoop;
    private boolean mPlaying;

    public VlcVideoView(Context context) {
        super(context);
    }

    public void setMediaListenerEvent(MediaListenerEvent listener) {
        mListener = listener;
    }

    public void setOptions(JSONArray options) {
        mOptions = options;
    }

    public void setLoop(boolean loop) {
        mLoop = loop;
    }

    public void startPlay(String path) {
        mPath = path;
        mPlaying = false;
        mListener.eventPlayInit(true);
        mListener.eventBuffing(0, 0f);
    }

    public void start() {
        if (!mPath.contains("://") && !new File(mPath).isFile()) {
            mListener.eventError(-1, false);
            return;
        }
        mListener.eventBuffing(1, 100f);
        mPlaying = true;
        mListener.eventPlay(true);
    }

    public void pause() {
        if (mPlaying) {
            mPlaying = false;
            mListener.eventPlay(false);
        }
    }

    public void onStop() {
        mPlaying = false;
        mListener.eventStop(false);
    }
}
