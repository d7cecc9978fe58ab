package com.valvozo.android.ui;

/**
 * The kind of a card (its "type"): a recommended video, an app-store ad or a content ad.
 */
public enum CardType {
    RECOMMENDATION, APPSTORE, CONTENT;

    /**
     * @return The card type named by the value (any case), or null for an unknown or empty one
     */
    public static CardType fromValue(String typeName) {
        for (CardType type : values()) {
            if (type.name().equalsIgnoreCase(typeName)) {
                return type;
            }
        }
        return null;
    }
}
