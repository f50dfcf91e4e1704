/*
 * Draws the church slide-projector scene and drives its small puzzle from string flags in the
 * player's scenario state. Taps on the candle-holder zone or the cover zone play a sound, and in
 * its callback ask the view model to change those flags. The flags are read again on each
 * recomposition and decide the layered images, the clickable zones and the effects. Keyed effects
 * then run the flicker loops, the music and the translatable-text override. Each loop stops when
 * its key changes, because Compose restarts the effect.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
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

@Composable
fun DiaposEglise(
    isAllumee: Boolean = false,
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    modifier: Modifier = Modifier
) {
    // A null player state is treated as an empty flag map, so every flag below falls back to
    // false, and the slide number falls back to 1.
    val joueur = viewModel.etatJoueur.observeAsState().value
    val etats  = joueur?.etatsScenario ?: emptyMap()

    // A missing key gives false here, because a null receiver never equals "true".
    val dejaAllumee      = etats["is_diapos_eglise_deja_allumees"].equals("true", ignoreCase = true)
    val diaposActives    = etats["diapos_eglise_projetees"].equals("true", ignoreCase = true)
    // A slide number that fails to parse becomes 1, and any other value is clamped into 1..13. For
    // example, "20" gives 13, "0" gives 1 and "abc" gives 1.
    val numeroDiapo      = etats["numero_diapo_projetee_eglise"]?.toIntOrNull()?.coerceIn(1, 13) ?: 1
    // A running projection always counts as having the cover on the candle holder, even if the
    // cover flag itself was never set.
    val cacheSurBougeoir = diaposActives || etats["diapos_eglise_cache_sur_bougeoir"].equals("true", ignoreCase = true)
    val bougeoirAllume   = isAllumee || dejaAllumee

    // Flamme qui vacille (bougeoir avec cache)
    var flammeAvecCacheActive by rememberSaveable { mutableStateOf(0) }
    // Alpha papillotant de la diapo (1f = nette, 0.8f = légèrement floue)
    var alphaDiapo by remember { mutableFloatStateOf(1.0f) }
    // Papillotement de la zone projetée
    var projeteActive by remember { mutableStateOf(true) }

    // Enregistre la première allumage dans l'état persistant
    LaunchedEffect(isAllumee) {
        // The write happens only the first time, so later compositions with isAllumee true do not
        // write the flag again.
        if (isAllumee && !dejaAllumee) {
            changerEtatScenario("is_diapos_eglise_deja_allumees", true, viewModel)
        }
    }

    // Auto-projection si cache déjà posé sur le bougeoir allumé
    LaunchedEffect(bougeoirAllume, cacheSurBougeoir, diaposActives) {
        // The projection starts by itself once the candle is lit and the cover is on it. For
        // example, lit=true, cover=true and active=false sets slide 1 and active=true. The next
        // composition then sees active=true and skips this write.
        if (bougeoirAllume && cacheSurBougeoir && !diaposActives) {
            viewModel.majEtatsScenario(mapOf(
                "diapos_eglise_projetees"              to "true",
                "numero_diapo_projetee_eglise"         to "1",
                "diapos_eglise_cache_sur_bougeoir"     to "true"
            ))
        }
    }

    // ── Boucles de scintillement ────────────────────────────────────────────

    // Scintillement flamme avec cache : alterne toutes les 300 ms
    LaunchedEffect(diaposActives) {
        if (!diaposActives) return@LaunchedEffect
        // The loop runs until the effect is cancelled, which happens when diaposActives changes or
        // the scene leaves composition.
        while (true) {
            delay(300L)
            // Flips between frames 0 and 1, which select the cache1 and cache2 candle images
            // further down.
            flammeAvecCacheActive = (flammeAvecCacheActive + 1) % 2
        }
    }

    // Papillotement de la diapo : alpha aléatoire entre 0.8 et 1.0 toutes les 140 ms
    LaunchedEffect(diaposActives) {
        if (diaposActives) {
            while (true) {
                // nextFloat is in [0, 1), so alpha stays in [0.8, 1.0).
                alphaDiapo = 0.8f + kotlin.random.Random.nextFloat() * 0.2f
                delay(140L)
            }
        } else {
            // Resets to fully opaque so that a later projection does not start at a leftover
            // flickered alpha.
            alphaDiapo = 1.0f
        }
    }

    // ── Traduction ──────────────────────────────────────────────────────
    LaunchedEffect(diaposActives, numeroDiapo) {
        val texteDiapo = getTexteTraduisibleDiapoEglise(numeroDiapo)
        // Blank texts, such as the one for slide 13, are not sent on to ajouterSymbolesInconnus.
        if (diaposActives && texteDiapo.isNotBlank()) viewModel.ajouterSymbolesInconnus(texteDiapo, navController, true)
        // The override is set every time the slide changes and is cleared when the projection
        // stops.
        viewModel.uiState.value = if (diaposActives) {
            viewModel.uiState.value.copy(texteTraduisibleOverride = texteDiapo)
        } else {
            viewModel.uiState.value.copy(texteTraduisibleOverride = "")
        }
    }

    // Papillotement aléatoire du faisceau projecteur (5s+, optionnel frame 2 à 500ms)
    LaunchedEffect(diaposActives) {
        // With no projection the beam is left visible, so the effect sets the flag and exits
        // without looping.
        if (!diaposActives) {
            projeteActive = true
            return@LaunchedEffect
        }
        projeteActive = true
        delay(5000L) // Première interruption aléatoire après 5 secondes
        // One cycle is a 50 ms blackout, then, on a coin toss, a second 50 ms blackout after a 500
        // ms pause, then 5 s of steady light.
        while (true) {
            val hasFrame2 = kotlin.random.Random.nextBoolean()
            projeteActive = false
            delay(50L)
            projeteActive = true
            if (hasFrame2) {
                delay(500L)
                projeteActive = false
                delay(50L)
                projeteActive = true
            }
            delay(5000L)
        }
    }

    // Musique de projection
    LaunchedEffect(diaposActives) {
        // Forces the slide music while the projection runs and releases it when the projection
        // stops.
        if (diaposActives) viewModel.jukebox.activerAmbianceForcee(musiqueDiapo, viewModel)
        else viewModel.jukebox.desactiverAmbianceForcee(viewModel, true)
    }

    // Releases the forced music when the scene leaves composition, because the keyed effect above
    // does not run on disposal.
    DisposableEffect(Unit) { onDispose { viewModel.jukebox.desactiverAmbianceForcee(viewModel, true) } }

    // The zone list is rebuilt on each recomposition, so every zone lambda acts on the flag values
    // of the latest composition.
    val zones = buildList {
        // Zone du bougeoir : toujours présente
        add(ZoneClicable(PixelRect(772, 414, 146, 213), {
            if (diaposActives) {
                viewModel.jukebox.jouerBruit(R.raw.verre_tapper) {
                    // Moves to the next slide and wraps from 13 back to 1. The new number is
                    // written only after the tap sound's callback runs.
                    val diapoSuivante = if (numeroDiapo < 13) numeroDiapo + 1 else 1
                    viewModel.majEtatsScenario(mapOf("numero_diapo_projetee_eglise" to diapoSuivante.toString()))
                }
            } else if (cacheSurBougeoir) {
                viewModel.jukebox.jouerBruit(R.raw.verre_tapper) {
                    viewModel.majEtatsScenario(mapOf("diapos_eglise_cache_sur_bougeoir" to "false"))
                }
            } else if (!bougeoirAllume) {
                // The alert appears only when the candle is unlit and has no cover. A lit,
                // uncovered candle holder does nothing when tapped.
                viewModel.triggerScenario("ALERTE", "On dirait une sorte de bougeoir, il y a une petite mèche qui dépasse.")
            }
        }))
        // Zone cache : présente uniquement tant qu'on n'a pas posé le cache
        if (!diaposActives && !cacheSurBougeoir) {
            // The cover zone disappears as soon as the cover is placed or the projection runs.
            add(ZoneClicable(PixelRect(955, 488, 109, 141), {
                if (!diaposActives && !cacheSurBougeoir) {
                    // Jouer le son tapper, puis le cache apparaît
                    viewModel.jukebox.jouerBruit(R.raw.verre_tapper) {
                        viewModel.majEtatsScenario(mapOf("diapos_eglise_cache_sur_bougeoir" to "true"))
                    }
                }
            }))
        }
    }

    // Children are drawn in order, so each image below is stacked over the ones before it.
    LieuGestionnaire(modifier, 0, zones) {
        // Fond TOUJOURS affiché en arrière-plan (peu importe l'état des diapos)
        Image(
            painter      = painterResource(R.drawable.lieu_diapos_eglise_fond),
            contentDescription = "Fond Diapos Église",
            modifier     = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Overlay diapo par-dessus le fond si active et qu'on ne papillotte pas (papillotement de s'éteindre)
        if (diaposActives && projeteActive) {
            // Slide 13 has no image, so only the background, the candle holder and the beam show
            // for it.
            val res = getDiapoEgliseResource(numeroDiapo)
            if (res != null) {
                Image(painter = painterResource(res), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop, alpha = alphaDiapo)
            }
        }

        // Logique des bougeoirs et du cache
        // 1. Diapos actives → Alterner cache 1 et cache 2
        // 2. Cache posé + Non allumée → On voit le cache posé
        // 3. Cache posé + Allumée → On voit le cache AVEC la flamme cache 1
        // 4. Non allumée (ni cache) → aucun bougeoir dessiné
        // 5. Allumée (ni cache) → Flamme seule
        if (diaposActives) {
            // While projecting, the two cover-and-flame frames alternate every 300 ms, as set by
            // the flame loop.
            val bougeoirRes = if (flammeAvecCacheActive == 0) R.drawable.lieu_diapos_eglise_bougeoir_allume_avec_cache1 else R.drawable.lieu_diapos_eglise_bougeoir_allume_avec_cache2
            Image(painter = painterResource(bougeoirRes), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else if (bougeoirAllume && cacheSurBougeoir) {
            Image(painter = painterResource(R.drawable.lieu_diapos_eglise_bougeoir_allume_avec_cache1), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else if (bougeoirAllume && !cacheSurBougeoir) {
            Image(painter = painterResource(R.drawable.lieu_diapos_eglise_bougeoir_allume), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        } else if (!bougeoirAllume && cacheSurBougeoir) {
            // Cache posé + Non allumée — Afficher l'image éteinte AVEC le cache
            Image(painter = painterResource(R.drawable.lieu_diapos_eglise_bougeoir_eteint_avec_cache), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }

        // Cache posé sur le côté — toujours dessiné au-dessus du fond et du bougeoir
        if (!diaposActives && !cacheSurBougeoir) {
            Image(
                painter      = painterResource(R.drawable.lieu_diapos_eglise_cache_sur_le_cote),
                contentDescription = null,
                modifier     = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        // Faisceau du projecteur par-dessus tout
        if (diaposActives && projeteActive) {
            Image(painter = painterResource(R.drawable.lieu_diapos_eglise_faisceau_eclairant), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
    }
    // The context is read in composition because the preload coroutine below cannot read
    // composition locals.
    val context = LocalContext.current
    // Runs once per entry into the scene. It loads each drawable off the main thread and discards
    // the results.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.Default) {
            val drawables = listOf(
                R.drawable.lieu_diapos_eglise_fond,
                R.drawable.lieu_diapos_eglise_bougeoir_eteint_avec_cache,
                R.drawable.lieu_diapos_eglise_bougeoir_allume,
                R.drawable.lieu_diapos_eglise_bougeoir_allume_avec_cache1,
                R.drawable.lieu_diapos_eglise_bougeoir_allume_avec_cache2,
                R.drawable.lieu_diapos_eglise_cache_sur_le_cote,
                R.drawable.lieu_diapos_eglise_faisceau_eclairant,
                R.drawable.lieu_diapos_eglise_diapo1,
                R.drawable.lieu_diapos_eglise_diapo2,
                R.drawable.lieu_diapos_eglise_diapo3,
                R.drawable.lieu_diapos_eglise_diapo4,
                R.drawable.lieu_diapos_eglise_diapo5,
                R.drawable.lieu_diapos_eglise_diapo6,
                R.drawable.lieu_diapos_eglise_diapo7,
                R.drawable.lieu_diapos_eglise_diapo8,
                R.drawable.lieu_diapos_eglise_diapo9,
                R.drawable.lieu_diapos_eglise_diapo10,
                R.drawable.lieu_diapos_eglise_diapo11,
                R.drawable.lieu_diapos_eglise_diapo12,
                // La diapo 13 n'a pas d'image
            )
            drawables.forEach { resId -> ContextCompat.getDrawable(context, resId) }
        }
    }
    // Préchargement du son du tapper pour le premier déclenchement
    viewModel.jukebox.preloadBruits(R.raw.verre_tapper)
}

/**
 * Maps a slide number to its image. The else branch returns slide 1, but the caller's clamp to
 * 1..13 means it is never reached from there.
 */
