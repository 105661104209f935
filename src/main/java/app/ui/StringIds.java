/*
 * One int constant named as a string resource id, shared as a compile-time value.
 */
package app.ui;

public abstract class StringIds {
    public static final int resId = 2131100522;
}
