/*
 * Renders the symbol dictionary screen as a Compose grid. The incoming list loses its line-break
 * symbols, keeps only collectable symbols sorted by ordreDansDico, and is then narrowed by the
 * chosen FiltreSymboles before display. Tapping a cell opens either the translation dialog or the
 * read-only SymboleVedatreDialog. Both dialogs find their symbol through an index into the
 * unfiltered sorted list. A tutorial dialog is driven by the player's etatsScenario flags.
 * AutoResizeText fits each correct translation into its cell by shrinking the font, then
 * compressing horizontally, then wrapping. Without a view model, the tutorial, the translation
 * dialog and the back button are all skipped, which is how PreviewSymboleGrid renders.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.runtime.livedata.observeAsState
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.data.model.QinqoSymbolRules
import fr.talbetra.qinqo.data.model.qinqoisFont
import fr.talbetra.qinqo.data.model.Symbole
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.TutorialStep
import fr.talbetra.qinqo.ui.interactivite.TutorialHost
import fr.talbetra.qinqo.ui.theme.ChampColor
import fr.talbetra.qinqo.ui.theme.ChampColorVariant
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons
import fr.talbetra.qinqo.ui.theme.cornerRadiusDropdownMenu
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import fr.talbetra.qinqo.ui.theme.OffWhite
import fr.talbetra.qinqo.ui.theme.White
import kotlin.math.max
import kotlin.math.min

/**
 * Composes the filterable grid, the filter button, an optional back button and three overlays:
 * translation dialog, read-only dialog and tutorial. Only the filter choice is kept with
 * rememberSaveable. The open-dialog indexes and the menu flag use plain remember, so they reset
 * when this composable leaves composition.
 */
