/*
 * Stands in for the server in Robolectric tests. It is a MockWebServer whose dispatcher is this
 * object, answering each request from the answers map by exact path and logging every POST. start
 * must run before the code under test builds a UserRepository, because the repository reads
 * server_url only when constructed. waitUntil and idle let tests pump the main looper while
 * answers arrive on OkHttp threads.
 */
package com.cyrobex.rawmaterialweighmentregister

import android.content.Context
import android.os.Looper
import java.util.Collections
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The company's server for tests: answers by path, records each POST as (path, body). */
class FakeServer : Dispatcher() {
    private val server = MockWebServer()
    /**
     * Keys include the leading slash of the recorded path. Tests replace entries before acting to
     * script errors or bodies. WeighmentRegister and MasterWeighmentRegister are absent until a
     * test adds them.
     */
    val answers = mutableMapOf(
        "/api/MasterBoxes" to ok(BOXES),
        "/api/PendingBoxes" to ok(BOXES),
        "/api/CoilRejectionReasons" to ok("""[{"PKId":1,"reasonDesc":"Edge crack"},{"PKId":2,"reasonDesc":"Rust"}]"""),
        "/api/PartRejectionReasons" to ok("""[{"PKId":7,"reasonDesc":"Burr"},{"PKId":8,"reasonDesc":"Dent"}]"""),
        "/api/CoilWeighment" to ok("""{"Message":"Coil weighment saved"}"""),
    )
    /**
     * Synchronized because dispatch adds entries from MockWebServer's thread while the test reads
     * them on its own thread.
     */
    val posts: MutableList<Pair<String, String>> = Collections.synchronizedList(mutableListOf())

    override fun dispatch(request: RecordedRequest): MockResponse {
        // The request body buffer can be read only once, so it is copied here before answering.
        if (request.method == "POST") posts.add(request.path!! to request.body.readUtf8())
        // Any path not in answers gets a 404 with an empty body.
        return answers[request.path] ?: MockResponse().setResponseCode(404)
    }

    /** Starts the server and points the app's server_url setting at it. */
    fun start() {
        // The dispatcher must be set before start so that this object serves the first request.
        server.dispatcher = this
        server.start()
        // Writes the same app_prefs file that SharedPreferencesManager reads. commit is
        // synchronous, and server.url("/") ends with the slash that UserRepository needs.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
            .edit().putString("server_url", server.url("/").toString()).commit()
    }

    fun stop() = server.shutdown()

    companion object {
        // Three boxes, in the order the screen keeps them. BX-24001 carries flatBeltWeight 2.5,
        // the limit the activity test's rejection weight check uses, and convRatio 1.23456, which
        // the ViewModel test expects to arrive unchanged.
        const val BOXES = """[
            {"boxNo":"BX-25003","itemDesc":"GP coil","itemCode":"RM-3","siteId":5,"flatBeltWeight":3.2,"balAltQty":2.1,"balQty":1,"convRatio":1},
            {"boxNo":"BX-24002","itemDesc":"HR coil","itemCode":"RM-2","siteId":4,"flatBeltWeight":1.8,"balAltQty":0.9,"balQty":1,"convRatio":1},
            {"boxNo":"BX-24001","itemDesc":"CRCA coil","itemCode":"RM-1","siteId":3,"flatBeltWeight":2.5,"balAltQty":0.5,"balQty":2,"convRatio":1.23456}]"""

        // No status is set, so the answer is 200.
        fun ok(body: String): MockResponse = MockResponse().setBody(body)
    }
}

/**
 * Runs every task already queued on Robolectric's main looper, where LiveData posts and UI
 * callbacks land.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds, for at most five seconds. */
fun waitUntil(done: () -> Boolean) {
    // 250 rounds of idle plus a 20 ms sleep keep the wait near five seconds.
    repeat(250) {
        idle()
        if (done()) return
        Thread.sleep(20)
    }
    // fail throws an AssertionError, which ends the test.
    fail("timed out")
}
