/*
 * Holds one audio entry as a Serializable value, filled in field by field by MediaUtils through
 * package-private fields and read back through getters. The only state it changes itself is the
 * marked flag, which starts false and is set only by setMarked. toString returns the title, which
 * is null until a loader sets it.
 */
package com.soltevan.fxmusicplayer.media;

import java.io.Serializable;

public final class Track implements Serializable {

	long id;
	String title;
	String artist;
	String album;
	String path;
	long duration;
	long albumId;
	String composer;

	private boolean marked = false;

	@Override
	public final String toString() {
		return title;
	}

	public final String getTitle() {
		return title;
	}

	public final long getId() {
		return id;
	}

	public final String getArtist() {
		return artist;
	}

	public final String getAlbum() {
		return album;
	}

	public final String getPath() {
		return path;
	}

	public final long getDuration() {
		return duration;
	}

	public final long getAlbumId() {
		return albumId;
	}

	public final String getComposer() {
		return composer;
	}

	public final void setMarked(boolean val) {
		marked = val;
	}

	public final boolean isMarked() {
		return marked;
	}

}
