/*
 * Holds one menu entry's label, icon drawable, color, tag and divider flag; one constructor takes
 * a drawable resource directly, the other derives it from an icon name through IconSetter.
 */
package com.bravimex.apps.library;

/**
 * Simple class to hold NavbarItems
 */
public class NavbarItem {
    private String text;
	private int drawable;
	private String color;
    private String icon;
    private String tag;
    /**
     * Starts false; only setIsDivider changes it after construction.
     */
    private boolean isDivider = false;

    public NavbarItem(String text, int drawable, String color, String tag) {
		this.text = text;
        // No icon name here, since the resource is supplied directly.
        this.icon = null;
		this.color = color;
        this.tag = tag;

		this.drawable = drawable;
    }
	
	public NavbarItem(String text, String icon, String color, String tag) {
		this.text = text;
		this.icon = icon;
		this.color = color;
        this.tag = tag;
		// The drawable comes from the icon name, so both fields match.
		this.drawable = IconSetter.GetIconResource(icon);
	}

    public String getTag() {
        return tag;
    }

	public String getText() {
		return text;
	}

	public int getDrawable() {
		return drawable;
	}

	public String getColor() {
		return color;
	}

    public boolean getIsDivider() {
        return isDivider;
    }

    public void setIsDivider(boolean isDivider) {
        this.isDivider =isDivider;
    }
}
