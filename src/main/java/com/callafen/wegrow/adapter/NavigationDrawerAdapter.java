/*
 * Presents the items of an Android Menu as list rows with a title and an icon, taking the count,
 * the items and the ids straight from the Menu.
 */
package com.callafen.wegrow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callafen.wegrow.R;

public class NavigationDrawerAdapter extends BaseAdapter {
    private Menu items;
    private Context mCtx;

    public NavigationDrawerAdapter(Context mCtx, Menu items) {
        this.items = items;
        this.mCtx = mCtx;
    }

    public int getCount() {
        return items.size();
    }

    public MenuItem getItem(int position) {
        return items.getItem(position);
    }

    public long getItemId(int position) {
        // Row ids are the menu item ids, so a clicked row's id can be matched against menu
        // resource ids.
        return items.getItem(position).getItemId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mCtx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a fresh row rather than reusing convertView.
        View rowView = inflater.inflate(R.layout.item_navigation_list, parent, false);
        TextView textView = rowView.findViewById(R.id.textViewTitle);
        ImageView imageView = rowView.findViewById(R.id.imageViewIcon);
        MenuItem mI = getItem(position);
        textView.setText(mI.getTitle());
        imageView.setImageDrawable(mI.getIcon());
        // The accessibility description reads "Menu " followed by the item title.
        rowView.setContentDescription("Menu " + mI.getTitle());
        // Marks the source MenuItem invisible each time its row is built.
        mI.setVisible(false);
        return rowView;
    }
}
