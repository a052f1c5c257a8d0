/*
 * Builds a filter dialog from one of four resource string and icon arrays chosen by section type.
 * It keeps one 0/1 flag per row in filters. The row click listener flips the row's Boolean tag,
 * the flag and the check icon together. getFilters is read after the OK button dismisses the
 * dialog, and it reports null if nothing was chosen or passed in.
 */
package com.callafen.wegrow.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.callafen.wegrow.R;
import com.callafen.wegrow.adapter.DialogFilterAdapter;

/**
 * Lets the user tick the filters of one section: type 1 attractions, 2 accommodation, 18
 * information, any other type the event categories. Row i is flag i of getFilters().
 */
public class FilterDialog extends Dialog {
    int[] filters;
    /**
     * False until a row is tapped, unless the dialog was opened with earlier filters.
     */
    boolean chosen;

    public FilterDialog(Context context, int type, int[] lastFilters) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_filter);
        // Any type other than 1, 2 or 18 falls to the event arrays, so unknown types never leave
        // names unset.
        int names, icons;
        switch (type) {
            case 1:
                names = R.array.filter_attraction;
                icons = R.array.filter_attraction_icons;
                break;
            case 2:
                names = R.array.filter_accommodation;
                icons = R.array.filter_accommodation_icons;
                break;
            case 18:
                names = R.array.filter_info;
                icons = R.array.filter_info_icons;
                break;
            default:
                names = R.array.filter_event;
                icons = R.array.filter_event_icons;
        }
        String[] filterNames = context.getResources().getStringArray(names);
        // Passing earlier filters counts as a choice, so reopening with them returns an array even
        // if no row is tapped.
        chosen = lastFilters != null;
        // The clone keeps ticks in this dialog from changing the caller's array; with no earlier
        // filters every row starts at 0.
        filters = chosen ? lastFilters.clone() : new int[filterNames.length];
        ((ListView) findViewById(R.id.filterList)).setAdapter(new DialogFilterAdapter(context, filterNames,
                context.getResources().obtainTypedArray(icons), new DialogFilterAdapter.ItemClickListener() {
            @Override
            public void onClick(int position, View v, ImageView checkIcon) {
                // The row's tag carries its ticked state as a Boolean, which the adapter must have
                // set before the first tap.
                boolean checked = !(Boolean) v.getTag();
                v.setTag(checked);
                filters[position] = checked ? 1 : 0;
                // Set on unticking too, so clearing every row returns an all-zero array rather
                // than null.
                chosen = true;
                if (checked) {
                    checkIcon.setImageResource(R.mipmap.ic_check);
                    checkIcon.setBackgroundResource(R.drawable.bg_box_active);
                } else {
                    checkIcon.setImageDrawable(null);
                    checkIcon.setBackgroundResource(R.drawable.bg_box);
                }
            }
        }, filters));
        findViewById(R.id.btOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK only closes the dialog; the caller reads getFilters() afterwards.
                dismiss();
            }
        });
    }

    /**
     * One flag per row, 1 when ticked; null when nothing was ever chosen.
     */
    public int[] getFilters() {
        return chosen ? filters : null;
    }
}
