/*
 * Creates a playlist from a typed name and the tracks offered by MainActivity's song adapter, then
 * returns to the main screen showing playlists. The save handler builds a file path under the
 * shared playlist folder, creates the folder if needed, and registers the Playlist with the
 * PlaylistStore loaded in onCreate. It then inserts a media store row, reads back that row's id,
 * and only then adds the tracks. It relies on MainActivity.instance being set, and refreshes
 * PlaylistActivity only when that screen exists.
 */
package com.soltevan.fxmusicplayer;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.soltevan.fxmusicplayer.adapter.ListMode;
import com.soltevan.fxmusicplayer.adapter.PlaylistAdapter;
import com.soltevan.fxmusicplayer.media.AppState;
import com.soltevan.fxmusicplayer.media.MediaUtils;
import com.soltevan.fxmusicplayer.media.Track;

import java.io.File;
import java.util.ArrayList;

public class PlaylistCreateActivity extends Activity {
	EditText nameInput;
	PlaylistStore playlistStore;
	private ImageButton saveButton;
	private ImageButton cancelButton;
	private PlaylistAdapter selection = null;
    /**
     * Filled when save is pressed, not in onCreate, so it holds whatever the song adapter offers
     * at that moment.
     */
    ArrayList<Track> tracks;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playlist_create);
        nameInput = findViewById(R.id.playlist_name_input);
        saveButton = findViewById(R.id.save_playlist_button);
        this.cancelButton = findViewById(R.id.cancel_playlist_button);
        playlistStore = MediaUtils.loadPlaylists(this);
        
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

 
                // The checked Tracks, else all the Tracks in the Current View
                tracks = MainActivity.instance.songAdapter.getTracks();
                
                String name = nameInput.getText().toString();
                Playlist pl = new Playlist();

                // Setup Playlist Folder
                AppState.playlistFolder = Environment.getExternalStorageDirectory().getPath() + AppState.musicFolder;
                String newName = AppState.playlistFolder + name + ".m3u"; 
                pl.path = newName;
                File plFolder = new File(AppState.playlistFolder);
                if (!plFolder.exists()){
                	plFolder.mkdirs();
                }
                
                playlistStore.addPlaylist(pl);

                //Add Playlist to Content Resolver
                ContentResolver resolver = getContentResolver();
                // Stays -1 when the insert returns no URI or the query returns no cursor, and the
                // Playlist receives that value.
                long playlistID = -1;
                Uri newPlaylistUri;

                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Playlists.NAME, name);
                // DATA ties the new media store row to the .m3u path built above; insert returns
                // that row's content URI, or null on failure.
                values.put(MediaStore.MediaColumns.DATA, newName);

                newPlaylistUri  = resolver.insert( MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values );

                Log.v("New Created PlayList ", "newPlaylistUri:" + newPlaylistUri);

                String[] projection = new String[]{
                		MediaStore.Audio.Playlists._ID,
                		MediaStore.Audio.Playlists.NAME,
                		MediaStore.Audio.Playlists.DATA
                };

                if(newPlaylistUri != null){
                	Cursor c = resolver.query(
                			newPlaylistUri,    
                			projection,
                			null,
                			null,
                			null);

                	if(c != null)
                	{
                		// The query targets the new row's own URI, so the first row is the
                		// playlist just inserted.
                		c.moveToFirst();
                		playlistID = c.getLong(c.getColumnIndex(MediaStore.Audio.Playlists._ID));
                		c.close();
                	}
                }
                pl.playlistId = playlistID;
                // Added once the id is known, so the tracks reach the media store too.
                pl.addTracks(tracks);

                // The instance is null when the playlist screen is not open, and then only the
                // main activity is updated.
                if (PlaylistActivity.instance != null) {
                	PlaylistActivity.instance.refreshPlaylists();
                }

                MainActivity.instance.reloadPlaylists();
                MainActivity.instance.setCurrentMode(ListMode.PLAYLISTS);
    			finish();
            	
            }
        });
        
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
