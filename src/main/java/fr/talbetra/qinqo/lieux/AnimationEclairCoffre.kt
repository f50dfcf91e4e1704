package fr.talbetra.qinqo.lieux

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.delay
import kotlin.random.Random

/**
 * Lance et pilote les éclairs d'attente du coffre tant qu'il n'est pas résolu.
 *
 * La séquence est :
 * - attente aléatoire sans effet visible ;
 * - un premier halo accompagné d'un bruit d'électricité ;
 * - pause aléatoire, puis deux halos rapprochés ;
 * - pause, puis frappe de l'éclair avec alternance des fonds ;
 * - retour au fond primaire.
 *
 * Si le joueur manipule la poignée au moment de la frappe, le jeton de validation est incrémenté
 * pour forcer la validation de la position courante.
 */
suspend fun animationEclairCoffre(
    viewModel: QinqoViewModel,
    coffreResolue: MutableState<Boolean>,
    haloVisible: MutableState<Boolean>,
    eclairActif: MutableState<Boolean>,
    isDragging: MutableState<Boolean>,
    interactionBloquee: MutableState<Boolean>,
    forceValidationToken: MutableIntState,
    fondCourant: MutableIntState,
) {
    while (true) {
        if (coffreResolue.value) return

        // Attente aléatoire entre 4 et 8 secondes.
        delay(Random.nextLong(4000L, 8001L))
        // Checked after every wait since the safe may be solved meanwhile; nextLong excludes its
        // upper bound, so 8001 allows exactly 8000 ms.
        if (coffreResolue.value) return

        // Premier halo.
        viewModel.jukebox.jouerBruit(R.raw.electricite_au_loin)
        haloVisible.value = true
        delay(200)
        // The halo is cleared before the solved check, so returning never leaves it on.
        haloVisible.value = false
        if (coffreResolue.value) return

        // Pause aléatoire entre 1 et 2 secondes.
        delay(Random.nextLong(1000L, 2001L))
        if (coffreResolue.value) return

        // Deuxième halo.
        viewModel.jukebox.jouerBruit(R.raw.electricite_au_loin)
        haloVisible.value = true
        delay(200)
        haloVisible.value = false
        if (coffreResolue.value) return
        delay(200)
        if (coffreResolue.value) return

        // Troisième halo.
        viewModel.jukebox.jouerBruit(R.raw.electricite_au_loin)
        haloVisible.value = true
        delay(200)
        haloVisible.value = false
        if (coffreResolue.value) return

        // Pause courte avant la frappe finale.
        delay(1000)
        if (coffreResolue.value) return

        // Éclair : force la validation si le joueur manipule la poignée, puis alterne les fonds.
        viewModel.jukebox.jouerBruit(R.raw.eclair_frappe)
        eclairActif.value = true
        if (isDragging.value && !interactionBloquee.value) {
            // Raised only when the strike finds the player dragging with interaction unblocked.
            forceValidationToken.intValue = forceValidationToken.intValue + 1
        }
        // Six cycles of two 100 ms frames give about 1.2 s of flicker.
        repeat(6) {
            // return@repeat only ends this iteration; the remaining ones pass quickly and the
            // primary background is still restored below.
            if (coffreResolue.value) return@repeat
            fondCourant.intValue = R.drawable.lieu_coffre_fort_eclair_fond1
            delay(100)
            if (coffreResolue.value) return@repeat
            fondCourant.intValue = R.drawable.lieu_coffre_fort_eclair_fond2
            delay(100)
        }
        // Retour au fond primaire avant de ranger l'éclair.
        fondCourant.intValue = R.drawable.lieu_coffre_fort_fond
        // Also reached when the safe is solved mid-strike, so the flag is off before the top check
        // of the loop returns.
        eclairActif.value = false
    }
}
