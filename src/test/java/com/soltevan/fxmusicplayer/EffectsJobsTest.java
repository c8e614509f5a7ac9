package com.soltevan.fxmusicplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.soltevan.fxmusicplayer.controls.EffectControl;
import com.soltevan.fxmusicplayer.controls.KnobView;
import com.soltevan.fxmusicplayer.controls.VerticalSeekBar;
import com.soltevan.fxmusicplayer.device.AppStarter;
import com.soltevan.fxmusicplayer.device.ShadowMediaScanner;
import com.soltevan.fxmusicplayer.device.ShadowServiceStarter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowMediaScanner.class, ShadowServiceStarter.class })
public class EffectsJobsTest {

    static void p(Object o) { System.out.println("FX " + o); }

    static String dump(ViewGroup g) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < g.getChildCount(); i++) {
            View v = g.getChildAt(i);
            b.append(i).append(':').append(v.getClass().getSimpleName()).append(v.getVisibility() == View.VISIBLE ? "V" : "-")
                    .append('[').append(v.getLeft()).append(',').append(v.getTop()).append(',').append(v.getRight()).append(',').append(v.getBottom()).append("] ");
        }
        return b.toString();
    }

    @Test
    public void explore() throws Exception {
        final MainActivity a = AppStarter.start(new File("samples/music")).get();
        a.findViewById(R.id.songsTabBtn).performClick();
        AppStarter.idle();
        ControlPanel panel = a.findViewById(R.id.controlPanel);
        p("panel " + panel.getWidth() + "x" + panel.getHeight() + " shown=" + panel.isShown());
        p(dump(panel));
        panel.getChildAt(21).performClick();
        AppStarter.idle();
        p(dump(panel));
        EffectControl c4 = panel.bandControls[4];
        p(dump(c4));
        p("speed " + MainActivity.GetSpeed() + " v4=" + c4.getValue());
        Spinner sp = a.findViewById(R.id.presetSpinner);
        p("spinner sel=" + sp.getSelectedItemPosition() + " " + sp.getSelectedItem() + " idx=" + a.presetIndex);
        VerticalSeekBar sb = null; KnobView knob = null; ValueStepper st = null;
        for (int i = 0; i < c4.getChildCount(); i++) {
            View v = c4.getChildAt(i);
            if (v instanceof VerticalSeekBar) sb = (VerticalSeekBar) v;
            if (v instanceof KnobView) knob = (KnobView) v;
            if (v instanceof ValueStepper) st = (ValueStepper) v;
        }
        long t = SystemClock.uptimeMillis();
        sb.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, sb.getHeight() / 4f, 0));
        AppStarter.idle();
        p("after seek: speed " + MainActivity.GetSpeed() + " v4=" + c4.getValue() + " prog=" + sb.getProgress() + " sel=" + sp.getSelectedItemPosition() + " idx=" + a.presetIndex);
        int w = knob.getWidth(), h = knob.getHeight();
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, w / 2f + 10, h / 2f - 40, 0));
        AppStarter.idle();
        p("after knob: speed " + MainActivity.GetSpeed() + " v4=" + c4.getValue() + " prog=" + sb.getProgress() + " knob=" + knob.getStep() + " sel=" + sp.getSelectedItemPosition());
        View plus = st.getChildAt(1);
        plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(300);
        plus.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        AppStarter.idle();
        p("after stepper: speed " + MainActivity.GetSpeed() + " v4=" + c4.getValue() + " prog=" + sb.getProgress() + " knob=" + knob.getStep() + " text=" + ((android.widget.TextView) st.getChildAt(2)).getText());
        View reset = c4.getChildAt(c4.getChildCount() - 1);
        reset.performClick();
        AppStarter.idle();
        p("after reset: speed " + MainActivity.GetSpeed() + " v4=" + c4.getValue() + " prog=" + sb.getProgress() + " knob=" + knob.getStep());
        p("presets " + java.util.Arrays.toString(panel.getPresetNames()) + " flat4=" + panel.presetBank.getItem(1).getValue(4));
    }
}
