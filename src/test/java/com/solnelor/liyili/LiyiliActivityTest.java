/*
 * Robolectric tests for LiyiliActivity, which loads the forum index in a WebView with JavaScript
 * on and then checks a "<app version>,<page version code>" line served by ForumServer. Each test
 * starts the activity and calls settle before asserting, so the background check and the UI work
 * it posts have both finished. The tests check four outcomes: the kept page code is stored in
 * shared preferences, the WebView cache is cleared and the index reloaded, an upgrade dialog
 * appears, or nothing changes at all.
 */
package com.solnelor.liyili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class LiyiliActivityTest {
    private static final String INDEX = "http://forum.example/index.jsp";

    private static LiyiliActivity start() throws InterruptedException {
        return settle(Robolectric.setupActivity(LiyiliActivity.class));
    }

    /**
     * Threads created without a name are called "Thread-N", so joining them waits for the
     * activity's background work. The main looper is idled only afterwards, because callbacks that
     * work posts are not queued until it ends.
     */
    private static LiyiliActivity settle(LiyiliActivity activity) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) thread.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ShadowWebView page(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.forum_context));
    }

    /**
     * Null means no page version code has been kept yet.
     */
    private static String keptCode(Activity activity) {
        return activity.getSharedPreferences("liyili", Activity.MODE_PRIVATE).getString("versioncode", null);
    }

    @Test
    public void opensForumPage() throws Exception {
        WebView webView = start().findViewById(R.id.forum_context);
        assertEquals(INDEX, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void reloadsWhenPageVersionChanges() throws Exception {
        // Shared preferences persist between the two starts within one test, so the first run
        // keeps "a" without clearing the cache.
        try (ForumServer forum = new ForumServer("4,a")) {
            LiyiliActivity first = start();
            assertEquals("a", keptCode(first));
            assertFalse(page(first).wasClearCacheCalled());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // Here "b" differs from the kept "a", so the cache is cleared and the index is loaded
        // again.
        try (ForumServer forum = new ForumServer("4,b")) {
            LiyiliActivity next = start();
            assertEquals("b", keptCode(next));
            assertTrue(page(next).wasClearCacheCalled());
            assertEquals(INDEX, page(next).getLastLoadedUrl());
        }
    }

    @Test
    public void offersUpgradeWhenAppVersionDiffers() throws Exception {
        try (ForumServer forum = new ForumServer("5,a")) {
            // Only create() is called, not setupActivity, so the test can first show that no
            // dialog exists until the background result is settled.
            LiyiliActivity activity = Robolectric.buildActivity(LiyiliActivity.class).create().get();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            settle(activity);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("系统提示", shadowOf(dialog).getTitle());
            assertEquals("检测到有新版本了，赶紧去升级吧！", shadowOf(dialog).getMessage());
            // The click is handled on the main looper, so the looper is idled before the started
            // intent is read.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("http://forum.example/client.apk", intent.getDataString());
        }
    }

    @Test
    public void badOrMissingVersionLineChangesNothing() throws Exception {
        // A line without a comma gives no page code, so no code is kept and no dialog appears.
        try (ForumServer forum = new ForumServer("5")) {
            assertNothingChanged(start());
        }
        // With the server closed, the request fails, and this must leave the same state as a bad
        // line.
        assertNothingChanged(start());
    }

    private static void assertNothingChanged(Activity activity) {
        assertEquals(INDEX, page(activity).getLastLoadedUrl());
        assertNull(keptCode(activity));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
