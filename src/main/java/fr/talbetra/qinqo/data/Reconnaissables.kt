/*
 * Holds the game's fixed content in one singleton. It defines the spells, characters, places,
 * readable documents, the explorer's notebook, the recognizable cases, the qinqois phrases with
 * their French translations, and the qinqois symbols with their meanings. Most spells carry
 * failure or success lambdas that compare the current place name with entries of the places list
 * and raise an "ALERTE" through the view model. Two of these lambdas also pass the key
 * "destinee_breche" to changerEtatScenario. Each recognizable case links phrase fragments to keys
 * of type "LIEU", "PERSONNAGE", "DOCUMENT", "SYMBOLE" or "SPECIAL", together with a ContexteQinqo.
 * The single composable function, getPersonnage, prefers the character saved in the player's live
 * state and otherwise falls back to the base list.
 */
package fr.talbetra.qinqo.data

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState

import fr.talbetra.qinqo.ContexteQinqo
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.data.model.CaseReconnaissable
import fr.talbetra.qinqo.data.model.Classeur
import fr.talbetra.qinqo.data.model.CoutInvocatoire
import fr.talbetra.qinqo.data.model.DocFormat
import fr.talbetra.qinqo.data.model.Document
import fr.talbetra.qinqo.data.model.ExpressionTraduite
import fr.talbetra.qinqo.data.model.ItemReconnaissable
import fr.talbetra.qinqo.data.model.Lieu
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.data.model.Sortilege
import fr.talbetra.qinqo.data.model.Symbole
import fr.talbetra.qinqo.data.model.symboles
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

/**
 * As a Kotlin object, its properties are built once, in declaration order, the first time any
 * member is accessed, so every Sortilege lambda, list and map is created at that moment. Each case
 * key of type "LIEU", "PERSONNAGE" or "DOCUMENT" is spelled exactly as an entry of lieux,
 * personnages or documents, down to the apostrophe style. That is why "Vile-Motte, l’agriculteur"
 * uses a curly apostrophe and "Biglette, l'assistant de l'astrologue" a straight one. The
 * symboles("…") calls inside casesReconnaissables resolve to the imported model function, not to
 * the symboles list declared at the end, because a List cannot be invoked.
 */
