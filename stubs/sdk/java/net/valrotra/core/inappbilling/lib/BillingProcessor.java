// Stand-in for the in-app billing library (package net.valrotra.core.inappbilling.lib), written
// from the app's callers; the real library is not in the tree.
package net.valrotra.core.inappbilling.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.android.billingclient.api.PurchaseHistoryRecord;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The billing service as the app sees it. The stand-in answers UNPAID: it is available and
 * connected at once, restores nothing, owns nothing, and every purchase or subscribe attempt ends
 * as cancelled by the user. Every callback arrives on the main thread.
 *
 * <p>The only way to become paid is {@link #ownedStore}, which test code fills; nothing in this
 * class sets it.
 */
public class BillingProcessor {

    /** Receives the service's events: initialised, a product bought, history restored, an error. */
    public interface IBillingHandler {
        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, String error);

        void onBillingInitialized();
    }

    /** The result of loading the owned purchases or of consuming one. */
    public interface IPurchasesResponseListener {
        void onPurchasesSuccess();

        void onPurchasesError();
    }

    /** The result of loading store listings. */
    public interface ISkuDetailsResponseListener {
        void onSkuDetailsResponse(List<SkuDetails> products);

        void onSkuDetailsError(String error);
    }

    /** The result of loading the purchase history. */
    public interface IHistoryPurchaseListener {
        void onHistorySuccess(List<PurchaseHistoryRecord> purchases);

        void onHistoryError(String error);
    }

    /** Owned products for tests; null (the default) means nothing is owned. */
    public static volatile OwnedStore ownedStore;

    /** Google Play Billing's response code for a flow that the user cancelled. */
    private static final int USER_CANCELED = 1;

    /** Subscription prices in VND by plan length in months. */
    private static final Map<Integer, Integer> SUBSCRIPTION_PRICES = Map.of(1, 30_000, 3, 80_000, 6, 145_000);
    private static final Pattern MONTHS = Pattern.compile("(\\d{1,3})_?months?", Pattern.CASE_INSENSITIVE);
    private static final Pattern LAST_NUMBER = Pattern.compile("(\\d{1,4})(?!.*\\d)");

    private final IBillingHandler handler;

    /** Connects at once: the handler's onBillingInitialized follows on the main thread. */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        post(() -> {
            if (handler != null) handler.onBillingInitialized();
        });
    }

    /** The service is always there. */
    public static boolean isIabServiceAvailable(Context context) {
        return true;
    }

    public boolean isConnected() {
        return true;
    }

    public void release() {
    }

    public boolean isPurchased(String productId) {
        OwnedStore store = ownedStore;
        return store != null && store.owns(productId);
    }

    public boolean isSubscribed(String productId) {
        OwnedStore store = ownedStore;
        return store != null && store.owns(productId);
    }

    /** The details of an owned subscription, or null when it is not owned. */
    public PurchaseInfo getSubscriptionPurchaseInfo(String productId) {
        OwnedStore store = ownedStore;
        return store != null && store.owns(productId) ? store.purchaseInfo(productId) : null;
    }

    /** Restoring always succeeds; what is owned is whatever {@link #ownedStore} says. */
    public void loadOwnedPurchasesFromGoogleAsync(IPurchasesResponseListener listener) {
        post(listener::onPurchasesSuccess);
    }

    public void consumePurchaseAsync(String productId, IPurchasesResponseListener listener) {
        post(listener::onPurchasesSuccess);
    }

    /** The purchase history is always empty. */
    public void getHistoryPurchase(IHistoryPurchaseListener listener) {
        post(() -> listener.onHistorySuccess(Collections.emptyList()));
    }

    public void getPurchaseListingDetailsAsync(List<String> productIds, ISkuDetailsResponseListener listener) {
        answerListings(productIds, listener);
    }

    public void getSubscriptionsListingDetailsAsync(List<String> productIds, ISkuDetailsResponseListener listener) {
        answerListings(productIds, listener);
    }

    /** Ends as cancelled by the user; never as bought. */
    public void purchase(Activity activity, String productId) {
        cancel(productId);
    }

    /** Ends as cancelled by the user; never as subscribed. */
    public void subscribe(Activity activity, String productId) {
        cancel(productId);
    }

    private void cancel(String productId) {
        post(() -> {
            if (handler != null) handler.onBillingError(USER_CANCELED, "User cancelled: " + productId);
        });
    }

    /** One listing per requested id, in the order asked. */
    private static void answerListings(List<String> productIds, ISkuDetailsResponseListener listener) {
        List<SkuDetails> listings = new ArrayList<>();
        if (productIds != null) {
            for (String id : productIds) listings.add(listing(id));
        }
        post(() -> listener.onSkuDetailsResponse(listings));
    }

    /**
     * The price comes from the id alone: a subscription id naming a plan length ("sub_3_month")
     * takes the price of that length (30,000 VND a month when the length is not in the table); any
     * other id takes 10,000 VND times the last number in it ("product2" is 20,000), or 10,000.
     */
    private static SkuDetails listing(String productId) {
        String id = productId == null ? "" : productId;
        int price;
        Matcher months = MONTHS.matcher(id);
        if (months.find()) {
            int count = Integer.parseInt(months.group(1));
            price = SUBSCRIPTION_PRICES.getOrDefault(count, 30_000 * count);
        } else {
            Matcher number = LAST_NUMBER.matcher(id);
            price = number.find() ? 10_000 * Integer.parseInt(number.group(1)) : 10_000;
        }
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.ROOT);
        symbols.setGroupingSeparator('.');
        String text = new DecimalFormat("#,##0", symbols).format(price) + " VNĐ";
        return new SkuDetails(productId, text, price, "VND");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
