/*
 * Shows a list of filter strings in a RecyclerView, one TextView per row, with no click handling.
 * The list passed to the constructor is kept as a field and read each time the view binds. Code
 * that changes the list must call a notify method on the adapter so the view redraws.
 */
package com.dorvatec.footballfan.document.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvatec.footballfan.R;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
    private List<String> filters;
    private Context context;


    public FilterAdapter(Context context, List<String> filters) {
        this.context = context;
        this.filters = filters;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the item_filter layout for every row, so viewType is ignored.
        return inflateViewHolder(parent, viewType); }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        bindFilter(holder, position);
    }

    public void bindFilter(final FilterViewHolder holder, final int position){
        // The text is shown as it is stored in the list, including the leading dot that
        // FilterDialog adds.
        final String item = filters.get(position);
        holder.text.setText(item);
    }

    public FilterViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(context).inflate(R.layout.item_filter,parent,false);
        return new FilterViewHolder(view);
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder{
        TextView text;
        public FilterViewHolder(View itemView){
            super(itemView);
            text = (TextView)itemView.findViewById(R.id.txtName);
        }
    }
}
