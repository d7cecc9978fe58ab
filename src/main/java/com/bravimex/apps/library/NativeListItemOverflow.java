/*
 * Holds one overflow entry shown under a native list row: text before and after, an optional '#'
 * text color and an optional icon URL.
 */
package com.bravimex.apps.library;

public class NativeListItemOverflow {
    private String preText;
    private String postText;
    private String iconUrl;
    private String textColor;

    /**
     * textColor comes before iconUrl here, unlike the field order.
     */
    public NativeListItemOverflow(String preText, String postText, String textColor, String iconUrl) {
        this.preText = preText;
        this.postText = postText;
        this.iconUrl = iconUrl;
        this.textColor = textColor;
    }

    public String getPreText() {
        return preText;
    }

    public String getPostText() {
        return postText;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTextColor() { return textColor; }
}
