package fr.talbetra.qinqo.ui.interactivite.gameplay

import fr.talbetra.qinqo.data.QinqoConfig
import android.net.Uri
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.theme.ChampColor as champColor
import fr.talbetra.qinqo.ui.theme.ChampColorVariant as champColorVariant
import fr.talbetra.qinqo.ui.theme.OffWhite as offWhite
import fr.talbetra.qinqo.ui.theme.White as white
import java.io.BufferedWriter
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows an email sign-up dialog. Envoyer first finds a positive user id, then posts the email with
 * that id on the IO dispatcher. It reports the result through triggerScenario with the "TOAST"
 * kind, and the dialog closes itself only after a successful send.
 */
@Composable
fun NewsletterDialog(
    show: Boolean,
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    onDismissRequest: () -> Unit
) {
    // Returning before any remember call drops the typed email while the dialog is hidden, so
    // reopening it starts with an empty field.
    if (!show) return
    var emailNewsletter by rememberSaveable { mutableStateOf("") }
    // This scope is tied to the composition, so a send still running is cancelled if the dialog
    // leaves composition.
    val scope = rememberCoroutineScope()
    // This value is null until the LiveData emits, and the click handler then treats the id as 0.
    val etatJoueur by viewModel.etatJoueur.observeAsState()
    val voyantePersonnage = Reconnaissables.getPersonnage("Voyante", viewModel)

    AlertDialog(
        onDismissRequest = { onDismissRequest() },
        containerColor = MaterialTheme.colorScheme.surface,
        textContentColor = MaterialTheme.colorScheme.onSurface,
        titleContentColor = MaterialTheme.colorScheme.onSurface,
        modifier = Modifier.border(
            1.dp,
            Color.Black,
            RoundedCornerShape(12.dp)
        ),
        confirmButton = {
            TextButton(
                onClick = {
                    scope.launch {
                        // A missing player state and a missing id both fall back to 0, so only
                        // values above 0 count as known; a null state leads to the voyante branch.
                        val idUtilisateurQinqo = etatJoueur?.idUtilisateurQinqo ?: 0
                        // Sans identifiant connu, on en fait générer un via la voyante
                        val idUtilisateur = if (idUtilisateurQinqo > 0) {
                            idUtilisateurQinqo
                        } else if (voyantePersonnage != null) {
                            // The coroutine suspends here until generateUtilisateurIdIfNonExists
                            // returns an id, which runs on the IO dispatcher because it is given
                            // the openAIService.
                            withContext(Dispatchers.IO) {
                                viewModel.generateUtilisateurIdIfNonExists(
                                    viewModel.openAIService,
                                    navController,
                                    voyantePersonnage
                                )
                            }
                        } else {
                            // With no known id and no voyante character, 0 sends the flow to the
                            // failure toast below without any network request.
                            0
                        }
                        if (idUtilisateur <= 0) {
                            viewModel.triggerScenario("TOAST", "Impossible d'identifier l'utilisateur")
                            return@launch
                        }
                        // Only the blocking HTTP call moves to IO; the toast and the dismissal run
                        // back on the scope's dispatcher.
                        val ok = withContext(Dispatchers.IO) {
                            envoyerEmailNewsletter(emailNewsletter, idUtilisateur)
                        }
                        if (ok) {
                            viewModel.triggerScenario("TOAST", "Inscription envoyée")
                            onDismissRequest()
                        } else {
                            viewModel.triggerScenario("TOAST", "Échec de l'inscription")
                        }
                    }
                },
                colors = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.onSurface
                )
            ) { Text("Envoyer") }
        },
        dismissButton = {
            TextButton(
                onClick = { onDismissRequest() },
                colors = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.onSurface
                )
            ) { Text("Annuler") }
        },
        title = { Text("Newsletter") },
        text = {
            Column {
                Text(
                    text = "Si tu aimes Qinqo, tu peux saisir ton email pour recevoir les nouveautés de l'auteur."
                )
                Spacer(Modifier.height(8.dp))
                // Each edit is written straight into emailNewsletter, which the confirm handler
                // reads when it posts.
                OutlinedTextField(
                    value = emailNewsletter,
                    onValueChange = { emailNewsletter = it },
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = MaterialTheme.typography.bodyLarge.copy(
                        fontFamily = FontFamily.Serif
                    ),
                    placeholder = { Text("Email") },
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = white,
                        unfocusedTextColor = offWhite,
                        focusedContainerColor = champColor,
                        unfocusedContainerColor = champColorVariant,
                        cursorColor = white,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        focusedPlaceholderColor = Color.LightGray,
                        unfocusedPlaceholderColor = Color.LightGray
                    )
                )
            }
        }
    )
}

/**
 * Posts the email and id as a form body to the newsletter endpoint and returns true only for a 2xx
 * status. Blank input, any thrown exception and any other status all return false. The call
 * blocks, so it must be run off the main thread.
 */
fun envoyerEmailNewsletter(email: String, idUtilisateur: Int): Boolean {
    // Trimming first means input made only of spaces, such as "   ", is rejected without opening a
    // connection.
    val e = email.trim()
    if (e.isBlank()) return false
    // Failures in building the URL, connecting, writing or reading the status are all caught here
    // and turned into false.
    return try {
        val url = URL(QinqoConfig.url(QinqoConfig.ENDPOINT_NEWSLETTER))
        val connection = (url.openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
            // Both timeouts are 7000 ms, so a stalled server makes the call give up instead of
            // holding the IO thread without limit.
            connectTimeout = 7000
            readTimeout = 7000
        }
        val data = "email=${Uri.encode(e)}&id_utilisateur=$idUtilisateur"
        try {
            // Closing the writer with use flushes the body before the status is read.
            BufferedWriter(OutputStreamWriter(connection.outputStream, Charsets.UTF_8)).use { writer ->
                writer.write(data)
            }
            val code = connection.responseCode
            code in 200..299
        } finally {
            // disconnect runs whether the status was read or writing threw, before the outer catch
            // maps any exception to false.
            connection.disconnect()
        }
    } catch (ex: Exception) {
        false
    }
}
