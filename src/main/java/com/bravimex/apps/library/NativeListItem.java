/*
 * Holds the data for one native list row: an optional image URL, title, description and status,
 * the title and status colors, a tag and a list of overflow entries. The adapter hides null or
 * empty text and uses theme colors when a color is null or lacks '#'.
 */
package com.bravimex.apps.library;

import java.util.ArrayList;

public class NativeListItem {
    private String imageURL;
    private String title;
    private String description;
    private String status;
    private ArrayList<NativeListItemOverflow> overflowItems;
    private String tag;
    private String statusColor;
    private String titleColor;

    /**
     * The arguments come in a different order from the fields: titleColor follows the title, and
     * statColor follows status.
     */
    public NativeListItem(String image, String t, String titleColor, String d, String status, String statColor, ArrayList<NativeListItemOverflow> oFlow, String tag){
        imageURL = image;
        title = t;
        description = d;
        this.status = status;
        overflowItems = oFlow;
        this.titleColor = titleColor;
        statusColor = statColor;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<NativeListItemOverflow> getOverflowItems() {
        return overflowItems;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getStatusColor() {
        return statusColor;
    }

    /**
     * Creates the list on first use when none was given; otherwise it appends to the very list
     * passed to the constructor.
     */
    public void addOverflowItem(NativeListItemOverflow item) {
        if(overflowItems == null){
            overflowItems = new ArrayList<>();
        }
        overflowItems.add(item);
    }
}
