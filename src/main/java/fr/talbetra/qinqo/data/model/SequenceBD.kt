/*
 * Named sequence of cases with a default portrait orientation, which a caller can override or
 * null, plus optional start and end callbacks.
 */
package fr.talbetra.qinqo.data.model

import android.content.pm.ActivityInfo

data class SequenceBD(
    val nom: String,
    val cases: List<CaseBDSequence>,
    val forceOrientation: Int? = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
    val onStart: (() -> Unit)? = null,
    val onEnd: (() -> Unit)? = null
)