object Reconnaissables {
    /**
     * ===================================================================================
     * I. Sortilèges
     * ===================================================================================
     */
    val sortileges: List<Sortilege> = listOf(
        Sortilege(
            nom = "Sort d'ouverture du bureau", icone = R.drawable.icone_sors_clef,
            usageUnique = false,
            formule = "Les gonds murmurent, \nle bois craque,\nLa porte s’ouvre, \nS'envolent les masques.",
            description = "Déverrouille la porte du bureau de Félicien De Mornay.",
            coutInvocatoire = CoutInvocatoire.Leger, sonReussite = R.raw.sortilege_effet1,
            payerCoutInvocatoireSiEchec = true,
            actionSiEchec = { _, lieu, viewModel, navController ->
                if (lieu == "La Brèche") {
                    // "La Brèche" is tested first, then "Entrée de la grotte". Both are exact,
                    // case-sensitive string comparisons against names listed in lieux, so renaming
                    // either place there would send casts at it to the plain "Ca ne s'ouvre
                    // pas..." branch. The first lambda parameter is ignored and navController is
                    // unused. The lambda only raises an alert and changes no scenario state.
                    viewModel.triggerScenario("ALERTE", "Je ne cherche pas à ouvrir un bureau mais la Brèche. Il faut que je me rappelle ce que j'ai entendu pour trouver ce sortilège.")
                } else if (lieu == "Entrée de la grotte") {
                    // This grotto hint steers the player toward asking someone for a spell. Fil du
                    // Destin and Cicatrice de la Brèche carry a similar grotto text, but with
                    // different capitalization and accents. Editing one copy leaves the others
                    // unchanged, and a text search has to cover both spellings.
                    viewModel.triggerScenario("ALERTE", "Ça n'est pas du tout adapté. Je devrais demander à quelqu'un s'il connaît un sortilège pour m'aider à entrer là-dedans.")
                } else {
                    // Catch-all branch: any place other than the two tested above gets this short
                    // alert, including a value of lieu that matches no name in lieux. The spell
                    // sets payerCoutInvocatoireSiEchec = true, but this lambda itself changes no
                    // state; it only reports.
                    viewModel.triggerScenario("ALERTE", "Ca ne s'ouvre pas...")
                }
            }
        ),
        Sortilege(
            nom = "Le Fil du Destin pour Qinqo",
            icone = R.drawable.icone_sors_fil,
            usageUnique = false,
            formule = "Qinqo murmure, son écho s’étire,\n" +
                    "U La seconde et chante pour le dire.\n" +
                    "Ton âme traverse, portée par le vent,\n" +
                    "Deux mondes unis dans un instant troublant.",
            description = "Le Fil du Destin tisse une trajectoire irrévocable entre les dimensions." +
                    " Ta destinée est fixée pour une transition de dimension vers Qinqo.",
            coutInvocatoire = CoutInvocatoire.Leger,
            sonReussite = R.raw.sortilege_effet2,
            actionSiEchec = { _, lieu, viewModel, navController ->
                if (lieu == "Entrée de la grotte") viewModel.triggerScenario("ALERTE", "ça n'est pas du tout adapté. Je devrais demandé à quelqu'un s'il connait un sortilège pour m'aider à entrer la dedans.")
                else {
                    // Reached at every place except the grotto, "La Brèche" included. The success
                    // lambda below passes "destinee_breche" with the value "Qinqo" to
                    // changerEtatScenario. The Sortilège de Bertrand Copli passes the same key
                    // with "U". Whichever of these two spells succeeds last is the one whose value
                    // was handed over most recently, so a maintainer changing either key must
                    // change both.
                    viewModel.triggerScenario("ALERTE", "Je suis déjà sur Qinqo. Je n'ai pas besoin de réassigner ma destination au cas où j'irais dans la Brèche.")
                }
            },
            actionSiSucces = { viewModel, navController ->
                changerEtatScenario("destinee_breche","Qinqo", viewModel)
                viewModel.triggerScenario("ALERTE", "Ça a marché, mais je ne trouve pas cela très utile. Je suis déjà sur Qinqo. Je n'ai pas besoin d'indiquer que j'y vais.")
            }),

        Sortilege(
            nom = "La Cicatrice de la Brèche",
            icone = R.drawable.icone_sors_breche,
            usageUnique = false,
            formule = "La faille s'entrouvre,\nUn monde te découvre.",
            description = "Fend le voile de l'espace et ouvre un passage entre la Brèche et une autre dimension." +
                    " Ce sort est stratégique et autorise la transition dimensionnelle, mais au prix d'une quantité" +
                    " d'énergie colossale forcément extérieure.",
            sonReussite = R.raw.sortilege_effet3,
            coutInvocatoire = CoutInvocatoire.Fort,
            actionSiEchec = { _, lieu, viewModel, navController ->
                if (lieu == "Entrée de la grotte") {
                    // The grotto is tested before the "Dalle invocatoire" exclusion, so a cast at
                    // the grotto gets the hint about asking someone rather than the energy
                    // message. The first lambda parameter and navController are unused. The lambda
                    // raises at most one alert per call.
                    viewModel.triggerScenario("ALERTE", "ça n'est pas du tout adapté. Je devrais demandé à quelqu'un s'il connait un sortilège pour m'aider à entrer la dedans.")
                } else if(lieu!="Dalle invocatoire"){
                    // "Dalle invocatoire" is the only place where this lambda stays silent. Every
                    // place other than it and the grotto gets this alert. Nothing in this lambda
                    // acts on a cast at the dalle, and this spell defines no actionSiSucces
                    // here.
                    viewModel.triggerScenario("ALERTE", "Je n'ai pas assez d'énergie sous la main pour aller dans la brèche. Il me faut une dalle d'invocation.")
                }
                                             }
        ),
        Sortilege(
            nom = "Flamme ardente",
            icone = R.drawable.icone_sors_flamme,
            usageUnique = false,
            formule = "Un souffle, un bruit,\nLe feu s’ensuit.",
            description = "Fait naître dans ta paume de ta main une flamme docile.",
            coutInvocatoire = CoutInvocatoire.Leger,
            sonReussite = R.raw.alumer_feu,
            payerCoutInvocatoireSiEchec = true,
            actionSiEchec = { _, lieu, viewModel, navController ->
                viewModel.triggerScenario("ALERTE", "Je n'ai rien envie de bruler.")
            }
        ),
        Sortilege(
            nom = "Sortilège d'ouverture des constellations",
            icone = R.drawable.icone_sors_constellation,
            usageUnique = false,
            formule = "La nuit s’en vient,\nLente et sans fin,\n" +
                    "L'astre scintille,\nLe ciel vacille.",
            description = "Ouvre le passage des constellations, afin d'en percer le secret. Il te faudra auparavant la juste combinaison.",
            coutInvocatoire = CoutInvocatoire.Leger,
            actionSiEchec = { _, lieu, viewModel, navController ->
                viewModel.triggerScenario("ALERTE", "Je ne crois pas que ce soit approprié. Ça ne marche que sur les constellations.")
            }
        ),
        Sortilege(
            nom = "Étreinte Collante",
            icone = R.drawable.icone_sors_colle,
            usageUnique = false,
            formule = "Sous mon ongle, un fil doux devient aimant,\n" +
                    "Et l’objet se fige, soudé, accrochant.",
            description = "Permet de coller un objet ou une surface.",
            coutInvocatoire = CoutInvocatoire.Moyen,
            sonReussite = R.raw.papier_deroulle,
            payerCoutInvocatoireSiEchec = true,
            actionSiEchec = { _, lieu, viewModel, navController ->
                viewModel.triggerScenario("ALERTE", "Rien à coller.")
            }
        ),
        Sortilege(
            nom = "Prière du Forgeron",
            icone = R.drawable.icone_sors_rouille,
            usageUnique = false,
            formule = "Par ce vers que je murmure,\nLe fer perd toutes ses blessures.",
            description = "Rend au fer sa pureté première." +
                    " La rouille se dissout, et le métal respire à nouveau.",
            coutInvocatoire = CoutInvocatoire.Leger,
            sonReussite = R.raw.sortilege_effet3,
            payerCoutInvocatoireSiEchec = true,
            actionSiEchec = { _, lieu, viewModel, navController ->
                if (lieu == "Entrée de la grotte") {
                    // The grotto is tested first, so at "Entrée de la grotte" the player learns
                    // that this lock is not rusty, meaning this spell is the wrong tool there. The
                    // spell is not single-use (usageUnique = false) and sets
                    // payerCoutInvocatoireSiEchec = true. The lambda itself changes nothing beyond
                    // raising this alert.
                    viewModel.triggerScenario("ALERTE", "Malheureusement, cette serrure n'est pas rouillée du tout. Tout le souci est qu'elle fonctionne très bien justement...")
                } else {
                    // On a first cast, every place other than the grotto lands here, including
                    // "Code de la grille". The message that the dials can now turn comes only from
                    // actionSiSucces. That lambda receives no lieu, so it reads the place from
                    // viewModel.uiState.value.nomLieuCourant, and it does nothing at any other
                    // place.
                    viewModel.triggerScenario("ALERTE", "Ce sort ne marche que sur la rouille.")
                }
            },
            actionSiSucces = { viewModel, navController ->
                if( viewModel.uiState.value.nomLieuCourant == "Code de la grille") viewModel.triggerScenario("ALERTE", "On dirait que ça a marché. Je peux actionner les cadrans.")
            }
        ),
        Sortilege(
            nom = "Ouverture du repère de Félicien",
            icone = R.drawable.icone_sors_tombe,
            usageUnique = false,
            formule = "Je veux que la pierre tombale s'abaisse",
            description = "Ouvre la pierre tombale et dévoile un passage vers le repère de Félicien.",
            coutInvocatoire = CoutInvocatoire.Leger,
        ),
        Sortilege(
            nom = "Vision du Traducteur",
            icone = R.drawable.icone_sors_oeil_trad,
            usageUnique = false,
            formule = "Soudain les mots franchissent l’ombre pour la lumière,\n" +
                    "Traduisant le silence en langue familière.",
            description = "Ton regard de traducteur assemble facilement les symboles du qinqois.",
            coutInvocatoire = CoutInvocatoire.Leger,
            payerCoutInvocatoireSiEchec = true,
            actionSiEchec = { _, lieu, viewModel, navController ->
                viewModel.triggerScenario("ALERTE", "Il n'y a rien à traduire.")
            }
        ),
        Sortilege(
            nom = "Rappel du carnet",
            icone = R.drawable.icone_sors_teleporter,
            usageUnique = true,
            formule = "Un carnet s’efface d’un endroit déserté,\n" +
                    "Du fond d’un château, il semblait condamné,\n" +
                    "Voilà qu'il renaît là où je l'ai décidé,\n" +
                    "Un mystère que son auteur ne peut expliquer.",
            description = "Permet de rappeler le carnet de Justin et de le reconstituer. Ce sort nécessite de déjà posséder un morceau du carnet.",
            coutInvocatoire = CoutInvocatoire.Fort,
            payerCoutInvocatoireSiEchec = true,
            actionSiEchec = { _, lieu, viewModel, navController ->
                viewModel.triggerScenario("ALERTE", "Le carnet m'a chatouillé un peu. De toute façon je l'ai déjà.")
            }
        ),
        Sortilege(
            nom = "Déviation astrale de Ket-Lolo",
            icone = R.drawable.icone_deviation_ket_lolo,
            usageUnique = false,
            formule = """
        Un souffle secret détourne un chemin,
        La lune dévie, obéit aux mains,
        Un fil d’ombre en détourne la ronde,
        Et la roche tremble aux confins du monde.
    """.trimIndent(),
            description = "Fais vaciller l’ordre astral et dévie Ket-Lolo de son orbite lunaire.",
            coutInvocatoire = CoutInvocatoire.Fort,
            actionSiEchec = { _, lieu, viewModel, navController ->
                if(lieu=="Trou bleu"){
                    // The failure checks run in this order: "Trou bleu", then "Dalle invocatoire",
                    // then everything else. For example, a failed cast at "Cercle d'incantation
                    // astral" matches neither name and gets the closing message about moving a
                    // moon. This spell defines no actionSiSucces and no sonReussite, and it leaves
                    // payerCoutInvocatoireSiEchec at its default. Most spells above set these
                    // explicitly.
                    viewModel.triggerScenario("ALERTE", "Ce n'est pas l'endroit pour ça, il me faut du bismuth à proximité immédiate. Le Trou Bleu est un endroit de passage, pas de stockage.")
                }else if(lieu == "Dalle invocatoire"){
                    // The dalle gets its own explanation here because the else branch of
                    // L'Étreinte du Néant tells the player to find a dalle. Without this branch,
                    // the generic cost message would also fire at the dalle for this spell, hiding
                    // the point that a moon spell needs bismuth and not the dalle's energy.
                    viewModel.triggerScenario("ALERTE", "Eh non ! Ça peut sembler judicieux, mais une dalle invocatoire transmet une énergie proche de l'électricité. Pour un sacrifice invocatoire qui concerne les astres, il faut du bismuth uniquement. C'est très spécifique !")
                }
                else viewModel.triggerScenario("ALERTE", "Impossible de satisfaire le coût invocatoire. Il s'agit de déplacer une lune...")},
        ),
        Sortilege(
            nom = "Sortilège de Bertrand Copli",
            icone = R.drawable.icone_sortilege_copli,
            usageUnique = false,
            formule = "S’éclaire la faille, je nomme ma voie,\n" +
                    "Et l’espace s’incline, docile à mon choix.\n" +
                    "Je franchis la brume, je traverse l’instant,\n" +
                    "Enfin mon destin, où mon présent m'attend.",
            description = "Pourquoi Bertrand Copli a-t-il mis ce sortilège de côté ? Que peut-il bien faire ?" +
                    " Est-ce que c'est ce que je pense  ?!",
            coutInvocatoire = CoutInvocatoire.Leger,
            sonReussite = R.raw.sortilege_effet4,
            payerCoutInvocatoireSiEchec = true,
            actionSiSucces = { viewModel, navController ->
                changerEtatScenario("destinee_breche", "U", viewModel)
                viewModel.triggerScenario("ALERTE", "Je suis parcouru par une énergie enivrante. Je pense avoir réassigné ma destinée pour U. Je n'ai plus qu'à prononcer Cicatrice de la Brèche.")
            }
        ),
        Sortilege(
            nom = "Souffle du Trou Bleu",
            icone = R.drawable.icone_sors_onde_choc_trou_bleu,
            usageUnique = true,
            formule = "Du gouffre azuré gronde le tonnerre,\n" +
                    "Une onde éclatante renverse la terre,\n" +
                    "Déferle l’enfer en torrents de flammes,\n" +
                    "Que les hommes tremblent aux cris des arcanes.",
            description = "Le Trou Bleu libère une onde de choc susceptible de faire s'effondrer la mine.",
            coutInvocatoire = CoutInvocatoire.Fort,
            payerCoutInvocatoireSiEchec = true,
            actionSiEchec = { _, lieu, viewModel, navController ->
                viewModel.triggerScenario("ALERTE", "Ça fait mal pour rien. Ce sortilège ne marche qu'en ciblant un trou bleu.")
            }
        ),
        Sortilege(
            nom = "L’Étreinte du Néant",
            icone = R.drawable.icone_sors_meurtre,
            usageUnique = true,
            formule = """
        Que ses sens se replient, muets dans la nuit,
        Que goût, son et jour s’éloignent sans bruit,
        Les mots se ferment, scellant la sentence,
        Et sa lumière meurt au glas du silence. 
    """.trimIndent(),
            description = "Condamne une âme au néant sans qu’aucune épée ne se lève. Ce sortilège permet d'assassiner à distance Justin.",
            coutInvocatoire = CoutInvocatoire.Fort,
            actionSiEchec = { _, lieu, viewModel, navController ->
                if(lieu=="Trou bleu"){
                    // This uses the same three-way order as the Ket-Lolo deviation, but the second
                    // test is "Cercle d'incantation astral" instead of "Dalle invocatoire". A
                    // failure at the dalle therefore reaches the else text. The spell is
                    // single-use, has a Fort cost, and defines no actionSiSucces here.
                    viewModel.triggerScenario("ALERTE", "Ce n'est pas l'endroit pour ça, il me faut pouvoir alimenter ce sort très puissant avec un dispositif comme une dalle invocatoire.. Le Trou Bleu est un endroit de passage, pas de stockage.")
                }else if(lieu=="Cercle d'incantation astral"){
                    // At the cercle, the alert explains why the player should not cast here and
                    // points to a better spot nearby. Like the other branches, it only calls
                    // triggerScenario and leaves scenario state untouched.
                    viewModel.triggerScenario("ALERTE", "Non, je ne vais surtout pas lancer ce sort ici. Il est très gourmand en ressources. Ça marcherait, mais cet endroit disparaîtrait, car le sacrifice invocatoire consommerait tout le bismuth que je vois. Il y a sûrement un endroit plus adapté dans les parages.")
                }
                else{
                    // Every place not tested above lands here, "Dalle invocatoire" included, as
                    // does any name absent from lieux. The message names the dalle d'invocation as
                    // what the cost requires.
                    viewModel.triggerScenario("ALERTE", "Je ne peux pas payer le coût du sort. C'est un trop puissant pour moi. Il me faut une dalle d'invocation.")
                }
            }
        ),
        Sortilege(
            nom = "Chance Équilibrée",
            icone = R.drawable.icone_trefle,
            usageUnique = true,
            formule = """
               Mes revers m'ont pris tout espoir,
               Je tends ma main vers le hasard,
               Fais ma fortune, tire-moi du noir
               Que l’univers m’offre un départ.
            """.trimIndent(),
            description = "Celui qui invoque la Chance Équilibrée tisse un pacte avec le hasard." +
                " Il crée sa chance mais tout équilibre réclame son tribut :" +
                " un soupçon de malheur à peine plus élevé que la quantité de chance." +
                " Dirigez votre volonté vers l’objet à enchanter. Attention, ce sort est précieux et est détruit après utilisation !",
            coutInvocatoire = CoutInvocatoire.Aucun,
            actionSiEchec = { _, lieu, viewModel, navController ->
                viewModel.triggerScenario("ALERTE", "Ce sors est extrêmement rare. Si je dois créer ma chance et en subir le contrecoup, je veux que ça soit pour quelque chose qui en vaille vraiment la peine.")
            }
        ),
        Sortilege(
            nom = "Passe-Partout",
            icone = R.drawable.icone_sors_passe_partout,
            usageUnique = true,
            formule = """
               Porte de fer, bascule, car mon chant fait loi.
               Par cette vieille formule : “Sésame ouvre-toi.”
            """.trimIndent(),
            description = "Ouvre toutes les portes qui osent te barrer le chemin.",
            coutInvocatoire = CoutInvocatoire.Moyen,
            actionSiEchec = { _, lieu, viewModel, navController ->
                viewModel.triggerScenario("ALERTE", "Ce truc n'ouvre que les portes verrouillées par des serrures.")
            }
        ),
        Sortilege(
            nom = "Pacte des Savoirs Jumeaux",
            icone = R.drawable.icone_sors_privatisation_savoir_faire,
            usageUnique = true,
            formule = """
                Un sceau de cristal verrouille les mémoires,
                Le passé s’efface au-delà du miroir,
                Deux flammes s’opposent, leurs savoirs scellés,
                Cultures divisées que nul ne peut mêler.
             """.trimIndent(),
            description = "Divise les savoir-faire entre les peuples, afin que chaque culture porte une part du savoir distinct." +
                    " Il est possible de désigner différents peuples liés à ce partage." +
                    " Le Pacte tisse une dépendance mutuelle. Un gage d’équilibre ou la promesse de discordes ?",
            coutInvocatoire = CoutInvocatoire.Fort,
            actionSiEchec = { _, lieu, viewModel, navController ->
                  if(lieu=="Trou bleu"){
                            // Three branches are tested in order: "Trou bleu" alone, then "Dalle
                            // invocatoire" or "Cercle d'incantation astral" joined by ||, then
                            // everything else. The escaped \" around stocké and at the end put
                            // literal quotation marks into the displayed text.
                            viewModel.triggerScenario("ALERTE", "Ce n'est pas l'endroit pas ça. C'est un sortilège qui va agir sur la durée, il me faut pouvoir l'alimenter de façon régulière en énergie. Le Trou Bleu est un endroit où des matériaux passent de façon irrégulière et le Pacte ne sera \"stocké\" nulle part ici.\".")
                   }else if(lieu == "Dalle invocatoire" || lieu=="Cercle d'incantation astral"){
                                    // Both places matched by the || reach this branch, which makes
                                    // two triggerScenario calls of type "ALERTE" in a row, and
                                    // this one goes first. Its text joins three literals with +,
                                    // and each piece except the last ends with a space, so the
                                    // words stay separated. For example, "quelques heures, " + "il
                                    // faudra" gives "quelques heures, il faudra".
                                    viewModel.triggerScenario("ALERTE", "Le sortilège s'est bien lancé et ça va faire un peu de bien à la population qinqoise," +
                                                " mais le souci c'est que ça n'a rien d'un effet continu. Ça ne veut rien dire, un échange de savoir qui ne dure que quelques heures, " +
                                                "il faudra des années pour qu'un individu apprenne une autre profession.")
                                    // The second alert of the same branch always follows the
                                    // first. Here each piece after the first starts with a space,
                                    // so the text still reads correctly when joined. For example,
                                    // "pour l'éternité." + " Non, je dois" gives "pour l'éternité.
                                    // Non, je dois". The branch calls nothing else, so neither
                                    // place changes scenario state through this lambda.
                                    viewModel.triggerScenario("ALERTE", "Je devrais le relancer sans arrêt, et pour l'éternité." +
                                                " Non, je dois trouver le moyen de stocker et alimenter régulièrement en énergie le Pacte," +
                                                " afin que son effet se diffuse dans le temps.")
                   }else{
                                // Any place other than the three tested above gets this alert,
                                // including names not in lieux. The lambda never calls
                                // changerEtatScenario, so a failed Pacte leaves scenario state as
                                // it was as far as this code goes.
                                viewModel.triggerScenario("ALERTE", "Il ne marche que si je l'applique sur quelqu'un. Mais c'est plus sur tout un peuple qu'il serait intéressant de l'utiliser à mon avis.")
                     }
            }
        ),
        Sortilege(
            nom = "Sortilège des Passions",
            icone = R.drawable.icone_sors_coeur,
            usageUnique = true,
            formule = """
             Dans leurs tourments jaillit une lueur,
             Qui leur révèle un amour vainqueur
        """.trimIndent(),
            description = "Aide deux êtres destinés à vivre ensemble à trouver les moyens d'y parvenir.",
            coutInvocatoire = CoutInvocatoire.Fort,
            actionSiEchec = { _, lieu, viewModel, navController ->
                viewModel.triggerScenario("ALERTE", "Je ne dois pas gâcher ce sortilège. Il faut que je trouve la bonne personne à qui le dire.")
            }
        ),
    )


