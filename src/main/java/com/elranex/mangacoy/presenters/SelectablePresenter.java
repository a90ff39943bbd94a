/*
 * Lifecycle, saved-state and per-position selection calls that a selectable list presenter must
 * implement.
 */
package com.elranex.mangacoy.presenters;

import android.os.Bundle;

public interface SelectablePresenter {

	void readArguments(Bundle args);
	void onCreate();
	void onResume();
	void onPause();
	void onSaveState(Bundle outBundle);
	void onRestoreState(Bundle inBundle);

	void toggleSelection(int position);

}
