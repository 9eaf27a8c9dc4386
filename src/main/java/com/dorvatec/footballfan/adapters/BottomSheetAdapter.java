/*
 * Shows a list of AttachOption entries in a bottom sheet, each as an icon and a title, and
 * forwards taps to an optional listener. The adapter inflates one holder per row and binds each
 * item by its position. Each holder keeps a reference back to the adapter and asks it for the
 * listener at click time, so a listener set after the rows exist still receives taps.
 */
package com.dorvatec.footballfan.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.model.AttachOption;

import java.util.List;

public class BottomSheetAdapter extends RecyclerView.Adapter<BottomSheetAdapter.BottomSheetViewHolder> {

    /**
     * The list is kept as passed, not copied, so changes the caller makes show only after a notify
     * call on this adapter.
     */
    private List<AttachOption> items;
    private OnItemClickListener listener;

    public BottomSheetAdapter(List<AttachOption> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The int RecyclerView passes here is the view type, not a row position; every row uses the
     * same bottom_sheet_item layout.
     */
    @Override
    public BottomSheetAdapter.BottomSheetViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return inflateViewHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(BottomSheetAdapter.BottomSheetViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(BottomSheetViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates without attaching to the parent, because RecyclerView attaches item views itself.
     */
    public BottomSheetViewHolder inflateViewHolder(ViewGroup parent, int position) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.bottom_sheet_item, parent, false);
        return new BottomSheetViewHolder(view, this);
    }

    public OnItemClickListener getOnItemClickListener() {
        return listener;
    }

    public static class BottomSheetViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private BottomSheetAdapter parentAdapter;
        ImageView icon;
        TextView label;

        BottomSheetViewHolder(View itemView, BottomSheetAdapter adapter) {
            super(itemView);

            itemView.setOnClickListener(this);
            parentAdapter = adapter;

            icon = (ImageView)itemView.findViewById(R.id.imageView);
            label = (TextView)itemView.findViewById(R.id.textView);
        }

        void bind(AttachOption item) {
            label.setText(item.getTitle());
            icon.setImageResource(item.getIconResId());
        }

        @Override
        public void onClick(View v) {
            // Nothing happens when no listener is set. The position passed is getAdapterPosition
            // at click time, which can be RecyclerView.NO_POSITION while the row is being removed.
            OnItemClickListener clickListener = parentAdapter.getOnItemClickListener();

            if (clickListener != null) {
                clickListener.onItemClick(this, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BottomSheetViewHolder viewHolder, int position);
    }
}
