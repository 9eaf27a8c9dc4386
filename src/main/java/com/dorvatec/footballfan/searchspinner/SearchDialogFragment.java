package com.dorvatec.footballfan.searchspinner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog of SearchableSpinner: a search box over the spinner's items. Typing filters the list,
 * and a tap on an item hands it to the selection listener and closes the dialog.
 */
public class SearchDialogFragment extends DialogFragment {

    private List items;
    private String title;
    private String positiveButton;
    private SearchSelectionListener selectionListener;
    private SearchTextListener textListener;

    public interface SearchSelectionListener {
        void onItemSelected(Object selectedItem, int position);
    }

    public interface SearchTextListener {
        void onSearchTextChanged(String text);
    }

    /**
     * The list is kept, not copied: SearchableSpinner refills the same instance before each show.
     */
    public static SearchDialogFragment newInstance(List items) {
        SearchDialogFragment fragment = new SearchDialogFragment();
        fragment.items = items;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText search = new EditText(getActivity());
        search.setSingleLine(true);
        final ListView listView = new ListView(getActivity());
        final ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                items == null ? new ArrayList() : items);
        listView.setAdapter(adapter);
        layout.addView(search);
        layout.addView(listView);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.getFilter().filter(s);
                if (textListener != null) {
                    textListener.onSearchTextChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the one in the filtered list; the item is what the spinner looks up.
                if (selectionListener != null) {
                    selectionListener.onItemSelected(adapter.getItem(position), position);
                }
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(positiveButton == null ? getString(android.R.string.cancel) : positiveButton, null);
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.create();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveButton(String positiveButton) {
        this.positiveButton = positiveButton;
    }

    public void setOnSearchSelectionListener(SearchSelectionListener listener) {
        this.selectionListener = listener;
    }

    public void setOnSearchTextChangedListener(SearchTextListener listener) {
        this.textListener = listener;
    }
}
