/*
 * A custom ViewGroup for the effect panel. It holds a row of five tab buttons across the top,
 * twenty EffectControl bands with one tab's four shown at a time, and a label and reset button
 * stacked at the right edge. Each tab button calls selectTab, which stores the visible band range
 * in firstBandIndex and visibleBandCount and requests a layout. onLayout then places those four
 * bands in columns and hides the rest. setupViews builds every child and sets each band's effect
 * before calling loadPresets, which reads the preset list as Gson JSON from default shared
 * preferences and seeds and saves a starter list when it is empty.
 */
package com.soltevan.fxmusicplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltevan.fxmusicplayer.controls.EffectControl;
import com.google.gson.Gson;

public class ControlPanelS extends ViewGroup {
    private Handler mainHandler;

    /**
     * Index i pairs with ControlPanel.instance.bandControls[i] in the reset handler, so that array
     * needs at least 20 entries too.
     */
    EffectControl bands[];

    private TextView label;
    private ImageButton resetButton;

    private Button tabButton0;
    private Button tabButton1;
    private Button tabButton2;
    private Button tabButton3;
    private Button tabButton4;

    /**
     * Holds the same five buttons as tabButton0 to tabButton4, in that order, and the array index
     * is the tab number passed to selectTab.
     */
    private Button tabButtons[];

    private int leftEdge;
    private int rightEdge;
    private int panelHeight;

    private int bandAreaStart;
    private int bandAreaEnd;
    private int bandWidth;
    private int contentHeight;

    private int buttonSize;
    private int columnCount;
    /**
     * Stays -1 until setupViews calls selectTab(0). After that it holds the last value passed,
     * even one outside 0 to 4.
     */
    private int selectedTab = -1;
    private int columnIndex;
    private int mode;
    /**
     * This field and visibleBandCount form the window onLayout applies: bands firstBandIndex to
     * firstBandIndex + visibleBandCount - 1 are laid out and shown. Both are 0 before the first
     * selectTab, which would show no band.
     */
    private int firstBandIndex = 0;
    private int visibleBandCount = 0;

    private Context context;
    /**
     * Set by loadPresets and never null once setupViews returns, because a null parse result is
     * replaced by an empty ItemList.
     */
    private ItemList presets;

    private SharedPreferences preferences;
    private String presetIndexKey = "PrefFxPresetIndex";

    private boolean initialized = false;

    public ControlPanelS(Context context) {
        super(context);
        // Set before setupViews, but onLayout overwrites it with 4 on every pass before using it
        // as the column modulus.
        columnCount = 4;
        setupViews(context);
    }

    public ControlPanelS(Context context, AttributeSet attrs) {
        super(context, attrs);
        columnCount = 4;
        setupViews(context);
    }

    public ControlPanelS(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        columnCount = 4;
        setupViews(context);
    }

    @TargetApi(21)
    public ControlPanelS(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        columnCount = 4;
        setupViews(context);
    }

