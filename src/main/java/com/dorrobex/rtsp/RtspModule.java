/*
 * Shows a video player over the app's web view and drives it from JavaScript calls. Play checks
 * the address, inflates the player layout, inserts it into the current window at the given
 * position and size, and starts a VlcVideoView inside its surface container; the other calls act
 * on that view and report false while none exists. Playback events come back through
 * MediaListenerEvent: buffering below 99 shows the loading view, and stop or error also set
 * isLocked, which blocks full-screen changes until init or play clears it. Full screen swaps in
 * match-parent layout params and landscape; unfull restores the saved pixel geometry and portrait.
 */
package com.dorrobex.rtsp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.annotation.UzJavascriptMethod;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.videolan.vlc.VlcVideoView;
import org.videolan.vlc.listener.MediaListenerEvent;

/**
 * Acts both as the script-facing module and as the listener for its own VlcVideoView's media
 * events.
 */
public class RtspModule extends UZModule implements MediaListenerEvent{

    /**
     * Root of the inflated player layout; null means no player is shown, and most script calls
     * check it first.
     */
    private View mVideoView;
    private View mLoadingView;
    private VlcVideoView textureView;
    /**
     * Surface container inside mVideoView that holds textureView.
     */
    private ViewGroup textureViewContainer;
    private AudioManager audioManager;
    /**
     * Highest index of the music stream, read in play and used by setVolume to scale percentages.
     */
    private int mMaxVolume;
    private boolean isFullScreen = false;
    private int AudioManagerType = AudioManager.STREAM_MUSIC;
    private String videoPath;
    /**
     * Static, so the setting from init is shared by every instance of this module.
     */
    private static boolean doubleClick = true;
    /**
     * Static and shared; set by init, cleared by play, set again by stop and error events, and
     * checked by full, unfull and double tap.
     */
    private static boolean isLocked = false;

    //demention for passing
    private int mX;
    private int mY;
    private int mW;
    private int mH;
    private boolean mFixed;
    private String mFixedOn;
    private int mCancelLayout;

