/*
 * Runs the main screen of a music player: it starts a native audio engine, shows songs, albums,
 * artists and playlists in one list, drives playback, handles typed and voice search and effect
 * presets, and shows license-dependent ads, promos and consent. onCreate feeds the device's output
 * rate and buffer size to the engine, binds the views, and calls initPlayback once storage and
 * phone-state permissions are granted, either at once or later through onRequestPermissionsResult.
 * Playback state lives in static AppState fields (songs, playlist, currentIndex, paused) and
 * PlaybackActions flags. updatePlayback starts or messages SongService and then refreshes the
 * title, album art and play/pause buttons. Presets go through ControlPanel.instance, and the
 * chosen index is kept in default preferences.
 */
package com.soltevan.fxmusicplayer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braleno.sdk.AMRewardedVideo;
import com.braleno.sdk.AMSDK;
import com.braleno.sdk.listeners.AMRewardedListener;
import com.braleno.sdk.models.AMError;
import com.soltevan.fxmusicplayer.adapter.ListMode;
import com.soltevan.fxmusicplayer.adapter.PlaylistAdapter;
import com.soltevan.fxmusicplayer.adapter.SongListAdapter;
import com.soltevan.fxmusicplayer.controls.PlaybackActions;
import com.soltevan.fxmusicplayer.controls.SortTabControl;
import com.soltevan.fxmusicplayer.media.AppState;
import com.soltevan.fxmusicplayer.media.MediaUtils;
import com.soltevan.fxmusicplayer.media.Track;
import com.soltevan.fxmusicplayer.service.SongService;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.opensignal.datacollection.OpenSignalNdcSdk;
import com.plusive.Propaganda;

import info.lanmebex.deviceatlas.deviceinfo.DataCollector;
import info.lanmebex.deviceatlas.deviceinfo.DataSender;
import info.lanmebex.deviceatlas.deviceinfo.DataSenderCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

/**
 * Many views and flags are static and instance is set in onCreate, so the static helpers
 * updateNowPlaying, updatePlayPauseButtons and syncPlayer act on the most recently created
 * activity's views; they can only do anything after onCreate has found those views.
 */
public class MainActivity extends Activity {
    private String tag = "MainActivity";
    ListView listView;
    // Tabs
    private ImageButton effectsTabButton;
    private ImageButton songsTabButton;
    static LinearLayout mainPanel;
    LinearLayout playlistEditPanel;
    private LinearLayout playlistDetailPanel;
    private LinearLayout songsTabPanel;
    private LinearLayout effectsTabPanel;
    // Buttons
    private ImageButton voiceSearchButton;
    private ImageButton addToPlaylistButton;
    private ImageButton closePanelButton;
    private ImageButton saveButton;
    private ImageButton removePlaylistItemButton;
    private ImageButton doneButton;
    private ImageButton checkAllButton;
    private ImageButton uncheckAllButton;
    private ImageButton detailCheckAllButton;
    private ImageButton detailUncheckAllButton;
    private ImageButton menuButton;
    //
    private EditText searchBox;
    ProgressBar progressBar;
    TextView elapsedText;
    TextView durationText;
    private static TextView songTitle;
    static Button repeatButton;
    static Button shuffleButton;
    private static Button pauseButton;
    private static Button playButton;
    private static Button prevButton;
    private static Button nextButton;
    private Button stopButton;
    private static ImageView albumArt;
    private LinearLayout listPanel;
    private LinearLayout listPanelRef;

    ControlPanel controlPanel;

    /**
     * Written by applyViewMode and passed to the song adapter as its menu type.
     */
    private int viewMode;

    private Track selectedSong;

    /**
     * proUnlocked copies this checker's licensed flag once in onCreate, while isPro reads the flag
     * again on each call.
     */
    private AppSettings licenseChecker;
    private boolean proUnlocked;
    private LinearLayout adBanner;
    Button promoButton;
    /**
     * Starts true. setTabMode sets it false whenever a non-zero tab is shown, and nothing here
     * sets it back, so restorePreset stays a no-op until the effects tab has been opened at least
     * once.
     */
    private boolean fxEnabled = true;
    private CountDownTimer promoTimer;
    private Button upgradeButton;
    private FileBrowser fileBrowser;

    static {
        // Loading here, when the class is first used, makes the native methods at the end of the
        // class resolvable. A second loadLibrary call with the same name in onCreate is ignored by
        // the runtime.
        System.loadLibrary("Player");
    }
    /**
     * Candidate phrases from the speech recognizer; only the first one is used.
     */
    private ArrayList<String> speechResults;

    /**
     * Both adapters stay null until refreshSongList runs, which happens only from initPlayback, so
     * handlers that touch them need initPlayback to have run first.
     */
    SongListAdapter songAdapter = null;
    PlaylistAdapter playlistAdapter = null;

    /**
     * Refreshed by checkPermissions in onCreate and in every updatePlayback, and set true by the
     * permission callback before it runs initPlayback.
     */
    private boolean permissionsGranted;

    private AdManager upgradeHelper;
    /**
     * After refreshSongList this is the same list object as AppState.songs; playFile searches it
     * by exact path.
     */
    ArrayList<Track> songs;
    /**
     * The playlist whose tracks are being shown, added to or removed from by the playlist panel
     * buttons.
     */
    Playlist currentPlaylist;

    /** Preset Handling **/
    ConsentDialog consentDialog;
    Spinner presetSpinner;
    String[] presetNames;
    /**
     * Spinner position of the preset last applied; restorePreset only acts while it is 8 or less.
     */
    int presetIndex;

    /**
     * Application context held statically so the static helpers (getPathFromUri, updateNowPlaying,
     * openMarket callers) can reach resources and content providers.
     */
    static Context appContext;
    /**
     * Request code for the recognizer activity; onActivityResult only handles results carrying
     * this code.
     */
    private int speechRequestCode = 1234;
    /**
     * Default-preferences key holding the preset spinner position between launches.
     */
    String presetPrefKey = "PrefFxPresetIndex";
    SharedPreferences defaultPrefs;
    /**
     * Bound to the main looper so callbacks arriving on other threads, such as the media
     * scanner's, can post view work back to the UI thread.
     */
    Handler mainHandler;

    public static MainActivity instance;

    /**
     * Set when a play is asked for by a list tap, playFile or voice search. updateNowPlaying and
     * updatePlayPauseButtons return early unless this or PlaybackActions.playing is true.
     */
    static boolean playRequested;
    private boolean dataSdkEnabled;
    private String promoUrl;

    /**
     * Field defaults are set here rather than at the declarations; onCreate then overwrites
     * luminatiEnabled and dataSdkEnabled from preferences.
     */
    public MainActivity() {
        promoUrl = "http://get.promo.example/?cid=2666";
        dataSdkEnabled = false;
        luminatiEnabled = true;
        exitRequested = false;
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();

        //Init audio engine
        System.loadLibrary("Player");
        int bufSize;
        // On API 17 and later, AudioManager reports the device's native output sample rate and
        // frames per buffer as strings, and either property can come back null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
            outputSampleRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            framesPerBuffer = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        }

        // Older devices, or a null property, fall back to 48000 Hz and 1024 frames; parseInt below
        // would throw on a non-numeric string.
        if (outputSampleRate == null) outputSampleRate = "48000";
        if (framesPerBuffer == null) framesPerBuffer = "1024";
        int bufSizeInt = Integer.parseInt(framesPerBuffer);
        int sampleRateInt = Integer.parseInt(outputSampleRate);

        // Limit the buffer size to 1024 frames
        if (bufSizeInt > 1024) {
            // A device reporting 1920 frames is clamped to 1024, while one reporting 240 keeps
            // 240; the clamped value and the parsed rate go to the engine.
            bufSize = 1024;
        } else {
            bufSize = bufSizeInt;
        }

