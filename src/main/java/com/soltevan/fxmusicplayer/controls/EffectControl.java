/*
 * Builds one effect's cell in the control panel: a title, a vertical seek bar, a value stepper, a
 * reset button, thin black edges and, in layout mode 0 only, a rotary knob. Changes from the knob,
 * the seek bar or the stepper all land in value. refresh then turns value into a 0..100 progress,
 * sends it to MainActivity.OnFxValue when SongService.instance exists, and stores it in the
 * default shared preferences under "music_player_" plus the title. setEffect must run first,
 * because it sets the title, effectId and range that the other paths read. ignoreNextChange is a
 * one-shot flag that keeps a programmatic control update from being handled as a user change.
 */
package com.soltevan.fxmusicplayer.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soltevan.fxmusicplayer.ControlPanel;
import com.soltevan.fxmusicplayer.EffectIds;
import com.soltevan.fxmusicplayer.MainActivity;
import com.soltevan.fxmusicplayer.R;
import com.soltevan.fxmusicplayer.StepListener;
import com.soltevan.fxmusicplayer.ValueStepper;
import com.soltevan.fxmusicplayer.service.SongService;

public final class EffectControl extends ViewGroup implements StepListener {
    private Context context;
    /**
     * Holds one of the EffectIds constants, set by setEffect, and picks the branch in refresh and
     * the mapping in onValueChanged.
     */
    int effectType;
    /**
     * Number from 1 to 20 sent with every OnFxValue call; in layout 1, effectId - 1 is the
     * ControlPanel band index. It stays 0 for an unknown type.
     */
    int effectId = 0;
    private String title;
    private TextView titleView;
    private KnobView knob;
    VerticalSeekBar seekBar;
    private ValueStepper indicator;
    private LinearLayout.LayoutParams seekParams;
    private ImageButton resetButton;
    private View rightEdge;
    private View bottomEdge;
    /**
     * The value passed to setEffect; the reset button goes back to it, and it is the fallback when
     * no preference is stored.
     */
    float defaultValue;
    private float minValue;
    private float maxValue;
    float value;
    /**
     * Position of value on a 0..100 scale, recomputed by refresh from value, minValue and
     * maxValue.
     */
    float progress;
    boolean touching;
    /**
     * Set just before a programmatic control update; the next handler that checks it skips its
     * work once and clears it.
     */
    boolean ignoreNextChange = false;
    /**
     * Pitch offset in semitones, sent as cents (semitones * 100).
     */
    double semitones;
    private SharedPreferences prefs;
    boolean bypassed;
    /**
     * 0 gives the knob layout; 1 gives a single column with no knob.
     */
    private int layoutMode = 0;

