/*
 * Requires implementers to report an integer item type through getItemType.
 */
package com.misaren.explorer.cleaner.bean;

public interface MultiItemEntity {
    int getItemType();

}
