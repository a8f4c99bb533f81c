/*
 * Stand-in for the app engine (a host program that no registry serves): one call of a page to a
 * module, holding the call's JSON arguments and handing the module's answers to the caller.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

public class UZModuleContext {

    /** The caller of the call: the page's callback, in the engine. */
    public interface Callback {
        void answer(boolean success, JSONObject ret, JSONObject err);
    }

    private final JSONObject mArgs;
    private final Context mContext;
    private final Callback mCallback;

    public UZModuleContext(JSONObject args, Context context, Callback callback) {
        mArgs = args;
        mContext = context;
        mCallback = callback;
    }

    public String optString(String name) {
        return mArgs.optString(name);
    }

    public int optInt(String name) {
        return mArgs.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return mArgs.optInt(name, fallback);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return mArgs.optBoolean(name, fallback);
    }

    public JSONArray optJSONArray(String name) {
        return mArgs.optJSONArray(name);
    }

    public String makeRealPath(String path) {
        return UZModule.realPath(mContext, path);
    }

    public void success(JSONObject ret, boolean delete) {
        mCallback.answer(true, ret, null);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        mCallback.answer(false, ret, err);
    }
}
