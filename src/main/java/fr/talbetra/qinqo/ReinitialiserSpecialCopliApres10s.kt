/*
 * After a ten-second delay, resets ReactionScenario.dernierSpecialExecute to null.
 */
package fr.talbetra.qinqo

import kotlinx.coroutines.delay

suspend fun reinitialiserSpecialCopliApres10s() {
    delay(10000)
    ReactionScenario.dernierSpecialExecute = null
}
