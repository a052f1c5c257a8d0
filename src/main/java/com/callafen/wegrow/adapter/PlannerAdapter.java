/*
 * Backs a list of planner entries, one row per place, and reuses row views through a holder kept
 * in the view's tag. Each row shows the place's name, its position counted from one, and an image
 * that the shared ImageLoader loads from the place's first media entry. The inflater, list and
 * loader are assigned only when the constructor gets a non-null context.
 */
package com.callafen.wegrow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.callafen.wegrow.R;
import com.callafen.wegrow.model.db.Place;

import java.util.ArrayList;

public class PlannerAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    ArrayList<Place> locs;
    ImageLoader imageLoader;

    public PlannerAdapter(Context context, ArrayList<Place> objects) {
        if (context != null) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.locs = objects;
            imageLoader = ImageLoader.getInstance();
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(context));
            }
        }
    }

    @Override
    public int getCount() {
        return locs.size();
    }

    @Override
    public Place getItem(int position) {
        return locs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, -1.
        return -1;
    }

    public class ViewHolder {
        TextView title;
        ImageView image;
        TextView pseudoDate;
        View drag;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A fresh row is inflated and its views are looked up once. Recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_planner, parent,
                    false);
            holder.title = convertView.findViewById(R.id.title);
            holder.image = convertView.findViewById(R.id.image);
            holder.pseudoDate = convertView.findViewById(R.id.pseudoDate);
            holder.drag = convertView.findViewById(R.id.dragHolder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Built on each call and bound to this row's holder, so a failed load puts bg_empty into
        // the right row.
        ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                holder.image.setImageResource(R.drawable.bg_empty);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        };

        Place place = getItem(position);
        if (place != null) {
            holder.title.setText(place.getName());
            // A place without media keeps an empty URL, and that URL is still passed to
            // displayImage.
            String url = "";
            if (place.getMedia() != null) {
                if (place.getMedia().length != 0) {
                    url = place.getMedia()[0].getPath() + "350x0xor_" + place.getMedia()[0].getFile();

                }
            }
            imageLoader.displayImage(url, holder.image, imageLoadingListener);
        }

        // Numbering follows the position, e.g. position 0 shows "1". It is set even when the place
        // is null.
        holder.pseudoDate.setText(String.valueOf(position + 1));

        return convertView;
    }


}
