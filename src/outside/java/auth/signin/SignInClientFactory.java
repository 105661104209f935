/*
 * Builds a SignInClientImpl from the context, looper and clientSettings. The options come from
 * SignInClientImpl.extractOptions(clientSettings), not from the object argument, which is only
 * cast, so a non-null non-SignInOptions value throws ClassCastException.
 */
package auth.signin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.c_2;
import com.google.android.gms.common.internal.d_2;

import signinimpl.SignInClientImpl;

final class SignInClientFactory extends a_2.a_3 {
    @Override
    public final a_2.f_2 a(Context context, Looper looper, d_2 clientSettings, Object object, c_2.a_2 connectionCallbacks, c_2.b_2 onConnectionFailedListener) {
        SignInOptions options = (SignInOptions) object;

        return new SignInClientImpl(context, looper, true, clientSettings, SignInClientImpl.extractOptions(clientSettings), connectionCallbacks, onConnectionFailedListener);
    }
}
