/*
 * Lets the user pick a new position for one track in a playlist, then moves the track there one
 * step at a time. It then shows that playlist in the main activity. The playlist, the track, the
 * item count and the track's current index arrive as intent extras, and all four must be present.
 */
package com.soltevan.fxmusicplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.NumberPicker;

import com.soltevan.fxmusicplayer.adapter.ListMode;
import com.soltevan.fxmusicplayer.media.Track;

public class PlayOrderActivity extends Activity {
	Playlist playlist;
	Track mediaItem;
	
	NumberPicker positionPicker;
	
	int selectedPosition;
	private int itemCount;
	int currentPosition;
	
	private ImageButton okButton;
	private ImageButton cancelButton;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_activity);
        
        Bundle extras = this.getIntent().getExtras();
		
        this.playlist = (Playlist)extras.getSerializable("SelectedPlayList");
        this.mediaItem = (Track)extras.getSerializable("SelectedMediaItem");
        this.itemCount = extras.getInt("ItemCount");
        this.currentPosition = extras.getInt("ItemIndex");
        
		this.positionPicker = this.findViewById(R.id.position_picker);
		this.okButton = this.findViewById(R.id.okButton);
		this.cancelButton = this.findViewById(R.id.cancelButton);
		
		// NumberPicker rejects a negative maximum, so ItemCount must be at least 1. Positions run
		// from 0 to ItemCount - 1.
		this.positionPicker.setMaxValue(itemCount - 1);
		this.positionPicker.setMinValue(0);
        
		final PlayOrderActivity self = this;
		
        this.okButton.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		        
		    	  self.selectedPosition = positionPicker.getValue();
		    	  
		    	  // The track moves by single steps. Going from position 2 to 5 makes three
		    	  // moveTrackDown calls, going from 5 to 2 makes three moveTrackUp calls, and
		    	  // picking the same position moves nothing.
		    	  int steps = self.selectedPosition - self.currentPosition;
		    	  
		    	  if(steps < 0) {
		    		  steps = -steps;
		    	  }
		    	  
		    	  for(int i=0; i < steps; i++) {
		    		  
		    		  if(self.selectedPosition > self.currentPosition) {
		    			  self.playlist.moveTrackDown(self.mediaItem);
		    		  }
		    		  else {
		    			  self.playlist.moveTrackUp(self.mediaItem);
		    		  }
		    	  }
		    	  
		    	  // Relies on MainActivity.instance being set while this screen is open.
		    	  MainActivity.instance.setCurrentMode(ListMode.PLAYLIST);
				  MainActivity.instance.songAdapter.showPlaylist(self.playlist);
		    	  
				  self.finish();
		    	  
		      }
		    });

        	this.cancelButton.setOnClickListener(new View.OnClickListener() {
				      @Override
				      public void onClick(View v) {
				        
				    	  // Cancel closes the screen without moving the track.
				    	  self.finish();
				      }
				    });

    }
}