    public EffectControl(Context cxt){
        super(cxt);
        layoutMode = 0;
        init(cxt);
    }
    /**
     * The mode argument is not read; this constructor always selects layout 1.
     */
    public EffectControl(Context cxt, int mode){
        super(cxt);
        layoutMode = 1;
        init(cxt);
    }
    /**
     * layoutMode must be set before this runs, because the knob is created in both modes but
     * configured and added only in mode 0.
     */
    private void init(Context cxt){
        context = cxt;
        seekParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        semitones = 0;
        value = 1;
        minValue = 0;
        touching = false;
        bypassed = false;
        titleView = new TextView(cxt);
        indicator = new ValueStepper(cxt);
        indicator.setBackgroundColor(Color.TRANSPARENT);
        titleView.setTextSize(10f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        indicator.setListener(this);
        indicator.setFocusable(false);
        knob = new KnobView(cxt);
        if(layoutMode==0)
        {
            knob.setLayoutParams(new LayoutParams(50,50));
            knob.setBackgroundResource(R.drawable.knobbase);
            // KnobView.setStepCount sets 101 steps whatever its argument, so knob steps 0..100
            // line up with the seek bar's 0..100.
            knob.resetKnob(5);
            knob.setStepCount(100);
            this.addView(knob);
            knob.setListener(new KnobView.KnobListener() {
                @Override
                public final void onChange() {EffectControl.this.onKnobChanged();}
                @Override
                public final void onRelease() {EffectControl.this.onKnobChanged();}
            });
        }
        seekBar = new VerticalSeekBar(cxt);
        titleView.setGravity(Gravity.LEFT);
        rightEdge = new View(cxt);
        rightEdge.setBackgroundColor(Color.BLACK);
        bottomEdge = new View(cxt);
        bottomEdge.setBackgroundColor(Color.BLACK);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        setBackgroundColor(Color.argb(127, 50, 50, 50));
        titleView.setTextColor(Color.WHITE);
        seekBar.setMax(100);
        seekBar.setProgress(0);
        addView(titleView);
        addView(seekBar);
        addView(rightEdge);
        addView(bottomEdge);
        addView(indicator);
        // onProgressChanged also fires for setProgress calls made in code, so a set
        // ignoreNextChange absorbs exactly one of them.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public final void onStartTrackingTouch(SeekBar s) {}
            @Override
            public final void onProgressChanged (SeekBar s, int i, boolean b) {
                if(!ignoreNextChange){
                    EffectControl.this.onSeekChanged(i);
                } else {
                    ignoreNextChange = false;
                }
            }
            @Override
            public final void onStopTrackingTouch (SeekBar s) {
                touching = false;
                onSeekChanged(seekBar.getProgress());
            }
        });
        resetButton = new ImageButton(context);
        resetButton.setImageResource(R.drawable.reset);
        resetButton.setBackgroundColor(Color.TRANSPARENT);
        resetButton.setScaleType(ImageView.ScaleType.FIT_XY);
        resetButton.setBackgroundResource(R.drawable.borderedbackground);
        resetButton.setPadding(4, 4, 4, 4);
        resetButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View btn) {
                // Pitch is cleared after setValue, so the cents sent are 0 even though refresh has
                // just recomputed semitones; for a default pitch of 1, log(1) already gives 0.
                setValue(defaultValue);
                if(effectType == EffectIds.PITCH)
                    bypassed = false;
                semitones = 0;
                if(MainActivity.instance != null)
                    MainActivity.OnFxValue(EffectControl.this.effectId, EffectControl.this.value,
                            (float)(EffectControl.this.semitones * 100), EffectControl.this.bypassed);
            }
        });
        this.addView(resetButton);
    }
    /**
     * Maps knob step s to min + (max - min) * s / 100; with min 0 and max 2, step 25 gives 0.5.
     * All three branches use the same formula.
     */
    final void onKnobChanged(){
        progress = knob.getStep();
        if(effectType == EffectIds.EQUALIZER){
            value = minValue + ((maxValue - minValue) * progress / 100);
        }
        else if(effectType == EffectIds.PITCH){
            value = minValue + ((maxValue - minValue) * progress / 100);
        }
        else{
            value = minValue + ((maxValue - minValue) * progress / 100);
        }
        indicator.setValue(value);
        // Posted, the seek bar update runs after the current touch event. Its onProgressChanged
        // then reaches onSeekChanged unless ignoreNextChange is set at that moment.
        seekBar.post(new Runnable() {
            @Override
            public final void run () {seekBar.setProgress((int)progress);}
        });
        // With true, refresh moves neither control; it only recomputes progress, sends the value
        // and saves it.
        refresh(true);
        // A user change restores the preset; a change flagged by ignoreNextChange skips this once
        // and clears the flag.
        if(!ignoreNextChange){
            MainActivity.instance.restorePreset();
        } else {
            ignoreNextChange = false;
        }
    }
    /**
     * Same linear mapping as onKnobChanged, driven by seek bar progress i.
     */
    final void onSeekChanged (final int i) {
        progress = i;
        if(effectType == EffectIds.EQUALIZER){
            value = minValue + ((maxValue - minValue) * progress / 100);
        }
        else if(effectType == EffectIds.PITCH){
            value = minValue + ((maxValue - minValue) * progress / 100);
        }
        else{
            value = minValue + ((maxValue - minValue) * progress / 100);
        }
        refresh(true);
        // Mirrors the position to the other control: the knob in layout 0, or ControlPanel band
        // effectId - 1 in layout 1 (effectId 6 gives band 5).
        if(layoutMode==0)
            knob.setStep(i);
        else
            ControlPanel.instance.setBandValue(effectId-1, i);
        if(!ignoreNextChange){
            MainActivity.instance.restorePreset();
        } else {
            ignoreNextChange = false;
        }
    }
    private void refresh(boolean updateControls){
        // Pitch snaps value to the nearest whole semitone. Value 1.1 gives 12 * log2(1.1) ≈ 1.65,
        // which rounds to 2, so value becomes 2^(2/12) ≈ 1.1225 before progress is computed.
        if(effectType == EffectIds.PITCH){
            semitones = Math.log(value) * 12 / Math.log(2);
            semitones = Math.round(semitones);
            value = (float)(Math.pow(2, semitones / 12) * 1);
            progress = ((value - minValue) * 100 / (maxValue - minValue));
            if(SongService.instance!=null)
                MainActivity.OnFxValue(effectId, value, (float)(semitones * 100), bypassed);
            // A bypassed pitch is sent with its real cents but then shown as 0.00, and
            // getPitchCents returns 0.
            if(bypassed)
                semitones =0;
            String pitch = "\t"+String.format("%.2f", semitones);
            titleView.setText(title + "\nPitch: " + pitch);
            indicator.setValue(value);
        }

        else if(effectType == EffectIds.EQUALIZER){
            if(SongService.instance!=null)
                MainActivity.OnFxValue(effectId, value, (float)(semitones * 100), bypassed);
            progress =((value - minValue) *100 / (maxValue - minValue));
            indicator.setValue(value);
        }
        else{
            if(SongService.instance!=null)
                MainActivity.OnFxValue(effectId, value, (float)(semitones * 100), bypassed);
            progress = ((value - minValue) * 100 / (maxValue - minValue));
            indicator.setValue(value);
        }
        // Only onValueChanged passes false, and its stepper change must still move the knob and
        // seek bar. The flag is set so the seek bar's resulting onProgressChanged does not run
        // onSeekChanged again. If neither control moves, the flag stays set until the next change.
        if(!updateControls){
            ignoreNextChange = true;
            if(layoutMode==0){
                if(knob.getStep() != progress)
                    knob.setStep((int)progress);
            }
            if(seekBar.getProgress() != progress)
                seekBar.setProgress((int)progress);
        }
        // The key depends on title, so this relies on setEffect having run. apply writes in the
        // background.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("music_player_" + title, value);
        editor.apply();
    }
    /**
     * Maps the effect type to a title string and to effectId 1..20, then loads the stored value
     * within the given range.
     */
    public final void setEffect(int effect, float value, float minV, float maxV) {
        effectType = effect;
        switch(effectType)
        {
            case EffectIds.BASS_BOOST:
                title = context.getString(R.string.pref_title_bassboost);
                effectId = 1;
                break;
            case EffectIds.SURROUND:
                title = context.getString(R.string.pref_title_surround);
                effectId = 2;
                break;
            case EffectIds.VIRTUALIZER:
                title = context.getString(R.string.pref_title_virtualizer);
                effectId = 3;
                break;
            case EffectIds.REVERB:
                title = context.getString(R.string.pref_title_reverb);
                effectId = 4;
                break;
            case EffectIds.PITCH:
                title = context.getString(R.string.pref_title_pitch);
                effectId = 5;
                break;
            case EffectIds.EQUALIZER:
                title = context.getString(R.string.pref_title_equalizer);
                effectId = 6;
                break;
            case EffectIds.VIRTUAL_FEEDBACK:
                title = context.getString(R.string.pref_title_virtualfeedback);
                effectId = 7;
                break;
            case EffectIds.KARAOKE:
                title = "Karaoke";
                effectId = 8;
                break;
            case EffectIds.COMPRESSOR:
                title = context.getString(R.string.pref_title_compressor);
                effectId = 9;
                break;
            case EffectIds.DYNAMIC_RANGE_COMPRESSOR:
                title = context.getString(R.string.pref_title_dynamicrangecompressor);
                effectId = 10;
                break;
            case EffectIds.DISTORTION:
                title = context.getString(R.string.pref_title_distortion);
                effectId = 11;
                break;
            case EffectIds.EXPAND:
                title = context.getString(R.string.pref_title_expand);
                effectId = 12;
                break;
            case EffectIds.DELAY:
                title = context.getString(R.string.pref_title_delay);
                effectId = 13;
                break;
            case EffectIds.ECHO:
                title = context.getString(R.string.pref_title_echo);
                effectId = 14;
                break;
            case EffectIds.LEFT:
                title = context.getString(R.string.pref_title_left);
                effectId = 15;
                break;
            case EffectIds.RIGHT:
                title = context.getString(R.string.pref_title_right);
                effectId = 16;
                break;
            case EffectIds.BELL:
                title = context.getString(R.string.pref_title_bell);
                effectId = 17;
                break;
            case EffectIds.SHAKE:
                title = context.getString(R.string.pref_title_shake);
                effectId = 18;
                break;
            case EffectIds.BUZZ:
                title = context.getString(R.string.pref_title_buzz);
                effectId = 19;
                break;
            case EffectIds.BEAT:
                title = context.getString(R.string.pref_title_beat);
                effectId = 20;
                break;
            default:
                title = "";
                effectId = 0;
                break;
        }
        // The value argument becomes only the default; a stored preference under this title takes
        // precedence as the current value.
        defaultValue = value;
        minValue = minV;
        maxValue = maxV;
        // Gives the stepper the effect type and range, so it can format and limit the values it
        // reports.
        indicator.setRange(effectType, minValue, maxValue);
        final int progressValue;
        final float storedValue=prefs.getFloat("music_player_" + title, defaultValue);
        this.value=storedValue;
        if(layoutMode==0){
            // Same (value - min) form as reload and onLayout; for value 0.5, min 0 and max 2 this
            // gives step 25.
            progressValue = (int)((storedValue - minValue) * 100 / (maxValue - minValue));
            knob.setStep(progressValue);
        }
        else {
            // Layout 1 takes its position from the ControlPanel band and not from the stored
            // value.
            progressValue = ControlPanel.instance.getBandValue(effectId-1);
        }
        // Nothing is sent to the audio side directly here. The posted setProgress triggers
        // onProgressChanged, which applies the value through onSeekChanged unless ignoreNextChange
        // is set.
        seekBar.post(new Runnable() {
            @Override
            public final void run () {seekBar.setProgress(progressValue);}
        });
        // For pitch, the next refresh replaces this text with the title plus a "Pitch:" line.
        titleView.setText(title);
    }
    /**
     * Re-reads the stored value and moves the controls to it. It sends the value once directly and
     * again from refresh when SongService.instance exists.
     */
    public final void reload(){
        final int progressValue;
        value=prefs.getFloat("music_player_" + title, defaultValue);
        progressValue = (int)((value - minValue) * 100 / (maxValue - minValue));
        if(layoutMode==0)
            knob.setStep(progressValue);
        seekBar.post(new Runnable() {
            @Override
            public final void run () {seekBar.setProgress(progressValue);}
        });
        MainActivity.OnFxValue(effectId, value, (float)(semitones * 100), bypassed);
        refresh(true);
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = right - left;
        // The bottom 50 px are kept for the indicator and the edge lines, so height counts only
        // the area above them.
        final int height = bottom - top - 50;
        // Layout 1 splits height into five cells: the title takes the first, and the seek bar runs
        // from the second to 5 px above 4/5 of height. For height 500, cells are 100 and the bar
        // spans y 100..395.
        if(layoutMode==1){
            int cellHeight = height / 5;
            int xPad = 0;
            int yPad = 0;
            int centerX = (width + xPad) / 2;
            titleView.layout(30, yPad, width - 5, yPad + cellHeight);
            titleView.setWidth(width - 5 - 30);
            seekBar.layout(
                    centerX - 35,
                    yPad + cellHeight,
                    centerX + 35,
                    height * 4 / 5 - 5);
            rightEdge.layout(width - 2, 0, width, height + 50);
            bottomEdge.layout(0, height + 48, width, height + 50);
            seekParams.weight = 1;
            seekParams.gravity = Gravity.LEFT;
            seekBar.setLayoutParams(seekParams);
            // The reset button is a square two thirds of a cell wide, placed at the left edge of
            // the second cell.
            resetButton.layout(
                    xPad,
                    yPad + cellHeight,
                    xPad + 2 * cellHeight / 3,
                    yPad + 5 * cellHeight / 3);
            indicator.layout(
                    width / 20 + xPad,
                    yPad + height * 4 / 5,
                    width - width / 20,
                    height + 50
            );
        } else {
            // Layout 0 redoes its work only when the size has changed.
            if(!changed)
                return;

            // Sizes the knob from the shorter side. For a 200 x 250 view, height is 200 and
            // minEdge is 200, so the knob spans x 30..150 and y 40..160, a 120 px square.
            int minEdge = (width < height) ? width : height;
            knob.layout(
                    width/2 - minEdge * 7 / 20,
                    minEdge * 2 / 10,
                    width/2 + minEdge * 5 / 20,
                    minEdge * 8 / 10);
            titleView.layout(minEdge / 4 * 7 / 4, 0, width - 5, minEdge / 5);
            seekBar.layout(width - 80, 5, width - 15, minEdge - 5);
            rightEdge.layout(width - 4, 0, width, height + 50);
            bottomEdge.layout(0, height + 46, width, height + 50);
            seekBar.setMinimumWidth(35);
            seekBar.maxWidth = 75;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            params.gravity = Gravity.LEFT;
            seekBar.setLayoutParams(params);
            seekBar.setBackgroundColor(Color.DKGRAY);

            // Re-applies the current value to both controls after a resize, using the same mapping
            // as setEffect and reload.
            final int step=(int)((value - minValue) * 100 / (maxValue - minValue));
            knob.setStep(step);
            seekBar.post(new Runnable() {
                @Override
                public final void run () {seekBar.setProgress(step);}
            });
            resetButton.layout(0, 0, minEdge / 4, minEdge / 4);
            indicator.layout(width / 5, minEdge * 4 / 5, width - (width / 5), height + 50);
        }
    }
    public final float getValue(){
        return value;
    }
    public final float getDefaultValue(){
        return defaultValue;
    }
    /**
     * The flag covers both the refresh and the seek bar update, so a listener call made during
     * setProgress skips onSeekChanged. It is cleared at the end whether or not such a call
     * happened.
     */
    public final void setValue(float val){
        ignoreNextChange = true;
        value=val;
        refresh(true);
        seekBar.setProgress((int)progress);
        if(layoutMode==0)
            knob.setStep((int)progress);
        ignoreNextChange = false;
    }
    public final boolean isBypassed(){
        return bypassed;
    }
    public final void setBypassed(boolean bp){
        bypassed=bp;
    }
    public final double getPitchCents(){
        return semitones * 100;
    }
    /**
     * Sends bypassed as false but leaves the bypassed field as it is.
     */
    public final void resetToDefault(){
        setValue(defaultValue);
        MainActivity.OnFxValue(effectId, value, (float)(semitones * 100), false);
    }
    /**
     * Called by the value stepper. For the equalizer, stepper value v becomes 1200 + 100 * v, so v
     * = -3 gives 900. The other branches store the value as given.
     */
    @Override
    public final void onValueChanged(float value) {
        if(effectType == EffectIds.EQUALIZER)
            this.value = 1200 + value * 100;
        else if(effectType == EffectIds.PITCH){
            this.value=value;
        }
        else
            this.value = value;
        // Only the upper bound is enforced here, and any exception from refresh is discarded.
        try{
            if(this.value>maxValue)
                this.value=maxValue;
            refresh(false);
        }
        catch(Exception e){

        }
    }
    /**
     * Marks a pitch stepper step as touching; other effect types ignore it.
     */
    @Override
    public final void onStep() {
        if(effectType == EffectIds.PITCH){
            touching = true;
        }
    }

    /**
     * Posted to the seek bar's queue. The resulting onProgressChanged applies the position through
     * onSeekChanged unless ignoreNextChange is set.
     */
    public final void setSeekProgress(final int i)
    {
        seekBar.post(new Runnable() {
            @Override
            public final void run () {seekBar.setProgress((i));}
        });
    }
    /**
     * Returns the seek bar position, 0..100, after logging it with effectId.
     */
    public final int getProgress()
    {
        Log.v("Seekbar Index :",effectId+"Val="+seekBar.getProgress());
        return seekBar.getProgress();
    }
}
