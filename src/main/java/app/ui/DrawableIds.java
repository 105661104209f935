/*
 * One int constant named as a drawable resource id, shared as a compile-time value.
 */
package app.ui;

public abstract class DrawableIds {
	public static final int resId = 2130969850;
}
