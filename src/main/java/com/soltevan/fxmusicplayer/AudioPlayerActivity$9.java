package com.soltevan.fxmusicplayer;

import android.view.View;

import com.soltevan.fxmusicplayer.controls.PlaybackActions;

final class AudioPlayerActivity$9
implements View.OnClickListener
{
  private AudioPlayerActivity apact;

  AudioPlayerActivity$9(AudioPlayerActivity apact)
  {
    this.apact = apact;
  }

  /**
   * Toggles flag one and shows one of two backgrounds matching the state it returns.
   */
  public final void onClick(View paramView)
  {
    this.apact.getApplicationContext();
    boolean shuffleStatus = PlaybackActions.toggleFlagOne();
    if (shuffleStatus)
    {
      this.apact.shuffleButton.setBackgroundResource(2131165366);
      return;
    }
    this.apact.shuffleButton.setBackgroundResource(2131165365);
  }
}
