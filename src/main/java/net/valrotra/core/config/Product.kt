/*
 * One donation item with Vn and En texts; price is a string, not a number.
 */
package net.valrotra.core.config

class Product {
    var id: String = ""
    var image: String = ""
    var titleVn: String = ""
    var descVn: String = ""
    var titleEn: String = ""
    var descEn: String = ""
    var price: String = ""
    var background: String = ""
}
