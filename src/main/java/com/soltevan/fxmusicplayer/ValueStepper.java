/*
 * A numeric stepper made of a minus button, a value box and a plus button. Holding either button
 * starts a Timer that fires every 200 ms. Each tick is posted to a main-thread Handler, which
 * moves value by a fixed step, clamps it to the range from setRange, shows it with two decimals
 * and reports it to the StepListener. setListener must be called before any button is pressed,
 * because every tick calls the listener without a null check.
 */
package com.soltevan.fxmusicplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

final public class ValueStepper extends ViewGroup{

	private ImageButton minusButton;
	private ImageButton plusButton;
	private boolean valueSet;
	TextView valueText;
	float value;
	/**
	 * Bound to the main looper so the tick runs on the UI thread. Timer tasks run on their own
	 * thread and must not touch the views directly.
	 */
	Handler handler;
	Timer minusTimer;
	Timer plusTimer;
	int plusHoldCount = 0;
	int minusHoldCount = 0;
	StepListener listener;
	int rangeMode;
	float minValue;
	float maxValue;

	public ValueStepper(Context pContext){

		super(pContext);

		LinearLayout.LayoutParams parentParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		parentParams.gravity = Gravity.CENTER; // center in parent
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		p.gravity = Gravity.CENTER; // center value text	

		this.setLayoutParams(parentParams);

		minusButton = new ImageButton(pContext);
		plusButton = new ImageButton(pContext);
		valueText = new TextView(pContext);

		valueText.setBackgroundResource(R.drawable.valuebox);
		valueText.setGravity(Gravity.CENTER);
		valueText.setLayoutParams(p);
		valueText.setTextColor(Color.BLACK);

		minusButton.setImageResource(R.drawable.button_minus2);
		plusButton.setImageResource(R.drawable.button_plus2);

		valueText.setPadding(10, 10, 10, 0);

		minusButton.setBackgroundResource(R.drawable.cell_bg);
		plusButton.setBackgroundResource(R.drawable.cell_bg);

		minusButton.setPadding(5, 5, 5, 5);
		plusButton.setPadding(5, 5, 5, 5);

		minusButton.setScaleType(ImageView.ScaleType.FIT_XY);
		plusButton.setScaleType(ImageView.ScaleType.FIT_XY);

		this.valueText.setTextSize(8.0f);			
		this.valueText.setFocusable(false);

		this.valueText.setText("0");

		this.addView(minusButton);
		this.addView(plusButton);
		this.addView(valueText);

		value = 0.0f; 

		handler = new Handler(Looper.getMainLooper());

		this.setBackgroundColor(Color.DKGRAY);
		
		this.valueSet = false;

		// We don't know how long the user will hold a button. So when the user
		// starts pressing [+] or [-] we start a timer that keeps modifying the
		// underlying value, and when the user lets go of the button we stop
		// the timer.

		minusButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				if( action == MotionEvent.ACTION_DOWN ) {

					// while the minus button is held, step the value down every 200 ms
					minusTimer = new Timer();

					// With a delay of 0, the first step happens right away; the steps then repeat
					// until the button is released.
					minusTimer.scheduleAtFixedRate(new TimerTask() {

						@Override
						public void run() {

							handler.post(new Runnable() {
								@Override
								public void run() {

									listener.onStep();

									float delta = 0.01f;
									
									// COARSE uses a step of 0.06 and every other mode uses 0.01.
									// Example: from 0.10 with a minimum of 0.0, coarse steps give
									// 0.04, then -0.02, which is clamped to 0.0.
									if(rangeMode == EffectIds.COARSE)
										delta = 0.06f;
									
									value -= delta;
									if(value < minValue)
										value = minValue;

									valueText.setText(String.format("%.2f", value));
									listener.onValueChanged(value);
								}
							});

						}

					}, 0, 200);

				}
				else if( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ) {

					// Release or a cancelled gesture stops the repeat. cancel() drops pending timer
					// runs, but a step already posted to the handler still runs.
					if(minusTimer != null){

						try{
							minusHoldCount=0;
							minusTimer.cancel();
						}
						catch(Exception ex){

						}
					}
				}
				// Returning false leaves the event unconsumed, so the button keeps its normal
				// pressed-state handling.
				return false;
			}			
		});

		plusButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();

				// Unlike minus, plus raises onStep once on press before the timer starts, and the
				// timer's first tick raises it again.
				if( action == MotionEvent.ACTION_DOWN ) {

					// Raise the Step event
					listener.onStep();

					plusTimer = new Timer();
					plusTimer.scheduleAtFixedRate(new TimerTask() {

						@Override
						public void run() {

							handler.post(new Runnable() {
								@Override
								public void run() {
									
									listener.onStep();

									float delta = 0.01f;
									
									if(rangeMode == EffectIds.COARSE)
										delta = 0.06f;
									
									value += delta;
									
									
									// Clamped after adding, so holding the button at the maximum
									// keeps showing maxValue and reporting it on each tick.
									if(value > maxValue){
										value = maxValue;
									}

									valueText.setText(String.format("%.2f", value));
									listener.onValueChanged(value);
								}
							});
						}

					}, 0, 200);
				}
				else if( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL ) {

					// Every press makes a new Timer; only the one stored last is cancelled here.
					if(plusTimer != null){

						try{
							plusHoldCount=0;
							plusTimer.cancel();
						}
						catch(Exception ex){

						}
					}

				}
				return false;
			}			

		});

		valueText.setSelected(false);

		// Any failure while hiding the soft keyboard is ignored, so construction never stops here.
		try{

			View view = valueText;

			if (view != null) {
				InputMethodManager imm = (InputMethodManager)view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
		}
		catch(Exception ex){

		}
	}

	public void setListener(StepListener l){
		this.listener = l;
	}

	/**
	 * Callback used to position the children in the view. This is called by
	 * Android.
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b){

		int w = r - l;
		int h = b - t;

		// Children use only the top two thirds of the height. Example: w = 160, h = 90 gives d =
		// 10 and h2 = 60, so minus covers 0 to 40, the value 40 to 120 and plus 120 to 160. Plus
		// ends at w, so it also takes any width that w / 16 rounds off.
		int h2 = 2 * h / 3;
		int d = w / 16; // the complete width is divided into 16 "units" 
		this.minusButton.layout(0,0, 4*d, h2);			
		this.valueText.layout(4*d, 0, 12*d, h2);

		this.plusButton.layout(12*d, 0, w, h2);
	}

	public void setValue(float newValue){

		if(this.rangeMode == EffectIds.CENTS){

			// CENTS values are shifted by 1200 and scaled down by 100, so 1500 shows as 3.00 and
			// 1200 as 0.00. The range mode is read here, so setRange has to come first.
			this.value = (newValue - 1200) / 100.0f;
		}
		else{
			this.value = newValue;
		}

		this.valueSet = false;

		// Rounds to two places before display, so 0.456 gives round(45.6) = 46 and shows 0.46. The
		// value field keeps its unrounded form.
		float rounded = Math.round(this.value * 100.0f) / 100.0f;
		
		valueText.setText(String.format("%.2f", rounded));
	}

	public void setRange(int mode, float minValue, float maxValue){

		this.rangeMode = mode;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}
}
