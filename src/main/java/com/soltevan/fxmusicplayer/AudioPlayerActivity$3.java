package com.soltevan.fxmusicplayer;

import android.view.MotionEvent;
import android.view.View;

final class AudioPlayerActivity$3
implements View.OnClickListener
{
  private AudioPlayerActivity apact;

  AudioPlayerActivity$3(AudioPlayerActivity apact)
  {
    this.apact = apact;
  }

  /**
   * A click only installs the touch listener; seeking happens on later touches.
   */
  public final void onClick(View v)
  {
    this.apact.progressBar.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        // E.g. x = 150 on a 600 px bar gives 0.25. Not clamped.
        float position = event.getX(0) / v.getWidth();
        MainActivity.SeekPlayer(position);
        return false;
      }
    });
  }
}
