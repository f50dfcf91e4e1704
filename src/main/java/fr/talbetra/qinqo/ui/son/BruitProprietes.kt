/*
 * Holds a mutable table from sound resource id to an action duration in milliseconds; a later
 * write for the same id replaces the earlier one.
 */
package fr.talbetra.qinqo.ui.son

import fr.talbetra.qinqo.R

object BruitProprietes {
    val bruitActionMap = mutableMapOf<Int, Int>()

    init {
        // Seconds are multiplied by 1000 and truncated, which gives 130 ms here.
        setBruitTimeActionSeconds(R.raw.bouton_tourner, 0.13000001f)
        setBruitTimeActionSeconds(R.raw.levier_metalique, .05f)
    }

    fun setBruitTimeAction(resId: Int, timeActionMs: Int){
        bruitActionMap.put(resId, timeActionMs)
    }

    fun setBruitTimeActions(bulk: Map<Int, Int>){
        bruitActionMap += bulk
    }

    fun setBruitTimeActionSeconds(resId: Int, timeActionSec: Float){
        setBruitTimeAction(resId, (timeActionSec * 1000).toInt())
    }
}
