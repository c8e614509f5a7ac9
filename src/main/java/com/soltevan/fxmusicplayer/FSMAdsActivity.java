/*
 * Shows a full-screen promotion for another app. chooseAdForInstalledApps checks a fixed list of
 * four package names in order and shows the image and store link for the first one not installed,
 * or a fallback when all of them are. Tapping the image opens storeUrl through an ACTION_VIEW
 * intent, and the close button finishes the activity. The choice is made again whenever a handled
 * configuration change arrives.
 */
package com.soltevan.fxmusicplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

public class FSMAdsActivity extends Activity {
	
	private ImageView adImage;
	private boolean adLoaded;
	private ImageButton closeButton;
	/**
	 * Set by chooseAdForInstalledApps, or by the fallback in onCreate when that call throws. The
	 * image click handler reads it at tap time, so it always uses the latest choice.
	 */
	String storeUrl;
	private Context appContext;
	
	/**
	 * Set on each onCreate, so it points to the most recently created instance until it is
	 * destroyed.
	 */
	static FSMAdsActivity instance;
	
    private AdManager adManager;
    private Resources resources;
    private Configuration configuration;
    /**
     * Stays portrait until onCreate reads the current configuration; onConfigurationChanged keeps
     * it current after that.
     */
    private int orientation = Configuration.ORIENTATION_PORTRAIT;
    private CountDownTimer autoCloseTimer;

    @Override
		public void onCreate(Bundle savedInstanceState) {
			
			super.onCreate(savedInstanceState);
			
			appContext = getApplicationContext();
			
			FSMAdsActivity.instance = this;
			
			this.setContentView(R.layout.ads_activity);
			
		    adManager = new AdManager(this, null, false);
		    adLoaded = false;
		    
		    adImage = this.findViewById(R.id.adsImageView);
		    closeButton = this.findViewById(R.id.weatherCloseButton);
		    
		    resources = this.getResources();
		    
		    if(resources != null ) {
		    	configuration = resources.getConfiguration();
		    	
		    	if(configuration != null) {
		    		orientation = configuration.orientation;
		    	}
		    }
		    
		    final FSMAdsActivity self = this;
		    
		    adImage.setOnClickListener(new View.OnClickListener() {
		      @Override
		      public void onClick(View v) {
		        
		    	 // If no installed app can handle the link, startActivity throws
		    	 // ActivityNotFoundException, which nothing here catches.
		    	 self.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
		    	  
		      }
		    });
		    

		    try {
		    				    	
		    	this.chooseAdForInstalledApps();
		    					    
		    }
		    
		    catch (Exception e) {

			      // After a failed lookup, the image stays as the layout set it, but storeUrl
			      // still points at the first app's store page.
			      storeUrl = "https://play.google.com/store/apps/details?id=com.soltevan.speech2mathcalculator";
			      
			}
		    
		    autoCloseTimer = new CountDownTimer(1000, 500) {

		            @Override
		            public void onTick(long l) {
		            }

		            @Override
		            public void onFinish() {
		            	
		                 
		            }
		        };
		        
		    autoCloseTimer.start();
		    
		    closeButton.setOnClickListener(new View.OnClickListener() {
				      @Override
				      public void onClick(View v) {
				    	  
				    	  self.finish();
				    	 	  
				      }
				    });
		    
		}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      orientation = newConfig.orientation;
      this.chooseAdForInstalledApps();
      super.onConfigurationChanged(newConfig);
    }
    
    /**
     * The first missing package wins, so the order of the checks is the priority. Each check scans
     * the whole installed list, so reaching the last branch costs four scans.
     */
    private void chooseAdForInstalledApps() {
    	
        if (!isPackageInstalled(appContext, "com.soltevan.speech2mathcalculator")) {
			
		      adImage.setImageResource(R.drawable.speech2mathpro);
		      storeUrl = "https://play.google.com/store/apps/details?id=com.soltevan.speech2mathcalculator";
		      
			      return;
		}
		else if (!isPackageInstalled(appContext, "com.soltevan.fxmusicplayer")) {
			
		      adImage.setImageResource(R.drawable.hifimusicplayerpro);
		      storeUrl = "https://play.google.com/store/apps/details?id=com.soltevan.fxmusicplayer";
		      
			      return;
		}
		else if (!isPackageInstalled(appContext, "com.soltevan.speech2text")) {
			
		      adImage.setImageResource(R.drawable.speech2textpro);
		      storeUrl = "https://play.google.com/store/apps/details?id=com.soltevan.speech2text";
		      
			      return;
		}
		else if (!isPackageInstalled(appContext, "com.soltevan.portablepiano")) {
			
		      adImage.setImageResource(R.drawable.pianoworkstationpro);
		      storeUrl = "https://play.google.com/store/apps/details?id=com.soltevan.portablepiano";
		      
			      return;
		}
		else {
			
		      adImage.setImageResource(R.drawable.default_app_ad);
		      storeUrl = "https://play.google.com/store/apps/details?id=com.soltevan.audiodroid"; 
		      
		}
    }
    
    @Override
    public void onBackPressed() {

    	super.onBackPressed();
    	
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// A destroyed screen is not kept reachable.
    	if (instance == this) instance = null;
    }
   
    public static boolean isPackageInstalled(Context context, String packageName) {
    	
        // Flag 0 asks for basic ApplicationInfo only. Names are compared ignoring case, and the
        // method returns false when no entry matches.
        for(ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)){
            if( app.packageName.equalsIgnoreCase(packageName)){ return true; }
        }
        
        	return false;
        
    }
}
