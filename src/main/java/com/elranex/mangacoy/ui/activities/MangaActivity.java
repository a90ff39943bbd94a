/*
 * Hosts the manga detail screen and hands its logic to a MangaDetailPresenter. The activity
 * implements the view callbacks (SettingsView) and the list hooks (MangaMapper) that the presenter
 * calls. The lifecycle drives the presenter: onCreate reads the intent, restores saved state and
 * binds views; onStart starts it and registers for events; onStop captures the list position, then
 * unregisters, unsubscribes and releases the adapter. Views are looked up only in the initialize*
 * callbacks, so the presenter must call those before the show/hide and position methods are used.
 */
package com.elranex.mangacoy.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.elranex.mangacoy.R;
import com.elranex.mangacoy.presenters.DetailPresenter;
import com.elranex.mangacoy.presenters.MangaDetailPresenter;
import com.elranex.mangacoy.presenters.mappers.MangaMapper;
import com.elranex.mangacoy.ui.SettingsView;

/**
 * The manga screen: details, chapters and the menu, all driven by MangaDetailPresenter.
 */
public class MangaActivity extends FragmentActivity implements SettingsView, MangaMapper {
    public static final String REQUEST_ARGUMENT_KEY = "MangaActivity:RequestArgumentKey";

    /**
     * Held as the DetailPresenter interface, so the activity only uses the calls that interface
     * declares.
     */
    private DetailPresenter presenter;

    private View progress;
    /**
     * Assigned only in initializeChapterList; that must have run before onStop, registerAdapter or
     * the position methods touch it.
     */
    private ListView chapterList;
    private View emptyChapters;
    /**
     * Non-null only between onStop and the next onStart, holding the list state taken before the
     * adapter was released.
     */
    private Parcelable stoppedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manga);

        presenter = new MangaDetailPresenter(this, this);
        // Order: the intent is read first, saved state is applied only on recreation, and
        // bindViews runs last, after both.
        presenter.readIntent(getIntent());
        if (savedInstanceState != null) {
            presenter.restoreState(savedInstanceState);
        }
        presenter.bindViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clearing the captured state makes getPositionState read the live list again once the
        // screen is back.
        stoppedPosition = null;
        presenter.onStart();
        presenter.registerEventBus();
    }

    @Override
    protected void onStop() {
        // Releasing the adapter empties the list, so the position is kept for saveState.
        stoppedPosition = chapterList.onSaveInstanceState();
        presenter.unregisterEventBus();
        presenter.unsubscribeAll();
        presenter.releaseAdapter();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // If saveState reads the list position through getPositionState after onStop, it gets
        // stoppedPosition rather than the state of the emptied list.
        presenter.saveState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_manga, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known menu id maps to one presenter call and returns true. Any other id goes to the
        // superclass, whose result is returned unchanged.
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            presenter.onRefresh();
        } else if (id == R.id.action_favourite) {
            presenter.toggleFavourite();
        } else if (id == R.id.action_mark_chapters) {
            presenter.showMangaOptionsDialog();
        } else if (id == R.id.action_downloads) {
            presenter.showDownloadOptionsDialog();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void registerAdapter(BaseAdapter adapter) {
        chapterList.setAdapter(adapter);
    }

    @Override
    public Parcelable getPositionState() {
        // While started, this reads the list directly; after onStop has released the adapter, it
        // returns the state captured there.
        return stoppedPosition != null ? stoppedPosition : chapterList.onSaveInstanceState();
    }

    @Override
    public void setPositionState(Parcelable state) {
        chapterList.onRestoreInstanceState(state);
    }

    @Override
    public void initializeToolbar() {
        // The title is set only when the activity has an action bar; otherwise nothing changes.
        if (getActionBar() != null) {
            setTitle(R.string.title_manga);
        }
    }

    @Override
    public void initializeSwipeRefreshLayout() {
        // Only a progress view is looked up here; showRefreshing and hideRefreshing toggle its
        // visibility.
        progress = findViewById(R.id.refresh_progress);
    }

    @Override
    public void initializeChapterList() {
        chapterList = (ListView) findViewById(R.id.chapter_list);
        // Taps pass only the row position to the presenter.
        chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onChapterClicked(position);
            }
        });
    }

    @Override
    public void initializeEmptyState() {
        emptyChapters = findViewById(R.id.empty_chapters);
    }

    @Override
    public void initializeViews() {
    }

    @Override
    public void setTitle(String title) {
        // Forwards the presenter's string to the activity title.
        super.setTitle(title);
    }

    @Override
    public void setName(String name) {
        // Each detail field goes through showText with its own view and label resource.
        showText(R.id.manga_name, R.string.label_name, name);
    }

    @Override
    public void setDescription(String description) {
        showText(R.id.manga_description, R.string.label_description, description);
    }

    @Override
    public void setAuthor(String author) {
        showText(R.id.manga_author, R.string.label_author, author);
    }

    @Override
    public void setArtist(String artist) {
        showText(R.id.manga_artist, R.string.label_artist, artist);
    }

    @Override
    public void setGenre(String genre) {
        showText(R.id.manga_genre, R.string.label_genre, genre);
    }

    /**
     * Shows one of two fixed status strings; unlike the other fields, it has no label format.
     */
    @Override
    public void setCompleted(boolean completed) {
        ((TextView) findViewById(R.id.manga_status)).setText(completed ? R.string.status_completed : R.string.status_ongoing);
    }

    @Override
    public void setThumbnail(String url) {
        // Glide's own FragmentActivity overload needs the support library, so the plain one is used.
        Glide.with((Activity) this).load(url).into((ImageView) findViewById(R.id.manga_thumbnail));
    }

    @Override
    public void showContent() {
        // Both the content container and the description are shown, since the description view is
        // made visible on its own as well.
        findViewById(R.id.manga_content).setVisibility(View.VISIBLE);
        findViewById(R.id.manga_description).setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshMenu() {
        invalidateOptionsMenu();
    }

    @Override
    public void showEmptyChapters() {
        // The Loadable and Scrollable empty-state calls all end here, so both interfaces toggle
        // the same empty_chapters view.
        emptyChapters.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmptyChapters() {
        emptyChapters.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        showEmptyChapters();
    }

    @Override
    public void hideEmptyState() {
        hideEmptyChapters();
    }

    @Override
    public void showRefreshing() {
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRefreshing() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void toastMangaError() {
        Toast.makeText(this, R.string.manga_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Fills the label's format string with the trimmed value. A null value becomes an empty
     * string, so the label still shows with nothing after it.
     */
    private void showText(int viewId, int labelId, String value) {
        ((TextView) findViewById(viewId)).setText(getString(labelId, value == null ? "" : value.trim()));
    }

    /**
     * The selection, item and dialog callbacks below have no effect on this screen, and
     * getItemCount always returns 0.
     */
    @Override
    public void showSelectionActions() {
    }

    @Override
    public void hideSelectionActions() {
    }

    @Override
    public void selectItem(String title) {
    }

    @Override
    public void renameItem(String oldTitle) {
    }

    @Override
    public void clearSelection() {
    }

    @Override
    public void dismissDialog() {
    }

    @Override
    public void findItem(String newTitle) {
    }

    @Override
    public void removeItem(String title) {
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void expandAll() {
    }

    @Override
    public void collapseAll() {
    }

    @Override
    public void addItem(String newTitle) {
    }

    @Override
    public void setSubtitle(String subtitle) {
    }

    @Override
    public void setHint(String hint) {
    }

    @Override
    public void sync() {
    }
}
