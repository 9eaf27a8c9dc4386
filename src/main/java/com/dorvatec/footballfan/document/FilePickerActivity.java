package com.dorvatec.footballfan.document;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.document.adapter.DocumentAdapter;
import com.dorvatec.footballfan.document.dialog.FilterDialog;
import com.dorvatec.footballfan.document.loader.callback.LoadCallback;
import com.dorvatec.footballfan.document.model.FileItem;
import com.dorvatec.footballfan.document.util.FileSearcher;
import com.dorvatec.footballfan.document.util.Permissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the documents on the device whose names end with one of the extension filters, newest
 * first. Tapping one returns its path under "path"; the filter dialog edits the extensions.
 */
public class FilePickerActivity extends AppCompatActivity implements LoadCallback<FileItem> {

    private static final int REQUEST_STORAGE = 1;

    private RecyclerView documentList;
    private View emptyView;
    /**
     * FilterDialog changes this same list, then asks for a reload.
     */
    private ArrayList<String> filters = new ArrayList<>(Arrays.asList(".pdf", ".doc", ".docx",
            ".xls", ".xlsx", ".ppt", ".pptx", ".txt"));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_black);
        getSupportActionBar().setTitle(R.string.document_message_body);

        documentList = (RecyclerView) findViewById(R.id.recyclerView);
        documentList.setLayoutManager(new LinearLayoutManager(this));
        emptyView = findViewById(R.id.empty);

        // Without the permission the list loads once it is granted.
        if (Permissions.checkOrRequestPermissions(this, REQUEST_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadDocuments();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Permissions.isRequestGranted(requestCode, REQUEST_STORAGE, grantResults)) {
            loadDocuments();
        } else {
            finish();
        }
    }

    /**
     * Searches again with the current filters; the result arrives in onDocumentsLoaded.
     */
    public void loadDocuments() {
        FileSearcher.search(this, filters, this);
    }

    @Override
    public void onDocumentsLoaded(List<FileItem> items) {
        documentList.setAdapter(new DocumentAdapter(this, this, items));
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the picked file to the caller.
     */
    public void returnPath(String path) {
        Intent data = new Intent();
        data.putExtra("path", path);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.file_picker, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_file_filter:
                FilterDialog.newInstance(filters).show(getFragmentManager(), "filter");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
