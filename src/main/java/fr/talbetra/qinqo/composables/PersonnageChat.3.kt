package fr.talbetra.qinqo.composables

import android.content.Context
import android.speech.SpeechRecognizer
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.decode.GifDecoder
import coil.request.ImageRequest
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.data.ChatSession
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.data.model.Symbole
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Composable
private fun micIcon(
    size: Dp,
    micActif: MutableState<Boolean>
) {
    Icon(
        painter = painterResource(R.drawable.sys_micro),
        contentDescription = "Microphone",
        modifier = Modifier.size(size),
        tint = if (isDictating(micActif)) Color.Red else Color.Black
    )
}

private fun envoyerMessage(
    context: Context,
    model: QinqoViewModel,
    session: ChatSession,
    scope: CoroutineScope,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    isDictating: MutableState<Boolean>,
    dictationJob: MutableState<Job?>,
    speechRecognizer: MutableState<SpeechRecognizer?>,
    shouldDictate: AtomicBoolean,
    wasDictating: MutableState<Boolean>,
    isGenerating: MutableState<Boolean>,
    etatJoueur: State<EtatJoueur>,
    envoiEnCours: MutableState<Boolean>,
    bulleAttente: MutableState<Boolean>,
    etapeTutoriel: MutableState<Int>,
    listeMessagesScrollState: ScrollState
) {
    // Offline, nothing else happens: dictation keeps running, the text stays and no flag changes.
    if (!context.isInternetAvailable()) {
        signalerPasInternet(model)
        return
    }
    // Dictation is stopped before either branch, so pressing the button also ends dictation when
    // it only stops generation.
    if (isDictating(isDictating)) stopDictation(
        dictationJob,
        speechRecognizer,
        model, shouldDictate,
        isDictating,
        wasDictating
    )
    // One button both sends and stops. While a reply is being generated, a press cancels it
    // instead of sending.
    if (!isGenerating(isGenerating)) {
        session.sendMessage(
            etatJoueur(etatJoueur).activerNarration,
            etatJoueur(etatJoueur).vitesseNarrateur
        )
        setEnvoiEnCours(envoiEnCours, true)
        setBulleAttente(bulleAttente, false)
        // The tutorial step is set to 3 on every send, whatever step it was at before.
        setEtapeTutoriel(etapeTutoriel, 3)
        // maxValue is read when the coroutine runs, so the scroll goes to the end of the list as
        // measured at that moment.
        scope.launch { listeMessagesScrollState.animateScrollTo(listeMessagesScrollState.maxValue) }
        // Focus is cleared with force so the field lets go of it, and the keyboard is hidden after
        // the send.
        focusManager.clearFocus(force = true)
        keyboardController?.hide()
    } else {
        session.stopGeneration()
    }
}

@Composable
private fun sendIcon(
    size: Dp,
    iconState: MutableState<Int>
) {
    Icon(
        painter = painterResource(sendIconRes(iconState)),
        contentDescription = "Envoyer",
        modifier = Modifier.size(size),
        tint = Color.Unspecified
    )
}

private fun afficherSuivant(
    session: ChatSession,
    isBulleAffichee: MutableState<Boolean>,
    etatJoueur: State<EtatJoueur>
) {
    // A press while a bubble is still showing calls forcedNext. Otherwise the next message is
    // shown with the player's narration settings.
    if (isBulleAffichee(isBulleAffichee)) {
        session.forcedNext()
    } else {
        session.afficherMessageSuivant(
            etatJoueur(etatJoueur).activerNarration,
            etatJoueur(etatJoueur).vitesseNarrateur
        )
    }
}

private fun onPersonnageClick(model: QinqoViewModel, controller: QinqoNavController, personnage: Personnage) {
    // Navigation runs only from the callback handed to jouerBruit, not directly.
    model.jukebox.jouerBruit(R.raw.clic_changement_ecran) {
        controller.allerA(
            Screen.personnage_historique(personnage.nom)
        )
    }
}

private fun ouvrirHistorique(isHistoriqueVisibles: MutableState<Boolean>) {
    setHistoriqueVisible(isHistoriqueVisibles, true)
}

private fun fermerMenuPersonnage(isPersonnageMenuVisible: MutableState<Boolean>) {
    setPersonnageMenuVisible(isPersonnageMenuVisible, false)
}

private fun fermerHistorique(isHistoriqueVisibles: MutableState<Boolean>) {
    setHistoriqueVisible(isHistoriqueVisibles, false)
}

private fun onSymboleChoisi(activerValidateurTraduction: Boolean, focusRequester: FocusRequester, keyboardController: SoftwareKeyboardController, inputText: MutableState<TextFieldValue>, showSpellCheck: MutableState<Boolean>, it: Char) {
    insererSymboleQinqois(activerValidateurTraduction, focusRequester, keyboardController, inputText, showSpellCheck, it)
}

