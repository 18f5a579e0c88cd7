package com.privedex.database;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    public static final String WALLPAPER_FILE = "wallpaper.txt";
    public static final String WALLPAPER_BLUR_FILE = "wallpaper_blur.txt";

    /**
     * Reads the saved custom wallpaper, a Base64 string, from the app's private files: the blurred
     * copy when blur is true. A missing or unreadable file gives the literal "".
     */
    public static String readFromFile(Context context, boolean blur) {
        File file = new File(context.getFilesDir(), blur ? WALLPAPER_BLUR_FILE : WALLPAPER_FILE);
        if (!file.exists()) {
            return "";
        }
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            return new String(data, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
