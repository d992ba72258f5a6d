package com.cyrobex.rawmaterialweighmentregister.modal

data class CoilRejReason(val PKId: Int, val reasonDesc: String) {
    /** The dropdown row, and the text that typing narrows. */
    override fun toString() = reasonDesc
}
