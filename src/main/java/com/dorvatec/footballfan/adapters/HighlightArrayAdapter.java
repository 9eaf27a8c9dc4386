package com.dorvatec.footballfan.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.dorvatec.footballfan.R;
import com.dorvatec.footballfan.emojinew.EmojiTextView;

import java.util.List;

/**
 * Colors the row at selectedPosition with selected_status and every other row with the theme's
 * primary text color.
 */
public class HighlightArrayAdapter extends ArrayAdapter<String> {

    private int selectedColor;
    private int normalColor;
    /**
     * -1 matches no row, so every row starts in the normal color.
     */
    private int selectedPosition = -1;

    public HighlightArrayAdapter(Context context, List<String> l) {
        super(context, R.layout.message_list_item, l);
        // get current text color as normal color
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        // Falls back to 0, fully transparent, if the theme does not define textColorPrimary.
        normalColor = a.getColor(0, 0);
        // TypedArray instances are pooled and must be recycled after use.
        a.recycle();
        // get selected color from resource
        selectedColor = context.getResources().getColor(R.color.selected_status);
    }

    /**
     * Colors the row at position with the selected color from the next redraw on.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View view = super.getView(pos, convertView, parent);
        // The root of message_list_item must be an EmojiTextView, or this cast throws.
        EmojiTextView textView = (EmojiTextView) view;
        // set text color
        if (pos == selectedPosition) {
            textView.setTextColor(selectedColor);
        } else {
            textView.setTextColor(normalColor);
        }
        return textView;
    }
}
