package net.valrotra.core.inappbilling

import net.valrotra.core.config.Product

/** The answer to a listing load: the products with their prices filled in, or why it failed. */
interface IOnBillingLoadDetails {
    fun onSuccess(products: ArrayList<Product>?)
    fun onError(msg: String?)
}
