/*
 * Builds the screen for the library place: a background image for the current section, one
 * tappable zone for each placed book, a button that moves to the next section, and an overlay for
 * the open book. Two pieces of state drive it. One is the section number, and the other is the
 * open book or null; both state objects are handed to the top-level helpers, which change them. A
 * tap on a book plays a sound and then opens the overlay. A tap on its text checks whether that
 * book, in that section, is the one the scenario wants, and then either adds a document and
 * navigates, or raises an alert and closes the book. A launched effect counts arrivals and
 * sometimes raises a hint, and another preloads images and sounds.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.PixelRect
import fr.talbetra.qinqo.composables.ZoneClicable
import fr.talbetra.qinqo.data.model.fauxQinqoisFont
import fr.talbetra.qinqo.getEtatScenarioIntNow
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Couleurs des marques d'éditeurs
private val CouleursMarquesEditeurs = listOf(
    Color(4290030471),
    Color(4289757322),
    Color(4286689216),
    Color(4291729256),
    Color(4288003718),
    Color(4287941584),
    Color(4288195485)
)

/**
 * Bibliothèque de l'île du savoir.
 * 10 sections, chacune avec une rangée haute et une rangée basse de livres.
 */
@Composable
fun BibliothequeIleSavoir(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    modifier: Modifier = Modifier

) {
    // Numéro de section consulté
    val numeroSectionState = rememberSaveable { mutableIntStateOf(1) }
    // The state object is kept apart from its delegated value because `FondBibliotheque`,
    // `tournerPage` and `choisirLivre` receive the object itself and can change the section.
    // `rememberSaveable` keeps the chosen section across activity recreation. The first visit
    // starts on section 1.
    val numeroSection by numeroSectionState
    // Livre ouvert dans l'overlay — null = overlay fermé
    val livreOuvertState = remember { mutableStateOf<LivreAffichable?>(null) }
    // The open book is kept with plain `remember`, unlike the section, which uses
    // `rememberSaveable`. An activity recreation therefore starts again with no book open, even
    // when the section is restored. Reads of `livreOuvert` follow the state object, so writes made
    // by `ouvrirLivre`, `fermerLivre` or `actionMauvaisLivre` through `livreOuvertState` recompose
    // the button and overlay branches below.
    val livreOuvert by livreOuvertState

    // Compte les arrivées et, à partir de la deuxième, affiche une alerte toutes les trois visites
    LaunchedEffect(Unit) {
        // Reads the stored arrival count for this place before this visit. A missing value is
        // taken as 0, so the first visit behaves like a count of zero. The key string must match
        // the one written on the next line exactly, or the count would never grow.
        // `LaunchedEffect(Unit)` runs this block when the composable enters composition, not on
        // each recomposition, so a visit is counted once for each entry into composition.
        val arrivees = getEtatScenarioIntNow("nb_arrivees_bibliotheque_savoir", viewModel) ?: 0
        // Stores the count plus one under the same key before deciding whether to show a hint. The
        // test below still works on the old value `arrivees`, so the write order does not change
        // which visit triggers the alert.
        changerEtatScenario("nb_arrivees_bibliotheque_savoir", arrivees + 1, viewModel)
        // The hint fires on the second arrival and then on every third one after it. Traced: old
        // count 0 gives 1 >= 2 false, so no hint; 1 gives 2 >= 2 and 0 % 3 == 0, so a hint; 2 and
        // 3 give 1 and 2 modulo 3, so no hint; 4 gives 3 % 3 == 0, so a hint; then 7, 10 and so
        // on. For count 0, -1 % 3 is -1 in Kotlin, but the first test already rejects that case.
        if (arrivees + 1 >= 2 && (arrivees - 1) % 3 == 0) {
            // The two hint texts are chosen in turn. Their order in this list decides which one
            // the player sees first, and adding or removing entries changes the rotation computed
            // below.
            val messages = listOf(
                "Justin parlait de cette endroit dans la partie 4 de son odyssée dans le carnet.",
                "Je dois comprendre à quoi correspond chaque section de la bibliothèque et comment reconnaitre les éditeurs."
            )
            // Picks the hint by how many hints have fired so far. Traced: old count 1 gives 0 / 3
            // = 0, so index 0; count 4 gives 3 / 3 = 1, so index 1; count 7 gives 6 / 3 = 2 and 2
            // % 2 = 0, so back to index 0. The modulo keeps the index inside the list whatever the
            // count reaches.
            val index = ((arrivees - 1) / 3) % messages.size
            // Raises the hint through the view model's scenario mechanism with the "ALERTE" kind.
            // This is the same kind used when a book's text is tapped, so hints and book reactions
            // share one display path.
            viewModel.triggerScenario("ALERTE", messages[index])
        }
    }

    // Ordonnée du haut des dos selon la rangée
    fun yLivre(yHaute: Int, yBasse: Int, rangee: RangeeLivre): Int =
        if (rangee == RangeeLivre.HAUTE) yHaute else yBasse

    // Dispositions XY de tous les livres — expressions pures

    val dispositions = remember {
        // Fixed placement table with one entry per shelf slot: a slot number, a row, and two
        // numbers per slot. In both rows the third argument plus the fourth equals the next
        // entry's third, running from 0 to 1600. There are two exceptions: upper slots 19 to 20
        // jump from 764 to 837, and lower slots 17 to 18 jump from 755 to 834. The upper row has
        // slots 1 to 38 and the lower row has slots 1 to 35. A book whose number and row find no
        // entry here is not shown.
        listOf(
                // ── RANGÉE HAUTE — y=54 ────────────────────
                DispositionLivre(1, RangeeLivre.HAUTE, 0, 48),
                DispositionLivre(2, RangeeLivre.HAUTE, 48, 40),
                DispositionLivre(3, RangeeLivre.HAUTE, 88, 54),
                DispositionLivre(4, RangeeLivre.HAUTE, 142, 37),
                DispositionLivre(5, RangeeLivre.HAUTE, 179, 43),
                DispositionLivre(6, RangeeLivre.HAUTE, 222, 32),
                DispositionLivre(7, RangeeLivre.HAUTE, 254, 48),
                DispositionLivre(8, RangeeLivre.HAUTE, 302, 40),
                DispositionLivre(9, RangeeLivre.HAUTE, 342, 38),
                DispositionLivre(10, RangeeLivre.HAUTE, 380, 38),
                DispositionLivre(11, RangeeLivre.HAUTE, 418, 40),
                DispositionLivre(12, RangeeLivre.HAUTE, 458, 37),
                DispositionLivre(13, RangeeLivre.HAUTE, 495, 45),
                DispositionLivre(14, RangeeLivre.HAUTE, 540, 40),
                DispositionLivre(15, RangeeLivre.HAUTE, 580, 42),
                DispositionLivre(16, RangeeLivre.HAUTE, 622, 35),
                DispositionLivre(17, RangeeLivre.HAUTE, 657, 40),
                DispositionLivre(18, RangeeLivre.HAUTE, 697, 32),
                DispositionLivre(19, RangeeLivre.HAUTE, 729, 35),
                DispositionLivre(20, RangeeLivre.HAUTE, 837, 37),
                DispositionLivre(21, RangeeLivre.HAUTE, 874, 41),
                DispositionLivre(22, RangeeLivre.HAUTE, 915, 37),
                DispositionLivre(23, RangeeLivre.HAUTE, 952, 37),
                DispositionLivre(24, RangeeLivre.HAUTE, 989, 44),
                DispositionLivre(25, RangeeLivre.HAUTE, 1033, 39),
                DispositionLivre(26, RangeeLivre.HAUTE, 1072, 40),
                DispositionLivre(27, RangeeLivre.HAUTE, 1112, 43),
                DispositionLivre(28, RangeeLivre.HAUTE, 1155, 39),
                DispositionLivre(29, RangeeLivre.HAUTE, 1194, 38),
                DispositionLivre(30, RangeeLivre.HAUTE, 1232, 37),
                DispositionLivre(31, RangeeLivre.HAUTE, 1269, 43),
                DispositionLivre(32, RangeeLivre.HAUTE, 1312, 34),
                DispositionLivre(33, RangeeLivre.HAUTE, 1346, 39),
                DispositionLivre(34, RangeeLivre.HAUTE, 1385, 42),
                DispositionLivre(35, RangeeLivre.HAUTE, 1427, 39),
                DispositionLivre(36, RangeeLivre.HAUTE, 1466, 44),
                DispositionLivre(37, RangeeLivre.HAUTE, 1510, 38),
                DispositionLivre(38, RangeeLivre.HAUTE, 1548, 52),
                // ── RANGÉE BASSE — y=410 ───────────
                DispositionLivre(1, RangeeLivre.BASSE, 0, 41),
                DispositionLivre(2, RangeeLivre.BASSE, 41, 47),
                DispositionLivre(3, RangeeLivre.BASSE, 88, 44),
                DispositionLivre(4, RangeeLivre.BASSE, 132, 47),
                DispositionLivre(5, RangeeLivre.BASSE, 179, 43),
                DispositionLivre(6, RangeeLivre.BASSE, 222, 46),
                DispositionLivre(7, RangeeLivre.BASSE, 268, 50),
                DispositionLivre(8, RangeeLivre.BASSE, 318, 44),
                DispositionLivre(9, RangeeLivre.BASSE, 362, 46),
                DispositionLivre(10, RangeeLivre.BASSE, 408, 38),
                DispositionLivre(11, RangeeLivre.BASSE, 446, 48),
                DispositionLivre(12, RangeeLivre.BASSE, 494, 38),
                DispositionLivre(13, RangeeLivre.BASSE, 532, 43),
                DispositionLivre(14, RangeeLivre.BASSE, 575, 40),
                DispositionLivre(15, RangeeLivre.BASSE, 615, 55),
                DispositionLivre(16, RangeeLivre.BASSE, 670, 39),
                DispositionLivre(17, RangeeLivre.BASSE, 709, 46),
                DispositionLivre(18, RangeeLivre.BASSE, 834, 37),
                DispositionLivre(19, RangeeLivre.BASSE, 871, 37),
                DispositionLivre(20, RangeeLivre.BASSE, 908, 42),
                DispositionLivre(21, RangeeLivre.BASSE, 950, 36),
                DispositionLivre(22, RangeeLivre.BASSE, 986, 44),
                DispositionLivre(23, RangeeLivre.BASSE, 1030, 43),
                DispositionLivre(24, RangeeLivre.BASSE, 1073, 36),
                DispositionLivre(25, RangeeLivre.BASSE, 1109, 59),
                DispositionLivre(26, RangeeLivre.BASSE, 1168, 42),
                DispositionLivre(27, RangeeLivre.BASSE, 1210, 44),
                DispositionLivre(28, RangeeLivre.BASSE, 1254, 41),
                DispositionLivre(29, RangeeLivre.BASSE, 1295, 63),
                DispositionLivre(30, RangeeLivre.BASSE, 1358, 48),
                DispositionLivre(31, RangeeLivre.BASSE, 1406, 39),
                DispositionLivre(32, RangeeLivre.BASSE, 1445, 45),
                DispositionLivre(33, RangeeLivre.BASSE, 1490, 36),
                DispositionLivre(34, RangeeLivre.BASSE, 1526, 42),
                DispositionLivre(35, RangeeLivre.BASSE, 1568, 32),
            )
    }

    // Éditeurs — expressions pures
    val map = remember {
        // Editor table turned into a map by `associateBy`, keyed by each editor's first string.
        // That is the short code every book carries as its editor reference. If two entries shared
        // a code, the later one would replace the earlier. A book whose code is missing here is
        // dropped when the displayed list is built. The editor's name appears in the overlay, and
        // its symbol is drawn on the spine by `MarqueLivre`.
        listOf(
                EditeurBibliotheque("zil", "Zilmon", "B"),
                EditeurBibliotheque("ket", "Archives de Ket", "G"),
                EditeurBibliotheque("gar", "Gardiens du Peuple", "N"),
                EditeurBibliotheque("cer", "Le Cercle", "O"),
                EditeurBibliotheque("mee", "Mes écrits", "V"),
                EditeurBibliotheque("joj", "Jojo", "e"),
                EditeurBibliotheque("mal", "Malipo", "k"),
                EditeurBibliotheque("lie", "Lire ensemble", "t"),
                EditeurBibliotheque("jus", "Justiniol", "y"),
                EditeurBibliotheque("mav", "Maison Verte", "x")
            ).associateBy { it.id }
    }

    // Sections — expression pure
    val map1 = remember {
        // All ten sections, keyed by section number through `associateBy`, so the keys 1 to 10
        // line up with `NB_SECTIONS` and the background lookup. Each book gives an id, an editor
        // code, the paragraph shown in the overlay, its slot number and its row. The slot number
        // and row are what join it to the placement table. Only the book with id "s5_b27" in
        // section 5 passes `estBonLivre`. The `remember` without keys builds this map once per
        // entry into composition.
        listOf(
            // SECTION 1 : Élevage
            SectionBibliotheque(1, listOf(
                    LivreBibliotheque(
                        "s1_h1",
                        "mav",
                        "Ce livre rassemble les règles les plus sûres pour conduire un élevage sans épuiser bêtes ni terres.",
                        1,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h2",
                        "zil",
                        "Reconnaître tôt la vigueur d’un animal épargne bien des pertes et des enthousiasmes mal placés.",
                        2,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h3",
                        "lie",
                        "On trouvera ici des conseils simples pour nourrir un troupeau avec constance tout au long de l’année.",
                        3,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h4",
                        "gar",
                        "Un bétail bien tenu exige ordre, surveillance et fermeté; le reste n’est souvent que désordre travesti.",
                        4,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h5",
                        "mee",
                        "J’ai voulu noter, sans science excessive, ce qu’un éleveur attentif apprend en regardant longtemps ses bêtes.",
                        5,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h6",
                        "joj",
                        "Quelques pages suffisent parfois: une litière sale, une auge vide, et tout le troupeau vous juge déjà.",
                        6,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h7",
                        "mal",
                        "Les odeurs, les silences et les refus de boire annoncent souvent ce que l’œil comprend trop tard.",
                        7,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h8",
                        "jus",
                        "L’élevage n’est pas une simple garde de bêtes; il révèle aussi la patience ou la brutalité de l’homme.",
                        8,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h9",
                        "ket",
                        "Des archives rurales montrent que les mauvais hivers punissent moins le climat que l’imprévoyance.",
                        9,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h10",
                        "cer",
                        "Il sera question des mères, des petits et des soins ordinaires, si décisifs pourtant.",
                        10,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h11",
                        "mav",
                        "Une bête robuste ne naît pas seulement d’un bon sang, mais d’un rythme juste et répété.",
                        11,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h12",
                        "zil",
                        "Le présent traité distingue les animaux solides de ceux dont la belle apparence trompe l’acheteur pressé.",
                        12,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h13",
                        "lie",
                        "Pour les petites maisons surtout, il importe de répartir eau, ombre et repos avec méthode.",
                        13,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h14",
                        "gar",
                        "Un troupeau laissé sans discipline devient vite une perte commune; la négligence a toujours un prix.",
                        14,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h15",
                        "mee",
                        "Ces notes concernent les soins les plus humbles, ceux qu’on oublie d’écrire et qui sauvent pourtant l’année.",
                        15,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h16",
                        "joj",
                        "Le lecteur me pardonnera quelques scènes drôles: l’étable instruit souvent mieux que les discours.",
                        16,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h17",
                        "mal",
                        "Sous la fatigue, l’animal parle encore par ses habitudes, son souffle et sa manière de se tenir.",
                        17,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h18",
                        "jus",
                        "Élever, c’est aussi apprendre à ne pas demander à une bête davantage qu’elle ne peut donner.",
                        18,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h19",
                        "ket",
                        "Les anciens registres prouvent qu’un mauvais choix de reproducteur marque un troupeau pour longtemps.",
                        19,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h20",
                        "cer",
                        "Il convient d’examiner ici la question des abris, car beaucoup d’éleveurs confondent clos et protection.",
                        20,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h21",
                        "mav",
                        "Voici comment prévenir l’affaiblissement des bêtes avant qu’il n’apparaisse aux yeux les moins exercés.",
                        21,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h22",
                        "zil",
                        "On a trop vanté les troupeaux nombreux; la vraie richesse naît souvent d’un petit lot bien conduit.",
                        22,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h23",
                        "lie",
                        "Une garde paisible vaut mieux qu’un commandement crié. Les bêtes suivent mieux qu’on ne le croit.",
                        23,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h24",
                        "gar",
                        "Toute communauté d’élevage réclame des règles claires, faute de quoi l’eau et les pâtures deviennent sujet de dispute.",
                        24,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h25",
                        "mee",
                        "J’ai réuni dans ces pages des remarques de terrain sur la mise bas, le sevrage et la reprise.",
                        25,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h26",
                        "joj",
                        "On croit souvent bien faire, puis l’on découvre qu’une porte mal fermée coûte plus cher qu’un hiver.",
                        26,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h27",
                        "mal",
                        "Il faut apprendre à entendre ce qu’un troupeau troublé annonce avant que l’accident ne survienne.",
                        27,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h28",
                        "jus",
                        "Ce petit ouvrage défend une idée simple: la maîtrise de soi précède celle de l’étable.",
                        28,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h29",
                        "ket",
                        "Les comptes anciens démontrent qu’une réserve de fourrage négligée ruine plus sûrement qu’une maladie rare.",
                        29,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h30",
                        "cer",
                        "Des distinctions nécessaires seront faites entre la docilité véritable et la résignation contrainte.",
                        30,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h31",
                        "mav",
                        "Le présent volume traite des bêtes gardées pour la chair, le lait, la charge ou la simple survie.",
                        31,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h32",
                        "zil",
                        "À force d’observer les démarches, on reconnaît tôt les faiblesses que les vendeurs taisent volontiers.",
                        32,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h33",
                        "lie",
                        "Qu’on élève peu ou beaucoup, les mêmes prudences reviennent: eau propre, rythme sûr, clôture juste.",
                        33,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h34",
                        "gar",
                        "Un maître distrait fait naître le désordre; un maître violent l’entretient. Rien de bon n’en sort.",
                        34,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h35",
                        "mee",
                        "Ces observations ont été écrites pour ceux qui apprennent encore à distinguer fatigue, peur et douleur.",
                        35,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h36",
                        "joj",
                        "Certaines bêtes supportent l’homme mieux qu’elles ne l’estiment; cela mérite parfois d’être médité.",
                        36,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h37",
                        "mal",
                        "Les humeurs de groupe, les morsures et les isolements y sont décrits sans rien enjoliver.",
                        37,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s1_h38",
                        "jus",
                        "Quiconque lit ces pages verra peut-être que l’élevage corrige autant le gardien que l’animal.",
                        38,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s1_b1", "ket",
                        "Des notes anciennes montrent combien les petites fautes répétées abîment davantage qu’un grand malheur.",
                        1, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s1_b2",
                        "cer",
                        "Ce traité expose les premières nécessités d’un troupeau: boire, se reposer, ruminer, recommencer.",
                        2,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s1_b3", "mav",
                        "Tout élevage commence par le terrain. Sol, pente et humidité décident plus qu’on ne l’admet.",
                        3, RangeeLivre.BASSE),
                    LivreBibliotheque("s1_b4", "zil",
                        "Le lecteur trouvera ici des critères nets pour juger une bête sans se laisser séduire.",
                        4, RangeeLivre.BASSE),
                    LivreBibliotheque("s1_b5", "lie",
                        "Je me suis efforcé d’écrire pour les familles modestes qui ne peuvent se permettre une seule erreur.",
                        5, RangeeLivre.BASSE),
                    LivreBibliotheque("s1_b6", "gar",
                        "Sans surveillance ferme, les enclos deviennent vite des foyers de perte, de vol et d’indiscipline.",
                        6, RangeeLivre.BASSE),
                    LivreBibliotheque("s1_b7", "mee",
                        "Ces pages abordent les blessures légères, si souvent jugées négligeables avant de devenir coûteuses.",
                        7, RangeeLivre.BASSE),
                    LivreBibliotheque("s1_b8", "joj",
                        "On apprendra peut-être davantage d’une auge renversée que d’une maxime écrite trop proprement.",
                        8, RangeeLivre.BASSE),
                    LivreBibliotheque("s1_b9", "mal",
                        "Un animal qui change d’odeur, d’allure ou de sommeil prévient encore avant de céder.",
                        9, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s1_b10",
                        "jus",
                        "Ce volume parle moins de profit que de juste mesure, vertu rare chez les gardiens pressés.",
                        10,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s1_b11",
                        "ket",
                        "Les registres que j’ai consultés confirment l’importance décisive des semaines suivant la naissance.",
                        11,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s1_b12",
                        "cer",
                        "Il faut traiter ici de la séparation des lots, car le mélange inconsidéré trouble toute l’étable.",
                        12,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s1_b13",
                        "mav",
                        "L’expérience montre qu’une bête ménagée produit davantage qu’une bête harassée sans répit.",
                        13,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s1_b14",
                        "zil",
                        "Les défauts cachés se lisent souvent dans la mâchoire, l’œil, le poil ou le pas.",
                        14,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s1_b15",
                        "lie",
                        "Quelques règles de partage suffisent parfois à éviter les querelles autour des prés communs.",
                        15,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s1_b16",
                        "gar",
                        "Une communauté négligente perd ses bêtes avant même de comprendre que l’ordre s’est défait.",
                        16,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s1_b17",
                        "mee",
                        "J’ai voulu décrire l’élevage ordinaire, celui qui dure, loin des promesses trop brillantes.",
                        17,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s1_b18", "joj",
                        "Il y a des maîtres si maladroits qu’une chèvre leur enseignerait la patience.",
                        18, RangeeLivre.BASSE),
                    LivreBibliotheque("s1_b19", "mal",
                        "Les cris nocturnes, les refus de boire et les reculs brusques ne sont jamais de simples caprices.",
                        19, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s1_b20",
                        "jus",
                        "Ces remarques concernent moins la possession des bêtes que la responsabilité qu’elles imposent.",
                        20,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s1_b21",
                        "ket",
                        "Les pratiques de sevrage ont varié selon les régions; toutes ne méritent pas d’être conservées.",
                        21,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s1_b22",
                        "cer",
                        "Le problème de la fatigue animale mérite d’être examiné sans complaisance ni brutalité coutumière.",
                        22,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s1_b23",
                        "mav",
                        "Ce livre s’adresse à ceux qui veulent préparer les saisons maigres avant qu’elles ne s’imposent.",
                        23,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s1_b24",
                        "zil",
                        "Une bête trop grasse, trop vive ou trop soumise appelle toujours une lecture plus fine.",
                        24,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s1_b25",
                        "lie",
                        "On trouvera ici des moyens modestes de mieux conduire un petit troupeau sans dépenses folles.",
                        25,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s1_b26",
                        "gar",
                        "Les pâtures partagées demandent des règles nettes; sans elles, l’accord ne dure guère.",
                        26,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s1_b27",
                        "mee",
                        "Ces notes ont été composées pour apprendre à choisir ce qu’il faut garder, vendre ou soigner.",
                        27,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s1_b28", "joj",
                        "Le lecteur rira peut-être ici ou là, mais les désastres de ferme sont souvent très concrets.",
                        28, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s1_b29",
                        "mal",
                        "Rien n’est plus parlant qu’un troupeau tendu: son malaise se répand avant toute évidence.",
                        29,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s1_b30",
                        "jus",
                        "Une question traverse tout l’ouvrage: combien peut-on exiger du vivant sans se dégrader soi-même?",
                        30,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s1_b31",
                        "ket",
                        "Les vieux comptes ruraux révèlent qu’un bon gardien vaut parfois davantage qu’un bon terrain.",
                        31,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s1_b32",
                        "cer",
                        "Il sera enfin traité de la mesure, vertu discrète sur laquelle repose tout élevage durable.",
                        32,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s1_b33", "mav",
                        "Le présent ouvrage se clôt sur cette idée: observer tôt dispense souvent de réparer tard.",
                        33, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s1_b34",
                        "zil",
                        "J’aurai atteint mon but si le lecteur regarde désormais ses bêtes avec plus de rigueur.",
                        34,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s1_b35",
                        "lie",
                        "Qu’on me permette ce dernier conseil: les troupeaux aiment surtout les habitudes qu’on tient.",
                        35,
                        RangeeLivre.BASSE
                    )
                )),
                // SECTION 2 : Mythes
            SectionBibliotheque(2, listOf(
                    LivreBibliotheque(
                        "s2_h1",
                        "cer",
                        "Les récits réunis ici s’attachent aux origines, là où l’Ancêtre Vert rejoint encore la pensée des hommes.",
                        1,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s2_h2",
                        "ket",
                        "On comparera dans ce volume plusieurs mythes de fondation, depuis les pierres mères jusqu’aux premiers lignages.",
                        2,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s2_h3",
                        "mee",
                        "J’ai retenu les légendes où le monde naît moins d’un ordre que d’une rencontre, d’un heurt ou d’un manque.",
                        3,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s2_h4",
                        "zil",
                        "Le présent traité examine la manière dont Matuse, l’arbre et la sève structurent encore l’imaginaire sacré.",
                        4,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s2_h5",
                        "lie",
                        "On trouvera ici des récits transmis au foyer, bien avant que les prêtres n’en fixent la forme écrite.",
                        5,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s2_h6",
                        "joj",
                        "Les dieux, dans ces pages, ne sont pas toujours exemplaires; c’est même à cela qu’on les reconnaît.",
                        6,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s2_h7",
                        "mal",
                        "Les mythes durables semblent naître d’une blessure collective, puis apprendre à la rendre habitable.",
                        7,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s2_h8",
                        "gar",
                        "Un peuple se gouverne aussi par les récits qu’il place hors de discussion.",
                        8,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s2_h9",
                        "jus",
                        "Le mythe n’ordonne pas seulement le passé; il distribue aussi le poids du devoir et de la faute.",
                        9,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s2_h10", "mav",
                        "Ce recueil parcourt des légendes de terre, de source, de feu et de mer, selon leurs motifs récurrents.",
                        10, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s2_h11",
                        "cer",
                        "Il sera surtout question des commencements: ceux qu’on prête à la Pierre-Mère, aux larmes ou au vent.",
                        11,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s2_h12", "ket",
                        "Les versions conservées divergent souvent; j’ai préféré montrer leurs écarts plutôt que les effacer.",
                        12, RangeeLivre.HAUTE),
                    LivreBibliotheque("s2_h13", "mee",
                        "J’ai choisi les récits où la grandeur divine s’accompagne d’orgueil, d’oubli ou de vengeance.",
                        13, RangeeLivre.HAUTE),
                    LivreBibliotheque("s2_h14", "zil",
                        "Ce livre suit la persistance des figures fondatrices, depuis Jacques Alché jusqu’aux dieux plus obscurs.",
                        14, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s2_h15",
                        "lie",
                        "Les conteurs populaires ont gardé des nuances que les temples ont parfois simplifiées trop vite.",
                        15,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s2_h16",
                        "joj",
                        "On croisera ici des héros élus, des pierres qui parlent et des promesses tenues assez de travers.",
                        16,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s2_h17", "mal",
                        "Les récits de silence, d’arrachement et de perte de voix y occupent une place singulière.",
                        17, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s2_h18",
                        "gar",
                        "Un mythe utile vaut souvent davantage, pour le pouvoir, qu’une vérité embarrassante.",
                        18,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s2_h19",
                        "jus",
                        "J’interroge moins la croyance que les effets durables d’un récit sur l’obéissance et l’espérance.",
                        19,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s2_h20",
                        "mav",
                        "Des cycles héroïques sont ici rassemblés, notamment ceux des fragments, des sources et des élus lunaires.",
                        20,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s2_h21",
                        "cer",
                        "Les mythes de catastrophe et de sécheresse révèlent souvent ce qu’une communauté redoute le plus.",
                        21,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s2_h22",
                        "ket",
                        "L’ordre suivi privilégie les parentés symboliques entre récits, de Ferunthia à Vocupar.",
                        22,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s2_h23", "mee",
                        "J’ai préféré les traditions hésitantes, car elles laissent encore vivre le doute du lecteur.",
                        23, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s2_h24",
                        "zil",
                        "Le présent volume décrit comment les mythes s’enracinent dans les pierres, les arbres et les saisons.",
                        24,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s2_h25",
                        "lie",
                        "Du récit de veillée au commentaire savant, une même légende change ici plusieurs fois de visage.",
                        25,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s2_h26",
                        "joj",
                        "Les divinités y commettent parfois plus d’erreurs que les hommes, ce qui les rend mémorables.",
                        26,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s2_h27", "mal",
                        "Les mythes de serment, de trahison et de jalousie dominent les traditions les plus tenaces.",
                        27, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s2_h28",
                        "gar",
                        "Il convenait de montrer comment certains récits sacrés servent aussi d’ossature politique.",
                        28,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s2_h29",
                        "jus",
                        "Le récit d’origine ne dit pas seulement d’où l’on vient; il indique à qui l’on doit se soumettre.",
                        29,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s2_h30",
                        "mav",
                        "Sont ici étudiés plusieurs récits de pacte, notamment ceux qui lient les récoltes à la fidélité rituelle.",
                        30,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s2_h31", "cer",
                        "Il fallait distinguer les mythes consolateurs de ceux qui tiennent plutôt lieu d’avertissement.",
                        31, RangeeLivre.HAUTE),
                    LivreBibliotheque("s2_h32", "ket",
                        "Les manuscrits relatifs aux Sept Fragments présentent des écarts trop riches pour être réduits.",
                        32, RangeeLivre.HAUTE),
                    LivreBibliotheque("s2_h33", "mee",
                        "J’écris pour ceux qu’attirent les grandes légendes, sans goût pourtant pour la lourdeur sacerdotale.",
                        33, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s2_h34",
                        "zil",
                        "Chaque mythe retenu ici est lu comme réponse symbolique à une peur, une faim ou un désordre.",
                        34,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s2_h35", "lie",
                        "Ce recueil redonne place aux versions de marge, moins ornées, mais souvent plus vivantes.",
                        35, RangeeLivre.HAUTE),
                    LivreBibliotheque("s2_h36", "joj",
                        "Le lecteur me pardonnera quelques sourires: les légendes sacrées aiment fort se contredire.",
                        36, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s2_h37",
                        "mal",
                        "Quand un récit survit aux preuves contraires, c’est rarement par faiblesse de l’esprit seulement.",
                        37,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s2_h38", "gar",
                        "Les pages qui suivent montrent comment la fable sacrée finit souvent par justifier un ordre bien terrestre.",
                        38, RangeeLivre.HAUTE),
                    LivreBibliotheque("s2_b1", "jus",
                        "Tout mythe fondateur trahit d’abord l’idée qu’un peuple se fait de sa place dans le monde.",
                        1, RangeeLivre.BASSE),
                    LivreBibliotheque("s2_b2", "mav",
                        "Ce petit volume suit les figures protectrices que l’on invoque à la maison plus qu’au temple.",
                        2, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s2_b3",
                        "cer",
                        "Il sera question des ancêtres, des pierres mémorielles et des récits qui prétendent fixer l’origine.",
                        3,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s2_b4",
                        "ket",
                        "Les fragments ici rassemblés proviennent de traditions éloignées qu’unit pourtant un même noyau symbolique.",
                        4,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s2_b5", "mee",
                        "J’ai voulu garder dans cette compilation le tremblement propre aux légendes encore dites à voix basse.",
                        5, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s2_b6",
                        "zil",
                        "Le merveilleux n’abolit pas le réel; il lui prête simplement une architecture plus respirable.",
                        6,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s2_b7", "lie",
                        "Des histoires de source, de seuil et de nuit ont été rapprochées ici pour leurs échos persistants.",
                        7, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s2_b8",
                        "joj",
                        "On verra dans ce recueil que les élus trébuchent souvent avant même d’avoir compris leur charge.",
                        8,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s2_b9",
                        "mal",
                        "Les créatures légendaires y valent surtout comme mesure des terreurs humaines les plus anciennes.",
                        9,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s2_b10",
                        "gar",
                        "Le pouvoir aime fort les récits qui font passer l’obéissance pour fidélité cosmique.",
                        10,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s2_b11",
                        "jus",
                        "Ces notes rappellent qu’un mythe n’ordonne rien sans modeler d’abord l’imagination commune.",
                        11,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s2_b12", "mav",
                        "Sont ici abordés plusieurs récits de pluie, de sève et de retour de l’abondance.",
                        12, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s2_b13",
                        "cer",
                        "Le propos n’est pas de trancher, mais de mettre en regard des traditions longtemps séparées.",
                        13,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s2_b14", "ket",
                        "Les manuscrits comparés dans ce volume divergent souvent; c’est précisément ce qui les rend utiles.",
                        14, RangeeLivre.BASSE),
                    LivreBibliotheque("s2_b15", "mee",
                        "J’ai préféré les récits où la grandeur divine demeure entachée de colère ou d’aveuglement.",
                        15, RangeeLivre.BASSE),
                    LivreBibliotheque("s2_b16", "zil",
                        "Une mythologie se lit ici comme une carte des manques, des interdits et des fidélités.",
                        16, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s2_b17",
                        "lie",
                        "Ce livre suit les versions populaires que les recueils officiels jugent souvent trop frustes.",
                        17,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s2_b18", "joj",
                        "J’ai conservé quelques récits absurdes; les dieux y paraissent parfois moins sages que les enfants.",
                        18, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s2_b19",
                        "mal",
                        "Les histoires de métamorphose occupent ici le centre, tant elles disent l’angoisse du déséquilibre.",
                        19,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s2_b20", "gar",
                        "Le mythe, lorsqu’il se fixe, devient volontiers un outil plus docile qu’on ne l’admet.",
                        20, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s2_b21",
                        "jus",
                        "Une communauté révèle ses bornes dans les récits qu’elle proclame intangibles.",
                        21,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s2_b22", "mav",
                        "Ces pages portent sur les légendes domestiques, plus modestes que la Triade, mais non moins durables.",
                        22, RangeeLivre.BASSE),
                    LivreBibliotheque("s2_b23", "cer",
                        "Il m’a semblé utile de rapprocher ici les récits de faute et ceux de réconciliation rituelle.",
                        23, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s2_b24",
                        "ket",
                        "Les sources présentées sont tardives, parfois altérées, mais conservent encore un noyau de croyance.",
                        24,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s2_b25",
                        "mee",
                        "J’ai composé ce livre pour ceux qui aiment les histoires avant d’aimer les systèmes.",
                        25,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s2_b26",
                        "zil",
                        "Les motifs du double, du fragment et du souffle s’y répondent avec une obstination remarquable.",
                        26,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s2_b27",
                        "lie",
                        "On trouvera ici des récits collectés dans les marges, là où les Phylètes vont rarement.",
                        27,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s2_b28", "joj",
                        "Les conteurs embellissent tout; même Kiki, parfois, y gagne plus d’esprit que de pitié.",
                        28, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s2_b29",
                        "mal",
                        "Ce traité suggère que le monstre sacré naît souvent d’une peur ordinaire mal nommée.",
                        29,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s2_b30",
                        "gar",
                        "Les récits de légitimité prennent volontiers le masque du ciel, de la lune ou de la pierre.",
                        30,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s2_b31",
                        "jus",
                        "On lira ces pages comme une enquête sur la croyance, la dette et l’usage du sacré.",
                        31,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s2_b32",
                        "mav",
                        "Plusieurs légendes de source, d’écorce et de galet gravé sont ici classées par usage rituel.",
                        32,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s2_b33", "cer",
                        "Le dernier chapitre revient sur la fonction première du mythe: rendre pensable ce qui dépasse.",
                        33, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s2_b34",
                        "ket",
                        "Que le lecteur ne cherche pas l’unité parfaite; les traditions vivantes résistent à l’ordre complet.",
                        34,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s2_b35", "mee",
                        "Si ce recueil apprend à entendre autrement les vieux récits de Qinqo, il n’aura pas été vain.",
                        35, RangeeLivre.BASSE)
                )),
                // SECTION 3 : Cuisine & Conservation
            SectionBibliotheque(3, listOf(
                    LivreBibliotheque(
                        "s3_h1",
                        "mav",
                        "Ce volume rassemble les préparations les plus sûres pour nourrir une maison entière sans gâcher le moindre légume.",
                        1,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s3_h2",
                        "zil",
                        "Une bonne cuisine commence moins par l’abondance que par l’ordre du feu, de l’eau et du temps.",
                        2,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s3_h3",
                        "lie",
                        "On trouvera ici des recettes simples pour les foyers modestes, les tablées nombreuses et les jours maigres.",
                        3,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s3_h4", "ket",
                        "Les cahiers anciens montrent que l’on conservait déjà fort bien racines, pulpes et bouillons avant nos méthodes actuelles.",
                        4, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s3_h5",
                        "gar",
                        "Une cité mal nourrie devient vite nerveuse; la cuisine relève aussi de la paix commune.",
                        5,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s3_h6",
                        "mee",
                        "J’ai voulu noter ce que j’ai vu réussir en cuisine réelle, loin des tables prétentieuses.",
                        6,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s3_h7", "joj",
                        "Un couvercle oublié enseigne parfois plus de prudence qu’un long traité de morale domestique.",
                        7, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s3_h8",
                        "mal",
                        "L’odeur qui monte d’un pot, l’épaisseur d’une sauce ou le bruit d’une ébullition parlent avant le goût.",
                        8,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s3_h9", "jus",
                        "Cuisiner, c’est transformer sans brutaliser; la bonne préparation respecte ce qu’elle modifie.",
                        9, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s3_h10",
                        "cer",
                        "Il sera ici question des cuissons lentes, des salaisons, des fumages et des réserves de saison.",
                        10,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s3_h11", "mav",
                        "Les chapitres suivants portent sur les soupes épaisses, les pains de voyage et les préparations qui tiennent plusieurs jours.",
                        11, RangeeLivre.HAUTE),
                    LivreBibliotheque("s3_h12", "zil",
                        "La réussite d’un plat dépend souvent davantage de la coupe et de l’ordre des gestes que d’un ingrédient rare.",
                        12, RangeeLivre.HAUTE),
                    LivreBibliotheque("s3_h13", "lie",
                        "Ce livre s’adresse à ceux qui cuisinent chaque jour sans avoir le luxe de rater.",
                        13, RangeeLivre.HAUTE),
                    LivreBibliotheque("s3_h14", "ket",
                        "Les archives de cuisine montrent une étonnante inventivité lorsqu’il fallait nourrir avec peu.",
                        14, RangeeLivre.HAUTE),
                    LivreBibliotheque("s3_h15", "gar",
                        "Qui contrôle les réserves de grain, de sel et d’huile tient déjà une part de la maison.",
                        15, RangeeLivre.HAUTE),
                    LivreBibliotheque("s3_h16", "mee",
                        "J’ai réservé plusieurs pages aux conservations de cave, de grenier et de jarre, trop souvent négligées.",
                        16, RangeeLivre.HAUTE),
                    LivreBibliotheque("s3_h17", "joj",
                        "Le lecteur découvrira qu’une soupe reprise le lendemain peut corriger bien des erreurs de la veille.",
                        17, RangeeLivre.HAUTE),
                    LivreBibliotheque("s3_h18", "mal",
                        "La chaleur du four, l’humidité du garde-manger et la peau d’un fruit décident du sort d’une saison.",
                        18, RangeeLivre.HAUTE),
                    LivreBibliotheque("s3_h19", "jus",
                        "Il n’est pas de vraie cuisine sans souci du lendemain.",
                        19, RangeeLivre.HAUTE),
                    LivreBibliotheque("s3_h20", "cer",
                        "Les pages qui suivent examinent l’art discret de conserver sans durcir, sécher sans tuer et saler sans ruiner.",
                        20, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s3_h21",
                        "mav",
                        "On y trouvera aussi des recettes de fête, non pour le luxe, mais pour les jours où l’on veut honorer ses hôtes.",
                        21,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s3_h22",
                        "zil",
                        "Le présent traité distingue nettement nourrir, rassasier et alourdir; bien des cuisines les confondent.",
                        22,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s3_h23",
                        "lie",
                        "Des préparations de route, de travail et de veillée y sont décrites avec sobriété.",
                        23,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s3_h24", "ket",
                        "Les recettes recopiées ici proviennent de maisons rurales, de cuisines d’auberge et de foyers d’atelier.",
                        24, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s3_h25",
                        "gar",
                        "Une mauvaise gestion des réserves produit plus de conflits qu’une récolte médiocre bien répartie.",
                        25,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s3_h26",
                        "mee",
                        "J’ai tenu à parler aussi des restes, car une cuisine digne sait recommencer sans honte.",
                        26,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s3_h27",
                        "joj",
                        "Le talent d’un cuisinier se mesure parfois à ce qu’il sauve plus qu’à ce qu’il invente.",
                        27,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s3_h28", "mal",
                        "Les aliments parlent par leur surface, leur poids, leur odeur et la résistance qu’ils offrent à la lame.",
                        28, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s3_h29",
                        "jus",
                        "Préparer à manger engage aussi une forme de justice: chacun doit pouvoir recevoir sa part utile.",
                        29,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s3_h30",
                        "cer",
                        "Il fallait distinguer ici marinades, lactofermentations, séchages, cuissons de réserve et pâtes de garde.",
                        30,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s3_h31", "mav",
                        "Ce volume accorde une place notable aux légumineuses, racines et fruits secs, piliers des saisons maigres.",
                        31, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s3_h32",
                        "zil",
                        "Une réserve bien tenue vaut souvent plus qu’un marché généreux mais mal anticipé.",
                        32,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s3_h33", "lie",
                        "Les familles pressées y trouveront des préparations sûres pour les jours de fatigue.",
                        33, RangeeLivre.HAUTE),
                    LivreBibliotheque("s3_h34", "ket",
                        "Les vieux carnets distinguaient avec raison ce qui se garde en toile, en cendre, en sel ou en huile.",
                        34, RangeeLivre.HAUTE),
                    LivreBibliotheque("s3_h35", "gar",
                        "La stabilité d’un foyer tient parfois à une cave bien organisée davantage qu’à de grands principes.",
                        35, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s3_h36",
                        "mee",
                        "J’ai voulu finir ce parcours par les recettes ordinaires, celles qu’on transmet moins qu’on les pratique.",
                        36,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s3_h37",
                        "joj",
                        "Certaines purées humbles consolent mieux qu’un banquet trop occupé de lui-même.",
                        37,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s3_h38",
                        "mal",
                        "Une cuisine se comprend vraiment lorsqu’on y sent ensemble la faim, la saison et la mémoire.",
                        38,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s3_b1",
                        "jus",
                        "Nourrir correctement suppose moins de faste que d’attention aux rythmes du corps et des saisons.",
                        1,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s3_b2",
                        "cer",
                        "Il sera d’abord question des réserves, car toute cuisine sérieuse commence avant le repas lui-même.",
                        2,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s3_b3",
                        "mav",
                        "Ce petit ouvrage accompagne la préparation du quotidien, depuis le marché jusqu’au dernier reste utile.",
                        3,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s3_b4", "zil",
                        "On reconnaît une bonne maison à l’ordre de sa conservation autant qu’au parfum de sa table.",
                        4, RangeeLivre.BASSE),
                    LivreBibliotheque("s3_b5", "lie",
                        "On trouvera ici de quoi préparer potages, galettes, ragoûts et fruits conservés sans artifice excessif.",
                        5, RangeeLivre.BASSE),
                    LivreBibliotheque("s3_b6", "ket",
                        "Les recettes anciennes de jarres scellées et de viandes séchées conservent une réelle pertinence.",
                        6, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s3_b7",
                        "gar",
                        "Une population bien nourrie dispute moins bruyamment et travaille avec plus de constance.",
                        7,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s3_b8", "mee",
                        "J’ai privilégié les préparations que l’on peut réussir avec peu d’ustensiles et beaucoup de soin.",
                        8, RangeeLivre.BASSE),
                    LivreBibliotheque("s3_b9", "joj",
                        "Le lecteur me pardonnera: certaines sauces tournent comme tournent certains esprits trop confiants.",
                        9, RangeeLivre.BASSE),
                    LivreBibliotheque("s3_b10", "mal",
                        "La cuisine apprend à lire l’épaisseur, l’acidité, la tiédeur et le silence d’un plat qui repose.",
                        10, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s3_b11",
                        "jus",
                        "Conserver un aliment, c’est lui ménager un avenir plutôt que retarder seulement sa perte.",
                        11,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s3_b12",
                        "cer",
                        "Le propos de ce traité est de rapprocher goût, nécessité et durée sans les opposer.",
                        12,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s3_b13", "mav",
                        "Le lecteur y trouvera des pratiques pour les bouillons, pâtes d’herbes, pains compacts et compotes épaisses.",
                        13, RangeeLivre.BASSE),
                    LivreBibliotheque("s3_b14", "zil",
                        "Une cuisson trop vive détruit souvent ce qu’une patience modeste aurait sauvé.",
                        14, RangeeLivre.BASSE),
                    LivreBibliotheque("s3_b15", "lie",
                        "Ce livre peut servir à qui cuisine pour plusieurs sans vouloir sacrifier la qualité à la vitesse.",
                        15, RangeeLivre.BASSE),
                    LivreBibliotheque("s3_b16", "ket",
                        "Les anciens distinguaient avec finesse le séchage pour réserve du séchage pour voyage.",
                        16, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s3_b17",
                        "gar",
                        "Le partage du repas vaut mieux lorsqu’il s’appuie sur une prévoyance déjà faite.",
                        17,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s3_b18",
                        "mee",
                        "J’ai tenu à inclure plusieurs reprises de restes, parce qu’une bonne cuisine méprise peu de choses.",
                        18,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s3_b19", "joj",
                        "Une croûte trop noire ruine un repas plus sûrement qu’un invité de mauvaise humeur.",
                        19, RangeeLivre.BASSE),
                    LivreBibliotheque("s3_b20", "mal",
                        "Le sel, la fumée, l’huile et l’air sec composent ici une véritable grammaire de conservation.",
                        20, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s3_b21",
                        "jus",
                        "Le plat juste n’impressionne pas toujours; il soutient, réchauffe et dure avec honnêteté.",
                        21,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s3_b22",
                        "cer",
                        "Les sections suivantes sont consacrées aux réserves de cave, de grenier et de panier de route.",
                        22,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s3_b23", "mav",
                        "Des recommandations simples y sont données pour éplucher, trier, sécher et stocker sans perte inutile.",
                        23, RangeeLivre.BASSE),
                    LivreBibliotheque("s3_b24", "zil",
                        "Bien ranger sa nourriture évite autant de misères que bien la cuire.",
                        24, RangeeLivre.BASSE),
                    LivreBibliotheque("s3_b25", "lie",
                        "On trouvera dans ces pages de quoi nourrir enfants, travailleurs et veilleurs avec constance.",
                        25, RangeeLivre.BASSE),
                    LivreBibliotheque("s3_b26", "ket",
                        "Les carnets recopiés ici insistent tous sur l’importance des pots propres, des tissus secs et des lieux frais.",
                        26, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s3_b27",
                        "gar",
                        "Un foyer qui sait conserver ses vivres dépend moins des caprices du prochain marché.",
                        27,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s3_b28", "mee",
                        "J’ai composé ce chapitre pour ceux qui n’ont ni luxe de cuisine ni droit au gaspillage.",
                        28, RangeeLivre.BASSE),
                    LivreBibliotheque("s3_b29", "joj",
                        "Le lecteur sérieux ne rira pas d’une soupe épaisse avant d’avoir traversé un hiver maigre.",
                        29, RangeeLivre.BASSE),
                    LivreBibliotheque("s3_b30", "mal",
                        "Les dernières pages traitent des signes discrets de pourriture, de fermentation heureuse et d’altération trompeuse.",
                        30, RangeeLivre.BASSE),
                    LivreBibliotheque("s3_b31", "jus",
                        "Le véritable art culinaire commence peut-être là où l’on apprend à ne rien mépriser.",
                        31, RangeeLivre.BASSE),
                    LivreBibliotheque("s3_b32", "cer",
                        "Le dernier mouvement de cette étude porte sur la table commune, le service juste et l’économie du geste.",
                        32, RangeeLivre.BASSE),
                    LivreBibliotheque("s3_b33", "mav",
                        "Que ce livre rende au moins plus solides les repas quotidiens dont dépend la bonne humeur d’une maison.",
                        33, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s3_b34",
                        "zil",
                        "Une cuisine propre et prévoyante vaut mieux qu’un génie désordonné.",
                        34,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s3_b35",
                        "lie",
                        "Si ces pages permettent de mieux cuire aujourd’hui et mieux garder demain, elles auront suffi.",
                        35,
                        RangeeLivre.BASSE
                    )
                )),
                // SECTION 4 : Botanique & Plantes
            SectionBibliotheque(4, listOf(
                    LivreBibliotheque("s4_h1", "mav",
                        "Ce volume expose les formes végétales les plus communes, des lianes nourricières aux arbres flottants.",
                        1, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s4_h2",
                        "zil",
                        "On reconnaîtra mieux les plantes d’un pays en observant d’abord leur milieu plutôt que leur seule apparence.",
                        2,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s4_h3", "lie",
                        "J’ai rassemblé ici des descriptions utiles aux cultivateurs comme aux promeneurs attentifs.",
                        3, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h4", "ket",
                        "Les notices anciennes sur Melico, Calcatron et Jadista méritaient d’être reprises avec ordre.",
                        4, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s4_h5",
                        "gar",
                        "Toute société dépend de ses plantes bien plus qu’elle ne l’admet dans ses discours solennels.",
                        5,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s4_h6", "mee",
                        "J’ai voulu écrire un livre clair, où chaque espèce puisse être retenue sans jargon inutile.",
                        6, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h7", "joj",
                        "Le lecteur découvrira que certaines herbes sont plus ingénieuses que bien des savants.",
                        7, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h8", "mal",
                        "Les plantes ne vivent jamais seules: humidité, ombre, vent et poussière parlent en elles.",
                        8, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h9", "jus",
                        "Étudier le végétal, c’est apprendre une patience que les affaires humaines possèdent rarement.",
                        9, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h10", "cer",
                        "Il sera ici question des formes, des sucs, des fixations et des usages les plus constants.",
                        10, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s4_h11",
                        "mav",
                        "Ce traité suit les espèces des plaines humides, des rocailles sèches et des sous-bois chargés d’ombre.",
                        11,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s4_h12", "zil",
                        "L’observation des tissus, des nervures et des réserves internes éclaire mieux que la couleur seule.",
                        12, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s4_h13",
                        "lie",
                        "On trouvera dans ces pages de quoi reconnaître les plantes utiles avant leur floraison complète.",
                        13,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s4_h14", "ket",
                        "Les relevés comparés montrent combien une même espèce change selon le sol et la charge minérale.",
                        14, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h15", "gar",
                        "La maîtrise des cultures et des herbiers a toujours donné du pouvoir à ceux qui les classent.",
                        15, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h16", "mee",
                        "J’ai réservé plusieurs chapitres aux végétaux qui nourrissent, soignent ou trompent le regard.",
                        16, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h17", "joj",
                        "Il faut parfois plus d’humilité devant une racine tenace que devant une grande bibliothèque.",
                        17, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h18", "mal",
                        "Le parfum, la viscosité, l’élasticité ou la poussière d’une plante en disent long sur son milieu.",
                        18, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h19", "jus",
                        "Le végétal enseigne la mesure: croître n’est pas envahir, durer n’est pas dominer.",
                        19, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h20", "cer",
                        "Les chapitres qui suivent examinent les espèces dont l’activité modifie discrètement tout un paysage.",
                        20, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h21", "mav",
                        "J’ai porté une attention particulière aux plantes nourricières des foyers et des petites exploitations.",
                        21, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h22", "zil",
                        "Les végétaux de Qinqo répondent au vent, au métal, à l’eau sombre et aux reliefs brusques.",
                        22, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h23", "lie",
                        "Des espèces modestes ont été maintenues ici, car les cuisines et les remèdes vivent d’elles.",
                        23, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h24", "ket",
                        "Les anciens catalogues distinguaient mal les plantes d’ombre; il convenait de les reprendre.",
                        24, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h25", "gar",
                        "Celui qui tient les semences, les jardins clos et les remèdes tient déjà une part du pays.",
                        25, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h26", "mee",
                        "J’ai cherché à montrer comment une plante devient légume, remède ou menace selon l’usage qu’on en fait.",
                        26,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s4_h27", "joj",
                        "Certaines fleurs savent mieux attirer qu’un marchand de foire, et piègent avec plus d’élégance.",
                        27, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h28", "mal",
                        "Les espèces parasites et carnivores obligent à renoncer à l’image naïve d’une nature innocente.",
                        28, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h29", "jus",
                        "Décrire une plante, c’est aussi décrire la relation qu’elle impose au vivant qui l’approche.",
                        29, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h30", "cer",
                        "Il fallait distinguer les végétaux de réserve, de défense, de capture et de dissémination.",
                        30, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h31", "mav",
                        "Ce volume accorde une place notable aux arbres fruitiers et aux espèces qui survivent sur sols pauvres.",
                        31, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h32", "zil",
                        "Les cas de Mocicimo levitans et d’Umbra-radix imposent une botanique moins paresseuse.",
                        32, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h33", "lie",
                        "Les cultivateurs y trouveront des remarques utiles sur les récoltes, les coupes et les conservations.",
                        33, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h34", "ket",
                        "Les meilleurs herbiers distinguent moins les noms que les relations entre sol, eau et reprise.",
                        34, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h35", "gar",
                        "Les plantes dites communes fondent souvent la subsistance, tandis que les rares attirent le prestige.",
                        35, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h36", "mee",
                        "J’ai voulu finir ce parcours par les espèces qui nourrissent sans jamais se faire remarquer.",
                        36, RangeeLivre.HAUTE),
                    LivreBibliotheque("s4_h37", "joj",
                        "Le lecteur sérieux me pardonnera: certains bulbes ont plus de caractère que leurs jardiniers.",
                        37, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s4_h38",
                        "mal",
                        "Une flore se comprend vraiment lorsque l’on cesse de la voir comme un simple décor.",
                        38,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s4_b1",
                        "jus",
                        "Le règne végétal ne se laisse bien lire qu’à qui accepte sa lenteur et ses ruses.",
                        1,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s4_b2", "cer",
                        "Il sera d’abord question des plantes nourricières, parce qu’aucune science n’échappe à la faim.",
                        2, RangeeLivre.BASSE),
                    LivreBibliotheque("s4_b3", "mav",
                        "Ce petit livre accompagne l’observateur depuis les champs humides jusqu’aux rebords pierreux.",
                        3, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s4_b4",
                        "zil",
                        "Les espèces étudiées ici ont été retenues pour la netteté de leurs adaptations.",
                        4,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s4_b5",
                        "lie",
                        "On trouvera dans ces pages des descriptions utiles aux marchés, aux cuisines et aux jardins.",
                        5,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s4_b6",
                        "ket",
                        "Les sources anciennes sur Viridiorche et Stigmaro justifiaient une mise au clair attentive.",
                        6,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s4_b7",
                        "gar",
                        "Le contrôle des cultures discrètes a plus d’importance politique qu’on ne le reconnaît volontiers.",
                        7,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s4_b8", "mee",
                        "J’ai privilégié les espèces qu’un lecteur peut encore rencontrer sans expédition savante.",
                        8, RangeeLivre.BASSE),
                    LivreBibliotheque("s4_b9", "joj",
                        "Un bon botaniste devrait parfois cuisiner ce qu’il nomme; cela l’empêcherait de tricher.",
                        9, RangeeLivre.BASSE),
                    LivreBibliotheque("s4_b10", "mal",
                        "Les plantes de marais, de ruine et de couloir sombre occupent ici une place méritée.",
                        10, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s4_b11",
                        "jus",
                        "Nul ne comprend vraiment une espèce avant d’avoir réfléchi à ce qu’elle exige du lieu.",
                        11,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s4_b12", "cer",
                        "Le propos de ce traité est de rapprocher forme, fonction et usage sans séparer artificiellement.",
                        12, RangeeLivre.BASSE),
                    LivreBibliotheque("s4_b13", "mav",
                        "Les espèces alimentaires ont été classées ici selon leur préparation plus que selon leur prestige.",
                        13, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s4_b14",
                        "zil",
                        "Radinlum, Djad et Foligrâine montrent à quel point la nutrition dépend du sol autant que du ciel.",
                        14,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s4_b15",
                        "lie",
                        "Ce volume rend aussi service à qui cueille sans avoir appris les grands noms savants.",
                        15,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s4_b16", "ket",
                        "Les relevés d’anciens jardins confirment l’importance des poussières minérales dans plusieurs cultures.",
                        16, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s4_b17",
                        "gar",
                        "La dépendance d’une cité envers ses jardins vaut souvent mieux qu’un long discours de souveraineté.",
                        17,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s4_b18",
                        "mee",
                        "J’ai tenu à traiter aussi des espèces moins aimables: carnivores, volantes ou parasites.",
                        18,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s4_b19",
                        "joj",
                        "Une plante qui vous attrape n’est pas moins botanique parce qu’elle manque de courtoisie.",
                        19,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s4_b20",
                        "mal",
                        "Les organismes immobiles n’en sont pas moins offensifs; ce livre en fournit plusieurs preuves.",
                        20,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s4_b21",
                        "jus",
                        "Ce traité souhaite rendre justice aux relations complexes entre capture, défense et croissance.",
                        21,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s4_b22",
                        "cer",
                        "Les espèces de clairière, de rive et de falaise y sont distribuées par logique de milieu.",
                        22,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s4_b23", "mav",
                        "Les arbres fruitiers ont ici leur place, parce qu’ils relient plaisir, économie et mémoire des lieux.",
                        23, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s4_b24",
                        "zil",
                        "Magnopi, Rubralambe et Aeriacarpus suffiraient à eux seuls à ruiner toute botanique paresseuse.",
                        24,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s4_b25", "lie",
                        "On y trouvera des remarques pratiques sur la récolte, la coupe, la pulpe et la conservation.",
                        25, RangeeLivre.BASSE),
                    LivreBibliotheque("s4_b26", "ket",
                        "Les herbiers de falaise et de zone ferrugineuse ont fourni ici des matériaux précieux.",
                        26, RangeeLivre.BASSE),
                    LivreBibliotheque("s4_b27", "gar",
                        "Une espèce rare vaut parfois moins qu’une espèce stable, mais attire davantage les puissants.",
                        27, RangeeLivre.BASSE),
                    LivreBibliotheque("s4_b28", "mee",
                        "J’ai composé ce chapitre final pour les lecteurs qui veulent d’abord reconnaître avant de classer.",
                        28, RangeeLivre.BASSE),
                    LivreBibliotheque("s4_b29", "joj",
                        "Le sérieux n’interdit pas de sourire devant une fleur qui piège mieux qu’un guet-apens.",
                        29, RangeeLivre.BASSE),
                    LivreBibliotheque("s4_b30", "mal",
                        "Les dernières espèces décrites montrent que la flore agit aussi sur le climat local et les animaux.",
                        30, RangeeLivre.BASSE),
                    LivreBibliotheque("s4_b31", "jus",
                        "On ne devrait jamais parler d’une plante sans parler en même temps du monde qu’elle fabrique.",
                        31, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s4_b32",
                        "cer",
                        "Le dernier mouvement de cette étude traite des équilibres entre végétaux, prédateurs et décomposeurs.",
                        32,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s4_b33", "mav",
                        "Que ce livre serve au moins à mieux voir les espèces humbles qui soutiennent la vie ordinaire.",
                        33, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s4_b34",
                        "zil",
                        "Les formes végétales de Qinqo réclament moins d’admiration vague que d’attention méthodique.",
                        34,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s4_b35",
                        "lie",
                        "Si ces pages donnent envie de regarder plus bas, plus près et plus lentement, elles auront suffi.",
                        35,
                        RangeeLivre.BASSE
                    )
                )),
                // SECTION 5 : Gouvernance & Stratégie
            SectionBibliotheque(5, listOf(
                    LivreBibliotheque("s5_h1", "gar",
                        "Gouverner consiste moins à commander qu’à rendre supportable un ordre que beaucoup n’ont jamais vraiment choisi.",
                        1, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h2", "ket",
                        "Les archives consultées ici montrent que toute stratégie durable commence par une lecture exacte des dépendances matérielles d’un peuple.",
                        2, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h3", "jus",
                        "J’ai voulu écrire pour ceux qui confondent encore autorité réelle, obéissance apparente et paix véritable.",
                        3, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h4", "joj",
                        "Le présent traité examine les rapports entre hiérarchie, langage public et conservation méthodique du pouvoir.",
                        4, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h5", "lie",
                        "On trouvera ici des leçons tirées des conseils, des files d’attente, des ateliers et des quartiers surveillés.",
                        5, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h6", "mee",
                        "J’ai préféré les cas concrets aux grandes maximes, car le contrôle social s’exerce d’abord dans les détails ordinaires.",
                        6, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h7", "cer",
                        "Il sera ici question de prudence, de coalition, de secret administratif et d’initiative calculée sur les groupes.",
                        7, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h8", "mav",
                        "Ce volume suit la manière dont un pouvoir s’enracine dans la distribution, l’accès et l’organisation des passages.",
                        8, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h9", "mal",
                        "Les régimes se lisent aussi dans les peurs qu’ils répandent, les fatigues qu’ils imposent et les gestes qu’ils finissent par normaliser.",
                        9, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h10", "joj",
                        "Les ambitieux parlent volontiers de stabilité collective; ils pensent souvent d’abord à la manière de rendre toute contestation coûteuse.",
                        10, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h11", "gar",
                        "Une cité divisée ne se tient que par un dosage précis d’avantages, de surveillance et d’isolement des mécontents.",
                        11, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h12", "ket",
                        "Les annales rapprochées ici montrent combien les institutions visibles dissimulent des réseaux d’influence plus souples et plus tenaces.",
                        12, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h13", "jus",
                        "J’ai voulu distinguer la stratégie de gouvernement de la simple brutalité, car la seconde abîme souvent ce que la première cherche à conserver.",
                        13, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h14", "gar",
                        "Le contrôle des mots, des titres et des procédures conditionne souvent le contrôle des corps plus sûrement que la force nue.",
                        14, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h15", "lie",
                        "Ce livre donne place à la gouvernance vue d’en bas, celle que subissent les foyers, les ateliers et les marges.",
                        15, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h16", "mee",
                        "J’ai réservé plusieurs chapitres aux décisions imparfaites, celles qu’arrache l’urgence lorsqu’un ordre devient trop visiblement fragile.",
                        16, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h17", "cer",
                        "La stratégie politique n’est jamais pure: elle s’encombre de rites, d’héritages, de clientèles et de dettes anciennes.",
                        17, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h18", "mav",
                        "Les questions de ressources, de circulation et de dépendance y sont traitées comme ressorts premiers du commandement social.",
                        18, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h19", "mal",
                        "Une autorité vacillante se reconnaît à l’excès de contrôle, bien avant de se reconnaître à ses grands discours.",
                        19, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h20", "joj",
                        "On promet facilement l’unité; on découvre ensuite qu’il faut surtout calmer, répartir et détourner pour l’obtenir.",
                        20, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h21", "gar",
                        "Le pouvoir central doit ici composer avec les groupes, les métiers, les fidélités locales et les rancunes accumulées.",
                        21, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h22", "ket",
                        "Les dossiers sur les conseils, les administrations de quartier et les corps de veille éclairent une mécanique remarquablement instable.",
                        22, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h23", "jus",
                        "J’ai écrit ces pages pour ceux qui devront choisir sans disposer jamais d’une information complète sur les réactions d’une population.",
                        23, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h24", "mal",
                        "Le présent traité décrit comment une norme commune devient à la fois ciment, filtre et instrument de tri social.",
                        24, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h25", "lie",
                        "On lira ici des observations sur les assemblées, les refus d’obéir, les concessions utiles et les silences fabriqués.",
                        25, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h26", "mee",
                        "J’ai voulu montrer que la concession n’est pas toujours faiblesse et que l’intransigeance révèle souvent une peur mal maîtrisée.",
                        26, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h27", "cer",
                        "Il fallait distinguer l’art de durer de l’art de vaincre, tant les deux se confondent mal dans les régimes qui surveillent trop.",
                        27, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h28", "mav",
                        "Les chapitres suivants portent sur les dépendances collectives dont vivent la discipline, la docilité et l’acceptation du manque.",
                        28, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h29", "mal",
                        "La crise politique se lit souvent dans les pénuries, les accès restreints et les déplacements de foule avant de se lire dans les textes.",
                        29, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h30", "joj",
                        "Bien des gouvernants rêvent d’un peuple simple; très peu savent réparer les chaînes logistiques qui le rendent calme.",
                        30, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h31", "gar",
                        "Un groupe frustré n’oublie pas longtemps qui contrôle l’eau, la nourriture, le passage ou la parole publique.",
                        31, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h32", "ket",
                        "Les chroniques sur les transitions de régence montrent que le vide de pouvoir attire autant les intrigues que les grands principes.",
                        32, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h33", "jus",
                        "J’ai préféré les stratégies de rétablissement discret aux démonstrations d’autorité qui laissent tout plus fragile ensuite.",
                        33, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h34", "cer",
                        "Le désordre n’est pas absence de structure: il suit ses propres lignes d’intérêt, d’imitation et de peur partagée.",
                        34, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h35", "lie",
                        "Ce volume rend aussi place aux vies ordinaires qu’un calcul de gouvernement déplace, trie ou épuise.",
                        35, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_h36", "mee",
                        "J’ai terminé ce parcours par des récits d’administration quotidienne, plus décisifs qu’ils ne paraissent dans la conservation d’un ordre.",
                        36, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s5_h37",
                        "cer",
                        "Tout traité de gouvernance dit autant sur son auteur que sur la société qu’il prétend savoir conduire.",
                        37,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s5_h38", "mav",
                        "Les notes qui suivent montrent comment on justifie après coup un durcissement, un classement ou une fermeture devenue nécessaire en apparence.",
                        38, RangeeLivre.HAUTE),
                    LivreBibliotheque("s5_b1", "mee",
                        "J’ai tenu ce journal pour laisser trace des compromis qu’exige l’exercice réel de la gouvernance sur des groupes inégaux.",
                        1, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b2", "gar",
                        "Un peuple ne se conduit pas comme un bataillon; il faut nourrir ses dépendances avant d’exiger sa docilité.",
                        2, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b3", "ket",
                        "Les mémoires administratives recopiées ici valent surtout par ce qu’elles omettent avec méthode sur les résistances ordinaires.",
                        3, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b4", "jus",
                        "J’ai appris tard qu’on gouverne mal lorsqu’on traite l’urgence comme une méthode permanente d’organisation sociale.",
                        4, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b5", "ket",
                        "Une autobiographie de pouvoir doit être lue comme une stratégie de justification, non comme une confession simple.",
                        5, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s5_b6",
                        "lie",
                        "On trouvera ici des récits de carrière, d’assemblée, de disgrâce bureaucratique et de retour négocié dans l’appareil de contrôle.",
                        6,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s5_b7", "cer",
                        "Il sera d’abord question de la formation du jugement sur les foules, avant celle de la conquête des charges.",
                        7, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s5_b8",
                        "mav",
                        "Les itinéraires politiques rassemblés ici montrent combien les contraintes matérielles décident souvent des convictions affichées.",
                        8,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s5_b9",
                        "mal",
                        "Les autobiographies sincères sont rares; les haines, les fatigues et les paniques de maintien de l’ordre y percent pourtant.",
                        9,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s5_b10", "joj",
                        "On écrit ses mémoires pour sauver son nom; on y révèle surtout sa manière de perdre la confiance d’un groupe.",
                        10, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b11", "mee",
                        "J’ai composé ce volume pour montrer ce que deviennent les principes lorsque la stabilité publique vacille durablement.",
                        11, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b12", "gar",
                        "La stratégie véritable consiste moins à promettre qu’à savoir quelle promesse survivra aux pénuries et aux colères.",
                        12, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b13", "ket",
                        "Les pièces d’archive citées ici éclairent les querelles entre justice proclamée et commandement effectif.",
                        13, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b14", "jus",
                        "J’ai vu des règles admirables échouer faute de relais, et des décisions médiocres durer par nécessité bien administrée.",
                        14, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b15", "mee",
                        "Le présent chapitre traite des procédures, formes apparemment neutres où s’installe pourtant le vrai pouvoir social.",
                        15, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b16", "lie",
                        "On y suivra des parcours d’administrateurs, de médiateurs et de chefs de secteur contraints à l’arrangement.",
                        16, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b17", "cer",
                        "Le propos est de rapprocher ici ambition personnelle, stabilité collective et usage calculé de la peur.",
                        17, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b18", "mav",
                        "Les pages suivantes reviennent sur la distribution, le rationnement, le troc et les dépendances de subsistance.",
                        18, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b19", "mal",
                        "Toute stratégie de contrôle laisse des traces matérielles: épuisement, files, silence prudent et bâtiments interdits.",
                        19, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b20", "joj",
                        "Certains gouvernants tiennent mieux leur plume que leurs promesses; l’archive s’en amuse encore trop rarement.",
                        20, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b21", "mee",
                        "J’ai voulu inclure plusieurs fragments de mémoires rédigés après chute, exil ou déclassement administratif.",
                        21, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b22", "gar",
                        "Un régime se protège d’abord en maîtrisant circulation, parole et désignation précise de l’élément suspect.",
                        22, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b23", "ket",
                        "Les textes sur les transitions postérieures aux grandes crises montrent un pouvoir occupé à survivre plus qu’à convaincre.",
                        23, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b24", "jus",
                        "J’ai appris qu’aucune réforme n’avance si elle humilie trop ouvertement ceux qu’elle prétend réintégrer.",
                        24, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b25", "joj",
                        "Une stratégie institutionnelle se juge à sa capacité d’absorber crise, dissension et pénurie sans tout durcir à la fois.",
                        25, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b26", "lie",
                        "On trouvera ici des récits de négociation, de distribution, de surveillance de voisinage et de réparation civique minimale.",
                        26, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b27", "zil",
                        "Il est possible d'isoler les populations en contrôlant ce sur quoi les peuples ont le droit ou non de travailler.",
                        27, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b28", "mav",
                        "Les autobiographies rassemblées montrent toutes, à leur manière, une lutte contre le chaos matériel dont dépend l’ordre social.",
                        28, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s5_b29",
                        "mal",
                        "On perçoit dans ces textes la fatigue nerveuse de ceux qui durent trop longtemps au contact des plaintes, des soupçons et des tensions accumulées.",
                        29,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s5_b30", "joj",
                        "Il n’est pas rare qu’un mémorialiste enjolive ses décisions comme on repeint une façade dont les fissures restent visibles.",
                        30, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b31", "mee",
                        "J’ai écrit les dernières pages pour rappeler qu’aucun pouvoir ne se soutient sans services concrets et surveillance continue.",
                        31, RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s5_b32",
                        "gar",
                        "Une stratégie de long terme n’existe que si elle pense déjà la colère qu’elle fera naître et les moyens de la disperser.",
                        32,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s5_b33",
                        "ket",
                        "Les annexes reproduisent plusieurs extraits relatifs aux régents, aux relais locaux et aux autorités concurrentes de contrôle.",
                        33,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s5_b34", "jus",
                        "Si ces mémoires apprennent quelque chose, c’est que décider revient souvent à hiérarchiser des périls sociaux incompatibles.",
                        34, RangeeLivre.BASSE),
                    LivreBibliotheque("s5_b35", "mee",
                        "Que ce livre rende le lecteur moins crédule devant les confessions de puissance et de stabilité, cela suffira.",
                        35, RangeeLivre.BASSE)
                )),
                // SECTION 6 : Navigation & Pêche
            SectionBibliotheque(6, listOf(
                    LivreBibliotheque(
                        "s6_h1",
                        "mav",
                        "Ce volume expose les règles les plus sûres pour naviguer entre criques, îlots et rivages rompus.",
                        1,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s6_h2",
                        "zil",
                        "La bonne navigation commence moins par la voile que par l’œil, le ciel et la lecture du courant.",
                        2,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s6_h3",
                        "lie",
                        "On trouvera ici des conseils utiles aux pêcheurs, passeurs et petits patrons d’embarcation.",
                        3,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s6_h4", "ket",
                        "Les journaux de bord anciens montrent qu’on se perd moins faute d’étoiles que faute de prudence.",
                        4, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s6_h5",
                        "gar",
                        "Une côte mal connue commande ses hommes plus sûrement qu’un règlement trop bien rédigé.",
                        5,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s6_h6", "mee",
                        "J’ai voulu écrire un guide lisible, pour ceux qui vivent de l’eau sans parler en savants.",
                        6, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s6_h7",
                        "joj",
                        "Il est remarquable qu’une petite barque pardonne parfois plus qu’un capitaine orgueilleux.",
                        7,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s6_h8",
                        "mal",
                        "Le marin attentif sent venir la houle, le sel lourd et le vent avant même de les nommer.",
                        8,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s6_h9", "jus",
                        "Naviguer, c’est consentir à ne jamais imposer sa loi entière à l’eau mouvante.",
                        9, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s6_h10",
                        "cer",
                        "Il sera ici question des quilles, des rames, des voiles et des manières de tenir un cap.",
                        10,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s6_h11", "mav",
                        "Les chapitres suivants traitent des petites embarcations côtières, bien plus utiles que glorieuses.",
                        11, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s6_h12",
                        "zil",
                        "Une coque se juge d’abord à son équilibre, puis seulement à sa vitesse ou à sa prestance.",
                        12,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s6_h13",
                        "lie",
                        "Ce livre s’adresse surtout à ceux qui pêchent près des falaises et des passes étroites.",
                        13,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s6_h14", "ket",
                        "Les relevés de crique et de mouillage ont été repris ici avec la précision qu’ils méritent.",
                        14, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s6_h15",
                        "gar",
                        "Qui tient un embarcadère, un câble ou un bras de mer tient souvent davantage qu’un simple quai.",
                        15,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s6_h16",
                        "mee",
                        "J’ai réservé plusieurs pages aux réparations de coque et aux fatigues ordinaires du bois marin.",
                        16,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s6_h17", "joj",
                        "On croit défier la mer; en vérité on négocie surtout avec son propre entêtement.", 17,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s6_h18",
                        "mal",
                        "Le tangage, la bruine et le cri des cordages y sont traités comme de véritables signes.",
                        18,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s6_h19",
                        "jus",
                        "Le bon navigateur ne vainc pas l’élément: il apprend seulement à cesser de le contrarier.",
                        19,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s6_h20",
                        "cer",
                        "Les parties suivantes examinent l’art de mouiller juste, d’attendre juste et de repartir juste.",
                        20,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s6_h21",
                        "mav",
                        "La pêche côtière y tient une grande place, parce qu’elle nourrit plus sûrement que les rêves du large.",
                        21,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s6_h22", "zil",
                        "Les eaux de Qinqo récompensent moins l’audace brute que la lecture fine des rebords et des reflux.",
                        22, RangeeLivre.HAUTE),
                    LivreBibliotheque("s6_h23", "lie",
                        "On trouvera ici des usages éprouvés pour les filets, lignes, caisses, viviers et retours de marée.",
                        23, RangeeLivre.HAUTE),
                    LivreBibliotheque("s6_h24", "ket",
                        "Les notices d’observatoire ont éclairé plusieurs pratiques de repérage encore employées par les marins.",
                        24, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s6_h25",
                        "gar",
                        "La haute mer apparaît dans ces pages pour ce qu’elle est: un espace de perte plus que de conquête.",
                        25,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s6_h26",
                        "mee",
                        "J’ai tenu à parler aussi des traversées courtes, les seules que beaucoup connaîtront jamais.",
                        26,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s6_h27", "joj",
                        "Certains hommes rêvent de large parce qu’ils supportent mal déjà le bout de leur ponton.", 27,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s6_h28", "mal",
                        "La mer ouverte, surtout par gros temps, mêle froid, désorientation et fatigue jusqu’à l’erreur fatale.",
                        28, RangeeLivre.HAUTE),
                    LivreBibliotheque("s6_h29", "jus",
                        "Une embarcation n’est jamais qu’un accord provisoire entre charge, matière, vent et vigilance.", 29,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s6_h30",
                        "cer",
                        "Il fallait distinguer navigation de travail, navigation de cabotage et tentative d’éloignement.",
                        30,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s6_h31", "mav",
                        "Ce volume accorde aussi une place aux gestes des pêcheurs de rive et des manœuvres silencieuses.",
                        31, RangeeLivre.HAUTE),
                    LivreBibliotheque("s6_h32", "zil",
                        "Le Grand Tortépige et l’Aquilavire ont servi ici de repères célestes autant que d’images utiles.",
                        32, RangeeLivre.HAUTE),
                    LivreBibliotheque("s6_h33", "lie",
                        "Les marins peu lettrés y trouveront des règles simples pour lire le ciel sans instrument savant.",
                        33, RangeeLivre.HAUTE),
                    LivreBibliotheque("s6_h34", "ket",
                        "Les relevés d’étoiles et d’angles ont été résumés ici sans excès de langage astronomique.",
                        34, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s6_h35",
                        "gar",
                        "Les côtes dangereuses n’interdisent pas le commerce; elles obligent seulement à plus de contrôle.",
                        35,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s6_h36",
                        "mee",
                        "J’ai voulu finir par les embarcations modestes, celles dont dépend la vie de rive.",
                        36,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s6_h37",
                        "joj",
                        "Une rame bien tenue corrige parfois plus de sottises qu’une voile superbe.",
                        37,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s6_h38",
                        "mal",
                        "Le marin prudent apprend à regarder les rochers, les nuages et son propre épuisement ensemble.",
                        38,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s6_b1", "jus",
                        "On apprend la navigation non en dominant l’eau, mais en acceptant d’en dépendre lucidement.", 1,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s6_b2",
                        "cer",
                        "Il sera d’abord question des côtes, des anses et des chenaux qui rendent possible le trajet.",
                        2,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s6_b3", "mav",
                        "Ce petit ouvrage accompagne la barque de travail depuis le départ jusqu’au retour de pêche.",
                        3, RangeeLivre.BASSE),
                    LivreBibliotheque("s6_b4", "zil",
                        "Une bonne lecture du rivage vaut souvent mieux qu’un excès de bravoure en pleine eau.", 4,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s6_b5", "lie",
                        "On trouvera ici des conseils pour charger juste, manœuvrer court et aborder sans fracas.", 5,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s6_b6", "ket",
                        "Les cartes anciennes de criques et d’îlots conservent des remarques d’une étonnante justesse.", 6,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s6_b7",
                        "gar",
                        "Le contrôle des passages maritimes est une affaire de sécurité autant que d’autorité.",
                        7,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s6_b8", "mee",
                        "J’ai privilégié les pratiques que l’on peut comprendre sans passer par les écoles d’observatoire.", 8,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s6_b9",
                        "joj",
                        "Les amarres mal faites ont causé plus de drames que certaines batailles fort commentées.",
                        9,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s6_b10",
                        "mal",
                        "Le sel, le vent froid et la corde mouillée transforment vite une simple erreur en péril.",
                        10,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s6_b11", "jus",
                        "Le cap n’est pas une ligne idéale; c’est une suite de corrections honnêtes.", 11,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s6_b12", "cer",
                        "Le propos de ce traité est de réunir embarcation, ciel, côte et saison dans une même lecture.", 12,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s6_b13", "mav",
                        "Le lecteur y trouvera des indications pratiques sur les filets, casiers et retours de houle.", 13,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s6_b14", "zil",
                        "Les bons pêcheurs lisent les oiseaux, la lumière et la surface avant d’immerger leurs lignes.", 14,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s6_b15", "lie",
                        "Ce livre peut servir à qui passe d’une rive à l’autre plus souvent qu’il ne rêve d’ailleurs.", 15,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s6_b16",
                        "ket",
                        "Les relevés d’Aquilavire et du Grand Tortépige ont longtemps guidé les nuits de traversée.",
                        16,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s6_b17",
                        "gar",
                        "Des ports sûrs et des équipages sobres valent mieux que des entreprises héroïques en mer ouverte.",
                        17,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s6_b18", "mee",
                        "J’ai tenu à inclure les réparations de fortune, si fréquentes lorsque le bois travaille mal.", 18,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s6_b19", "joj",
                        "Un marin qui rit du large de trop près finit souvent très silencieux au retour.", 19,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s6_b20",
                        "mal",
                        "La fatigue du bras, la dérive lente et le froid de peau sont des données de navigation.",
                        20,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s6_b21",
                        "jus",
                        "Une traversée réussie doit autant au renoncement opportun qu’à la bonne décision initiale.",
                        21,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s6_b22",
                        "cer",
                        "Les sections suivantes sont consacrées aux mouillages prudents et aux attentes imposées par le ciel.",
                        22,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s6_b23",
                        "mav",
                        "Des recommandations simples y sont données pour l’entretien des rames, gaffes, bords et caissons.",
                        23,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s6_b24", "zil",
                        "La navigation qinqoise dépend moins d’un grand large maîtrisé que d’un littoral patiemment appris.", 24,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s6_b25", "lie",
                        "On trouvera dans ces pages de quoi mieux vivre la pêche quotidienne et le retour au quai.", 25,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s6_b26", "ket",
                        "Les archives d’observatoire confirment l’usage ancien des étoiles saisonnières par les patrons côtiers.", 26,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s6_b27", "gar",
                        "La mer nourrit, relie et menace; c’est pourquoi elle attire toujours surveillance et réglementation.", 27,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s6_b28", "mee",
                        "J’ai composé ce chapitre pour ceux qui manient une barque sans jamais prétendre commander l’océan.", 28,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s6_b29", "joj",
                        "Une coque modeste, bien tenue, humilie souvent les ambitions trop grandes du navigateur novice.", 29,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s6_b30",
                        "mal",
                        "Les dernières pages traitent du brouillard, des grains et de cette panique qui fausse tout calcul.",
                        30,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s6_b31", "jus",
                        "L’eau ne promet rien; toute navigation digne de ce nom commence par l’admettre.", 31,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s6_b32",
                        "cer",
                        "Le dernier mouvement de cette étude porte sur la prudence, vertu première des gens de mer.",
                        32,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s6_b33", "mav",
                        "Que ce livre rende au moins plus sûrs les trajets courts dont vivent pêcheurs et rivages.", 33,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s6_b34",
                        "zil",
                        "Les mers de Qinqo se lisent par indices; qui méprise les petits signes apprend trop tard.",
                        34,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s6_b35", "lie",
                        "Si ces pages évitent une sortie de trop par mauvais ciel, elles auront été utiles.", 35,
                        RangeeLivre.BASSE)
                )),
                // SECTION 7 : Musique & Chansons
            SectionBibliotheque(7, listOf(
                    LivreBibliotheque("s7_h1", "jus",
                        "La musique commence lorsque le bruit cesse d’être subi pour devenir forme partagée.", 1,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s7_h2",
                        "cer",
                        "Il sera ici question des chants, des cadences et de la manière dont une communauté s’accorde.",
                        2,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s7_h3",
                        "mee",
                        "J’ai voulu écrire un livre simple, pour que chacun puisse mieux entendre avant même de savoir jouer.",
                        3,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s7_h4",
                        "zil",
                        "Le présent traité examine les rapports entre rythme, mémoire et organisation des émotions.",
                        4,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s7_h5",
                        "lie",
                        "On trouvera ici des observations nées des veillées, des travaux collectifs et des fêtes ordinaires.",
                        5,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s7_h6",
                        "ket",
                        "Les recueils anciens rapprochés dans ce volume montrent combien les mêmes motifs traversent les générations.",
                        6,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s7_h7", "gar",
                        "Une cité se gouverne aussi par les chants qu’elle reprend sans même y penser.", 7,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s7_h8", "joj",
                        "Les musiciens les plus sûrs sont parfois ceux qui savent d’abord quand se taire.", 8,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s7_h9", "mal",
                        "Le souffle, la peau des doigts, la fatigue du bras et la résonance du ventre gouvernent la musique réelle.", 9,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s7_h10",
                        "mav",
                        "Ce livre suit les usages du chant dans le travail, la marche, le deuil et la célébration.",
                        10,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s7_h11", "jus",
                        "Chanter ensemble n’est pas seulement produire un accord, c’est répartir une présence.", 11,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s7_h12",
                        "cer",
                        "Le propos des chapitres suivants est de distinguer battue, pulsation, reprise et ornement.",
                        12,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s7_h13", "mee",
                        "J’ai préféré les formes vivantes aux partitions trop mortes pour être encore utiles.", 13,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s7_h14",
                        "zil",
                        "Un motif musical n’exprime pas seulement une humeur; il oriente l’écoute et l’attente.",
                        14,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s7_h15",
                        "lie",
                        "Ce volume donne place aux refrains modestes, ceux que chacun peut retenir après une seule soirée.",
                        15,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s7_h16",
                        "ket",
                        "Les archives sonores et descriptions anciennes éclairent ici le vieux débat entre chant libre et forme réglée.",
                        16,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s7_h17", "gar",
                        "Un pouvoir se méfie toujours un peu des chants qu’il n’a pas lui-même composés.", 17,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s7_h18",
                        "joj",
                        "Il faut se méfier des virtuoses qui jouent plus pour eux-mêmes que pour l’air qu’ils prétendent servir.",
                        18,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s7_h19",
                        "mal",
                        "Le bois creux, la corde tendue, la peau frappée et le métal vibrant sont ici traités comme de véritables corps.",
                        19,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s7_h20", "mav",
                        "Les parties suivantes examinent les instruments de table, de marche et de plein air.", 20,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s7_h21", "jus",
                        "Une mélodie ne se contente pas d’être belle; elle dispose ceux qui l’écoutent à sentir ensemble.", 21,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s7_h22",
                        "cer",
                        "Il fallait rapprocher ici musique de fête, musique rituelle et musique de travail sans les confondre.",
                        22,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s7_h23", "mee",
                        "J’ai voulu maintenir un style clair afin que le lecteur entende presque en lisant.", 23,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s7_h24",
                        "zil",
                        "Le présent traité décrit la musique comme un art de la reprise plus que de l’invention pure.",
                        24,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s7_h25", "lie",
                        "On lira ici des remarques sur les voix graves, les ensembles légers et les instruments faciles à porter.", 25,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s7_h26", "ket",
                        "Les auteurs anciens divergeaient sur l’origine des gammes; leurs désaccords sont ici conservés.",
                        26, RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s7_h27",
                        "gar",
                        "Toute musique collective finit tôt ou tard par dire quelque chose de l’ordre qu’elle fait naître.",
                        27,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s7_h28",
                        "joj",
                        "Bien des querelles entre musiciens cachent simplement une guerre de tempo menée avec orgueil.",
                        28,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s7_h29",
                        "mal",
                        "La musique se trompe lorsqu’elle oublie le souffle réel des corps qui la portent.",
                        29,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s7_h30",
                        "mav",
                        "Ce livre accorde une large place aux chants sobres, à leurs vertus et à leurs usages quotidiens.",
                        30,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s7_h31", "jus",
                        "Aucun art sonore n’est complet s’il ne sait consoler, rassembler ou réveiller.", 31,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s7_h32",
                        "cer",
                        "Les derniers chapitres portent sur l’accord, la dissonance et la manière dont on revient au thème.",
                        32,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s7_h33", "mee",
                        "J’ai composé ces pages pour ceux qui aiment déjà chanter sans toujours savoir pourquoi certains airs restent.", 33,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s7_h34",
                        "zil",
                        "Une phrase musicale valable se reconnaît moins à sa complexité qu’à sa capacité à revenir sans lasser.",
                        34,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s7_h35",
                        "lie",
                        "On y trouvera des chants de seuil, de route et de cuisine, faits pour accompagner la vie.",
                        35,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s7_h36", "ket",
                        "Les annotations finales rapprochent plusieurs traditions sur les modes anciens et les instruments disparus.", 36,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s7_h37",
                        "gar",
                        "Une foule qui chante juste ensemble devient plus difficile à disperser qu’une foule silencieuse.",
                        37,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s7_h38",
                        "joj",
                        "Il n’est pas interdit de finir un traité musical par un sourire sur les percussionnistes trop sûrs d’eux.",
                        38,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s7_b1",
                        "mal",
                        "La musique naît rarement dans le silence pur; elle commence souvent dans le frottement du quotidien.",
                        1,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s7_b2", "mav",
                        "Ce petit ouvrage rassemble des réflexions sur le rythme, la retenue et l’art de reprendre ensemble.", 2,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s7_b3", "jus",
                        "La question décisive n’est pas de jouer fort, mais de jouer juste pour ceux qui écoutent.", 3,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s7_b4",
                        "cer",
                        "Il sera d’abord question de la voix, parce qu’aucun instrument n’est plus ancien ni plus fragile.",
                        4,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s7_b5", "mee",
                        "J’ai voulu que ces pages puissent être lues par le chanteur de veillée autant que par l’instrumentiste appliqué.", 5,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s7_b6",
                        "zil",
                        "Le lecteur observera ici comment les motifs répétés orientent l’attente avant même d’émouvoir.",
                        6,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s7_b7", "lie",
                        "On trouvera dans ces chapitres des airs tirés du quotidien plus que des grandes cérémonies.", 7,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s7_b8", "ket",
                        "Des fragments d’anciens recueils ont été conservés pour montrer la durée des formes chantées.", 8,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s7_b9",
                        "gar",
                        "Les chants innocents sont rares; presque tous rassemblent, distinguent ou rappellent un ordre.",
                        9,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s7_b10", "joj",
                        "On parle souvent très haut de musique pour éviter d’admettre qu’un simple air bien repris suffit parfois.", 10,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s7_b11", "mal",
                        "Le silence entre deux phrases est ici traité non comme vide, mais comme respiration nécessaire.", 11,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s7_b12",
                        "mav",
                        "Les chapitres suivants rapprochent les chants de table, de repos et de marche régulière.",
                        12,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s7_b13", "jus",
                        "Jouer vraiment oblige parfois à s’effacer devant la ligne commune.", 13, RangeeLivre.BASSE),
                    LivreBibliotheque("s7_b14", "cer",
                        "Le propos est de distinguer ici l’ornement utile de la démonstration inutile.", 14,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s7_b15",
                        "mee",
                        "J’ai préféré les exemples modestes, parce qu’ils montrent mieux ce que vaut un vrai motif.",
                        15,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s7_b16", "zil",
                        "Toute phrase musicale devrait être reconduite à son corps réel: souffle, tension, vibration, mémoire.", 16,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s7_b17",
                        "lie",
                        "Ce livre laisse une place aux voix imparfaites, trop souvent exclues alors qu’elles portent la chaleur du groupe.",
                        17,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s7_b18", "ket",
                        "Les textes anciens rapprochés ici s’accordent au moins sur un point: nul chant ne dure sans reprise fidèle.", 18,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s7_b19",
                        "gar",
                        "Une musique qui n’appartient qu’aux puissants finit souvent par mourir loin du peuple.",
                        19,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s7_b20",
                        "joj",
                        "Il arrive qu’une seule note tenue correctement ruine l’arrogance d’un mauvais joueur de luth.",
                        20,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s7_b21",
                        "mal",
                        "Les émotions ne sont pas l’ennemi du rythme; elles en sont souvent la matière première.",
                        21,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s7_b22",
                        "mav",
                        "Ce traité suit la formation de l’écoute dans la vie ordinaire plutôt qu’aux seules écoles savantes.",
                        22,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s7_b23", "jus",
                        "Aucune musique n’est complète si elle ignore ceux qui n’osent pas encore chanter.", 23,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s7_b24",
                        "cer",
                        "Les dernières sections examinent l’accord collectif, l’improvisation mesurée et la mémoire des airs.",
                        24,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s7_b25", "mee",
                        "J’ai essayé d’écrire sans grandiloquence, afin que l’on entende mieux les exemples que l’auteur.", 25,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s7_b26",
                        "zil",
                        "L’erreur musicale n’est pas toujours stérile; elle indique parfois un chemin d’invention plus vivant.",
                        26,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s7_b27", "lie",
                        "On y suivra des pratiques nées du travail, de la route et des veillées serrées.", 27,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s7_b28", "ket",
                        "Les commentaires finaux rapprochent plusieurs traditions sur les tambours, flûtes et cordes de passage.", 28,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s7_b29", "gar",
                        "La question sociale revient ici sans cesse: qui a le droit de mener le chant?", 29,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s7_b30",
                        "joj",
                        "Le lecteur prudent évitera de confondre bruit impressionnant et musique durable.",
                        30,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s7_b31", "mal",
                        "Ce volume insiste enfin sur la vulnérabilité de toute musique vivante: elle dépend toujours des corps.", 31,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s7_b32",
                        "mav",
                        "Les pages suivantes reviennent aux chants simples, à leurs usages et à leur étonnante résistance.",
                        32,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s7_b33",
                        "jus",
                        "Si ce livre aide à mieux écouter avant de vouloir briller, il aura rempli son rôle.",
                        33,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s7_b34",
                        "cer",
                        "La musique juste n’abolit pas le trouble; elle apprend seulement à lui donner mesure.",
                        34,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s7_b35", "mee",
                        "Que ces pages donnent envie de chanter plus simplement et d’entendre plus loin, et elles n’auront pas été vaines.", 35,
                        RangeeLivre.BASSE)
                )),
                // SECTION 8 : Jeux & Divertissements
            SectionBibliotheque(8, listOf(
                    LivreBibliotheque("s8_h1", "joj",
                        "Ce volume traite des jeux que l’on pratique pour se divertir, mais jamais tout à fait sans apprendre.", 1,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s8_h2",
                        "mav",
                        "Les jeux de table, d’adresse et de hasard y sont réunis selon leur usage dans la vie commune.",
                        2,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s8_h3",
                        "zil",
                        "On jugera mieux un jeu en observant les choix qu’il récompense qu’en comptant ses règles.",
                        3,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s8_h4", "lie",
                        "J’ai rassemblé ici des jeux de foyer, de cour et de veillée, faciles à transmettre.", 4,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s8_h5",
                        "ket",
                        "Les anciens recueils montrent que les jeux voyagent mieux que les lois et survivent davantage.",
                        5,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s8_h6",
                        "gar",
                        "Une société se révèle aussi dans ce qu’elle autorise à perdre, à gagner et à feindre.",
                        6,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s8_h7",
                        "mee",
                        "J’ai préféré les jeux qui tiennent avec peu de matériel et beaucoup d’attention mutuelle.",
                        7,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s8_h8",
                        "mal",
                        "Le rythme, la tension et l’attente y sont traités comme des matières aussi réelles que le bois.",
                        8,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s8_h9",
                        "jus",
                        "Jouer sérieusement n’est pas se perdre; c’est éprouver sans dommage certaines vérités humaines.",
                        9,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s8_h10",
                        "cer",
                        "Il sera ici question de stratégie, d’imitation, d’épreuve et de conventions acceptées.",
                        10,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s8_h11", "joj",
                        "On découvre parfois, autour d’un plateau, des tempéraments qu’aucun discours n’aurait trahis.", 11,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s8_h12", "mav",
                        "Ce traité suit les jeux d’enfants, d’adultes et de maisons collectives sans les mépriser.", 12,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s8_h13",
                        "zil",
                        "Les règles simples donnent souvent lieu aux lectures les plus fines du caractère humain.",
                        13,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s8_h14", "lie",
                        "On trouvera dans ces pages de quoi animer veillées, pauses d’atelier et repas prolongés.", 14,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s8_h15",
                        "ket",
                        "Les jeux anciens copiés ici révèlent une étonnante stabilité des plaisirs compétitifs.",
                        15,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s8_h16",
                        "gar",
                        "Le pouvoir surveille souvent les jeux de groupe, car ils apprennent l’alliance autant que la ruse.",
                        16,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s8_h17",
                        "mee",
                        "J’ai tenu à inclure les jeux d’adresse les plus modestes, ceux qu’un simple espace suffit à lancer.",
                        17,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s8_h18",
                        "mal",
                        "La nervosité des mains, le regard fuyant et le souffle court y ont leur importance propre.",
                        18,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s8_h19",
                        "jus",
                        "Le jeu éprouve le désir de vaincre sans lui donner d’emblée le droit d’écraser.",
                        19,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s8_h20",
                        "cer",
                        "Les parties suivantes examinent les jeux à secret caché, à information partielle et à pari mesuré.",
                        20,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s8_h21", "joj",
                        "Il est remarquable que certains perdent avec grandeur et gagnent avec une laideur remarquable.", 21,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s8_h22",
                        "mav",
                        "On y trouvera aussi plusieurs jeux de pions, de cases et de parcours à difficulté croissante.",
                        22,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s8_h23",
                        "zil",
                        "Un bon jeu ne dépend pas de la complexité des pièces, mais de la qualité des décisions.",
                        23,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s8_h24",
                        "lie",
                        "Ce volume donne place aux jeux parlés, chantés ou mimés, si vivants dans les veillées.",
                        24,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s8_h25", "ket",
                        "Les manuscrits d’archive rapprochés ici montrent des variations régionales d’une grande richesse.", 25,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s8_h26",
                        "gar",
                        "Tout jeu de règles apprend à supporter une limite; voilà déjà une leçon politique discrète.",
                        26,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s8_h27",
                        "mee",
                        "J’ai voulu éviter l’excès d’abstraction afin qu’on puisse jouer aussitôt après lecture.",
                        27,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s8_h28",
                        "mal",
                        "L’excitation d’une manche serrée y est étudiée comme un phénomène de corps autant que d’esprit.",
                        28,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s8_h29",
                        "jus",
                        "Le hasard n’annule pas la vertu d’un jeu; il rappelle seulement notre part d’incertitude.",
                        29,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s8_h30", "cer",
                        "Il fallait distinguer ici les jeux de calcul, de bluff, de mémoire et de coopération.", 30,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s8_h31", "joj",
                        "Certains tricheurs passent leur vie à prouver qu’ils craignent plus la défaite que l’ennui.", 31,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s8_h32", "mav",
                        "Les chapitres suivants portent sur les matériaux de jeu: bois gravé, pierre polie et jetons peints.", 32,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s8_h33", "zil",
                        "L’économie d’un plateau bien conçu vaut souvent toutes les longueurs du commentaire savant.", 33,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s8_h34", "lie",
                        "On lira aussi des usages de fête, de taverne et de voyage où les jeux prennent place.", 34,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s8_h35", "ket",
                        "Les variantes de règles conservées montrent comment chaque lieu façonne son idée de l’équité.", 35,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s8_h36", "gar",
                        "Aucune communauté n’est indifférente aux jeux qui entraînent ses enfants à obéir ou contester.", 36,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s8_h37",
                        "mee",
                        "J’ai terminé ce parcours par les jeux les plus sobres, ceux qui tiennent dans les mains.",
                        37,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s8_h38",
                        "mal",
                        "Le joueur attentif lit les gestes adverses aussi sûrement que les règles écrites.",
                        38,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s8_b1", "jus",
                        "Le jeu n’est jamais une simple perte de temps; il en révèle plutôt l’usage secret.", 1,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s8_b2",
                        "cer",
                        "Il sera d’abord question des jeux de société, non parce qu’ils sont sérieux, mais parce qu’ils l’imitent.",
                        2,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s8_b3", "joj",
                        "On rit volontiers autour d’une règle claire; on se fâche tout aussi vite autour d’elle.", 3,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s8_b4",
                        "mav",
                        "Ce petit ouvrage rassemble des jeux courts, utiles aux soirées, aux attentes et aux repos forcés.",
                        4,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s8_b5", "zil",
                        "Le lecteur observera que la mémoire et l’anticipation y importent plus que la seule vitesse.", 5,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s8_b6", "lie",
                        "On trouvera ici de quoi jouer en famille, en atelier ou entre voisins de passage.", 6,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s8_b7",
                        "ket",
                        "Les cahiers anciens recopiés dans ce chapitre conservent plusieurs jeux de parcours ingénieux.",
                        7,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s8_b8",
                        "gar",
                        "Le règlement d’un jeu apprend parfois mieux la vie commune qu’une injonction solennelle.",
                        8,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s8_b9", "mee",
                        "J’ai voulu que les règles tiennent en peu de pages et puissent être retenues sans peine.", 9,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s8_b10",
                        "mal",
                        "Les jeux d’adresse y sont lus aussi comme exercices du regard, du rythme et du contrôle.",
                        10,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s8_b11", "jus",
                        "Une défaite supportée proprement en dit parfois plus qu’une victoire bruyante.", 11,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s8_b12",
                        "cer",
                        "Le propos de ce traité est de distinguer amusement, compétition et apprentissage indirect.",
                        12,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s8_b13", "joj",
                        "On rencontre dans ces pages plusieurs jeux où l’on ment avec grâce et perd avec humeur.", 13,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s8_b14", "mav",
                        "Les lecteurs y trouveront aussi des jeux d’enfants, trop vite jugés simples par les adultes.", 14,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s8_b15", "zil",
                        "Une règle élégante résiste aux variantes tout en conservant son cœur décisionnel.", 15,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s8_b16",
                        "lie",
                        "Ce livre peut servir à qui veut animer un groupe sans matériels coûteux ni longues préparations.",
                        16,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s8_b17", "ket",
                        "Les annotations finales montrent que certains jeux ont traversé les générations presque intacts.", 17,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s8_b18",
                        "gar",
                        "Les jeux collectifs forment parfois des habitudes de commandement qu’il convient d’observer.",
                        18,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s8_b19", "mee",
                        "J’ai tenu à inclure les formes coopératives, où l’on gagne moins seul qu’ensemble.", 19,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s8_b20", "mal",
                        "Le suspens, le bluff et l’attente y sont traités comme des forces qui modèlent les joueurs.", 20,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s8_b21", "jus",
                        "Le jeu juste n’efface pas l’inégalité des talents; il leur donne simplement un terrain commun.", 21,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s8_b22", "cer",
                        "Les sections suivantes sont consacrées aux usages de fête, de taverne et de voyage.", 22,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s8_b23", "joj",
                        "Un dé, bien lancé, fait parfois plus réfléchir qu’une longue démonstration mal engagée.", 23,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s8_b24",
                        "mav",
                        "Des recommandations simples y sont données pour conserver plateaux, pions, cartes gravées et jetons.",
                        24,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s8_b25",
                        "zil",
                        "L’équilibre d’un jeu se mesure à la variété des chemins qu’il laisse ouverts.",
                        25,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s8_b26", "lie",
                        "On y trouvera des pratiques de maison où le récit, le chant et la règle se mêlent.", 26,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s8_b27",
                        "ket",
                        "Les recueils les plus anciens montrent déjà le goût ancien des joueurs pour la variation locale.",
                        27,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s8_b28",
                        "gar",
                        "Un peuple se laisse aussi connaître à ce qu’il tolère dans la ruse ludique.",
                        28,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s8_b29", "mee",
                        "J’ai composé ce chapitre pour ceux qui veulent surtout partager un jeu avant de le maîtriser.", 29,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s8_b30",
                        "mal",
                        "Les dernières pages traitent du regard, de la main et de ces tressaillements qui trahissent.",
                        30,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s8_b31", "jus",
                        "Le jeu vaut peut-être surtout par ce qu’il permet d’éprouver sans y laisser sa vie.", 31,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s8_b32", "cer",
                        "Le dernier mouvement de cette étude porte sur la règle acceptée comme forme de liberté.", 32,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s8_b33",
                        "joj",
                        "Si ce livre provoque quelques parties vives et quelques querelles brèves, il aura vécu.",
                        33,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s8_b34",
                        "mav",
                        "Que ces pages servent au moins à mieux jouer, perdre et recommencer sans amertume.",
                        34,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s8_b35",
                        "zil",
                        "Un bon jeu finit lorsque chacun en sort un peu plus lisible à lui-même.",
                        35,
                        RangeeLivre.BASSE
                    )
                )),
                // SECTION 9 : Commerce & Échanges
            SectionBibliotheque(9, listOf(
                    LivreBibliotheque("s9_h1", "mee",
                        "J’ai voulu réunir ici des observations sur les marchés, où les biens circulent avec les rumeurs et les humeurs.", 1,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s9_h2", "cer",
                        "Le commerce sera traité non comme simple échange, mais comme manière d’organiser la confiance et le manque.", 2,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s9_h3", "zil",
                        "Le troc n’éclaire pas seulement la valeur des choses; il révèle aussi celle des besoins.", 3,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s9_h4", "lie",
                        "On trouvera dans ce recueil des notes utiles aux marchands de route, aux vendeurs de place et aux acheteurs prudents.", 4,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s9_h5",
                        "ket",
                        "Les registres anciens montrent combien la circulation des denrées survit mieux que celle des lois.",
                        5,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s9_h6", "gar",
                        "Les marchés d’un peuple ne sont jamais innocents; ils révèlent ce qu’il produit, ce qu’il désire et ce qu’il subit.", 6,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s9_h7", "joj",
                        "Le lecteur sérieux me pardonnera: certains vendeurs pèsent avec leur sourire plus qu’avec leur balance.", 7,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s9_h8", "mal",
                        "La fatigue des bêtes de charge, l’odeur des denrées et l’état des mains disent souvent la vérité du commerce.", 8,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s9_h9", "jus",
                        "Toute transaction digne de ce nom cherche un équilibre entre avantage et continuité des relations.", 9,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s9_h10", "mav",
                        "Ce volume rassemble des observations sur les étals, les convois, les places fixes et les ventes de passage.", 10,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s9_h11", "mee",
                        "J’ai préféré les cas concrets de marché aux abstractions monétaires trop propres.", 11,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s9_h12", "cer",
                        "Il sera ici question de prix, d’évaluation, de qualité visible et de qualité feinte.", 12,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s9_h13", "zil",
                        "La valeur d’un bien ne tient pas seulement à lui-même, mais au moment, au lieu et à la nécessité.", 13,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s9_h14",
                        "lie",
                        "On lira ici des remarques faites sous les halles, aux carrefours d’échange et dans les auberges de transit.",
                        14,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s9_h15", "ket",
                        "Les tarifs copiés dans plusieurs archives montrent l’instabilité remarquable des biens les plus ordinaires.", 15,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s9_h16",
                        "gar",
                        "Le commerce ne suit jamais seulement la route du profit; il suit aussi celle du contrôle.",
                        16,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s9_h17", "joj",
                        "Un bon marchand sait parler du produit; un meilleur encore sait quand se taire et laisser regarder.", 17,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s9_h18",
                        "mal",
                        "Le poids d’un sac, la fraîcheur d’un fruit, la sécheresse d’un grain et l’usure d’un tissu décident plus qu’un beau discours.",
                        18,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s9_h19", "jus",
                        "Échanger convenablement suppose de penser à la prochaine rencontre autant qu’au gain du jour.", 19,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s9_h20",
                        "mav",
                        "Les chapitres suivants s’attachent aux marchés de denrées, de tissus, d’outillage et de bétail léger.",
                        20,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s9_h21", "mee",
                        "J’ai rassemblé des exemples courts, afin qu’une seule scène de négociation puisse instruire le lecteur attentif.", 21,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s9_h22",
                        "cer",
                        "Le commerce de proximité y côtoie les échanges de longue route sans qu’aucun ne soit tenu pour mineur.",
                        22,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s9_h23", "zil",
                        "L’échange travaille surtout par ajustement: il rapproche des besoins qui semblaient d’abord incompatibles.", 23,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s9_h24", "lie",
                        "On trouvera dans ces pages des pratiques de troc, de compensation, de dépôt et de vente différée.", 24,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s9_h25",
                        "ket",
                        "Les recueils anciens cités ici montrent une attention constante aux mesures, aux unités et aux fraudes discrètes.",
                        25,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s9_h26",
                        "gar",
                        "Certains marchés valent moins par leur richesse que par le réseau d’obligations qu’ils entretiennent.",
                        26,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s9_h27",
                        "joj",
                        "Le lecteur ne s’effraiera pas d’apprendre qu’une poignée de haricots a déjà ruiné plus d’un raisonnement superbe.",
                        27,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s9_h28", "mal",
                        "Le commerce y est pensé comme matière sensible: voix de place, odeur de cuir, poussière de grain et attente du client.", 28,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s9_h29",
                        "jus",
                        "Un échange réussi ne satisfait pas toujours tout le monde; il évite surtout que la relation ne se rompe.",
                        29,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s9_h30", "mav",
                        "Ce livre accorde aussi une place aux biens humbles: savon, sel, huile, fil, couteaux, outils de reprise.", 30,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s9_h31", "mee",
                        "J’ai voulu qu’on puisse ouvrir ce recueil n’importe où et tomber sur une scène familière de marché.", 31,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s9_h32",
                        "cer",
                        "Les derniers chapitres portent sur la dette, la parole donnée et la fidélité des clients.",
                        32,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s9_h33", "zil",
                        "Une évaluation tenue jusqu’au bout vaut souvent mieux qu’un marchandage théâtral et mal conduit.", 33,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s9_h34", "lie",
                        "Les pages qui suivent peuvent se lire seul, mais gagnent à être confrontées à une vraie place de marché.", 34,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s9_h35",
                        "ket",
                        "Les traditions commerciales conservées ici marient étonnamment bien registre, mémoire orale et confiance locale.",
                        35,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s9_h36", "gar",
                        "Les grands carrefours d’échange, eux aussi, méritent étude: ils tiennent parfois un pays plus sûrement qu’un décret.", 36,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s9_h37", "joj",
                        "Il faut parfois un peu d’humour pour négocier sans transformer chaque achat en duel d’orgueil.", 37,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s9_h38", "mal",
                        "Le commerce se loge souvent là où la nécessité rencontre l’habitude et la méfiance.", 38,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s9_b1",
                        "jus",
                        "Un marché n’est pas un simple lieu de prix; c’est une manière d’ordonner la rencontre des besoins.",
                        1,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s9_b2", "mav",
                        "Ce petit livre réunit des notes pratiques pour les jours d’échange, les foires et les achats modestes.", 2,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s9_b3",
                        "mee",
                        "J’ai composé ces pages pour qu’elles puissent servir sans grand appareil de comptabilité.",
                        3,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s9_b4", "cer",
                        "Il sera d’abord question des mesures, des poids et du regard qui sait juger sans balance parfaite.", 4,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s9_b5", "zil",
                        "Le lecteur verra que le troc agit souvent par ajustement de situations plus que par valeur abstraite.", 5,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s9_b6", "lie",
                        "On trouvera ici des remarques de halle, de quai, d’atelier et de petits étals ambulants.", 6,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s9_b7",
                        "ket",
                        "Les registres anciens copiés dans ce chapitre portent encore la marque d’anciens usages d’échange en nature.",
                        7,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s9_b8", "gar",
                        "Un peuple se révèle aussi par ce qu’il accepte de marchander et ce qu’il refuse de mettre en prix.", 8,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s9_b9", "joj",
                        "On peut vendre du miel sans tromper le client, à condition de ne pas trop parler pendant la dégustation.", 9,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s9_b10",
                        "mal",
                        "Les sensations ténues — grain d’une toile, poids d’un panier, odeur d’une graisse — gouvernent plus d’un achat.",
                        10,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s9_b11",
                        "jus",
                        "Le commerce commence peut-être là où l’on admet enfin que toute valeur dépend d’un usage réel.",
                        11,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s9_b12", "mav",
                        "Ce traité suit des échanges modestes, faits pour durer plutôt que pour impressionner.", 12,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s9_b13",
                        "mee",
                        "J’ai préféré des exemples nets, afin que le lecteur n’ait pas à déblayer trop d’abstraction.",
                        13,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s9_b14", "cer",
                        "Le propos est de montrer comment une négociation devient accord sans perdre toute tension.", 14,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s9_b15",
                        "zil",
                        "Une estimation durable tient moins à la ruse qu’à la justesse de l’observation.",
                        15,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s9_b16", "lie",
                        "Ce livre peut accompagner les tournées de marché, les achats prudents et les ventes saisonnières.", 16,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s9_b17",
                        "ket",
                        "Les variantes recopiées ici montrent que la mémoire commerciale ne conserve jamais sans adapter.",
                        17,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s9_b18", "gar",
                        "Il existe des échanges qui enrichissent, d’autres qui asservissent; les deux méritent d’être distingués.", 18,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s9_b19", "joj",
                        "Les mauvais marchands ont souvent plus de théâtre que de marchandise.", 19,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s9_b20",
                        "mal",
                        "Le corps acheteur y est pris au sérieux: fatigue, faim, hâte, chaleur, attente et lassitude.",
                        20,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s9_b21",
                        "jus",
                        "Le juste prix n’est peut-être rien d’autre qu’un accord que les deux parties peuvent encore assumer demain.",
                        21,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s9_b22",
                        "mav",
                        "Les sections suivantes sont consacrées aux denrées de base, aux tissus, aux outils et aux biens de réparation.",
                        22,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s9_b23",
                        "mee",
                        "J’ai voulu que ce recueil reste utile, même pour le lecteur défiant envers les mots de commerce.",
                        23,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s9_b24", "cer",
                        "Le dernier tiers du livre porte sur la dette légère, le crédit local et la confiance usée.", 24,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s9_b25",
                        "zil",
                        "Un commerce sobre survit souvent mieux qu’un grand trafic trop gourmand de lui-même.",
                        25,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s9_b26", "lie",
                        "On y trouvera des scènes faites pour rester en mémoire avant la prochaine négociation.", 26,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s9_b27",
                        "ket",
                        "Les pièces de registre retenues ici gardent la marque des saisons et des pénuries qui les ont dictées.",
                        27,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s9_b28",
                        "gar",
                        "L’échange partagé n’est pas moins sérieux que le paiement compté; il fonde autrement la relation.",
                        28,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s9_b29", "joj",
                        "Qu’un marché soit bruyant n’interdit pas qu’il repose sur quelques règles très anciennes et très strictes.", 29,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s9_b30",
                        "mal",
                        "Les dernières pages reviennent sur la densité sensible des lieux d’échange ordinaires.",
                        30,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s9_b31", "jus",
                        "Le commerce vaut peut-être surtout par ce qu’il oblige chacun à reconnaître chez l’autre un besoin réel.", 31,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s9_b32",
                        "mav",
                        "Ce chapitre final rassemble des observations brèves pour les jours de foire et les fins de stock.",
                        32,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s9_b33",
                        "mee",
                        "Si quelques règles demeurent après fermeture du livre, le travail n’aura pas été perdu.",
                        33,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s9_b34",
                        "cer",
                        "Le marché n’ajoute pas toujours à la richesse; il apprend parfois seulement à mieux mesurer le manque.",
                        34,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s9_b35",
                        "zil",
                        "Que ces pages donnent envie de marchander moins sottement et d’observer plus justement, cela suffira.",
                        35,
                        RangeeLivre.BASSE
                    )
                )),
                // SECTION 10 : Réparation & Bricolage
            SectionBibliotheque(10, listOf(
                    LivreBibliotheque(
                        "s10_h1",
                        "mav",
                        "Ce volume expose les réparations domestiques les plus courantes, du bois fendu au gond récalcitrant.",
                        1,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s10_h2",
                        "zil",
                        "On travaille mieux avec de bons repères qu’avec de grands gestes; tout l’ouvrage part de cette idée.",
                        2,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s10_h3",
                        "lie",
                        "On trouvera ici des méthodes simples pour entretenir l’utile avant d’avoir à remplacer le nécessaire.",
                        3,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s10_h4", "ket",
                        "Les recettes d’atelier anciennes méritaient d’être ordonnées, tant leur bon sens reste praticable.", 4,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s10_h5",
                        "gar",
                        "Une maison mal tenue coûte cher à tous; l’habileté manuelle relève aussi de l’ordre commun.",
                        5,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s10_h6",
                        "mee",
                        "J’ai voulu un livre clair, pour que chacun puisse réparer sans dépendre d’un maître à chaque clou.",
                        6,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s10_h7",
                        "joj",
                        "Un meuble bancal enseigne souvent plus de géométrie qu’un professeur trop content de lui.",
                        7,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s10_h8", "mal",
                        "Le matériau parle avant la rupture: il craque, gondole, se poudre ou prend l’humidité.", 8,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s10_h9",
                        "jus",
                        "Réparer, c’est accepter que l’usage abîme toute chose sans pour autant la rendre vaine.",
                        9,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s10_h10",
                        "cer",
                        "Il sera ici question d’assemblage, de reprise, d’ajustement et de patience dans le geste.",
                        10,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s10_h11", "mav",
                        "Les chapitres suivants traitent des étagères, huis, coffres et petites structures de tous les jours.", 11,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s10_h12",
                        "zil",
                        "Bien mesurer épargne du temps, de la matière et l’humiliation de recommencer trop tard.",
                        12,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s10_h13",
                        "lie",
                        "Ce livre s’adresse d’abord à ceux qui entretiennent eux-mêmes leurs outils et leurs pièces de vie.",
                        13,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s10_h14", "ket",
                        "Les anciens manuels distinguaient avec soin les colles, cires et mastics; j’ai conservé cette rigueur.", 14,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s10_h15",
                        "gar",
                        "Une communauté solide se reconnaît aussi à l’état de ses portes, de ses bancs et de ses toits.",
                        15,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s10_h16",
                        "mee",
                        "J’ai donné la priorité aux solutions modestes, celles qui sauvent une journée sans ruiner un foyer.",
                        16,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s10_h17", "joj",
                        "On croit bricoler un tabouret; on finit par comprendre le caractère complet d’une pièce de bois.", 17,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s10_h18",
                        "mal",
                        "L’odeur des résines, la poussière du plâtre et le grain du bois sont ici traités sérieusement.",
                        18,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s10_h19",
                        "jus",
                        "L’habileté manuelle corrige l’impatience mieux que bien des leçons de morale.",
                        19,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s10_h20",
                        "cer",
                        "Les parties suivantes examinent l’art discret des reprises invisibles et des consolidations durables.",
                        20,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s10_h21", "mav",
                        "Le lecteur y apprendra à prolonger la vie des objets plutôt qu’à céder d’emblée au remplacement.", 21,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s10_h22",
                        "zil",
                        "Le présent traité distingue les réparations franches des rafistolages qui déplacent seulement le problème.",
                        22,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s10_h23", "lie",
                        "On trouvera dans ces pages de quoi entretenir ferrures, charnières, volets et boîtes de rangement.", 23,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s10_h24",
                        "ket",
                        "Les notes d’atelier reprises ici montrent qu’un outil bien gardé vaut une demi-réparation accomplie.",
                        24,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s10_h25",
                        "gar",
                        "Le bricolage domestique n’est pas une affaire basse; il garantit l’autonomie concrète des foyers.",
                        25,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s10_h26", "mee",
                        "J’ai réservé plusieurs chapitres aux réparations de fortune, utiles quand la matière vient à manquer.", 26,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s10_h27",
                        "joj",
                        "Certaines planches tordues semblent avoir un avis sur tout; il faut apprendre à les contredire.",
                        27,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s10_h28",
                        "mal",
                        "Le métal rouille, le cuir sèche et l’enduit boit l’eau: le livre part des faits avant les recettes.",
                        28,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s10_h29",
                        "jus",
                        "Une réparation juste n’efface pas l’usure; elle rétablit simplement une fidélité d’usage.",
                        29,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque(
                        "s10_h30",
                        "cer",
                        "Il fallait distinguer ici l’entretien saisonnier des interventions lourdes et des reconstructions partielles.",
                        30,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s10_h31", "mav",
                        "Ce volume accorde aussi une place aux postes de travail, aux rangements et aux surfaces utilitaires.", 31,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s10_h32",
                        "zil",
                        "Une bonne fixation dépend moins de la force brute que du bon perçage et du bon alignement.",
                        32,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s10_h33", "lie",
                        "Les familles qui bricolent peu trouveront ici les gestes les plus sûrs et les moins coûteux.", 33,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s10_h34",
                        "ket",
                        "Les compendiums anciens sur les joints, cales et renforts contenaient plus de finesse qu’on ne le croit.",
                        34,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s10_h35", "gar",
                        "Un habitat négligé prépare toujours des dépendances futures; mieux vaut prévenir que quémander.", 35,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque(
                        "s10_h36",
                        "mee",
                        "J’ai voulu finir par les petites réparations, celles qu’on repousse et qui deviennent ensuite des travaux.",
                        36,
                        RangeeLivre.HAUTE
                    ),
                    LivreBibliotheque("s10_h37", "joj",
                        "Qui sait redresser une tablette de travers supporte ensuite mieux les discours administratifs.", 37,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s10_h38", "mal",
                        "Une matière bien observée évite des efforts inutiles; c’est la leçon la plus constante de ce livre.", 38,
                        RangeeLivre.HAUTE),
                    LivreBibliotheque("s10_b1", "jus",
                        "On apprend davantage en réparant un objet familier qu’en admirant mille outils mal compris.", 1,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s10_b2", "cer",
                        "Il sera d’abord question des gestes préparatoires: nettoyer, maintenir, mesurer, marquer, vérifier.", 2,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s10_b3",
                        "mav",
                        "Ce petit ouvrage accompagne les reprises ordinaires, depuis la fissure discrète jusqu’au panneau descellé.",
                        3,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s10_b4", "zil",
                        "Le lecteur verra combien la réussite dépend moins du courage que de la préparation minutieuse.", 4,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s10_b5",
                        "lie",
                        "On trouvera ici des solutions sobres pour les coffres, caisses, bancs et petites ferrures.",
                        5,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s10_b6",
                        "ket",
                        "Les notes de chantier reprises dans ce chapitre distinguent utilement l’urgent du durable.",
                        6,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s10_b7",
                        "gar",
                        "L’entretien des lieux de vie ne devrait jamais être abandonné aux seuls plus habiles.",
                        7,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s10_b8", "mee",
                        "J’ai privilégié ici des pratiques réalisables avec peu d’outils et des matériaux courants.", 8,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s10_b9", "joj",
                        "Une vis coincée a parfois l’entêtement d’un notable; il faut traiter les deux avec méthode.", 9,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s10_b10", "mal",
                        "Les sections consacrées au cuir, au tissu tendu et aux assemblages mixtes demandent un toucher attentif.", 10,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s10_b11",
                        "jus",
                        "Bricoler n’est pas imiter l’atelier savant; c’est rendre service au réel avec justesse.",
                        11,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s10_b12", "cer",
                        "Le propos de ce traité est de rapprocher l’économie des moyens et la solidité de l’ouvrage.", 12,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s10_b13",
                        "mav",
                        "Le lecteur y trouvera des conseils sur les étagères, fermetures simples et reprises de surface.",
                        13,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s10_b14", "zil",
                        "Les bons résultats suivent rarement l’improvisation; ils naissent d’un ordre matériel bien tenu.", 14,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s10_b15",
                        "lie",
                        "Ce livre peut servir à qui veut commencer sans transformer sa pièce en atelier complet.",
                        15,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s10_b16",
                        "ket",
                        "Les anciens recommandaient de classer d’abord les chutes, puis seulement de lancer le travail.",
                        16,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s10_b17",
                        "gar",
                        "Des maisons solides font des habitants moins dépendants; cela mérite mieux qu’un haussement d’épaule.",
                        17,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s10_b18", "mee",
                        "J’ai tenu à inclure quelques réparations de pluie, de froid et de gonflement des matériaux.", 18,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s10_b19",
                        "joj",
                        "Le lecteur qui sous-estime un petit clou découvrira tôt ou tard la vengeance des planches.",
                        19,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s10_b20",
                        "mal",
                        "Le métal fatigué, le bois gorgé d’eau et l’enduit poudreux ont chacun leur logique de rupture.",
                        20,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s10_b21",
                        "jus",
                        "Un objet réparé n’est pas diminué; il porte seulement plus visiblement son histoire d’usage.",
                        21,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s10_b22",
                        "cer",
                        "Les parties suivantes sont consacrées aux renforts, reprises de bord et consolidations discrètes.",
                        22,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s10_b23",
                        "mav",
                        "Des recommandations simples y sont données pour entretenir sans excès ce qui sert tous les jours.",
                        23,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s10_b24", "zil",
                        "Le bon assemblage exige moins d’énergie qu’un mauvais démontage; cette évidence guide l’ensemble.", 24,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s10_b25", "lie",
                        "On trouvera dans ces pages de quoi réparer sans luxe, mais non sans propreté de travail.", 25,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s10_b26", "ket",
                        "Les cahiers anciens sur les cales, coins et reprises de joint justifiaient une synthèse claire.", 26,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s10_b27",
                        "gar",
                        "Un foyer qui sait maintenir ses outils dépend moins du marché et des délais qu’on lui impose.",
                        27,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s10_b28", "mee",
                        "J’ai composé ce chapitre pour ceux qui n’ont ni place ni fortune, mais encore leurs mains.", 28,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s10_b29",
                        "joj",
                        "Il est étonnant de voir combien une caisse branlante peut humilier un esprit orgueilleux.",
                        29,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s10_b30",
                        "mal",
                        "Les dernières pages traitent des textures, des résistances et des signes discrets de défaillance.",
                        30,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque("s10_b31", "jus",
                        "L’objet réparé rappelle une vérité simple: durer exige presque toujours des reprises modestes.", 31,
                        RangeeLivre.BASSE),
                    LivreBibliotheque("s10_b32", "cer",
                        "Le dernier mouvement de cette étude porte sur l’entretien préventif, trop souvent méprisé.", 32,
                        RangeeLivre.BASSE),
                    LivreBibliotheque(
                        "s10_b33",
                        "mav",
                        "Que ce livre rende au moins plus supportables les usages quotidiens qu’un petit défaut abîme.",
                        33,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s10_b34",
                        "zil",
                        "Une réparation propre vaut mieux qu’un grand projet laissé au stade de l’intention.",
                        34,
                        RangeeLivre.BASSE
                    ),
                    LivreBibliotheque(
                        "s10_b35",
                        "lie",
                        "Si ces pages permettent d’oser commencer, elles auront déjà suffisamment rempli leur office.",
                        35,
                        RangeeLivre.BASSE
                    )
                ))
        ).associateBy { it.numeroSection }
    }

    // Looks up the current section's books. If the number has no entry, an empty section with the
    // same number is used instead, so the shelves show no zones rather than failing. The
    // background still falls back to section 1's image in that case.
    val bibliotheque = map1[numeroSection] ?: SectionBibliotheque(numeroSection, emptyList())

    // Livres affichés — pré-calculés : livre + disposition XY + éditeur, dans l'ordre de la section
    val livresAffiches = remember(numeroSection, bibliotheque, dispositions) {
        // Joins each book with its placement and its editor, keeping the order of the section's
        // list. The join uses the book's slot number and row against the placement table, with a
        // linear search over the table for each book. `mapNotNull` drops a book when either lookup
        // fails. For example, a book numbered 39 in the upper row would find no slot and would
        // simply not appear. Recomputed only when the section, its book list or the placement
        // table changes.
        bibliotheque.livres.mapNotNull { livre ->
            val disposition = dispositions.find { it.numeroLivre == livre.numeroDansRangee && it.rangee == livre.rangee}
            // The editor comes from the keyed map by the book's editor code. An unknown code gives
            // null, which removes the book in the next step.
            val editeur = map[livre.editeurId]
            // `LivreAffichable` bundles the three pieces, so that later code reads the placement,
            // the editor and the book text from one object. It is also the object stored in the
            // open-book state.
            if (disposition != null && editeur != null) LivreAffichable(livre, disposition, editeur) else null
        }
    }

    // Zones cliquables — une par livre
    val zones = remember(livresAffiches) {
        // Builds one tappable zone per displayed book. Its rectangle uses the placement's x and
        // width, the row's top from `yLivre` (54 upper, 410 lower) and a fixed 280. For example,
        // upper slot 3 yields 88, 54, 54, 280, and lower slot 1 yields 0, 410, 41, 280. The first
        // lambda opens the book with a sound. The second draws the editor symbol inside the zone.
        // The list is rebuilt only when the displayed books change.
        livresAffiches.map { affichable ->
            ZoneClicable(PixelRect(affichable.disposition.x, yLivre(54, 410, affichable.disposition.rangee), affichable.disposition.largeur, 280), {ouvrirLivre(viewModel, affichable, livreOuvertState)}, {MarqueLivre(affichable)})
        }
    }

    // Contenu affiché par-dessus le lieu
    val contenu:@Composable BoxScope.() ->Unit= {
        FondBibliotheque(numeroSectionState)}

    // Hands the zones and the background content to `LieuGestionnaire`, which is given the zones'
    // rectangles and their tap and drawing lambdas. The background lambda reads the section state
    // object itself, so a section change redraws the image without rebuilding `contenu`.
    LieuGestionnaire(modifier, 0, zones, contenu)


    // ── Bouton et livre ouvert ───────────────
    Box(modifier = Modifier.fillMaxSize()) {
    // Bouton + en bas à droite
    if (livreOuvert == null) {
        // The button exists only while no book is open, so the section cannot change under an open
        // overlay. `tournerPage` gets the section state itself. Any new value it writes reaches
        // the books and zones above through their `remember` keys.
        FloatingActionButton(onClick = {tournerPage(viewModel, numeroSectionState)},
            modifier  = Modifier
                .align(Alignment.BottomEnd)
                .padding(18.dp)
                .shadow(4.dp, RoundedCornerShape(cornerRadiusBoutons))
                .border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons)),
            containerColor       = MaterialTheme.colorScheme.primary,
            contentColor         = MaterialTheme.colorScheme.onPrimary) {
            // `contentDescription` is null, so accessibility services read no label from this
            // icon.
            Icon(Icons.Filled.Add, contentDescription = null)
        }
    }

    // The overlay is emitted only while a book is stored in the state. Setting the state back to
    // null, through the backdrop tap or after a wrong-book alert, removes it and brings the button
    // back.
    if (livreOuvert != null) {
        // `livreOuvert` is a delegated property, and Kotlin does not smart-cast delegated
        // properties after a null check. The `!!` reads it as non-null once, and the local value
        // is then captured by both callbacks.
        val affichable = livreOuvert!!
        // The backdrop callback clears the open book directly. The text callback passes the
        // current section state, so `choisirLivre` judges the book against the section being shown
        // when the tap happens, not when the overlay was built.
        OverlayLivreBibliotheque(affichable, {fermerLivre(livreOuvertState)}, {choisirLivre(affichable, numeroSectionState, viewModel, navController, livreOuvertState)})}
    }

    // ── Préchargement non bloquant ────────────────────────────────────────────
    val context = LocalContext.current
    // Decodes drawables on `Dispatchers.Default`, so the main thread is not used for that work.
    // `withContext` suspends until `preloadDrawables` returns, so the sound preload on the next
    // line starts only after the images are done, back on the effect's own dispatcher. The effect
    // restarts if the context or the view model changes.
    LaunchedEffect(context, viewModel) { withContext(Dispatchers.Default) { preloadDrawables(context) }
    // Preloads the two sounds that `ouvrirLivre` and `tournerPage` play. Loading them here, at
    // screen entry, lets the first tap on a book or on the button find them ready in the jukebox.
    viewModel.jukebox.preloadBruits(R.raw.ouvrir_livre, R.raw.parquet_grince)
    }
}

/**
 * Count of sections cycled by `tournerPage`. It matches the ten keys in the sections map and the
 * ten cases in `backgroundSectionDrawable`. Raising it without adding the matching data would show
 * empty shelves over section 1's background.
 */
private const val NB_SECTIONS = 10
/**
 * The section number in which `estBonLivre` accepts the target book. It must be the section that
 * actually contains the id checked there, or no tap could ever succeed.
 */
private const val CODE_SECTION_HOMONYME = 5

// The library always opens on the first section.
internal fun sectionInitiale(): MutableIntState = mutableIntStateOf(1)

/**
 * Reads the plain Int from the state object. When called during composition, a later write to the
 * state recomposes the readers.
 */
private fun sectionCourante(state: MutableIntState): Int = state.intValue

/**
 * Returns the open book held by the state, or null when no overlay is shown.
 */
private fun livreCourant(state: MutableState<LivreAffichable?>): LivreAffichable? = state.value

/**
 * Draws the background for the current section. It reads the state object inside composition, so a
 * write from `tournerPage` recomposes only this image and the readers of `numeroSection`.
 */
@Composable
fun BoxScope.FondBibliotheque(sectionState: MutableIntState) {
    // `FillBounds` stretches the image to the full box without keeping its aspect ratio. The pixel
    // coordinates of the zones therefore stay tied to the image's own layout. An unknown section
    // number falls back to section 1's image.
    Image(
        painter = painterResource(backgroundSectionDrawable(sectionState.intValue)),
        contentDescription = "Fond bibliothèque section ${sectionState.intValue}",
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.FillBounds
    )
}

// Moves to the next section, wrapping back to the first one after the last.
fun tournerPage(model: QinqoViewModel, sectionState: MutableIntState) {
    // The section change is the block given to `jouerBruit`. It therefore happens only when the
    // jukebox runs that block, not when the button is pressed. A maintainer moving the update out
    // of the block would change the timing between the creak sound and the redraw.
    model.jukebox.jouerBruit(R.raw.parquet_grince) {
        // Advances to the next section and wraps after the last. Traced: 3 becomes 4, 10 becomes
        // 1, and any value of 10 or more also becomes 1. The new value reaches the books and zones
        // through their `remember` keys on the section number.
        updateSection(sectionState, if (sectionState.intValue < NB_SECTIONS) sectionState.intValue + 1 else 1)
    }
}

/**
 * Closes the overlay by clearing the stored book. The button reappears at the same time, because
 * it is shown only while no book is open.
 */
internal fun fermerLivre(livreState: MutableState<LivreAffichable?>) {
    // Writing null is the only close step. No sound or scenario call happens on this path.
    updateLivre(livreState, null)
}

/**
 * Handles a tap on an open book's text. It checks the book against the section now shown and picks
 * one of the two reactions. Both reactions raise an alert. Only the wrong-book path also clears
 * the open book, inside the lambda it stores on the view model. The right-book path leaves the
 * open-book state as it is and goes to the document instead.
 */
internal fun choisirLivre(
    aff: LivreAffichable,
    section: MutableIntState,
    model: QinqoViewModel,
    controller: QinqoNavController,
    livreState: MutableState<LivreAffichable?>,
) {
    // Only the book record is needed here. The placement and editor parts of the displayed object
    // play no role in the check.
    val livre = aff.livre
    // The section is read from the state at tap time through `sectionCourante`. While a book is
    // open the button is hidden, so the section cannot change between opening and this check.
    if (estBonLivre(livre, sectionCourante(section))) {
        // Right book: a document is added and navigation follows, once the stored dismiss action
        // runs.
        actionBonLivre(model, controller,livre)
    } else {
        // Any other book: an alert is raised and the overlay is closed by the stored dismiss
        // action.
        actionMauvaisLivre(model,livreState,livre)
    }
}

/**
 * Both conditions must hold: the shown section is 5 and the book's id is exactly "s5_b27". The
 * comparison is on the id string, so renaming that book's id in the sections map would make the
 * check fail every time.
 */
private fun estBonLivre(livre: LivreBibliotheque, section: Int): Boolean =
    section == CODE_SECTION_HOMONYME && livre.id == "s5_b27"

/**
 * Sets up the reward for the right book. The document step and the navigation go into
 * `onDismissTrigger` first, and the alert is raised after that. The stored lambda is therefore in
 * place before the alert exists. Any earlier value of `onDismissTrigger` is overwritten.
 */
private fun actionBonLivre(
    model: QinqoViewModel,
    controller: QinqoNavController,
    livre: LivreBibliotheque,
) {
    // The same string serves as the document name added to the view model and as the argument of
    // the document screen. Both uses must stay identical for the navigation to find the document
    // just added.
    val livreQinqo = "La stratégie de privatiser les savoir-faire"

    // Stores the follow-up as a lambda instead of running it here. It first adds the document by
    // name, then navigates to its screen, so the screen can find the document.
    model.onDismissTrigger = {
        model.ajouterDocumentByNom(livreQinqo, controller)
        controller.allerA(Screen.document(livreQinqo))
    }

    // Raises the reaction alert with the "ALERTE" kind, the same kind used by the arrival hints.
    model.triggerScenario(
        "ALERTE",
        "C'est la biographie de Félicien !! Ce passage m'intéresse de près."
    )
}

/**
 * Reaction to any book that fails the check. It stores a lambda that clears the open book, then
 * raises an alert saying the book is not the one wanted. The overlay stays visible until that
 * stored lambda runs.
 */
private fun actionMauvaisLivre(
    model: QinqoViewModel,
    livreState: MutableState<LivreAffichable?>,
    livre: LivreBibliotheque,
) {
    // Replaces any earlier `onDismissTrigger` with one that only clears the open book. It does not
    // add a document or navigate.
    model.onDismissTrigger = { updateLivre(livreState, null) }
    // The alert text is the same for every wrong book, whatever its section or editor.
    model.triggerScenario(
        "ALERTE",
        "La suite est franchement barbante. Ce n'est pas ce que je recherche. " +
            "J'ai besoin d'une méthode pour trouver le bon livre. Je ne peux pas continuer à fouiller au hasard."
    )
}

/**
 * Opens a book from its shelf zone. The open-book state is written inside the block given to
 * `jouerBruit`, so the overlay appears when the jukebox runs that block.
 */
internal fun ouvrirLivre(
    model: QinqoViewModel,
    aff: LivreAffichable,
    livreState: MutableState<LivreAffichable?>,
) {
    // Plays the sound preloaded at screen entry before showing the overlay.
    model.jukebox.jouerBruit(R.raw.ouvrir_livre) {
        // Storing the displayed object hides the button and shows the overlay with this book's
        // editor and paragraph.
        updateLivre(livreState, aff)
    }
}

/**
 * Draws the editor's symbol on a book's spine inside its zone. Color and height come from the book
 * id through `hashStable`. They therefore stay the same for a given book on every recomposition
 * and every run. Two books from the same editor show the same symbol but can differ in color and
 * height.
 */
@Composable
internal fun BoxScope.MarqueLivre(aff: LivreAffichable) {
    // The color is chosen from the book id, not the editor code.
    val couleur = couleurMarqueLivre(aff.livre.id)
    // The vertical offset uses the same hash with a suffix added to the id. This makes it vary
    // separately from the color index.
    val offsetY = offsetYMarqueLivre(aff.livre.id)

    // Fills the whole zone, so the symbol is placed relative to the zone's top edge. That edge is
    // the row's top line from `yLivre`.
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The symbol is centered across the zone's width and pushed down by the book's offset, for
        // example 72 dp for an id whose hash lands on index 3. It is drawn in `fauxQinqoisFont` at
        // 20 sp in the book's color.
        Text(
            text = aff.editeur.symbole,
            modifier = Modifier
                .align(Alignment.TopStart)
                .fillMaxWidth()
                .padding(top = offsetY.dp),
            color = couleur,
            fontSize = 20.sp,
            fontFamily = fauxQinqoisFont,
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Full-screen overlay for an open book. A dimmed backdrop dismisses on any tap. A text area on the
 * right half calls `onLireLivre`. The inner clickable receives the pointer first and consumes the
 * tap, so a tap on the text does not also dismiss. A tap on the book image outside the text area
 * reaches the backdrop and dismisses. Both clickables pass `indication = null`, so no ripple is
 * shown.
 */
@Composable
private fun OverlayLivreBibliotheque(
    affichable: LivreAffichable,
    onDismiss: () -> Unit,
    onLireLivre: () -> Unit
) {
    // Fond assombri + contenu centré ; un clic sur le fond ferme l’overlay.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onDismiss
            )
            .background(Color.Black.copy(alpha = 0.35f))
    ) {
        // This box fills the whole overlay, so the `Center` alignment has no visible effect. The
        // book image is stretched with `FillBounds` across the screen. The text zone is placed on
        // the right half with fixed paddings, and `clickable` comes after `padding`, so taps in
        // the 16, 78, 236 and 78 dp margins fall to the dismissing backdrop. The editor name sits
        // at the top of that area, and the paragraph sits 50 dp above its bottom.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .fillMaxHeight()
        ) {
            // Image de livre qui remplit la zone.
            Image(
                painter = painterResource(id = R.drawable.lieu_bibliotheque_ile_savoir_livre_ouvert),
                contentDescription = "Livre ouvert",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
            // Zone de texte — un clic déclenche l’ouverture du livre.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxWidth(0.5f)
                    .fillMaxHeight()
                    .padding(start = 16.dp, top = 78.dp, end = 236.dp, bottom = 78.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onLireLivre
                    )
            ) {
                // Nom de l’éditeur en haut de la zone.
                Text(
                    text = "Éditeur: ${affichable.editeur.nom}",
                    color = Color(0xFF2A1A0D),
                    fontWeight = FontWeight.Bold,
                    fontSize = 15.sp,
                    lineHeight = 20.sp,
                    modifier = Modifier.align(Alignment.TopStart)
                )
                // Paragraphe du livre en bas de la zone.
                Text(
                    text = affichable.livre.paragraphe,
                    color = Color(0xFF2A1A0D),
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(bottom = 50.dp)
                )
            }
        }
    }
}