    /**
     * Switches the host window to a translucent pixel format, on the UI thread because it changes
     * the window.
     */
    public RtspModule(UZWebView webView) {
        super(webView);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
            }
        });
    }

    @UzJavascriptMethod
    public void jsmethod_init(UZModuleContext moduleContext){
        // Only stores the two flags; play later clears isLocked whatever init set.
        doubleClick = moduleContext.optBoolean("doubleClick",true);
        isLocked = moduleContext.optBoolean("isLocked",false);
        successPublic(moduleContext,true);
    }

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    @UzJavascriptMethod
    public void jsmethod_play(UZModuleContext moduleContext){
        JSONArray options = moduleContext.optJSONArray("options");
        videoPath = moduleContext.optString("url");
        // Only http, rtmp and rtsp addresses go to the player as given; anything else, https
        // included, goes through makeRealPath and must then exist as a file.
        if(!videoPath.startsWith("http://") && !videoPath.startsWith("rtmp://") && !videoPath.startsWith("rtsp://")){
            videoPath = makeRealPath(videoPath);
            if(!fileIsExists(videoPath)){
                errorPublic(moduleContext,"视频地址不能为空");
                return;
            }
        }
        // x, y, w and h are given in dp and kept in pixels; the WRAP_CONTENT default stays as it is.
        mX = UZUtility.dipToPix(moduleContext.optInt("x"));
        mY = UZUtility.dipToPix(moduleContext.optInt("y"));
        mW = moduleContext.optInt("w",ViewGroup.LayoutParams.WRAP_CONTENT);
        mH = moduleContext.optInt("h",ViewGroup.LayoutParams.WRAP_CONTENT);
        mW = mW < 0 ? mW : UZUtility.dipToPix(mW);
        mH = mH < 0 ? mH : UZUtility.dipToPix(mH);
        mFixedOn = moduleContext.optString("fixedOn");
        mFixed = moduleContext.optBoolean("fixed", true);

        // mCancelLayout picks the params type goUnFull rebuilds: 0 is fixed with fixedOn
        // (FrameLayout), 1 is fixed without fixedOn (RelativeLayout), 2 is any non-fixed view
        // (AbsoluteLayout).
        if (TextUtils.isEmpty(mFixedOn)) {
            if(mFixed){
                mCancelLayout = 1;
            } else {
                mCancelLayout = 2;
            }
        } else {
            if(mFixed){
                mCancelLayout = 0;
            } else {
                mCancelLayout = 2;
            }
        }
        // A second play first stops the old player and removes the old view, so the window never
        // holds two players.
        if(textureView != null){
            textureView.onStop();
            textureView = null;
        }
        if(mVideoView != null){
            removeViewFromCurWindow(mVideoView);
            mVideoView = null;
        }

        isFullScreen = false;
        // Every new player starts unlocked and not full screen, whatever earlier events or init
        // set.
        isLocked = false;
        mVideoView = View.inflate(context(), R.layout.mo_respmodule_view_player, null);
        mVideoView.setBackgroundColor(Color.BLACK);
        final GestureDetector gestureDetector = new GestureDetector(context(), new RtspGestureListener());
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Consuming every touch keeps the whole gesture with this view, so the detector
                // sees both taps of a double tap.
                return true;
            }
        });
        mLoadingView = mVideoView.findViewById(R.id.video_loading);
        textureViewContainer = mVideoView.findViewById(R.id.surface_container);

        if(textureView == null){
            textureView = new VlcVideoView(context());
        }
        if(audioManager == null){
            audioManager = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        }
        // Read on each play, though the AudioManager itself is fetched only once.
        mMaxVolume = audioManager.getStreamMaxVolume(AudioManagerType);

        // These params carry the pixel geometry; goUnFull later rebuilds the same size and offset
        // from the saved fields.
        RelativeLayout.LayoutParams paramsSmall = new RelativeLayout.LayoutParams(mW,mH);
        paramsSmall.leftMargin = mX;
        paramsSmall.topMargin = mY;
        if(mFixed){
            insertViewToCurWindow(mVideoView,paramsSmall,mFixedOn,mFixed);
        }else{
            insertViewToCurWindow(mVideoView,paramsSmall,mFixedOn,mFixed,true);
        }
        // The video view is attached and this module registered as listener before playback
        // starts, so early buffering events reach mLoadingView.
        addTextureView();
        textureView.setOptions(options);
        textureView.startPlay(videoPath);
        textureView.setLoop(false);
        textureView.start();
        successPublic(moduleContext,true);
    }

    /**
     * Centres the video view in the container at its own size and makes this module its event
     * listener.
     */
    public void addTextureView() {
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        textureViewContainer.addView(textureView, layoutParams);
        textureView.setMediaListenerEvent(this);
    }

    /**
     * Clears every child of the container, not only textureView.
     */
    public void removeTextureView(){
        if(textureViewContainer!=null){
            textureViewContainer.removeAllViews();
        }
    }

    /**
     * Reuses the existing view and player for a new address, with the same address check as play;
     * without a player it answers false.
     */
    public void jsmethod_playUrl(UZModuleContext moduleContext){
        if(mVideoView == null){
            successPublic(moduleContext,false);
            return;
        }
        videoPath = moduleContext.optString("url");
        if(!videoPath.startsWith("http://") && !videoPath.startsWith("rtmp://") && !videoPath.startsWith("rtsp://")){
            videoPath = makeRealPath(videoPath);
            if(!fileIsExists(videoPath)){
                errorPublic(moduleContext,"视频地址不能为空");
                return;
            }
        }
        textureView.startPlay(videoPath);
        textureView.setLoop(false);
        textureView.start();
        successPublic(moduleContext,true);
    }

    @UzJavascriptMethod
    public void jsmethod_start(UZModuleContext moduleContext){
        if(mVideoView == null){
            successPublic(moduleContext,false);
            return;
        }
        textureView.start();
        successPublic(moduleContext,true);
    }

    @UzJavascriptMethod
    public void jsmethod_pause(UZModuleContext moduleContext){
        if(mVideoView == null){
            successPublic(moduleContext,false);
            return;
        }
        textureView.pause();
        successPublic(moduleContext,true);
    }

    /**
     * Stops playback and removes both the video view and the player layout; a later play builds
     * them again.
     */
    @UzJavascriptMethod
    public void jsmethod_stop(UZModuleContext moduleContext){
        if(mVideoView == null){
            successPublic(moduleContext,false);
            return;
        }
        if(textureView != null){
            textureView.onStop();
        }
        removeTextureView();
        removeViewFromCurWindow(mVideoView);
        mVideoView = null;
        successPublic(moduleContext,true);
    }

    @UzJavascriptMethod
    public void jsmethod_setVolume(UZModuleContext moduleContext){
        if(mVideoView == null){
            successPublic(moduleContext,false);
            return;
        }
        // The input is a percentage clamped to 0..100 before scaling.
        int volume = moduleContext.optInt("volume",0);
        if(volume > 100){
            volume = 100;
        }
        if(volume <= 0){
            volume = 0;
        }
        // Integer scaling truncates: with mMaxVolume 15 and volume 50, 15*50/100 gives 7.
        volume = mMaxVolume*volume/100;
        // After the first clamp this result already lies in 0..mMaxVolume, so these branches only
        // guard the range.
        if(volume > mMaxVolume){
            volume = mMaxVolume;
        }else if(volume < 0){
            volume = 0;
        }
        // Flags 0 changes the music stream volume without showing the system volume panel.
        audioManager.setStreamVolume(AudioManagerType,volume, 0);
        successPublic(moduleContext,true);
    }

    @UzJavascriptMethod
    public void jsmethod_isFullScreen(UZModuleContext moduleContext){
        successPublic(moduleContext,isFullScreen);
    }

    @UzJavascriptMethod
    public void jsmethod_full(UZModuleContext moduleContext){
        // Refused while there is no player, while locked by a stop or error event, or when already
        // full screen.
        if(mVideoView == null || isLocked || isFullScreen){
            successPublic(moduleContext,false);
        }else{
            goFull();
            successPublic(moduleContext,true);
        }
    }

    @UzJavascriptMethod
    public void jsmethod_unfull(UZModuleContext moduleContext){
        if(mVideoView == null || isLocked || !isFullScreen){
            successPublic(moduleContext,false);
        }else{
            goUnFull();
            successPublic(moduleContext,true);
        }
    }

    /**
     * Called when the module is cleaned up; stops the player and takes both views out of the
     * window.
     */
    @Override
    protected void onClean() {
        super.onClean();
        if(textureView!=null){
            textureView.onStop();
            removeTextureView();
        }
        if(mVideoView != null){
            removeViewFromCurWindow(mVideoView);
            mVideoView = null;
        }
    }

    /**
     * 判断文件是否存在
     */
    public boolean fileIsExists(String strFile) {
        // A null path makes the File constructor throw, which the catch turns into false.
        try {
            File f = new File(strFile);
            return f.exists();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void eventBuffing(int status, float rate) {
        // The loading view shows whenever the reported rate is below 99, e.g. 98.5 shows it and 99
        // hides it.
        if(rate < 99){
            mLoadingView.setVisibility(View.VISIBLE);
        }else{
            mLoadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void eventPlayInit(boolean status) {
    }

    @Override
    public void eventStop(boolean over) {
        // A finished or stopped stream locks full-screen toggling and leaves the loading view up.
        isLocked = true;
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void eventError(int code, boolean open) {
        // Same handling as a stop: locked and loading view shown; the code and open flag are not
        // used.
        isLocked = true;
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void eventPlay(boolean play) {

    }

    @SuppressWarnings("deprecation")
    public void goFull() {
        // FrameLayout params are also MarginLayoutParams, so they must be tested first;
        // RelativeLayout params fall to the second test and AbsoluteLayout params, which have no
        // margins, to the last.
        if (mVideoView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            mVideoView.setLayoutParams(params);
        } else if(mVideoView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            mVideoView.setLayoutParams(params);
        } else {
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
            mVideoView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoView.setLayoutParams(params);
        }
        // Forcing landscape is part of full screen; goUnFull forces portrait on the way back.
        activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        isFullScreen = true;
    }

    /**
     * 横竖屏切换
     */
    @SuppressWarnings("deprecation")
    public void goUnFull() {
        // Sizes and offsets are stored in pixels by play. A value outside 0..2 leaves the layout
        // untouched, but the orientation still changes.
        switch (mCancelLayout) {
            case 0:
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mW, mH);
                params.setMargins(mX, mY, 0, 0);
                mVideoView.setLayoutParams(params);
                break;
            case 1:
                RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(mW, mH);
                params2.setMargins(mX, mY, 0, 0);
                mVideoView.setLayoutParams(params2);
                break;
            case 2:
                AbsoluteLayout.LayoutParams params3 = new AbsoluteLayout.LayoutParams(mW, mH, mX, mY);
                mVideoView.getLayoutParams().width = mW;
                mVideoView.getLayoutParams().height = mH;
                mVideoView.setLayoutParams(params3);
                break;
        }
        // Portrait is forced even if the activity started in another orientation.
        activity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isFullScreen = false;
    }

    /**
     * 视图手势
     */
    public class RtspGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Toggles full screen on double tap only when unlocked and double tap is enabled by init.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if(!isLocked && doubleClick){
                if (isFullScreen) {
                    goUnFull();
                } else {
                    goFull();
                }
            }
            // Returning true marks the double tap as handled even when nothing toggled.
            return true;
        }
    }


    /**
     * Answers the script with a status flag only; a JSON failure still sends the partly filled
     * object, and a null context sends nothing.
     */
    public void successPublic(UZModuleContext moduleContext,boolean bol){
        JSONObject ret = new JSONObject();
        try{
            ret.put("status",bol);
        }catch(JSONException e){
            e.printStackTrace();
        }
        if(null != moduleContext){
            moduleContext.success(ret,false);
        }
    }
    /**
     * Sends status false, and adds msg to the error object only when the message is non-empty.
     */
    public void errorPublic(UZModuleContext moduleContext,String message){
        JSONObject ret = new JSONObject();
        JSONObject err = new JSONObject();
        try{
            ret.put("status",false);
            if(!TextUtils.isEmpty(message)){
                err.put("msg", message);
            }
        }catch(JSONException e){
            e.printStackTrace();
        }
        if(null != moduleContext){
            moduleContext.error(ret, err, false);
        }
    }
}
