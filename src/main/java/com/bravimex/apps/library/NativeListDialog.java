/*
 * Shows a list of NativeListItem rows in a support-library dialog fragment, with a title and a
 * dismiss button. newInstance packs the title, button text, accent, theme and docking into the
 * arguments, and onCreateView reads them to color the frame and build the adapter. Items may
 * arrive through setList before or after the view exists; in both cases the ListView ends up with
 * a NativeListAdapter in the chosen theme. When a listener is registered, tapping a row closes the
 * dialog and passes the item to that listener.
 */
package com.bravimex.apps.library;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class NativeListDialog extends DialogFragment {
    private Boolean darkTheme = false;
    private Boolean isDocked = false;
    private ListView listMain;
    private ArrayList<NativeListItem> items;
    /**
     * Stays null until setOnDialogOptionSelectedListener is called; while it is null, row taps do
     * nothing.
     */
    private onDialogOptionSelectedListener dialogOptionSelected;

    public NativeListDialog (){
        dialogOptionSelected = null;
    }

    /**
     * The accent must be non-null because onCreateView calls startsWith on it directly; a value
     * without a leading '#' keeps the theme's button color.
     */
    public static NativeListDialog newInstance(String title, String dismiss, Boolean isDark, String accent, Boolean docked) {
        NativeListDialog frag = new NativeListDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("dismiss", dismiss);
        args.putString("accent", accent);
        args.putBoolean("isDark", isDark);
        args.putBoolean("isDocked", docked);
        frag.setArguments(args);
        return frag;
    }


    public interface onDialogOptionSelectedListener {
        void onDialogOptionSelected(NativeListItem item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.native_list_fragment, container, false);
        Bundle args = getArguments();

        LinearLayout llBackground = (LinearLayout) v.findViewById(R.id.nlv_background_holder);
        Button buttonDismiss = (Button) v.findViewById(R.id.nlv_dismiss_button);
        TextView tvTitle = (TextView) v.findViewById(R.id.nlv_title);

        // get custom settings from arguments
        isDocked = args.getBoolean("isDocked");
        // The theme flag is set here, before the adapter is built below, so the rows get the same
        // dark or light text colors as the frame.
        if(args.getBoolean("isDark")) {
            darkTheme = true;
            llBackground.setBackgroundColor(Color.parseColor("#222222"));
            buttonDismiss.setTextColor(Color.parseColor("#29B6F6"));
            tvTitle.setTextColor(Color.parseColor("#ffffff"));
        } else {
            llBackground.setBackgroundColor(Color.parseColor("#ffffff"));
            buttonDismiss.setTextColor(Color.parseColor("#039BE5"));
            tvTitle.setTextColor(Color.parseColor("#000000"));
        }

        // The accent overrides the theme color. For example, with isDark true and accent
        // "#FF5722", the button ends up "#FF5722" rather than "#29B6F6".
        if(args.getString("accent").startsWith("#")) {
            buttonDismiss.setTextColor(Color.parseColor(args.getString("accent")));
        }
        tvTitle.setText(args.getString("title"));
        buttonDismiss.setText(args.getString("dismiss"));

        buttonDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        listMain = (ListView) v.findViewById(R.id.nlv_list);
        listMain.setOnItemClickListener(listItemClicked);

        // setList may already have stored items before the view existed; in that case the adapter
        // is built now.
        if(items != null) {
            listMain.setAdapter(new NativeListAdapter(this.getActivity(), items, darkTheme));
        }

        return v;
    }

    public void onResume() {
        // An undocked dialog is stretched to fill the screen, while a docked one keeps the
        // window's own size.
        if (!isDocked) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

        super.onResume();
    }

    /**
     * Keeps the list for a later onCreateView and, when the view already exists, puts in a new
     * adapter at once.
     */
    public void setList(ArrayList<NativeListItem> i) {
        items = i;

        if(listMain != null){
            listMain.setAdapter(new NativeListAdapter(this.getActivity(), i, darkTheme));
        }
    }

    private AdapterView.OnItemClickListener listItemClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Get Item
            NativeListItem nli = (NativeListItem) listMain.getAdapter().getItem(position);

            if (dialogOptionSelected != null) {
                // The dialog is dismissed before the callback runs, so the listener is invoked
                // while the dialog is closing.
                dismiss();
                dialogOptionSelected.onDialogOptionSelected(nli);
            }
        }
    };

    public void setOnDialogOptionSelectedListener(onDialogOptionSelectedListener listener) {
        dialogOptionSelected = listener;
    }

}
