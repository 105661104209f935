/*
 * One int constant named as a style resource id, shared as a compile-time value.
 */
package app.ui;

public abstract class StyleIds {
    public static final int resId = 2131951982;
}
