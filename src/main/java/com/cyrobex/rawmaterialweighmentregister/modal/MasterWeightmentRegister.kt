package com.cyrobex.rawmaterialweighmentregister.modal

/** A master weighment register entry for one box. */
data class MasterWeightmentRegister(
    val boxNo: String,
    val siteId: Int,
    val itemCode: String,
    val supplierWeight: Double,
    val boxStickerWeight: Double,
    val netWeight: Double,
    val status: String,
    val deviceId: String?,
    val userCode: String?,
    val entryDateTime: String
)
