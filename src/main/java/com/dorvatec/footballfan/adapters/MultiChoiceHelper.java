/*
 * Tracks a set of checked item ids for an AdapterView and keeps a selection action mode in step
 * with it. Subclasses supply the action mode operations. attach wires this object as the item
 * click and long-click listener and sets the adapter. Long taps, or plain taps in SELECT mode,
 * toggle ids, and at most three items can be selected. Every change refreshes the adapter and the
 * mode's title, which comes from the adapter as a SelectionSource. Call restoreState before attach
 * so restored ids bring back the action mode. The adapter's getView must call getView here to keep
 * checked states drawn.
 */
package com.dorvatec.footballfan.adapters;

import android.app.ListActivity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Toast;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.StyleableAttrs.CustomViewStyleables;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper which implements list item checks in multiple selection mode.
 * Item selection/deselection is done by long tap
 */
public abstract class MultiChoiceHelper implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        CompoundButton.OnCheckedChangeListener {

    protected static final String TAG = "v";

    /**
     * Null until readStyle fills it from the theme on attach.
     */
    private ItemClickMode clickMode = null;
    protected AdapterView<?> adapterView;
    protected BaseAdapter adapter;
    /**
     * Holds ids from getItemId, which by default are header-adjusted positions.
     */
    private Set<Long> checkedIds = new HashSet<Long>();
    /**
     * Null means not yet checked; the first view passed to hasCheckBox decides it for all later
     * views.
     */
    private Boolean hasCheckBox = null;

    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Set while getView changes a Checkable's state, so the resulting check callback is not
     * handled as a user toggle.
     */
    private boolean ignoreCheckChange;

    protected MultiChoiceHelper(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    protected abstract void clearActionMode();

    protected abstract boolean isActive();

    protected abstract void finish();

    protected abstract void setTitle(String title);

    protected abstract void startActionMode();

    /**
     * Attaches MultiChoiceHelper to AdapterView
     *
     * @param view AdapterView instance
     */
    public void attach(AdapterView<? super BaseAdapter> view) {

        adapterView = (AdapterView<?>) view;

        // Must run after adapterView is assigned, because getContext reads it.
        checkActivity();

        view.setOnItemLongClickListener(this);
        view.setOnItemClickListener(this);

        view.setAdapter(adapter);
        readStyle();

        // Ids restored by restoreState before attach bring the action mode back at once, with a
        // title for the restored count.
        if (!checkedIds.isEmpty()) {
            startActionMode();
            updateActionMode();
        }
    }

    private void readStyle() {
        TypedArray ta = getContext().obtainStyledAttributes(null,
                CustomViewStyleables.MultiChoiceAdapter, R.attr.multiChoiceAdapterStyle,
                R.style.MultiChoiceAdapter_DefaultSelectedItemStyle);

        if (clickMode == null) {
            // Attribute index 0 holds the enum ordinal and defaults to SELECT. A value outside the
            // enum range would throw ArrayIndexOutOfBoundsException.
            int position = ta.getInt(0,
                    ItemClickMode.SELECT.ordinal());
            clickMode = ItemClickMode.values()[position];
        }

        ta.recycle();
    }

    /**
     * Call this from getView() method of adapter
     */
    public View getView(int position, View convertView) {
        if (convertView instanceof Checkable) {
            boolean isSelected = isSelected(getItemId(position));
            ignoreCheckChange = true;
            ((Checkable) convertView).setChecked(isSelected);
            ignoreCheckChange = false;
        }
        // Binds an android.R.id.checkbox child if the layout has one, so tapping it also toggles
        // selection.
        if (hasCheckBox(convertView)) {
            bindCheckBox(position, (ViewGroup) convertView);
        }

        return convertView;
    }

    protected long getItemId(int position) {
        return position;
    }

    /**
     * @param itemId checked item ID to check for
     * @return true if item is checked
     */
    public boolean isSelected(long itemId) {
        return checkedIds.contains(itemId);
    }

    /**
     * Marks item as checked
     */
    public void select(long itemId) {
        // Returns early for an id that is already checked, so a duplicate never restarts the mode
        // or triggers a refresh.
        if (isSelected(itemId))
            return;

        if (!isActive()) {
            startActionMode();
        }

        checkedIds.add(itemId);
        adapter.notifyDataSetChanged();
        updateActionMode();
    }

    /**
     * Marks item as not checked
     */
    public void deselect(long itemId) {
        if (!isSelected(itemId))
            return;

        checkedIds.remove(itemId);

        // Removing the last id ends the action mode instead of refreshing the title.
        if (getCheckedCount() == 0) {
            finish();
        } else {
            adapter.notifyDataSetChanged();
            updateActionMode();
        }
    }

    /**
     * Makes item checked according to value
     *
     * @param itemId  checked item ID
     * @param checked checked state to set
     */
    public void setItemChecked(long itemId, boolean checked) {
        if (checked) {
            select(itemId);
        } else {
            deselect(itemId);
        }
    }

    /**
     * Restores checked items list from state in onCreate(Bundle) method
     *
     * @param savedInstanceState State passed to onCreate(Bundle)
     */
    public void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            return;
        }

