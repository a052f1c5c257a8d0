/*
 * Feeds a RecyclerView with a list of places, one row per place. A single type code, passed at
 * construction, picks both the row layout and which fields are filled. getItemViewType returns
 * that code for every position, so onCreateViewHolder inflates one of three layouts and
 * onBindViewHolder sets the title plus that type's own fields. Each bind then builds an image URL
 * from the place's first media entry, or from its own path and file. With no URL it shows a
 * category placeholder; otherwise the shared ImageLoader fetches the picture. Row taps reach the
 * OnItemClick callback with the bound place.
 */
package com.callafen.wegrow.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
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
import com.callafen.wegrow.R;
import com.callafen.wegrow.model.db.Place;

import java.util.List;

public class PlaceAdaper extends RecyclerView.Adapter<PlaceAdaper.ViewHolder> {
    /**
     * Receives the place of the row that was tapped.
     */
    public interface OnItemClick {
        public void onItemClick(Place place);
    }

    Context context;
    OnItemClick onItemClick;
    List<Place> places = null;
    int type = 0;
    /**
     * Set only by the five-argument constructor; it stays zero otherwise.
     */
    int subType = 0;
    LayoutInflater inflater;
    ImageLoader imageLoader;

    public PlaceAdaper(Context context, List<Place> places, OnItemClick onItemClick,
                       int type) {
        this.context = context;
        this.places = places;
        this.onItemClick = onItemClick;
        this.type = type;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        // The loader is a process-wide singleton. The first component to reach it initializes it
        // with the default configuration, and later calls keep whatever configuration is already
        // in place.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    /**
     * Works like the four-argument constructor, but also records subType.
     */
    public PlaceAdaper(Context context, List<Place> places, OnItemClick onItemClick,
                       int type, int subType) {
        this.context = context;
        this.places = places;
        this.onItemClick = onItemClick;
        this.type = type;
        this.subType = subType;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder holder = null;
        // viewType always equals the adapter's type, because getItemViewType returns it. Codes
        // other than 1, 2 and 18 fall back to the attraction layout.
        switch (viewType) {
            case 1:
                holder = new ViewHolder(inflater.inflate(R.layout.item_attraction_list, null));
                break;
            case 2:
                holder = new ViewHolder(inflater.inflate(R.layout.item_accommodation_list, null));
                break;
            case 18:
                holder = new ViewHolder(inflater.inflate(R.layout.item_infrastructure_list, null));
                break;
            default:
                holder = new ViewHolder(inflater.inflate(R.layout.item_attraction_list, null));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Place p = places.get(position);
        holder.title.setText(p.getName());
        // The title is always set; this switch adds the fields of the type's layout. Any other
        // code sets nothing more, e.g. type 5 shows only the title and the image.
        switch (type) {
            case 1:
                holder.intro.setText(p.getIntro());
                break;
            case 2:
                holder.address.setText(p.getAddress());
                // Stars are rebuilt on every bind from the place's integer rating.
                setStars(p.getRating(), holder.containerStars);
                break;
            case 18:
                holder.intro.setText(p.getIntro());
                // Only the first category picks the icon and label. No or an empty array leaves
                // both as they were.
                if (p.getCategory() != null && p.getCategory().length != 0)
                    setSubIcon(p.getCategory()[0], holder.typeIcon, holder.typeName);
                break;
        }

        // An empty URL later means "no image". A non-null media array uses its first entry,
        // joining path, a fixed prefix and file name, while an empty array leaves the URL empty.
        // Only a null media array falls back to the place's own path and file, and any exception
        // there keeps the URL empty.
        String url = "";
        if (p.getMedia() != null) {
            if (p.getMedia().length != 0) {
                url = p.getMedia()[0].getPath() + "350x0xor_" + p.getMedia()[0].getFile();
            }
        } else {
            try {
                url = p.getPath() + p.getFile();
            } catch (Exception e) {

            }
        }
        Log.i("LOG", "----- " + url);
        if (url.equals("")) {
            // A load this recycled row started for an earlier place must not land here.
            imageLoader.cancelDisplayTask(holder.img);
            if (p.getCategory() != null && p.getCategory().length != 0)
                setEndcap(p.getCategory()[0], holder.img);
        } else {
            // A failed load shows the bg_empty drawable; the other callbacks do nothing.
            imageLoader.displayImage(url, holder.img, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    holder.img.setImageResource(R.drawable.bg_empty);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });
        }

        // The listener is replaced on every bind, so a recycled row reports the place it shows
        // now.
        holder.v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick.onItemClick(p);
            }
        });
    }

    /**
     * Every category yields an image. A code without its own case, e.g. 25, gets the same info
     * placeholder as 28, so id never stays -1 here.
     */
    void setEndcap(int category, ImageView view) {
        int id = -1;
        switch (category) {
            case 19:
                id = R.mipmap.img_blank_gastronomy;
                break;
            case 20:
                id = R.mipmap.img_blank_accomodation;
                break;
            case 22:
                id = R.mipmap.img_blank_petrol_station;
                break;
            case 24:
                id = R.mipmap.img_blank_doctor_24h;
                break;
            case 27:
                id = R.mipmap.img_blank_railwaystation;
                break;
            case 28:
                id = R.mipmap.img_blank_info;
                break;
            case 30:
                id = R.mipmap.img_blank_post;
                break;
            case 31:
                id = R.mipmap.img_blank_toilets;
                break;
            default:
                id = R.mipmap.img_blank_info;
                break;
        }
        if (id != -1)
            view.setImageResource(id);
    }

    /**
     * Draws rating filled stars followed by 5 - rating empty ones, e.g. rating 3 gives three full
     * and two empty. A rating of 5 or more gives only filled stars, since the second loop then
     * runs zero times.
     */
    void setStars(int rating, LinearLayout container) {
        // recycled holders still carry the stars of their previous item
        container.removeAllViews();
        for (int i = 0; i < rating; i++) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(R.mipmap.ic_star);
            container.addView(iv);
        }
        for (int i = 0; i < 5 - rating; i++) {
            ImageView iv = new ImageView(context);
            iv.setImageResource(R.mipmap.ic_star_empty);
            container.addView(iv);
        }
    }

    /**
     * Unlike setEndcap, an unknown category changes nothing: id stays -1, so both the icon and the
     * label keep their previous content.
     */
    void setSubIcon(int category, ImageView imageView, TextView textView) {
        int id = -1;
        String name = "";
        switch (category) {
            case 19:
                id = R.mipmap.ic_gastro;
                name = context.getString(R.string.filter_gastro);
                break;
            case 20:
                id = R.mipmap.ic_accommodation;
                name = context.getString(R.string.filter_accommodation);
                break;
            case 22:
                id = R.mipmap.ic_petrol;
                name = context.getString(R.string.filter_petrol);
                break;
            case 24:
                id = R.mipmap.ic_med;
                name = context.getString(R.string.filter_med);
                break;
            case 27:
                id = R.mipmap.ic_communication;
                name = context.getString(R.string.filter_communication);
                break;
            case 28:
                id = R.mipmap.ic_info_filter;
                name = context.getString(R.string.filter_info);
                break;
            case 30:
                id = R.mipmap.ic_atm;
                name = context.getString(R.string.filter_atm);
                break;
            case 31:
                id = R.mipmap.ic_parking;
                name = context.getString(R.string.filter_parking);
                break;
            default:
                break;
        }
        if (id != -1) {
            imageView.setImageResource(id);
            textView.setText(name);
        }
    }

    /**
     * findViewById gives null for an id the inflated layout lacks, so each bind branch must use
     * only views its type's layout has. The title, img and the row view itself are used for every
     * type.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView address, title, intro, typeName;
        ImageView typeIcon;
        ImageView img;
        LinearLayout containerStars;
        View v;

        public ViewHolder(View itemView) {
            super(itemView);

            address = itemView.findViewById(R.id.address);
            title = itemView.findViewById(R.id.title);
            intro = itemView.findViewById(R.id.intro);
            typeName = itemView.findViewById(R.id.typeName);
            typeIcon = itemView.findViewById(R.id.typeIcon);
            img = itemView.findViewById(R.id.img);
            containerStars = itemView.findViewById(R.id.containerStars);
            v = itemView;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same type, fixed at construction.
        return type;
    }

    @Override
    public int getItemCount() {
        return places.size();
    }
}
