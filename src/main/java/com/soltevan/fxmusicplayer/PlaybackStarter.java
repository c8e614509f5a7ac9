/*
 * Runs on the UI thread after encoding: it plays the encoded file through MainActivity's instance,
 * then hides the progress dialog unless keepDialog is true.
 */
package com.soltevan.fxmusicplayer;

final class PlaybackStarter implements Runnable
{
    private ControlPanel panel;
    private String path;
    private boolean keepDialog;

    PlaybackStarter(ControlPanel panel, String path, boolean keepDialog)
    {
        this.panel = panel;
        this.path = path;
        this.keepDialog = keepDialog;
    }

    @Override
    public void run()
    {
        MainActivity.instance.playFile(path);

        if (!keepDialog)
            panel.progressDialog.hide();
    }
}
