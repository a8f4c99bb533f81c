package example;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.dorrobex.rtsp.RtspModule;
import com.dorrobex.znfc.Znfc;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nfcdevice.TagDevice;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNfcAdapter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start. No app engine runs here, so this does its part under Robolectric, Android's host here:
 * it opens a window with the web view, creates rtspModule and znfc, and for each line of the calls
 * file named by -Dcalls calls that module's jsmethod_&lt;method&gt;, printing each answer that
 * reaches the callback. A line is
 *
 * <pre>module method {JSON arguments} [device]</pre>
 *
 * The device part plays the phone: "no-nfc" or "nfc-off" before a znfc call; after it, on the
 * screen that the call opened, "back", or a tag held to it: "tag ID [text]" (an NDEF tag, holding a
 * text record when a text is given), "readonly ID [text]" or "plain ID" (no NDEF), the ID in hex. A
 * tag keeps what is written to it, by its ID. "doubletap" taps the player view twice before an
 * rtspModule call. At the end the window closes.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        ActivityController<Activity> window = Robolectric.buildActivity(Activity.class).setup();
        Activity host = window.get();
        UZWebView webView = openWindow(host);
        Map<String, UZModule> modules = new HashMap<>();
        modules.put("rtspModule", new RtspModule(webView));
        modules.put("znfc", new Znfc(webView));
        Map<String, TagDevice> tags = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] call = line.trim().split("\\s+", 3);
            if (call.length < 2 || call[0].startsWith("#")) {
                continue;
            }
            JSONTokener rest = new JSONTokener(call.length > 2 ? call[2] : "{}");
            JSONObject args = (JSONObject) rest.nextValue();
            String[] device = rest.nextTo('\n').split("\\s+", 3);
            nfc(host, !device[0].equals("no-nfc"), !device[0].equals("nfc-off"));
            if (device[0].equals("doubletap")) {
                doubleTap((View) host.findViewById(com.dorrobex.rtsp.R.id.surface_container).getParent());
            }
            UZModule module = modules.get(call[0]);
            List<String> answers = new ArrayList<>();
            System.out.println(line.trim());
            call(host, module, call[1], args, answers);
            if (device[0].equals("back")) {
                hold(host, module, null);
            } else if (device[0].matches("tag|readonly|plain")) {
                TagDevice tag = tags.computeIfAbsent(device[1], id -> new TagDevice(hex(id), !device[0].equals("plain"),
                        device[0].equals("tag"), device.length > 2 ? new NdefMessage(NdefRecord.createTextRecord("zh", device[2])) : null));
                hold(host, module, tag);
            }
            for (String answer : answers) {
                System.out.println("  -> " + answer);
            }
        }
        window.pause().stop().destroy();
        System.out.println("window closed");
    }

    /** Calls the module's jsmethod_&lt;method&gt;; each answer that reaches the callback joins answers. */
    public static void call(Activity host, UZModule module, String method, JSONObject args, List<String> answers) throws Exception {
        module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module, new UZModuleContext(args, host,
                (success, ret, err) -> answers.add(success ? "success " + ret : "error " + ret + " " + err)));
    }

    /** The engine's window: a RelativeLayout holding the web view and a frame named "frame". */
    public static UZWebView openWindow(Activity activity) {
        RelativeLayout window = new RelativeLayout(activity);
        UZWebView webView = new UZWebView(activity);
        window.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout frame = new FrameLayout(activity);
        frame.setTag("frame");
        window.addView(frame, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(window);
        return webView;
    }

    /** The phone's NFC: missing, off or on. */
    public static void nfc(Activity host, boolean exists, boolean enabled) {
        shadowOf(host.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        ShadowNfcAdapter.setNfcHardwareExists(exists);
        if (exists) {
            shadowOf(NfcAdapter.getDefaultAdapter(host)).setEnabled(enabled);
        }
    }

    /** Two taps on the view, 50 ms apart. */
    public static void doubleTap(View view) {
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            int action = i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 50 * i, action, 10, 10, 0));
        }
    }

    /** Starts the screen that the host was asked to start for a result, as the engine does. */
    public static ActivityController<? extends Activity> openScreen(ShadowActivity.IntentForResult started) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started.intent).setup();
    }

    /**
     * Opens the screen that the module started, holds the tag to it as the phone's foreground
     * dispatch does (null: presses back), and hands the screen's result to the module.
     */
    public static void hold(Activity host, UZModule module, TagDevice tag) throws ClassNotFoundException {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        ActivityController<? extends Activity> screen = openScreen(started);
        if (tag == null) {
            screen.get().findViewById(UZResourcesIDFinder.getResIdID("back")).performClick();
        } else {
            PendingIntent dispatch = shadowOf(NfcAdapter.getDefaultAdapter(host)).getIntent();
            Intent intent = new Intent(shadowOf(dispatch).getSavedIntent());
            intent.fillIn(tag.discover(), 0);
            screen.newIntent(intent);
        }
        if (screen.get().isFinishing()) {
            module.onActivityResult(started.requestCode, shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
        }
    }

    private static byte[] hex(String id) {
        byte[] bytes = new byte[id.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(id.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
