/*
 * Feeds a list view one row per route, showing the route's name and loading its big thumbnail
 * through the shared Universal Image Loader.
 */
package com.callafen.wegrow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callafen.wegrow.R;
import com.callafen.wegrow.model.db.Route;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * Route rows: the big thumbnail and the name.
 */
public class RouteAdapter extends BaseAdapter {
    List<Route> routes;
    Context context;
    ImageLoader imageLoader = ImageLoader.getInstance();

    public RouteAdapter(List<Route> routes, Context context) {
        this.routes = routes;
        this.context = context;
        // The loader is a process-wide singleton, set up here with default options only if nothing
        // has set it up yet.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    @Override
    public int getCount() {
        return routes.size();
    }

    @Override
    public Route getItem(int position) {
        return routes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not route ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; a reused row gets both its name
        // and its image overwritten.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_route, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.routeName)).setText(getItem(position).getName());
        imageLoader.displayImage(getItem(position).getBigThumb(), (ImageView) convertView.findViewById(R.id.routeImg));
        return convertView;
    }
}
