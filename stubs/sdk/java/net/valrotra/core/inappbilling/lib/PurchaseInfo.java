// Stand-in for the in-app billing library (package net.valrotra.core.inappbilling.lib), written
// from the app's callers; the real library is not in the tree.
package net.valrotra.core.inappbilling.lib;

/**
 * One purchase as the store reported it: the raw response text and its parsed data. The stand-in
 * never creates one by itself: only test code does, through {@link OwnedStore}.
 */
public class PurchaseInfo {
    public final String responseData;
    public final PurchaseData purchaseData;

    public PurchaseInfo(String responseData, PurchaseData purchaseData) {
        this.responseData = responseData;
        this.purchaseData = purchaseData;
    }
}
