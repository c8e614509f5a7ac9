/*
 * Saves the current band settings of the shared ControlPanel as a named preset, then selects and
 * loads that preset by name. If the name already exists, a toast is shown and nothing is saved.
 * The existing preset with that name is still selected and loaded, so the user lands on it either
 * way.
 */
package com.soltevan.fxmusicplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

public class PresetActivity extends Activity {

	EditText nameField;
	private ImageButton saveButton;
	private ImageButton cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preset);
		
		nameField = findViewById(R.id.name_input);
		saveButton = findViewById(R.id.save_button);
		cancelButton = findViewById(R.id.cancel_button);

		final PresetActivity activity = this;
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String name = nameField.getText().toString();

				// Check whether a preset with this name exists.
				ControlPanel cp = ControlPanel.instance;
				if (cp.presetBank.find(name) != null) {
					Toast.makeText(ControlPanel.instance.getContext(), "Preset Name Exists", Toast.LENGTH_LONG).show();
				} else {
					
					Preset preset = new Preset();
					preset.setName(name);
					// Copies one bypass flag and one value per band, using the same index as
					// bandControls.
					for (int j = 0; j < cp.bandControls.length; j++) {
						preset.setBypassed(j, cp.bandControls[j].isBypassed());
						preset.setValue(j, cp.bandControls[j].getValue());
					}

					cp.presetBank.add(preset);
					cp.savePresets();

				}
				// The index passed to selectPreset is the name's position in getPresetNames. If no
				// entry matches, the selection is left unchanged.
				String[] items = ControlPanel.instance.getPresetNames();
				for (int i = 0; i < items.length; i++) { 
					if (name.equals(items[i])) {
						MainActivity.instance.selectPreset(i);
						break;
					}
				}
				
				ControlPanel.instance.loadPreset(name);
				activity.finish();
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

	}
}
