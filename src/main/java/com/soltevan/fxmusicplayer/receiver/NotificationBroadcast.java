/*
 * Maps each incoming action to a single PlaybackActions call, or to starting the player screen.
 * Media-button intents are decoded by key code; the notification's actions are matched as whole
 * strings made of PREFIX plus a verb. The play/pause key reads the shared PlaybackActions.playing
 * flag to pick a direction, and any action or key code not listed falls through with no effect.
 */
package com.soltevan.fxmusicplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.soltevan.fxmusicplayer.AudioPlayerActivity;
import com.soltevan.fxmusicplayer.controls.PlaybackActions;

/**
 * Takes the notification's button broadcasts and the media-button presses (SongService names it as
 * its media-button component), and acts on them as the app's own buttons do.
 */
public class NotificationBroadcast extends BroadcastReceiver {

    /**
     * Every custom action is this prefix plus a verb, for example
     * "com.soltevan.fxmusicplayer.next"; the sender must build exactly the same string or nothing
     * happens.
     */
    private static final String PREFIX = "com.soltevan.fxmusicplayer.";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // With no action nothing can match, so the receiver returns before any comparison.
        if (action == null) return;
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            // An intent without a key event gives null here, which the next check turns into an
            // early return.
            final KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the first key-down of a press acts, not its repeats or the key-up.
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) return;
            switch (event.getKeyCode()) {
                // The dedicated play and pause keys act without looking at the current state; only
                // the toggle key reads it.
                case KeyEvent.KEYCODE_MEDIA_PLAY: PlaybackActions.play(context); break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE: PlaybackActions.pause(context); break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // The toggle follows PlaybackActions.playing: true pauses, false plays.
                    if (PlaybackActions.playing) PlaybackActions.pause(context);
                    else PlaybackActions.play(context);
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP: PlaybackActions.stop(context); break;
                case KeyEvent.KEYCODE_MEDIA_NEXT: PlaybackActions.playNext(context); break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: PlaybackActions.playPrevious(context); break;
                default: break;
            }
        } else if ((PREFIX + "play").equals(action)) {
            PlaybackActions.play(context);
        } else if ((PREFIX + "pause").equals(action)) {
            PlaybackActions.pause(context);
        } else if ((PREFIX + "close").equals(action)) {
            // The notification's close button stops playback through the same call as the stop
            // key.
            PlaybackActions.stop(context);
        } else if ((PREFIX + "next").equals(action)) {
            PlaybackActions.playNext(context);
        } else if ((PREFIX + "previous").equals(action)) {
            PlaybackActions.playPrevious(context);
        } else if ((PREFIX + "fullscreen").equals(action)) {
            final Intent playerIntent = new Intent(context, AudioPlayerActivity.class);
            // NEW_TASK is needed because a receiver's context is not an Activity, and Android
            // refuses to start an activity from such a context without it.
            playerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(playerIntent);
        }
    }
}
