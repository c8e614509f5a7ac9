package com.soltevan.fxmusicplayer;

import android.view.View;

import com.soltevan.fxmusicplayer.controls.PlaybackActions;
import com.soltevan.fxmusicplayer.service.SongService;

final class AudioPlayerActivity$4
implements View.OnClickListener
{
  private AudioPlayerActivity apact;

  AudioPlayerActivity$4(AudioPlayerActivity apact)
  {
    this.apact = apact;
  }

  /**
   * Does nothing when there is no current path. The button refresh is posted 10 ms later, so it
   * reads AppState after showFirstNotice has returned.
   */
  public final void onClick(View paramView)
  {
    String path = SongService.getCurrentPath();
    if ((path == null) || (path.length() == 0)) {
      return;
    }
    PlaybackActions.showFirstNotice(this.apact.getApplicationContext());
    AudioPlayerActivity.handler.postDelayed(new Runnable()
    {
      public void run()
      {
        AudioPlayerActivity.updatePlayButtons();
      }
    }, 10L);
  }
}
