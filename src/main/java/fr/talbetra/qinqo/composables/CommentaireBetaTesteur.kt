/*
 * Shows a dialog in which a beta tester writes a comment, optionally attaches a camera photo and a
 * picked image, and posts everything as a multipart form to the beta-tester comment endpoint. The
 * dialog keeps the draft, both attachment URIs and a sending flag as Compose state. The camera
 * path runs from a permission request to createTempImageUri and then to TakePicture, which writes
 * into that URI. On send, a coroutine on the IO dispatcher picks the user id, reads each
 * attachment through resolvePartFromUri, executes the request synchronously, and then returns to
 * the main thread to clear the flag and close the dialog.
 */
package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.data.QinqoConfig
import android.Manifest
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AssistChip
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.core.content.FileProvider
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.theme.ChampColor
import fr.talbetra.qinqo.ui.theme.ChampColorVariant
import fr.talbetra.qinqo.ui.theme.OffWhite
import fr.talbetra.qinqo.ui.theme.White
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The source argument is sent unchanged as the "source" form field. onDismiss runs from the close
 * button, from a tap outside the dialog or back, and from the finally block after a send attempt,
 * whether that attempt succeeded or failed.
 */
@Composable
fun BetaTesterCommentDialog(
    source: String,
    etatJoueur: EtatJoueur,
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    onDismiss: () -> Unit
) {
    var comment by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Potentielle photo
    var photoUri by rememberSaveable { mutableStateOf<Uri?>(null) }
    // Potentielle piece jointe
    var fileUri by remember { mutableStateOf<Uri?>(null) }

    // The send guard, the draft text and the file URI use plain remember and reset on activity
    // recreation, while the photo URI uses rememberSaveable so a pending capture survives it.
    var isSending by remember { mutableStateOf(false) }

    // TakePicture only reports a Boolean and writes the image into the URI passed to launch.
    // photoUri is set before the launch, so it already points at the capture; a false result
    // clears it so that a cancelled capture is not uploaded.
    val takePictureLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        if (!success) {
            Log.d("TakePicture", "success=$success uri=$photoUri")
            photoUri = null
        }
    }

    // GetContent returns null when the user backs out, which also clears an earlier pick. A new
    // pick replaces the old one, so at most one file is ever attached.
    val pickFileLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri -> fileUri = uri }

    // Dismissing from outside the card calls onDismiss directly and sends nothing.
    Dialog(
        onDismissRequest = onDismiss
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth(0.9f)
                .wrapContentHeight(),
            shape = MaterialTheme.shapes.medium,
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface,
                contentColor = MaterialTheme.colorScheme.onSurface
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
        ) {
            Column(
                modifier = Modifier
                    .padding(16.dp)
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth())
                {
                    Text(
                        text = "Commentaire Beta-testeur",
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.weight(1f)
                    )
                    IconButton(
                        onClick = onDismiss,
                        colors = IconButtonDefaults.iconButtonColors(
                            contentColor = MaterialTheme.colorScheme.onSurface
                        )
                    ) {
                        Text("Fermer", style = MaterialTheme.typography.labelSmall)
                    }
                }

                Spacer(Modifier.height(12.dp))

                // Nothing checks the text, so an empty comment is still posted as an empty
                // "commentaire" field.
                TextField(
                    value = comment,
                    onValueChange = { comment = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(150.dp),
                    textStyle = MaterialTheme.typography.bodyLarge.copy(fontFamily = FontFamily.Serif),
                    placeholder = { Text("Ton commentaire") },
                    maxLines = 10,
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = White,
                        unfocusedTextColor = OffWhite,
                        focusedContainerColor = ChampColor,
                        unfocusedContainerColor = ChampColorVariant,
                        cursorColor = White,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        focusedPlaceholderColor = Color.LightGray,
                        unfocusedPlaceholderColor = Color.LightGray
                    )
                )

                Spacer(Modifier.height(16.dp))

                FlowRow(
                    modifier = Modifier.fillMaxWidth(),
                    itemVerticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Joindre : ",
                        style = MaterialTheme.typography.bodyMedium
                    )
                    // On each grant a fresh temp file is created and replaces any earlier
                    // photoUri, so only the latest capture is attached.
                    val requestPermissionLauncher = rememberLauncherForActivityResult(
                        contract = ActivityResultContracts.RequestPermission()
                    ) { granted: Boolean ->
                        // Without the camera permission nothing is launched.
                        if (!granted) return@rememberLauncherForActivityResult
                        val uri = createTempImageUri(context)
                        if (uri != null) {
                            photoUri = uri
                            takePictureLauncher.launch(uri)
                        } else {
                            Log.e("Camera", "URI null (FileProvider?)")
                        }
                    }

                    // The permission is requested on every tap. When it is already held, the
                    // contract reports granted without a prompt and the camera opens straight
                    // away.
                    IconButton(
                        onClick = {
                            requestPermissionLauncher.launch(Manifest.permission.CAMERA)
                        }
                    ) {
                        Text("Photo", style = MaterialTheme.typography.labelSmall)
                    }

                    IconButton(onClick = { pickFileLauncher.launch("image/*") }) {
                        Text("Fichier", style = MaterialTheme.typography.labelSmall)
                    }

                    // The chips only show that an attachment is pending. Their onClick does
                    // nothing, so they cannot remove it.
                    if (photoUri != null) {
                        AssistChip(
                            onClick = {},
                            label = {
                                Text("Photo")
                            }
                        )
                    }
                    if (fileUri != null) {
                        Spacer(Modifier.width(8.dp))
                        AssistChip(
                            onClick = {},
                            label = {
                                Text("Fichier")
                            }
                        )
                    }
                }

                Spacer(Modifier.height(16.dp))

                // Looked up during composition and captured by the click lambda. When it is null,
                // the id stored in etatJoueur is sent as it is.
                val voyante = Reconnaissables.getPersonnage("Voyante", viewModel)
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {

                    // isSending is checked and set synchronously inside the click, which blocks a
                    // second tap that lands before recomposition disables the button.
                    Button(
                        onClick = {

                            if (isSending) return@Button
                            isSending = true

                            scope.launch(Dispatchers.IO) {
                                // Starts from the stored player id. When a "Voyante" character was
                                // found, it is replaced with whatever
                                // generateUtilisateurIdIfNonExists returns.
                                var userId = etatJoueur.idUtilisateurQinqo
                                if (voyante != null) {
                                    userId = viewModel.generateUtilisateurIdIfNonExists(viewModel.openAIService, navController, voyante)
                                }

                                try {

                                    val client = OkHttpClient()

                                    // FORM produces multipart/form-data. The three text fields are
                                    // always present, while the two file parts are added only when
                                    // their URI resolves.
                                    val builder = MultipartBody.Builder()
                                        .setType(MultipartBody.FORM)
                                        .addFormDataPart("commentaire", comment)
                                        .addFormDataPart("source", source)
                                        .addFormDataPart("id_utilisateur", userId.toString())

                                    // The photo is read fully into memory. If resolvePartFromUri
                                    // returns null, a warning is logged and the form goes out
                                    // without a photo.
                                    photoUri?.let { uri ->
                                        val photoPart = resolvePartFromUri(context, uri, "photo")
                                        if (photoPart == null) {
                                            Log.w("Upload", "photo: resolvePartFromUri null")
                                        } else {
                                            // The triple unpacks in order as display name, MIME
                                            // type and bytes. A MIME string that toMediaTypeOrNull
                                            // cannot parse gives a part with no content type.
                                            val (wireName, mime, bytes) = photoPart
                                            Log.d("Upload", "photo: $wireName, mime=$mime, size=${bytes.size}")
                                            builder.addFormDataPart(
                                                "photo",
                                                wireName,
                                                bytes.toRequestBody(mime.toMediaTypeOrNull())
                                            ) ?: Log.w("Upload", "photo: resolvePartFromUri null")
                                        }
                                    }

                                    // Same path as the photo, except the fallback name is
                                    // "piece_jointe" when the provider gives no display name.
                                    fileUri?.let { uri ->
                                        val filePart = resolvePartFromUri(context, uri, "piece_jointe")
                                        if (filePart == null) {
                                            Log.w("Upload", "piece_jointe: resolvePartFromUri null")
                                        } else {
                                            val (wireName, mime, bytes) = filePart
                                            Log.d("Upload", "piece_jointe: $wireName, mime=$mime, size=${bytes.size}")
                                            builder.addFormDataPart(
                                                "piece_jointe",
                                                wireName,
                                                bytes.toRequestBody(mime.toMediaTypeOrNull())
                                            ) ?: Log.w("Upload", "piece_jointe: resolvePartFromUri null")
                                        }
                                    }

                                    val body = builder.build()

                                    // The "?id_bd=1" query is appended to the endpoint constant
                                    // before it is passed to QinqoConfig.url.
                                    val request = Request.Builder()
                                        .url(QinqoConfig.url(QinqoConfig.ENDPOINT_COMMENTAIRE_BETA_TESTEUR + "?id_bd=1"))
                                        .post(body)
                                        .build()

                                    // execute blocks this IO thread until the server answers, and
                                    // use closes the response afterwards. A missing body is logged
                                    // as an empty string.
                                    client.newCall(request).execute().use { response ->
                                        val code = response.code
                                        val text = response.body?.string().orEmpty()
                                        Log.d("UploadHTTP", "code=$code body=$text")
                                        // A non-2xx status is only logged and the user sees no
                                        // message. Only a 2xx status triggers the thank-you toast
                                        // scenario.
                                        if (!response.isSuccessful)  Log.e("UploadHTTP", "Echec HTTP: $code")
                                        else if (!response.isSuccessful) {
                                            Log.e("UploadHTTP", "Echec HTTP: $code")
                                        } else {
                                            viewModel.triggerScenario(
                                                "TOAST",
                                                "Super ! Merci pour ta contribution !"
                                            )
                                        }

                                    }

                                } catch (e: Exception) {
                                    // Any exception thrown inside the try, such as a network or
                                    // stream error, is logged here. No toast is shown, and the
                                    // finally block still closes the dialog.
                                    Log.e("Upload Beta Testeur", "Erreur durant l'upload: ${e.message}", e)
                                } finally {
                                    // Compose state is written back on the main dispatcher.
                                    // Because onDismiss runs in every outcome, the draft kept in
                                    // plain remember is lost even when the upload failed.
                                    withContext(Dispatchers.Main) {
                                        isSending = false
                                        onDismiss()
                                    }
                                }
                            }
                        },
                        enabled = !isSending,
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = MaterialTheme.colorScheme.onSurface
                        )
                    ) {
                        // The label follows isSending, so it reads "Envoi..." for the whole upload
                        // until the finally block resets the flag.
                        Text(if (isSending) "Envoi..." else "Envoyer")
                    }

                }
            }
        }
    }
}

