/*
 * Holds the binder and interface token used by the proxy, and runs one blocking transaction per
 * call.
 */
package ads.identifier.aidl;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AdvertisingIdStub implements IInterface {
    private final IBinder binder;
    private final String descriptor;

    protected AdvertisingIdStub(IBinder binder, String descriptor) {
        this.binder = binder;
        this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    }

    /**
     * The token is written first so the receiving side can check the interface before it reads any
     * arguments.
     */
    protected final Parcel obtainRequestParcel() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    /**
     * Sends the request under code n with flags 0, which makes a blocking call. The request is
     * always recycled, and the caller must recycle the returned reply. readException rethrows an
     * error the service wrote into the reply.
     */
    protected final Parcel transactAndRead(final int n, final Parcel parcel) throws RemoteException {
        final Parcel obtain = Parcel.obtain();
        try {
            this.binder.transact(n, parcel, obtain, 0);
            obtain.readException();
            return obtain;
        }
        catch (RuntimeException ex) {
            obtain.recycle();
            throw ex;
        }
        finally {
            parcel.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }
}
