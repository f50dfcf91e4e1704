/*
 * Clears the shared ReactionScenario.dernierSpecialExecute marker after ten seconds.
 */
package fr.talbetra.qinqo

import kotlinx.coroutines.delay

suspend fun reinitialiserSpecialApres10s() {
    delay(10000)
    ReactionScenario.dernierSpecialExecute = null
}
