/*
 * Launches the main activity under Robolectric with fresh singletons, waits for its manga list to
 * fill, and prints the title, the count and each row; it asserts nothing.
 */
package com.elranex.mangacoy;

import android.widget.ListView;

import com.elranex.mangacoy.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.os.Looper;

/**
 * Starts the app's launcher under Robolectric and prints what it lists: `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.resetSingletons();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.manga_list);
        // Up to 100 rounds of running main looper tasks and sleeping 20 ms, about 2 s plus the
        // work, stopping as soon as the list has a row; if it stays empty, "0 mangas" is printed.
        for (int i = 0; i < 100 && list.getCount() == 0; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println(activity.getTitle() + ": " + list.getCount() + " mangas");
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println("  " + list.getItemAtPosition(i));
        }
    }
}
