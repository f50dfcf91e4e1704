package fr.talbetra.qinqo.composables

import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.data.model.Succes
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.tutorialAnchor

private const val PAGE_BD_DEBUT = 1
private const val PAGE_BD_FIN = 83
private val COULEUR_ZONE_BLOQUEE = Color(0xFFB63A3A)
private val COULEUR_ZONE_DEBLOQUEE = Color(0xFF2E8B57)

/**
 * Matches "Page 3 à 12" or "Pages 3 à 12" in any letter case, with at least one whitespace between
 * tokens, and captures both numbers as groups 1 and 2.
 */
private val regexPagesDebloquees =
    Regex("Pages?\\s+(\\d+)\\s+à\\s+(\\d+)", RegexOption.IGNORE_CASE)

@Composable
fun SuccesParcourir(
    model: QinqoViewModel?,
    // Naviguer entre écrans de manière propres et unifiée
    navController: QinqoNavController
) {
    // Without a model, a default EtatJoueur held locally lets the screen still render. With a
    // model, the default is used until the LiveData emits.
    val joueurState by (model?.etatJoueur?.observeAsState(initial = EtatJoueur())
        ?: androidx.compose.runtime.remember { mutableStateOf(EtatJoueur()) })

    // Plain remember: after a configuration change the effect below resets the selection to the
    // first item.
    var selectedSucces by remember { mutableStateOf<Succes?>(null) }
    val isPortrait =
        LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    // Remembered so the anchors registered below and TutorielFrise share the same instance across
    // recompositions.
    val registry = remember { TutorialRegistry() }
    // Saveable so an open tutorial stays open across a configuration change.
    var showTutoFrise by rememberSaveable { mutableStateOf(false) }

    // Tab 0 until the flow emits. Without a model the local value stays 0, since tab clicks only
    // go through the model.
    val ongletIndex by (model?.ongletSucces?.collectAsState(initial = 0)
        ?: rememberSaveable { mutableIntStateOf(0) })
    val succesObtenus = joueurState.succesObtenus

    // Page successes ordered by the value firstNumberOrNull returns for their text. Entries where
    // it returns null go last, and sortedBy is stable, so ties keep their original order.
    // Recomputed only when succesObtenus changes.
    val pagesSequentielles = remember(succesObtenus) {
        succesObtenus
            .filter { it.pageDebloquerTxt.isNotBlank() }
            .sortedBy { firstNumberOrNull(it.pageDebloquerTxt) ?: Int.MAX_VALUE }
    }
    // Together with pagesSequentielles, this splits succesObtenus on a blank pageDebloquerTxt, so
    // each success appears in exactly one tab.
    val autresSucces = remember(succesObtenus) {
        succesObtenus.filter { it.pageDebloquerTxt.isBlank() }
    }

    // Zones de la frise construites à partir des succès débloquant des pages
    val frisePages = remember(pagesSequentielles) { buildFriseZones(pagesSequentielles) }

    // Index 0 is the pages tab. Any other index shows the other successes.
    val succesAffiches = if (ongletIndex == 0) pagesSequentielles else autresSucces

    // Keyed on the tab only. Entering a tab preselects its first success, or null if the tab is
    // empty. A list change within the same tab keeps the current selection. The first frame has no
    // selection, so the hint text shows until this effect runs.
    LaunchedEffect(ongletIndex) {
        selectedSucces = succesAffiches.firstOrNull()
    }

    val joueur = joueurState
    // Recomputed whenever the player state changes. The flag is stored as text and compared to
    // "true" ignoring case. A missing key counts as not passed.
    val tutFrisePasse = remember(joueur) {
        joueurState.etatsScenario["tuto_succes_pages_frise_passe"]
            ?.equals("true", ignoreCase = true) ?: false
    }
    // The tutorial points at the "succes_pages_frise" anchor, which is only composed on tab 0 with
    // a non-empty page list. So all four conditions must hold. This effect recomputes
    // showTutoFrise whenever a key changes, so closing the dialog lasts only until the next key
    // change.
    LaunchedEffect(joueurState.activerTutoriels, tutFrisePasse, ongletIndex, pagesSequentielles) {
        showTutoFrise = joueurState.activerTutoriels
                && !tutFrisePasse
                && ongletIndex == 0
                && pagesSequentielles.isNotEmpty()
    }
    // False both for no selection and for a blank description. This guards the `!!` in both
    // description panels.
    val hasDescription = !selectedSucces?.descriptionLongue.isNullOrBlank()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        Image(
            painter = painterResource(R.drawable.fond_succes),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Every orientation other than portrait, including square or undefined, uses the
        // side-by-side layout.
        if (isPortrait == true) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .windowInsetsPadding(WindowInsets.systemBars)
            ) {
                // Bouton retour
                if (model != null) {
                    // BoutonRetour needs a non-null model, so the back button is absent when there
                    // is none.
                    BoutonRetour(
                        navigation = true, model = model, label = "Succès",
                        padding = 16.dp, avecIcone = true, avecTexte = true
                    )
                }

                // Onglets pages / autres succès
                val cutShape = CutCornerShape(topStart = 12.dp, topEnd = 12.dp)
                // Order must match the indices used elsewhere: 0 for pages, 1 for other successes.
                val titres = listOf("Pages débloquées", "Autres succès")
                // Indicator and divider are empty; the selected tab is shown by its background
                // colour instead.
                TabRow(
                    selectedTabIndex = ongletIndex,
                    containerColor = Color.Transparent,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    indicator = {},
                    divider = {},
                    tabs = {
                        titres.forEachIndexed { i, label ->
                            val isSelected = ongletIndex == i
                            val bg = if (isSelected)
                                MaterialTheme.colorScheme.secondaryContainer
                            else
                                MaterialTheme.colorScheme.surfaceVariant

                            // The click only notifies the model. The new index comes back through
                            // ongletSucces.
                            Tab(selected = isSelected, onClick = {
                                model?.selectionnerOngletSucces(i)
                            }, text = { Text(label) }, modifier = Modifier
                                .padding(horizontal = 6.dp, vertical = 8.dp)
                                .clip(cutShape)
                                .background(bg)
                                .padding(horizontal = 8.dp, vertical = 8.dp))
                        }
                    }
                )

                // Ligne de séparation tablette / contenu
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(4.dp)
                        .background(
                            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f)
                        )
                )
                // Tableau des succès
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(5f)
                        .padding(horizontal = 12.dp, vertical = 8.dp)
                ) {
                    // Shown when the current tab has no success. In that case neither the timeline
                    // nor the description panel is composed.
                    if (succesAffiches.isEmpty()) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(16.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Box(
                                    modifier = Modifier
                                        .background(
                                            Color(0xFFF9F9F9),
                                            RoundedCornerShape(8.dp)
                                        )
                                        .border(
                                            1.dp,
                                            Color.Gray,
                                            RoundedCornerShape(8.dp)
                                        )
                                        .padding(16.dp)
                                ) {
                                    Text(
                                        text = "Aucun succès ici pour le moment.",
                                        color = Color.Black,
                                        fontSize = 20.sp
                                    )
                                }
                            }
                        }
                    } else {
                        Column(modifier = Modifier.fillMaxSize()) {
                            // The timeline appears only on the pages tab and carries the anchor
                            // the tutorial highlights.
                            if (ongletIndex == 0) {
                                FrisePagesDebloquees(
                                    pages = frisePages,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .tutorialAnchor("succes_pages_frise", registry)
                                )
                                Spacer(modifier = Modifier.height(8.dp))
                            }
                            TableauSuccesAcquis(
                                succes = succesAffiches,
                                selected = selectedSucces,
                                onSelect = { selectedSucces = it }
                            )
                        }
                    }
                }

                // Fiche DESCRIPTION sous le tableau (portrait) : sélectionner un
                // succès (premier proposé par défaut) y affiche « pourquoi ce succès ».
                if (succesAffiches.isNotEmpty()) {
                    // Same weight as the table above, so the two share the remaining height
                    // equally.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(5f)
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        if (hasDescription) {
                            // hasDescription guarantees selectedSucces is non-null here.
                            ParcheminAutoFit(
                                text = selectedSucces!!.descriptionLongue,
                                modifier = Modifier.fillMaxSize(),
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    color = Color(0xFF2A1E12),
                                    fontSize = 15.sp
                                ),
                                textAlign = TextAlign.Center,
                                minFontSize = 8.sp
                            )
                        } else {
                            // Also shown when the selected success has a blank long description.
                            ParcheminAutoFit(
                                text = "Sélectionne un succès pour voir sa description.",
                                modifier = Modifier.fillMaxSize(),
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    color = Color(0xFF2A1E12),
                                    fontSize = 14.sp
                                ),
                                textAlign = TextAlign.Center,
                                minFontSize = 8.sp
                            )
                        }
                    }
                }
            }
        } else {
            // Two weight(1f) children split the width left after the back button equally.
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .windowInsetsPadding(WindowInsets.systemBars),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                // Bouton retour
                if (model != null) {
                    BoutonRetour(
                        navigation = true, model = model, label = "Succès",
                        padding = 16.dp, avecIcone = true, avecTexte = true
                    )
                }

                // Colonne (onglets et tableau) à gauche
                Column(modifier = Modifier.weight(1f)) {
                    val cutShape = CutCornerShape(topStart = 12.dp, topEnd = 12.dp)
                    val titres = listOf("Pages débloquées", "Autres succès")
                    TabRow(
                        selectedTabIndex = ongletIndex,
                        containerColor = Color.Transparent,
                        contentColor = MaterialTheme.colorScheme.onSurface,
                        indicator = {},
                        divider = {},
                        tabs = {
                            titres.forEachIndexed { i, label ->
                                val isSelected = ongletIndex == i
                                val bg = if (isSelected)
                                    MaterialTheme.colorScheme.secondaryContainer
                                else
                                    MaterialTheme.colorScheme.surfaceVariant

                                Tab(selected = isSelected, onClick = {
                                    model?.selectionnerOngletSucces(i)
                                }, text = { Text(label) }, modifier = Modifier
                                    .padding(horizontal = 6.dp, vertical = 8.dp)
                                    .clip(cutShape)
                                    .background(bg)
                                    .padding(horizontal = 8.dp, vertical = 8.dp))
                            }
                        })

                    // Ligne de séparation tablette / contenu
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(4.dp)
                            .background(
                                MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f)
                            )
                    )

                    // Tableau à gauche
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .padding(horizontal = 12.dp, vertical = 8.dp)
                    ) {
                        if (succesAffiches.isEmpty()) {
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .padding(16.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Box(
                                    modifier = Modifier
                                        .fillMaxSize()
                                        .padding(16.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    Box(
                                        modifier = Modifier
                                            .background(
                                                Color(0xFFF9F9F9),
                                                RoundedCornerShape(8.dp)
                                            )
                                            .border(
                                                1.dp,
                                                Color.Gray,
                                                RoundedCornerShape(8.dp)
                                            )
                                            .padding(16.dp)
                                    ) {
                                        Text(
                                            text = "Aucun succès ici pour le moment.",
                                            color = Color.Black,
                                            fontSize = 20.sp
                                        )
                                    }
                                }
                            }
                        } else {
                            Column(modifier = Modifier.fillMaxSize()) {
                                if (ongletIndex == 0) {
                                    FrisePagesDebloquees(
                                        pages = frisePages,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .tutorialAnchor("succes_pages_frise", registry)
                                    )
                                    Spacer(modifier = Modifier.height(8.dp))
                                }
                                // In this layout the selection is also passed to the model.
                                TableauSuccesAcquis(
                                    succes = succesAffiches,
                                    selected = selectedSucces,
                                    onSelect = {
                                        selectedSucces = it
                                        model?.selectionnerSucces(it)
                                    }
                                )
                            }
                        }
                    }
                }

                // Fiche DESCRIPTION à droite du tableau (format paysage) :
                // sélectionner un succès (premier par défaut) affiche sa description.
                if (succesAffiches.isNotEmpty()) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight()
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        if (hasDescription) {
                            ParcheminAutoFit(
                                text = selectedSucces!!.descriptionLongue,
                                modifier = Modifier.fillMaxSize(),
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    color = Color(0xFF2A1E12),
                                    fontSize = 15.sp
                                ),
                                textAlign = TextAlign.Center,
                                minFontSize = 8.sp
                            )
                        } else {
                            ParcheminAutoFit(
                                text = "Sélectionne un succès pour voir sa description.",
                                modifier = Modifier.fillMaxSize(),
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    color = Color(0xFF2A1E12),
                                    fontSize = 14.sp
                                ),
                                textAlign = TextAlign.Center,
                                minFontSize = 8.sp
                            )
                        }
                    }
                }
            }
        }

    }

    // onDismissRequest does nothing, so back and outside taps leave the dialog open. Only onFermer
    // from TutorielFrise closes it.
    if (showTutoFrise) {
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            // Tutoriel de la frise des pages débloquées
            TutorielFrise(
                model = model,
                registry = registry,
                onFermer = { showTutoFrise = false }
            )
        }
    }
}
