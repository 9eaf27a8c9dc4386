package com.dorvatec.footballfan.searchspinner;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.StyleableAttrs;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner which shows a searchable dialog fragment to make picking an item easier.
 * <p/>
 * Listeners can be used to detect when an item has been selected and this becomes the
 * spinner's current value and also to detect when the search text has changed.
 */
public class SearchableSpinner extends AppCompatSpinner implements View.OnTouchListener, SearchDialogFragment.SearchSelectionListener {

    private SearchDialogFragment dialog;
    private List items;
    private boolean selectionMade;
    private ArrayAdapter originalAdapter;
    private boolean ignoreAdapterChange;
    private String placeholderText;
    private Context context;

    public SearchableSpinner(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.CustomViewStyleables.SearchableSpinner);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                // placeholder text shown until an item is picked
                case 0:
                    placeholderText = a.getString(attr);
                    break;
            }
        }
        a.recycle();

        // This must run after the placeholder is read, so initialize can install the placeholder
        // adapter.
        initialize();
    }

    public SearchableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initialize();
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found. Returns null if the chain ends
     * without one.
     */
    private Activity findActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        } else {
            return null;
        }
    }

    private void initialize() {
        items = new ArrayList<>();
        dialog = SearchDialogFragment.newInstance(items);
        dialog.setOnSearchSelectionListener(this);
        this.setOnTouchListener(this);
        // Any adapter set so far becomes the real adapter. Later adapters arrive through
        // setAdapter.
        originalAdapter = (ArrayAdapter) this.getAdapter();

        if (!TextUtils.isEmpty(placeholderText)) {
            ArrayAdapter adapter = new ArrayAdapter(context, R.layout.simple_list_item_1, R.id.text1, new String[]{placeholderText});
            // Makes the next setAdapter call pass the placeholder adapter straight through.
            // Without it, originalAdapter would be overwritten with the placeholder. The flag
            // clears itself after one use.
            ignoreAdapterChange = true;
            this.setAdapter(adapter);
        }
    }

    @Override
    public void onItemSelected(Object selectedItem, int position) {
        this.setSelection(items.indexOf(selectedItem));

        if (!selectionMade) {
            selectionMade = true;
            this.setAdapter(originalAdapter);
            this.setSelection(items.indexOf(selectedItem));
        }
    }

    @Override
    public Object getSelectedItem() {
        // While the placeholder is still shown, nothing counts as selected: null here and -1
        // below.
        if (!TextUtils.isEmpty(placeholderText) && !selectionMade) {
            return null;
        } else {
            return super.getSelectedItem();
        }
    }

    @Override
    public int getSelectedItemPosition() {
        if (!TextUtils.isEmpty(placeholderText) && !selectionMade) {
            return -1;
        } else {
            return super.getSelectedItemPosition();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On finger-up, the current adapter contents are copied into the same list instance given
        // to the dialog at creation. The list is refilled, never replaced.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (originalAdapter != null) {
                items.clear();
                for (int i = 0; i < originalAdapter.getCount(); i++) {
                    items.add(originalAdapter.getItem(i));
                }

                // Prevents showing the dialog a second time on repeated taps.
                if (!dialog.isAdded()) {
                    dialog.show(findActivity(context).getFragmentManager(), "TAG");
                }
            }
        }

        // Every touch is consumed, so the spinner's own dropdown never opens.
        return true;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        if (!ignoreAdapterChange) {
            originalAdapter = (ArrayAdapter) adapter;

            if (!TextUtils.isEmpty(placeholderText) && !selectionMade) {
                adapter = new ArrayAdapter(context, R.layout.simple_list_item_1, R.id.text1, new String[]{placeholderText});
            }
        } else {
            ignoreAdapterChange = false;
        }

        super.setAdapter(adapter);
    }

    public void setOnSearchTextChangedListener(SearchDialogFragment.SearchTextListener listener) {
        dialog.setOnSearchTextChangedListener(listener);
    }

    /**
     * Sets the text for the positive dialog button.
     * <p/>
     * Note that this must be called on the instance, e.g. in an Activity, rather than in the layout
     * xml as a custom dialog fragment is displayed rather than a dialog.
     */
    public void setPositiveButton(String buttonText) {
        dialog.setPositiveButton(buttonText);
    }

    /**
     * Sets the title for the dialog.
     * <p/>
     * Note that this must be called on the instance, e.g. in an Activity, rather than in the layout
     * xml as a custom dialog fragment is displayed rather than a dialog.
     */
    public void setTitle(String title) {
        dialog.setTitle(title);
    }
}
