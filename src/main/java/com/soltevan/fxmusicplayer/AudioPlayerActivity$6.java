package com.soltevan.fxmusicplayer;

import android.view.View;

import com.soltevan.fxmusicplayer.controls.PlaybackActions;

final class AudioPlayerActivity$6
implements View.OnClickListener
{
  private AudioPlayerActivity apact;

  AudioPlayerActivity$6(AudioPlayerActivity apact)
  {
    this.apact = apact;
  }

  /**
   * While flagTwo is set a random track is played instead of the fixed step. The buttons refresh
   * 10 ms later, after the action returns.
   */
  public final void onClick(View paramView)
  {
    if (!PlaybackActions.flagTwo)
    {
      PlaybackActions.playNext(this.apact.getApplicationContext());
    }
    else
    {
      PlaybackActions.playRandom(this.apact.getApplicationContext());
    }
    AudioPlayerActivity.handler.postDelayed(new Runnable()
    {
      public void run()
      {
        AudioPlayerActivity.updatePlayButtons();
      }
    }, 10L);
  }
}
