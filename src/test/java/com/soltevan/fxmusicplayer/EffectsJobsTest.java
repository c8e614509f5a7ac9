/*
 * Robolectric tests that start the app over the sample music, open the effects panel and check
 * that effect controls, presets and export reach the audio side. Touches are sent as raw
 * MotionEvents to the seek bars, steppers and knobs. Results are read back both from the controls
 * and from MainActivity.GetSpeed or SongService. The helpers find views by class, open a panel
 * tab, pick popup menu items, create presets through PresetActivity and walk the unlicensed export
 * dialogs. The main looper is pumped with AppStarter.idle after each action, and sleep loops wait
 * for work on other threads.
 */
package com.soltevan.fxmusicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.braleno.sdk.AMRewardedVideo;
import com.soltevan.fxmusicplayer.controls.EffectControl;
import com.soltevan.fxmusicplayer.controls.KnobView;
import com.soltevan.fxmusicplayer.controls.VerticalSeekBar;
import com.soltevan.fxmusicplayer.device.AppStarter;
import com.soltevan.fxmusicplayer.device.ShadowMediaScanner;
import com.soltevan.fxmusicplayer.device.ShadowServiceStarter;
import com.soltevan.fxmusicplayer.service.SongService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/** Effect controls, presets, and export with effects, run from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { ShadowMediaScanner.class, ShadowServiceStarter.class })
public class EffectsJobsTest {

    // Tolerance for float comparisons of control values against powers of 2 such as 2^(7/12).
    private static final float DELTA = 1e-4f;

    /** The first view of a class under v, depth first. */
    private static <T> T find(View v, Class<T> cls) {
        // v itself is checked before its children, so a matching ViewGroup wins over anything
        // inside it. Returns null when nothing matches.
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                final T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void touch(View v, int action, float x, float y) {
        final long t = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and the final 0 is the meta state.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Waits for a held stepper's first step (it fires at once, then every 200 ms), so a release right after it sees one. */
    private static void awaitStep(EffectControl control, float from) throws InterruptedException {
        // At most 400 polls of 5 ms, about 2 s, ending as soon as the value moves away from from.
        for (int i = 0; i < 400 && control.getValue() == from; i++) {
            Thread.sleep(5);
            AppStarter.idle();
        }
    }

    /** Opens the effects side (its tab button, then the panel's tab) and gives its panel. */
    private static ControlPanel openEffects(MainActivity a, int tab) {
        a.findViewById(R.id.songsTabBtn).performClick();
        AppStarter.idle();
        final ControlPanel panel = a.findViewById(R.id.controlPanel);
        // The panel's tab buttons start at child index 20, so tab 0 is child 20 and tab 4 is child
        // 24.
        panel.getChildAt(20 + tab).performClick();
        AppStarter.idle();
        return panel;
    }

    private static void menu(MainActivity a, int item) {
        a.findViewById(R.id.menuBtn).performClick();
        final PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with the item found by id, instead of tapping
        // inside the popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        AppStarter.idle();
    }

    private static void newPreset(MainActivity a, String name) {
        menu(a, R.id.itemEdit);
        final Intent intent = shadowOf(a).getNextStartedActivity();
        final PresetActivity pa = Robolectric.buildActivity(PresetActivity.class, intent).setup().get();
        ((EditText) pa.findViewById(R.id.name_input)).setText(name);
        pa.findViewById(R.id.save_button).performClick();
        AppStarter.idle();
        assertTrue(pa.isFinishing());
    }

    /** Export, unlicensed: the ask dialog's video button, then OK in the file-name dialog; gives the file it names. */
    private static File export(MainActivity a) {
        a.findViewById(R.id.savePresetBtn).performClick();
        AppStarter.idle();
        // The negative button is the video choice. The positive button opens the pro store page,
        // as the export test checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppStarter.idle();
        final Dialog name = ShadowDialog.getLatestDialog();
        assertTrue(name instanceof InputDialog);
        // The dialog's label holds the folder and its edit box holds the name, so the expected
        // path is folder + name + ".mp3".
        final String folder = ((TextView) name.findViewById(R.id.messagelabel)).getText().toString();
        final String file = ((TextView) name.findViewById(R.id.editbox)).getText().toString();
        name.findViewById(R.id.okbutton).performClick();
        AppStarter.idle();
        return new File(folder + file + ".mp3");
    }

    @Test
    public void effectControlsReachTheEngineAndThePlayerPanelMirrorsThem() throws Exception {
        final MainActivity a = AppStarter.start(new File("samples/music")).get();
        final ControlPanel panel = openEffects(a, 1);
        // The tabs sit 10 px below the panel's own top, whatever its place on the screen.
        assertEquals(10, panel.getChildAt(20).getTop());
        for (int i = 0; i < 20; i++) {
            // Tab 1 shows controls 4 to 7 of the 20 and hides the rest.
            assertEquals("control " + i, i >= 4 && i < 8, panel.bandControls[i].getVisibility() == View.VISIBLE);
        }
        final EffectControl pitch = panel.bandControls[4];
        final VerticalSeekBar bar = find(pitch, VerticalSeekBar.class);

        touch(bar, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 4f);
        AppStarter.idle();
        // A down a quarter of the way from the top gives progress 74 on this vertical bar.
        // Progress 50, the middle, is the default.
        assertEquals(74, bar.getProgress());
        assertEquals(Math.pow(2, 7 / 12.0), pitch.getValue(), DELTA); // snapped to 7 semitones
        // Pitch drives playback speed, so speed must also be 2^(7/12) ≈ 1.498.
        assertEquals(pitch.getValue(), MainActivity.GetSpeed(), DELTA);

        // One press of the stepper's plus: a step of a semitone up.
        final float before = pitch.getValue();
        // The stepper's second child is its plus button.
        final View plus = find(pitch, ValueStepper.class).getChildAt(1);
        touch(plus, MotionEvent.ACTION_DOWN, 1, 1);
        awaitStep(pitch, before);
        touch(plus, MotionEvent.ACTION_UP, 1, 1);
        AppStarter.idle();
        // One semitone up multiplies by 2^(1/12) ≈ 1.0595, so 1.498 becomes about 1.587.
        assertEquals(before * Math.pow(2, 1 / 12.0), pitch.getValue(), DELTA);
        assertEquals(pitch.getValue(), MainActivity.GetSpeed(), DELTA);
        // A press whose gesture is cancelled stops stepping too.
        touch(plus, MotionEvent.ACTION_DOWN, 1, 1);
        awaitStep(pitch, pitch.getValue());
        touch(plus, MotionEvent.ACTION_CANCEL, 1, 1);
        // Waits 500 ms, longer than two 200 ms step periods. A stepper still running after the
        // cancel would have stepped again and failed the next check.
        Thread.sleep(500);
        AppStarter.idle();
        // Exactly two steps above before, that is 2^(2/12) ≈ 1.122 times it.
        assertEquals(before * Math.pow(2, 2 / 12.0), pitch.getValue(), DELTA);

        final KnobView knob = find(pitch, KnobView.class);
        // Three moves to half height turn the knob down. Only the direction is checked, with the
        // value ending below 1.
        for (int i = 0; i < 3; i++) touch(knob, MotionEvent.ACTION_MOVE, 0, knob.getHeight() / 2f);
        touch(knob, MotionEvent.ACTION_UP, 0, knob.getHeight() / 2f);
        AppStarter.idle();
        assertTrue(pitch.getValue() < 1);
        assertEquals(pitch.getValue(), MainActivity.GetSpeed(), DELTA);

        // The control's last child resets it to 1, which puts the bar back at progress 50.
        pitch.getChildAt(pitch.getChildCount() - 1).performClick(); // reset
        AppStarter.idle();
        assertEquals(1f, pitch.getValue(), DELTA);
        assertEquals(1f, MainActivity.GetSpeed(), DELTA);
        assertEquals(50, bar.getProgress());

        // The player screen's panel shows the main band and moves it.
        touch(bar, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 4f);
        AppStarter.idle();
        final ListView list = a.findViewById(R.id.songList);
        // Clicking the first song queues AudioPlayerActivity, which is built from that intent.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AppStarter.idle();
        final AudioPlayerActivity player = Robolectric.buildActivity(AudioPlayerActivity.class,
                shadowOf(a).getNextStartedActivity()).setup().get();
        final ControlPanelS small = find(player.getWindow().getDecorView(), ControlPanelS.class);
        // Child 1 of the small panel is clicked to bring band 4 into view.
        small.getChildAt(1).performClick();
        AppStarter.idle();
        assertEquals(View.VISIBLE, small.bands[4].getVisibility());
        final VerticalSeekBar smallBar = find(small.bands[4], VerticalSeekBar.class);
        assertEquals(74, smallBar.getProgress());
        // A down at 90% of the height is low on the bar, so the main panel's pitch drops below 1
        // as well.
        touch(smallBar, MotionEvent.ACTION_DOWN, 5, smallBar.getHeight() * 0.9f);
        AppStarter.idle();
        assertTrue(pitch.getValue() < 1);
        assertEquals(pitch.getValue(), MainActivity.GetSpeed(), DELTA);
        // The player panel's reset puts the main band back to its default too.
        small.getChildAt(small.getChildCount() - 1).performClick();
        AppStarter.idle();
        assertEquals(1f, pitch.getValue(), DELTA);
        assertEquals(1f, MainActivity.GetSpeed(), DELTA);
    }

    @Test
    public void openingTheEffectsKeepsValuesOfControlsWhoseRangeStartsAboveZero() {
        final MainActivity a = AppStarter.start(new File("samples/music")).get();
        final ControlPanel panel = openEffects(a, 4);
        // Opened a second time. Controls 17 and 19 must keep their values of 100 and 1 rather than
        // being reset.
        openEffects(a, 4);
        assertEquals(100f, panel.bandControls[17].getValue(), DELTA);
        assertEquals(1f, panel.bandControls[19].getValue(), DELTA);
    }

    @Test
    public void presetsLoadSaveAddDeleteAndSurviveARestart() {
        MainActivity a = AppStarter.start(new File("samples/music")).get();
        ControlPanel panel = openEffects(a, 1);
        Spinner spinner = a.findViewById(R.id.presetSpinner);
        final List<String> names = Arrays.asList(panel.getPresetNames());

        // Treble sets band 4 two semitones up, 2^(2/12) ≈ 1.122, and the speed follows it. Bass
        // then puts band 0 at 2 and leaves the speed at 1.
        spinner.setSelection(names.indexOf("Treble"));
        AppStarter.idle();
        assertEquals("Treble", panel.currentPreset.getName());
        assertEquals(Math.pow(2, 2 / 12.0), panel.bandControls[4].getValue(), DELTA);
        assertEquals(panel.bandControls[4].getValue(), MainActivity.GetSpeed(), DELTA);
        spinner.setSelection(names.indexOf("Bass"));
        AppStarter.idle();
        assertEquals(2f, panel.bandControls[0].getValue(), DELTA);
        assertEquals(1f, MainActivity.GetSpeed(), DELTA);

        // A change goes to the current preset on Save.
        final VerticalSeekBar bar = find(panel.bandControls[0], VerticalSeekBar.class);
        // A down at half height moves band 0 to 2.5, and Save stores that value in the current
        // preset.
        touch(bar, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f);
        AppStarter.idle();
        // Kept, so the saved value can be read back by this name both now and after the restart.
        final String edited = panel.currentPreset.getName();
        menu(a, R.id.itemSave);
        assertEquals(2.5f, panel.presetBank.find(edited).getValue(0), DELTA);

        newPreset(a, "Mine");
        assertEquals("Mine", spinner.getSelectedItem());
        assertEquals(2.5f, panel.presetBank.find("Mine").getValue(0), DELTA);
        // A duplicate name is refused with a toast and adds nothing, so the count is the original
        // names plus Mine.
        newPreset(a, "Bass");
        assertEquals("Preset Name Exists", ShadowToast.getTextOfLatestToast());
        assertEquals(names.size() + 1, panel.getPresetNames().length);

        newPreset(a, "Gone");
        // Deleting the selected Gone falls back to Default. A second delete leaves Default still
        // present.
        menu(a, R.id.itemDelete);
        assertFalse(Arrays.asList(panel.getPresetNames()).contains("Gone"));
        assertEquals("Default", spinner.getSelectedItem());
        menu(a, R.id.itemDelete);
        assertTrue(Arrays.asList(panel.getPresetNames()).contains("Default"));

        spinner.setSelection(Arrays.asList(panel.getPresetNames()).indexOf("Mine"));
        AppStarter.idle();
        a.findViewById(R.id.playlistsTabBtn).performClick(); // back to the songs side
        AppStarter.idle();

        // A fresh start must read back the saved presets and selection: one extra name, Mine
        // selected, and band 0 at 2.5.
        a = AppStarter.start(new File("samples/music")).get();
        panel = a.findViewById(R.id.controlPanel);
        spinner = a.findViewById(R.id.presetSpinner);
        assertEquals(names.size() + 1, panel.getPresetNames().length);
        assertEquals("Mine", spinner.getSelectedItem());
        assertEquals("Mine", panel.currentPreset.getName());
        assertEquals(2.5f, panel.bandControls[0].getValue(), DELTA);
        assertEquals(2.5f, panel.presetBank.find(edited).getValue(0), DELTA);
    }

    @Test
    public void exportOffersStoreOrVideoThenWritesAndPlaysTheEncodedFile() throws Exception {
        // Export writes next to the music, so the samples are copied into a temp folder and the
        // repository's sample folder is never written to.
        final Path music = Files.createTempDirectory("fxmusic");
        final Path seed = new File("samples/music").toPath();
        try (Stream<Path> files = Files.walk(seed)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Skips the walk's root. Walk order lists each subfolder before its files, so
                // copying the folder creates it first.
                if (!p.equals(seed)) Files.copy(p, music.resolve(seed.relativize(p).toString()));
            }
        }
        final MainActivity a = AppStarter.start(music.toFile()).get();
        final ControlPanel panel = openEffects(a, 0);

        a.findViewById(R.id.savePresetBtn).performClick();
        AppStarter.idle();
        // The positive button opens the pro package's store page instead of exporting.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStarter.idle();
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().contains("com.soltevan.fxmusicplayerpro"));

        // With every effect at its default there is nothing to render: the dialog closes, no file is written.
        final File plain = export(a);
        // Waits up to 100 rounds of 20 ms for the progress dialog to close.
        for (int i = 0; i < 100 && panel.progressDialog.isShowing(); i++) {
            Thread.sleep(20);
            AppStarter.idle();
        }
        assertFalse(panel.progressDialog.isShowing());
        assertFalse(plain.exists());

        final VerticalSeekBar bar = find(panel.bandControls[0], VerticalSeekBar.class);
        touch(bar, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f);
        AppStarter.idle();
        final int loads = AMRewardedVideo.getLoadCount();
        final File out = export(a);
        // The unlicensed export path loads exactly one rewarded video.
        assertEquals(loads + 1, AMRewardedVideo.getLoadCount());
        assertTrue(out.getName(), out.getName().endsWith("_Fx.mp3"));
        assertTrue(out.getPath(), out.getPath().startsWith(music.toString()));

        // A finished export starts playing the new file, so this polls until the service reports
        // its path.
        for (int i = 0; i < 100 && !out.getPath().equals(SongService.getCurrentPath()); i++) {
            Thread.sleep(20);
            AppStarter.idle();
        }
        assertEquals(out.getPath(), SongService.getCurrentPath());
        assertTrue(MainActivity.IsPlaying());
        // The file must hold more than a bare header, and no .wav with the same name may be left
        // beside it.
        assertTrue(out.length() > 44);
        assertFalse(new File(out.getPath().replace(".mp3", ".wav")).exists());
        assertFalse(panel.progressDialog.isShowing());
    }
}
