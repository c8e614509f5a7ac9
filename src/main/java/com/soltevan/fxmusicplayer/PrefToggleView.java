/*
 * A single settings row: a title on the left, a toggle taking the right third, and a gray divider
 * line along the bottom. Each change of the toggle is written at once to the default shared
 * preferences under the bound key, so bind must be called before the user can toggle the row.
 */
package com.soltevan.fxmusicplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Shows up list preferences in a list as bool toggles.
 *
 */
public final class PrefToggleView extends ViewGroup{

	private TextView titleView;
	ToggleButton toggle;
	private View divider;
	private String title;
	String key;

	/**
	 * Static, so every row shares this height, and onLayout uses it in place of the height the
	 * parent gives.
	 */
	static public int rowHeight =  150;
	private boolean defaultChecked;
	boolean checked;
	SharedPreferences prefs;

	public PrefToggleView(Context context){

		super(context);
		titleView = new TextView(context);
		toggle = new ToggleButton(context);
		divider = new View(context);

		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		divider.setBackgroundColor(Color.GRAY);

		// commit writes synchronously, so the stored value is already updated when this listener
		// returns.
		toggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
				
				PrefToggleView.this.checked = isChecked;

				// Store the changes in Application Settings
				SharedPreferences.Editor editor = prefs.edit();		
				editor.putBoolean(key, checked);
				editor.commit();
			}
		});

		titleView.setTextSize(12.0f);
		titleView.setHeight(rowHeight - 20); 
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		this.addView(titleView);
		this.addView(toggle);
		this.addView(divider);
	}

	public void setTitle(String title){
		this.title = title;
		titleView.setText(title);
	}

	public void bind(String key, boolean defValue){

		this.key = key;
		this.defaultChecked = false;

		this.prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.instance.getApplicationContext());
		// setChecked fires the listener above when the state changes, which writes the loaded
		// value back under the same key.
		toggle.setChecked(prefs.getBoolean(this.key, this.defaultChecked));
	}

	
	/**
	 * Callback used to position the children in the view. This is called by
	 * Android.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b){

		// Example with w = 300: toggleWidth = 100, so the title spans x 10 to 200 and the toggle x
		// 200 to 300, both at y 10 to 140, and the divider covers y 149 to 150.
		int w = r - l;
		int h = rowHeight;

		int h2 = h - 10;
		int toggleWidth = w / 3;
		int p = 10;
		titleView.layout(p, p, w-toggleWidth, h2);

		toggle.layout(w-toggleWidth, p, w, h2);
		divider.layout(0, h-1, w, h);
	}

	/**
	 * This replaces the listener set in the constructor, so toggles stop reaching the preferences
	 * unless the new listener writes them.
	 */
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){

		this.toggle.setOnCheckedChangeListener(listener);
	}

}
