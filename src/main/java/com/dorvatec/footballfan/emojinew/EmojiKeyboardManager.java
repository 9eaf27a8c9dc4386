package com.dorvatec.footballfan.emojinew;

import android.content.Context;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvatec.footballfan.emojinew.listeners.EmojiIconSwitcher;
import com.dorvatec.footballfan.emojinew.listeners.EmojiInputTarget;

/**
 * Switches an input between the soft keyboard and an emoji panel. The panel is a grid of the
 * emoji that EmojiManager holds, added as the last child of the root view, so the root should be a
 * vertical LinearLayout that ends with the input bar. A tapped emoji goes into the input at the
 * cursor.
 */
public class EmojiKeyboardManager {
    private static final int PANEL_HEIGHT_DP = 250;
    private static final int COLUMN_WIDTH_DP = 48;
    private static final int CELL_PADDING_DP = 6;
    private static final int EMOJI_TEXT_SIZE_SP = 26;
    private static final int PANEL_BACKGROUND = 0xFFF2F2F2;

    private final ViewGroup rootView;
    /**
     * The controller that owns the input; kept for as long as the panel lives.
     */
    private final EmojiInputTarget inputTarget;
    private final EmojiIconSwitcher iconSwitcher;
    private final EmojiEditable input;
    private final GridView emojiPanel;

    private EmojiKeyboardManager(ViewGroup rootView, EmojiInputTarget inputTarget,
                                 EmojiIconSwitcher iconSwitcher, EmojiEditable input) {
        this.rootView = rootView;
        this.inputTarget = inputTarget;
        this.iconSwitcher = iconSwitcher;
        this.input = input;

        // The panel starts hidden; the first toggle shows it.
        emojiPanel = createPanel(rootView.getContext());
        emojiPanel.setVisibility(View.GONE);
        int height = (int) (PANEL_HEIGHT_DP * rootView.getContext().getResources().getDisplayMetrics().density);
        rootView.addView(emojiPanel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    private GridView createPanel(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        final int cellPadding = (int) (CELL_PADDING_DP * density);

        GridView grid = new GridView(context);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth((int) (COLUMN_WIDTH_DP * density));
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setBackgroundColor(PANEL_BACKGROUND);
        grid.setAdapter(new ArrayAdapter<String>(context, 0, EmojiManager.getProvider().getEmojis()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = (TextView) convertView;
                if (cell == null) {
                    cell = new TextView(getContext());
                    cell.setGravity(Gravity.CENTER);
                    cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, EMOJI_TEXT_SIZE_SP);
                    cell.setPadding(0, cellPadding, 0, cellPadding);
                }
                cell.setText(getItem(position));
                return cell;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                insertEmoji((String) parent.getItemAtPosition(position));
            }
        });
        return grid;
    }

    /**
     * Replaces the selection with the emoji, or inserts it at the cursor; the cursor then sits
     * after the emoji.
     */
    private void insertEmoji(String emoji) {
        Editable text = input.getText();
        int start = input.getSelectionStart();
        int end = input.getSelectionEnd();
        if (start < 0) {
            // The input has no cursor yet, so the emoji is added at the end.
            start = end = text.length();
        }
        text.replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    /**
     * Opens the emoji panel in place of the soft keyboard, or closes it and brings the keyboard
     * back, and tells the icon switcher which icon the emoji button should now show.
     */
    public void toggle() {
        // Both inputs that implement EmojiEditable are EditTexts.
        View inputView = (View) input;
        InputMethodManager imm = (InputMethodManager) rootView.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanel.setVisibility(View.GONE);
            inputView.requestFocus();
            imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
            iconSwitcher.showEmojiIcon();
        } else {
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            emojiPanel.setVisibility(View.VISIBLE);
            iconSwitcher.showKeyboardIcon();
        }
    }

    /**
     * Closes the emoji panel if it is open, without bringing the keyboard back.
     */
    public void dismiss() {
        if (emojiPanel.getVisibility() == View.VISIBLE) {
            emojiPanel.setVisibility(View.GONE);
            iconSwitcher.showEmojiIcon();
        }
    }

    /**
     * Collects what the manager needs: the root view the panel goes into, the input's owner and
     * the icon switcher; build takes the input itself.
     */
    public static class EmojiKeyboardBuilder {
        private final ViewGroup rootView;
        private EmojiInputTarget inputTarget;
        private EmojiIconSwitcher iconSwitcher;

        private EmojiKeyboardBuilder(ViewGroup rootView) {
            this.rootView = rootView;
        }

        public static EmojiKeyboardBuilder fromRootView(ViewGroup rootView) {
            return new EmojiKeyboardBuilder(rootView);
        }

        public EmojiKeyboardBuilder setInputTarget(EmojiInputTarget inputTarget) {
            this.inputTarget = inputTarget;
            return this;
        }

        public EmojiKeyboardBuilder setIconSwitcher(EmojiIconSwitcher iconSwitcher) {
            this.iconSwitcher = iconSwitcher;
            return this;
        }

        public EmojiKeyboardManager build(EmojiEditable input) {
            return new EmojiKeyboardManager(rootView, inputTarget, iconSwitcher, input);
        }
    }
}
