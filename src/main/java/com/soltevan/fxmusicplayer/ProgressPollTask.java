/*
 * A timer job that reads the engine's progress on the timer thread and posts it to the UI thread
 * for the progress dialog.
 */
package com.soltevan.fxmusicplayer;

import java.util.TimerTask;

final class ProgressPollTask extends TimerTask
{
    final ControlPanel panel;

    ProgressPollTask(ControlPanel panel)
    {
        super();
        this.panel = panel;
    }

    @Override
    public void run()
    {
        final double progress = MainActivity.GetProgress();

        panel.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Progress is read as a fraction, so 0.375 × 100 truncates to 37.
                panel.progressDialog.setProgress((int)(progress * 100));
            }
        });
    }
}
