package fr.talbetra.qinqo.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment.Companion.CenterHorizontally
import androidx.compose.ui.Alignment.Companion.CenterVertically
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.openUrl
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

@Composable
fun BoutonsCentraux(modifier: Modifier, viewModel: QinqoViewModel?, navController: QinqoNavController) {
    val context = LocalContext.current
    // rememberSaveable keeps the dialog flag across configuration changes, so the dialog and the
    // disabled buttons come back as they were.
    var AffichageComplementsAverti by rememberSaveable { mutableStateOf(false) }
    // Les changements d'écran sont ignorés tant que l'avertissement est affiché
    val navigationBloquee = { AffichageComplementsAverti }
    val urlArticle = "https://editeur.example/fiche/qinqo"
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = CenterHorizontally
    ) {

        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = CenterVertically,
            modifier = Modifier
                .height(70.dp)
        ) {

            // Bouton entrer
            TextButton(
                onClick = {
                    if (navigationBloquee()) {
                        // This leaves only the onClick lambda. The flag is read when the click
                        // happens, not at composition, so a click that arrives after the dialog
                        // opens still does nothing.
                        return@TextButton
                    }
                    viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                        // Navigation runs only in the sound callback. With a null viewModel or
                        // jukebox the whole chain is skipped, so the click neither plays a sound
                        // nor navigates.
                        navController.allerA(Screen.examiner)
                    }
                },
                colors = buttonTouche(AffichageComplementsAverti),
                contentPadding = PaddingValues(8.dp),
                enabled = !AffichageComplementsAverti
            ) {

                txt(
                    "Lire §",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }

            TextButton(
                onClick = {
                    if (navigationBloquee()) {
                        return@TextButton
                    }
                    viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                        navController.allerA(Screen.succes)
                    }
                },
                colors = buttonTouche(),
                contentPadding = PaddingValues(8.dp),
                enabled = !AffichageComplementsAverti
            ) {

                txt(
                    "Succès",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }

            TextButton(
                onClick = {
                    viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                        // viewModel is non-null here, because the lambda is passed only when the
                        // safe-call chain reaches jouerBruit.
                        viewModel.showCommentaireBetaTesteur("Accueil")
                    }
                },
                colors = buttonTouche(),
                contentPadding = PaddingValues(8.dp),
                enabled = !AffichageComplementsAverti
            ) {

                txt(
                    "Commentaire",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }

            // This button stays enabled while the dialog is shown. Setting the flag to true again
            // changes nothing.
            TextButton(
                onClick = {
                    viewModel?.jukebox?.jouerBruit(R.raw.clic_feutre) {
                        // The flag is set only once the sound callback runs. With no viewModel or
                        // jukebox the dialog never opens.
                        AffichageComplementsAverti = true
                    }
                },
                colors = buttonTouche(),
                contentPadding = PaddingValues(8.dp),
                enabled = true
            ) {

                txt(
                    "Vidéos",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }

            TextButton(
                onClick = {
                    if (navigationBloquee()) {
                        return@TextButton
                    }
                    viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                        navController.allerA(Screen.fins)
                    }
                },
                colors = buttonTouche(),
                contentPadding = PaddingValues(8.dp),
                enabled = !AffichageComplementsAverti
            ) {

                txt(
                    "Fins",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }

            // Unlike Lire, Succès, Fins, Mémos and Réglages, this button, Commentaire, Article and
            // Version make no navigationBloquee check. They rely only on enabled to stay inert
            // while the dialog is open.
            TextButton(
                onClick = {
                    viewModel
                        ?.jukebox
                        ?.jouerBruit(R.raw.clic_changement_ecran) {
                            navController.allerA(Screen.demo)
                        }
                },
                colors = buttonTouche(),
                contentPadding = PaddingValues(8.dp),
                enabled = !AffichageComplementsAverti
            ) {

                txt(
                    "Démo",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }


            TextButton(
                onClick = {
                    viewModel
                        ?.jukebox
                        ?.jouerBruit(R.raw.clic_changement_ecran) {
                            openUrl(
                                context,
                                urlArticle
                            )
                        }
                },
                colors = buttonTouche(),
                contentPadding = PaddingValues(8.dp),
                enabled = !AffichageComplementsAverti
            ) {

                txt(
                    "Article",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }

            TextButton(
                onClick = {
                    viewModel
                        ?.jukebox
                        ?.jouerBruit(R.raw.clic_changement_ecran) {
                            navController.allerA(Screen.version_qinqo)
                        }
                },
                colors = buttonTouche(),
                contentPadding = PaddingValues(8.dp),
                enabled = !AffichageComplementsAverti
            ) {

                txt(
                    "Version",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }


            TextButton(
                onClick = {
                    if (navigationBloquee()) {
                        return@TextButton
                    }
                    viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                        navController.allerA(Screen.memos)
                    }
                },
                colors = buttonTouche(),
                contentPadding = PaddingValues(8.dp),
                enabled = !AffichageComplementsAverti
            ) {

                txt(
                    "Mémos",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }

            TextButton(
                onClick = {
                    if (navigationBloquee()) {
                        return@TextButton
                    }
                    viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                        navController.allerA(Screen.parametres)
                    }
                },
                colors = buttonTouche(),
                contentPadding = PaddingValues(8.dp),
                enabled = !AffichageComplementsAverti
            ) {

                txt(
                    "Réglages",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }
        }

    }

    // Avertissement ouvert par le bouton Vidéos
    if (AffichageComplementsAverti) {
        // Dismissing the dialog by back or outside touch clears the flag, which re-enables every
        // button in the row.
        AlertDialog(
            onDismissRequest = { AffichageComplementsAverti = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        AffichageComplementsAverti = false
                        viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                            // The flag was cleared before the sound started, so the dialog closes
                            // at once even if the callback that opens the form never runs.
                            openUrl(
                                context,
                                "https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform"
                            )
                        }
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
                ) {
                    txt("Formulaire")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { AffichageComplementsAverti = false },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
                ) {
                    txt("Fermer")
                }
            },
            text = {
                txt(
                    text = """
                                            Pour le moment, vous ne pouvez voir les vidéos
                                            qu'avec un navigateur. Vous pouvez les voir
                                            en QR-code dans le menu Parcours/§
                                            
                                        """.trimIndent(),
                    size = 18.sp
                )
            }
        )
    }
}

