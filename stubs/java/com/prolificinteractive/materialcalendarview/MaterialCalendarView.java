/* Stand-in for MaterialCalendarView (com.prolificinteractive:material-calendarview): the served
 * 1.4.x lacks OnDateChangedListener and lays its children out otherwise than CalendarAdapter reads
 * them, so this is a small working calendar view with the members CalendarAdapter calls. */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Child 0 is a vertical LinearLayout holding the top bar [previous, month title, next] and a
 * ViewPager of months, page 2400 being the month of today. A page has a weekday header and six
 * weeks of CheckedTextView day cells, the selected day checked.
 */
public class MaterialCalendarView extends FrameLayout {

    private static final int TODAY_PAGE = 2400;
    private static final int MATCH = LinearLayout.LayoutParams.MATCH_PARENT;

    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final List<CheckedTextView> cells = new ArrayList<>(); // day cells of the built pages
    private final Calendar todayMonth = Calendar.getInstance();
    private CalendarDay selectedDay;
    private OnDateChangedListener onDateChangedListener;
    private OnMonthChangedListener onMonthChangedListener;
    private ViewPager pager;
    private TextView title;

    public MaterialCalendarView(Context context) {
        this(context, null);
    }

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        todayMonth.set(Calendar.DAY_OF_MONTH, 1);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content, new LayoutParams(MATCH, LayoutParams.WRAP_CONTENT));

        LinearLayout topBar = new LinearLayout(context);
        title = text("");
        topBar.addView(arrow("\u2039", -1), new LinearLayout.LayoutParams(dp(48), dp(48)));
        topBar.addView(title, new LinearLayout.LayoutParams(0, dp(48), 1));
        topBar.addView(arrow("\u203a", 1), new LinearLayout.LayoutParams(dp(48), dp(48)));
        content.addView(topBar);

        pager = new ViewPager(context);
        pager.setAdapter(new MonthAdapter());
        pager.setCurrentItem(TODAY_PAGE, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle();
                if (onMonthChangedListener != null) {
                    onMonthChangedListener.onMonthChanged(MaterialCalendarView.this, getCurrentDate());
                }
            }
        });
        // A fixed height (a ViewPager cannot wrap its pages): weekday header and six weeks of 40dp.
        content.addView(pager, new LinearLayout.LayoutParams(MATCH, dp(7 * 40)));
        updateTitle();
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        onDateChangedListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        onMonthChangedListener = listener;
    }

    /** The first day of the month shown. */
    public CalendarDay getCurrentDate() {
        return new CalendarDay(monthOf(pager.getCurrentItem()).getTime());
    }

    /** Decorators apply in the order added; the cells built so far are decorated again. */
    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        for (CheckedTextView cell : cells) {
            decorate(cell);
        }
    }

    private final OnClickListener onDayClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedDay = (CalendarDay) v.getTag();
            for (CheckedTextView cell : cells) {
                cell.setChecked(((CalendarDay) cell.getTag()).isInRange(selectedDay, selectedDay));
            }
            if (onDateChangedListener != null) {
                onDateChangedListener.onDateChanged(MaterialCalendarView.this, selectedDay);
            }
        }
    };

    private void decorate(CheckedTextView cell) {
        CalendarDay day = (CalendarDay) cell.getTag();
        DayViewFacade facade = new DayViewFacade();
        for (DayViewDecorator decorator : decorators) {
            if (decorator.shouldDecorate(day)) {
                decorator.decorate(facade);
            }
        }
        SpannableString text = new SpannableString(String.valueOf(day.getDay()));
        for (Object span : facade.spans) {
            text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        cell.setText(text);
        // A copy per cell, as one drawable can only serve one view.
        Drawable background = facade.selectionDrawable;
        if (background != null && background.getConstantState() != null) {
            background = background.getConstantState().newDrawable(getResources());
        }
        cell.setBackground(background);
    }

    private TextView arrow(String symbol, final int step) {
        TextView arrow = text(symbol);
        arrow.setTextSize(24);
        arrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(pager.getCurrentItem() + step, true);
            }
        });
        return arrow;
    }

    private TextView text(String text) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    private void updateTitle() {
        title.setText(new SimpleDateFormat("LLLL yyyy").format(monthOf(pager.getCurrentItem()).getTime()));
    }

    /** The first day of the month on the given page. */
    private Calendar monthOf(int position) {
        Calendar month = (Calendar) todayMonth.clone();
        month.add(Calendar.MONTH, position - TODAY_PAGE);
        return month;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class MonthAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return 2 * TODAY_PAGE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            int firstDayOfWeek = todayMonth.getFirstDayOfWeek();
            String[] weekdays = new DateFormatSymbols().getShortWeekdays();
            LinearLayout header = row(page);
            for (int i = 0; i < 7; i++) {
                header.addView(text(weekdays[(firstDayOfWeek - 1 + i) % 7 + 1]), new LinearLayout.LayoutParams(0, MATCH, 1));
            }
            // Six weeks from the week of the 1st, so days of the neighbouring months fill the grid.
            Calendar day = monthOf(position);
            day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7));
            List<CheckedTextView> pageCells = new ArrayList<>();
            for (int i = 0; i < 42; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
                LinearLayout row = i % 7 == 0 ? row(page) : (LinearLayout) page.getChildAt(page.getChildCount() - 1);
                CheckedTextView cell = new CheckedTextView(getContext());
                CalendarDay calendarDay = new CalendarDay(day.getTime());
                cell.setTag(calendarDay);
                cell.setGravity(Gravity.CENTER);
                cell.setChecked(selectedDay != null && calendarDay.isInRange(selectedDay, selectedDay));
                cell.setOnClickListener(onDayClick);
                decorate(cell);
                row.addView(cell, new LinearLayout.LayoutParams(0, MATCH, 1));
                pageCells.add(cell);
            }
            cells.addAll(pageCells);
            page.setTag(pageCells);
            container.addView(page);
            return page;
        }

        private LinearLayout row(LinearLayout page) {
            LinearLayout row = new LinearLayout(getContext());
            page.addView(row, new LinearLayout.LayoutParams(MATCH, dp(40)));
            return row;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            cells.removeAll((List<?>) ((View) object).getTag());
            container.removeView((View) object);
        }
    }
}
