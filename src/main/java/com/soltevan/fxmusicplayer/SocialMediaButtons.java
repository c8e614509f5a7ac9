/*
 * A horizontal bar of eight equal-width image buttons. They open the maker's social pages and
 * website, the app's store page, a media rescan, and the settings screen. initialize creates the
 * buttons in a fixed array order, styles them, adds them as children and attaches the click
 * handlers; onLayout places them left to right in that order. The rescan runs on a background
 * thread behind a spinner dialog, which a main-looper Handler dismisses. The static openFacebook
 * and openTwitter try the installed app first and otherwise open a web URL.
 */
package com.soltevan.fxmusicplayer;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.soltevan.fxmusicplayer.media.MediaUtils;

import java.io.File;

public class SocialMediaButtons  extends ViewGroup {

    private Handler secondaryHandler;
    private Handler mainHandler;
    private ImageButton facebookButton;
    private ImageButton twitterButton;
    private ImageButton instagramButton;
    private ImageButton youtubeButton;
    private ImageButton websiteButton;
    private ImageButton shareButton;
    private ImageButton settingsButton;
	private ImageButton scanButton;

    private int selectedIndex;
    private ImageButton[] buttons;
	ProgressDialog progressDialog;
	Context context;

	Handler postHandler;

    public SocialMediaButtons(Context context) {
        super(context);
        initialize(context);
    }

