package com.cyrobex.rawmaterialweighmentregister.modal

/** A raw material weighment register entry for one box. */
data class RMWeighmentRegister(
    val boxNo: String,
    val siteId: Int,
    val itemCode: String,
    val supplierWeight: Double,
    val boxStickerWeight: Double,
    val netWeight: Double,
    val flatBeltWeight: Double,
    val meplWeight: Double,
    val status: String,
    val deviceId: String?,
    val userCode: String?,
    val entryDateTime: String
)