/**
 * Maps a section number to its background drawable. Any number outside 1 to 10 falls back to
 * section 1's image, so an unexpected value still draws a background.
 */
private fun backgroundSectionDrawable(section: Int): Int =
    when (section) {
        // Each case names its section's image resource. The ten cases match `NB_SECTIONS`.
        1 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section1
        // Section 2.
        2 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section2
        // Section 3.
        3 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section3
        // Section 4.
        4 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section4
        // Section 5, the section in which `estBonLivre` can succeed.
        5 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section5
        // Section 6.
        6 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section6
        // Section 7.
        7 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section7
        // Section 8.
        8 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section8
        // Section 9.
        9 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section9
        // Section 10, the last before `tournerPage` wraps to 1.
        10 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section10
        else -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section1
    }

/**
 * Deterministic string hash used to pick a spine color and offset. It does not depend on the
 * runtime or on the object's identity, so a given id always maps to the same result. Traced for
 * "ab": h starts at 7, then 7*31+97 = 314, then 314*31+98 = 9832, and the result is 9832.
 */
private fun hashStable(text: String): Int {
    // The seed 7 sets the starting value. Changing it would shift every book's color and offset.
    var h = 7
    // Each character's code is added after multiplying by 31. Int arithmetic wraps on overflow, so
    // long ids still produce an Int.
    for (ch in text) h = (h * 31) + ch.code
    // The absolute value of the wrapped sum is returned, to be reduced modulo a list size by the
    // callers.
    return abs(h)
}

