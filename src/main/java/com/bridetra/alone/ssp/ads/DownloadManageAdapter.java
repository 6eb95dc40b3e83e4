/*
 * Shows one DownloadingView row per download record and switches every row's cancel state from the
 * message bus. add and remove change the item list and refresh the list view, and getView reuses
 * the recycled view only when it is already a DownloadingView before binding it to the item. The
 * constructor registers the adapter for OPT_TRUE and OPT_FALSE, and onReceiveMessage sets editMode
 * on the items present at that moment, so items added later start out of edit mode.
 */
package com.bridetra.alone.ssp.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.download.weight.DownloadingView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rows of the download manager: one DownloadingView per download record. OPT_TRUE and OPT_FALSE
 * on the bus switch every row into and out of edit mode (cancel buttons).
 */
public class DownloadManageAdapter extends BaseAdapter implements MessageListener {
    private final Context context;
    private final List<DownloadItem> items = new ArrayList<DownloadItem>();
    /**
     * Listens only for the two edit-mode types added in the constructor.
     */
    private final MessageDispatcher editModeListener = new MessageDispatcher();

    public DownloadManageAdapter(Context context) {
        this.context = context;
        editModeListener.setListener(this);
        editModeListener.addType(BroadcastAction.OPT_TRUE);
        editModeListener.addType(BroadcastAction.OPT_FALSE);
        editModeListener.register();
    }

    public void add(DownloadRecord record) {
        items.add(new DownloadItem(record));
        notifyDataSetChanged();
    }

    /**
     * Drops every item whose record has this game id, so duplicates go too; an unknown id leaves
     * the list as it is but still refreshes.
     */
    public void remove(long gameId) {
        Iterator<DownloadItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            // The iterator's own remove keeps the loop valid while deleting; removing through the
            // list inside this loop would break the iteration.
            if (iterator.next().getRecord().getGameId() == gameId) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DownloadItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The game id doubles as the row id, so two records with one game id also share a row id.
        return items.get(position).getRecord().getGameId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadingView row = convertView instanceof DownloadingView
                ? (DownloadingView) convertView : new DownloadingView(context);
        row.setDownloadEntity(items.get(position));
        return row;
    }

    @Override
    public void onReceiveMessage(BusMessage message) {
        // Any type other than OPT_TRUE, which here can only be OPT_FALSE, turns edit mode off.
        boolean editMode = message.type == BroadcastAction.OPT_TRUE;
        for (DownloadItem item : items) {
            item.editMode = editMode;
        }
        notifyDataSetChanged();
    }

    /**
     * One row: its record and whether the row shows its cancel button.
     */
    public static class DownloadItem {
        private final DownloadRecord record;
        private boolean editMode;

        public DownloadItem(DownloadRecord record) {
            this.record = record;
        }

        public DownloadRecord getRecord() {
            return record;
        }

        public boolean isEditMode() {
            return editMode;
        }
    }
}
