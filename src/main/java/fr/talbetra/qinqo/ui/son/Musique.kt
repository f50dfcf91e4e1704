/*
 * Catalogues the playable tracks. Each name maps to a Musique that holds a raw resource id,
 * optional debut and fin bounds and a TypeMusiqueTemporaire, and Musique.get resolves a name
 * through that map. The rest of the file holds plain name strings, grouped by place or by ending,
 * either as single values or as lists. These strings carry no resource id and become tracks only
 * through Musique.get, which returns null for any name that matches no key. Volumes are looked up
 * separately, by the same names, in AudioVolumes.
 */
package fr.talbetra.qinqo.ui.son

import androidx.annotation.RawRes
import fr.talbetra.qinqo.R

/**
 * Equality and hashing use all five properties. nom defaults to null, but the private helper below
 * always fills it with the same string that serves as the map key, so every catalogue entry can be
 * found again by its own nom.
 */
data class Musique(
    @RawRes val ressource: Int,
    val debut: Int? = null,
    val fin: Int? = null,
    val nom: String? = null,
    val typeTemporaire: TypeMusiqueTemporaire = TypeMusiqueTemporaire.REMPLACER_ET_REPRENDRE_AMBIANCE,
) {
    companion object {
        /**
         * Exact, case- and accent-sensitive lookup that returns null instead of throwing; for
         * example get("deep and chill") is null because the stored key begins with a capital D.
         */
        fun get(nom: String): Musique? = musiquesReferenciel[nom]
    }
}

// Associe le nom d'une musique à sa ressource, ses bornes de lecture et son comportement temporaire
private fun musique(
    nom: String,
    ressource: Int,
    debut: Int? = null,
    fin: Int? = null,
    typeTemporaire: TypeMusiqueTemporaire = TypeMusiqueTemporaire.REMPLACER_ET_REPRENDRE_AMBIANCE
): Pair<String, Musique> = nom to Musique(ressource, debut, fin, nom, typeTemporaire)

/**
 * Built with mapOf, so iteration follows the written order and a repeated name would keep only its
 * last pair. Four entries set a bound, two with fin and two with debut, and five set
 * SUSPENDRE_ET_REPRENDRE; any entry that passes no explicit argument gets null bounds and
 * REMPLACER_ET_REPRENDRE_AMBIANCE.
 */
