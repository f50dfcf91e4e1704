package fr.talbetra.qinqo

import kotlinx.coroutines.delay

suspend fun reinitialiserSpecialPretresseApres10s() {
    // Clearing happens only if these 10 s pass without cancellation.
    delay(10000)
    // Forget the last executed special once the delay has passed
    ReactionScenario.dernierSpecialExecute = null
}
