/*
 * Stand-in for the app engine (a host program that no registry serves): the base of a native
 * module. The module's window is the RelativeLayout that holds its web view; a frame of that window
 * is a FrameLayout in it, tagged with the frame's name. Closing the window cleans the module up.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;

@SuppressWarnings("deprecation")
public class UZModule {

    protected Context mContext;
    private final UZWebView mWebView;

    public UZModule(UZWebView webView) {
        mWebView = webView;
        mContext = webView.getContext();
        webView.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
            @Override
            public void onWindowAttached() {
            }

            @Override
            public void onWindowDetached() {
                onClean();
            }
        });
    }

    public Context context() {
        return mContext;
    }

    public Context getContext() {
        return mContext;
    }

    public Activity activity() {
        return (Activity) mContext;
    }

    public void runOnUiThread(Runnable action) {
        activity().runOnUiThread(action);
    }

    /**
     * Puts the view at the params' size and margins, in pixels: fixed without fixedOn into the
     * window, fixed with fixedOn into that frame, not fixed into the web view, where it scrolls with
     * the page.
     */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed) {
        ViewGroup window = (ViewGroup) mWebView.getParent();
        if (!fixed) {
            mWebView.addView(view, new AbsoluteLayout.LayoutParams(params.width, params.height, params.leftMargin, params.topMargin));
        } else if (TextUtils.isEmpty(fixedOn)) {
            window.addView(view, params);
        } else {
            ((FrameLayout) window.findViewWithTag(fixedOn)).addView(view, new FrameLayout.LayoutParams(params));
        }
    }

    /** The engine's last flag is not modelled here: fixed and fixedOn place the view. */
    public void insertViewToCurWindow(View view, RelativeLayout.LayoutParams params, String fixedOn, boolean fixed, boolean flag) {
        insertViewToCurWindow(view, params, fixedOn, fixed);
    }

    public void removeViewFromCurWindow(View view) {
        ((ViewGroup) view.getParent()).removeView(view);
    }

    public String makeRealPath(String path) {
        return realPath(mContext, path);
    }

    /** fs:// and widget:// name folders of the app's own files; any other path stays as it is. */
    static String realPath(Context context, String path) {
        for (String scheme : new String[]{"fs", "widget"}) {
            if (path.startsWith(scheme + "://")) {
                return new File(new File(context.getFilesDir(), scheme), path.substring(scheme.length() + 3)).getPath();
            }
        }
        return path;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        activity().startActivityForResult(intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onClean() {
    }
}
