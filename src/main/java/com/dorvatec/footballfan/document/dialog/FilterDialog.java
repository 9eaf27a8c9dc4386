/*
 * Shows a dialog at the bottom of the screen that lists the current extension filters and lets the
 * user add one or clear them all. The filter list comes from the fragment arguments in onCreate,
 * and onViewCreated hands it to a FilterAdapter. Each change is made to that list, then the host
 * FilePickerActivity is told to reload documents and the dialog closes. The host activity must be
 * a FilePickerActivity, because both button handlers cast to it.
 */
package com.dorvatec.footballfan.document.dialog;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.document.FilePickerActivity;
import com.dorvatec.footballfan.document.adapter.FilterAdapter;

import java.util.ArrayList;
import java.util.List;

public class FilterDialog extends DialogFragment {
    private RecyclerView filterList;
    private Button addButton;
    private EditText filterInput;
    private FilterAdapter adapter;
    private List<String> filters;
    private Button clearButton;

    /**
     * Puts the list under the "filter" key, which onCreate reads back.
     */
    public static FilterDialog newInstance(ArrayList<String> items){
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("filter",items);
        final FilterDialog fragment = new FilterDialog();

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //show the dialog at the bottom with a transparent background
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setAttributes(params);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView and onViewCreated, so the list is ready when the
        // adapter is built.
        filters = getArguments().getStringArrayList("filter");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root =  inflater.inflate(R.layout.fragmentfilter,container,false);
        addButton = (Button)root.findViewById(R.id.btnAdd);
        filterInput = (EditText)root.findViewById(R.id.editAdd);
        filterList = (RecyclerView)root.findViewById(R.id.recycleMain);
        clearButton = (Button)root.findViewById(R.id.btnClear);
        return root;
    }
    public void onStart(){
        super.onStart();
        // The layout is set in onStart, once the dialog window is showing: full width, with height
        // wrapping the content.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new FilterAdapter(getActivity(),filters);
        filterList.setLayoutManager(new LinearLayoutManager(getActivity()));
        filterList.setAdapter(adapter);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // matches("") is true only for an empty string, so input made only of spaces still
                // passes. For example, input "pdf" is stored as ".pdf", and DocumentLoader then
                // keeps paths that end in ".pdf".
                if (!filterInput.getText().toString().matches("")){
                    filters.add("."+filterInput.getText().toString());
                    adapter.notifyDataSetChanged();
                    ((FilePickerActivity)getActivity()).loadDocuments();
                    // The list is changed and the reload started before the dialog closes, so the
                    // reload sees the new filter.
                    getDialog().dismiss();
                }else{
                    // The dialog stays open with an inline error, and nothing is added.
                    filterInput.setError("Empty Filter");
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the list empty, the next load has no extensions to match.
                filters.clear();
                ((FilePickerActivity)getActivity()).loadDocuments();
                getDialog().dismiss();
            }
        });
    }
}
