/*
 * Tests the NFC module's read and write flow under Robolectric. Each read or write call goes
 * through Example.call, which makes the module start a screen for a result; Example.hold then
 * opens that screen, either delivers a simulated tag the way foreground dispatch does or presses
 * back, and passes the screen's result to the module's onActivityResult. Answers pile up in one
 * list per test, so assertions compare the whole sequence in order. Before each test NFC is
 * present and on. Style tests open the screens directly and inspect their views.
 */
package com.dorrobex.znfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nfcdevice.TagDevice;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNfcAdapter;

import example.Example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ZnfcTest {

    private static final String STYLE = "{\"titleBar\":{\"bgColor\":\"#FF0000\",\"height\":44,\"title\":\"读取\",\"titleSize\":20,"
            + "\"titleColor\":\"#00FF00\",\"backImg\":\"fs://back.png\"},\"content\":{\"text\":\"请靠近\",\"textSize\":15,"
            + "\"textColor\":\"#0000FF\",\"contentImg\":\"fs://content.png\"}}";

    private Activity host;
    private Znfc znfc;
    /**
     * Shared by every call in a test, so an expected string lists all answers of the test in call
     * order.
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void openWindow() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        znfc = new Znfc(Example.openWindow(host));
        Example.nfc(host, true, true);
    }

    private void call(String method, String args) throws Exception {
        Example.call(host, znfc, method, new JSONObject(args), answers);
    }

    /**
     * An NDEF tag that can be written, holding one text record built the same way the write screen
     * builds it.
     */
    private static TagDevice textTag(byte[] id, String text) {
        return new TagDevice(id, true, true, new NdefMessage(WriteTextActivity.createTextRecord(text)));
    }

    /**
     * Builds the expected error answers, each with a null ret and an err of status and msg; the
     * msg is picked by negating the status, so status -3 selects msgs[3].
     */
    private String errors(int... statuses) throws Exception {
        List<String> expected = new ArrayList<>();
        String[] msgs = {"设备不支持NFC！", "NFC未开启,请在系统设置中先启用NFC功能！", "用户取消操作", "不支持的卡片类型", "写入失败"};
        for (int status : statuses) {
            expected.add("error null " + new JSONObject().put("status", status).put("msg", msgs[-status]));
        }
        return expected.toString();
    }

    @Test
    public void withoutNfcOrWithNfcOffNoScreenOpens() throws Exception {
        for (String method : new String[]{"readNDEF", "writeNDEF"}) {
            // Status 0 is expected when NFC hardware is missing and -1 when it is off, for both
            // methods, and no screen is started.
            Example.nfc(host, false, false);
            call(method, "{}");
            Example.nfc(host, true, false);
            call(method, "{}");
        }
        assertEquals(errors(0, -1, 0, -1), answers.toString());
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void readNDEFAnswersTheTagIdInHexAndItsText() throws Exception {
        call("readNDEF", "{}");
        // The ID bytes 04 A1 0F become "04A10F": two uppercase hex digits per byte.
        Example.hold(host, znfc, textTag(new byte[]{0x04, (byte) 0xA1, 0x0F}, "你好 NFC"));
        assertEquals("[success {\"TagId\":\"04A10F\",\"data\":\"你好 NFC\",\"status\":1}]", answers.toString());
    }

    @Test
    public void readNDEFAnswersUnsupportedTagsAndBack() throws Exception {
        call("readNDEF", "{}");
        // A tag without NDEF gives -3.
        Example.hold(host, znfc, new TagDevice(new byte[]{1}, false, false, null));
        call("readNDEF", "{}");
        // Status byte 5 claims a five-byte language code, but only one byte follows, so this
        // record also gives -3.
        NdefRecord broken = new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], new byte[]{5, 'z'});
        Example.hold(host, znfc, new TagDevice(new byte[]{2}, true, true, new NdefMessage(broken)));
        call("readNDEF", "{}");
        // Pressing back gives -2, user cancelled.
        Example.hold(host, znfc, null);
        assertEquals(errors(-3, -3, -2), answers.toString());
    }

    @Test
    public void writeNDEFWritesOneTextRecordThatReadsBack() throws Exception {
        TagDevice tag = textTag(new byte[]{0x12, 0x34}, "old");
        call("writeNDEF", "{\"data\":\"新 text\"}");
        Example.hold(host, znfc, tag);
        // TagDevice keeps what was written, so discover() now reports the new message.
        NdefMessage written = (NdefMessage) tag.discover().getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)[0];
        assertEquals(1, written.getRecords().length);
        byte[] payload = written.getRecords()[0].getPayload();
        // The payload starts with status byte 2, the length of the "zh" language code with the
        // UTF-16 bit clear, followed by the UTF-8 text.
        assertArrayEquals("\2zh新 text".getBytes(StandardCharsets.UTF_8), payload);
        call("readNDEF", "{}");
        Example.hold(host, znfc, tag);
        // A write answers the written data without TagId; a read also reports TagId.
        assertEquals("[success {\"data\":\"新 text\",\"status\":1}, success {\"TagId\":\"1234\",\"data\":\"新 text\",\"status\":1}]",
                answers.toString());
    }

    @Test
    public void writeNDEFAnswersFailedWritesUnsupportedTagsAndBack() throws Exception {
        call("writeNDEF", "{\"data\":\"x\"}");
        // An NDEF tag that cannot be written gives -4, a tag without NDEF gives -3, and back gives
        // -2.
        Example.hold(host, znfc, new TagDevice(new byte[]{1}, true, false, null));
        call("writeNDEF", "{\"data\":\"x\"}");
        Example.hold(host, znfc, new TagDevice(new byte[]{2}, false, false, null));
        call("writeNDEF", "{\"data\":\"x\"}");
        Example.hold(host, znfc, null);
        assertEquals(errors(-4, -3, -2), answers.toString());
    }

    @Test
    public void bothScreensApplyTheStyle() throws Exception {
        File folder = new File(host.getFilesDir(), "fs");
        assertTrue(folder.mkdirs());
        for (String name : new String[]{"back.png", "content.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        for (String method : new String[]{"readNDEF", "writeNDEF"}) {
            call(method, "{\"style\":" + STYLE + "}");
            Activity screen = Example.openScreen(shadowOf(host).getNextStartedActivityForResult()).get();
            TextView title = screen.findViewById(UZResourcesIDFinder.getResIdID("title"));
            TextView content = screen.findViewById(UZResourcesIDFinder.getResIdID("content_text"));
            TextView back = screen.findViewById(UZResourcesIDFinder.getResIdID("back"));
            ImageView image = screen.findViewById(UZResourcesIDFinder.getResIdID("content_img"));
            View titleBar = screen.findViewById(UZResourcesIDFinder.getResIdID("title_bar"));
            assertEquals(Color.RED, ((ColorDrawable) titleBar.getBackground()).getColor());
            // The title bar height 44 is expected as 132 pixels, three times the given value,
            // while the text sizes 20 and 15 come back unchanged from getTextSize.
            assertEquals(132, titleBar.getLayoutParams().height);
            assertEquals("读取 20.0 " + Color.GREEN, title.getText() + " " + title.getTextSize() + " " + title.getCurrentTextColor());
            assertEquals("请靠近 15.0 " + Color.BLUE, content.getText() + " " + content.getTextSize() + " " + content.getCurrentTextColor());
            assertNotNull(((BitmapDrawable) back.getBackground()).getBitmap());
            assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        }
    }

    @Test
    public void aStyleThatLacksAKeyStillAppliesTheRest() throws Exception {
        // The title bar style has only bgColor; the test expects the colour and the content text
        // to be applied even so.
        call("readNDEF", "{\"style\":{\"titleBar\":{\"bgColor\":\"#FF0000\"},\"content\":{\"text\":\"x\",\"textSize\":15,\"textColor\":\"#0000FF\"}}}");
        Activity screen = Example.openScreen(shadowOf(host).getNextStartedActivityForResult()).get();
        TextView content = screen.findViewById(UZResourcesIDFinder.getResIdID("content_text"));
        View titleBar = screen.findViewById(UZResourcesIDFinder.getResIdID("title_bar"));
        assertEquals(Color.RED, ((ColorDrawable) titleBar.getBackground()).getColor());
        assertEquals("x", content.getText().toString());
    }

    @Test
    public void screensTakeTagsWhileInFront() throws Exception {
        call("writeNDEF", "{\"data\":\"x\"}");
        ActivityController<? extends Activity> screen = Example.openScreen(shadowOf(host).getNextStartedActivityForResult());
        ShadowNfcAdapter adapter = shadowOf(NfcAdapter.getDefaultAdapter(host));
        // While the screen is resumed, foreground dispatch points at it through a mutable
        // PendingIntent, so the tag's extras can be filled in, aimed at WriteTextActivity with
        // SINGLE_TOP so the tag reaches the existing screen; pausing disables dispatch.
        assertSame(screen.get(), adapter.getEnabledActivity());
        PendingIntent dispatch = adapter.getIntent();
        assertTrue((shadowOf(dispatch).getFlags() & PendingIntent.FLAG_MUTABLE) != 0);
        Intent target = shadowOf(dispatch).getSavedIntent();
        assertEquals(WriteTextActivity.class.getName(), target.getComponent().getClassName());
        assertTrue((target.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        screen.pause();
        assertSame(screen.get(), adapter.getDisabledActivity());
    }

    @Test
    public void textRecordsAreDecodedByTheirStatusByte() throws Exception {
        // Status byte 0x82 has the high bit set, which selects UTF-16, and its low bits give 2,
        // the length of "en"; UTF_16 encoding adds a byte-order mark before "hé".
        byte[] utf16 = "\u0082en".getBytes(StandardCharsets.ISO_8859_1);
        byte[] text = "hé".getBytes(StandardCharsets.UTF_16);
        byte[] payload = Arrays.copyOf(utf16, utf16.length + text.length);
        System.arraycopy(text, 0, payload, utf16.length, text.length);
        assertEquals("hé", ReadTextActivity.parseTextRecord(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], payload)));
        // A record that is not a text record decodes to an empty string.
        assertEquals("", ReadTextActivity.parseTextRecord(NdefRecord.createUri("http://localhost/")));
        try {
            // A status byte that claims more language bytes than the payload holds throws
            // IllegalArgumentException.
            ReadTextActivity.parseTextRecord(new NdefRecord(NdefRecord.TNF_WELL_KNOWN, NdefRecord.RTD_TEXT, new byte[0], new byte[]{5, 'z'}));
            throw new AssertionError("a short payload is no text record");
        } catch (IllegalArgumentException expected) {
        }
    }
}
