package info.lanmebex.deviceatlas.deviceinfo;

/**
 * Progress of a {@link DataSender}: status messages while it posts, then taskComplete once it is
 * done. Both are called on the main thread.
 */
public interface DataSenderCallback {
    void taskComplete();

    void statusUpdate(String status);
}
