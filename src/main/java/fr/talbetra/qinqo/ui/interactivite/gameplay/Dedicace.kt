/*
 * Shows a dedication image flow driven by the view model's dedicaceUi state: DedicacePresenter
 * collects that state and renders a waiting overlay, a pseudo entry dialog, a fullscreen image
 * with an action popup, an error dialog, or nothing when hidden. User actions go back to the view
 * model as calls such as fetchAndShowDedicace, showDedicaceOverlay and hideDedicace, most of them
 * passed as a block to viewModel.jukebox.jouerBruit. FullscreenDedicace owns a single showDialog
 * flag that it shares with the popup: a tap sets it, and the popup clears it. Bitmaps are also
 * loaded apart from the displayed image, once to pick a screen orientation and once to give the
 * save and share helpers, which write to MediaStore.
 */
package fr.talbetra.qinqo.ui.interactivite.gameplay

import fr.talbetra.qinqo.data.QinqoConfig
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.request.ImageRequest
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.id_bd_qinqo
import fr.talbetra.qinqo.openUrl
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.theme.ChampColor as champColor
import fr.talbetra.qinqo.ui.theme.ChampColorVariant as champColorVariant
import fr.talbetra.qinqo.ui.theme.OffWhite as offWhite
import fr.talbetra.qinqo.ui.theme.White as white
import java.io.IOException
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun DedicacePresenter(
    viewModel: QinqoViewModel,
    navController: QinqoNavController
) {
    // collectAsState makes this presenter recompose on every dedicaceUi emission, so a state
    // change swaps which screen is shown; the context read below is captured by the save, share
    // and openUrl callbacks.
    val uiState = viewModel.dedicaceUi.collectAsState()
    val context = LocalContext.current
    // Binding the state in the when subject smart-casts it in each branch, so the branch can read
    // its own fields (initial, url, date, message); Hidden renders nothing.
    when (val state = uiState.value) {
        is QinqoViewModel.DedicaceUiState.Hidden -> {}
        is QinqoViewModel.DedicaceUiState.Preparing -> {
            PreparingOverlay(
                onDismiss = { viewModel.hideDedicace() },
                onChangePseudo = { viewModel.jukebox.jouerBruit(R.raw.clic_feutre) {
                    // Changing pseudo first clears the stored pseudoDedicace, then asks the view
                    // model to show the pseudo overlay again; the popup and error branches repeat
                    // these same two steps.
                    viewModel.pseudoDedicace = ""; viewModel.showDedicaceOverlay() } },
                onRefresh = {
                    viewModel.jukebox.jouerBruit(R.raw.clic_feutre) {
                        // Refresh always shows the toast, but it only starts a new fetch when
                        // pseudoDedicace is not blank; with an empty pseudo nothing is re-fetched.
                        viewModel.triggerScenario(
                            "TOAST",
                            "Actualisation de la dédicace"
                        ); viewModel.pseudoDedicace.takeIf { p ->
                            p.isNotBlank()
                        }?.let {
                            viewModel.fetchAndShowDedicace(
                                it
                            )
                        }
                    }
                }
            )
        }
        is QinqoViewModel.DedicaceUiState.AskPseudo -> {
            AskPseudoDialog(
                initial = state.initial,
                onCancel = { viewModel.hideDedicace() },
                onValidate = { pseudo ->
                    viewModel.jukebox.jouerBruit(R.raw.clic_feutre) {
                        // The pseudo is stored before fetching so that a later refresh from the
                        // Preparing overlay can reuse it.
                        viewModel.pseudoDedicace = pseudo
                        viewModel.fetchAndShowDedicace(
                            pseudo
                        )
                    }
                },
                fetchSuggestions = { q, cb -> viewModel.fetchSuggestions(q, cb) }, controller = navController
            )
        }
        is QinqoViewModel.DedicaceUiState.ImageReady -> {
            // state.url is appended to the image base constant and passed through QinqoConfig.url;
            // the same resulting string feeds both the fullscreen image and the popup.
            val url = QinqoConfig.url(QinqoConfig.BASE_URL_DEDICACES_IMAGES + state.url)
            // onTap receives FullscreenDedicace's own showDialog state and sets it to true;
            // extraDialog receives that state plus a close callback that ends in hideDedicace.
            FullscreenDedicace(
                url = url,
                onTap = { show -> show.value = true },
                onDismiss = { viewModel.hideDedicace() },
                extraDialog = { show, closeOverlay ->
                    if (show.value) {
                        // Closing sets show to false and then calls closeOverlay, which hides the
                        // whole dedication, while tapping the image only clears show and goes back
                        // to the fullscreen view.
                        DedicacePopup(
                            url = url,
                            date = state.date,
                            onClose = { viewModel.jukebox.jouerBruit(R.raw.clic_feutre) { show.value = false; closeOverlay() } },
                            onDownload = { bmp ->
                                viewModel.jukebox.jouerBruit(R.raw.clic_feutre) {
                                    // Download and share get the bitmap that DedicacePopup decoded
                                    // itself, not the image drawn by AsyncImage.
                                    saveImageToGallery(
                                        context,
                                        bmp,
                                        viewModel
                                    )
                                }
                            },
                            onShare = { bmp -> viewModel.jukebox.jouerBruit(R.raw.clic_feutre) { shareImage(context, bmp) } },
                            onChangePseudo = { viewModel.jukebox.jouerBruit(R.raw.clic_feutre) { viewModel.pseudoDedicace = ""; viewModel.showDedicaceOverlay() } },
                            onImageClick = { show.value = false })
                    }
                })
        }
        is QinqoViewModel.DedicaceUiState.Error -> {
            // onOk and onAsk run without the click sound; onAsk opens the request endpoint with an
            // id_bd query parameter taken from id_bd_qinqo.
            ErrorDialog(
                message = state.message,
                onOk = { viewModel.hideDedicace() },
                onChangePseudo = { viewModel.jukebox.jouerBruit(R.raw.clic_feutre) { viewModel.pseudoDedicace = ""; viewModel.showDedicaceOverlay() } },
                onAsk = { openUrl(context, QinqoConfig.url(QinqoConfig.ENDPOINT_DEMANDE_DEDICACE + "?id_bd=" + id_bd_qinqo)) })
        }
    }
}

