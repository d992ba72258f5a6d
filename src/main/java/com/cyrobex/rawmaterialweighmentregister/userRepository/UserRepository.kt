/*
 * Sends the app's HTTP calls: four GETs for the box and rejection-reason lists, and three POSTs
 * that serialize a register or coil record to JSON with Gson. Every public method goes through get
 * or post, which build an OkHttp request from baseUrl plus a relative path, and then through send,
 * which enqueues it. Results come back only through the callback, never as a return value, and on
 * a background thread. Callers must therefore move them to the main thread before touching views
 * or calling LiveData setValue.
 */
package com.cyrobex.rawmaterialweighmentregister.userRepository

import android.content.Context
import com.cyrobex.rawmaterialweighmentregister.R
import com.cyrobex.rawmaterialweighmentregister.modal.CoilData
import com.cyrobex.rawmaterialweighmentregister.modal.MasterWeightmentRegister
import com.cyrobex.rawmaterialweighmentregister.modal.RMWeighmentRegister
import com.cyrobex.rawmaterialweighmentregister.utlis.SharedPreferencesManager
import com.google.gson.Gson
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * Talks to the company's server. Every call answers its callback once, on OkHttp's thread, with
 * (errorType, body): (null, body) on success, (the HTTP status, the body sent or null) on an HTTP
 * error, and (the failure's message, null) when the server cannot be reached.
 */
class UserRepository(context: Context) {
    /**
     * Read once, at construction: the server_url preference if it is set, otherwise the bundled
     * string. SharedPreferencesManager.init must have run first (WeighmentApp does this), and a
     * later change to the preference affects only repositories built afterwards. That is why
     * FakeServer writes it before tests create a repository. Paths are appended with no separator,
     * so the base must end with a slash.
     */
    private val baseUrl = SharedPreferencesManager.getString("server_url")
        ?: context.getString(R.string.server_url)

    fun fetchPendingBoxes(callback: (String?, String?) -> Unit) = get("api/PendingBoxes", callback)

    fun fetchMasterBoxes(callback: (String?, String?) -> Unit) = get("api/MasterBoxes", callback)

    fun fetchPartRejectionReasons(callback: (String?, String?) -> Unit) =
        get("api/PartRejectionReasons", callback)

    fun fetchCoilRejectionReasons(callback: (String?, String?) -> Unit) =
        get("api/CoilRejectionReasons", callback)

    fun insertWeighmentRegister(register: RMWeighmentRegister, callback: (String?, String?) -> Unit) =
        post("api/WeighmentRegister", register, callback)

    fun insertMasterWeighmentRegister(
        register: MasterWeightmentRegister,
        callback: (String?, String?) -> Unit
    ) = post("api/MasterWeighmentRegister", register, callback)

    fun insertCoilWeighment(coilData: CoilData, callback: (String?, String?) -> Unit) =
        post("api/CoilWeighment", coilData, callback)

    private fun get(path: String, callback: (String?, String?) -> Unit) =
        send(Request.Builder().url(baseUrl + path).build(), callback)

    /**
     * Gson writes each property under its Kotlin name, so the server receives keys such as boxNo
     * and coilRejReasonId, which the tests read back.
     */
    private fun post(path: String, body: Any, callback: (String?, String?) -> Unit) = send(
        Request.Builder().url(baseUrl + path)
            .post(gson.toJson(body).toRequestBody("application/json".toMediaType())).build(),
        callback
    )

    private fun send(request: Request, callback: (String?, String?) -> Unit) {
        // enqueue returns at once. Exactly one of onFailure or onResponse runs later, on OkHttp's
        // dispatcher thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // An IOException may carry no message, so the class name stands in. This keeps the
                // error argument non-null here, and a null error means success.
                callback(e.message ?: e.javaClass.simpleName, null)
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response after reading, and an empty body becomes null. A 503
                // with no body therefore yields ("503", null), and a 200 with no body yields
                // (null, null).
                val body = response.use { it.body?.string() }?.ifEmpty { null }
                callback(if (response.isSuccessful) null else response.code.toString(), body)
            }
        })
    }

    /**
     * One client and one Gson serve all instances, so every repository shares OkHttp's connection
     * pool and dispatcher threads.
     */
    private companion object {
        val client = OkHttpClient()
        val gson = Gson()
    }
}
