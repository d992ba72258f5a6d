package com.cyrobex.rawmaterialweighmentregister.modal

/** The verified coil weight record that the entry screen submits. */
data class CoilData(
    val boxNo: String,
    val coilWidth: Double,
    val coilThickness: Double,
    val theoreticalLength: Double,
    val partWeight: Double,
    val partLength: Double,
    val partQuantity: Double,
    val totalLength: Double,
    val endPieceValues: String,
    val totalEndPieceLength: Double,
    val totalRejectedLength: Double,
    val rejectionQty: Double,
    val totalPartWeight: Double,
    val differenceLength: Double,
    val coilRejReasonId: Int,
    val partRejReasonId: Int,
    val status: String,
    val deviceId: String?,
    val userCode: String?,
    val entryDateTime: String,
    val netWeight: Double?,
    val meplWeight: Double?,
    val rejectionWeight: Double
)