/**
 * A black full-screen waiting view; taps on the backdrop call onDismiss, and its two buttons offer
 * refresh and pseudo change.
 */
@Composable
private fun PreparingOverlay(
    onDismiss: () -> Unit,
    onChangePseudo: () -> Unit,
    onRefresh: () -> Unit,
) {
    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.Black)
        .clickable { onDismiss() }) {
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Ta dédicace mijote à feu doux… un peu de patience avant la révélation.",
                modifier = Modifier.padding(24.dp),
                color = Color.White,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(16.dp))
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                TextButton(
                    onClick = onRefresh,
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
                ) { actualiserButtonText() }
                TextButton(
                    onClick = onChangePseudo,
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
                ) { changerDePseudoButtonText() }
            }
        }
    }
}

@Composable
private fun FullscreenDedicace(
    url: String,
    onTap: (MutableState<Boolean>) -> Unit,
    onDismiss: () -> Unit,
    extraDialog: @Composable (MutableState<Boolean>, () -> Unit) -> Unit,
) {
    // Remembered here so that the popup can clear it and bring back the fullscreen image instead
    // of leaving the screen.
    val showDialog = remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Unwraps the composition context to its Activity; if none is found, every orientation change
    // below is skipped through the safe calls.
    val activity = remember(context) { findActivity(context) }
    // Stays null until a bitmap has been decoded, and the orientation is not forced while it is
    // null.
    val imageSize = remember { mutableStateOf<IntSize?>(null) }

    // Charger la taille de l'image une fois pour déterminer l'orientation preferée
    LaunchedEffect(url) {
        try {
            val request = ImageRequest.Builder(context).data(url).build()
            val loader = ImageLoader(context)
            val result = loader.execute(request)
            val bitmap = (result.drawable as? BitmapDrawable)?.bitmap
            if (bitmap != null) {
                imageSize.value = IntSize(bitmap.width, bitmap.height)
            }
        } catch (_: Throwable) { }
    }

    // Adapter l'orientation de l'écran au format de l'image,
    // et la laisser libre lorsque le dialog s'affiche.
    LaunchedEffect(imageSize.value, showDialog.value) {
        if (showDialog.value) {
            // Autoriser toute orientation quand le dialog s'affiche
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            val size = imageSize.value
            if (size != null) {
                val imageIsLandscape = size.width >= size.height
                activity?.requestedOrientation =
                    if (imageIsLandscape) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            }
        }
    }

    // Rétablir l'orientation libre quand l'écran quitte la composition
    DisposableEffect(Unit) {
        // DisposableEffect(Unit) registers once, and onDispose resets the orientation to SENSOR
        // when the screen leaves composition, so later screens are not left locked by the image's
        // format.
        onDispose {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        }
    }

    // Show the image only when the popup (dialog) is not visible.
    if (!showDialog.value) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .clickable { onTap(showDialog) }, contentAlignment = Alignment.Center
        ) {
            // AsyncImage does its own load of the same url with a crossfade, independent of the
            // sizing load above.
            AsyncImage(
                model = ImageRequest.Builder(context).data(url).crossfade(true).build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit
            )
        }
    } else {
        // Delegate dialog rendering to the provided extraDialog but pass our showDialog and close callback
        extraDialog(showDialog) { onDismiss() }
    }
}

