package info.lanmebex.deviceatlas.deviceinfo;

/**
 * Raised when no SSL context can be set up for an https POST.
 */
class DataSenderSSLSocketFactoryException extends Exception {
}
