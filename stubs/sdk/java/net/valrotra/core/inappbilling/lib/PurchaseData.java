// Stand-in for the in-app billing library (package net.valrotra.core.inappbilling.lib), written
// from the app's callers; the real library is not in the tree.
package net.valrotra.core.inappbilling.lib;

import java.util.Date;

/**
 * The parsed details of one purchase. The app stores it as JSON with Gson and reads it back, so
 * it is a plain class of public fields with the default constructor. The stand-in never creates
 * one by itself: only test code does, through {@link OwnedStore}.
 */
public class PurchaseData {
    public String productId;
    public String orderId;
    public Date purchaseTime;
    public boolean autoRenewing;
    public String purchaseState;
}
