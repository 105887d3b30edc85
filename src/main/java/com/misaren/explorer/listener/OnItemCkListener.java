/*
 * Click callback reporting an item's position, its view and an attached object.
 */
package com.misaren.explorer.listener;

import android.view.View;

public interface OnItemCkListener {
    void onClick(int pos, View view, Object o);
}