    /**
     * ===================================================================================
     * II. Personnages
     *
     * Liste des personnages.
     * ===================================================================================
     */
    val personnages: List<Personnage> = listOf(
        Personnage(
            nom = "Vile-Motte, l’agriculteur",
            code = "VILLE-MOTTE",
            icone = R.drawable.personnage_vile_motte_icone,
            imageFond = R.drawable.personnage_vile_motte_fond,
            promptSystem = promptSystemVileMotte,
            vectorStoreConnaissances = "vs_VECTOR_STORE_ID_VILE_MOTTE",
            promptSystemAttente = "",
            voixSouhaitee = "fr-fr-x-frd-network",
            pitch = 0.9f,
            rate = 1.1f,
            humeurs = mapOf(
                "NEUTRE" to R.drawable.personnage_vile_motte_neutre,
                "JOIE" to R.drawable.personnage_vile_motte_joie,
                "COLERE" to R.drawable.personnage_vile_motte_colere,
                "SURPRISE" to R.drawable.personnage_vile_motte_surprise,
                "TRISTESSE_OU_DEGOUT" to R.drawable.personnage_vile_motte_tristesse)
        ),
        Personnage(
            nom = "Chichiteuse, la clerc",
            code = "CHICHITEUSE",
            icone = R.drawable.personnage_chichiteuse_icone,
            imageFond = R.drawable.personnage_chichiteuse_fond,
            promptSystem = promptSystemChichiteuse,
            vectorStoreConnaissances = "vs_VECTOR_STORE_ID_CHICHITEUSE",
            promptSystemAttente = "",
            voixSouhaitee = "fr-fr-x-frc-network",
            pitch = 0.9f,
            rate = 0.93f,
            humeurs = mapOf(
                "NEUTRE" to R.drawable.personnage_chichiteuse_neutre,
                "JOIE" to R.drawable.personnage_chichiteuse_joie,
                "COLERE" to R.drawable.personnage_chichiteuse_colere,
                "SURPRISE" to R.drawable.personnage_chichiteuse_surprise,
                "TRISTESSE_OU_DEGOUT" to R.drawable.personnage_chichiteuse_tristesse
            )
        ),
        Personnage(
            nom = "Biglette, l'assistant de l'astrologue",
            code = "BIGLETTE",
            icone = R.drawable.personnage_biglette_icone,
            imageFond = R.drawable.personnage_biglette_fond,
            promptSystem = promptSystemBiglette,
            vectorStoreConnaissances = "vs_VECTOR_STORE_ID_BIGLETTE",
            promptSystemAttente = "",
            voixSouhaitee = "fr-fr-x-frd-network",
            pitch = 0.7f,
            rate = 0.85f,
            humeurs = mapOf(
                "NEUTRE" to R.drawable.personnage_biglette_neutre,
                "JOIE" to R.drawable.personnage_biglette_joie,
                "COLERE" to R.drawable.personnage_biglette_colere,
                "SURPRISE" to R.drawable.personnage_biglette_surprise,
                "TRISTESSE_OU_DEGOUT" to R.drawable.personnage_biglette_tristesse
            )
        ),
        Personnage(
            nom = "Pis-Poche, l'enfant",
            code = "PIS-POCHE",
            icone = R.drawable.personnage_pispoche_icone,
            imageFond = R.drawable.personnage_pispoche_fond,
            promptSystem = promptSystemPisPoche,
            vectorStoreConnaissances = "vs_VECTOR_STORE_ID_PIS_POCHE",
            promptSystemAttente = "",
            voixSouhaitee = "fr-fr-x-frd-network",
            pitch = 1.3f,
            rate = 1.2f,
            humeurs = mapOf(
                "NEUTRE" to R.drawable.personnage_pispoche_neutre,
                "JOIE" to R.drawable.personnage_pispoche_joie,
                "COLERE" to R.drawable.personnage_pispoche_colere,
                "SURPRISE" to R.drawable.personnage_pispoche_surprise,
                "TRISTESSE_OU_DEGOUT" to R.drawable.personnage_pispoche_tristesse
            )
        ),
        Personnage(
            nom = "Rouillaude, la geôlière",
            code = "ROUILLAUDE",
            icone = R.drawable.personnage_rouillaude_icone,
            imageFond = R.drawable.personnage_rouillaude_fond,
            promptSystem = promptSystemRouillaude,
            vectorStoreConnaissances = "vs_VECTOR_STORE_ID_ROUILLAUDE",
            promptSystemAttente = "",
            voixSouhaitee = "fr-fr-x-frc-network",
            pitch = 1.3f,
            rate = 1.15f,
            humeurs = mapOf(
                "NEUTRE" to R.drawable.personnage_rouillaude_neutre,
                "JOIE" to R.drawable.personnage_rouillaude_joie,
                "COLERE" to R.drawable.personnage_rouillaude_colere,
                "SURPRISE" to R.drawable.personnage_rouillaude_surprise,
                "TRISTESSE_OU_DEGOUT" to R.drawable.personnage_rouillaude_tristesse
            )
        ),
        Personnage(
            nom = "Voyante",
            code = "VOYANTE",
            icone = R.drawable.personnage_voyante_fond,
            imageFond = R.drawable.personnage_voyante_fond,
            promptSystem = promptSystemVoyante,
            vectorStoreConnaissances = "vs_VECTOR_STORE_ID_VOYANTE",
            promptSystemAttente = "",
            voixSouhaitee = "fr-fr-x-frc-network",
            pitch = 0.58f,
            rate = 1.07f,
            humeurs = mapOf(
                "NEUTRE" to R.drawable.personnage_voyante_neutre,
                "JOIE" to R.drawable.personnage_voyante_joie,
                "COLERE" to R.drawable.personnage_voyante_colere,
                "SURPRISE" to R.drawable.personnage_voyante_surprise,
                "TRISTESSE_OU_DEGOUT" to R.drawable.personnage_voyante_tristesse
            )
        )
    )

    /**
     * Permet de récupérer l'état d'un personnage dans le jeu : celui enregistré dans
     * l'état du joueur, sinon celui de la liste de base portant ce nom.
     */
    @Composable
    fun getPersonnage(nom: String, viewModel: QinqoViewModel): Personnage? {

        // observeAsState turns the view model's etatJoueur LiveData into Compose state read
        // through the `by` delegate. A composable calling getPersonnage therefore recomposes
        // whenever a new EtatJoueur is posted. A fresh EtatJoueur() serves as the value until the
        // LiveData holds one. Being @Composable, this function can only be called from
        // composition.
        val etatJoueur by viewModel.etatJoueur.observeAsState(EtatJoueur())

        // The player's saved state is asked first. Only if it returns null is the base personnages
        // list searched, with an exact, case-sensitive match on nom, taking the first hit. For
        // example, "Voyante" falls back to the base entry of that name when the saved state has
        // none, while "Vile-Motte" without ", l’agriculteur" matches nothing and the function
        // returns null.
        return etatJoueur.getPersonnage(nom) ?: personnages.firstOrNull { it.nom == nom }
    }


    /**
     * ===================================================================================
     * III. Lieux
     * ===================================================================================
     */
    val lieux: List<Lieu> = listOf(
        Lieu("Post-it", R.drawable.icone_postit),
        Lieu("La Brèche", R.drawable.icone_la_breche),
        Lieu("Entrée de la grotte", R.drawable.icone_entree_grotte),
        Lieu("Plaque métallique", R.drawable.icone_horloge, "rsut"),
        Lieu("Disques rotatifs", R.drawable.icone_dalle_rotatives),
        Lieu("Alimentation du téléphérique", R.drawable.icone_alimentation_telepherique, "Q"),
        Lieu("Tableau de bord du téléphérique", R.drawable.icone_tableau_bord_telepherique, "y\n+"),
        Lieu("Compter sur ses doigts", R.drawable.icone_compter_sur_ses_doigts),
        Lieu("Jeu du Klipoc", R.drawable.icone_jeu_de_billes, ">\n="),
        Lieu("Gravure du gouffre", R.drawable.icone_gravure, "5z}"),
        Lieu("Code de la grille", R.drawable.icone_code_grille),
        Lieu("Feuille dans les bois", R.drawable.icone_feuille_justin),
        Lieu("Serrure de prison", R.drawable.icone_serrure_prison),
        Lieu("Prisonnier desséché", R.drawable.icone_momie),
        Lieu("Prison sacrificielle", R.drawable.icone_cache_prison),
        Lieu("Tiroir de la cache de Justin", R.drawable.lieu_tiroir_icone),
        Lieu("Pierres d'enchantement", R.drawable.icone_pierres_invocation),
        Lieu("Porte rouillée", R.drawable.icone_porte_rouillee),
        Lieu("Bibliothèque de l'Observatoire", R.drawable.icone_bibliotheque),
        Lieu("Plage de l'île", R.drawable.icone_plage),
        Lieu("Peinture", R.drawable.icone_peinture_doigts,"B0D$"),
        Lieu("Bibliothèque de l'Île du Savoir", R.drawable.icone_bibliotheque_ile_savoir),
        Lieu("Constellations", R.drawable.icone_constellations),
        Lieu("Coffre-fort", R.drawable.icone_coffre_fort),
        Lieu("Monte-charge", R.drawable.icone_monte_charge),
        Lieu("Cuve d'eau", R.drawable.icone_cuve_eau, "O\n&\nn\n6U"),
        Lieu("Canalisation du champ de Vile-Motte", R.drawable.icone_canalisation_champ1),
        Lieu("Canalisation du champ en jachère", R.drawable.icone_canalisation_champ2),
        Lieu("Canalisation sous l'église", R.drawable.icone_canalisation_eglise),
        Lieu("Canalisation sur la pente", R.drawable.icone_canalisation_cite_sans_langage),
        Lieu("Canalisation vers la statue", R.drawable.icone_canalisation_justin),
        Lieu("Pierre tombale", R.drawable.icone_pierre_tombale),
        Lieu("Statue", R.drawable.icone_statue),
        Lieu("Stèle brisée", R.drawable.icone_stele),
        Lieu("Écran de l'église", R.drawable.icone_diapos_eglise),
        Lieu("Écran de l'observatoire", R.drawable.icone_ecran_observatoire),
        Lieu("Trou bleu", R.drawable.icone_trou_bleu),
        Lieu("Dalle invocatoire", R.drawable.icone_dalle_invocatoire),
        Lieu("Cercle d'incantation astral", R.drawable.icone_cercle_invocation_lunes),
    )



     /*
     * ===================================================================================
     * IV. Documents
     * ===================================================================================
     *
     * Liste des documents pouvant être lus directement.
     */

    val documents: List<Document> = listOf(
        Document(
            "L'impact des marées sur les océans", R.drawable.icone_doc15, R.drawable.papier2,
            contenu="docs/oceans_et_marees.html"
        ),
        Document(
            "Les excès des Alchés", R.drawable.icone_doc1, R.drawable.papier1,
            contenu="docs/exces_alches.html",
        ),
        Document(
            "Limaçone quitte Justin", R.drawable.icone_doc2, R.drawable.papier2,
            contenu="docs/limacone_quitte_justin.html",
        ),
        Document(
            "La stratégie de privatiser les savoir-faire", R.drawable.icone_doc3, R.drawable.papier3,
            contenu="docs/privatisation_savoir_alches.html",
        ),
        Document(
            "Rapport d'opération lunaire", R.drawable.icone_doc4, R.drawable.papier2,
            contenu="docs/regulation_systeme_lunaire.html",
        ),
        Document(
            "La Chance équilibrée du prisonnier", R.drawable.icone_doc5, R.drawable.papier1,
            contenu="docs/chance_prisonnier.html"
        ),

        Document(
            "Le testament d’Os à Chien", R.drawable.icone_doc6, R.drawable.papier3,
            contenu="docs/testament_os_a_chien.html"
        ),
        Document(
            "Panneau sur les détroits", R.drawable.icone_panneau_1, R.drawable.papier2,
           contenu="docs/detroits_stal_ylarmopala.html"
        ),
        Document(
            "Topim et l'incident du Trou bleu", R.drawable.icone_doc7, R.drawable.papier1,
            contenu="docs/topin_trou_bleu.html"
        ),
        Document(
            "La fille cachée de Justin", R.drawable.icone_doc8, R.drawable.papier3,
            contenu="docs/fille_justin.html"
        ),
        Document(
            "La vérité sur le génocide alché", R.drawable.icone_doc9, R.drawable.papier2,
            contenu="docs/genocide_alche.html"
        ),
        Document(
            "Le vol du Carnet de l'Explorateur", R.drawable.icone_doc10, R.drawable.papier1,
            contenu="docs/vol_carnet_felicien.html"
        ),
        Document("Une influence chevalière", R.drawable.icone_doc11, R.drawable.papier3,
            contenu="docs/influence_felicien_alchecide.html"
        ),
        Document(
            "Tuer Justin", R.drawable.icone_doc12, R.drawable.papier2,
            contenu="docs/tuer_justin.html"
        ),
        Document(
            "Note de la cuve d'eau", R.drawable.icone_doc10, R.drawable.papier2,
            contenu="docs/cuve_eau.html"
        ),
        Document(
            "Registres miniers révélant le complot", R.drawable.icone_doc14, R.drawable.papier2,
            contenu="docs/revelation_complot_lunaire.html"
        ),
        Document(
            "Message en faux-qinqois", R.drawable.icone_doc18, R.drawable.papier2,
            contenu="docs/faux_qinqois.html"),
        Document(
            "Dessin de Pis-Poche", R.drawable.icone_doc_vase, R.drawable.papier1,
            contenu="docs/dessin_pis_poche.html"
        ),
        Document(
            "Mot de Félicien", R.drawable.icone_doc15, R.drawable.papier1,
            contenu="docs/mot_felicien.html"
        ),
        Document(
            "L'Alliance des Rombas et des Sans-Langage", R.drawable.icone_doc17, R.drawable.papier1,
            contenu="docs/alliance_rombas_sans_langage.html"
        ),
        Document(
            "Des diplomates et des lunes", R.drawable.icone_livre2, R.drawable.papier1,
            contenu="docs/diplomates_et_lunes.html"
        ),
        Document(
            "Pages arrachées du carnet", R.drawable.doc_papier_pages_arrachees, R.drawable.papier3,
            contenu="docs/pages_arrachees.html"
        ),
        Document(
            "Les secrets de l'alliance Romba - Sans-Langage", R.drawable.doc_papier_pages_arrachees, R.drawable.papier2,
            contenu="docs/alliance_dalles_tournantes.html"
        ),
        Document(
            "Note de la grille", R.drawable.icone_doc15, R.drawable.papier2,
            contenu="docs/note_grille.html"
        ),
        Document(
            "Note du mur de constellations", R.drawable.icone_doc10, R.drawable.papier2,
            contenu="docs/note_constellations.html"
        ),
    )

