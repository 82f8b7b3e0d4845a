/*
 * Lets a listener drive a BaseAdapter. The row count comes from the listener's section 0 and every
 * row view is built by it, so the listener's owner decides both.
 */
package com.zentalor.pokegear.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a single section whose count and views come from its listener.
 */
public class ListAdapter extends BaseAdapter {

    public interface ListAdapterListener {
        int numberOfItemsInSection(int section);
        View viewForItemAtPosition(int position, View convertView, ViewGroup parent);
    }

    private ListAdapterListener listener;

    public ListAdapter(ListAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Only section 0 is asked, so the list shows a single section.
        return listener.numberOfItemsInSection(0);
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id only stays with its row while rows keep their
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return listener.viewForItemAtPosition(position, convertView, parent);
    }
}
