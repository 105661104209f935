/*
 * Two int constants named as dimension resource ids, shared as compile-time values.
 */
package app.ui;

public abstract class DimenIds {
    public static final int firstResId = 2131166068;

    public static final int secondResId = 2131166069;
}