@Composable
private fun buttonTouche(propositionMode: Boolean = false): ButtonColors {
    // Only the first button passes the flag, so it takes the primary colour while the dialog is
    // shown. The others always use the bodyMedium text colour.
    val result = if (propositionMode) MaterialTheme.colorScheme.primary else MaterialTheme.typography.bodyMedium.color
    return ButtonDefaults.textButtonColors(contentColor = result)
}

@Composable
fun BoutonsRetour(modifier: Modifier, navController: QinqoNavController?, viewModel: QinqoViewModel?) {
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = CenterVertically,
        modifier = modifier
            .fillMaxWidth()
            .padding(0.dp, 16.dp)
    ) {

        // The weights are 1, 0.2, 0.5 and 1, out of 2.7 in total. Each outer spacer takes about
        // 37% of the leftover width, Accueil about 7.4% and Retour about 18.5%, which keeps both
        // buttons centred.
        Spacer(Modifier.weight(1.0f))
        OutlinedButton(
            onClick = {
                viewModel
                    ?.jukebox
                    ?.jouerBruit(R.raw.clic_simple) {
                        // With a null navController or viewModel this button does nothing.
                        navController?.revenirSurPageAccueil()
                    }
            },
            modifier = Modifier
                .weight(weight = 0.2f)
        ) {

            txt("Accueil")
            Spacer(modifier = Modifier.width(8.dp))
            IconeMaison()
        }
        OutlinedButton(
            onClick = {
                viewModel
                    ?.jukebox
                    ?.jouerBruit(R.raw.clic_retour) {
                        // The back stack is popped only after the return sound's callback runs.
                        navController?.popBackStack()
                    }
            },
            modifier = Modifier
                .weight(weight = 0.5f)
        ) {

            txt("§")
            Spacer(Modifier.width(8.dp))
            txt("Retour")
        }
        Spacer(Modifier.weight(1.0f))
    }
}
