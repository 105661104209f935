/*
 * Holds product ids and localized subscription texts for the billing screens. getProduct finds a
 * Product by id in the remote config's donate list. The text getters check isVietnameseLocale on
 * each read.
 */
package net.valrotra.core.inappbilling

import app.config.ConfigStore
import app.util.isVietnameseLocale
import net.valrotra.core.config.Product

class BillingProduct {
    companion object {
        private val TAG = "BILLING"

        var PRO_1 = "product1"
        var PRO_2 = "product2"
        var PRO_4 = "product4"
        var PRO_8 = "product8"
        var PRO_15 = "product15"
        /**
         * The array is built from the PRO_ values at class initialization, so later reassigning a
         * PRO_ variable does not change it.
         */
        var arrProduct = arrayOf(PRO_1, PRO_2, PRO_4, PRO_8, PRO_15)

        fun getProduct(productId: String): Product? {
            // Returns null when the config, the donate section or its list is missing. Otherwise
            // it returns the first product whose id matches, or null if none does.
            val arrProduct = ConfigStore.config?.donate?.arrProduct ?: return null
            arrProduct.forEach { product ->
                if(product.id == productId) {
                    return product
                }
            }
            return null
        }

        var SUB_DESCRIPTION_VI = "Ứng dụng không hiển thị quảng cáo"
        var SUB_DESCRIPTION_EN = "The application does not display ads"
        /**
         * These are getters rather than stored values, so a change of locale shows up on the next
         * read.
         */
        val SUB_DESCRIPTION: String get() = if(isVietnameseLocale()) SUB_DESCRIPTION_VI else SUB_DESCRIPTION_EN
        val SUB_FOR: String get() = if(isVietnameseLocale()) " cho " else " for "
        val SUB_QUESTION: String get() = if(isVietnameseLocale()) "Gói đăng ký vip sẽ tự động gia hạn\nbạn có thể hủy tự động gia hạn tại Google Play\nmọi quyền lợi vẫn còn đến hết chu kì đăng ký" else "The subscription VIP will auto renew\nyou can cancel auto renew at Google Play\nall benefits remain until the end of the subscription period"
        val SUB_TITLE: String get() = if(isVietnameseLocale()) "Đăng Ký VIP" else "Subscription VIP"
    }
}
