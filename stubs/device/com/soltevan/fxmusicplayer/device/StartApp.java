/*
 * Starts the app on a folder of audio files, as a phone would after installing it, and shows its
 * main screen: prints the texts it shows (buttons, tabs, the song list's rows) and writes a
 * screenshot. Run: mvn test -Dtest=StartApp -Dmusic=DIR (default samples/music).
 */
package com.soltevan.fxmusicplayer.device;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soltevan.fxmusicplayer.MainActivity;
import com.soltevan.fxmusicplayer.R;
import com.soltevan.fxmusicplayer.controls.SortTabControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { ShadowMediaScanner.class, ShadowServiceStarter.class })
public class StartApp {

    @Test
    public void showMainScreen() throws Exception {
        final File music = new File(System.getProperty("music", "samples/music"));
        final MainActivity activity = AppStarter.start(music).get();
        final View decor = activity.getWindow().getDecorView();

        System.out.println("Music folder: " + music.getAbsolutePath());
        System.out.println("Main screen:");
        print(decor, activity.findViewById(R.id.songList));
        final Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView(), null);
        }

        final File png = new File("target/main-screen.png");
        png.getParentFile().mkdirs();
        final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    /** Prints the shown texts in view order; the tabs and the song list each on their own. */
    private static void print(View v, ListView songList) {
        if (!v.isShown()) return;
        if (v == songList) {
            final ListAdapter adapter = songList.getAdapter();
            final int count = adapter == null ? 0 : adapter.getCount();
            System.out.println("  Song list (" + count + " rows):");
            for (int i = 0; i < count; i++) {
                final List<String> texts = new ArrayList<>();
                texts(adapter.getView(i, null, songList), texts);
                System.out.println("    " + (i + 1) + ". " + String.join(" | ", texts));
            }
        } else if (v instanceof SortTabControl) {
            final List<String> tabs = new ArrayList<>();
            final ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                final Button b = (Button) g.getChildAt(i);
                tabs.add(b.getText() + (b.isSelected() ? " (selected)" : ""));
            }
            System.out.println("  Tabs: " + String.join(" | ", tabs));
        } else if (v instanceof ViewGroup) {
            final ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), songList);
        } else if (v instanceof EditText) {
            final EditText e = (EditText) v;
            System.out.println("  Text box: " + (e.length() > 0 ? e.getText() : "(hint) " + e.getHint()));
        } else if (v instanceof TextView && ((TextView) v).length() > 0) {
            System.out.println("  " + (v instanceof Button ? "Button: " : "Text: ") + ((TextView) v).getText());
        } else if (v instanceof ImageButton && v.getId() != View.NO_ID) {
            System.out.println("  Image button: " + v.getResources().getResourceEntryName(v.getId()));
        }
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        } else if (v instanceof TextView && ((TextView) v).length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
    }
}
