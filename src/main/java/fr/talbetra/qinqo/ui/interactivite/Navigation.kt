/*
 * Drives the app's single-screen UI. Navigation keeps a saveable QinqoNavController, composes one
 * screen for its current Screen, and then adds the video overlay, the quit dialog and the
 * beta-tester dialog after it. Back presses go through one always-enabled BackHandler that sends
 * most screens to a fixed parent through retourJusqua. The sequence, video and overlay handlers
 * are registered later in composition, so while they are enabled they take precedence over it.
 * Launched effects handle activity recreation, the redirect to version_qinqo while the scenario
 * has no version, and deduplicated navigation statistics built by toNavigationStatLabel.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.app.Activity
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.mapSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.composables.AccueilScreen
import fr.talbetra.qinqo.composables.BetaTesterCommentDialog
import fr.talbetra.qinqo.composables.Credits
import fr.talbetra.qinqo.composables.DemoInfos
import fr.talbetra.qinqo.composables.AfficherDocument
import fr.talbetra.qinqo.composables.ListeDocumentsClasseur
import fr.talbetra.qinqo.composables.ListeDocuments
import fr.talbetra.qinqo.composables.EditerNote
import fr.talbetra.qinqo.composables.ExaminerCase
import fr.talbetra.qinqo.composables.RequestCameraPermission
import fr.talbetra.qinqo.composables.FinDuJeuScreen
import fr.talbetra.qinqo.composables.ListeLieux
import fr.talbetra.qinqo.composables.ListePersonnages
import fr.talbetra.qinqo.composables.MesMemosScreen
import fr.talbetra.qinqo.composables.MesSymbolesScreen
import fr.talbetra.qinqo.composables.ParametresMenu
import fr.talbetra.qinqo.composables.PersonnageChat
import fr.talbetra.qinqo.composables.PersonnageChatHistorique
import fr.talbetra.qinqo.composables.SequenceBDAfficher
import fr.talbetra.qinqo.composables.SortilegeInvoquer
import fr.talbetra.qinqo.composables.AccueilSortileges
import fr.talbetra.qinqo.composables.SuccesParcourir
import fr.talbetra.qinqo.composables.VersionQinqo
import fr.talbetra.qinqo.composables.VideoBDAfficher
import fr.talbetra.qinqo.composables.SuperposeVideo
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.lieux.AfficherLieu
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder as lightWhiteBorder

/**
 * Root navigation composable. It reads the current screen from the controller on every
 * recomposition, so any call to allerA, retour or retourJusqua swaps the composed branch below.
 * wasActivityRecreated only drives the restoration effect, and onConnectPlayGames is passed
 * straight to the settings menu.
 */