/**
 * Popup with the image, an optional date and its actions; date is taken as epoch seconds, since
 * formatDedicaceDate multiplies it by 1000.
 */
@Composable
private fun DedicacePopup(
    url: String,
    date: Long?,
    onClose: () -> Unit,
    onDownload: (Bitmap) -> Unit,
    onShare: (Bitmap) -> Unit,
    onChangePseudo: () -> Unit,
    onImageClick: () -> Unit,
) {
    val context = LocalContext.current
    // Stays null until the bitmap is decoded, and download and share stay disabled while it is
    // null.
    val bmp = remember { mutableStateOf<Bitmap?>(null) }
    val configuration = LocalConfiguration.current
    // The image height is capped at 35% of the screen height, up to 220 dp: an 800 dp screen gives
    // 280, capped to 220, while a 500 dp screen gives 175.
    val maxPopupHeight = min((configuration.screenHeightDp * 0.35f), 220f)
    // A failed load leaves bmp null, so the download and share buttons stay disabled for the life
    // of the popup.
    LaunchedEffect(url) {
        try {
            val req = ImageRequest.Builder(context).data(url).build()
            val img = ImageLoader(context).execute(req)
            bmp.value = (img.drawable as? BitmapDrawable)?.bitmap
        } catch (_: Throwable) {
        }
    }
    // The confirm and dismiss slots are empty because all actions are TextButtons in the text
    // column; dismissing from outside calls onClose, the same as the close button.
    AlertDialog(onDismissRequest = onClose, confirmButton = {}, dismissButton = {}, title = taDedicaceTitle, text = {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            AsyncImage(
                model = url,
                contentDescription = "Agrandir la dédicace",
                modifier = Modifier
                    .heightIn(max = maxPopupHeight.dp)
                    .clickable { onImageClick() },
                contentScale = ContentScale.Fit
            )
            Spacer(Modifier.height(12.dp))
            // A null, zero or negative date is treated as absent, and the date line and its spacer
            // are left out.
            if (date != null && date > 0L) {
                Text(
                    text = formatDedicaceDate(date),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(Modifier.height(6.dp))
            }
            // Derived again on each recomposition, so the buttons become enabled once the
            // background load sets bmp.
            val enabled = bmp.value != null
            Text(
                text = "Dédicace certifiée par Brume",
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelMedium
            )
            TextButton(
                onClick = { bmp.value?.let { onDownload(it) } },
                enabled = enabled,
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
            ) { telechargerButtonText() }
            TextButton(
                onClick = { bmp.value?.let { onShare(it) } },
                enabled = enabled,
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
            ) { partagerButtonText() }
            TextButton(
                onClick = onChangePseudo,
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
            ) { changerLePseudoDedicaceButtonText() }
            TextButton(
                onClick = onClose,
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
            ) { fermerButtonText() }
        }
    }, containerColor = MaterialTheme.colorScheme.surface, titleContentColor = MaterialTheme.colorScheme.onSurface, textContentColor = MaterialTheme.colorScheme.onSurface)
}

