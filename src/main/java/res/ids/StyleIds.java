/*
 * Holds two consecutive style resource IDs as fixed integer constants.
 */
package res.ids;

/**
 * リソースID
 */
public abstract class StyleIds {

    static public final int firstStyleId = 2131951751;

    static public final int secondStyleId = 2131951752;
}