    /**
     * All four constructors share this method, which adds every child to the group. A second call
     * would add a second set of children.
     */
    private void setupViews(Context context) {
        final ControlPanelS panel = this;
        this.mode = 0;

        setBackgroundResource(R.drawable.player_background_frame);
        mainHandler = new Handler(Looper.getMainLooper());

        this.context = context;

        this.tabButtons = new Button[5];
        this.label = new TextView(context);

        this.tabButton0 = new Button(context);
        this.tabButton1 = new Button(context);
        this.tabButton2 = new Button(context);
        this.tabButton3 = new Button(context);
        this.tabButton4 = new Button(context);

        this.tabButtons[0] = tabButton0;
        this.tabButtons[1] = tabButton1;
        this.tabButtons[2] = tabButton2;
        this.tabButtons[3] = tabButton3;
        this.tabButtons[4] = tabButton4;

        for (int i = 0; i < tabButtons.length; i++) {
            this.tabButtons[i].setBackgroundResource(R.drawable.control_preset_button_background_states);
            this.tabButtons[i].setTextColor(Color.WHITE);
            this.tabButtons[i].setTextSize(10);
            this.tabButtons[i].setTypeface(Typeface.DEFAULT_BOLD);
            this.tabButtons[i].setGravity(Gravity.CENTER);
            this.addView(this.tabButtons[i]);
        }

        this.tabButton0.setText(context.getString(R.string.preset_play_label));
        this.tabButton1.setText(context.getString(R.string.preset_eq_label));
        this.tabButton2.setText(context.getString(R.string.preset_bass_label));
        this.tabButton3.setText(context.getString(R.string.preset_vocal_label));
        this.tabButton4.setText(context.getString(R.string.preset_speed_label));

        this.addView(label);
        label.setTextColor(Color.WHITE);
        label.setTypeface(Typeface.DEFAULT_BOLD);
        label.setTextSize(10);
        label.setGravity(Gravity.CENTER);

        this.resetButton = new ImageButton(this.context);
        this.resetButton.setImageResource(R.drawable.ic_refresh_black_96dp);
        this.resetButton.setBackgroundResource(R.drawable.control_reset_button_background_states);
        this.resetButton.setScaleType(ImageView.ScaleType.FIT_XY);
        this.resetButton.setPadding(5, 5, 5, 5);

        BitmapFactory.decodeResource(getResources(), R.drawable.reset_button_main_background);

        // Must be set before loadPresets runs at the end of this method, since that method reads
        // from it.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Twenty bands make five tabs of four. selectTab maps tab n to bands 4n to 4n+3.
        this.bands = new EffectControl[20];

        for (int i = 0; i < this.bands.length; i++) {
            this.bands[i] = new EffectControl(this.context, 1);
        }

        for (int i = 0; i < this.bands.length; i++) {
            this.addView(this.bands[i]);
        }

        this.addView(resetButton);

        this.resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The main panel's bands, which these move, go back to their defaults too.
                for (int i = 0; i < panel.bands.length; i++) {
                    panel.bands[i].resetToDefault();
                    ControlPanel.instance.bandControls[i].resetToDefault();
                }
                // Reruns onLayout, which reapplies the current tab's band window after the reset.
                panel.requestLayout();
            }
        });

        this.tabButton0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The net effect equals selectTab(0), because the second call overwrites every
                // field the first one set.
                panel.selectTab(1);
                panel.selectTab(0);
            }
        });

        this.tabButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                panel.selectTab(1);
            }
        });

        this.tabButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                panel.selectTab(2);
            }
        });

        this.tabButton3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                panel.selectTab(3);
            }
        });

        this.tabButton4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // 5 matches no band range, so this call only clears every tab's selected state.
                // selectTab(4) then sets the final range and selection.
                panel.selectTab(5);
                panel.selectTab(4);
            }
        });

        // Starts on the first tab. This only stores the window and marks tabButton0 as selected;
        // the bands appear on the next layout pass.
        this.selectTab(0);

        // Tab groups by index: 0-3 bass boost to reverb, 4-7 pitch to karaoke, 8-11 compressor to
        // expand, 12-15 delay to right, 16-19 bell to beat.
        this.bands[0].setEffect(EffectIds.BAND_0, 1.0f, 0, 5.0f);
        this.bands[1].setEffect(EffectIds.BAND_1, 1.0f, 0, 5.0f);
        this.bands[2].setEffect(EffectIds.BAND_2, 1.0f, 0, 5.0f);

        this.bands[3].setEffect(EffectIds.BAND_3, 0, 0, 1);
        this.bands[4].setEffect(EffectIds.BAND_4, 1, 0, 2);
        this.bands[5].setEffect(EffectIds.BAND_5, 1200, 0.0f, 2400.0f);
        this.bands[6].setEffect(EffectIds.BAND_6, 1, 0, 2);

        this.bands[7].setEffect(EffectIds.BAND_7, 0, 0, 1);
        this.bands[8].setEffect(EffectIds.BAND_8, 0, 0, 1);
        this.bands[9].setEffect(EffectIds.BAND_9, 0.8f, 0, 1);

        this.bands[10].setEffect(EffectIds.BAND_10, 0.5f, 0, 1);
        this.bands[11].setEffect(EffectIds.BAND_11, 0.5f, 0, 1);
        this.bands[12].setEffect(EffectIds.BAND_12, 0, 0, 1);

        this.bands[13].setEffect(EffectIds.BAND_13, 0, 0, 1);
        this.bands[14].setEffect(EffectIds.BAND_14, 0, 0, 1);
        this.bands[15].setEffect(EffectIds.BAND_15, 20.0f, 20.0f, 20000.0f);

        this.bands[16].setEffect(EffectIds.BAND_16, 0, 0, 1);
        this.bands[17].setEffect(EffectIds.BAND_17, 100.0f, 60.0f, 240.0f);
        this.bands[18].setEffect(EffectIds.BAND_18, 0.5f, 0, 1);

        this.bands[19].setEffect(EffectIds.BAND_19, 1.0f, 0.125f, 2.0f);

        // Runs only once the bands are set up, because the seeded presets read each band's
        // getDefaultValue().
        loadPresets();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each tab takes one fifth of the width minus a 3 px gap and is 120 px tall. With width
        // 1080, buttonWidth is 216, tab 0 spans x 0 to 213 and tab 4 spans x 864 to 1077.
        int width = r - l;
        int buttonWidth = width / this.tabButtons.length;

        int bandAreaWidth;
        int bandHeight;

        this.columnIndex = 0;

        for (int i = 0; i < this.tabButtons.length; i++) {
            this.tabButtons[i].layout(i * buttonWidth, 0, ((i + 1) * buttonWidth) - 3, 120);
        }

        this.panelHeight = b - t;
        this.buttonSize = 80;

        // The bands share the width left of an 80 px column kept for the label and reset button.
        // With width 1080, bandAreaWidth is 1000 and each band is 250 px wide.
        bandAreaWidth = width - this.buttonSize;
        bandHeight = this.panelHeight;

        this.contentHeight = bandHeight;
        this.leftEdge = 0;
        this.rightEdge = bandAreaWidth;

        this.bandAreaEnd = this.contentHeight;
        this.bandWidth = bandAreaWidth / 4;

        this.bandAreaStart = this.contentHeight;
        // bandWidth is 0 when width is below 84. This integer division then throws
        // ArithmeticException, so the panel needs at least that width.
        this.columnCount = bandAreaWidth / this.bandWidth;

        if (this.contentHeight > this.rightEdge) {
            this.rightEdge = this.contentHeight;
            this.bandAreaEnd = bandAreaWidth;
            this.bandWidth = bandAreaWidth / 4;
            this.bandAreaStart = this.contentHeight;
        }

        // The column count is fixed at 4 here, replacing the ratio computed above, so each band's
        // column is i % 4.
        this.columnCount = 4;

        // The right column is built from the bottom up: an 80 px gap, then the reset button, then
        // the label. With panel height 600, the reset button spans y 440 to 520 and the label y
        // 360 to 440.
        resetButton.layout(width - this.buttonSize, this.panelHeight - (this.buttonSize * 2), width, this.panelHeight - this.buttonSize);
        label.layout(width - this.buttonSize, this.panelHeight - (this.buttonSize * 3), width, this.panelHeight - (this.buttonSize * 2));

        // Requires firstBandIndex + visibleBandCount <= 20, and selectTab keeps it at most 16 +
        // 4. Bands sit below the 120 px tab row, one per column.
        for (int i = 0; i < this.visibleBandCount; i++) {
            int columnIndex = i % this.columnCount;
            // In the 1080 px example, tab 2's bands 8 to 11 take x 0-250, 250-500, 500-750 and
            // 750-1000, each running from y 120 to the panel bottom.
            this.bands[this.firstBandIndex + i].layout(this.bandWidth * columnIndex, 120, this.bandWidth * (columnIndex + 1), bandHeight);
        }

        // Hide all bands
            for (int i = 0; i < this.bands.length; i++) {
                // Visibility is reset on every layout pass, so a band left showing by the previous
                // tab is hidden before the new window is shown.
                this.bands[i].setVisibility(View.GONE);
            }

        // Show only the visible band areas
        for (int i = 0; i < this.visibleBandCount; i++) {
            this.bands[this.firstBandIndex + i].setVisibility(View.VISIBLE);
        }
    }

    private void loadPresets() {
        Gson gson = new Gson();
        // With nothing stored, the default is the empty string, and Gson returns null for empty
        // input, so presets falls back to a new ItemList. Malformed stored JSON makes fromJson
        // throw, and nothing here catches it.
        String json = this.preferences.getString("FxPresets", "");
        this.presets = gson.fromJson(json, ItemList.class);

        if (this.presets == null) {
            this.presets = new ItemList();
        }

        String text = this.context.getString(R.string.defaults_label);
        // Seeding happens only when the loaded list has no items. A saved list is not replaced
        // here, and later changes to band defaults do not reach presets already saved.
        if (this.presets.items.size() == 0) {
            // Nine presets are seeded. Each starts from every band's current default value with no
            // band bypassed, then overrides a few bands.
            Preset preset = new Preset();
            preset.setName(text);
            for (int i = 0; i < this.bands.length; i++) {
                preset.setValue(i, this.bands[i].getDefaultValue());
                preset.setBypassed(i, false);
            }
            this.presets.add(preset);

            preset = new Preset();
            preset.setName(this.context.getString(R.string.default_label));
            for (int i = 0; i < this.bands.length; i++) {
                preset.setValue(i, this.bands[i].getDefaultValue());
                preset.setBypassed(i, false);
            }
            this.presets.add(preset);

            preset = new Preset();
            // This is the only seeded name given as a literal rather than a string resource, so it
            // is not localized.
            preset.setName("Bass");
            for (int i = 0; i < this.bands.length; i++) {
                preset.setValue(i, this.bands[i].getDefaultValue());
                preset.setBypassed(i, false);
            }
            // Values address bands by index: 0 is bass boost, 4 pitch, 8 compressor, 9 dynamic range
            // compressor.
            preset.setValue(0, 2);
            this.presets.add(preset);

            preset = new Preset();
            preset.setName(this.context.getString(R.string.pop_label));
            for (int i = 0; i < this.bands.length; i++) {
                preset.setBypassed(i, false);
                preset.setValue(i, this.bands[i].getDefaultValue());
            }
            // Pop and Classical differ only in bands 0, 8 and 9: Pop uses 1.25, 0.5 and 0.6,
            // Classical uses 1.5, 0.6 and 0.8.
            preset.setValue(0, 1.25f);
            preset.setValue(8, 0.5f);
            preset.setValue(9, 0.6f);
            this.presets.add(preset);

            preset = new Preset();
            preset.setName(this.context.getString(R.string.classical_label));
            for (int i = 0; i < this.bands.length; i++) {
                preset.setBypassed(i, false);
                preset.setValue(i, this.bands[i].getDefaultValue());
            }
            preset.setValue(0, 1.5f);
            preset.setValue(8, 0.6f);
            preset.setValue(9, 0.8f);
            this.presets.add(preset);

            preset = new Preset();
            preset.setName(this.context.getString(R.string.speed_light_label));
            for (int i = 0; i < this.bands.length; i++) {
                preset.setBypassed(i, false);
                preset.setValue(i, this.bands[i].getDefaultValue());
            }
            // The four speed presets change only band 4, to 1.1, 0.9, 1.3 and 0.8 in turn.
            // setupViews passes 1 as the first number for that band.
            preset.setValue(4, 1.1f);
            this.presets.add(preset);

            preset = new Preset();
            preset.setName(this.context.getString(R.string.speed_slow_label));
            for (int i = 0; i < this.bands.length; i++) {
                preset.setBypassed(i, false);
                preset.setValue(i, this.bands[i].getDefaultValue());
            }
            preset.setValue(4, 0.9f);
            this.presets.add(preset);

            preset = new Preset();
            preset.setName(this.context.getString(R.string.speed_heavy_label));
            for (int i = 0; i < this.bands.length; i++) {
                preset.setBypassed(i, false);
                preset.setValue(i, this.bands[i].getDefaultValue());
            }
            preset.setValue(4, 1.3f);
            this.presets.add(preset);

            preset = new Preset();
            preset.setName(this.context.getString(R.string.speed_break_label));
            for (int i = 0; i < this.bands.length; i++) {
                preset.setBypassed(i, false);
                preset.setValue(i, this.bands[i].getDefaultValue());
            }
            preset.setValue(4, 0.8f);
            this.presets.add(preset);

            SharedPreferences.Editor editor = this.preferences.edit();

            editor.putString("FxPresets", gson.toJson(this.presets));
            // commit writes before returning, and its boolean result is not checked. If the write
            // fails, the stored value stays empty and seeding runs again on the next load.
            editor.commit();
        }
    }

    /**
     * Switches the visible tab. n from 0 to 4 shows bands 4n to 4n+3. Any other n keeps the
     * current range but is still stored in selectedTab.
     */
    public void selectTab(int n) {
        this.selectedTab = n;

        if (n == 0) {
            this.firstBandIndex = 0;
            this.visibleBandCount = 4;
        } else if (n == 1) {
            this.firstBandIndex = 4;
            this.visibleBandCount = 4;
        } else if (n == 2) {
            this.firstBandIndex = 8;
            this.visibleBandCount = 4;
        } else if (n == 3) {
            this.firstBandIndex = 12;
            this.visibleBandCount = 4;
        } else if (n == 4) {
            this.firstBandIndex = 16;
            this.visibleBandCount = 4;
        }

        // Only button n ends up selected, so exactly one tab is highlighted for n from 0 to 4.
        for (int i = 0; i < this.tabButtons.length; i++) {
            if (i != n) {
                this.tabButtons[i].setSelected(false);
            } else {
                this.tabButtons[i].setSelected(true);
            }
        }

        // The new range takes effect only in the onLayout this schedules; until then the previous
        // bands stay in place.
        requestLayout();
    }
}
