/*
 * Checks the controllers handed out by Controller against Robolectric's audio manager and system
 * settings. One test checks that volume levels survive a round trip through both scales, one
 * checks the screen-timeout table index, and one checks that the flashlight stays off.
 */
package com.privedex.controller;

import static org.junit.Assert.*;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final Controller controller = Controller.getInstance(context);

    @Test
    public void volumeLevelsScaledToTheBarsComeBackToTheSameStreamLevel() {
        VolumeController volume = controller.getVolumeController();
        int max = volume.getMaxSound(AudioManager.STREAM_MUSIC);
        for (int level = 0; level <= max; level++) {
            // Bars run from 0 to 200, and integer division truncates: for a max of 15, level 7
            // becomes 1400 / 15 = 93, which must still map back to 7.
            volume.setVolumeMusic(level * 200 / max);
            assertEquals(level, volume.getCurSound(AudioManager.STREAM_MUSIC));
            // The percent scale is 0 to 100: the same level 7 gives 700 / 15 = 46.
            volume.setVolume(AudioManager.STREAM_MUSIC, level * 100 / max);
            assertEquals(level, volume.getCurSound(AudioManager.STREAM_MUSIC));
        }
        volume.setVolume(AudioManager.STREAM_MUSIC, 50);
        // With a max of 15, 50 percent is 7.5 steps, and the expected value rounds this to 8.
        assertEquals(Math.round(max / 2f), volume.getCurSound(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void screenTimeoutIndexFollowsTheTableAndIsMinusOneOutsideIt() {
        BrightnessController brightness = controller.getBrightnessController();
        for (int index = 0; index < 6; index++) {
            brightness.setScreenTimeout(index);
            assertEquals(index, brightness.getScreenTimeoutIndex());
        }
        // The loop ends on index 5, so the last table entry writes 600000 ms.
        assertEquals(600000, Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        // Writing 45000 directly gives a value that matches no table entry, so the index reads -1.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 45000);
        assertEquals(-1, brightness.getScreenTimeoutIndex());
    }

    @Test
    public void flashlightStaysOffWithoutACameraThatHasAFlash() {
        controller.getFlashlightController().setFlashlight(true);
        assertFalse(controller.getFlashlightController().isFlashOn());
    }
}
