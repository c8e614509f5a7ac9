/*
 * Lists the saved playlists, and on a tap adds the tracks taken from the main song adapter to that
 * playlist and closes. A button opens PlaylistCreateActivity. refreshPlaylists reloads the list
 * from storage and swaps in a new adapter on the main thread, and the static instance lets other
 * screens reach the open activity.
 */
package com.soltevan.fxmusicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.soltevan.fxmusicplayer.adapter.PlaylistAdapter;
import com.soltevan.fxmusicplayer.media.MediaUtils;
import com.soltevan.fxmusicplayer.media.Track;

import java.util.ArrayList;

/**
 * Adds the main song adapter's checked tracks, else every track it lists, to the playlist the
 * user taps.
 */
public class PlaylistActivity extends Activity {
	public static PlaylistActivity instance = null;

	ArrayList<Track>trackList;
	PlaylistAdapter adapter = null;
	PlaylistStore playlists;

	ListView listView;
	Context context;
	
	private ImageButton createButton;
	private Handler mainHandler;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_playlist);

		PlaylistActivity.instance = this;
		
		this.mainHandler = new Handler(Looper.getMainLooper());
		
		// Read once here through MainActivity.instance, which must be set when this screen opens.
		this.trackList = MainActivity.instance.songAdapter.getTracks();
		this.listView = this.findViewById(R.id.list_view); 
		
		this.createButton = this.findViewById(R.id.createButton);
		
		this.context = this.getApplicationContext();
		
		final PlaylistActivity self = this;
		
		createButton.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		    	  
		    	  // Started through the static instance, which onCreate set above.
		    	  PlaylistActivity.instance.startActivity(new Intent(self.context, PlaylistCreateActivity.class));
		      }
		    });
		
		this.refreshPlaylists();
		
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		    	
		    	// position indexes the list loaded by the latest refreshPlaylists, which is the
		    	// same list the adapter was built from, so rows and playlists line up.
		    	Playlist playlist = self.playlists.playlists.get(position);
		    	
		    	if (playlist != null) {

					playlist.addTracks(self.trackList);	

					// The screen closes only after a non-null playlist has taken the tracks.
					self.finish();
		    	}
		    }
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A destroyed screen is not kept reachable, nor refreshed by PlaylistCreateActivity.
		if (instance == this) instance = null;
	}
	
	public void refreshPlaylists() {
		
		// Each call reloads the playlists from storage and replaces the previous PlaylistStore.
		this.playlists = MediaUtils.loadPlaylists(this);
		
		final PlaylistActivity self = this;
		
		this.adapter = new PlaylistAdapter(this, R.layout.playlist_item, this.playlists.playlists);
		
		// Only the adapter swap touches the view, and posting it to the main looper lets
		// refreshPlaylists be called from any thread. The list shows the new adapter once the post
		// runs.
		mainHandler.post(new Runnable() {
		    @Override
		    public void run() {

		    	self.listView.setAdapter(self.adapter);
		    }
		});		
	}
}