private fun onRetour(
    model: QinqoViewModel,
    controller: QinqoNavController,
    bulleAffichee: MutableState<Boolean>,
    choix: MutableState<List<MessagePersonnage>>
) {
    // Leaving is refused while a bubble is still shown or a choice is waiting, so a conversation
    // cannot be left halfway.
    if (!isBulleAffichee(bulleAffichee) && choixEnAttente(choix) == null) {
        controller.retour()
    } else {
        // securise la fin d'une convo
        model.triggerScenario(
            "ALERTE",
            "Je dois d'abord finir cette conversation avant d'aller voir ailleurs."
        )
    }
}

private fun ouvrirMenuPersonnage(
    isPersonnageMenuVisible: MutableState<Boolean>
) {
    setPersonnageMenuVisible(isPersonnageMenuVisible, true)
}

private fun tutoPersonnageSuivant(
    model: QinqoViewModel,
    showTutoSuivant: MutableState<Boolean>,
    showTutoBulle: MutableState<Boolean>
) {
    // The scenario flag records this tutorial step as passed before the next tutorial bubble is
    // shown.
    changerEtatScenario(
        "tuto_personnage_prochaine_bulle_passe",
        true,
        model
    )
    setTutoSuivant(showTutoSuivant, true)
    setTutoBulle(showTutoBulle, false)
}

private fun terminerTutoBulle(model: QinqoViewModel,
                              showTutoBulle: MutableState<Boolean>,
                              showTutoHistorique: MutableState<Boolean>,
                              showTutoSuivant: MutableState<Boolean>) {
    // Turning tutorials off also hides all three tutorial bubbles at once.
    model.toggleTutorials(false)
    setTutoBulle(showTutoBulle, false)
    setTutoHistorique(showTutoHistorique, false)
    setTutoSuivant(showTutoSuivant, false)
}

private fun tutoPersonnageHistorique(
    model: QinqoViewModel,
    showTutoSuivant: MutableState<Boolean>,
    showTutoHistorique: MutableState<Boolean>,
) {
    // The step is recorded as passed, and both the next-step and history tutorial bubbles are
    // hidden.
    changerEtatScenario(
        "tuto_personnage_historique_passe",
        true,
        model
    )
    setTutoSuivant(showTutoSuivant, false)
    setTutoHistorique(showTutoHistorique, false)
}

private fun terminerTutoHistorique(
    model: QinqoViewModel,
    showTutoBulle: MutableState<Boolean>,
    showTutoHistorique: MutableState<Boolean>,
    showTutoSuivant: MutableState<Boolean>
) {
    // Same reset as terminerTutoBulle: tutorials off and every tutorial bubble hidden.
    model.toggleTutorials(false)
    setTutoBulle(showTutoBulle, false)
    setTutoHistorique(showTutoHistorique, false)
    setTutoSuivant(showTutoSuivant, false)
}

// animation gif bulle
@Composable
fun GifBubble(context: android.content.Context, resId: Int) {
    val imageLoader = ImageLoader.Builder(context)
        .components {
            // Without GifDecoder, Coil shows only the first frame of the GIF.
            add(GifDecoder.Factory())
        }
        .build()

    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(resId)
            .build(),
        contentDescription = "GIF",
        imageLoader = imageLoader,
        modifier = Modifier.size(48.dp)
    )
}


// internet
fun android.content.Context.isInternetAvailable(): Boolean {
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
    // With no active network or no capabilities, the answer is offline.
    val network = cm.activeNetwork ?: return false
    val caps = cm.getNetworkCapabilities(network) ?: return false
    // Both capabilities are needed. VALIDATED means the system has checked that the network
    // actually reaches the internet, so a network without working access counts as offline.
    return caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
}

fun signalerPasInternet(viewModel: QinqoViewModel) {
    viewModel.triggerScenario(
        "TUTO",
        "Un puissant sortilège semble interférer avec cet endroit ! Réactive le wifi ou les data pour pouvoir dialoguer avec le personnage.",
        "Wifi non connecté",
    )
}

@Composable
private fun QinqoSymbolPickerDialog(
    symboles: List<Symbole>,
    activerValidateurTraduction: Boolean,
    onDismiss: () -> Unit,
    onSymbolSelected: (Char) -> Unit
) {
    // The same onDismiss closes the dialog from outside taps and from inside the picker.
    Dialog(onDismissRequest = onDismiss) {
        QinqoSymbolPickerContent(
            symboles = symboles,
            activerValidateurTraduction = activerValidateurTraduction,
            onSymbolSelected = onSymbolSelected,
            onDismiss = onDismiss
        )
    }
}