/**
 * Dialog for entering a pseudo, with debounced suggestions coming from fetchSuggestions.
 */
@Composable
private fun AskPseudoDialog(
    initial: String,
    onCancel: () -> Unit,
    onValidate: (String) -> Unit,
    fetchSuggestions: (String, (List<String>) -> Unit) -> Unit,
    controller: QinqoNavController,
) {
    // Seeded from initial only on first composition; a later change to initial does not reset the
    // field.
    val text = remember { mutableStateOf(initial) }
    val suggestions = remember { mutableStateOf<List<String>>(emptyList()) }
    val scope = rememberCoroutineScope()
    // Holds the pending suggestion job so that each new query can cancel the one before it.
    val debounceJob = remember { mutableStateOf<Job?>(null) }

    // Cancels any pending job, clears the list for input under 3 characters, and otherwise waits
    // 200 ms before fetching. For example, typing "ab" clears the list, and typing "abc" then
    // "abcd" within 200 ms cancels the first job so only "abcd" is fetched.
    fun query(q: String) {
        debounceJob.value?.cancel()
        if (q.length < 3) {
            suggestions.value = emptyList(); return
        }
        debounceJob.value = scope.launch {
            delay(200); fetchSuggestions(q) { suggestions.value = it }
        }
    }

    val context = LocalContext.current
    // Runs once on entry, so a prefilled pseudo of at least 3 characters shows suggestions without
    // any typing.
    LaunchedEffect(Unit) {
        if (text.value.length >= 3) query(text.value)
    }
    AlertDialog(onDismissRequest = onCancel, confirmButton = {
        TextButton(
            onClick = { if (text.value.isNotBlank()) onValidate(text.value) },
            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.primary)
        ) { okButtonText() }
    }, dismissButton = {
        TextButton(
            onClick = onCancel,
            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.primary)
        ) { annulerButtonText() }
    }, title = pseudoInstructionText, text = {
        Column {
            OutlinedTextField(
                value = text.value,
                onValueChange = { text.value = it; query(it) },
                colors = TextFieldDefaults.colors(
                    focusedTextColor = white,
                    unfocusedTextColor = offWhite,
                    cursorColor = white,
                    focusedContainerColor = champColor,
                    unfocusedContainerColor = champColorVariant,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    focusedPlaceholderColor = Color.LightGray,
                    unfocusedPlaceholderColor = Color.LightGray
                )
            )
            Spacer(Modifier.height(8.dp))
            LazyColumn {
                // Tapping a suggestion validates it directly, without going through OK's blank
                // check.
                items(suggestions.value) { s ->
                    Text(
                        text = s,
                        modifier = Modifier.clickable { onValidate(s) })
                }
            }
            Spacer(Modifier.height(12.dp))
            Text(
                text = "Tu n'as pas de pseudo associé à ta dédicace encore ?",
                style = MaterialTheme.typography.bodySmall
            )
            Spacer(Modifier.height(6.dp))
            // Opens the same request URL as the error dialog's onAsk.
            Button(onClick = {
                openUrl(
                    context,
                    QinqoConfig.url(QinqoConfig.ENDPOINT_DEMANDE_DEDICACE + "?id_bd=" + id_bd_qinqo)
                )
            }) { demanderDedicaceAppButtonText() }
        }
    }, containerColor = MaterialTheme.colorScheme.surface, titleContentColor = MaterialTheme.colorScheme.onSurface, textContentColor = MaterialTheme.colorScheme.onSurface)
}

