package com.soltevan.fxmusicplayer;

import android.view.View;

import com.soltevan.fxmusicplayer.controls.PlaybackActions;

final class AudioPlayerActivity$5
implements View.OnClickListener
{
  private AudioPlayerActivity apact;

  AudioPlayerActivity$5(AudioPlayerActivity apact)
  {
    this.apact = apact;
  }

  /**
   * No current-path check here, unlike pause. The buttons refresh 10 ms after showSecondNotice
   * returns.
   */
  public final void onClick(View paramView)
  {
    PlaybackActions.showSecondNotice(this.apact.getApplicationContext());
    AudioPlayerActivity.handler.postDelayed(new Runnable()
    {
      public void run()
      {
        AudioPlayerActivity.updatePlayButtons();
      }
    }, 10L);
  }
}