/** Couleur stable pour attribuer une marque d’éditeur au livre. */
private fun couleurMarqueLivre(livreId: String): Color {
    // Reduces the hash to an index into the color list. Traced: "ab" hashes to 9832, and 9832 % 7
    // = 4, so the fifth color is used.
    val idx = hashStable(livreId) % CouleursMarquesEditeurs.size
    // The index picks an entry from the seven colors declared at the top of the file. Adding or
    // removing colors changes the marks of most books.
    return CouleursMarquesEditeurs[idx]
}

/** Décalage vertical stable par livre. */
private fun offsetYMarqueLivre(livreId: String): Float {
    // The five possible heights in dp. Their order here decides which height each index gives, so
    // reordering them moves existing marks.
    val values = listOf(54.dp, 90.dp, 108.dp, 72.dp, 126.dp)
    // Hashes the id with "_y" appended. Traced: "ab_y" gives 9832*31+95 = 304887, then
    // 304887*31+121 = 9451618, and 9451618 % 5 = 3.
    val idx = hashStable(livreId + "_y") % values.size
    // Returns the raw number of the chosen Dp, for example 72f for index 3. `MarqueLivre` turns it
    // back into dp for its top padding.
    return values[idx].value
}

/**
 * Single write point for the section state. Readers in composition, such as the background, the
 * book list and the zones, update after the write.
 */
private fun updateSection(state: MutableIntState, section: Int) {
    // Sets the new section number on the state object.
    state.intValue = section
}

/**
 * Single write point for the open book. A non-null value shows the overlay, and null hides it and
 * brings back the button.
 */
private fun updateLivre(state: MutableState<LivreAffichable?>, affichable: LivreAffichable?) {
    // Sets the new value on the state object.
    state.value = affichable
}
