/* Stand-in for MaterialCalendarView (com.prolificinteractive:material-calendarview): the served
 * 1.4.x lacks OnDateChangedListener and lays its children out otherwise than CalendarAdapter reads
 * them, so this is a small working calendar view with the members CalendarAdapter calls. */
package com.prolificinteractive.materialcalendarview;

public interface OnMonthChangedListener {
    void onMonthChanged(MaterialCalendarView widget, CalendarDay date);
}
