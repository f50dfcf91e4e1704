/*
 * Describes one image step: resource id, a fade-in duration defaulting to 1300, and an optional
 * callback.
 */
package fr.talbetra.qinqo.data.model

data class CaseBDSequence(
    val imageRes: Int,
    val fadeInMillis: Int = 1300,
    val onShown: (() -> Unit)? = null
)
