/*
 * Sends HTTP requests whose replies are read as plain strings from the IRIS.root host. A request
 * runs either asynchronously through enqueue or blocking through execute, and each reply becomes
 * an ApiResponse. Both paths go through createCall, which builds a new Retrofit and OkHttp client
 * for every request and adds a fixed set of device, session and app fields to the caller's
 * parameter map. A reply counts as SUCCESS only when it is a 2xx response with a non-null body.
 * While the ApiResponse still has logging enabled, logResponse logs the reply's timing and size
 * for admin users.
 */
package app.api

import android.os.Build
import app.deviceid.GaidManager
import app.init.AppInit
import app.res.AppBase
import app.util.formatBytesInt
import app.util.isAccessibilityOn
import app.util.isAdminUser
import app.util.logDebug
import app.util.logDebugTagged
import app.util.logException
import app.util.toPrettyJson
import net.valrotra.core.config.IRIS
import net.valrotra.core.firebase.CloudMessage
import net.valrotra.core.inappbilling.BillingDatabase
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

object ApiClient {
    private fun createCall(
        path: String,
        params: MutableMap<String, String>,
        method: Int
    ): Call<String> {
        // The path and parameters are logged before the shared fields are added, so this log shows
        // only what the caller passed in.
        if (isAdminUser()) {
            logDebugTagged("API", "===> $path")
            logDebugTagged("API", "===> ${params.toPrettyJson()}")
        }
        val retrofit = buildRetrofit()
        val service = retrofit.create(ApiService::class.java)
        val token = IRIS.token()
        val sessionId = AppInit.sessionId
        val installId = AppInit.installId
        val packageName = AppBase.instance.packageName
        val vipStatus = BillingDatabase.getVipForApi()
        val sdkInt = Build.VERSION.SDK_INT
        val model = Build.MODEL
        val brand = Build.BRAND
        val uuid = AdIdProvider.getUuid()
        val gaid = GaidManager.getGaid()
        val fcmToken = CloudMessage.getToken()
        val talkback = isAccessibilityOn().toString()
        // These puts write into the caller's own map. They overwrite any caller entry with the
        // same key, and the added entries stay in the map after the call, so a map reused for
        // another request already holds them.
        params.put("t", token)
        params.put("u", sessionId.toString())
        params.put("i", installId.toString())
        params.put("v", "23")
        params.put("f", "android")
        params.put("p", packageName)
        params.put("vip", vipStatus)
        params.put("sdk", sdkInt.toString())
        params.put("model", model)
        params.put("brand", brand)
        params.put("debug", "false")
        params.put("uuid", uuid)
        params.put("gaid", gaid)
        params.put("fcm", fcmToken)
        params.put("talkback", talkback)
        // Only method 1 sends a POST; every other value, 0 included, sends a GET.
        return if (method == 1) {
            service.postRequest(path, params)
        } else {
            service.getRequest(path, params)
        }
    }

    private fun buildRetrofit(): Retrofit {
        val clientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
        val retrofitBuilder: Retrofit.Builder = Retrofit.Builder()
        val baseUrl: String = IRIS.root
        // Retrofit.Builder setters return the same builder, so baseRetrofitBuilder and
        // retrofitBuilder are one object and the executor set on the next line applies to the
        // built Retrofit.
        val baseRetrofitBuilder: Retrofit.Builder = retrofitBuilder.baseUrl(baseUrl)
        // Callbacks run on the main thread, as Retrofit runs them on Android, on any host.
        retrofitBuilder.callbackExecutor { android.os.Handler(android.os.Looper.getMainLooper()).post(it) }
        
        // The scalars converter returns raw String bodies; any JSON parsing is left to callers, as
        // TimeSync does.
        val converterFactory = ScalarsConverterFactory.create()
        val withConverter: Retrofit.Builder = baseRetrofitBuilder.addConverterFactory(converterFactory)
        val okHttpClient: OkHttpClient = clientBuilder.build()
        val withClient: Retrofit.Builder = withConverter.client(okHttpClient)
        
        return withClient.build()
    }

