package com.soltevan.fxmusicplayer;

import android.os.Handler;
import android.os.Message;

import com.soltevan.fxmusicplayer.media.MediaUtils;

/**
 * Receives playback progress. obj must be an Integer[] of at least three values: current time,
 * total time, and the progress bar value. super() binds to the creating thread's looper, the main
 * thread when built in onCreate.
 */
final class AudioPlayerActivity$1 extends Handler
{
  private AudioPlayerActivity apact;

  AudioPlayerActivity$1(AudioPlayerActivity apact)
  {
    super();
    this.apact = apact;
  }

  public final void handleMessage(Message inputMessage)
  {
    // Any other obj type throws ClassCastException.
    Integer[] converted_value = (Integer[])inputMessage.obj;
    this.apact.currentTimeView.setText(MediaUtils.formatDuration(converted_value[0].intValue()));
    this.apact.totalTimeView.setText(MediaUtils.formatDuration(converted_value[1].intValue()));
    this.apact.progressBar.setProgress(converted_value[2].intValue());
  }
}
