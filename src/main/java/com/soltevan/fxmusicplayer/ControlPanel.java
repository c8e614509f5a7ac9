/*
 * Builds a tabbed effects panel with five tab buttons across the top and twenty EffectControl
 * views, of which only a page of four is shown, chosen by the selected tab. Construction creates
 * and configures the controls, then loads the preset list from shared preferences, seeding and
 * saving a starter set when the list is empty. onLayout measures the area and selects tab 0;
 * selectTab and layoutBands share the page and grid fields to place and show the current page.
 * loadPreset copies per-band values and bypass flags into the controls, and encodeToFile splits an
 * export across a dialog, a timer poll and a worker thread.
 */
package com.soltevan.fxmusicplayer;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soltevan.fxmusicplayer.controls.EffectControl;
import com.google.gson.Gson;

public class ControlPanel extends ViewGroup
{
    /**
     * Decoded again from the vinyl drawable by every panel constructed; being static, it holds the
     * bitmap of the last one.
     */
    public static Bitmap background;

    /**
     * Five tabs, index 0 to 4, each mapped by selectTab to a block of four controls.
     */
    private Button[] tabButtons;
    /**
     * Bound to the main looper so worker and timer threads can post dialog and playback updates to
     * the UI thread.
     */
    Handler handler;
    ProgressDialog progressDialog;
    /**
     * Holds the same twenty controls as the bandN fields, indexed by band number; preset entries,
     * selectTab pages and EncodeTask all use this index.
     */
    EffectControl[] bandControls;

    Context context;

    /**
     * Grid geometry written by onLayout and read by layoutBands; until the first layout these are
     * all zero.
     */
    private int halfHeight;
    private int longSide;
    private int shortSide;
    /**
     * Computed as width / (width / 2), which is 2 for every width of 4 or more, so a page of four
     * fills two rows.
     */
    private int columns;
    private int tabHeight;
    private int tabWidth;
    private int halfWidth;
    private int contentLeft;
    private int contentTop;
    private int contentWidth;
    private int contentHeight;

    private SharedPreferences preferences;

    /**
     * The persisted preset list; savePresets serializes it whole to JSON.
     */
    ItemList presetBank;
    /**
     * The preset last applied by loadPreset.
     */
    Preset currentPreset;

    private EffectControl band0Control;
    private EffectControl band1Control;
    private EffectControl band2Control;

    private EffectControl band3Control;
    /**
     * Bands 4 to 6 are package-visible because EncodeTask reads tempo and pitch from them
     * directly.
     */
    EffectControl band4Control;
    EffectControl band5Control;
    EffectControl band6Control;

    private EffectControl band7Control;
    private EffectControl band8Control;
    private EffectControl band9Control;
    private EffectControl band10Control;
    private EffectControl band11Control;
    private EffectControl band12Control;
    private EffectControl band13Control;
    private EffectControl band14Control;

    private EffectControl band15Control;
    private EffectControl band16Control;
    private EffectControl band17Control;
    private EffectControl band18Control;
    private EffectControl band19Control;

    /**
     * -1 until a tab is chosen; onLayout uses this to select tab 0 on the first layout.
     */
    private int selectedTab = -1;
    /**
     * First band index of the visible page and the number of controls on it; selectTab sets them
     * to tab × 4 and 4.
     */
    private int pageOffset = 0;
    private int pageSize = 4;

    /**
     * The last panel constructed, set before presets are seeded.
     */
    public static ControlPanel instance;

    public ControlPanel(Context context)
    {
        super(context);

        initialize(context);
    }

