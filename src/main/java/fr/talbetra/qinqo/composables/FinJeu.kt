/*
 * Renders the end-of-game screen: a 3×3 grid of the game's endings, four action buttons, and
 * dialogs for an ending's details, rating and newsletter. FinDuJeuScreen reads the player's
 * scenario flags from the view model to decide which endings count as obtained. It passes that
 * check down to FinStarGrid and FinSquare and keeps the selected ending and each dialog's
 * visibility in local state that tile clicks and buttons change. Once the four corner endings are
 * obtained and the secret one is not yet revealed, it queues a message whose dismissal plays a
 * sound, fades in the centre tile and records a reveal flag.
 */
package fr.talbetra.qinqo.composables

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.compose.ui.window.DialogProperties
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.getFondContexte
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.interactivite.StatLogger
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.gameplay.NewsletterDialog

/**
 * One ending. keyFlag is the scenario-state key tested for "true". nom is the dialog title, the
 * tile description and the key FinStarGrid searches for, ignoring case. iconeObtendue and
 * imageFond are drawable ids shown on the tile and in the dialog once the ending is obtained.
 */
internal data class FinJeu(
    val keyFlag: String,
    val nom: String,
    val iconeObtendue: Int,
    val imageFond: Int,
    val description: String
)

/**
 * Hosts the endings screen and its dialogs. Portrait uses a scrolling column and landscape uses
 * two equal halves, but both place the same grid and buttons, wired to the same state holders.
 */
