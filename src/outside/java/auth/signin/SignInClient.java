/*
 * Client interface adding a SignInCallback setter and a no-argument disconnect.
 */
package auth.signin;

import com.google.android.gms.common.api.a_2;

import signinimpl.SignInCallback;

public interface SignInClient extends a_2.f_2 {

    void setCallback(SignInCallback callback);

    void disconnect();
}
