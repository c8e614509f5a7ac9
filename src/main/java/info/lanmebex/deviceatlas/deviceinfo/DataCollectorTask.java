package info.lanmebex.deviceatlas.deviceinfo;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects device data into a {@link DataCollector}. The loaders for GPU and
 * web data run asynchronously while the calling thread loads data for all
 * other data sources.
 */
class DataCollectorTask implements Callable<Void> {

    private static final String TAG = DataCollectorTask.class.getName();

    /**
     * Callbacks from the async loaders. Only completed() releases the wait loop in call();
     * partial() may deliver interim data before it.
     */
    interface AsyncResponse {
        void completed(Properties props);
        void partial(Properties props);
    }

    /**
     * Set by loader callbacks on other threads and polled by call(), so volatile. Once true they
     * are never reset, so a second call() on this instance would not wait for its new loads.
     */
    private volatile boolean gpuComplete = false;
    private volatile boolean webComplete = false;

    private Activity activityContext;
    private DataCollector master;

    // data keys
    protected static final String BUILD = "build";
    protected static final String BUILD_VERSION = "buildVersion";
    protected static final String CPU = "cpu";
    protected static final String GPU = "gpu";
    protected static final String MEMORY = "memory";
    protected static final String DISPLAY = "display";
    protected static final String TELEPHONY = "telephony";
    protected static final String WEB = "web";
    protected static final String STORAGE = "storage";
    protected static final String USB = "usb";
    protected static final String CAMERA = "camera";
    protected static final String SENSORS = "sensors";
    protected static final String CUSTOMER_PROPERTIES = "customerProperties";
    protected static final String PRIVILEGE_ESCALATION = "privilegeEscalation";
    protected static final String PERMISSIONS = "permissions";
    protected static final String DEVICE_DATES = "deviceDates";
    protected static final String VIBRATOR = "vibrator";
    protected static final String AUDIO = "audio";
    protected static final String INPUT_DEVICES_PROPERTIES = "inputDevices";

    /**
     * @param activity The main activity instance required by some data loaders.
     *                 For example, it helps to get the screen metrics.
     * @param master A reference to master being {@link DataCollector} instance
     *               for collecting device data. An instance is passed to allow
     *               threads updating it to place acquired data.
     */
    public DataCollectorTask(Activity activity, DataCollector master) {
        activityContext = activity;
        this.master = master;
    }
    /**
     * This method performs a real data collection process. It fires up
     * self-contained loaders for some data like web and GPU information. Other
     * data are obtained sequentially in the calling thread. Eventually, it enters
     * a loop in which it awaits for the async loaders to finish.
     * @return always <code>null</code>; the data is placed in the master collector.
     * @throws JSONException may be raised while building the JSON data
     * @throws InterruptedException may be raised while waiting for the async loaders
     */
    @Override
    public Void call() throws JSONException, InterruptedException {
        // Started first so GPU loading overlaps the synchronous sources below.
        handleAsyncGpuData();

        // Only created here; its load starts after all synchronous sources have been stored.
        WebPropertiesLoader webLoader = new WebPropertiesLoader(activityContext);

        // Gathering other device data
        // Build data
        master.addProperties(BUILD, getBuildProperties());
        master.addProperties(BUILD_VERSION, getBuildVersionProperties());
        master.addProperties(CPU, CpuProperties.getProperties());
        master.addProperties(MEMORY, MemoryProperties.getProperties(activityContext));
        master.addProperties(DISPLAY, DisplayProperties.getProperties(activityContext));
        master.addProperties(TELEPHONY, TelephonyProperties.getProperties(activityContext));
        master.addProperties(STORAGE, StorageProperties.getProperties(activityContext, master));
        master.addProperties(USB, UsbProperties.getProperties());
        master.addProperties(CAMERA, CameraProperties.getProperties(activityContext));
        master.addProperties(SENSORS, SensorProperties.getProperties(activityContext));
        master.addProperties(CUSTOMER_PROPERTIES, CustomerProperties.getProperties());
        master.addProperties(PRIVILEGE_ESCALATION, PrivilegeEscalationProperties.getProperties());
        master.addProperties(PERMISSIONS, PermissionProperties.getProperties(activityContext));
        master.addProperties(DEVICE_DATES, DeviceDateProperties.getProperties());
        master.addProperties(VIBRATOR, VibratorProperties.getProperties(activityContext));
        master.addProperties(AUDIO, AudioProperties.getProperties());
        master.addProperties(INPUT_DEVICES_PROPERTIES, InputDevicesProperties.getProperties());

        handleAsyncWebData(webLoader);

        // Polls every 100 ms until both completed() callbacks have run. If a loader never calls
        // completed(), this ends only by interruption, which surfaces as InterruptedException.
        while (!gpuComplete || !webComplete) {
            // Wait for all the async loaders to complete.
            StringBuilder sb = new StringBuilder();
            sb.append("Waiting for");
            if (!gpuComplete) {
                sb.append(" GPU");
            }
            if (!webComplete) {
                sb.append(" WEB");
            }
            sb.append(" data...");
            Log.d(TAG, sb.toString());
            Thread.sleep(100);
        }

        return null;
    }

