/*
 * Click callback reporting an item's position and an attached object, without any view.
 */
package com.misaren.explorer.listener;

public interface OnclickItemListener {
    void onClick(int pos, Object o);
}
