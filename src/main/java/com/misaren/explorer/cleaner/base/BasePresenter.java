package com.misaren.explorer.cleaner.base;

/**
 * Marker for the presenter side of a view/presenter contract; V is the view it drives.
 */
public interface BasePresenter<V extends BaseView> {
}
