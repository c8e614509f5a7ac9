package com.soltevan.fxmusicplayer.adapter;

/**
 * The song list's modes: what SongListAdapter rows show (sort mode) and which popup their menu
 * button opens (menu type). ALL_TRACKS, the all-tracks tab, lists the songs.
 */
public final class ListMode {
    public static final int SONGS = 0;
    public static final int ALBUMS = 1;
    public static final int ARTISTS = 2;
    public static final int FILES = 3;
    public static final int PLAYLIST = 4;
    public static final int PLAYLISTS = 5;
    public static final int GENRES = 6;
    public static final int ALL_TRACKS = SONGS;

    private ListMode() {
    }
}