@Composable
fun FinDuJeuScreen(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    lienSiteQinqo: String = "https://www.editeur-bd.example/qinqo"
) {
    /**
     * Null until the LiveData has a value; every flag check below then treats each ending as not
     * obtained.
     */
    val etat by viewModel.etatJoueur.observeAsState()
    val context = LocalContext.current
    /**
     * Any orientation other than portrait, including an undefined one, takes the landscape branch
     * below.
     */
    val isPortrait = LocalConfiguration.current.orientation == Configuration.ORIENTATION_PORTRAIT

    /**
     * A single TutorialRegistry kept across recompositions and handed to the header in both
     * layouts.
     */
    val guide = remember { TutorialRegistry() }

    /**
     * Built once each time the screen enters composition. Order here does not set grid positions:
     * FinStarGrid picks each ending by nom, so every name it searches for must stay in this list.
     */
    val fins = remember {
        listOf(
            FinJeu(
                keyFlag = "fin_domination_obtenue",
                nom = "Monarchie éclairée",
                iconeObtendue = R.drawable.lieu_fin_domination_icone,
                imageFond = R.drawable.fin_domination_fond,
                description = "La destruction du Trou bleu a anéanti la capacité de nuisance de Justin. De sa chute est née une république qui s’est rapidement effondrée. \n\n" +
                    "Sans ressources et privé le contrôle social que permettaient les lunes, Qinqo a fini par réclamer un roi fort, stable et symbolique : toi ! \n\n" +
                    "Les Sans-Langage peuvent désormais apprendre le qinqois, et les autres peuples parler le latin. Mais cela n'a pas simplifié leur gouvernance. " +
                    "La religion permet de nourrir d'espoir ce peuple qui a aujourd'hui du mal à avancer. \n\n" +
                    "Dans la mine, tu avais choisi de détruire plutôt que de construire. Ce choix t’a ouvert la voie du pouvoir, mais il n’a vraiment profité qu’à toi. "
            ),
            FinJeu(
                keyFlag = "fin_essor_bourgeois_obtenue",
                nom = "Essor bourgeois",
                iconeObtendue = R.drawable.fin_essor_bourgeois_icone,
                imageFond = R.drawable.fin_essor_bourgeois,
                description = "Tu as choisi d’accomplir la mission confiée par Félicien. " +
                    "Après le meurtre de Justin, ce politicien habile a su reprendre la main et imposer sa vision de Qinqo. Il s’est vite détourné de toi, mais il faut reconnaître qu’il a su instaurer un régime plus ouvert, plus libéral et démocratique.\n\n" +
                    "Sous son impulsion, le commerce a explosé, et de grandes familles fortunées ont porté une dynamique de progrès sans précédent. L’argent est devenu une langue universelle.\n\n" +
                    "Mais ce progrès a son revers. Les inégalités se sont terriblement creusées et les Sans-Langage sont toujours privés du qinqois. " +
                    "Qinqo était peut-être le théâtre d’un affrontement entre deux visions du monde ; le triomphe absolu de l’une n’a laissé aucune place aux revendications de l’autre.\n\n" +
                    "Aujourd’hui, le pouvoir de Félicien repose moins sur la peur que sur l’intérêt. " +
                    "Une classe dominante, faite d’hommes et de femmes qui lui doivent leur ascension, protège désormais l’ordre qu’il a créé.\n\n" +
                    "Quant à toi, Félicien t’a grassement remercié sur U. Tu es devenu riche. " +
                    "Tu as résolu les problèmes de Qinqo par la violence, et tu as découvert qu'on ressort vraiment gagnant d’une telle aventure lorsqu'on se trouve du bon côté du bâton."
            ),
            FinJeu(
                keyFlag = "fin_equilibre_forces_obtenue",
                nom = "Équilibre des forces",
                iconeObtendue = R.drawable.fin_equilibre_forces_icone,
                imageFond = R.drawable.fin_equilibre_forces,
                description = "Tes choix ont été risqués, mais ingénieux. " +
                    "Aucun camp ne l’a finalement emporté, pas même le tien. En déviant Ket-Lolo, tu as provoqué un bouleversement que personne ne pouvait vraiment contrôler. " +
                    "Les savoirs ont changé de mains, et la société qinqoise s’en est trouvée profondément complexifiée.\n\n" +
                    "Les dépendances créées entre les peuples sont devenues si fortes, si incontrôlables, que les dirigeants ont déclenché des guerres en croyant pouvoir tirer parti du chaos et reprendre la main. " +
                    "Mais face à des puissances trop symétriques, aucun clan n’est parvenu à imposer durablement sa loi. " +
                    "Les peuples restent séparés par les langues, mais unis par le travail.\n\n" +
                    "Cette cohabitation demeure fragile, imposée par une interdépendance contrainte. " +
                    "La violence ne s’est pas éteinte, elle est devenue sociale. Pourtant, ces rancunes elles-mêmes ne suffisent plus à renverser l’équilibre.\n\n" +
                    "Les langues servent à se comprendre, mais aussi à reconnaître ceux qui n’appartiennent pas au groupe. " +
                    "Les sociétés promettent l’unité, mais elles ont toujours besoin de frontières, de rangs et d’exclusions pour se reconnaître elles-mêmes. " +
                    "Elles font croire qu’elles sont là pour rassembler, quand elles servent tout autant à désigner l’étranger, l’inférieur, celui qu’on peut ignorer sans trop rougir.\n\n" +
                    "Célian a dû renoncer à tous les grands idéaux : supprimer la barrière des langues, donner une revanche aux plus pauvres, " +
                    "sanctionner les dictateurs, devenir un héros, ne pas risquer de vies humaines, sauvegarder la nature... Et pourtant, " +
                    "c’est dans ce renoncement qu'est né le plus grand bien-être commun.\n\n" +
                    "Qinqo restera un monde chaotique, pétri d’inégalités. " +
                    "Mais désormais, il est tenu par une hypocrisie utile qui force chacun à avancer avec l'autre. \n\n" +
                    "Ta victoire n’a rien d’une révolution éclatante et manque peut-être de panache, mais elle est plus solide que toutes les autres.\n\n" +
                    "Aujourd’hui, la paix est là, imparfaite, bruyante, discutable, mais accessible à tous. Bravo à toi : tu as libéré les Qinqovards."
            ),
            FinJeu(
                keyFlag = "fin_armageddon_obtenue",
                nom = "Armageddon",
                iconeObtendue = R.drawable.fin_holocoste_icone,
                imageFond = R.drawable.fin_armaggeddon,
                description = "Tu as choisi de t’opposer aux plans de De Mornay en déviant la petite lune de Qinqo. " +
                    "Ce geste t’a permis de regagner ta liberté et de contrarier ceux qui voulaient remettre la main sur la dimension.\n\n" +
                    "Ton initiative ne manquait pas de courage. " +
                    "Mais le courage sans la chance ni la ruse n’amène que le malheur. " +
                    "Et au nom des plus nobles causes, on peut briser tout un monde.\n\n" +
                    "Les marées générées par Ket-Lolo ont dévoré le Croissant et atomisé toute vie humaine. En croyant empêcher la domination de quelques-uns, tu as fait naître une arme de destruction massive qui a tout emporté.\n\n" +
                    "Depuis, tu vis avec une culpabilité qui ne te quitte plus. Mais rien n’est jamais complètement terminé, " +
                    "cela continue simplement selon des valeurs qui ne sont plus les nôtres…"
            ),
            FinJeu(
                keyFlag = "fin_cultiver_son_jardin_obtenue",
                nom = "Cultiver son jardin",
                iconeObtendue = R.drawable.fin_jardin_icone,
                imageFond = R.drawable.fin_jardin,
                description = "C'est avec sagesse que tu as renoncé à la mission qui était la tienne sur Qinqo. " +
                    "Tu as adopté ton propre point de vue et pris tes distances avec les problèmes des autres.\n\n" +
                    "Après avoir épousé Rouillaude, une fille est née de cette union. " +
                    "Tu habites une ferme tranquille où vous vivez heureux (enfin, il y a quand même quelques péripéties, n'exagérons rien).\n\n" +
                    "Quant à Qinqo, elle reste fidèle à elle-même : dominée par des individus qui poursuivent avant tout leurs propres intérêts. " +
                    "Mais après tout, c'est la vie. La tienne n'est plus vraiment liée à leurs décisions.\n\n" +
                    "Tu as consacré ton existence à bâtir un petit havre de paix que tu protèges pour toi et tes proches. " +
                    "C'est modeste, mais au moins tu n'as tué personne. Tu as choisi de construire quelque chose de beau plutôt que de prendre ce qui appartenait aux autres."
            )
        )
    }

    /**
     * Tile icon for endings not yet obtained; the dialog uses the next id instead of the ending
     * image in that case.
     */
    val etoileGriseeId = R.drawable.sys_fin_non_obtenue_icone
    val etoileRougeId = R.drawable.fin_iconnue

    // État du dialog
    val finSelectionnee = remember { mutableStateOf<FinJeu?>(null) }
    /**
     * Plain remember, so the selected ending and its dialog visibility are not restored after
     * activity recreation. The newsletter and reveal flags below use rememberSaveable and are
     * restored.
     */
    val showDialogFin = remember { mutableStateOf(false) }
    /**
     * Raised by the rating button and cleared by the rating dialog's callback.
     */
    val showNoterBd = remember { mutableStateOf(false) }
    val showNewsletter = rememberSaveable { mutableStateOf(false) }
    /**
     * Set only inside the reveal sound's callback. It starts the 2-second fade of the centre tile,
     * and being saveable it keeps the tile revealed after recreation.
     */
    val playSecretReveal = rememberSaveable { mutableStateOf(false) }

    /**
     * A flag counts only if its stored value is "true" in any letter case. "TRUE" gives true,
     * while "1", a missing key or a null state all give false.
     */
    fun isObtained(flag: String): Boolean =
        etat?.etatsScenario?.get(flag)?.equals("true", ignoreCase = true) == true

    /**
     * Only the four corner endings are required, and the secret ending's own flag plays no part.
     * The centre tile therefore appears as soon as these four are set.
     */
    val allFinsObtained = isObtained("fin_domination_obtenue") &&
        isObtained("fin_essor_bourgeois_obtenue") &&
        isObtained("fin_equilibre_forces_obtenue") &&
        isObtained("fin_armageddon_obtenue")
    /**
     * Separate from the secret ending's obtained flag: this one records that the centre tile was
     * revealed, not that the ending was reached.
     */
    val secretFinFlag = "fin_cultiver_son_jardin_revelee"
    val secretAlreadyRevealed = etat?.etatsScenario?.get(secretFinFlag)?.equals("true", ignoreCase = true) == true

    /**
     * Keyed on both booleans, so it reruns whenever either changes. Once the state holds "true"
     * for secretFinFlag, the condition fails and the message is not queued again.
     */
    LaunchedEffect(allFinsObtained, secretAlreadyRevealed) {
        if (allFinsObtained && !secretAlreadyRevealed) {
            // À la fermeture du message, joue le son de révélation puis dévoile la fin secrète.
            viewModel.onDismissTrigger = {
                viewModel.jukebox.jouerBruit(R.raw.revelation_fin_jardin_secret) {
                    // Both steps run inside jouerBruit's callback. The local flag starts the fade
                    // at once, however long the scenario state takes to reflect the flag passed to
                    // changerEtatScenario.
                    playSecretReveal.value = true
                    changerEtatScenario(secretFinFlag, true, viewModel)
                }
            }
            // The dismissal trigger is assigned just before this message is raised, so it is in
            // place by the time the player can close the message.
            viewModel.triggerScenario(
                "TUTO",
                "Bravo ! Tu as obtenu toutes les fins de Qinqo. Eh, mais un instant ! Qu'est-ce que c'est que ça ?! On dirait qu'il y a encore quelque chose..."
            )
        }
    }

    /**
     * The black background is drawn before the system-bar padding, so it fills the bar areas while
     * the backdrop image and content stay inside them.
     */
    Box(modifier = Modifier.fillMaxSize().background(Color.Black).windowInsetsPadding(WindowInsets.systemBars)) {
        // The backdrop resource comes from getFondContexte for the current view model and is
        // cropped to fill the padded box.
        Image(
            painter = painterResource(getFondContexte(viewModel)),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )

        if (isPortrait) {
            Column(Modifier.fillMaxSize()) {
                EnteteAccueil(viewModel, navController, guide)
                // Only this inner column scrolls, so the header stays fixed while the grid and
                // buttons remain reachable on short screens.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(24.dp)
                ) {
                    // Tile clicks store the ending before opening the dialog, and the dialog
                    // composes only when both values are set.
                    FinStarGrid(
                        fins = fins,
                        isObtained = { flag -> isObtained(flag) },
                        iconeNonObtenue = etoileGriseeId,
                        model = viewModel,
                        onClick = { fin ->
                            finSelectionnee.value = fin
                            showDialogFin.value = true
                        },
                        squareSize = 96.dp,
                        showSecretFin = allFinsObtained,
                        revealSecretFin = playSecretReveal.value || secretAlreadyRevealed,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // No modifier is passed, so the buttons take the full width of the column;
                    // only the landscape copy caps them at 420 dp.
                    FinActionButtons(
                        model = viewModel,
                        controller = navController,
                        lienSiteQinqo = lienSiteQinqo,
                        onRateClick = { showNoterBd.value = true },
                        onNewsletterClick = { showNewsletter.value = true }
                    )
                }
            }
        } else {
            Column(Modifier.fillMaxSize()) {
                EnteteAccueil(viewModel, navController, guide)
                // The two children below each have weight 1f, so they split the width left after
                // the 24 dp gap equally.
                Row(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(24.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        contentAlignment = Alignment.Center
                    ) {
                        // Same arguments as the portrait grid, so selection and reveal behave the
                        // same in both orientations.
                        FinStarGrid(
                            fins = fins,
                            isObtained = { flag -> isObtained(flag) },
                            iconeNonObtenue = etoileGriseeId,
                            model = viewModel,
                            onClick = { fin ->
                                finSelectionnee.value = fin
                                showDialogFin.value = true
                            },
                            squareSize = 96.dp,
                            showSecretFin = allFinsObtained,
                            revealSecretFin = playSecretReveal.value || secretAlreadyRevealed,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxHeight(),
                        contentAlignment = Alignment.Center
                    ) {
                        // widthIn keeps the button column at most 420 dp wide within its half, and
                        // the Box centres it.
                        FinActionButtons(
                            model = viewModel,
                            controller = navController,
                            lienSiteQinqo = lienSiteQinqo,
                            onRateClick = { showNoterBd.value = true },
                            onNewsletterClick = { showNewsletter.value = true },
                            modifier = Modifier.widthIn(max = 420.dp)
                        )
                    }
                }
            }
        }
    }

    // Dialog de la fin sélectionnée
    finSelectionnee.value?.let { fin ->
        if (showDialogFin.value) {
            // Recomputed each time the dialog composes, so an open dialog follows changes to the
            // player state.
            val obtenue = isObtained(fin.keyFlag)
            // Until the ending is obtained, its picture is replaced by etoileRougeId.
            val imagePourCetteFin = if (obtenue) fin.imageFond else etoileRougeId
            // Read separately from isPortrait; any orientation other than landscape uses the
            // portrait sizes below.
            val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
            val isJardinSecretFin = fin.keyFlag == "fin_cultiver_son_jardin_obtenue"
            // True only for the unobtained secret ending once all four corner endings are
            // obtained. Its tile exists only when allFinsObtained is true, so clicking it while
            // unobtained gives this case; corner endings never do.
            val showJardinBoutonMessageFauxQinqois = isJardinSecretFin && !obtenue && allFinsObtained
            // Couleurs explicites du dialogue.
            val dialogSurface = MaterialTheme.colorScheme.surface
            val dialogOnSurface = MaterialTheme.colorScheme.onSurface
            // Contraintes de dimension différentes selon l'orientation.
            val dialogMaxHeight = if (isLandscape) 560.dp else 620.dp
            val imageHeight = if (isLandscape) 160.dp else 180.dp
            val textAreaMaxHeight = if (isLandscape) 300.dp else 360.dp

            // Dismissal only hides the dialog, and finSelectionnee keeps the last ending until
            // another tile replaces it. Because usePlatformDefaultWidth is false, the widthIn
            // bounds set the width: 700–900 dp in landscape, 320–640 dp in portrait.
            AlertDialog(
                onDismissRequest = { showDialogFin.value = false },
                confirmButton = {
                    if (showJardinBoutonMessageFauxQinqois) {
                        // Rendered only in the hint case, so other dialogs have no buttons and
                        // close through onDismissRequest. The click hides the dialog, then
                        // navigates to Screen.document with the message's name.
                        TextButton(
                            onClick = {
                                showDialogFin.value = false
                                navController.allerA(Screen.document("Message en faux-qinqois"))
                            },
                            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
                        ) {
                            Text("Lire le fameux message en faux-qinqois")
                        }
                    }
                },
                modifier = Modifier
                    // Largeur bornée selon l'orientation.
                    .widthIn(
                        min = if (isLandscape) 700.dp else 320.dp,
                        max = if (isLandscape) 900.dp else 640.dp
                    )
                    // Bordure noire arrondie.
                    .border(1.dp, Color.Black, RoundedCornerShape(12.dp)),
                title = {
                    Text(
                        text = fin.nom,
                        modifier = Modifier.fillMaxWidth(),
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.titleLarge
                    )
                },
                text = {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            // Plafond global du contenu du dialogue.
                            .heightIn(max = dialogMaxHeight)
                    ) {
                        // Cropped to the per-orientation height. clip comes before border, so the
                        // image and its outline both follow the 10 dp corners.
                        Image(
                            painter = painterResource(imagePourCetteFin),
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxWidth()
                                // Hauteur adaptée au contexte portrait/paysage.
                                .height(imageHeight)
                                .clip(RoundedCornerShape(10.dp))
                                // Liseré noir de délimitation image/dialogue.
                                .border(1.dp, Color.Black, RoundedCornerShape(10.dp)),
                            contentScale = ContentScale.Crop
                        )
                        Spacer(Modifier.height(16.dp))
                        // Only this box scrolls, so a long description stays within
                        // textAreaMaxHeight while the image above stays in place.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                // Zone texte scrollable avec hauteur plafonnée.
                                .heightIn(max = textAreaMaxHeight)
                                .verticalScroll(rememberScrollState())
                        ) {
                            // Branches are tried in order, so an obtained ending always shows its
                            // description. The hint appears only in the same case that shows the
                            // button above.
                            Text(
                                text = when {
                                    obtenue -> fin.description
                                    showJardinBoutonMessageFauxQinqois -> "\"Cultiver son jardin\" est la fin cachée de Qinqo. Pour l'obtenir, décrypte l'énigme du message en faux-qinqois. Cette dernière épreuve est difficile et réservée aux explorateurs les plus tenaces..."
                                    else -> "Cette fin n’a pas encore été obtenue."
                                },
                                color = dialogOnSurface,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        }
                    }
                },
                containerColor = dialogSurface,
                titleContentColor = dialogOnSurface,
                textContentColor = dialogOnSurface,
                properties = DialogProperties(usePlatformDefaultWidth = false)
            )
        }
    }

    /**
     * Composed on every pass. Its first argument sets visibility, and its callback clears the flag
     * that the rating button raised.
     */
    NoterBdDialog(
        showNoterBd.value,
        { showNoterBd.value = false }
    )

    /**
     * Same pattern for the newsletter dialog; its flag is saveable, so an open dialog is restored
     * after recreation.
     */
    NewsletterDialog(
        showNewsletter.value,
        viewModel,
        navController,
        { showNewsletter.value = false }
    )
}

