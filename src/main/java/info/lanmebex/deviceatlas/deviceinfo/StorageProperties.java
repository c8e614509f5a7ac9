/*
 * Builds a JSON object with total internal and external storage in megabytes and whether external
 * storage is emulated. Capacity is only computed from Nougat: the storage volumes are listed,
 * split into removable and non-removable, and each group's sizes, read through StatFs on each
 * volume's path, are summed. A failure on one volume is reported to the DataCollector and counts
 * as zero, so totals can come out low without anything being thrown.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class StorageProperties {

    private static final String IS_EXTERNAL_STORAGE_EMULATED = "isExternalStorageEmulated";
    private static final String MAX_INTERNAL_STORAGE_MB = "maxInternalStorageMB";
    private static final String MAX_EXTERNAL_STORAGE_MB = "maxExternalStorageMB";
    private static final String TAG = StorageProperties.class.getName();

    public static JSONObject getProperties(Context context, DataCollector collector) throws JSONException {
        JSONObject storageProps = new JSONObject();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            long totalInternal = 0;
            long totalExternal = 0;
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            List<StorageVolume> volumes = storageManager.getStorageVolumes();
            // Removable volumes add to the external total and every other volume adds to the
            // internal one; with no removable volume the external size stays 0.
            for (StorageVolume vol : volumes) {
                if (vol.isRemovable()) {
                    totalExternal += getStoragePathCapacityBytes(vol, collector);
                } else {
                    totalInternal += getStoragePathCapacityBytes(vol, collector);
                }
            }
            storageProps.put(MAX_INTERNAL_STORAGE_MB, ConversionUtil.bytesToMegabytes(totalInternal));
            storageProps.put(MAX_EXTERNAL_STORAGE_MB, ConversionUtil.bytesToMegabytes(totalExternal));
        }

        // This check is separate from the capacity block, so devices from Honeycomb up to before
        // Nougat still get this key without the size keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            storageProps.put(IS_EXTERNAL_STORAGE_EMULATED, Environment.isExternalStorageEmulated());
        }

        return storageProps;
    }

    /**
     * Returns the volume's total size in bytes, or 0 when StatFs rejects the path; in that case a
     * message naming the path and the exception itself are both added to the collector.
     */
    private static long getStoragePathCapacityBytes(StorageVolume vol, DataCollector collector) {
        long storageCapacity = 0;
        String path = getStorageVolumePath(vol);

        try {
            StatFs stat = new StatFs(path);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                storageCapacity = stat.getTotalBytes();
            } else {
                // The cast makes the multiplication run in long: a block size of 4096 times
                // 8,000,000 blocks is 32,768,000,000, far past the int range.
                storageCapacity = stat.getBlockSize() * ((long) stat.getBlockCount());
            }
        } catch (IllegalArgumentException e) {
            collector.addError("could not get storage capacity for: " + path);
            collector.prepareExceptionAndAddError(e);
        }

        return storageCapacity;
    }

    /**
     * Reads the volume's private mPath field by reflection, making it accessible first. A missing
     * field, denied access or a null File gives an empty path, which the caller still passes to
     * StatFs.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static String getStorageVolumePath(StorageVolume storageVolume) {
        Field field;
        String path = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                field = StorageVolume.class.getDeclaredField("mPath");
                field.setAccessible(true);
                File internalFile = (File) field.get(storageVolume);
                path = internalFile != null ? internalFile.getPath() : "";
            } catch (NoSuchFieldException | IllegalAccessException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return path;
    }
}
