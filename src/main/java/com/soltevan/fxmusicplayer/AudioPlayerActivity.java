package com.soltevan.fxmusicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltevan.fxmusicplayer.media.AppState;
import com.soltevan.fxmusicplayer.media.MediaUtils;
import com.soltevan.fxmusicplayer.service.SongService;

/**
 * Player screen. Views, the context and the instance sit in static fields so static helpers and
 * the listener classes can reach them; they always point at the most recently created activity.
 */
public class AudioPlayerActivity extends Activity
{
    private static Button nextButton;
    private static Button playButton;
    private static Button previousButton;
    private static Button pauseButton;
    private static Button stopButton;
    Button shuffleButton;
    Button repeatButton;

    private static TextView titleView;
    private static TextView artistView;
    private static TextView albumView;
    TextView currentTimeView;
    TextView totalTimeView;
    ProgressBar progressBar;

    private static ImageView portraitAlbumArt;
    private static ImageView landscapeAlbumArt;

    private static Context activityContext;
    private static AudioPlayerActivity instance;
    static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // Set before any static helper can run, since updateSongInfo reads resources through
        // getInstance().
        instance = this;
        // Everything posted through this handler runs on the main thread, where views may be
        // touched.
        handler = new Handler(Looper.getMainLooper());
        setContentView(R.layout.audiofx_player);

        activityContext = this;

        // player buttons
        nextButton = (Button) findViewById(R.id.buttonNext);
        playButton = (Button) findViewById(R.id.buttonPlay);
        previousButton = (Button) findViewById(R.id.buttonPrev);
        pauseButton = (Button) findViewById(R.id.buttonPause);
        stopButton = (Button) findViewById(R.id.buttonStop);
        shuffleButton = (Button) findViewById(R.id.buttonShuffle);
        repeatButton = (Button) findViewById(R.id.buttonRepeat);

        portraitAlbumArt = (ImageView) findViewById(R.id.portraitAlbumArt);
        landscapeAlbumArt = (ImageView) findViewById(R.id.landscapeAlbumArt);

        titleView = (TextView) findViewById(R.id.textViewTitle);
        findViewById(R.id.textViewTime);
        artistView = (TextView) findViewById(R.id.textViewArtist);
        albumView = (TextView) findViewById(R.id.textViewAlbum);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        currentTimeView = (TextView) findViewById(R.id.textviewCurrentTime);
        totalTimeView = (TextView) findViewById(R.id.textviewTotalTime);

        // Selected state lets long title and artist text scroll when the layout uses marquee; it
        // is set again after rotation.
        titleView.setSelected(true);
        artistView.setSelected(true);
        //==============================================================================================
        //click listeners
        //==============================================================================================
        pauseButton.setOnClickListener(new AudioPlayerActivity$4(this));
        playButton.setOnClickListener(new AudioPlayerActivity$5(this));
        previousButton.setOnClickListener(new AudioPlayerActivity$7(this));
        nextButton.setOnClickListener(new AudioPlayerActivity$6(this));
        stopButton.setOnClickListener(new AudioPlayerActivity$8(this));
        shuffleButton.setOnClickListener(new AudioPlayerActivity$9(this));
        repeatButton.setOnClickListener(new AudioPlayerActivity$10(this));
//==============================================================================================
    //progress bar listeners
        progressBar.setIndeterminate(false);
        //------------------------------------------------
        AppState.mainHandler = new AudioPlayerActivity$1(this);
        //------------------------------------------------
        progressBar.setOnClickListener(new AudioPlayerActivity$3(this));
        //------------------------------------------------
    }


  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Exactly one album-art view is shown per orientation; any other orientation value leaves
    // visibility as it was.
    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
    {
                portraitAlbumArt.setVisibility(View.GONE);
                landscapeAlbumArt.setVisibility(View.VISIBLE);
                titleView.setSelected(true);
      } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
          {
                portraitAlbumArt.setVisibility(View.VISIBLE);//0
                landscapeAlbumArt.setVisibility(View.GONE);//8
                titleView.setSelected(true);
          }
    }

  /**
   * Null until the first onCreate.
   */
  public static AudioPlayerActivity getInstance() {
      return instance;
  }

  @Override
  protected void onResume() {
      super.onResume();
      // Song info is read only while the service runs; the buttons resync either way.
      if (MediaUtils.isServiceRunning(SongService.class.getName(),getApplicationContext())) {
          updateSongInfo();
      }
      updatePlayButtons();
  }

//------------------------------------------------------------------------------------------------
  public static void updatePlayButtons()
  {
      // While autoAdvance is true the pause button shows instead of play; exactly one of the two
      // is visible.
      if (AppState.autoAdvance)
      {
              playButton.setVisibility(View.GONE);
              pauseButton.setVisibility(View.VISIBLE);
      } else
          {
              playButton.setVisibility(View.VISIBLE);
              pauseButton.setVisibility(View.GONE);
      }
  }

  //------------------------------------------------------------------------------------------------
  protected static void updateSongInfo()
	{
		// Runs outside the try blocks, so calling this before any onCreate throws.
		Resources res = getInstance().getResources();
        //---------------------------------------------------
		try{
            String title = AppState.playlist.get(AppState.currentIndex).getTitle();
            String artist = AppState.playlist.get(AppState.currentIndex).getArtist();
            String album = AppState.playlist.get(AppState.currentIndex).getAlbum();
            String artistAlbum[] = {artist,album};
            // E.g. "Artist" and "Album" give "Artist - Album"; a null part shows as "null".
            String strArtistAlbum = artistAlbum[0] + " - " + artistAlbum[1];
            String detail = AppState.playlist.get(AppState.currentIndex).getComposer();
            titleView.setText(title);
            artistView.setText(strArtistAlbum);//"artist - album"
            // A null or empty detail hides the line entirely rather than leaving a blank row.
            if ((detail == null) || (detail.length() <= 0)) {
                albumView.setVisibility(View.GONE);
            } else {
                albumView.setVisibility(View.VISIBLE);
                albumView.setText(detail);//description
            }

        }catch(Exception ex){ex.printStackTrace(); }
        //------------------------------------------------------
        try{
            long albumId = AppState.playlist.get(AppState.currentIndex).getAlbumId();
            Bitmap bitmap = MediaUtils.loadAlbumArt(activityContext, Long.valueOf(albumId));
        // Without stored art both views get the default image, so the previous song's art is not
        // left showing.
        if (bitmap == null) {
            portraitAlbumArt.setImageDrawable(new BitmapDrawable(res, MediaUtils.getDefaultArt(activityContext)));
            landscapeAlbumArt.setImageDrawable(new BitmapDrawable(res, MediaUtils.getDefaultArt(activityContext)));
        } else {
            portraitAlbumArt.setImageDrawable(new BitmapDrawable(res, bitmap));
            landscapeAlbumArt.setImageDrawable(new BitmapDrawable(res, bitmap));
        }
        }catch(Exception ex){ex.printStackTrace();
        }
        //------------------------------------------------------
	}
  //------------------------------------------------------------------------------------------------
 public static void scheduleButtonUpdate() {
      // Null before the first onCreate; the call is then a no-op.
      if ((handler == null)) {
          return;
      }
      // Runs at least 10 ms later, after the current click handling has returned.
      handler.postDelayed(() -> {
              updatePlayButtons();
      }, 10);
  }

  //------------------------------------------------------------------------------------------------
}
