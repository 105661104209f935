// Stand-in for the in-app billing library (package net.valrotra.core.inappbilling.lib), written
// from the app's callers; the real library is not in the tree.
package net.valrotra.core.inappbilling.lib;

/**
 * The only way to become paid in the stand-in: test code sets
 * {@link BillingProcessor#ownedStore} to one of these. While that field is null, nothing is owned.
 */
public interface OwnedStore {

    /** True if the product or subscription with this id counts as bought. */
    boolean owns(String productId);

    /** The purchase details of an owned id; null unless the test supplies them. */
    default PurchaseInfo purchaseInfo(String productId) {
        return null;
    }
}
