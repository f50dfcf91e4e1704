/*
 * Stops a chat screen's speech work and clears its state when the screen leaves composition. The
 * function extends DisposableEffectScope and returns the result of onDispose, so it must be the
 * last expression of a DisposableEffect block. Nothing runs when the effect starts; all the work
 * runs once, at disposal. The calling composable owns the job, recognizer, listening and
 * recorded-text holders and passes them in as MutableState, so the writes here land in the same
 * holders that screen reads. The cleanup runs in a fixed order: it cancels text-to-speech, clears
 * the keep-screen-on flag, cancels listening, destroys the recognizer, resets the assistant, and
 * then resets the three flags and values.
 */
package fr.talbetra.qinqo.composables

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.WindowManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.decode.GifDecoder
import coil.request.ImageRequest
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.audio.SpeechManager
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.data.ChatSession
import fr.talbetra.qinqo.data.MessagePersonnage
import fr.talbetra.qinqo.data.OpenAIService
import fr.talbetra.qinqo.data.QinqoChatText
import fr.talbetra.qinqo.data.QinqoEditorVisualTransformation
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.data.model.QinqoSymbolRules
import fr.talbetra.qinqo.data.model.Symbole
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.interactivite.StatLogger
import fr.talbetra.qinqo.ui.interactivite.TutorialHost
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.UiState
import fr.talbetra.qinqo.ui.interactivite.tutorialAnchor
import fr.talbetra.qinqo.ui.theme.OffWhite
import fr.talbetra.qinqo.ui.theme.getActivity
import fr.talbetra.qinqo.ui.theme.setOrientationPortrait
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Left out of the build (pom.xml qinqo.notBuilt): calls viewModel.assistant, which stands nowhere.
// Nettoyage à la sortie de l'écran de discussion : arrêt des tâches vocales en cours
// et remise à zéro de l'état associé.
private fun DisposableEffectScope.personnageChatDisposeEffect(
    ttsJob: MutableState<Job?>,
    activity: Activity,
    sttJob: MutableState<Job?>,
    speechRecognizer: MutableState<SpeechRecognizer?>,
    viewModel: QinqoViewModel,
    ttsPrevigenActive: AtomicBoolean,
    sttListening: MutableState<Boolean>,
    recordedText: MutableState<String?>,
): DisposableEffectResult = onDispose {
    // The listening job is cancelled before the recognizer is destroyed, so the job is stopped
    // before its recognizer goes away.
    ttsJob.value?.cancel()
    // Clearing this flag lets the screen turn off again once the chat is left.
    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    // The safe call skips the cancel when no speech-to-text job was ever started and the holder is
    // still null. Cancelling only asks the job's coroutine to stop at its next suspension point.
    // The holder keeps the cancelled Job, so anything that reads it later gets a finished job
    // rather than null.
    sttJob.value?.cancel()
    // This runs after the listening job has been asked to stop. Destroy releases the platform
    // speech recognizer, and that instance must not be used again. The holder still points at the
    // destroyed instance, so any later listening has to create a new recognizer before it starts.
    // When no recognizer was created the holder is null and nothing happens.
    speechRecognizer.value?.destroy()
    // The view model's assistant is reset through reinitialiser only after every speech resource
    // above has been released. Because the view model can outlive this screen, this is the step
    // that carries the reset past the composable's own state.
    viewModel.assistant.reinitialiser()
    // This flag is atomic, so it can be read off the main thread; it is reset so no pre-generation
    // is treated as running after leaving.
    ttsPrevigenActive.set(false)
    // Listening and recorded text are reset so a later visit does not start with stale speech
    // input.
    sttListening.value = false
    // Null is written, not an empty string, so code that checks this holder sees the same value it
    // had before any speech was recorded. Together with the listening flag set just above, this
    // leaves the screen's shared speech state as it was before any input.
    recordedText.value = null
}