val musiquesReferenciel = mapOf<String,Musique>(
    musique("Meydan calme cristallin", R.raw.calme_meydan_changes),
    musique("Chill and Relax Abydos_Music", R.raw.chill_and_relax_160707),
    musique("Deep and Chill", R.raw.deep_and_chill),
    musique("I forgot my parachute Abydos_Music", R.raw.forgot_parachute_180461),
    musique("Mystere bip", R.raw.news_night_191510),
    musique("Psychedelic Vibes Abydos_Music", R.raw.psychedelic_vibes_193387),
    musique("Purple Floyd Electronica Abydos_Music", R.raw.purple_floyd_electronica_193389),
    musique("This is the end Abydos_Music", R.raw.this_end_195010),
    musique("Mystère Upbeat Synthwave Abydos_Music", R.raw.upbeat_synthwave_195874),
    musique("Exploration Champetre Country Abydos_Music", R.raw.wide_spaces_196186),
    musique("Zombie Voodoo Abydos_Music", R.raw.zombie_voodoo_196188),
    musique("Fantomatique Electronica Trip Abydos_Music", R.raw.electronica_trip_206097),
    musique("Lounge Synthwave Abydos_Music", R.raw.lounge_synthwave_206117),
    musique("Ambient Inspiring Soundscape - Loop Abydos_Music", R.raw.ambient_soundscape_loop_241810),
    musique("Medieval Clannad - Loop Abydos_Music", R.raw.clannad_loop_284912),
    musique("Triste mélancolique Wide Flower Fields AudioCoffee", R.raw.wide_flower_332274),
    musique("Buccolique Cinematic Documentary Lexin_Music", R.raw.cinematic_documentary_115669),
    musique("Whispers of the Desert Wind Lexin_Music", R.raw.ww),
    musique("Desert Meditation djovan", R.raw.desert_meditation_258602),
    musique("Deprimant Desert Whale matthewmikemusic", R.raw.desert_whale_159859),
    musique("desert of mind Harumachi Music", R.raw.desert_mind_310926),
    musique("Tense Dark Atmosphere Universfield", R.raw.tense_dark_280177),
    musique("Caves of Dawn GuilhermeBernardes", R.raw.caves_dawn_10376),
    musique("Joyeux Metropolitan Instrumental folk_acoustic_music", R.raw.metropolitan_186205),
    musique("thesatyrsdance SamuelFJohanns", R.raw.thesatyrsdance_167125),
    musique("Progressive Ambiencer SamuelFJohanns", R.raw.progressive_ambiencer_84743),
    musique("A call to the soul folk_acoustic_music", R.raw.a_call_soul_149262),
    musique("Serenity in Floating (chill cinematic ambient) Kulakovka", R.raw.serenity_ambient_274889),
    musique("A Long Way SergePavkinMusic", R.raw.a_long_way_166385),
    musique("The Sorrow II - Tribal Theme 01 Zen_Man", R.raw.the_sorrow_123141),
    musique("Tribal Wind SPmusic", R.raw.tribal_wind_151631, fin = 224),
    musique("Science Documentary Lexin_Music", R.raw.science_documentary_169621),
    musique("Chill Piano Inspiration Corporate Rockot", R.raw.chill_piano_inspiration_174810),
    musique("Mix Drive Ethnic Breakbeat et Epic Action Overture Rockot", R.raw.rockot_drive_ethnic_breakbeat_238985_et_epic_action_ouverture_245050),
    musique("Space Cinematic Epic Rockot", R.raw.space_cinematic_epic_233130),
    musique("Mystique Cinematic Exotic Rockot", R.raw.cinematic_exotic_173068),
    musique("christaline entering the sadmosphere SamuelFJohanns", R.raw.entering_the_sadmosphere_275580),
    musique("Rain SunnyScy", R.raw.rain_219935),
    musique("Mystery Act Sonican", R.raw.mystery_act_176337),
    musique("War Is Over Elijah_K", R.raw.war_is_over_291929),
    musique("Kenya Elijah_K", R.raw.kenya_275926),
    musique("Qatar Elijah_K", R.raw.qatar_284806),
    musique("Armenia Elijah_K", R.raw.armenia_291341),
    musique("Persian Lounge Chill lucafrancini", R.raw.persian_lounge_chill_222499),
    musique("Messages From Space (Sci-Fi Cinematic Trailer) lucafrancini", R.raw.lucafrancini_messages_space_226705),
    musique("Space Sadness lucafrancini", R.raw.space_sadness_230378),
    musique("Stylish Deep Electronic NverAvetyanMusic", R.raw.stylish_deep_electronic_262632),
    musique("Mystic cristallin 80s Mystical Stranger Things The_Mountain", R.raw.m80s_mystical_1332m_54),
    musique("Mistery, dark mellow mélody, voice and sound. Female voice. Rigel_Vega", R.raw.mistery_dark_228191),
    musique("Tension Suspense Background Music lkoliks", R.raw.tension_suspense_391972),
    musique("LUMPLAWANONG GanjhotChamploo", R.raw.lumplawanong_278975, debut = 7),
    musique("Jabali - Breakbeat Of Africa / African Tribe Electronic Fusion Rockot", R.raw.jabali_fusion_253188),
    musique("Ethnic Cinematic Epic Hip - Hop (Welcome to the Planet) Rockot", R.raw.ethnic_cinematic_263834),
    musique("Amour Cinematic Atmosphere Score 2 Musictown", R.raw.cinematic_atmosphere_22136),
    musique("Autumn rain folk_acoustic_music", R.raw.folk_acoustic_music_autumn_rain_152698),
    musique("Message from space", R.raw.messages_from_space_226705),
    musique("Rockot sinistre Suspens", R.raw.rockot_cinematic_suspense_173524),
    musique("Beyond The Warriorspar Guifrog", R.raw.beyond_warriorspar_guifrog),
    musique("Ambiant Orchestral Piece", R.raw.ambient_orchestral_piece),
    musique("KaiEngel The Run", R.raw.kaiengel_therun),
    musique("Unexpected Encounters", R.raw.unexpected_encounters_269077),
    musique("New Era Elijah", R.raw.new_era_elijah_272874),
    musique("The Death Of A Supernova bandersn4tch", R.raw.the_death_supernova_bandersn4tch, fin = 310),
    musique("Medieval Ambient DeusLower", R.raw.deuslower_medieval_236809),
    musique("Mountain Knight Castle DeusLower", R.raw.deuslower_mountain_knight_castle_264986),
    musique("Cjbeards Fire And Thunder", R.raw.cjbeards_fireandhhunder),
    musique("Chinese History Elijah_K", R.raw.elijah_k_chinese_history_259803),
    musique("Slow Motion Lexin", R.raw.lexin_slow_motion_121841),
    musique("Ambiance plage", R.raw.ambiance_plage, typeTemporaire = TypeMusiqueTemporaire.SUSPENDRE_ET_REPRENDRE),
    musique("Réussite traduction symbole", R.raw.symboles_correct, typeTemporaire = TypeMusiqueTemporaire.SUSPENDRE_ET_REPRENDRE),
    musique("Autre effet découverte", R.raw.effet_decouverte_symboles, typeTemporaire = TypeMusiqueTemporaire.SUSPENDRE_ET_REPRENDRE),
    musique("Symboles détectés", R.raw.decouverte_symboles, typeTemporaire = TypeMusiqueTemporaire.SUSPENDRE_ET_REPRENDRE),
    musique("Lieco Mystic Diapos", R.raw.liecio_mystical_place_258070, debut = 2, typeTemporaire = TypeMusiqueTemporaire.SUSPENDRE_ET_REPRENDRE),
    musique("Musique de fin", R.raw.lucafrancini_to_the_ends_222983),
)

