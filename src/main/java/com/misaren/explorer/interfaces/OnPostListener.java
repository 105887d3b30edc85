/*
 * Declares two callbacks, each carrying an item position: one for a click and one for a deletion.
 */
package com.misaren.explorer.interfaces;

public interface OnPostListener{

    void onPostClick(int position);
    void onDeleteItem(int position);
}