/** Crée et retourne une URI temporaire pour TakePicture() */
private fun createTempImageUri(context: Context): Uri? = try {
    // FileProvider only grants URIs for directories declared in its paths configuration. If this
    // cache subfolder is not covered, getUriForFile throws IllegalArgumentException, which lands
    // in the catch and yields null.
    val imagesDir = File(context.cacheDir, "images").apply {
        if (!exists()) mkdirs()
    }
    // The timestamp prefix has second precision, and createTempFile adds its own unique characters
    // between prefix and suffix, so two captures in the same second still get distinct files.
    val image = File.createTempFile(
        "QINQO_" + SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date()) + "_",
        ".jpg",
        imagesDir
    )
    // The authority is the package name plus ".provider" and has to match the provider declared in
    // the manifest, otherwise this call throws and null is returned.
    FileProvider.getUriForFile(
        context,
        "${context.packageName}.provider",
        image
    )
} catch (e: Exception) {
    // The caller logs its own error on a null URI and launches no capture.
    Log.e("createTempImageUri", "FAILED: ${e.message}", e)
    null
}

/**
 * Turns a content URI into a (name, MIME type, bytes) triple for a multipart part. It returns null
 * when the stream cannot be opened or when any step throws. fallbackBaseName is used as given,
 * without an extension.
 */
fun resolvePartFromUri(context: Context, uri: Uri, fallbackBaseName: String): Triple<String, String, ByteArray>? {
    return try {
        val cr = context.contentResolver

        // A null projection asks for all columns. A null cursor, an empty cursor, a missing
        // DISPLAY_NAME column or a blank name all fall back to fallbackBaseName; for example, an
        // unnamed picked image is sent as "piece_jointe".
        val displayName = cr.query(uri, null, null, null, null)?.use { c ->
            val idx = c.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            if (idx >= 0 && c.moveToFirst()) c.getString(idx)?.takeIf { it.isNotBlank() } else null
        } ?: fallbackBaseName

        // When the resolver reports no type, the generic binary type is used so the part still has
        // a content type.
        val mime = cr.getType(uri) ?: "application/octet-stream"
        // The whole content is loaded into a ByteArray, so memory grows with the file size. A null
        // stream makes the whole function return null, not just the lambda.
        val bytes = cr.openInputStream(uri)?.use { it.readBytes() } ?: return null
        Triple(displayName, mime, bytes)
    } catch (e: Exception) {
        // Exceptions are swallowed without logging here. The upload code logs a warning for the
        // null result instead.
        null
    }
}
