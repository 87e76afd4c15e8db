package com.albevel.app.widget.areaselect.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface
 */
public interface WheelViewAdapter {

    /**
     * Gets items count.
     *
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Get a View that displays the data at the specified position in the data view set.You can either create a View manually or inflate it from an XML layout file
     *
     * @param index       the item index
     * @param convertView the old view to reuse if possible
     * @param parent      the wheel that this view will eventually be attached to
     * @return the wheel view
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Gets a View that displays an empty wheel view.
     *
     * @param convertView the old view to reuse if possible
     * @param parent      the wheel that this view will eventually  be attached to
     * @return the empty item view
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the object that gets notified when the data set changes.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this adapter via
     * {@link #registerDataSetObserver}.
     *
     * @param observer the object to unregister.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
