/*
 * Three int constants named as color resource ids, shared as compile-time values.
 */
package app.ui;

public abstract class ColorIds {
    public static final int firstResId = 2131034119;

    public static final int secondResId = 2131034120;

    public static final int thirdResId = 2131034121;
}
