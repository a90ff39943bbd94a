/*
 * MangaActivity implements this by putting the adapter on its chapter list and keeping its scroll
 * state across onStop.
 */
package com.elranex.mangacoy.presenters.mappers;

import android.os.Parcelable;
import android.widget.BaseAdapter;

/**
 * The list that MangaDetailPresenter fills: its adapter and its scroll position.
 */
public interface MangaMapper {

	void registerAdapter(BaseAdapter adapter);
	Parcelable getPositionState();
	void setPositionState(Parcelable state);

}
