/*
 * Stand-in for the phone's media store (the system MediaProvider, authority "media"), which
 * Robolectric replaces with a fake that refuses the app's legacy calls. It keeps, on SQLite, the
 * audio rows (external and internal volumes), the playlists and their members as the app reads and
 * writes them, and has no album art (opening art fails as for a track without one).
 */
package com.soltevan.fxmusicplayer.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

/**
 * Serves the media URIs the app uses from SQLite tables built in onCreate: target turns each URI
 * into a table and fixed filter, where and args join that filter with the caller's selection, and
 * query, insert, delete and update run on those tables, with playlist members read through a view
 * joined to audio.
 */
public class MediaStoreProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // A null database name gives an in-memory database, so every row is gone once shutdown
        // closes it, unlike the system media store, which keeps its rows on the device.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT,"
                        + " _data TEXT, _display_name TEXT, title TEXT, artist TEXT, artist_id INTEGER,"
                        + " album TEXT, album_id INTEGER, composer TEXT, duration INTEGER, is_music INTEGER,"
                        + " mime_type TEXT, _size INTEGER, date_added INTEGER)");
                db.execSQL("CREATE TABLE names (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, name TEXT)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                        + " _data TEXT, date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE VIEW members_view AS SELECT m._id AS _id, m.playlist_id AS playlist_id,"
                        + " m.audio_id AS audio_id, m.play_order AS play_order, a.title AS title,"
                        + " a.artist AS artist, a.album AS album, a.album_id AS album_id, a._data AS _data,"
                        + " a.duration AS duration, a.is_music AS is_music, a.composer AS composer,"
                        + " a.mime_type AS mime_type FROM members m JOIN audio a ON a._id = m.audio_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public void shutdown() {
        helper.close();
    }

    /** What a URI names: its table, the row or playlist id in its path, and the fixed filter. */
    private static final class Target {
        String table;
        String where;
        String[] args = new String[0];
        long playlistId;
        String volume;
    }

    /**
     * Reads content://media/VOLUME/audio/media[/ID], .../audio/playlists[/ID[/members[/N]]] and
     * .../audio/albumart/ID.
     */
    private static Target target(Uri uri) {
        final List<String> s = uri.getPathSegments();
        final Target t = new Target();
        if (s.size() < 3 || !s.get(1).equals("audio")) throw new IllegalArgumentException("Unknown URI " + uri);
        t.volume = s.get(0);
        if (s.get(2).equals("media")) {
            t.table = "audio";
            t.where = "volume=?";
            t.args = new String[] { t.volume };
            if (s.size() > 3) {
                t.where += " AND _id=?";
                t.args = new String[] { t.volume, s.get(3) };
            }
        } else if (s.get(2).equals("playlists") && s.size() <= 4) {
            t.table = "playlists";
            if (s.size() == 4) {
                t.where = "_id=?";
                t.args = new String[] { s.get(3) };
            }
        } else if (s.get(2).equals("playlists") && s.get(4).equals("members")) {
            t.table = "members";
            t.playlistId = Long.parseLong(s.get(3));
            t.where = "playlist_id=?";
            t.args = new String[] { s.get(3) };
        } else if (s.get(2).equals("albumart")) {
            t.table = "albumart";
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return t;
    }

    /** The URI's own filter ANDed with the caller's selection, the URI's values first. */
    private static String where(Target t, String selection) {
        if (t.where == null) return selection;
        if (selection == null || selection.trim().isEmpty()) return t.where;
        return t.where + " AND (" + selection + ")";
    }

    private static String[] args(Target t, String[] selectionArgs) {
        if (selectionArgs == null || selectionArgs.length == 0) return t.args;
        final String[] all = new String[t.args.length + selectionArgs.length];
        System.arraycopy(t.args, 0, all, 0, t.args.length);
        System.arraycopy(selectionArgs, 0, all, t.args.length, selectionArgs.length);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final Target t = target(uri);
        final String table = t.table.equals("members") ? "members_view" : t.table;
        final Cursor c = helper.getReadableDatabase().query(table, projection, where(t, selection),
                args(t, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final Target t = target(uri);
        final ContentValues v = new ContentValues(values);
        final SQLiteDatabase db = helper.getWritableDatabase();
        if (t.table.equals("audio")) {
            if (t.where.contains("_id")) throw new IllegalArgumentException("Insert into a row " + uri);
            v.put("volume", t.volume);
            if (v.containsKey("album") && !v.containsKey("album_id")) v.put("album_id", nameId(db, "album", v.getAsString("album")));
            if (v.containsKey("artist") && !v.containsKey("artist_id")) v.put("artist_id", nameId(db, "artist", v.getAsString("artist")));
            if (!v.containsKey("is_music")) v.put("is_music", 1);
            if (!v.containsKey("date_added")) v.put("date_added", System.currentTimeMillis() / 1000);
        } else if (t.table.equals("playlists")) {
            if (t.where != null) throw new IllegalArgumentException("Insert into a row " + uri);
            if (!v.containsKey("date_added")) v.put("date_added", System.currentTimeMillis() / 1000);
        } else if (t.table.equals("members")) {
            v.put("playlist_id", t.playlistId);
        } else {
            throw new IllegalArgumentException("Insert not supported " + uri);
        }
        final long id = db.insert(t.table, null, v);
        if (id < 0) return null;
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /** The id the store gives an album or artist name, the same for the same name. */
    private static long nameId(SQLiteDatabase db, String kind, String name) {
        final String n = name == null ? "" : name;
        try (Cursor c = db.query("names", new String[] { "_id" }, "kind=? AND name=?", new String[] { kind, n },
                null, null, null)) {
            if (c.moveToFirst()) return c.getLong(0);
        }
        final ContentValues v = new ContentValues();
        v.put("kind", kind);
        v.put("name", n);
        return db.insert("names", null, v);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final Target t = target(uri);
        final SQLiteDatabase db = helper.getWritableDatabase();
        int count;
        db.beginTransaction();
        try {
            if (t.table.equals("playlists")) {
                // A playlist's members go with it.
                db.delete("members", "playlist_id IN (SELECT _id FROM playlists WHERE "
                        + (where(t, selection) == null ? "1" : where(t, selection)) + ")", args(t, selectionArgs));
            } else if (t.table.equals("audio")) {
                db.delete("members", "audio_id IN (SELECT _id FROM audio WHERE " + where(t, selection) + ")",
                        args(t, selectionArgs));
            } else if (!t.table.equals("members")) {
                throw new IllegalArgumentException("Delete not supported " + uri);
            }
            count = db.delete(t.table, where(t, selection), args(t, selectionArgs));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final Target t = target(uri);
        final List<String> s = uri.getPathSegments();
        final int count;
        if (t.table.equals("members") && "true".equals(uri.getQueryParameter("move")) && s.size() == 6) {
            count = move(t.playlistId, Integer.parseInt(s.get(5)), values.getAsInteger("play_order"));
        } else if (t.table.equals("albumart") || (t.table.equals("members") && s.size() > 5)) {
            throw new IllegalArgumentException("Update not supported " + uri);
        } else {
            count = helper.getWritableDatabase().update(t.table, values, where(t, selection), args(t, selectionArgs));
        }
        if (count > 0) getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Moves the member at position from (counted in play order from 0) to position to, shifting
     * the ones between, as Playlists.Members.moveItem asks. Gives the number of rows that moved.
     */
    private int move(long playlistId, int from, int to) {
        final SQLiteDatabase db = helper.getWritableDatabase();
        final String pid = String.valueOf(playlistId);
        final long[] ids;
        try (Cursor c = db.query("members", new String[] { "_id" }, "playlist_id=?", new String[] { pid },
                null, null, "play_order, _id")) {
            if (from == to || from < 0 || to < 0 || from >= c.getCount() || to >= c.getCount()) return 0;
            ids = new long[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) ids[i] = c.getLong(0);
        }
        final int[] orders = new int[ids.length];
        try (Cursor c = db.query("members", new String[] { "play_order" }, "playlist_id=?", new String[] { pid },
                null, null, "play_order, _id")) {
            for (int i = 0; c.moveToNext(); i++) orders[i] = c.getInt(0);
        }
        // The rows keep the play order values of their new positions.
        final long moved = ids[from];
        if (from < to) System.arraycopy(ids, from + 1, ids, from, to - from);
        else System.arraycopy(ids, to, ids, to + 1, from - to);
        ids[to] = moved;
        db.beginTransaction();
        try {
            for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
                final ContentValues v = new ContentValues();
                v.put("play_order", orders[i]);
                db.update("members", v, "_id=?", new String[] { String.valueOf(ids[i]) });
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return Math.abs(to - from) + 1;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Every open fails here, for album art and audio files alike, where the system store opens
        // both.
        throw new FileNotFoundException("No album art or file for " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the system store gives a MIME type for its audio and playlist
        // URIs.
        return null;
    }

    /**
     * The audio row the store keeps for a file: title from its name, album from its folder and
     * artist from the folder above, duration from its WAV header (0 when it has none).
     */
    public static ContentValues audioValues(File file) {
        final ContentValues v = new ContentValues();
        final String name = file.getName();
        final int dot = name.lastIndexOf('.');
        final File albumDir = file.getAbsoluteFile().getParentFile();
        final File artistDir = albumDir == null ? null : albumDir.getParentFile();
        v.put("_data", file.getAbsolutePath());
        v.put("_display_name", name);
        v.put("title", dot > 0 ? name.substring(0, dot) : name);
        // Album and artist come from folder names here, where the system scanner reads them from
        // the file's tags.
        v.put("album", albumDir == null ? "<unknown>" : albumDir.getName());
        v.put("artist", artistDir == null ? "<unknown>" : artistDir.getName());
        // Only WAV files get a duration here; the system scanner measures other audio formats too.
        v.put("duration", wavDurationMs(file));
        v.put("_size", file.length());
        v.put("is_music", 1);
        v.put("mime_type", name.toLowerCase().endsWith(".wav") ? "audio/x-wav" : "audio/*");
        return v;
    }

    /** Duration of a RIFF/WAVE file from its fmt and data chunk headers, 0 when unreadable. */
    static long wavDurationMs(File file) {
        try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
            final byte[] h = new byte[12];
            f.readFully(h);
            if (!new String(h, 0, 4, "US-ASCII").equals("RIFF") || !new String(h, 8, 4, "US-ASCII").equals("WAVE")) return 0;
            long byteRate = 0;
            final byte[] c = new byte[8];
            while (f.getFilePointer() + 8 <= f.length()) {
                f.readFully(c);
                final String id = new String(c, 0, 4, "US-ASCII");
                final long size = le(c, 4, 4);
                if (id.equals("fmt ") && size >= 16) {
                    final byte[] fmt = new byte[16];
                    f.readFully(fmt);
                    byteRate = le(fmt, 8, 4);
                    f.seek(f.getFilePointer() + size - 16 + (size & 1));
                } else if (id.equals("data")) {
                    return byteRate > 0 ? size * 1000 / byteRate : 0;
                } else {
                    f.seek(f.getFilePointer() + size + (size & 1));
                }
            }
        } catch (IOException ignored) {
        }
        return 0;
    }

    private static long le(byte[] b, int off, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }
}