    /**
     * ===================================================================================
     * V. Classeurs
     * ===================================================================================
     *
     * Liste des classeurs. Chaque classeur possède une liste de documents ouvrable.
     * Pour le format d'un document html, renseigne l'attribut "urlHtml" avec le chemin
     * du document html.
     *
     * EXEMPLE :Si le document se trouve dans le dossier mes_docs, alors indique
     * mes_docs/document.html
     */
    val carnetExplorateur: Classeur = Classeur(
        nom = "Carnet de l'Explorateur",
        icone = R.drawable.icone_carnet,
        documents = listOf(
            Document(
                "Les sortilèges",
                R.drawable.icone_carnet_sortileges,
                R.drawable.papier1,
                contenu ="docs/carnet_sortilege.html",
                format = DocFormat.Html
            ),
            Document(
                "La dimension Qinqo",
                R.drawable.icone_carnet_qinqo,
                R.drawable.papier1,
                contenu="docs/carnet_dimension_qinqo.html",
                format = DocFormat.Html
            ),
            Document(
                "Les animaux",
                R.drawable.icone_carnet_animaux,
                R.drawable.papier1,
                contenu="docs/carnet_animaux.html",
                format = DocFormat.Html
            ),
            Document(
                "Inscriptions qinqoises",
                R.drawable.icone_gravures,
                R.drawable.papier1,
                contenu="docs/carnet_gravures_qinqoises.html",
                format = DocFormat.Html
            ),
            Document(
                "L'odyssée de Justin I - Les débuts",
                R.drawable.icone_carnet_debut,
                R.drawable.papier1,
                contenu="docs/carnet_justin_1_debut.html",
                format = DocFormat.Html
            ),
            Document(
                "L'odyssée de Justin II - Le prof",
                R.drawable.icone_carnet_prof,
                R.drawable.papier1,
                contenu="docs/carnet_justin_2_prof.html",
                format = DocFormat.Html
            ),
            Document(
                "L'odyssée de Justin III - La cavale",
                R.drawable.icone_carnet_cavale,
                R.drawable.papier1,
                contenu="docs/carnet_justin_3_cavale.html",
                format = DocFormat.Html
            ),
            Document(
                "L'odyssée de Justin IV - L'ascension",
                R.drawable.icone_carnet_ascension,
                R.drawable.papier1,
                contenu="docs/carnet_justin_4_assenssion.html",
                format = DocFormat.Html
            )
        )
    )

    /**
     * ===================================================================================
     * VI. Cases
     *
     * ===================================================================================
     */

    // Cases reconnues par leurs phrases, avec les clefs qu'elles déclenchent et leur contexte.
    val casesReconnaissables: List<CaseReconnaissable> = listOf(
        // Bureaux
        CaseReconnaissable(
            phrases = listOf("tiens, quelqu’un m’a glissé un mot !"), // Le texte
            clefs = listOf(ItemReconnaissable(
                typeItem = "SPECIAL", nomItem = "Debut version complète papier"), ItemReconnaissable(
                typeItem = "LIEU", nomItem = "Post-it"
            )), // 2 clefs à associer à la phrase
            dimension = ContexteQinqo.BUREAUX
        ),
        CaseReconnaissable(
            phrases = listOf("ça alors ! on a mis un mot sous ma porte."), // Le texte
            clefs = listOf(ItemReconnaissable(
                typeItem = "SPECIAL", nomItem = "Debut version complète numérique"), ItemReconnaissable(
                typeItem = "LIEU", nomItem = "Post-it"
            )), // 2 clefs à associer à la phrase
            dimension = ContexteQinqo.BUREAUX
        ),
        CaseReconnaissable(
            phrases = listOf("Il y a une note qui a été déposée pour moi."), // Le texte
            clefs = listOf(ItemReconnaissable(
                typeItem = "SPECIAL", nomItem = "Debut version démo numérique"), ItemReconnaissable(
                typeItem = "LIEU", nomItem = "Post-it"
            )), // 2 clefs à associer à la phrase
            dimension = ContexteQinqo.BUREAUX
        ),





         // La brèche

        CaseReconnaissable(
            phrases = listOf("Comment je", "vais faire pour"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "La Brèche"
                )
            ),
            dimension = ContexteQinqo.LABRECHE
        ),


     // Plage de l'île

