/*
 * Read-only value grouping a track's name, three volumes, optional bounds and optional position.
 */
package fr.talbetra.qinqo.ui.son

data class InfosMusiqueCourante(
    val nom: String,
    val volumeGlobal: Float,
    val volumeSpecifique: Float,
    val volumeEffectif: Float,
    val debut: Int?,
    val fin: Int?,
    val positionMs: Int?,
)
