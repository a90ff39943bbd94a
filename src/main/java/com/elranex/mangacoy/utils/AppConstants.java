/*
 * Holds constants shared across the app; the private constructor blocks instances.
 */
package com.elranex.mangacoy.utils;

public final class AppConstants {
    /**
     * Value of MainActivity.PAGE_EXTRA that opens the downloads page.
     */
    public static final int DOWNLOADS_PAGE = 1;

    private AppConstants() {
    }
}
