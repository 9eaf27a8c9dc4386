/*
 * Adds row selection to a layout-based cursor adapter by handing all selection state to an
 * ActionModeSelection. Subclasses build rows through getBaseView, which uses the usual
 * ResourceCursorAdapter inflate-and-bind path. The final getView passes each such view to the
 * selection helper before returning it. Checked state is restored from the saved bundle in the
 * constructor and cleared when the action mode is destroyed.
 */
package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ResourceCursorAdapter;

import java.util.Set;

/**
 * this is list adapter that incorporate selection into base adapters
 */

public abstract class BaseSelectionAdapter extends ResourceCursorAdapter implements ActionMode.Callback,SelectionSource {
    /**
     * The anonymous subclass gives the helper this adapter's item ids, which by default come from
     * the cursor's _id column.
     */
    private ActionModeSelection selection = new ActionModeSelection(this) {
        @Override
        protected long getItemId(int position) {
            return BaseSelectionAdapter.this.getItemId(position);
        }
    };



    public BaseSelectionAdapter(Bundle savedInstanceState, Context context, int layout, Cursor cursor, int flags) {
        super(context, layout, cursor, flags);
        selection.restoreState(savedInstanceState);
    }

    /**
     * create a base view that does not have a selectable view included functions
     */
    protected View getBaseView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    public void setItemChecked(int position, boolean isChecked) {
        selection.setItemChecked(position, isChecked);
    }

    public void setItemIdChecked(long id, boolean checked) {
        selection.setItemChecked(id, checked);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        selection.setOnItemClickListener(itemClickListener);
    }

    public void setListView(AdapterView<? super BaseAdapter> listView) {
        selection.attach(listView);
    }


    @Override
    public boolean isSelectable(int position) {
        // Every row may be selected here; subclasses can override this to exclude rows.
        return true;
    }
    public boolean isIdChecked(long id) {
        return selection.isSelected(id);
    }

    @Override
    public String getTitle(int count) {

        return selection.getSelectionTitle(count);
    }

    public Set<Long> getCheckedIds() {

        return selection.getCheckedItems();
    }

    protected void clearChecked() {
        selection.finish();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The base view is built first and then handed to the selection helper, whose returned
        // view is what the list shows.
        View base_view = getBaseView(position, convertView, parent);
        return selection.getView(position, base_view);
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        selection.clearSelection();
    }
}
