/*
 * Builds a screen that lists donation history, with a network state view around a RecyclerView.
 * initView must run first, because it inflates the lateinit binding and wires the reload button to
 * initData. initData asks the /history path for stored rows, links each row to a known product and
 * shows the rows that have one. initDataOld reads purchase history from Billing instead. It turns
 * each record into a HistoryDonate, posts the list as JSON to the same /history path and shows the
 * rows the server returns.
 */
package net.valrotra.core.inappbilling.donate

import android.annotation.SuppressLint
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.ApiCallback
import app.api.ApiClient
import app.api.ApiResponse
import app.api.ResponseCode
import app.binding.NetworkListBinding
import app.util.fromJson
import app.util.isReady
import app.util.logDebug
import app.util.logException
import app.util.makeInvisible
import app.util.show
import app.util.toJson
import app.util.toPrettyJson
import com.android.billingclient.api.PurchaseHistoryRecord
import net.valrotra.core.config.IRIS
import net.valrotra.core.inappbilling.Billing
import net.valrotra.core.inappbilling.BillingProduct
import net.valrotra.core.inappbilling.lib.BillingProcessor
import net.valrotra.core.view.base.BaseActivity
import org.json.JSONObject
import ui.spacing.SpacingDecoration

// The names that this view gives the parts of its layout.
private val NetworkListBinding.vNetwork get() = network
private val NetworkListBinding.rcvHistory get() = list

class HistoryView(val mActivity: BaseActivity) {
    @SuppressLint("NotifyDataSetChanged")
    private fun initMapNameMessage(arrPurchasesHistory: List<PurchaseHistoryRecord>) {
        try {
            val arrHistoryDonate = ArrayList<HistoryDonate>()
            for (history in arrPurchasesHistory) {
                // The pretty-printed purchase records are logged only while isReady() holds.
                if (isReady()) {
                    logDebug("-----------")
                    logDebug(history.toPrettyJson())
                }
                // optString returns an empty string when the original JSON has no productId.
                val productId = JSONObject(history.originalJson).optString("productId")
                val time = history.purchaseTime
                val quantity = history.quantity
                val token = history.purchaseToken

                val product = BillingProduct.getProduct(productId)

                // Nếu product Ids khong co trong database => khong hien thi len
                if (product != null) {
                    val historyDonate = HistoryDonate()
                    historyDonate.time = time
                    historyDonate.token = token
                    historyDonate.quantity = quantity
                    historyDonate.product = product

                    arrHistoryDonate.add(historyDonate)
                }
            }

            // Hien thi rcv
            //======================= PUSH TO SERVERS ========================
            val url = IRIS.billing() + "/history"
            val data: HashMap<String, String> = HashMap()
            // The filtered list is sent as one JSON string under the key data.
            data["data"] = arrHistoryDonate.toJson()
            ApiClient.enqueue(url, data, 1, object : ApiCallback {
                override fun onResponse(request: ApiResponse) {
                    try {
                        if (request.status == ResponseCode.SUCCESS) {
                            binding.vNetwork.showContent()
                            // The server's rows are shown as they arrive; each product is whatever
                            // the response JSON holds, or a default Product() when the JSON has
                            // none.
                            val historyResponse =
                                request.body.fromJson(HistoryResponse::class.java)
                            val arrHistoryDonate = historyResponse.arrHistoryDonate
                            binding.rcvHistory.adapter =
                                HistoryDonateAdapter(arrHistoryDonate)
                        } else {
                            binding.vNetwork.showError()
                        }
                    } catch (e: Exception) {
                        binding.vNetwork.showError()
                        logException(e)
                    }
                }
            })
            //================================================================

        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Accessing this before initView throws UninitializedPropertyAccessException.
     */
    lateinit var binding: NetworkListBinding

    fun initData() {
        // The list stays invisible and the loading state is shown until the reply arrives.
        binding.vNetwork.showLoading()
        binding.vNetwork.hideNoConnectImage()
        binding.rcvHistory.makeInvisible()

        // 1. Get db from server
        val url = IRIS.billing() + "/history"
        // The request carries no parameters, only the URL.
        val data: HashMap<String, String> = HashMap()
        ApiClient.enqueue(url, data, 1, object : ApiCallback {
            override fun onResponse(request: ApiResponse) {
                try {
                    if (request.status == ResponseCode.SUCCESS) {
                        binding.vNetwork.showContent()
                        val historyResponse =
                            request.body.fromJson(HistoryResponse::class.java)
                        val arrHistoryDonate = historyResponse.arrHistoryDonate
                        val arrHistoryDb = ArrayList<HistoryDonate>()
                        for (historyDonate in arrHistoryDonate) {
                            // Nếu product Ids khong co trong database => khong hien thi len
                            val product = BillingProduct.getProduct(historyDonate.productId)
                            if (product != null) {
                                // The product looked up here replaces any product that the
                                // response JSON carried.
                                historyDonate.product = product
                                arrHistoryDb.add(historyDonate)
                            }
                        }
                        binding.rcvHistory.adapter = HistoryDonateAdapter(arrHistoryDb)
                        // The list is shown even when it is empty; in that case the network view
                        // also shows its content state with the text Empty Data.
                        binding.rcvHistory.show()
                        if (arrHistoryDb.isEmpty()) {
                            binding.vNetwork.showContent("Empty Data")
                        }
                    } else {
                        binding.vNetwork.showError()
                    }
                } catch (e: Exception) {
                    // Exceptions raised here, such as a failure to parse the body, show their
                    // message on the error state, or an empty string when there is none.
                    logException(e)
                    binding.vNetwork.showError(e.message ?: "")
                }
            }
        })
    }

    /**
     * The success path posts the records and fills the list through initMapNameMessage; the error
     * path shows the billing error text, or an empty string when it is null.
     */
    fun initDataOld() {
        binding.vNetwork.showLoading()
        Billing.history(object : BillingProcessor.IHistoryPurchaseListener {
            override fun onHistorySuccess(arrPurchasesHistory: List<PurchaseHistoryRecord>) {
                initMapNameMessage(arrPurchasesHistory)
            }

            override fun onHistoryError(error: String?) {
                binding.vNetwork.showError(error ?: "")
                logDebug(error.toString())
            }
        })
    }

    fun initView() {
        binding = NetworkListBinding.inflate(LayoutInflater.from(mActivity))
        binding.rcvHistory.layoutManager = LinearLayoutManager(mActivity)
        binding.rcvHistory.addItemDecoration(SpacingDecoration(5))
        // Reload always calls initData, even if the list was filled through initDataOld.
        binding.vNetwork.setReloadClickListener { initData() }
    }

    }