@Composable
fun DictionnaireSymboles(
    symboleList: List<Symbole>,
    viewModel: QinqoViewModel? = null,
    navController: QinqoNavController,
    showInternalBack: Boolean = true
) {
    // --- Base de travail nettoyée ---
    // On enlève d’abord tous les symboles retour ligne : ce ne sont pas des entrées de dictionnaire.
    val symboles: List<Symbole> = symboleList.filter { it.caractere != '\n' }

    // Seuls les symboles collectables entrent dans le dictionnaire, triés selon leur ordre de dictionnaire.
    val baseDictionnaire: List<Symbole> = symboles
        .filter { QinqoSymbolRules.isCollectable(it.caractere) }
        .sortedBy { it.ordreDansDico }

    // --- Tuto du dictionnaire ---
    // Il se base sur l’état scenario :
    //   - tuto_dernier_symbole_acquis pour le symbole concerné,
    //   - tuto_symbole_dictionnaire_a_montrer pour le déclencher,
    //   - tuto_symbole_dictionnaire_passe pour ne pas le rejouer.
    val context = LocalContext.current
    // One registry is created per composition of this screen, kept across recompositions and
    // handed to TutorialHost.
    val tutorialRegistry = remember { TutorialRegistry() }

    // With a view model, the player state is observed, so scenario changes recompose the screen.
    // Without one, a local null state makes joueur null, which turns every tutorial flag below
    // false.
    val etatJoueurState = viewModel?.etatJoueur?.observeAsState() ?: remember { mutableStateOf<EtatJoueur?>(null) }
    val joueur = etatJoueurState.value

    // Only the first character of the stored value is kept. It is compared with Symbole.caractere
    // to pick the cell with the yellow border.
    val symbolePedagogiqueRaw = joueur?.etatsScenario?.get("tuto_dernier_symbole_acquis")?.firstOrNull()
    // A missing entry or any value other than "true" (case ignored) yields false. For example,
    // "TRUE" gives true and null gives false.
    val tutoSymboleDejaPasse = joueur?.etatsScenario?.get("tuto_symbole_dictionnaire_passe")
        ?.equals("true", ignoreCase = true) == true
    val tutoSymboleAMontrer = joueur?.etatsScenario?.get("tuto_symbole_dictionnaire_a_montrer")
        ?.equals("true", ignoreCase = true) == true

    // "tuto_premier_symbole_passe" suffit aussi à déclencher le tuto.
    val tutoPremierPasse = joueur?.etatsScenario?.get("tuto_premier_symbole_passe")
        ?.equals("true", ignoreCase = true) == true

    // Sans tutoriels activés, aucun dialog de tuto n’est affiché.
    val tuteurActif = joueur?.activerTutoriels == true

    // All four conditions must hold: tutorials on, not already passed, a target symbol known, and
    // at least one of the two trigger flags set. Example: a_montrer = "true" with passe = "true"
    // keeps the tutorial hidden.
    val tutoSymboleActif =
        tuteurActif &&
            !tutoSymboleDejaPasse &&
            symbolePedagogiqueRaw != null &&
            (tutoSymboleAMontrer || tutoPremierPasse)

    // Index into baseDictionnaire of the symbol whose translation dialog is open; null means
    // closed.
    val checkedIndexState = remember { mutableStateOf<Int?>(null) }
    // Same indexing into baseDictionnaire, for the read-only dialog shown for well-translated
    // symbols.
    val vedatreIndexState = remember { mutableStateOf<Int?>(null) }
    val currentTranslationState = remember { mutableStateOf("") }
    val currentColorState = remember { mutableStateOf(1) }

    // Symbols marked as new on the player. The list is empty when there is no view model or no
    // player yet.
    val nouveauxSymboles = viewModel?.etatJoueur?.value?.nouveauxSymboles
        ?: emptyList<Symbole>()

    // --- Filtre du dictionnaire ---
    // Le filtre choisi est conservé grâce à rememberSaveable.
    val filtreSymbolesState = rememberSaveable {
        // Starts on TOUS; rememberSaveable keeps the chosen enum across configuration changes.
        mutableStateOf(FiltreSymboles.TOUS)
    }

    val showFiltreMenuState = remember { mutableStateOf(false) }
    // Any filter other than TOUS counts as active. This flag switches the empty-state wording, the
    // button colours and the button icon.
    val filtreActif = filtreSymbolesState.value != FiltreSymboles.TOUS

    Box(modifier = Modifier.fillMaxSize()) {
        // --- Application du filtre ---
        // On filtre uniquement l’affichage.
        val filtreCourant = filtreSymbolesState.value
        // Null when no player is loaded. It is both a key of the remembered filter and the
        // argument given to isBienTraduit.
        val activerValidateur = joueur?.activerValidateurTraduction

        // Recomputed only when the base list, the new symbols, the filter or the validator flag
        // changes. The set of new characters makes each membership test a hash lookup instead of a
        // list scan.
        val dictionnaire = remember(baseDictionnaire, nouveauxSymboles, filtreCourant, activerValidateur) {
            val idsSymbolesNouveaux = nouveauxSymboles.map { it.caractere }.toSet()

            baseDictionnaire.filter { symbole ->
                val symboleBienTraduit = symbole.isBienTraduit(activerValidateur)
                val symboleEstNouveau = idsSymbolesNouveaux.contains(symbole.caractere)

                // Example: a symbol with couleur 2 that is not yet well translated appears under
                // TOUS, NON_TRADUITS and ORANGE. Once isBienTraduit returns true, it shows only
                // under TOUS and BIEN_TRADUITS, plus NOUVEAUX if it is new.
                when (filtreSymbolesState.value) {
                    FiltreSymboles.TOUS -> true
                    FiltreSymboles.NON_TRADUITS -> !symboleBienTraduit
                    FiltreSymboles.BIEN_TRADUITS -> symboleBienTraduit
                    FiltreSymboles.NOUVEAUX -> symboleEstNouveau
                    // Les filtres de couleur ne retiennent que les symboles pas encore bien traduits.
                    FiltreSymboles.BLANC -> !symboleBienTraduit && symbole.couleur == 1
                    FiltreSymboles.ORANGE -> !symboleBienTraduit && symbole.couleur == 2
                    FiltreSymboles.ROUGE -> !symboleBienTraduit && symbole.couleur == 3
                }
            }
        }

        // Si aucun symbole n'est trouvé, on affiche un message.
        if (dictionnaire.isEmpty()) {
            // The two nested full-size boxes each add 16dp of padding, so the bordered message
            // card ends up centred, 32dp from the screen edges.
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
                            .background(Color(0xFFF9F9F9), shape = RoundedCornerShape(8.dp))
                            .border(1.dp, Color.Gray, shape = RoundedCornerShape(8.dp))
                            .padding(16.dp)
                    ) {
                        // The first sentence says "trouvé pour le moment" when no filter is set
                        // and "pour ce filtre" otherwise, so an empty filter result is not
                        // mistaken for an empty collection.
                        Text(
                            text = "Aucun symbole " +
                                    (if (!filtreActif) "trouvé pour le moment" else "pour ce filtre") +
                                    ".\n\nCollectez les symboles en Examinant une case, pour ensuite les traduire.",
                            color = Color.Black,
                            fontSize = 20.sp
                        )
                    }
                }
            }
        } else {
            // Adaptive columns fit as many cells of at least 150dp as the width allows, then share
            // the width evenly. For example, 420dp wide gives two columns of 210dp.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 150.dp),
                modifier = Modifier.fillMaxSize()
            ) {
                // Each cell reads its symbol by position i in the filtered list, not in
                // baseDictionnaire.
                items(dictionnaire.size, contentType = SymbolesItemsIndexedContentType(dictionnaire)) { i ->
                    val symbole = dictionnaire[i]
                    // A symbol present in nouveauxSymboles gets a 2dp border instead of 1dp, and
                    // the tutorial target gets a yellow one. Both can apply to the same cell.
                    val estNouveauSymbole = nouveauxSymboles.any { it.caractere == symbole.caractere }
                    val estSymboleTuto =
                        symbolePedagogiqueRaw != null && symbole.caractere == symbolePedagogiqueRaw
                    // This result decides both which dialog a tap opens and whether the cell shows
                    // its translation text.
                    val symboleBienTraduit =
                        symbole.isBienTraduit(viewModel?.etatJoueur?.value?.activerValidateurTraduction)

                    // Les index des dialogs pointent dans la base complète du dictionnaire.
                    val ouvrirSymbole: () -> Unit = {
                        val indexBase = baseDictionnaire.indexOf(symbole)
                        if (symboleBienTraduit) {
                            // dictionnaire only filters baseDictionnaire, so indexOf finds the
                            // symbol there. The stored index therefore stays valid if the filter
                            // changes while a dialog is open.
                            vedatreIndexState.value = indexBase
                        } else {
                            // Opening the translation dialog also clears currentTranslationState
                            // and loads the symbol's couleur into currentColorState.
                            checkedIndexState.value = indexBase
                            currentTranslationState.value = ""
                            currentColorState.value = symbole.couleur
                        }
                    }

                    // The whole bordered cell is the click target, and its border encodes the new
                    // and tutorial states computed above.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(6.dp)
                            .border(
                                width = if (estNouveauSymbole) 2.dp else 1.dp,
                                color = if (estSymboleTuto) Color.Yellow else Color(0xFF5B5B5B),
                                shape = RoundedCornerShape(18.dp)
                            )
                            .clickable {
                                val jukebox = viewModel?.jukebox
                                if (jukebox != null) {
                                    // The open action runs as the callback of the click sound.
                                    // With no jukebox, as in the preview, it runs at once.
                                    jukebox.jouerBruit(R.raw.clic_feutre) { ouvrirSymbole() }
                                } else {
                                    ouvrirSymbole()
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Column(
                            modifier = Modifier.padding(8.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // The glyph is drawn at 50sp in qinqoisFont with ChampColor.
                            Text(
                                text = symbole.caractere.toString(),
                                color = ChampColor,
                                fontSize = 50.sp,
                                fontFamily = qinqoisFont,
                                textAlign = TextAlign.Center
                            )
                            if (symboleBienTraduit) {
                                // Only well-translated cells show their main translation, sized by
                                // AutoResizeText to the cell's width.
                                AutoResizeText(text = symbole.traductionCorrectePrincipale)
                            }
                        }
                    }
                }
            }
        }

        // Bouton de filtre en bas à droite, avec son menu déroulant.
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp)
        ) {
            // The filter button is a later child of the outer Box, aligned BottomEnd, so it draws
            // over the grid.
            FloatingActionButton(
                onClick = {
                    viewModel?.jukebox?.jouerBruit(R.raw.clic_feutre) {
                        // The menu toggles inside the click sound's callback, not directly in
                        // onClick.
                        showFiltreMenuState.value = !showFiltreMenuState.value
                    }
                },
                modifier = Modifier
                    .shadow(
                        elevation = 4.dp,
                        shape = RoundedCornerShape(cornerRadiusBoutons)
                    )
                    .border(
                        width = 1.dp,
                        color = LightWhiteBorder,
                        shape = RoundedCornerShape(cornerRadiusBoutons)
                    ),
                shape = RoundedCornerShape(cornerRadiusBoutons),
                // Quand le filtre est actif, le bouton bascule sur la couleur tertiaire.
                containerColor = if (filtreActif) {
                    MaterialTheme.colorScheme.tertiary
                } else {
                    MaterialTheme.colorScheme.primary
                },
                contentColor = if (filtreActif) {
                    MaterialTheme.colorScheme.onTertiary
                } else {
                    MaterialTheme.colorScheme.onPrimary
                }
            ) {
                Icon(
                    painter = painterResource(
                        id = if (filtreActif) {
                            R.drawable.sys_filtre_actif
                        } else {
                            R.drawable.sys_filtre
                        }
                    ),
                    contentDescription = "Filtrer les symboles",
                    tint = if (filtreActif) {
                        MaterialTheme.colorScheme.onTertiary
                    } else {
                        MaterialTheme.colorScheme.onPrimary
                    }
                )
            }

            // Tapping outside the menu closes it without changing the filter.
            DropdownMenu(
                expanded = showFiltreMenuState.value,
                onDismissRequest = { showFiltreMenuState.value = false },
                modifier = Modifier
                    // Petit contour appliqué aussi au menu déroulant.
                    .align(Alignment.TopEnd)
                    .border(
                        width = 1.dp,
                        color = LightWhiteBorder,
                        shape = RoundedCornerShape(cornerRadiusDropdownMenu)
                    ),
                containerColor = MaterialTheme.colorScheme.surface,
                shadowElevation = 8.dp
            ) {
                // Menu items follow the declaration order of FiltreSymboles, and only the current
                // filter carries a check icon.
                FiltreSymboles.entries.forEach { filtre ->
                    DropdownMenuItem(
                        text = {
                            Text(filtre.label)
                        },
                        onClick = {
                            viewModel?.jukebox?.jouerBruit(R.raw.clic_feutre) {
                                // Selecting a filter both applies it and closes the menu, inside
                                // the sound callback. The remembered list then recomputes because
                                // filtreCourant is one of its keys.
                                filtreSymbolesState.value = filtre
                                showFiltreMenuState.value = false
                            }
                        },
                        leadingIcon = {
                            if (filtre == filtreSymbolesState.value) {
                                Icon(
                                    Icons.Default.Check,
                                    contentDescription = null,
                                    tint = MaterialTheme.colorScheme.onSurface
                                )
                            }
                        },
                        colors = MenuDefaults.itemColors(
                            textColor = MaterialTheme.colorScheme.onSurface,
                            leadingIconColor = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    )
                }
            }
        }
    }

    if (viewModel != null && showInternalBack) {
        // The back button is hidden when showInternalBack is false or there is no view model. It
        // passes this screen's name as source.
        BoutonRetour(false, viewModel = viewModel, source = "SymbolesDictionnaire")
    }

    // Dialog de traduction du symbole sélectionné.
    if (checkedIndexState.value != null && viewModel != null) {
        // The translation dialog needs the view model. Its validate callback calls
        // mettreAJourSymbole with the symbol's character, the translation, the colour and
        // navController, then closes the dialog by clearing the index. The index is read again
        // when the callback runs.
        val symboleDialog = baseDictionnaire[checkedIndexState.value!!]
        DictionnaireSymbolesDialog(
            symboleDialog,
            viewModel,
            { traduction, couleur ->
                viewModel.mettreAJourSymbole(
                    baseDictionnaire[checkedIndexState.value!!].caractere,
                    traduction,
                    couleur,
                    navController
                )
                checkedIndexState.value = null
            },
            {
                // Cancelling only clears the index and leaves the symbol unchanged.
                checkedIndexState.value = null
            }
        )
    }

    // The read-only dialog does not depend on the view model, so it can also open in the preview.
    if (vedatreIndexState.value != null) {
        SymboleVedatreDialog(
            symbole = baseDictionnaire[vedatreIndexState.value!!],
            onDismiss = { vedatreIndexState.value = null }
        )
    }

    // --- Tuto du dictionnaire ---
    if (viewModel != null && tutoSymboleActif) {
        // onDismissRequest is empty, so back presses and outside taps leave the tutorial open.
        // Only TutorialHost's callbacks change the scenario flags that hide it. Platform default
        // width is turned off so the content can fill the screen.
        Dialog(
            onDismissRequest = {},
            properties = DialogProperties(
                usePlatformDefaultWidth = false,
                decorFitsSystemWindows = false
            )
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                val tutoSymboles = listOf(
                    TutorialStep(
                        "symbole_dictionnaire_1",
                        "Nouveau symbole",
                        "Un nouveau symbole est apparu. Essaie de trouver le sens de ce mot.",
                        "dernier_symbole_acquis"
                    )
                )

                TutorialHost(
                    tutoSymboles,
                    true,
                    viewModel,
                    tutorialRegistry,
                    {
                        // The first callback marks the tutorial as passed and clears its trigger.
                        // tutoSymboleActif turns false once the observed player state reflects
                        // this, which removes the dialog.
                        changerEtatScenario("tuto_symbole_dictionnaire_passe", true, viewModel)
                        changerEtatScenario("tuto_symbole_dictionnaire_a_montrer", false, viewModel)
                    },
                    {
                        // The second callback calls toggleTutorials(false) and clears the trigger
                        // without setting the passed flag. tuteurActif then hides the dialog once
                        // the player state updates.
                        viewModel.toggleTutorials(false)
                        changerEtatScenario("tuto_symbole_dictionnaire_a_montrer", false, viewModel)
                    }
                )
            }
        }
    }
}