@Composable
fun Navigation(
    viewModel: QinqoViewModel,
    wasActivityRecreated: Boolean = false,
    onConnectPlayGames: () -> Unit = {}
) {
    // Needed by ExaminerCase and by the quit dialog, which finishes the activity through it.
    val context = LocalContext.current
    // The custom saver stores the screen and history as itineraire strings, so both survive
    // activity recreation. The factory lambda only runs when nothing was saved.
    val controller = rememberSaveable(saver = QinqoNavControllerSaver()) { QinqoNavController() }
    // Saveable so that a quit dialog open during a rotation is shown again afterwards.
    val quitDialog = rememberSaveable { mutableStateOf(false) }
    // A non-empty value shows the beta-tester dialog at the end of this function, over whatever
    // screen is current.
    val commentaireBetaTesteur by viewModel.showCommentaireBetaTesteurDialog.collectAsState()

    // Observer l'état du joueur pour détecter le chargement
    val etatJoueur by viewModel.etatJoueur.observeAsState()
    // Restauration des états après recréation d'activité
    LaunchedEffect(wasActivityRecreated) {
        // The effect is keyed on the flag, so it runs on first composition and again whenever the
        // flag changes. It does nothing when the flag is false.
        if (!wasActivityRecreated) return@LaunchedEffect
        // Retour à l'accueil sans dialogue si une vidéo ou une séquence BD était affichée.
        if (controller.currentScreen.value == Screen.video_bd || controller.currentScreen.value == Screen.sequence_bd) {
            // The restored controller would otherwise reopen a playback screen, so these two
            // screens send the player home instead.
            controller.retourAccueil()
        }
    }

    // The first matching branch wins, so a specific case must stay above any broader one. Most
    // screens go to a fixed parent, whatever route led there. Screens not listed fall through to
    // the history-based retour at the end.
    BackHandler(enabled = true) {
        when {
            controller.currentScreen.value is Screen.lieu -> {
                controller.retourJusqua(Screen.lieux)
            }

            controller.currentScreen.value is Screen.note -> {
                controller.retourJusqua(Screen.memos)
            }

            controller.currentScreen.value is Screen.memos -> {
                controller.retourJusqua(Screen.accueil)
            }

            controller.currentScreen.value is Screen.symboles -> {
                controller.retourJusqua(Screen.accueil)
            }

            // Chooses the parent of a document. The name is the part of documentNom after its
            // first "/", or the whole string if it has none. For example, "x/Lettre" and "Lettre"
            // both check "Lettre" against the carnet.
            controller.currentScreen.value is Screen.document -> {
                if (viewModel.documentAppartientAuClasseur(
                        (controller.currentScreen.value as Screen.document).documentNom.substringAfter(
                            "/"
                        ),
                        Reconnaissables.carnetExplorateur
                    )
                ) {
                    // Documents that belong to the carnet return to its classeur screen rather
                    // than to the general document list.
                    controller.retourJusqua(Screen.classeur(Reconnaissables.carnetExplorateur.nom))
                } else {
                    controller.retourJusqua(Screen.documents)
                }
            }

            controller.currentScreen.value is Screen.personnage_chat -> {
                controller.retourJusqua(Screen.personnages)
            }

            controller.currentScreen.value is Screen.personnage_historique -> {
                // Going back from a character's history reopens the chat with that same character,
                // rebuilt from personnageNom.
                controller.retourJusqua(Screen.personnage_chat((controller.currentScreen.value as Screen.personnage_historique).personnageNom))
            }

            controller.currentScreen.value is Screen.personnages -> {
                controller.retourJusqua(Screen.accueil)
            }

            controller.currentScreen.value is Screen.lieux -> {
                controller.retourJusqua(Screen.accueil)
            }

            controller.currentScreen.value is Screen.documents -> {
                controller.retourJusqua(Screen.accueil)
            }

            controller.currentScreen.value is Screen.classeur -> {
                controller.retourJusqua(Screen.documents)
            }

            controller.currentScreen.value is Screen.examiner -> {
                controller.retourJusqua(Screen.accueil)
            }

            controller.currentScreen.value is Screen.credits -> {
                controller.retourJusqua(Screen.accueil)
            }

            controller.currentScreen.value is Screen.demo -> {
                // Demo is the only listed screen that uses history, so it returns to whichever
                // screen opened it.
                controller.retour() // Retour à l'écran précédent
            }

            controller.currentScreen.value is Screen.version_qinqo -> {
                controller.retourJusqua(Screen.version_qinqo)
            }

            controller.currentScreen.value is Screen.fins -> {
                controller.retourJusqua(Screen.accueil)
            }

            // On the home screen, back asks for confirmation through quitDialog instead of leaving
            // the app.
            controller.currentScreen.value == Screen.accueil -> {
                quitDialog.value = true
            }

            else -> {
                // Reached by sortileges, sortileges_invoquer, succes, parametres, sequence_bd and
                // video_bd. A video that is not yet ready also lands here, because its own handler
                // is not registered yet.
                controller.retour()
            }
        }
    }

    // Redirection automatique vers VersionQinqoScreen au lancement
    LaunchedEffect(etatJoueur != null) {
        // A missing state, a missing key or a value of only spaces all become an empty string.
        val version = etatJoueur?.etatsScenario?.get("version_qinqo")?.trim() ?: ""
        // The key flips once from false to true when the player state loads, so the check runs at
        // launch and again on that load. For example, a stored version of "  " trims to "" and
        // triggers the redirect.
        if (etatJoueur != null && version.isEmpty()) {
            // Called with ajouterHistorique = false.
            controller.allerA(Screen.version_qinqo, ajouterHistorique = false)
        }
    }

    // Logging de navigation pour les statistiques (avec déduplication)
    val currentScreen = controller.currentScreen.value
    // Keyed on the itineraire string, so moving from one document to another logs again, while
    // recompositions of the same screen do not.
    LaunchedEffect(currentScreen.itineraire) {
        // The label can depend on player data, such as note titles, so the view model is passed
        // in.
        val navigationLabel = currentScreen.toNavigationStatLabel(viewModel)
        // The dedup key is "navigation:" plus the label, so two visits with the same label share
        // one key.
        StatLogger.logDedup(
            "navigation",
            navigationLabel,
            0,
            "navigation:$navigationLabel",
            60_000L
        )
    }

    // Exactly one branch composes per recomposition, and the effects declared inside a branch live
    // only while that branch is shown.
    when (currentScreen) {
        Screen.accueil -> {
            AccueilScreen(viewModel, controller)
        }

        is Screen.personnage_chat -> {
            // The character name is everything after the first "/" of the itineraire.
            val nom = currentScreen.itineraire.substringAfter("/")
            // Marquer la voyante comme déjà visitée
            LaunchedEffect(nom) {
                // Only the exact name "Voyante" sets the scenario flag. The effect is keyed on the
                // name, so it fires once per character opened.
                if (nom == "Voyante") {
                    changerEtatScenario("voyante_deja_visitee", true, viewModel)
                }
            }
            // The chat needs this service, and it may be null.
            val openAI = viewModel.openAIService
            // Cherche le personnage
            val personnage = Reconnaissables.getPersonnage(nom, viewModel)
            // When the character or the service is missing, an ALERTE scenario is triggered once
            // per name, and no chat is composed.
            if (personnage == null) {
                LaunchedEffect(nom) { viewModel.triggerScenario(
                    "ALERTE",
                    "Personnage non disponible, contactez le développeur."
                ) }
            } else if (openAI == null) {
                LaunchedEffect(nom) { viewModel.triggerScenario(
                    "ALERTE",
                    "Service OpenIA non disponible, contactez le développeur."
                ) }
            } else {
                // Composed only when both the character and the service exist.
                PersonnageChat(personnage, viewModel, controller, openAI)
            }
        }

        is Screen.personnage_historique -> {
            // Same lookup and alerts as the chat branch, without the Voyante flag.
            val nom = currentScreen.itineraire.substringAfter("/")
            val openAI = viewModel.openAIService
            // Cherche le personnage
            val personnage = Reconnaissables.getPersonnage(nom, viewModel)
            if (personnage == null) {
                LaunchedEffect(nom) { viewModel.triggerScenario(
                    "ALERTE",
                    "Personnage non disponible, contactez le développeur."
                ) }
            } else if (openAI == null) {
                LaunchedEffect(nom) { viewModel.triggerScenario(
                    "ALERTE",
                    "Service OpenIA non disponible, contactez le développeur."
                ) }
            } else {
                PersonnageChatHistorique(personnage, viewModel, controller, openAI)
            }
        }

        is Screen.lieu -> {
            // The place is matched by exact nom in Reconnaissables.lieux.
            val lieuNom = currentScreen.itineraire.substringAfter("/")
            val lieuActuel = Reconnaissables.lieux.find { it.nom == lieuNom }
            // An unknown place sends the player home. Navigation runs inside LaunchedEffect so it
            // happens after composition, not during it.
            lieuActuel?.let {
                AfficherLieu(
                    it.nom,
                    viewModel,
                    controller
                )
            } ?: LaunchedEffect(lieuNom) { controller.retourAccueil() }
        }

        is Screen.document -> {
            // Keyed on Unit, so the flag is set when this branch enters composition and cleared
            // when it leaves. Moving from one document to another keeps the branch, so the flag
            // stays true.
            DisposableEffect(Unit) {
                viewModel.setLongReadingScreen(true)
                onDispose { viewModel.setLongReadingScreen(false) }
            }
            val documentNom = currentScreen.itineraire.substringAfter("/")
            // General documents are searched first, then the carnet, so on a shared name the
            // general document wins.
            val docActuel = (Reconnaissables.documents
                .find { it.nom == documentNom }
                ?: Reconnaissables.carnetExplorateur.documents.find { it.nom == documentNom })
            docActuel?.let {
                // Keyed on the name, so the paper sound plays once per opened document, not on
                // each recomposition.
                LaunchedEffect(it.nom) {
                    viewModel.jukebox.jouerBruit(R.raw.prendre_petit_papier)
                }
                AfficherDocument(
                    it,
                    viewModel,
                    controller
                )
            } ?: LaunchedEffect(documentNom) { controller.retourAccueil() }
        }

        is Screen.classeur -> {
            val classeurNom = currentScreen.itineraire.substringAfter("/")
            // The list is always built from Reconnaissables.carnetExplorateur.
            ListeDocumentsClasseur(
                viewModel,
                controller,
                Reconnaissables.carnetExplorateur
            )
        }

        is Screen.note -> {
            // Same long-reading toggle as the document branch.
            DisposableEffect(Unit) {
                viewModel.setLongReadingScreen(true)
                onDispose { viewModel.setLongReadingScreen(false) }
            }
            val noteCode = currentScreen.itineraire.substringAfter("/")
            // The note is found by id in the player's notes. The state is read through .value
            // here, but the observeAsState at the top still recomposes this branch when the player
            // state changes. A missing note sends the player home.
            val noteActuelle = viewModel.etatJoueur.value?.mesNotes?.find { it.id == noteCode }
            noteActuelle?.let {
                EditerNote(
                    it,
                    viewModel,
                    controller
                )
            } ?: LaunchedEffect(noteCode) { controller.retourAccueil() }
        }

        Screen.examiner -> {
            // ExaminerCase is composed as the content of RequestCameraPermission, and the admin
            // flag is read from the view model on each composition.
            RequestCameraPermission {
                ExaminerCase(
                    viewModel,
                    controller,
                    context,
                    viewModel.isExaminerCaseAdmin()
                )
            }
        }

        Screen.memos -> {
            MesMemosScreen(viewModel, controller)
        }

        Screen.symboles -> {
            MesSymbolesScreen(viewModel, controller)
        }

        Screen.sortileges -> {
            AccueilSortileges(viewModel, controller)
        }

        Screen.sortileges_invoquer -> {
            SortilegeInvoquer(viewModel, controller)
        }

        Screen.succes -> {
            SuccesParcourir(viewModel, controller)
        }
        // Écran principal des documents
        Screen.documents -> {
            ListeDocuments(viewModel, controller)
        }

        // Écran principal des lieux
        Screen.lieux -> {
            ListeLieux(viewModel, controller)
        }

        // Écran principal des personnages
        Screen.personnages -> {
            ListePersonnages(viewModel, controller)
        }

        Screen.sequence_bd -> {
            // With no current sequence there is nothing to show, so the effect returns home.
            val sequenceBD = viewModel.uiState.value.sequenceBDCourante
            if (sequenceBD == null) {
                LaunchedEffect(Unit) {
                    controller.retourAccueil()
                }
            } else {
                // The flag is keyed on the sequence name and the swap token, so a new sequence or
                // a swap resets it to false and closes any pending dialog.
                val quitSequenceBD = rememberSaveable(sequenceBD.nom, viewModel.sequenceBDSwapToken.value) { mutableStateOf(false) }
                // Registered after the main handler, so while this branch is shown, back only
                // opens the confirmation dialog.
                BackHandler(true) { quitSequenceBD.value = true }
                SequenceBDAfficher(sequenceBD, viewModel)

                // Dialogue de confirmation pour quitter la séquence BD
                if (quitSequenceBD.value) {
                    AlertDialog(
                        onDismissRequest = { quitSequenceBD.value = false },
                        title = {
                            Text("Arrêter la lecture ?")
                        },
                        text = {
                            fr.talbetra.qinqo.composables.QinqoVideoStopText()
                        },
                        confirmButton = {
                            TextButton(
                                onClick = {
                                    viewModel.jukebox.jouerBruit(R.raw.clic_feutre) {
                                        // The flag is cleared in the callback given to jouerBruit,
                                        // not directly in onClick. Leaving the screen is left to
                                        // the sequence's onEnd, since this dialog does not
                                        // navigate by itself.
                                        quitSequenceBD.value = false
                                        sequenceBD.onEnd?.invoke()
                                    }
                                },
                                colors = ButtonDefaults.textButtonColors(
                                    contentColor = MaterialTheme.colorScheme.onSurface
                                )
                            ) { fr.talbetra.qinqo.composables.QinqoOuiLabel() }
                        },
                        dismissButton = {
                            TextButton(
                                onClick = {
                                    viewModel.jukebox.jouerBruit(R.raw.clic_feutre) { quitSequenceBD.value = false }
                                },
                                colors = ButtonDefaults.textButtonColors(
                                    contentColor = MaterialTheme.colorScheme.onSurface
                                )
                            ) { fr.talbetra.qinqo.composables.QinqoNonLabel() }
                        },
                        containerColor = MaterialTheme.colorScheme.surface,
                        titleContentColor = MaterialTheme.colorScheme.onSurface,
                        textContentColor = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier
                            .border(
                                1.dp,
                                lightWhiteBorder,
                                RoundedCornerShape(12.dp)
                            ),
                    )
                }
            }
        }

        // Back handling here depends on readiness. Until videoReady is true, no handler of its own
        // exists, and back goes through the main handler's retour.
        Screen.video_bd -> {
            val videoBD = viewModel.uiState.value.videoBDCourante
            val quitVideoBD = rememberSaveable { mutableStateOf(false) }
            val videoBackBlocked = rememberSaveable { mutableStateOf(false) }
            // Player and readiness come from view-model flows, so this branch recomposes when
            // either changes.
            val videoPlayer = viewModel.videoPlayer.collectAsState().value
            val videoReady = viewModel.videoReady.collectAsState().value
            if (!videoBackBlocked.value && videoReady) {
                BackHandler(true) { quitVideoBD.value = true }
            }

            // With no current video, any preloaded video is cleared before going home, in that
            // order.
            if (videoBD == null) {
                LaunchedEffect(Unit) {
                    viewModel.clearPreloadedVideo()
                    controller.retourAccueil()
                }
            } else {
                // Tant que la vidéo n'est pas prête, ne pas montrer le lecteur.
                if (videoReady && videoPlayer != null) {
                    VideoBDAfficher(videoBD, viewModel)
                } else {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.background),
                    ) {}
                }

                // The dialog needs both the request flag and a ready video, so it never appears
                // before playback can start.
                if (quitVideoBD.value && !videoBackBlocked.value && videoReady) {
                    AlertDialog(
                        onDismissRequest = { quitVideoBD.value = false },
                        title = {
                            Text("Arrêter la lecture ?")
                        },
                        text = {
                            fr.talbetra.qinqo.composables.QinqoVideoStopText()
                        },
                        confirmButton = {
                            TextButton(
                                onClick = {
                                    viewModel.jukebox.jouerBruit(R.raw.clic_feutre) {
                                        quitVideoBD.value = false
                                        // onEnd is read first and called only after
                                        // stopAndCloseVideo, so the callback runs once the player
                                        // is closed.
                                        val onEnd = videoBD.onEnd
                                        viewModel.stopAndCloseVideo(controller, true)
                                        onEnd?.invoke()
                                    }
                                },
                                colors = ButtonDefaults.textButtonColors(
                                    contentColor = MaterialTheme.colorScheme.onSurface
                                )
                            ) { fr.talbetra.qinqo.composables.QinqoOuiLabel() }
                        },
                        dismissButton = {
                            TextButton(
                                onClick = {
                                    viewModel.jukebox.jouerBruit(R.raw.clic_feutre) { quitVideoBD.value = false }
                                },
                                colors = ButtonDefaults.textButtonColors(
                                    contentColor = MaterialTheme.colorScheme.onSurface
                                )
                            ) { fr.talbetra.qinqo.composables.QinqoNonLabel() }
                        },
                        containerColor = MaterialTheme.colorScheme.surface,
                        titleContentColor = MaterialTheme.colorScheme.onSurface,
                        textContentColor = MaterialTheme.colorScheme.onSurface,
                        modifier = Modifier
                            .border(
                                1.dp,
                                lightWhiteBorder,
                                RoundedCornerShape(12.dp)
                            ),
                    )
                }
            }
        }

        Screen.credits -> {
            // Credits receives a plain Modifier and fixed numeric arguments from here.
            Credits(viewModel, controller, Modifier, 18f, 800L)
        }

        Screen.version_qinqo -> {
            VersionQinqo(viewModel, controller)
        }

        Screen.demo -> {
            DemoInfos(viewModel, controller)
        }

        Screen.fins -> {
            FinDuJeuScreen(viewModel, controller)
        }

        Screen.parametres -> {
            // Each settings callback forwards to the matching view-model method. The Play Games
            // action comes from this function's caller.
            ParametresMenu(
                viewModel,
                controller,
                { viewModel.skipMusic(viewModel) },
                { viewModel.setMusicVolume(it) },
                { viewModel.setVoiceVolume(it) },
                { viewModel.toggleNarration(it) },
                { viewModel.setNarrationSpeed(it) },
                { viewModel.toggleValidator(it) },
                onConnectPlayGames
            )
        }
    }

    // Composed after the screen branch, whichever screen is current, so its back handler is
    // registered last and wins while it is enabled.
    val videoOverlay = viewModel.videoOverlay.collectAsState().value
    if (videoOverlay != null) {
        // This state lives inside the null check, so it is discarded when the overlay goes away. A
        // later overlay starts with the dialog closed.
        val quitVideoDialog = rememberSaveable { mutableStateOf(false) }
        val videoReady = viewModel.videoReady.collectAsState().value
        // Before the first ready frame, back falls through to the screen's handler or the main
        // one.
        if (videoReady) {
            BackHandler(true) { quitVideoDialog.value = true }
        }

        SuperposeVideo(
            videoOverlay,
            viewModel,
            {
                // The view model is notified of the first frame before the overlay's own callback
                // runs.
                viewModel.notifyVideoFirstFrame()
                videoOverlay.onFirstFrame?.invoke()
            },
            { videoOverlay.onEnd?.invoke() }
        )

        // Dialogue de confirmation pour quitter la vidéo
        if (quitVideoDialog.value && videoReady) {
            AlertDialog(
                onDismissRequest = { quitVideoDialog.value = false },
                title = {
                    Text("Arrêter la lecture ?")
                },
                text = {
                    fr.talbetra.qinqo.composables.QinqoVideoStopText()
                },
                confirmButton = {
                    TextButton(
                        onClick = {
                            viewModel.jukebox.jouerBruit(R.raw.clic_feutre) {
                                quitVideoDialog.value = false
                                // Same order as the video screen: take onEnd, close the overlay,
                                // then invoke it.
                                val onEnd = videoOverlay.onEnd
                                viewModel.fermerVideoSuperposition(true)
                                onEnd?.invoke()
                            }
                        }
                    ) { fr.talbetra.qinqo.composables.QinqoOuiLabel() }
                },
                dismissButton = {
                    TextButton(
                        onClick = {
                            viewModel.jukebox.jouerBruit(R.raw.clic_feutre) { quitVideoDialog.value = false }
                        }
                    ) { fr.talbetra.qinqo.composables.QinqoNonLabel() }
                },
            )
        }
    }

    // The quit dialog can only be raised by the main back handler on the home screen.
    if (quitDialog.value) {
        AlertDialog(
            onDismissRequest = { quitDialog.value = false },
            title = {
                Text("Quitter le jeu ?")
            },
            text = {
                fr.talbetra.qinqo.composables.QinqoQuitText()
            },
            containerColor = MaterialTheme.colorScheme.surface,
            titleContentColor = MaterialTheme.colorScheme.onSurface,
            textContentColor = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier
                .border(
                    1.dp,
                    lightWhiteBorder,
                    RoundedCornerShape(12.dp)
                ),
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.jukebox.jouerBruit(R.raw.clic_feutre) {
                            // The activity is finished only when the context is an Activity.
                            // Otherwise the dialog just closes.
                            quitDialog.value = false
                            (context as? Activity)?.finish()
                        }
                    },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.onSurface
                    )
                ) { fr.talbetra.qinqo.composables.QinqoOuiLabel() }
            },
            dismissButton = {
                TextButton(
                    onClick = { viewModel.jukebox.jouerBruit(R.raw.clic_feutre) { quitDialog.value = false } },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.onSurface
                    )
                ) { fr.talbetra.qinqo.composables.QinqoNonLabel() }
            }
        )
    }

    // Popup de remerciement pour le testeur bêta (affiché sur tous les écrans)
    val etatJoueurActuel = viewModel.etatJoueur.value
    // Copied to a local val because a delegated property cannot be smart-cast in the check below.
    val commentaireTesteur = commentaireBetaTesteur
    // Shown only with a non-empty comment and a loaded player state. Hiding it goes through
    // hideCommentaireBetaTesteur.
    if (!commentaireTesteur.isNullOrEmpty() && etatJoueurActuel != null) {
        BetaTesterCommentDialog(
            commentaireTesteur,
            etatJoueurActuel,
            viewModel,
            controller,
            { viewModel.hideCommentaireBetaTesteur() }
        )
    }
}

