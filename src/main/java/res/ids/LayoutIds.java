/*
 * Holds one layout resource ID as a fixed integer constant.
 */
package res.ids;

/**
 * リソースID
 */
public abstract class LayoutIds {

    static public final int layoutId = 2130969037;
}
