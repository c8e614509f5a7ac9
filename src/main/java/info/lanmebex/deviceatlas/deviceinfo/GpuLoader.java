/*
 * Reads the device's OpenGL ES data on a background thread and hands it to a
 * DataCollectorTask.AsyncResponse as a Properties object. load first takes the configured GL ES
 * version from the ActivityManager. On API 17 and later it then calls readGlStrings, which brings
 * up a throwaway EGL display, context and 1x1 pbuffer surface just long enough to query the
 * vendor, renderer, version and extension strings. GpuProperties holds what both steps fill in and
 * turns it into JSON.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class GpuLoader {

    private static final String TAG = GpuLoader.class.getName();

    /**
     * Reads the GPU data on a thread of its own. The GL strings come from a 1x1 offscreen EGL
     * context made current on that thread, so no view is needed. completed fires from finally,
     * with whatever was read, so the collector is never left waiting on this loader.
     */
    void load(final Activity activity, final DataCollectorTask.AsyncResponse response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GpuProperties props = new GpuProperties();
                try {
                    ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
                    // This comes from the device configuration, not from a live context, so it is
                    // filled even when the EGL path is skipped or fails.
                    props.glEsVersion = manager.getDeviceConfigurationInfo().getGlEsVersion();
                    // EGL14 exists only from API 17, so older releases report only glEsVersion.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        readGlStrings(props);
                    }
                } catch (Exception e) {
                    // Any failure, such as a null ActivityManager, is only logged. Fields already
                    // set are kept and still handed on.
                    Log.d(TAG, "Problem reading GPU data. " + e.toString());
                } finally {
                    response.completed(props);
                }
            }
        }, "GpuLoader").start();
    }

    /**
     * Leaves the strings null when EGL gives no display, config or current context.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static void readGlStrings(GpuProperties props) {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        // eglInitialize writes the major version to index 0 and the minor to index 1. Neither
        // value is used afterwards.
        int[] version = new int[2];
        if (display == null || EGL14.EGL_NO_DISPLAY.equals(display)
                || !EGL14.eglInitialize(display, version, 0, version, 1)) {
            return;
        }
        try {
            // Asks for a GLES 2 config that can render into a pbuffer, since this thread has no
            // window to draw to.
            int[] configAttribs = {EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // Only one config is requested, and a count of 0 means none matched. This early return
            // still reaches eglTerminate through finally.
            if (!EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
                return;
            }
            EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            // glGetString needs a context current on the calling thread. If making it current
            // fails, the strings stay null. The context is unbound right after the reads, before
            // the surface and context are destroyed.
            if (EGL14.eglMakeCurrent(display, surface, surface, context)) {
                props.vendor = GLES20.glGetString(GLES20.GL_VENDOR);
                props.renderer = GLES20.glGetString(GLES20.GL_RENDERER);
                props.version = GLES20.glGetString(GLES20.GL_VERSION);
                props.extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
                EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            }
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
        } finally {
            // Runs on every path once initialize has succeeded.
            EGL14.eglTerminate(display);
        }
    }

    private static class GpuProperties implements Properties {

        String glEsVersion;
        String vendor;
        String renderer;
        String version;
        String extensions;

        /**
         * Values not read are left out.
         */
        @Override
        public JSONObject getProperties() throws JSONException {
            JSONObject json = new JSONObject();
            json.putOpt("glEsVersion", glEsVersion);
            json.putOpt("glVendor", vendor);
            json.putOpt("glRenderer", renderer);
            json.putOpt("glVersion", version);
            json.putOpt("glExtensions", extensions);
            return json;
        }
    }
}
