/*
 * Shows the track at AppState.currentIndex of AppState.playlist, with its album art, and turns
 * taps on the transport buttons into PlaybackActions calls. The views, the activity itself and a
 * main-looper Handler are kept in static fields, so other code can call the static refresh methods
 * without holding the activity. Those static methods only work after onCreate has filled the
 * fields. Each button tap first runs its action, then posts updatePlayButtons 10 ms later so the
 * play/pause swap reads AppState after the action returns. Progress reaches the screen as
 * Integer[] messages sent to the ProgressHandler that onCreate stores in AppState.playerHandler.
 */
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
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltevan.fxmusicplayer.controls.PlaybackActions;
import com.soltevan.fxmusicplayer.media.AppState;
import com.soltevan.fxmusicplayer.media.MediaUtils;
import com.soltevan.fxmusicplayer.service.SongService;

public class AudioPlayerActivity extends Activity
{
    /**
     * These static view references are null until onCreate runs, and the static methods below use
     * them without null checks.
     */
    private static Button nextButton;
    private static Button pauseButton;
    private static Button previousButton;
    private static Button playButton;
    private static Button stopButton;
    Button repeatButton;
    Button shuffleButton;

    private static TextView titleView;
    private static TextView artistView;
    private static TextView albumView;
    TextView currentTimeView;
    TextView totalTimeView;
    ProgressBar progressBar;

    private static ImageView portraitAlbumArt;
    private static ImageView landscapeAlbumArt;

    /**
     * Set in onCreate and used by updateSongInfo to load album art, since that static method has
     * no activity of its own.
     */
    private static Context activityContext;
    /**
     * Returned by getInstance; it is null until onCreate has run on some instance, and later
     * instances overwrite it.
     */
    private static AudioPlayerActivity instance;
    /**
     * Bound to the main looper, so posted runnables touch views on the UI thread;
     * scheduleButtonUpdate treats null as "activity not created yet".
     */
    static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Sensor orientation lets the screen rotate freely, which is what makes the
        // portrait/landscape switch in onConfigurationChanged reachable.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        // The instance is published before setContentView, so getInstance returns this activity
        // even while its views are still being bound.
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        setContentView(R.layout.audiofx_player);

        activityContext = this;

        // player buttons
        nextButton = findViewById(R.id.buttonNext);
        pauseButton = findViewById(R.id.buttonPlay);
        previousButton = findViewById(R.id.buttonPrev);
        playButton = findViewById(R.id.buttonPause);
        stopButton = findViewById(R.id.buttonStop);
        repeatButton = findViewById(R.id.buttonShuffle);
        shuffleButton = findViewById(R.id.buttonRepeat);

        portraitAlbumArt = findViewById(R.id.portraitAlbumArt);
        landscapeAlbumArt = findViewById(R.id.landscapeAlbumArt);

        titleView = findViewById(R.id.textViewTitle);
        artistView = findViewById(R.id.textViewArtist);
        albumView = findViewById(R.id.textViewAlbum);
        progressBar = findViewById(R.id.progressBar);
        currentTimeView = findViewById(R.id.textviewCurrentTime);
        totalTimeView = findViewById(R.id.textviewTotalTime);

        // Selecting the views lets a marquee-ellipsized TextView scroll long titles; unselected
        // marquee text stays still.
        titleView.setSelected(true);
        artistView.setSelected(true);
        //==============================================================================================
        //click listeners
        //==============================================================================================
        playButton.setOnClickListener(new PlayClickListener(this));
        pauseButton.setOnClickListener(new PauseClickListener(this));
        previousButton.setOnClickListener(new PreviousClickListener(this));
        nextButton.setOnClickListener(new NextClickListener(this));
        stopButton.setOnClickListener(new StopClickListener(this));
        repeatButton.setOnClickListener(new RepeatClickListener(this));
        shuffleButton.setOnClickListener(new ShuffleClickListener(this));
//==============================================================================================
    //progress bar listeners
        progressBar.setIndeterminate(false);
        //------------------------------------------------
        AppState.playerHandler = new ProgressHandler(this);
        //------------------------------------------------
        progressBar.setOnClickListener(new ProgressBarClickListener(this));
        //------------------------------------------------
    }


  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Only one album art view is visible at a time; any orientation other than these two leaves
    // the current visibility unchanged.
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

  public static AudioPlayerActivity getInstance() {
      return instance;
  }

  @Override
  protected void onResume() {
      super.onResume();
      // Song details are refreshed only while the service is running, but the play/pause buttons
      // are refreshed on every resume.
      if (MediaUtils.isServiceRunning(SongService.class.getName(),getApplicationContext())) {
          updateSongInfo();
      }
      updatePlayButtons();
  }

