/* Stand-in for nukc's RecyclerAdapter library (com.github.nukc.recycleradapter.RecyclerAdapter):
 * a RecyclerView adapter over a live list of items (the caller's list is used as is). Each position's layout and
 * holder come from getItemHolder(position); every distinct ItemWrapper (layout + holder class) gets its own view type, numbered from 0 up (a subclass adding
 * its own rows, e.g. a load-more footer, should use a negative view type). Holders are created by reflection:
 * a (View, listener) constructor whose second parameter accepts the adapter's listener, else a (View) constructor. */
package com.github.nukc.recycleradapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<T> data;
    private final Object listener;
    private final List<ItemWrapper> viewTypes = new ArrayList<>();

    public RecyclerAdapter(List<T> data, Object listener) {
        this.data = data != null ? data : new ArrayList<T>();
        this.listener = listener;
    }

    public abstract ItemWrapper getItemHolder(int position);

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        ItemWrapper wrapper = getItemHolder(position);
        for (int i = 0; i < viewTypes.size(); i++) {
            ItemWrapper w = viewTypes.get(i);
            if (w.layoutResId == wrapper.layoutResId && w.holderClass == wrapper.holderClass) return i;
        }
        viewTypes.add(wrapper);
        return viewTypes.size() - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemWrapper wrapper = viewTypes.get(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(wrapper.layoutResId, parent, false);
        return createHolder(wrapper.holderClass, view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RecyclerHolder<T>) holder).onBindView(data.get(position));
    }

    private RecyclerHolder<?> createHolder(Class<? extends RecyclerHolder<?>> cls, View view) {
        Constructor<?> withListener = null;
        Constructor<?> viewOnly = null;
        for (Constructor<?> c : cls.getDeclaredConstructors()) {
            Class<?>[] p = c.getParameterTypes();
            if (p.length == 0 || !p[0].isAssignableFrom(View.class)) continue;
            if (p.length == 1) viewOnly = c;
            else if (p.length == 2 && (listener == null || p[1].isInstance(listener))) withListener = c;
        }
        try {
            if (withListener != null && (listener != null || viewOnly == null)) {
                withListener.setAccessible(true);
                return (RecyclerHolder<?>) withListener.newInstance(view, listener);
            }
            if (viewOnly != null) {
                viewOnly.setAccessible(true);
                return (RecyclerHolder<?>) viewOnly.newInstance(view);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
        throw new IllegalStateException(cls.getName() + " needs a (View) or (View, listener) constructor");
    }
}
