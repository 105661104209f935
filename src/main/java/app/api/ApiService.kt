package app.api

import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/** The two requests that ApiClient makes: the path is a full URL, the params go as form fields or as the query. */
interface ApiService {
    @FormUrlEncoded
    @POST
    fun postRequest(@Url path: String, @FieldMap params: Map<String, String>): Call<String>

    @GET
    fun getRequest(@Url path: String, @QueryMap params: Map<String, String>): Call<String>
}
