package com.cyrobex.rawmaterialweighmentregister.modal

data class PartRejReason(val PKId: Int, val reasonDesc: String) {
    /** The dropdown row, and the text that typing narrows. */
    override fun toString() = reasonDesc
}
