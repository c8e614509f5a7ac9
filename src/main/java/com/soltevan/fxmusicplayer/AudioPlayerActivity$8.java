package com.soltevan.fxmusicplayer;

import android.view.View;

import com.soltevan.fxmusicplayer.controls.PlaybackActions;

final class AudioPlayerActivity$8
implements View.OnClickListener
{
  private AudioPlayerActivity apact;

  AudioPlayerActivity$8(AudioPlayerActivity apact)
  {
    this.apact = apact;
  }

  /**
   * No current-path check here. The buttons refresh 10 ms after showThirdNotice returns.
   */
  public final void onClick(View paramView)
  {
    PlaybackActions.showThirdNotice(this.apact.getApplicationContext());
    AudioPlayerActivity.handler.postDelayed(new Runnable()
    {
      public void run()
      {
        AudioPlayerActivity.updatePlayButtons();
      }
    }, 10L);
  }
}
