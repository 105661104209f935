/*
 * Extends Parcelable with a single shared string constant, NULL, for implementers.
 */
package parcelable;

import android.os.Parcelable;

import androidx.annotation.NonNull;

public interface SafeParcelable extends Parcelable {
    @NonNull
    static final String NULL = "SAFE_PARCELABLE_NULL_STRING";
}