// Composant réutilisable
@Composable
fun AutoResizeText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = TextStyle.Default,
    maxFontSize: TextUnit = 16.sp,
    minFontSize: TextUnit = 10.sp,
    /**
     * Autorise une compression horizontale quand le texte ne tient pas
     * sur une seule ligne même à la taille minimale.
     */
    enableHorizontalCompression: Boolean = true,
    /**
     * Facteur horizontal minimum autorisé pour la compression.
     * En dessous de ce facteur, on passe au repli (retour à la ligne ou points de suspension).
     */
    minScaleX: Float = 0.35f,
    /** Autorise le retour à la ligne en dernier recours ; sinon le texte est tronqué sur deux lignes. */
    wrapFallback: Boolean = true
) {
    // BoxWithConstraints exposes the incoming maximum width, converted here to whole pixels for
    // comparison with measured text widths.
    BoxWithConstraints(modifier = modifier) {
        val textMeasurer = rememberTextMeasurer()
        val maxWidthPx = with(LocalDensity.current) { maxWidth.roundToPx() }

        // Cherche la plus grande taille qui tient sur une ligne, de maxFontSize à minFontSize.
        var fontSize by remember(text, maxWidthPx, maxFontSize, minFontSize) { mutableStateOf(maxFontSize) }
        // Both states are re-created when the text, width or size bounds change, so a fit found
        // for earlier inputs never carries over.
        var rectSurUneLigne by remember(text, maxWidthPx, maxFontSize, minFontSize) { mutableStateOf(false) }

        // With the defaults of 16sp down to 10sp, widths are measured at 16, 15, ..., 10: seven
        // tries at most. The first size that fits wins. The search reruns on every recomposition.
        var size = maxFontSize
        while (size.value >= minFontSize.value) {
            val largeur = textMeasurer
                .measure(
                    text = AnnotatedString(text),
                    style = style.copy(fontSize = size),
                    overflow = TextOverflow.Clip,
                    softWrap = false,
                    maxLines = 1
                )
                .size
                .width

            // The widths are compared in pixels. Stopping at the first fit keeps the largest size
            // that fits on one line.
            if (largeur <= maxWidthPx) {
                fontSize = size
                rectSurUneLigne = true
                break
            }
            size = (size.value - 1).sp
        }

        // When even minFontSize overflows one line, the fallbacks are tried in order: horizontal
        // compression, then wrapping, then ellipsis.
        if (rectSurUneLigne) {
            Text(
                text = text,
                style = style.copy(fontSize = fontSize),
                overflow = TextOverflow.Clip,
                softWrap = false,
                maxLines = 1
            )
        } else {
            // Rapport entre la largeur disponible et la largeur du texte à la taille minimale.
            val scaleX = if (enableHorizontalCompression) {
                val largeurMinFontSize = textMeasurer
                    .measure(
                        text = AnnotatedString(text),
                        style = style.copy(fontSize = minFontSize),
                        overflow = TextOverflow.Clip,
                        softWrap = false,
                        maxLines = 1
                    )
                    .size
                    .width
                    .toFloat()
                // Example: 120px available and 200px at minFontSize give 0.6. A zero measured
                // width gives 1 instead of dividing by zero.
                if (largeurMinFontSize == 0f) 1f else maxWidthPx / largeurMinFontSize
            } else {
                null
            }

            // Compression is used only when it is enabled and the ratio reaches minScaleX. With
            // the default 0.35, a ratio of 0.6 passes, while 0.3 goes on to the fallbacks.
            if (scaleX != null && scaleX >= minScaleX) {
                // La taille de police reste la minimale : seule la largeur est compressée via scaleX.
                // Le texte est mesuré sur une largeur élargie puis replacé dans la largeur disponible.
                // La petite marge évite un débordement dû aux arrondis.
                val scaleXamston = max(min(1f, scaleX), minScaleX) * 0.999f

                // With a ratio of 0.6, scaleXamston is 0.5994. The text is measured with a maximum
                // width of 120 / 0.5994, about 200px. It is then reported as 120px wide and drawn
                // scaled to about 119.9px.
                Text(
                    text = text,
                    modifier = Modifier
                        .layout { measurable, constraints ->
                            val compressedMaxWidth = (constraints.maxWidth / scaleXamston)
                                .toInt()
                            val placeable = measurable.measure(
                                constraints.copy(
                                    maxWidth = compressedMaxWidth
                                )
                            )
                            // The layout reports the available width rather than the wider
                            // measured width, so surrounding layout treats the text as fitting.
                            layout(constraints.maxWidth, placeable.height) {
                                placeable.place(0, 0)
                            }
                        }
                        .graphicsLayer {
                            // The origin is the top-left corner, so the shrink pulls the text
                            // toward its start. scaleY at 1 keeps the height, and clip false lets
                            // the glyphs draw outside the layer bounds.
                            transformOrigin = TransformOrigin(0f, 0f)
                            this.scaleX = scaleXamston
                            this.scaleY = 1f
                            clip = false
                        },
                    style = style.copy(fontSize = minFontSize),
                    overflow = TextOverflow.Clip,
                    softWrap = false,
                    maxLines = 1
                )
            } else if (wrapFallback) {
                // Wraps onto as many lines as needed at minFontSize.
                Text(
                    text = text,
                    style = style.copy(fontSize = minFontSize),
                    overflow = TextOverflow.Clip,
                    softWrap = true,
                    maxLines = Int.MAX_VALUE
                )
            } else {
                // Without soft wrapping, no automatic line breaks occur, and overflow ends in an
                // ellipsis.
                Text(
                    text = text,
                    style = style.copy(fontSize = minFontSize),
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 2
                )
            }
        }
    }
}

