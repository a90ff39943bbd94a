/*
 * Declares a Loadable that also accepts a BaseAdapter and a column count.
 */
package com.elranex.mangacoy.ui;

import android.widget.BaseAdapter;

import com.elranex.mangacoy.ui.base.Loadable;

public interface AdapterHost extends Loadable {
    void setColumnCount(int columnCount);

    void setAdapter(BaseAdapter adapter);
}
