/*
 * Tests the RTSP player module under Robolectric by calling its jsmethod_ methods the way a page
 * would, through Example.call, and comparing the collected callback answers with expected strings.
 * Before each test a fresh host activity, window layout and module are built, and init is called,
 * so every test starts from an initialized module. Assertions then read the view tree: where the
 * player view sits, its layout params, the loading indicator, the requested orientation and the
 * music stream volume. Player events are fed in by calling the module's event methods directly, as
 * the video view would.
 */
package com.dorrobex.rtsp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.uzmap.pkg.uzcore.UZWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.videolan.vlc.VlcVideoView;

import example.Example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class RtspModuleTest {

    /**
     * Expected answers in the form answer() returns: a list of callback results, each "success" or
     * "error" followed by the ret JSON and, for errors, the err JSON.
     */
    private static final String TRUE = "[success {\"status\":true}]";
    private static final String FALSE = "[success {\"status\":false}]";
    /**
     * The error that play and playUrl are expected to give for a url that names no playable file.
     */
    private static final String NO_FILE = "[error {\"status\":false} {\"msg\":\"视频地址不能为空\"}]";
    /**
     * Left without its closing brace so that a test can append placement keys such as fixedOn or
     * fixed before closing it; x, y, w and h give the 10,20 margins and 320x180 size checked
     * below.
     */
    private static final String PLAY = "{\"url\":\"rtsp://localhost:8554/live\",\"x\":10,\"y\":20,\"w\":320,\"h\":180";

    private ActivityController<Activity> window;
    private Activity host;
    private UZWebView webView;
    private RtspModule module;

    @Before
    public void openWindow() throws Exception {
        window = Robolectric.buildActivity(Activity.class).setup();
        host = window.get();
        webView = Example.openWindow(host);
        module = new RtspModule(webView);
        assertEquals(TRUE, answer("init", "{}"));
    }

    /**
     * Collects every answer that one call sends to its callback; if the callback is never reached,
     * the result is "[]".
     */
    private String answer(String method, String args) throws Exception {
        List<String> answers = new ArrayList<>();
        Example.call(host, module, method, new JSONObject(args), answers);
        return answers.toString();
    }

    /**
     * The module's player is the parent of surface_container, so the player is reached through
     * that child.
     */
    private View player() {
        return (View) host.findViewById(R.id.surface_container).getParent();
    }

    @Test
    public void initSetsDoubleClickAndIsLocked() throws Exception {
        // init after play still changes the settings: doubleClick false stops a double tap from
        // entering full screen, and isLocked true makes full answer false.
        answer("play", PLAY + "}");
        assertEquals(TRUE, answer("init", "{\"doubleClick\":false}"));
        Example.doubleTap(player());
        assertEquals(FALSE, answer("isFullScreen", "{}"));
        assertEquals(TRUE, answer("init", "{\"isLocked\":true}"));
        assertEquals(FALSE, answer("full", "{}"));
    }

    @Test
    public void playPutsThePlayerIntoTheWindowAndPlays() throws Exception {
        assertEquals(TRUE, answer("play", PLAY + "}"));
        View player = player();
        // With fixed left at its default and no fixedOn, the player goes into the window that
        // holds the web view, so both views share a parent.
        assertSame(webView.getParent(), player.getParent());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) player.getLayoutParams();
        // At the default density, w, h, x and y come through unchanged as width, height and
        // margins.
        assertEquals("320x180+10+20", params.width + "x" + params.height + "+" + params.leftMargin + "+" + params.topMargin);
        ViewGroup container = (ViewGroup) host.findViewById(R.id.surface_container);
        assertTrue(container.getChildAt(0) instanceof VlcVideoView);
        assertEquals(View.GONE, host.findViewById(R.id.video_loading).getVisibility());
    }

    @Test
    public void playPlacesTheViewInAFrameOrInThePage() throws Exception {
        // "frame" is the tag that Example.openWindow gives its FrameLayout, so the player lands in
        // that frame with FrameLayout params.
        answer("play", PLAY + ",\"fixedOn\":\"frame\"}");
        assertSame(webView.getRootView().findViewWithTag("frame"), player().getParent());
        assertTrue(player().getLayoutParams() instanceof FrameLayout.LayoutParams);
        // With fixed false the player goes into the web view itself, with AbsoluteLayout params
        // whose x and y carry the margins.
        answer("play", PLAY + ",\"fixed\":false}");
        assertSame(webView, player().getParent());
        AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) player().getLayoutParams();
        assertEquals("10+20", params.x + "+" + params.y);
    }

    @Test
    public void playOfALocalPathNeedsAnExistingFile() throws Exception {
        answer("play", PLAY + "}");
        View first = player();
        assertEquals(NO_FILE, answer("play", "{\"url\":\"widget://res/missing.mp4\"}"));
        assertEquals(NO_FILE, answer("play", "{\"url\":\"https://localhost/live\"}"));
        assertSame(first, player());
        File clip = new File(host.getFilesDir(), "fs/clip.mp4");
        assertTrue(clip.getParentFile().mkdirs() && clip.createNewFile());
        assertEquals(TRUE, answer("play", "{\"url\":\"fs://clip.mp4\"}"));
        // A successful play replaces the earlier player and detaches it from the window.
        assertNull(first.getParent());
        assertEquals(View.GONE, host.findViewById(R.id.video_loading).getVisibility());
    }

    @Test
    public void playUrlPlaysInTheCurrentView() throws Exception {
        // playUrl without a player answers false; with one it plays in the same view instead of
        // building a new player.
        assertEquals(FALSE, answer("playUrl", "{\"url\":\"http://localhost/movie.mp4\"}"));
        answer("play", PLAY + "}");
        View view = player();
        assertEquals(TRUE, answer("playUrl", "{\"url\":\"http://localhost/movie.mp4\"}"));
        assertEquals(NO_FILE, answer("playUrl", "{\"url\":\"/no/such/movie.mp4\"}"));
        assertSame(view, player());
    }

    @Test
    public void startAndPauseNeedAPlayer() throws Exception {
        assertEquals(FALSE, answer("start", "{}"));
        assertEquals(FALSE, answer("pause", "{}"));
        answer("play", PLAY + "}");
        assertEquals(TRUE, answer("pause", "{}"));
        assertEquals(TRUE, answer("start", "{}"));
    }

    @Test
    public void stopRemovesThePlayer() throws Exception {
        answer("play", PLAY + "}");
        View view = player();
        assertEquals(TRUE, answer("stop", "{}"));
        assertNull(view.getParent());
        assertEquals(FALSE, answer("start", "{}"));
        assertEquals(FALSE, answer("stop", "{}"));
    }

    @Test
    public void setVolumeScalesTheMusicVolumeAndClamps() throws Exception {
        assertEquals(FALSE, answer("setVolume", "{\"volume\":50}"));
        answer("play", PLAY + "}");
        AudioManager audio = (AudioManager) host.getSystemService(Context.AUDIO_SERVICE);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The volume is a percent of the music stream maximum, using integer division: if the
        // maximum were 15, 50 would give 15*50/100 = 7; 150 is clamped to the maximum and -5 to 0.
        int[][] volumes = {{50, max * 50 / 100}, {150, max}, {-5, 0}};
        for (int[] volume : volumes) {
            assertEquals(TRUE, answer("setVolume", "{\"volume\":" + volume[0] + "}"));
            assertEquals(volume[1], audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    private String size() {
        return player().getLayoutParams().width + "x" + player().getLayoutParams().height;
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void fullAndUnfullKeepTheParamsKindOfEachPlacement() throws Exception {
        assertEquals(FALSE, answer("full", "{}"));
        // Placements: the window, the "frame" FrameLayout, and the web view.
        String[] placements = {"}", ",\"fixedOn\":\"frame\"}", ",\"fixed\":false}"};
        for (String placement : placements) {
            answer("play", PLAY + placement);
            Class<?> kind = player().getLayoutParams().getClass();
            assertEquals("640x360", size());
            // unfull before full, and a second full, both answer false, so each call only succeeds
            // when it changes the state.
            assertEquals(FALSE, answer("unfull", "{}"));
            assertEquals(TRUE, answer("full", "{}"));
            // Full screen keeps the params class of the placement and only widens it to
            // MATCH_PARENT; unfull then restores the earlier size and margins.
            assertEquals(kind, player().getLayoutParams().getClass());
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player().getLayoutParams().width);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
            assertEquals(TRUE, answer("isFullScreen", "{}"));
            assertEquals(FALSE, answer("full", "{}"));
            assertEquals(TRUE, answer("unfull", "{}"));
            assertEquals(kind, player().getLayoutParams().getClass());
            assertEquals("640x360", size());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.getRequestedOrientation());
            assertEquals(FALSE, answer("isFullScreen", "{}"));
        }
        answer("play", PLAY + "}");
        answer("full", "{}");
        answer("unfull", "{}");
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) player().getLayoutParams();
        assertEquals("20+40", params.leftMargin + "+" + params.topMargin);
        // A play without w and h gives WRAP_CONTENT (-2) on both sides, and unfull restores that
        // too.
        answer("play", "{\"url\":\"rtsp://localhost:8554/live\"}");
        answer("full", "{}");
        answer("unfull", "{}");
        assertEquals("-2x-2", size());
    }

    @Test
    public void doubleTapTogglesFullScreenUnlessLocked() throws Exception {
        answer("play", PLAY + "}");
        Example.doubleTap(player());
        assertEquals(TRUE, answer("isFullScreen", "{}"));
        Example.doubleTap(player());
        assertEquals(FALSE, answer("isFullScreen", "{}"));
        // eventStop(true) locks the player, so the third double tap leaves full screen off.
        module.eventStop(true);
        Example.doubleTap(player());
        assertEquals(FALSE, answer("isFullScreen", "{}"));
    }

    @Test
    public void playerEventsShowLoadingAndLockUntilTheNextPlay() throws Exception {
        answer("play", PLAY + "}");
        View loading = host.findViewById(R.id.video_loading);
        // Buffering shows the loading view below 99 percent and hides it at 99: 98.9 shows it, 99
        // hides it.
        module.eventBuffing(0, 98.9f);
        assertEquals(View.VISIBLE, loading.getVisibility());
        module.eventBuffing(0, 99f);
        assertEquals(View.GONE, loading.getVisibility());
        // After an error the loading view shows and full answers false until the next play clears
        // the lock.
        module.eventError(-1, false);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertEquals(FALSE, answer("full", "{}"));
        answer("play", PLAY + "}");
        assertEquals(TRUE, answer("full", "{}"));
        // eventStop(true) while in full screen shows loading and locks the player, so unfull
        // answers false.
        module.eventStop(true);
        assertEquals(View.VISIBLE, host.findViewById(R.id.video_loading).getVisibility());
        assertEquals(FALSE, answer("unfull", "{}"));
    }

    @Test
    public void closingTheWindowStopsAndRemovesThePlayer() throws Exception {
        answer("play", PLAY + ",\"fixed\":false}");
        View view = player();
        // Destroying the host detaches the web view from its window, which UZModule's
        // window-detach listener turns into onClean; the player inside the web view is expected to
        // be removed.
        window.pause().stop().destroy();
        assertNull(view.getParent());
    }
}
