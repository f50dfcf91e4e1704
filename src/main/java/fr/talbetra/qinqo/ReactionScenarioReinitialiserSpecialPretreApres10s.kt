package fr.talbetra.qinqo

import kotlinx.coroutines.delay

suspend fun reinitialiserSpecialPretreApres10s() {
    // If cancelled during this 10 s wait, dernierSpecialExecute keeps its value.
    delay(10000)
    // Forget the last executed special once the delay has passed
    ReactionScenario.dernierSpecialExecute = null
}