/**
 * A plain key into musiquesReferenciel; premiereeMusiqueVillageCopli holds the same string.
 */
val musiqueArriveeApplication = "Chill Piano Inspiration Corporate Rockot"


/**
 * Like every single-name value in this file, this is only a string; it becomes a Musique through
 * Musique.get, which returns null if the spelling drifts from the key.
 */
val premiereMusiqueBureau = "Stylish Deep Electronic NverAvetyanMusic"

/**
 * A name may appear in several lists: this list shares an entry with ambianceChamps,
 * ambianceObservatoire and ambianceGeneraliste, and another entry with ambianceEglise.
 */
val ambianceBureau = listOf(
    "Deep and Chill",
    "Psychedelic Vibes Abydos_Music",
    "Serenity in Floating (chill cinematic ambient) Kulakovka",
    "A Long Way SergePavkinMusic"
)

val premierMusiqueBreche = "Meydan calme cristallin"

val ambianceLaBreche = listOf(
    "Messages From Space (Sci-Fi Cinematic Trailer) lucafrancini",
    "Space Sadness lucafrancini",
    "Mistery, dark mellow mélody, voice and sound. Female voice. Rigel_Vega"
)

val premiereMusiqueChamps = "A call to the soul folk_acoustic_music"

/**
 * A single name, not a list, that points at an entry declared with SUSPENDRE_ET_REPRENDRE; no
 * ambiance list in this file contains an entry of that type.
 */
val ambiancePlage = "Ambiance plage"

val ambianceChamps = listOf(
    "Exploration Champetre Country Abydos_Music",
    "Buccolique Cinematic Documentary Lexin_Music",
    "Joyeux Metropolitan Instrumental folk_acoustic_music",
    "A Long Way SergePavkinMusic",
    "Persian Lounge Chill lucafrancini"
)

