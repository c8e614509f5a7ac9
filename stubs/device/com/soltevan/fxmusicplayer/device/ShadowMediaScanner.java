/*
 * Stand-in for the phone's media scanner behind MediaScannerConnection.scanFile, which Robolectric
 * only records. It adds each existing file to the media store stand-in (as AppStarter seeds it)
 * and calls the listener back with the file's content URI, or null for a file that isn't there.
 * The callback comes at once, on the caller's thread. Apply with @Config(shadows = ...).
 */
package com.soltevan.fxmusicplayer.device;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
            MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            final Uri uri = scan(context, new File(path));
            if (callback != null) callback.onScanCompleted(path, uri);
        }
    }

    /** The file's row in the store, added when it has none; null when the file isn't there. */
    static Uri scan(Context context, File file) {
        if (!file.isFile()) return null;
        final Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = context.getContentResolver().query(media, new String[] { MediaStore.Audio.Media._ID },
                MediaStore.Audio.Media.DATA + "=?", new String[] { file.getAbsolutePath() }, null)) {
            if (c != null && c.moveToFirst()) return ContentUris.withAppendedId(media, c.getLong(0));
        }
        return context.getContentResolver().insert(media, MediaStoreProvider.audioValues(file));
    }
}
