/* Stand-in for nukc's RecyclerAdapter library (com.github.nukc.recycleradapter.RecyclerHolder):
 * a ViewHolder that binds one item. RecyclerAdapter builds it by reflection from an ItemWrapper, with a
 * constructor (View) or (View, listener). */
package com.github.nukc.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class RecyclerHolder<T> extends RecyclerView.ViewHolder {

    public RecyclerHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBindView(T data);
}