private fun getDiapoEgliseResource(numero: Int): Int? {
    return when (numero) {
        1  -> R.drawable.lieu_diapos_eglise_diapo1
        2  -> R.drawable.lieu_diapos_eglise_diapo2
        3  -> R.drawable.lieu_diapos_eglise_diapo3
        4  -> R.drawable.lieu_diapos_eglise_diapo4
        5  -> R.drawable.lieu_diapos_eglise_diapo5
        6  -> R.drawable.lieu_diapos_eglise_diapo6
        7  -> R.drawable.lieu_diapos_eglise_diapo7
        8  -> R.drawable.lieu_diapos_eglise_diapo8
        9  -> R.drawable.lieu_diapos_eglise_diapo9
        10 -> R.drawable.lieu_diapos_eglise_diapo10
        11 -> R.drawable.lieu_diapos_eglise_diapo11
        12 -> R.drawable.lieu_diapos_eglise_diapo12
        13 -> null  // rien à projeter
        else -> R.drawable.lieu_diapos_eglise_diapo1
    }
}

/**
 * Gives the translatable text for slides 1 to 12, and an empty string for 13 or any other number.
 */
private fun getTexteTraduisibleDiapoEglise(numero: Int): String {
    return when (numero) {
        1  -> "B<SJGB7"
        2  -> "B7\"B0"
        3  -> "B8cDB7"
        4  -> "B7jB<jB8cE"
        5  -> "B9o("
        6  -> "B6Mh"
        7  -> "B6cDB7jB8"
        8  -> "B<SJvB0"
        9  -> "<ISX6"
        10 -> "6ASX<I"
        11 -> "g<IevB6"
        12 -> "B6AT^"
        else -> ""
    }
}