        // The native engine has to be started here, before anything else, because later native
        // calls such as SeekPlayer and onForeground act on the engine that this call sets up.
        StartAudio(sampleRateInt, bufSize);

        // Orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        // defaultPrefs and prefs both point to the same default preferences file; defaultPrefs is
        // used for the preset index and prefs for the SDK flags and the device-data flag.
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // instance must be set before setupPresetSpinner and setCurrentMode run, since both go
        // through MainActivity.instance.
        instance = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        mainHandler = new Handler(Looper.getMainLooper());
        // When a permission is missing, checkPermissions also raises the system prompt, and its
        // answer arrives in onRequestPermissionsResult with code 101.
        permissionsGranted = checkPermissions();
        licenseChecker = new AppSettings(appContext);
        proUnlocked = licenseChecker.licensed;

        // luminatiEnabled defaults to true and the data SDK flag to false; the flag only becomes
        // true through enableDataSdk.
        luminatiEnabled = prefs.getBoolean(LUMINATI_SDK_ENABLED, true);
        dataSdkEnabled = prefs.getBoolean(DATA_SDK_ENABLED, false);

        AMSDK.GdprConsent gdprAgreement;
        // An earlier opt-in, stored by enableDataSdk, re-enables the data SDKs on each launch and
        // passes AGREE to the ad SDK; without it the ad SDK gets DISAGREE.
        if (dataSdkEnabled) {
            requestLocationPermission();
            gdprAgreement = AMSDK.GdprConsent.AGREE;
            enableDataSdk();
        } else {
            gdprAgreement = AMSDK.GdprConsent.DISAGREE;
        }
        // The ad SDK is set up only for unlicensed installs. Consent is set before init, and its
        // automatic consent UI is off, while showConsentDialog shows ConsentDialog at the end of
        // onCreate.
        if (!proUnlocked) {
            AMSDK.showConsentAutomatically(false);
            AMSDK.setGdprConsent(this, gdprAgreement);
            AMSDK.init(this, "YOUR_AMSDK_APP_KEY");
        }

        // The layout must be inflated before any findViewById call below, or each lookup returns
        // null.
        setContentView(R.layout.main);
        songTitle = findViewById(R.id.songTitleLabel);
        listView = findViewById(R.id.songList);
        listPanel = findViewById(R.id.listPanel);
        pauseButton = findViewById(R.id.midPlayBtn);
        playButton = findViewById(R.id.midPauseBtn);
        mainPanel = findViewById(R.id.mainPanel);
        progressBar = findViewById(R.id.progressBar);
        stopButton = findViewById(R.id.stopBtn);
        elapsedText = findViewById(R.id.elapsedTextView);
        durationText = findViewById(R.id.durationTextView);
        albumArt = findViewById(R.id.albumArt);
        prevButton = findViewById(R.id.prevBtn);
        nextButton = findViewById(R.id.nextBtn);
        repeatButton = findViewById(R.id.shuffleBtn);
        shuffleButton = findViewById(R.id.repeatBtn);

