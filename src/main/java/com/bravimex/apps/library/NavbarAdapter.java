/*
 * Builds navbar rows from NavbarItem objects, inflating navbar_item for each position. A row shows
 * the item's text and drawable and hides the divider unless the item is a divider. The icon is
 * tinted with the item's own color or with a white or black fallback chosen from the TV flag and
 * the forced dark foreground. On TV, unless dark foreground is forced, the text turns white as
 * well.
 */
package com.bravimex.apps.library;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class NavbarAdapter extends BaseAdapter {
    private Context c;
    private ArrayList<NavbarItem> items;
    private boolean isTvDevice = false;
    private boolean forceDarkForeground = false;

    /**
     * With a null context nothing is stored, which leaves items null and both flags false.
     */
    public NavbarAdapter(Context c, ArrayList<NavbarItem> items, boolean isTV, boolean forceDF) {
        if(c != null) {
            isTvDevice = isTV;
            this.c = c;
            this.items = items;
            forceDarkForeground = forceDF;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get Navbar Item to Show
        NavbarItem i = items.get(position);

        // Inflate Interface
        LayoutInflater vi = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(R.layout.navbar_item, null);

        // Declare Elements
        LinearLayout llDivider = (LinearLayout) v.findViewById(R.id.navbar_divider);
        TextView tvItemText = (TextView) v.findViewById(R.id.navbar_item_text);
        ImageView ivIcon = (ImageView) v.findViewById(R.id.navbar_icon);

        // Set Divider
        if(!i.getIsDivider()){
            // Only items that are not dividers hide the divider view.
            llDivider.setVisibility(View.GONE);
        }

        // Set Item Text
        tvItemText.setText(i.getText());

        // Set Icon
        ivIcon.setImageResource(i.getDrawable());

        // Icon Color Filter
        if(i.getColor() != null && i.getColor().length() == 7 && i.getColor().startsWith("#") && (isTvDevice || !i.getColor().contentEquals("#ffffff"))) {
            ivIcon.setImageAlpha(255);
            ivIcon.setColorFilter(Color.parseColor(i.getColor()));
        } else if(isTvDevice && !forceDarkForeground) {
            // Fallback on TV when dark foreground is not forced: a white icon at alpha 182 of 255.
            ivIcon.setImageAlpha(182);
            ivIcon.setColorFilter(Color.parseColor("#ffffff"));
        } else {
            // Every other case gets a black icon at alpha 138.
            ivIcon.setImageAlpha(138);
            ivIcon.setColorFilter(Color.parseColor("#000000"));
        }

        // Text Color for TV Devices
        if(isTvDevice && !forceDarkForeground) {
            TextView tvText = (TextView) v.findViewById(R.id.navbar_item_text);
            tvText.setTextColor(Color.parseColor("#ffffff"));
        }

        return v;
    }
}
