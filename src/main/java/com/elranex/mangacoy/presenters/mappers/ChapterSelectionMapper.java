/*
 * Adds checked-row queries to the adapter and scroll-state hooks of MangaMapper, for a list where
 * several rows can be checked at once.
 */
package com.elranex.mangacoy.presenters.mappers;

import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.widget.BaseAdapter;

/**
 * A list with several choice: its adapter, its scroll position and its checked rows.
 */
public interface ChapterSelectionMapper {

	void registerAdapter(BaseAdapter adapter);
	Parcelable getPositionState();
	void setPositionState(Parcelable state);
	SparseBooleanArray getCheckedItemPositions();
	int getCheckedItemCount();

}
