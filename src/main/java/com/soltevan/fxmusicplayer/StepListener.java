package com.soltevan.fxmusicplayer;

// listener for stepper change events
public interface StepListener{
	
	/**
	 * Both calls arrive on the main thread; onValueChanged gets the clamped value.
	 */
	void onStep();
	void onValueChanged(float value);
}
