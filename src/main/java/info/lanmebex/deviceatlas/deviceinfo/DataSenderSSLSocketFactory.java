/*
 * Builds an SSLSocketFactory from a new SSLContext on each call, turning both checked setup
 * exceptions into DataSenderSSLSocketFactoryException so HTTPS callers handle one failure type.
 */
package info.lanmebex.deviceatlas.deviceinfo;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

class DataSenderSSLSocketFactory {

    public static SSLSocketFactory getSocketFactoryInstance() throws DataSenderSSLSocketFactoryException {
        SSLContext sc;
        try {
            sc = SSLContext.getInstance("SSL");
            // Default trust managers validate the server certificate chain
            sc.init(null, null, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            // Raised when no provider supports the requested protocol name; the original cause is
            // not kept.
            throw new DataSenderSSLSocketFactoryException();
        } catch (KeyManagementException e) {
            throw new DataSenderSSLSocketFactoryException();
        }
        return sc.getSocketFactory();
    }
}
