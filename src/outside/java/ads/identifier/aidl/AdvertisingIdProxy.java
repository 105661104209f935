/*
 * Client proxy for a remote advertising ID service reached through a binder. Each call builds a
 * request with the interface token and sends it under a fixed transaction code through
 * AdvertisingIdStub. It then reads the result from the reply and recycles the reply. getId uses
 * code 1, updateAdTracking uses 2 and isLimitAdTrackingEnabled uses 6.
 */
package ads.identifier.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class AdvertisingIdProxy extends AdvertisingIdStub implements AdvertisingIdService {
    /**
     * Package-private, so only code in this package wraps an already obtained binder.
     */
    AdvertisingIdProxy(final IBinder binder) {
        super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    }

    @Override
    public final boolean updateAdTracking(final boolean b) throws RemoteException {
        final Parcel requestParcel = this.obtainRequestParcel();
        ParcelUtils.objectToParcel(requestParcel, b);
        final Parcel transactAndRead = this.transactAndRead(2, requestParcel);
        final boolean parcelToObject = ParcelUtils.parcelToObject(transactAndRead);
        transactAndRead.recycle();
        return parcelToObject;
    }

    @Override
    public final String getId() throws RemoteException {
        final Parcel transactAndRead = this.transactAndRead(1, this.obtainRequestParcel());
        final String string = transactAndRead.readString();
        transactAndRead.recycle();
        return string;
    }

    @Override
    public final boolean isLimitAdTrackingEnabled() throws RemoteException {
        final Parcel transactAndRead = this.transactAndRead(6, this.obtainRequestParcel());
        final boolean parcelToObject = ParcelUtils.parcelToObject(transactAndRead);
        transactAndRead.recycle();
        return parcelToObject;
    }
}
