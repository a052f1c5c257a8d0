/*
 * Shows a grid of menu tiles built from MenuDataSet entries, each with an image and a title. Every
 * tile is sized to the w by h values passed in, and clicks are reported by position through
 * OnClick.
 */
package com.callafen.wegrow.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.callafen.wegrow.R;
import com.callafen.wegrow.model.list.MenuDataSet;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {
    List<MenuDataSet> list = new ArrayList<>();
    Context context;
    OnClick onClick;
    /**
     * Tile height and width, applied to every item view in ViewHolder.
     */
    int h, w;

    public MenuAdapter(List<MenuDataSet> list, Context context, int h, int w, OnClick onClick) {
        this.list = list;
        this.context = context;
        this.onClick = onClick;
        this.h = h;
        this.w = w;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root gets no layout params from the XML; ViewHolder sets
        // them explicitly to w by h.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_menu_grid, null));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.menuPhoto.setImageResource(list.get(position).getImgRes());
        holder.menuTitle.setText(list.get(position).getTitle());
        // Tiles 0, 3 and 4 get the translucent accent strip behind their titles, and all other
        // tiles get the translucent primary one.
        if (position == 0 || position == 3 || position == 4)
            holder.menuTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccentTransparent));
        else
            holder.menuTitle.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimaryTransparent));
        holder.v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClick is called without a null check, so the constructor must receive a
                // listener.
                onClick.onClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The constructor replaces the initial empty list with whatever is passed, so a null list
        // there would fail here.
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView menuTitle;
        ImageView menuPhoto;
        View v;

        public ViewHolder(View itemView) {
            super(itemView);
            // FrameLayout params carry the w and h held by the outer adapter, so every holder gets
            // the same size.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
            itemView.setLayoutParams(params);
            menuPhoto = itemView.findViewById(R.id.menuPhoto);
            menuTitle = itemView.findViewById(R.id.menuTitle);
            v = itemView;
        }
    }

    public interface OnClick {
        void onClick(int position);
    }
}
