/*
 * Application class that installs a process-wide crash handler and, at startup, initialises two
 * SDKs and resets the shared playback flags. On any uncaught exception, the handler marks playback
 * as stopped and paused, passes the error to the previous default handler, and exits the process.
 */
package com.soltevan.fxmusicplayer;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.soltevan.fxmusicplayer.controls.PlaybackActions;
import com.soltevan.fxmusicplayer.media.AppState;
import com.opensignal.datacollection.OpenSignalNdcSdk;

public class PlayerApplication extends MultiDexApplication {

	private Context appContext;
	
	private Thread.UncaughtExceptionHandler crashHandler;	
	private Thread.UncaughtExceptionHandler defaultCrashHandler;
	
	public PlayerApplication() {
		
		 super();
		 
		 final PlayerApplication self = this;
		 
		 crashHandler = new Thread.UncaughtExceptionHandler() {
			   @Override
			   public void uncaughtException(Thread thread, Throwable error) {
				   
				   	PlaybackActions.playing= false;
					AppState.paused = true;
					
					self.defaultCrashHandler.uncaughtException(thread, error);
			        
					// Reached only if the previous handler returns instead of ending the process.
					System.exit(0);

			        return;
			    }
		    };
		 
		// Captured before the replacement is installed, so it holds the earlier handler rather
		// than crashHandler itself. Swapping these two steps would make the handler call itself.
		defaultCrashHandler  = Thread.getDefaultUncaughtExceptionHandler();
		    
		Thread.setDefaultUncaughtExceptionHandler(crashHandler);
	}
	
	@Override public void onCreate() {
		
		super.onCreate();
		
		this.appContext = getApplicationContext();
		
		// The stored consent choice is passed to the SDK below.
		boolean userConsent = PrivacyConsent.INSTANCE.isDataSdkEnabled(this.appContext);

		try{
			
			// When this returns true, onCreate returns at once, which skips the second SDK setup
			// and the playback flag reset below. An exception from this call is printed, and
			// startup continues.
			if (OpenSignalNdcSdk.initialiseSdk(this, userConsent)) {
				return;
			}
		}
		catch (com.opensignal.datacollection.b.d_2 e) {
				e.printStackTrace();
		}

		try{
			
		    // Any exception from this setup is swallowed, so startup goes on to the flag reset.
		    String governorInitValue = "W3siYmFja3VwX3VybCI6Imh0dHBzOi8vd3d3LnRpZW5kZW8uY29tIiwiYmFzZV91cmwiOiJodHRwczovL2dvdmVybm9yLnRpZW5kZW8uY29tLyIsImNvbnN1bWVyX2tleSI6Im5PWGFNWjhJTjVMTzA5ejkyY3JRR3A4c2t3OGEiLCJjb25zdW1lcl9zZWNyZXQiOiJZVjE1bUtFN1MxcjV3OE5RUmV4ZHpudFl5bTRhIiwiY29udGV4dCI6InByby9lcy9zZGtnZW90cmFja2luZy92MS8iLCJjb3VudHJ5X2NvZGUiOiJlcyIsInByb3ZpZGVyIjoiZnNtc29mdF9hcHAifV0=";
		    com.tiendeo.governor.b_2.a(this, governorInitValue);
		}
		catch (Exception e) {
			// Do nothing
		}
			
		PlaybackActions.playing= false;
		AppState.paused = true;
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs in attachBaseContext, before onCreate, so the secondary dex files are installed
		// before onCreate runs.
		MultiDex.install(this);
	}
}