        // The key must match the one used when the selection was saved. A missing array leaves the
        // selection empty.
        long[] oldCheckeds = savedInstanceState.getLongArray("mca__selection");
        checkedIds.clear();
        if (oldCheckeds != null) {
            for (long l : oldCheckeds) {
                checkedIds.add(l);
            }
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public Set<Long> getCheckedItems() {
        // Returns a copy, so callers cannot change the internal set.
        return new HashSet<Long>(checkedIds);
    }

    public int getCheckedCount() {
        return checkedIds.size();
    }

    public Context getContext() {
        return adapterView.getContext();
    }

    public void checkActivity() {
        if (getContext() instanceof ListActivity) {
            throw new RuntimeException(
                    "ListView cannot belong to an activity which subclasses ListActivity");
        }
    }

    private int headerAdjustedPosition(AdapterView<?> parent, int position) {
        ListView listView = (parent instanceof ListView) ? (ListView) parent : null;
        // Example: in a ListView with 2 headers, a click at position 5 maps to adapter item 3.
        // Other AdapterViews are not adjusted.
        int headersCount = listView == null ? 0 : listView.getHeaderViewsCount();
        return headersCount > 0 ? position - headersCount : position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isActive()) {
            // In OPEN mode a tap ends the action mode and then still reaches the external
            // listener. In SELECT mode it toggles the item and the listener is skipped.
            switch (clickMode) {
                case OPEN:
                    finish();
                    break;
                case SELECT:
                    onItemLongClick(parent, view, position, id);
                    return;
                default:
                    throw new RuntimeException("Invalid \"itemClickInActionMode\" value: "
                            + clickMode);
            }
        }

        if (itemClickListener != null) {
            itemClickListener.onItemClick(parent, view, position, id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter must implement SelectionSource. Items it marks unselectable return false, so
        // the long press is not consumed.
        if (!((SelectionSource) adapter).isSelectable(headerAdjustedPosition(parent, position))) {
            return false;
        }

        // Caps the selection at three. With three already checked, a checked item can still be
        // unchecked, but an unchecked one shows the toast and stays unchecked, because deselect
        // returns early for it.
        if (getCheckedCount() < 3) {
            long itemId = getItemId(headerAdjustedPosition(parent, position));
            setItemChecked(itemId, !isSelected(itemId));
        } else {
            long itemId = getItemId(headerAdjustedPosition(parent, position));
            if (!isSelected(itemId)) {
                Toast.makeText(getContext(), "Can't share more than 3 media items.", Toast.LENGTH_SHORT).show();
            }
            setItemChecked(itemId, false);
        }
        return true;
    }

    /**
     * Clears all checked items and resets the action mode state
     */
    public void clearSelection() {
        checkedIds.clear();
        // Unlike deselect, this drops the mode reference without calling finish.
        clearActionMode();
        adapter.notifyDataSetChanged();
    }

    private void updateActionMode() {
        int touchCount = getCheckedCount();

        if (touchCount == 0) {
            finish();
            return;
        }

        // The title comes from the adapter's SelectionSource. getSelectionTitle is a
        // plural-resource helper that implementations can use, for example "2 selected".
        String title = ((SelectionSource) adapter).getTitle(touchCount);
        setTitle(title);
    }

    public String getSelectionTitle(int count) {
        Resources res = getContext().getResources();
        return res.getQuantityString(R.plurals.selected_items, count, count);
    }


    // Caches whether item views contain a checkbox
    private boolean hasCheckBox(View view) {
        if (hasCheckBox == null) {
            hasCheckBox = view instanceof ViewGroup
                    && ((ViewGroup) view).findViewById(android.R.id.checkbox) != null;
        }
        return hasCheckBox;
    }

    private void bindCheckBox(int position, ViewGroup view) {
        // The checkbox's tag stores the position, and onCheckedChanged reads it back as the item
        // id to toggle.
        CheckBox cb = (CheckBox) view.findViewById(android.R.id.checkbox);
        boolean isSelected = isSelected(position);
        cb.setTag(position);
        cb.setChecked(isSelected);
        cb.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores the change that getView causes when it sets the checked state itself.
        if (ignoreCheckChange)
            return;

        setItemChecked((Integer) buttonView.getTag(), isChecked);
    }

}
