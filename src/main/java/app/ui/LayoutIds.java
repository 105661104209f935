/*
 * One int constant named as a layout resource id, shared as a compile-time value.
 */
package app.ui;

public abstract class LayoutIds {
	public static final int resId = 2131427405;
}
