package info.lanmebex.deviceatlas.deviceinfo;

class ConversionUtil {

    private static final long ONE_MEGABYTE = 1024 * 1024;

    /**
     * Whole megabytes, rounded down: 1572864 bytes give 1.
     */
    public static long bytesToMegabytes(long bytes) {
        return bytes / ONE_MEGABYTE;
    }
}
