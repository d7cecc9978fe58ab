package com.valvozo.android.ui.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import ads.display.ActionButton;

/**
 * The ad's call-to-action button: the server's text and colours, at its position.
 */
public class ActionButtonView extends TextView {
    private ActionButton actionButton;

    public ActionButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActionButton(ActionButton button) {
        actionButton = button;
        if (button != null) {
            setText(button.getText());
            setTextColor(button.getTextColor());
            setBackgroundColor(button.getBackgroundColor());
            setTranslationX(button.getXPosition());
            setTranslationY(button.getYPosition());
        }
    }

    /**
     * @return True when the ad has a button with text
     */
    public boolean canBeShown() {
        return actionButton != null && !TextUtils.isEmpty(actionButton.getText());
    }

    public void reset() {
        actionButton = null;
        setText("");
        setVisibility(View.GONE);
    }
}
