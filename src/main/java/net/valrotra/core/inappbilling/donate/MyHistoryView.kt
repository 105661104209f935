/*
 * Shows the user's donation history as a list. initView inflates the layout and wires the reload
 * button to initData; initData then fetches the history from the billing endpoint, keeps only
 * entries with a known product, and fills the list. initView must run first, because binding is
 * lateinit and initData reads it. The network view shows the loading, empty and error states, and
 * the list stays hidden until a reply succeeds.
 */
package net.valrotra.core.inappbilling.donate

import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.ApiCallback
import app.api.ApiClient
import app.api.ApiResponse
import app.api.ResponseCode
import app.binding.NetworkListBinding
import net.valrotra.core.widget.NetworkView
import ui.spacing.SpacingDecoration
import net.valrotra.core.config.IRIS
import net.valrotra.core.inappbilling.BillingProduct
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.story.R
import app.util.fromJson
import app.util.getColorResource
import app.util.logException
import app.util.makeInvisible
import app.util.show

// The names that this view gives the parts of its layout.
private val NetworkListBinding.vNetwork get() = network
private val NetworkListBinding.rcvHistory get() = list
/**
 * An empty result is shown as content with a message, not as an error.
 */
private fun NetworkView.showEmpty(msg: String) = showContent(msg)
private fun NetworkView.showNoConnect() = showError()

class MyHistoryView(val mActivity: BaseActivity) {

    // Assigned only in initView; reading it earlier throws UninitializedPropertyAccessException.
    lateinit var binding : NetworkListBinding

    fun initData() {
        binding.vNetwork.showLoading()
        binding.vNetwork.hideNoConnectImage()
        val rcvHistory = binding.rcvHistory
        // Hidden until the reply is parsed, and shown again only on success.
        rcvHistory.makeInvisible()
        val url = "${IRIS.billing()}/my_history"
        val params = HashMap<String, String>()
        // The call is asynchronous, and the callback updates the views when the reply arrives.
        ApiClient.enqueue(url, params, 1, object : ApiCallback {
            override fun onResponse(request: ApiResponse) {
                try{
                    if (request.status == ResponseCode.SUCCESS) {
                        binding.vNetwork.showContent()
                        // A body that fails to parse throws here and falls into the catch, which
                        // shows the exception message.
                        val listDonate =  request.body.fromJson(HistoryResponse::class.java).arrHistoryDonate
                        val arrHistory = ArrayList<HistoryDonate>()
                        // Only entries whose product is still known are listed
                        for (donate in listDonate) {
                            val id = donate.productId
                            // A null from getProduct drops the entry. For example, three entries
                            // with one unknown id leave two rows.
                            BillingProduct.getProduct(id)?.let {
                                donate.product = it
                                arrHistory.add(donate)
                            }
                        }
                        // A new adapter is set on every load, so a reload rebuilds the whole list.
                        binding.rcvHistory.adapter = HistoryDonateAdapter(arrHistory)
                        binding.rcvHistory.show()
                        // The empty list is still attached and shown, and the network view then
                        // shows the empty message.
                        if (arrHistory.isEmpty()) binding.vNetwork.showEmpty("Empty Data")
                    } else binding.vNetwork.showNoConnect()
                }catch (e : Exception) {
                    e.logException()
                    // A null exception message becomes an empty string.
                    binding.vNetwork.showError(e.message ?: "")
                }
            }
        })
    }


    fun initView() {
        binding = NetworkListBinding.inflate(LayoutInflater.from((mActivity)))
        binding.root.setBackgroundColor(getColorResource(R.color.background))
        binding.rcvHistory.layoutManager = LinearLayoutManager(mActivity)
        binding.rcvHistory.addItemDecoration(SpacingDecoration(5))
        // A reload reruns initData, which first puts the view back into its loading state.
        binding.vNetwork.setReloadClickListener { initData() }
    }


}