    /**
     * Executes an async loading of the GPU data.
     */
    private void handleAsyncGpuData() {
        new GpuLoader().load(activityContext, new AsyncResponse() {
            @Override
            public void completed(Properties props) {
                Log.d(TAG, "**** GPU success CALLBACK!!!");
                try {
                    master.addProperties(GPU, props.getProperties());
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                } finally {
                    // Notify that the loader has finished its job to let the main
                    // thread continue properly
                    gpuComplete = true;
                }
            }
            // GPU partial results are ignored; only completed() data is stored.
            public void partial(Properties props) {
            }
        });
    }

    /**
     * Executes an async loading of the web data.
     */
    private void handleAsyncWebData(WebPropertiesLoader webLoader) {
        webLoader.load(new AsyncResponse() {
            @Override
            public void partial(Properties props) {
                // Interim web data goes under the same WEB key as the final result and does not
                // end the wait.
                Log.d(TAG, "**** WEB partial CALLBACK!!!");
                try {
                    master.addProperties(WEB, props.getProperties());
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                }
            }
            @Override
            public void completed(Properties props) {
                Log.d(TAG, "**** WEB success CALLBACK!!!");
                try {
                    master.addProperties(WEB, props.getProperties());
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                } finally {
                    // Notify that the loader has finished its job to let the main
                    // thread continue properly
                    webComplete = true;
                }
            }
        });
    }

    // Standard Android build data - just field by field
    private JSONObject getBuildProperties() throws JSONException {
        return getPropertiesFromFields(Build.class.getDeclaredFields(), null);
    }

    // Standard Android build version data - just field by field except SDK
    private JSONObject getBuildVersionProperties() throws JSONException {
        Field[] fields = Build.VERSION.class.getDeclaredFields();
        Set<String> ignoredFields = new HashSet<>();
        ignoredFields.add("SDK");
        return getPropertiesFromFields(fields, ignoredFields);
    }

    // Essentially, retrieves all the fields from the provided array and converts to a JSON object.
    private JSONObject getPropertiesFromFields(Field[] fields, Set<String> ignore) throws JSONException {
        JSONObject json = new JSONObject();
        for (Field field : fields) {
            String fieldName = field.getName();
            // The ignore set is matched against raw Java field names such as "SDK", not the
            // camel-cased JSON keys.
            if (ignore != null && ignore.contains(fieldName)) {
                continue;
            }
            // Fields that cannot be read, such as non-public ones (IllegalAccessException) or
            // instance fields (IllegalArgumentException), are left out rather than failing the
            // whole object.
            try {
                fieldName = StrUtil.toCamelCase(field.getName());
                // For static fields the argument is ignored, so the name string passed here does
                // not affect the value read.
                Object value = field.get(fieldName);
                json.put(fieldName, StrUtil.asString(value));
            } catch(IllegalAccessException | IllegalArgumentException e) {
                Log.d(TAG, "*** Can't access: "+fieldName);
            }
        }
        return json;
    }
}
