package fr.talbetra.qinqo

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.TutorialHost
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.TutorialStep
import fr.talbetra.qinqo.ui.theme.QinqoTheme
import fr.talbetra.qinqo.ui.theme.lightWhiteBorder

val id_bd_qinqo = 1

fun openUrl(context: Context, url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
        // Starting an activity from a non-Activity context (application, service) requires a new
        // task, or startActivity throws.
        if (context !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
    context.startActivity(intent)
}

// Replaces the first "[icone]" marker in the text with the given drawable.
fun Context.textWithIcon(
    text: String,
    drawableResId: Int
): SpannableString {
    val spannable = SpannableString(text)
    val placeholder = "[icone]"

    val start = text.indexOf(placeholder)
    if (start >= 0) {
        val drawable = ContextCompat.getDrawable(this, drawableResId)
        // ImageSpan draws nothing without bounds, so the drawable is sized to its intrinsic
        // dimensions.
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

        val imageSpan = drawable?.let {
            ImageSpan(it, ImageSpan.ALIGN_BOTTOM)
        }

        // If the drawable cannot be loaded, the literal "[icone]" text stays visible. Only the
        // first marker is ever replaced.
        if (imageSpan != null) {
            spannable.setSpan(
                imageSpan,
                start,
                start + placeholder.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }

    return spannable
}

fun getSystemScreenTimeoutMs(context: Context): Int {
    return try {
        // Falls back to 30000 ms (30 s) both when the setting is absent and when reading it fails
        // for any reason.
        Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000)
    } catch (e: Exception) {
        30000
    }
}

fun parseContexteQinqoOrNull(raw: String?): ContexteQinqo? {
    if (raw.isNullOrBlank()) return null
    // A purely numeric string is read as an ordinal index into the entries, so "0" gives the first
    // entry. An out-of-range index such as "99" returns null at once and never falls through to
    // the name lookup.
    raw.toIntOrNull()?.let { index ->
        return ContexteQinqo.entries.getOrNull(index)
    }
    // Name lookup is exact and case-sensitive. An unknown name yields null instead of throwing.
    return try {
        ContexteQinqo.valueOf(raw)
    } catch (e: IllegalArgumentException) {
        null
    }
}

@Composable
fun SimpleTutorialOverlay(
    visible: Boolean,
    title: String,
    message: String,
    viewModel: QinqoViewModel,
    onClose: () -> Unit
) {
    val tutorialRegistry = remember { TutorialRegistry() }
    // Rebuilt only when title or message change, so TutorialHost keeps the same list across
    // recompositions.
    val tutorialSteps = remember(title, message) {
        listOf(
            TutorialStep(
                id = "simple",
                title = title,
                message = message,
                null
            )
        )
    }
    TutorialHost(
        steps = tutorialSteps,
        visible = visible,
        viewModel = viewModel,
        registry = tutorialRegistry,
        onStepChanged = {},
        onFinish = onClose,
        onClose = onClose,
        enableFallbackNavigation = false
    )
}

@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
    QinqoTheme {
        Text("Android")
    }
}

@Composable
fun AlerteConfirmation(
    message: String,
    viewModel: QinqoViewModel,
    texteOui: String = "Oui",
    texteNon: String = "Non",
    onOui: () -> Unit,
    onNon: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onNon,
        modifier = Modifier.border(
            width = 1.dp,
            color = lightWhiteBorder,
            shape = RoundedCornerShape(12.dp)
        ),
        confirmButton = {
            TextButton(
                onClick = onOui,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.onSurface
                )
            ) {
                Text(texteOui)
            }
        },
        dismissButton = {
            TextButton(
                onClick = onNon,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.onSurface
                )
            ) {
                Text(texteNon)
            }
        },
        text = { Text(message) },
        containerColor = MaterialTheme.colorScheme.surface,
        titleContentColor = MaterialTheme.colorScheme.onSurface,
        textContentColor = MaterialTheme.colorScheme.onSurface
    )
}
