/*
 * Shows a modal waiting dialog: show builds, labels and displays one in a single call and returns
 * it, and dismissDialog later closes it.
 */
package com.vallavan.vallavan.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.TextView;

import com.vallavan.vallavan.R;

/**
 * Modal waiting dialog with a message.
 */
public class DialogLoading extends Dialog {

    public DialogLoading(Context context) {
        super(context, R.style.waitDialog);
        // Has to come before setContentView, because Android rejects window features requested
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.waitingdialg_lay);
        setCanceledOnTouchOutside(false);
    }

    public static DialogLoading show(Context context, CharSequence message, boolean cancelable,
                                     DialogInterface.OnCancelListener cancelListener) {
        DialogLoading dialog = new DialogLoading(context);
        ((TextView) dialog.findViewById(R.id.waiting_tv_text)).setText(message);
        // cancelable decides whether the back key can close it; touching outside never does.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(DialogLoading dialog) {
        // Accepts null or an already closed dialog, so it can be called more than once.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