val premiereMusiqueGrotte = "Cjbeards Fire And Thunder"

val ambianceGrotte = listOf(
    "This is the end Abydos_Music",
    "Mystere bip",
    "Zombie Voodoo Abydos_Music",
    "Tense Dark Atmosphere Universfield",
    "Caves of Dawn GuilhermeBernardes"
)

/**
 * Resolves to an entry with fin = 224, the only bound among the first-track constants besides
 * premiereeMusiqueAutelSacrificiel. The same name is also the sole element of
 * ambianceFinEquilibreForces.
 */
val premiereMusiqueEglise = "Tribal Wind SPmusic"

val ambianceEglise = listOf(
    "Deep and Chill",
    "Purple Floyd Electronica Abydos_Music",
    "Mystery Act Sonican",
    "christaline entering the sadmosphere SamuelFJohanns"
)

val premierMusiqueSousEglise = "Beyond The Warriorspar Guifrog"

val ambianceSousEglise = listOf(
    "Fantomatique Electronica Trip Abydos_Music",
    "Persian Lounge Chill lucafrancini",
    "Mystic cristallin 80s Mystical Stranger Things The_Mountain"
)

val premiereMusiqueObservatoire = "Science Documentary Lexin_Music"

val ambianceObservatoire = listOf(
    "Chill and Relax Abydos_Music",
    "Psychedelic Vibes Abydos_Music",
    "A Long Way SergePavkinMusic",
    "Mystery Act Sonican"
)

val premiereMusiqueCiteSansLangage = "Ethnic Cinematic Epic Hip - Hop (Welcome to the Planet) Rockot"

/**
 * The longest list in the file, with seven names, two of which also appear in
 * ambianceMinesExterieur.
 */
val ambianceCiteSansLangage = listOf(
    "Mystique Cinematic Exotic Rockot",
    "Kenya Elijah_K",
    "Qatar Elijah_K",
    "Whispers of the Desert Wind Lexin_Music",
    "Desert Meditation djovan",
    "thesatyrsdance SamuelFJohanns",
    "The Sorrow II - Tribal Theme 01 Zen_Man"
)

val premiereMusiquePlageEgout = "Rain SunnyScy"

/**
 * Contains the same name as premiereMusiquePlageEgout.
 */
val ambiancePlageEgout = listOf(
    "Triste mélancolique Wide Flower Fields AudioCoffee",
    "Rain SunnyScy",
    "Ambient Inspiring Soundscape - Loop Abydos_Music",
    "This is the end Abydos_Music",
    "desert of mind Harumachi Music",
    "Armenia Elijah_K"
)

val premiereMusiqueCiteEnfants = "Mistery, dark mellow mélody, voice and sound. Female voice. Rigel_Vega"

/**
 * Its last name resolves to a different resource from the similarly titled entry used in
 * ambianceLaBreche, because the two keys differ and so do their raw ids.
 */
val ambianceCiteEnfants = listOf(
    "Triste mélancolique Wide Flower Fields AudioCoffee",
    "Ambient Inspiring Soundscape - Loop Abydos_Music",
    "desert of mind Harumachi Music",
    "War Is Over Elijah_K",
    "Message from space"
)

val premiereeMusiqueMinesExterieur = "Mix Drive Ethnic Breakbeat et Epic Action Overture Rockot"

val ambianceMinesExterieur = listOf(
    "Lounge Synthwave Abydos_Music",
    "Kenya Elijah_K",
    "Qatar Elijah_K",
    "Mystic cristallin 80s Mystical Stranger Things The_Mountain",
)

val premiereeMusiquePrison = "Ambiant Orchestral Piece"

val ambiancePrison = listOf(
    "Mystère Upbeat Synthwave Abydos_Music",
    "Zombie Voodoo Abydos_Music",
    "Deprimant Desert Whale matthewmikemusic",
    "christaline entering the sadmosphere SamuelFJohanns",
)

val musiqueRevelationRouillaude = "Jabali - Breakbeat Of Africa / African Tribe Electronic Fusion Rockot"

