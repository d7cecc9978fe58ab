/*
 * Feeds a ListView with rows built from NativeListItem objects, each inflated from
 * native_list_item. For every position, getView hides the icon, title, description or status view
 * when its value is missing and fills it otherwise. Text takes the item's own "#" color when there
 * is one, or else white on a dark theme and black on a light one. Each overflow entry of the item
 * becomes an extra row appended into the row's overflow container, and its icon is handed to the
 * ImageLoader singleton.
 */
package com.bravimex.apps.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class NativeListAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<NativeListItem> items;
    /**
     * Picks the fallback text color, white when true and black when false; a null passed to the
     * constructor would fail when getView unboxes it.
     */
    private Boolean darkTheme = false;

    public NativeListAdapter(Activity a, ArrayList<NativeListItem> i, Boolean dark) {
        activity = a;
        items = i;
        darkTheme = dark;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        // Positions double as ids, so an id names a row only while the list keeps its order.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not used, so nothing from an
        // earlier item can carry over into this one.
        NativeListItem i = items.get(position);

        LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent means layout params from the row XML are not resolved
        // against the ListView.
        View v = vi.inflate(R.layout.native_list_item, null);

        ImageView ivIcon = (ImageView) v.findViewById(R.id.nl_iv_icon);
        TextView tvTitle = (TextView) v.findViewById(R.id.nl_tv_title);
        TextView tvDescription = (TextView) v.findViewById(R.id.nl_tv_description);
        TextView tvStatus = (TextView) v.findViewById(R.id.nl_tv_status);
        LinearLayout llOverflow = (LinearLayout) v.findViewById(R.id.nl_ll_overflow);
        // Clears any children the layout itself puts in the overflow container before the item's
        // overflow rows are appended.
        llOverflow.removeAllViews();

        // Get Icon
        if(i.getImageURL() == null){
            // Only null hides the icon; an empty URL is still passed to the loader.
            ivIcon.setVisibility(View.GONE);
        }else{
            ivIcon.setVisibility(View.VISIBLE);

            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(i.getImageURL(), ivIcon);
        }

        // Get Title
        if(i.getTitle() == null || i.getTitle().length() == 0){
            // The title shows only when it is non-null and non-empty; "" hides it just as null
            // does.
            tvTitle.setVisibility(View.GONE);
        }else{
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(i.getTitle());

            // Only the leading '#' is checked, so the rest must be a form Color.parseColor
            // accepts, such as #RRGGBB or #AARRGGBB.
            if(i.getTitleColor() != null && i.getTitleColor().startsWith("#")) {
                tvTitle.setTextColor(Color.parseColor(i.getTitleColor()));
            } else {
                if (darkTheme) {
                    tvTitle.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    tvTitle.setTextColor(Color.parseColor("#000000"));
                }
                // Reads back the color just set and applies it again, so the theme fallback stays
                // in effect.
                tvTitle.setTextColor(tvTitle.getTextColors().getDefaultColor());
            }
        }

        // Get Description
        if(i.getDescription() == null || i.getDescription().length() == 0){
            tvDescription.setVisibility(View.GONE);
        }else{
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setText(i.getDescription());

            // The description has no per-item color; in this branch it follows the theme.
            if(darkTheme) {
                tvDescription.setTextColor(Color.parseColor("#ffffff"));
            } else {
                tvDescription.setTextColor(Color.parseColor("#000000"));
            }
        }

        // Get Status
        if(i.getStatus() == null || i.getStatus().length() == 0){
            tvStatus.setVisibility(View.GONE);
        }else{
            tvStatus.setVisibility(View.VISIBLE);
            tvStatus.setText(i.getStatus());

            // The status uses the same rule as the title: an item color starting with '#' wins,
            // and otherwise the theme color applies.
            if(i.getStatusColor() != null && i.getStatusColor().startsWith("#")) {
                tvStatus.setTextColor(Color.parseColor(i.getStatusColor()));
            } else {
                if (darkTheme) {
                    tvStatus.setTextColor(Color.parseColor("#ffffff"));
                } else {
                    tvStatus.setTextColor(Color.parseColor("#000000"));
                }
            }
        }

        // Get Overflow Items
        if(i.getOverflowItems() != null) {
            for (NativeListItemOverflow o : i.getOverflowItems()) {
                // Adds one overflow row per entry, in list order; the pre and post text are set
                // even when null.
                View vOverflow = vi.inflate(R.layout.native_list_item_overflow, null);

                TextView tvOverflowPre = (TextView) vOverflow.findViewById(R.id.nlo_pre_heading);
                tvOverflowPre.setText(o.getPreText());

                TextView tvOVerflowPost = (TextView) vOverflow.findViewById(R.id.nlo_post_heading);
                tvOVerflowPost.setText(o.getPostText());

                // One color applies to both texts of the entry.
                if(o.getTextColor() != null && o.getTextColor().startsWith("#")) {
                    tvOverflowPre.setTextColor(Color.parseColor(o.getTextColor()));
                    tvOVerflowPost.setTextColor(Color.parseColor(o.getTextColor()));
                } else {
                    if (darkTheme){
                        tvOverflowPre.setTextColor(Color.parseColor("#ffffff"));
                        tvOVerflowPost.setTextColor(Color.parseColor("#ffffff"));
                    } else {
                        tvOverflowPre.setTextColor(Color.parseColor("#000000"));
                        tvOVerflowPost.setTextColor(Color.parseColor("#000000"));
                    }
                }

                ImageView ivVOerflowIndicator = (ImageView) vOverflow.findViewById(R.id.nlo_icon);

                if(o.getIconUrl() == null){
                    ivVOerflowIndicator.setVisibility(View.GONE);
                }else{
                    ivVOerflowIndicator.setVisibility(View.VISIBLE);

                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(o.getIconUrl(), ivVOerflowIndicator);
                }

                llOverflow.addView(vOverflow);

            }
        }

        return v;
    }

}
