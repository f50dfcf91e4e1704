/*
 * Holds a video's Int reference with an optional orientation, callbacks for the end and first
 * frame, and a Boolean flag.
 */
package fr.talbetra.qinqo.data.model

data class VideoBD(
    val videoRes : Int,
    val forceOrientation : Int? = 0,
    val onEnd : (()->Unit)? = null,
    val onFirstFrame : (()->Unit)? = null,
    val jouerEnSensInverse : Boolean = false
)