    public SocialMediaButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public SocialMediaButtons(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SocialMediaButtons(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initialize(context);
    }

    private void initialize(Context context) {
    	this.context = context;
        selectedIndex = 0;
		// Bound to the main looper, so the dismiss posted from the scan thread runs on the UI
		// thread.
		postHandler = new Handler(Looper.getMainLooper());
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(R.string.clear_cache_dialog_message);
		progressDialog.setIndeterminate(true);
		// Cancelable lets back close the spinner, but the scan thread keeps running.
		progressDialog.setCancelable(true);

		facebookButton = new ImageButton(context);
		twitterButton = new ImageButton(context);
        instagramButton = new ImageButton(context);
        youtubeButton = new ImageButton(context);
        websiteButton = new ImageButton(context);
        shareButton = new ImageButton(context);
		scanButton = new ImageButton(context);
        settingsButton = new ImageButton(context);

        mainHandler = new Handler(Looper.getMainLooper());
        secondaryHandler = new Handler(Looper.getMainLooper());

        // Array position is the left-to-right slot used by onLayout, and the array size sets each
        // button's width, so every slot must be filled below.
        buttons = new ImageButton[8];
        buttons[0] = facebookButton;
        buttons[1] = twitterButton;
        buttons[2] = instagramButton;
        buttons[3] = youtubeButton;
        buttons[4] = websiteButton;
        buttons[5] = shareButton;
		buttons[6] = scanButton;
        buttons[7] = settingsButton;

        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setBackgroundResource(R.drawable.selector_tab_feature_off);
            buttons[i].setAdjustViewBounds(true);
            buttons[i].setPadding(5, 5, 5, 5);
            addView(buttons[i]);
        }

        facebookButton.setImageResource(R.drawable.icon_social_3);
        twitterButton.setImageResource(R.drawable.icon_8);
        instagramButton.setImageResource(R.drawable.icon_social);
        youtubeButton.setImageResource(R.drawable.icon_9);
        websiteButton.setImageResource(R.drawable.icon_website);
        shareButton.setImageResource(R.drawable.icon_12);
		scanButton.setImageResource(R.drawable.icon_14);
		settingsButton.setImageResource(R.drawable.settings);

        // After this call only the first button is in the selected state.
        selectButton(0);
        final SocialMediaButtons socialButtons = this;

        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFacebook(socialButtons.context);
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTwitter(socialButtons.context);
            }
        });
        
        instagramButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              Uri uri = Uri.parse("http://instagram.com/_u/studioapps");
              Intent instagramIntent = new Intent(Intent.ACTION_VIEW, uri);

              // Limiting the intent to one package makes startActivity throw
              // ActivityNotFoundException when that app is absent, which triggers the web profile
              // fallback.
              instagramIntent.setPackage("com.instagram.android");

              try {
            	  socialButtons.context.startActivity(instagramIntent);
              } catch (ActivityNotFoundException e) {
                  socialButtons.context.startActivity(new Intent(Intent.ACTION_VIEW,
                          Uri.parse("https://www.instagram.com/studioapps/")));
              }
          }
        });
        
        youtubeButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
        		// Any failure, including no activity for the URL, is swallowed, so the click then
        		// does nothing.
        		try {
        		Intent intent = new Intent(Intent.ACTION_VIEW);
        		intent.setData(Uri.parse("https://www.youtube.com/c/STUDIOAPPS1"));
        		MainActivity.instance.startActivity(intent);
        		}
        		catch (Exception e) {
        		 
        		}
				
			}
          });

        websiteButton.setOnClickListener(new View.OnClickListener() {
        	 @Override
             public void onClick(View v) {
        		 MainActivity.instance.openUrl("http://www.studioapps.example");
        	 }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.openMarket(socialButtons.context,"com.soltevan.fxmusicplayer");
            }
        });
		
		 this.scanButton.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 try {
					 progressDialog.show();
					 // Both directory walks run off the UI thread, using MainActivity.instance as
					 // the context.
					 Thread thread = new Thread(new Runnable() {
						 public void run() {
							 try {
								 // /storage is scanned first and then primary external storage;
								 // because they share one try, an exception in the first skips the
								 // second.
								 MediaUtils.scanDirectory(MainActivity.instance, new File("/storage"));
								 MediaUtils.scanDirectory(MainActivity.instance, Environment.getExternalStorageDirectory());
							 } catch (Exception e) {
							 } finally {
								 // A failed scan closes the dialog too.
								 postHandler.post(new Runnable() {
									 @Override
									 public void run() {
										 progressDialog.dismiss();

									 }
								 });
							 }
						 }
					 });
					 thread.start();
				 } catch (Exception e) {
				 }
			 }
		 });

		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.instance.startActivity(new Intent(MainActivity.instance, SettingsActivity.class));
			}
		});
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Bounds unchanged means the existing child positions still hold.
        if (!changed) return;

        int w = r - l;
        int h = b - t;

        // Integer division: a width of 1000 gives 125 px per button, while 1003 also gives 125 and
        // leaves the rightmost 3 px empty.
        int buttonWidth = w / buttons.length;

        for (int i = 0; i < buttons.length; i++) {
            buttons[i].layout(i * buttonWidth, 0, (i + 1) * buttonWidth, h);
        }
    }

    private void selectButton(int index) {
        for (int i = 0; i < buttons.length; i++) {
            if (i != 0) {
                buttons[i].setSelected(false);
            } else {
                buttons[i].setSelected(true);
            }
        }
    }

    public static void openFacebook(Context context) {
        PackageManager packageManager = context.getPackageManager();
                String facebookUrl = "https://www.facebook.com/studioapps.net";
                String facebookID = "studioapps.net";
        String urlToUse;
        try {
            // The installed app's version code picks the deep-link form. At or above the
            // threshold, the web page URL is wrapped in a facewebmodal link; below it, a
            // page-by-id link is used. NameNotFoundException means the app is absent, so the
            // browser opens and the method returns.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                //newer versions of fb app
                urlToUse = "fb://facewebmodal/f?href=" + facebookUrl;
            } else {
                //older versions of fb app
                urlToUse = "fb://page/" + facebookID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            //if there is no fb on the device, open URL in browser
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/studioapps.net")));
            return;
        } catch (Exception e) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.facebook.com/studioapps.net")));
            } catch (Exception ee) {
                return;
            }
            return;
        }
        // Reached only after a successful lookup, when urlToUse is set; a failure to start the
        // intent is ignored.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(urlToUse));
            context.startActivity(intent);
        } catch (Exception e) {
            return;
        }
    }

    public static void openTwitter(Context context) {
      Intent intent = null;
      try {
        // Check whether the twitter app is installed
        context.getPackageManager().getPackageInfo("com.twitter.android", 0);
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=studio_apps"));
        // Only the app intent gets NEW_TASK; the web fallback is started without extra flags.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      } catch (Exception e) {
        // No twitter app available, use URL
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/studio_apps"));
      }
      context.startActivity(intent);
    }
}
