/*
 * Asks for a name in a dialog with a fixed label and an editable field filled with the given text.
 * OK sends the given Message to its target with obj set to the label text followed by the typed
 * text, while Cancel only closes the dialog.
 */
package com.soltevan.fxmusicplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public final class InputDialog extends Dialog {

    private View.OnClickListener okListener;
    private TextView messageView;
    private EditText inputField;
    private String initialText;
    private Message callbackMessage;
    private View.OnClickListener cancelListener;

    public InputDialog(Context context, Resources res, String message, String text, Message msg) {
        super(context);

        final InputDialog dialog = this;

        okListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Joins with no separator, so a label "Music/" and input "mix" give "Music/mix".
                callbackMessage.obj = messageView.getText().toString() + inputField.getText().toString();
                callbackMessage.sendToTarget();
                dialog.dismiss();
            }
        };

        cancelListener = new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        setContentView(R.layout.input_dialog);
        setTitle(res.getString(R.string.new_file));

        inputField = findViewById(R.id.editbox);
        initialText = text;
        inputField.setText(initialText);

        Button okButton = findViewById(R.id.okbutton);
        okButton.setOnClickListener(okListener);
        Button cancelButton = findViewById(R.id.cancelbutton);
        cancelButton.setOnClickListener(cancelListener);

        // Assigned after the listeners are created; they read it only when tapped.
        callbackMessage = msg;
        messageView = findViewById(R.id.messagelabel);
        messageView.setText(message);
    }
}