//------------------------------------------------------------------------------------------------
  public static void updatePlayButtons()
  {
      // While paused is true the play button shows instead of pause; exactly one of the two
      // is visible.
      if (AppState.paused)
      {
              pauseButton.setVisibility(View.GONE);
              playButton.setVisibility(View.VISIBLE);
      } else
          {
              pauseButton.setVisibility(View.VISIBLE);
              playButton.setVisibility(View.GONE);
      }
  }

  //------------------------------------------------------------------------------------------------
  protected static void updateSongInfo()
	{
		// This call is outside the try blocks, so calling updateSongInfo before any onCreate
		// throws NullPointerException from getInstance().
		Resources res = getInstance().getResources();
        //---------------------------------------------------
		try{
            // Any failure here, such as a null playlist or an index out of range, is caught and
            // printed, and the previous text stays on screen.
            String title = AppState.playlist.get(AppState.currentIndex).getTitle();
            String artist = AppState.playlist.get(AppState.currentIndex).getArtist();
            String album = AppState.playlist.get(AppState.currentIndex).getAlbum();
            String artistAlbum[] = {artist,album};
            // Plain string concatenation: artist "A" and album "B" give "A - B", while a null
            // artist gives "null - B".
            String strArtistAlbum = artistAlbum[0] + " - " + artistAlbum[1];
            String detail = AppState.playlist.get(AppState.currentIndex).getComposer();
            titleView.setText(title);
            artistView.setText(strArtistAlbum);//"artist - album"
            // The composer text drives albumView; a null or empty value hides that view entirely
            // rather than showing a blank line.
            if ((detail == null) || (detail.length() <= 0)) {
                albumView.setVisibility(View.GONE);
            } else {
                albumView.setVisibility(View.VISIBLE);
                albumView.setText(detail);//description
            }

        }catch(Exception ex){ex.printStackTrace(); }
        //------------------------------------------------------
        try{
            // Both image views get their own BitmapDrawable, but they share the same bitmap; when
            // none loads, the default art is fetched separately for each view.
            long albumId = AppState.playlist.get(AppState.currentIndex).getAlbumId();
            Bitmap bitmap = MediaUtils.loadAlbumArt(activityContext, Long.valueOf(albumId));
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
      // Before onCreate has set the handler there is nothing to post to, so the request is
      // dropped.
      if ((handler == null)) {
          return;
      }
      // Uses the same 10 ms delay as the button listeners, so the refresh happens after the
      // caller's current work has returned.
      handler.postDelayed(() -> {
              updatePlayButtons();
      }, 10);
  }

  //------------------------------------------------------------------------------------------------

  static final class ProgressHandler extends Handler
  {
    /**
     * Holds a strong reference to the activity so the handler can reach the non-static time and
     * progress views.
     */
    private AudioPlayerActivity apact;

    ProgressHandler(AudioPlayerActivity apact)
    {
      super();
      this.apact = apact;
    }

    public final void handleMessage(Message inputMessage)
    {
      // The message must carry an Integer[] of at least three entries: [0] current time and [1]
      // total time, both passed to MediaUtils.formatDuration, and [2] the bar position. Any other
      // payload throws on the main thread.
      Integer[] progress = (Integer[])inputMessage.obj;
      this.apact.currentTimeView.setText(MediaUtils.formatDuration(progress[0].intValue()));
      this.apact.totalTimeView.setText(MediaUtils.formatDuration(progress[1].intValue()));
      // For example, a value of 50 sets the bar to 50; ProgressBar clamps values outside its own
      // range.
      this.apact.progressBar.setProgress(progress[2].intValue());
    }
  }

  static final class ProgressBarClickListener
  implements View.OnClickListener
  {
    private AudioPlayerActivity apact;

    ProgressBarClickListener(AudioPlayerActivity apact)
    {
      this.apact = apact;
    }

    public final void onClick(View v)
    {
      // Each click installs a new listener that replaces the previous one, so repeated clicks do
      // not stack seek handlers.
      this.apact.progressBar.setOnTouchListener(new View.OnTouchListener()
      {
        public boolean onTouch(View v, MotionEvent event)
        {
          // The touch x is turned into a fraction of the bar width: x = 150 on a 300-pixel bar
          // gives 0.5. Nothing clamps it, so a touch past either edge can give a value below 0 or
          // above 1.
          float position = event.getX(0) / v.getWidth();
          MainActivity.SeekPlayer(position);
          // Returning false leaves the event unconsumed, so the bar still receives it and its
          // click handling keeps working.
          return false;
        }
      });
    }
  }

  static final class PlayClickListener
  implements View.OnClickListener
  {
    private AudioPlayerActivity apact;

    PlayClickListener(AudioPlayerActivity apact)
    {
      this.apact = apact;
    }

    /**
     * Does nothing when there is no current path. The button refresh is posted 10 ms later, so it
     * reads AppState after PlaybackActions.play has returned.
     */
    public final void onClick(View v)
    {
      // The current path is read from SongService, not from AppState, so this check depends on the
      // service's own record of the track.
      String path = SongService.getCurrentPath();
      if ((path == null) || (path.length() == 0)) {
        return;
      }
      PlaybackActions.play(this.apact.getApplicationContext());
      AudioPlayerActivity.handler.postDelayed(new Runnable()
      {
        public void run()
        {
          AudioPlayerActivity.updatePlayButtons();
        }
      }, 10L);
    }
  }

  static final class PauseClickListener
  implements View.OnClickListener
  {
    private AudioPlayerActivity apact;

    PauseClickListener(AudioPlayerActivity apact)
    {
      this.apact = apact;
    }

    /**
     * No current-path check here, unlike the play button. The buttons refresh 10 ms after PlaybackActions.pause
     * returns.
     */
    public final void onClick(View v)
    {
      PlaybackActions.pause(this.apact.getApplicationContext());
      AudioPlayerActivity.handler.postDelayed(new Runnable()
      {
        public void run()
        {
          AudioPlayerActivity.updatePlayButtons();
        }
      }, 10L);
    }
  }

  static final class NextClickListener
  implements View.OnClickListener
  {
    private AudioPlayerActivity apact;

    NextClickListener(AudioPlayerActivity apact)
    {
      this.apact = apact;
    }

    /**
     * While shuffle is set a random track is played instead of the fixed step. The buttons refresh
     * 10 ms later, after the action returns.
     */
    public final void onClick(View v)
    {
      // The shuffle flag is read at tap time from the static PlaybackActions field, so a toggle
      // takes effect on the next tap.
      if (!PlaybackActions.shuffle)
      {
        PlaybackActions.playNext(this.apact.getApplicationContext());
      }
      else
      {
        PlaybackActions.playRandom(this.apact.getApplicationContext());
      }
      AudioPlayerActivity.handler.postDelayed(new Runnable()
      {
        public void run()
        {
          AudioPlayerActivity.updatePlayButtons();
        }
      }, 10L);
    }
  }

  static final class PreviousClickListener
  implements View.OnClickListener
  {
    private AudioPlayerActivity apact;

    PreviousClickListener(AudioPlayerActivity apact)
    {
      this.apact = apact;
    }

    /**
     * While shuffle is set a random track is played instead of the fixed step. The buttons refresh
     * 10 ms later, after the action returns.
     */
    public final void onClick(View v)
    {
      if (!PlaybackActions.shuffle)
      {
        PlaybackActions.playPrevious(this.apact.getApplicationContext());
      }
      else
      {
        PlaybackActions.playRandom(this.apact.getApplicationContext());
      }
      AudioPlayerActivity.handler.postDelayed(new Runnable()
      {
        public void run()
        {
          AudioPlayerActivity.updatePlayButtons();
        }
      }, 10L);
    }
  }

  static final class StopClickListener
  implements View.OnClickListener
  {
    private AudioPlayerActivity apact;

    StopClickListener(AudioPlayerActivity apact)
    {
      this.apact = apact;
    }

    /**
     * No current-path check here. The buttons refresh 10 ms after PlaybackActions.stop returns.
     */
    public final void onClick(View v)
    {
      PlaybackActions.stop(this.apact.getApplicationContext());
      AudioPlayerActivity.handler.postDelayed(new Runnable()
      {
        public void run()
        {
          AudioPlayerActivity.updatePlayButtons();
        }
      }, 10L);
    }
  }

  static final class RepeatClickListener
  implements View.OnClickListener
  {
    private AudioPlayerActivity apact;

    RepeatClickListener(AudioPlayerActivity apact)
    {
      this.apact = apact;
    }

    /**
     * Toggles repeat and shows one of two backgrounds matching the state it returns.
     */
    public final void onClick(View v)
    {
      // toggleRepeat returns the state after toggling, and the background is chosen from that
      // return value, not from a local flag.
      boolean selected = PlaybackActions.toggleRepeat();
      if (selected)
      {
        this.apact.repeatButton.setBackgroundResource(R.drawable.shuffle_light);
        return;
      }
      // Reached only when toggling left the state unselected.
      this.apact.repeatButton.setBackgroundResource(R.drawable.shuffle_dark);
    }
  }

  static final class ShuffleClickListener
  implements View.OnClickListener
  {
    private AudioPlayerActivity apact;

    ShuffleClickListener(AudioPlayerActivity apact)
    {
      this.apact = apact;
    }

    /**
     * Toggles shuffle and shows one of two backgrounds matching the state it returns.
     */
    public final void onClick(View v)
    {
      // toggleShuffle likewise returns the new state, so the background always follows
      // PlaybackActions and cannot drift from it.
      boolean selected = PlaybackActions.toggleShuffle();
      if (selected)
      {
        this.apact.shuffleButton.setBackgroundResource(R.drawable.repeat_light);
        return;
      }
      this.apact.shuffleButton.setBackgroundResource(R.drawable.repeat_dark);
    }
  }
}
