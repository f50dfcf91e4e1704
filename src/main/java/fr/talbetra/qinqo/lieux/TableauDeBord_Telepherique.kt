package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.core.content.ContextCompat
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.composables.Alerte
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.PixelRect
import fr.talbetra.qinqo.composables.ZoneClicable
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun TableauDeBord_Telepherique(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    modifier: Modifier = Modifier
) {
    // États persistants
    val boutonHautState = viewModel.boutonHautState.collectAsState()
    val niveauEnergie = viewModel.niveauEnergie.collectAsState()
    // The lever state survives configuration changes and holds "HAUT" or "BAS". It starts at BAS.
    val levierState = rememberSaveable { mutableStateOf("BAS") }

    // État pour la notification de porte (nullable, saveable)
    val messageAlertePorte = rememberSaveable { mutableStateOf<String?>(null) }

    var boolState = rememberSaveable { mutableStateOf<Boolean>(false) }

    // Portée de coroutine pour les zones cliquables
    val scope = rememberCoroutineScope()

    // --- Affichage de la notification d'alerte si besoin ---
    messageAlertePorte.value?.let { msg ->
        Alerte(
            text = msg,
            viewModel = viewModel,
            onDismiss = { messageAlertePorte.value = null }
        )
    }

    LaunchedEffect(Unit) {
        // After 2 s on this screen the two symbols are passed to the view model. Leaving earlier
        // cancels the call.
        delay(2000L)
        viewModel.ajouterSymbolesInconnus(listOf('y', '+'),navController,true)
    }

    // --- Bouton du haut remis à HAUT à l'arrivée ---
    LaunchedEffect(Unit) {
        // This runs once per entry into composition, so the button is always HAUT on arrival.
        if (boutonHautState.value != "HAUT") {
            viewModel.setBoutonHaut("HAUT")
        }
    }

    // ---------- Gestion du bruitage selon niveau d'énergie ----------
    LaunchedEffect(niveauEnergie.value) {
        // The engine loop plays only at levels 2 and 3. Because the effect is keyed on the level,
        // any change restarts or stops the loop.
        if (niveauEnergie.value == 2 || niveauEnergie.value == 3) {
            viewModel.jukebox.jouerBruitCyclique(R.raw.moteur_ok)
        } else {
            viewModel.jukebox.arreterBruitCyclique()
        }
    }

    // Sécurité : dès qu'on quitte l'écran, on coupe tout
    DisposableEffect(Unit) {
        // This stops the loop when the screen leaves composition, whatever the energy level is
        // then.
        onDispose {
            viewModel.jukebox.arreterBruitCyclique()
        }
    }

    // ----------- ZONES ----------
    val zones = listOf(
        ZoneClicable(
            rect = PixelRect(358, 162, 580-358, 383-162), // Bouton rouge tableau de bord
            onClick = {
                scope.launch {
                    // Bruit de l'interrupteur (cliquable)
                    viewModel.jukebox.jouerBruit(R.raw.bouton_tourner){
                        // Any value other than "BAS" toggles to "BAS", so an unexpected state
                        // resolves to BAS on the first press.
                        val nouvelEtat = if (boutonHautState.value == "BAS") "HAUT" else "BAS"

                    // Cas particulier si niveau d'énergie = 2 ou 3
                    if (niveauEnergie.value == 2 || niveauEnergie.value == 3) {
                        // The button changes at every energy level. Only levels 2 and 3 add the
                        // HAUT/BAS sound and the alert.
                        viewModel.setBoutonHaut(nouvelEtat)

                        if (nouvelEtat == "HAUT") {
                            // Bruit d'ouverture
                            viewModel.jukebox.jouerBruit(R.raw.ouverture_telepherique)
                            // Setting a non-null message shows the Alerte above. Dismissing it
                            // sets the message back to null.
                            messageAlertePorte.value = "La porte du téléphérique vient de s'ouvrir"
                        } else { // btnHaut == "BAS"
                            // Bruit de fermeture
                            viewModel.jukebox.jouerBruit(R.raw.fermeture_telepherique)
                            messageAlertePorte.value = "J'ai fermé la porte de la télécabine"
                        }
                    } else {
                        viewModel.setBoutonHaut(nouvelEtat)
                    }

                    }
                }//fin de la coroutine
            }// fin de la valeur de retour (fonction)
        ),// fin du premier objet ZoneClicable
        ZoneClicable(
            rect = PixelRect(908, 65, 423, 629-65), // Levier métalique tableau de bord
            onClick = {
                scope.launch {
                    // Bruit du levier
                    viewModel.jukebox.jouerBruit(R.raw.levier_metalique){
                        // Changing this value restarts the lever LaunchedEffect, which cancels any
                        // spring-back delay still pending from the previous value.
                        levierState.value = if (levierState.value == "BAS") "HAUT" else "BAS"
                    }
                }//fin de la coroutine
            }
        )
    )

    LieuGestionnaire(
        forceOrientation = 0,
        zonesClicables = zones
    ) {
        // Image de fond
        Image(
            painter = painterResource(R.drawable.lieu_tableau_bord_telepherique_fond),
            contentDescription = "Fond tableau de bord téléphérique",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Calque de la flèche du bouton du haut selon son état
        Image(
            painter = painterResource(
                if (boutonHautState.value == "HAUT")
                    R.drawable.lieu_tableau_bord_telepherique_fleche_bouton_haut
                else
                    R.drawable.lieu_tableau_bord_telepherique_fleche_bouton_bas
            ),
            contentDescription = "Flèche bouton haut état ${boutonHautState.value}",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Level 0 overlays both off-buttons, level 1 the right one and level 2 the left one. Level
        // 3 and any other value add no overlay.
        when (niveauEnergie.value) {
            0 -> {
                // Bouton jouet gauche OFF
                Image(
                    painter = painterResource(R.drawable.lieu_tableau_bord_telepherique_bouton_gauche_eteint),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                // Bouton jouet droite OFF
                Image(
                    painter = painterResource(R.drawable.lieu_tableau_bord_telepherique_bouton_droit_eteint),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            1 -> {
                // Bouton jouet droite OFF
                Image(
                    painter = painterResource(R.drawable.lieu_tableau_bord_telepherique_bouton_droit_eteint),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            2 -> {
                // Bouton jouet gauche OFF
                Image(
                    painter = painterResource(R.drawable.lieu_tableau_bord_telepherique_bouton_gauche_eteint),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }
            // niveau 3 : aucun rendu supplémentaire
        }

        // Calque du levier selon son état
        Image(
            painter = painterResource(
                if (levierState.value == "HAUT")
                    R.drawable.lieu_tableau_bord_telepherique_levier_haut
                else
                    R.drawable.lieu_tableau_bord_telepherique_levier_bas
            ),
            contentDescription = "Levier état ${levierState.value}",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }


//Précharger les ressources du lieu, sans les afficher
        val context = LocalContext.current

        // The overlay drawables are loaded once on a background dispatcher before the sounds are
        // preloaded. The loaded drawables are not kept here.
        LaunchedEffect(Unit) {
            // -- Images --
            withContext(Dispatchers.Default) {
                listOf(
                    R.drawable.lieu_tableau_bord_telepherique_fleche_bouton_haut,
                    R.drawable.lieu_tableau_bord_telepherique_fleche_bouton_bas,
                    R.drawable.lieu_tableau_bord_telepherique_levier_haut,
                    R.drawable.lieu_tableau_bord_telepherique_levier_bas,
                    R.drawable.lieu_tableau_bord_telepherique_bouton_gauche_eteint,
                    R.drawable.lieu_tableau_bord_telepherique_bouton_droit_eteint,

                    ).forEach { resId ->
                    ContextCompat.getDrawable(context, resId)
                }
            } // fin preload images

            // Préchargement des bruitages du lieu
            viewModel.jukebox.preloadBruits(
                R.raw.levier_metalique,
                R.raw.bouton_tourner,
                R.raw.moteur_ok,
                R.raw.ouverture_telepherique,
                R.raw.fermeture_telepherique,
                R.raw.moteur_crachote_et_sarrete
            )
        }

        // Précharge la vidéo BD
        val appCtx = LocalContext.current.applicationContext
        // The key is a constant resource id, so the video preload runs once per entry into
        // composition.
        LaunchedEffect(R.raw.video_telepherique) {
            viewModel.preloadVideoBD(appCtx, R.raw.video_telepherique)
        }


    // --- Réagir au changement du levier ---
    LaunchedEffect(levierState.value) {
        // Raising the lever only does something when the button is BAS. Levels 0, 1 and 2 are
        // handled differently from 3. Every path except a level-2 start with the button at BAS
        // sends the lever back to BAS. Setting it back to BAS reruns this effect, which then does
        // nothing.
        if (levierState.value == "HAUT" ) {
            if(boutonHautState.value == "BAS"){// porte fermée
                if (niveauEnergie.value == 2  ) { // Allumé mais rien si 0,1 ou 3
                    ReactionScenario().telepheriqueDemarre(viewModel, navController)
                } else if (niveauEnergie.value == 3 ) {
                    // Bruitage d'amorce
                    viewModel.jukebox.jouerBruit(R.raw.moteur_crachote_et_sarrete) {
                        // Quand le fichier est joué entièrement, seulement là on tape le delay et la logique d'arrêt
                        launch {
                            // This launch runs in the LaunchedEffect's scope, so the delay is
                            // cancelled if the lever changes again or the screen leaves
                            // composition before the 600 ms pass.
                            delay(600)
                            // Dropping the energy to 0 also reruns the energy effect, which stops
                            // the engine loop.
                            viewModel.setNiveauEnergie(0)
                            levierState.value = "BAS"
                        }
                    }
                }else{
                    // At levels 0 and 1 the lever just springs back down after 600 ms, with no
                    // sound.
                    delay(600)
                    levierState.value = "BAS"
                }
                //niveau d'énergie 0 ou 1
            }else{
                // With the button at HAUT, level 3 still sputters and drains the energy. Level 2
                // only springs the lever back, so the start needs the button at BAS.
                if (niveauEnergie.value == 3 ) {
                // Bruitage d'amorce
                viewModel.jukebox.jouerBruit(R.raw.moteur_crachote_et_sarrete) {
                    // Quand le fichier est joué entièrement, seulement là on tape le delay et la logique d'arrêt
                    launch {
                        delay(600)
                        viewModel.setNiveauEnergie(0)
                        levierState.value = "BAS"
                    }
                }
            }else{
                delay(600)
                levierState.value = "BAS"
            }
            }
        }
    }

}
