package com.dorvatec.footballfan;

/**
 * The styleable attribute arrays of the app's custom views, as declared in res/values/attrs.xml.
 * Each view reads its one attribute at index 0.
 */
public final class StyleableAttrs {

    private StyleableAttrs() {
    }

    public static final class CustomViewStyleables {
        /**
         * checkedStateDrawable: the state-list drawable CheckableImageView paints over itself.
         */
        public static final int[] CheckableImageView = R.styleable.CheckableImageView;

        /**
         * placeholderText: what SearchableSpinner shows until an item is picked.
         */
        public static final int[] SearchableSpinner = R.styleable.SearchableSpinner;

        /**
         * itemClickMode: the ItemClickMode ordinal that MultiChoiceHelper uses while action mode
         * is active.
         */
        public static final int[] MultiChoiceAdapter = R.styleable.MultiChoiceAdapter;

        private CustomViewStyleables() {
        }
    }
}
