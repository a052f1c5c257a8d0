/* Stand-in for MaterialCalendarView (com.prolificinteractive:material-calendarview): the served
 * 1.4.x lacks OnDateChangedListener and lays its children out otherwise than CalendarAdapter reads
 * them, so this is a small working calendar view with the members CalendarAdapter calls. */
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** Collects what the decorators give one day cell: spans for its text and a background. */
public class DayViewFacade {

    final List<Object> spans = new ArrayList<>();
    Drawable selectionDrawable;

    public void addSpan(Object span) {
        spans.add(span);
    }

    public void setSelectionDrawable(Drawable drawable) {
        selectionDrawable = drawable;
    }
}
