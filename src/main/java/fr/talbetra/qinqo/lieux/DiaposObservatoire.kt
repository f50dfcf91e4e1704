/*
 * Draws the observatory slide projector scene and runs its small state machine from scenario flags
 * stored in the player state, which is observed from the view model. Three stored flags decide
 * which layers sit over the background and which click zones exist: the candle holder is lit, the
 * cover is on it, and the projection is running. A slide number from 1 to 12 is stored as well.
 * Clicks only write new flag values through the view model. The recomposition that follows
 * re-reads them and restarts the keyed effects, which start or stop the flicker loops, the forced
 * music and the per-slide text.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.core.content.ContextCompat
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.PixelRect
import fr.talbetra.qinqo.composables.ZoneClicable
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.son.musiqueDiapo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.random.Random

@Composable
fun DiaposObservatoire(
    isAllumee: Boolean = false,
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    modifier: Modifier = Modifier
) {
    // observeAsState without an initial value yields null until the LiveData emits, so the scene
    // first composes with an empty map: every flag is false and the slide is 1.
    val currentState = viewModel.etatJoueur.observeAsState().value
    val currentEtatsScenario = currentState?.etatsScenario ?: emptyMap()
    // A flag counts as set only when its value is "true", ignoring case. A missing key or any
    // other string reads as false.
    val isAlluméeDepuisScénario = currentEtatsScenario["is_diapos_observatoire_deja_allumees"]?.equals("true", ignoreCase = true) == true
    val surveilleChezSoiPersiste = currentEtatsScenario["diapos_observatoire_projetees"]?.equals("true", ignoreCase = true) == true
    // A missing or non-numeric value falls back to 1, and numbers are clamped, so "15" becomes 12
    // and "0" becomes 1.
    val diapoNumeroPersiste = currentEtatsScenario["numero_diapo_projetee_observatoire"]?.toIntOrNull()?.coerceIn(1, 12) ?: 1

    // A running projection implies the cover is on the holder, even if the cover key itself says
    // "false", so every later branch treats projecting as covered.
    val cacheSurBougehoirPersiste = surveilleChezSoiPersiste
        || currentEtatsScenario["diapos_observatoire_cache_sur_bougeoir"]?.equals("true", ignoreCase = true) == true

    // The holder counts as lit if the caller says so for this composition or if lighting was
    // stored earlier.
    val effectiveIsAllumee = isAllumee || isAlluméeDepuisScénario

    // --- Animations ---
    val bougeoirFrameIndex = rememberSaveable { mutableStateOf(0) }
    // This is keyed on the projection flag, so turning it off cancels the loop. The frame index
    // keeps its last value. While projecting, the index toggles 0, 1, 0 and so on every 300 ms.
    LaunchedEffect(surveilleChezSoiPersiste) {
        if (!surveilleChezSoiPersiste) return@LaunchedEffect
        delay(300)
        while (true) {
            bougeoirFrameIndex.value = (bougeoirFrameIndex.value + 1) % 2
            delay(300)
        }
    }

    val diapoAlpha = remember { mutableFloatStateOf(1f) }
    LaunchedEffect(surveilleChezSoiPersiste) {
        if (!surveilleChezSoiPersiste) {
            diapoAlpha.floatValue = 1f
            return@LaunchedEffect
        }
        while (true) {
            // nextFloat is in [0, 1), so the alpha falls in [0.8, 1.0) and changes every 140 ms.
            diapoAlpha.floatValue = Random.nextFloat() * 0.2f + 0.8f // Oscillation entre 0.8 et 1.0
            delay(140)
        }
    }

    // --- Logique Machine ---
    LaunchedEffect(isAllumee) {
        // Lighting is stored only once, when the caller passes true and the flag is not yet
        // stored. After that the holder stays lit even if the scene is later shown with isAllumee
        // false.
        if (isAllumee && !isAlluméeDepuisScénario) {
            changerEtatScenario("is_diapos_observatoire_deja_allumees", true, viewModel)
        }
    }

    // Bougeoir allumé avec le cache posé dessus : la projection démarre à la première diapo
    LaunchedEffect(effectiveIsAllumee, cacheSurBougehoirPersiste, surveilleChezSoiPersiste) {
        // Once the holder is lit and covered but not yet projecting, one update writes three keys
        // and restarts at slide 1. That write makes the projection flag true, so this condition
        // fails on the next run and the update is not repeated.
        if (effectiveIsAllumee && cacheSurBougehoirPersiste && !surveilleChezSoiPersiste) {
            viewModel.majEtatsScenario(
                mapOf(
                    "diapos_observatoire_projetees" to "true",
                    "numero_diapo_projetee_observatoire" to "1",
                    "diapos_observatoire_cache_sur_bougeoir" to "true"
                )
            )
        }
    }


    // This reruns on every slide change. Slide 12 maps to empty text, so no symbols are added for
    // it.
    LaunchedEffect(surveilleChezSoiPersiste, diapoNumeroPersiste) {
        val texte = getTexteTraduisibleDiapoObservatoire(diapoNumeroPersiste)
        if (surveilleChezSoiPersiste && texte.isNotBlank()) {
            viewModel.ajouterSymbolesInconnus(texte, navController, true)
        }
        // The override is cleared to an empty string when not projecting, and otherwise holds the
        // current slide's text. The whole uiState value is replaced with a copy.
        viewModel.uiState.value = viewModel.uiState.value.copy(texteTraduisibleOverride = if (!surveilleChezSoiPersiste) "" else texte)
    }

    // Despite its name, this is a visibility switch: false hides both the beam and the slide
    // image.
    val faisceauAlpha = remember { mutableStateOf(true) }
    LaunchedEffect(surveilleChezSoiPersiste) {
        faisceauAlpha.value = true
        if (!surveilleChezSoiPersiste) return@LaunchedEffect
        // The beam stays steady for 5 s. Each cycle then blacks it out for 50 ms, and half the
        // time a second 50 ms blackout follows 500 ms later, giving cycles of about 5.05 s or 5.6
        // s.
        delay(5000)
        while (true) {
            val doubleBlink = Random.nextBoolean()
            faisceauAlpha.value = false
            delay(50)
            faisceauAlpha.value = true
            if (doubleBlink) {
                delay(500)
                faisceauAlpha.value = false
                delay(50)
                faisceauAlpha.value = true
            }
            delay(5000)
        }
    }

    // --- Jukebox ---
    LaunchedEffect(surveilleChezSoiPersiste) {
        // The forced ambience follows the projection flag. On the first composition with the flag
        // false, this still calls the deactivation.
        if (surveilleChezSoiPersiste) {
            viewModel.jukebox.activerAmbianceForcee(musiqueDiapo, viewModel)
        } else {
            viewModel.jukebox.desactiverAmbianceForcee(viewModel, true)
        }
    }

    // Leaving the scene turns the forced music off, whatever the flags are.
    DisposableEffect(Unit) {
        onDispose { viewModel.jukebox.desactiverAmbianceForcee(viewModel, true) }
    }

    // Branches are checked in priority order: projecting, then covered, then unlit. A lit,
    // uncovered holder does nothing on click.
    fun onClickBougeoir() {
        if (surveilleChezSoiPersiste) {
            viewModel.jukebox.jouerBruit(R.raw.verre_tapper) {
                // Slides advance with wrap-around, so 12 goes to 1. Slide 11 advances to 12, which
                // has no image and no text. The write is passed as the callback given to
                // jouerBruit.
                val nextNumber = if (diapoNumeroPersiste < 12) diapoNumeroPersiste + 1 else 1
                viewModel.majEtatsScenario(mapOf("numero_diapo_projetee_observatoire" to nextNumber.toString()))
            }
        } else if (cacheSurBougehoirPersiste) {
            // Covered but not projecting: the click takes the cover back off. While projecting the
            // cover flag is also true, but the first branch wins.
            viewModel.jukebox.jouerBruit(R.raw.verre_tapper) { viewModel.majEtatsScenario(mapOf("diapos_observatoire_cache_sur_bougeoir" to "false")) }
        } else if (!effectiveIsAllumee) {
            // This is reached only when the holder is neither lit nor covered.
            viewModel.triggerScenario("ALERTE", "On dirait une sorte de bougeoir, il y a une petite mèche qui dépasse.")
        }
    }

    fun onClickCacheSurLeCote() {
        // The same condition gates adding this zone, so the cover can be placed only when it is
        // not already on the holder.
        if (!surveilleChezSoiPersiste && !cacheSurBougehoirPersiste) {
            viewModel.jukebox.jouerBruit(R.raw.verre_tapper) { viewModel.majEtatsScenario(mapOf("diapos_observatoire_cache_sur_bougeoir" to "true")) }
        }
    }

    LieuGestionnaire(
        modifier = modifier,
        forceOrientation = 0,
        zonesClicables = buildList {
            // Zone bougeoir
            add(ZoneClicable(PixelRect(740, 477, 122, 204), { onClickBougeoir() }))
            // Zone cache sur le côté
            if (!surveilleChezSoiPersiste && !cacheSurBougehoirPersiste) {
                // The cover zone exists only while the cover is still resting at the side.
                add(ZoneClicable(PixelRect(1008, 560, 111, 138), { onClickCacheSurLeCote() }))
            }
        }
    ) {
        // The background is emitted first, before every overlay.
        Image(painter = painterResource(R.drawable.lieu_diapos_observatoire_fond), contentDescription = "Fond Diapos Observatoire", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)

        // The slide is drawn only while the beam is visible, so each beam blink also hides the
        // slide. Slide 12 has no image and is skipped.
        if (surveilleChezSoiPersiste && faisceauAlpha.value) {
            getDiapoObservatoireResource(diapoNumeroPersiste)?.let {
                Image(
                    painter = painterResource(it),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    alpha = diapoAlpha.floatValue
                )
            }
        }

        // Holder layer cases: projecting alternates two lit frames; lit and covered shows the
        // first frame still; lit and uncovered shows the bare flame; unlit and covered shows the
        // dark cover. Unlit and uncovered draws nothing.
        if (surveilleChezSoiPersiste) {
            Image(
                painter = painterResource(
                    if (bougeoirFrameIndex.value == 0) R.drawable.lieu_diapos_observatoire_bougeoir_cache_allume1
                    else R.drawable.lieu_diapos_observatoire_bougeoir_cache_allume2
                ),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else if (effectiveIsAllumee && cacheSurBougehoirPersiste) {
            Image(painter = painterResource(R.drawable.lieu_diapos_observatoire_bougeoir_cache_allume1), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else if (effectiveIsAllumee && !cacheSurBougehoirPersiste) {
            Image(painter = painterResource(R.drawable.lieu_diapos_observatoire_bougeoir_allume), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else if (!effectiveIsAllumee && cacheSurBougehoirPersiste) {
            Image(painter = painterResource(R.drawable.lieu_diapos_observatoire_bougeoir_cache_eteint), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }

        if (!surveilleChezSoiPersiste && !cacheSurBougehoirPersiste && effectiveIsAllumee) {
            Image(painter = painterResource(R.drawable.lieu_diapos_observatoire_bougeoir_allume), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }

        // Once the cover is on the holder, this layer masks the spot at the side where it rested.
        if (surveilleChezSoiPersiste || cacheSurBougehoirPersiste) {
            Image(painter = painterResource(R.drawable.lieu_diapos_observatoire_masquer_cache_sur_cote), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        if (surveilleChezSoiPersiste && faisceauAlpha.value) {
            Image(painter = painterResource(R.drawable.lieu_diapos_observatoire_faisceau), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
    }

    // --- Préchargement des images---
    val context = LocalContext.current
    // The drawables are decoded once on the Default dispatcher when the scene enters composition.
    // The results are discarded.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.Default) {
            listOf(
                R.drawable.lieu_diapos_observatoire_fond, R.drawable.lieu_diapos_observatoire_bougeoir_allume, R.drawable.lieu_diapos_observatoire_bougeoir_cache_allume1,
                R.drawable.lieu_diapos_observatoire_bougeoir_cache_allume2, R.drawable.lieu_diapos_observatoire_bougeoir_cache_eteint, R.drawable.lieu_diapos_observatoire_masquer_cache_sur_cote,
                R.drawable.lieu_diapos_observatoire_faisceau, R.drawable.lieu_diapos_observatoire_diapo1, R.drawable.lieu_diapos_observatoire_diapo2, R.drawable.lieu_diapos_observatoire_diapo3,
                R.drawable.lieu_diapos_observatoire_diapo4, R.drawable.lieu_diapos_observatoire_diapo5, R.drawable.lieu_diapos_observatoire_diapo6, R.drawable.lieu_diapos_observatoire_diapo7,
                R.drawable.lieu_diapos_observatoire_diapo8, R.drawable.lieu_diapos_observatoire_diapo9, R.drawable.lieu_diapos_observatoire_diapo10, R.drawable.lieu_diapos_observatoire_diapo11
            ).forEach { ContextCompat.getDrawable(context, it) }
        }
    }
    // The tapping sound used by both click handlers is handed to the jukebox ahead of time.
    viewModel.jukebox.preloadBruits(R.raw.verre_tapper)
}

/**
 * Slide 12 maps to null, meaning no slide image is drawn. Numbers outside 1 to 12 fall back to the
 * first slide, although the caller already clamps its input.
 */