        CaseReconnaissable(
            phrases = listOf("je pense que", "je ferais bien de suivre"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Plage de l'île"
                )
            ),
            dimension = ContexteQinqo.CHAMPS
        ),


        // Champs
        CaseReconnaissable(
            phrases = listOf("Tous des ordures,", "ceux qui parlent"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Canalisation du champ de Vile-Motte"
                )
            ),
            dimension = ContexteQinqo.CHAMPS
        ),
        CaseReconnaissable(
            phrases = listOf("il faut vraiment,", "que j’arrive à trouver"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Canalisation du champ en jachère"
                )
            ),
            dimension = ContexteQinqo.CHAMPS
        ),
        CaseReconnaissable(
            phrases = listOf("Hors de", "question d’entrer", "là-dedans sans"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Entrée de la grotte"
                )
            ),
            dimension = ContexteQinqo.CHAMPS
        ),

        // Disques rotatif
        CaseReconnaissable(
            phrases = listOf("ça c’est", "intéressant.", "Reste à savoir comment"),
            clefs = listOf(ItemReconnaissable(
                typeItem = "LIEU",
                nomItem = "Disques rotatifs"
            ), ItemReconnaissable(
                typeItem = "SPECIAL",
                nomItem = "Passage version complète")),
            dimension = ContexteQinqo.EGLISE
        ),
        CaseReconnaissable(
            phrases = listOf("à chaque fois", "que je découvre quelque"),
            clefs = listOf(ItemReconnaissable(
                typeItem = "LIEU",
                nomItem = "Plaque métallique"
            ), ItemReconnaissable(
                typeItem = "SPECIAL",
                nomItem = "Passage version complète")),
            dimension = ContexteQinqo.EGLISE
        ),
        // Peinture
        CaseReconnaissable(
            phrases = listOf("en vrai, que ce", "soit sur U ou ici, absolument"),
            clefs = listOf(ItemReconnaissable(
                typeItem = "LIEU",
                nomItem = "Peinture"
            ), ItemReconnaissable(
                typeItem = "SPECIAL",
                nomItem = "Passage version complète")),
            dimension = ContexteQinqo.EGLISE
        ),

        // Ecran église
        CaseReconnaissable(
            phrases = listOf("Je vais m’arrêter un", "peu de fouiller dans"),
            clefs = listOf(ItemReconnaissable(
                typeItem = "LIEU",
                nomItem = "Écran de l'église"
            ), ItemReconnaissable(
                typeItem = "SPECIAL",
                nomItem = "Passage version complète")),
            dimension = ContexteQinqo.EGLISE
        ),

    // Canalisation sous l'église
        CaseReconnaissable(
            phrases = listOf("Rejoindre mon", "village, C’est de", "l’autre côté de"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Canalisation sous l'église"
                )
            ),

            dimension = ContexteQinqo.EGLISE
        ),

        // Sous l'église
        CaseReconnaissable(
            phrases = listOf("Tiens, regarde.", "Ce boîtier doit servir"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Alimentation du téléphérique"
                )
            ),

            dimension = ContexteQinqo.SOUS_EGLISE
        ),

        CaseReconnaissable(
            phrases = listOf("ça doit être le paNNeau", "de contrôle. J’espère que"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Tableau de bord du téléphérique"
                )
            ),

            dimension = ContexteQinqo.SOUS_EGLISE
        ),


        // Observatoire
        CaseReconnaissable(
            phrases = listOf("Elle a renversé en", "s’éclipsant toutes ses potions"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Constellations"
                )
            ),

            dimension = ContexteQinqo.OBSERVATOIRE
        ),


        CaseReconnaissable(
            phrases = listOf("Ben ! comme", "ça, comme tout", "le monde !"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Compter sur ses doigts"
                )
            ),

            dimension = ContexteQinqo.OBSERVATOIRE
        ),
        CaseReconnaissable(
            phrases = listOf("ça a l’air rude", "le qinqois."),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Écran de l'observatoire"
                )
            ),

            dimension = ContexteQinqo.OBSERVATOIRE
        ),
        CaseReconnaissable(
            phrases = listOf("C’est une", "langue sans aucune", "nuance. Tout est toujours"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Écran de l'observatoire"
                )
            ),

            dimension = ContexteQinqo.OBSERVATOIRE
        ),

        // Bibliotheque de l'observatoire
        CaseReconnaissable(
            phrases = listOf("c’est pour ça", "révoltés la", "fois aux côtés de"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Bibliothèque de l'Observatoire"
                )
            ),

            dimension = ContexteQinqo.OBSERVATOIRE
        ),

        // Observatoire
        CaseReconnaissable(
            phrases = listOf("en tout cas,", "tu as raison de", "ne pas aCCepter ça"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Pierre tombale"
                )
            ),

            dimension = ContexteQinqo.OBSERVATOIRE
        ),






        // Cite sans langage
        CaseReconnaissable(
            phrases = listOf("Oh génial !", "Je me ferais bien", "une petite partie !"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Jeu du Klipoc"
                )
            ),

            dimension = ContexteQinqo.CITE_SANSLANGAGE
        ),
        CaseReconnaissable(
            phrases = listOf("Ils sont", "rigolos tes", "raCCourcis", "à toi."),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Gravure du gouffre"
                )
            ),

            dimension = ContexteQinqo.CITE_SANSLANGAGE
        ),

        // Escalier naturel de la cite sans langage
        CaseReconnaissable(
            phrases = listOf("le jour se lève", "casse-pattes. On va"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Canalisation sur la pente"
                )
            ),

            dimension = ContexteQinqo.CITE_SANSLANGAGE
        ),


        CaseReconnaissable(
            phrases = listOf("il faut vraiment qu’on", "passe par là. Hors de"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Code de la grille"
                )
            ),

            dimension = ContexteQinqo.CITE_SANSLANGAGE
        ),

        // Plage de l'ile eglise
        CaseReconnaissable(
            phrases = listOf("Bon ! au moins,", "l’eau était", "boNNe."),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Canalisation vers la statue"
                )
            ),

            dimension = ContexteQinqo.PLAGEEGOUT
        ),
        CaseReconnaissable(
            phrases = listOf("Cette statue...", "J’En ai déjà entendu parler", "ou je rêve ?"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Statue"
                )
            ),

            dimension = ContexteQinqo.PLAGEEGOUT
        ),


        // Cite des enfants
        CaseReconnaissable(
            phrases = listOf("Soudain mon regard fut coMMe", "attiré par une simple"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Feuille dans les bois"
                )
            ),

            dimension = ContexteQinqo.CITE_ENFANTS
        ),
        CaseReconnaissable(
            phrases = listOf("Gargapenca !", "je t’ai enfin", "trouvé !"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Stèle brisée"
                )
            ),

            dimension = ContexteQinqo.CITE_ENFANTS
        ),
        CaseReconnaissable(
            phrases = listOf("J’y suis", "peux y chercher", "livre comprè", "dans ma"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Bibliothèque de l'Île du Savoir"
                )
            ),

            dimension = ContexteQinqo.VILLAGE_COPLI
        ),

        // Autel sacrificiel
        CaseReconnaissable(
            phrases = listOf("ça doit sûrement", "être un temple,", "pas vrai ?"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Prison sacrificielle"
                )
            ),

            dimension = ContexteQinqo.AUTEL_SACRIFICIEL
        ),
        CaseReconnaissable(
            phrases = listOf("tu es franchement", "suffisant. tu ne,", "coNNais rien de"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Prison sacrificielle"
                )
            ),

            dimension = ContexteQinqo.AUTEL_SACRIFICIEL
        ),
        CaseReconnaissable(
            phrases = listOf("Et pourtant, ça", "maintient l’ordre."),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Prisonnier desséché"
                )
            ),

            dimension = ContexteQinqo.AUTEL_SACRIFICIEL
        ),
        // Maison de Justin
        CaseReconnaissable(
            phrases = listOf("Ce tiroir-là, par exemple…", "c’est évident qu’il est"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Tiroir de la cache de Justin"
                )
            ),

            dimension = ContexteQinqo.CACHE_JUSTIN
        ),

        // Maison de Felicien
        CaseReconnaissable(
            phrases = listOf("Ce coffre", "fait paratoNNerre.", "je vais rester un peu"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Coffre-fort"
                )
            ),

            dimension = ContexteQinqo.CACHE_FELICIEN
        ),

        // Prison
        CaseReconnaissable(
            phrases = listOf(
                "La suite s’aNNonce",
                "cauchemardesque. Je",
                "dois sortir d’ici."
            ),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Serrure de prison"
                )
            ),

            dimension = ContexteQinqo.PRISON
        ),

        // Mines
        CaseReconnaissable(
            phrases = listOf("Génial, je", "l’ai trouvé. Le carnet", "disait qu’on pouvait"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Cuve d'eau"
                )
            ),

            dimension = ContexteQinqo.MINES
        ),
        // Tunnels des mines
        CaseReconnaissable(
            phrases = listOf(
                "Drôle d’agencement.",
                "On dirait bien que tous ces",
            ),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Cercle d'incantation astral"
                )
            ),

            dimension = ContexteQinqo.TUNNELS_MINES
        ),

        CaseReconnaissable(
            phrases = listOf("Des pierres d’enchantement…", "évideMMent ! toute une collection de"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Pierres d'enchantement"
                )
            ),

            dimension = ContexteQinqo.TUNNELS_MINES
        ),

        CaseReconnaissable(
            phrases = listOf("Ah c’est pas vrai !", "Impossible d’ouvrir", "ce truc"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Porte rouillée"
                )
            ),

            dimension = ContexteQinqo.TUNNELS_MINES
        ),

        CaseReconnaissable(
            phrases = listOf("Voilà la dalle d’invocation !", "toute l’énergie de la mine."),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Dalle invocatoire"
                )
            ),

            dimension = ContexteQinqo.TUNNELS_MINES
        ),

        CaseReconnaissable(
            phrases = listOf("On dirait qu’il a", "arraché une partie du passage."),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "LIEU",
                    nomItem = "Trou bleu"
                )
            ),

            dimension = ContexteQinqo.TUNNELS_MINES
        ),




        /**
         * =================================================================================
         *                  RENCONTRES
         * =================================================================================
         */
        // Champs
        CaseReconnaissable(
            phrases = listOf("Tiens donc !", "La salutation aux", "chiens"),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "PERSONNAGE",
                    nomItem = "Vile-Motte, l’agriculteur"
                )
            ),

            dimension = ContexteQinqo.CHAMPS
        ),
        //eglise
        CaseReconnaissable(
            phrases = listOf("Bon je vais", "peut être avoir", "plus de chance."),
            clefs = listOf(ItemReconnaissable(
                typeItem = "PERSONNAGE",
                nomItem = "Chichiteuse, la clerc"
            ),
                ItemReconnaissable(
                    typeItem = "SPECIAL",
                    nomItem = "Passage version complète")),
            dimension = ContexteQinqo.EGLISE
        ),
        //observatoire
        CaseReconnaissable(
            phrases = listOf(
                "Non, un nouveau",
                "télescope révolu-",
                "tionnaire. Mais pour "
            ),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "PERSONNAGE",
                    nomItem = "Biglette, l'assistant de l'astrologue"
                )
            ),

            dimension = ContexteQinqo.OBSERVATOIRE
        ),

        CaseReconnaissable(
            phrases = listOf("Ah bon !", "écoute", "quand même", "te voir"),
            clefs = listOf(ItemReconnaissable(
                typeItem = "PERSONNAGE",
                nomItem = "Pis-Poche, l'enfant"
            )),
            dimension = ContexteQinqo.CITE_ENFANTS
        ),
        CaseReconnaissable(
            phrases = listOf("ça va ?", "tu tiens le coup ?"),
            clefs = listOf(ItemReconnaissable(
                typeItem = "PERSONNAGE",
                nomItem = "Rouillaude, la geôlière"
            )),
            dimension = ContexteQinqo.PRISON
        ),

        /**
         * =================================================================================
         *                  SOUS QUÊTES
         * =================================================================================
         */
        // Refuge des Sans-langage
        CaseReconnaissable(
            phrases = listOf("Je suis dans", "une sorte de", "refuge de"),
            clefs = listOf(ItemReconnaissable(
                typeItem = "DOCUMENT",
                nomItem = "L'Alliance des Rombas et des Sans-Langage"
            )),
            dimension = ContexteQinqo.SOUS_EGLISE
        ),


        CaseReconnaissable(
            phrases = listOf(
                "a enfin",
                "exprimer",
                "nos idées.",
                "poésie à nos",
                "toutes les"
            ),
            clefs = listOf(ItemReconnaissable(
                typeItem = "DOCUMENT",
                nomItem = "L'impact des marées sur les océans"
            )),
            dimension = ContexteQinqo.OBSERVATOIRE
        ),
        CaseReconnaissable(
            phrases = listOf("ça a l’air pas mal, ça.", "« des diplomates et des lunes » par "),
            clefs = listOf(
                ItemReconnaissable(
                    typeItem = "DOCUMENT",
                    nomItem = "Des diplomates et des lunes"
                )
            ),
            dimension = ContexteQinqo.VILLAGE_COPLI
        ),
        // Village alché
        CaseReconnaissable(
            phrases = listOf("Les presses à tortépiges", "Le secret de longévit"),
            clefs = listOf(ItemReconnaissable(
                typeItem = "DOCUMENT",
                nomItem = "Les excès des Alchés"
            )),
            dimension = ContexteQinqo.VILLAGE_ALCHE
        ),
        CaseReconnaissable(
            phrases = listOf("C’est une lettre", "de la feMMe de justin !"),
            clefs = listOf(ItemReconnaissable(
                typeItem = "DOCUMENT",
                nomItem = "Limaçone quitte Justin"
            )),
            dimension = ContexteQinqo.VILLAGE_ALCHE
        ),
        CaseReconnaissable(
            phrases = listOf(
                "Ce monstre a explosé",
                "le coffre coMMe si",
            ),
            clefs = listOf(ItemReconnaissable(
                typeItem = "DOCUMENT",
                nomItem = "Rapport d'opération lunaire"
            )),
            dimension = ContexteQinqo.VILLAGE_ALCHE
        ),
        CaseReconnaissable(
            phrases = listOf(
                "pfff !! tout ça au",
                "milieu de tant de beauté.",
            ),
            clefs = listOf(ItemReconnaissable(
                typeItem = "DOCUMENT",
                nomItem = "Panneau sur les détroits"
            )),
            dimension = ContexteQinqo.AUTEL_SACRIFICIEL
        ),
        CaseReconnaissable(
            phrases = listOf(
                "même ici il",
                "a caché ce qui pouvait",
            ),
            clefs = listOf(ItemReconnaissable(
                typeItem = "DOCUMENT",
                nomItem = "La fille cachée de Justin"
            )),
            dimension = ContexteQinqo.CACHE_JUSTIN
        ),
        CaseReconnaissable(
            phrases = listOf(
                "bingo !",
                "et je pense avoir",
                "fait le tour de cet",
            ),
            clefs = listOf(ItemReconnaissable(
                typeItem = "DOCUMENT",
                nomItem = "La vérité sur le génocide alché"
            )),
            dimension = ContexteQinqo.CACHE_JUSTIN
        ),
        // Cache de Félicien
        CaseReconnaissable(
            phrases = listOf(
                "cette fois-ci, Tu ne",
                "vas pas t’en tirer coMMe ça,",
            ),
            clefs = listOf(ItemReconnaissable(
                typeItem = "DOCUMENT",
                nomItem = "Le vol du Carnet de l'Explorateur"
            )),
            dimension = ContexteQinqo.CACHE_FELICIEN
        ),
        CaseReconnaissable(
            phrases = listOf(
                "Ce lieu m’aPPartient.",
                "cesse iMMédiatement",
                "de le profaner."
            ),
            clefs = listOf(ItemReconnaissable(
                typeItem = "DOCUMENT",
                nomItem = "Une influence chevalière"
            )),
            dimension = ContexteQinqo.CACHE_FELICIEN
        ),
        CaseReconnaissable(
            phrases = listOf(
                "Tiens qu’est-ce qu’on a là !",
                "ces registres promettent",
            ),
            clefs = listOf(ItemReconnaissable(
                typeItem = "DOCUMENT",
                nomItem = "Registres miniers révélant le complot"
            )),
            dimension = ContexteQinqo.TUNNELS_MINES
        ),



        /**
         * =================================================================================
         *                  CLASSES SCENARISTIQUES ASSOCIEES AUX PNJ
         * =================================================================================
         */
        // Eglise
        CaseReconnaissable(
            phrases = listOf("Euhm ! Vous", "comprenez ce", "que je dis ?"),
            clefs = listOf(ItemReconnaissable(      typeItem = "SPECIAL", nomItem = "Pretre incomprehensible")),
            dimension = ContexteQinqo.EGLISE
        ),
        CaseReconnaissable(
            phrases = listOf("Ah ben", "justement !", "ça tombe", "bien."),
            clefs = listOf(ItemReconnaissable(      typeItem = "SPECIAL", nomItem = "Pretresse incomprehensible"),ItemReconnaissable(
                typeItem = "SPECIAL",
                nomItem = "Passage version complète")),
            dimension = ContexteQinqo.EGLISE
        ),
        CaseReconnaissable(
            phrases = listOf("ah bonjour,", "on aimerait", "juste avoir un petit", "renseignement."),
            clefs = listOf(ItemReconnaissable(      typeItem = "SPECIAL", nomItem = "Astrologue incomprehensible")),
            dimension = ContexteQinqo.OBSERVATOIRE
        ),
        CaseReconnaissable(
            phrases = listOf(
                "Scanne immédiatement cette case.",
                "tu es en prison !",
                "Tes effets ont été confisqués."
            ),
            clefs = listOf(ItemReconnaissable(      typeItem = "SPECIAL", nomItem = "Prison")),
            dimension = ContexteQinqo.PRISON
        ),
        // Village coplis
        CaseReconnaissable(
            phrases = listOf("vous pouvez", "peut-être m’aider !", "au fait, vous auriez"),
            clefs = listOf(ItemReconnaissable(      typeItem = "SPECIAL", nomItem = "Copli incompréhensible")),
            dimension = ContexteQinqo.VILLAGE_COPLI
        ),

        /**
         *
         *  Fins
         *
         */


        CaseReconnaissable(
            phrases = listOf("Félicitations, tu as atteint la fin", "monarchie éclairée »"),
            clefs = listOf(ItemReconnaissable(      typeItem = "SPECIAL", nomItem = "réinitialiser fins")),
            dimension = ContexteQinqo.TUNNELS_MINES
        ),
        CaseReconnaissable(
            phrases = listOf("Les années m’ont appris à croire en mes choix. Dans la mine, déjà"),
            clefs = listOf(ItemReconnaissable(      typeItem = "SPECIAL", nomItem = "réinitialiser fins")),
            dimension = ContexteQinqo.TUNNELS_MINES
        ),
        CaseReconnaissable(
            phrases = listOf("Félicitations !", "Tu viens d’atteindre la fin « essor bourgeois »."),
            clefs = listOf(ItemReconnaissable(      typeItem = "SPECIAL", nomItem = "réinitialiser fins")),
            dimension = ContexteQinqo.TUNNELS_MINES
        ),
        CaseReconnaissable(
            phrases = listOf("la paix s’était installée. elle avait apporté avec elle tout ce qu’on pouvait attendre"),
            clefs = listOf(ItemReconnaissable(      typeItem = "SPECIAL", nomItem = "réinitialiser fins")),
            dimension = ContexteQinqo.TUNNELS_MINES
        ),
        CaseReconnaissable(
            phrases = listOf("Tu as provoqué la fin « ArmageDDon »."),
            clefs = listOf(ItemReconnaissable(      typeItem = "SPECIAL", nomItem = "réinitialiser fins")),
            dimension = ContexteQinqo.TUNNELS_MINES
        ),
        CaseReconnaissable(
            phrases = listOf("c’est qu’une telle tragédie - aussi dramatique et aussi totale "),
            clefs = listOf(ItemReconnaissable(      typeItem = "SPECIAL", nomItem = "réinitialiser fins")),
            dimension = ContexteQinqo.TUNNELS_MINES
        ),
        CaseReconnaissable(
            phrases = listOf("Bravo !!", "Tu as débloqué la fin", "« équilibre des forces »."),
            clefs = listOf(ItemReconnaissable(      typeItem = "SPECIAL", nomItem = "réinitialiser fins")),
            dimension = ContexteQinqo.TUNNELS_MINES
        ),
        CaseReconnaissable(
            phrases = listOf("Alors oui, il reste une guerre.", "Une guerre sourde, du quotidien"),
            clefs = listOf(ItemReconnaissable(      typeItem = "SPECIAL", nomItem = "réinitialiser fins")),
            dimension = ContexteQinqo.TUNNELS_MINES
        ),



        /**
         * =================================================================================
         *                  AUTRES CASE SIMPLE
         * =================================================================================
         */

        CaseReconnaissable(
            phrases = listOf("Tu viens de vraiment loin,", "gamin. En une"),
            clefs = symboles("qh"),
            dimension = ContexteQinqo.CHAMPS
        ),
        CaseReconnaissable(
            phrases = listOf("depuis que c’est arrivé",  "tout est devenu"),
            clefs = symboles("Jqh", "g-i"),
            dimension = ContexteQinqo.CHAMPS
        ),
        CaseReconnaissable(
            phrases = listOf("On va dire", "que c’est La", "bonne direction."),
            clefs = symboles("WV"),
            dimension = ContexteQinqo.GROTTE
        ),
        CaseReconnaissable(
            phrases = listOf("tour n’en cache", "pas un autre."),
            clefs = symboles("O"),
            dimension = ContexteQinqo.EGLISE
        ),
        CaseReconnaissable(
            phrases = listOf("Bonjour !", "Vous M’entendez ?"),
            clefs = symboles(">:"),
            dimension = ContexteQinqo.EGLISE
        ),
        CaseReconnaissable(
            phrases = listOf("Ces vitraux", "m’en apprendront", "peut-être plus sur"),
            clefs = symboles("klm"),
            dimension = ContexteQinqo.EGLISE
        ),
        CaseReconnaissable(
            phrases = listOf("Je me demande", "bien ce que peuvent."),
            clefs = symboles("6987", "cBE"),
            dimension = ContexteQinqo.EGLISE
        ),
        CaseReconnaissable(
            phrases = listOf("Ce qu’il y a", "de rassurant c’est", "que sur les vitraux"),
            clefs = symboles("B6on"),
            dimension = ContexteQinqo.EGLISE
        ),
        CaseReconnaissable(
            phrases = listOf("on se croirait au", "Moyen Âge avec toutes ces"),
            clefs = symboles("B<", "B0cDB<"),
            dimension = ContexteQinqo.EGLISE
        ),

        CaseReconnaissable(
            phrases = listOf("On dirait", "que cet endroit", "est abandonné."),
            clefs = symboles("96E"),
            dimension = ContexteQinqo.SOUS_EGLISE
        ),
        // Observatoire
        CaseReconnaissable(
            phrases = listOf("ça rend les", "qinqovards abrupts.", "j’ai l’impression."),
            clefs = symboles("GfM"),
            dimension = ContexteQinqo.OBSERVATOIRE
        ),
        // CITE SANS LANGAGE
        CaseReconnaissable(
            phrases = listOf("ça alors,", "Regardez-moi ça…", "C’est casse", "pattes", "J’y crois pas,", "elle est revenue."),
            clefs = symboles("6U"),
            dimension = ContexteQinqo.CITE_SANSLANGAGE
        ),
        CaseReconnaissable(
            phrases = listOf("Excellente idée !", "j’ai envie d’en savoir"),
            clefs = symboles("WB]l"),
            dimension = ContexteQinqo.CITE_SANSLANGAGE
        ),
        CaseReconnaissable(
            phrases = listOf("Pourquoi il y", "a des écriteaux en", "qinqois"),
            clefs = listOf(
                ItemReconnaissable(      typeItem = "SYMBOLE", nomItem = "q",),
                ItemReconnaissable(      typeItem = "SYMBOLE", nomItem = "p"),
                ItemReconnaissable(      typeItem = "SYMBOLE", nomItem = "g"),
                ItemReconnaissable(      typeItem = "SYMBOLE", nomItem = "-"),
                ItemReconnaissable(      typeItem = "SYMBOLE", nomItem = "i"),
                ItemReconnaissable(      typeItem = "SPECIAL", nomItem = "Marchand incompréhensible")
            ),
            dimension = ContexteQinqo.CITE_SANSLANGAGE
        ),
        CaseReconnaissable(
            phrases = listOf("Je me demande", "de plus en plus si je", "suis dans le bon camp."),
            clefs = symboles("kcG"),
            dimension = ContexteQinqo.CITE_SANSLANGAGE
        ),
        // CITE DES ENFANTS
        CaseReconnaissable(
            phrases = listOf("C’est à cause", "des mines, pas", "vrai ?"),
            clefs = symboles("}|", "B7cE}", "gB;{~", "B;_Z"),
            dimension = ContexteQinqo.CITE_ENFANTS
        ),
        CaseReconnaissable(
            phrases = listOf("Oui, souvent.", "Mais pas que."),
            clefs = symboles("}|", "B7cE}", "gB;{~", "B;_Z"),
            dimension = ContexteQinqo.CITE_ENFANTS
        ),
        CaseReconnaissable(
            phrases = listOf("Je vous fais", "un calin au retour", "si vous voulez."),
            clefs = listOf(
                ItemReconnaissable(      typeItem = "SYMBOLE", nomItem = "#"),
                ItemReconnaissable(      typeItem = "SPECIAL", nomItem = "Gardes incomprehensible")
            ),
            dimension = ContexteQinqo.CITE_ENFANTS
        ),



        // prison
        CaseReconnaissable(
            phrases = listOf("faites fausse", "Il m’a forcé", "jamais été", "camp. Pendant"),
            clefs = symboles("!X\\"),
            dimension = ContexteQinqo.PRISON
        ),

        CaseReconnaissable(
            phrases = listOf("Je dois être", "sur la bonne Piste."),
            clefs = symboles("0La"),
            dimension = ContexteQinqo.VILLAGE_COPLI
        ),
        CaseReconnaissable(
            phrases = listOf("On dirait que chaque", "stand raconte une histoire"),
            clefs = symboles("0\"V"),
            dimension = ContexteQinqo.VILLAGE_COPLI
        ),
        CaseReconnaissable(
            phrases = listOf("Non d’un", "chien ! C’est", "gigantesque !!"),
            clefs = symboles("f0da", "g0dT"),
            dimension = ContexteQinqo.VILLAGE_COPLI
        ),
        // Village alche
        CaseReconnaissable(
            phrases = listOf("c’est dingue", "même qu’il n’y ait", "pour protéger"),
            clefs = symboles("VLH"),
            dimension = ContexteQinqo.VILLAGE_ALCHE
        ),
        // Maison de Felicien
        CaseReconnaissable(
            phrases = listOf("Qu’est-ce", "que ça peut bien signifier ?"),
            clefs = symboles("f0g", "^k", "wQ"),
            dimension = ContexteQinqo.CACHE_FELICIEN
        ),
    )

    /**
     * Expressions en qinqois et leur traduction en français.
     */
      val expressionsTraduites: List<ExpressionTraduite> = listOf(
        ExpressionTraduite("B7jB<jB8cE", "[B]les [7]Alchés [j]et [B]les [<]dieux [j]et [B]les [8]Coplis [c]sont [E]alliés"),
        ExpressionTraduite("B6cDB7jB8", "[B]les [6]Sans-Langage [c]sont [D]soumis [B]aux [7]Alchés [j]et [B]aux [8]Coplis"),
        ExpressionTraduite("B<SJvB0", "[B]les [<]dieux [S]avaient [J]donné le [v]langage [B]aux [0]Hommes"),
        ExpressionTraduite("g<IevB6", "[g]Alors, la [<I]déesse de la lune (Kiki) [e]prit la [v]parole [B]des [6]Sans-Langage"),
        ExpressionTraduite("gB:d=]y", "[g]Alors [B]les [:]prêtres [d]connaissent les [=]]tuiles de pierre [y]qui ouvrent"),
        ExpressionTraduite("B8cDB7", "[B]les [8]Coplis [c]sont [D]soumis [B]aux [7]Alchés"),
        ExpressionTraduite("6ASX<I", "La [6]Sans-Langage, elle [A]n'[S]avait aucun [X]sentiment pour la [<I]déesse de la lune (Kiki)"),
        ExpressionTraduite("B7\"B0", "[B]les [7]Alchés [\"]dominent [B]les [0]Hommes"),
        ExpressionTraduite("B6AT^", "[B]les [6]Sans-Langage [A]ne [T^]parleront plus"),
        ExpressionTraduite("qpg-i", "[q]Le sac [p]de fruits [g]pour ? [i]qinstes"),
        ExpressionTraduite("B7cE}", "[B]les [7]Alchés [c]sont l'[E]ami du [}]mineur"),
        ExpressionTraduite("gB;{~", "[g]alors [B]ses [;]enfants [{]vont à la [~]Cité des Enfants"),
        ExpressionTraduite("B#XB;", "[B]les [#]soldats [X]aiment [B]les [;]enfants"),

        ExpressionTraduite("B0KB<", "[B]Les [0]hommes [K]obéissent [B]aux [<]dieux"),

        ExpressionTraduite("cDB<", "[c]sont [D]soumis [B]aux [<]dieux"),
        ExpressionTraduite("cEB6", "[c]est [E]ami [B]des [6]Sans-Langage"),
        ExpressionTraduite("v2B6", "un [v]langage [2]étranger [B]aux [6]Sans-Langage"),
        ExpressionTraduite("B9lm", "[B]Les [9]Rombas [l]descendent [m]du ciel"),
        ExpressionTraduite("B;_Z", "[B]les [;]enfants [_]trouvent la [Z]paix"),
        ExpressionTraduite("f0da", "[f]si un [0]homme [d]a un [a]livre"),
        ExpressionTraduite("g0dT", "[g]alors un [0]homme [d]a un [T]avenir"),
        ExpressionTraduite("Jqh", "[J]cède le [q]sac de [h]Djad"),
        ExpressionTraduite("vB6", "la [v]parole [B]des [6]Sans-Langage"),
        ExpressionTraduite("]'l", "la []]pierre [']tombale [l]s'abaisse"),
        ExpressionTraduite("C7|", "Le [C]chef [7]alché [|]trépasse"),
        ExpressionTraduite("\"B0", "[\"]domine [B]les [0]hommes"),
        ExpressionTraduite("B0*", "[B]Les [0]hommes [*]se font la guerre"),
        ExpressionTraduite("B7)", "[B]Les [7]Alchés [)]disparaissent"),
        ExpressionTraduite("7[I", "[7]Alché: le [[]salut de la [I]lune"),
        ExpressionTraduite("8[m", "[8]Copli: le [[]salut du [m]ciel"),
        ExpressionTraduite("9[}", "[9]Romba: le [[]salut au [}]mineur"),
        ExpressionTraduite("6[]", "[6]Sans-Langage: le [[]salut des []]pierres"),
        ExpressionTraduite("4[\\", "[4]Banni: le [[]salut des [\\]chiens"),
        ExpressionTraduite("=]y", "[=]]tuiles de pierre [y]qui ouvrent"),
        ExpressionTraduite("qh", "[q]sac de [h]Djad"),
        ExpressionTraduite("g-i", "[g]pour ? [i]qinstes"),
        ExpressionTraduite("WV", "[V]Bête [W]dangereuse"),
        ExpressionTraduite("klm", "[k]Félicien [l]descend du [m]ciel"),
        ExpressionTraduite("B6on", "[B]les [6]Sans-Langage [o]travaillent aux [n]champs"),
        ExpressionTraduite("6987", "[6]Sans-Langage, [9]Rombas, [8]Coplis et [7]Alchés"),
        ExpressionTraduite("cBE", "[c]sont [B]des [E]alliés"),
        ExpressionTraduite("cD", "[c]sont [D]soumis"),
        ExpressionTraduite("DB<", "[D]soumis [B]aux [<]dieux"),
        ExpressionTraduite("BI\"0", "[B]Les [I]lunes [\"]dominent chaque [0]homme"),
        ExpressionTraduite("69EZ", "[6]Sans-Langage, [9]Romba, [E]Allié et [Z]Libre"),
        ExpressionTraduite("Pl15", "[P]Le soleil [l]descend sur la [1]terre pour le [5]paysan"),
        ExpressionTraduite("96E", "[E]Alliance [9]Rombas [6]Sans-Langage"),

        ExpressionTraduite("b$", "[b]Notre grade [$]s\'accroît"),
        ExpressionTraduite("B0D$", "Le nombre [B]des [0]hommes [D]que nous contrôlons [$]croît"),
        ExpressionTraduite("B<", "[B]les [<]dieux"),
        ExpressionTraduite("B0", "[B]les [0]Hommes"),
        ExpressionTraduite("B8", "[B]les [8]Coplis"),
        ExpressionTraduite("B9", "[B]les [9]Rombas"),
        ExpressionTraduite("B6", "[B]les [6]Sans-Langage"),
        ExpressionTraduite("GB7", "[G]l\'autorité [B]aux [7]Alchés"),
        ExpressionTraduite("B7", "[B]les [7]Alchés"),
        ExpressionTraduite("SJG", "[S]avaient [J]confié [G]l\'autorité"),
        ExpressionTraduite("SJ", "[S]avaient [J]donné"),

        ExpressionTraduite("o(", "[o]travaillent à la [(]mine"),
        ExpressionTraduite("Mh", "[M]sèment des [h]céréales"),
        ExpressionTraduite("<I", "[<I]déesse de la lune (Kiki)"),
        ExpressionTraduite("SX6", "[X]aimait [S]jadis une [6]Sans-Langage"),
        ExpressionTraduite("ASX", "[A]n'[S]avait aucun [X]sentiment pour"),
        ExpressionTraduite("T^", "[T^]parleront"),
        ExpressionTraduite("RL", "[R]Je [L]veux que"),
        ExpressionTraduite("]'", "la []]pierre [']tombale"),
        ExpressionTraduite("{1", "[{]arrivent sur [1]Qinqo"),
        ExpressionTraduite("C7", "Le [C]chef [7]alché"),
        ExpressionTraduite("cG", "[c]est [G]légitime"),
        ExpressionTraduite("cE", "[c]est [E]ami"),
        ExpressionTraduite("&J", "[&]Justin [J]donne"),
        ExpressionTraduite("v2", "un [v]langage [2]étranger"),
        ExpressionTraduite("ym", "[y]ouvre [m]le ciel"),
        ExpressionTraduite("lm", "[l]descendre [m]du ciel"),
        ExpressionTraduite("Kk", "[K]obéissent à [k]Félicien"),
        ExpressionTraduite("\$m", "[$]monte [m]au ciel"),
        ExpressionTraduite("Ac", "[A]n'[c]est pas"),
        ExpressionTraduite("WB]l", "[W]Danger ! [B]Les []]pierres [l]chutent"),
        ExpressionTraduite("qp", "[q]Le sac [p]de fruits"),
        ExpressionTraduite("kc", "[k]Félicien [c]est"),
        ExpressionTraduite("5z}", "[5]Le paysan [z]devient [}]mineur"),
        ExpressionTraduite("}|", "Le [}]mineur [|]meurt"),
        ExpressionTraduite("B}", "[B]les [}]mineurs"),
        ExpressionTraduite("B;", "[B]les [;]enfants"),
        ExpressionTraduite("{~", "[{]vont à la [~]Cité des Enfants"),
        ExpressionTraduite("_Z", "[_]trouvent la [Z]paix"),
        ExpressionTraduite("!X\\", "Ce [!]prisonnier [X]aime son [\\]chien"),
        ExpressionTraduite("X\\", "[X]aime son [\\]chien"),
        ExpressionTraduite("wQ", "[w]Sortilège [Q]foudroyant"),
        ExpressionTraduite("^k", "[^]Appeler [k]Félicien"),
        ExpressionTraduite("f0g", "[f]Si [0]individu [g]alors"),
        ExpressionTraduite("0da", "un [0]homme [d]a un [a]livre"),
        ExpressionTraduite("0dT", "un [0]homme [d]a un [T]avenir"),
        ExpressionTraduite("0\"V", "L' [0]Homme [\"]domine l' [V]animal"),
        ExpressionTraduite("0La", "L' [0]Homme [L]veut la [a]connaissance"),
        ExpressionTraduite("VLH", "La [V]bête [L]veut sa [H]mort"),
        ExpressionTraduite("LH", "[L]désire sa [H]mort"),
        ExpressionTraduite("{^Z", "[{]Va et [^]parle en [Z]paix\n" +
                "(= au revoir)\n"),
        ExpressionTraduite("6U", "[U]Cité [6]Sans-Langage"),
        ExpressionTraduite(">:", "[>]grand [:]prêtre"),

        ExpressionTraduite("GfM", "[G]légitime [f]si [M]sème"),
        ExpressionTraduite("[I", "le [[]salut de la [I]lune"),
        ExpressionTraduite("[m", "le [[]salut du [m]ciel"),
        ExpressionTraduite("[}", "le [[]salut au [}]mineur"),
        ExpressionTraduite("[]", "le [[]salut des []]pierres"),
        ExpressionTraduite("[\\", "le [[]salut des [\\]chiens"),
        ExpressionTraduite("{j^Z", "[{]Va [j]et [^]parle en [Z]paix\n" +
                "(= au revoir)"),

        ExpressionTraduite("f0JHg0z4", "[f]Si un [0]homme [JH]commet un meurtre, [g]alors cet [0]homme [z]devient [4]banni"),
        ExpressionTraduite("f0JH", "[f]Si un [0]homme [JH]comment un meurtre"),
        ExpressionTraduite("JH", "[JH]comment un meurtre"),
        ExpressionTraduite("g0z4", "[g]alors cet [0]homme [z]devient [4]banni"),
        ExpressionTraduite("0z4", "cet [0]homme [z]devient [4]banni"),
        ExpressionTraduite("z4", "[z]devient [4]banni"),

        // La pierre Matuse brisée
        ExpressionTraduite("]S.","La []]Pierre Matuse [S.] a été brisée"),

        // Quete du fil du destin pour Qinqo
        ExpressionTraduite("R{", "[R]Je [{]partis"),
        ExpressionTraduite("_]", "[_]trouver la []]pierre"),
        ExpressionTraduite("R/B", "[R]Je [/]réunissais [B]les"),
        ExpressionTraduite("=]", "[=]]fragments de pierre"),
        ExpressionTraduite("<{", "[<]Le dieu (Petrokos) [{]apparut"),
        ExpressionTraduite("j^", "[j]et [^]me parla"),
        ExpressionTraduite("fR/", "[f]Soit [R]je [/]reconstituais"),
        ExpressionTraduite("jJ", "[j]et [J]remettais"),
        ExpressionTraduite("]1", " la []]Pierre Matuse à [1]Qinqo"),
        ExpressionTraduite("fR´", "[f]Soit [R]je m\'y [´]refusais"),
        ExpressionTraduite("gRJ", "[g]Finalement, [R]j\'[J]offris"),
        ExpressionTraduite("RJ", "[R]j\'[J]offris"),
        ExpressionTraduite("]3", "[]]pierre au [3]Néant"),

        // Discussion avec Justin
        ExpressionTraduite("f{=gW", "[f]Si tu [{]vas [=]en bas, [g]alors [W]danger"),
        ExpressionTraduite("f;", "[f]Si l’[;]enfant"),
        ExpressionTraduite("X1", "[X]aime [1]Qinqo"),

        // discussion avec le clerc
        ExpressionTraduite("g;", "[g]alors l’[;]enfant"),
        ExpressionTraduite("o?", "[o]s'engage dans l’[?]armée"),
        ExpressionTraduite("B#", "[B]les [#]soldats"),

        // Histoire de la Vache
        ExpressionTraduite("VLp", "L'[V]animal [L]veut le [p]fruit"),
        ExpressionTraduite("Lp", "[L]veut le [p]fruit"),

        // Statue du Père Justin
        ExpressionTraduite("u)gN+", "Quand le [u]jour [)]disparaît, [g]alors cet [N]endroit [+]est fermé"),
        ExpressionTraduite("u)", "Quand le [u]jour [)]disparaît"),
        ExpressionTraduite("N+", "cet [N]endroit [+]est fermé"),

        ExpressionTraduite("5y2", "Le [5]paysan [y]ouvre vers [2]dehors"),
        ExpressionTraduite("EZ", "Ton [E]ami [Z]libéré"),

        // Eglise
        ExpressionTraduite("{O", "[{]vont à l’[O]église"),
        ExpressionTraduite("B:d", "[B]les [:]prêtres [d]connaissent"),
        ExpressionTraduite("B:", "[B]les [:]prêtres")
    )

    // Symboles qinqois avec leur sens, leurs synonymes et leur index dans le dictionnaire.
    val symboles: List<Symbole> = listOf(
        Symbole(
            '\n', nom = "\n", synonymes = listOf(), indexDico = 0.0
        ), Symbole(
            '0', nom = "homme",
            synonymes = listOf(
                "individu", "mâle", "personne", "individu", "être humain",
                "humain", "adulte", "gars", "type", "mec", "bonhomme", "sire",
                "personnage", "citoyen", "mortel", "bipède", "qinqovard",
                "terrien", "masculin", "brave", "gaillard", "monsieur"
            ), indexDico = 100.0
        ), Symbole(
            '1', nom = "terre",
            synonymes = listOf(
                "sol", "qinqo", "globe", "monde", "pays", "planète", "gaïa", "univers",
                "poussière", "humus", "argile", "limon", "sable", "roche",
                "continent", "nation", "pays", "territoire", "région", "contrée", "champ", "jardin"
            ), indexDico = 200.0
        ), Symbole(
            '2', nom = "extérieur",
            synonymes = listOf(
                "dehors", "environnement", "étranger", "sortie", "hors", "autre", "issue", "retrait",
                "périphérie", "alentours", "alentour", "abords", "environs", "périphérique", "éloigné", "évacuation", "export"
            ), indexDico = 201.0
        ), Symbole(
            '3', nom = "rien",
            synonymes = listOf("néant", "zéro", "vide", "nul", "nulle", "absence", "aucun", "pas un", "que dalle", "nada", "walou"),
            indexDico = 430.0
        ), Symbole(
            '4', nom = "banni",
            synonymes = listOf(
                "exilé", "proscrit", "exclu", "bannie", "ostracisé", "rejeté",
                "expulsé", "excommunié", "expatrié", "déporté", "relégué", "forbanni",
                "interdit", "mis au ban", "éloigné", "chassé", "repoussé", "banni de la communauté",
                "paria", "marginalisé", "persona non grata", "inconnu", "inconnue", "étranger", "étrangère",
                "outsider", "exogène", "immigré", "touriste", "visiteur", "invité", "hôte",
                "non-autochtone", "non-résident", "non-citoyen", "non-indigène", "personne extérieure"
            ), indexDico = 115.0
        ), Symbole(
            '5', nom = "paysan",
            synonymes = listOf(
                "agriculteur", "fermier", "cultivateur", "rural", "campagnard", "laboureur",
                "glaneur", "berger", "éleveur", "métayer", "horticulteur", "vigneron", "arboriculteur",
                "jardinier", "maraîcher", "semeur", "moissonneur", "campagnard"
            ), indexDico = 105.0
        ), Symbole(
            '6', nom = "Sans-Langage", synonymes = listOf("Sans-Langages"),
            indexDico = 120.0
        ), Symbole(
            '7', nom = "alché", synonymes = listOf("alchée", "alchés", "alchées"),
            indexDico = 121.0
        ), Symbole(
            '8', nom = "copli", synonymes = listOf("coplis"),
            indexDico = 122.0
        ), Symbole(
            '9', nom = "romba",
            synonymes = listOf("rombas"),
            indexDico = 123.0
        ), Symbole(
            ':', nom = "prêtre",
            synonymes = listOf(
                "clerc", "ecclésiastique", "ministre du culte", "pasteur", "moine", "curé",
                "abbé", "évêque", "diacre", "prélat", "sacrificateur", "officiant",
                "vicaire", "recteur", "chanoine", "pontife", "dignitaire religieux", "serviteur de Dieu",
                "homme d'église", "missionnaire", "confesseur", "aumônier", "druide", "chaman"
            ), indexDico = 110.0
        ), Symbole(
            ';', nom = "enfant",
            synonymes = listOf(
                "bambin", "bébé", "gamin", "gamine", "gosse", "môme", "mioche",
                "enfantin", "fille", "garçon", "cadet", "cadette", "descendant",
                "héritier", "héritière", "juvénile", "mineur", "jeune",   "ado", "adolescent", "préado", "nouveau-né", "nourrisson"
            ), indexDico = 101.0
        ), Symbole(
            '<', nom = "dieu", synonymes = listOf(
                "divinité", "déité", "être suprême", "créateur", "tout-puissant", "éternel", "absolu",
                "seigneur", "père céleste", "sauveur", "l'Éternel", "Yahvé", "Jéhovah", "Allah",
                "le Très-Haut", "l'Omniscient", "Démiurge", "l'Architecte", "le Grand Horloger", "déesse", "dieux"
            ), indexDico = 130.0
        ), Symbole(
            '=', nom = "bas", synonymes = listOf(
                "inférieur", "petit", "inférieure", "sous", "dessous", "infériorité",
                "subalterne", "au-dessous", "subordonné", "infime"
            ), indexDico = 212.0
        ), Symbole(
            '>', nom = "haut", synonymes = listOf(
                "supérieur", "grand", "supérieure", "sur", "dessus", "supériorité", "élevé",
                "au-dessus", "principal", "sublime"
            ), indexDico = 213.0
        ), Symbole(
            '?', nom = "armée",
            synonymes = listOf("troupe", "milice", "forces armées", "bataillon", "régiment", "caserne"),
            indexDico = 108.0
        ), Symbole(
            '@', nom = "question",
            synonymes = listOf("interrogation", "demande", "requête"),
            indexDico = 403.0
        ), Symbole(
            'A', nom = "négation",
            synonymes = listOf("non", "refus", "rejet", "interdiction", "désaccord", "objection", "contraire", "opposition", "déni"),
            indexDico = 402.0
        ), Symbole(
            'B', nom = "pluriel",
            synonymes = listOf(
                "multiple", "divers", "varié", "collectif", "nombreux", "multiplicité",
                "ensemble", "groupe", "hétérogène", "les", "des", "ces"
            ), indexDico = 401.0
        ), Symbole(
            'C', nom = "dominant",
            synonymes = listOf(
                "gagnant", "dominateur", "chef", "roi", "prince", "vainqueur", "victorieux",
                "prépondérant", "majeur", "principal", "dirigeant", "maître", "supérieur",
                "influant", "puissant", "prééminent", "autoritaire"
            ), indexDico = 500.0
        ), Symbole(
            '"', nom = "dominer",
            synonymes = listOf("gagner", "vaincre", "diriger", "maîtriser", "être supérieur", "influer", "surplomber"),
            indexDico = 701.0
        ), Symbole(
            'D', nom = "soumis",
            synonymes = listOf(
                "perdant", "défaite", "subordonné", "asservi", "obéissant",
                "docile", "passif", "dépendant", "résigné", "servile", "esclave"
            ), indexDico = 501.0
        ), Symbole(
            ',', nom = "soumettre",
            synonymes = listOf("assujettir", "dominer", "subjuguer", "contraindre", "asservir", "vaincre"),
            indexDico = 702.0
        ), Symbole(
            'E', nom = "allié",
            synonymes = listOf(
                "copain", "camarade", "aimant", "solidaire", "compagnon",
                "ami", "allié", "alliance", "partenaire", "confident", "proche", "collègue", "associé", "intime"
            ), indexDico = 503.0
        ), Symbole(
            'F', nom = "ennemi",
            synonymes = listOf(
                "adversaire", "opposant", "rival", "désuni", "divisé",
                "antagoniste", "agresseur", "hostile", "assaillant", "détracteur", "oppresseur"
            ), indexDico = 504.0
        ), Symbole(
            'G', nom = "légitime",
            synonymes = listOf("juste", "fondé", "valable", "légitimité", "justice", "pouvoir",
                "autorité", "recevable", "licite", "autorisé", "régulier", "légal", "permis", "acceptable"),
            indexDico = 502.0
        ), Symbole(
            'H', nom = "mort",
            synonymes = listOf(
                "décès", "disparition", "meurtre", "tuer", "fin", "extinction",
                "trépas", "perte", "expiration", "anéantissement", "agonie", "mise en terre"
            ), indexDico = 704.0
        ), Symbole(
            'I', nom = "lune",
            synonymes = listOf("satellite"),
            indexDico = 223.0
        ), Symbole(
            'J', nom = "donner",
            synonymes = listOf("offrir", "accorder", "remettre", "fournir", "transmettre", "attribuer", "céder", "octroyer", "allouer", "conférer"),
            indexDico = 602.0
        ), Symbole(
            'K', nom = "obéir",
            synonymes = listOf("se soumettre", "se conformer", "respecter", "suivre", "exécuter", "se conformer à", "observer"),
            indexDico = 605.0
        ), Symbole(
            'L', nom = "vouloir",
            synonymes = listOf("désirer", "souhaiter", "espérer", "ambitionner", "aspirer", "convoiter", "envisager", "préférer", "avoir l’intention", "projeter"),
            indexDico = 604.0
        ), Symbole(
            'M', nom = "semer",
            synonymes = listOf("planter", "ensemencer", "enfouir", "épandre", "disperser", "répandre", "éparpiller", "parsemer", "susciter", "provoquer", "diffuser", "engendrer", "instiller"),
            indexDico = 640.0
        ), Symbole(
            'N', nom = "lieu",
            synonymes = listOf("endroit", "emplacement", "localisation", "site", "position", "zone", "point", "secteur", "espace"),
            indexDico = 204.0
        ), Symbole(
            'O', nom = "église",
            synonymes = listOf("temple", "chapelle", "monastère", "abbaye", "basilique", "cathédrale", "paroisse", "sanctuaire", "lieu de culte", "édifice religieux"),
            indexDico = 205.0
        ), Symbole(
            'P', nom = "soleil",
            synonymes = listOf("étoile", "astre"),
            indexDico = 224.0
        ), Symbole(
            'Q', nom = "énergie",
            synonymes = listOf("électricité", "foudre", "éclair", "puissance", "force", "intensité"),
            indexDico = 307.0
        ), Symbole(
            'R', nom = "je",
            synonymes = listOf("moi", "me", "moi-même", "propre", "personnel", "mon"),
            indexDico = 400.0
        ), Symbole(
            'S', nom = "passé",
            synonymes = listOf("ancien", "écoulé", "antérieur", "dépassé", "précédent", "jadis", "autrefois", "avant"),
            indexDico = 420.0
        ), Symbole(
            'T', nom = "futur",
            synonymes = listOf("après", "avenir", "destin", "prochain", "à venir", "destinée"),
            indexDico = 421.0
        ), Symbole(
            'U', nom = "cité",
            synonymes = listOf("ville", "lieu", "emplacement", "endroit", "commune", "village", "bourg", "localité", "capitale"),
            indexDico = 202.0
        ), Symbole(
            'V', nom = "animal",
            synonymes = listOf("bête", "créature", "monstre", "carnivore", "organisme", "faune", "bestiole", "mammifère", "espèce"),
            indexDico = 140.0
        ), Symbole(
            'W', nom = "danger",
            synonymes = listOf("menace", "attention", "risque", "guerre", "péril", "violence", "incertitude", "obstacle", "crainte", "combat", "bataille"),
            indexDico = 700.0
        ), Symbole(
            '#', nom = "soldat",
            synonymes = listOf("garde", "militaire", "combattant", "guerrier", "fantassin", "légionnaire", "conscrit", "lieutenant", "chevalier", "mercenaire"),
            indexDico = 107.0
        ), Symbole(
            'X', nom = "aimer",
            synonymes = listOf("adorer", "apprécier", "estimer"),
            indexDico = 606.0
        ), Symbole(
            'Y', nom = "nourriture",
            synonymes = listOf("aliment", "repas", "bouffe", "victuailles", "pitance", "subsistance", "provisions"),
            indexDico = 302.0
        ), Symbole(
            'Z', nom = "paix",
            synonymes = listOf("harmonie", "protection", "bonheur", "calme", "paisible", "sûreté", "entente", "repos", "stabilité", "conciliation", "cessez-le-feu", "apaisement", "libre", "liberté"),
            indexDico = 505.0
        ), Symbole(
            '%', nom = "sécurité",
            synonymes = listOf("sûreté", "vie", "stabilité", "conciliation", "cessez-le-feu", "apaisement", "protection", "sauvegarde", "assurance", "confiance", "vigilance", "contrôle"),
            indexDico = 506.0
        ), Symbole(
            '[', nom = "salut",
            synonymes = listOf("bonjour", "coucou", "salutation", "hello", "bienvenue", "hi", "salutations", "hé", "hey"),
            indexDico = 550.0
        ), Symbole(
            '\\', nom = "chien",
            synonymes = listOf("canidé", "toutou", "clebs", "molosse", "chiot", "cabot"),
            indexDico = 141.0
        ), Symbole(
            ']', nom = "pierre",
            synonymes = listOf("roche", "caillou", "galet", "minéral", "bloc", "rocher", "gravillon"),
            indexDico = 210.0
        ), Symbole(
            '^', nom = "dire",
            synonymes = listOf("appeler", "parler", "joindre", "contacter", "convoquer", "inviter", "requérir"),
            indexDico = 607.0
        ), Symbole(
            '_', nom = "trouver",
            synonymes = listOf("découvrir", "repérer", "identifier", "dénicher", "localiser", "atteindre", "apercevoir", "reconnaître", "débusquer"),
            indexDico = 608.0
        ), Symbole(
            '`', nom = "vie",
            synonymes = listOf("existence", "être", "vitalité", "destin", "quotidien"),
            indexDico = 426.0
        ), Symbole(
            'a', nom = "livre",
            synonymes = listOf("ouvrage", "savoir", "connaissance", "volume", "manuel", "bouquin", "œuvre", "traité", "roman", "recueil", "album", "grimoire", "codex"),
            indexDico = 305.0
        ), Symbole(
            'b', nom = "grade",
            synonymes = listOf("niveau", "position", "rang", "place", "ordre", "classe", "statut", "niveau hiérarchique", "position sociale", "titre", "échelon"),
            indexDico = 507.0
        ), Symbole(
            'c', nom = "être",
            synonymes = listOf("exister", "vivre", "se trouver", "appartenir", "incarner", "représenter", "constituer"),
            indexDico = 600.0
        ), Symbole(
            'd', nom = "avoir",
            synonymes = listOf("posséder", "détenir", "obtenir", "acquérir", "disposer", "bénéficier", "recevoir", "garder", "tenir"),
            indexDico = 601.0
        ), Symbole(
            'e', nom = "prendre",
            synonymes = listOf("saisir", "attraper", "cueillir", "recevoir", "se procurer", "accepter", "capter", "enlever", "ôter", "soustraire"),
            indexDico = 603.0
        ), Symbole(
            'f', nom = "si",
            synonymes = listOf("soit", "lorsque", "incertitude", "quand", "au cas où", "au moment", "parce que", "lors", "dans ce cas", "dès", "pour"),
            indexDico = 410.0
        ), Symbole(
            'g', nom = "alors",
            synonymes = listOf("ensuite", "donc", "ainsi", "conséquemment", "par conséquent", "du coup", "dès", "à ce moment-là", "dès lors", "dans ce cas", "implique", "déclenche"),
            indexDico = 411.0
        ), Symbole(
            'h', nom = "céréale",
            synonymes = listOf("grain", "graine", "blé", "djad", "orge", "seigle", "avoine", "maïs", "riz", "produit céréalier", "plante à grain"),
            indexDico = 303.0
        ), Symbole(
            'i', nom = "qinste",
            synonymes = listOf("argent", "monnaie", "qinstes", "quinste", "devise", "euro", "pièce", "liquide", "capital", "moyen de paiement", "espèces"),
            indexDico = 304.0
        ), Symbole(
            'j', nom = "et",
            synonymes = listOf("et", "ainsi que", "de plus", "également", "en outre", "avec", "encore", "aussi"),
            indexDico = 412.0
        ), Symbole(
            'k', nom = "Félicien",
            synonymes = listOf(
                "Grand Maître", "De Mornay", "Félicien De Mornay", "Le Grand Maître",
                "Grand chef", "Haut chef", "chef suprême", "souverain", "haut dignitaire",
                "maître absolu", "commandeur", "dirigeant", "patriarche", "gouverneur",
                "leader spirituel", "autorité suprême"
            ),
            indexDico = 102.0
        ), Symbole(
            'l', nom = "descendre",
            synonymes = listOf(
                "chuter", "s’abaisser",
                "diminuer", "se retirer", "reculer", "atterrir", "tomber"
            ), indexDico = 653.0
        ), Symbole(
            '\$', nom = "monter",
            synonymes = listOf(
                "s'élever", "grimper",
                "augmenter", "hausser", "croître", "se lever", "grandir"
            ), indexDico = 654.0
        ), Symbole(
            'm', nom = "ciel",
            synonymes = listOf(
                "cieux", "firmament", "voûte", "azur",
                "atmosphère", "paradis", "éther", "céleste", "horizon"
            ), indexDico = 222.0
        ), Symbole(
            'n', nom = "champ",
            synonymes = listOf("terrain", "prairie", "campagne", "aire"),
            indexDico = 207.0
        ), Symbole(
            'o', nom = "travailler",
            synonymes = listOf("œuvrer", "oeuvrer", "agir", "produire", "exécuter", "créer", "fabriquer"),
            indexDico = 641.0
        ), Symbole(
            'p', nom = "fruit",
            synonymes = listOf("récolte", "baie", "fructification", "légume"),
            indexDico = 301.0
        ), Symbole(
            'q', nom = "sac",
            synonymes = listOf("besace", "poche", "baluchon", "cartable", "sacoche", "sac à dos", "étui", "bagage", "contenant"),
            indexDico = 300.0
        ), Symbole(
            'r', nom = "année",
            synonymes = listOf("an", "annuel", "annuelle"),
            indexDico = 422.0
        ), Symbole(
            's', nom = "mois",
            synonymes = listOf("mensuel", "mensuelle", "cycle lunaire", "mensualité"),
            indexDico = 423.0
        ), Symbole(
            't', nom = "heure",
            synonymes = listOf("horaire"),
            indexDico = 425.0
        ), Symbole(
            'u', nom = "jour",
            synonymes = listOf("journée", "date", "matinée"),
            indexDico = 424.0
        ), Symbole(
            'v', nom = "langage",
            synonymes = listOf(
                "langue", "parole", "expression", "communication", "dialecte",
                "idiome", "alphabet", "vocabulaire", "discours", "mode d’expression", "grammaire"
            ),
            indexDico = 551.0
        ), Symbole(
            'w', nom = "sortilège",
            synonymes = listOf(
                "enchantement", "charme", "maléfice", "incantation", "formule magique", "sort",
                "ensorcellement", "magie", "conjuration", "envoûtement", "magique"
            ),
            indexDico = 306.0
        ), Symbole(
            'y', nom = "ouvrir",
            synonymes = listOf(
                "déverrouiller", "découvrir", "déplier", "dégager", "débloquer", "entrouvrir"
            ),
            indexDico = 651.0
        ), Symbole(
            'z', nom = "devenir",
            synonymes = listOf("transformer", "changer", "évoluer", "muer", "convertir", "parvenir"),
            indexDico = 655.0
        ), Symbole(
            '{', nom = "aller",
            synonymes = listOf("entrer", "pénétrer", "introduire", "accéder", "arriver", "apparaître", "vont", "va"),
            indexDico = 650.0
        ), Symbole(
            '|', nom = "mourir",
            synonymes = listOf("meurt", "décéder", "expirer", "passer à trépas"),
            indexDico = 705.0
        ), Symbole(
            '}', nom = "mineur",
            synonymes = listOf("homme des mines", "homme de mine", "homme de la mine", "ouvrier des mines", "travailleur des mines", "ouvrier de fond", "travailleur de fond"),
            indexDico = 106.0
        ), Symbole(
            '~', nom = "cité des enfants",
            synonymes = listOf("ville des enfants", "bourg des enfants", "agglomération enfantine", "cité enfantine"),
            indexDico = 203.0
        ), Symbole(
            '!', nom = "prisonnier",
            synonymes = listOf("prisonnier", "détenu", "captif", "incarcéré", "interné", "otage", "forçat"),
            indexDico = 109.0
        ), Symbole(
            '\'', nom = "défunt",
            synonymes = listOf("cadavre", "décédé", "disparu", "trépassé", "dépouille", "macchabée", "mort", "ancêtre"),
            indexDico = 706.0
        ), Symbole(
            '(', nom = "mine",
            synonymes = listOf(
                "gisement", "filon", "carrière",
                "galerie", "excavation", "veine"
            ), indexDico = 206.0
        ), Symbole(
            '&', nom = "Justin",
            synonymes = listOf("Maître non légitime", "L'imposteur"),
            indexDico = 103.0
        ), Symbole(
            ')', nom = "disparaître",
            synonymes = listOf(
                "effacer", "s'évanouir", "se volatiliser", "engloutir",
                "s'effacer", "s'évanouir", "se volatiliser", "s'engloutir"
            ), indexDico = 707.0
        ), Symbole(
            '*', nom = "combattre",
            synonymes = listOf("battre", "guerroyer", "lutter", "affronter", "se battre", "croiser le fer", "résister", "faire la guerre"),
            indexDico = 703.0
        ), Symbole(
            '+', nom = "fermer",
            synonymes = listOf("clore", "verrouiller", "boucler", "obstruer", "sceller", "rabattre", "condamner", "boucher"),
            indexDico = 652.0
        ), Symbole(
            '/', nom = "unir",
            synonymes = listOf(
                "rassembler", "réunir", "réparer", "associer", "lier", "joindre", "fusionner", "allier", "fédérer"
            ),
            indexDico = 656.0
        ), Symbole(
            '.', nom = "désunir",
            synonymes = listOf(
                "séparer", "diviser", "briser", "dissocier", "disjoindre", "éloigner",
                "opposer", "fragmenter", "scinder"
            ),
            indexDico = 657.0
        ), Symbole(
            'µ', nom = "pouvoir",
            synonymes = listOf("pouvoir", "être capable", "avoir la possibilité", "réussir", "parvenir", "être en mesure de"),
            indexDico = 609.0
        ), Symbole(
            '´', nom = "refuser",
            synonymes = listOf("rejeter", "décliner", "repousser", "désapprouver", "nier", "récuser", "s'opposer", "dire non"),
            indexDico = 708.0
        ),
    )
}