/**
 * Draws a 40dp circular colour swatch that calls onClick when tapped. A 4dp grey ring is added
 * only when isSelected is true.
 */
@Composable
fun ColorOption(color: androidx.compose.ui.graphics.Color, isSelected: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(40.dp)
            .background(color, CircleShape)
            .clickable { onClick() }
            .then(
                if (isSelected) Modifier.border(4.dp, Color(0xFF9D9D9D), CircleShape)
                else Modifier
            )
    )
}

/**
 * Preview du dictionnaire de symboles dans l'IDE.
 *
 * Cela sert à vérifier le rendu de la grille de symboles sans lancer le jeu.
 */
@Preview(
    showBackground = true,
    name = "Dictionnaire symboles",
    widthDp = 420,
    heightDp = 760
)
/**
 * Feeds DictionnaireSymboles eight Symbole values with repeated characters and no view model, so
 * no tutorial, translation dialog or back button appears. Only cells whose character passes
 * QinqoSymbolRules.isCollectable are shown.
 */
@Composable
fun PreviewSymboleGrid() {
    val fakeSymboleList = listOf(
        Symbole('A', "Alpha","", emptyList(),         1.0,  1),
        Symbole('B', "Bravo","", emptyList(),         2.0,  2),
        Symbole('C', "Charlie","", emptyList(),       3.0),
        Symbole('B', "Bravo","", emptyList(),         2.0),
        Symbole('C', "Charlie","", emptyList(),       3.0),
        Symbole('B', "Bravo","", emptyList(),         2.0),
        Symbole('C', "Charlie","", emptyList(),       3.0),
        Symbole('C', "Charlie","", emptyList(),       3.0,  3)
    )

    // On utilise un faux controller juste pour la preview.
    val fakeController = remember { QinqoNavController() }

    // With viewModel null, nothing counts as new. Cell taps call ouvrirSymbole directly, without a
    // click sound.
    DictionnaireSymboles(
        symboleList = fakeSymboleList,
        viewModel = null,
        navController = fakeController
    )
}

