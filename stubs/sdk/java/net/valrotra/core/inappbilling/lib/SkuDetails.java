// Stand-in for the in-app billing library (package net.valrotra.core.inappbilling.lib), written
// from the app's callers; the real library is not in the tree.
package net.valrotra.core.inappbilling.lib;

/** The store listing of one product or subscription: its id and price. */
public class SkuDetails {
    public final String productId;
    /** The price as shown to the user, e.g. "30.000 VNĐ". */
    public final String priceText;
    /** The price as a number in {@link #currency}, e.g. 30000.0. */
    public final double priceValue;
    /** ISO 4217 currency code, e.g. "VND". */
    public final String currency;

    SkuDetails(String productId, String priceText, double priceValue, String currency) {
        this.productId = productId;
        this.priceText = priceText;
        this.priceValue = priceValue;
        this.currency = currency;
    }
}
