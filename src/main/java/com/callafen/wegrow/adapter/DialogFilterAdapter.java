/*
 * Builds the rows of a filter list shown in a dialog: each row shows a name from filters, an icon
 * from the same index of resId, and a check mark when the matching selectedFilters entry is 1. Row
 * clicks go to ItemClickListener along with the row's background view and the check icon. The
 * background carries a Boolean tag with the starting selection, so the caller can read that state
 * and toggle both views.
 */
package com.callafen.wegrow.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callafen.wegrow.R;

public class DialogFilterAdapter extends BaseAdapter {
    Context context;
    String[] filters;
    TypedArray resId;
    ItemClickListener itemClickListener;
    /**
     * Runs parallel to filters, with 1 marking a selected entry; null means nothing is selected,
     * and otherwise the array needs at least filters.length entries.
     */
    int[] selectedFilters;

    public DialogFilterAdapter(Context context, String[] filterName, TypedArray resId, ItemClickListener itemClickListener, int[] selectedFilters) {
        this.context = context;
        filters = filterName;
        this.resId = resId;
        this.itemClickListener = itemClickListener;
        this.selectedFilters = selectedFilters;
    }

    @Override
    public int getCount() {
        return filters.length;
    }

    @Override
    public Object getItem(int position) {
        return filters[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is not reused.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.item_filter_list, parent, false);
        final ImageView filterIcon = rowView.findViewById(R.id.filterIv);
        final TextView filterName = rowView.findViewById(R.id.filterTv);
        final ImageView check = rowView.findViewById(R.id.checkIv);
        final FrameLayout background = rowView.findViewById(R.id.background);

        // getResourceId yields -1 when the typed array has no resource at this index.
        filterIcon.setImageResource(resId.getResourceId(position, -1));
        filterName.setText(filters[position]);
        if (selectedFilters != null) {
            if (selectedFilters[position] == 1) {
                check.setImageResource(R.mipmap.ic_check);
                check.setBackgroundResource(R.drawable.bg_box_active);
                // The Boolean tag is what the listener reads from the background view to learn the
                // row's starting state.
                background.setTag(true);
            } else background.setTag(false);
        } else background.setTag(false);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onClick(position, background, check);
            }
        });
        return rowView;
    }

    public interface ItemClickListener {
        void onClick(int position, View v, ImageView checkIcon);
    }
}
