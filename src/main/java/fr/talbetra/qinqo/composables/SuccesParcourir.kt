/*
 * Lists the successes the player has obtained, split by whether their pageDebloquerTxt is blank,
 * with a detail card for the selected one. SuccesParcourir reads the player state and the tab
 * index from the view model, sorts the page-unlocking successes by their first number, and turns
 * their "Page(s) N à M" texts into a timeline. buildFriseZones clamps, merges and gap-fills those
 * page ranges, and repartirZonesEnLignes wraps the resulting zones into rows sized to the
 * available width. The same blocks are stacked in portrait and placed side by side otherwise, and
 * a one-time tutorial dialog anchored on the timeline appears over the screen.
 */
package fr.talbetra.qinqo.composables

import android.content.res.Configuration
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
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
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.Popup
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.data.model.Succes
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.TutorialHost
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.tutorialAnchor
import fr.talbetra.qinqo.ui.theme.GraphiteGray
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import fr.talbetra.qinqo.ui.theme.LowGray
import fr.talbetra.qinqo.ui.theme.MidGray
import fr.talbetra.qinqo.ui.theme.PhantomGray
import fr.talbetra.qinqo.ui.theme.SandBeige
import fr.talbetra.qinqo.ui.theme.SandGold
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons
import fr.talbetra.qinqo.ui.theme.SlateShadow
import kotlin.math.max

private const val PAGE_BD_DEBUT = 1
private const val PAGE_BD_FIN = 83
private val COULEUR_ZONE_BLOQUEE = Color(0xFFB63A3A)
private val COULEUR_ZONE_DEBLOQUEE = Color(0xFF2E8B57)

/**
 * Matches "Page" or "Pages", whitespace, a number, "à" and a second number, in any letter case;
 * for "Pages 12 à 20" group 1 is "12" and group 2 is "20", and for "page 5 à 5" they are "5" and
 * "5".
 */
private val regexPagesDebloquees =
    Regex("Pages?\\s+(\\d+)\\s+à\\s+(\\d+)", RegexOption.IGNORE_CASE)

/**
 * Screen entry point; the view model may be null, in which case the player state falls back to a
 * default EtatJoueur, no back button is drawn and tab clicks have no effect.
 */
