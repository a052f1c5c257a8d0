/*
 * Holds one event row and turns its text dates into calendar values. The getters format the start
 * or end date with d, M or MMM in the device locale, and isInRange tests a day against the event's
 * span.
 */
package com.callafen.wegrow.model.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An event from date to endDate, both "yyyy-MM-dd"; an empty endDate means a one-day event.
 */
@DatabaseTable
public class Event implements Serializable {
    @DatabaseField(id = true)
    long id;
    @DatabaseField
    String title;
    @DatabaseField
    String date;
    @DatabaseField
    String endDate;
    /**
     * Stored as one serialized column.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    int[] categories;
    @DatabaseField
    String photoPath;

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public int[] getCategories() {
        return categories;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    /**
     * Each date getter returns an empty string when the stored text does not parse.
     */
    public String getDay() {
        return format(date, "d");
    }

    public String getMonth() {
        return format(date, "M");
    }

    public String getShortMonth() {
        return format(date, "MMM");
    }

    public String getEndDay() {
        return format(end(), "d");
    }

    public String getEndMonth() {
        return format(end(), "M");
    }

    public String getShortMonthEnd() {
        return format(end(), "MMM");
    }

    /**
     * True when the day lies between the start and end dates, both included.
     */
    public boolean isInRange(Date day) {
        Date start = parse(date);
        // Both bounds are midnight of their dates, so a day value carrying a later time on the end
        // date counts as after the range.
        return start != null && !day.before(start) && !day.after(parse(end()));
    }

    String end() {
        // Falls back to the start date, so one-day events have a real end for both the range test
        // and the end getters.
        return endDate == null || endDate.isEmpty() ? date : endDate;
    }

    static Date parse(String s) {
        try {
            // A new formatter on each call means no SimpleDateFormat, which keeps parse state, is
            // shared between threads.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(s);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    static String format(String s, String pattern) {
        Date d = parse(s);
        // Parsing uses a fixed US pattern, but output uses the device locale, so MMM gives the
        // month's short name in the user's language, and d and M give numbers without leading
        // zeros.
        return d == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(d);
    }
}
