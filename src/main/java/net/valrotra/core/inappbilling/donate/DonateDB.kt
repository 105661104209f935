/*
 * Keeps a local JSON list of donations under the key ARRAY_PURCHASE and posts each one to the
 * /donate path of the billing server. addDonate adds a new order, saves the list and posts the
 * order at once. A SUCCESS reply calls setMyDonateSyncSuccess, which sets postToServer on the
 * matching stored entry. syncDbServer sends records that are still unsent, one per call. The last
 * name and message are stored under their own keys and copied into each new record.
 */
package net.valrotra.core.inappbilling.donate

import app.api.ApiCallback
import app.api.ApiClient
import app.api.ApiResponse
import app.api.ResponseCode
import app.util.logException
import app.util.toJson
import com.google.gson.reflect.TypeToken
import com.google.gson.Gson
import java.lang.reflect.Type
import net.valrotra.core.config.IRIS
import net.valrotra.core.database.KeyValueStore
import net.valrotra.core.inappbilling.lib.PurchaseInfo

object DonateDB {
    fun addDonate(productId: String, details: PurchaseInfo?) {
        val donates = getArrMyDonate()
        // If details, purchaseData or orderId is null, the method returns without saving anything.
        // The orderId is the key that identifies the record.
        val donateId = details?.purchaseData?.orderId ?: return
        // An order that is already stored is ignored, so the same orderId delivered twice adds no
        // second row and sends no second post.
        for (i in donates.indices) {
            if (donates[i].donateId == donateId) {
                return
            }
        }
        val myDonate = MyDonate()
        myDonate.donateId = donateId
        myDonate.productId = productId
        myDonate.name = getLastName()
        myDonate.message = getLastMessage()
        myDonate.postToServer = false
        // details cannot be null here, because the return above already ran when it was.
        myDonate.data = details!!.responseData.toJson()

        donates.add(myDonate)
        val strSave = donates.toJson()
        KeyValueStore.putString("ARRAY_PURCHASE", strSave)
        // The list is saved before the post, so a failed request leaves the record stored with
        // postToServer false for syncDbServer to retry.
        putToServer(myDonate)
    }

    private fun putToServer(myDonate : MyDonate) {
        val url = IRIS.billing() + "/donate"
        val datas: HashMap<String, String> = HashMap()
        datas["donateId"] = myDonate.donateId
        datas["productId"] = myDonate.productId
        datas["name"] = myDonate.name
        datas["message"] = myDonate.message
        datas["purchaseData"] = myDonate.data
        ApiClient.enqueue(url, datas, 1, object : ApiCallback {
            override fun onResponse(request: ApiResponse) {
                try {
                    if (request.status == ResponseCode.SUCCESS) {
                        setMyDonateSyncSuccess(myDonate)
                    }
                } catch (e: Exception) {
                    logException(e)
                }
            }
        })
    }

    /**
     * Only the first unsent record is posted, and then the method returns; a record that keeps
     * failing is retried on every call before any record after it.
     */
    fun syncDbServer() {
        val donates = getArrMyDonate()
        for (i in donates.indices) {
            if (!donates[i].postToServer) {
                putToServer(donates[i])
                return
            }
        }

    }

    /**
     * The list is read again from the store rather than taken from the caller, so records added
     * while the request was in flight are kept. Every entry with the matching donateId is marked
     * as sent.
     */
    fun setMyDonateSyncSuccess(myDonate: MyDonate) {
        val donates = getArrMyDonate()
        for (i in donates.indices) {
            if (donates[i].donateId == myDonate.donateId) {
                donates[i].postToServer = true
            }
        }
        val strSave = donates.toJson()
        KeyValueStore.putString("ARRAY_PURCHASE", strSave)
    }

    fun getArrMyDonate() : ArrayList<MyDonate> {
        val text = KeyValueStore.getString("ARRAY_PURCHASE")
        // If nothing is stored, a new empty list is returned. Otherwise Gson needs the TypeToken
        // to keep the element type that erasure removes.
        if (text.isEmpty()) {
            return ArrayList()
        }
        val type: Type = object : TypeToken<ArrayList<MyDonate>>() {}.type
        return Gson().fromJson(text, type)
    }

    // Name
    fun getLastName(): String {
        return KeyValueStore.getString("BILLING_NAME")
    }

    fun putLastName(name: String) {
        KeyValueStore.putString("BILLING_NAME", name)
    }

    // Message
    fun getLastMessage(): String {
        return KeyValueStore.getString("BILLING_MESSAGE")
    }

    fun putLastMessage(msg: String) {
        KeyValueStore.putString("BILLING_MESSAGE", msg)
    }
}
