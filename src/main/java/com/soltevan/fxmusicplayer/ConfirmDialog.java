/*
 * Shows a confirm dialog that, on OK, delivers a prepared Message to its Handler target and then
 * closes. Cancel and the back key close it without sending anything.
 */
package com.soltevan.fxmusicplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;
import android.view.View;
import android.widget.Button;

public final class ConfirmDialog extends Dialog {

    private Message message;

    public ConfirmDialog(Context context, Message msg) {
        super(context);

        final ConfirmDialog dialog = this;
        setContentView(R.layout.confirm_dialog);
        setTitle(R.string.app_name);

        Button okButton = findViewById(R.id.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The field is read when the button is tapped, by which time the assignment
                // further down has run.
                message.sendToTarget();
                dialog.dismiss();
            }
        });

        Button cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        message = msg;

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
            }
        });
    }
}
