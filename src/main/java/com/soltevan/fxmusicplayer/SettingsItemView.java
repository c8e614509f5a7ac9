/*
 * A settings row made of one full-width button, with a one-pixel gray divider along its bottom
 * edge. The owner sets the action code and target after construction, and the click handler reads
 * them at click time. Action 0 opens target as a URL through MainActivity, and action 2 opens the
 * store page for target as a package name. Its height comes from the shared static
 * PrefToggleView.rowHeight.
 */
package com.soltevan.fxmusicplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public final class SettingsItemView extends ViewGroup {
	/**
	 * Defaults to 0, so a row whose owner never sets it opens target as a URL.
	 */
	int action;
	Button button;
	Context context;
	String target;
	private View divider;

	public SettingsItemView(Context context) {
		super(context);
		this.context = context;
		button = new Button(context);
		divider = new View(context);

		button.setBackgroundResource(R.drawable.selector_tab_feature_off);
		button.setTextSize(14);
		button.setTextColor(Color.WHITE);
		button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		action = 0;
		divider.setBackgroundColor(Color.GRAY);
		button.setTextSize(12);

		addView(button);
		addView(divider);
		
		final SettingsItemView item = this;

		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(item.action == 0){
					MainActivity.instance.openUrl(item.target);
				} else if (item.action == 1) {
					MainActivity.instance.startActivity(new Intent(MainActivity.instance, null));
				} else if (item.action == 2) {
					MainActivity.openMarket(item.context, item.target);
				}
			}
		});
	}

	public final void setTitle(final String title) {
		button.setText(title);
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout is redone only when bounds change, so a new rowHeight takes effect at the next
		// size or position change.
		if (!changed) {
			return;
		}

		int height = PrefToggleView.rowHeight;

		// For rowHeight 40, the divider spans y 39–40 and the button spans 0–40. The divider was
		// added after the button, so it is drawn over the button's last pixel row.
		divider.layout(0, height - 1, r - l, height);
		button.layout(0, 0, r - l, height);

		button.setGravity(Gravity.LEFT);
	}
}