    /**
     * Logs only for admin users. A null response throws at the !! and that exception is caught and
     * logged instead. Elapsed time is OkHttp's received minus sent timestamps: for example, 1500
     * and 1200 give 300ms.
     */
    fun logResponse(response: Response<String>?, url: String) {
        try {
            if (isAdminUser()) {
                val rawResponse: Response<String> = response!!
                val timeTaken = rawResponse.raw().receivedResponseAtMillis() - rawResponse.raw().sentRequestAtMillis()
                // body() is nullable, so a null body becomes the text "null" here and its length
                // counts as 4.
                val body = rawResponse.body().toString()
                val code = rawResponse.code().toString()
                logDebugTagged("API", "<=== $code ${timeTaken}ms $url")
                val length = body.length
                val formattedLength = length.formatBytesInt()
                logDebugTagged("API", "<=== $code ${timeTaken}ms $formattedLength")
            }
        } catch (e: Exception) {
            logException(e)
        }
    }

    /**
     * Returns the Call so the caller can cancel it. The ApiCallback gets its ApiResponse through
     * ApiResponseCallback on the main thread.
     */
    fun enqueue(
        url: String,
        param: MutableMap<String, String>,
        method: Int,
        callback: ApiCallback
    ): Call<String> {
        val call: Call<String> = createCall(url, param, method)
        val newCb = ApiResponseCallback(callback, url)
        call.enqueue(newCb)
        return call
    }

    /**
     * Blocks the calling thread until the reply arrives, so it must not be called on Android's
     * main thread. Any exception from building or running the call is logged and leaves response
     * null. The caller then gets the default ApiResponse, with status ERROR and an empty body.
     */
    fun execute(
        url: String,
        param: MutableMap<String, String>,
        method: Int
    ): ApiResponse {
        var response: Response<String>? = null
        try {
            response = createCall(url, param, method).execute()
        } catch (e: Exception) {
            logException(e)
        }
        val result = ApiResponse()
        if (response != null) {
            if (response.isSuccessful && response.body() != null) {
                val body: String = response.body().toString()
                result.status = ResponseCode.SUCCESS
                result.body = body
            } else {
                result.status = ResponseCode.ERROR
            }
        }
        // A new ApiResponse always has logEnabled set, so logResponse is always called here; it
        // still logs only for admin users.
        if (result.logEnabled) {
            logResponse(response, url)
        }
        return result
    }

    /**
     * Adapts Retrofit's Callback to ApiCallback and catches exceptions from the caller's handler,
     * so they are logged rather than thrown out of Retrofit's dispatch.
     */
    private class ApiResponseCallback(private val callback: ApiCallback, private val url: String) : Callback<String> {
        override fun onFailure(call: Call<String>, t: Throwable) {
            try {
                // A transport failure reaches the caller as a default ApiResponse, status ERROR
                // with an empty body. The caller cannot tell it apart from a server error reply.
                val result = ApiResponse()
                callback.onResponse(result)
                val logMsg: String = "Call api fail: ${t.message}"
                logDebug(logMsg)
            } catch (e: Exception) {
                logException(e)
            }
        }

        override fun onResponse(call: Call<String>, response: Response<String>) {
            try {
                val result = ApiResponse()
                if (response.isSuccessful && response.body() != null) {
                    val body: String = response.body().toString()
                    result.status = ResponseCode.SUCCESS
                    result.body = body
                } else {
                    result.status = ResponseCode.ERROR
                }
                // The caller's handler runs before the logging step, so it can call disableLogging
                // on the result to skip logResponse for this reply.
                callback.onResponse(result)
                try {
                    if (result.logEnabled) {
                        logResponse(response, url)
                    }
                } catch (logE: Exception) {
                    logException(logE)
                }
            } catch (e: Exception) {
                logException(e)
            }
        }
    }
}
