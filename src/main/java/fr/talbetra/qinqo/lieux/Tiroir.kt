package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource

import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.isEtatScenario
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.PixelRect
import fr.talbetra.qinqo.composables.ZoneClicable
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun Tiroir(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    modifier: Modifier = Modifier
) {
    // Clés pour la sauvegarde
    val cleTiroirOuvert = remember { "is_tiroir_justin_ouvert" }
    val cleDossierDejaPris = remember { "is_tiroir_justin_dossier_deja_pris" }

    // Code à saisir sur les boutons H et B pour ouvrir le tiroir
    val motifMemoire = remember { "HBHHHBBH" }

    // --- ÉTATS INTERNES ---
    // index et erreur passent en rememberSaveable pour survivre au pivotement d'écran
    var indexSequence by rememberSaveable { mutableStateOf(0) }
    var afficherErreur by rememberSaveable { mutableStateOf(false) }

    // 🔒 On initialise directement à vrai si la sauvegarde dit que c'est déjà ouvert !
    var isTiroirOuvert by rememberSaveable { mutableStateOf(isEtatScenario(cleTiroirOuvert, viewModel)) }
    // A folder already taken in the saved scenario stays hidden and has no zone.
    var isDossierPris by rememberSaveable { mutableStateOf(isEtatScenario(cleDossierDejaPris, viewModel)) }
    var jouerCinematiqueOuverture by rememberSaveable { mutableStateOf(false) }

    val scope = rememberCoroutineScope()

    // Contexte applicatif, utilisé pour précharger et lancer la vidéo.
    val backgroundContext = LocalContext.current.applicationContext

    fun resetSequence(scope: CoroutineScope) {
        scope.launch {
            afficherErreur = false
            indexSequence = 0
        }
    }

    // Lance la cinématique vidéo d'ouverture du tiroir et enregistre l'état dans le scénario.
    fun lancerCinematiqueOuverture() {
        // Ferme les interactions pendant la cinématique (zones = emptyList automatiquement via ce flag)
        jouerCinematiqueOuverture = true

        scope.launch {
            // On attend jusqu'à 2 secondes que la vidéo soit prête en mémoire avant de la lancer.
            // Si elle n'est pas encore prête, on lance quand même.
            viewModel.awaitVideoReadyFor(R.raw.video_ouverture_tiroir, timeoutMs = 2000L)
            viewModel.lancerVideoSuperposition(
                context = backgroundContext,
                resId = R.raw.video_ouverture_tiroir,
                forceOrientation = 0,
                onEnd = {
                    // Enregistre l'état et rend la main aux interactions.
                    changerEtatScenario(cleTiroirOuvert, true, viewModel)
                    jouerCinematiqueOuverture = false
                },
                onFirstFrame = {
                    // Affiche le tiroir ouvert 500 ms plus tard.
                    scope.launch {
                        delay(500)
                        // The opened state is saved here as well as in onComplete, so the save
                        // does not rely on onComplete being called.
                        changerEtatScenario(cleTiroirOuvert, true, viewModel)
                        isTiroirOuvert = true
                    }
                }
            )
        }
    }

    fun avancerOuValider(lettre: Char, scope: CoroutineScope) {
        if (isTiroirOuvert) return  // insensible à tout clic une fois ouvert

        // The letter is checked inside the jouerBruit block, not at the moment of the click.
        viewModel.jukebox.jouerBruit(R.raw.clic) {
            if (indexSequence >= motifMemoire.length) return@jouerBruit

            // A mismatch restarts from the first letter. For example, after H, B, H a click on B
            // fails against motifMemoire[3] = 'H' and indexSequence goes back to 0.
            if (lettre == motifMemoire[indexSequence]) {
                indexSequence = indexSequence + 1
                // Only eight correct letters in a row, the whole of motifMemoire, start the
                // opening.
                if (indexSequence == motifMemoire.length) {
                    lancerCinematiqueOuverture()
                }
            } else {
                resetSequence(scope)
            }
        }
    }

    fun prendreDossier() {
        viewModel.jukebox.jouerBruit(R.raw.prendre_page) {

            // The save comes first. Once the flag is set, the folder zone and its image are gone,
            // so the folder can be taken only once.
            changerEtatScenario(cleDossierDejaPris, true, viewModel)
            isDossierPris = true

            // Ajoute le document à la bibliothèque et l'affiche une fois la fenêtre fermée
            val titreDocument = "Topim et l'incident du Trou bleu"
            // The trigger is set before the document is added, so it is already in place if that
            // call opens a window.
            viewModel.onDismissTrigger = {
                navController.allerA(Screen.document(titreDocument))
            }
            viewModel.ajouterDocumentByNom(titreDocument, navController)

            scope.launch {
                // This runs in the composable's scope, so the alert is dropped if the place leaves
                // the composition within these three seconds.
                delay(3000)
                viewModel.triggerScenario(
                    type = "ALERTE",
                    data = "Mon dieu ! Avec ça on peut faire sauter toute la mine."
                )
            }
        }
    }

    // --- ZONES CLIQUABLES ---
    val zoneH = remember { PixelRect(632, 391, 117, 63) }
    // Same x and size as zoneH, placed just below it: 473 = 391 + 63 + a 19 px gap.
    val zoneB = remember { PixelRect(632, 473, 117, 63) }
    // This rectangle overlaps the H zone, but the two are never in the zone list at the same time.
    val zoneDossier = remember { PixelRect(610, 368, 287, 68) }

    // All three flags are keys, so the list is rebuilt when any of them changes. During the video
    // the list is empty, so no further click can read motifMemoire past its last index before
    // isTiroirOuvert becomes true.
    val zones = remember(isTiroirOuvert, isDossierPris, jouerCinematiqueOuverture) {
        if (jouerCinematiqueOuverture) {
            // Ferme toutes les interactions pendant la cinématique vidéo
            emptyList()
        } else if (!isTiroirOuvert) {
            listOf(
                ZoneClicable(zoneH, { avancerOuValider('H', scope) }),
                ZoneClicable(zoneB, { avancerOuValider('B', scope) })
            )
        } else if (isTiroirOuvert && !isDossierPris) {
            listOf(
                ZoneClicable(zoneDossier, { prendreDossier() })
            )
        } else emptyList()
    }

    LieuGestionnaire(
        modifier,
        0,
        zones
    ) {
        if (!isTiroirOuvert) {
            Image(
                painter = painterResource(id = R.drawable.lieu_tiroir_fond),
                contentDescription = "Tiroir fermé",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            Image(
                painter = painterResource(id = R.drawable.lieu_tiroir_ouvert),
                contentDescription = "Tiroir ouvert",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // The folder is drawn over the open drawer until it has been taken.
            if (!isDossierPris) {
                Image(
                    painter = painterResource(id = R.drawable.lieu_tiroir_dossier),
                    contentDescription = "Dossier dans le tiroir",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }
    }

    // Pré-charge la vidéo d'ouverture du tiroir en fond dès l'affichage du lieu
    LaunchedEffect(R.raw.video_ouverture_tiroir) {
        // Keyed on the video id, so preloading runs once when the place enters the composition,
        // not on every recomposition.
        viewModel.preloadVideoBD(backgroundContext, R.raw.video_ouverture_tiroir)
    }

    // Pré-charge les sons du scénario pour éviter tout délai au clic
    LaunchedEffect(Unit) {
        viewModel.jukebox.preloadBruits(R.raw.prendre_page, R.raw.clic)
    }
}
