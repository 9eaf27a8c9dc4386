/*
 * Shows FileItem rows in a RecyclerView, each with a type icon, file name, short readable size and
 * full path. Android calls onCreateViewHolder and onBindViewHolder, which hand off to
 * inflateViewHolder and bindDocument. The list and the picker activity are given to the
 * constructor and kept as fields. Tapping a row sends that row's path back to the activity through
 * returnPath.
 */
package com.dorvatec.footballfan.document.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.document.FilePickerActivity;
import com.dorvatec.footballfan.document.model.FileItem;

import java.util.List;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.DocumentViewHolder> {
    private List<FileItem> items;
    private FilePickerActivity activity;
    private Context context;

    public DocumentAdapter(Context context, FilePickerActivity activity, List<FileItem> items) {
        this.context = context;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DocumentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(DocumentViewHolder holder, int position) {
       // The position must be a valid index into the list; this method reads the item at that
       // index.
       bindDocument(holder, position);
    }



    public void bindDocument(final DocumentViewHolder holder, final int position){
        final FileItem item = items.get(position);
        holder.icon.setImageResource(item.getIconRes());
        holder.name.setText(item.getFileName());
        // The size string must hold a decimal byte count that Long.parseLong can read, because
        // formatShortFileSize takes a long and turns it into a short unit-based text.
        holder.size.setText(Formatter.formatShortFileSize(context,Long.parseLong(item.getSize())));
        holder.path.setText(item.getPath());
        // The listener keeps the item that was bound at this position, so a tap returns that path.
        // When the holder is recycled, the next bind replaces the listener.
        holder.container.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                activity.returnPath(item.getPath());
            }
        });
    }

    public DocumentViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(context).inflate(R.layout.item_document,parent,false);
        return new DocumentViewHolder(view);
    }

    /**
     * Looks up each child view once, when its row is inflated, so that binding only sets values on
     * the views.
     */
    public class DocumentViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        TextView size;
        TextView path;
        ImageView icon;
        RelativeLayout container;
        public DocumentViewHolder(View itemView){
            super(itemView);
            icon = (ImageView)itemView.findViewById(R.id.imgIcon);
            name = (TextView)itemView.findViewById(R.id.txtName);
            size = (TextView)itemView.findViewById(R.id.txtSize);
            path = (TextView)itemView.findViewById(R.id.txtPath);
            container = (RelativeLayout) itemView.findViewById(R.id.relativeMain);
        }
    }
}
