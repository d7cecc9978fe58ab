/*
 * Builds a dialog whose body is a six-column grid of 24 clickable colour squares, 48 dp each, one
 * for each entry of COLORS, which makes four rows. A tap passes that entry's string unchanged to
 * the listener set beforehand and closes the dialog; Cancel closes it with no callback.
 */
package com.bravimex.apps.library;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridLayout;

/**
 * Description: A dialog with a grid of colour swatches; the chosen colour goes to the listener as
 * "#rrggbb".
 * Package: com.bravimex.apps.library
 */
public class ColorPickerDialogFragment extends DialogFragment {

    private static final String[] COLORS = {
            "#f44336", "#e91e63", "#9c27b0", "#673ab7", "#3f51b5", "#2196f3", "#03a9f4", "#00bcd4",
            "#009688", "#4caf50", "#8bc34a", "#cddc39", "#ffeb3b", "#ffc107", "#ff9800", "#ff5722",
            "#795548", "#9e9e9e", "#607d8b", "#000000", "#333333", "#666666", "#cccccc", "#ffffff"};

    public interface onColorSelectedListener {
        void onColorSelected(String color);
    }

    /**
     * With no listener set, a tap only closes the dialog.
     */
    private onColorSelectedListener colorSelected;

    public void setOnColorSelectedListener(onColorSelectedListener listener) {
        colorSelected = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(6);
        // Converts 48 dp to pixels: at a density of 2.0, each square is 96 pixels wide and 96
        // high.
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (final String color : COLORS) {
            View swatch = new View(getActivity());
            swatch.setBackgroundColor(Color.parseColor(color));
            // The hex string doubles as the content description, which accessibility services read
            // out for the square.
            swatch.setContentDescription(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (colorSelected != null)
                        colorSelected.onColorSelected(color);
                    dismiss();
                }
            });
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            // These margins are in raw pixels, not dp.
            lp.setMargins(4, 4, 4, 4);
            grid.addView(swatch, lp);
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle("Pick a Color")
                .setView(grid)
                .setNegativeButton("Cancel", null)
                .create();
    }
}