    public ControlPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        initialize(context);
    }

    public ControlPanel(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initialize(context);
    }

    @TargetApi(21)
    public ControlPanel(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize(context);
    }

    /**
     * Shared by all four constructors. The order matters: controls are created and configured
     * before initPresets because the seeded presets copy each control's default value, and
     * instance is set before any save.
     */
    private void initialize(Context context)
    {
        tabButtons = new Button[5];

        this.context = context;

        handler = new Handler(Looper.getMainLooper());

        // Built once here and reused for every export; ShowProgressTask shows it and the worker
        // path hides it.
        progressDialog = new ProgressDialog(this.context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.Loading);
        progressDialog.setMessage("Audio File");
        progressDialog.setIndeterminate(false);

        for (int i = 0; i < tabButtons.length; i++)
        {
            tabButtons[i] = new Button(this.context);
            tabButtons[i].setBackgroundResource(R.drawable.tab);
            tabButtons[i].setTextSize(12);
            tabButtons[i].setTextColor(Color.WHITE);
        }

        tabButtons[0].setText(this.context.getString(R.string.tbPreset));
        tabButtons[1].setText(this.context.getString(R.string.tbBand	));
        tabButtons[2].setText(this.context.getString(R.string.tbEffects));
        tabButtons[3].setText(this.context.getString(R.string.tbOutput));
        tabButtons[4].setText(this.context.getString(R.string.tbHelp));

        // Captured so each anonymous listener can call back into the panel.
        final ControlPanel panel = this;

        tabButtons[0].setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                panel.selectTab(0);
            }
        });

        tabButtons[1].setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                panel.selectTab(1);
            }
        });

        tabButtons[2].setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                panel.selectTab(2);
            }
        });

        tabButtons[3].setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                panel.selectTab(3);
            }
        });

        tabButtons[4].setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                panel.selectTab(4);
            }
        });

        background = BitmapFactory.decodeResource(getResources(), R.drawable.vinyl);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The index in this array is the band number stored in presets, so the two must stay
        // aligned.
        bandControls = new EffectControl[20];

        band0Control = new EffectControl(context);
        band1Control = new EffectControl(context);
        band2Control = new EffectControl(context);

        band3Control = new EffectControl(context);
        band4Control = new EffectControl(context);
        band5Control = new EffectControl(context);
        band6Control = new EffectControl(context);

        band7Control = new EffectControl(context);
        band8Control = new EffectControl(context);
        band9Control = new EffectControl(context);
        band10Control = new EffectControl(context);
        band11Control = new EffectControl(context);
        band12Control = new EffectControl(context);
        band13Control = new EffectControl(context);
        band14Control = new EffectControl(context);

        band15Control = new EffectControl(context);
        band16Control = new EffectControl(context);
        band17Control = new EffectControl(context);
        band18Control = new EffectControl(context);
        band19Control = new EffectControl(context);

        bandControls[0] = band0Control;
        bandControls[1] = band1Control;
        bandControls[2] = band2Control;
        bandControls[3] = band3Control;
        bandControls[4] = band4Control;
        bandControls[5] = band5Control;
        bandControls[6] = band6Control;
        bandControls[7] = band7Control;
        bandControls[8] = band8Control;
        bandControls[9] = band9Control;
        bandControls[10] = band10Control;
        bandControls[11] = band11Control;
        bandControls[12] = band12Control;
        bandControls[13] = band13Control;
        bandControls[14] = band14Control;
        bandControls[15] = band15Control;
        bandControls[16] = band16Control;
        bandControls[17] = band17Control;
        bandControls[18] = band18Control;
        bandControls[19] = band19Control;

        // Must run before initPresets, because the defaults read there come from these settings.
        configureBands();

        for (int i = 0; i < bandControls.length; i++)
        {
            addView(bandControls[i]);
        }

        // Tabs are added after the controls, so they come later in the child order and are drawn
        // over them.
        for (int i = 0; i < tabButtons.length; i++)
        {
            addView(tabButtons[i]);
        }

        instance = this;

        initPresets();
    }

    /**
     * Gives each control its effect id and three numbers. Band 5 gets 1200 within 0 to 2400, and
     * EncodeTask subtracts 1200 from its value, so 1200 there reads as a pitch shift of 0.
     */
    public final void configureBands()
    {
        band0Control.setEffect(EffectIds.BAND_0,1.0f,0.0f, 5.0f);
        band1Control.setEffect(EffectIds.BAND_1,1.0f,0.0f, 5.0f);
        band2Control.setEffect(EffectIds.BAND_2,1.0f,0.0f, 5.0f);

        band4Control.setEffect(EffectIds.BAND_4,1.0f,  0.0f, 2.0f);
        band5Control.setEffect(EffectIds.BAND_5,1200.0f,  0.0f, 2400.0f);
        band6Control.setEffect(EffectIds.BAND_6,1.0f,0.0f, 2.0f);

        band7Control.setEffect(EffectIds.BAND_7,0.0f, 0.0f,1.0f);
        band8Control.setEffect(EffectIds.BAND_8,0.0f,0.0f,1.0f);
        band9Control.setEffect(EffectIds.BAND_9,0.8f,0.0f,1.0f);

        band10Control.setEffect(EffectIds.BAND_10,0.5f,0.0f,1.0f);
        band11Control.setEffect(EffectIds.BAND_11,0.5f,0.0f,1.0f);
        band12Control.setEffect(EffectIds.BAND_12,0.0f,0.0f,1.0f);

        band3Control.setEffect(EffectIds.BAND_3,0.0f,0.0f,1.0f);
        band13Control.setEffect(EffectIds.BAND_13,0.0f,0.0f,1.0f);
        band14Control.setEffect(EffectIds.BAND_14,0.0f,0.0f,1.0f);

        band15Control.setEffect(EffectIds.BAND_15,20.0f,20.0f,20000.0f);
        band16Control.setEffect(EffectIds.BAND_16,0.0f,0.0f,1.0f);
        band17Control.setEffect(EffectIds.BAND_17,100.0f,60.0f,240.0f);

        band18Control.setEffect(EffectIds.BAND_18,0.5f,0.0f, 1.0f);
        band19Control.setEffect(EffectIds.BAND_19,1.0f,0.125f,2.0f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Geometry is recomputed only when the bounds change; otherwise the previous layout
        // stands.
        if (!changed)
            return;

        contentTop = 10;
        contentWidth = r - l;
        // The tab row height is borrowed from the open button in MainActivity, so that activity
        // must exist and be laid out first.
        tabHeight = MainActivity.instance.findViewById(R.id.open_button).getHeight();
        contentHeight = (b - t) - tabHeight;
        // Five equal tabs: a width of 1080 gives 216 each, so tab 2 spans 432 to 648. Any
        // remainder pixels at the right stay empty.
        tabWidth = contentWidth / 5;

        contentLeft = 0;
        longSide = contentWidth;
        shortSide = contentHeight;
        halfWidth = contentWidth/2;
        halfHeight = contentHeight/2;
        columns = contentWidth/halfWidth;

        // Portrait orientation: height is the long side
        if (contentHeight > longSide)
        {
            longSide = contentHeight;
            shortSide = contentWidth;
            halfWidth = contentWidth/2;
            halfHeight = (contentHeight)/2;
            columns = contentWidth/halfWidth;
        }

        for (int i = 0; i < tabButtons.length; i++)
        {
            tabButtons[i].layout(tabWidth * i, contentTop, tabWidth * (i+1), contentTop + tabHeight);
        }

        // On the first layout, selectTab(0) lays out its page; on later layouts, layoutBands alone
        // refreshes the current page with the new geometry.
        if (selectedTab < 0)
            selectTab(0);

        layoutBands();
    }

    /**
     * Calls reload on every control, going from band 19 down to band 0.
     */
    public final void applyBands()
    {
        for (int i = bandControls.length - 1; i >= 0; i--)
        {
            bandControls[i].reload();
        }
    }

    /**
     * Looks the preset up by name, then copies the value and bypass flag for each band index 0 to
     * 19 into the matching control.
     */
    public final void loadPreset(String name)
    {
        currentPreset = presetBank.find(name);

        for (int i = 0; i < bandControls.length; i++)
        {
            bandControls[i].setValue(currentPreset.getValue(i));
            bandControls[i].setBypassed(currentPreset.isBypassed(i));
        }
    }

    /**
     * Writes the whole preset list as one JSON string under FxPresets, using a synchronous commit,
     * then rebuilds the activity's preset spinner if the activity exists.
     */
    final void savePresets()
    {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("FxPresets", new Gson().toJson(presetBank));

        editor.commit();

        if (MainActivity.instance != null) MainActivity.instance.setupPresetSpinner();
    }

    /**
     * Reads the list from FxPresets. On first run the stored string is empty, Gson returns null
     * for it, and an empty list is created instead.
     */
    private void initPresets()
    {
        presetBank = new Gson().fromJson(preferences.getString("FxPresets", ""), ItemList.class);

        if (presetBank == null)
            presetBank = new ItemList();

        String name = context.getString(R.string.Default);

        // Seeding happens only when the list is empty, so an existing saved list is left
        // untouched.
        if (presetBank.items.size() == 0)
        {
            // 0 Default
            Preset p = new Preset();

            p.setName(name);

            for (int i = 0; i < bandControls.length; i++)
            {
                p.setValue(i, bandControls[i].getDefaultValue());
                p.setBypassed(i, false);
            }

            presetBank.add(p);

            //1 Flat
            p = new Preset();

            // Same values as Default; only the name differs.
            p.setName(context.getString(R.string.Flat));

            for (int i = 0; i < bandControls.length; i++)
            {
                p.setValue(i, bandControls[i].getDefaultValue());
                p.setBypassed(i, false);
            }

            presetBank.add(p);

            //2 Bass+
            p = new Preset();

            p.setName("Bass");

            for (int i = 0; i < bandControls.length; i++)
            {
                p.setValue(i, bandControls[i].getDefaultValue());
                p.setBypassed(i, false);
            }

            // Each later preset starts from all defaults and overrides a few bands; here band 0 is
            // set to 2.0.
            p.setValue(0, 2.0f);

            presetBank.add(p);

            //3 Brilliance+
            p = new Preset();

            p.setName(context.getString(R.string.Bright));

            for (int i = 0; i < bandControls.length; i++)
            {
                p.setBypassed(i, false);
                p.setValue(i, bandControls[i].getDefaultValue());
            }

            // This preset and Mellow both change bands 0, 8 and 9, by different amounts.
            p.setValue(0, 1.25f);
            p.setValue(8, 0.5f);
            p.setValue(9, 0.6f);

            presetBank.add(p);

            //4 Mellow
            p = new Preset();

            p.setName(context.getString(R.string.preMellow));

            for (int i = 0; i < bandControls.length; i++)
            {
                p.setBypassed(i, false);
                p.setValue(i, bandControls[i].getDefaultValue());
            }

            p.setValue(0, 1.5f);
            p.setValue(8, 0.6f);
            p.setValue(9, 0.8f);

            presetBank.add(p);

            //5 Treble+
            p = new Preset();

            p.setName(context.getString(R.string.preTreble));

            for (int i = 0; i < bandControls.length; i++)
            {
                p.setBypassed(i, false);
                p.setValue(i, bandControls[i].getDefaultValue());
            }

            // Treble, the two pitch presets and Robot differ only in band 4, set to 1.1, 0.9, 1.3
            // and 0.8; EncodeTask uses band 4 as the tempo whenever it is not 1.
            p.setValue(4, 1.1f);

            presetBank.add(p);

            //6 Pitch Higher
            p = new Preset();

            p.setName(context.getString(R.string.preHiPitch));

            for (int i = 0; i < bandControls.length; i++)
            {
                p.setBypassed(i, false);
                p.setValue(i, bandControls[i].getDefaultValue());
            }

            p.setValue(4, 0.9f);

            presetBank.add(p);

            //7 Pitch Lower
            p = new Preset();

            p.setName(context.getString(R.string.preLowPitch));

            for (int i = 0; i < bandControls.length; i++)
            {
                p.setBypassed(i, false);
                p.setValue(i, bandControls[i].getDefaultValue());
            }

            p.setValue(4, 1.3f);

            presetBank.add(p);

            //8 Robot
            p = new Preset();

            p.setName(context.getString(R.string.preRobot));

            for (int i = 0; i < bandControls.length; i++)
            {
                p.setBypassed(i, false);
                p.setValue(i, bandControls[i].getDefaultValue());
            }

            p.setValue(4, 0.8f);

            presetBank.add(p);

            // Nine presets are saved only after seeding, so a loaded list is not rewritten at
            // startup.
            savePresets();
        }
    }

    /**
     * Returns null before presets are loaded; otherwise it returns the names in list order,
     * matching the list's indices.
     */
    final String[] getPresetNames()
    {
        if (presetBank == null)
            return null;

        String[] names = new String[presetBank.items.size()];

        int i = 0;

        for (Preset p : presetBank.items)
            names[i++] = p.getName();

        return names;
    }


    /**
     * Tab n shows bands 4n to 4n+3, so tab 2 shows bands 8 to 11. Any other number keeps the
     * previous page but still updates selectedTab and the button states.
     */
    public final void selectTab(int tab)
    {
        selectedTab = tab;

        switch (tab)
        {
            case 0:
                pageOffset = 0;
                pageSize = 4;
                break;
            case 1:
                pageOffset = 4;
                pageSize = 4;
                break;
            case 2:
                pageOffset = 8;
                pageSize = 4;
                break;
            case 3:
                pageOffset = 12;
                pageSize = 4;
                break;
            case 4:
                pageOffset = 16;
                pageSize = 4;
                break;
        }

        for (int i = 0; i < tabButtons.length; i++)
        {
            if (i == tab)
                tabButtons[i].setSelected(true);
            else
                tabButtons[i].setSelected(false);
        }

        layoutBands();
    }

    /**
     * Places the page's controls in the grid, then hides all twenty and shows only the page, so
     * controls from other tabs keep their old bounds but stay gone.
     */
    private void layoutBands()
    {
        for (int i = 0; i < pageSize; i++)
        {
            // With 2 columns, width 1080, tabHeight 100 and contentHeight 1800, i = 3 gives col 1
            // and row 1, so the control spans 540 to 1080 across and 1010 to 1910 down.
            int col = i % columns;
            int row = i / columns;

            int left = contentLeft + (halfWidth * col);
            int top = contentTop + tabHeight + (halfHeight * row);
            int right = contentLeft + (halfWidth * (col+1));
            int bottom = contentTop + tabHeight + (halfHeight * (row+1));

            bandControls[pageOffset + i].layout(left, top, right, bottom);
        }

        for (int i = 0; i < bandControls.length; i++)
        {
            bandControls[i].setVisibility(View.GONE);
        }

        for (int i = 0; i < pageSize; i++)
        {
            bandControls[pageOffset + i].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the progress dialog, polls the engine's progress on the timer and renders source to
     * target on a thread of its own.
     */
    public final void encodeToFile(String source, String target, boolean keepTimer, java.util.Timer timer)
    {
        // The dialog is shown on the UI thread with the source path as its message. Polling starts
        // at once and repeats every 200 ms until EncodeTask cancels the timer, which it does only
        // when keepTimer is false.
        handler.post(new ShowProgressTask(this, source));
        timer.schedule(new ProgressPollTask(this), 0, 200);
        new Thread(new EncodeTask(this, keepTimer, timer, target, source)).start();
    }

    /**
     * The band must be 0 to 19; any other index throws ArrayIndexOutOfBoundsException.
     */
    public final void setBandValue(int band, int value)
    {
        bandControls[band].setSeekProgress(value);
    }

    /**
     * Reads the control's progress position, the counterpart of setBandValue.
     */
    public final int getBandValue(int band)
    {
        return bandControls[band].getProgress();
    }
}