@Composable
fun SuccesParcourir(
    model: QinqoViewModel?,
    // Naviguer entre écrans de manière propres et unifiée
    navController: QinqoNavController
) {
    // With a model, the player state follows its etatJoueur LiveData starting from a default
    // EtatJoueur; without one, a remembered state holding a default EtatJoueur is used instead, so
    // the rest of the function never deals with a null state.
    val joueurState by (model?.etatJoueur?.observeAsState(initial = EtatJoueur())
        ?: androidx.compose.runtime.remember { mutableStateOf(EtatJoueur()) })

    // The selection lives only in this composable; the landscape table also forwards clicks to the
    // model through selectionnerSucces, while the portrait table only updates this value.
    var selectedSucces by remember { mutableStateOf<Succes?>(null) }
    val isPortrait =
        LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT
    // One registry per screen instance, shared by the timeline's tutorialAnchor and by
    // TutorialHost in the dialog, so the tutorial can locate the anchored timeline.
    val registry = remember { TutorialRegistry() }
    // Kept across configuration changes, but the effect below recomputes it whenever the tutorial
    // settings, the tab or the page list change.
    var showTutoFrise by rememberSaveable { mutableStateOf(false) }

    // Index 0 is the "Pages débloquées" tab and 1 is "Autres succès"; with a model the value comes
    // from its ongletSucces flow, so a tab click changes the display only after setOngletSucces
    // emits.
    val ongletIndex by (model?.ongletSucces?.collectAsState(initial = 0)
        ?: rememberSaveable { mutableIntStateOf(0) })
    val succesObtenus = joueurState.succesObtenus

    // Only successes with a non-blank pageDebloquerTxt are kept, ordered by the first number in
    // that text; "Pages 40 à 45" and "Page 3 à 7" sort as 3 then 40, and a text with no digit gets
    // Int.MAX_VALUE and goes last, keeping its relative order since sortedBy is stable.
    val pagesSequentielles = remember(succesObtenus) {
        succesObtenus
            .filter { it.pageDebloquerTxt.isNotBlank() }
            .sortedBy { it.pageDebloquerTxt.firstNumberOrNull() ?: Int.MAX_VALUE }
    }
    // The complement of pagesSequentielles, so every obtained success appears in exactly one of
    // the two tabs.
    val autresSucces = remember(succesObtenus) {
        succesObtenus.filter { it.pageDebloquerTxt.isBlank() }
    }

    // Zones de la frise construites à partir des succès débloquant des pages
    val frisePages = remember(pagesSequentielles) { buildFriseZones(pagesSequentielles) }

    // Any tab index other than 0 shows the successes without page text.
    val succesAffiches = if (ongletIndex == 0) pagesSequentielles else autresSucces

    // Keyed on the tab and on whether its list is empty. Entering a tab, or its list filling or
    // emptying, preselects its first success, or null if the tab is empty. Other list changes
    // within the same tab keep the current selection. The first frame has no selection, so the
    // hint text shows until this effect runs.
    LaunchedEffect(ongletIndex, succesAffiches.isEmpty()) {
        selectedSucces = succesAffiches.firstOrNull()
    }

    // The snapshot of joueurState is the key of the remember below, so the scenario flag is read
    // again every time a new player state arrives.
    val joueur = joueurState
    // The flag counts as passed only when the stored value equals "true" ignoring case; a missing
    // entry or any other value means the timeline tutorial has not been completed.
    val tutFrisePasse = remember(joueur) {
        joueurState.etatsScenario["tuto_succes_pages_frise_passe"]
            ?.equals("true", ignoreCase = true) ?: false
    }
    // Can hide the dialog as well as show it: moving to tab 1, or the page list becoming empty,
    // sets showTutoFrise back to false even while the tutorial is open.
    LaunchedEffect(joueurState.activerTutoriels, tutFrisePasse, ongletIndex, pagesSequentielles) {
        showTutoFrise = joueurState.activerTutoriels
                && !tutFrisePasse
                && ongletIndex == 0
                && pagesSequentielles.isNotEmpty()
    }
    // False when nothing is selected or the selected success has a blank long description; when
    // true, selectedSucces is non-null, which the non-null assertions in both layouts depend on.
    val hasDescription = !selectedSucces?.descriptionLongue.isNullOrBlank()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        // Background artwork drawn over the black fill and cropped to cover the whole screen, so
        // every layout below sits on top of it.
        Image(
            painter = painterResource(R.drawable.fond_succes),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Only a portrait orientation gets the stacked layout; every other orientation value falls
        // to the side-by-side Row.
        if (isPortrait == true) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .windowInsetsPadding(WindowInsets.systemBars)
            ) {
                // Bouton retour
                if (model != null) {
                    // The back button is drawn only when a model is available, since BoutonRetour
                    // takes a non-null view model.
                    BoutonRetour(
                        viewModel = model, source = "Succès",
                        defaultPadding = 16.dp
                    )
                }

                // Onglets pages / autres succès
                val cutShape = CutCornerShape(topStart = 12.dp, topEnd = 12.dp)
                // The list order must match the index convention: position 0 is the pages tab,
                // which is the only one that shows the timeline.
                val titres = listOf("Pages débloquées", "Autres succès")
                // The container is transparent and the selected state is carried by each tab's own
                // clipped background colour.
                TabRow(
                    selectedTabIndex = ongletIndex,
                    containerColor = Color.Transparent,
                    contentColor = MaterialTheme.colorScheme.onSurface,
                    indicator = ComposableSingletonsSuccesParcourirKt.indicateurVidePortrait,
                    divider = ComposableSingletonsSuccesParcourirKt.separateurVidePortrait,
                    tabs = {
                        titres.forEachIndexed { i, label ->
                            val isSelected = ongletIndex == i
                            // Selected tab uses secondaryContainer and the other one
                            // surfaceVariant, both read from the current Material theme.
                            val bg = if (isSelected)
                                MaterialTheme.colorScheme.secondaryContainer
                            else
                                MaterialTheme.colorScheme.surfaceVariant

                            // The click only asks the model to change tab; once ongletIndex
                            // updates, the list swaps and the keyed effect above may reset the
                            // selection to the new tab's first success.
                            Tab(selected = isSelected, onClick = {
                                model?.setOngletSucces(i)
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
                    // Empty tab: a message card replaces the table, and the description card
                    // further down is not drawn either.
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
                                    // Fixed black text on a near-white card, so it stays readable
                                    // whatever theme colours apply.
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
                            // The timeline belongs only to the pages tab; the other tab shows just
                            // the table.
                            if (ongletIndex == 0) {
                                // The anchor id "succes_pages_frise" registers this timeline in
                                // the shared registry, which is how the tutorial dialog finds what
                                // to point at.
                                FrisePagesDebloquees(
                                    zones = frisePages,
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .tutorialAnchor("succes_pages_frise", registry)
                                )
                                Spacer(modifier = Modifier.height(8.dp))
                            }
                            // Portrait clicks only change the local selection, which drives the
                            // description card below.
                            TableauSuccesAcquis(
                                succesList = succesAffiches,
                                selected = selectedSucces,
                                onClick = { selectedSucces = it }
                            )
                        }
                    }
                }

                // Fiche DESCRIPTION sous le tableau (portrait) : sélectionner un
                // succès (premier proposé par défaut) y affiche « pourquoi ce succès ».
                if (succesAffiches.isNotEmpty()) {
                    // Same weight as the table box, so after the back button, tabs and separator,
                    // the remaining height is shared equally between table and description.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .weight(5f)
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // The selected success's long description at 15.sp, or a 14.sp hint asking
                        // the player to pick one; both use the same dark ink colour and an 8.sp
                        // minimum font size.
                        if (hasDescription) {
                            ParcheminAutoFit(
                                text = selectedSucces!!.descriptionLongue,
                                modifier = Modifier.fillMaxSize(),
                                textStyle = MaterialTheme.typography.bodyMedium.copy(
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
                                textStyle = MaterialTheme.typography.bodyMedium.copy(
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
            // Side-by-side layout: back button, then a left column with tabs and table, then the
            // description card; the column and card each get weight 1 and so share the width left
            // after the button equally.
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
                        viewModel = model, source = "Succès",
                        defaultPadding = 16.dp
                    )
                }

                // Colonne (onglets et tableau) à gauche
                Column(modifier = Modifier.weight(1f)) {
                    // The shape and titles are rebuilt here because the landscape branch has its
                    // own tab row with the same look as the portrait one.
                    val cutShape = CutCornerShape(topStart = 12.dp, topEnd = 12.dp)
                    val titres = listOf("Pages débloquées", "Autres succès")
                    TabRow(
                        selectedTabIndex = ongletIndex,
                        containerColor = Color.Transparent,
                        contentColor = MaterialTheme.colorScheme.onSurface,
                        indicator = ComposableSingletonsSuccesParcourirKt.indicateurVidePaysage,
                        divider = ComposableSingletonsSuccesParcourirKt.separateurVidePaysage,
                        tabs = {
                            titres.forEachIndexed { i, label ->
                                val isSelected = ongletIndex == i
                                val bg = if (isSelected)
                                    MaterialTheme.colorScheme.secondaryContainer
                                else
                                    MaterialTheme.colorScheme.surfaceVariant

                                Tab(selected = isSelected, onClick = {
                                    model?.setOngletSucces(i)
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
                                        zones = frisePages,
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .tutorialAnchor("succes_pages_frise", registry)
                                    )
                                    Spacer(modifier = Modifier.height(8.dp))
                                }
                                // Unlike the portrait table, a click here also reports the success
                                // to the model through selectionnerSucces in addition to updating
                                // the local selection.
                                TableauSuccesAcquis(
                                    succesList = succesAffiches,
                                    selected = selectedSucces,
                                    onClick = {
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
                    // Takes the right half of the remaining width and is drawn only when the
                    // current tab has successes.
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
                                textStyle = MaterialTheme.typography.bodyMedium.copy(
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
                                textStyle = MaterialTheme.typography.bodyMedium.copy(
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

    // onDismissRequest does nothing, so back presses and outside taps leave the dialog open; it
    // closes only through onFermer or when the effect above sets the flag to false.
    if (showTutoFrise) {
        // usePlatformDefaultWidth = false lets the tutorial content use the full window width
        // instead of the platform's standard dialog width.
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

// Tutoriel de la frise : les étapes de SuccesPagesTutorial sur l'ancre "succes_pages_frise". Quitter
// le marque comme passé (tuto_succes_pages_frise_passe), ce qui ne le relance plus.
@Composable
private fun TutorielFrise(model: QinqoViewModel?, registry: TutorialRegistry, onFermer: () -> Unit) {
    // Needs a model to record progress and change settings, so with a null model nothing is drawn
    // inside the dialog.
    if (model == null) return
    // Positional arguments: the steps, a true flag, the model, the shared registry, then two
    // callbacks; the first stores "tuto_succes_pages_frise_passe" as true so tutFrisePasse becomes
    // true on the next player state, the second turns tutorials off through
    // toggleTutorials(false), and both close the dialog.
    TutorialHost(
        SuccesPagesTutorial.steps(),
        true,
        model,
        registry,
        { changerEtatScenario("tuto_succes_pages_frise_passe", true, model); onFermer() },
        { model.toggleTutorials(false); onFermer() }
    )
}

// Tab contents: one Tab per label, the selected one highlighted.
@Composable
private fun SuccesParcourirTabsRow(
    onglets: List<String>,
    formeOnglet: CutCornerShape,
    modele: QinqoViewModel?,
    ongletSelectionne: State<Int>
) {
    // Each label's position is its tab index, compared with the observed State to decide which tab
    // is highlighted.
    onglets.forEachIndexed { index, onglet ->
        val isSelected = ongletSelectionne.value == index

        // The selected tab is filled with primary; the others get surfaceVariant at 90% alpha.
        val containerColor = if (isSelected) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f)
        }

        // The content colour is used for the text, the border and both the selected and unselected
        // content colours, so a tab has a single foreground colour.
        val contentColor = if (isSelected) {
            MaterialTheme.colorScheme.onPrimary
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }

        // Modifier order matters: the shadow is drawn unclipped outside the shape, then the
        // content is clipped to the cut corners before the background and border are painted
        // inside it.
        Tab(

            selected = isSelected,
            modifier = Modifier
                .padding(start = 6.dp, top = 8.dp, end = 6.dp)
                .shadow(
                    elevation = if (isSelected) 4.dp else 1.dp,
                    shape = formeOnglet,
                    clip = false
                )
                .clip(formeOnglet)
                .background(containerColor)
                .border(
                    width = 1.dp,
                    color = contentColor,
                    shape = formeOnglet
                ),
            onClick = {
                    // Interaction : feedback sonore
                    modele?.jukebox?.jouerBruit(
                        R.raw.clic_feutre
                    ) {
                        // The tab change is passed as the callback of jouerBruit rather than
                        // called directly; when the model or its jukebox is null, the safe calls
                        // skip jouerBruit and the tab never changes.
                        modele.setOngletSucces(index)
                    }
            },

            selectedContentColor = contentColor,
            unselectedContentColor = contentColor,

            text = {
                Text(
                    text = onglet,
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = contentColor
                    ),
                    textAlign = TextAlign.Center
                )
            }
        )
    }
}

/**
 * Writes the clicked success into the given selection state; any composable reading that state
 * recomposes with the new value.
 */
internal fun SuccesParcourirTabClickSucces(
    succesAffiche: MutableState<Succes?>,
    it: Succes
) {
    succesAffiche.value = it
}

/**
 * Renders the same tabs as SuccesParcourirTabsRow, with the same colours, shadow, border and
 * click-through-jukebox behaviour, but is callable from elsewhere in the module.
 */
@Composable
internal fun SuccesParcourirSecondTabsRow(
    onglets: List<String>,
    formeOnglet: CutCornerShape,
    modele: QinqoViewModel?,
    ongletSelectionne: State<Int>
) {
    onglets.forEachIndexed { index, onglet ->
        val isSelected = ongletSelectionne.value == index

        val containerColor = if (isSelected) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f)
        }

        val contentColor = if (isSelected) {
            MaterialTheme.colorScheme.onPrimary
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }

        Tab(
            selected = isSelected,
            modifier = Modifier
                .padding(start = 6.dp, top = 8.dp, end = 6.dp)
                .shadow(
                    elevation = if (isSelected) 4.dp else 1.dp,
                    shape = formeOnglet,
                    clip = false
                )
                .clip(formeOnglet)
                .background(containerColor)
                .border(
                    width = 1.dp,
                    color = contentColor,
                    shape = formeOnglet
                ),
            onClick = {
                modele?.jukebox?.jouerBruit(
                    R.raw.clic_feutre
                ) {
                    // As in the other row, the tab switch happens only through the jukebox
                    // callback, so without a model or jukebox the click changes nothing.
                    modele?.setOngletSucces(index)
                }
            },
            selectedContentColor = contentColor,
            unselectedContentColor = contentColor,
            text = {
                Text(
                    text = onglet,
                    style = MaterialTheme.typography.titleMedium.copy(
                        color = contentColor
                    ),
                    textAlign = TextAlign.Center
                )
            }
        )
    }
}
/**
 * Draws the list inside a shadowed, rounded SlateShadow panel; rows are built lazily and
 * identified by their position in succesList, because no key is given.
 */
@Composable
fun TableauSuccesAcquis(
    succesList: List<Succes>,
    selected: Succes?,
    onClick: (Succes) -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(2.dp)
            .shadow(5.dp, RoundedCornerShape(cornerRadiusBoutons), clip = false)
            .clip(RoundedCornerShape(cornerRadiusBoutons))
            .background(SlateShadow)
            .padding(horizontal = 6.dp, vertical = 4.dp)
    ) {
        LazyColumn(modifier = Modifier.fillMaxWidth()) {
            // Items are declared by count, with the content-type value built from succesList by
            // SuccesItemsContentType.
            items(succesList.size, contentType = SuccesItemsContentType(SuccesItemsNullKey, succesList)) {
                // SuccesItemContent returns the row content for the list, selection and click
                // handler, which is then invoked with the lazy item scope and the current index.
                SuccesItemContent(succesList, selected, onClick).invoke(this, it)
            }
        }
    }
}

/**
 * One success row: name with an outline on the left, page text on the right, and a gold background
 * when selected instead of grey.
 */
@Composable
fun SuccesItemRow(
    succes: Succes,
    selected: Boolean,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(14.dp)

    // Fond
    val baseBrush = if (selected)
        // Selected rows go from SandGold to SandBeige top to bottom; the others go from LowGray to
        // MidGray.
        Brush.verticalGradient(listOf(SandGold, SandBeige))
    else
        Brush.verticalGradient(listOf(LowGray, MidGray))

    // Reflets glass
    val glossTop = Brush.linearGradient(
        colors = listOf(Color.White.copy(alpha = 0.55f), Color.Transparent),
        start = Offset.Zero, end = Offset.Infinite
    )
    // Both gloss brushes run from Offset.Zero to Offset.Infinite, a diagonal spanning the whole
    // drawing area, and are only painted into the thin strips drawn below.
    val glassBottom = Brush.linearGradient(
        colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.45f)),
        start = Offset.Zero, end = Offset.Infinite
    )

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp)
            // élévation douce + liseré haut
            .shadow(elevation = 4.dp, shape = shape, clip = false)
            .clip(shape)
            .background(baseBrush)
            .border(1.dp, LightWhiteBorder.copy(alpha = 0.35f), shape)
            .drawBehind {
                // filet intérieur haut (léger dégradé blanc)
                val h = 1.dp.toPx()
                // h is 1.dp in pixels; the top strip starts at y = 0 and the bottom one at
                // size.height - h, so at a density of 2.75 on a 120px-tall row the bottom strip
                // covers y from 117.25 to 120.
                drawRect(brush = glossTop, topLeft = Offset(0f, 0f), size = Size(size.width, h))
                // filet intérieur bas (léger dégradé sombre)
                drawRect(brush = glassBottom, topLeft = Offset(0f, size.height - h), size = Size(size.width, h))
            }
            .clickable { onClick() }
            .padding(horizontal = 10.dp, vertical = 6.dp)
    ) {
        // The clickable modifier sits before the inner padding, so the whole rounded row, padding
        // included, reacts to taps.
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The name and the page text each take weight 1, so each gets half of the width left
            // after the 8.dp spacer; the page text is cut to one line with an ellipsis.
            Box(modifier = Modifier.weight(1f)) {
                StrokeText(succes.nom, Color.White, PhantomGray, 1f)
            }
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = succes.pageDebloquerTxt,
                modifier = Modifier.weight(1f),
                color = GraphiteGray,
                fontSize = 12.sp,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

// Structure interne pour une plage de pages et son état de déblocage
data class ZonePages(
    val debut: Int,
    val fin: Int,
    val debloquee: Boolean
)

// Draws two superimposed rounded borders, one per brush.
fun DrawScope.drawRainbowRoundRectBorders(brush: Brush, secondBrush: Brush) {
    /**
     * Both strokes use the same width and corner radius and the second is painted after the first,
     * so wherever secondBrush is opaque it hides the first border; each stroke is centred on the
     * edge, half of it outside the bounds.
     */
    drawRoundRect(
        brush = brush,
        cornerRadius = CornerRadius(cornerRadiusBoutons.toPx(), cornerRadiusBoutons.toPx()),
        style = Stroke(width = 1.5.dp.toPx())
    )

    drawRoundRect(
        brush = secondBrush,
        cornerRadius = CornerRadius(cornerRadiusBoutons.toPx(), cornerRadiusBoutons.toPx()),
        style = Stroke(width = 1.5.dp.toPx())
    )
}

// Outlines the text by drawing it in the stroke color at eight offsets behind the main text.
@Composable
private fun StrokeText(
    text: String,
    color: Color,
    stroke: Color,
    strokeWidthDp: Float = 1f,
    modifier: Modifier = Modifier
) {
    // Eight offsets: four straight directions and four diagonals; with strokeWidthDp = 1f each
    // copy is shifted by plus or minus 1.dp on x, y or both.
    val offsets = listOf(
        0.dp to -strokeWidthDp.dp, 0.dp to strokeWidthDp.dp,
        -strokeWidthDp.dp to 0.dp, strokeWidthDp.dp to 0.dp,
        -strokeWidthDp.dp to -strokeWidthDp.dp, strokeWidthDp.dp to strokeWidthDp.dp,
        -strokeWidthDp.dp to strokeWidthDp.dp, strokeWidthDp.dp to -strokeWidthDp.dp
    )

    // All copies share the TopStart origin so the offsets are relative to the same point; the main
    // text is drawn last and lands on top, and every copy uses 15.sp so the outlines line up with
    // it.
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        offsets.forEach { (x, y) ->
            Text(text = text, modifier = Modifier.offset(x, y), color = stroke, fontSize = 15.sp)
        }
        Text(text = text, color = color, fontSize = 15.sp)
    }
}

/**
 * Returns the first run of digits as an Int, for example 12 from "Pages 12 à 20"; no digits gives
 * null, and a run too large for an Int also gives null through toIntOrNull.
 */
private fun String.firstNumberOrNull(): Int? {
    return Regex("""\d+""").find(this)?.value?.toIntOrNull()
}

/**
 * Turns the first "Page(s) N à M" match into N..M, for example "Pages 12 à 20" into 12..20; no
 * match, a number too large for an Int, or a reversed pair such as "Pages 20 à 12" gives null.
 */
private fun String.extractPageRangeOrNull(): IntRange? {
    val match = regexPagesDebloquees.find(this) ?: return null
    val debut = match.groupValues[1].toIntOrNull() ?: return null
    val fin = match.groupValues[2].toIntOrNull() ?: return null
    if (debut > fin) return null
    return debut..fin
}

/**
 * Turns page-unlocking successes into contiguous zones covering pageDebutBd..pageFinBd,
 * alternating locked and unlocked; with ranges 5..10, 11..20 and 30..90 on 1..83, the result is
 * 1..4 locked, 5..20 unlocked, 21..29 locked, 30..83 unlocked.
 */
private fun buildFriseZones(
    succesAvecPage: List<Succes>,
    pageDebutBd: Int = 1,
    pageFinBd: Int = 83
): List<ZonePages> {
    // Reversed bounds produce no zones at all, which FrisePagesDebloquees treats as nothing to
    // draw.
    if (pageDebutBd > pageFinBd) return emptyList()

    val ranges = succesAvecPage.mapNotNull { succes ->
        succes.pageDebloquerTxt.extractPageRangeOrNull()
    }.mapNotNull { range ->
        val start = range.first.coerceAtLeast(pageDebutBd)
        // Each range is clamped to the bounds, and a range lying entirely outside them, such as
        // 90..95 for pages 1..83, ends up with start > end and is dropped.
        val end = range.last.coerceAtMost(pageFinBd)
        if (start <= end) start..end else null
    }.sortedBy { it.first }

    val mergedRanges = mutableListOf<IntRange>()
    ranges.forEach { range ->
        if (mergedRanges.isEmpty()) {
            mergedRanges += range
        } else {
            val last = mergedRanges.last()
            // Overlapping or touching ranges merge: 5..10 then 11..20 gives 5..20 because 11 <= 10
            // + 1, and maxOf keeps the larger end when a range lies inside the previous one.
            if (range.first <= last.last + 1) {
                mergedRanges[mergedRanges.lastIndex] =
                    last.first..maxOf(last.last, range.last)
            } else {
                mergedRanges += range
            }
        }
    }

    // When no text parses into an in-bounds range, the whole span is one locked zone, for example
    // 1..83 locked.
    if (mergedRanges.isEmpty()) {
        return listOf(ZonePages(pageDebutBd, pageFinBd, false))
    }

    val zones = mutableListOf<ZonePages>()
    // curseur is the first page not yet covered by a zone; each locked gap runs from it up to just
    // before the next unlocked range.
    var curseur = pageDebutBd

    mergedRanges.forEach { range ->
        if (curseur < range.first) {
            zones += ZonePages(curseur, range.first - 1, false)
        }
        zones += ZonePages(range.first, range.last, true)
        curseur = range.last + 1
    }

    // Adds the locked tail after the last unlocked range; with a last range ending at 83, curseur
    // becomes 84 and no tail is added.
    if (curseur <= pageFinBd) {
        zones += ZonePages(curseur, pageFinBd, false)
    }

    return zones
}

/**
 * Frise unique : toutes les zones débloquées, réparties en lignes selon la largeur disponible.
 */
@Composable
private fun FrisePagesDebloquees(
    zones: List<ZonePages>,
    modifier: Modifier = Modifier,
    largeurMinBloc: Dp = 78.dp,
    espaceVertical: Dp = 4.dp,
) {
    // Nothing is drawn for an empty zone list, which buildFriseZones produces only when its bounds
    // are reversed.
    if (zones.isEmpty()) return
    val ombreBandeau = RoundedCornerShape(12.dp)
    BoxWithConstraints(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(2.dp)
                .shadow(elevation = 4.dp, shape = ombreBandeau, clip = false)
                .clip(ombreBandeau)
                .background(SlateShadow)
                .padding(8.dp),
    ) {
        // maxWidth is measured inside both paddings; for 320.dp and 78.dp blocks, 320 / 78 ≈ 4.1
        // gives 4 per row, and max(1, …) keeps at least one block per row on very narrow widths.
        val maxParLigne =
            remember(zones, maxWidth, largeurMinBloc) {
                max(1, (maxWidth / largeurMinBloc).toInt())
            }
        val lignes =
            remember(zones, maxParLigne) {
                // The rows are rebuilt only when the zones or the number per row change, not on
                // every recomposition.
                repartirZonesEnLignes(zones, maxParLigne)
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(espaceVertical),
        ) {
            lignes.forEach { ligne ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(0.dp),
                ) {
                    // Every block in a row gets weight 1, so blocks share the row width equally
                    // and a shorter last row has wider blocks.
                    ligne.forEach { z ->
                        BlocZonePages(
                            pages = z,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Découpe les zones dans l'ordre en lignes d'au plus [maxParLigne] éléments (la dernière peut être plus courte).
 */
private fun repartirZonesEnLignes(
    zones: List<ZonePages>,
    maxParLigne: Int,
): List<List<ZonePages>> {
    // Empty input gives no rows, which leaves the timeline's Column with no children.
    if (zones.isEmpty()) return emptyList()
    // One block per row when only one fits, so each zone gets its own row.
    if (maxParLigne <= 1) return zones.map { listOf(it) }
    val lignes = ArrayList<List<ZonePages>>()
    val n = zones.size
    var debut = 0
    while (debut < n) {
        // fin never passes n: with 7 zones and 3 per row the rows cover indexes 0..2, 3..5 and
        // then 6 alone.
        val fin = debut + minOf(maxParLigne, n - debut)
        lignes.add(zones.subList(debut, fin))
        debut = fin
    }
    return lignes
}