val musiqueSortiePrison = "Amour Cinematic Atmosphere Score 2 Musictown"

val premiereMusiqueVillageAlche = "KaiEngel The Run"

val ambianceVillageAlche = listOf(
    "Mystère Upbeat Synthwave Abydos_Music",
    "Medieval Clannad - Loop Abydos_Music",
    "Medieval Ambient DeusLower",
    "Mountain Knight Castle DeusLower",
)

/**
 * Same string as musiqueArriveeApplication, so both resolve to the same Musique.
 */
val premiereeMusiqueVillageCopli = "Chill Piano Inspiration Corporate Rockot"

val ambianceVillageCopli = listOf(
    "Mystere bip",
    "Exploration Champetre Country Abydos_Music",
    "Progressive Ambiencer SamuelFJohanns",
    "Persian Lounge Chill lucafrancini",
)

val premiereeMusiqueCacheFelicien = "Unexpected Encounters"

val ambianceCacheFelicien = listOf(
    "Caves of Dawn GuilhermeBernardes",
    "Progressive Ambiencer SamuelFJohanns",
    "Serenity in Floating (chill cinematic ambient) Kulakovka",
    "Mystery Act Sonican",
)

val premiereeMusiqueCacheJustin = "New Era Elijah"

val ambianceCacheJustin = listOf(
    "Purple Floyd Electronica Abydos_Music",
    "Deprimant Desert Whale matthewmikemusic",
    "Tense Dark Atmosphere Universfield",
    "I forgot my parachute Abydos_Music",
)

/**
 * Resolves to an entry with fin = 310.
 */
val premiereeMusiqueAutelSacrificiel = "The Death Of A Supernova bandersn4tch"

val ambianceAutelSacrificiel = listOf(
    "Autumn rain folk_acoustic_music",
    "Lounge Synthwave Abydos_Music",
    "Serenity in Floating (chill cinematic ambient) Kulakovka",
    "Medieval Ambient DeusLower",
)

val premiereeMusiqueTunnelsMines = "Chinese History Elijah_K"

val ambianceTunnelsMines = listOf(
    "This is the end Abydos_Music",
    "Space Cinematic Epic Rockot",
    "Mystère Upbeat Synthwave Abydos_Music",
    "Fantomatique Electronica Trip Abydos_Music",
    "War Is Over Elijah_K"
)


/**
 * Resolves to the entry declared with debut = 7, one of the two start bounds in the catalogue.
 */
val musiqueTrouBleu = "LUMPLAWANONG GanjhotChamploo"

val mortJustin = "Rockot sinistre Suspens"

/**
 * Every ending pool from here on holds a single name but is still typed as a List, whereas
 * ambianceFinFin is a bare String.
 */
val ambianceFinDomination = listOf(
    "War Is Over Elijah_K"
)

val ambianceFinAssassinat = listOf(
    "Rain SunnyScy"
)

val ambianceFinArmaggedon = listOf(
    "Tension Suspense Background Music lkoliks"
)

val ambianceFinEquilibreForces = listOf(
    "Tribal Wind SPmusic"
)

val ambianceFinJardinSecret = listOf(
    "Slow Motion Lexin"
)

/**
 * A bare name rather than a list; it points at the last entry of musiquesReferenciel.
 */
val ambianceFinFin = "Musique de fin"

/**
 * Four names, each of which also appears in at least one place-specific list such as
 * ambianceBureau, ambianceVillageCopli or ambianceAutelSacrificiel.
 */
val ambianceGeneraliste = listOf(
    "Serenity in Floating (chill cinematic ambient) Kulakovka",
    "A Long Way SergePavkinMusic",
    "Progressive Ambiencer SamuelFJohanns",
    "Autumn rain folk_acoustic_music",
)

/**
 * Resolves to the only entry that has both a start bound, debut = 2, and SUSPENDRE_ET_REPRENDRE.
 */
val musiqueDiapo = "Lieco Mystic Diapos"