/**
 * Four full-width buttons sharing one height. Each plays a click sound through the jukebox and
 * runs its action in that call's callback.
 */
@Composable
private fun FinActionButtons(
    model: QinqoViewModel,
    controller: QinqoNavController,
    lienSiteQinqo: String,
    onRateClick: () -> Unit,
    onNewsletterClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Captured for shareText, which needs a Context to start the chooser.
    val context = LocalContext.current
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    BoxWithConstraints(modifier = modifier.fillMaxWidth()) {
        // In landscape the height splits the available space: maxHeight minus three 12 dp gaps,
        // divided by four buttons, clamped to 52–72 dp. For example, 300 dp gives (300 − 36) / 4 =
        // 66 dp, and 200 dp gives 41 dp, raised to 52. Portrait always uses 72 dp.
        val hauteurBouton = if (isLandscape) {
            val spacing = 12.dp
            val availableHeight = maxHeight - (spacing * 3f)
            (availableHeight / 4f).coerceIn(52.dp, 72.dp)
        } else {
            72.dp
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The share stat is logged at once on click, while the share chooser opens only in the
            // sound callback.
            Bouton(
                text = "Partager Qinqo",
                icon = painterResource(R.drawable.sys_partager),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(hauteurBouton),
                onClick = {
                    model.jukebox.jouerBruit(R.raw.clic_feutre) {
                        shareText(context, "Découvrez Qinqo, la BD interactive ! $lienSiteQinqo #qinqo")
                    }
                    StatLogger.log("partage_reseaux", "", 3)
                }
            )
            // Only raises the parent's flag; FinDuJeuScreen composes the rating dialog itself.
            Bouton(
                text = "Noter la BD",
                icon = painterResource(R.drawable.sys_etoile),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(hauteurBouton),
                onClick = {
                    model.jukebox.jouerBruit(R.raw.clic_feutre) {
                        onRateClick()
                    }
                }
            )
            // Likewise only raises the parent's newsletter flag.
            Bouton(
                text = "Être informé des nouveautés",
                icon = painterResource(R.drawable.sys_email),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(hauteurBouton),
                onClick = {
                    model.jukebox.jouerBruit(R.raw.clic_feutre) {
                        onNewsletterClick()
                    }
                }
            )
            // Plays the screen-change sound instead of the pen click, then navigates to the
            // credits screen.
            Bouton(
                text = "Crédits",
                icon = painterResource(R.drawable.sys_credits),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(hauteurBouton),
                onClick = {
                    model.jukebox.jouerBruit(R.raw.clic_changement_ecran) {
                        controller.allerA(Screen.credits)
                    }
                }
            )
        }
    }
}

