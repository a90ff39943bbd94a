/*
 * Lists mangas from one of two databases and opens MangaActivity for a tapped row. The PAGE_EXTRA
 * value picks the downloads table or the library table. The query runs inside the d.b_2 built in
 * onCreate, and its rows reach the subscriber's a(List) callback, which fills two parallel lists.
 * requests holds a RequestWrapper per row and adapter holds the names, so a click's position
 * indexes both.
 */
package com.elranex.mangacoy.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elranex.mangacoy.R;
import com.elranex.mangacoy.download.databases.AppDatabaseHelper;
import com.elranex.mangacoy.download.databases.LibraryDatabaseHelper;
import com.elranex.mangacoy.utils.AppConstants;
import com.elranex.mangacoy.wrappers.RequestWrapper;

import d.b_2;
import d.c_2;
import d.f_2;
import d.g_2;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: the library's mangas by rank, or the downloaded mangas on the downloads page.
 */
public class MainActivity extends FragmentActivity {
    public static final String PAGE_EXTRA = "MainActivity:PageExtra";

    private final List<RequestWrapper> requests = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private g_2 subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Any value other than AppConstants.DOWNLOADS_PAGE shows the library; a missing extra is
        // compared as 0.
        final boolean downloads = getIntent().getIntExtra(PAGE_EXTRA, 0) == AppConstants.DOWNLOADS_PAGE;
        setTitle(downloads ? R.string.title_downloads : R.string.title_library);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView mangaList = (ListView) findViewById(R.id.manga_list);
        mangaList.setEmptyView(findViewById(R.id.empty_mangas));
        mangaList.setAdapter(adapter);
        mangaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, MangaActivity.class);
                // Relies on a(List) filling requests and the adapter in the same order, so
                // position n names row n in both.
                intent.putExtra(MangaActivity.REQUEST_ARGUMENT_KEY, requests.get(position));
                startActivity(intent);
            }
        });

        subscription = b_2.a(new b_2.b_3<List<String[]>>() {
            @Override
            public void a(f_2<? super List<String[]>> subscriber) {
                // The table also fixes the order: downloaded mangas by Name, library mangas by
                // Rank. An exception while querying goes to the subscriber's a(Throwable), which
                // does nothing, so the list stays as it is and the empty view shows if no rows
                // were added.
                try {
                    subscriber.a(downloads
                            ? queryMangas(AppDatabaseHelper.getInstance().getReadableDatabase(), "DownloadManga", "Name")
                            : queryMangas(LibraryDatabaseHelper.getInstance().getReadableDatabase(), "Manga", "Rank"));
                    subscriber.j_();
                } catch (Throwable e) {
                    subscriber.a(e);
                }
            }
        })
                .d(d.i.g.e())
                .a(d.a.f.a_2.a())
                .b(new c_2<List<String[]>>() {
                    @Override
                    public void j_() {
                    }

                    @Override
                    public void a(Throwable e) {
                    }

                    @Override
                    public void a(List<String[]> rows) {
                        for (String[] row : rows) {
                            // Column order comes from queryMangas: row[0] Source and row[1] Url
                            // build the request, and row[2] Name is the visible text.
                            requests.add(new RequestWrapper(row[0], row[1]));
                            adapter.add(row[2]);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // subscription is always assigned in onCreate, so no null check is made here.
        subscription.b();
        super.onDestroy();
    }

    /**
     * Reads Source, Url and Name from every row of the table, sorted by orderBy, into string
     * triples; an empty table gives an empty list. Both tables must have those three columns plus
     * the sort column.
     */
    private static List<String[]> queryMangas(SQLiteDatabase database, String table, String orderBy) {
        List<String[]> rows = new ArrayList<>();
        Cursor cursor = database.query(table, new String[]{"Source", "Url", "Name"}, null, null, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                rows.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