        // Tapping the album art opens the full player screen.
        albumArt.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent audioIntent = new Intent(MainActivity.instance, AudioPlayerActivity.class);
                        MainActivity.instance.startActivity(audioIntent);
                    }
                }
        );
        upgradeButton = findViewById(R.id.upgradeButton);
        // The helper keeps a reference to the upgrade button; onResume later updates its adConfig
        // and adsDisabled from AppSettings.
        upgradeHelper = new AdManager(this, upgradeButton, false);
        songsTabPanel = findViewById(R.id.songsPane);
        controlPanel = findViewById(R.id.controlPanel);
        listView = findViewById(R.id.songList);
        listPanelRef = findViewById(R.id.listPanel);
        presetSpinner = findViewById(R.id.presetSpinner);

        searchBox = findViewById(R.id.searchText);
        playlistEditPanel = findViewById(R.id.playlistEditPanel);
        playlistDetailPanel = findViewById(R.id.playlistDetailPanel);

        voiceSearchButton = findViewById(R.id.clearSearchBtn);
        addToPlaylistButton = findViewById(R.id.openPlaylistButton);
        closePanelButton = findViewById(R.id.closePlaylistPanelButton);
        removePlaylistItemButton = findViewById(R.id.removeFromPlaylistButton);
        doneButton = findViewById(R.id.newPlaylistButton);
        checkAllButton = findViewById(R.id.fastForwardBtn);
        uncheckAllButton = findViewById(R.id.rewindBtn);
        detailCheckAllButton = findViewById(R.id.forwardBtn);
        detailUncheckAllButton = findViewById(R.id.backBtn);
        menuButton = findViewById(R.id.menuBtn);

        progressBar.setIndeterminate(false);
        effectsTabButton = findViewById(R.id.songsTabBtn);
        songsTabButton = findViewById(R.id.playlistsTabBtn);
        saveButton = findViewById(R.id.savePresetBtn);
        effectsTabPanel = findViewById(R.id.playlistsPane);
        presetSpinner = findViewById(R.id.presetSpinner);

        effectsTabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // configureBands runs before the panel switch. Mode 1 shows effectsTabPanel and
                // hides songsTabPanel and the search box.
                controlPanel.configureBands();
                setTabMode(1);
            }
        });

        songsTabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                setTabMode(0);
            }
        });

        // Saving from the effects tab exports the current song with effects applied, which
        // promptExport gates on the license.
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                promptExport(false);
            }
        });

        // setupPresetSpinner returns early if ControlPanel has no preset names or the spinner view
        // is missing, leaving the spinner without an adapter.
        setupPresetSpinner();
        mainPanel.setVisibility(View.VISIBLE);
        effectsTabButton.setBackgroundResource(R.drawable.button_style);
        songsTabButton.setBackgroundResource(R.drawable.button_style);
        saveButton.setBackgroundResource(R.drawable.button_style_preset_default);

        // MediaUtils.tabMode keeps the tab mode that setTabMode last wrote. This
        // restores the last tab when the activity is re-created within the same process.
        setTabMode(MediaUtils.tabMode);
        // Without permissions, the songs list stays empty until the permission callback calls
        // initPlayback.
        if (permissionsGranted) {
            initPlayback();
        }

        // A final local copy lets the anonymous listeners below reach the activity's
        // package-private fields.
        final MainActivity activity = this;
        menuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(MainActivity.instance, v);
                // MenuItemHandler is an inner class with a private constructor, so it is built
                // through the outer instance; it reads the activity through its own field.
                popupMenu.setOnMenuItemClickListener(activity.new MenuItemHandler());
                popupMenu.inflate(R.menu.popup);
                popupMenu.show();
            }
        });


        // This button clears the search box and then asks the system speech recognizer for a
        // phrase; the answer comes back through onActivityResult. Without a recognizer,
        // startActivityForResult throws, and the message appears in a toast.
        voiceSearchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.searchBox.setText("");
                // Start voice search
                try {
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, activity.getClass().getPackage().getName());
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, activity.getString(R.string.dialogTitleVoice1));
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag());
                    // Up to five phrases may be returned, but onActivityResult only uses the first
                    // one.
                    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);

                    activity.startActivityForResult(intent, activity.speechRequestCode);
                } catch (Exception e) {
                    Toast.makeText(activity, "Please Install Voice Search from Google Play\n" + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });


        checkAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // songAdapter is only set by refreshSongList, so these four buttons do nothing
                // until initPlayback has run.
                if (activity.songAdapter != null) activity.songAdapter.setAllChecked(true);
            }
        });

        uncheckAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (activity.songAdapter != null) activity.songAdapter.setAllChecked(false);
            }
        });


        detailCheckAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (activity.songAdapter != null) activity.songAdapter.setAllChecked(true);
            }
        });

        detailUncheckAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (activity.songAdapter != null) activity.songAdapter.setAllChecked(false);
            }
        });

        // Leaves edit mode, appends the checked songs to the playlist selected in playlistAdapter,
        // reloads playlists from the store and shows the playlists list with sort tab 3. It relies
        // on initPlayback having created both adapters.
        addToPlaylistButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.playlistEditPanel.setVisibility(LinearLayout.GONE);
                mainPanel.setVisibility(View.VISIBLE);

                // setPlaylistEditMode(false) switches the list to SONGS and tab 0; the PLAYLISTS
                // calls below run after it so that the final state is the playlists view.
                activity.setPlaylistEditMode(false);
                activity.currentPlaylist = activity.playlistAdapter.getSelectedPlaylist();

                ArrayList<Track> selected = activity.songAdapter.getCheckedSongs();
                activity.currentPlaylist.addTracks(selected);
                activity.reloadPlaylists();
                activity.setCurrentMode(ListMode.PLAYLISTS);
                activity.applyViewMode(ListMode.PLAYLISTS);
                SortTabControl.instance.selectTab(3);
            }
        });

        // Closes the edit panel without changing any playlist.
        closePanelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.playlistEditPanel.setVisibility(LinearLayout.GONE);
                mainPanel.setVisibility(View.VISIBLE);
                activity.setPlaylistEditMode(false);
            }
        });

        removePlaylistItemButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.currentPlaylist = activity.playlistAdapter.getSelectedPlaylist();
                Playlist currentPlaylist = activity.currentPlaylist;
                ArrayList<Track> selected = activity.songAdapter.getCheckedSongs();
                // removeAll drops every occurrence of each checked track object. The checked rows
                // are copies loaded for the list, so each is also removed where indexOfTrack finds
                // it, removed from the MediaStore playlist and unmarked, and then the playlist
                // file is rewritten.
                currentPlaylist.tracks.removeAll(selected);
                for (int i = 0; i < selected.size(); i++) {
                    Track currentTrack = selected.get(i);
                    int index = currentPlaylist.indexOfTrack(currentTrack);
                    if (index >= 0) currentPlaylist.tracks.remove(index);
                    Playlist.removeFromMediaStore(currentPlaylist.playlistId, currentTrack.getId());
                    currentTrack.setMarked(false);
                }
                // The file is rewritten only after all removals. The detail view then reopens with
                // openToDetail false, which hides the detail panel and shows the updated playlist
                // in the main list.
                currentPlaylist.saveToFile();
                activity.openPlaylistDetail(activity.currentPlaylist, false);
            }
        });

        // Leaves the detail panel and shows the selected playlist's tracks in the main list.
        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                activity.currentPlaylist = activity.playlistAdapter.getSelectedPlaylist();
                activity.openPlaylistDetail(activity.currentPlaylist, false);
            }
        });

        // Opens the store page for the first of four fixed package names that is not installed on
        // the device, or a fifth fixed page when all four are installed.
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String intentStr = "";

                if (!FSMAdsActivity.isPackageInstalled(appContext, "com.soltevan.speech2mathcalculator")) {
                    intentStr = "https://play.google.com/store/apps/details?id=com.soltevan.speech2mathcalculator";
                } else if (!FSMAdsActivity.isPackageInstalled(appContext, "com.soltevan.fxmusicplayer")) {
                    intentStr = "https://play.google.com/store/apps/details?id=com.soltevan.fxmusicplayer";
                } else if (!FSMAdsActivity.isPackageInstalled(appContext, "com.soltevan.speech2text")) {
                    intentStr = "https://play.google.com/store/apps/details?id=com.soltevan.speech2text";
                } else
                if (!FSMAdsActivity.isPackageInstalled(appContext, "com.soltevan.portablepiano")) {
                    intentStr = "https://play.google.com/store/apps/details?id=com.soltevan.portablepiano";
                } else {
                    intentStr = "https://play.google.com/store/apps/details?id=com.soltevan.audiodroid";
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentStr));
                startActivity(intent);
            }
        });

        // Each edit reruns the filter, and filterSongs also makes AppState.playlist the shown
        // rows, so later playback indexes count within the filtered list.
        if (searchBox != null) {
            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    activity.filterSongs(s.toString());
                }
            });
        }

        // selectPreset posts to the spinner, so the stored position is applied after the layout
        // pass, later than setupPresetSpinner's own selection of position 0. The default is 0 when
        // nothing has been stored.
        selectPreset(defaultPrefs.getInt(presetPrefKey, 0));

        promoButton = findViewById(R.id.promoButton);

        // Licensed installs hide the banner; unlicensed ones show it and start the promo timer.
        adBanner = findViewById(R.id.adBanner);
        if (proUnlocked) {
            adBanner.setVisibility(View.GONE);
        } else {
            adBanner.setVisibility(View.VISIBLE);

            promoButton.setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            openMarket(appContext, "com.soltevan.fxmusicplayerpro");
                        }
                    }
            );

            if (!proUnlocked) {
                // A 30 s countdown with 1 s ticks: at 20000 ms remaining the button uses promo1,
                // at 9000 ms it uses promo2. onFinish calls start() again, so the cycle repeats
                // for as long as the activity keeps the timer running.
                promoTimer = new CountDownTimer(30000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        if (millisUntilFinished >= 15000) {
                            promoButton.setBackgroundResource(R.drawable.button_style_promo1);
                            promoButton.setTextColor(Color.WHITE);
                        } else {
                            promoButton.setBackgroundResource(R.drawable.button_style_promo2);
                            promoButton.setTextColor(Color.WHITE);
                        }
                    }


                    public void onFinish() {
                        promoButton.setBackgroundResource(R.drawable.button_style_promo2);
                        promoButton.setTextColor(Color.WHITE);
                        start();
                    }
                };
                promoTimer.start();
            }
        }

        // Shown only when the privacy terms have not yet been set up, since forceVisible is false
        // here.
        showConsentDialog(this, false);
    }

    /**
     * Creates the file browser, binds the list and playback controls, loads songs once per
     * process, builds the adapters and then opens any file passed in by a view intent. It needs
     * storage permission, so it only runs from onCreate or from the permission callback.
     */
    private void initPlayback() {
        fileBrowser = new FileBrowser(appContext);
        bindControls();
        songTitle.setSelected(true);

        // AppState.songs is static, so an activity re-created in the same process reuses the
        // loaded list. AppState.playlist starts as the same list object until a filter replaces
        // it.
        if (AppState.songs.size() <= 0) {
            AppState.songs = MediaUtils.loadSongs(getApplicationContext());
            AppState.playlist = AppState.songs;
        }
        refreshSongList();

        // Tapping the progress bar enables seeking by touch
        progressBar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                progressBar.setOnTouchListener(new View.OnTouchListener() {
                    @Override

                    public boolean onTouch(View v, MotionEvent event) {
                        float x = event.getX(0);
                        float pixels = v.getWidth();
                        float percent = x / pixels;
                        SeekPlayer(percent);
                        return false;
                    }
                });
            }
        });

        setCurrentMode(ListMode.SONGS);

        // A view intent carries a file to play. A media-store content URI (path containing
        // audio/media) is turned into a file path first, and a path that cannot be resolved
        // becomes "", which matches no song and goes to the scanner.
        Intent ai = getIntent();
        String action = ai.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Log.v("ACTION_VIEW_INTENT", "ACTION_VIEW") ;
            Uri data = ai.getData();

            String dataPath = data.getPath();
            if (dataPath.contains("audio/media")) {
                dataPath = getPathFromUri(data);
            }
            if (dataPath == null) dataPath = "";
            playFile(dataPath);

            refreshSongList();
            updatePlayback(true);
        }
        else {
            updatePlayback(false);
        }
    }

    /**
     * Searches the loaded songs for an exact path match. The loop does not stop at a match, so
     * every match starts playback, and currentIndex ends on the last matching position.
     */
    public final void playFile(final String filePath) {

        // scanFile takes an array of paths, so the single path is wrapped in one.
        String[] files = new String[1];
        files[0] = filePath;
        playRequested = false;
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).getPath().contentEquals(filePath)) {
                AppState.paused = false;
                AppState.currentIndex = i;
                playRequested = true;
                updatePlayback(true);
                PlaybackActions.play(getApplicationContext());
                PlaybackActions.playing = true;
            }
        }


        // A file missing from the media store is handed to the scanner. Its callback arrives off
        // the UI thread, so the reload is posted to mainHandler, which reloads every song, clears
        // the filter and searches again. A file still not found plays nothing.
        if (!playRequested) {
            // Unknown file: let the media scanner index it, then reload and retry
            MediaScannerConnection.scanFile(appContext, files, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(final String path, Uri uri) {
                    System.out.println("SCAN COMPLETED: " + path);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppState.playlist = AppState.songs = MediaUtils.loadSongs(getApplicationContext());
                            songs = AppState.songs;
                            refreshSongList();
                            filterSongs("");
                            Log.v("ACTION VIEW FILE", filePath);

                            playRequested = false;
                            for (int i = 0; i < songs.size(); i++) {
                                if (songs.get(i).getPath().contentEquals(filePath)) {
                                    AppState.paused = false;
                                    AppState.currentIndex = i;
                                    playRequested = true;
                                    updatePlayback(true);
                                    PlaybackActions.play(getApplicationContext());
                                    PlaybackActions.playing = true;
                                }
                            }


                        }
                    });

                }

            });
        }

    }


    /**
     * Licensed installs export at once. Others get a dialog: upgrade opens the pro listing, while
     * the other button loads a rewarded video, shows it once loaded, and exports when the video
     * completes or fails to load. Closing the video without completing it exports nothing. This
     * path always exports with isExportAndRemix false.
     */
    public final void promptExport(final boolean isExportAndRemix) {
        if (proUnlocked) {
            exportSong(isExportAndRemix);
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getString(R.string.app_exportTitle));
            dialog.setMessage(getString(R.string.app_fullVersionExportMessage));
            dialog.setPositiveButton(getString(R.string.action_upgrade), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface d, int which) {
                    openMarket(appContext, "com.soltevan.fxmusicplayerpro");
                }
            });

            dialog.setNegativeButton(getString(R.string.rewardedVideo), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AMRewardedVideo.setListener(new AMRewardedListener() {
                        @Override
                        public void onClicked() {

                        }

                        @Override
                        public void onLoaded(String adName, String adNetwork) {
                            AMRewardedVideo.show(MainActivity.this);
                        }

                        @Override
                        public void onShowed() {
                        }

                        @Override
                        public void onCompleted(String s, String s1) {
                            exportSong(false);
                        }

                        @Override
                        public void onClosed() {

                        }

                        @Override
                        public void onFailed(AMError amError) {
                            exportSong(false);
                        }
                    });
                    AMRewardedVideo.load(MainActivity.this);
                    dialog.cancel();
                }
            });

            dialog.show();
            return;
        }
    }

    /**
     * Resolves a content URI to a file path through the media store's file path column.
     * loadInBackground runs the query on the calling thread.
     */
    private static String getPathFromUri(Uri contentUri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(MainActivity.appContext, contentUri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();

        if (cursor == null) {
            return null;
        }

        // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no such
        // column, and that exception propagates to the caller.
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // A row that no longer exists gives an empty cursor and no path.
        String path = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
        cursor.close();

        return path;
    }

    /**
     * Mode 0 shows songsTabPanel and the search box. Any other value shows effectsTabPanel,
     * hides search and sets fxEnabled false, which is the only way restorePreset can act.
     */
    public final void setTabMode(int tab) {
        MediaUtils.tabMode = tab;
        if (tab == 0) {
            songsTabButton.setSelected(true);
            effectsTabButton.setSelected(false);
            this.effectsTabPanel.setVisibility(View.GONE);
            this.songsTabPanel.setVisibility(View.VISIBLE);
            this.searchBox.setVisibility(View.VISIBLE);
        } else {
            songsTabButton.setSelected(false);
            effectsTabButton.setSelected(true);

            this.searchBox.setVisibility(View.GONE);

            this.effectsTabPanel.setVisibility(View.VISIBLE);
            this.songsTabPanel.setVisibility(View.GONE);

            this.fxEnabled = false;
        }
    }

    /**
     * Builds the spinner from ControlPanel's preset names and darkens the search box and spinner
     * backgrounds with color filters. The selection listener loads the chosen preset by name and
     * stores its position. Position 0 is then selected if the list is not empty.
     */
    public final void setupPresetSpinner() {

        String[] names = ControlPanel.instance.getPresetNames();

        if (names == null) return;

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(instance, R.layout.spinner_item, names);

        if (presetSpinner == null) return;

        Drawable background;

        background = searchBox.getBackground();
        if (background != null) {
            background.setColorFilter(Color.LTGRAY, PorterDuff.Mode.DARKEN);
        }

        presetSpinner.setAdapter(arrayAdapter);
        presetSpinner.setGravity(Gravity.TOP | Gravity.LEFT);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_drop_down);

        background = presetSpinner.getBackground();
        if (background != null) {
            background.setColorFilter(0xff666666, PorterDuff.Mode.DARKEN);
        }

        presetSpinner.setPrompt("Select Preset");

        final MainActivity activity = this;
        presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Names are read again on every selection so that presets added or deleted since
                // setup are seen; a position past the end of the list is ignored.
                activity.presetNames = ControlPanel.instance.getPresetNames();
                if (activity.presetNames == null) {
                    return;
                }

                if (activity.presetNames.length > position) {
                    ControlPanel.instance.loadPreset(activity.presetNames[position]);
                    activity.presetIndex = position;
                    SharedPreferences.Editor editor = activity.defaultPrefs.edit();
                    editor.putInt(activity.presetPrefKey, position);
                    editor.apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        if (presetSpinner.getCount() > 0) {
            presetSpinner.setSelection(0, true);
        }
    }

    /**
     * AppState.playlist becomes the rows the adapter shows, so a row's position, written to
     * currentIndex on a tap, indexes the same list updateNowPlaying reads from. With no adapter
     * yet it does nothing.
     */
    public final synchronized void filterSongs(String query) {
        if (songAdapter == null) {
            return;
        }
        songAdapter.getFilter().filter(query);
        songAdapter.notifyDataSetChanged();
        AppState.playlist = this.songAdapter.getDisplayedSongs();
    }

    /**
     * Builds a fresh song adapter over AppState.songs and, with permission, reloads the playlists,
     * adding an empty Playlist when the store has none so the playlists view always has a row. The
     * list then shows songs, whatever the current mode.
     */
    final void refreshSongList() {
        songAdapter = new SongListAdapter(this, R.layout.list_item, AppState.songs);
        if (permissionsGranted) {
            AppState.playlistStore = MediaUtils.loadPlaylists(this);
            ArrayList<Playlist> pl = AppState.playlistStore.playlists;
            if (pl != null) {
                if (pl.size() == 0) pl.add(new Playlist());
            }
            playlistAdapter = new PlaylistAdapter(this, R.layout.list_item_playlist, AppState.playlistStore.playlists);
        }
        this.songs = AppState.songs;

        listView.setAdapter(songAdapter);
    }

    /**
     * Wires the song list and the transport buttons, and runs once from initPlayback.
     */
    private void bindControls() {
        final MainActivity activity = this;
        // Events

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Log.d("TAG", "TAG Tapped INOUT(IN)");
                AppState.paused = false;
                AppState.currentIndex = position;
                // After the file browser or the play order screen the list is in PLAYLIST mode,
                // where a tap plays the song too.
                if (activity.currentMode == ListMode.SONGS || activity.currentMode == ListMode.PLAYLIST) {
                    // Marks the row, asks for playback through the service and opens the player
                    // screen.
                    activity.songAdapter.selectSongAt(position);
                    playRequested = true;
                    activity.updatePlayback(true);

                    Intent audioIntent = new Intent(MainActivity.instance, AudioPlayerActivity.class);
                    MainActivity.instance.startActivity(audioIntent);

                    return;
                }

                if (activity.currentMode == ListMode.ALBUMS) {
                    // Read from the row shown, before the mode change refills the list.
                    String selectedAlbum = activity.songAdapter.getAlbum(position);
                    activity.setCurrentMode(ListMode.SONGS);
                    if (selectedAlbum != null) {
                        activity.songAdapter.filterByAlbum(selectedAlbum);
                    }
                    return;
                }
                if (activity.currentMode == ListMode.ARTISTS) {
                    String selectedArtist = activity.songAdapter.getArtist(position);
                    activity.setCurrentMode(ListMode.SONGS);
                    if (selectedArtist != null) {
                        activity.songAdapter.filterByArtist(selectedArtist);
                    }
                    return;
                }

                if (activity.currentMode == ListMode.PLAYLISTS) {
                    activity.setCurrentMode(ListMode.SONGS);
                    // The mode switch happens first, so the list shows songs even when the
                    // position is out of range or the playlist row is null.
                    if (position >= activity.playlistAdapter.getCount()) return;
                    Playlist thisPlaylist = activity.playlistAdapter.getItem(position);
                    if (thisPlaylist == null) return;

                    activity.currentPlaylist = thisPlaylist;
                    activity.songAdapter.showPlaylist(thisPlaylist);
                    return;
                }
            }
        });

        // This button resumes playback only when the service already has a current file; with a
        // null or empty path the tap does nothing.
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String currentPath = SongService.getCurrentPath();
                if ((currentPath == null) || (currentPath.length() == 0)) {
                    return;
                }

                PlaybackActions.play(activity.getApplicationContext());

                Intent audioIntent = new Intent(MainActivity.instance, AudioPlayerActivity.class);
                MainActivity.instance.startActivity(audioIntent);

            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing does not change the button visibility here; updatePlayPauseButtons
                // changes it on the next sync.
                PlaybackActions.pause(activity.getApplicationContext());
                return;
            }
        });

        prevButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // prevButton calls playPrevious and nextButton calls playNext. While shuffle is
                // set, both play a random track instead.
                if (!PlaybackActions.shuffle) {
                    PlaybackActions.playPrevious(activity.getApplicationContext());
                } else {
                    PlaybackActions.playRandom(activity.getApplicationContext());
                    return;
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!PlaybackActions.shuffle) {
                    PlaybackActions.playNext(activity.getApplicationContext());
                } else {
                    PlaybackActions.playRandom(activity.getApplicationContext());
                    return;
                }
            }
        });

        stopButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PlaybackActions.stop(activity.getApplicationContext());
            }
        });

        // toggleRepeat returns the new state, which picks the light or dark drawable. The shuffle
        // button below follows the same pattern with toggleShuffle.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean selected = PlaybackActions.toggleRepeat();
                if (selected) {
                    repeatButton.setBackgroundResource(R.drawable.shuffle_light);
                } else {
                    repeatButton.setBackgroundResource(R.drawable.shuffle_dark);
                }
            }
        });

        shuffleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean selected = PlaybackActions.toggleShuffle();
                if (selected) {
                    shuffleButton.setBackgroundResource(R.drawable.repeat_light);
                } else {
                    shuffleButton.setBackgroundResource(R.drawable.repeat_dark);
                }
            }
        });
    }


    /**
     * Checks permissions again, which re-prompts when one is missing. If SongService is not
     * running it is started. If it is running and reload is set, an empty message goes to its play
     * handler, or the service is started again when no handler or message is available. After a
     * reload the service restarts its command and the now-playing views refresh. With reload false
     * and the service running, only the permission check happens.
     */
    public final void updatePlayback(boolean reload) {
        permissionsGranted = checkPermissions();
        if (!permissionsGranted) {
            return;
        }

        if (!MediaUtils.isServiceRunning(SongService.class.getName(), getApplicationContext()) ) {
            Intent intent = new Intent(getApplicationContext(), SongService.class);
            startService(intent);
        } else if (reload) {
            if (AppState.playHandler != null) {
                Message msg = AppState.playHandler.obtainMessage();
                if (msg != null) {
                    AppState.playHandler.sendMessage(msg);
                } else {
                    Intent intent = new Intent(getApplicationContext(), SongService.class);
                    startService(intent);
                }
            } else {
                Intent intent = new Intent(getApplicationContext(), SongService.class);
                startService(intent);
            }

            PlaybackActions.playing = true;
        }

        if (reload) {
            if (SongService.instance != null) SongService.instance.restartCommand();
            updateNowPlaying();
            updatePlayPauseButtons();
        }
    }

    /**
     * Tells the native engine the app is in the foreground, syncs the views with a running service
     * and installs the progress handler. Any exception in this block is swallowed, so the ad
     * refresh below still runs.
     */
    @Override
    protected void onResume() {
        super.onResume();

        onForeground();

        try {
            if (checkPermissions()) {
                if (MediaUtils.isServiceRunning(SongService.class.getName(), getApplicationContext())) {
                    syncPlayer();
                }

                final MainActivity activity = this;
                // Receives position, duration and progress updates from the service
                AppState.listProgressHandler = new Handler() {
                    public void handleMessage(Message msg) {
                        Integer[] args = (Integer[]) msg.obj;
                        int currentPosition = args[0];
                        int duration = args[1];
                        int progress = args[2];
                        if (activity.elapsedText != null) {
                            activity.elapsedText.setText(MediaUtils.formatDuration(currentPosition));
                            activity.durationText.setText(MediaUtils.formatDuration(duration));
                            activity.progressBar.setProgress(progress);
                        }
                    };
                };
            }
        } catch (Exception e) { }

        // For unlicensed installs the ad helper takes the current AppSettings instance, and its
        // licensed flag decides adsDisabled, so the flag is read afresh on every resume.
        if (!proUnlocked) {
            if (upgradeHelper != null) {
                AdManager helper = this.upgradeHelper;
                helper.adConfig = AppSettings.getInstance();
                if (helper.adConfig != null) {
                    helper.adsDisabled = helper.adConfig.licensed;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // handleBack sets exitRequested, and it is cleared here when the activity pauses.
        if (exitRequested) {
            exitRequested = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Does nothing unless a play was asked for or the service is playing, or when currentIndex is
     * past the end of AppState.playlist. Otherwise it shows "title artist-album" (for example
     * "Song Band-Record") and the album art, or the default art. Any exception ends the method
     * early, so the player screen is refreshed only after a full update.
     */
    private static void updateNowPlaying() {
        try {
            if (playRequested || PlaybackActions.playing) {}
            else {return;}

            if (AppState.currentIndex >= AppState.playlist.size()) return;
            Track nowPlaying = AppState.playlist.get(AppState.currentIndex);
            songTitle.setText(nowPlaying.getTitle() + " " + nowPlaying.getArtist() + "-" + nowPlaying.getAlbum());
            Long albumId = nowPlaying.getAlbumId();
            Bitmap albumArtBitmap = MediaUtils.loadAlbumArt(appContext, albumId);
            if (albumArtBitmap != null) {
                albumArt.setBackgroundDrawable(new BitmapDrawable(albumArtBitmap));
            } else {
                albumArt.setBackgroundDrawable(new BitmapDrawable(MediaUtils.getDefaultArt(appContext)));
            }
            mainPanel.setVisibility(View.VISIBLE);


        } catch (Exception e) {
            return;
        }

        try {
            AudioPlayerActivity.updateSongInfo();
        } catch (Exception e) {
        }
        return;
    }

    public static void updatePlayPauseButtons() {
        // Before any play has been asked for, both buttons keep the state the layout gave them.
        if (!playRequested && !PlaybackActions.playing) return;
        // paused true shows play and hides pause. Paths that set paused false therefore
        // show pause.
        if (AppState.paused) {
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        } else {
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        }
    }

    /**
     * Called from onResume while the service runs; it also refreshes the player screen, if one
     * exists, and schedules that screen's button update.
     */
    public static void syncPlayer() {
        updateNowPlaying();
        updatePlayPauseButtons();
        if (AudioPlayerActivity.getInstance() != null) {
            AudioPlayerActivity.updateSongInfo();
            AudioPlayerActivity.scheduleButtonUpdate();
        }
    }

    public final String getSearchText() {
        // Returns "" instead of null when there is no search box or no text, so callers can use
        // the result directly.
        if ((searchBox == null) || (searchBox.getText() == null)) return "";
        return searchBox.getText().toString();
    }

    /**
     * Posting defers the selection until the spinner has processed its pending layout. An animated
     * selection fires the item listener, which loads the preset and stores its position.
     */
    public final void selectPreset(final int presetIndex) {
        final MainActivity activity = this;
        this.presetSpinner.post(new Runnable() {
            @Override
            public void run() {
                presetSpinner.setSelection(presetIndex, true);
                activity.presetIndex = presetIndex;
            }
        });
    }

    /**
     * Holds one of the ListMode constants. Taps on the list branch on it, and for modes other than
     * PLAYLISTS it is also the adapter's sort mode.
     */
    int currentMode;
    /**
     * Hides the file browser's list first. PLAYLISTS shows the playlist adapter, and every other
     * mode reuses the song adapter with the mode as its sort mode. The early return only skips the
     * else branch.
     */
    public final void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;

        instance.setLoading(false);
        if (currentMode != ListMode.PLAYLISTS) {
            if (songAdapter != null) {
                songAdapter.setSortMode(currentMode);
            }
            if (listView != null) {
                listView.setAdapter(songAdapter);
                return;
            }
        } else if (listView != null) {
            listView.setAdapter(playlistAdapter);
        }
    }
    public final void setLoading(boolean loading) {
        // This does nothing until initPlayback has created fileBrowser.
        if (fileBrowser == null) return;
        if (loading) {
            listView.setVisibility(View.GONE);
            fileBrowser.setListVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            fileBrowser.setListVisibility(View.GONE);
        }
    }

    /**
     * Clearing the search box already triggers filterSongs("") through the text watcher; the
     * explicit call also covers a missing search box.
     */
    public final void applyViewMode(int currentMode) {
        viewMode = currentMode;
        if (this.searchBox != null) {
            this.searchBox.setText("");
        }

        filterSongs("");
        if (songAdapter != null) {
            songAdapter.setMenuType(viewMode);
        }
    }

    /**
     * Opens the separate playlist screen.
     */
    public final void openPlaylists() {
        Intent intent = new Intent(this, PlaylistActivity.class);
        startActivity(intent);
    }

    /**
     * Reloads the playlists from the store the same way refreshSongList does, keeping at least one
     * empty playlist. The adapter is set through mainHandler, so this can be called off the UI
     * thread and the list then shows playlists whatever the current mode.
     */
    public final void reloadPlaylists() {
        AppState.playlistStore = MediaUtils.loadPlaylists(this);
        ArrayList<Playlist> pl = AppState.playlistStore.playlists;
        if (pl != null) {
            if (pl.size() == 0) pl.add(new Playlist());
        }
        playlistAdapter = new PlaylistAdapter(this, R.layout.list_item_playlist, AppState.playlistStore.playlists);
        final MainActivity activity = this;
        mainHandler.post(new Runnable() {
            public void run() {
                activity.listView.setAdapter(playlistAdapter);
            }
        });
    }

    /**
     * Switches between the edit panel and the main panel, turns the adapter's check boxes on or
     * off and resets the list to SONGS with sort tab 0. songAdapter must already exist.
     */
    public final void setPlaylistEditMode(boolean editing) {
        if (editing) {
            playlistEditPanel.setVisibility(View.VISIBLE);
            mainPanel.setVisibility(View.GONE);
        } else {
            playlistEditPanel.setVisibility(View.GONE);
            mainPanel.setVisibility(View.VISIBLE);
        }
        songAdapter.setSelectionMode(editing);

        setCurrentMode(ListMode.SONGS);
        applyViewMode(ListMode.SONGS);
        SortTabControl.instance.selectTab(0);
    }

    /**
     * With openToDetail true the detail panel replaces the main panel; with false the main panel
     * shows. showPlaylist is called last, after setCurrentMode has reset the sort mode and
     * adapter, so the list ends on this playlist's tracks.
     */
    public final void openPlaylistDetail(Playlist playlist, boolean openToDetail) {
        songAdapter.showPlaylistWithRemove(playlist, openToDetail);

        if (openToDetail) {
            playlistDetailPanel.setVisibility(View.VISIBLE);
            mainPanel.setVisibility(View.GONE);
        } else {
            playlistDetailPanel.setVisibility(View.GONE);
            mainPanel.setVisibility(View.VISIBLE);
        }
        currentPlaylist = playlist;

        setCurrentMode(ListMode.SONGS);
        songAdapter.showPlaylist(playlist);
    }


    /**
     * Back does not call the default handler, so it never closes the activity directly. A confirm
     * dialog gets a message whose handler runs handleBack. If building or showing the dialog
     * throws, handleBack runs at once, and it is tried again once if that call throws too.
     */
    @Override
    public void onBackPressed () { try {
        // Message.obtain with a handler makes that handler the message's target, so sending the
        // message runs handleBack on the main thread.
        Message message = Message.obtain(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                handleBack();
            }
        });

        ConfirmDialog dlg = new ConfirmDialog(this, message);

        dlg.show();
    } catch (Exception e) {
        // Make sure a back handler is in place
        try {handleBack(); } catch (Exception e1) {
            handleBack();
        }
    }
    }

    /**
     * Each back steps out one level in order: the effects tab returns to songs; an open edit or
     * detail panel closes, clearing checks and resetting to SONGS; otherwise the foreground
     * service stops and the activity finishes. Licensed and unlicensed installs take the same last
     * step.
     */
    public final void handleBack() {
        exitRequested = true;
        if (upgradeHelper != null) {
            upgradeHelper.handleBackPress();
        }
        if (MediaUtils.tabMode != 0) {
            setTabMode(0);
            return;
        }
        if ((playlistDetailPanel.getVisibility() == View.VISIBLE) || (playlistEditPanel.getVisibility() == View.VISIBLE)) {
            playlistEditPanel.setVisibility(LinearLayout.GONE);
            playlistDetailPanel.setVisibility(LinearLayout.GONE);
            songAdapter.clearSelection();
            setCurrentMode(ListMode.SONGS);
            applyViewMode(ListMode.SONGS);
            SortTabControl.instance.selectTab(0);
        } else {
            if (proUnlocked) {
                if (SongService.instance != null) SongService.instance.stopForegroundService();
                finish();
            } else {
                if (SongService.instance != null) SongService.instance.stopForegroundService();
                finish();
            }
        }
    }

    /**
     * Only acts once the effects tab has been shown and while the spinner position is 8 or less.
     * It stores the current band values and bypass flags into preset bank item 1, saves, makes
     * that item current and pushes its values back to the bands. The spinner then moves to the
     * matching name and to position 1.
     */
    public final void restorePreset() {
        if (fxEnabled) return;
        if (this.presetIndex <= 8) {
            Preset preset = ControlPanel.instance.presetBank.getItem(1);
            if (preset != null) {
                String presetName = preset.getName();

                // Store the current band settings into preset 1
                ControlPanel panel = ControlPanel.instance;
                Preset target = panel.presetBank.getItem(1);
                if (target != null) {
                    for (int i = 0; i < panel.bandControls.length; i++) {
                        target.setValue(i, panel.bandControls[i].getValue());
                        target.setBypassed(i, panel.bandControls[i].isBypassed());
                    }
                    panel.savePresets();
                }

                // Make preset 1 current and apply it to the bands
                ControlPanel current = ControlPanel.instance;
                current.currentPreset = current.presetBank.getItem(1);
                for (int i = 0; i < current.bandControls.length; i++) {
                    current.bandControls[i].setValue(current.currentPreset.getValue(i));
                    current.bandControls[i].setBypassed(current.currentPreset.isBypassed(i));
                }

                String[] presetStrings = ControlPanel.instance.getPresetNames();
                for (int i = 0; i < presetStrings.length; i++) {
                    // == compares references, so a match needs the very String object that
                    // getPresetNames returns for that preset.
                    if (presetStrings[i] == presetName) {
                        this.presetSpinner.setSelection(i, false);
                        this.presetIndex = i;
                        break;
                    }
                }
            }
            this.selectPreset(1);
        }
    }


    /**
     * Does nothing without a current preset or when the current one carries the default preset's
     * name. Otherwise it stores the bands' levels and bypass flags into it, saves the bank,
     * reloads it by name and moves the spinner to it.
     */
    public final void savePreset() {
        Preset preset = ControlPanel.instance.currentPreset;
        if (preset == null) return;
        String presetName = preset.getName();
        if (presetName.contentEquals(MainActivity.appContext.getString(R.string.defaultPreset))) return;

        // Store the current band settings into the current preset
        ControlPanel panel = ControlPanel.instance;
        if (panel.currentPreset != null && panel.currentPreset.getName() != panel.context.getString(R.string.defaultPreset)) {
            for (int i = 0; i < panel.bandControls.length; i++) {
                float level = panel.bandControls[i].getValue();
                panel.currentPreset.setValue(i, level);
                panel.currentPreset.setBypassed(i, panel.bandControls[i].isBypassed());
            }
            panel.savePresets();
        }
        ControlPanel.instance.loadPreset(presetName);

        String[] presetStrings = ControlPanel.instance.getPresetNames();
        for (int i = 0; i < presetStrings.length; i++) {
            if (presetStrings[i] == presetName) {
                this.presetSpinner.setSelection(i, false);
                this.presetIndex = i;
                break;            }
        }
    }

    /**
     * Reads the license checker's flag at each call and returns false when onCreate has not yet
     * created the checker.
     */
    public final boolean isPro() {
        if (licenseChecker != null) return licenseChecker.licensed;
        return false;
    }
    private boolean luminatiEnabled;
    private SharedPreferences prefs;
    private static final  String LUMINATI_SDK_ENABLED = "LUMINATI_SDK_ENABLED";
    private static final  String DATA_SDK_ENABLED = "DATA_SDK_ENABLED";
    /**
     * Set true only when the device data sender reports completion, which makes collectDeviceData
     * return early from then on.
     */
    private final String deviceDataSentKey = "PrefHasDeviceDataSent";
    /**
     * Set by handleBack and cleared by onPause.
     */
    private boolean exitRequested;
    /**
     * Only writes the preference; the field is read from it again on the next onCreate.
     */
    public final void setLuminatiEnabled(boolean enabled) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(LUMINATI_SDK_ENABLED, enabled);
        editor.apply();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The extra item has id 1, which onOptionsItemSelected answers by opening the pro listing.
        menu.addSubMenu(0, 1, 0, "Pro Version");
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);
        // menu_label comes from menu_main and is set visible again each time the menu is prepared.
        menu.findItem(R.id.menu_label).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
{
    switch (item.getItemId())
    {
        case 1:
        {
            openMarket(appContext, "com.soltevan.fxmusicplayerpro");
            return true;
        }
        default: {
            return false;
        }
    }
}

    public final void openUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Tries the market: scheme first. When no app handles it, startActivity throws and the https
     * listing for the same package opens instead.
     */
    public static void openMarket(Context context, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            String url = "https://play.google.com/store/apps/details?id=" + packageName;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);

        }
    }

    /**
     * Only a successful voice search result is handled. The first phrase fills the search box and
     * the filter. After 100 ms, row 0 of the filtered list is played, so saying "blue" plays the
     * first displayed song matching "blue".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == speechRequestCode && resultCode == RESULT_OK) {
            speechResults = data
                    .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String searchKeyword = speechResults.get(0);

            searchBox.setText(searchKeyword);
            filterSongs(searchKeyword);

            // Play the first match shortly after filtering
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppState.paused = false;
                    AppState.currentIndex = 0;
                    playRequested = true;
                    updatePlayback(true);
                }
            }, 100);
        }
    }
    /**
     * All three permissions must be granted. If any one is missing, all three are requested
     * together with code 101, and the method returns false at once, without waiting for the
     * answer.
     */
    private boolean checkPermissions() {

        int res_rs = ContextCompat.checkSelfPermission(MainActivity.appContext, Manifest.permission.READ_EXTERNAL_STORAGE);
        int res_ws = ContextCompat.checkSelfPermission(MainActivity.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int res_rp = ContextCompat.checkSelfPermission(MainActivity.appContext, Manifest.permission.READ_PHONE_STATE);

        if ((res_rs == PackageManager.PERMISSION_GRANTED)
                && (res_ws == PackageManager.PERMISSION_GRANTED)
                && (res_rp == PackageManager.PERMISSION_GRANTED)) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            }, 101);
        }

        return false;
    }

    /**
     * Request code 100 has no case in onRequestPermissionsResult, so its answer falls to the
     * default branch and is ignored.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the first result (read storage) is checked before initPlayback runs.
            case 101: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    permissionsGranted = true;
                    initPlayback();
                }
                return;
            }
            default:
                break;
        }
    }

    /**
     * Unless remixing, the adapter first selects the playing row so the export uses the current
     * song. The input dialog is offered the source file's folder and "<title>_Fx"; for
     * /music/a/Song.mp3 that gives /music/a/ and Song_Fx. The message handler expects msg.obj to
     * hold the chosen path as a String.
     */
    public final void exportSong(final boolean isExportAndRemix) {
        final MainActivity activity = this;
        Message message = Message.obtain(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String filePath = (String) msg.obj;

                // A chosen path "x" becomes "x.mp3"; any older file at that path is deleted before
                // encoding.
                if (!filePath.endsWith(".mp3")) {
                    filePath = filePath + ".mp3";
                }

                // A new Timer is handed to encodeToFile for each export.
                Timer t = new Timer();
                Track selectedTrack = activity.songAdapter.getSelectedSong();
                if (selectedTrack != null) {
                    String sourceFile = selectedTrack.getPath();
                    if ((sourceFile == null) || (sourceFile.length() <= 0)) return;

                    ControlPanel panel = activity.controlPanel;
                    File outFile = new File(filePath);
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    panel.encodeToFile(sourceFile, filePath, false, t);
                }
            }
        });
        if (!isExportAndRemix) {
            songAdapter.selectSongAt(AppState.currentIndex);
        }
        selectedSong = this.songAdapter.getSelectedSong();

        if (selectedSong != null) {
            String defaultFileName = selectedSong.getTitle() + "_Fx";

            String sourcePath = selectedSong.getPath();
            String folderPath = new File(sourcePath).getParent() + "/";

            InputDialog inputDialog = new InputDialog(this, this.getResources(), folderPath, defaultFileName, message);
            inputDialog.show();
        }
    }

    /**
     * Returns without a dialog when the terms are already set up (unless forced) or when that
     * check throws. The dialog cannot be dismissed with back, and an error while building or
     * showing it means no dialog appears.
     */
    public final void showConsentDialog(Activity activity, boolean forceVisible) {
        try {
            if (PrivacyConsent.INSTANCE.isTermsInited(appContext) && !forceVisible) {
                return;
            }
        } catch (Exception realErr) {
            return;
        }

        try {
            consentDialog = new
                    ConsentDialog(activity, null);

            consentDialog.setCancelable(false);
            consentDialog.show();

        } catch (Exception appErr) {
            // On any error the dialog is not shown
        }
    }

    /**
     * Runs at most until one send has completed: the flag is written only in taskComplete, so a
     * send that fails or never finishes runs again on the next enableDataSdk. A stored endpoint
     * string, if present, overrides the sender's destination. Any exception is swallowed.
     */
    private void collectDeviceData() {
        if (prefs.getBoolean(deviceDataSentKey, false)) {
            return;
        }

        try {
            DataCollector collector = new DataCollector(this, "YOUR_DEVICEATLAS_KEY");

            final MainActivity activity = this;
            DataSenderCallback sendComplete = new DataSenderCallback() {

                @Override
                public void taskComplete() {
                    Log.v("DeviceAtlas", "Completed");
                    SharedPreferences.Editor editor = activity.prefs.edit();
                    editor.putBoolean(activity.deviceDataSentKey, true);
                    editor.apply();
                }

                @Override
                public void statusUpdate(String s) {
                }

            };
            DataSender sender = new DataSender(this, sendComplete);
            String endpoint = prefs.getString("PrefDataCollectorEndpoint", null);
            if (endpoint != null) sender.setDataCollectorEndpoint(endpoint);
            collector.registerCallback(sender);

            collector.collectStats();

        } catch (Exception e) {

        }
    }

    /**
     * Asks for location, stores the opt-in flag so onCreate calls this again on later launches,
     * starts the third-party data SDKs, sets the ad SDK's consent to AGREE, then fetches the
     * advertising ID and collects device data. Each SDK start sits in its own try, so a failed
     * start does not stop the later ones.
     */
    public final void enableDataSdk() {
        requestLocationPermission();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(DATA_SDK_ENABLED, true);
        editor.apply();

        try {
            OpenSignalNdcSdk.startDataCollection(this);
            Log.v("OpenSignal","OK");
        } catch (com.opensignal.datacollection.b.d_2 e) {
            // Unable to start Open Signal SDK Data Collection
            e.printStackTrace();
        }

        AMSDK.setGdprConsent(this, AMSDK.GdprConsent.AGREE);

        try {
            Propaganda.start(appContext);
        } catch (Exception spErr) {}
        try {
            com.mobknowsdk.d.a_2.a(this, "true");
        } catch (Exception macroErr) {}
        Log.v("Start SDK Data", "Start SDK Data");
        fetchAdvertisingId();
        collectDeviceData();
    }
    /**
     *
     * Google Play advertising ID
     */
    private void fetchAdvertisingId() {
        final MainActivity activity = this;
        AsyncTask<Void, Void, String> updateGeoTrackingId = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return loadAdvertisingId();
            }

            @Override
            protected void onPostExecute(String s) {
                if (s == null) {
                    com.tiendeo.geotracking.a_2.a(MainActivity.appContext);
                } else {
                    com.tiendeo.geotracking.a_2.a(MainActivity.appContext, s);
                }
            }

            private String loadAdvertisingId() {
                AdvertisingIdClient.Info adInfo = null;
                try {
                    adInfo = AdvertisingIdClient.getAdvertisingIdInfo(activity.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    // Google Play services is not available entirely.
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    // Encountered a recoverable error connecting to Google Play services.
                    e.printStackTrace();
                } catch (Exception e) {
                    // Unknown, potentially unrecoverable error.
                    e.printStackTrace();
                }
                try {
                    // adInfo stays null when the lookup failed; getId then throws, the catch below
                    // swallows it, and null is returned.
                    return adInfo.getId();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return null;
            }
        };
        updateGeoTrackingId.execute();
    }

    /**
     *
     * Native Code
     */

    public static native void StartAudio(int sampleRate, int bufSize);
    /**
     * Raw AudioManager property strings; onCreate replaces a missing value with its default before
     * parsing.
     */
    private static String outputSampleRate;
    private static String framesPerBuffer;


    public static native int OfflineTimeStretching(String input, String output, float tempo, int semitones);
    public static native double GetProgress();
    public static native void Cleanup();
    public static native void EncodeFile(String input, String output);
    /**
     * Takes a fraction of the track length: the progress bar passes touch x divided by its width,
     * unclamped, so a touch past either edge gives a value below 0 or above 1.
     */
    public static native void SeekPlayer(double position);
    public static native float GetSpeed();

    public static native int GetDurationMs();
    public static native int GetPositionMs();
    public static native void InitEncoder(int wavRate, int wavChannels, int wavBits, int mp3Compression, int mp3Rate);

    public static native void OpenFile(String path);
    public static native void OnPlayPause(int run);
    public static native void OnFxValue(int effectId,float value, float cents, boolean bypassed );

    public static native void onForeground();
    public static native boolean IsEndOfFile();
    public static native boolean IsPlaying();

    /**
     * Handles the overflow popup: edit opens the preset screen, delete removes the current preset
     * from the bank and saves (skipping presets named as the default or cancel text), and save
     * calls savePreset. It returns true when an item is handled and false otherwise.
     */
    final class MenuItemHandler implements PopupMenu.OnMenuItemClickListener {
        private MenuItemHandler() {
        }

        @Override
        public final boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.itemEdit:
                    activity.startActivity(new Intent(MainActivity.appContext, PresetActivity.class));
                    return true;
                case R.id.itemDelete:
                    String presetName = ControlPanel.instance.currentPreset.getName();
                    if (presetName.contentEquals(MainActivity.appContext.getString(R.string.defaultPreset))) {
                        return true;
                    }

                    if (presetName.contentEquals(MainActivity.appContext.getString(R.string.cancelText))) {
                        return true;
                    }

                    ControlPanel panel = ControlPanel.instance;
                    if (panel.currentPreset == null) return true;
                    if (panel.currentPreset.getName() == panel.context.getString(R.string.defaultPreset)) return true;
                    // The preset is removed by object identity, and the bank is written to storage
                    // at once.
                    panel.presetBank.items.remove( panel.currentPreset);
                    panel.savePresets();
                    return true;
                case R.id.itemSave:
                    activity.savePreset();
                    return true;
            }
            return false;
        }

        /**
         * Initialised to the enclosing activity, which is the outer instance given at
         * construction.
         */
        private MainActivity activity = MainActivity.this;
    }
}
