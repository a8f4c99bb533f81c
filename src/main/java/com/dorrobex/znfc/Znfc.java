/*
 * Exposes readNDEF and writeNDEF to the script layer as a UZModule. Each call stores its context,
 * checks that NFC exists and is on, and opens the read or write activity with the style and image
 * paths. onActivityResult turns the activity's result code into a status, and callBack replies
 * once to the stored context. Positive statuses go to success and the rest to error.
 */
package com.dorrobex.znfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONException;
import org.json.JSONObject;

public class Znfc extends UZModule {

    public Znfc(UZWebView webView) {
        super(webView);
    }
    
    NfcAdapter nfcAdapter;
    /**
     * Context of the pending call: set by each jsmethod, used by startActivity to resolve image
     * paths and cleared after callBack replies. A second call before the first finishes replaces
     * it.
     */
    UZModuleContext mJsCallback;

    JSONObject ret = new JSONObject();
    /**
     * Reused for every error reply; each reply overwrites its "status" and "msg".
     */
    JSONObject err = new JSONObject();

    /**
     * These values also serve as request codes, so onActivityResult can tell the two screens
     * apart.
     */
    int isRead = 1;
    int isWrite = 2;

    public void jsmethod_readNDEF(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;
        nfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
       // Status 0 means no NFC hardware and -1 means NFC is off; in both cases no activity is
       // started.
       if(nfcAdapter == null){//设备不支持NFC！
           callBack(0, null);
       }
       else if (!nfcAdapter.isEnabled()) {//NFC未开启，请在系统设置中先启用NFC功能！
           callBack(-1, null);
       }
       else{
           String style = moduleContext.optString("style");
           startActivity(isRead, style, null);
       }
    }
    
    public void jsmethod_writeNDEF(UZModuleContext moduleContext) {
        mJsCallback = moduleContext;
        nfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
        if(nfcAdapter == null){//设备不支持NFC！
            callBack(0,null);
        }
        else if (!nfcAdapter.isEnabled()) {//NFC未开启，请在系统设置中先启用NFC功能！
            callBack(-1,null);
        }
        else {
            String style = moduleContext.optString("style");
            String data = moduleContext.optString("data");
            startActivity(isWrite, style, data);

        }
    }
    /**
     * The request code equals type; any type other than isRead opens the write screen with the
     * data extra.
     */
    private void startActivity(int type,String style,String data){
        Intent intent = null;
        if (type == isRead){
             intent = new Intent(getContext(), ReadTextActivity.class);
        }
        else {
             intent = new Intent(getContext(),WriteTextActivity.class);
             intent.putExtra("data",data);
        }
        if(style!=null&&!"".equals(style)){
            try {
                JSONObject styles = new JSONObject(style);
                JSONObject titleBarData = styles.optJSONObject("titleBar");
                if(titleBarData!=null&&titleBarData.length()>0){
                    String backImg = titleBarData.optString("backImg");
                    if(backImg!=null&&!"".equals(backImg)){
                        // Image names from the style are resolved through the stored context, so
                        // mJsCallback must be set before this runs.
                        String backImgPath = mJsCallback.makeRealPath(backImg);
                        intent.putExtra("backImgPath", backImgPath);
                    }
                }
                JSONObject contentData = styles.optJSONObject("content");
                if(contentData!=null&&contentData.length()>0){
                    String contentImg = contentData.optString("contentImg");
                    if(contentImg!=null&&!"".equals(contentImg)){
                        String contentImgPath = mJsCallback.makeRealPath(contentImg);
                        intent.putExtra("contentImgPath", contentImgPath);
                    }
                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The style is forwarded unchanged and each activity parses it again for colours, sizes
        // and text.
        intent.putExtra("style", style);
        startActivityForResult(intent, type);
    }
    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data) {
        if(requestCode == isRead){
            if (resultCode == Activity.RESULT_OK) {
                // The "result" extra is set only with RESULT_OK, so it is read only in that case.
                String result = data.getStringExtra("result");
                callBack(1, result);
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                callBack(-2, null);
            }
            else if (resultCode == Activity.RESULT_FIRST_USER) {
                callBack(-3, null);
            }
        }
        else {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");
                callBack(1, result);
            }
            else if (resultCode == Activity.RESULT_CANCELED) {
                callBack(-2, null);
            }
            else if (resultCode == Activity.RESULT_FIRST_USER) {
                callBack(-4, null);
            }
            else if(resultCode == -3){
                callBack(-3, null);
            }
        }
    }
    /**
     * A positive status parses result as JSON, adds "status": 1 and sends it to success. Any other
     * status picks a message by code and sends {"status", "msg"} to error, e.g. -4 gives status -4
     * with the write-failed message.
     */
    public void callBack(int status, String result) {
    	String msg = "";
        if(status > 0){
            try {
                ret = new JSONObject(result);
            	ret.put("status", 1);
        		mJsCallback.success(ret, true);
        		mJsCallback = null;
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
        else {
        	if(status == 0){
        		msg = "设备不支持NFC！";
        	}
        	else if(status == -1){
        		msg = "NFC未开启,请在系统设置中先启用NFC功能！";
        	}
        	else if(status == -2){
        		msg = "用户取消操作";
        	}
        	else if(status == -3){
        		msg = "不支持的卡片类型";
        	}
        	else if(status == -4){
        		msg = "写入失败";
        	}
        	try {
        		err.put("status", status);
	            err.put("msg", msg);
	            mJsCallback.error(null, err, true);
	            mJsCallback = null;
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    }
}
