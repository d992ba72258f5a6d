/*
 * A screen-level ViewModel that asks UserRepository for pending boxes, master boxes, and part and
 * coil rejection reasons, and sends three kinds of weighment records, turning the repository's
 * callbacks into LiveData the UI observes. Each fetch runs in viewModelScope, and its callback
 * takes one of three branches: an error, an empty body, or JSON that Gson parses into a typed
 * list. Every failure, parse errors included, lands in the one shared errorMessage stream, while
 * submissions report the server's text through successMessage. Pending and master boxes feed the
 * same pendingBoxes stream, so whichever fetch answers last decides what the screen shows. All
 * updates use postValue, so callbacks may arrive on any thread.
 */
package com.cyrobex.rawmaterialweighmentregister.screen.rawMaterialWeighmentRegister

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cyrobex.rawmaterialweighmentregister.modal.CoilData
import com.cyrobex.rawmaterialweighmentregister.modal.CoilRejReason
import com.cyrobex.rawmaterialweighmentregister.modal.MasterWeightmentRegister
import com.cyrobex.rawmaterialweighmentregister.modal.PartRejReason
import com.cyrobex.rawmaterialweighmentregister.modal.PendingBox
import com.cyrobex.rawmaterialweighmentregister.modal.RMWeighmentRegister
import com.cyrobex.rawmaterialweighmentregister.userRepository.UserRepository

import java.util.ArrayList

import kotlinx.coroutines.launch

import timber.log.Timber

class RawMaterialViewModel(private val userRepository: UserRepository) : ViewModel() {
    /**
     * Shared by every fetch and submit. It holds the response body when one came back, otherwise
     * the error type string.
     */
    private val _errorMessage = MutableLiveData<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    /**
     * Written by both fetchPendingBoxes and fetchMasterBoxes. It has no value until one of them
     * answers, and an empty list means the server sent nothing.
     */
    private val _pendingBoxes = MutableLiveData<ArrayList<PendingBox>?>()
    val pendingBoxes: LiveData<ArrayList<PendingBox>?> = _pendingBoxes

    /**
     * Set only by the three submit methods, with the server's message as given.
     */
    private val _successMessage = MutableLiveData<String?>()
    val successMessage: LiveData<String?> = _successMessage

    private val _partRejectionReasons = MutableLiveData<ArrayList<PartRejReason>?>()
    val partRejectionReasons: LiveData<ArrayList<PartRejReason>?> = _partRejectionReasons

    private val _coilRejectionReasons = MutableLiveData<ArrayList<CoilRejReason>?>()
    val coilRejectionReasons: LiveData<ArrayList<CoilRejReason>?> = _coilRejectionReasons

    /**
     * One Gson instance is reused by every parse in this class.
     */
    private val gson: Gson = Gson()

