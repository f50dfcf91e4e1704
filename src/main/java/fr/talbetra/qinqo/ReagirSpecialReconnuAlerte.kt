/*
 * After two seconds, shows an ALERTE line; in demo mode, dismissing it leads to the end-of-demo
 * TUTO message and then to a web page.
 */
package fr.talbetra.qinqo

import android.app.Application

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

import kotlinx.coroutines.delay

suspend fun reagirSpecialReconnuAlerte(isDemo: Boolean, viewModel: QinqoViewModel) {
    delay(2000)
    if (isDemo) {
        val appContext = viewModel.getApplication<Application>().applicationContext
        // Set before the alert below; when it runs, it swaps itself for the page-opening handler
        // before TUTO appears.
        viewModel.onDismissTrigger = {
            viewModel.onDismissTrigger = {
                openUrl(appContext, "https://www.editeur-jeux.example")
            }
            viewModel.triggerScenario(
                    "TUTO",
                    "Tu as fini la démo de Qinqo. Bravo ! Si l'aventure t'a plu, tu peux la continuer en achetant la version complète. De nombreux mystères restent à découvrir et 4 fins étonnantes t'attendent.",
                    "Démo terminée"
            )
        }
    }
    viewModel.triggerScenario("ALERTE", "Houlà, te fâche pas !")
}
