package com.dorvatec.footballfan.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatec.footballfan.R;

/**
 * {@link android.support.design.widget.TabLayout} with support for showing a {@link BadgeTabLayout.TabBadge} on
 * each tab.
 */
public class BadgeTabLayout extends TabLayout {
    
    /**
     * Badges are keyed by tab position; a cached badge is replaced when a different tab later sits
     * at that position.
     */
    private final SparseArray<TabBadge> tabBadges = new SparseArray<>();

    public BadgeTabLayout(Context context) {
        super(context);
    }

    public BadgeTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads a {@link Drawable} from a resource.
     * Returns null if loading threw a {@link NullPointerException}.
     */
    @Nullable
    private static Drawable loadDrawable(Context context, int resId) {
        Drawable badge;
        try {
            // Only NullPointerException is caught; any other failure, such as a missing resource,
            // still propagates.
            badge = ContextCompat.getDrawable(context, resId);
        } catch (NullPointerException e) {
            e.printStackTrace();
            badge = null;
        }
        return badge;
    }

    private static String formatCount(int value){
        return Integer.toString(value);
    }

    /**
     * @param tabIndex Index of the tab to get a badge for.
     * @return {@link com.dorvatec.footballfan.views.BadgeTabLayout.TabBadge} object for a tab
     */
    @NonNull
    public TabBadge getBadge(@IntRange(from=0) int tabIndex) {
        // For an index with no tab, getTabAt returns null, and the overload below rejects it with
        // IllegalArgumentException.
        return getBadge(getTabAt(tabIndex));
    }

    /**
     * @param tab An tab to Get a badge for. Must not be null!
     * @return {@link com.dorvatec.footballfan.views.BadgeTabLayout.TabBadge} object for a tab
     */
    @NonNull
    public TabBadge getBadge(@NonNull TabLayout.Tab tab) {
        if (tab == null)
            throw new IllegalArgumentException("Tab must not be null");

        TabBadge badge = tabBadges.get(tab.getPosition());
        if (badge == null || badge.tab != tab) {
            // Created once per position and cached, so state set through one call survives later
            // getBadge calls.
            badge = new TabBadge(this, tab);
            tabBadges.put(tab.getPosition(), badge);
        }
        return badge;
    }

    /**
     * Badge for a tab in {@link com.dorvatec.footballfan.views.BadgeTabLayout}
     */
    public static final class TabBadge {
        int count = 0;
        String title;
        boolean visible = false;

        int minCount = 1, maxCount = 9;

        Drawable icon;
        Integer tint;

        @NonNull final Context context;
        @NonNull final TabLayout.Tab tab;
        @NonNull final View view;
        @Nullable ImageView iconView;
        @Nullable TextView badgeView;
        @Nullable TextView titleView;

        /**
         * Takes its starting visibility, count and icon from the tab view. When the tab has no
         * custom view, it inflates tab_custom_icon.
         */
        private TabBadge(@NonNull TabLayout parent, @NonNull TabLayout.Tab tab) {
            context = parent.getContext();
            this.tab = tab;

            // this is either the default tab view, or custom one
            this.view = (tab.getCustomView() != null)
                    ? tab.getCustomView()
                    : LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tab_custom_icon, parent, false);

            if (view != null) {
                iconView = (ImageView) view.findViewById(R.id.tab_icon);
                badgeView = (TextView) view.findViewById(R.id.tab_badge);
                titleView = (TextView) view.findViewById(R.id.tab_title);
            }

            // read the saved visible and count state from the view

            if (badgeView != null) {
                visible = (badgeView.getVisibility()==VISIBLE);
                try {
                    // Empty text reads as 0. Both 0 and Integer.MIN_VALUE keep the badge hidden,
                    // since refresh shows it only for a positive count.
                    count = (badgeView.getText().toString()==null
                            || badgeView.getText().toString().equals("")) ? 0 : Integer.parseInt(badgeView.getText().toString());
                } catch (NumberFormatException e) {
                    count = Integer.MIN_VALUE; // marks an unreadable count
                    e.printStackTrace();
                }
            }

            // in case the custom tab view doesn't come with an icon view
            if (iconView != null) {
                icon = iconView.getDrawable();
            }
        }

        /** Makes this Badge visible. The changes won't be reflected until {@link #refresh()} is called. */
        public TabBadge show() {
            visible = true;
            return this;
        }

        /** Sets the icon from a drawable resource. */
        public TabBadge setIconRes(int iconRes) {
            // A null result leaves the displayed icon unchanged, because refresh only sets
            // non-null icons.
            icon = loadDrawable(context, iconRes);
            return this;
        }

        public TabBadge setTitle(String value) {
            title = value;
            return this;
        }

        /** Hides this Badge. The changes won't be reflected until {@link #refresh()} is called. */
        public TabBadge hide() {
            visible = false;
            return this;
        }

        /** Sets the count; if the tab has no badge view, the count becomes {@link Integer#MIN_VALUE}. */
        public TabBadge setBadgeCount(int value) {
            count = (badgeView==null)
                    ? Integer.MIN_VALUE
                    : value;
            return this;
        }

        /** Sets the count badge value. */
        public TabBadge setCount(int value) {
            count = value;
            return this;
        }

        /** And finally, call this method after your changes are done to apply them. */
        public void refresh() {
            if (view == null)
                return; // no tab view to update
            // if there's a badgeView instance, fill it with the count or hide it
            if (this.badgeView != null) {
                // INVISIBLE rather than GONE keeps the badge's space, so the tab content does not
                // shift when the count appears or clears.
                this.badgeView.setVisibility(
                        (visible && count>0) ? View.VISIBLE : View.INVISIBLE
                );
                if (visible && count>0) {
                    // Text is written only while the badge is shown; a hidden badge keeps its old
                    // text.
                    this.badgeView.setText(formatCount(count));
                }
            }
            // refresh shows the title view when a title is set and hides it otherwise.
            if (this.title !=null && !this.title.equals("")){
                this.titleView.setText(this.title);
                this.titleView.setVisibility(VISIBLE);
            } else {
                this.titleView.setVisibility(GONE);
            }
            if (iconView!=null) {
                if(icon!=null) {
                    // mutate() gives this drawable its own state, so the tint filter below does
                    // not spread to other drawables loaded from the same resource.
                    iconView.setImageDrawable(icon.mutate());
                    if (tint != null) {
                        icon.setColorFilter(tint, PorterDuff.Mode.MULTIPLY);
                    }
                }
            }
            // Reattaching on every refresh also covers the inflated view, which is not the tab's
            // custom view until this call.
            tab.setCustomView(view);
        }
    }
}
