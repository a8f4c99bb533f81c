/*
 * Shows the same styled screen as the read activity, then writes the caller's text to the next
 * NDEF tag as one Text record. onCreate applies the "style" JSON and image paths and keeps the
 * "data" extra. onNewIntent builds the record with createTextRecord and writes it with writeTag.
 * It ends with RESULT_OK and a JSON copy of the text, RESULT_FIRST_USER when the write fails, or
 * -3 for any other intent action.
 */
package com.dorrobex.znfc;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

import java.nio.charset.Charset;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteTextActivity extends BaseNfcActivity{
	private RelativeLayout titleBar;
	private TextView titleBack;
	private TextView titleText;
	private TextView contentText;
    private ImageView contentImg;
    private String mText = "NFC-NewText-123";
    private String TagId = "";
    private String TagType = "";
    /**
     * Text to write, taken from the "data" extra in onCreate and encoded in onNewIntent, so it
     * must be set before a tag arrives.
     */
    private String data = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the read screen's layout, so the same view ids are looked up.
		int layoutId = UZResourcesIDFinder.getResLayoutID("activity_read_text");
		if(layoutId > 0)
		{
			setContentView(layoutId);
			int titleBackId = UZResourcesIDFinder.getResIdID("back");
			if(titleBackId==0){
				Toast.makeText(this,"Id为：back的Button不存在！\n请检查您的代码", Toast.LENGTH_LONG).show();
			}
			else{
				titleBack = findViewById(titleBackId);
				titleBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent resultData = new Intent();
                        WriteTextActivity.this.setResult(RESULT_CANCELED, resultData);
                        WriteTextActivity.this.finish();
					}
				});
			}
			int titleBarId = UZResourcesIDFinder.getResIdID("title_bar");
			int titleTextId = UZResourcesIDFinder.getResIdID("title");
			int contentTextId = UZResourcesIDFinder.getResIdID("content_text");
			int contentImgId = UZResourcesIDFinder.getResIdID("content_img");
			titleBar = findViewById(titleBarId);
			titleText = findViewById(titleTextId);
			contentText = findViewById(contentTextId);
			contentImg = findViewById(contentImgId);
			Intent intent = getIntent();
			String style = intent.getStringExtra("style");
			if(style!=null&&!"".equals(style)){
				try {
					JSONObject styles = new JSONObject(style);
					JSONObject titleBarData = styles.optJSONObject("titleBar");
					if(titleBarData!=null&&titleBarData.length()>0){
						String titleBackground = titleBarData.optString("bgColor");
						int titleHeight = titleBarData.optInt("height");
						String sTitle =titleBarData.optString("title");
						int titleSize = titleBarData.optInt("titleSize");
						String titleColor = titleBarData.optString("titleColor");
						if(titleBackground!=null&&!"".equals(titleBackground)){
							titleBar.setBackgroundColor(Color.parseColor(titleBackground));
						}
						if(titleHeight!=0){
							ViewGroup.LayoutParams pp = titleBar.getLayoutParams();
							// As in the read screen, the JSON height is tripled, e.g. 44 becomes
							// 132 pixels.
							pp.height = titleHeight*3;
							titleBar.setLayoutParams(pp);
						}
						if(sTitle != null&&!"".equals(sTitle)){
							titleText.setText(sTitle);
						}
						if(titleSize != 0 ){
							titleText.setTextSize(titleSize);
						}
						if(titleColor != null&&!"".equals(titleColor)){
							titleText.setTextColor(Color.parseColor(titleColor));
						}
					}
					JSONObject contentData = styles.optJSONObject("content");
					if(contentData!=null&&contentData.length()>0){
                        String nfcContentText = contentData.optString("text");
                        int nfcContentTextSize = contentData.optInt("textSize");
                        String nfcContentTextColor = contentData.optString("textColor");
                        if(nfcContentText != null&&!"".equals(nfcContentText)){
                            contentText.setText(nfcContentText);
                        }
                        if(nfcContentTextSize != 0){
                            contentText.setTextSize(nfcContentTextSize);
                        }
                        if(nfcContentTextColor != null&&!"".equals(nfcContentTextColor)){
                            contentText.setTextColor(Color.parseColor(nfcContentTextColor));
                        }
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
			String backImgPath = intent.getStringExtra("backImgPath");
			if(titleBack!=null&&backImgPath!=null&&!"".equals(backImgPath)){
				Drawable drawable = new BitmapDrawable(getResources(), UZUtility.getLocalImage(backImgPath));
	        	titleBack.setBackgroundDrawable(drawable);
			}
			String contentImgPath = intent.getStringExtra("contentImgPath");
			if(contentImgPath!=null&&!"".equals(contentImgPath)){
				Drawable drawable = new BitmapDrawable(getResources(), UZUtility.getLocalImage(contentImgPath));
	        	contentImg.setImageDrawable(drawable);
			}
			// Only read when the layout exists; without it data stays "".
			data = intent.getStringExtra("data");
			
		}
		else
		{
			Toast.makeText(this,"名为：activity_read_text的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {

		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			// Every NDEF-discovered tag is overwritten with a message holding just this one
			// record.
			NdefMessage ndefMessage = new NdefMessage(new NdefRecord[]{createTextRecord(data)});
			boolean result = writeTag(ndefMessage, tag);
			Intent resultData = new Intent();
			if(result){
				JSONObject json = new JSONObject();
				try {
					json.put("data", data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Unlike the read result, the JSON holds only "data" and no tag id.
				resultData.putExtra("result",json.toString());
			    WriteTextActivity.this.setResult(RESULT_OK, resultData);
			}
			else{
				// Znfc reports RESULT_FIRST_USER from this screen as -4, a failed write.
				WriteTextActivity.this.setResult(RESULT_FIRST_USER, resultData);
			}

            WriteTextActivity.this.finish();
		}
		else{
			Intent resultData = new Intent();
            // -3 lies outside RESULT_OK (-1), RESULT_CANCELED (0) and RESULT_FIRST_USER (1), so
            // Znfc can tell a non-NDEF intent from a failed write.
            WriteTextActivity.this.setResult(-3, resultData);
            WriteTextActivity.this.finish();
		}
		
	}
	
	/**
	 * Builds the Text record payload: a status byte, the language code "zh" and the UTF-8 text.
	 * For "hi" the payload is 0x02 'z' 'h' 'h' 'i', five bytes, which parseTextRecord turns back
	 * into "hi".
	 */
	public static NdefRecord createTextRecord(String text) {
        byte[] langBytes = Locale.CHINA.getLanguage().getBytes(Charset.forName("US-ASCII"));
        Charset utfEncoding = Charset.forName("UTF-8");
        int utfBit = 0;
        // utfBit 0 leaves bit 7 clear, meaning UTF-8; the low bits hold the language code length
        // 2.
        char status = (char) (utfBit + langBytes.length);
        byte[] textBytes = text.getBytes(utfEncoding);
        byte[] data = new byte[1 + langBytes.length + textBytes.length];
        data[0] = (byte) status;
        System.arraycopy(langBytes, 0, data, 1, langBytes.length);
        System.arraycopy(textBytes, 0, data, 1 + langBytes.length, textBytes.length);
        // TNF_WELL_KNOWN with RTD_TEXT is the pair parseTextRecord checks for; the record id is
        // empty.
        NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], data);
        return record;
    }
	
	/**
	 * Connects and writes, closing the Ndef handle through try-with-resources. It returns true
	 * only when the write completes. Ndef.get returns null for a tag without NDEF support; the
	 * exception on connect is then caught like an I/O, read-only or size error, and all of them
	 * give false.
	 */
	public static boolean writeTag(NdefMessage message, Tag tag) {
        // 获取Ndef实例, closed again after the attempt
        try (Ndef ndef = Ndef.get(tag)) {
            // 连接
            ndef.connect();
            ndef.writeNdefMessage(message);
            return true;
        } catch (Exception e) {
            
        }
        return false;
    }
}
