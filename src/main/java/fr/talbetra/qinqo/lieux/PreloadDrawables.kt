/*
 * Loads eleven fixed drawable resources one after another through ContextCompat and keeps none of
 * the results, so only the loading work itself has an effect.
 */
package fr.talbetra.qinqo.lieux

import android.content.Context
import androidx.core.content.ContextCompat
import fr.talbetra.qinqo.R

fun preloadDrawables(context: Context) {
    // Adding or removing an id here is the only change needed to alter what gets loaded.
    val drawables = listOf(
        R.drawable.lieu_bibliotheque_ile_savoir_livre_ouvert,
        R.drawable.lieu_bibliotheque_ile_savoir_fond_section1,
        R.drawable.lieu_bibliotheque_ile_savoir_fond_section2,
        R.drawable.lieu_bibliotheque_ile_savoir_fond_section3,
        R.drawable.lieu_bibliotheque_ile_savoir_fond_section4,
        R.drawable.lieu_bibliotheque_ile_savoir_fond_section5,
        R.drawable.lieu_bibliotheque_ile_savoir_fond_section6,
        R.drawable.lieu_bibliotheque_ile_savoir_fond_section7,
        R.drawable.lieu_bibliotheque_ile_savoir_fond_section8,
        R.drawable.lieu_bibliotheque_ile_savoir_fond_section9,
        R.drawable.lieu_bibliotheque_ile_savoir_fond_section10
    )

    // Each returned Drawable is discarded.
    drawables.forEach { resId ->
        ContextCompat.getDrawable(context, resId)
    }
}
