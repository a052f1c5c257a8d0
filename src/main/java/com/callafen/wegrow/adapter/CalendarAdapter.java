/*
 * Feeds a RecyclerView whose first row is a MaterialCalendarView header and whose other rows are
 * events from the list given to the constructor, so adapter position p maps to list index p - 1.
 * Binding the header adjusts the calendar's inner layout, wires date and month listeners, and adds
 * decorators that color every day, emphasize today and whiten days outside the month. Binding an
 * item fills in the title, the date range and a photo loaded through the shared ImageLoader
 * singleton. Clicks go back through the callback interfaces, and the bound calendar is kept so
 * getCalendar can return it once the header has been bound.
 */
package com.callafen.wegrow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateChangedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.callafen.wegrow.BaseActivity;
import com.callafen.wegrow.R;
import com.callafen.wegrow.model.db.Event;

import java.util.Date;
import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types from getItemViewType: position 0 is TYPE_HEADER and every other position is
     * TYPE_ITEM.
     */
    private final static int TYPE_HEADER = 0;
    private final static int TYPE_ITEM = 1;
    List<Event> data;
    Context context;
    private ItemClickListener onClickListener;

    private CalendarDateSelection onDateClickListener;
    private ItemClickListener shareClickListener, planerClickListener;
    private ItemClickListener clearClickListener;
    private String addedToPlaner;
    /**
     * Last picked date as day-month-year text; the header's date listener rewrites it and then
     * passes it to onDateClickListener.
     */
    private String selectedDate = null;
    MaterialCalendarView calendar;

    public CalendarAdapter(Context context, List<Event> data, ItemClickListener onClickListener, CalendarDateSelection onDateClickListener,
                           ItemClickListener clearClickListener) {
        // With a null context nothing is assigned, so data stays null and getItemCount reports 0
        // rows; neither the header nor any item is then bound.
        if (context != null) {
            this.data = data;
            this.context = context;
            this.onClickListener = onClickListener;
            this.onDateClickListener = onDateClickListener;
            // imageLoader is set by its field initializer, which runs before this constructor
            // body, so it is non-null here; the singleton is configured only when no earlier
            // caller has done so.
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            }
            this.clearClickListener = clearClickListener;
        }
    }

    /**
     * Universal Image Loader singleton, shared by every adapter instance in the process.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    int[] colors = new int[]{
            R.color.colorAccent,
            R.color.colorAccentLight,
            R.color.colorPrimary,
            R.color.colorPrimaryDark
    };


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType produces only TYPE_ITEM and TYPE_HEADER, so the null branch is not
        // reached for the types this adapter reports.
        return viewType == TYPE_ITEM ? new VHItem(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar_list, parent, false)) :
                viewType == TYPE_HEADER ? new VHHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_calendar, parent, false)) : null;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof VHItem) {
            // getItem subtracts one for the header, so position 1 reads data index 0.
            final Event dataItem = getItem(position);

            final VHItem itemHolder = (VHItem) holder;

            itemHolder.eventTitle.setText(dataItem.getTitle());
            itemHolder.eventDay.setText(dataItem.getDay());
            // A single-day event shows only its start day and short month; otherwise the start and
            // end are shown on two lines, with the first line ending in " - ". Only the day and
            // month strings are compared, not the year.
            if (dataItem.getDay().equals(dataItem.getEndDay()) && dataItem.getMonth().equals(dataItem.getEndMonth()))
                itemHolder.eventDay.setText(dataItem.getDay() + " " + dataItem.getShortMonth());
            else
                itemHolder.eventDay.setText(dataItem.getDay() + " " + dataItem.getShortMonth() + " - \n" + dataItem.getEndDay() + " " + dataItem.getShortMonthEnd());
            // bg_empty replaces the photo only when loading fails; the other callbacks leave the
            // view as the loader sets it.
            imageLoader.displayImage(dataItem.getPhotoPath(), itemHolder.eventPhoto, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    itemHolder.eventPhoto.setImageResource(R.drawable.bg_empty);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
            Log.i("LOG", "----------- " + dataItem.getPhotoPath() + dataItem.getPhotoPath());
            // The listener captures the adapter position at bind time, which includes the header
            // offset, so a caller must subtract one to index its own list.
            itemHolder.content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick(position, itemHolder.content);
                    }
                }
            });

        } else if (holder instanceof VHHeader) {
            final VHHeader headerHolder = (VHHeader) holder;


            // Reach into the calendar's internal layout: the top bar and the month pager
            try {
                // Walks the calendar's view tree: child 0 is a LinearLayout whose child 0 is the
                // top bar and whose child 1 is the month ViewPager. The pager gets a 10dp top
                // margin, and the top bar's second child gets a click handler that reports
                // position 0 to clearClickListener.
                LinearLayout calendarContent = (LinearLayout) headerHolder.calendarView.getChildAt(0);
                LinearLayout topBar = (LinearLayout) calendarContent.getChildAt(0);
                ViewPager monthPager = (ViewPager) calendarContent.getChildAt(1);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) monthPager.getLayoutParams();
                params.setMargins(0, BaseActivity.dpToPx(10), 0, 0);
                monthPager.setLayoutParams(params);
                topBar.getChildAt(1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clearClickListener != null) {
                            clearClickListener.onClick(0, v);
                        }
                    }
                });

            } catch (IndexOutOfBoundsException ie) {
                // If the tree has a different shape, the exception is only printed, and the date
                // listener and decorators below are still installed.
                ie.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            }

            headerHolder.calendarView.setOnDateChangedListener(new OnDateChangedListener() {
                @Override
                public void onDateChanged(MaterialCalendarView widget, CalendarDay date) {
                    // The numbers are joined with hyphens and no zero padding, so day 7 and month
                    // 3 give "7-3-" followed by the year.
                    selectedDate = date.getDay() + "-" + date.getMonth() + "-" + date.getYear();
                    if (onDateClickListener != null) {
                        onDateClickListener.onDateSelected(selectedDate, date);
                    }
                }
            });
            // Matches every day, giving each primary-colored text and the default selection
            // drawable.
            headerHolder.calendarView.addDecorator(new DayViewDecorator() {
                @Override
                public boolean shouldDecorate(CalendarDay calendarDay) {
                    return true;
                }

                @Override
                public void decorate(DayViewFacade dayViewFacade) {
                    dayViewFacade.addSpan(
                            new ForegroundColorSpan(
                                    ContextCompat.getColor(context, R.color.colorPrimary)
                            ));
                    dayViewFacade.setSelectionDrawable(context.getResources().getDrawable(R.drawable.selectable_calendar_day));
                }
            });

            // isInRange(d, d) is true only for the CalendarDay built from the current time, so
            // only today gets the active selection drawable and bold text.
            headerHolder.calendarView.addDecorator(new DayViewDecorator() {
                @Override
                public boolean shouldDecorate(CalendarDay calendarDay) {

                    Date date = new Date();

                    CalendarDay d = new CalendarDay(date);
                    Log.i("LOG", "-------- in range : " + calendarDay.isInRange(d, d));
                    return (calendarDay.isInRange(d, d));
                }

                @Override
                public void decorate(DayViewFacade dayViewFacade) {
                    dayViewFacade.setSelectionDrawable(
                            context.getResources()
                                    .getDrawable(R.drawable.selectable_calendar_day_active)
                    );
                    dayViewFacade.addSpan(
                            new StyleSpan(Typeface.BOLD)
                    );

                }
            });
            // Matches the same single day, today, as the decorator above and applies the same
            // drawable and bold span.
            headerHolder.calendarView.addDecorator(new DayViewDecorator() {
                @Override
                public boolean shouldDecorate(CalendarDay calendarDay) {

                    Date date = new Date();

                    CalendarDay d = new CalendarDay(date);
                    Log.i("LOG", "-------- in range : " + calendarDay.isInRange(d, d));
                    return (calendarDay.isInRange(d, d));
                }

                @Override
                public void decorate(DayViewFacade dayViewFacade) {
                    dayViewFacade.setSelectionDrawable(
                            context.getResources()
                                    .getDrawable(R.drawable.selectable_calendar_day_active)
                    );
                    dayViewFacade.addSpan(
                            new StyleSpan(Typeface.BOLD)
                    );

                }
            });
            // Both sides use java.util.Date.getMonth, so the two month numbers are on the same
            // scale. Days outside the current real month turn white only while the month pager's
            // current item equals 2400.
            headerHolder.calendarView.addDecorator(new DayViewDecorator() {
                @Override
                public boolean shouldDecorate(CalendarDay calendarDay) {

                    Date d = new Date();
                    int selectedMonth = d.getMonth();

                    return (!(calendarDay.getDate().getMonth() == selectedMonth) && (((ViewPager) ((LinearLayout) headerHolder.calendarView.getChildAt(0)).getChildAt(1)).getCurrentItem() == 2400));
                }

                @Override
                public void decorate(DayViewFacade dayViewFacade) {
                    dayViewFacade.addSpan(
                            new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)));

                }
            });

            // Each month change installs another decorator. It whitens days whose month differs
            // from the calendar's current date, and that date is read when the decorator is
            // evaluated, not when it was added.
            headerHolder.calendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
                @Override
                public void onMonthChanged(final MaterialCalendarView widget, final CalendarDay date) {
                    headerHolder.calendarView.addDecorator(new DayViewDecorator() {
                        @Override
                        public boolean shouldDecorate(CalendarDay calendarDay) {
                            return (!(calendarDay.getDate().getMonth() == widget.getCurrentDate().getMonth()));
                        }

                        @Override
                        public void decorate(DayViewFacade dayViewFacade) {
                            dayViewFacade.addSpan(
                                    new ForegroundColorSpan(ContextCompat.getColor(context, R.color.white)));
                        }
                    });
                }
            });


            // Stored so getCalendar can return the header's calendar; the field stays null until
            // the header row has been bound.
            calendar = headerHolder.calendarView;
        }
    }

    /**
     * Holds one event row; content is the whole row view, and it receives the click listener.
     */
    class VHItem extends RecyclerView.ViewHolder {
        TextView eventDay, eventTitle;
        ImageView eventPhoto;
        public View content;
        boolean isAdded = false;

        public VHItem(View itemView) {
            super(itemView);
            eventDay = itemView.findViewById(R.id.eventDay);
            eventTitle = itemView.findViewById(R.id.eventTitle);
            eventPhoto = itemView.findViewById(R.id.eventPhoto);
            content = itemView;
        }
    }

    class VHHeader extends RecyclerView.ViewHolder {
        MaterialCalendarView calendarView;

        public VHHeader(View itemView) {
            super(itemView);
            calendarView = itemView.findViewById(R.id.calendarView);
        }
    }

    /**
     * position is the adapter position, which for items is the list index plus one; the clear
     * callback always passes 0 together with the clicked top-bar view.
     */
    public interface ItemClickListener {
        void onClick(int position, View v);
    }

    /**
     * date is the day-month-year string built in the header's date listener, and calendarDay is
     * the raw selection it came from.
     */
    public interface CalendarDateSelection {
        void onDateSelected(String date, CalendarDay calendarDay);
    }


    @Override
    public int getItemCount() {
        // Adds one row for the header, so three events give four rows; a null list gives zero
        // rows, so the header is not shown either.
        return data == null ? 0 : data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public long getItemId(int position) {
        return 1;
    }

    private boolean isPositionHeader(int position) {
        return position == 0;
    }

    /**
     * Expects position >= 1, because position 0 is the header and would map to index -1.
     */
    private Event getItem(int position) {

        return data.get(position - 1);
    }

    /**
     * Returns null until the header has been bound at least once.
     */
    public MaterialCalendarView getCalendar() {
        return calendar;
    }
}
