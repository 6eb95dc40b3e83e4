/*
 * Wraps one list row and keeps each child that getView finds, so findViewById runs once per id.
 */
package com.bridetra.alone.ssp.ads;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row of {@link BaseRecyclerAdapter}; looks its child views up once and keeps them. */
public class ViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public ViewHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        View view = views.get(id);
        // An id missing from the row stores null, which reads as a miss, so it is searched for
        // again on each call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}
