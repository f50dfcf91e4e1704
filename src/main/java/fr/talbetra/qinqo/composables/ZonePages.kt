package fr.talbetra.qinqo.composables

// Structure interne pour une plage de pages et son état de déblocage
private data class ZonePages(val debut: Int, val fin: Int, val debloquee: Boolean)
