/* Stand-in for MaterialCalendarView (com.prolificinteractive:material-calendarview): the served
 * 1.4.x lacks OnDateChangedListener and lays its children out otherwise than CalendarAdapter reads
 * them, so this is a small working calendar view with the members CalendarAdapter calls. */
package com.prolificinteractive.materialcalendarview;

import java.util.Calendar;
import java.util.Date;

/**
 * One day; the month is the Calendar field, 0-based.
 */
public class CalendarDay {

    private final int year, month, day;

    public CalendarDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getYear() { return year; }

    public int getMonth() { return month; }

    public int getDay() { return day; }

    /** Midnight of this day, local time. */
    public Date getDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTime();
    }

    /** Inclusive, to the day; a null bound is open. */
    public boolean isInRange(CalendarDay min, CalendarDay max) {
        return (min == null || min.key() <= key()) && (max == null || key() <= max.key());
    }

    private int key() {
        return year * 10000 + month * 100 + day;
    }
}
