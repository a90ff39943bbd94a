/*
 * Extends Loadable with two calls, showLoading and hideLoading.
 */
package com.elranex.mangacoy.ui;

import com.elranex.mangacoy.ui.base.Loadable;

public interface ChapterLoader extends Loadable {
    void showLoading();

    void hideLoading();
}
