package fr.talbetra.qinqo.lieux

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import fr.talbetra.qinqo.R

/**
 * Efface le visuel d'éclair une fois le coffre résolu.
 *
 * Il réinitialise uniquement le visuel : halo éteint, éclair actif désactivé, fond primaire
 * restauré.
 */
suspend fun reinitialiserEclairCoffre(
    coffreResolue: MutableState<Boolean>,
    haloVisible: MutableState<Boolean>,
    eclairActif: MutableState<Boolean>,
    fondCourant: MutableIntState,
) {
    // Does nothing while the safe is unsolved, so the strike loop keeps control of these visuals
    // until then.
    if (!coffreResolue.value) return

    haloVisible.value = false
    eclairActif.value = false
    fondCourant.intValue = R.drawable.lieu_coffre_fort_fond
}
