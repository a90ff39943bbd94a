/*
 * Checks MainActivity's manga list in two modes. By default it shows library rows by rank, and
 * tapping one opens MangaActivity with a request for that manga. On the downloads page, chosen
 * through PAGE_EXTRA, it lists DownloadManga rows instead. Rows are written through Screens
 * helpers before the activity is built, and awaitCount waits for the list to fill.
 */
package com.elranex.mangacoy.ui;

import android.content.Intent;
import android.widget.ListView;

import com.elranex.mangacoy.R;
import com.elranex.mangacoy.models.downloads.DownloadManga;
import com.elranex.mangacoy.ui.activities.MainActivity;
import com.elranex.mangacoy.ui.activities.MangaActivity;
import com.elranex.mangacoy.utils.AppConstants;
import com.elranex.mangacoy.wrappers.RequestWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends Screens {

    @Test
    public void listsLibraryByRankAndTapOpensManga() throws Exception {
        // Stored in reverse of the expected order, so insertion order alone cannot make the
        // assertions pass.
        putLibrary(manga("Two", MANGA + "two", 2));
        putLibrary(manga("One", MANGA, 1));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.manga_list);
        awaitCount(list, 2);
        assertEquals("One", list.getItemAtPosition(0));
        assertEquals("Two", list.getItemAtPosition(1));

        // Position 1 is Two, so the started request must carry Two's URL and the shared source. A
        // null view is enough for this click.
        list.performItemClick(null, 1, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MangaActivity.class.getName(), next.getComponent().getClassName());
        RequestWrapper request = next.getParcelableExtra(MangaActivity.REQUEST_ARGUMENT_KEY);
        assertEquals(SOURCE, request.getSource());
        assertEquals(MANGA + "two", request.getUrl());
    }

    @Test
    public void downloadsPageListsDownloadedMangas() throws Exception {
        // One is in the library but not downloaded, so a list holding only Two shows that this
        // page reads download rows.
        putLibrary(manga("One", MANGA, 1));
        DownloadManga download = new DownloadManga();
        download.setSource(SOURCE);
        download.setUrl(MANGA + "two");
        download.setName("Two");
        putApp(download);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.PAGE_EXTRA, AppConstants.DOWNLOADS_PAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.manga_list);
        awaitCount(list, 1);
        assertEquals("Two", list.getItemAtPosition(0));
    }
}