/**
 * Affiche les fins sur une grille 3×3 :
 * - Coins : Monarchie éclairée (haut-gauche), Essor bourgeois (haut-droite),
 *           Armageddon (bas-gauche), Équilibre des forces (bas-droite)
 * - Centre : Cultiver son jardin, affichée seulement si [showSecretFin],
 *            avec un fondu d'apparition quand [revealSecretFin].
 */
@Composable
private fun FinStarGrid(
    fins: List<FinJeu>,
    isObtained: (String) -> Boolean,
    iconeNonObtenue: Int,
    model: QinqoViewModel,
    onClick: (FinJeu) -> Unit,
    squareSize: Dp,
    showSecretFin: Boolean,
    revealSecretFin: Boolean,
    modifier: Modifier = Modifier
) {
    // Each ending is found by nom, ignoring case. first throws NoSuchElementException if a name is
    // missing, so these strings must match the list built in FinDuJeuScreen.
    val domination = fins.first { it.nom.equals("Monarchie éclairée", ignoreCase = true) }
    val essor = fins.first { it.nom.equals("Essor bourgeois", ignoreCase = true) }
    val equilibre = fins.first { it.nom.equals("Équilibre des forces", ignoreCase = true) }
    val armageddon = fins.first { it.nom.equals("Armageddon", ignoreCase = true) }
    val jardin = fins.first { it.nom.equals("Cultiver son jardin", ignoreCase = true) }

    // animateFloatAsState starts at its first target, so a tile already revealed on first
    // composition appears at full opacity with no fade. A later switch to true fades from 0 to 1
    // over 2000 ms, and a switch back to false snaps to 0 because the duration is then 0.
    val revealTargetAlpha = if (revealSecretFin) 1f else 0f
    val revealAlpha by animateFloatAsState(
        targetValue = revealTargetAlpha,
        animationSpec = tween(
            durationMillis = if (revealSecretFin) 2000 else 0
        ),
        label = "secret_fin_alpha"
    )

    val gap = 12.dp
    // The width fits three tiles and two gaps exactly. With 96 dp tiles, 3 × 96 + 2 × 12 = 312 dp,
    // so each fillMaxWidth row holds its three cells with no slack.
    val gridWidth = (3 * squareSize) + (2 * gap)

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.width(gridWidth),
            verticalArrangement = Arrangement.spacedBy(gap),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Every row has three cells, with SpacerSquare filling the empty ones so the corner
            // tiles line up in columns.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
                FinSquare(domination, isObtained, iconeNonObtenue, model, onClick, squareSize)
                SpacerSquare(squareSize)
                FinSquare(essor, isObtained, iconeNonObtenue, model, onClick, squareSize)
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
                SpacerSquare(squareSize)
                // The centre stays an empty cell until all four corner endings are obtained. After
                // that the tile is present, and its opacity follows revealAlpha.
                if (showSecretFin) {
                    FinSquare(
                        fin = jardin,
                        isObtained = isObtained,
                        iconeNonObtenue = iconeNonObtenue,
                        model = model,
                        onClick = onClick,
                        size = squareSize,
                        alpha = revealAlpha
                    )
                } else {
                    SpacerSquare(squareSize)
                }
                SpacerSquare(squareSize)
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(gap), verticalAlignment = Alignment.Top) {
                FinSquare(armageddon, isObtained, iconeNonObtenue, model, onClick, squareSize)
                SpacerSquare(squareSize)
                FinSquare(equilibre, isObtained, iconeNonObtenue, model, onClick, squareSize)
            }
        }
    }
}

