package com.cyrobex.rawmaterialweighmentregister.modal

/** A coil box waiting for weighment, as the server lists it. */
data class PendingBox(
    val boxNo: String,
    val itemDesc: String,
    val itemCode: String,
    val siteId: Int,
    val flatBeltWeight: Double,
    val balAltQty: Double,
    val balQty: Double,
    val convRatio: Double
) {
    /** The dropdown row, and the text that typing narrows. */
    override fun toString() = "$boxNo - $itemDesc"
}
