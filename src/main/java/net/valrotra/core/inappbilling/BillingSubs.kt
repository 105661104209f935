/*
 * Holds subscription product ids, display titles, prices and user-facing texts as mutable
 * companion-object values. Each text getter asks LocaleUtils on every read and returns Vietnamese
 * or English, so a locale change shows on the next access. The id list is built once when the
 * companion initializes.
 */
package net.valrotra.core.inappbilling

import app.util.LocaleUtils

class BillingSubs {

    companion object {
        private const val TAG = "BILLING"

        var SUB_1_TITLE = "Vip Green"
        var SUB_1: String = "sub_1_month"
        /**
         * Prices are plain display text; nothing here formats or converts them.
         */
        var SUB_1_PRICE = "30.000 VNĐ / 1 tháng"

        var SUB_3_TITLE = "Vip Gold"
        var SUB_3: String = "sub_3_month"
        var SUB_3_PRICE = "80.000 VNĐ / 3 tháng"
        /**
         * Promotion texts start empty.
         */
        var SUB_3_PROMOTION = ""

        var SUB_6_TITLE = "Vip Diamond"
        var SUB_6: String = "sub_6_month"
        var SUB_6_PRICE = "145.000 VNĐ / 6 tháng"
        var SUB_6_PROMOTION = ""

        /**
         * Holds the three id values read at companion initialization; reassigning SUB_1, SUB_3 or
         * SUB_6 later leaves this array unchanged.
         */
        var arrSub = arrayOf(SUB_1, SUB_3, SUB_6)

        var SUB_DESCRIPTION_VI = "Ứng dụng không hiển thị quảng cáo"
        var SUB_DESCRIPTION_EN = "The application does not display ads"

        val SUB_DESCRIPTION: String
            get() = if (LocaleUtils.isVietnameseLocale())
                SUB_DESCRIPTION_VI
            else
                SUB_DESCRIPTION_EN

        /**
         * Padded with spaces so it can sit between two joined strings.
         */
        val SUB_FOR: String
            get() = if (LocaleUtils.isVietnameseLocale())
                " cho "
            else
                " for "

        /**
         * Contains an HTML anchor, so the text needs an HTML-aware view to show as a link.
         */
        val SUB_QUESTION: String
            get() {
                return if (LocaleUtils.isVietnameseLocale())
                    "Gói đăng ký vip sẽ tự động gia hạn. Bạn có thể quản lý hoặc hủy gói đăng ký tại <a style=\"color: orange;\" href=\"https://play.google.com/store/account/subscriptions\">Google Play</a>. Tất cả gói đăng ký không có: \"trial offer\" or \"introductory pricing\""
                else
                    "The subscriptions will be renewed automatically. You can manage or cancel your subscriptions at <a style=\"color: orange;\" href=\"https://play.google.com/store/account/subscriptions\">Google Play</a>. The subscriptions don't have: \"trial offer\" or \"introductory pricing\""
            }

        val SUB_TITLE: String
            get() = if (LocaleUtils.isVietnameseLocale())
                "Đăng Ký VIP"
            else
                "Subscription VIP"

    }
}
