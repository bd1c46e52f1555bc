/*
 * Collects the settings of a confirm dialog through chained setters and turns them into a
 * CustomDialog in create. Each part with no value set is hidden rather than shown empty. The
 * single-button flag picks the centre button, or else the positive and negative pair. Every
 * button, list item and close mark closes the dialog after running its listener.
 */
package com.meltavex.tcamera.android.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.ketcamera.android.R;

/**
 * Builds the app's confirm dialog: optional icon, title and message, an optional list of items,
 * and either a negative and a positive button or one centre button. Every button and item closes
 * the dialog after running its listener.
 */
public class ConfirmDialog {

    private Context context;
    private String title;
    private int titleColor;
    /**
     * Needed because every int, 0 included, can be a colour value, so titleColor alone cannot tell
     * "not set" apart from a real colour.
     */
    private boolean hasTitleColor;
    private String message;
    private int iconRes;
    private String[] items;
    private AdapterView.OnItemClickListener itemListener;
    private String positiveText;
    private View.OnClickListener positiveListener;
    private String negativeText;
    private View.OnClickListener negativeListener;
    /**
     * When true, create ignores the positive and negative settings. When false, it ignores the
     * centre text and listener.
     */
    private boolean singleButton;
    private String centerText;
    private View.OnClickListener centerListener;
    private View.OnClickListener closeListener;
    private int styleFlags;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public ConfirmDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ConfirmDialog setTitleColor(int color) {
        this.titleColor = color;
        this.hasTitleColor = true;
        return this;
    }

    public ConfirmDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public ConfirmDialog setIcon(int resId) {
        this.iconRes = resId;
        return this;
    }

    /**
     * A null or empty array hides the list. A null listener still lets a tap close the dialog.
     */
    public ConfirmDialog setItems(String[] items, AdapterView.OnItemClickListener listener) {
        this.items = items;
        this.itemListener = listener;
        return this;
    }

    /**
     * The resource id is turned into text now, through the context, not later in create.
     */
    public ConfirmDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        return setPositiveButtonText(context.getString(textRes), listener);
    }

    public ConfirmDialog setPositiveButtonText(String text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ConfirmDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        return setNegativeButtonText(context.getString(textRes), listener);
    }

    public ConfirmDialog setNegativeButtonText(String text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    /**
     * Shows only the centre button.
     */
    public ConfirmDialog useSingleButton() {
        this.singleButton = true;
        return this;
    }

    public ConfirmDialog setCenterButton(String text, View.OnClickListener listener) {
        this.centerText = text;
        this.centerListener = listener;
        return this;
    }

    /**
     * A close mark in the corner; the listener runs when it is tapped.
     */
    public ConfirmDialog setCloseListener(View.OnClickListener listener) {
        this.closeListener = listener;
        return this;
    }

    /**
     * Window style bits of the caller, kept with the dialog.
     */
    public ConfirmDialog setStyleFlags(int flags) {
        this.styleFlags = flags;
        return this;
    }

    public CustomDialog build() {
        return create();
    }

    public CustomDialog create() {
        // Each call builds a new dialog and inflates a new view, so one builder can make several
        // dialogs that share its listeners.
        final CustomDialog dialog = new CustomDialog(context);
        View root = LayoutInflater.from(context).inflate(R.layout.vc_0_0_1_renren_dialog_layout, null);

        ImageView iconView = (ImageView) root.findViewById(R.id.renren_dialog_icon_view);
        // 0 stands for no icon, which hides the view, since resource ids are never 0.
        if (iconRes != 0) {
            iconView.setImageResource(iconRes);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        TextView titleView = (TextView) root.findViewById(R.id.renren_dialog_title_view);
        // showText always runs first, so the colour is applied only when the title is actually
        // shown.
        if (showText(titleView, title) && hasTitleColor) {
            titleView.setTextColor(titleColor);
        }

        showText((TextView) root.findViewById(R.id.renren_dialog_message_view), message);

        ListView listView = (ListView) root.findViewById(R.id.renren_dialog_list_view);
        if (items != null && items.length > 0) {
            listView.setAdapter(new ArrayAdapter<String>(context, R.layout.vc_0_0_1_renren_dialog_list_item,
                    R.id.menu_text, items));
            // The wrapper reads the itemListener field when a tap happens, not when the dialog is
            // built. Calling setItems after create therefore changes what an already built dialog
            // calls.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (itemListener != null) {
                        itemListener.onItemClick(parent, view, position, id);
                    }
                    // The dialog is closed after the caller's listener has run, so the listener
                    // still sees it open.
                    dialog.dismiss();
                }
            });
            listView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.GONE);
        }

        TextView okButton = (TextView) root.findViewById(R.id.renren_dialog_ok_btn);
        TextView cancelButton = (TextView) root.findViewById(R.id.renren_dialog_cancel_btn);
        TextView centerButton = (TextView) root.findViewById(R.id.renren_dialog_neutral_btn);
        // Only one group of buttons is bound. The other group is hidden even if its text was set.
        if (singleButton) {
            okButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            bindButton(dialog, centerButton, centerText, centerListener);
        } else {
            centerButton.setVisibility(View.GONE);
            bindButton(dialog, okButton, positiveText, positiveListener);
            bindButton(dialog, cancelButton, negativeText, negativeListener);
        }

        View closeView = root.findViewById(R.id.renren_dialog_content_delete);
        // The close mark appears only when a listener was given. Its click handler reads
        // closeListener at tap time, the same way the item wrapper does.
        if (closeListener != null) {
            closeView.setVisibility(View.VISIBLE);
            closeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeListener.onClick(v);
                    dialog.dismiss();
                }
            });
        } else {
            closeView.setVisibility(View.GONE);
        }

        // The root was inflated with no parent, so it gets its layout parameters only here, as the
        // dialog's content.
        dialog.setContentView(root);
        return dialog;
    }

    /**
     * Shows the text in the view, or hides the view when there is none; true when shown.
     */
    private static boolean showText(TextView view, String text) {
        // Both null and "" count as no text and hide the view, and the false result lets callers
        // skip further setup.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
            return false;
        }
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        return true;
    }

    private void bindButton(final CustomDialog dialog, TextView button, String text, final View.OnClickListener listener) {
        // A button with no text stays hidden and gets no click handler, so its listener is never
        // used.
        if (!showText(button, text)) {
            return;
        }
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A null listener is allowed. The tap then only closes the dialog.
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
    }
}
