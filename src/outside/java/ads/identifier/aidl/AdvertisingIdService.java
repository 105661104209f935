/*
 * Declares the remote calls the proxy makes: read the ID, read the limit-tracking flag, and update
 * tracking with a boolean.
 */
package ads.identifier.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface AdvertisingIdService extends IInterface {
    String getId() throws RemoteException;
    boolean isLimitAdTrackingEnabled() throws RemoteException;
    boolean updateAdTracking(boolean enabled) throws RemoteException;
}
