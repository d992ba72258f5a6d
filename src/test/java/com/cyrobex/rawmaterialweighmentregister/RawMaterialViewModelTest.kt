/*
 * Checks RawMaterialViewModel against FakeServer through a real UserRepository. Each test triggers
 * one ViewModel call and reads the single value it posts to pendingBoxes, successMessage or
 * errorMessage. The repository is built after the server starts, so its base URL points at the
 * fake. Together the cases pin which text reaches errorMessage for an HTTP error with a body, one
 * without, an unparsable list and an unreachable server.
 */
package com.cyrobex.rawmaterialweighmentregister

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.cyrobex.rawmaterialweighmentregister.modal.MasterWeightmentRegister
import com.cyrobex.rawmaterialweighmentregister.modal.RMWeighmentRegister
import com.cyrobex.rawmaterialweighmentregister.screen.rawMaterialWeighmentRegister.RawMaterialViewModel
import com.cyrobex.rawmaterialweighmentregister.userRepository.UserRepository
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RawMaterialViewModelTest {
    private val server = FakeServer()
    private lateinit var viewModel: RawMaterialViewModel

    @Before
    fun setUp() {
        // The order matters because the repository reads server_url at construction.
        server.start()
        viewModel = RawMaterialViewModel(UserRepository(RuntimeEnvironment.getApplication()))
    }

    @After
    fun tearDown() = server.stop()

    /** The next value [action] makes this LiveData post. */
    private fun <T> LiveData<T>.next(action: () -> Unit): T {
        // observeForever hands over the current value at once if one is set. Clearing after
        // subscribing discards it, so only values the action causes are counted.
        val seen = mutableListOf<T>()
        val observer = Observer<T> { seen.add(it) }
        observeForever(observer)
        seen.clear()
        action()
        // Waits on the main looper because the result arrives on an OkHttp thread and is posted
        // over.
        waitUntil { seen.isNotEmpty() }
        removeObserver(observer)
        // single fails the test if the action posted more than one value.
        return seen.single()
    }

    /**
     * Shared by the submit and unreachable-server tests; only its boxNo is checked on the wire.
     */
    private val register = RMWeighmentRegister("BX-24001", 3, "RM-1", 0.5, 2.47, 0.48, 2.5, 0.0, "A", "dev", "u1", "18122026 10:00:00")

    @Test
    fun fetchPendingBoxesDeliversTheServersBoxes() {
        val boxes = viewModel.pendingBoxes.next { viewModel.fetchPendingBoxes() }!!
        assertEquals(listOf("BX-25003", "BX-24002", "BX-24001"), boxes.map { it.boxNo })
        // Compared with zero tolerance, so the ratio must reach the model unchanged.
        assertEquals(1.23456, boxes[2].convRatio, 0.0)
    }

    @Test
    fun submitWeighmentRegisterPostsItAndDeliversTheAnswer() {
        server.answers["/api/WeighmentRegister"] = FakeServer.ok("""{"Message":"saved"}""")
        // successMessage carries the whole response body, not just its Message field.
        assertEquals("""{"Message":"saved"}""", viewModel.successMessage.next { viewModel.submitWeighmentRegister(register) })
        val (path, body) = server.posts.single()
        assertEquals("/api/WeighmentRegister", path)
        assertEquals("BX-24001", JSONObject(body).getString("boxNo"))
    }

    @Test
    fun submitMasterWeighmentRegisterPostsItAndDeliversTheAnswer() {
        val master = MasterWeightmentRegister("BX-24002", 4, "RM-2", 0.9, 0.9, 0.88, "A", "dev", "u1", "18122026 10:00:00")
        server.answers["/api/MasterWeighmentRegister"] = FakeServer.ok("""{"Message":"master saved"}""")
        assertEquals("""{"Message":"master saved"}""", viewModel.successMessage.next { viewModel.submitMasterWeighmentRegister(master) })
        assertEquals("BX-24002", JSONObject(server.posts.single().second).getString("boxNo"))

        // A 409 with a body sends that same body to errorMessage.
        server.answers["/api/MasterWeighmentRegister"] = FakeServer.ok("""{"Message":"duplicate"}""").setResponseCode(409)
        assertEquals("""{"Message":"duplicate"}""", viewModel.errorMessage.next { viewModel.submitMasterWeighmentRegister(master) })
    }

    @Test
    fun listFetchesTellEmptyUnparsableAndFailedAnswersApart() {
        // An empty 200 body reaches the callback as null and comes out as an empty list, not as an
        // error.
        server.answers["/api/PendingBoxes"] = FakeServer.ok("")
        assertEquals(0, viewModel.pendingBoxes.next { viewModel.fetchPendingBoxes() }!!.size)
        // A 200 whose body is not JSON reports the body itself as the error.
        server.answers["/api/PartRejectionReasons"] = FakeServer.ok("not json")
        assertEquals("not json", viewModel.errorMessage.next { viewModel.fetchPartRejectionReasons() })
        server.answers["/api/CoilRejectionReasons"] = FakeServer.ok("""{"Message":"down"}""").setResponseCode(500)
        assertEquals("""{"Message":"down"}""", viewModel.errorMessage.next { viewModel.fetchCoilRejectionReasons() })
        // With no body, only the status code is left to report.
        server.answers["/api/CoilRejectionReasons"] = FakeServer.ok("").setResponseCode(503)
        assertEquals("503", viewModel.errorMessage.next { viewModel.fetchCoilRejectionReasons() })
        // The master list reports only the status, even when a body comes with it.
        server.answers["/api/MasterBoxes"] = FakeServer.ok("""{"Message":"down"}""").setResponseCode(500)
        assertEquals("500", viewModel.errorMessage.next { viewModel.fetchMasterBoxes() })
    }

    @Test
    fun unreachableServerReportsTheFailure() {
        // Stopping the server makes the POST fail to connect, so onFailure supplies the text. Its
        // wording comes from OkHttp, so only non-emptiness is checked.
        server.stop()
        val error = viewModel.errorMessage.next { viewModel.submitWeighmentRegister(register) }
        assertTrue(!error.isNullOrEmpty())
    }
}