    /**
     * Loads pending boxes into pendingBoxes, or an error into errorMessage. A second call before
     * the first answers can post twice, and only the later post is kept.
     */
    fun fetchPendingBoxes() {
        Timber.d("Fetching pending boxes...")
        viewModelScope.launch {
            userRepository.fetchPendingBoxes { errorType, responseData ->
                when {
                    errorType != null -> {
                        Timber.e("Error fetching pending boxes: $errorType")
                        // The body is preferred as the shown message. For example, errorType
                        // "HTTP_500" with body "Server down" posts "Server down", and with a null
                        // body it posts "HTTP_500".
                        _errorMessage.postValue(responseData ?: errorType)
                    }
                    // Both null and "" land here, so an empty response becomes an empty list
                    // instead of reaching Gson.
                    responseData.isNullOrEmpty() -> {
                        Timber.d("No pending boxes found.")
                        _pendingBoxes.postValue(ArrayList())
                    }

                    else -> {
                        Timber.d("Raw API Response: $responseData")

                        try {
                            // The anonymous TypeToken subclass keeps the element type at runtime,
                            // so Gson builds PendingBox objects instead of generic maps.
                            val listType =
                                object : TypeToken<ArrayList<PendingBox>>() {}.type
                            val pendingBoxes: ArrayList<PendingBox> =
                                gson.fromJson(responseData, listType)

                            Timber.d("Parsed ${pendingBoxes.size} pending boxes.")

                            _pendingBoxes.postValue(pendingBoxes)
                        } catch (e: Exception) {
                            Timber.e("JSON Parsing Error: ${e.message}")
                            _errorMessage.postValue(responseData ?: errorType)
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the same three-branch pattern as fetchPendingBoxes, but fills partRejectionReasons.
     * An empty or null body gives an empty list.
     */
    fun fetchPartRejectionReasons() {
        Timber.d("Fetching part rejection reasons...")
        viewModelScope.launch {
            userRepository.fetchPartRejectionReasons { errorType, responseData ->
                when {
                    errorType != null -> {
                        Timber.e("Error fetching pending boxes: $errorType")
                        _errorMessage.postValue(responseData ?: errorType)
                    }
                    responseData.isNullOrEmpty() -> {
                        Timber.d("No pending boxes found.")
                        _partRejectionReasons.postValue(ArrayList())
                    }

                    else -> {
                        Timber.d("Raw API Response: $responseData")

                        try {
                            val listType =
                                object : TypeToken<ArrayList<PartRejReason>>() {}.type
                            val partRejectionReasons: ArrayList<PartRejReason> =
                                gson.fromJson(responseData, listType)

                            Timber.d("Parsed ${partRejectionReasons.size} pending boxes.")

                            _partRejectionReasons.postValue(partRejectionReasons)
                        } catch (e: Exception) {
                            Timber.e("JSON Parsing Error: ${e.message}")
                            _errorMessage.postValue(responseData ?: errorType)
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the same three-branch pattern again and fills coilRejectionReasons.
     */
    fun fetchCoilRejectionReasons() {
        Timber.d("Fetching coil rejection reasons...")
        viewModelScope.launch {
            userRepository.fetchCoilRejectionReasons { errorType, responseData ->
                when {
                    errorType != null -> {
                        Timber.e("Error fetching pending boxes: $errorType")
                        _errorMessage.postValue(responseData ?: errorType)
                    }
                    responseData.isNullOrEmpty() -> {
                        Timber.d("No pending boxes found.")
                        _coilRejectionReasons.postValue(ArrayList())
                    }

                    else -> {
                        Timber.d("Raw API Response: $responseData")

                        try {
                            val listType =
                                object : TypeToken<ArrayList<CoilRejReason>>() {}.type
                            val coilRejectionReasons: ArrayList<CoilRejReason> =
                                gson.fromJson(responseData, listType)

                            Timber.d("Parsed ${coilRejectionReasons.size} pending boxes.")

                            _coilRejectionReasons.postValue(coilRejectionReasons)
                        } catch (e: Exception) {
                            Timber.e("JSON Parsing Error: ${e.message}")
                            _errorMessage.postValue(responseData ?: errorType)
                        }
                    }
                }
            }
        }
    }

    /**
     * Hands the record straight to the repository without launching a coroutine, so the callback
     * runs on whatever thread the repository uses. postValue makes that acceptable for LiveData.
     */
    fun submitWeighmentRegister(rmWeighmentRegister: RMWeighmentRegister) {
        Timber.d("Submitting weighment register...")

        userRepository.insertWeighmentRegister(rmWeighmentRegister) { errorType, responseMessage ->
            when {
                // Here too the server's message is preferred over the bare error type.
                errorType != null -> {
                    Timber.e("API Error: $errorType")
                    _errorMessage.postValue(responseMessage ?: errorType)
                }
                else -> {
                    Timber.d("API Success: $responseMessage")
                    _successMessage.postValue(responseMessage)
                }
            }
        }
    }

    /**
     * Loads master boxes into the same pendingBoxes stream as fetchPendingBoxes, so an observer
     * cannot tell which call produced the current list.
     */
    fun fetchMasterBoxes() {
        Timber.d("Fetching pending boxes...")
        viewModelScope.launch {
            userRepository.fetchMasterBoxes { errorType, responseData ->
                when {
                    // Unlike the other fetches, this branch posts only errorType and does not look
                    // at the response body.
                    errorType != null -> {
                        Timber.e("Error fetching pending boxes: $errorType")
                        _errorMessage.postValue(errorType)
                    }

                    // An empty or null body clears the shared list to empty, which replaces any
                    // pending boxes shown earlier.
                    responseData.isNullOrEmpty() -> {
                        Timber.d("No pending boxes found.")
                        _pendingBoxes.postValue(ArrayList())
                    }
                    else -> {
                        Timber.d("Raw API Response: $responseData")
                        try {
                            val listType =
                                object : TypeToken<ArrayList<PendingBox>>() {}.type
                            val pendingBoxes: ArrayList<PendingBox> =
                                gson.fromJson(responseData, listType)

                            Timber.d("Parsed ${pendingBoxes.size} pending boxes.")

                            _pendingBoxes.postValue(pendingBoxes)
                        } catch (e: Exception) {
                            // A parse failure posts the raw body as the error, since errorType is
                            // null in this branch.
                            Timber.e("JSON Parsing Error: ${e.message}")
                            _errorMessage.postValue(responseData ?: errorType)
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends a master register through the repository and maps the outcome the same way as
     * submitWeighmentRegister: error text first, otherwise the success message.
     */
    fun submitMasterWeighmentRegister(rmWeighmentRegister: MasterWeightmentRegister) {
        Timber.d("Submitting weighment register...")

        userRepository.insertMasterWeighmentRegister(rmWeighmentRegister) { errorType, responseMessage ->
            when {
                errorType != null -> {
                    Timber.e("API Error: $errorType")
                    _errorMessage.postValue(responseMessage ?: errorType)
                }
                else -> {
                    Timber.d("API Success: $responseMessage")
                    _successMessage.postValue(responseMessage)
                }
            }
        }
    }

    /**
     * Sends one coil record. Failures post the server message or the error type, and success posts
     * the response message, even a null one.
     */
    fun submitCoilWeighment(coilWeighment: CoilData) {
        Timber.d("Starting coil weighment submission...")

        userRepository.insertCoilWeighment(coilWeighment) { errorType, responseMessage ->
            when {
                errorType != null -> {
                    Timber.e("Coil weighment submission failed: $errorType")
                    _errorMessage.postValue(responseMessage ?: errorType)
                }
                else -> {
                    Timber.d("Coil weighment submitted successfully: $responseMessage")
                    _successMessage.postValue(responseMessage)
                }
            }
        }
    }
}
