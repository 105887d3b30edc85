package com.misaren.explorer.cleaner.bean;

import java.util.List;

/**
 * Implemented by items that can open to show sub items of type T at some level.
 */
public interface IExpandable<T> {
    /**
     * define the current level item is expanded or unexpanded.
     */
    void setExpanded(boolean expanded);

    /**
     * return true if the current level item is expand.
     */
    boolean isExpanded();

    /**
     * Return the level of the current item
     *
     */
    int getLevel();

    /**
     * Return the sub items of the current item
     */
    List<T> getSubItems();
}
