/*
 * Posted from the worker to the UI thread once rendering ends, it retitles the progress dialog for
 * the MP3 stage and shows the target file path.
 */
package com.soltevan.fxmusicplayer;

final class EncodeTitleUpdate implements Runnable
{
    private ControlPanel panel;
    private String message;

    EncodeTitleUpdate(ControlPanel panel, String message)
    {
        this.panel = panel;
        this.message = message;
    }

    @Override
    public void run()
    {
        panel.progressDialog.setTitle("MP3 Encode");
        panel.progressDialog.setMessage(message);
    }
}
