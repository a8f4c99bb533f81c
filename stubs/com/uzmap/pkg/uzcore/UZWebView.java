/*
 * Stand-in for the app engine (a host program that no registry serves): the web view of a window.
 * A WebView is an AbsoluteLayout, so views put into it scroll with the page.
 */
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.webkit.WebView;

public class UZWebView extends WebView {

    public UZWebView(Context context) {
        super(context);
    }
}
