/*
 * Holds two consecutive string resource IDs as fixed integer constants.
 */
package res.ids;

/**
 * リソースID
 */
public abstract class StringIds {

    static public final int firstStringId = 2131427337;

    static public final int secondStringId = 2131427338;
}
