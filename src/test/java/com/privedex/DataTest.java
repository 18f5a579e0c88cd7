/*
 * Checks how SmartApplication loads favourite action slots from preferences and how FileUtils
 * reads stored wallpaper text, using the Robolectric application from TestHelper. Order matters in
 * the favourites test: loadDataList has to run again after each preference write or
 * saveActionFavor call before getActionListFavor shows the change.
 */
package com.privedex;

import static com.privedex.TestHelper.app;
import static org.junit.Assert.*;

import com.privedex.database.AppPreferencesUtils;
import com.privedex.database.FileUtils;
import com.privedex.datamodel.ActionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    @Test
    public void favouritesAreTheDefaultsUntilSavedThenTheSavedSlots() {
        SmartApplication smartApp = (SmartApplication) app();
        smartApp.loadDataList();
        ArrayList<ActionItem> defaults = smartApp.getActionListFavor();
        // Six default action codes in slot order; with nothing saved, each default has no package
        // but does have an icon.
        int[] codes = {1010, 1000, 1001, 1028, 1021, 1032};
        assertEquals(codes.length, defaults.size());
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], defaults.get(i).getAction());
            assertNull(defaults.get(i).getPackageName());
            assertNotNull(defaults.get(i).getIcon());
        }

        // Saved format as this test uses it: ';' separates slots and ',' separates action, package
        // and activity, so the empty fields of "1001,," come back as a null package name.
        AppPreferencesUtils.getInstance(app()).setString(SmartApplication.KEY_ACTION_LIST_FAVOR, "2000,com.example.a,com.example.a.Main;1001,,");
        smartApp.loadDataList();
        ArrayList<ActionItem> saved = smartApp.getActionListFavor();
        assertEquals(2, saved.size());
        assertEquals("com.example.a.Main", saved.get(0).getActivityLaunch());
        assertNull(saved.get(1).getPackageName());

        // Only slot 1's package is rewritten: its action stays 1001 and slot 0 still holds
        // com.example.a after the reload.
        smartApp.saveActionFavor(1, "com.example.calc", null);
        smartApp.loadDataList();
        assertEquals(1001, smartApp.getActionListFavor().get(1).getAction());
        assertEquals("com.example.calc", smartApp.getActionListFavor().get(1).getPackageName());
        assertEquals("com.example.a", smartApp.getActionListFavor().get(0).getPackageName());
    }

    @Test
    public void savedWallpaperIsTheLiteralEmptyStringWithoutAFile() throws Exception {
        // With no file the method must return the very instance of the empty literal, since
        // assertSame checks identity rather than equality.
        assertSame("", FileUtils.readFromFile(app(), false));
        try (FileOutputStream out = new FileOutputStream(new File(app().getFilesDir(), FileUtils.WALLPAPER_BLUR_FILE))) {
            out.write("aGVsbG8=".getBytes("UTF-8"));
        }
        // The flag chooses the file: true reads the blur file just written and returns its text
        // exactly as stored, while false below still finds no file.
        assertEquals("aGVsbG8=", FileUtils.readFromFile(app(), true));
        assertSame("", FileUtils.readFromFile(app(), false));
    }
}
