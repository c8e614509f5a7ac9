/*
 * Shows the consent terms with clickable links, and records consent only when the give-consent
 * button is tapped.
 */
package com.soltevan.fxmusicplayer;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Dialog in which the user can give consent to data collection.
 */
public final class ConsentDialog extends Dialog {

	private TextView messageView;

	public ConsentDialog(Context context, Message message) {
		super(context);

		setContentView(R.layout.consent_dialog);
		this.messageView = findViewById(R.id.message);

		// If the link handling cannot be set, the error is logged and the dialog still shows the
		// terms as plain text.
		try{
			messageView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		catch(Exception exception){
			Log.e("Consent", "Exception with setMovementMethod", exception);
		}

		this.messageView.setText(PrivacyConsent.INSTANCE.buildTermsText(MainActivity.instance));
		this.setTitle(R.string.perm_message_title);

		Button button = findViewById(R.id.give_consent);

		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is stored before the SDK is started, and the terms are marked as
				// handled afterwards. Only this click path writes any consent state, so closing
				// the dialog in any other way records nothing.
				PrivacyConsent.INSTANCE.setDataSdkEnabled(true, MainActivity.instance);
				MainActivity.instance.enableDataSdk();
				PrivacyConsent.INSTANCE.setTermsInited(MainActivity.instance, true);
				dismiss();
			}
		});
	}
}
