/* Stand-in for nukc's RecyclerAdapter library (com.github.nukc.recycleradapter.ItemWrapper):
 * names the item layout and the RecyclerHolder class that binds it. */
package com.github.nukc.recycleradapter;

public class ItemWrapper {
    final int layoutResId;
    final Class<? extends RecyclerHolder<?>> holderClass;

    public ItemWrapper(int layoutResId, Class<? extends RecyclerHolder<?>> holderClass) {
        this.layoutResId = layoutResId;
        this.holderClass = holderClass;
    }
}
