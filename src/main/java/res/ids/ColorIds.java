/*
 * Holds one color resource ID as a fixed integer constant.
 */
package res.ids;

/**
 * リソースID
 */
public abstract class ColorIds {

    static public final int colorId = 2131099774;
}
