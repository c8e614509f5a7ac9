/*
 * Stand-in for the phone's service manager behind Context.startService and stopService, which
 * Robolectric only records. After recording, as Robolectric does, it posts AppStarter's delivery to
 * the main looper, so the service is created and started on the main thread's next turn, as on a
 * phone. Apply with @Config(shadows = ...).
 */
package com.soltevan.fxmusicplayer.device;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceStarter extends ShadowContextImpl {

    @Override
    @Implementation
    protected ComponentName startService(Intent service) {
        final ComponentName name = super.startService(service);
        new Handler(Looper.getMainLooper()).post(AppStarter::deliverServices);
        return name;
    }

    @Override
    @Implementation
    protected boolean stopService(Intent name) {
        final boolean stopped = super.stopService(name);
        new Handler(Looper.getMainLooper()).post(AppStarter::deliverServices);
        return stopped;
    }
}
