/*
 * Declares what a manga detail screen asks of its presenter: setup, start and stop, saved state,
 * user actions and load notifications. MangaActivity calls readIntent, restoreState and bindViews
 * in onCreate.
 */
package com.elranex.mangacoy.presenters;

import android.content.Intent;
import android.os.Bundle;

/**
 * Lifecycle contract for the manga detail presenter, driven by its activity.
 */
public interface DetailPresenter {

	void readIntent(Intent intent);
	void bindViews();
	void onStart();
	void registerEventBus();
	void unregisterEventBus();
	void onRefresh();
	void saveState(Bundle outState);
	void restoreState(Bundle inState);
	void unsubscribeAll();
	void releaseAdapter();

	void toggleSelection(int position);
	void reload();
	void onChapterClicked(int position);
	void toggleFavourite();
	void retryChapters();
	void showMangaOptionsDialog();
	void showDownloadOptionsDialog();

	/**
	 * Load-result callbacks, separate from the user actions above.
	 */
	void onChaptersEmpty();
	void onChaptersLoaded();
	void onDataReady();

}