private fun getDiapoObservatoireResource(numero: Int): Int? = when (numero) {
    1 -> R.drawable.lieu_diapos_observatoire_diapo1
    2 -> R.drawable.lieu_diapos_observatoire_diapo2
    3 -> R.drawable.lieu_diapos_observatoire_diapo3
    4 -> R.drawable.lieu_diapos_observatoire_diapo4
    5 -> R.drawable.lieu_diapos_observatoire_diapo5
    6 -> R.drawable.lieu_diapos_observatoire_diapo6
    7 -> R.drawable.lieu_diapos_observatoire_diapo7
    8 -> R.drawable.lieu_diapos_observatoire_diapo8
    9 -> R.drawable.lieu_diapos_observatoire_diapo9
    10 -> R.drawable.lieu_diapos_observatoire_diapo10
    11 -> R.drawable.lieu_diapos_observatoire_diapo11
    12 -> null
    else -> R.drawable.lieu_diapos_observatoire_diapo1
}

/**
 * Each slide's text goes to ajouterSymbolesInconnus and to the override. Slide 12 and any other
 * number give an empty string, which the caller skips for symbols.
 */
private fun getTexteTraduisibleDiapoObservatoire(numero: Int): String = when (numero) {
    1 -> "kj&{1"
    2 -> "C7|"
    3 -> "k\"B0\nkcG"
    4 -> "&cEB6"
    5 -> "&Jv2B6"
    6 -> "kym"
    7 -> "B9lm\nB9Kk"
    8 -> "B0*\nr--"
    9 -> "B7)"
    10 -> "k\$m"
    11 -> "&\"B0\n&AcG"
    else -> ""
}
