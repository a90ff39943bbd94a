/*
 * Reads the download settings from the app's default shared preferences and looks them up again on
 * every call, so a change takes effect at once; each getter has its own default for an unset key.
 */
package com.elranex.mangacoy.utils;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.elranex.mangacoy.MangaCoyApplication;

import java.io.File;

/**
 * Download settings, read from the app's default shared preferences.
 */
public final class DownloadSettings {
    public static final String EXTERNAL_SAVING_KEY = "external_saving";
    public static final String EXTERNAL_DIRECTORY_KEY = "external_directory";
    public static final String WIFI_ONLY_KEY = "wifi_only";

    private DownloadSettings() {
    }

    public static boolean isExternalSaving() {
        return preferences().getBoolean(EXTERNAL_SAVING_KEY, false);
    }

    public static String getExternalDirectory() {
        // With no directory stored, a folder under the external storage root is used; this path is
        // built on every call, even when a stored value wins.
        String fallback = new File(Environment.getExternalStorageDirectory(), "MangaCoy").getAbsolutePath();
        return preferences().getString(EXTERNAL_DIRECTORY_KEY, fallback);
    }

    public static boolean isWifiOnly() {
        return preferences().getBoolean(WIFI_ONLY_KEY, false);
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(MangaCoyApplication.getInstance());
    }
}