/**
 * Saver pour préserver le QinqoNavController lors de la recréation de l'activité.
 * Sauvegarde : screen courant (itineraire) + historique des itineraires.
 */
fun QinqoNavControllerSaver(): Saver<QinqoNavController, *> = mapSaver<QinqoNavController>(
    save = { controller ->
        mapOf(
            "screen" to controller.currentScreenValue().itineraire,
            "historique" to controller.historique.map { it.itineraire }
        )
    },
    restore = { restored ->
        val screenItineraire = restored["screen"] as? String ?: Screen.accueil.itineraire
        @Suppress("UNCHECKED_CAST")
        val historiqueItineraires = (restored["historique"] as? List<String>) ?: emptyList()
        val screen = Screen.fromItineraire(screenItineraire)
        val historique = historiqueItineraires.map(Screen::fromItineraire).toMutableList()
        QinqoNavController(
            screen,
            historique
        )
    }
)

/**
 * Shows the message as a short Toast, using the context from LocalContext.
 */
@Composable
fun showToast(message: String) {
    val context = LocalContext.current
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/**
 * Builds the statistics label for a screen. Screens without parameters map to fixed names.
 * Parameterised screens add the text after the first "/" of their itineraire, or a looked-up code
 * or title.
 */
private fun Screen.toNavigationStatLabel(viewModel: QinqoViewModel): String {
    return when (this) {
        Screen.accueil -> "Accueil"
        Screen.examiner -> "ExaminerCase"
        Screen.sortileges -> "AccueilSortileges"
        Screen.sortileges_invoquer -> "SortilegeInvoquer"
        Screen.succes -> "SuccesParcourir"
        Screen.documents -> "ListeDocuments"
        Screen.lieux -> "ListeLieux"
        Screen.personnages -> "ListePersonnages"
        Screen.memos -> "Mémos"
        Screen.symboles -> "Symboles"
        Screen.parametres -> "Parametres"
        Screen.sequence_bd -> "SequenceBD"
        Screen.video_bd -> "VideoBD"
        Screen.credits -> "Credits"
        Screen.fins -> "Fins"
        Screen.demo -> "Demo"
        Screen.version_qinqo -> "VersionQinqo"
        is Screen.personnage_chat -> {
            // The character is looked up in Reconnaissables.personnages, not through
            // getPersonnage. For an itineraire ending in "/Voyante", the label uses that
            // character's code if one is found, and "PersonnageChat Voyante" otherwise.
            val nom = itineraire.substringAfter("/")
            "PersonnageChat ${Reconnaissables.personnages.find { it.nom == nom }?.code ?: nom}"
        }
        is Screen.personnage_historique -> {
            // Same fallback as the chat label, with the PersonnageHistorique prefix.
            val nom = itineraire.substringAfter("/")
            "PersonnageHistorique ${Reconnaissables.personnages.find { it.nom == nom }?.code ?: nom}"
        }
        is Screen.lieu -> "Lieu ${itineraire.substringAfter("/")}"
        is Screen.document -> "Document ${itineraire.substringAfter("/")}"
        is Screen.classeur -> "Classeur ${itineraire.substringAfter("/")}"
        is Screen.note -> {
            // The note's title is used when the player state holds that id. Otherwise the raw code
            // after "/" is used.
            val noteCode = itineraire.substringAfter("/")
            "Memo ${viewModel.etatJoueur.value?.mesNotes?.find { it.id == noteCode }?.titre ?: noteCode}"
        }
    }
}
