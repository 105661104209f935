/*
 * Builds a page listing top donations. initView inflates the layout and colors the own-donation
 * area; initData uses that binding, so it must come after. initData asks the billing service for
 * its top list, and on a success status shows content, parses the body into TopDonateResponse and
 * hands the entries to a TopDonateAdapter in a vertical list. The first entry flagged as the
 * user's own is also copied into a separate row. Any other status shows the network error state,
 * and an exception thrown while handling the reply is logged and its message shown.
 */
package net.valrotra.core.inappbilling.donate

import android.graphics.Color
import android.view.LayoutInflater
import androidx.recyclerview.widget.LinearLayoutManager
import app.api.ApiCallback
import app.api.ApiClient
import app.api.ApiResponse
import app.api.ResponseCode
import app.binding.ListPageBinding
import app.binding.ThreeTextBinding
import net.valrotra.core.widget.NetworkView
import ui.spacing.SpacingDecoration
import net.valrotra.core.config.IRIS
import net.valrotra.core.view.base.BaseActivity
import net.valrotra.story.R
import app.util.fromJson
import app.util.getColorResource
import app.util.loadImage
import app.util.logException
import app.util.show

// The names that this view gives the parts of its layout.
private val ListPageBinding.vNetwork get() = networkView
private val ListPageBinding.vMyDonate get() = loadingLayout
private val ListPageBinding.vItemMyDonate get() = includeBinding
private val ThreeTextBinding.imvAvatar get() = image
private fun NetworkView.showNetworkError() = showError()

class TopDonateView(val mActivity: BaseActivity) {
    lateinit var binding: ListPageBinding

    fun initData() {
        // Stays in the loading state until the callback shows content or an error.
        binding.vNetwork.showLoading()

        val url = "${IRIS.billing()}/top"

        val params: HashMap<String, String> = HashMap()
        ApiClient.enqueue(url, params, 1, object : ApiCallback {
            override fun onResponse(request: ApiResponse) {
                try {
                    if (request.status == ResponseCode.SUCCESS) {
                        binding.vNetwork.showContent()
                        // A parse failure throws and lands in the catch below, after the network
                        // view has already switched to content.
                        val topDonateResponse =
                            fromJson(request.body, TopDonateResponse::class.java)
                        val arrTopDonate = topDonateResponse.arrTopDonate

                        binding.recyclerView.layoutManager = LinearLayoutManager(mActivity)
                        binding.recyclerView.addItemDecoration(SpacingDecoration(5))
                        binding.recyclerView.adapter = TopDonateAdapter(arrTopDonate)
                        // The current user's own donation, if listed, is also shown separately
                        for (topDonate in arrTopDonate) {
                            if (topDonate.your) {
                                binding.vMyDonate.show()
                                // Clears the row's own background, unlike list rows, which get a
                                // rounded one from the adapter.
                                binding.vItemMyDonate.container.setBackgroundColor(Color.TRANSPARENT)
                                binding.vItemMyDonate.titleText.text = topDonate.title
                                binding.vItemMyDonate.descText.text = topDonate.desc
                                loadImage(binding.vItemMyDonate.imvAvatar, topDonate.image)
                                binding.vItemMyDonate.priceText.text = topDonate.price
                                // Leaves the callback at the first match; nothing after the loop
                                // needs to run.
                                return
                            }
                        }
                    } else binding.vNetwork.showNetworkError()
                } catch (e: Exception) {
                    logException(e)
                    // An exception without a message shows an empty error text.
                    binding.vNetwork.showError(e.message ?: "")
                }
            }
        })
    }

    fun initView() {
        // Assigns the lateinit binding; reading binding before this call throws.
        binding = ListPageBinding.inflate(LayoutInflater.from(mActivity))
        binding.vMyDonate.setBackgroundColor(getColorResource(R.color.highlightBackground))
    }
}
