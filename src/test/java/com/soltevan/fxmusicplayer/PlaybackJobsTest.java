package com.soltevan.fxmusicplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.soltevan.fxmusicplayer.controls.PlaybackActions;
import com.soltevan.fxmusicplayer.device.AppStarter;
import com.soltevan.fxmusicplayer.device.ShadowMediaScanner;
import com.soltevan.fxmusicplayer.device.ShadowServiceStarter;
import com.soltevan.fxmusicplayer.media.AppState;
import com.soltevan.fxmusicplayer.service.SongService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowMediaScanner.class, ShadowServiceStarter.class })
public class PlaybackJobsTest {

    @Test
    public void explore() throws Exception {
        final MainActivity a = AppStarter.start(new File("samples/music")).get();
        System.out.println("X start path=" + SongService.getCurrentPath() + " active=" + PlaybackActions.active + " playing=" + MainActivity.IsPlaying());
        ListView list = a.findViewById(R.id.songList);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        AppStarter.idle();
        Thread.sleep(300);
        AppStarter.idle();
        System.out.println("X tap idx=" + AppState.currentIndex + " path=" + SongService.getCurrentPath() + " active=" + PlaybackActions.active + " playing=" + MainActivity.IsPlaying() + " pos=" + MainActivity.GetPositionMs() + " dur=" + MainActivity.GetDurationMs());
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("X started " + next);
        AudioPlayerActivity p = Robolectric.buildActivity(AudioPlayerActivity.class, next).setup().get();
        AppStarter.idle();
        Thread.sleep(500);
        AppStarter.idle();
        System.out.println("X player title=" + ((TextView) p.findViewById(R.id.textViewTitle)).getText() + " | " + ((TextView) p.findViewById(R.id.textViewArtist)).getText() + " | " + ((TextView) p.findViewById(R.id.textViewAlbum)).getText());
        System.out.println("X player time=" + p.currentTimeView.getText() + " / " + p.totalTimeView.getText() + " prog=" + p.progressBar.getProgress() + " pos=" + MainActivity.GetPositionMs() + " playing=" + MainActivity.IsPlaying());
        Thread.sleep(500);
        AppStarter.idle();
        System.out.println("X player time=" + p.currentTimeView.getText() + " / " + p.totalTimeView.getText() + " prog=" + p.progressBar.getProgress() + " pos=" + MainActivity.GetPositionMs());
        System.out.println("X main elapsed=" + ((TextView) a.findViewById(R.id.elapsedTextView)).getText() + " title=" + ((TextView) a.findViewById(R.id.songTitleLabel)).getText());
    }
}
