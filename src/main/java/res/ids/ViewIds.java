/*
 * Holds one view resource ID as a fixed integer constant.
 */
package res.ids;

/**
 * リソースID
 */
public abstract class ViewIds {

    static public final int viewId = 2131165322;
}
