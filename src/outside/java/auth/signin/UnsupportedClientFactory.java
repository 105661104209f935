/*
 * Client factory whose build method passes the object argument to one static call, reads
 * SignInClientImpl.INIT_MARKER, and then executes throw null, raising NullPointerException instead
 * of returning a client.
 */
package auth.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.c_2;
import com.google.android.gms.common.internal.d_2;

import signinimpl.SignInClientImpl;

final class UnsupportedClientFactory extends a_2.a_3 {
    @Override
    public final a_2.f_2 a(Context context, Looper looper, d_2 clientSettings, Object object, c_2.a_2 connectionCallbacks, c_2.b_2 onConnectionFailedListener) {
        android.support.v4.media.a_2.a(object);
        int marker = SignInClientImpl.INIT_MARKER;

        // Building this client always fails.
        throw null;
    }
}
