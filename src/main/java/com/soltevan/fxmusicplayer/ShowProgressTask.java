/*
 * Runs on the UI thread at the start of an export: it shows the shared progress dialog, resets its
 * title to Loading and shows the given message, the source path.
 */
package com.soltevan.fxmusicplayer;

final class ShowProgressTask implements Runnable
{
    private ControlPanel panel;
    private String message;

    ShowProgressTask(ControlPanel panel, String message)
    {
        this.panel = panel;
        this.message = message;
    }

    @Override
    public void run()
    {
        panel.progressDialog.show();
        panel.progressDialog.setTitle(R.string.Loading);
        panel.progressDialog.setMessage(message);
    }
}
