/*
 * Shows a styled screen that waits for an NFC tag and answers the caller with the text stored on
 * it. onCreate builds the title bar and content area from the layout and the "style" JSON and
 * image paths in the launching intent. Tag intents then reach onNewIntent, and readNfcTag decodes
 * the first record with parseTextRecord. It ends the activity with RESULT_OK and a JSON string of
 * tag id and text, or with RESULT_FIRST_USER for other intent actions or unparseable records. The
 * back button ends it with RESULT_CANCELED.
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
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzkit.UZUtility;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadTextActivity extends BaseNfcActivity{
	private RelativeLayout titleBar;
	private TextView titleBack;
	private TextView titleText;
	private TextView contentText;
    private ImageView contentImg;
    /**
     * Upper-case hex of the last tag's id, filled by readNfcTag through bytesToHexString.
     */
    private String TagId = "";
    private String TagType = "";
    private String data = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is looked up by name at runtime; a result of 0 or less means it is missing,
		// and only a toast is shown while the screen stays empty.
		int layoutId = UZResourcesIDFinder.getResLayoutID("activity_read_text");
		if(layoutId > 0)
		{
			setContentView(layoutId);
			int titleBackId = UZResourcesIDFinder.getResIdID("back");
			// With id 0 no listener is attached and titleBack stays null, which is why the back
			// image below is only applied when titleBack is set.
			if(titleBackId==0){
				Toast.makeText(this,"Id为：back的Button不存在！\n请检查您的代码", Toast.LENGTH_LONG).show();
			}
			else{
				titleBack = findViewById(titleBackId);
				titleBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent resultData = new Intent();
                        // Znfc.onActivityResult maps RESULT_CANCELED to status -2.
                        ReadTextActivity.this.setResult(RESULT_CANCELED, resultData);
                        ReadTextActivity.this.finish();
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
			// Raw JSON handed over by Znfc, with optional "titleBar" and "content" objects; image
			// keys in it were already turned into the path extras read further down.
			String style = intent.getStringExtra("style");
			if(style!=null&&!"".equals(style)){
				try {
					JSONObject styles = new JSONObject(style);
					JSONObject titleBarData = styles.optJSONObject("titleBar");
					if(titleBarData!=null&&titleBarData.length()>0){
						String titleBackground = titleBarData.optString("bgColor");
						// optInt gives 0 for a missing or non-numeric key, so 0 here means keep
						// the layout's own height.
						int titleHeight = titleBarData.optInt("height");
						String sTitle =titleBarData.optString("title");
						int titleSize = titleBarData.optInt("titleSize");
						String titleColor = titleBarData.optString("titleColor");
						// optString gives "" for a missing key, so an empty string means the
						// colour was not set.
						if(titleBackground!=null&&!"".equals(titleBackground)){
							titleBar.setBackgroundColor(Color.parseColor(titleBackground));
						}
						if(titleHeight!=0){
							ViewGroup.LayoutParams pp = titleBar.getLayoutParams();
							// The JSON height is tripled before use as the layout height in
							// pixels, e.g. 44 becomes 132.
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
		}
		else
		{
			Toast.makeText(this,"名为：activity_read_text的布局文件不存在!\n亲检查您的代码", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {

		readNfcTag(intent);

	}

	private void readNfcTag(Intent intent) {
		Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

		// Only NDEF-discovered intents are read; any other action ends with RESULT_FIRST_USER,
		// which Znfc reports as -3.
		if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
			// 获取tag 实例
			Ndef ndef = Ndef.get(tag);
            TagType = ndef.getType();
			// 获取id
			TagId = bytesToHexString(ndef.getTag().getId());

			// 读取数据
			Parcelable[] rawMsgs = intent
					.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
			NdefMessage[] msgs = null;
			int contentSize = 0;
			if (rawMsgs != null) {
				msgs = new NdefMessage[rawMsgs.length];
				for (int i = 0; i < rawMsgs.length; i++) {
					msgs[i] = (NdefMessage) rawMsgs[i];
					// Total serialized size of all messages, e.g. two 20-byte messages give 40.
					contentSize += msgs[i].toByteArray().length;
				}
			}
			if (msgs != null) {
				try {
					 // Only the first record of the first message is decoded; later records and
					 // messages are ignored.
					 NdefRecord record = msgs[0].getRecords()[0];
					 // A record that is not a well-known Text record yields "", so the call still
					 // ends with RESULT_OK and empty data.
					 data = parseTextRecord(record);
					Intent resultData = new Intent();
					JSONObject json = new JSONObject();
					try {
                        json.put("TagId", TagId);
                        json.put("data",data);
                    }
					catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Znfc.callBack parses this string, adds "status": 1 and passes it to the
                    // script.
                    resultData.putExtra("result",json.toString());
                    ReadTextActivity.this.setResult(RESULT_OK, resultData);
                    ReadTextActivity.this.finish();
                } catch (Exception e) {
					// A text record that can not be parsed is answered like an unsupported card.
					ReadTextActivity.this.setResult(RESULT_FIRST_USER, new Intent());
					ReadTextActivity.this.finish();
				}
			}

		}
		else{
			Intent resultData = new Intent();
            ReadTextActivity.this.setResult(RESULT_FIRST_USER, resultData);
            ReadTextActivity.this.finish();
		}
	}
	
	/**
	 * Decodes an NFC Forum Text record: a status byte (bit 7 picks UTF-16 over UTF-8, low six bits
	 * give the language code length), the ASCII language code, then the text. Records of any other
	 * TNF or type give "" instead of an error. It is the inverse of
	 * WriteTextActivity.createTextRecord.
	 */
	public static String parseTextRecord(NdefRecord ndefRecord) {
    	/**
    	 * 判断数据是否为NDEF格式
    	 */
    	//判断TNF
    	if (ndefRecord.getTnf() != NdefRecord.TNF_WELL_KNOWN) {
    		return "";
    	}
    	//判断可变的长度的类型
    	if (!Arrays.equals(ndefRecord.getType(), NdefRecord.RTD_TEXT)) {
    		return "";
    	}
    	
        /**
         * 获得字节数组，然后进行分析
         **/
       try {
    	   byte[] payload = ndefRecord.getPayload();
    	   //下面开始NDEF文本数据第一个字节，状态字节
    	   //判断文本是基于UTF-8还是UTF-16的，取第一个字节"位与"上16进制的80，16进制的80也就是最高位是1，
           //其他位都是0，所以进行"位与"运算后就会保留最高位
    	   String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";
           //3f最高两位是0，低六位是1，所以进行"位与"运算后获得低六位
    	   int languageCodeLength = payload[0] & 0077;
    	   //下面开始NDEF文本数据第二个字节，语言编码
    	   //获得语言编码
    	   String languageCode = new String(payload, 1, languageCodeLength, "US-ASCII");
    	   //下面开始NDEF文本数据后面的字节，解析出文本
    	   String textRecord = new String(payload, languageCodeLength + 1,
    	           payload.length - languageCodeLength - 1, textEncoding);
    	   return textRecord;
       } catch (Exception e) {
           // Any parse failure surfaces as IllegalArgumentException, for example an empty payload
           // or a length that runs past its end. readNfcTag catches it and answers result code 1.
           throw new IllegalArgumentException();
       }
    }
	/**
	 * Uses the prefixed form; both forms produce the same output.
	 */
	private String bytesToHexString(byte[] src) {

		return bytesToHexString(src, true);
	}

	/**
	 * Renders each byte as two upper-case hex digits with no separators; null or an empty array
	 * gives null rather than "".
	 */
	private String bytesToHexString(byte[] src, boolean isPrefix) {
		StringBuilder stringBuilder = new StringBuilder();
		if (src == null || src.length <= 0) {
			return null;
		}
		char[] buffer = new char[2];
		for (int i = 0; i < src.length; i++) {
			// The byte is sign-extended to int before the shift, so the 0x0F mask is needed to
			// keep only the high nibble, e.g. 0xFF (-1) gives 15, shown as 'F'.
			buffer[0] = Character.toUpperCase(Character.forDigit((src[i] >>> 4) & 0x0F, 16));
			buffer[1] = Character.toUpperCase(Character.forDigit(src[i] & 0x0F, 16));
			System.out.println(buffer);
			stringBuilder.append(buffer);
		}
		return stringBuilder.toString();
	}

	/**
	 * Builds an ISO 7816-4 SELECT-by-name command: four header bytes, the length byte, the AID and
	 * a trailing Le of 0, so a 7-byte AID gives 13 bytes. The length byte holds the AID length in
	 * a single byte.
	 */
	private byte[] getSelectCommand(byte[] aid) {
		ByteBuffer cmd_pse = ByteBuffer.allocate(4 + 1 + aid.length + 1);
		cmd_pse.put((byte) 0); // CLA
		cmd_pse.put((byte) 0xA4); // INS: SELECT
		cmd_pse.put((byte) 0x04); // P1
		cmd_pse.put((byte) 0); // P2
		cmd_pse.put((byte) aid.length); // Lc
		cmd_pse.put(aid);
		cmd_pse.put((byte) 0); // Le
		return cmd_pse.array();
	}
}
