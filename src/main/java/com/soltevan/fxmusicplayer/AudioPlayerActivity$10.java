package com.soltevan.fxmusicplayer;

import android.view.View;

import com.soltevan.fxmusicplayer.controls.PlaybackActions;

final class AudioPlayerActivity$10
implements View.OnClickListener
{
  private AudioPlayerActivity apact;

  AudioPlayerActivity$10(AudioPlayerActivity apact)
  {
    this.apact = apact;
  }

  /**
   * Toggles flag two and shows one of two backgrounds matching the state it returns.
   */
  public final void onClick(View paramView)
  {
    this.apact.getApplicationContext();
    boolean repeatStatus = PlaybackActions.toggleFlagTwo();
    if (repeatStatus)
    {
      this.apact.repeatButton.setBackgroundResource(2131165370);
      return;
    }
    this.apact.repeatButton.setBackgroundResource(2131165369);
  }
}
