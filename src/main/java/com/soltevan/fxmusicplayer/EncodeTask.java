/*
 * A worker takes tempo and pitch from bands 4 to 6, renders the source to a temporary WAV, encodes
 * that to MP3, deletes the WAV and posts playback to the UI thread. It shares the panel's handler
 * and dialog and the caller's timer, and keepTimer decides whether the worker stops that timer.
 */
package com.soltevan.fxmusicplayer;

import java.io.File;
import java.util.Timer;

/**
 * Renders the current settings to an MP3 off the UI thread, but only when some control differs
 * from its default. Otherwise it renders nothing and ends as a finished export does.
 */
final class EncodeTask implements Runnable
{
    private ControlPanel panel;
    private boolean keepTimer;
    private Timer timer;
    private String outputPath;
    private String sourcePath;

    EncodeTask(ControlPanel panel, boolean keepTimer, Timer timer, String outputPath, String sourcePath)
    {
        this.panel = panel;
        this.keepTimer = keepTimer;
        this.timer = timer;
        this.outputPath = outputPath;
        this.sourcePath = sourcePath;
    }

    @Override
    public void run()
    {
        // Band 5 stores its value with a +1200 offset
        int pitch = (int)panel.band5Control.getValue();
        // For example, a band 5 value of 1500 gives a pitch of 300.
        pitch -= 1200;
        float tempo = panel.band6Control.getValue();

        // Band 4 overrides both: its pitch cents replace the band 5 pitch when non-zero, and its
        // value replaces the band 6 tempo when not 1. Otherwise a band 6 tempo of 0 becomes 1.
        float tmpTempo = panel.band4Control.getValue();
        int tmpPitch = (int)panel.band4Control.getPitchCents();

        if (tmpPitch != 0)
            pitch = tmpPitch;

        if (tmpTempo != 1)
            tempo = tmpTempo;
        else
        if (tempo == 0)
            tempo = 1;

        boolean forceSave = false;

        for (int i = 0; i < panel.bandControls.length; i++)
        {
            // Uses exact float comparison, and a single differing band is enough to trigger the
            // render.
            if (!(panel.bandControls[i].getValue() == panel.bandControls[i].getDefaultValue()))
                forceSave = true;
        }

        if (forceSave)
        {
            // For example, out/song.mp3 becomes out/song.wav, and encodedFile turns it back into
            // out/song.mp3.
            final String wavPath = outputPath.replace(".mp3", ".wav");

            // The sample rate reported by the render is passed on to the encoder.
            final int sampleRate = MainActivity.OfflineTimeStretching(sourcePath, wavPath, tempo, pitch);

            final String encodedFile = wavPath.replace(".wav", ".mp3");

            panel.handler.post(new EncodeTitleUpdate(panel, encodedFile));

            MainActivity.InitEncoder(2, sampleRate, 160, 1, 1);
            MainActivity.EncodeFile(wavPath, encodedFile);

            File f = new File(wavPath);

            // The WAV is only an intermediate file; any exception while deleting it is ignored so
            // playback still starts.
            if (f.exists())
            {
                try
                {
                    f.delete();
                }
                catch (Exception ex)
                {
                    //Consume the exception
                }
            }

            // The timer is cancelled before playback is posted; keepTimer is also passed to
            // PlaybackStarter to keep the dialog open.
            if (!keepTimer)
                timer.cancel();

            panel.handler.post(new PlaybackStarter(panel, encodedFile, keepTimer));
        }
        else if (!keepTimer)
        {
            timer.cancel();
            panel.handler.post(panel.progressDialog::hide);
        }
    }
}
