/*
 * Lays out a row of five equal-width tab buttons built in code rather than inflated. Each
 * constructor runs setup, which creates the buttons, attaches click listeners and stores the
 * newest control in a static field. The first four buttons set a list mode on
 * MainActivity.instance and then apply it, in that order; the fifth only calls setLoading(true).
 * Every click ends with selectTab, which marks exactly one button as selected when the index is in
 * range.
 */
package com.soltevan.fxmusicplayer.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soltevan.fxmusicplayer.MainActivity;
import com.soltevan.fxmusicplayer.R;
import com.soltevan.fxmusicplayer.adapter.ListMode;

public class SortTabControl extends ViewGroup {

  /**
   * Overwritten by every construction, so it refers to the most recently built control.
   */
  public static SortTabControl instance;

  private Button allTracksButton;
  private Button artistsButton;
  private Button genresButton;
  private Button albumsButton;
  private Button refreshButton;

  /**
   * Array order fixes both the selectTab index of each button and its left-to-right position in
   * onLayout.
   */
  private Button[] buttons;

  public SortTabControl(final Context context) {
    super(context);
    setup(context);
  }

  public SortTabControl(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    setup(context);
  }

  public SortTabControl(final Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setup(context);
  }

  @TargetApi(Build.VERSION_CODES.LOLLIPOP)
  public SortTabControl(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    setup(context);
  }

  private void setup(final Context context) {

    instance = this;

    // Button positions 0 to 4 are all tracks, artists, genres, albums and refresh; the listeners
    // below pass these same indices.
    buttons = new Button[5];

    allTracksButton = new Button(context);
    artistsButton = new Button(context);
    genresButton = new Button(context);
    albumsButton = new Button(context);
    refreshButton = new Button(context);

    buttons[0] = allTracksButton;
    buttons[1] = artistsButton;
    buttons[2] = genresButton;
    buttons[3] = albumsButton;
    buttons[4] = refreshButton;

    for (int i = 0; i < buttons.length; i++) {
      final Button thisButton = buttons[i];
      thisButton.setBackgroundResource(R.drawable.tab_button);
      thisButton.setTextColor(Color.WHITE);
      thisButton.setTextSize(13f);
      addView(thisButton);
    }

    allTracksButton.setText(context.getString(R.string.all_tracks));
    artistsButton.setText(context.getString(R.string.artists));
    albumsButton.setText(context.getString(R.string.albums));
    genresButton.setText(context.getString(R.string.genres));
    refreshButton.setText(context.getString(R.string.refresh));

    // Starts with the all-tracks tab highlighted before any click has happened.
    selectTab(0);

    // Inside the anonymous listeners, this refers to the listener, so the control is captured
    // here.
    final SortTabControl tabControl = this;

    allTracksButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // The mode is stored before it is applied, so applyViewMode sees the new mode already set.
        MainActivity.instance.setCurrentMode(ListMode.ALL_TRACKS);
        MainActivity.instance.applyViewMode(ListMode.ALL_TRACKS);
        tabControl.selectTab(0);
      }
    });

    artistsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        MainActivity.instance.setCurrentMode(ListMode.ARTISTS);
        MainActivity.instance.applyViewMode(ListMode.ARTISTS);
        tabControl.selectTab(1);
      }
    });

    genresButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        MainActivity.instance.setCurrentMode(ListMode.GENRES);
        MainActivity.instance.applyViewMode(ListMode.GENRES);
        tabControl.selectTab(2);
      }
    });

    albumsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        MainActivity.instance.setCurrentMode(ListMode.ALBUMS);
        MainActivity.instance.applyViewMode(ListMode.ALBUMS);
        tabControl.selectTab(3);
      }
    });

    refreshButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(final View v) {
        // Refresh leaves the list mode alone and only starts loading, yet still takes the
        // highlight from the mode tabs.
        MainActivity.instance.setLoading(true);
        tabControl.selectTab(4);
      }
    });

  }

  @Override
  protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
	  
	  // Children are placed again only when this view's bounds change.
	  if (changed) {
		  
		  int leftX = 0;
		  // Integer division leaves the remainder unused: a width of 1083 gives 216 per button,
		  // covering 1080 pixels and leaving 3 empty on the right.
		  final int buttonWidth = (r - l) / buttons.length;
		  // Child coordinates are relative to this view, so each button spans from 0 to the view's
		  // height.
		  final int bottom = b - t;
		  
		  for (int i = 0; i < buttons.length; i++) {
			  final Button thisButton = buttons[i];
			  thisButton.layout(leftX, 0, leftX + buttonWidth, bottom);
			  leftX += buttonWidth;
		  }
	  }
  }

  /**
   * An index outside 0 to 4, such as -1, leaves every button unselected.
   */
  public final void selectTab(final int tab) {

    for (int i = 0; i < buttons.length; i++) {
      if (i != tab) {
        buttons[i].setSelected(false);
      } else {
        buttons[i].setSelected(true);
      }
    }
  }
}