/**
 * Read-only dialog for a well-translated symbol. It shows the glyph and the main translation, then
 * the other meanings. Both the Fermer button and dismissal call onDismiss.
 */
@Composable
fun SymboleVedatreDialog(
    symbole: Symbole,
    onDismiss: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = onDismiss,
                colors = ButtonDefaults.buttonColors(
                    containerColor = ChampColor,
                    contentColor = White
                )
            ) {
                Text("Fermer")
            }
        },
        title = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The glyph is drawn in qinqoisFont, like in the grid cells.
                Text(
                    text = symbole.caractere.toString(),
                    color = White,
                    fontSize = 42.sp,
                    fontFamily = qinqoisFont,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = "Symbole correctement traduit",
                    color = OffWhite,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(6.dp))

                Text(
                    text = symbole.traductionCorrectePrincipale,
                    color = White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
        },
        text = {
            val scrollState = rememberScrollState()

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 260.dp)
                    .verticalScroll(scrollState),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The other meanings exclude the main translation and any duplicates. For example,
                // [chat, félin, chat, minou] with main translation chat lists félin and minou.
                val synonymes = symbole.significationsVeritables
                    .filter { it != symbole.traductionCorrectePrincipale }
                    .distinct()

                // The list scrolls inside a column capped at 260dp. An empty remainder shows a
                // single placeholder line instead.
                if (synonymes.isNotEmpty()) {
                    synonymes.forEach { synonyme ->
                        Text(
                            text = "\u2022 $synonyme",
                            color = OffWhite,
                            fontSize = 15.sp
                        )
                    }
                } else {
                    Text(
                        text = "Aucun synonyme connu.",
                        color = OffWhite,
                        fontSize = 15.sp
                    )
                }
            }
        },
        shape = RoundedCornerShape(18.dp),
        containerColor = ChampColorVariant,
        tonalElevation = 8.dp
    )
}
