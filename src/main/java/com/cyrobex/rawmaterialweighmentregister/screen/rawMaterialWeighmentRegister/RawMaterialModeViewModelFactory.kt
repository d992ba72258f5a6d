/*
 * Builds a RawMaterialViewModel around the given UserRepository for ViewModelProvider. create
 * returns that type, cast to T, for any modelClass, so callers must request RawMaterialViewModel.
 */
package com.cyrobex.rawmaterialweighmentregister.screen.rawMaterialWeighmentRegister

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.cyrobex.rawmaterialweighmentregister.userRepository.UserRepository

class RawMaterialModeViewModelFactory(private val userRepository: UserRepository) :
    ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        RawMaterialViewModel(userRepository) as T
}
