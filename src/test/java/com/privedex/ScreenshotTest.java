/*
 * Checks the consent flow for screen capture: ScreenShotActivity and ScreenShotWallpaperActivity
 * ask for a result once, store the returned Intent in the shared ScreenShotController, and finish
 * right away on later launches. Identity checks on one marker Intent prove the controller keeps
 * the exact object it was given. Other checks cover the FileProvider URI for saved screenshots,
 * the single capture task queued once consent arrives, and the recording service asking for
 * consent and stopping when none is stored.
 */
package com.privedex;

import static com.privedex.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.privedex.activity.ScreenShotActivity;
import com.privedex.activity.ScreenShotWallpaperActivity;
import com.privedex.controller.ScreenShotController;
import com.privedex.screenrecording.view.RecordingFloatingTouchService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {

    /**
     * Serves only as a marker of identity; the controller is expected to store this very object.
     */
    private final Intent consent = new Intent("consent");

    @Before
    public void noConsentYet() {
        // Stored consent is reset before each test so every flow begins by prompting.
        ScreenShotController.getInstance(app()).setData(0, null);
    }

    @Test
    public void screenshotAsksConsentOnceAndKeepsIt() {
        ScreenShotActivity refused = Robolectric.buildActivity(ScreenShotActivity.class).create().get();
        Intent prompt = shadowOf(refused).getNextStartedActivityForResult().intent;
        // A cancelled result shows the "Permission Denied" toast, finishes the activity and leaves
        // no data stored.
        shadowOf(refused).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        assertEquals("Permission Denied", ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
        assertNull(ScreenShotController.getInstance(app()).getResultData());

        ScreenShotActivity granted = Robolectric.buildActivity(ScreenShotActivity.class).create().get();
        prompt = shadowOf(granted).getNextStartedActivityForResult().intent;
        shadowOf(granted).receiveResult(prompt, Activity.RESULT_OK, consent);
        assertSame(consent, ScreenShotController.getInstance(app()).getResultData());
        assertTrue(granted.isFinishing());

        // With consent already stored, a new launch starts no prompt and finishes at once.
        ScreenShotActivity later = Robolectric.buildActivity(ScreenShotActivity.class).create().get();
        assertNull(shadowOf(later).getNextStartedActivityForResult());
        assertTrue(later.isFinishing());
    }

    @Test
    public void screenshotIsOpenedThroughTheFileProvider() {
        File picture = new File(Environment.getExternalStorageDirectory(), "Screenshots by Assistive Touch/Screenshot_1.png");
        // The authority is the package name with ".my.package.name.provider" added; here that
        // gives the com.controlcenter.iosphonex authority checked below, and the URI uses the
        // content scheme.
        Uri uri = FileProvider.getUriForFile(app(), app().getPackageName() + ".my.package.name.provider", picture);
        assertEquals("content", uri.getScheme());
        assertEquals("com.controlcenter.iosphonex.my.package.name.provider", uri.getAuthority());
    }

    @Test
    public void wallpaperCaptureAsksConsentAndKeepsIt() {
        ScreenShotWallpaperActivity activity = Robolectric.buildActivity(ScreenShotWallpaperActivity.class).create().get();
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, consent);
        assertSame(consent, ScreenShotController.getInstance(app()).getResultData());
        assertTrue(activity.isFinishing());

        ScreenShotWallpaperActivity again = Robolectric.buildActivity(ScreenShotWallpaperActivity.class).create().get();
        assertNull(shadowOf(again).getNextStartedActivityForResult());
        assertTrue(again.isFinishing());
    }

    @Test
    public void wallpaperCaptureStartsOnceGrantedWhenAskedTo() {
        List<Runnable> captures = new ArrayList<>();
        // The executor collects AsyncTask runnables instead of running them, so the test can count
        // the captures that were queued.
        ShadowPausedAsyncTask.overrideExecutor(captures::add);
        Intent asked = new Intent(app(), ScreenShotWallpaperActivity.class).putExtra("ScreenShotWallpaperActivity", true);
        ScreenShotWallpaperActivity activity = Robolectric.buildActivity(ScreenShotWallpaperActivity.class, asked).create().get();
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, consent);
        // With the extra set to true, granting consent queues exactly one capture task.
        assertEquals(1, captures.size());
    }

    @Test
    public void recordingWithoutConsentAsksForItAndStops() {
        RecordingFloatingTouchService service = Robolectric.buildService(RecordingFloatingTouchService.class).create().startCommand(0, 1).get();
        Intent ask = nextActivity();
        assertEquals(ScreenShotWallpaperActivity.class.getName(), ask.getComponent().getClassName());
        // The recording service asks for consent without the capture extra, so no wallpaper
        // capture follows, and it stops itself.
        assertFalse(ask.hasExtra("ScreenShotWallpaperActivity"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
