/*
 * Shows a web page in a WebView, with the given title in the toolbar. Callers use start or one of
 * its two aliases, which put link, title and the activeClick flag into a bundle; initArguments
 * reads them back, and loadData then configures the WebView and loads the link, so initArguments
 * must have stored it first. While a page loads the network view shows its loading state and
 * switches to content when the page finishes. Back walks through the WebView history before
 * closing the activity, and onDestroy replaces the page with a blank one and destroys the WebView.
 */
package net.valrotra.core.view

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.safedk.android.utils.Logger
import app.binding.NetworkLayoutBinding
import net.valrotra.core.view.base.BaseActivity
import app.util.logDebugTagged

class BrowserActivity : BaseActivity() {
    companion object {
        fun start(context: Context, title: String, link: String, activeClick: Boolean) {
            val bundle = Bundle()
            // These three keys must match the ones initArguments reads, or its non-null assertions
            // throw.
            bundle.putString("KEY_BUNDLE_LINK", link)
            bundle.putString("KEY_BUNDLE_TITLE", title)
            bundle.putBoolean("KEY_BUNDLE_ACTIVE_CLICK", activeClick)
            // A BaseActivity context goes through openActivity; any other context starts a plain
            // Intent carrying the same bundle.
            if (context is BaseActivity) {
                context.openActivity(BrowserActivity::class.java, bundle)
            } else {
                safedkStartActivity(
                    context,
                    Intent(context, BrowserActivity::class.java).apply { putExtras(bundle) })
            }
        }

        // The names that other callers give start.
        fun openBrowser(context: Context, title: String, link: String, activeClick: Boolean) = start(context, title, link, activeClick)
        fun openUrl(context: Context, title: String, link: String, activeClick: Boolean) = start(context, title, link, activeClick)

        // Logs the call before starting the activity; a null intent is ignored
        @JvmStatic
        fun safedkStartActivity(context: Context, intent: Intent?) {
            // The line is logged before the null check, so it appears even when nothing is
            // started.
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    private lateinit var binding: NetworkLayoutBinding
    private val networkView get() = binding.networkView
    private var link: String = ""
    private var title: String = ""
    private var activeClick: Boolean = false
    /**
     * The WebView is read from binding on first use and cached, so it must not be touched before
     * getContentView assigns binding.
     */
    private val webViewLazy: WebView by lazy {
        binding.webView
    }

    private fun getWebView(): WebView {
        return webViewLazy
    }

    private fun setupWebView() {
        getWebView().webChromeClient = WebChromeClient()
        getWebView().webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                networkView.showContent()
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                networkView.showLoading()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // Returns the base result, so activeClick only affects the String overload below.
                return super.shouldOverrideUrlLoading(view, request)
            }

            // The deprecated String overload cancels any navigation that reaches it unless the
            // caller allowed clicks with activeClick.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return !activeClick
            }
        }
        getWebView().setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Clearing the cache together with LOAD_NO_CACHE makes each load fetch the page again
        // instead of reusing stored copies.
        getWebView().clearCache(true)
        getWebView().settings.cacheMode = WebSettings.LOAD_NO_CACHE
        getWebView().settings.builtInZoomControls = false
        getWebView().setHorizontalScrollBarEnabled(false)
        getWebView().settings.mediaPlaybackRequiresUserGesture = false
        // Transparent, so the layout behind the WebView shows through while nothing is drawn.
        getWebView().setBackgroundColor(Color.TRANSPARENT)
        getWebView().settings.allowFileAccess = true
        // link holds whatever initArguments stored from the bundle.
        binding.webView.loadUrl(link)
        logDebugTagged("BrowserActivity", link)
    }

    private fun goBackInWebView(): Boolean {
        if (getWebView().canGoBack()) {
            getWebView().goBack()
            return true
        }
        return false
    }

    override fun getContentView(): View {
        binding = NetworkLayoutBinding.inflate(mInflater)
        return binding.root
    }

    override fun initArguments(bundle: Bundle?) {
        // The non-null assertions throw if the bundle or the link or title extra is missing; a
        // missing boolean reads as false, so links stay blocked by default.
        link = bundle!!.getString("KEY_BUNDLE_LINK")!!
        title = bundle.getString("KEY_BUNDLE_TITLE")!!
        activeClick = bundle.getBoolean("KEY_BUNDLE_ACTIVE_CLICK")

        tvToolbar.text = title
    }

    override fun loadData() {
        setupWebView()
    }

    override fun onBackPressed() {
        // Back closes the activity only once the WebView has no earlier page to go back to.
        if (!goBackInWebView()) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // Replaces the current page before the WebView is destroyed.
        binding.webView.loadUrl("about:blank")
        binding.webView.destroy()
        super.onDestroy()
    }
}
