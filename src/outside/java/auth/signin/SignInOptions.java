/*
 * Immutable options value whose constructor discards all of its arguments, so every instance,
 * DEFAULT_OPTIONS included, holds false or null in all nine fields. equals and hashCode read no
 * instance state: hashCode hashes a fixed list of constants, and equals only compares null with
 * null, so every SignInOptions matches every other.
 */
package auth.signin;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.internal.Objects;

public final class SignInOptions implements a_2.d_2 {

    private final boolean requestIdToken;
    private final boolean requestEmail;
    private final String accountName;
    private final boolean requestProfile;
    private final String serverClientId;
    private final String hostedDomain;
    private final boolean forceCodeForRefreshToken;
    private final Long startTime;
    private final Long endTime;

    /**
     * Passing a null builder works because the constructor reads none of its parameters.
     */
    public static final SignInOptions DEFAULT_OPTIONS = new SignInOptions(false, false, null, false, null,
            null, false, null, null, null);

    SignInOptions(boolean requestIdToken, boolean requestEmail, String accountName,
                  boolean requestProfile, String serverClientId, String hostedDomain,
                  boolean forceCodeForRefreshToken, Long startTime, Long endTime, OptionsBuilder builder) {
        // The arguments are ignored; every field takes its default value.
        this.requestIdToken = false;
        this.requestEmail = false;
        this.accountName = null;
        this.requestProfile = false;
        this.forceCodeForRefreshToken = false;
        this.serverClientId = null;
        this.hostedDomain = null;
        this.startTime = null;
        this.endTime = null;
    }

    /**
     * Returns true for the same reference and false for null or a non-SignInOptions; for any other
     * SignInOptions it returns a chain of Objects.equal(null, null) calls, each true, so the
     * result is true.
     */
    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof SignInOptions)) {
            return false;
        }

        boolean otherRequestIdToken = ((SignInOptions) o).requestIdToken;
        return Objects.equal(null, null)
                && Objects.equal(null, null) && Objects.equal(null, null)
                && Objects.equal(null, null) && Objects.equal(null, null);
    }

    /**
     * Hashes the same constant arguments on every call, giving all instances one hash value, which
     * is consistent with equals treating all instances as equal.
     */
    @Override
    public final int hashCode() {
        return Objects.hashCode(Boolean.FALSE, Boolean.FALSE, null, Boolean.FALSE, Boolean.FALSE, null, null, null, null);
    }
}
