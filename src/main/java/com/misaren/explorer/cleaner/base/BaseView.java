package com.misaren.explorer.cleaner.base;

/**
 * Marker for the view side of a view/presenter contract (see management.fileBrowsing.CommonContact).
 */
public interface BaseView {
}
