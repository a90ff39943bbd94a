package com.elranex.mangacoy.ui.base;

/**
 * Marker for views whose data can be loaded again.
 */
public interface Refreshable {
}
