package com.elranex.mangacoy.presenters;

import android.os.Bundle;

/**
 * Lifecycle contract for chapter-selection presenters. onSaveState and onRestoreState carry the
 * request and the list position.
 */
public interface BasePresenter {

	void readArguments(Bundle args);
	void onCreate();
	void onResume();
	void onPause();
	void onSaveState(Bundle outBundle);
	void onRestoreState(Bundle inBundle);
	void onDestroyView();

	void releaseAdapter();

	void updateEmptyState();

	/**
	 * Handle turning the selected chapters into recent chapters,
	 * then pass them to {@link com.elranex.mangacoy.download.databases.DatabaseService} to
	 * save the selection into database.
	 */
	void saveSelectedChapters();

}
