package com.drarivia.bdstudio.network

import com.drarivia.bdstudio.GLOBAL_CONTEXT
import com.drarivia.bdstudio.R
import com.drarivia.bdstudio.util.getDataSign

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * token and id are set in memory after login (and restored from the stored session); every
 * request carries them as the "token" and "user_id" fields, plus a "sign" over all fields.
 * The base URL is the api_base_url setting.
 */
object RetrofitHelper {
    var token: String? = null
    var id: String? = null

    val dataManager: DataManager by lazy {
        val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
        val retrofit = Retrofit.Builder()
                .baseUrl(GLOBAL_CONTEXT.getString(R.string.api_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
        DataManager(retrofit.create(RequestInterface::class.java))
    }

    /**
     * Returns a new map: the caller's values as text, token and user_id when known, and sign
     * computed by getDataSign over all of those.
     */
    fun getQueryMap(map: HashMap<String, Any>): HashMap<String, Any> {
        val query = HashMap<String, Any>()
        for ((key, value) in map) query[key] = value.toString()
        token?.let { query["token"] = it }
        id?.let { query["user_id"] = it }
        query["sign"] = getDataSign(query)
        return query
    }
}
