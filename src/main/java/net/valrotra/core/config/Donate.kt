/*
 * Donation settings with Vn and En descriptions and a product list that starts empty.
 */
package net.valrotra.core.config

import java.util.ArrayList

class Donate {
    var active: Boolean = false
    var descriptionVn: String = ""
    var descriptionEn: String = ""
    var arrProduct:ArrayList<Product> = arrayListOf()
}
