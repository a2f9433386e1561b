/*
 * A custom tab strip kept in step with a ViewPager. setModels turns each Model into an equal-width
 * TextView tab. setViewPager links the pager both ways: tab taps move the pager, and page changes
 * restyle the tabs. enablePageChange gates only the tap path. Call setModels before setViewPager,
 * because the initial select restyles only tabs that already exist.
 */
package com.alrilia.internetspeedtest.view.customview.NaviTabBar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

/**
 * A row of tabs, one per model, each its icon over its title. Tapping a tab moves the pager to
 * that page unless page changes are disabled, and the pager's page is the tab shown as selected.
 */
public class NavigationTabBar extends LinearLayout {
    private ViewPager viewPager;
    private boolean pageChangeEnabled = true;

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setModels(List<Model> models) {
        // Old tabs are removed first, so calling setModels again rebuilds the row instead of
        // appending to it.
        removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            // The position is copied into a final local so each click listener keeps its own tab's
            // position.
            final int index = i;
            Model model = models.get(i);
            TextView tab = new TextView(getContext());
            tab.setText(model.title);
            tab.setTextColor(Color.WHITE);
            tab.setGravity(Gravity.CENTER);
            tab.setCompoundDrawablesWithIntrinsicBounds(null, model.icon, null, null);
            // The icon is drawn above the title, and each tab takes its background from its own
            // model's color.
            tab.setBackgroundColor(model.color);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only taps are blocked here; swipes still reach the pager. A tap before
                    // setViewPager does nothing.
                    if (pageChangeEnabled && viewPager != null) {
                        viewPager.setCurrentItem(index);
                    }
                }
            });
            // A width of 0 with weight 1 splits the row evenly, so four tabs take a quarter each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // The listener is added and never removed, so linking the same pager twice makes select
        // run twice for each page change.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Styles the tabs for the page already shown, because the listener fires only on later
        // changes.
        select(viewPager.getCurrentItem());
    }

    public void enablePageChange(boolean enabled) {
        pageChangeEnabled = enabled;
    }

    /**
     * The selected tab is drawn in full, the others faded.
     */
    private void select(int position) {
        // For example, with three tabs and position 1, tab 1 is selected at full alpha while tabs
        // 0 and 2 are drawn at half alpha.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
            getChildAt(i).setAlpha(i == position ? 1f : 0.5f);
        }
    }

    public static class Model {
        private final Drawable icon;
        private final int color;
        private String title;
        private String badgeTitle;

        /**
         * The constructor is private, so Builder is the only way to make a Model.
         */
        private Model(Drawable icon, int color) {
            this.icon = icon;
            this.color = color;
        }

        public static class Builder {
            private final Model model;

            public Builder(Drawable icon, int color) {
                // build returns this same instance, so setters called after build still change the
                // built Model.
                model = new Model(icon, color);
            }

            public Builder title(String title) {
                model.title = title;
                return this;
            }

            public Builder badgeTitle(String badgeTitle) {
                model.badgeTitle = badgeTitle;
                return this;
            }

            public Model build() {
                return model;
            }
        }
    }
}