/**
 * An empty cell the size of a tile, keeping the 3×3 layout aligned where no ending sits.
 */
@Composable
private fun SpacerSquare(size: Dp) {
    Box(modifier = Modifier.size(size))
}

/**
 * One ending tile. Its icon shows the obtained state, a click opens the ending through onClick,
 * and an optional alpha lets the secret tile fade in.
 */
@Composable
private fun FinSquare(
    fin: FinJeu,
    isObtained: (String) -> Boolean,
    iconeNonObtenue: Int,
    model: QinqoViewModel,
    onClick: (FinJeu) -> Unit,
    size: Dp,
    alpha: Float = 1f
) {
    // The obtained check runs for each tile on every composition; until its flag reads "true", the
    // tile shows iconeNonObtenue.
    val icon = if (isObtained(fin.keyFlag)) fin.iconeObtendue else iconeNonObtenue
    val shape = RoundedCornerShape(10.dp)

    // alpha is applied first, so the border, background and icon all fade together. clip comes
    // before clickable, so the press ripple stays inside the rounded corners.
    Box(
        modifier = Modifier
            .size(size)
            .alpha(alpha = alpha)
            .clip(shape)
            // Bordure noire et fond de surface du thème.
            .border(1.dp, Color.Black, shape)
            .background(MaterialTheme.colorScheme.surface)
            .clickable {
                // The click sound plays first and onClick runs in its callback; that is where
                // FinDuJeuScreen stores the ending and opens the dialog.
                model.jukebox.jouerBruit(R.raw.clic_feutre) {
                    onClick(fin)
                }
            },
        contentAlignment = Alignment.Center
    ) {
        // contentDescription uses nom, so accessibility services announce the tile by its ending
        // name.
        Image(
            painter = painterResource(icon),
            contentDescription = fin.nom,
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
            contentScale = ContentScale.Fit
        )
    }
}

@Composable
private fun RateLink(nom: String, url: String, open: (String) -> Unit) {
    TextButton(
        onClick = { open(url) },
        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
    ) { Text(nom) }
}

/**
 * Sends the text through ACTION_SEND as plain text, wrapped in a system chooser with no title and
 * started from the given context.
 */
private fun shareText(context: Context, text: String) {
    val send = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_TEXT, text)
        type = "text/plain"
    }
    context.startActivity(Intent.createChooser(send, null))
}