/**
 * The title shows the error message, and dismissing from outside behaves like the close button.
 */
@Composable
private fun ErrorDialog(
    message: String,
    onOk: () -> Unit,
    onChangePseudo: () -> Unit,
    onAsk: () -> Unit,
) {
    AlertDialog(onDismissRequest = onOk, confirmButton = {
        TextButton(
            onClick = onOk,
            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.primary)
        ) { fermerDialogButtonText() }
    }, title = { Text(message) }, text = {
        Column {
            TextButton(
                onClick = onChangePseudo,
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.primary)
            ) { changerDePseudoDialogButtonText() }
            TextButton(
                onClick = onAsk,
                colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.primary)
            ) { demanderDedicaceButtonText() }
        }
    }, containerColor = MaterialTheme.colorScheme.surface, titleContentColor = MaterialTheme.colorScheme.onSurface, textContentColor = MaterialTheme.colorScheme.onSurface)
}


/**
 * Writes the bitmap as a JPEG at quality 95 into the shared images collection; the millisecond
 * timestamp in the name keeps names distinct between saves.
 */
private fun saveImageToGallery(context: Context, bitmap: Bitmap, viewModel: QinqoViewModel) {
    try {
        val resolver = context.contentResolver
        val fileName = "Dedicace_Qinqo_Brume_${System.currentTimeMillis()}.jpg"

        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            // Sur Android 10+ (Q), le fichier reste marqué is_pending pendant l'écriture.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The image goes under Pictures, and the pending flag keeps the entry hidden from
                // other apps until it is fully written.
                put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures")
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
        }

        // insert can return null; in that case nothing is written and no toast is shown.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        if (uri != null) {
            // use closes the stream after compressing, including when compress throws.
            resolver.openOutputStream(uri)?.use { out: OutputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out)
            }
            // clear() removes the earlier columns so that the update changes only IS_PENDING,
            // which makes the finished image visible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                resolver.update(uri, contentValues, null, null)
            }
            viewModel.triggerScenario("TOAST", "La dédicace est téléchargé sur ton téléphone !")
        }
    } catch (e: IOException) {
        Log.e("Dedicace", "save error", e)
    }
}

/**
 * Shares the bitmap by first inserting it with insertImage to get a content URI string; a null
 * result logs and returns before any intent is built.
 */
private fun shareImage(context: Context, bitmap: Bitmap) {
    val uri =
        Uri.parse(
            MediaStore.Images.Media.insertImage(
                context.contentResolver,
                bitmap,
                "dédicace_${System.currentTimeMillis()}",
                null
            ) ?: run { Log.e("Dedicace", "share error"); return }
        )
    // ACTION_SEND carries the image as EXTRA_STREAM plus a caption, and the read grant lets the
    // receiving app open the content URI.
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "image/*"
        putExtra(Intent.EXTRA_STREAM, uri)
        putExtra(Intent.EXTRA_TEXT, "Ma dédicace façon Brume de Qinqo 💖📱 #Qinqo")
        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    // Wrapping the intent in createChooser shows the app picker every time.
    context.startActivity(Intent.createChooser(intent, "Partager la dédicace"))
}

/**
 * Turns epoch seconds into "dd/MM/yyyy HH:mm" in the device time zone; for example, 1700000000
 * becomes 1700000000000 ms before formatting. API 26 and above use java.time, older devices use
 * SimpleDateFormat with the same pattern, and any exception yields an empty string.
 */
private fun formatDedicaceDate(timestampSeconds: Long): String {
    return try {
        val millis = timestampSeconds * 1000
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val instant = Instant.ofEpochMilli(millis)
            instant.atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm"))
        } else {
            val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
            sdf.format(Date(millis))
        }
    } catch (_: Exception) {
        ""
    }
}

/**
 * Walks the baseContext chain, because the composition context may be a wrapper around the
 * Activity, and returns the first Activity it finds; it returns null once it reaches a context
 * that is not a ContextWrapper.
 */
private fun findActivity(context: Context): Activity? {
    var ctx = context
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}
