/*
 * Shows one inflated tab per ViewPager page in a horizontal strip and draws a coloured bar under
 * the selected one. setCustomTabView must come before setViewPager, which inflates the tabs with
 * those ids. Tab taps page the pager, and page changes call select, which marks the tab selected
 * and triggers a redraw. dispatchDraw then paints the bar under the pager's current tab.
 */
package com.callafen.wegrow.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callafen.wegrow.BaseActivity;

/**
 * A row of tabs, one per page of a ViewPager, with a bar under the selected one.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    LinearLayout strip;
    int tabViewLayoutId, tabViewTextViewId;
    /**
     * Starting with one entry keeps the modulo in dispatchDraw from dividing by zero before
     * colours are set.
     */
    int[] indicatorColors = {0};
    ViewPager viewPager;
    Paint paint = new Paint();

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Lets the strip fill the full width when the tabs are narrower than the view, so
        // centering takes effect.
        setFillViewport(true);
        strip = new LinearLayout(context);
        strip.setGravity(Gravity.CENTER);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Colours cycle by page index, so a single colour serves all pages.
     */
    public void setSelectedIndicatorColors(int... colors) {
        indicatorColors = colors;
        invalidate();
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setViewPager(final ViewPager pager) {
        // Clears earlier tabs so binding a pager again does not add duplicates.
        strip.removeAllViews();
        viewPager = pager;
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, strip, false);
            // A page without a title keeps whatever text the tab layout holds.
            if (adapter.getPageTitle(i) != null) {
                ((TextView) tab.findViewById(tabViewTextViewId)).setText(adapter.getPageTitle(i));
            }
            // A final copy so each listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            strip.addView(tab);
        }
        // Keeps the selected tab and bar in step when the user swipes instead of tapping.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        // Marks the tab for the pager's starting page, since no page change fires for it.
        select(pager.getCurrentItem());
    }

    void select(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            // setSelected lets selector drawables or colours in the tab layout show the active
            // tab.
            strip.getChildAt(i).setSelected(i == position);
        }
        // The bar is drawn in dispatchDraw, so the view must redraw after a selection change.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // getChildAt gives null for an index with no tab, so no bar is drawn before tabs exist.
        View tab = viewPager == null ? null : strip.getChildAt(viewPager.getCurrentItem());
        if (tab != null) {
            // With two colours, page 3 picks colour 3 % 2 = 1.
            paint.setColor(indicatorColors[viewPager.getCurrentItem() % indicatorColors.length]);
            // A 3 dp bar along the bottom edge, spanning the tab's left to right.
            canvas.drawRect(tab.getLeft(), getHeight() - BaseActivity.dpToPx(3), tab.getRight(), getHeight(), paint);
        }
    }
}
