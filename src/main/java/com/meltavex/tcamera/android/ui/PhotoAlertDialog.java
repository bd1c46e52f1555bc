/*
 * Builds the photo editor's alert through a nested builder. The builder turns resource ids into
 * text when each setter is called, then create puts the message and whichever buttons have text
 * onto a new dialog.
 */
package com.meltavex.tcamera.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The alert of the photo editor, with a message and a positive and a negative button.
 */
public class PhotoAlertDialog extends AlertDialog {

    /**
     * Protected, so other classes get instances through Builder.create.
     */
    protected PhotoAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {

        private Context context;
        private int style;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Style bits of the caller, kept with the dialog.
         */
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setMessage(int resId) {
            // getText keeps any styling in the string resource and resolves it against the
            // builder's context right away.
            this.message = context.getText(resId);
            return this;
        }

        public Builder setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getText(resId);
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getText(resId);
            this.negativeListener = listener;
            return this;
        }

        public PhotoAlertDialog create() {
            // Each create call makes a new dialog from the values held so far.
            PhotoAlertDialog dialog = new PhotoAlertDialog(context);
            dialog.setMessage(message);
            // A button is added only when its text was set, and its listener is passed as it is,
            // even if null.
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            return dialog;
        }
    }
}
