/*
 * A vertical settings list of five rows: two preference toggles and three buttons, each one
 * fifteenth of the view's height. setup builds the rows, binds the toggles to preference keys,
 * attaches listeners and adds the rows; onLayout then sizes them. When MainActivity reports pro,
 * both methods drop the last row, so the added and laid-out rows match. Switching the data toggle
 * on resets the terms flag and opens the consent dialog. Switching it off stops several data
 * collectors and records the refusal.
 */
package com.soltevan.fxmusicplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.braleno.sdk.AMSDK;
import com.opensignal.datacollection.OpenSignalNdcSdk;
import com.plusive.Propaganda;

public class SettingsView extends ViewGroup {
	PrefToggleView luminatiRow;
	Context context;
	private PrefToggleView dataSdkRow;
	private SettingsItemView rateRow;
	private SettingsItemView websiteRow;
	private SettingsItemView appRow;
	/**
	 * The order here is the display order from top to bottom, and the last entry is the one
	 * dropped for pro.
	 */
	private ViewGroup[] rows;
	private int rowHeight;

	public SettingsView(Context context) {
		super(context);
		this.context = context;
		setup(context);

	}

	public SettingsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setup(context);
	}

	public SettingsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setup(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SettingsView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		this.context = context;
		setup(context);
	}

	private void setup(Context context) {
		// Add the rows
		rows = new ViewGroup[5];
		rows[0] = luminatiRow = new PrefToggleView(context);
		rows[1] = dataSdkRow = new PrefToggleView(context);
		rows[2] = websiteRow = new SettingsItemView(context);
		rows[3] = rateRow = new SettingsItemView(context);
		rows[4] = appRow = new SettingsItemView(context);

		// Read before any layout has run, so it is whatever PrefToggleView holds at this point;
		// onLayout later overwrites the static value.
		rowHeight = PrefToggleView.rowHeight;
		
		luminatiRow.bind("LUMINATI_SDK_ENABLED", false);
		luminatiRow.setTitle(context.getString(R.string.luminati_sdk));
		
		dataSdkRow.bind("DATA_SDK_ENABLED", false);
		dataSdkRow.setTitle(context.getString(R.string.data_sdk));
		rateRow.setTitle(context.getString(R.string.rate_us));
		websiteRow.setTitle(context.getString(R.string.select_another_app));
		appRow.setTitle(context.getString(R.string.title_activity_pro));

		// The rating row opens this app's store page.
		rateRow.button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MainActivity.openMarket(context, context.getPackageName());
			}
		});

		final SettingsView settingsView = this;
		luminatiRow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String value_off = settingsView.getResources().getString(R.string.luminati_off);
				String value_on = settingsView.getResources().getString(R.string.luminati_on);
				String msg = isChecked ? value_on : value_off;

				Toast.makeText(context, msg,Toast.LENGTH_SHORT).show();

				if (isChecked) {
					MainActivity.instance.setLuminatiEnabled(true);
				} else {
					MainActivity.instance.setLuminatiEnabled(false);
				}

			}
		});
		
		dataSdkRow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor edit = prefs.edit();
				
				String value_off = settingsView.getResources().getString(R.string.data_sdk_off);
				String value_on  = settingsView.getResources().getString(R.string.data_sdk_on);
				String msg = isChecked ? value_on : value_off;

				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

				// Turning the toggle on does not write DATA_SDK_ENABLED here. It resets
				// TERMS_OF_SERVICE_INITED, so PrivacyActivity shows its terms container again, and
				// opens the consent dialog over SettingsActivity.
				if (isChecked) {
					
					edit.putBoolean("TERMS_OF_SERVICE_INITED", false);
					edit.apply();				
					MainActivity.instance.showConsentDialog(SettingsActivity.instance, true);
				} else {					
					
                    // Every stop call except the consent setter has its own try block, so one
                    // collector failing does not skip the ones after it.
                    try{
                    OpenSignalNdcSdk.stopDataCollection(MainActivity.appContext);
                    } catch (com.opensignal.datacollection.b.d_2 e){
                        e.printStackTrace();
                    }
                    try {
                        Propaganda.stop(MainActivity.appContext);
                    } catch (Exception e) {
                    }
                    try {
                        com.mobknowsdk.d.a_2.a(MainActivity.instance, "false");
                    }catch (Exception e){
                    }
                   AMSDK.setGdprConsent(MainActivity.instance, AMSDK.GdprConsent.DISAGREE);
                    try {
                        com.tiendeo.geotracking.a_2.b(MainActivity.appContext);
                    } catch (Exception e) {
                    }
                    Log.v("Stop SDK Data", "Stop SDK Data");

					// Marking the terms as handled while DATA_SDK_ENABLED is false records an
					// explicit refusal, and PrivacyActivity will hide its terms container.
					edit.putBoolean("TERMS_OF_SERVICE_INITED", true);
					edit.putBoolean("DATA_SDK_ENABLED", false);
					edit.apply();
				}

			}
		});

		String shareMessage = context.getString(R.string.share_message);
		websiteRow.action = 0;
		websiteRow.target = shareMessage;
		appRow.action = 2;
		appRow.target = "com.soltevan.portablepianounlocker";
		websiteRow.button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_website, 0, 0, 0);
		
		int last = rows.length;
		
		// Must give the same answer as in onLayout, or a row would be laid out without having been
		// added, or added without being laid out.
		if (MainActivity.instance.isPro()) {
			// The pro version hides the last row.
			last = last - 1;
		}

		for(int i = 0; i < last; i++){
			this.addView(rows[i]);
		}
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int h = b - t;
		// Row height is a fixed fifteenth of the view's height, whatever the row count. For
		// example, 900 px gives 60 px rows, so five rows fill the top 300 px.
		int itemHeight = h/15;
		
		// Written before the rows are laid out, so each SettingsItemView's own onLayout uses this
		// same height for its button and divider.
		PrefToggleView.rowHeight = itemHeight;
		
		int last = rows.length;
		
		if (MainActivity.instance.isPro()) {
			// The pro version hides the last row.
			last = last - 1;
		}
		
		for(int i = 0; i < last; i++){
			rows[i].layout(0, i*itemHeight, r - l, (i+1)*itemHeight);
		}
	}
}
